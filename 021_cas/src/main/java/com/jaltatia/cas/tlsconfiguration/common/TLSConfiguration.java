/*
 * JSON body of the TLS service. A client sends the minimum version, and a read also fills in the
 * versions that may be chosen.
 */
package com.jaltatia.cas.tlsconfiguration.common;

import java.util.List;

/**
 * The TLS configuration of the interfaces: the lowest protocol version they accept, and (when
 * read) the versions that may be chosen.
 */
public class TLSConfiguration {

    private String minimumTlsVersion;
    /**
     * Null in a request body; filled only when the server builds the configuration.
     */
    private List<String> supportedTlsVersions;

    public String getMinimumTlsVersion() {
        return minimumTlsVersion;
    }

    public void setMinimumTlsVersion(String minimumTlsVersion) {
        this.minimumTlsVersion = minimumTlsVersion;
    }

    public List<String> getSupportedTlsVersions() {
        return supportedTlsVersions;
    }

    public void setSupportedTlsVersions(List<String> supportedTlsVersions) {
        this.supportedTlsVersions = supportedTlsVersions;
    }
}
