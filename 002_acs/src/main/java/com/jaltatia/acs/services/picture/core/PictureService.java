/*
 * Reads and writes the one system property that decides whether users may upload their own
 * picture, and removes every picture stored under the user contact source. Failures of the
 * property DAO are wrapped as CEException with Error_CE_9001, so callers see one error type for
 * both the read and the save.
 */
package com.jaltatia.acs.services.picture.core;

import java.util.Collections;

import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.common.SystemProperty;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The users' pictures (Spring bean "pictureService"): whether users may upload their own picture
 * (system property PHOTO_UPLOAD_ENABLED, on unless set to false), and the custom pictures they
 * uploaded (stored under the USER contact source).
 */
public class PictureService {

	private static final Logger LOGGER = LoggerManager.getLogger(PictureService.class.getName());

	static final String PHOTO_UPLOAD_ENABLED = "PHOTO_UPLOAD_ENABLED";
	private static final String PHOTO_UPLOAD_DESCRIPTION = "Users may upload their own picture (true/false)";
	static final String CUSTOM_PICTURE_SOURCE = ContactSource.USER.name();

	private final SystemPropertyDAOImpl systemPropertyDAO;
	private final PictureMetaDataStore pictureMetaDataStore;

	public PictureService(SystemPropertyDAOImpl systemPropertyDAO, PictureMetaDataStore pictureMetaDataStore) {
		this.systemPropertyDAO = systemPropertyDAO;
		this.pictureMetaDataStore = pictureMetaDataStore;
	}

	public boolean isPhotoUploadEnabled() throws CEException {
		try {
			// Only the text "false", in any case, turns upload off. A missing value also leaves it
			// on, because equalsIgnoreCase rejects null. Example: "False" disables upload; "no" or
			// an unset property leaves it enabled.
			return !Boolean.FALSE.toString().equalsIgnoreCase(systemPropertyDAO.getSpecificParameterValue(PHOTO_UPLOAD_ENABLED));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read " + PHOTO_UPLOAD_ENABLED, e);
		}
	}

	public void savePhotoUploadEnabled(boolean photoUploadEnabled) throws CEException {
		try {
			// Writes "true" or "false" with its description as a one-element list, so a later
			// isPhotoUploadEnabled reads back exactly one of those two strings.
			systemPropertyDAO.saveParameters(Collections.singletonList(new SystemProperty(PHOTO_UPLOAD_ENABLED,
					Boolean.toString(photoUploadEnabled), PHOTO_UPLOAD_DESCRIPTION)));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save " + PHOTO_UPLOAD_ENABLED, e);
		}
		// Logged only after a successful save; a failed save leaves through the CEException above.
		LOGGER.logBuilderInfo("Photo upload enabled: ", photoUploadEnabled);
	}

	/** Deletes the pictures the users uploaded themselves. */
	public void deleteAllCustomPictures() throws CEException {
		// The source is the name of ContactSource.USER, so only pictures recorded with that source
		// are deleted; pictures from other contact sources stay.
		pictureMetaDataStore.deleteAllPicturesBySource(CUSTOM_PICTURE_SOURCE);
		LOGGER.info("Deleted the users' custom pictures");
	}
}
