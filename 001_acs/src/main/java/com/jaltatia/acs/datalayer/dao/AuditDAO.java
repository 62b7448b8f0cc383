/*
 * The persistence contract for audits, keyed by audit name. A run reads its configuration, resumes
 * from getLastBatchTokenId, and records progress with updateLastTokenId and updateAuditStatus.
 * Pre-emption windows are saved as a list or cleared. Every method can throw CEException.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.List;

import com.jaltatia.acs.datalayer.common.AuditPreemptionWindow;
import com.jaltatia.acs.domain.AuditConfiguration;
import com.jaltatia.acs.exceptions.CEException;

/**
 * Settings, progress and pre-emption statistics of the long-running audits.
 */
public interface AuditDAO {

	/** The settings of the audit, or null when it has none. */
	AuditConfiguration getAuditConfiguration(String auditName) throws CEException;

	/** Switches manual runs of the contact integrity audit on or off. */
	void updateManualRunEnabledFlagInDatabase(boolean manualRunEnabled) throws CEException;

	/** Token of the last batch the audit finished, Long.MIN_VALUE when none. */
	long getLastBatchTokenId(String auditName) throws CEException;

	/**
	 * Stores the token of the batch just finished; getLastBatchTokenId returns it on a later read.
	 */
	void updateLastTokenId(String auditName, long tokenId) throws CEException;

	/** Records the run state of the audit. */
	void updateAuditStatus(String auditName, com.jaltatia.acs.datalayer.common.AuditStatus status) throws CEException;

	void saveAuditPreemptionStatistics(List<AuditPreemptionWindow> windows) throws CEException;

	/**
	 * Takes no audit name, so it clears the stored windows of every audit at once.
	 */
	void deleteAllAuditPreemptionStatistics() throws CEException;
}
