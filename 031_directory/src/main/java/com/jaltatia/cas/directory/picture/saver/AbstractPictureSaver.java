package com.jaltatia.cas.directory.picture.saver;

import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Collections;
import java.util.Map;

/**
 * Shared lookup and removal of a user's picture metadata. Subclasses remove the stored bytes in
 * processUserPicDelete.
 */
public abstract class AbstractPictureSaver implements PictureSaver
{
	protected final PictureMetaDataStore pictureMetaDataStore;
	private static final Logger LOGGER = LoggerManager.getLogger(AbstractPictureSaver.class.getName());

	public AbstractPictureSaver(PictureMetaDataStore pictureMetaDataStore) {
		this.pictureMetaDataStore = pictureMetaDataStore;
	}

	/**
	 * @param userId
	 *            User Id
	 * @param type
	 *            Source of picture
	 * @return the picture ETag
	 * @throws CommonDataStoreException
	 */
	protected String getPictureEtag(String userId, String type) throws CommonDataStoreException
	{
		LOGGER.logBuilderFiner("getPictureEtag ", userId);
		Map<String, UserPicture> pictureMap = pictureMetaDataStore.findUserPicturesByUserIdAndSource(Collections.singletonList(userId), type);
		LOGGER.logBuilderFiner("pictureMap is  ", pictureMap);

		// set the etag as null if we want to create a new file or we can't find
		// the previous files or directory
		UserPicture userPicture = pictureMap.get(userId);
		// An etag is returned only when the record has both a picture id and a source. Otherwise
		// null is returned, which savers pass to createEtag as the previous etag.
		if(userPicture != null)
		{
			LOGGER.logBuilderFiner("User Picture ID: ", userPicture.getPictureID());
			// check if image present before getting etag
			if(userPicture.getPictureID() != null &&
					userPicture.getPhotoSrc() != null)
			{
				return userPicture.getEtag();
			}
		}
		return null;
	}

	/**
	 * @param userId
	 *            User Id
	 * @param type
	 *            Source of picture
	 * @return boolean indicating whether operation was carried out
	 * @throws CommonDataStoreException when an issue occurs during retrieval
	 */
	@Override
	public boolean deleteUserPicture(String userId, String type) throws CommonDataStoreException
	{
		LOGGER.logBuilderFiner("In deleteUserPicture  ", userId);
		try
		{
			// Get the picture ID from person photo table fetching using default user Id
			Map<String, UserPicture> pictureMap = pictureMetaDataStore.findUserPicturesByUserIdAndSource(Collections.singletonList(userId), type);
			LOGGER.logBuilderFiner("pictureMap is ", pictureMap);

			// Return if the file is not exist to delete
			UserPicture userPicture = pictureMap.get(userId);
			if(userPicture != null)
			{
				LOGGER.logBuilderFiner("User Picture ID: ", userPicture.getPictureID());

				// Check if the picture ID and picture src are null
				// don't go ahead with deletion
				if(userPicture.getPhotoSrc() == null ||
						userPicture.getPictureID() == null)
				{
					LOGGER.logBuilderFiner("User SRC or ID is null for userId:", userId, ", pictureType:", type, " skipping deletion");
					return false;
				}

				// True only after processUserPicDelete returns without throwing.
				processUserPicDelete(userId, userPicture);
				return true;
			}
			else
			{
				// picture doesn't exist for given userId and picture type, skip deletion
				LOGGER.logBuilderFiner("picture doesn't exist for userId:", userId, ", pictureType:", type, ", skipping deletion");
				return false;
			}
		}
		catch (CommonDataStoreException existsEx)
		{
			LOGGER.logException(existsEx, "Exception in isPictureExistForUser ", existsEx);
			// The rethrown exception copies the message and keeps the original as its cause.
			throw new CommonDataStoreException(existsEx.getMessage(), existsEx);
		}
	}

	/**
	 * Must remove both the metadata and the stored picture for userPicture, throwing
	 * CommonDataStoreException on failure.
	 */
	protected abstract void processUserPicDelete(String userId, UserPicture userPicture) throws CommonDataStoreException;
}
