/*
 * Periodic audit that deletes community-movement event rows from the DRS store, along with the
 * user-community change records this server owns. runAudit checks AADS readiness and then calls
 * processCommunityMovement. That method goes on only when this node's id and the ppmDrsSyncService
 * singleton token are both set and differ, so the token holder is skipped. It first cleans up this
 * server's change records, then sweeps stale events left in the store. Both phases record the
 * unique ids they collect in one shared statsMap, which is used to log how many users were handled
 * and how long the run took. getUniqueIdsToDelete picks the leading ids from each event list for
 * both phases.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.UserCommunityDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.domain.UserCommunityData;
import com.jaltatia.acs.domain.UserCommunityDataKey;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.common.KeySpaceInfo;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserCommunityMovementCleanUpAudit extends AbstractAudit {



    private static final Logger LOGGER = LoggerManager.getLogger(UserCommunityMovementCleanUpAudit.class.getName());

    /**
     * Read once at class load from a system property, with 300 as the default. getNextAuditDelay
     * returns it unchanged for every cycle.
     */
    private static final long AUDIT_INTERVAL = Long.getLong("com.jaltatia.acs.user.communitymovement.cleanup.audit.interval",300L);

    /**
     * Age limit used by both phases, compared in whole minutes with a strict greater-than, so an
     * entry exactly 15 minutes old waits for a later cycle.
     */
    private static final int USER_COMMUNITY_MOVEMENT_AUDIT_DELAY_IN_MINUTES = 15;

	private static final String PPM_SYNC_SVC = "ppmDrsSyncService";

    private static final String USER_COMMUNITY_SYNC_TYPE = "USER_COMMUNITY";

    private final ClusterStore clusterStore;

    /**
     * Shared by all instances and obtained from the infra provider when the class loads, not
     * passed in through the constructor.
     */
    private static final DrsDAO drsDao = DirectoryInfraProvider.getInstance().getDrsDAOInstance();

    private final UserCommunityDAO userCommunityDAO;

    private final String LOCAL_IP_ADDRESS;

    private static final String STATUS_COMPLETE = "COMPLETE";


    private final SyncTimeDAO syncTimeDAO;

    private final ContactDAO contactDao;

    private final UserDAO userDao;

    /**
     * statsMap key under which processStaleData stores the ids it deleted.
     */
    private final String KEY_PROCESS_STALE_DATA = "KEY_STALEDATA";

    /**
     * statsMap key under which processCommunityMovementCleanUp stores the ids it collected.
     */
    private final String KEY_PROCESS_COMMUNITY_CLEANUP_DATA = "KEY_PROCESS_COMMUNITY_CLEANUP_DATA";



    public UserCommunityMovementCleanUpAudit(final String name,
                                          final AuditManager auditManager,
                                          final ClusterStore clusterStore,
                                          final UserCommunityDAO userCommunityDAO,
                                          final String LOCAL_IP_ADDRESS,
                                          final SyncTimeDAO syncTimeDAO,
                                          final ContactDAO contactDao,
                                          final UserDAO userDao)

    {
        super(name, auditManager);
        this.clusterStore = clusterStore;
        this.userCommunityDAO = userCommunityDAO;
        this.LOCAL_IP_ADDRESS=LOCAL_IP_ADDRESS;
        this.syncTimeDAO = syncTimeDAO;
        this.contactDao = contactDao;
        this.userDao = userDao;


    }

    /**
     * lastRunTime is ignored, so the gap between runs is always the same configured interval.
     */
    @Override
    protected long getNextAuditDelay(final Date lastRunTime) throws AuditDelayException {

        return  AUDIT_INTERVAL ;
    }

    @Override
    public void runAudit() {

        try {


            // If the readiness check throws WSException, no cleanup runs in this cycle. The error
            // is logged, and the audit runs again after the fixed delay.
            AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();



            processCommunityMovement();



        } catch (final WSException e) {
            LOGGER.error("UserCommunityMovementAudit : Error encountered while checking AADS readiness status", e);
        }


    }

    private void processCommunityMovement() {
        try {


            final long startTime = System.currentTimeMillis();
            final Map<String, List<Long>> statsMap = new HashMap<>();

            // The run goes ahead only on nodes that do not hold this token. It is skipped when
            // either id is null or empty, or when they match ignoring case.
            final String singletonServerId = clusterStore.getSingletonToken(PPM_SYNC_SVC);
            final String localServerId = ACSConstants.SERVER_UUID;
            LOGGER.logBuilderInfo("Local server id : ",localServerId);
            if (!CommonUtils.isAnyStringsNullOrEmpty(singletonServerId, localServerId) && !singletonServerId.equalsIgnoreCase(localServerId)) {


                // This stored sync time, not the system clock, is the reference "now" for every
                // 15-minute age check in both phases.
                final long lastUserCommunityChangeAuditTimeStamp = syncTimeDAO.findSyncTimeLongByType(USER_COMMUNITY_SYNC_TYPE);

                // Cleanup runs before the stale sweep. processStaleData re-reads the event map, so
                // it does not see events this step has already deleted.
                processCommunityMovementCleanUp(localServerId,lastUserCommunityChangeAuditTimeStamp,statsMap);

                processStaleData(lastUserCommunityChangeAuditTimeStamp,statsMap);

                // The total is the sum of both lists' sizes. For example, 3 ids from cleanup and 2
                // from the stale sweep log 5 users. Elapsed time is in whole seconds, truncated by
                // integer division.
                if (CommonUtils.isMapNotNullOrEmpty(statsMap)) {
                    int totalUserProcessed = 0;
                    final List<Long> communityCleanupList = statsMap.get(KEY_PROCESS_COMMUNITY_CLEANUP_DATA);
                    if(CommonUtils.isCollectionNotNullOrEmpty(communityCleanupList)){
                        totalUserProcessed = communityCleanupList.size();
                    }

                    final List<Long> staleUserData = statsMap.get(KEY_PROCESS_STALE_DATA);
                    if(CommonUtils.isCollectionNotNullOrEmpty(staleUserData)){
                        totalUserProcessed += staleUserData.size();
                    }

                    if(totalUserProcessed >0) {
                        LOGGER.logBuilderInfo(" Time taken for processing community clean up audit for ", totalUserProcessed, " users is  ", ((System.currentTimeMillis()-startTime)/1000), " seconds.");
                    }

                }
            }else{
                LOGGER.logBuilderInfo("Skipping ", getName()," as ", LOCAL_IP_ADDRESS,"running as singleton node  or "," singletonServerId ",singletonServerId," or localserverid ",localServerId," is null");
            }


        } catch (final CommonDataStoreException | CEException | IOException e) {
            LOGGER.logException(e,"Could not run audit ", e.getMessage(), e);
        }

    }


    /**
     * Sweeps every csuserid that still has events. If the id has no AADS user id (the returned id
     * is not greater than 0), all its events are deleted. If the user has no contacts, the events
     * are kept as a likely new event. Otherwise all events are deleted only when the list's last
     * entry is more than 15 minutes older than the sync time.
     */
    private void processStaleData(final long lastUserCommunityChangeAuditTimeStamp,final Map<String, List<Long>> statsMap) throws  IOException, CommonDataStoreException, CEException {
        final Map<Long,List<KeySpaceInfo>> communityMovementMap =drsDao.findUserCommunityInfo();
        final List<Long> uniqueIds = new ArrayList<>();
        if (CommonUtils.isMapNotNullOrEmpty(communityMovementMap)) {

            for (final Map.Entry<Long, List<KeySpaceInfo>> entry:communityMovementMap.entrySet()) {
                final long csuserid = entry.getKey();

                final long userid = userDao.getUserIdByCSUserId(csuserid);

                if(userid >0) {
                    final List<ContactDetails> contactList = contactDao.getContacts(userid, 1);
                    if (CommonUtils.isCollectionNotNullOrEmpty(contactList)) {

                        // The age is taken from the timestamp of the last entry in the event list.
                        final long timestamp = entry.getValue().get(entry.getValue().size() - 1).getTimestamp();
                        // For example, a gap of 960000 ms converts to 16 minutes and the events
                        // are deleted. A gap of 900000 ms converts to 15 minutes, which is not
                        // greater than the limit, so the events wait.
                        if (TimeUnit.MILLISECONDS.toMinutes(lastUserCommunityChangeAuditTimeStamp - timestamp) > USER_COMMUNITY_MOVEMENT_AUDIT_DELAY_IN_MINUTES) {
                            LOGGER.finest("Get the unique id's for deletion");

                            // Passing the list size as the row count selects every unique id in
                            // the list.
                            uniqueIds.addAll(getUniqueIdsToDelete(entry.getValue().size(), entry.getValue()));
                        } else {
                            LOGGER.logBuilderInfo("Wait for next cycle as that  (lastUserCommunityChangeAuditTimeStamp , - timestamp  ): - ", (lastUserCommunityChangeAuditTimeStamp - timestamp), " > 15mins ");
                        }
                    } else {

                        LOGGER.logBuilderInfo("ContactList is empty so it is new event probably not a stale data. Skip from deletion.");

                    }

                }else{
                    LOGGER.logBuilderInfo("CsUser -",csuserid, " is not a AADS user as userid is 0. Add all csuserids for deletion");
                    uniqueIds.addAll(getUniqueIdsToDelete(entry.getValue().size(), entry.getValue()));
                }
            }

            if (CommonUtils.isCollectionNotNullOrEmpty(uniqueIds)) {
                LOGGER.logBuilderInfo("Add all csuserids for deletion", uniqueIds);
                // Stats are recorded, and the delete is issued, only when at least one id was
                // collected.
                statsMap.put(KEY_PROCESS_STALE_DATA,uniqueIds);
                drsDao.deleteUserCommunities(uniqueIds);
            }else{
                LOGGER.logBuilderInfo("uniqueIds list for deletion is empty");
            }

        } else {
            LOGGER.finest("Nothing to process in processStaleData method as  communityMovementMap is empty.");
        }
    }

    /**
     * Handles the change records owned by localServerId. A COMPLETE record always has its first
     * rowCount events and its own record deleted. Any other status is acted on only once it is
     * more than 15 minutes older than the sync time. Younger records stay untouched for a later
     * cycle.
     */
    private void processCommunityMovementCleanUp(final String localServerId,final long lastUserCommunityChangeTimeStamp,final Map<String, List<Long>> statsMap) throws CEException, CommonDataStoreException, IOException {

        final List<UserCommunityData> communityChangeData = userCommunityDAO.getUserCommunityDataByServerId(localServerId);

        if (CommonUtils.isCollectionNotNullOrEmpty(communityChangeData)) {


            // Read once for the whole batch. A csuserid with no entry gives null, and
            // getUniqueIdsToDelete turns that into an empty list.
            final Map<Long,List<KeySpaceInfo>> communityMovementMap =drsDao.findUserCommunityInfo();
            final List<Long> uniqueIds = new ArrayList<>();
            final List<UserCommunityDataKey> deleteKeys = new ArrayList<>();
            for(final UserCommunityData data:communityChangeData) {
                final long csuserid = data.getCsuserId();
                final long rowCnt = data.getRowCount();



                if (STATUS_COMPLETE.equalsIgnoreCase(data.getStatus())) {
                    if (CommonUtils.isMapNotNullOrEmpty(communityMovementMap)) {
                        LOGGER.logBuilderFinest("Process the data which is in COMPLETE state for csuserid- ", csuserid);

                        final List<KeySpaceInfo> communityMovementEventData = communityMovementMap.get(csuserid);
                        uniqueIds.addAll(getUniqueIdsToDelete(rowCnt, communityMovementEventData));
                    }else{
                        LOGGER.logBuilderFinest("communityMovementMap is empty");
                    }
                    // The change record is queued for deletion even when the event map is empty
                    // and no event ids were collected.
                    deleteKeys.add( new UserCommunityDataKey(data.getServerId(),csuserid));
                }  else {
                    final long timestamp = data.getTimestamp();
                    if (TimeUnit.MILLISECONDS.toMinutes(lastUserCommunityChangeTimeStamp - timestamp) > USER_COMMUNITY_MOVEMENT_AUDIT_DELAY_IN_MINUTES) {
                        if (CommonUtils.isMapNotNullOrEmpty(communityMovementMap)) {
                            LOGGER.finest("Process the data which is in IN-PROGRESS state for more than 15 mins. ");

                            final List<KeySpaceInfo> communityMovementEventData = communityMovementMap.get(csuserid);
                            uniqueIds.addAll(getUniqueIdsToDelete(rowCnt, communityMovementEventData));
                        }else{
                            LOGGER.logBuilderFinest("communityMovementMap is empty");
                        }
                        deleteKeys.add( new UserCommunityDataKey(data.getServerId(),csuserid));
                    }
                }

            }

            LOGGER.logBuilderInfo("List of unique ids to be deleted from postgress : ", uniqueIds);
            LOGGER.logBuilderInfo("List of communityData keys to be deleted : ", deleteKeys);

            try {
                // Stats are stored before the deletes run, so the ids are counted even if a delete
                // below fails.
                if (CommonUtils.isCollectionNotNullOrEmpty(uniqueIds)) {
                    statsMap.put(KEY_PROCESS_COMMUNITY_CLEANUP_DATA,uniqueIds);
                }

                // Community events are removed before the community change records
                drsDao.deleteUserCommunities(uniqueIds);
                // Change records are only removed after the event delete succeeds. A failure in
                // either delete is logged here and not rethrown, so processStaleData still runs.
                userCommunityDAO.deleteUserCommunityData(deleteKeys);

            } catch (CommonDataStoreException | IOException e) {
                LOGGER.logException(e, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the unique ids of the first min(rowCnt, list size) entries in order. For example,
     * rowCnt 5 with 3 entries gives 3 ids, and rowCnt 2 with 4 entries gives the first 2. A null
     * or empty list, or a rowCnt of 0 or less, gives an empty list.
     */
    private List<Long> getUniqueIdsToDelete(final long rowCnt,final List<KeySpaceInfo> communityMovementEventData) {
        final List<Long> uniqueIds = new ArrayList<>();
        if (CommonUtils.isCollectionNotNullOrEmpty(communityMovementEventData)) {

            final long rowsToRemove = rowCnt < communityMovementEventData.size() ? rowCnt : communityMovementEventData.size();


            for (int rowIndex = 0; rowIndex < rowsToRemove; rowIndex++) {
                uniqueIds.add(communityMovementEventData.get(rowIndex).getUniqueId());
            }
        }
        return uniqueIds;
    }

}
