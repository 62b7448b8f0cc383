/*
 * Runs the data-mining startup steps. It schedules the performance log auditor and checks the
 * ADVANCED license when required. When the PPM or Exchange service is enabled, it also schedules
 * connectivity alarms and a DataMiningAudit that drives the contact grabber. The grabber comes
 * from the constructor or, if still null at startup, from the application context under
 * "contactGrabber". Each auditor is handed to a new AuditManager through addAndSchedule, and this
 * class keeps no reference to those managers.
 */
package com.jaltatia.acs.datamining.boostrap;

import com.jaltatia.acs.Alarms.MsExchangeAlarm;
import com.jaltatia.acs.Alarms.PpmAlarm;
import com.jaltatia.acs.audit.perf.ACSPerfLog;
import com.jaltatia.acs.audit.perf.ACSPerfPegSingleton;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.datamining.grabber.EWSContactDataGrabber;
import com.jaltatia.acs.datamining.grabber.EWSContactDataGrabberImpl;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.LicenseFeature;
import com.jaltatia.acs.utils.SecurityUtils;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * DataMiningBootStrap class contains additional functionality to be triggered from
 * context bootstrap
 * 
 */
public class DataMiningBootStrap {

	private static final Logger LOGGER = LoggerManager.initializeLogger(
			DataMiningBootStrap.class.getName(), "ACS", "com.jaltatia.acs", System.getProperty("com.jaltatia.acs.logger.configuration"));

	/**
	 * Grabber handed to the audit. The no-argument constructor leaves it null, and startup then
	 * fills it from the context.
	 */
	private EWSContactDataGrabber contactGrabber;

	/**
	 * Only the no-argument constructor leaves the license check on; passing a grabber turns it
	 * off.
	 */
	private boolean isSecurityChkReq = true;
	public DataMiningBootStrap(){
		isSecurityChkReq = true;
	}
	public DataMiningBootStrap(EWSContactDataGrabber ews){
		contactGrabber =  ews;
		isSecurityChkReq = false;

	}
	/**
	 * * method called from the context load listener
	 * 
	 */
	public void startup() {
		// A RuntimeException from any step below, such as the license check or the bean cast, is
		// logged and skips every step after it. The perf log is scheduled first, so it is
		// scheduled even then.
		try {
			startAcsPerfLog();
			if(isSecurityChkReq)
			SecurityUtils.checkLicense(LicenseFeature.ADVANCED);
			if(SecurityUtils.checkIfServiceEnabled(AcsServices.PPM_SERVICE) || SecurityUtils.checkIfServiceEnabled(AcsServices.EXCHANGE_SERVICE)){
			    startAcsAlarms();  
                LOGGER.logBuilderFine("DataMiningBootStrap  Intializing..");			    
                LOGGER.logBuilderFine("Triggering Timers");
                // The bean must be an EWSContactDataGrabberImpl, or the cast throws
                // ClassCastException, which the outer catch logs.
                if(contactGrabber == null)
                	setContactGrabber((EWSContactDataGrabberImpl) AcsContext.getBean("contactGrabber"));
                // Nothing else schedules the contact grab; this node runs it as its audit.
                final SingletonHolder dataMiningHolder = new SingletonHolder();
                dataMiningHolder.setSingletonHolder(true);
                final AuditManager dataMiningAuditManager = new AuditManager();
                // A dedicated AuditManager is both the scheduler and a constructor argument of the
                // audit it schedules.
                dataMiningAuditManager.addAndSchedule(new DataMiningAudit(contactGrabber, dataMiningHolder, dataMiningAuditManager));
                LOGGER.info("Timer trigger completed");
    		    LOGGER.info("DataMiningBootStrap  initialization completed");
	    	}
		} catch (RuntimeException e) {

			LOGGER.error("Could not trigger timer ..", e);
		}
	}

	public EWSContactDataGrabber getContactGrabber() {
		return contactGrabber;
	}

	/**
	 * @param contactGrabber
	 *            the contactGrabber to set
	 */
	public void setContactGrabber(EWSContactDataGrabber contactGrabber) {
		this.contactGrabber = contactGrabber;
	}

    /**
     * Scheduled on every startup, before and independent of the license and service checks. Any
     * exception is logged and startup continues.
     */
    private void startAcsPerfLog() {
        // Performance Peg Auditor
        try {
            final AuditManager auditManager = new AuditManager();
            final ACSPerfLog acsPerfLogAuditor = new ACSPerfLog(ACSPerfPegSingleton.getACSPerfPeg(), auditManager);
            auditManager.addAndSchedule(acsPerfLogAuditor);

        } catch (final Exception e) {
            LOGGER.logBuilderError("Exception in Scheduling ACSPerfLog: ", e);
        }
    }

    private void startAcsAlarms() {
        // Both alarms share this one manager. Each is scheduled in its own try, so a failure
        // scheduling the PPM alarm still lets the Exchange alarm be scheduled.
        final AuditManager auditManager = new AuditManager();

        if (SecurityUtils.checkIfServiceEnabled(AcsServices.PPM_SERVICE)) {

            LOGGER.logBuilderFine("Checking PPM Web connectivity.");
            try {
                final Alarm ppmAlarm = new Alarm(EventCodes.PPM_CONN_ALARM_RAISE, EventCodes.PPM_CONN_ALARM_CLEAR);
                final PpmAlarm ppmConnAlarm = new PpmAlarm(ppmAlarm, auditManager);
                auditManager.addAndSchedule(ppmConnAlarm);

            } catch (final Exception e) {
                LOGGER.logBuilderError("Exception in Scheduling PPM alarm: ", e);
            }

        } else {
            LOGGER.logBuilderFine("PPM is not enabled");
        }
        if (SecurityUtils.checkIfServiceEnabled(AcsServices.EXCHANGE_SERVICE)) {

            try {
                LOGGER.logBuilderFine("Checking Exchnage connectivity.");
                final Alarm exchangeAlarm = new Alarm(EventCodes.MS_EXCHANGE_CONN_ALARM_RAISE, EventCodes.MS_EXCHANGE_CONN_ALARM_CLEAR);
                final MsExchangeAlarm msExchangeAlarm = new MsExchangeAlarm(exchangeAlarm, auditManager);
                auditManager.addAndSchedule(msExchangeAlarm);
            } catch (final Exception e) {
                LOGGER.logBuilderError("Exception in Scheduling Exchange alarm: ", e);
            }

        } else {
            LOGGER.logBuilderFine("Exchange details are not enabled.");
        }
    }  

    
}
