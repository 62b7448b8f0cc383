/*
 * Once a day at NIGHTLY_AUDIT_HOUR, it marks users for DRS repair by setting their last DRS sync
 * time to the REPAIR status value. First it marks newly added users created more than a day ago.
 * Then it asks Ustore for users whose contacts changed since the stored last sync time and
 * compares each change time with the SM-side modification time held for that user. It marks only
 * the users whose change is newer. The Cassandra connection details come from
 * cas-settings.properties and are built lazily. The run's start time becomes the new last sync
 * time only when the whole contact pass succeeds.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.helpers.CassandraConnectionInfo;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.impl.CassandraClientSSL;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.jaltatia.ustore.CassandraSSLOptions;
import com.jaltatia.ustore.client.mgr.UstoreContactMgr;
import com.jaltatia.ustore.objectapi.UpdatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Nightly sync marks for repair the users whose contacts were updated on the SM side
 * since the last sync, and the newly added users that are older than a day.
 **/
public class NightlySyncAuditAADS extends AbstractSingletonAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(NightlySyncAuditAADS.class.getName());
    private final UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
    /**
     * Package-visible because NigthlySyncAuditAMM schedules itself at this same hour; the default
     * is 3.
     */
    static final int NIGHTLY_AUDIT_HOUR = Integer.getInteger("com.jaltatia.acs.audit.nightly.audit.hour", 3);
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long THERSHOLD_FOR_USER_TO_REPAIR = 86400000L;
    /**
     * Stays null when creation fails in the constructor; getConnectionInfo retries on the next
     * run.
     */
    private CassandraConnectionInfo connectionInfo;
    private static final Properties properties = Utils.loadConfigProperties("cas-settings.properties");


    protected NightlySyncAuditAADS(String name, SingletonHolder singletonHolder, AuditManager auditManager) {
        super(name, singletonHolder, auditManager);
        try {
            // The failure is only logged, so the audit can still be constructed when the store is
            // unreachable at startup.
            connectionInfo = createConnectionInfo();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to create connection, will try again later - ", e);
        }
    }

    @Override
    protected void runSingletonAudit() {
        LOGGER.logBuilderInfo("AADS nightly audit started...");
        // Taken before any query and saved only at the end, so the next run's window starts at
        // this run's start and changes made during the run are not skipped.
        long timeToSave = System.currentTimeMillis();
        UstoreContactMgr uStoreContactMgr = new UstoreContactMgr();
        long getLastSyncTime = userDAO.getLastSyncTime();
        // Runs outside the try below and handles its own CEException, so new users are processed
        // even when the contact pass fails.
        processResourceDiscoveryFailedUsers();
        // Repair the users whose contacts were updated on the SM side since the last sync
        try {
            CassandraConnectionInfo connectionInfo = getConnectionInfo();
            List<UpdatedUser> listOfUpdatedUser = uStoreContactMgr.getUsersWithUpdatedContacts(getLastSyncTime, connectionInfo);
            LOGGER.logBuilderInfo("Size of SM repaired users - ", listOfUpdatedUser.size());
            List<Long> listOfCSUserId = new ArrayList<>();
            Map<Long, Long> upatedUserWithTime = new HashMap<>();
            if (!CommonUtils.isCollectionNullOrEmpty(listOfUpdatedUser)) {
                for (UpdatedUser updatedUser : listOfUpdatedUser) {
                    Long userId = updatedUser.getCsUserId();
                    Long updatedTimeMillis = updatedUser.getUpdateTimeMillis();
                    listOfCSUserId.add(userId);
                    upatedUserWithTime.put(userId, updatedTimeMillis);
                }
            }
            // Returns the stored SM-side modification time for each of the requested CS user ids
            // that has one.
            Map<Long, Long> userPresentWithTime = userDAO.getCSUserIdAlongWithTimeModifiedOnSMSide(listOfCSUserId);
            Set<Long> updatedUsersFound = new HashSet<>();
            for (Map.Entry<Long, Long> eachUser : userPresentWithTime.entrySet()) {
                long csuserId = eachUser.getKey();
                long lastTimeOfSMUpdation = eachUser.getValue();
                // Example: stored time 1000 and reported time 1500 marks the user; equal times do
                // not, because the comparison is strict.
                long latestTimeOfSMUpdation = upatedUserWithTime.get(csuserId);
                if (latestTimeOfSMUpdation > lastTimeOfSMUpdation) {
                    updatedUsersFound.add(csuserId);
                }
            }
            if (!CommonUtils.isCollectionNullOrEmpty(updatedUsersFound)) {
                // The values of the returned map are the internal user ids that correspond to the
                // CS user ids.
                Collection<Long> userIds = userDAO.getUserIdsByCSUserIdList(new ArrayList<>(updatedUsersFound)).values();
                Collection<User> users = userDAO.get(userIds);
                for (User user : users) {
                    LOGGER.logBuilderWarn("User id for repair ", user.getUserID());
                    user.setLastDrsSyncTime(PPMSyncStatus.REPAIR.getValue());
                    userDAO.saveUser(user, false);
                }
                LOGGER.logBuilderInfo("Size of SM repaired user list - ", userIds.size());
            }
            // Reached only when no exception occurred; a failed run keeps the old last sync time,
            // so the next run re-checks the same window.
            userDAO.setLastSyncTime(timeToSave);
            LOGGER.logBuilderInfo("AADS nightly audit completed...");
        } catch (DMException | CEException e) {
            LOGGER.error("PPM call is failed  in nightly audit DM Exception ... ", e);
        } catch (CommonDataStoreException e) {
            LOGGER.error("Common data store exception to get/save users in nightly audit ... ", e);
        }
    }

    private void processResourceDiscoveryFailedUsers() {
        long currentTime = System.currentTimeMillis();
        LOGGER.logBuilderInfo("processResourceDiscoveryFailedUsers :: Current time : ", currentTime);
        try {
            Map<Long, Long> newUserMap = userDAO.getNewlyAddUsers();
            // The map and its values must both be non-empty.
            if (CommonUtils.isMapNotNullOrEmpty(newUserMap) && CommonUtils.isCollectionNotNullOrEmpty(newUserMap.values())) {
                Collection<User> repairdUser = new ArrayList<User>();
                for (long userId : newUserMap.values()) {
                    // A null user or a null created time means no repair; otherwise a user created
                    // 30 hours ago gives 108000000 ms, which is more than 86400000, so that user
                    // is marked, while one created exactly 24 hours ago is not.
                    User user = userDAO.get(userId);
                    // Find out created time of a user is older than a threshold or not to be repaired
                    boolean reapirUser = null != user && null != user.getCreatedTime()
                            ? (currentTime - user.getCreatedTime().getTime() > THERSHOLD_FOR_USER_TO_REPAIR)
                            : false;
                    LOGGER.logBuilderInfo("User - ", userId, " need to be repaired - ", reapirUser);
                    if (reapirUser) {
                        user.setLastDrsSyncTime(PPMSyncStatus.REPAIR.getValue());
                        repairdUser.add(user);
                    }
                }
                // Saves the whole list in one call, even when no user qualified.
                userDAO.save(repairdUser);
                LOGGER.logBuilderInfo("Size of repaired user list - ", repairdUser.size());
            }
        } catch (CEException e) {
            LOGGER.logException(e, "CEException Occured during processResourceDiscoveryFailedUsers method execution");
        }
    }

    @Override
    protected long getNextAuditDelay(Date lastRunDate) throws AuditDelayException {
        // The delay is computed from the current time; lastRunDate is not used.
        Date date = new Date(System.currentTimeMillis());
        LOGGER.logBuilderInfo(" Current Date :" + date);
        return getNextAuditAtFixedHour(date, NIGHTLY_AUDIT_HOUR);
    }

    /**
     * Synchronized so that concurrent callers do not both build a connection after a failed first
     * attempt.
     */
    private synchronized CassandraConnectionInfo getConnectionInfo() throws CommonDataStoreException {
        if (connectionInfo == null) {
            connectionInfo = createConnectionInfo();
        }
        return connectionInfo;
    }

    private CassandraConnectionInfo createConnectionInfo() throws CommonDataStoreException {
        String host = Utils.getDatabaseHostFromProps(properties, "localhost");
        // When local Cassandra is enabled, the session manager database host replaces the general
        // database host.
        if (AADSUtils.isAADSLocalCassandraEnabled()) {
            host = Utils.getSessionMgrDBHostFromProps(properties, "localhost");
        }
        int port = Utils.getDatabaseNativePortFromProps(properties, "9042");
        int jmxPort = Utils.getDatabaseJmxPortFromProps(properties, "7199");
        CassandraSSLOptions sslOptions = null;
        // If the SSL context cannot be created, the error is logged and the connection info is
        // built with null SSL options.
        try {
            CassandraClientSSL clientSSL = new CassandraClientSSL(properties);
            sslOptions = new CassandraSSLOptions(clientSSL.createSSLContext());
        } catch (DataStoreAccessException e) {
            LOGGER.logException(e, "Error occurred while creating the SSLOptions ", sslOptions, " -- Exception : ");
        }
        LOGGER.logBuilderInfo("Creating connectionInfo with Host: ", host, ", Port: ", port, ", JMXPort: ", jmxPort, ", sslOptions: ", sslOptions);
        return new CassandraConnectionInfo(host, port, jmxPort, sslOptions);
    }
}
