/*
 * Checks the AADS service flags in a fixed order and throws a 503 WSException for the first one
 * that blocks service, so callers can gate requests with one call. The order is maintenance, then
 * association, then the OpenLDAP connection. The flags are read at every call, never cached.
 */
package com.jaltatia.acs.datalayer.helper;

import javax.ws.rs.core.Response.Status;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.flags.AADSServiceFlags;

/**
 * Tells whether the AADS service can serve requests, from the flags the monitoring audits keep.
 */
public final class AADSServiceStatusChecker {

	/**
	 * Created eagerly when the class loads; the private constructor ensures this is the only
	 * instance.
	 */
	private static final AADSServiceStatusChecker INSTANCE = new AADSServiceStatusChecker();

	private AADSServiceStatusChecker() {
	}

	public static AADSServiceStatusChecker getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns when the service is ready; otherwise throws a 503 WSException naming the reason
	 * (database maintenance, no Session Manager association, local OpenLDAP unreachable).
	 */
	public void checkIfAADSIsReady() throws WSException {
		if (AADSServiceFlags.isCassandraMaintenanceFlag()) {
			// Maintenance is checked first, so it is the reason reported even when the other flags
			// are also unset.
			throw new WSException(Status.SERVICE_UNAVAILABLE, Error_CE.ERROR_CE_4007, "Database is in maintenance");
		}
		if (!AADSServiceFlags.isSmAadsAssociationFlag()) {
			throw new WSException(Status.SERVICE_UNAVAILABLE, Error_CE.ERROR_CE_5000001,
					"AADS is not associated to any Session Manager");
		}
		if (!AADSServiceFlags.isOpenLdapConnectionStatusFlag()) {
			throw new WSException(Status.SERVICE_UNAVAILABLE, Error_CE.ERROR_CE_4007, "Local OpenLDAP is not reachable");
		}
	}
}
