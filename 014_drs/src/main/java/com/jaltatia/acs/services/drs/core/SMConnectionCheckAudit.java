/*
 * Periodic audit that tests the SM Cassandra connection through the injected SessionFactory and
 * keeps one alarm in step with the result. A successful test clears the alarm, while a
 * CommonDataStoreException or an absent SessionFactory raises it.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Audit that checks whether the SM Cassandra is reachable and raises or clears
 * the SM association alarm accordingly.
 *
 */
public class SMConnectionCheckAudit extends AbstractAudit{
	private static final Logger LOGGER = LoggerManager.getLogger(SMConnectionCheckAudit.class.getName());
	/**
	 * One Alarm object built from the raise and clear event codes, reused across runs so each
	 * raise or clear acts on the same alarm.
	 */
	private final Alarm smAssociationAlarm = new Alarm(EventCodes
            .SM_ASSOCIATION_ALARM_RAISE, EventCodes.SM_ASSOCIATION_ALARM_CLEAR);
 /** minimum interval to run the audit, in seconds. */
    private static final int  INTERVAL = 30;
    private final SessionFactory sessionFactory;
    
    public SMConnectionCheckAudit(final String name,
            final AuditManager auditManager,
            final SessionFactory sessionFactory) {
        super(name, auditManager);
        this.sessionFactory = sessionFactory;
    }
	@Override
	protected void runAudit() {
		LOGGER.finest("Audit to check if SM Cassandra is reachable started ");
	    // With no SessionFactory there is nothing to test, so every run raises the alarm.
	    if(null!=sessionFactory) {
	        try{
	        	LOGGER.logBuilderFinest("Checking whether Cassandra is reachable in SM or not");
	             sessionFactory.testConnection();
	             LOGGER.logBuilderFinest("Cassandra is successfully reachable");
	             // Clear is called on every successful run, not only after a failure.
	             smAssociationAlarm.clear("SM is reachable for AADS");
	         }catch (final CommonDataStoreException e) {
	        	 LOGGER.logException(e, "SM is not reachable for AADS", e);
	               smAssociationAlarm.raise("SM is not reachable for AADS");
	         }
	        }else {
	            smAssociationAlarm.raise("SM is not reachable for AADS");
	        }
	}
	
	/**
	 * Runs a single ping with a 1-second reply wait as an external process. mPingResult is what
	 * waitFor reports: true once the process has exited within 10 seconds, false on timeout or
	 * interrupt.
	 */
	private boolean isSMReachable(String ip) throws IOException {
    	Runtime runtime = Runtime.getRuntime();
    	LOGGER.logBuilderFine("Executing  ping " ,ip) ;
    	String ping = "ping " + ip + " -c 1 -W 1";
        Process proc = runtime.exec(ping);
        boolean mPingResult = false;
        try {
            mPingResult = proc.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        	LOGGER.logBuilderError("Error in reading");
        }
        if (mPingResult == true) {
        	LOGGER.logBuilderFine("Ping is retruning true  for " ,ip) ;
        	return true;
        }else {
        	LOGGER.logBuilderFine("Ping is retruning false  for " ,ip) ;
        	return false;
        }
    }
	

	@Override
	protected long getNextAuditDelay(Date arg0) throws AuditDelayException {
		// Returns the fixed 30 every time, ignoring the date argument.
		return INTERVAL;
	}

}
