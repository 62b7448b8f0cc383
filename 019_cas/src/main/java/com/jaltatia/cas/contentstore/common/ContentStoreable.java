package com.jaltatia.cas.contentstore.common;

/**
 * Describes one stored item by its file name, stored size and encryption key.
 */
public class ContentStoreable {
	
	private String fileName = null;
	private long size = 0;	
	private byte[] key = null;
		
	/**
	 * @return	File Name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return	Stored file size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * @return Encryption Key
	 */
	public byte[] getKey() {
		/* Uses clone to prevent modification of the internal
		 *  memory of the returned array.
		 */
		return key == null ? null : key.clone();
	}

	/**
	 * @param	fileName	File name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @param	size	File size
	 */
	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * @param	key Encryption Key
	 */
	public void setKey(byte[] key) {
		/* Checks to be sure a non-null object.
		 * Creates a clone (not just a reference).
		 */
		if (key != null) {
			// A later change to the caller's array leaves the stored key unchanged; passing null
			// clears the key.
			this.key = key.clone();
		}
		else
			this.key = key;
	}
	
	/**
	 * Makes a server ID + UTC time + UUID string.  NOT a full path.
	 * @param serverId	The server ID used as prefix
	 * @return	Returns the new file name string 
	 */
	public static String makeTimeUUIdFilename(String serverId){
		String dateString = com.jaltatia.cas.common.DateTimeUtils.getUtcDateTimeAsString();
		
		/* Using standard UUID generation and prefixing fields to it*/
		String uuidPart = java.util.UUID.randomUUID().toString();
		
		// No separator is added: prefix "S1" gives "S1", then the date string, then a 36-character
		// UUID.
		return serverId + dateString + uuidPart;
	}
}
