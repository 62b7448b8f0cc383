/*
 * Mutable, serializable bean that only carries certificate fields filled in by setters; nothing is
 * parsed or checked, and notBefore and notAfter hold the Date objects passed in, so changing one
 * of those later also changes this object.
 */
package com.jaltatia.cas.common.dto;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * POJO holding the displayed details of one X.509 certificate.
 */
public class CertificateDetailsDto implements Serializable {

	/**
	 * The fixed UID means renaming or retyping a field breaks reading older serialized copies
	 * without a UID mismatch reporting it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * BigInteger because certificate serial numbers can exceed the range of a long.
	 */
	private BigInteger serialNumber;
	private String issuer;
	private String subject;
	private Date notBefore;
	private Date notAfter;
	private String signAlgorithm;
	/**
	 * Defaults to false until setCA is called.
	 */
	private boolean ca;
	/**
	 * Both name lists stay null until set, so readers must allow null as well as empty lists.
	 */
	private List<String> issuerAlernativeNames;
	private List<String> subjectAlernativeNames;
	private String fingerprint;

	public CertificateDetailsDto() {
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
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

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	public boolean isCA() {
		return ca;
	}

	public void setCA(boolean ca) {
		this.ca = ca;
	}

	public List<String> getIssuerAlernativeNames() {
		return issuerAlernativeNames;
	}

	public void setIssuerAlernativeNames(List<String> issuerAlernativeNames) {
		this.issuerAlernativeNames = issuerAlernativeNames;
	}

	public List<String> getSubjectAlernativeNames() {
		return subjectAlernativeNames;
	}

	public void setSubjectAlernativeNames(List<String> subjectAlernativeNames) {
		this.subjectAlernativeNames = subjectAlernativeNames;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
}
