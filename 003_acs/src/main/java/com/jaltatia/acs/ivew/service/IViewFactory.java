package com.jaltatia.acs.ivew.service;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ivew.service.sync.IViewHistoryDatastore;
import com.jaltatia.acs.ivew.service.sync.IViewLuceneDao;
import com.jaltatia.acs.ivew.service.sync.IViewSyncService;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.IViewDataStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Factory for creating iView Synchronization services  and utils.
 */
public class IViewFactory {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(IViewFactory.class.getName());

    /**
     * IViewLuceneDao instance.
     */
    private static volatile IViewLuceneDao iViewLuceneDao;

     /**
     * IViewSyncService instance.
     */
    private static volatile IViewSyncService iViewSyncService;

    /**
     * IViewSearchService instance.
     */
    private static volatile IViewSearchService iViewService;

    /**
     * IViewHistoryDatastore instance.
     */
    private static volatile IViewHistoryDatastore iViewHistoryDatastore;


    private IViewFactory() {
    }

    /**
     * Returns the shared IViewDao instance, creating it on first use; null when not on AAWG or AADS.
     */
    public static synchronized Object getIViewDao() {
        //IViewLuceneDao should be available only on AAWG or on AADS
        if (iViewLuceneDao == null) {
            // When neither check passes the field stays null, so every later call repeats the
            // deployment check.
            if (AADSUtils.isCsaDeployment() || AADSUtils.isAADSInstall()) {
                iViewLuceneDao = new IViewLuceneDao();
            }
        }
        return iViewLuceneDao;
    }

    /**
     * Returns the shared IViewHistoryDatastore instance, creating it on first use.
     */
    public static synchronized Object getHistoryDatastore(SessionFactory sessionFactory) {
        // The sessionFactory only matters on the first call, and later calls return the existing
        // instance and ignore their argument.
        if (iViewHistoryDatastore == null) {
                iViewHistoryDatastore = new IViewHistoryDatastore(sessionFactory);
        }
        return iViewHistoryDatastore;
    }

    /**
     * Returns the shared IViewSyncService instance, creating and initializing it on first use
     * on AAWG or AADS; null otherwise.
     *
     * @throws CEException
     */
    public static synchronized Object getIViewSyncService(final ClusterStore clusterStore,
            final SessionFactory sessionFactory, final IViewLuceneDao iViewLuceneDao, final IViewHistoryDatastore iViewHistoryDatastore)
            throws CEException {
        // The arguments are used only when the service is first created, and once set the same
        // instance is returned whatever is passed.
        if (iViewSyncService == null) {
            if (!AADSUtils.isCsaDeployment() && !AADSUtils.isAADSInstall()) {
                LOGGER.warn("iView synchronization is disabled, skipping IViewSyncService instantiation");
            } else {
                IViewSyncService service = new IViewSyncService(iViewHistoryDatastore, clusterStore, iViewLuceneDao, sessionFactory);
                service.init();
                iViewSyncService = service;
                LOGGER.info("IViewSyncService deployed");
            }
        }
        return iViewSyncService;
    }

    /**
     * Returns the shared IViewSearchService, which is created only on AAWG or AADS, and is null
     * elsewhere or when construction throws CEException.
     */
    public static synchronized Object getIViewSearchService(final IViewLuceneDao iViewDao, final IViewDataStore cfgDao , final IViewHistoryDatastore iViewHistoryDatastore) {
        if (iViewService == null) {
            try {
                if (!AADSUtils.isCsaDeployment() && !AADSUtils.isAADSInstall()) {
                    LOGGER.warn("iView synchronization is disabled since it's deployed on AMM");
                } else {
                    iViewService = new IViewSearchService(iViewDao,  iViewHistoryDatastore);
                    LOGGER.info("IViewSearchService is enabled and deployed on AAWG or AADS");
                }
            } catch (CEException e) {
                // The exception is logged, not rethrown, and the field stays null, so a later call
                // tries construction again.
                LOGGER.logException(e, "Unable to instantiate IViewSearchService: ", e.getMessage());
            }
        }
        return iViewService;
    }
}
