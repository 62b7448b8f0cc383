/*
 * Serializable record of one person's photo: who uploaded it, whose it is, identifiers, email,
 * permission, status, times, etag, contact picture details, a symmetric key and the source name.
 * The public string constants give names for a column family, an index and columns;
 * PictureMetaDataStore uses PERSONID and CONTACT_PICTURE_DETAILS as column names when it defines
 * the contact picture table. PictureMetaDataStore.populateUserPicture reads the photo id, key,
 * last-modified time, etag, email and source from this class to build the stored UserPicture. The
 * timestamp and key accessors clone on both get and set. Because of this, a caller cannot change
 * this object's state through a shared reference.
 */
package com.jaltatia.cas.directory.domain;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersonPhoto implements Serializable {

	private static final long serialVersionUID = -5692111688438171768L;
	/**
	 * Names of a column family and its index family for photo records; INDEX_CF is CF with an
	 * "Index_" prefix.
	 */
	public static final String CF = "PersonPhoto";
	public static final String INDEX_CF = "Index_PersonPhoto";

	public static final String UPLOADPERSONID = "upldPerID";
	public static final String PERSONID = "personID";
	public static final String PHOTOID = "photoID";
	public static final String PHOTONAME = "photoName";
	public static final String PERSONEMAIL = "personEmail";
	public static final String PERMISSION = "permission";
	public static final String VALIDATESTATUS = "validStat";
	public static final String CREATETIME = "crTm";
	public static final String LASTMODFYTIME = "lstModTm";
	public static final String EMPTY_STRING = "";
	public static final String ETAG = "Etag";

	/**
	 * Also used verbatim as a column name in the User_Contact_Picture table created by
	 * PictureMetaDataStore.
	 */
	public static final String CONTACT_PICTURE_DETAILS="contactPictureDetails";


	public String getContactPictureDetails() {
		return contactPictureDetails;
	}

	public void setContactPictureDetails(String contactPictureDetails) {
		this.contactPictureDetails = contactPictureDetails;
	}

	public String getPhotoSrc() {
		return photoSrc;
	}

	public void setPhotoSrc(String photoSrc) {
		this.photoSrc = photoSrc;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	private long uploadPersonId;
	private long personId;
	private String photoId;
	private String photoName;
	private String personEmail;
	private String permission;
	private String validateStatus;
	private Timestamp createTime;
	private Timestamp lastModfyTime;
	private String etag;
	private String contactPictureDetails;
	private byte[] symmKey;
	/**
	 * Default source: PictureMetaDataStore.save writes this value as the pictureSrcName key, so a
	 * photo whose source is never set is filed under "Directory".
	 */
	private String photoSrc = "Directory";

	public long getUploadPersonId() {
		return uploadPersonId;
	}

	public void setUploadPersonId(long uploadPersonId) {
		this.uploadPersonId = uploadPersonId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPersonEmail() {
		return personEmail;
	}

	public void setPersonEmail(String personEmail) {
		this.personEmail = personEmail;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getValidateStatus() {
		return validateStatus;
	}

	public void setValidateStatus(String validateStatus) {
		this.validateStatus = validateStatus;
	}

	public Timestamp getCreateTime() {
		// Cloned copies mean later edits to the returned Timestamp do not alter this object;
		// setCreateTime must have been called first, because clone is invoked on the field
		// directly.
		return (Timestamp) createTime.clone();
	}

	public void setCreateTime(Timestamp createTime) {
		// The argument must be non-null, since clone is called on it before storing.
		this.createTime = (Timestamp) createTime.clone();
	}

	public Timestamp getLastModfyTime() {
		// Same copy-on-read rule as getCreateTime; populateUserPicture calls this, so
		// lastModfyTime must be set before a photo is saved.
		return (Timestamp) lastModfyTime.clone();
	}

	public void setLastModfyTime(Timestamp lastModfyTime) {
		this.lastModfyTime = (Timestamp) lastModfyTime.clone();
	}

	public byte[] getSymmKey() {
		// Returns null when no key was set, instead of cloning, so callers such as
		// populateUserPicture can test for absence.
		if(symmKey != null){
			return symmKey.clone();
		}
		else{
			return null;
		}
	}

	public void setSymmKey(byte[] sByte) {
		// The stored key is a copy, so changing sByte afterwards does not change it; a null
		// argument cannot be stored this way.
		this.symmKey = sByte.clone();
	}
}
