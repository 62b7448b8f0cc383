/*
 * Singleton audit that starts a repair distribution on the weekday configured in
 * NODETOOL_REPAIR_MANAGEMENT. runSingletonAudit hands off to NodeToolRepairMgmtServiceImpl only
 * when that value names today's day and is not NONE. getInitialDelay and getNextAuditDelay return
 * the seconds until the next occurrence of that day at AUDIT_EXECUTION_TIME_IN_A_DAY hours,
 * computed through getNextDateAtAuditHour and getNextDate. One system property overrides both
 * delays. getNextDate falls back to Sunday for NONE, for store errors and for unmatched values.
 */
package com.jaltatia.cas.nodetool.repair.audit;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

public class NodetoolRepairAudit extends AbstractSingletonAudit{
	
	/** The logger. */
    private static final Logger LOGGER = LoggerManager.getLogger(NodetoolRepairAudit.class.getName());
    
    /** conversion factor for time unit */
    private static final long MILLISECS = 1000;
  
    /** conversion factors for millisecond */
    private static final long ONE_HOUR_IN_MILLISECS = 60 * 60 * MILLISECS; 
	private static final long DAY_IN_WEEK = 7;
	private static final long HOURS_IN_DAY = 24;
	private static final long DAY_SELECTION_DIFF_HOURS = 24;
    /**
     * 7 × 24 × 3,600,000 = 604,800,000 ms.
     */
    private static final long ONE_WEEK_IN_MILLISECS = DAY_IN_WEEK * HOURS_IN_DAY * ONE_HOUR_IN_MILLISECS;
    
    /** Default system property value is 1:00AM */
    protected static final int AUDIT_EXECUTION_TIME_IN_A_DAY = Integer.getInteger("com.jaltatia.cas.nodetool.repair.exec.day.time",  1);
    
    SystemPropertyDAOImpl getSystemPropertyDAO(){
    	return StoresHolder.getSystemPropertyDAO();
    }
    
    /**
     * Returns a new service instance on each call.
     */
    NodeToolRepairMgmtService getDataNodeDistributionService() {
    	return new NodeToolRepairMgmtServiceImpl();
    }  
    
    /**
     * The values 1 to 7 follow DayOfWeek numbering (Monday = 1, Sunday = 7), so DayOfWeek.of
     * accepts them. NONE never reaches DayOfWeek.of because getNextDate maps it to SUNDAY first.
     */
    enum NodetoolMgmtScheduler {
        NONE(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6),
        SUNDAY(7);

        private int val;

        private NodetoolMgmtScheduler(int val) {
            this.val = val;
        }

        public int getValue() {
             return val;
        }
    }

    public NodetoolRepairAudit(SingletonHolder singletonHolder,	AuditManager auditManager) {
		super("Nodetool Repair Audit", singletonHolder, auditManager);
    }
    
    protected void runSingletonAudit() {
        LOGGER.logBuilderWarn("Running Nodetool repair audit...",getName());
        try {
        	String configuredDay = getSystemPropertyDAO().getSpecificParameterValue("NODETOOL_REPAIR_MANAGEMENT");
        	// Both comparisons ignore case, and today's weekday is taken in the system default
        	// time zone.
        	if(configuredDay.equalsIgnoreCase(NodetoolMgmtScheduler.NONE.name()) || !LocalDate.now().getDayOfWeek().name().equalsIgnoreCase(configuredDay) ){
        		LOGGER.logBuilderWarn("Nodetool repair audit : Skipping the nodetool repair audit as configured");
        		return;
        	}
        	LOGGER.logBuilderWarn("Nodetool repair audit running on ", "NODETOOL_REPAIR_MANAGEMENT");
        	getDataNodeDistributionService().doDataDistribution();
        } catch (CommonDataStoreException e) {
        	LOGGER.logException(e,"Error encountered while running Nodetool repair audit : ", getName(), e);
        }
    }
    
    /**
     * Adds an extra week when the next slot is under 24 hours away. Example: Saturday 23:00 with
     * Sunday at hour 1 gives a 2-hour diff, so the delay is 7,200 + 604,800 = 612,000 s. The diff
     * is whole hours, truncated.
     */
    protected long getInitialDelay(Date date) throws AuditDelayException {
        Date nextDate = getNextDateAtAuditHour(date);
		LOGGER.logBuilderFine("Nodetool repair audit : initial delay : next date : ", nextDate);
		long diff = (nextDate.getTime() - date.getTime()) / ONE_HOUR_IN_MILLISECS;
		LOGGER.logBuilderFinest("Nodetool repair audit : initial delay : difference : " + diff);
        // Less than a day away: push the first run out by one more week.
		if(diff < DAY_SELECTION_DIFF_HOURS) {
			LOGGER.fine("Nodetool repair audit : initial delay : difference less than 24 hrs");
			// Long.getLong returns the property's value when it is set and parses as a long, and
			// otherwise returns the computed seconds.
			return Long.getLong("com.jaltatia.cas.shell.cmd.nodetool.repair.audit.delay",
	          (nextDate.getTime() + ONE_WEEK_IN_MILLISECS - date.getTime()) / MILLISECS);
		}
		LOGGER.logBuilderFine("Nodetool repair audit : initial delay in secs: ", nextDate.getTime());
		return Long.getLong("com.jaltatia.cas.shell.cmd.nodetool.repair.audit.delay",
                (nextDate.getTime() - date.getTime()) / MILLISECS);
    }

    /*
     * Returns next delay in number of seconds.
     */
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
		// No 24-hour push here. After a Sunday 01:00 run, next(SUNDAY) gives the following Sunday,
		// about 604,800 s ahead.
		Date nextWeekDate = getNextDateAtAuditHour(date);
		LOGGER.logBuilderWarn("Nodetool repair audit : next delay : " + nextWeekDate.toString());
		return Long.getLong("com.jaltatia.cas.shell.cmd.nodetool.repair.audit.delay",
                (nextWeekDate.getTime() - date.getTime()) / MILLISECS);
    }

    protected Date getNextDate(Date date) throws AuditDelayException {
		LOGGER.logBuilderFinest("Nodetool repair audit : getNextDate curr date : ", date.toString());
    	// Drops the time of day; only the calendar date in the system zone is used.
    	LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate nextDay;
		String configuredDay = null;
		
		try {
			// Uppercased so that the exact equals against enum names below matches.
			configuredDay = getSystemPropertyDAO().getSpecificParameterValue("NODETOOL_REPAIR_MANAGEMENT").toUpperCase();
			if(configuredDay.equalsIgnoreCase(NodetoolMgmtScheduler.NONE.name())){
				configuredDay = DayOfWeek.SUNDAY.name();
			}
			LOGGER.logBuilderFine("Nodetool repair audit : getNextDate configuredDay ", configuredDay);
		} catch (CommonDataStoreException e) {
			LOGGER.logBuilderWarn("Nodetool repair audit : getNextDate commondatastore error");
	    	LOGGER.error("Failed to get values from database " + e);
	    	configuredDay = DayOfWeek.SUNDAY.name();
		}
		
		// TemporalAdjusters.next is strictly after the given date, so on the configured day itself
		// the result is a week later.
		nextDay = localDate.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		
    	NodetoolMgmtScheduler days[] = NodetoolMgmtScheduler.values();
		try {
			for (NodetoolMgmtScheduler day : days) {
		        if (day.name().equals(configuredDay)) {
		    		nextDay = localDate.with(TemporalAdjusters.next(DayOfWeek.of(day.getValue())));
		    	}
		    }
		} catch (DateTimeException e) {
			LOGGER.error("Invalid value for DayOfWeek " + e);
			nextDay = localDate.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		}
		
		// Returns midnight of the chosen day in the system default zone.
		return Date.from(nextDay.atStartOfDay(ZoneId.systemDefault()).toInstant()); 
    }
    
    protected Date getNextDateAtAuditHour(Date date) throws AuditDelayException {
         // The int hour is promoted to long before multiplying; the default of 1 adds 3,600,000 ms
         // after midnight.
         return new Date(getNextDate(date).getTime() + AUDIT_EXECUTION_TIME_IN_A_DAY * ONE_HOUR_IN_MILLISECS);
     }
}
