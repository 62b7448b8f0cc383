/*
 * Keeps a local store of iView users in step with the iView server by asking it, organization by
 * organization, for every change since the last saved snapshot timestamp. `init` starts the
 * cluster audits, registers a listener for iView change notifications and starts polling the
 * Cassandra config table for the iView address. `doIncrementalSync` sends one user-list request
 * per organization and waits on a latch until each organization's last response block or error has
 * arrived. Shared state is the history datastore, the proxy and the singleton holder; cache
 * clearing happens only while this node's singleton holder reports it holds the singleton.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.auth.factory.IViewAuthenticatorFactory;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.admin.SingletonTokenAudit;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.dto.IViewParms;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.notifications.RecurringQuery;
import com.jaltatia.iview.config.IViewNotification;
import com.jaltatia.iview.listener.IViewLifecycleListener;
import com.jaltatia.iview.service.IViewXMLProxyAPI;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.jaltatia.iview.service.RetrieveUserListResponseListener;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.google.common.collect.Sets;
import com.radvision.icm.xmlapi.extensions.bindings.OrganizationType;
import com.radvision.icm.xmlapi.sd.bindings.OperationResultType;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.UserQueryType;
import com.radvision.icm.xmlapi.sd.bindings.UserType;
import com.radvision.iview.xmlservice.client.exception.IViewException;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Incremental user synchronization service for {@link IViewXMLProxyAPI}
 */
public class IViewSyncService {
    private static final Logger LOGGER = LoggerManager.getLogger(IViewSyncService.class.getName());

    /**
     * Read in milliseconds from a system property; the default is one minute (60000 ms), and it
     * sets how often the address row is re-read.
     */
    private static final long POLL_INTERVAL = Long.getLong("com.jaltatia.acs.iview.sync.address-change-poll-interval", TimeUnit.MINUTES.toMillis(1));
    /**
     * Counted in hours by `doIncrementalSync`, so the default of 12 bounds one full sync at twelve
     * hours of waiting.
     */
    private static final int SYNC_TIMEOUT = Integer.getInteger("com.jaltatia.acs.iview.sync.timeout", 12);

    /**
     * A response holding only this login with an empty e-mail, and no deletions, is not applied to
     * the store.
     */
    private static final String DEFAULT_IVIEW_ADMIN_LOGIN = "admin";

    /**
     * Two threads serve the recurring iView address query started in `init`.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2, new CasThreadFactory("acs-iView-address-poll-thread"));

    private final IViewHistoryDatastore iViewHistoryDatastore;
    private final IViewXMLProxyAPI iViewXMLProxyAPI;
    private final ClusterStore clusterStore;
    private final SingletonHolder singletonHolder;
    private final IViewLuceneDao luceneDao;
    private final SessionFactory sessionFactory;

    /**
     * Gets the proxy from its process-wide instance and creates a fresh singleton holder; a
     * failure to get the proxy is rethrown as `CEException` with code 3000009.
     */
    public IViewSyncService(IViewHistoryDatastore iViewHistoryDatastore, ClusterStore clusterStore, IViewLuceneDao luceneDao, SessionFactory sessionFactory) throws CEException {
        this.iViewHistoryDatastore = iViewHistoryDatastore;
        this.clusterStore = clusterStore;
        this.luceneDao = luceneDao;
        this.sessionFactory = sessionFactory;
        singletonHolder = new SingletonHolder();

        try {
            iViewXMLProxyAPI = IViewXMLProxyAPIImpl.getInstance();
        } catch (IViewException e) {
            throw new CEException(Error_CE.ERROR_CE_3000009, "Unable to get iView proxy", e);
        }
    }

    /**
     * Takes every collaborator from the caller, including the proxy and singleton holder, so
     * nothing is looked up here.
     */
    public IViewSyncService(IViewHistoryDatastore iViewHistoryDatastore, IViewXMLProxyAPI iViewXMLProxyAPI, ClusterStore clusterStore,
            SingletonHolder singletonHolder, IViewLuceneDao luceneDao, SessionFactory sessionFactory) {
        this.iViewHistoryDatastore = iViewHistoryDatastore;
        this.iViewXMLProxyAPI = iViewXMLProxyAPI;
        this.clusterStore = clusterStore;
        this.singletonHolder = singletonHolder;
        this.luceneDao = luceneDao;
        this.sessionFactory = sessionFactory;
    }

    /**
     * Returns true only when there are no deleted IDs and exactly one user, whose login is "admin"
     * and whose e-mail is empty. For example, one admin user with e-mail "" and an empty deleted
     * list is skipped, while the same user alongside one deleted ID is applied. Any other list
     * size returns false.
     */
    public static boolean isNeedToSkipUpdate(List<UserType> users, Collection<String> deletedUserIDs) {
        if (deletedUserIDs.isEmpty() && users.size() == 1) {
            UserType userType = users.get(0);
            if (DEFAULT_IVIEW_ADMIN_LOGIN.equals(userType.getLoginID()) && userType.getEMailAddress().isEmpty()) {
                LOGGER.warn("Only default admin presents in user list, skipping update");
                return true;
            }
            return false;
        }
        return false;
    }

    public void init() {
        // Runs before the audits are scheduled, so a pending resync flag clears the users table
        // before any sync audit can write to it.
        resetIViewCachesIfNecessary();
        AuditManager auditManager = new AuditManager();
        String serverId = System.getProperty("com.jaltatia.acs.server.uuid", "localUUID");
        LOGGER.logBuilderFine("IView sync serverId: ", serverId);
        // The token audit and the user-sync audit share `singletonHolder`; this is what makes
        // `isSingleton()` meaningful in the cache reset.
        auditManager.addAndSchedule(new SingletonTokenAudit("iView", serverId, clusterStore, singletonHolder, auditManager));
        auditManager.addAndSchedule(new IViewUserSyncAudit(auditManager, this, singletonHolder));
        auditManager.addAndSchedule(new LuceneIndexUpdateAudit("lucene-index-update=audit", auditManager, luceneDao, iViewHistoryDatastore));

        // Selects the single row of `CAS_Common_Data.iview_config` whose name is the iView address
        // parameter; its `value` column is the address.
        Select.Where statement = QueryBuilder.select().from("CAS_Common_Data", "iview_config").where(QueryBuilder.eq("name", IViewParms.IVIEW_ADDRESS.name()));
        // A missing row maps to a null holder, which the change callback below passes on as a null
        // address.
        Function<Row, IViewLifecycleListener.IViewAddressHolder> rowParser = row -> row == null ? null : new IViewLifecycleListener.IViewAddressHolder(row.getString("value"));

        // Watch for 'iviewaddress' change for the Common data schema and updates iView framework if changed
        initNotificationHandler();

        // The callback receives the previous and current holder each time the polled value
        // changes.
        RecurringQuery<IViewLifecycleListener.IViewAddressHolder> iViewAddressPoller = new RecurringQuery<>(
                statement,
                rowParser,
                scheduledExecutorService,
                POLL_INTERVAL,
                sessionFactory,
                (old, current) -> {

                    try {
                        LOGGER.logBuilderWarn("IView address has been changed in DB. Going to refresh cached data. Old address:", old, ". New address: ", current);
                        // A null old value means this is the first value read since this node
                        // started, so only the proxy address is set and no resync is scheduled.
                        if (old == null) {
                            LOGGER.warn("Skipping cache reset, since it's first update after restart");
                        } else {
                            LOGGER.warn("Clearing iView tables in Cassandra");
                            scheduleCacheResync();
                        }
                        // The proxy is updated in both branches, and is set to null if the row has
                        // gone.
                        iViewXMLProxyAPI.setIviewAddress(current == null ? null : current.getiViewAddress());
                    } catch (CommonDataStoreException e) {
                        LOGGER.logException(e, "Error occurred on cleaning tables during iView address changing: ", e.getMessage());
                    }
                },
                LOGGER
        );
        // Query failures are only logged; the last applied address stays in place.
        iViewAddressPoller.addErrorListener(e -> LOGGER.logException(e, "Failed to set iView address from Cassandra: ", e.getMessage()));
        iViewAddressPoller.startWatching();
    }

    /**
     * Only flags a resync in the datastore; the table is cleared later by
     * `resetIViewCachesIfNecessary` when it sees the flag.
     */
    public void scheduleCacheResync() throws CommonDataStoreException {
        LOGGER.info("Scheduling cache reset");
        iViewHistoryDatastore.scheduleResync();
    }

    private void resyncCassandraCache() throws CommonDataStoreException {
        // Nodes that do not hold the singleton skip the clear, so they leave the shared users
        // table alone.
        if (singletonHolder.isSingleton()) {
            LOGGER.warn("Trying to reset iView cache");
            iViewHistoryDatastore.clearUsersTable();
            LOGGER.logBuilderWarn("Deleting iView data from quick search tables");
            LOGGER.logBuilderInfo("Quick search tables clean up done");
        }
    }

    /**
     * Called from `init` and at the start of every incremental sync. Datastore failures are logged
     * and swallowed, so the sync goes on with the table as it is.
     */
    public void resetIViewCachesIfNecessary() {
        try {
            if (iViewHistoryDatastore.isCassandraResyncRequired()) {
                resyncCassandraCache();
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error occurred on cleaning iView indexes: ", e.getMessage());
        }
    }

    /**
     * Initialize notification handler for currently running iview instance
     */
    public void initNotificationHandler() {

        // One listener, backed by a four-thread pool, serves all four notification kinds and hands
        // each one to the sync notification handler. The thread factory is given the thread that
        // calls this method.
        IViewNotificationListener notificationListener = new IViewNotificationListener(
                Executors.newFixedThreadPool(4,
                        new IViewNotificationListener.IViewThreadFactory(Thread.currentThread())
                ),
                new IViewSyncNotificationHandler(this, singletonHolder, iViewHistoryDatastore)
        );
        iViewXMLProxyAPI.addIViewNotificationListener(IViewNotification.USER_UPDATED_NOTIFICATION, notificationListener);
        iViewXMLProxyAPI.addIViewNotificationListener(IViewNotification.GLOBAL_SETTINGS_UPDATED_NOTIFICATION, notificationListener);
        iViewXMLProxyAPI.addIViewNotificationListener(IViewNotification.ORGANIZATION_UPDATED_NOTIFICATION, notificationListener);
        iViewXMLProxyAPI.addIViewNotificationListener(IViewNotification.SYSTEM_RESTORED_NOTIFICATION, notificationListener);
    }

    /**
     * Incrementally synchronizes user data between iView and cassandra using iView apis
     *
     * @throws CEException in case of some of synchronization task is failed
     */
    public synchronized void doIncrementalSync() throws CEException {
        // `synchronized` makes concurrent callers run one after another, and each run first
        // applies any pending cache reset.
        resetIViewCachesIfNecessary();

        if (!iViewXMLProxyAPI.isConnected()) {
            LOGGER.fine("Skipping global settings update since iView isn't connected");
            return;
        }

        // Runs only when the JVM system property `cleanup-search-index` is "true".
        if (Boolean.getBoolean("cleanup-search-index")) {
            try {
                //remove users of stored organizations that are not in iview anymore
                Set<String> allMemberIds = new HashSet<>(iViewHistoryDatastore.getAllMemberIdsFromDb());
                Set<String> organizationsFromIView = IViewAuthenticatorFactory.getFactory().getOrganizationLookupService().getAllOrganizations()
                        .stream().map(OrganizationType::getMemberId).collect(Collectors.toSet());

                // The difference holds member IDs stored locally but absent from iView's current
                // organization list.
                Sets.SetView<String> deletedOrganizations = Sets.difference(allMemberIds, organizationsFromIView);
                for (String deletedOrganization : deletedOrganizations) {
                    long lastTimestamp = iViewHistoryDatastore.getLastTimestamp(deletedOrganization);
                    // A value of -1 means no sync timestamp is stored for that organization, so
                    // there is nothing to delete.
                    if (lastTimestamp == -1) {
                        continue;
                    }
                    // The cutoff is the start of tomorrow's local date, read as UTC midnight. For
                    // example, on the 10th it is 00:00 UTC on the 11th in epoch milliseconds,
                    // which lies past any stored timestamp from today.
                    iViewHistoryDatastore.deleteUsersFromOrganization(deletedOrganization,
                            LocalDate.now().plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
                }
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Unable to clean up index:", e.toString());
            }
        }

        //try to sync all organizations
        LOGGER.warn("Trying to synchronize iView users");
        final List<String> allMemberIds;
        try {
            allMemberIds = iViewHistoryDatastore.getAllMemberIds();
            int orgCount = allMemberIds.size();
            LOGGER.logBuilderWarn("Total count of organizations is ", orgCount);
            // One count per organization; each one is released by the last response block, an
            // error callback, or a failure while sending the request.
            CountDownLatch iViewSyncLatch = new CountDownLatch(orgCount);

            for (String memberId : allMemberIds) {
                try {
                    RetrieveUserListRequestElement userListRequest = new RetrieveUserListRequestElement();
                    // snapshot time is the time when request was processed. get it from there
                    long lastSyncTimestamp = iViewHistoryDatastore.getLastTimestamp(memberId);
                    // -1 (never synced) is sent as 0, which asks iView for changes since time zero
                    // rather than since a saved snapshot.
                    userListRequest.setSnapshotTimestamp(lastSyncTimestamp != -1 ? lastSyncTimestamp : 0L);
                    userListRequest.setQueryType(UserQueryType.GENERAL);
                    userListRequest.setOrganization(memberId);

                    LOGGER.logBuilderWarn("Trying to get all user updates for memberId:", memberId, ", lastSyncTimestamp: ", lastSyncTimestamp);

                    iViewXMLProxyAPI.retrieveUserList(userListRequest, new RetrieveUserListResponseListener() {
                        // A flag for each organization's listener that turns false for good once
                        // any block fails, via `&=`. The snapshot timestamp is then not saved, and
                        // the next sync asks again from the older timestamp.
                        boolean noErrors = true;

                        @Override
                        public void handleRetrieveUserListResponse(RetrieveUserListResponseElement retrieveUserListResponseElement) {
                            noErrors &= handleUserResponse(memberId, retrieveUserListResponseElement);

                            // Only the block marked last carries the snapshot timestamp that is
                            // saved for the next request.
                            if (retrieveUserListResponseElement.isLastResponseBlock()) {
                                //for each organization, the client has to save the Snapshot Timestamp from the last=true Response Element,
                                //and set it as the Last Snapshot Timestamp value in the next request.
                                iViewSyncLatch.countDown();
                                if (noErrors) {
                                    try {
                                        iViewHistoryDatastore.saveTimestamp(memberId, retrieveUserListResponseElement.getSnapshotTimestamp());
                                    } catch (CommonDataStoreException e) {
                                        LOGGER.error("Unable to save timestamp: " + retrieveUserListResponseElement.getSnapshotTimestamp() + " for organization" + memberId, e);
                                    }
                                }
                            } else {
                                LOGGER.logBuilderFine("RetrieveUserListResponse (id=", retrieveUserListResponseElement.getRequestID(),
                                        ") contains more users. Size of current response", retrieveUserListResponseElement.getUsers().size());
                            }

                        }

                        @Override
                        public void handleError(Exception e, String s) {
                            // A parse or transport error releases this organization's count
                            // without saving any timestamp.
                            iViewSyncLatch.countDown();
                            LOGGER.logException(e, "Unable to parse iView response", e, "Response:", s);
                        }
                    });
                } catch (RuntimeException | IViewException | CommonDataStoreException e) {
                    // A request that fails before it reaches iView must still release its count,
                    // or the wait would last the full timeout.
                    iViewSyncLatch.countDown();
                    LOGGER.logException(e, "Error user sync for memberId" + memberId, e);
                }
            }

            LOGGER.warn("The main sync audit thread is blocked until the synchronization is finished. It may take some time depending on the number of iView users");
            // The boolean result of `await` is not checked. After `SYNC_TIMEOUT` hours the method
            // returns normally even if some organizations have not finished.
            iViewSyncLatch.await(SYNC_TIMEOUT, TimeUnit.HOURS);
            LOGGER.warn("The synchronization is finished");
        } catch (CommonDataStoreException | InterruptedException e) {
            LOGGER.logException(e, "Error user sync", e);
            // Only a failure to read the member IDs or an interrupted wait reaches this point;
            // failures for a single organization were already logged inside the loop.
            throw new CEException(Error_CE.ERROR_CE_3000009, "Error user sync", e);
        }
    }

    /**
     * Returns false when iView reports a non-OK result, when a user update fails, or when a
     * deletion fails; the caller folds this into its `noErrors` flag.
     */
    private boolean handleUserResponse(String memberId, final RetrieveUserListResponseElement userListResponse) {
        try {
            if (!OperationResultType.OK.equals(userListResponse.getReturnValue())) {
                LOGGER.logBuilderError("User retrieve failed for memberId:", memberId, ";reason:", userListResponse.getFailureReason());
                return false;
            }
            LOGGER.logBuilderWarn("Handling RetrieveUserListResponse, total count of users is ", userListResponse.getUsers().size(),
                    " snapshotTime  is", userListResponse.getSnapshotTimestamp());
            if (isNeedToSkipUpdate(userListResponse.getUsers(), userListResponse.getDeletedUserIDs())) {
                // The skipped admin-only block counts as a success, so the snapshot can still be
                // saved.
                return true;
            }
            boolean success = true;
            Long snapshotTimestamp = userListResponse.getSnapshotTimestamp();
            // The first failing user stops the rest of this block, but deletions below are still
            // applied.
            try {
                for (UserType user : userListResponse.getUsers()) {
                    handleUser(snapshotTimestamp, memberId, user);
                }
            } catch (CommonDataStoreException | RuntimeException e) {
                success = false;
                LOGGER.logException(e, "Error during user synchronization ", e.getMessage());
            }

            // Each deleted ID is removed with the block's snapshot timestamp. A failure here jumps
            // to the outer catch and returns false.
            for (String deleteUserId : userListResponse.getDeletedUserIDs()) {
                LOGGER.fine("Finished updating iview users in deleted_users table");
                iViewHistoryDatastore.deleteUser(memberId, deleteUserId, snapshotTimestamp);
            }

            return success;
        } catch (RuntimeException | CommonDataStoreException e) {
            LOGGER.logException(e, "Error during user synchronization: ", e.getMessage());
            return false;
        }
    }

    /**
     * The datastore is given the current wall-clock time; the `timestamp` argument appears only in
     * the log line.
     */
    protected void handleUser(long timestamp, String memberId, UserType userType) throws CommonDataStoreException {
        LOGGER.logBuilderInfo("Building user to update. memberId=", memberId, ", timestamp=", timestamp, ",loginId", userType.getLoginID());
        iViewHistoryDatastore.updateUser(memberId, System.currentTimeMillis(), userType);
    }

    /**
     * Returns null both when the lookup throws and when no user is found. Otherwise it builds a
     * record from the stored e-mail with source "IVIEW".
     */
    private DeletedUser getDeletedUsersInfo(String memberId, String userId) {
        DeletedUser deletedUser;
        UserType user = null;

        try {
            user = iViewHistoryDatastore.getUserByMemberIdUserId(memberId, userId);

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Could not get user by Id in IVIEW");
        }

        if (user != null) {
            deletedUser = new DeletedUser(user.getEMailAddress(), "IVIEW", null);
        } else {
            deletedUser = null;
        }
        return deletedUser;
    }

    /**
     * Reports the proxy's live connection state; `doIncrementalSync` makes the same check before
     * starting a sync.
     */
    public boolean isConnected() {
        return iViewXMLProxyAPI.isConnected();
    }
}
