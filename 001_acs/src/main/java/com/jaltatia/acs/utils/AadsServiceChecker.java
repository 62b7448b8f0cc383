/*
 * Stateless instance wrapper around the static readiness check, so filters and resources can
 * receive it by injection; it delegates every call.
 */
package com.jaltatia.acs.utils;

import com.jaltatia.acs.exceptions.WSException;

/**
 * Injectable readiness check of the AADS service, for the resources and filters that refuse
 * requests while it cannot serve (see {@link AADSUtils#checkServiceAvalabilty()}).
 */
public class AadsServiceChecker {

	/** Throws a 503 WSException naming the reason when the service is not ready. */
	public void checkServiceAvailability() throws WSException {
		AADSUtils.checkServiceAvalabilty();
	}
}
