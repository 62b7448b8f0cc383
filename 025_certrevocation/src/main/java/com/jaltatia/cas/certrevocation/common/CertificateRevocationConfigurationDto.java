/*
 * Holds revocation settings as plain strings and turns them into yes/no decisions by comparing
 * them with enum constant names. The comparison is exact and case-sensitive, so a null or
 * unrecognized value falls back to a fixed default.
 */
package com.jaltatia.cas.certrevocation.common;

import com.jaltatia.cas.common.CertificateRevocationConfigMethod;
import com.jaltatia.cas.common.CertificateRevocationConfigValidation;

public class CertificateRevocationConfigurationDto {
	private String type;
	private String validation;
	private String method;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValidation() {
		return validation;
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Returns true only when validation equals the BEST_EFFORT or MANDATORY name. Null or any
	 * other text, such as lowercase "mandatory", gives false.
	 */
	public boolean isRevocationCheckingEnabled() {
		if (getValidation() == null) {
			return false;
		}

		return getValidation()
				.equals(CertificateRevocationConfigValidation.BEST_EFFORT
						.name())
				|| getValidation().equals(
						CertificateRevocationConfigValidation.MANDATORY.name());
	}

	/**
	 * Soft fail is refused only for MANDATORY or NONE. Null or any other value, including
	 * BEST_EFFORT, allows it.
	 */
	public boolean isSoftFailAllowed() {
		if (getValidation() == null) {
			return true;
		}

		boolean softFailCheck = getValidation().equals(
				CertificateRevocationConfigValidation.MANDATORY.name())
				|| getValidation().equals(
						CertificateRevocationConfigValidation.NONE.name());

		return !softFailCheck;
	}

	/**
	 * A null method or any value other than CERT_CHAIN limits checking to the end-entity
	 * certificate.
	 */
	public boolean checkOnlyEndEntity() {
		if (getMethod() == null) {
			return true;
		}

		return !getMethod().equals(
				CertificateRevocationConfigMethod.CERT_CHAIN.name());
	}

	@Override
	public String toString() {
		return "CertificateRevocationConfigurationDto [type=" + type
				+ ", validation=" + validation + ", method=" + method + "]";
	}
}
