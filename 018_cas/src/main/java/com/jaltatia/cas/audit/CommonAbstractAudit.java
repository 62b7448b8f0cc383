/*
 * Widens the name and initial-delay methods to public without changing what they return, and
 * redeclares getNextAuditDelay as public and abstract, so every subclass must supply its own next
 * delay.
 */
package com.jaltatia.cas.audit;

import java.util.Date;

/**
 * Audit whose scheduling hooks are public, so managers and resources outside this package can
 * ask for them.
 */
public abstract class CommonAbstractAudit extends AbstractAudit {

    protected CommonAbstractAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public long getInitialDelay(Date date) throws AuditDelayException {
        return super.getInitialDelay(date);
    }

    @Override
    public abstract long getNextAuditDelay(Date date) throws AuditDelayException;
}
