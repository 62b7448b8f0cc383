/*
 * A caller that gets true from grabPermit must later call releasePermit with the same task.
 */
package com.jaltatia.acs.common;

/**
 * Grants permits to run to competing tasks (audits), one set of rules per orchestrator.
 */
public interface Orchestrator<T> {

	/** True when the task may run now; it then holds a permit until it releases it. */
	boolean grabPermit(T task);

	void releasePermit(T task);
}
