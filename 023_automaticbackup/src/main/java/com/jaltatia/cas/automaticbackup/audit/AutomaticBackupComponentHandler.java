package com.jaltatia.cas.automaticbackup.audit;

import com.jaltatia.cas.audit.CommonAuditManager;

/**
 * Singleton holder which lets other classes access and use the resources like {@link AutomaticBackupAudit} and {@link CommonAuditManager}
 * Specially to allow re-scheduling of Automatic backup audit
 * 
 *
 */
public class AutomaticBackupComponentHandler {
	
	/**
	 * Created eagerly and shared process-wide. Every field stays null until its setter runs, so
	 * readers such as the reschedule resource must check for null.
	 */
	private static final AutomaticBackupComponentHandler INSTANCE = new AutomaticBackupComponentHandler();
	
	private CommonAuditManager commonAuditManager;
	private AutomaticBackupAudit automaticBackupAudit;
	/**
	 * Used as the credential on the server-to-server reschedule calls sent to the other cluster
	 * nodes.
	 */
	private String authenticationToken;
	
	private AutomaticBackupComponentHandler(){
		
	}
	
	public static AutomaticBackupComponentHandler getInstance(){
		return INSTANCE;
	}
	
	public CommonAuditManager getCommonAuditManager() {
		return commonAuditManager;
	}
	public void setCommonAuditManager(CommonAuditManager commonAuditManager) {
		this.commonAuditManager = commonAuditManager;
	}
	public AutomaticBackupAudit getAutomaticBackupAudit() {
		return automaticBackupAudit;
	}
	public void setAutomaticBackupAudit(AutomaticBackupAudit automaticBackupAudit) {
		this.automaticBackupAudit = automaticBackupAudit;
	}
	public String getAuthenticationToken() {
		return authenticationToken;
	}
	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}
	

}
