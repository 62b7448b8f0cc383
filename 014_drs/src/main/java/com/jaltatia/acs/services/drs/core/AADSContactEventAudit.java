package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.drs.common.UpdatedContactData;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

/**
 * The class is responsible for updating the SM and CM addresses of AADS contacts
 * from the contact event data in DRS.
 **/

public class AADSContactEventAudit
    extends AbstractSingletonAudit
{
    private final UserDAO userDAO;
    private final SyncTimeDAO syncTimeDAO;
    private final DrsDAO drsDAO;
    /**
     * Key used in the sync_time table to save the timestamp of the last sync from DRS
     */
    private static final String AADS_CONATCT_UPDATE = "aads_contact_update";
    private static final Logger LOGGER =
        LoggerManager.getLogger(AADSContactEventAudit.class.getName());

    /** Time of Audit in seconds **/
    static final long TIME_OF_AUDIT_IN_SECONDS = 120L;

    /**
     * Constructor for the AADS contact event audit
     * @param name The name of the this audit.
     * @param auditManager The audit manager.
     */
    public AADSContactEventAudit(String name, SingletonHolder singletonHolder,
        final AuditManager auditManager, UserDAO userDAO, SyncTimeDAO syncTimeDAO, DrsDAO drsDAO)
    {
        super("AADS Contact Event Audit", singletonHolder, auditManager);
        this.userDAO = userDAO;
        this.syncTimeDAO = syncTimeDAO;
        this.drsDAO = drsDAO;

    }

    /**
     *<ul>
     *	<li>Checks the service availability</li>
     *	<li>Fetches the last synctime</li>
     *	<li>Gets the latest updated time from DRS</li>
     *	<li>Fetches the contact event data from DRS between the last sync time and the latest updated time</li>
     *	<li>Updates the sm and cm for the updated contact data</li>
     *	<li>Saves the status and last updated time of successfull processing of aads contact event</li>
     *</ul>
     */
    protected void runSingletonAudit()
    {
        LOGGER.info("Audit for aads contact sm and cm address updation started!");

        // This record is saved only when every step below succeeds. A failure leaves the stored
        // sync time where it was, so the next run retries the same window.
        SyncTime syncTime = new SyncTime();
        syncTime.setLastSyncCount(0L);
        syncTime.setLastSyncStatus("SUCCESS");
        syncTime.setSyncType(AADS_CONATCT_UPDATE);
        long lastSyncTime = 0L;
        try
        {
            AADSUtils.checkServiceAvalabilty();
            lastSyncTime = syncTimeDAO.findSyncTimeLongByType(AADS_CONATCT_UPDATE);
            // Read before fetching, so the saved time is the upper bound that was actually
            // queried. Events after it fall into the next window.
            final long latestUpdatedTime = drsDAO.getLatestUpdatedTime();
            final UpdatedContactData updatedContactData =
                drsDAO.getAADSContactEventData(lastSyncTime, latestUpdatedTime);
            userDAO.updateSMAndCMAddress(updatedContactData);
            // The sync time is advanced only after the SM and CM addresses are updated. If the
            // update throws, the time does not move.
            syncTime.setLastSyncTime(latestUpdatedTime);
            syncTimeDAO.save(syncTime);
        }
        catch (CommonDataStoreException | WSException | CEException e)
        {
            // Only these three types are caught. Any other exception propagates out of the audit
            // and the sync time is not saved.
            LOGGER.logBuilderError("Error getting data from postgres for updated aads contact or saving to cassandra has problem",
                e);
        }
    }

    @Override
    protected long getNextAuditDelay(Date lastAuditInvocationDate)
        throws AuditDelayException
    {
        // Always 120 seconds, whenever the last run happened.
        return TIME_OF_AUDIT_IN_SECONDS;
    }

}
