package com.jaltatia.cas.cluster.admin;

/**
 * Receives configuration update requests, with success reported as a boolean. It also gets a
 * separate notice once the changes are applied.
 */
public interface ConfigurationChangesObserver {

	/**
	 * Update the configuration
	 */
	boolean updateConfiguration();
	
	/**
	 * Notification that the configuration changes have been applied
	 */
	void configurationChangesApplied();
}
