/*
 * Rewrites a request path "bsid/<id>/<rest>" to "<rest>" before resource matching, keeping the
 * query, and stores the id as a request property. The response filter reads that property back and
 * adds the session path header. Being @PreMatching is what lets the new URI take part in matching.
 */
package com.jaltatia.cas.session.filter;

import com.jaltatia.cas.common.Constants;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.ext.Provider;

/**
 * Serves the browser session paths: a request for {@code bsid/<id>/<resource path>} (the URLs the
 * contact and picture links carry) is matched as {@code <resource path>}, and its response names
 * the browser session path in the X-Custom-Session-Path header, from which the
 * BrowserSessionIdValve scopes the JSESSIONID cookies to that path (the valve removes the header).
 */
@Provider
@PreMatching
@Priority(Priorities.AUTHENTICATION - 100)
public class JSessionFilter implements ContainerRequestFilter, ContainerResponseFilter {

    /** The request property holding the browser session id of the request. */
    public static final String BSID_PROPERTY = "com.jaltatia.cas.session.bsid";

    private static final String BSID = "bsid";

    @Override
    public void filter(ContainerRequestContext request) throws IOException {
        // the path relative to the application, still encoded: bsid/<id>/<resource path>
        String path = request.getUriInfo().getPath(false);
        // Paths without the prefix pass through unchanged and get no header, because no property
        // is set.
        if (!path.startsWith(BSID + "/")) {
            return;
        }
        int end = path.indexOf('/', BSID.length() + 1);
        // For "bsid/abc/contacts/1", end is 8, bsid is "abc" and rest is "contacts/1"; "bsid/abc"
        // alone gives bsid "abc" and an empty rest, i.e. the base URI.
        String bsid = end < 0 ? path.substring(BSID.length() + 1) : path.substring(BSID.length() + 1, end);
        // "bsid/" or "bsid//x" give an empty id and leave the request untouched.
        if (bsid.isEmpty()) {
            return;
        }
        String rest = end < 0 ? "" : path.substring(end + 1);
        String query = request.getUriInfo().getRequestUri().getRawQuery();
        URI base = request.getUriInfo().getBaseUri();
        request.setProperty(BSID_PROPERTY, bsid);
        // The rest and query stay raw, as received, so URI.create gets an already encoded string;
        // the concatenation relies on the base URI ending in "/".
        request.setRequestUri(base, URI.create(base.toString() + rest + (query == null ? "" : "?" + query)));
    }

    @Override
    public void filter(ContainerRequestContext request, ContainerResponseContext response) throws IOException {
        Object bsid = request.getProperty(BSID_PROPERTY);
        if (bsid != null) {
            String basePath = request.getUriInfo().getBaseUri().getRawPath();
            if (!basePath.endsWith("/")) {
                basePath += "/";
            }
            // For base path "/cas/rest/" and id "abc" the header is "/cas/rest/bsid/abc".
            response.getHeaders().putSingle(Constants.X_CUSTOM_SESSION_PATH, basePath + BSID + "/" + bsid);
        }
    }
}
