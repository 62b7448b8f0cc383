/*
 * Adds a JAX-RS request filter that refuses cross-site state-changing requests. Registering the
 * feature registers CSRFRequestFilter. For each request the filter skips safe methods, takes the
 * source host from Origin or else Referer, and compares it with the forwarded host, the Host
 * header and the request URI's host. On a mismatch it stops the request with the response from the
 * bound CSRFExceptionInterface, or with a plain 403 when none is bound.
 */
package com.jaltatia.cas.common.csrf.feature;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import com.jaltatia.cas.common.csrf.exception.CSRFExceptionInterface;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Cross-site request forgery protection for REST resources: a state-changing request (anything
 * but GET, HEAD, OPTIONS and TRACE) that a browser sends from another site carries an Origin (or
 * Referer) header naming that site; such a request is refused unless that host is the host the
 * request was sent to (Host or X-Forwarded-Host). Requests without either header (server to
 * server calls, native clients) are not browser cross-site requests and pass.
 */
public class CSRFFilterFeature implements Feature {

    @Override
    public boolean configure(FeatureContext context) {
        context.register(CSRFRequestFilter.class);
        // Returning true tells the runtime the feature is enabled.
        return true;
    }

    /**
     * The request filter; the application binds a {@link CSRFExceptionInterface} for the refusal.
     */
    @Priority(Priorities.AUTHENTICATION - 100)
    public static class CSRFRequestFilter implements ContainerRequestFilter {

        private static final Logger LOGGER = LoggerManager.getLogger(CSRFRequestFilter.class.getName());
        private static final Set<String> SAFE_METHODS = new HashSet<>(Arrays.asList("GET", "HEAD", "OPTIONS", "TRACE"));
        private static final String ORIGIN = "Origin";
        private static final String REFERER = "Referer";
        private static final String FORWARDED_HOST = "X-Forwarded-Host";

        @Inject
        private CSRFExceptionInterface csrfException;

        @Override
        public void filter(ContainerRequestContext request) {
            // Method names are upper-cased, so a lower-case method such as "get" still counts as
            // safe.
            if (SAFE_METHODS.contains(request.getMethod().toUpperCase(Locale.ROOT))) {
                return;
            }
            String source = request.getHeaderString(ORIGIN);
            // An Origin of "null" carries no host, so the Referer is tried instead.
            if (source == null || source.isEmpty() || "null".equals(source)) {
                source = request.getHeaderString(REFERER);
            }
            if (source == null || source.isEmpty()) {
                return;
            }
            String sourceHost = hostOf(source);
            if (sourceHost != null && (sourceHost.equals(hostPart(request.getHeaderString(FORWARDED_HOST)))
                    || sourceHost.equals(hostPart(request.getHeaderString(HttpHeaders.HOST)))
                    || sourceHost.equalsIgnoreCase(request.getUriInfo().getRequestUri().getHost()))) {
                return;
            }
            String reason = "Cross-site " + request.getMethod() + " from " + source + " refused";
            LOGGER.logBuilderWarn(reason, " for ", request.getUriInfo().getRequestUri());
            // abortWith stops the chain, so the resource method never runs; the fallback 403 still
            // refuses the request when no handler is bound.
            request.abortWith(csrfException != null ? csrfException.toCSRFErrorResponse(reason)
                    : Response.status(Response.Status.FORBIDDEN).entity(reason).build());
        }

        private static String hostOf(String url) {
            try {
                // URI.create throws IllegalArgumentException on malformed text, which is caught
                // below; lower-casing lets this host match the lower-cased host from hostPart.
                String host = URI.create(url.trim()).getHost();
                return host == null ? null : host.toLowerCase(Locale.ROOT);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /** The host of a Host header value ("name:port", "[v6]:port"), lower-cased. */
        private static String hostPart(String hostHeader) {
            if (hostHeader == null || hostHeader.isEmpty()) {
                return null;
            }
            String first = hostHeader.split(",")[0].trim();
            return hostOf("http://" + first);
        }
    }
}
