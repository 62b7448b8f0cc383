package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.audit.CommonAbstractAudit;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Represents a base abstract class for audits that should only be run by single
 * cluster member (the master).
 */
public abstract class CommonAbstractSingletonAudit extends CommonAbstractAudit {

	private static final Logger LOGGER = LoggerManager
			.getLogger(CommonAbstractSingletonAudit.class.getName());

	private final SingletonHolder singletonHolder;

	/**
	 * Main constructor.
	 * 
	 * @param name
	 *            audit name.
	 * @param singletonHolder
	 *            responsible for managing Singleton role.
	 * @param auditManager
	 *            provides time periods to audits.
	 */
	protected CommonAbstractSingletonAudit(final String name, final SingletonHolder singletonHolder,
			final AuditManager auditManager) {
		super(name, auditManager);
		this.singletonHolder = singletonHolder;
	}

	/**
	 * The role is checked on every run, not once at scheduling. A node that loses the singleton
	 * role stops doing the work on its next cycle. Non-master nodes still wake on schedule and
	 * only log a warning.
	 */
	protected void runAudit() {
		if (singletonHolder.isSingleton()) {
			LOGGER.logBuilderInfo("Running audit ", getName(), " as singleton master.");
			runSingletonAudit();
		} else {
			LOGGER.logBuilderWarn("Skipping audit ", getName(),
					" as the node is not singleton master.");
		}
	}

	/**
	 * Runs singleton audit task; only called on the singleton master.
	 */
	protected abstract void runSingletonAudit();
}
