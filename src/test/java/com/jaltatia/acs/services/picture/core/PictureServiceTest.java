/*
 * Takes PictureService from AcsContext and checks it against the shared PictureMetaDataStore. For
 * one fresh email it stores a custom-source photo and a "Directory" photo. It then toggles the
 * upload flag, runs deleteAllCustomPictures and looks the photos up by source to see which
 * survived.
 */
package com.jaltatia.acs.services.picture.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Collections;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.domain.PersonPhoto;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;

/**
 * What the CSA settings bootstrap does to the pictures: photo upload is switched off (stored in
 * the system properties) and the pictures users uploaded themselves are deleted, those from the
 * directories stay.
 */
public class PictureServiceTest {

	@Test
	public void disablesPhotoUploadAndDeletesTheCustomPictures() throws Exception {
		PictureService pictureService = (PictureService) AcsContext.getBean("pictureService");
		PictureMetaDataStore pictures = StoresHolder.getPictureMetaDataStore();
		// nanoTime makes the email unique per run, so the source lookups only ever see this test's
		// two photos.
		String email = "pic" + System.nanoTime() + "@acs.test";
		pictures.save(photo(email, PictureService.CUSTOM_PICTURE_SOURCE));
		pictures.save(photo(email, "Directory"));

		// The flag is set to true first, so the false that follows is a real change and not a
		// default read back.
		pictureService.savePhotoUploadEnabled(true);
		assertTrue(pictureService.isPhotoUploadEnabled());
		pictureService.savePhotoUploadEnabled(false);
		assertFalse(pictureService.isPhotoUploadEnabled());
		pictureService.deleteAllCustomPictures();
		// Turning upload back on after the deletion leaves the stored flag enabled, as it was set
		// at the start of this test.
		pictureService.savePhotoUploadEnabled(true);

		assertTrue(pictures.findUserPicturesByUserIdAndSource(Collections.singletonList(email),
				PictureService.CUSTOM_PICTURE_SOURCE).isEmpty());
		assertFalse(pictures.findUserPicturesByUserIdAndSource(Collections.singletonList(email), "Directory").isEmpty());
	}

	private static PersonPhoto photo(String email, String source) {
		PersonPhoto photo = new PersonPhoto();
		// The source is prefixed to the id, so the two photos for the same email get distinct
		// photo ids.
		photo.setPhotoId(source + email);
		photo.setPersonEmail(email);
		photo.setPhotoSrc(source);
		photo.setEtag("etag");
		photo.setLastModfyTime(new Timestamp(System.currentTimeMillis()));
		return photo;
	}
}
