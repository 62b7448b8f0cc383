/*
 * Identity string that the audit orchestrator checks and compares.
 */
package com.jaltatia.acs.audit.common;

public interface Orchestrated {
	public String getIdentity();
}
