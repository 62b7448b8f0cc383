/*
 * Picture metadata that PictureMetaDataStore stores as JSON in the userPictureDetails column and
 * reads back from it. The class-level NON_NULL setting leaves null fields out of that JSON. The
 * last-modified time is kept as epoch milliseconds and handed out as a new Timestamp. The key
 * accessors copy the array on both get and set.
 */
package com.jaltatia.cas.directory.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.sql.Timestamp;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String etag;

	/**
	 * A primitive long, so it is never null; left unset it is 0 and getLastModifiedTime returns a
	 * Timestamp at epoch zero.
	 */
	private long lastModifiedTime;

	private String pictureID;

	private String personUploaderID;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private byte[] symmKey;

	private String photoSrc;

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

	public String getPictureID() {
		return pictureID;
	}

	public void setPictureID(String pictureID) {
		this.pictureID = pictureID;
	}

	public Timestamp getLastModifiedTime() {
		// A fresh Timestamp per call, so callers cannot change the stored time through it.
		return new Timestamp(this.lastModifiedTime);
	}

	public void setLastModifiedTime(Timestamp lastModifiedTime) {
		// Keeps only the millisecond value; the argument must be non-null.
		this.lastModifiedTime = lastModifiedTime.getTime();
	}

	public String getPersonUploaderID() {
		return personUploaderID;
	}

	public void setPersonUploaderID(String personUploaderID) {
		this.personUploaderID = personUploaderID;
	}


	public byte[] getSymmKey() {
		// Returns a copy; a key must have been set first, since clone is called on the field
		// directly.
		return symmKey.clone();
	}

	public void setSymmKey(byte[] sByte) {
		this.symmKey = sByte.clone();
	}

	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder();

		sb.append("PictureID: "+this.getPictureID());
		sb.append(" Etag: "+this.getEtag());
		// toString leaves out symmKey and photoSrc, so key bytes do not appear in log lines built
		// from it.
		sb.append(" LastModifyTimestamp: "+this.getLastModifiedTime().toString());
		sb.append(" UploaderPersonId: "+this.getPersonUploaderID());
		return sb.toString();
	}

}
