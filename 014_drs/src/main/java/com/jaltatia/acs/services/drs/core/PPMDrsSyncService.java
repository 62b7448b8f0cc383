/*
 * Pulls PPM contact data for users whose records changed since the last run, failed before or are
 * flagged for repair, and reconciles it with the stored persons and contacts of each user.
 * syncPPMDRSUsers gathers and filters the user ids and hands batches to syncPpmContacts, which
 * calls addPpmContacts once per user; that method matches persons, registers them for LDAP sync,
 * stores LDAP-derived person rows, deletes stale AURA-sourced contacts, then runs the merge and
 * sends UPDATE notifications. Each user's outcome is written back to the user record, either as
 * the run's start time or as the FAILED status value. A separate entry point,
 * processUserCommunityMovements, copies a user's contacts between keyspaces when their community
 * changes and tracks progress with one row per live cluster node. Notifications are only sent once
 * setNotificationProcessor has supplied a processor.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.ContactVersionDAO;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.UserCommunityDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.datalayer.keyspace.KeyspaceNameResolverFactory;
import com.jaltatia.acs.directoryconnection.LDAPConnector;
import com.jaltatia.acs.domain.ModifiedContactDetails;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.domain.UserCommunityData;
import com.jaltatia.acs.domain.UserCommunityDataKey;
import com.jaltatia.acs.domain.UserContact;
import com.jaltatia.acs.enums.ContactNotificationAction;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.NotificationSource;
import com.jaltatia.acs.enums.PPMSyncSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.gdpr.anonymization.server.PersonalInformationMapper;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.EndPointData;
import com.jaltatia.acs.messages.PpmDataContainer;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.services.drs.core.exceptions.DRSSyncException;
import com.jaltatia.acs.services.drs.core.exceptions.PPMServiceException;
import com.jaltatia.acs.services.drs.utils.DRSUtils;
import com.jaltatia.acs.uuid.cache.EmailToUUIDCache;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.search.DirectoryRequestProcessor;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.drs.common.KeySpaceInfo;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.jaltatia.cas.usersync.UserSyncClient;
import com.jaltatia.cas.usersync.UserSyncDataObject;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Pull PPM related information and update accordingly(insert / update / delete) Person/Contact/NetIds data IN
 * case of any change.
 * 
 */
public class PPMDrsSyncService {

    private static final Logger LOGGER = LoggerManager.getLogger(PPMDrsSyncService.class.getName());

    /**
     * Sync-time record type for the user sync: getEarlierSyncDateValue reads it to find the start
     * of the change window and saveSyncStatus writes it after a successful run, so each run starts
     * where the last successful one began.
     */
    private static final String PPM_DRS_SYNC_TYPE = "PPM_DRS";

    /**
     * Sync-time record type under which processUserCommunityMovements saves its status and the
     * count of users whose contacts were moved.
     */
    private static final String USER_COMMUNITY_SYNC_TYPE = "USER_COMMUNITY";

    /**
     * Community movement entries younger than this many whole minutes are left for a later run;
     * the comparison in processUserCommunityMovements is strictly greater than, so an entry must
     * be at least three whole minutes old.
     */
    private static final int USER_COMMUNITY_MOVEMENT_AUDIT_DELAY_IN_MINUTES = 2;

    /**
     * Bean name used to look up the ClusterStore that lists live nodes and the singleton token
     * holder.
     */
    private static final String CLUSTER_STORE = "clusterStore";

    /**
     * Singleton token name; the live node whose id matches the token holder has its community row
     * deleted, while every other node's row is marked COMPLETE.
     */
    private static final String PPM_SYNC_SVC = "ppmDrsSyncService";

    private final SyncTimeDAO syncTimeDAO;

    private final UserDAO userDAO;

    private final DrsDAO drsDAO;

    /**
     * Used to match PPM persons by CS contact id, to register lookup values for LDAP sync and to
     * fill manager names on LDAP-derived persons.
     */
    private final PersonCorrelator personCorrelator;
    private final PersonDAO personDAO;
    private final ContactDAO contactDAO;
    private final ContactVersionDAO contactVersionDAO;

    private final UserCommunityDAO userCommunityDAO;

    /**
     * Not set by the constructor; performMerge looks it up from AcsContext on first use and keeps
     * it for later calls.
     */
    private MergeProcessor mergeProcessor;

    private static final String MERGE_PROCESSOR = "mergeProcessor";

    /**
     * Stays null until setNotificationProcessor is called; while it is null, notify still saves a
     * contact version and rewrites the contact URL but sends nothing.
     */
    private ACSNotificationProcessor<ContactStateChangeNotification> contactNotificationProcessor = null;

    private long userCommunitySyncTime;

    private boolean syncInProgress;
    private final Object lock = new Object();

    /**
     * Single directory request processor used by searchPersonInLdap for every LDAP search this
     * service makes.
     */
    private final DirectoryRequestProcessor dirProcessor = new DirectoryRequestProcessor(new SearchStateTracker());

    /**
     * Status written on every per-node community movement row when it is inserted.
     */
    private static final String STATUS_INPROGRESS = "IN_PROGRESS";

    /**
     * Status that non-singleton node rows receive once the user's movement entries have been
     * handled.
     */
    private static final String STATUS_COMPLETE = "COMPLETE";

    /**
     * Only the DAOs and correlator are injected; the merge processor is fetched lazily and the
     * notification processor arrives through setNotificationProcessor.
     */
    public PPMDrsSyncService(DrsDAO drsDAO,UserDAO userDAO, PersonCorrelator personCorrelator,
            SyncTimeDAO syncTimeDAO, PersonDAO personDAO, ContactDAO contactDAO, ContactVersionDAO contactVersionDAO,
            UserCommunityDAO userCommunityDAO) {
        this.personCorrelator = personCorrelator;
        this.drsDAO = drsDAO;
        this.syncTimeDAO = syncTimeDAO;
        this.userDAO = userDAO;
        this.personDAO = personDAO;
        this.contactDAO = contactDAO;
        this.contactVersionDAO = contactVersionDAO;
        this.userCommunityDAO = userCommunityDAO;
    }

    /**
     * Runs one full PPM sync: collects user ids from three sources, drops users without a PPM
     * profile, syncs them in batches and, only if nothing escapes as an exception, saves the run's
     * start time as the next window start.
     */
    public void syncPPMDRSUsers() throws DRSSyncException {
        LOGGER.fine("Starting PPMDRS Sync...");
        Set<Long> failedUserIds = null;
        Set<Long> nightlyRepairUserIds = null;
        // Captured once and reused for every user stamp and for the saved sync time; because the
        // next window starts at this run's start rather than its end, changes made while this run
        // is working are read again next time.
        long currentTimeForSync = System.currentTimeMillis();
        LOGGER.logBuilderFine("Starting PPMDRS sync at time ", currentTimeForSync);
        List<Long> updatedUserIdList = new ArrayList<Long>();
        // Zero means no earlier time was recorded or it could not be read; in that case the
        // changed-users query is skipped and only FAILED and REPAIR users are synced.
        long date = getEarlierSyncDateValue();
        try {
            Set<Long> updatedCSUserIds = null;
            if (date > 0) {
                // DRS reports changed users by CS user id; they are translated to local user ids,
                // and a CS id without a local mapping is dropped because only the map's values are
                // added.
                updatedCSUserIds = drsDAO.getCSUserIdListForUpdatedUsers(date);
                if (!CommonUtils.isCollectionNullOrEmpty(updatedCSUserIds)) {
                    LOGGER.logBuilderFine("Updated users from DRS : updatedCSUserIdList : ", updatedCSUserIds);
                    Map<Long, Long> csUserToAcsUserMap = userDAO.getUserIdsByCSUserIdList(new ArrayList<Long>(
                            updatedCSUserIds));
                    if (null != csUserToAcsUserMap && !csUserToAcsUserMap.isEmpty()) {
                        updatedUserIdList.addAll(csUserToAcsUserMap.values());
                    }
                }
                LOGGER.logBuilderFine("Updated users from SMGR : updatedUserIdList : ", updatedUserIdList);
            }
            // FAILED and REPAIR users are appended to the changed users; since this is a List, an
            // id returned by more than one query appears more than once at this point.
            failedUserIds = getUsersBasedOnPPMSyncStatus(PPMSyncStatus.FAILED);
            updatedUserIdList.addAll(failedUserIds);
            LOGGER.logBuilderFine("PPMSyncAudit: failed users to be synced ", failedUserIds);
            nightlyRepairUserIds = getUsersBasedOnPPMSyncStatus(PPMSyncStatus.REPAIR);
            updatedUserIdList.addAll(nightlyRepairUserIds);
            LOGGER.logBuilderFinest("PPMSyncAudit: nighlty repair users to be synced ", nightlyRepairUserIds);
            // remove the users without a PPM profile
            filterNonPpmProfileUsers(updatedUserIdList);
            // After filtering, an empty list skips syncing entirely but the success status and
            // time are still saved below.
            if (CommonUtils.isCollectionNotNullOrEmpty(updatedUserIdList)) {
                LOGGER.logBuilderInfo("PPMDrsSync : Batching ", updatedUserIdList.size(),
                        " users to ", Constants.PPM_SYNC_MAX_USERS, " each");
                // Splits the ids into consecutive batches of at most the configured size; for
                // example with a size of 100, 250 ids give batches of 100, 100 and 50, and each
                // batch makes a single PPM call.
                Iterable<List<Long>> batchedUserIds = Iterables.partition(updatedUserIdList,
                        Constants.PPM_SYNC_MAX_USERS);
                for (List<Long> userIds : batchedUserIds) {
                    // Passes false for isInitialSync so processPPMContacts looks up existing
                    // persons before treating a PPM person as new.
                    syncPpmContacts(PPMSyncSource.PPM_SYNC_AUDIT, userIds, currentTimeForSync, false);
                }
            }
            // Reached only when no batch threw; the count saved is the number of ids after
            // filtering.
            saveSyncStatus(updatedUserIdList.size(), DRSUtils.SYNCSTATUS.SUCCESS, currentTimeForSync, PPM_DRS_SYNC_TYPE);
            long syncEndTime = System.currentTimeMillis();
            LOGGER.logBuilderInfo("Total time taken to complete PPM sync for users ", updatedUserIdList,
                    "is ", syncEndTime - currentTimeForSync,
                    " ms.");
        } catch (CommonDataStoreException | CEException e) {
            // Per-user failures are caught inside syncPpmContacts, so what arrives here is a
            // failed PPM fetch for a whole batch or a data store error from the id queries or
            // status save; the sync time is then not advanced and the same window is read again
            // next run.
            LOGGER.error("Error in PPM Sync  ", e);
            LOGGER.logBuilderWarn("PPM Sync did not functions well. These many users would be synched again",
                    " Failed users : ", failedUserIds, " Nightly Repair Users : ", nightlyRepairUserIds,
                    " Total Users ", updatedUserIdList);
            throw new DRSSyncException(e.getMessage(), e);
        }
    }

    /**
     * filter out the non PPM profile users
     * 
     * @param updatedUserIdList
     */
    private void filterNonPpmProfileUsers(List<Long> updatedUserIdList) {
        // Rewrites the caller's list in place so only users with an SM profile remain; users
        // without one have NO_PPM_PROFILE stored as their last DRS sync time so the state is
        // visible on the user record.
        try {
            List<Long> finalListOfPPMUsers = new ArrayList<Long>();
            Collection<User> userList = this.userDAO.get(updatedUserIdList);

            // When userDAO.get returns nothing, the list below is still cleared and refilled from
            // an empty result, so nothing is synced.
            if (CommonUtils.isCollectionNotNullOrEmpty(userList)) {
                Collection<User> nonSMPorfileUsers = new ArrayList<User>();
                for (User user : userList) {
                    // set the status as NO_PPM_PROFILE
                    if (!user.hasSMProfile()) {
                        user.setLastDrsSyncTime(PPMSyncStatus.NO_PPM_PROFILE.getValue());
                        nonSMPorfileUsers.add(user);
                    } else {
                        finalListOfPPMUsers.add(user.getUserID());
                    }
                }
                LOGGER.logBuilderInfo("Number of nonSMPorfileUsers are :", nonSMPorfileUsers.size());

                if (CommonUtils.isCollectionNotNullOrEmpty(nonSMPorfileUsers)) {
                    for (User user : nonSMPorfileUsers) {
                        userDAO.saveUser(user, false);
                    }
                }
            }
            // replace with userids having ppm profile
            updatedUserIdList.clear();
            updatedUserIdList.addAll(finalListOfPPMUsers);
        } catch (CEException e) {
            // Clearing happens only after all lookups and saves succeed, so a CEException here
            // leaves the caller's list unchanged and every id, with or without a profile, goes on
            // to be synced.
            LOGGER.logException(e, "Could not retrive users");
        }
    }

    /**
     * @param source sync source
     * @param updatedUserIdList
     * @param currentTimeForSync
     * @throws CEException
     * @throws CommonDataStoreException
     */
    public void syncPpmContacts(PPMSyncSource source, List<Long> updatedUserIdList, long currentTimeForSync,
            boolean isInitialSync) throws CEException, CommonDataStoreException {

        // An empty batch returns before any PPM call, so no statuses are written and no
        // notifications are sent.
        if (updatedUserIdList.isEmpty()) {
            LOGGER.logBuilderInfo("No users updated / added  from last PPMDRS Sync.. returning...");
            return;
        }
        LOGGER.logBuilderInfo("Final list of users for sync : updatedUserIdList :  source", source, updatedUserIdList);

        List<ModifiedContactDetails> modContacts = new ArrayList<>();

        // Read before any user is processed, so users newly added in this run are known before
        // their status is overwritten below; processNotifications uses this set to send them one
        // REFRESH instead of one notification per contact.
        Set<Long> newUserForSync = getUsersBasedOnPPMSyncStatus(PPMSyncStatus.NEW);

        LOGGER.logBuilderFine("Calling the abstraction layer : updatedUserIdList : ", updatedUserIdList);

        Map<Long, UserContact> updatedUserContactsMap = null;
        Map<Long, Long> updatedUserAndTimeOnSMSide = new HashMap<>();

        try {

            // One PPM call for the whole batch; any failure, including a runtime one, is rethrown
            // as CEException, which aborts the batch with no user status written.
            updatedUserContactsMap = PPMServiceFactory.getPPMService().getPPMContacts(updatedUserIdList);

        } catch (PPMServiceException | RuntimeException ppmEx) {
            LOGGER.logException(ppmEx, "Exception while getting ppm contacts : Sync Source" + source
                    + "updatedUserContactsMap: " + updatedUserContactsMap, ppmEx);
            throw new CEException(ppmEx.getMessage(), ppmEx);
        }

        List<Long> failedUserIds = new ArrayList<Long>();
        Set<String> sources = new HashSet<String>();

        // Symmetric difference of requested ids and returned keys; for example, requesting {1, 2,
        // 3} and getting back {1, 3} gives failed ids {2}.
        failedUserIds.addAll(CollectionUtils.disjunction(new HashSet<Long>(updatedUserIdList),
                updatedUserContactsMap.keySet()));

        // An empty reply marks every user in failedUserIds as FAILED in the else branch below.
        if (!CommonUtils.isMapNullOrEmpty(updatedUserContactsMap)) {

            for (Map.Entry<Long, UserContact> entry : updatedUserContactsMap.entrySet()) {

                try {

                    // Users with PPM persons are reconciled; users for whom PPM returned no
                    // persons have their AURA contacts removed by cleanContacts.
                    if (!CommonUtils.isCollectionNullOrEmpty(entry.getValue().getListOfPersons())) {

                        long time = System.currentTimeMillis();
                        // Collected per user and only appended to modContacts after addPpmContacts
                        // returns, so a user that fails partway contributes no notifications.
                        List<ModifiedContactDetails> userModContacts = new ArrayList<>();

                        addPpmContacts(entry.getKey(), entry.getValue().getListOfPersons(), userModContacts, sources,
                                currentTimeForSync, isInitialSync);

                        if (CommonUtils.isCollectionNotNullOrEmpty(userModContacts)) {
                            LOGGER.logBuilderInfo(" size of Modified contacts for userid : ", entry.getKey(), " is ",
                                    userModContacts.size());
                            modContacts.addAll(userModContacts);
                        }

                        long after = System.currentTimeMillis();
                        LOGGER.logBuilderInfo("Time taken by post processing by aads for ldap query and results  ",
                                after - time);
                    } else {
                        LOGGER.logBuilderWarn("PPM Sync Source ", source, "Contacts are not returned for user is ",
                                entry.getKey(), ".Cleaning contacts for this user");
                        cleanContacts(entry.getKey());
                    }

                    // The shared map keeps each processed user's SM-side timestamp;
                    // updateUserStatus copies it to the user record only on the success path.
                    updatedUserAndTimeOnSMSide.put(entry.getKey(), entry.getValue().getCsUserTimeStamp());
                    // Successful users are stamped with the run's start time; the status write is
                    // inside the try, so a failure while saving it also lands in the catch below.
                    if (!failedUserIds.contains(entry.getKey())) {
                        List<Long> processedUserIds = Collections.singletonList(entry.getKey());
                        LOGGER.logBuilderFine("Updating processedUserIds User status for user id : ", processedUserIds);
                        updateUserStatus(processedUserIds, currentTimeForSync, updatedUserAndTimeOnSMSide, true);
                    }

                } catch (CEException | RuntimeException ce) {
                    // Any checked or runtime failure for one user marks only that user as failed
                    // and the loop carries on with the next one.
                    failedUserIds.add(entry.getKey());
                    LOGGER.logException(ce, "PPM Sync Source " + source + "Exception while processing user id : "
                            + entry.getKey(), ce);
                }

                // Failed users get the FAILED status value as their last DRS sync time, with
                // isSuccessful false so their SM-side timestamp is left unchanged.
                if (failedUserIds.contains(entry.getKey())) {
                    List<Long> failedUser = Collections.singletonList(entry.getKey());
                    LOGGER.logBuilderInfo("Updating failed User status for user id : ", failedUser);
                    updateUserStatus(failedUser, PPMSyncStatus.FAILED.getValue(), updatedUserAndTimeOnSMSide, false);
                }
            }
        } else {
            LOGGER.logBuilderWarn("PPM Sync Source ", source,
                    "These users failed getting data from PPM. Will be retried in next sync ", failedUserIds);
            // Here every user in failedUserIds is marked FAILED at once;
            // updatedUserAndTimeOnSMSide is still empty, which does not matter because
            // isSuccessful is false.
            updateUserStatus(failedUserIds, PPMSyncStatus.FAILED.getValue(), updatedUserAndTimeOnSMSide, false);
        }

        LOGGER.logBuilderFinest("Starting notifications for these contacts..", modContacts);
        // Notifications go out only after every user in the batch has been processed, including
        // ADD details from users that later failed their status write.
        processNotifications(modContacts, newUserForSync);
    }

    /**
     * @param userId
     * @param sources
     * @param pIdSmgrLoginNameMap
     * @param userDNLdapDataMap
     * @throws CEException
     * @throws CommonDataStoreException
     */
    private void performMerge(Long userId, Set<String> sources, Map<Long, String> pIdSmgrLoginNameMap,
            Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap) throws CEException, CommonDataStoreException {

        // Fetches the merge processor on the first call and reuses it afterwards.
        if (mergeProcessor == null) {
            mergeProcessor = (MergeProcessor) AcsContext.getBean(MERGE_PROCESSOR);
        }
        // AURA is always a merge source
        sources.add("AURA");
        // The caller's set has just gained "AURA", so it still contains it after the merge; the
        // processor receives a new list built from that set.
        mergeProcessor.processMerge(userId, new ArrayList<String>(sources), pIdSmgrLoginNameMap,
                userDNLdapDataMap);
    }

    /**
     * @param userIds
     * @param time
     * @param updatedUserAndTimeOnSMSide
     * @param isSuccessful - successful or not successful (failed) update of users
     * @throws CEException
     * @throws CommonDataStoreException
     */
    private void updateUserStatus(List<Long> userIds, long time, Map<Long, Long> updatedUserAndTimeOnSMSide,
            boolean isSuccessful) throws CEException, CommonDataStoreException {

        // The time argument is either the run's start time or the FAILED status value; both are
        // stored through setLastDrsSyncTime. For example, a success for user 7 with {7 -> 1500} in
        // the map stores the start time and sets the SM-side time to 1500.
        if (!CommonUtils.isCollectionNullOrEmpty(userIds)) {
            LOGGER.logBuilderFine("userIds for updateUserStatus : ", userIds,
                    "time ", time);
            Collection<User> users = userDAO.get(userIds);
            List<User> finalUserListToSave = new ArrayList<>();
            // Null entries returned by the DAO are skipped, and the remaining users are saved only
            // after all of them have been updated.
            for (User user : users) {

                if (user != null) {
                    user.setLastDrsSyncTime(time);
                    if (isSuccessful && updatedUserAndTimeOnSMSide.containsKey(user.getUserID())) {
                        long updatedOnSMside = updatedUserAndTimeOnSMSide.get(user.getUserID());
                        LOGGER.logBuilderFinest("User id ", user.getUserID(),
                                " updated time on sm ", updatedOnSMside);
                        user.setLastUpdatedTimeOnSm(updatedOnSMside);
                    }
                    finalUserListToSave.add(user);

                } else {
                    LOGGER.logBuilderWarn(
                            "Found invalid User(null). Skipping  from setting drs synctime and last updated time ");
                }
            }

            for (User user : finalUserListToSave) {
                userDAO.saveUser(user, false);
            }
        }

    }

    /**
     * @param modContacts
     * @param newUserForSync
     */
    private void processNotifications(List<ModifiedContactDetails> modContacts, Set<Long> newUserForSync) {
        // Turns each modified-contact record into one notification, except that a user in
        // newUserForSync gets a single REFRESH for the first record and nothing for the rest; for
        // example, a new user with three ADD records produces one REFRESH.
        if (!CommonUtils.isCollectionNullOrEmpty(modContacts)) {
            User user = null;
            Contact contact = null;
            Set<Long> newUserIdsForNotifications = new HashSet<>();
            for (ModifiedContactDetails modContactDetail : modContacts) {

                ContactNotificationAction action = modContactDetail.getAction();
                // For a user newly added in the current PPM Sync, send a single
                // notification with action REFRESH instead of one per contact
                if (newUserForSync.contains(modContactDetail.getUserId())) {
                    if (newUserIdsForNotifications.contains(modContactDetail.getUserId())) {
                        LOGGER.logBuilderFinest("New user refresh notification skip for ", modContactDetail);
                        continue;
                    } else {
                        LOGGER.logBuilderFinest("New user refresh notification sent for ", modContactDetail);
                        newUserIdsForNotifications.add(modContactDetail.getUserId());
                        action = ContactNotificationAction.REFRESH;
                    }
                }
                // The contact is read from the database at notification time and may be null, in
                // which case notify sends a notification with no contact URI.
                contact = getExistingDBContact(modContactDetail.getUserId(), modContactDetail.getPersonId());
                // Get user email from User table
                try {
                    // The user is read for every record; a CEException from the lookup or from
                    // notify is logged and the loop moves on to the next record.
                    user = userDAO.get(Long.valueOf(modContactDetail.getUserId()));
                    notify(user.getEmail(), contact, NotificationSource.SYSTEM, action);
                } catch (CEException e) {
                    LOGGER.error("Could not process the  notification ", e);
                }
            }
        } else {
            LOGGER.logBuilderInfo("No Contacts updated with PPM Sync..");
        }
    }

    /**
     * @param userId PPM Sync
     * @param contacts
     * @param modContacts
     * @param sources
     * @param currentTimeForSync
     * @throws CEException
     */
    public void addPpmContacts(Long userId, List<Person> contacts, List<ModifiedContactDetails> modContacts,
            Set<String> sources, long currentTimeForSync, boolean isInitialSync)
                    throws CEException {

        // Reconciles one user's PPM persons in order: processPPMContacts matches and collects
        // them, personal information and persons are saved, registered persons get LDAP-derived
        // rows, stale AURA persons are deleted, and finally the merge runs and UPDATE
        // notifications are sent.
        try {

            LOGGER.logBuilderInfo("Number of contancts to be added for userid : ", userId, " : is ,", contacts.size());
            // Ids of persons already stored for the user; processPPMContacts adds the ids of new
            // persons so the deletion step below treats them as existing.
            Set<Long> personIds = personDAO.getPersonIdsByUserId(userId);
            LOGGER.logBuilderFinest("finding persons for  getAllExistingPersons :", personIds);
            // Collects the id of every person in this PPM reply, whether it matched a stored
            // person or is new; the deletion step keeps these.
            Set<Long> requiredPersonMailIdsList = new HashSet<>();

            List<Person> ppmPersons = new ArrayList<>();
            // Filled by registerForldapSync: pIdUidRegisterMap maps a person id to the group name
            // and value used as LDAP search criteria, and pIdAppUidMap maps it to the raw
            // registered value given to the user sync client.
            Map<Long, Pair<String, String>> pIdUidRegisterMap = new HashMap<>();
            Map<Long, String> pIdAppUidMap = new HashMap<>();
            Map<Long, String> pIdSmgrLoginNameMap = new HashMap<>();

            List<Person> personListForPersonalInformation = new ArrayList<>();
            long timebeforeall = System.currentTimeMillis();
            // The flag only changes the log line here; its effect is in processPPMContacts, which
            // skips the existing-person lookup on initial sync.
            if (isInitialSync) {
                LOGGER.logBuilderInfo("find existing person is skipped as it is Initial RD sync flow");
            } else {
                LOGGER.logBuilderInfo("find existing person is will be exeuted it is normal PPM sync flow");
            }
            
            processPPMContacts(userId, contacts, modContacts,
                    isInitialSync, personIds, requiredPersonMailIdsList,
                    ppmPersons, pIdUidRegisterMap, pIdAppUidMap,
                    pIdSmgrLoginNameMap, personListForPersonalInformation);

            LOGGER.logBuilderInfo("ppmPersons size : ", ppmPersons.size());
            LOGGER.logBuilderFine("Saving personal information for: ", personListForPersonalInformation.size(),
                    " persons");

            PersonalInformationMapper personalInformationMapper = (PersonalInformationMapper) AcsContext
                    .getBean("personalInformation");
            // Receives clones of the non-private AURA persons carrying the looked-up SMGR login
            // names, and is saved before the persons themselves.
            personalInformationMapper
                    .savePersonalInformationFromPersonList(personListForPersonalInformation, null);
            long timeBeforePersonsSave = System.currentTimeMillis();
            // May hold two entries with the same person id: the PPM person and, when PPM edits
            // were reconciled, the USER-source person added by
            // checkAndUpdatePPMUpdatedPhoneAndEmail.
            personDAO.save(ppmPersons);
            long timeAfterPersonsSave = System.currentTimeMillis();
            LOGGER.logBuilderInfo("Time taken to save persons , ", (timeAfterPersonsSave - timeBeforePersonsSave), " milliseconds ");

            long timeafterforeall = System.currentTimeMillis();

            LOGGER.logBuilderInfo("Time processing all persons for registering the sync  , ",
                    (timeafterforeall - timebeforeall), " milliseconds ");

            LOGGER.logBuilderFinest("Value used to register : ", pIdUidRegisterMap);

            long ldaptime = System.currentTimeMillis();
            Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap = new HashMap<>();

            // LDAP sync of person attributes
            if (!CommonUtils.isMapNullOrEmpty(pIdAppUidMap) && !CommonUtils.isMapNullOrEmpty(pIdUidRegisterMap)) {

                try {

                    LDAPConnector ldapConn = (LDAPConnector) AcsContext.getBean("ldapConnector");
                    UserSyncClient userSyncClient = ldapConn.getUserSyncClient();

                    // Returns, per person id, a list of directory id and stored sync object pairs,
                    // where a null object means no data is stored yet for that directory.
                    Map<Long, List<Pair<String, UserSyncDataObject>>> pIdDirIdUserSyncMap = userSyncClient
                            .getUserSyncDataForPidAndDirId(pIdAppUidMap);
                    LOGGER.logBuilderFinest("UserSyncData present in DB : ", pIdDirIdUserSyncMap);

                    Set<Long> allPersonIdsForLDAPSync = new HashSet<>();
                    List<Person> allPersonsForLDAPSync = new ArrayList<>();

                    for (Map.Entry<Long, List<Pair<String, UserSyncDataObject>>> entry : pIdDirIdUserSyncMap.entrySet()) {
                        Long pId = entry.getKey();
                        List<Pair<String, UserSyncDataObject>> dirIdUserSyncPairList = entry.getValue();

                        for (Pair<String, UserSyncDataObject> dirIdUserSyncPair : dirIdUserSyncPairList) {
                            String dirId = dirIdUserSyncPair.getLeft();
                            Map<String, String> attrsMap = DirectoryInfraProvider.getInstance()
                                    .getResultAttributesMapForADirectory(dirId);

                            UserSyncDataObject userSyncObj = dirIdUserSyncPair.getRight();

                            // No sync data stored yet for this directory: search the person in LDAP
                            if (userSyncObj == null) {
                                // The pair saved at registration becomes the search criterion;
                                // searchPersonInLdap also saves the results to the staging table
                                // before returning them.
                                Pair<String, String> ldapRegisterKeyValuePair = pIdUidRegisterMap.get(pId);
                                List<UserSyncDataObject> userSyncObjects = searchPersonInLdap(
                                        ldapRegisterKeyValuePair, dirId, sources, currentTimeForSync);
                                LOGGER.logBuilderFinest("Pid : ", pId, ", UserSyncData : ", userSyncObjects);
                                if (!CommonUtils.isCollectionNullOrEmpty(userSyncObjects)) {
                                    for (UserSyncDataObject userSyncDataObject : userSyncObjects) {
                                        Person person = new Person();
                                        populatePersonDataForLDAPSyncOnly(person, pId, userSyncDataObject, attrsMap,
                                                userId);
                                        allPersonsForLDAPSync.add(person);

                                        // Groups LDAP data by DN and then by source directory id
                                        // for the merge; a second object for the same DN and
                                        // directory replaces the first.
                                        if (!userDNLdapDataMap.containsKey(userSyncDataObject.getDn())) {
                                            userDNLdapDataMap.put(userSyncDataObject.getDn(), new HashMap<>());
                                        }
                                        userDNLdapDataMap.get(userSyncDataObject.getDn()).put(
                                                userSyncDataObject.getSourceDirId(), userSyncDataObject);
                                    }
                                }
                            } else {
                                // A stored object is used without searching, and its source
                                // directory is added to sources so the merge includes that
                                // directory.
                                Person person = new Person();
                                populatePersonDataForLDAPSyncOnly(person, pId, userSyncObj, attrsMap, userId);
                                allPersonsForLDAPSync.add(person);

                                sources.add(userSyncObj.getSourceDirId());
                                if (!userDNLdapDataMap.containsKey(userSyncObj.getDn())) {
                                    userDNLdapDataMap.put(userSyncObj.getDn(), new HashMap<>());
                                }
                                userDNLdapDataMap.get(userSyncObj.getDn()).put(userSyncObj.getSourceDirId(),
                                        userSyncObj);
                            }
                        }
                        // Every person id from the sync data is recorded, even when no LDAP data
                        // was found for it.
                        allPersonIdsForLDAPSync.add(pId);
                    }

                    // Maps each person id to its owning user id; the same map is passed to every
                    // batch save below.
                    Map<Long, Long> pIdUserIdMap = personDAO.getPersonToUserIdMap(allPersonIdsForLDAPSync);
                    LOGGER.logBuilderFinest("Pid and UserId map : ", pIdUserIdMap);

                    // set ManagerNames for all collected Persons in buffer
                    // prior to saving them
                    allPersonsForLDAPSync = personCorrelator.setManagerNameInPersons(allPersonsForLDAPSync);

                    // Batches of 30 persons; for example, 65 persons give batches of 30, 30 and 5.
                    List<List<Person>> batchOfPersons = Lists.partition(allPersonsForLDAPSync, 30);

                    // Batches are saved on a parallel stream; a failed save is rethrown as
                    // RuntimeException, which leaves addPpmContacts through its RuntimeException
                    // catch and marks the user failed, while batches already saved stay saved.
                    batchOfPersons.stream().parallel().forEach(listOfPersons -> {
                        try {
                            this.personDAO.savePersonOnlyForLdap(listOfPersons, pIdUserIdMap);
                        } catch (Exception e) {
                            LOGGER.logException(e, "Error in saving persons .... ", e);
                            throw new RuntimeException(e);
                        }
                    });

                    long afterldap = System.currentTimeMillis();
                    LOGGER.logBuilderInfo("ALL ldap search time.... ", (afterldap - ldaptime));

                } catch (CommonDataStoreException e) {
                    // Only CommonDataStoreException from this block is converted to CEException
                    // with Error_CE_9001; runtime failures pass through unchanged.
                    LOGGER.logException(e, "Exception occured while creating UserSyncClient");
                    throw new CEException(Error_CE.Error_CE_9001, e);
                }
            }

            LOGGER.logBuilderFinest("Required person ID list obtained from PPM: ", requiredPersonMailIdsList);
            LOGGER.logBuilderFinest("List of all existing person IDs in database: ", personIds);
            LOGGER.logBuilderFinest("Sources : ", sources);

            // Person ids that have stored contacts for the user, plus every person id in the PPM
            // reply.
            Set<Long> contactPids = contactDAO.getExistingPersonIdsFromUserId(userId);
            contactPids.addAll(requiredPersonMailIdsList);

            LOGGER.logBuilderFinest("contactPids : ", contactPids);

            // Ids of the user's persons whose source is AURA; only these are chosen for deletion
            // by the rules below.
            List<Long> personIdsByUserAndSource = personDAO.getPersonIdsBySource(userId, ContactSource.AURA,
                    Long.valueOf(0), 0);
            Set<Long> auraPids = new HashSet<>();
            if (!CommonUtils.isCollectionNullOrEmpty(personIdsByUserAndSource)) {
                auraPids.addAll(personIdsByUserAndSource);
            }
            LOGGER.logBuilderInfo("Person ids with AURA as source - ", auraPids);

            Set<Long> deletingPersonIds = new HashSet<>(personIds.size());
            // With an empty reply, AURA persons that also have contacts are deleted, or every AURA
            // person when no contacts exist; otherwise a stored person is deleted when it is
            // AURA-sourced and missing from the reply. For example, stored {1, 2, 3}, reply {1}
            // and AURA {1, 2} delete {2}.
            if (CommonUtils.isCollectionNullOrEmpty(requiredPersonMailIdsList)) {
                LOGGER.info("requiredPersonMailIdsList is empty");
                if (!CommonUtils.isCollectionNullOrEmpty(contactPids)) {
                    for (Long pid : contactPids) {
                        if (auraPids.contains(pid)) {
                            deletingPersonIds.add(pid);
                        }
                    }
                } else {
                    LOGGER.logBuilderFinest("contactPids list is empty and required pid list empty and hence deleteting all aura pid", auraPids);
                    deletingPersonIds.addAll(auraPids);
                }
            } else {
                /**
                 * Ignore the non PPM/AURA contacts.
                 */
                LOGGER.finest("requiredPersonMailIdsList is NOT Empty");
                for (Long pid : personIds) {
                    if (!requiredPersonMailIdsList.contains(pid)) {
                        if (auraPids.contains(pid)) {
                            deletingPersonIds.add(pid);
                        }
                    }
                }
                LOGGER.logBuilderFinest("deletingPersonIds which are present in personIds but are not prsent in requiredPersonMailIdsList and has source as aura ", deletingPersonIds);
            }
            if (!CommonUtils.isCollectionNullOrEmpty(contactPids)) {
                // Adds the symmetric difference of contact ids and AURA ids; for example,
                // contactPids {1, 4} and AURA ids {1, 2} add {2, 4} to the deletions.
                Collection<Long> disjunctedPid = CollectionUtils.disjunction(contactPids, auraPids);
                deletingPersonIds.addAll(disjunctedPid);
                LOGGER.logBuilderInfo("List of pids which are either not in contacts or not in auraPid hence to be deleted ", disjunctedPid);
            }

            if (!CommonUtils.isCollectionNullOrEmpty(deletingPersonIds)) {
                // Deletion runs before the merge, so the before-merge snapshot taken in
                // processContactsMergeAndUpdateNotifications no longer holds the deleted contacts.
                deleteContacts(userId, deletingPersonIds);
            }

            // The merge and UPDATE notification pass runs for every user that reaches this point,
            // even when nothing was deleted.
            processContactsMergeAndUpdateNotifications(userId, sources, pIdSmgrLoginNameMap, userDNLdapDataMap);
        LOGGER.fine("End addPpmContacts ");
        } catch (CEException | RuntimeException e) {
            // The exception is logged and rethrown unchanged so syncPpmContacts marks this user as
            // failed.
            LOGGER.logException(e, e.getMessage(), e);
            throw e;
        }


    }



    /**
     * @param userId
     * @param contacts
     * @param modContacts
     * @param isInitialSync
     * @param personIds
     * @param requiredPersonMailIdsList
     * @param ppmPersons
     * @param pIdUidRegisterMap
     * @param pIdAppUidMap
     * @param pIdSmgrLoginNameMap
     * @param personListForPersonalInformation
     * @throws CEException
     */
    private void processPPMContacts(Long userId, List<Person> contacts,
            List<ModifiedContactDetails> modContacts, boolean isInitialSync, Set<Long> personIds,
            Set<Long> requiredPersonMailIdsList, List<Person> ppmPersons,
            Map<Long, Pair<String, String>> pIdUidRegisterMap, Map<Long, String> pIdAppUidMap,
            Map<Long, String> pIdSmgrLoginNameMap, List<Person> personListForPersonalInformation) throws CEException {
        // Each PPM person either takes over the id of a matched stored person or is treated as a
        // new AURA contact and produces an ADD record.
        for (Person p : contacts) {
            Person existingPerson = null;
            // On initial sync the lookup is skipped, so every PPM person is handled as new and
            // keeps the id it arrived with.
            if (!isInitialSync) {
                existingPerson = getExistingPerson(userId, p);
            }

            LOGGER.logBuilderFinest("existingPerson is :" + existingPerson);

            if (existingPerson != null) {
                // The matched person's id is copied onto the PPM person, after which any
                // USER-source copy of that person is reconciled with what PPM returned.
                p = updatePersonId(p, existingPerson);
                checkAndUpdatePPMUpdatedPhoneAndEmail(userId, ppmPersons, p);
            } else {
                LOGGER.logBuilderFinest("New Person/Contact:" + p.getEmail());
                // Set the Contact source as aura
                p.setContactSrc(ContactSource.AURA.toString());
                // New persons produce an ADD record; their id is added to personIds so the
                // deletion step treats them as existing.
                modContacts.add(new ModifiedContactDetails(userId, p.getPersonID(), ContactNotificationAction.ADD));
                personIds.add(p.getPersonID());
            }

            requiredPersonMailIdsList.add(p.getPersonID());
            long before = System.currentTimeMillis();
            // A person becomes private when no email, work phone or SMGR login name could be
            // registered for LDAP sync.
            p.setPrivate(!registerForldapSync(p, pIdAppUidMap, pIdUidRegisterMap));
            long after = System.currentTimeMillis();

            LOGGER.logBuilderFinest("Time for register single person to register , ", (after - before),
                    " milliseconds ");

            LOGGER.logBuilderInfo("Adding Person as a contact with id : " , p.getPersonID());

            pIdSmgrLoginNameMap.put(p.getPersonID(), p.getSmgrLoginName());
            ppmPersons.add(p);

            // Only non-private persons whose contact source is AURA get a personal information
            // entry; new persons were set to AURA above, while matched ones keep the source
            // carried by the PPM person.
            if (!p.isPrivate() && (p.getContactSrc().equalsIgnoreCase(ContactSource.AURA.toString()))) {
                String smgrLoginName = p.getSmgrLoginName();
                if (CommonUtils.isStringNullOrEmpty(smgrLoginName)) {
                    try {
                        LOGGER.logBuilderFine("Getting loginname from aads_staging_data: ", p.getEmail());
                        // When PPM gave no login name, it is looked up by email in the staging
                        // data; a data store failure is logged and the name stays empty.
                        smgrLoginName = drsDAO.getLogInNameFromHandleAADSStagingData(p.getEmail());
                    } catch (CommonDataStoreException e) {
                        LOGGER.logException(e, "Could not get login name for person with contact id ", p.getEmail(), e);
                    }
                }

                // Cloned so setting the login name affects only the personal information copy and
                // not the person saved to the database.
                Person personForPersonalInfo = (Person) SerializationUtils.clone(p);
                personForPersonalInfo.setSmgrLoginName(smgrLoginName);

                personListForPersonalInformation.add(personForPersonalInfo);
            }
        }
    }

    /**
     * Tries three lookups in order and stops at the first hit: CS contact id through the
     * correlator, then email or SMTP net id, then contact identifier or work phone through
     * findExistingPerson.
     */
    private Person getExistingPerson(Long userId, Person p) throws CEException {
        String csContactId = p.getCsContactId();
        Person existingPerson = null;
        if (!CommonUtils.isStringNullOrEmpty(csContactId)) {
            LOGGER.logBuilderFinest("CsContactId : ", csContactId);
            existingPerson = personCorrelator.findPersonUsingCsContactId(userId, csContactId);
            LOGGER.logBuilderFinest("Person found with CsContactId : ", csContactId, " is with PID : ",
                    (existingPerson != null) ? Long.valueOf(existingPerson.getPersonID()) : null);
        }
        if (null == existingPerson) {

            // Falls back to the SMTP net id when the person has no email field value.
            String email = !CommonUtils.isStringNullOrEmpty(p.getEmail()) ? p.getEmail() : p
                    .getNetIDByCategory(DirectoryConstants.NETID_CAT_SMTP);

            if (!CommonUtils.isStringNullOrEmpty(email)) {
                existingPerson = personDAO.findPersonByEmailAddress(userId, email);
            } else {
                LOGGER.logBuilderInfo("No email available for contact ", p);
            }

            if (existingPerson == null) {
                existingPerson = findExistingPerson(userId, p);
            }
        }
        return existingPerson;
    }

    /**
     * This method will iterate over the contacts obtained from PPM and match user maintained private phone numbers
     * with the numbers in PPM. Whichever are missing in PPM are deleted by user and also whichever are edited in PPM
     * those information needs to be updated in the user maintained private contact information, email addresses also
     * need to be handled in similar fashion.
     * 
     * @param userId The user ID
     * @param ppmPersons List of persons to be saved
     * @param ppmPerson An individual person from PPM
     * @throws CEException 
     */
    private void checkAndUpdatePPMUpdatedPhoneAndEmail(Long userId, List<Person> ppmPersons, Person ppmPerson) throws CEException {
        // Compares what was last sent to PPM for the USER-source copy of this person with what PPM
        // now returns, and applies email deletions or edits, removed phone numbers and a changed
        // primary number to that copy, which is then saved alongside the PPM person.
        try {
            long personID = ppmPerson.getPersonID();
            Person userPerson = personDAO.getPersonByIdAndSource(personID, ContactSource.USER.name());
            String ppmData = personDAO.getPpmData(personID, ContactSource.USER.name());
            // A JSON parse failure is caught below and only logged, so the USER-source person is
            // then not added to ppmPersons.
            PpmDataContainer ppmDataContainer = PojoMapper.fromJson(ppmData,
                    PpmDataContainer.class);

            //If there is no data sent to PPM or no data in smiD (user maintained private contact side), then return
            if (null == ppmDataContainer || null == userPerson) {
                LOGGER.finest("No data sent to PPM is editable");
                return;
            }

            //Scenario no.1: Email is updated(can be primary or private)/deleted by the PPM Client
            if (null != ppmDataContainer.getEmail()) {
                checkEmailPpmModification(ppmPerson, userPerson, ppmDataContainer);
            } else {
                LOGGER.logBuilderFinest("No private email sent to PPM");
            }

            //Scenario no.2: Phone Numbers are updated/deleted by the PPM Client
            if (CommonUtils.isCollectionNotNullOrEmpty(ppmDataContainer.getPhoneNumberList())) {
                List<ContactPhoneData> phoneNumbers = ppmDataContainer.getPhoneNumberList();

                // When PPM returns no phones for the person, every phone that was sent is removed
                // from the user's copy.
                if (CommonUtils.isCollectionNullOrEmpty(ppmPerson.getContactPhoneData())) {
                    LOGGER.logBuilderFinest("All private phone numbers are deleted in PPM Client");
                    for (ContactPhoneData phone : phoneNumbers) {
                        removeEditedOrDeletedPhoneNumber(userPerson, phone);
                    }

                } else {
                    // Otherwise each sent number missing from PPM's list, compared
                    // case-insensitively, is removed; for example, sent {111, 222} and PPM {111}
                    // remove 222.
                    for (ContactPhoneData phone : phoneNumbers) {
                        boolean isValuePresent = true;
                        for (com.jaltatia.acs.domain.ContactPhoneData ppmPhone : ppmPerson.getContactPhoneData()) {
                            if (phone.getPhoneNumber().equalsIgnoreCase(ppmPhone.getPhoneNumber())) {
                                isValuePresent = true;
                                break;
                            } else {
                                isValuePresent = false;
                                continue;
                            }
                        }
                        if (!isValuePresent) {
                            removeEditedOrDeletedPhoneNumber(userPerson, phone);
                        }
                    }
                }
            } else {
                LOGGER.logBuilderFinest("No private phone numbers sent to PPM");
            }

            //Scenario no.3: Primary number is updated by PPM Client
            if (CommonUtils.isCollectionNotNullOrEmpty(ppmPerson.getContactPhoneData())) {
                // The primary check runs only when PPM returned phones, because the PPM primary
                // number is taken from that list.
                checkAndUpdatePrimaryNumber(ppmPerson, userPerson, ppmDataContainer);
            }
            // Added only after all three checks, so the saved USER-source person carries the
            // reconciled phones and emails.
            ppmPersons.add(userPerson);
        } catch (IOException e) {
            LOGGER.logBuilderError("Exception occured while converting contacts json to object while checking PPM Data : ", e.getMessage());
        }
    }

    /**
     * This method checks whether the primary number was updated by the PPM Client and updates the user person.
     * 
     * @param ppmPerson Person object containing data present in PPM
     * @param userPerson Person Object containing data present in smiD(User created private contact)
     * @param dataContainer Containing original data sent to PPM Client
     */
    private void checkAndUpdatePrimaryNumber(Person ppmPerson, Person userPerson, PpmDataContainer dataContainer) {
        // A primary change is detected when a sent number flagged "true" differs from PPM's
        // primary; for example, sent primary 111 and PPM primary 333 set 333 as primary on the
        // user's copy, or append 333 when the copy lacks it.
        for (com.jaltatia.acs.domain.ContactPhoneData ppmPhone : ppmPerson.getContactPhoneData()) {
            /*The isPrimary flag is set between true and false only in PPM Data Container while it is sent to PPM Client.
            The phone number has category set as the number itself when it is primary. This flag is not passed to PPM Client
            but stored in our database, hence to find the primary number, I had to check for category, not isPrimary flag
             */
            if (!CommonUtils.isStringNullOrEmpty(ppmPhone.getCategory()) && ppmPhone.getCategory().equalsIgnoreCase(ppmPhone.getPhoneNumber())) {
                String primaryNumberPPM = ppmPhone.getPhoneNumber();
                boolean isPrimaryModified = false;

                List<ContactPhoneData> phoneNumbers = dataContainer.getPhoneNumberList();
                if (CommonUtils.isCollectionNotNullOrEmpty(phoneNumbers)) {
                    for (ContactPhoneData phone : phoneNumbers) {
                        // Any one sent primary number differing from the PPM primary is enough to
                        // count as modified.
                        if ("true".equalsIgnoreCase(phone.getIsPrimary()) && !primaryNumberPPM.equalsIgnoreCase(phone.getPhoneNumber())) {
                            LOGGER.logBuilderFinest("Primary number is modified in PPM Client ", primaryNumberPPM);
                            isPrimaryModified = true;
                            break;
                        }
                    }
                }

                if (isPrimaryModified) {
                    boolean isPrimaryUpdated = false;
                    List<com.jaltatia.acs.domain.ContactPhoneData> userPhoneList = userPerson.getContactPhoneData();
                    /*We want to add the new primary number to user person and update the isPrimary flag for other user configured numbers and
                    same needs to be added to database also irrespective of the fact whether that number already exists or not, 
                    because updateContact method checks for the data existance and will update the flag value irrespective of duplicates.*/
                    for (com.jaltatia.acs.domain.ContactPhoneData userPhone : userPhoneList) {
                        if (primaryNumberPPM.equalsIgnoreCase(userPhone.getPhoneNumber())) {
                            LOGGER.logBuilderFinest("Primary number is updated in User person", userPhone);
                            userPhone.setIsPrimary("true");
                            isPrimaryUpdated = true;
                        } else {
                            userPhone.setIsPrimary("false");
                        }
                    }
                    if (!isPrimaryUpdated) {
                        LOGGER.logBuilderFinest("Adding the primary number to user ", ppmPhone);
                        //Since we already have this phone number in our database, it will set its isPrimary flag as true
                        ppmPhone.setIsPrimary("true");
                        userPhoneList.add(ppmPhone);
                    }
                } else {
                    LOGGER.finest("Primary number has not been modified by PPM Client");
                    // Stops at the first primary-category phone when no change is found; when a
                    // change is found the loop goes on to later phones.
                    break;
                }
            }
        }
    }

    /**
     * The method updates/remove the edited/deleted phone number in PPM Client from the user maintained private contact as well
     * as net id data list
     * @param userPerson Person Object containing data present in smiD
     * @param phone PPM Phone data container containing original value that was sent to PPM Client
     */
    private void removeEditedOrDeletedPhoneNumber(Person userPerson, ContactPhoneData phone) {
        // Removes every case-insensitive match of the sent number from both the user's phone list
        // and the phone net ids, using iterators so removal is done while iterating.
        LOGGER.logBuilderFinest("Phone Number ", phone, " has been edited or deleted in PPM Client");
        List<com.jaltatia.acs.domain.ContactPhoneData> userPhoneList = userPerson.getContactPhoneData();
        Iterator<com.jaltatia.acs.domain.ContactPhoneData> itrUserPhone = userPhoneList.iterator();
        while (itrUserPhone.hasNext()) {
            com.jaltatia.acs.domain.ContactPhoneData userPhone = itrUserPhone.next();
            if (phone.getPhoneNumber().equalsIgnoreCase(userPhone.getPhoneNumber())) {
                itrUserPhone.remove();
            }
        }

        Set<NetID> userNetIds = userPerson.getNetIDs();
        Iterator<NetID> itrNetId = userNetIds.iterator();
        while (itrNetId.hasNext()) {
            NetID netId = itrNetId.next();
            // category 1: phone number
            if ((DirectoryConstants.NETID_CAT_PHONENUMBER == netId.getCategory())
                    && phone.getPhoneNumber().equalsIgnoreCase(netId.getValue())) {
                itrNetId.remove();
            }
        }
    }

    /**
     * This method will update/delete email(primary or private) in the user configred private contact present in smiD from PPM
     * @param ppmPerson
     * @param userPerson
     * @param ppmDataContainer
     */
    private void checkEmailPpmModification(Person ppmPerson, Person userPerson, PpmDataContainer ppmDataContainer) {
        // PPM's email comes from the email field or the SMTP net id; an empty value deletes the
        // sent email from the user's copy, a different value replaces it, and an equal value,
        // compared case-insensitively, changes nothing.
        ContactPrimaryHandle email = ppmDataContainer.getEmail();
        String ppmEmail = !CommonUtils.isStringNullOrEmpty(ppmPerson.getEmail()) ? ppmPerson
                .getEmail() : ppmPerson.getNetIDByCategory(DirectoryConstants.NETID_CAT_SMTP);

        //Check if email is edited/deleted by the PPM Client or not
        if (CommonUtils.isStringNullOrEmpty(ppmEmail)) {
            LOGGER.logBuilderFinest("Email is deleted by PPM Client");
            deleteOrUpdateEmail(userPerson, email, "delete", null);
        } else if (!email.getValue().equalsIgnoreCase(ppmEmail)) {
            LOGGER.logBuilderFinest("Email is updated by PPM Client");
            deleteOrUpdateEmail(userPerson, email, "update", ppmEmail);
        } else {
            LOGGER.logBuilderFinest("There is no change in Email value");
        }
    }

    /**
     * The method will delete or update the email changed by the PPM Client
     * @param userPerson
     * @param email
     * @param operation
     * @param ppmEmail
     */
    private void deleteOrUpdateEmail(Person userPerson, ContactPrimaryHandle email, String operation, String ppmEmail) {

        // Only email-category net ids whose value equals the sent email are touched; "delete"
        // removes them and any other operation string sets their value to ppmEmail.
        Set<NetID> netIds = userPerson.getNetIDs();
        Iterator<NetID> itr = netIds.iterator();
        while (itr.hasNext()) {
            NetID netId = itr.next();
            // categories 2 and 6: email addresses
            if ((netId.getCategory() == DirectoryConstants.NETID_CAT_EMAILADDRESS)
                    || (netId.getCategory() == DirectoryConstants.NETID_CAT_SMTP)) {
                if (email.getValue().equalsIgnoreCase(netId.getValue())) {
                    //Delete the email
                    if ("delete".equalsIgnoreCase(operation)) {
                        itr.remove();
                    } else {
                        //Update the email
                        netId.setValue(ppmEmail);
                    }
                }
            }
        }
    }

    private Person populatePersonDataForLDAPSyncOnly(Person person, Long pId,
            UserSyncDataObject userSyncDataObject, Map<String, String> ldapAttributesMap, Long userId) {
        // Builds a minimal person for LDAP-only storage: the directory id becomes the contact
        // source and the DN the contact identifier, and the same object is returned.
        person.setPersonID(pId);
        person.setContactSrc(userSyncDataObject.getSourceDirId());
        person.setOwnerUserID(userId);

        person.setContactIdentifier(userSyncDataObject.getDn());

        //process and populate Person's ManagerName
        String managerNameAttribute = ldapAttributesMap.get("ManagerName");
        String managerDN = (userSyncDataObject.getAttribute(managerNameAttribute) != null) ? userSyncDataObject
                .getAttribute(managerNameAttribute).get(0) : null;
        LOGGER.logBuilderFinest("PPMDrsSyncService : LDAP Sync: Person manager dn : ", managerDN);
        person.setManagerName(managerDN);

        return person;
    }

    /**
     * @param userId
     * @param sources
     * @param pIdSmgrLoginNameMap
     * @param userDNLdapDataMap
     * @throws CEException
     */
    private void processContactsMergeAndUpdateNotifications(Long userId, Set<String> sources,
            Map<Long, String> pIdSmgrLoginNameMap, Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap)
                    throws CEException {
        // Snapshots the user's contacts before and after the merge and sends an UPDATE
        // notification for each contact id present in both snapshots whose content differs.
        LOGGER.logBuilderFinest("processContactsMergeAndUpdateNotifications userId : ", userId, " sources: ",
                sources);
        try {
            // Get all contacts from userId from ContactDAO
            Map<String, Contact> contactsMapBeforeMerge = this.getAllContactsFromUserId(userId);
            if (!CommonUtils.isMapNullOrEmpty(contactsMapBeforeMerge)) {
                LOGGER.logBuilderInfo("contactsMapBeforeMerge : for user id : ", userId, " : ",
                        contactsMapBeforeMerge.size());
            } else {
                LOGGER.logBuilderInfo("contactsMapBeforeMerge is empty for user id: ", userId);
            }

            long time = System.currentTimeMillis();

            // Perform Merge
            performMerge(userId, sources, pIdSmgrLoginNameMap, userDNLdapDataMap);

            long aftermerge = System.currentTimeMillis();
            LOGGER.logBuilderInfo("Time for merge ", aftermerge - time);
            // Get all contacts from userId from ContactDAO
            Map<String, Contact> contactsMapAfterMerge = this.getAllContactsFromUserId(userId);

            if (!CommonUtils.isMapNullOrEmpty(contactsMapAfterMerge)) {
                LOGGER.logBuilderInfo("contactsMapAfterMerge : for user id : ", userId, " : ",
                        contactsMapAfterMerge.size());
            } else {
                LOGGER.logBuilderInfo("contactsMapAfterMerge is empty for user id: ", userId);
            }

            // Both snapshots must be non-empty, so a user with no contacts before or after the
            // merge gets no UPDATE notifications.
            if (!CommonUtils.isAnyMapNullOrEmpty(contactsMapBeforeMerge, contactsMapAfterMerge)) {
                processUpdateNotifications(userId, contactsMapBeforeMerge, contactsMapAfterMerge);
            }
        } catch (CommonDataStoreException | CEException | IOException e) {
            // Data store, CE and JSON failures are all wrapped in one CEException, which makes
            // syncPpmContacts mark the user as failed.
            throw new CEException("Processing contacts merge and update notifications failed...", e);
        }
    }

    /**
     * Returns null rather than an empty map when the user has no contacts; otherwise contacts are
     * keyed by their id value.
     */
    private Map<String, Contact> getAllContactsFromUserId(Long userId) throws CEException, IOException {
        Map<String, Contact> contactsMap = null;
        // Get all contacts from userId from ContactDAO
        List<ContactDetails> contactDetailsList = contactDAO.getContacts(userId, Integer.MAX_VALUE);
        if (CommonUtils.isCollectionNotNullOrEmpty(contactDetailsList)) {
            List<Contact> contacts = buildContactFromContactDetails(contactDetailsList);
            contactsMap = this.buildContactMap(contacts);
        }
        LOGGER.logBuilderFinest("getAllContactsFromUserId : contactsMap :", contactsMap);
        return contactsMap;
    }

    /**
     * @param userId
     * @param contactsBeforeMerge
     * @param contactsAfterMerge
     * @throws CEException
     */
    private void processUpdateNotifications(Long userId, Map<String, Contact> contactsBeforeMerge,
            Map<String, Contact> contactsAfterMerge) throws CEException {
        // Contact ids that appear only after the merge, or that vanish during it, get no
        // notification here.
        Set<String> personIdsBeforeMerge = contactsBeforeMerge.keySet();
        User user = null;
        for (String personId : personIdsBeforeMerge) {
            Contact oldContact = contactsBeforeMerge.get(personId);
            Contact newContact = contactsAfterMerge.get(personId);
            // If there is change send update notification
            if (null != oldContact && null != newContact) {
                if (this.checkIfContactIsModified(oldContact, newContact)) {
                    // The user is read at most once and only when the first changed contact is
                    // found.
                    if (null == user) {
                        user = userDAO.get(userId);
                    }
                    // The old contact is sent; notify rewrites its URL placeholder before building
                    // the notification.
                    notify(user.getEmail(), oldContact, NotificationSource.SYSTEM,
                            ContactNotificationAction.UPDATE);
                }
            }
        }
    }

    /**
     * @param oldContact
     * @param newContact
     * @return
     */
    private boolean checkIfContactIsModified(Contact oldContact, Contact newContact) {
        // Compares the attributes one by one and returns true at the first difference, then
        // compares the phone, endpoint, email and IM lists; false is returned only when everything
        // matches.
        boolean isModified = false;
        if (!checkIfAttributesAreEqual(oldContact.getContactIdentifier(), newContact.getContactIdentifier())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getContactUrl(), newContact.getContactUrl())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getSurName(), newContact.getSurName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getGivenName(), newContact.getGivenName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getDisplayName(), newContact.getDisplayName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCompany(), newContact.getCompany())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getLocation(), newContact.getLocation())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getStreetAddress(), newContact.getStreetAddress())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCity(), newContact.getCity())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getState(), newContact.getState())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCountry(), newContact.getCountry())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getPostalCode(), newContact.getPostalCode())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getManager(), newContact.getManager())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getDepartment(), newContact.getDepartment())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getAsciiGivenName(), newContact.getAsciiGivenName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getAsciiSurName(), newContact.getAsciiSurName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getAsciiDisplayName(), newContact.getAsciiDisplayName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getPictureUrl(), newContact.getPictureUrl())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getIsBuddy(), newContact.getIsBuddy())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getFavourite(), newContact.getFavourite())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getInstantConnection(), newContact.getInstantConnection())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getNotes(), newContact.getNotes())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getVideoCapable(), newContact.getVideoCapable())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getWorkRoomNo(), newContact.getWorkRoomNo())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getPreferredLanguage(), newContact.getPreferredLanguage())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getGroup(), newContact.getGroup())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getParentGroup(), newContact.getParentGroup())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getOldGroupName(), newContact.getOldGroupName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getPpmAddress(), newContact.getPpmAddress())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getRank(), newContact.getRank())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCustom1(), newContact.getCustom1())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCustom2(), newContact.getCustom2())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getCustom3(), newContact.getCustom3())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getAlias(), newContact.getAlias())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getScopiaUserId(), newContact.getScopiaUserId())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getTerminalName(), newContact.getTerminalName())) {
            return true;
        }
        if (!checkIfAttributesAreEqual(oldContact.getTerminalNumber(), newContact.getTerminalNumber())) {
            return true;
        }
        if (!isIdenticalPhoneDataList(oldContact.getPhoneNumberList(), newContact.getPhoneNumberList())) {
            return true;
        }
        if (!isIdenticalEndPointDataList(oldContact.getEndPointDataList(), newContact.getEndPointDataList())) {
            return true;
        }
        if (!isIdenticalPrimaryHandleList(oldContact.getEmailAddresses(), newContact.getEmailAddresses())) {
            return true;
        }
        if (!isIdenticalPrimaryHandleList(oldContact.getIMAddresses(), newContact.getIMAddresses())) {
            return true;
        }
        return isModified;
    }

    /**
     * @param oldPhoneList
     * @param newPhoneList
     * @return
     */
    private boolean isIdenticalPhoneDataList(List<ContactPhoneData> oldPhoneList,
            List<ContactPhoneData> newPhoneList) {
        // Lists match when both are null, or when they are the same size and each old entry has a
        // new entry with the same number and type, in any order; for example, old [111 Work] and
        // new [111 Mobile] do not match, and a null list against an empty one does not match
        // either.
        boolean matchFound = false;
        if (null == oldPhoneList && null == newPhoneList) {
            return true;
        } else if (null != oldPhoneList && null != newPhoneList && oldPhoneList.size() == newPhoneList.size()) {
            if (oldPhoneList.size() == 0) {
                return true;
            }
            for (ContactPhoneData oldPhoneData : oldPhoneList) {
                matchFound = false;
                for (ContactPhoneData newPhoneData : newPhoneList) {
                    if (oldPhoneData.getPhoneNumber().equals(newPhoneData.getPhoneNumber())) {
                        if (oldPhoneData.getType().equals(newPhoneData.getType())) {
                            matchFound = true;
                            break;
                        } else {
                            matchFound = false;
                        }
                    }
                }
                // If one of them is missing from the list - it means they are
                // not
                // identical
                if (!matchFound) {
                    return false;
                }
            }
            // All the elements matched
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param oldList
     * @param newList
     * @return
     */
    private boolean isIdenticalEndPointDataList(List<EndPointData> oldList, List<EndPointData> newList) {
        // Same rule as the phone comparison, with an endpoint matched by name and value.
        boolean matchFound = false;
        if (null == oldList && null == newList) {
            return true;
        } else if (null != oldList && null != newList && oldList.size() == newList.size()) {
            if (oldList.size() == 0) {
                return true;
            }
            for (EndPointData oldEndPointData : oldList) {
                matchFound = false;
                for (EndPointData newEndPointData : newList) {
                    if (oldEndPointData.getName().equals(newEndPointData.getName())) {
                        if (oldEndPointData.getValue().equals(newEndPointData.getValue())) {
                            matchFound = true;
                            break;
                        } else {
                            matchFound = false;
                        }
                    }
                }
                // If one of them is missing from the list - it means they are
                // not
                // identical
                if (!matchFound) {
                    return false;
                }
            }
            // All the elements matched
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param oldList
     * @param newList
     * @return
     */
    private boolean isIdenticalPrimaryHandleList(List<ContactPrimaryHandle> oldList,
            List<ContactPrimaryHandle> newList) {
        // Same rule as the phone comparison, with a handle matched by value and type.
        boolean matchFound = false;
        if (null == oldList && null == newList) {
            return true;
        } else if (null != oldList && null != newList && oldList.size() == newList.size()) {
            if (oldList.size() == 0) {
                return true;
            }
            for (ContactPrimaryHandle oldHandle : oldList) {
                matchFound = false;
                for (ContactPrimaryHandle newHandle : newList) {
                    if (oldHandle.getValue().equals(newHandle.getValue())) {
                        if (oldHandle.getType().equals(newHandle.getType())) {
                            matchFound = true;
                            break;
                        } else {
                            matchFound = false;
                        }
                    }
                }
                // If one of them is missing from the list - it means they are
                // not
                // identical
                if (!matchFound) {
                    return false;
                }
            }
            // All the elements matched
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param oldAttribute
     * @param newAttribute
     * @return
     */
    private boolean checkIfAttributesAreEqual(ContactAttribute oldAttribute, ContactAttribute newAttribute) {
        // Two null attributes, or two attributes with null values, are equal; a null attribute
        // against an attribute whose value is null is not.
        if (null == oldAttribute && null == newAttribute) {
            return true;
        } else if (null != oldAttribute && null != newAttribute) {
            if (null == oldAttribute.getValue() && null == newAttribute.getValue()) {
                return true;
            } else if (null != oldAttribute.getValue() && null != newAttribute.getValue()) {
                if (oldAttribute.getValue().equals(newAttribute.getValue())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @param contacts
     * @return
     */
    private Map<String, Contact> buildContactMap(List<Contact> contacts) {
        // Keys each contact by its id value; if two contacts share an id, the later one replaces
        // the earlier.
        Map<String, Contact> contactsMap = new HashMap<>();
        for (Contact contact : contacts) {
            contactsMap.put(contact.getId().getValue(), contact);
        }
        return contactsMap;
    }

    /**
     * @param contactDetailsList
     * @return
     * @throws IOException
     */
    public static List<Contact> buildContactFromContactDetails(List<ContactDetails> contactDetailsList)
            throws IOException {
        // Stops at the first contact whose JSON does not parse and rethrows, so callers get all
        // contacts or an exception.
        List<Contact> contactList = new ArrayList<Contact>(contactDetailsList.size());
        for (ContactDetails contactDetails : contactDetailsList) {
            try {
                contactList
                .add(PojoMapper.fromJson(contactDetails.getJsonContact(), Contact.class));
            } catch (IOException e) {
                LOGGER.logException(e, "Could not convert the json to object for string : ",
                        contactDetails.getJsonContact());
                throw e;
            }
        }

        LOGGER.logBuilderFinest("buildContactFromContactDetails : contactList : ", contactList);
        return contactList;
    }

    private List<UserSyncDataObject> searchPersonInLdap(Pair<String, String> ldapRegisterKeyValuePair,
            String dirId, Set<String> sources, long currentTimeForSync) throws CEException {
        // Builds a single OR criterion from the registered group name and value and searches one
        // directory; the results are saved to the staging table before they are returned.
        TopLevelCriteria topLevelCriteria = new TopLevelCriteria();
        List<UserSyncDataObject> userSyncDataObjectList = new ArrayList<UserSyncDataObject>();

        SearchCriteria criteria = new SearchCriteria(ldapRegisterKeyValuePair.getLeft(),
                ldapRegisterKeyValuePair.getRight());
        topLevelCriteria.addOrCriteriaList(criteria);

        LOGGER.logBuilderFinest("Top level criteria created for checking picture in LDAP: ", topLevelCriteria);

        try {

            LDAPConnector ldapConn = (LDAPConnector) AcsContext.getBean("ldapConnector");
            UserSyncClient userSyncClient = ldapConn.getUserSyncClient();

            userSyncDataObjectList.addAll(dirProcessor.searchInLDAP(topLevelCriteria, sources,
                    currentTimeForSync, userSyncClient, dirId));
            userSyncClient.saveStagingTableEntry(userSyncDataObjectList);
        } catch (CommonDataStoreException | NamingException | IOException | DirectoryException e) {
            LOGGER.logException(e, e.getMessage());
            // Data store, naming, IO and directory errors are all reported as CEException with
            // Error_CE_9001.
            throw new CEException(Error_CE.Error_CE_9001, e);
        }
        return userSyncDataObjectList;
    }

    /**
     * @param person
     * @return
     */
    private List<String> getSearchCriteriaValueWithPhoneNumber(Person person) {
        // Returns an immutable empty list when the person has no phone data; otherwise a new list
        // of the non-null numbers.
        List<String> phoneNumberList = Collections.emptyList();
        List<com.jaltatia.acs.domain.ContactPhoneData> listOfPhoneData = person.getContactPhoneData();
        if (!listOfPhoneData.isEmpty()) {
            phoneNumberList = new ArrayList<String>();
            for (com.jaltatia.acs.domain.ContactPhoneData cData : listOfPhoneData) {
                String phoneNumber = cData.getPhoneNumber();
                if (phoneNumber != null ) {
                    phoneNumberList.add(phoneNumber);
                }
            }
        }
        return phoneNumberList;
    }

    /**
     * @param userId
     * @throws CEException
     */
    private void cleanContacts(long userId) throws CEException {
        // Used when PPM returned no persons for a user: deletes all of the user's AURA persons
        // plus the symmetric difference of contact ids and person ids; for example, AURA {1},
        // contacts {1, 5} and persons {1, 2} delete {1, 2, 5}.
        LOGGER.logBuilderFine("cleanContacts :", userId);

        List<Long> personIdsByUserAndSource = personDAO.getPersonIdsBySource(userId, ContactSource.AURA,
                Long.valueOf(0), 0);
        LOGGER.logBuilderFine("personsByUserAndSource :", personIdsByUserAndSource);

        Set<Long> deletePidSet = new HashSet<>();
        if (!CommonUtils.isCollectionNullOrEmpty(personIdsByUserAndSource)) {
            deletePidSet.addAll(personIdsByUserAndSource);
        } else {
            LOGGER.logBuilderWarn("Couldnt find contacts to delete for this user :", userId);
        }

        Set<Long> contactPids = contactDAO.getExistingPersonIdsFromUserId(userId);
        LOGGER.logBuilderInfo("Contact retrived from Contacts table for user :", userId, "   contactIds :  ",
                contactPids);

        Set<Long> personIds = personDAO.getPersonIdsByUserId(userId);
        LOGGER.logBuilderInfo("Existing person id list for user :- ", userId, " Pid List : - ", personIds);

        deletePidSet.addAll(CollectionUtils.disjunction(contactPids, personIds));

        LOGGER.logBuilderInfo("Contact to be removed : ", deletePidSet);
        deleteContacts(userId, deletePidSet);
    }

    /**
     * @param userId
     * @param personIds
     * @throws CEException
     */
    private void deleteContacts(long userId, Set<Long> personIds) throws CEException {
        // Each contact is read before deletion so the DELETE notification carries its data;
        // persons without a readable contact are skipped for notification but all given person ids
        // are still deleted from the person store afterwards.
        LOGGER.logBuilderFine("deleteContacts :", userId, "personIds :", personIds);

        if (!CommonUtils.isCollectionNullOrEmpty(personIds)) {
            // The user is read once, for the email that addresses every DELETE notification.
            User user = userDAO.get(Long.valueOf(userId));
            for (Long l : personIds) {
                long pid = l;
                Contact c = getExistingDBContact(userId, pid);
                if (c != null) {
                    contactDAO.deletContact(userId, pid);
                    notify(user.getEmail(), c, NotificationSource.SYSTEM, ContactNotificationAction.DELETE);
                } else {
                    LOGGER.logBuilderWarn("deleteContacts : Couldnt retrieve contact with userId", userId,
                            "personId :", pid);
                }
            }
            LOGGER.logBuilderFine("deleteContacts :Person ids to be deleted", personIds);
            personDAO.delete(personIds);
        }
    }

    /**
     * send notifications for contact updates
     * 
     * @param userEmail
     * @param notificationContact
     * @param source : SYSTEM / USER
     * @param action
     */
    public void notify(String userEmail, Contact notificationContact, NotificationSource source,
            ContactNotificationAction action) throws CEException {

        // Records a contact version for the user, rewrites the contact URL placeholder with the
        // user's UUID and then hands the notification to the processor when one is set.
        LOGGER.logBuilderFinest("recordAndNotifyUpdate : source", source, "action", action);

        try {
            // A version is saved keyed by user email with the current time in milliseconds; a
            // failure is logged and the notification still goes out.
            contactVersionDAO.save(userEmail, String.valueOf(new Date().getTime()));
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,
                    "Failed to save contact version" + ".Not very Fatal Going ahead with sending notification :  ",
                    e.getMessage());
        }

        LOGGER.finest("Adding notification to Notification Processor");
        // At this point, notificationContact contains REST URI with BSID. Got to replace BSID with UUID and save this URI.

        String contactURI = null;
        if (null != notificationContact && null != notificationContact.getContactUrl()) {
            contactURI = notificationContact.getContactUrl().getValue();
            // The cached UUID for the email replaces "bsidholder"; without a cache entry a random
            // UUID is used instead, and the passed contact's URL is changed in place.
            String uid = EmailToUUIDCache.getInstance()
                    .findEntryInCache(userEmail);
            uid = (uid == null) ? UUID.randomUUID().toString() : uid;
            contactURI = StringUtils.replace(contactURI, "bsidholder", uid);
            notificationContact.getContactUrl().setValue(contactURI);
        }

        if (null != contactNotificationProcessor) {
            contactNotificationProcessor.sendNotification(userEmail, new ContactStateChangeNotification(
                    userEmail, contactURI, source, action));
        } else {
            LOGGER.warn("Notification Processor is registered "
                    + " in ContactService.");
        }
    }

    /**
     * @param detailsList
     * @return
     */
    public static List<Contact> getContactFromContactDetails(List<ContactDetails> detailsList) {
        // Unlike buildContactFromContactDetails, a contact that fails to parse is logged and
        // skipped, so the result can be shorter than the input.
        List<Contact> cList = new ArrayList<Contact>(detailsList.size());
        for (ContactDetails cDetails : detailsList) {
            try {
                cList.add(PojoMapper.fromJson(cDetails.getJsonContact(), Contact.class));
            } catch (IOException e) {
                LOGGER.logException(e, "Could not convert the json to object for string : ", cDetails.getJsonContact());
            }
        }

        return cList;
    }

    /**
     * Returns null when the lookup throws, when no row exists or when the stored JSON does not
     * parse.
     */
    private Contact getExistingDBContact(long uId, long pId) {
        LOGGER.logBuilderFiner("getExistingDBContact :", uId, "personId ", pId);

        Contact contact = null;
        ContactDetails cDetails = null;
        try {
            cDetails = contactDAO.getContact(uId, pId);
        } catch (CEException cEx) {
            LOGGER.logBuilderError("Could not get existing contact  uId : ", uId, "pId : ", pId, cEx);
        }

        if (null != cDetails) {
            List<ContactDetails> cDetailsList = new ArrayList<ContactDetails>(1);
            cDetailsList.add(cDetails);
            List<Contact> contactList = getContactFromContactDetails(cDetailsList);
            if (!CommonUtils.isCollectionNullOrEmpty(contactList)) {
                contact = contactList.get(0);
            } else {
                LOGGER.logBuilderError("Couldnt generate ContactDetails for ", uId, ", personId ", pId);
            }
        }

        LOGGER.logBuilderFiner("getExistingContact contactDetails: ", contact);
        return contact;
    }

    /**
     * For a person, try to register based on various values
     * 
     * @param person
     * @return
     */
    private boolean registerForldapSync(Person person, Map<Long, String> pIdAppUidMap,
            Map<Long, Pair<String, String>> personsAlsoInLdap) {
        /**
         * Try to register either with mail /Phone Number or SMGRLOignName. If none is available, Person is
         * considered private contact. If one of them is there, Person is registered for LDAP sync.
         */
        String email = person.getNetIDByType(DirectoryConstants.NETID_WORKEMAIL);
        // Registration is tried with the work email, else an SMTP net id, else the first work
        // phone that registers, and finally the SMGR login name; success records the person id in
        // both maps and the result decides whether the person is private.
        Pair<String, String> registeredKeyValuePair = null;
        if (email == null) {
            // When several SMTP net ids exist, the last one seen in the set's iteration order is
            // used.
            Set<NetID> NetIds = person.getNetIDs();
            for (NetID netId : NetIds) {
                if (netId.getCategory() == DirectoryConstants.NETID_CAT_SMTP) {
                    email = netId.getValue();
                }
            }
        }

        boolean isPersonRegistered = false;
        if (!CommonUtils.isStringNullOrEmpty(email)) {
            isPersonRegistered = personCorrelator.registerUserForSync(email, "EmailAddress");
            if (isPersonRegistered) {
                pIdAppUidMap.put(person.getPersonID(), email);
                registeredKeyValuePair = new Pair<>("EmailAddressGroup", email);
                personsAlsoInLdap.put(person.getPersonID(), registeredKeyValuePair);
            }
            LOGGER.logBuilderInfo("Registration with EMAIL ADDRESS ", email, "  is :-",
                    isPersonRegistered);
        } else {
            // Phones are tried only when no email was found at all; an email that exists but fails
            // to register goes straight to the SMGR login name.
            List<com.jaltatia.acs.domain.ContactPhoneData> listOfPhoneData = person.getContactPhoneData();
            if (!listOfPhoneData.isEmpty()) {
                for (com.jaltatia.acs.domain.ContactPhoneData cData : listOfPhoneData) {
                    String phoneNumber = cData.getPhoneNumber();
                    // Only phones of type Work are tried, and the loop stops at the first one that
                    // registers.
                    if (phoneNumber != null && "Work".equalsIgnoreCase(cData.getType())) {
                        isPersonRegistered = personCorrelator.registerUserForSync(phoneNumber,
                                "BusinessPhone");
                        LOGGER.logBuilderInfo("Registration with Phone Number ", phoneNumber, " is :-",
                                isPersonRegistered);
                        if (isPersonRegistered) {
                            pIdAppUidMap.put(person.getPersonID(), phoneNumber);
                            registeredKeyValuePair = new Pair<>("BusinessPhoneGroup",
                                    phoneNumber);
                            personsAlsoInLdap.put(person.getPersonID(), registeredKeyValuePair);
                            break;
                        }
                    }
                }
            }
        }
        // The SMGR login name is the last attempt; when it is empty too the person stays
        // unregistered and becomes private.
        if (!isPersonRegistered) {
            String smgrLoginName = person.getSmgrLoginName();
            LOGGER.logBuilderInfo(" SMGR Login name returned : ", smgrLoginName);
            if (!CommonUtils.isStringNullOrEmpty(smgrLoginName)) {
                isPersonRegistered = personCorrelator
                        .registerUserForSync(smgrLoginName, "SMGRLoginname");
                if (isPersonRegistered) {
                    pIdAppUidMap.put(person.getPersonID(), smgrLoginName);
                    registeredKeyValuePair = new Pair<>("SMGRLoginname", smgrLoginName);
                    personsAlsoInLdap.put(person.getPersonID(), registeredKeyValuePair);
                }
                LOGGER.logBuilderInfo("Registration with SMGR LOGIN NAME:", smgrLoginName, " is :-",
                        isPersonRegistered);
            } else {
                LOGGER.logBuilderInfo(" Could not get smgrLoginName , smgrLoginName - ", smgrLoginName, " PpmAddress :", person.getPpmAddress());
            }
        }
        return isPersonRegistered;
    }

    /**
     * Given a Person object, try to find the matching stored Person of the user using contact identifier or work
     * phone number
     * 
     * @param userId
     * @param p : for whom matching person is searched
     * @return
     * @throws CEException
     */
    private Person findExistingPerson(Long userId, Person p) throws CEException {
        // Tries the contact identifier first and takes the first person the DAO returns; only when
        // that finds nothing and the person has phone net ids is the work phone lookup tried.
        Person existingPerson = null;

        if (!CommonUtils.isStringNullOrEmpty(p.getContactIdentifier())) {
            List<Person> persons = personDAO.findPersonByContactIdentifier(userId, p.getContactIdentifier());
            if (!CommonUtils.isCollectionNullOrEmpty(persons)) {
                existingPerson = persons.get(0);
            }
        }

        // If existing person is not found and person contains phone numbers, find the
        // person with matching workPhoneNum.
        if (null == existingPerson && null != p.getNetIDsByCategory(DirectoryConstants.NETID_CAT_PHONENUMBER)
                && p.getNetIDsByCategory(DirectoryConstants.NETID_CAT_PHONENUMBER).length > 0) {
            existingPerson = findExistingPersonByWorkPhoneNumber(userId, p);
        }

        return existingPerson;
    }

    /**
     * @param userId
     * @param p
     * @return
     * @throws CEException
     */
    private Person findExistingPersonByWorkPhoneNumber(Long userId, Person p) throws CEException {
        // Collects the PPM person's Work phone net ids, asks the DAO for candidate persons, then
        // returns the first candidate with a Work phone net id exactly equal to one of them,
        // checking the PPM numbers in order.
        List<NetID> phoneNetIds = new ArrayList<>();
        for (NetID netid : p.getNetIDs()) {
            if (netid.getCategory() == DirectoryConstants.NETID_CAT_PHONENUMBER && "Work".equalsIgnoreCase(netid.getSubCatergory())) {
                LOGGER.logBuilderFinest("findExistingPersonByPhoneNumber : ", netid.getCategory(), " : ",
                        netid.getSubCatergory());
                phoneNetIds.add(netid);
            }
        }

        List<Person> persons = personDAO.findPersons(userId, phoneNetIds);

        Person existingPerson = null;
        if (!CommonUtils.isCollectionNullOrEmpty(persons)) {
            for (NetID phoneNetId : phoneNetIds) {
                String workPhoneNumberOfPPMPerson = phoneNetId.getValue();
                if (!CommonUtils.isStringNullOrEmpty(workPhoneNumberOfPPMPerson)) {
                    for (Person person : persons) {
                        for (NetID netid : person.getNetIDs()) {
                            if (netid.getCategory() == DirectoryConstants.NETID_CAT_PHONENUMBER
                                    && "Work".equalsIgnoreCase(netid.getSubCatergory())) {
                                String phoneNumber = netid.getValue();
                                if (!CommonUtils.isStringNullOrEmpty(phoneNumber)
                                        && phoneNumber.equals(workPhoneNumberOfPPMPerson)) {
                                    existingPerson = person;
                                    LOGGER.logBuilderFinest("Matching work phone number found : ",
                                            phoneNumber, " in person : ", person);
                                    break;
                                }
                            }
                        }
                        if (null != existingPerson) {
                            return existingPerson;
                        }
                    }
                    if (null != existingPerson) {
                        return existingPerson;
                    }
                }
            }
        }
        return existingPerson;
    }

    /**
     * Mutates the PPM person in place so it carries the stored person's id, and returns the same
     * object.
     */
    private Person updatePersonId(Person p, Person existingPerson) {
        p.setPersonID(existingPerson.getPersonID());
        return p;
    }

    /**
     * Read the earlier PPM DRS sync time. This will help us find the users who are updated
     * after this
     * 
     * @return
     */
    private long getEarlierSyncDateValue() {
        // Any read failure returns zero, which the caller treats as no earlier time and so skips
        // the changed-users query.
        long earlierSyncTime = 0;
        try {
            earlierSyncTime = syncTimeDAO.findSyncTimeLongByType(PPM_DRS_SYNC_TYPE);
        } catch (CommonDataStoreException e1) {
            LOGGER.logException(e1, "Error getting last PPM DRS Sync Time. Sync Returning 0 ", e1);
            return earlierSyncTime;
        }
        LOGGER.logBuilderFine("earlierSyncTime ", earlierSyncTime);

        if (earlierSyncTime == 0) {
            LOGGER.info("Last Sync time is zero. Initialiaing first PPM DRS Sync");

        }
        return earlierSyncTime;
    }

    /**
     * Writes the record for one sync type with the user count, status and the time the run began.
     */
    private void saveSyncStatus(long updatedUsers, DRSUtils.SYNCSTATUS status, long syncTime, String syncType)
            throws CommonDataStoreException {
        LOGGER.logBuilderFine("saveSyncStatus", updatedUsers, ":", status, ":", syncTime);
        SyncTime t = new SyncTime();
        t.setLastSyncCount(updatedUsers);
        t.setLastSyncStatus(status.toString());
        t.setLastSyncTime(syncTime);
        t.setSyncType(syncType);
        syncTimeDAO.save(t);
    }

    /**
     * Maps email to user id over every user; users without an email are left out, a repeated email
     * keeps the later user, and null is returned when loading users fails.
     */
    public Map<String, Long> getPPMIdUserEmailMap() {

        List<Long> userIdList;
        Collection<User> userList;
        try {
            userIdList = userDAO.getAllUserIds();

            userList = userDAO.get(userIdList);
        } catch (CEException e) {
            LOGGER.logException(e, "Error getting users details : ", e);
            return null;
        }

        Map<String, Long> userEmailIdMap = new HashMap<String, Long>();
        if (!CommonUtils.isCollectionNullOrEmpty(userList)) {
            for (User u : userList) {
                if (u.getEmail() != null) {
                    userEmailIdMap.put(u.getEmail(), u.getUserID());
                }
            }
        }
        LOGGER.logBuilderFine("getPPMIdUserEmailMap Exit : ", userEmailIdMap);
        return userEmailIdMap;
    }

    /**
     * Only NEW, FAILED and REPAIR are queried; any other status logs a warning and returns an
     * empty set, and a null status throws IllegalArgumentException.
     */
    public Set<Long> getUsersBasedOnPPMSyncStatus(PPMSyncStatus ppmSyncStatus) throws CEException {
        if (null == ppmSyncStatus) {
            throw new IllegalArgumentException("getUsersBasedOnPPMSyncStatus: ppmSyncStatus cannot be null");
        }
        LOGGER.logBuilderFinest("Getting all users based on PPM sync status : ", ppmSyncStatus.name());

        Set<Long> userIds = new HashSet<>();
        Map<Long, Long> users = null;
        try {

            switch (ppmSyncStatus) {
            case NEW:
                users = userDAO.getNewlyAddUsers();
                break;
            case FAILED:
                users = userDAO.getFailedUsers();
                break;
            case REPAIR:
                users = userDAO.getNighlyRepairUsers();
                break;
            default:
                LOGGER.logBuilderWarn("Unknown PPMSyncStatus value supplied in getUsersBasedOnPPMSyncStatus!!",
                        ppmSyncStatus.name());
            break;

            }
            if (!CommonUtils.isMapNullOrEmpty(users)) {
                // The user ids are the values of the DAO's map, not its keys.
                userIds.addAll(users.values());
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Unable to get User Ids: ", e);
            throw e;
        }
        LOGGER.logBuilderFine("getUsersBasedOnPPMSyncStatus Exit : ", userIds);
        return userIds;
    }

    /**
     * Until this is called, notify sends nothing and only logs a warning.
     */
    public void setNotificationProcessor(ACSNotificationProcessor<ContactStateChangeNotification> notificationProcessor) {
        contactNotificationProcessor = notificationProcessor;
    }


    /**
     * For each CS user with pending community entries, inserts IN_PROGRESS rows for every live
     * node, then either copies the user's contacts from the old keyspace to the new one or, when
     * both keyspaces are the same, simply clears the entries; rows are deleted or marked COMPLETE
     * when the user is finished.
     */
    public void processUserCommunityMovements() throws DRSSyncException {

        LOGGER.fine("Starting User Community Movement Sync...");

        try {
            // Taken once, so every user in the run is compared against the same time and every row
            // gets the same time.
            long userCommunitySyncTime = System.currentTimeMillis();

            ClusterStore clusterStore = (ClusterStore) AcsContext.getBean(CLUSTER_STORE);
            Set<ClusterServer> liveNodes = clusterStore.getLiveServers("ACS");
            String singletonServerId = clusterStore.getSingletonToken(PPM_SYNC_SVC);
            LOGGER.logBuilderFinest("Singleton token server id :", singletonServerId);

            // Maps each CS user id to its pending movement entries, whose unique ids are later
            // used to delete them.
            Map<Long, List<KeySpaceInfo>> userKeyspacesInfo = drsDAO.findUserCommunityInfo();
            List<Long> userIdsSynced = new ArrayList<Long>();

            if (!CommonUtils.isMapNullOrEmpty(userKeyspacesInfo)) {

                for (Map.Entry<Long, List<KeySpaceInfo>> entry : userKeyspacesInfo.entrySet()) {

                    // A non-positive result means there is no local user, in which case the user's
                    // entries are deleted without any move.
                    long userId = userDAO.getUserIdByCSUserId(entry.getKey());
                    List<KeySpaceInfo> userKeyspaces = entry.getValue();
                    // The age check uses the first entry's timestamp; the old keyspace comes from
                    // the first entry and the new one from the last, so several pending moves
                    // collapse into one move from the earliest old to the latest new.
                    long timestamp = userKeyspaces.get(0).getTimestamp();
                    List<Long> uniqueIds = userKeyspaces.stream().map(KeySpaceInfo::getUniqueId)
                            .collect(Collectors.toList());

                    if (userId > 0) {
                        // The difference is truncated to whole minutes; for example, 150000 ms
                        // gives 2, which is not above 2 and is skipped, while 180000 ms gives 3
                        // and is processed.
                        if (TimeUnit.MILLISECONDS.toMinutes(userCommunitySyncTime - timestamp) > USER_COMMUNITY_MOVEMENT_AUDIT_DELAY_IN_MINUTES) {

                            List<Long> oldAsmInstances = userKeyspaces.get(0).getOldAsmInstances();
                            List<Long> newAsmInstances = userKeyspaces.get(userKeyspaces.size() - 1).getNewAsmInstances();
                            String oldKeyspace = KeyspaceNameResolverFactory.getKeyspaceNameResolver().getKeyspaceNameFromAsmInstances(oldAsmInstances);
                            String newKeyspace = KeyspaceNameResolverFactory.getKeyspaceNameResolver().getKeyspaceNameFromAsmInstances(newAsmInstances);
                            LOGGER.logBuilderFine("processUserCommunityMovements: old keyspace : ", oldKeyspace);
                            LOGGER.logBuilderFine("processUserCommunityMovements: new keyspace : ", newKeyspace);

                            // When either keyspace name cannot be resolved, nothing is written or
                            // deleted for this user and the entries remain for a later run.
                            if (!CommonUtils.isStringNullOrEmpty(oldKeyspace) && !CommonUtils.isStringNullOrEmpty(newKeyspace)) {
                                List<UserCommunityData> userCommDataList = new ArrayList<UserCommunityData>();
                                List<UserCommunityDataKey> allNodeUserCommMoveDataKeys = new ArrayList<UserCommunityDataKey>();

                                List<UserCommunityDataKey> singletonNodeUserCommMoveDataKey = new ArrayList<UserCommunityDataKey>(1);
                                List<UserCommunityDataKey> nonSingletonNodeUserCommMoveDataKeys = new ArrayList<UserCommunityDataKey>();


                                // Without live nodes the row and key lists stay empty, so the
                                // inserts, deletes and status updates below receive empty lists.
                                if (CommonUtils.isCollectionNotNullOrEmpty(liveNodes)) {
                                    populateUserCommunityMoveKeys(liveNodes, singletonServerId, entry, userId, userKeyspaces, userCommDataList,
                                            allNodeUserCommMoveDataKeys, singletonNodeUserCommMoveDataKey, nonSingletonNodeUserCommMoveDataKeys,
                                            userCommunitySyncTime);
                                }

                                // Different keyspaces mean contacts must be copied; equal ones
                                // only need their rows recorded and their entries cleared.
                                if (!oldKeyspace.equals(newKeyspace)) {
                                    processCommunityChangeData(userIdsSynced, entry, userId, uniqueIds, oldKeyspace, newKeyspace, userCommDataList,
                                            singletonNodeUserCommMoveDataKey, nonSingletonNodeUserCommMoveDataKeys);

                                } else {
                                    userCommunityDAO.insertUserCommunityData(userCommDataList);
                                    processSameKeyspaceEvents(userId, uniqueIds, singletonNodeUserCommMoveDataKey, nonSingletonNodeUserCommMoveDataKeys);
                                }
                            }
                        } else {
                            LOGGER.logBuilderFine(
                                    "User skipped due to time delay (2 mins) requirement and will be picked up in the next possible run: user Id : ",
                                    userId);
                        }
                    } else {
                        LOGGER.logBuilderFinest("csuserid ", entry.getKey(), " is not a aads user as userid is ", userId, " so deleting all entries from postgress",
                                uniqueIds);
                        drsDAO.deleteUserCommunities(uniqueIds);
                    }
                }
            } else {
                LOGGER.logBuilderFine("No user community movements found....");
            }

            // The saved count covers only users whose contacts were actually moved in this run.
            saveSyncStatus(userIdsSynced.size(), DRSUtils.SYNCSTATUS.SUCCESS, userCommunitySyncTime, USER_COMMUNITY_SYNC_TYPE);
            if (CommonUtils.isCollectionNotNullOrEmpty(userIdsSynced)) {
                LOGGER.logBuilderInfo("Number of user processed for community movement are : ", userIdsSynced.size());
            }

        } catch (CommonDataStoreException | CEException | IOException e) {
            // Any failure stops the remaining users and no status record is saved for this run.
            LOGGER.logException(e, "Error in getting updated users", e);
            throw new DRSSyncException(e.getMessage(), e);
        }
    }

    /**
     * @param userIdsSynced
     * @param entry
     * @param userId
     * @param uniqueIds
     * @param oldKeyspace
     * @param newKeyspace
     * @param userCommDataList
     * @param singletonNodeUserCommMoveDataKey
     * @param nonSingletonNodeUserCommMoveDataKeys
     * @throws CommonDataStoreException
     * @throws CEException
     * @throws IOException
     */
    private void processCommunityChangeData(List<Long> userIdsSynced, Map.Entry<Long, List<KeySpaceInfo>> entry, long userId,
            List<Long> uniqueIds, String oldKeyspace, String newKeyspace, List<UserCommunityData> userCommDataList,
            List<UserCommunityDataKey> singletonNodeUserCommMoveDataKey, List<UserCommunityDataKey> nonSingletonNodeUserCommMoveDataKeys)
                    throws CommonDataStoreException, CEException, IOException {

        // Move the user's contacts from the old keyspace to the new one when both keyspaces exist
        LOGGER.logBuilderFinest("processUserCommunityMovements : uniqueIds : ", uniqueIds);
        LOGGER.logBuilderFinest("Inserting data for csuserId -  ", entry.getKey(), "  : number of rows :   ", userCommDataList.size());
        // Rows are inserted as IN_PROGRESS before the move, so if the move fails they remain
        // IN_PROGRESS.
        userCommunityDAO.insertUserCommunityData(userCommDataList);

        // If the new keyspace is missing, nothing else happens and the entries stay for a later
        // run; if the old keyspace is missing, the entries are dropped, the rows are finished and
        // the user is not counted as synced.
        if (userDAO.checkIfUserKeyspaceExists(oldKeyspace)) {
            if (userDAO.checkIfUserKeyspaceExists(newKeyspace)) {
                //below code should be transactional
                contactDAO.moveUserContacts(userId, oldKeyspace, newKeyspace);
                // Old contacts are deleted only after the copy returns, so a failed copy leaves
                // them in the old keyspace.
                contactDAO.deleteAllContacts(userId, oldKeyspace);
                drsDAO.deleteUserCommunities(uniqueIds);
                LOGGER.logBuilderFinest("Singleton node user community movement dataKey to be deleted ", singletonNodeUserCommMoveDataKey);
                LOGGER.logBuilderFinest("Non singleton nodes marked as 'COMPLETE' for user community movemet : ", nonSingletonNodeUserCommMoveDataKeys);
                userCommunityDAO.deleteUserCommunityData(singletonNodeUserCommMoveDataKey);
                userCommunityDAO.updateUserCommunityStatus(nonSingletonNodeUserCommMoveDataKeys, STATUS_COMPLETE);
                // Only a completed copy adds the user to the count saved for this run.
                userIdsSynced.add(userId);
            } else {
                LOGGER.logBuilderFine(
                        "Can't move user's data as the new keyspace is not existing, so skipping the user for the current run : userId : ",
                        userId);
            }
        } else {
            LOGGER.logBuilderFine("Old keyspace doesn't exist, user will be skipped and user community movement entries deleted:", userId);
            drsDAO.deleteUserCommunities(uniqueIds);
            LOGGER.logBuilderFinest("singletonNodeUserCommMoveDataKey to be removed : ", singletonNodeUserCommMoveDataKey);
            LOGGER.logBuilderInfo("nonSingletonNodeUserCommMoveDataKeys to be updated as complete :", nonSingletonNodeUserCommMoveDataKeys);
            userCommunityDAO.deleteUserCommunityData(singletonNodeUserCommMoveDataKey);
            userCommunityDAO.updateUserCommunityStatus(nonSingletonNodeUserCommMoveDataKeys, STATUS_COMPLETE);
        }
    }

    /**
     * @param userId
     * @param uniqueIds
     * @param singletonNodeUserCommMoveDataKey
     * @param nonSingletonNodeUserCommMoveDataKeys
     * @throws CommonDataStoreException
     * @throws IOException
     * @throws CEException
     */
    private void processSameKeyspaceEvents(long userId, List<Long> uniqueIds,
            List<UserCommunityDataKey> singletonNodeUserCommMoveDataKey, List<UserCommunityDataKey> nonSingletonNodeUserCommMoveDataKeys)
                    throws CommonDataStoreException, IOException, CEException {

        // No copy is needed, so the entries are deleted straight away and the node rows inserted
        // by the caller are finished the same way as after a move.
        drsDAO.deleteUserCommunities(uniqueIds);
        LOGGER.logBuilderFinest("old and new keyspaces are same so marking singletonNodeUserCommMoveDataKey is to be removed : ",
                singletonNodeUserCommMoveDataKey);
        LOGGER.logBuilderInfo("old and new keyspaces are same so nonSingletonNodeUserCommMoveDataKeys to be updated as complete :",
                nonSingletonNodeUserCommMoveDataKeys);
        userCommunityDAO.deleteUserCommunityData(singletonNodeUserCommMoveDataKey);
        userCommunityDAO.updateUserCommunityStatus(nonSingletonNodeUserCommMoveDataKeys, STATUS_COMPLETE);

        LOGGER.logBuilderFine("No user community movement to be done, as old and new keyspaces are same : userId : ", userId);
    }

    /**
     * @param liveNodes
     * @param singletonServerId
     * @param entry
     * @param userId
     * @param userKeyspaces
     * @param userCommDataList
     * @param allNodeUserCommMoveDataKeys
     * @param singletonNodeUserCommMoveDataKey
     * @param nonSingletonNodeUserCommMoveDataKeys
     * @param userCommunitySyncTime
     */
    private void populateUserCommunityMoveKeys(Set<ClusterServer> liveNodes, String singletonServerId, Map.Entry<Long, List<KeySpaceInfo>> entry,
            long userId, List<KeySpaceInfo> userKeyspaces, List<UserCommunityData> userCommDataList,
            List<UserCommunityDataKey> allNodeUserCommMoveDataKeys, List<UserCommunityDataKey> singletonNodeUserCommMoveDataKey,
            List<UserCommunityDataKey> nonSingletonNodeUserCommMoveDataKeys, long userCommunitySyncTime) {

        // Builds one IN_PROGRESS row per live node carrying the CS user id, user id, run time and
        // number of pending entries, and sorts each node's key by whether its id equals the
        // singleton holder, compared case-insensitively; for example, nodes A, B and C with B as
        // holder give singleton [B] and non-singleton [A, C].
        for (ClusterServer node : liveNodes) {
            userCommDataList.add(
                    new UserCommunityData(node.getServerId(), entry.getKey(), userId, STATUS_INPROGRESS, userCommunitySyncTime, userKeyspaces.size()));
            allNodeUserCommMoveDataKeys.add(new UserCommunityDataKey(node.getServerId(), entry.getKey()));
            if (singletonServerId.equalsIgnoreCase(node.getServerId())) {
                singletonNodeUserCommMoveDataKey.add(new UserCommunityDataKey(node.getServerId(), entry.getKey()));
            } else {
                nonSingletonNodeUserCommMoveDataKeys.add(new UserCommunityDataKey(node.getServerId(), entry.getKey()));
            }
        }
    }
}
