/*
 * Immutable value holding the scheme, host and port that a client used. The values are filled in
 * by ProxyHostInfoFactory for each request.
 */
package com.jaltatia.cas.session.provider;

/**
 * The scheme, host and port a client addressed, as the front end proxy (nginx) forwards them in
 * X-Forwarded-Proto and X-Forwarded-Host, or as the request itself names them when it came
 * directly. Links handed back to the client are built from these.
 */
public class ProxyHostInfo {

    private final String scheme;
    private final String host;
    private final int port;

    /**
     * Stores the values as given without checking them; the factory has already replaced a missing
     * port with 443 or 80.
     */
    public ProxyHostInfo(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    /** The port, or the scheme's default port when the client named none. */
    public int getPort() {
        return port;
    }
}
