/*
 * On update, clears the observable's observer, then triggers this audit immediately.
 */
package com.jaltatia.acs.audit.common;

public interface Observer extends Orchestrated {
	public default void update(Observable observable) {
		observable.resetObserver();
		triggerImmediateAuditExecution();
	}

	public void triggerImmediateAuditExecution();
}
