/*
 * Orchestrated audit holding at most one observer, settable, readable and clearable.
 */
package com.jaltatia.acs.audit.common;

public interface Observable extends Orchestrated {
	public void setObserver(Observer observer);

	public void resetObserver();
	
	public Observer getObserver();
}
