/*
 * An immutable holder of a keystore file name, password and type string.
 */
package com.jaltatia.cas.common.dto;

/**
 * Credentials info for keystore file handling 
 *
 */
public class KeystoreInfo {
	
	private final String keystoreFilename;
	private final String keystorePassword;
	private final String keyStoreType;
	
	public KeystoreInfo(String keystoreFilename, String keystorePassword, Object keystoreType) {
		this.keystoreFilename = keystoreFilename;
		this.keystorePassword = keystorePassword;
		// Any type object is reduced to its toString text, and null falls back to "JKS", so the
		// stored type is never null.
		this.keyStoreType = (keystoreType == null) ? "JKS" : keystoreType.toString();
	}

	public String getKeystoreFilename() {
		return keystoreFilename;
	}
	
	public String getKeystorePassword() {
		return keystorePassword;
	}

	public String getKeystoreType() {
	    return keyStoreType;
	}
}
