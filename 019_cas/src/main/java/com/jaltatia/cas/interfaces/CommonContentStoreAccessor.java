package com.jaltatia.cas.interfaces;

import com.jaltatia.cas.contentstore.common.ContentStoreException;
import com.jaltatia.cas.contentstore.common.ContentStoreable;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file name and key in the ContentStoreable returned by storeContentFile are what
 * retrieveContentFile takes to read the content back, and that file name is what deleteContentFile
 * takes; testConnectivity reports failure only by throwing.
 */
public interface CommonContentStoreAccessor {
	/** Retrieves files from the Content Store.
	 * 
	 * @param	fileName 			The file name in CS. 
	 * @param	ostream				The stream to receive
	 * 								content(s).
	 * @param	key					The stored encryption key
	 * @throws	ContentStoreException
	 */
	public void retrieveContentFile(String fileName, OutputStream ostream, byte[] key) 
			throws ContentStoreException;

	/** Deletes content files from the Content Store.
	 * 
	 * @param	fileName			The file name in CS. 
	 * @throws ContentStoreException
	 */
	public void deleteContentFile(String fileName)
			throws ContentStoreException;

	/** Stores files (or arrays of bytes) in the Content Store.
	 * 
	 * @param	istream				The stream to the content(s).
	 * @param	sizeInBytes			The content size.
	 * @return	ContentStoreable	A filled in object.
	 * @throws ContentStoreException
	 */
	public ContentStoreable storeContentFile(InputStream istream, 
			long sizeInBytes)
		throws ContentStoreException;

	/** Used to check that the credentials and connectivity are 
	 *  correct to the content store.
	 * @throws ContentStoreException
	 */
	public void testConnectivity()
		throws ContentStoreException;

}
