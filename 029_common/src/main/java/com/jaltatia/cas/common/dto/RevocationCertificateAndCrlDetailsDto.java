/*
 * Mutable bean for one chain entry, with a no-argument constructor and setters as bean-style JSON
 * binding uses; unlike the other DTOs it is not Serializable.
 */
package com.jaltatia.cas.common.dto;

/**
 * One certificate of a server's chain with the CRL that covers it, as stored (JSON) with the
 * server's revocation status.
 */
public class RevocationCertificateAndCrlDetailsDto {

	private String certificateSubject;
	/**
	 * Kept as text, not a number, so its form is whatever the writer stored.
	 */
	private String certificateSerialNumber;
	private String crlIssuer;
	private String crlDistributionPoint;
	/** Next update time of the CRL in ms, 0 when unknown. */
	private long crlNextUpdate;

	public RevocationCertificateAndCrlDetailsDto() {
		//default ctor
	}

	public String getCertificateSubject() {
		return certificateSubject;
	}

	public void setCertificateSubject(String certificateSubject) {
		this.certificateSubject = certificateSubject;
	}

	public String getCertificateSerialNumber() {
		return certificateSerialNumber;
	}

	public void setCertificateSerialNumber(String certificateSerialNumber) {
		this.certificateSerialNumber = certificateSerialNumber;
	}

	public String getCrlIssuer() {
		return crlIssuer;
	}

	public void setCrlIssuer(String crlIssuer) {
		this.crlIssuer = crlIssuer;
	}

	public String getCrlDistributionPoint() {
		return crlDistributionPoint;
	}

	public void setCrlDistributionPoint(String crlDistributionPoint) {
		this.crlDistributionPoint = crlDistributionPoint;
	}

	public long getCrlNextUpdate() {
		return crlNextUpdate;
	}

	/**
	 * Any long is accepted; nothing rejects negative times or times in the past.
	 */
	public void setCrlNextUpdate(long crlNextUpdate) {
		this.crlNextUpdate = crlNextUpdate;
	}
}
