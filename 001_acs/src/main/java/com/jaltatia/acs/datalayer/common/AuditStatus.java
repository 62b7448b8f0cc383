/*
 * Lists the three run states an audit can be recorded in.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * Run state of an audit, stored with the audit's configuration.
 */
public enum AuditStatus {
	IN_PROGRESS, COMPLETED, FAILED
}
