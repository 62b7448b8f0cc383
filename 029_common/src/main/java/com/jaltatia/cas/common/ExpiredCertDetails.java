/*
 * Mutable bean carrying one certificate expiry entry: every field is a String filled through its
 * setter after the no-argument constructor, so nothing is checked or parsed, and the date keeps
 * whatever text the writer put in.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;

/**
 * A certificate of an interface that has expired ("expired") or is about to ("to_be_expired"), as
 * kept for the cluster status page.
 */
public class ExpiredCertDetails implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after fields are added; changing it breaks reading
	 * older copies.
	 */
	private static final long serialVersionUID = 1L;

	private String interfaceName;
	private String expiryStatus;
	private String issuer;
	private String subject;
	private String expiryDate;

	public ExpiredCertDetails() {
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getExpiryStatus() {
		return expiryStatus;
	}

	public void setExpiryStatus(String expiryStatus) {
		this.expiryStatus = expiryStatus;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Override
	public String toString() {
		// Leaves out issuer and subject, so logs show only name, status and date.
		return "ExpiredCertDetails [interfaceName=" + interfaceName + ", expiryStatus=" + expiryStatus + ", expiryDate="
				+ expiryDate + "]";
	}
}
