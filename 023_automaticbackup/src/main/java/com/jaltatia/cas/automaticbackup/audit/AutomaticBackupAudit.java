package com.jaltatia.cas.automaticbackup.audit;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.automaticbackup.services.AutomaticBackupService;
import com.jaltatia.cas.cluster.admin.CommonAbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

/**
 * Singleton audit that runs the automatic system backup on a fixed grid: the start date plus whole
 * multiples of the interval. The schedule is recomputed each time the audit manager asks for the
 * next delay.
 */
public class AutomaticBackupAudit extends CommonAbstractSingletonAudit  {

	private static final Logger LOGGER = LoggerManager.getLogger(AutomaticBackupAudit.class.getName());

	/**
	 * Default Audit Delay in Seconds.
	 */
	private static final int DEFAULT_AUDIT_DELAY = 10;

	private final Logger logger;
	
	/**
	 * {@link SystemAutoBackupDaoImpl}
	 */
	private final SystemAutoBackupDaoImpl autoBackupDao;
	
	/**
	 * {@link AutomaticBackupService}
	 */
	private final AutomaticBackupService automaticBackupService;
	
	/**
	 * Audit Interval in Seconds.
	 */
    private long auditIntervalInSecs;
    
    /**
     * Audit Start Date in Seconds.
     */
    private long startDateInSecs;
    
    /**
     * The time in Seconds when the next task must start.
     */
    private long nextTaskStartTimeInSecs;
	
	
	public AutomaticBackupAudit(final AutomaticBackupService automaticBackupService,
			final SystemAutoBackupDaoImpl autoBackupDao, final SingletonHolder singletonHolder,
			final AuditManager auditManager) {
		this(automaticBackupService, autoBackupDao, singletonHolder, auditManager, LOGGER);
	}

	/**
	 * Package-private so the caller can pass its own logger. The scheduling log lines go to that
	 * logger, and the rest go to the class-level LOGGER.
	 */
	AutomaticBackupAudit(final AutomaticBackupService automaticBackupService,
			final SystemAutoBackupDaoImpl autoBackupDao, final SingletonHolder singletonHolder,
			final AuditManager auditManager, final Logger logger) {
		super("System Automatic backup Audit", singletonHolder, auditManager);
		this.automaticBackupService = automaticBackupService;
		this.autoBackupDao = autoBackupDao;
		this.logger = logger;
	}


	@Override
	protected void runSingletonAudit() {
		//Here the time of the next audit is set and then the automatic backup service is invoked to perform backup
		setNextTaskStartTime();
		// The next start time is computed before the backup runs, so it stays on the grid however
		// long the backup takes.
		automaticBackupService.doBackUp();
		// If the backup outlasted the slot just computed, recompute from the current time so the
		// next slot lies ahead.
		if (nextTaskStartTimeInSecs < getCurrentSystemTimeInSecs()) {
                LOGGER.warn("Next scheduled automatic system backup time already passed. Will re-schedule...");
                setNextTaskStartTime();
        }
	}

	@Override
	public long getNextAuditDelay(Date date) throws AuditDelayException {
		 LOGGER.logBuilderInfo("Scheduling " + this.getClass().getName() + " to new audit interval.");
        
        try {
        	AutoBackupConfigParams autoBackupConfig = autoBackupDao.getSystembackupDetails();
        	
        	// Hours to seconds, e.g. 24 hours gives 86400.
        	long newAuditIntervalInSecs = autoBackupConfig.getBackupIntervalHours() * 3600L;
        	// Milliseconds to seconds; integer division drops the remainder.
        	long newStartDateInSecs =  autoBackupConfig.getBackupStartDateMs()/1000;
        	
        	updateAutomaticBackupSettings(newAuditIntervalInSecs, newStartDateInSecs);   
            
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception occurred while fetching the automatic system backup audit start date and audit interval");
            throw new AuditDelayException("Exception occurred while fetching the automatic system backup audit start date and audit interval",e);
        }
        if (nextTaskStartTimeInSecs <= 0) {
            /* set default to be 10 seconds */
            nextTaskStartTimeInSecs = DEFAULT_AUDIT_DELAY;
        }
        LOGGER.logBuilderInfo("Scheduled " + this.getClass().getName() + " to new audit interval.");
        long currentSecs = getCurrentSystemTimeInSecs();
        // Math.abs keeps the returned delay non-negative when the computed start time lies before
        // now.
        return Math.abs(nextTaskStartTimeInSecs - currentSecs);
		
	}
	
    /**
     * Get the current system time in seconds.
     * 
     * @return Current system time in seconds.
     */
    protected long getCurrentSystemTimeInSecs() {
        return System.currentTimeMillis() / 1000;
    }
    
    /**
     * Calculates the time for the next scheduled audit and sets the next task startup time.
     */
    private void setNextTaskStartTime() {
        logger.finest("Calculating next user sync time...");

        long nowInSecs = getCurrentSystemTimeInSecs();

        // With a past start date, the next grid point after now is chosen. Example: start 1000,
        // interval 3600, now 5000 gives 5000 + 3600 - (4000 % 3600) = 8200, which is 1000 +
        // 2*3600. If now falls exactly on a grid point, the result is now plus one interval.
        if (startDateInSecs < nowInSecs) {
            // The zero interval is handled first because a modulo by zero would throw
            // ArithmeticException.
            if (auditIntervalInSecs != 0) {
                nextTaskStartTimeInSecs = nowInSecs + auditIntervalInSecs
                        - ((nowInSecs - startDateInSecs) % auditIntervalInSecs);
            } else {
                /* will audit immediately */
                nextTaskStartTimeInSecs = 0;
            }
        } else {
            /* even if interval is 0 this just works */
            nextTaskStartTimeInSecs = startDateInSecs;
        }

        // Epoch seconds back to milliseconds, since Date takes milliseconds.
        Date auditDate = new Date(nextTaskStartTimeInSecs * 1000);
        logger.logBuilderWarn("Next automatic system backup scheduled in ",
                Math.abs(nextTaskStartTimeInSecs - nowInSecs), " sec. at ", auditDate);
    }
    
    
    /**
     * Updates the values of audit start date and audit interval date.
     * 
     * @param newAuditIntervalInSecs
     *            New audit interval value to be updated
     * @param newStartDateInSecs
     *            New audit start date to be updated
     * 
     */
    private void updateAutomaticBackupSettings(long newAuditIntervalInSecs, long newStartDateInSecs) {
        // Equal values only skip the log line. The next start time is recomputed either way
        // because the current time has moved.
        if (newAuditIntervalInSecs == auditIntervalInSecs && newStartDateInSecs == startDateInSecs) {
        	logger.logBuilderInfo("Automatic system backup settings are same as earlier.");
        } else {
            auditIntervalInSecs = newAuditIntervalInSecs;
            startDateInSecs = newStartDateInSecs;

            logger.logBuilderInfo("Automatic system backup settings set. [Audit Interval=", auditIntervalInSecs,
                    "], [Start Date=", startDateInSecs, "]");
        }
        setNextTaskStartTime();
    }
    
}
