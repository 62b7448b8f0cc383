/*
 * A serializable pair of a certificate list and key details for one keystore entry. Equality and
 * hashing are based on the values of both fields. Both fields can be set through the constructor
 * or the setters, and either may be null.
 */
package com.jaltatia.cas.common.dto;

import java.io.Serializable;
import java.util.List;

/**
 * POJO to hold the certificates and private key information for an entry in the keystore.
 *
 */
public class KeystoreItemDetailsDto implements Serializable {

	private static final long serialVersionUID = 5740911341135883597L;
	
	private List<CertificateDetailsDto> certsDetails;
	private KeyDetailsDto keyDetails;
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public KeystoreItemDetailsDto() {}		
	
	public KeystoreItemDetailsDto(List<CertificateDetailsDto> certsDetails,	KeyDetailsDto keyDetails) {
		this.certsDetails = certsDetails;
		this.keyDetails = keyDetails;
	}


	public List<CertificateDetailsDto> getCertsDetails() {
		return certsDetails;
	}

	public KeyDetailsDto getKeyDetails() {
		return keyDetails;
	}

	public void setCertsDetails(List<CertificateDetailsDto> certsDetails) {
		this.certsDetails = certsDetails;
	}

	public void setKeyDetails(KeyDetailsDto keyDetails) {
		this.keyDetails = keyDetails;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the certificates first, then the key, with null counting as 0. List hashing
		// depends on element order, so the same certificates in another order hash differently.
		result = prime * result + ((certsDetails == null) ? 0 : certsDetails.hashCode());
		result = prime * result + ((keyDetails == null) ? 0 : keyDetails.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		KeystoreItemDetailsDto other = (KeystoreItemDetailsDto) obj;
		// List equality is order-sensitive and relies on CertificateDetailsDto.equals. Two null
		// lists count as equal.
		if (certsDetails == null) {
			if (other.certsDetails != null) {
				return false;
			}
		} else if (!certsDetails.equals(other.certsDetails)) {
			return false;
		}
		// The key details are compared the same way, and a null on one side only means not equal.
		if (keyDetails == null) {
			if (other.keyDetails != null) {
				return false;
			}
		} else if (!keyDetails.equals(other.keyDetails)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "KeystoreItemDetailsDto [certsDetails=" + certsDetails + ", keyDetails=" + keyDetails + "]";
	}
}
