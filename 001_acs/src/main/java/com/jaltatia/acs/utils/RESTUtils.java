/*
 * Builds absolute URIs from the REST front end scheme, host and port held in the cluster
 * configuration cache.
 */
package com.jaltatia.acs.utils;

import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Helpers for the URIs under which this cluster's REST front end is reached.
 */
public final class RESTUtils {

	private RESTUtils() {
	}

	/**
	 * The absolute URI of a resource path on the configured REST front end, e.g.
	 * https://aads.example:8443/acs/resources/code for "acs/resources/code".
	 */
	public static String getResourceUri(ConfigurationCache configurationCache, String resourcePath)
			throws CommonDataStoreException {
		// A null path yields the bare root ending in "/". One leading slash is removed because the
		// format inserts its own, so "/acs/x" and "acs/x" give the same URI.
		String path = resourcePath == null ? "" : resourcePath;
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return configurationCache.getRestFrontendScheme() + "://" + configurationCache.getRestFrontendHost() + ":"
				+ configurationCache.getRestFrontendPort() + "/" + path;
	}
}
