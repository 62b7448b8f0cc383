/*
 * Re-declares the scheduling hooks of AbstractAudit so that classes in this package,
 * ACSAuditManager in particular, can call getNextAuditDelay, getInitialDelay and getName.
 * Subclasses must still supply runAudit and getNextAuditDelay.
 */
package com.jaltatia.acs.audit.common;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;

import java.util.Date;

/**
 * 
 * ACSAbstractAudit exposing abstract methods from same package
 *
 */
public abstract class ACSAbstractAudit extends AbstractAudit {

	protected ACSAbstractAudit(String name, AuditManager auditManager) {
		super(name, auditManager);
	}

	
	@Override
	  abstract public long getNextAuditDelay(Date date) throws AuditDelayException;
	
	@Override
	abstract protected void runAudit();

	@Override
	public String getName() {
		return super.getName();
	}
	
	@Override
	public long getInitialDelay(Date date) throws AuditDelayException {
		return super.getInitialDelay(date);
	}
}
