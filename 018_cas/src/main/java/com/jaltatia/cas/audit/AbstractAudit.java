/*
 * Base for tasks that reschedule themselves through their manager after every run, successful or
 * not. Subclasses supply the work and the delay in seconds. Two helpers compute such delays from a
 * Date, one for the next whole hour and one for a fixed local hour, rounding up to full seconds.
 */
package com.jaltatia.cas.audit;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Calendar;
import java.util.Date;

/**
 * A periodic task run by an {@link AuditManager}. Each run calls {@link #runAudit()} and then
 * asks the manager to schedule the next run after {@link #getNextAuditDelay(Date)} seconds.
 */
public abstract class AbstractAudit implements Runnable {

    private static final Logger LOGGER = LoggerManager.getLogger(AbstractAudit.class.getName());

    private final String name;
    private final AuditManager auditManager;

    protected AbstractAudit(String name, AuditManager auditManager) {
        this.name = name;
        this.auditManager = auditManager;
    }

    /**
     * Runs the audit once and schedules the next run. A failing run is logged and the audit is
     * still rescheduled, so one bad run does not stop it.
     */
    @Override
    public void run() {
        try {
            runAudit();
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Audit ", name, " failed: ", e.getMessage());
        } finally {
            // Without a manager, the audit runs once.
            if (auditManager != null) {
                auditManager.reschedule(this);
            }
        }
    }

    protected String getName() {
        return name;
    }

    /**
     * Seconds until the first run. By default the same as the regular delay.
     */
    protected long getInitialDelay(Date date) throws AuditDelayException {
        return getNextAuditDelay(date);
    }

    /**
     * Seconds from {@code date} until the next run.
     */
    protected abstract long getNextAuditDelay(Date date) throws AuditDelayException;

    /** The work of one run. */
    protected abstract void runAudit();

    protected long getCurrentSystemTimeInSecs() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Seconds from {@code date} to the start of the next whole hour; 3600 when {@code date} is
     * itself on a whole hour.
     */
    protected long getNextAuditAtWholeHour(Date date) {
        Calendar next = Calendar.getInstance();
        next.setTime(date);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);
        // Adding 999 rounds up to whole seconds: from 10:15:30.250 the next hour is 2669.75 s
        // away, giving 2670; from exactly 10:00:00.000 the result is 3600.
        return (next.getTimeInMillis() - date.getTime() + 999) / 1000;
    }

    /**
     * Seconds from {@code date} to the next time the clock shows {@code hour}:00:00 (local time);
     * a full day when {@code date} is itself exactly on that time.
     */
    protected long getNextAuditAtFixedHour(Date date, int hour) {
        Calendar next = Calendar.getInstance();
        next.setTime(date);
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The not-after test also catches an equal time, so the result is never zero. At 14:00
        // with hour 3, today's 03:00 has passed, so tomorrow's is used, 46800 s ahead; across a
        // daylight saving change that day is 23 or 25 hours long.
        if (!next.getTime().after(date)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (next.getTimeInMillis() - date.getTime() + 999) / 1000;
    }
}
