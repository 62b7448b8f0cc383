/*
 * Bootstraps OAMP on the CAS server, both as a servlet and as a servlet context listener. At class
 * load, the application name resolves APP_ID and a CLF-tagged logger. On servlet init, after the
 * parent's own init, it schedules a cluster singleton-token audit, an LDAP certificate import
 * audit, a keytab merge audit when needed, and a log schedule audit. It then starts a timer that
 * polls every ten seconds until the application controller MBean is registered, and then applies
 * the stored application-interface state and log levels. As a listener, contextInitialized hands
 * registerServer to a task runner with a one-minute interval; registerServer records this node in
 * the cluster store with the hash of a fresh random token and initializes CasServiceImpl with the
 * raw token.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.admin.SingletonTokenAudit;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.InitializationException;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.utils.CompletableTaskRunner;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.ldap.LdapCertificateImportAudit;
import com.jaltatia.cas.ldap.MergeKeytabAudit;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.management.logging.LogConfigManager;
import com.jaltatia.cas.management.logging.LogConfigManagerImpl;
import com.jaltatia.cas.management.logging.LogConfigurationException;
import com.jaltatia.cas.management.logging.LogScheduleAudit;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.ems.mgmt.quantum.servlet.InitServlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

/**
 * This servlet is a central point for OAMP initialization on CAS server.
 *
 */
public class CasInitServlet extends InitServlet implements ServletContextListener {

    // Logger for this class with CLF support.
    private static final String APPLICATION_NAME = System.getProperty("application.name");
    /**
     * Path of the logger configuration, taken from a system property and passed to
     * LoggerManager.initializeLogger.
     */
    private static final String LOGGER_FILE_NAME = System.getProperty("com.jaltatia.cas.oamp.logger.configuration");

    /**
     * Static fields initialize in textual order, so APPLICATION_NAME and LOGGER_FILE_NAME must
     * stay above this line. As a side effect, initializeLogger also assigns APP_ID. Because APP_ID
     * has no initializer of its own, that value is kept; giving APP_ID an initializer would
     * overwrite it after this line runs.
     */
    private static final Logger LOGGER = initializeLogger(CasInitServlet.class.getName());

    /**
     * Used as both the first delay and the period of the start-up timer; with MAX_RETRY of 6,
     * polling lasts about 60 seconds.
     */
    private static final int INIT_RETRY_DELAY_MS = 10000;

    //All other members must be transient
    private transient AuditManager auditManager;
    private transient ConfigurationStore configStore;

    private static final long serialVersionUID = -3582110827653661239L;
    private static Applications APP_ID;
    private static final String OAMP_CLUSTER_INSTANCE = "OAMP";
    private static final String OAMP_SERVER_ID = System
            .getProperty("com.jaltatia.cas.oamp.server.uuid",
                    ClusterConstants.LOCAL_IP_ADDRESS + "-local-OAMP-UUID")
            + "_"
            + OAMP_CLUSTER_INSTANCE;
    private static final int REGISTER_INTERVAL = 1;

    /**
     * Package-private constructor that takes both collaborators directly instead of building them
     * in initTransients.
     */
    CasInitServlet(ConfigurationStore configStore, AuditManager auditManager) {
        this.configStore = configStore;
        this.auditManager = auditManager;
    }

    /**
     * The container uses this constructor; it builds the audit manager and takes the configuration
     * store from CasOAMStoresHolder.
     */
    public CasInitServlet() {
        initTransients();
    }

    private void initTransients() {
        auditManager = new AuditManager();
        configStore = CasOAMStoresHolder.getConfigurationStore();
    }

    /**
     * Deserialization does not run a constructor, so the transient collaborators would otherwise
     * be null; they are rebuilt here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        initTransients();
    }

    private static Logger initializeLogger(String name) {
        APP_ID = Applications.getByLongName(APPLICATION_NAME);
        Logger logger = LoggerManager.initializeLogger(name, APP_ID.getCLF_TAG(), APP_ID.getCLF_PRODUCT_TYPE(),
                LOGGER_FILE_NAME);

        // For an unrecognized name, the logger has already been built with the UNKNOWN_APP CLF tag
        // and product type, and this only reports it.
        if (APP_ID.equals(Applications.UNKNOWN_APP)) {
            logger.logBuilderError("Unknown application name ", APPLICATION_NAME,
                    " using default CLF tags!");
        }
        return logger;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.GenericServlet#init()
     */
    @Override
    public void init() throws ServletException {
        // The parent's initialization must complete before any audit is scheduled.
        super.init(); // let OAMP initialize itself
        // A new holder is created on each init and passed to the singleton token audit.
        SingletonHolder singletonTokenHolder = new SingletonHolder();
        initDirectorySync(singletonTokenHolder);
        auditManager.addAndSchedule(new LogScheduleAudit(auditManager));
        // Returns at once; the MBean-dependent settings are applied later on the timer thread.
        setInitialState();
    }

    protected void initDirectorySync(SingletonHolder singletonTokenHolder) throws ServletException {
        LOGGER.logBuilderInfo("Clustering is enabled, server UUID:", AdminCoreUtils.getServerUUID());

        // For the AMM application, the singleton token audit receives false as its third argument;
        // every other application passes true.
        boolean isAMMApplication = APP_ID.equals(Applications.AMM);
        try {
            final ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();

            LOGGER.finest("Scheduling cluster audits...");

            auditManager.addAndSchedule(new SingletonTokenAudit("CAS singleton services", AdminCoreUtils.getServerUUID(),
                    !isAMMApplication,
                    clusterStore,
                    singletonTokenHolder,
                    auditManager));
        } catch (InitializationException e) {
            // Only the singleton audit is skipped; the LDAP, keytab and log audits are still
            // scheduled below.
            LOGGER.logBuilderFatal("Initialization error:", e.getMessage(),
                    ". Operating in non-clustered mode.");
        }

        auditManager.addAndSchedule(new LdapCertificateImportAudit(auditManager,
                configStore,
                AdminCoreUtils.getServerUUID()));

        try {
            // This reads from StoresHolder's configuration store, not from the configStore field.
            // The keytab merge audit is scheduled once if at least one server configuration has
            // IWA support, and the break keeps it from being added twice.
            List<ServerConfigParams> authConfigList = StoresHolder.getConfigurationStore().getAllServerConfigurations();
            for (ServerConfigParams authConfig : authConfigList) {
                if (authConfig.isIWASupport()) {
                    MergeKeytabAudit mergeKeytabAudit = new MergeKeytabAudit("Merging of multiple keytab files", auditManager);
                    auditManager.addAndSchedule(mergeKeytabAudit);
                    break;
                }
            }

        } catch (Exception e) {
            LOGGER.logException(e);
            // If the configurations cannot be read, the audit is scheduled anyway, so keytab
            // merging still runs when IWA support cannot be determined.
            MergeKeytabAudit mergeKeytabAudit = new MergeKeytabAudit("Merging of multiple keytab files", auditManager);
            auditManager.addAndSchedule(mergeKeytabAudit);
        }
    }

    protected void setInitialState() {
        // Each call creates a new Timer with its own thread for the polling task.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // Counts the runs of this task; it lives in the anonymous task, so each call of
            // setInitialState starts from zero.
            private int attempts = 0;
            private static final int MAX_RETRY = 6;

            private MBeanServiceHandler mbeanService = new TomcatMBeanServiceHandler();

            @Override
            public void run() {

                if (mbeanService.isApplicationControllerRegistered()) {
                    // cancel() stops later runs only; the rest of the current run still executes.
                    cancel();
                    setAppStatus();
                    setInitialLoggerLevel();
                }
                attempts++;
                // On the sixth run, about 60 seconds after init, polling stops. For the CSA
                // application, the stored log levels are still applied, but the application
                // interface state is not.
                if (attempts >= MAX_RETRY) {
                    cancel();
                    if (Applications.getByLongName(APPLICATION_NAME) == Applications.CSA) {
                        setInitialLoggerLevel();
                    }
                    LOGGER.error("Application has not deployed as expected. Initial configuration could not be set");
                }
            }

        },
                INIT_RETRY_DELAY_MS,
                INIT_RETRY_DELAY_MS);
    }

    private void setAppStatus() {
        try {
            MBeanServiceHandler mbeanService = new TomcatMBeanServiceHandler();
            // The enabled flag kept in the configuration store decides whether the application
            // interface is started or stopped.
            if (configStore.getApplicationInterfaceEnabled()) {
                LOGGER.logBuilderInfo("Setting initial application interface to enabled");
                mbeanService.startApplicationInterface();
            } else {
                LOGGER.logBuilderInfo("Setting initial application interface to disabled");
                mbeanService.stopApplicationInterface();
            }
        } catch (CommonDataStoreException e) {
            // When the store cannot be read, neither start nor stop is called, so the interface
            // keeps whatever state it has.
            LOGGER.logException(e, "Last state of application interface is unknown");
        }
    }

    private void setInitialLoggerLevel() {
        try {
            // The stored level is read for each of the three bundles: APPLICATION, CAS and SYSTEM.
            LoggerConstants.LogLevel appLevel = configStore
                    .getDebugSettingsByLoggerName(LoggerConstants.BundleName.APPLICATION.name()).getLogLevel();
            LoggerConstants.LogLevel appLevelCas = configStore
                    .getDebugSettingsByLoggerName(LoggerConstants.BundleName.CAS.name()).getLogLevel();
            LoggerConstants.LogLevel appLevelSystem = configStore
                    .getDebugSettingsByLoggerName(LoggerConstants.BundleName.SYSTEM.name()).getLogLevel();

            // Logging is switched off entirely when disabled by retention
            if (configStore.logsDisabledByRetention()) {
                // The retention setting overrides all three stored levels at once.
                appLevel = appLevelCas = appLevelSystem = LoggerConstants.LogLevel.OFF;
            }

            LOGGER.logBuilderFine("Set initial Application logs to: ", appLevel);
            LOGGER.logBuilderFine("Set initial Cas logs to: ", appLevelCas);
            LOGGER.logBuilderFine("Set initial System logs to ", appLevelSystem);

            LogConfigManager logMgr = getLogConfigManager();
            // If a store read fails above, no level is changed. If a setLogLevel call throws, the
            // bundles set before it, in the order APPLICATION, SYSTEM, CAS, keep their new level.
            logMgr.getLoggerBundle(LoggerConstants.BundleName.APPLICATION).setLogLevel(appLevel.name());
            logMgr.getLoggerBundle(LoggerConstants.BundleName.SYSTEM).setLogLevel(appLevelSystem.name());
            logMgr.getLoggerBundle(LoggerConstants.BundleName.CAS).setLogLevel(appLevelCas.name());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to retrieve initial log level");
        } catch (LogConfigurationException e) {
            LOGGER.logException(e, "Log level failed to be set at initialization - ", e.getMessage());
        }
    }

    private LogConfigManager getLogConfigManager() {
        return new LogConfigManagerImpl();
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextInitialized(ServletContextEvent context) {
        String description = "Register OAMP cluster";
        // Registration runs through CompletableTaskRunner rather than on the listener thread, with
        // REGISTER_INTERVAL minutes as its interval.
        CompletableTaskRunner.scheduleCompetableTask(() -> registerServer(), description, REGISTER_INTERVAL,
                TimeUnit.MINUTES);
    }

    /**
     * Registers this OAMP node in the cluster store and initializes the service with a new
     * authentication token.
     *
     * @return true if registration successful, false otherwise.
     */
    private boolean registerServer() {

        ClusterStore clusterStore = new ClusterStore();
        // Each call creates a new random token, so each successful call hands CasServiceImpl a
        // different token.
        String authenticationToken = UUID.randomUUID().toString();

        try {
            // The server ID is taken from the configured UUID property if defined, otherwise it is
            // derived from the local IP address. Only the hash of the token is stored.
            clusterStore.registerServerPermanentEntry(
                    new ClusterServer(OAMP_SERVER_ID,
                            OAMP_CLUSTER_INSTANCE,
                            ClusterConstants.LOCAL_IP_ADDRESS,
                            ClusterConstants.LOCAL_FQDN,
                            CommonUtils.getHash(authenticationToken),
                            System.getProperty("product.version", "3")));
            // CasServiceImpl receives the raw token only after the store has accepted the entry
            // with its hash.
            CasServiceImpl.init(configStore, clusterStore, authenticationToken);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to register node for file transfer operations : ",
                    e.getMessage());

            // A store failure is logged and reported as false, and CasServiceImpl is not
            // initialized by this call.
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent context) {
    }
}
