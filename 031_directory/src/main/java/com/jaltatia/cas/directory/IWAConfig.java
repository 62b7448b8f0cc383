/*
 * Holds the Kerberos settings for Windows single sign-on as a mutable, Serializable bean. The
 * constructors and setters store values as given, with no checks on realm, host or port.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;

/**
 * Integrated Windows Authentication (Kerberos) settings of an auth directory.
 */
public class IWAConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serverPrincipalName;
    private String kerberosRealm;
    private String dnsDomain;
    private String kdcFqdn;
    /**
     * The no-argument constructor keeps 88, but the full constructor replaces it with any int,
     * including 0 or a negative value. Java deserialization of a stream that lacks the field gives
     * 0, because initializers do not run then.
     */
    private int kdcPort = 88;
    private boolean useSRVRecord;

    public IWAConfig() {
    }

    /**
     * Takes six arguments by position, four of them String, so swapped strings still compile and
     * land in the wrong fields.
     */
    public IWAConfig(String serverPrincipalName, String kerberosRealm, String dnsDomain, String kdcFqdn, int kdcPort,
            boolean useSRVRecord) {
        this.serverPrincipalName = serverPrincipalName;
        this.kerberosRealm = kerberosRealm;
        this.dnsDomain = dnsDomain;
        this.kdcFqdn = kdcFqdn;
        this.kdcPort = kdcPort;
        this.useSRVRecord = useSRVRecord;
    }

    public String getServerPrincipalName() { return serverPrincipalName; }
    public void setServerPrincipalName(String serverPrincipalName) { this.serverPrincipalName = serverPrincipalName; }
    public String getKerberosRealm() { return kerberosRealm; }
    public void setKerberosRealm(String kerberosRealm) { this.kerberosRealm = kerberosRealm; }
    public String getDnsDomain() { return dnsDomain; }
    public void setDnsDomain(String dnsDomain) { this.dnsDomain = dnsDomain; }
    public String getKdcFqdn() { return kdcFqdn; }
    public void setKdcFqdn(String kdcFqdn) { this.kdcFqdn = kdcFqdn; }
    public int getKdcPort() { return kdcPort; }
    public void setKdcPort(int kdcPort) { this.kdcPort = kdcPort; }
    public boolean getUseSRVRecord() { return useSRVRecord; }
    public void setUseSRVRecord(boolean useSRVRecord) { this.useSRVRecord = useSRVRecord; }

    @Override
    public String toString() {
        return "IWAConfig [serverPrincipalName=" + serverPrincipalName + ", kerberosRealm=" + kerberosRealm
                + ", dnsDomain=" + dnsDomain + ", kdcFqdn=" + kdcFqdn + ", kdcPort=" + kdcPort + ", useSRVRecord="
                + useSRVRecord + "]";
    }
}
