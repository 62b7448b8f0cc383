/*
 * Base class for audits that run only on the singleton master, only after subclass prerequisites
 * pass, and only while holding the single permit of a shared AuditOrchestrator. run performs those
 * checks and then hands control to runOrchestratedSingletonAudit. Afterwards it asks the audit
 * manager to reschedule, unless the audit has been marked as not automatically scheduled. An audit
 * that is itself an Observer and is refused the permit clears that flag and waits: the
 * orchestrator attaches it as observer, and the permit holder calls its update once finished.
 */
package com.jaltatia.acs.audit.common;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

public abstract class AbstractOrchestratedSingletonAudit extends AbstractSingletonAudit implements Observable {

	private static final Logger LOGGER = LoggerManager.getLogger(AbstractOrchestratedSingletonAudit.class.getName());

	protected AuditOrchestrator orchestrator;
	private SingletonHolder singletonHolder;
	protected Observer observer;
	/**
	 * Starts true. It is set false when an Observer is refused the permit, and set true again on
	 * the next granted permit.
	 */
	private boolean isAutomaticallyScheduled=true;
	private CommonAuditManager auditManager;
	
	protected AbstractOrchestratedSingletonAudit(String name, SingletonHolder singletonHolder,
			CommonAuditManager auditManager, AuditOrchestrator orchestrator) {
		super(name, singletonHolder, auditManager);
		this.orchestrator = orchestrator;
		this.auditManager = auditManager;
		this.singletonHolder = singletonHolder;
	}

	protected abstract boolean validateAndRunPrerequisites() throws CEException;

	protected void runOrchestratedSingletonAudit() {
		if (orchestrator.grabPermit(this)) {
			isAutomaticallyScheduled = true;
			LOGGER.logBuilderFinest("Automatic scheduling is set to true as permit granted: ", getIdentity());
			try {
				// Releasing in finally keeps an exception from runSingletonAudit from leaving the
				// orchestrator's only permit held. The observer is notified after release, so its
				// immediate run can acquire the permit.
				runSingletonAudit();
			} finally {
				orchestrator.releasePermit(this);
				if (observer != null) {
					LOGGER.logBuilderFinest("Sending an update to the observer : ", observer.getIdentity());
					observer.update(this);
				}
			}
		} else if (this instanceof Observer) {
				isAutomaticallyScheduled = false;
				LOGGER.logBuilderFinest("Automatic scheduling set to false for audit : ", getIdentity());
		}
	}

	@Override
	public void run() {
		try {
			if (singletonHolder.isSingleton()) {
				LOGGER.logBuilderInfo("Running audit ", getName(), " as singleton master.");
				if (validateAndRunPrerequisites()) {
					runOrchestratedSingletonAudit();
				} else {
					LOGGER.logBuilderFinest(
							"Audit will not run as the validate method has returned false : ",
							getIdentity());
				}
			} else {
				LOGGER.logBuilderWarn("Skipping audit ", getName(), " as the node is not singleton master.");
			}
		} catch (CEException e) {
			LOGGER.logException(e, "Exception while validating and running prerequisites for audit : ", getIdentity());
		}
		catch (RuntimeException e) {
			LOGGER.logException(e, "Caught runtime exception ",e.getMessage()," while running audit ",getName());
		}
		// Reached after every outcome, including caught exceptions and the non-master case, so the
		// periodic cycle stops only while the flag is false.
		if (isAutomaticallyScheduled) {
			LOGGER.logBuilderFinest("Automatically rescheduling the audit : ", getIdentity());
			auditManager.reschedule(this);
		} else {
			LOGGER.logBuilderWarn("Audit is not rescheduled automatically : ", getIdentity());
		}
	}

	public boolean isAutomaticallyScheduled() {
		return isAutomaticallyScheduled;
	}

	protected void setAutomaticallyScheduled(boolean isAutomaticallyScheduled) {
		this.isAutomaticallyScheduled = isAutomaticallyScheduled;
	}

	protected CommonAuditManager getAuditManager() {
		return auditManager;
	}

	@Override
	public Observer getObserver() {
		return observer;
	}

	@Override
	public void setObserver(Observer object) {
		this.observer = object;
	}

	@Override
	public void resetObserver() {
		this.observer=null;
	}
}
