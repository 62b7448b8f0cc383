/*
 * Runs a recurring audit that reads the DRS health record and an up check through the DRS DAO,
 * then raises or clears one alarm. The alarm is cleared only when the up check passes, the
 * record's time differs from the one seen last run (or none has been seen yet), and the status is
 * empty or not FAILED. Any other outcome raises it, as do a missing record and a data store
 * exception. The last seen time is kept in an instance field, so each run is compared with the run
 * before it.
 */
package com.jaltatia.acs.services.drs.alarm;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.common.DrsStatus;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

/**
 * check for health of DRS if postgres is up or not
 *
 */
public class DrsAlarm
extends AbstractAudit
{
	private static final Logger LOGGER = LoggerManager.getLogger(DrsAlarm.class.getName());
	private static final String FAILED = "FAILED";
	// time audit to be run in seconds
	private static final int INTERVAL_SECS = 60;
	
	/**
	 * Zero means no health time has been seen yet. It is overwritten after every run that gets a
	 * non-null record, whether the alarm was raised or cleared.
	 */
	private long localupdatetime = 0L; // to hold DRS update time
	private final Alarm alarm;
	
	public DrsAlarm(AuditManager auditManager)
	{
		
		super("DRS connection alarm", auditManager);
		
		// A single alarm built from the raise and clear event codes is reused by every run.
		alarm = 
				new Alarm(EventCodes.DRS_ALARM_RAISE,
						EventCodes.DRS_ALARM_CLEAR);
		
		LOGGER.logBuilderInfo("DRS alarm audit started ");
		
	}
	
	
	
	@Override
	protected long getInitialDelay(Date date)
	{
		
		// The first run waits the same 60 seconds as every later run.
		return INTERVAL_SECS;
	}
	
	
	@Override
	protected long getNextAuditDelay(Date lastAuditInvocationDate)
			throws AuditDelayException
	{
		
		return INTERVAL_SECS;
	}
	
	@Override
	public void runAudit()
	{
		LOGGER.logBuilderFine("Checking DRS  status");
		
			try
			{
				DrsStatus drsStatus =
						DirectoryInfraProvider
						.getInstance()
						.getDrsDAOInstance()
						.findDrsHealth();
				// If two runs in a row read time 1000, the second fails the time test and raises
				// the alarm even when the up check and status are fine. A record that has not
				// changed is therefore treated as a failure.
				if(drsStatus !=null){				 
				final String status = drsStatus.getStatus();
				final long statusupdatetime = drsStatus.getTime();
				boolean isPostgresUp = DirectoryInfraProvider.getInstance().getDrsDAOInstance().checkIfProstgresIsUp();
					if((isPostgresUp) && (localupdatetime==0L || localupdatetime!=statusupdatetime) && (CommonUtils.isStringNullOrEmpty(status)
										||  !status.equals(FAILED)))
					{
						alarm.clear("DRS is up clearing the alarm");
				
					}else
					{
						alarm.raise("DRS is failed may be because postgres is down or error in DRS eventing , check if postgres is up and repair the node from SMGR GUI");						
					}
					// Saved after either branch, so the next run compares its time against this
					// one.
					localupdatetime = statusupdatetime;
				}else
				{
					// With no health record the stored time is left unchanged.
					alarm.raise("DRS is failed may be because postgres is down or error in DRS eventing , check if postgres is up and repair the node from SMGR GUI");		
		
				}
			}
			catch (CommonDataStoreException e)
			{
					LOGGER.error("DRS is failed may be because postgres is down or error in DRS eventing , check of postgres is up and repair the node from SMGR GUI ");
					alarm.raise(e,"DRS is failed may be because postgres is down or error in DRS eventing , check of postgres is up and repair the node from SMGR GUI");
			}
			
		
		
		
	}
}
