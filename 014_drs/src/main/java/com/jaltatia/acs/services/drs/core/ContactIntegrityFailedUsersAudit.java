/*
 * Runs an audit on a fixed interval that takes a batch of failed user emails from DRS and looks
 * the users up by email. It submits the users it finds for contact integrity, sets the manual run
 * flag, and then removes those emails from DRS. Each path that finishes writes a sync time record,
 * with a count and a status, under one sync type. The DRS DAO is a static field resolved when the
 * class loads and shared by all instances; the other DAOs come from the constructor. Exceptions
 * are logged and end the run.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.datalayer.dao.AuditDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Audit that performs the Contact integrity of failed users.
 * Fetches a batch of failed users from DRS, submits the matching users for contact integrity,
 * enables the manual run flag and then deletes those failed users from DRS.
 *
 */
public class ContactIntegrityFailedUsersAudit
        extends AbstractAudit
{

    private static final Logger LOGGER =
        LoggerManager.getLogger(ContactIntegrityFailedUsersAudit.class.getName());

    /**
     * Defaults to 3600 and is read once at class load. It is returned unchanged as the delay
     * before every run.
     */
    private static final long AUDIT_INTERVAL =
            Long.getLong("com.jaltatia.acs.user.contactintegrity.failedusers.audit.interval", 3600);
    /**
     * Passed to DRS as the fetch size on each run; defaults to 100.
     */
    private static final int FETCH_SIZE_FAILED_USERS =
        Integer.getInteger("com.jaltatia.acs.user.contactintegrity.failedusers.batch.size", 100);
    private static final String CONTACT_INTEGRITY_FAILED_USERS_SYNC_TYPE = "CONTACT_INTIGRITY_FAILED_USERS";

    private final SyncTimeDAO syncTimeDAO;
    private final UserDAO userDao;
    private final AuditDAO auditDao;
  /**
   * Static, so it is resolved once when the class is initialised, not per instance.
   */
  private static final DrsDAO drsDao = DirectoryInfraProvider
      .getInstance().getDrsDAOInstance();
    
    public ContactIntegrityFailedUsersAudit(String name,
        AuditManager auditManager, SyncTimeDAO syncTimeDAO, UserDAO userDao, AuditDAO auditDao)
    {
        super(name, auditManager);
        this.syncTimeDAO = syncTimeDAO;
        this.userDao=userDao;
        this.auditDao=auditDao;
    }

    @Override
    protected long getNextAuditDelay(Date lastAuditInvocationDate)
            throws AuditDelayException
    {
        return AUDIT_INTERVAL;
    }

    @Override
    public void runAudit()
    {
        try
        {
            LOGGER.info("Calling Run audit of ContactIntegrityFailedUsersAudit ");
            // An exception here ends the run before any DRS read or delete.
            AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
            Set<String> failedUsersEmails = drsDao.getFailedUsers(FETCH_SIZE_FAILED_USERS);
            if (CommonUtils.isCollectionNotNullOrEmpty(failedUsersEmails)) 
            {
                // The finder takes a List, while DRS returns a Set.
                List<String> list = new ArrayList<>(failedUsersEmails);
                Map<String, User> users = userDao.findUsersByEmails(list);
                if (CommonUtils.isMapNotNullOrEmpty(users))
                {
                    LOGGER.logBuilderInfo("Size of failed users: ", list.size());
                    userDao.submitUsersForContactIntegrity(new ArrayList<>(users.values()));
                    // Order matters here: if the submit or the flag update throws, the delete
                    // below is skipped. The emails then stay in DRS for the next run.
                    auditDao.updateManualRunEnabledFlagInDatabase(true);
                    drsDao.deleteFailedUsers(failedUsersEmails);
                    saveAuditStatus(failedUsersEmails.size(),"SUCCESS");
                }
                else
                {
                    LOGGER.info("users map is null or empty");
                    // None of the fetched emails matches a user, so they are removed from DRS.
                    drsDao.deleteFailedUsers(failedUsersEmails);
                    // Count 0 with FAILED marks a batch in which no email matched a user.
                    saveAuditStatus(0,"FAILED");
                }
            } else
            {
                LOGGER.info("No failed users found for contact integrity audit.");
                // A null or empty set from DRS is recorded as SUCCESS with count 0.
                saveAuditStatus(0,"SUCCESS");
            }
            
            
        }
        catch (CEException | CommonDataStoreException | WSException e)
        {
            // Also catches the CommonDataStoreException that saveAuditStatus can throw. When that
            // happens the DRS delete has already been done.
            LOGGER.logException(e,"Exception occured while running the audit",e);
        }
    }
    
    /**
     * Update the sync count and status of contactIntegrity Failed users audit
     * 
     * @throws CommonDataStoreException
     *         if error occurs during save
     */
    private void saveAuditStatus(int lastSyncCount, String status)
            throws CommonDataStoreException
    {
        LOGGER.info("Updating count and status of contactIntegrity Failed users audit : " 
                +"  Count-"+lastSyncCount +"  status-"+status );
        // The timestamp is the wall clock at save time, not a time taken from DRS.
        SyncTime synctime = new SyncTime();
        synctime.setLastSyncCount(lastSyncCount);
        synctime.setLastSyncStatus(status);
        synctime.setLastSyncTime(System.currentTimeMillis());
        synctime.setSyncType(CONTACT_INTEGRITY_FAILED_USERS_SYNC_TYPE);
        syncTimeDAO.save(synctime);
    }
}
