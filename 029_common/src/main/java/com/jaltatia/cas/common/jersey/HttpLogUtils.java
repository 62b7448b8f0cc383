/*
 * A single static method builds one log line from a response's status, metadata headers and entity
 * class; a null logger or a disabled FINE level returns before any of that work.
 */
package com.jaltatia.cas.common.jersey;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import com.jaltatia.cas.logger.Logger;

/**
 * Logging of JAX-RS responses at FINE level (status, headers and entity type), so the details are
 * built only when FINE is enabled.
 */
public final class HttpLogUtils {

    private HttpLogUtils() {
    }

    /**
     * @param logger the logger to write to
     * @param response the response about to be sent; null is logged as such
     * @param identifier what the response belongs to (a request or notification id)
     * @param context a short text telling where the response comes from
     */
    public static void logResponseDetails(Logger logger, Response response, String identifier, String context) {
        if (logger == null || !logger.isFineEnabled()) {
            return;
        }
        // A null response still gets a line, so a missing reply is visible in the log.
        if (response == null) {
            logger.logBuilderFine(context, " [", identifier, "]: no response");
            return;
        }
        StringBuilder headers = new StringBuilder();
        MultivaluedMap<String, Object> metadata = response.getMetadata();
        if (metadata != null) {
            for (Map.Entry<String, List<Object>> header : metadata.entrySet()) {
                // Each header becomes " name=[v1, v2]" from the value list's toString, for example
                // " Content-Type=[application/json]".
                headers.append(' ').append(header.getKey()).append('=').append(header.getValue());
            }
        }
        // Only the entity's simple class name is logged, never its content, so entity data stays
        // out of the log.
        logger.logBuilderFine(context, " [", identifier, "]: status ", response.getStatus(), " headers:", headers,
                response.hasEntity() ? " entity " + response.getEntity().getClass().getSimpleName() : " no entity");
    }
}
