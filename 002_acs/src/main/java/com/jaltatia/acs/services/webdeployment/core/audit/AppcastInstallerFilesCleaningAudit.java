/*
 * Runs the installer file cleanup of WebDeploymentFileSaverService hourly and logs the deleted
 * names. It passes an age threshold so that files written within the last hour survive.
 */
package com.jaltatia.acs.services.webdeployment.core.audit;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Hourly, on every server: deletes the installer files of the upload directory that no appcast
 * item refers to any more (left by replaced or removed installers), once they are an hour old.
 */
public class AppcastInstallerFilesCleaningAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(AppcastInstallerFilesCleaningAudit.class.getName());
	private static final long AUDIT_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(1);
	/**
	 * One hour in milliseconds (3,600,000), the age below which an unreferenced file is kept. The
	 * interval above is the same hour in seconds, the unit getNextAuditDelay returns.
	 */
	private static final long MINIMUM_FILE_AGE_MS = TimeUnit.HOURS.toMillis(1);

	private final WebDeploymentFileSaverService fileSaverService;

	public AppcastInstallerFilesCleaningAudit(String name, AuditManager auditManager,
			WebDeploymentFileSaverService fileSaverService) {
		super(name, auditManager);
		this.fileSaverService = fileSaverService;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return AUDIT_INTERVAL_SECONDS;
	}

	@Override
	protected void runAudit() {
		try {
			List<String> deleted = fileSaverService.deleteUnreferencedInstallerFiles(MINIMUM_FILE_AGE_MS);
			if (!deleted.isEmpty()) {
				LOGGER.logBuilderInfo("Deleted stale installer files ", deleted);
			}
		} catch (CEException e) {
			// A store failure is logged, not rethrown, so runAudit always returns normally.
			LOGGER.logException(e, "Unable to clean the installer files: ", e.getMessage());
		}
	}
}
