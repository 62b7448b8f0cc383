/*
 * A mutable bean that gathers the revocation check outcome for one server. It holds the server's
 * identity, certificate validity, the distinct revocation results, the communication state, and
 * CRL timing and detail entries. All fields are plain get/set pairs with no validation.
 */
package com.jaltatia.cas.common.dto;

import com.jaltatia.cas.common.CertRevocationServerCommunicationStatus;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Capture the details related to a Certificate Revocation Server
 * 
 *
 */
public class CertificateRevocationServerDto {
	
	private String server;
	private String serverFqdn;
	private boolean certNotValid;
	/**
	 * Starts as an empty HashSet, so the getter returns null only if a caller sets null. Because
	 * it is a set, repeated results such as two REVOKED entries collapse to one.
	 */
	private Set<ServerCertificateRevocationStatus> certStatus = new HashSet<>();
	private CertRevocationServerCommunicationStatus serverCommStatus;
	
	/**
	 * A primitive long, so it reads 0 until set, with no separate marker for "unset".
	 */
	private long certMinimumCRLNextUpdate;
	
	/**
	 * Null until set, unlike certStatus.
	 */
	private List<RevocationCertificateAndCrlDetailsDto> serverCertCRLDet;
	
	public CertificateRevocationServerDto() {
		//default ctor
	}
	
	public String getServer() {
		return server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public String getServerFqdn() {
		return serverFqdn;
	}
	
	public void setServerFqdn(String serverFqdn) {
		this.serverFqdn = serverFqdn;
	}
	
	public boolean isCertNotValid() {
		return certNotValid;
	}
	
	public void setCertNotValid(boolean certNotValid) {
		this.certNotValid = certNotValid;
	}
	
	public Set<ServerCertificateRevocationStatus> getCertStatus() {
		return certStatus;
	}
	
	/**
	 * Stores the caller's set reference instead of copying its entries, so later changes to that
	 * set show here.
	 */
	public void setCertStatus(Set<ServerCertificateRevocationStatus> certStatus) {
		this.certStatus = certStatus;
	}
	
	public long getCertMinimumCRLNextUpdate() {
		return certMinimumCRLNextUpdate;
	}
	
	public void setCertMinimumCRLNextUpdate(long certMinimumCRLNextUpdate) {
		this.certMinimumCRLNextUpdate = certMinimumCRLNextUpdate;
	}
	
	public List<RevocationCertificateAndCrlDetailsDto> getServerCertCRLDet() {
		return serverCertCRLDet;
	}
	
	public void setServerCertCRLDet(List<RevocationCertificateAndCrlDetailsDto> serverCertCRLDet) {
		this.serverCertCRLDet = serverCertCRLDet;
	}
	
	public CertRevocationServerCommunicationStatus getServerCommStatus() {
		return serverCommStatus;
	}
	
	public void setServerCommStatus(CertRevocationServerCommunicationStatus serverCommStatus) {
		this.serverCommStatus = serverCommStatus;
	}
	
}
