/*
 * Lets another cluster node force this node's automatic backup audit to be rescheduled, through a
 * server-to-server POST. It reads the audit manager and the audit that were stored earlier in the
 * AutomaticBackupComponentHandler singleton, cancels the audit and then reschedules it.
 */
package com.jaltatia.cas.automaticbackup.audit;

import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 *Specially to allow re-scheduling of Automatic backup audit from other nodes in the cluster 
 * 
 *
 */

@RolesAllowed("SERVERTOSERVER")
@Path("/rescheduleAutomaticBackup")
public class AutomaticBackupRescheduleResource {

	private static final Logger LOGGER = LoggerManager.getLogger(AutomaticBackupRescheduleResource.class.getName());
	
	@POST
	public Response rescheduleAutomaticBackup(){
		LOGGER.logBuilderInfo("AutomaticBackupResource called to reschedule the AutomaticBackupAudit");
		
		CommonAuditManager auditManager = AutomaticBackupComponentHandler.getInstance().getCommonAuditManager();
		AutomaticBackupAudit acsAutomaticBackupAudit = AutomaticBackupComponentHandler.getInstance().getAutomaticBackupAudit();
		
		// Both values are null until something stores them in the handler, so a node that never
		// set up the audit answers with 304 Not Modified.
		if(auditManager != null && acsAutomaticBackupAudit != null){
			// Reschedule runs only when cancel reports success. A failed cancel is only logged,
			// and the response is still 200 OK.
			if(auditManager.cancel(acsAutomaticBackupAudit)){
				auditManager.reschedule(acsAutomaticBackupAudit);
			}
			else{
				LOGGER.logBuilderWarn("Cannot force reschedule the audit - ", 
						acsAutomaticBackupAudit.getName(), 
						". The audit is either already cancelled or ran its course or its already running.");
			}
			
		}
		else{
			LOGGER.logBuilderError("Cannot reschedule Automatic Backup audit as the audit is not scheduled in first place");			
			return Response.notModified().build();

		}
		return Response.ok().build();
	}
	
	
	/**
	 * Jersey scans the whole package, so every resource class in the audit package is registered.
	 */
	public static void registerWithApplication(ResourceConfig config) {
        config.packages(AutomaticBackupRescheduleResource.class.getPackage().getName());
    }

}
