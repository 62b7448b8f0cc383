/*
 * Keeps user pictures as files in a content store and their metadata in a PictureMetaDataStore.
 * savePictureData streams the upload into the content store under a 100 KiB cap, then
 * savePictureAppData reads the previous etag, deletes the old picture through the inherited
 * deleteUserPicture, and saves a PersonPhoto row holding the new file name and its key. Retrieval
 * hands the caller's stream and key straight to the content store.
 */
package com.jaltatia.cas.directory.picture.saver;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.contentstore.FileSystemContentStore;
import com.jaltatia.cas.contentstore.common.ContentSizeException;
import com.jaltatia.cas.contentstore.common.ContentStoreException;
import com.jaltatia.cas.contentstore.common.ContentStoreable;
import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.directory.domain.PersonPhoto;
import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.directory.utils.DirectoryUtil;
import com.jaltatia.cas.interfaces.CommonContentStoreAccessor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

public class PictureSaverGluster extends AbstractPictureSaver
{
	private static final Logger LOGGER = LoggerManager.getLogger(PictureSaverGluster.class.getName());
	/**
	 * Appended to the email id to form the stored image name.
	 */
	private static final String DIRECTORY_PICTURE = "_directory_picture";

	private final CommonContentStoreAccessor ccs;
	/**
	 * 100 * 1024 = 102400 bytes, passed to storeContentFile as the upload limit and quoted in the
	 * oversize error message.
	 */
	private static final int MAX_PICTURE_SIZE = 100 * 1024;

	/**
	 * The no-argument form uses a new FileSystemContentStore and the shared metadata store from
	 * StoresHolder; the other form injects both.
	 */
	public PictureSaverGluster()
	{
		super(StoresHolder.getPictureMetaDataStore());
		this.ccs = new FileSystemContentStore();
	}

	public PictureSaverGluster(CommonContentStoreAccessor contentStore, PictureMetaDataStore pictureMetaDataStore)
	{
		super(pictureMetaDataStore);
		this.ccs = contentStore;
	}

	@Override
	public void savePictureInBulk(List<LDAPUserDetails> ldapUserDetailsList, String source, boolean deleteEnabled)
	        throws CommonDataStoreException
	{
		LOGGER.logBuilderFinest("In savePictureInBulk()");
		LOGGER.logBuilderFinest("LDAP UserDetails to be saved: ", ldapUserDetailsList);
		// Pictures are saved one by one; the first failure ends the loop and earlier users stay
		// saved.
		for (LDAPUserDetails ldapUserDetails : ldapUserDetailsList)
		{
			savePictureData(ldapUserDetails, source, deleteEnabled);
		}
	}

	@Override
	public void savePictureData(LDAPUserDetails ldapUserDetails, String source, boolean deleteEnabled) throws CommonDataStoreException
	{
		LOGGER.logBuilderFinest("LDAPUserDetails:: ", ldapUserDetails);
		// Wraps the LDAP picture bytes in a stream so LDAP data and uploads share one save path.
		savePictureData(ldapUserDetails.getUserMailId(), new ByteArrayInputStream(ldapUserDetails.getPictureData()), source);
	}

	@Override
	public void savePictureData(String userEmailId, InputStream uploadedInputStream, String source) throws CommonDataStoreException
	{
		LOGGER.finest("Entering savePictureData of PictureSaver");
		LOGGER.logBuilderFinest("userEmailId:: ", userEmailId);
		try
		{
			LOGGER.logBuilderFine("Storing picture for user ", userEmailId, " in content store...");
			// Stores the bytes first; the returned ContentStoreable carries the file name and key
			// that the metadata row needs.
			ContentStoreable csData = ccs.storeContentFile(uploadedInputStream, MAX_PICTURE_SIZE);
			// Runs only after the file is stored; a CommonDataStoreException from the metadata
			// work is not caught below and reaches the caller as is.
			savePictureAppData(userEmailId, userEmailId + DIRECTORY_PICTURE, null, csData, source);
		}
		catch (ContentSizeException ce)
		{
			// An upload over 102400 bytes ends here before any metadata work, so the user's
			// existing picture is kept.
			LOGGER.logException(ce, "Failed to save user picture for user ", userEmailId,
			        " in content store as the file size exceeded maximum file size of ", MAX_PICTURE_SIZE, " bytes");
			throw new CommonDataStoreException("Image file exceeded maximum size " + MAX_PICTURE_SIZE + " bytes", ce);
		}
		catch (ContentStoreException e)
		{
			// Any other content store failure is wrapped with a generic message, also before the
			// old picture is touched.
			LOGGER.logException(e, "Failed to save user picture for user ", userEmailId, ": ", e);
			throw new CommonDataStoreException("Saving picture to Content Store failed", e);
		}
		LOGGER.finest("Exiting savePictureData of PictureSaver");
	}

	/**
	 * This method will delete the existing picture of the user and store the meta-data(in DB) of the new picture.
	 *
	 * @param type
	 *            Source of upload picture
	 * @param imageName
	 *            name of the the picture to be uploaded
	 * @param csData
	 *            ContentStoreable content of the stored picture
	 * @return PersonPhoto <code>PersonPhoto</code> The PersonPhoto metadata which got stored in DB.
	 * @throws CommonDataStoreException
	 */
	private PersonPhoto savePictureAppData(String uploadUserId, String imageName, String contactId, ContentStoreable csData, String type)
	        throws CommonDataStoreException
	{
		LOGGER.logBuilderFiner("savePictureAppData(): uploadUserId ", uploadUserId, " contactId ", contactId);
		// Get the etag from person photo table before the existing picture is deleted
		String existingPictureEtag = getPictureEtag(uploadUserId, type);
		// The etag read just above has to precede deleteUserPicture, since that removes the
		// metadata row carrying it; with no usable earlier row the value is null.
		LOGGER.logBuilderFiner("Deleting the existing person photo..");
		// The boolean result is not checked, so a user with no earlier picture of this type goes
		// straight on to saving.
		deleteUserPicture(uploadUserId, type);
		LOGGER.logBuilderFiner("Saving the person photo into Cassandra");
		PersonPhoto photo = savePersonPhoto(uploadUserId, imageName, contactId, csData, type, existingPictureEtag);
		LOGGER.logBuilderFiner("Exiting  photo.getPhotoId() ", photo);
		return  photo;
	}

	/**
	 * For Internal user photos or custom attachments extract the meta-data from the uploaded image and store it in the PersonPhoto table
	 * of DB.
	 *
	 * @param uploadUserId
	 *            User Id
	 * @param imageName
	 *            upload image name
	 * @param csData
	 *            ContentStoreable content
	 * @param type
	 *            Source of picture
	 * @param existingPictureEtag
	 *            previous Etag
	 * @throws CommonDataStoreException
	 */
	private PersonPhoto savePersonPhoto(String uploadUserId, String imageName, String contactId, ContentStoreable csData, String type, String existingPictureEtag)
	        throws CommonDataStoreException
	{
		LOGGER.logBuilderFinest("Entering savePersonPhoto() userId: ", uploadUserId, ", Type: ", type);
		PersonPhoto photo = new PersonPhoto();
		photo.setPhotoName(imageName);
		photo.setPersonEmail(uploadUserId);
		photo.setPermission("FULL");
		photo.setValidateStatus("false");
		photo.setCreateTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		photo.setLastModfyTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		// contactId is null on every call from savePictureData, so createEtag receives the user
		// id, a null contact id and the previous etag.
		photo.setEtag(DirectoryUtil.createEtag(uploadUserId, contactId, existingPictureEtag));
		// The content store file name is saved as the photo id and its key as symmKey, tying the
		// row to the stored file.
		photo.setPhotoId(csData.getFileName());
		photo.setSymmKey(csData.getKey());
		// A non-null source and picture id are what deleteUserPicture checks before it will remove
		// this picture later.
		photo.setPhotoSrc(type);
		LOGGER.logBuilderFiner("Key and name is ", csData.getFileName());

        pictureMetaDataStore.save(photo);

        LOGGER.finest("Exiting savePersonPhoto()");
        return photo;
	}

	@Override
	protected void processUserPicDelete(String userId, UserPicture userPicture) throws CommonDataStoreException
	{
		LOGGER.logBuilderFiner("Picture exists deleting it ", userPicture.getPictureID(), "Picture src : ", userPicture.getPhotoSrc());
		try
		{
			// Delete the meta data first then the picture
			pictureMetaDataStore.delete(userPicture.getPhotoSrc(), userId, null);
			// Only reached once the metadata delete succeeds, so a failure here leaves no metadata
			// row; either failure is wrapped into CommonDataStoreException.
			deletePictureFromContentStore(userPicture.getPictureID());
		}
		catch (Exception e)
		{
			LOGGER.error("Exception in deleteUserPicure ", e);
			throw new CommonDataStoreException("Deleting User picture failed", e);
		}
		LOGGER.finer("In deleteImage Deleted from person contacts  ");
	}

	/**
	 * This method will delete the picture from content store
	 *
	 * @param pictureId
	 *            Picture Id
	 *
	 * @throws ContentStoreException
	 */
	private void deletePictureFromContentStore(String pictureId) throws ContentStoreException
	{
		LOGGER.finer("Deleting picture from content store");
		// The picture id is used directly as the content store file name.
		ccs.deleteContentFile(pictureId);
	}

	@Override
	public void getPictureFromStore(String pictureId, ByteArrayOutputStream outputStream, byte[] key) throws CommonDataStoreException
	{
		try
		{
			// Writes the file's content into the caller's stream, passing the caller's key to the
			// content store.
			ccs.retrieveContentFile(pictureId, outputStream, key);
		}
		catch(ContentStoreException  e)
		{
			LOGGER.logException(e, "Unable to get picture from content store.", e);
			throw new CommonDataStoreException("Unable to get picture", e);
		}
	}
}
