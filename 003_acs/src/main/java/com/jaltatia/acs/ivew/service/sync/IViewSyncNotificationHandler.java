/*
 * Reacts to iView notifications by keeping the history datastore's caches and stored data in step
 * with user, organization and global settings changes. Cache updates run on every node that
 * receives a notification. Deleting users of removed organizations and starting an incremental
 * sync run only where singletonHolder reports this node as the singleton. One organization-updated
 * notification passes through two checks: the deletion block and the settings invalidation at the
 * end. Failures from the datastore deletes, the sync and the resync scheduling are logged and not
 * rethrown.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.iview.listener.NotificationListener;
import com.radvision.icm.xmlapi.sd.bindings.GlobalSettingsUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.OrganizationUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.SystemRestoredNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.UserType;
import com.radvision.icm.xmlapi.sd.bindings.UserUpdatedNotificationElement;

public class IViewSyncNotificationHandler implements NotificationListener {

    private static final Logger LOGGER = LoggerManager.getLogger(IViewSyncNotificationHandler.class.getName());
    private final IViewSyncService iViewSyncService;
    private final SingletonHolder singletonHolder;
    private final IViewHistoryDatastore iViewHistoryDatastore;

    public IViewSyncNotificationHandler(IViewSyncService iViewSyncService, SingletonHolder singletonHolder,
            IViewHistoryDatastore iViewHistoryDatastore) {
        this.iViewSyncService = iViewSyncService;
        this.singletonHolder = singletonHolder;
        this.iViewHistoryDatastore = iViewHistoryDatastore;
    }

    @Override
    public void processNotification(Object notification) {
        if (notification instanceof OrganizationUpdatedNotificationElement && singletonHolder.isSingleton()) {
            OrganizationUpdatedNotificationElement orgUpdatedNotification = (OrganizationUpdatedNotificationElement) notification;
            // Delete iview users from deleted organizations
            for (String deletedOrganizationID : orgUpdatedNotification.getDeletedOrganizationIDs()) {
                // Each deleted organization is handled in its own try, so one failing delete is
                // logged and the loop goes on to the next ID; the snapshot timestamp is passed
                // along with every delete.
                try {
                    iViewHistoryDatastore.deleteUsersFromOrganization(deletedOrganizationID, orgUpdatedNotification.getSnapshotTimestamp());
                } catch (Exception e) {
                    LOGGER.warn("Unable to delete users for deleted organization " + deletedOrganizationID, e);
                }
            }
        }

        if (notification instanceof UserUpdatedNotificationElement) {
            UserUpdatedNotificationElement updateNotification = (UserUpdatedNotificationElement) notification;
            if (updateNotification.isAllUser()) {
                // A null user ID is passed when the notification covers all users of the
                // organization; otherwise the cache is invalidated once per listed user.
                iViewHistoryDatastore.invalidateCache(updateNotification.getOrganization(), null);
            } else {
                for (UserType user : updateNotification.getUsers()) {
                    iViewHistoryDatastore.invalidateCache(updateNotification.getOrganization(), user.getEntityID());
                }
            }
            // The sync runs after the cache invalidation above, and only on the singleton node, so
            // other nodes only invalidate their caches.
            if (singletonHolder.isSingleton()) {
                try {
                    LOGGER.fine("Start process notification");
                    iViewSyncService.doIncrementalSync();
                } catch (CEException e) {
                    LOGGER.logException(e, new Object[] { "Error user sync", e });
                }
            }
        }
        // This chain is separate from the checks above, so an organization update reaches it too,
        // and its global settings are invalidated on every node, not only the singleton.
        if (notification instanceof OrganizationUpdatedNotificationElement) {
            iViewHistoryDatastore.invalidateGlobalSettings(((OrganizationUpdatedNotificationElement) notification).getOrganization());
        } else if (notification instanceof GlobalSettingsUpdatedNotificationElement) {
            GlobalSettingsUpdatedNotificationElement n = (GlobalSettingsUpdatedNotificationElement) notification;
            iViewHistoryDatastore.setiViewGlobalSettings(n.getOrganization(), n.getSettings());
        } else if (notification instanceof SystemRestoredNotificationElement) {
            try {
                LOGGER.info("The database was restored on iView, scheduling cache reset");
                iViewSyncService.scheduleCacheResync();
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, new Object[]{"Error happened during cache reset", e});
            }
        }
    }
}
