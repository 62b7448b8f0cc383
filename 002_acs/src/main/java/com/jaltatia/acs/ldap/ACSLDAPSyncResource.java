/*
 * Reschedules the ACS LDAP sync audit when it receives a POST, using the audit and the audit
 * manager stored in ACSLdapSyncComponentHolder. The audit must first be cancelled successfully,
 * then handed back to the manager to be rescheduled. The resource is registered with a Jersey
 * ResourceConfig through registerWithApplication.
 */
package com.jaltatia.acs.ldap;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Lets another node (or the administration side) reschedule the ACS LDAP sync audit of this node
 * after the sync start date or interval changed: POST /acs/rescheduleAcsLdapSync.
 */
@RolesAllowed("SERVERTOSERVER")
@Path("/rescheduleAcsLdapSync")
public class ACSLDAPSyncResource {

	private static final Logger LOGGER = LoggerManager.getLogger(ACSLDAPSyncResource.class.getName());

	/** 200 when rescheduled, 304 when the audit is not scheduled or cannot be cancelled now. */
	@POST
	public Response rescheduleAcsLdapSync() {
		// Both values are read from the holder on every request, so the endpoint returns 304 until
		// the holder has been filled.
		CommonAuditManager auditManager = ACSLdapSyncComponentHolder.getInstance().getAcsAuditManager();
		ACSLDAPSyncAudit audit = ACSLdapSyncComponentHolder.getInstance().getAcsLdapSyncAudit();
		if (auditManager == null || audit == null) {
			LOGGER.logBuilderError("Cannot reschedule the ACS LDAP sync audit: it is not scheduled");
			return Response.notModified().build();
		}
		// The audit is rescheduled only when cancel returns true; otherwise nothing changes.
		if (!auditManager.cancel(audit)) {
			LOGGER.logBuilderWarn("Cannot reschedule the ACS LDAP sync audit: it is cancelled, done or running now");
			return Response.notModified().build();
		}
		// Rescheduling comes after a successful cancel, so the audit is not left scheduled twice.
		auditManager.reschedule(audit);
		LOGGER.logBuilderInfo("Rescheduled the ACS LDAP sync audit");
		return Response.ok().build();
	}

	public static void registerWithApplication(ResourceConfig config) {
		config.register(ACSLDAPSyncResource.class);
	}
}
