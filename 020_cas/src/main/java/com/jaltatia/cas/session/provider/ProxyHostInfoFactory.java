/*
 * Jersey/HK2 factory that builds a ProxyHostInfo for each request. The scheme comes from the first
 * X-Forwarded-Proto value, else the request URI. Host and port come from the first
 * X-Forwarded-Host value, else the URI. A port that is still unknown becomes 443 for https and 80
 * otherwise.
 */
package com.jaltatia.cas.session.provider;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Provider;

import org.glassfish.hk2.api.Factory;
import org.glassfish.jersey.server.ContainerRequest;

/**
 * Gives each request its {@link ProxyHostInfo}: the first X-Forwarded-Proto and X-Forwarded-Host
 * ("host" or "host:port") values the proxy set, otherwise the request URI's own.
 */
public class ProxyHostInfoFactory implements Factory<ProxyHostInfo> {

    static final String FORWARDED_PROTO = "X-Forwarded-Proto";
    static final String FORWARDED_HOST = "X-Forwarded-Host";

    /**
     * A Provider rather than the request itself, so each provide() call reads whichever request is
     * current at that moment.
     */
    private final Provider<ContainerRequest> request;

    @Inject
    public ProxyHostInfoFactory(Provider<ContainerRequest> request) {
        this.request = request;
    }

    @Override
    public ProxyHostInfo provide() {
        ContainerRequest containerRequest = request.get();
        URI uri = containerRequest.getRequestUri();
        String scheme = first(containerRequest.getHeaderString(FORWARDED_PROTO));
        if (scheme == null) {
            scheme = uri.getScheme();
        }
        // A forwarded host replaces both of these together, so a URI port is never combined with a
        // forwarded host name.
        String host = uri.getHost();
        int port = uri.getPort();
        String forwardedHost = first(containerRequest.getHeaderString(FORWARDED_HOST));
        if (forwardedHost != null) {
            // a bracketed IPv6 address keeps its colons: [::1]:8443
            int colon = forwardedHost.lastIndexOf(':');
            // A colon counts as a port separator only if it comes after any ']': "h:8443" gives h
            // and 8443, "[::1]" has colon 3 < ']' 4 and stays whole, "h" has -1 > -1 false.
            if (colon > forwardedHost.lastIndexOf(']')) {
                host = forwardedHost.substring(0, colon);
                // A non-numeric or empty port part, as in "h:", makes parseInt throw
                // NumberFormatException.
                port = Integer.parseInt(forwardedHost.substring(colon + 1));
            } else {
                host = forwardedHost;
                // -1 marks the port as unknown so the default below is applied, just as for a URI
                // without a port.
                port = -1;
            }
        }
        if (port < 0) {
            // Any scheme other than https, case-insensitive, gets 80.
            port = "https".equalsIgnoreCase(scheme) ? 443 : 80;
        }
        return new ProxyHostInfo(scheme, host, port);
    }

    @Override
    public void dispose(ProxyHostInfo instance) {
        // nothing is held
    }

    /** The first of a comma-separated header value (one per proxy on the way), or null. */
    private static String first(String header) {
        // Null and all-blank headers both mean "not forwarded" so that the caller falls back to
        // the URI.
        if (header == null || header.trim().isEmpty()) {
            return null;
        }
        int comma = header.indexOf(',');
        // "https, http" gives "https"; a value with no comma is only trimmed.
        return (comma < 0 ? header : header.substring(0, comma)).trim();
    }
}
