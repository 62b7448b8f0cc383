/*
 * Keeps the keepalived service on this node in line with the load-balancer-disabled flag in the
 * configuration store by running a control script with "activate" or "deactivate". The constructor
 * applies the stored flag once at once, and each periodic run rereads the flag and runs the script
 * only when it differs from the last applied state. That state is recorded only after the script
 * exits with 0, so a failed run is retried on the next cycle.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class KeepalivedControlAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(KeepalivedControlAudit.class
			.getName());
	/**
	 * Both delays can be overridden by system properties, falling back to 1 and 180.
	 */
	private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.cluster.initialDelay", 1);
	private static final long KEEPALIOVED_CONTROL_AUDIT_TIMEOUT = Long.getLong(
			"com.jaltatia.cas.keepalivedcontrol.audittimeout", 180);

	private static final String KEEPALIVED_CONTROL_SH = "keepalivedControl.sh";
	private static final String KEEPALIVED_CONTROL_SCRIPT = CommonUtils.INSTALL_DIR
			+ File.separator + "keepalived" + File.separator + KEEPALIVED_CONTROL_SH;

	private static final String ACTIVATE = "activate";
	private static final String DEACTIVATE = "deactivate";

	private ConfigurationStore configurationStore;
	private ShellCommandExecutor shellExecutor;
	
	/**
	 * Null means no state has been applied yet, so the first runAudit always runs the script.
	 */
	private Boolean previousStateOfLoadBalancer = null;

	protected KeepalivedControlAudit(final String name, final AuditManager auditManager) {
		super(name, auditManager);
	}

	public KeepalivedControlAudit(final ConfigurationStore configurationStore,
			final AuditManager auditManager) {
		this("Keepalived Control Audit", auditManager);
		this.configurationStore = configurationStore;
		
		try {
			// If the datastore read fails here, the state stays null and the first scheduled run
			// makes the attempt.
			audit(configurationStore.isLoadBalancerDisabled());
		}catch(CommonDataStoreException e){
			LOGGER.logException(e, "Unable to read load balancer status from datastore.");
		}
	}

	/**
	 * Initial audit delay
	 */
	@Override
	protected long getInitialDelay(Date date) {
		return INITIAL_DELAY;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return KEEPALIOVED_CONTROL_AUDIT_TIMEOUT;
	}

	/**
	 * Check load balancer (keepalived) status, and if there is a change in the
	 * status, apply it on this node.
	 */
	@Override
	protected void runAudit() {
		try {
			boolean currentStateOfLoadBalancer = configurationStore.isLoadBalancerDisabled();

			// For example, previous true (disabled) and current false runs the script with
			// "activate"; equal values do nothing.
			if (previousStateOfLoadBalancer == null
					|| currentStateOfLoadBalancer != previousStateOfLoadBalancer.booleanValue()) {
				audit(currentStateOfLoadBalancer);
			}
		}catch(CommonDataStoreException e){
			LOGGER.logException(e, "Unable to read load balancer status from datastore.");
		}
	}

	private void audit(boolean isLoadBalancerDisabled){
		if (isLoadBalancerDisabled) {

			LOGGER.logBuilderWarn("Deactivating keepalived service...");
			// A new executor is built on every call, replacing the previous one.
			shellExecutor = new ShellCommandExecutor(KEEPALIVED_CONTROL_SCRIPT, DEACTIVATE);

		} else {

			LOGGER.logBuilderWarn("Activating keepalived service...");
			shellExecutor = new ShellCommandExecutor(KEEPALIVED_CONTROL_SCRIPT, ACTIVATE);
		}

		try {

			int status = shellExecutor.execute();
			LOGGER.logBuilderInfo(shellExecutor.getCommandOutput(), " command executed, result- ",
					status);

			if (status == 0) {

				// Recording only on success means a nonzero exit leaves the old state, so the
				// mismatch persists and triggers another attempt.
				previousStateOfLoadBalancer = isLoadBalancerDisabled;

				LOGGER.finest("Operation completed successfully.");
			} else {
				LOGGER.logBuilderError("Script ", KEEPALIVED_CONTROL_SH,
						" finished with error. stderr: ", shellExecutor.getErrorOutput(),
						" stdout: ", shellExecutor.getCommandOutput());
			}

		} catch (IOException e) {
			LOGGER.logException(e, "Unable to execute script ", KEEPALIVED_CONTROL_SH);
		}

	}
}
