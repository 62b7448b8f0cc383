/*
 * Static, process-wide switches; the class is never instantiated. Each flag is volatile, so a
 * value set on one thread is seen by readers on others, and the setters overwrite without checks.
 * The defaults assume a working system: no maintenance, associated, the local LDAP answering and
 * the alternative port off.
 */
package com.jaltatia.acs.flags;

/**
 * Readiness flags of the AADS service, set by the monitoring audits and read by
 * {@link com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker}.
 */
public final class AADSServiceFlags {

	/** True while the database is in maintenance (not reachable). */
	private static volatile boolean cassandraMaintenanceFlag = false;
	/** True while AADS is associated with a Session Manager. */
	private static volatile boolean smAadsAssociationFlag = true;
	/** True while the local OpenLDAP answers. */
	private static volatile boolean openLdapConnectionStatusFlag = true;
	/**
	 * Defaults to false: the alternative web deployment port stays off until a setter turns it on.
	 */
	private static volatile boolean alternativeWebDeploymentPortEnabled = false;

	/**
	 * Private, so the class is used only through its static members.
	 */
	private AADSServiceFlags() {
	}

	public static boolean isCassandraMaintenanceFlag() {
		return cassandraMaintenanceFlag;
	}

	public static void setCassandraMaintenanceFlag(boolean flag) {
		cassandraMaintenanceFlag = flag;
	}

	public static boolean isSmAadsAssociationFlag() {
		return smAadsAssociationFlag;
	}

	public static void setSmAadsAssociationFlag(boolean flag) {
		smAadsAssociationFlag = flag;
	}

	public static boolean isOpenLdapConnectionStatusFlag() {
		return openLdapConnectionStatusFlag;
	}

	public static void setOpenLdapConnectionStatusFlag(boolean flag) {
		openLdapConnectionStatusFlag = flag;
	}

	public static boolean isAlternativeWebDeploymentPortEnabled() {
		return alternativeWebDeploymentPortEnabled;
	}

	public static void setAlternativeWebDeploymentPortEnabled(boolean flag) {
		alternativeWebDeploymentPortEnabled = flag;
	}
}
