/*
 * Contract for storing, fetching and removing user pictures: save one or many pictures from LDAP
 * user details or a raw stream with a source type, delete by user id and type, and copy a stored
 * picture into a caller's output stream.
 */
package com.jaltatia.cas.directory.picture.saver;

import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public interface PictureSaver
{

	void savePictureInBulk(List<LDAPUserDetails> ldapUserDetailsList,String source, boolean deleteEnabled) throws CommonDataStoreException;

	void savePictureData(LDAPUserDetails ldapUserDetails, String source, boolean deleteEnabled) throws CommonDataStoreException;

	void savePictureData(String userEmailId, InputStream uploadedInputStream, String source) throws CommonDataStoreException;

	boolean deleteUserPicture(String userId, String type) throws CommonDataStoreException;

	void getPictureFromStore(String pictureId, ByteArrayOutputStream outputStream, byte[] key) throws CommonDataStoreException;
}
