package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * Class contains IWA configuration Parameters.
 *
 */
public class IWAConfigDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * String settings default to empty strings, so getters return non-null values until a setter
	 * is passed null.
	 */
	private String serverPrincipalName= "";
	private String kerberosRealm = "";
	private String dnsDomain = "";
	private String kdcFqdn = "";
	private int kdcPort = 88; // default Kerberos port
	private boolean useSRVRecord = false;
	
	/**
	 * Keeps the defaults above: empty strings, port 88 and SRV lookup off.
	 */
	public IWAConfigDto() {
	}
	
	/**
	 * @return the serverPrincipalName
	 */
	public String getServerPrincipalName() {
		return serverPrincipalName;
	}
	/**
	 * @param serverPrincipalName the serverPrincipalName to set
	 */
	public void setServerPrincipalName(String serverPrincipalName) {
		this.serverPrincipalName = serverPrincipalName;
	}
	/**
	 * @return the kerberosRealm
	 */
	public String getKerberosRealm() {
		return kerberosRealm;
	}
	/**
	 * @param kerberosRealm the kerberosRealm to set
	 */
	public void setKerberosRealm(String kerberosRealm) {
		this.kerberosRealm = kerberosRealm;
	}
	/**
	 * @return the dnsDomain
	 */
	public String getDnsDomain() {
		return dnsDomain;
	}
	/**
	 * @param dnsDomain the dnsDomain to set
	 */
	public void setDnsDomain(String dnsDomain) {
		this.dnsDomain = dnsDomain;
	}
	/**
	 * @return the kdcFqdn
	 */
	public String getKdcFqdn() {
		return kdcFqdn;
	}
	/**
	 * @param kdcFqdn the kdcFqdn to set
	 */
	public void setKdcFqdn(String kdcFqdn) {
		this.kdcFqdn = kdcFqdn;
	}
	/**
	 * @return the kdcPort
	 */
	public int getKdcPort() {
		return kdcPort;
	}
	/**
	 * @param kdcPort the kdcPort to set
	 */
	public void setKdcPort(int kdcPort) {
		// Stored unchecked; zero, negative or out-of-range ports are accepted.
		this.kdcPort = kdcPort;
	}
	/**
	 * @return the useSRVRecord
	 */
	public boolean getUseSRVRecord() {
		return useSRVRecord;
	}
	/**
	 * @param useSRVRecord the useSRVRecord to set
	 */
	public void setUseSRVRecord(boolean useSRVRecord) {
		this.useSRVRecord = useSRVRecord;
		
	}
	@Override
	public String toString() {
		return "IWAConfigDto [serverPrincipalName=" + serverPrincipalName + ", kerberosRealm=" + kerberosRealm
				+ ", dnsDomain=" + dnsDomain + ", kdcFqdn=" + kdcFqdn + ", kdcPort=" + kdcPort + ", useSRVRecord="
				+ useSRVRecord + "]";
	}
}
