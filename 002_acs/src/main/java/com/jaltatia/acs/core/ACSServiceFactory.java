/*
 * Builds, wires and holds the ACS server's long-lived services in one eagerly created instance.
 * The whole start-up sequence therefore runs once, during class initialization, and callers reach
 * the results through getDefaultFactory and the getters. The constructor pulls beans from
 * AcsContext and connects the contact, search and contact-group notification processors to their
 * long-poll and websocket listeners. It then schedules background audits on one shared
 * CommonAuditManager, choosing them by deployment checks (AADS install, CSA, CONF deployment
 * type), install.properties keys and system-property switches. Private helpers called from the
 * constructor fill the non-final fields, so those fields are set only after their helper has run.
 */
package com.jaltatia.acs.core;

import com.jaltatia.acs.audit.certificate.CertificateACSAudit;
import com.jaltatia.acs.audit.certificate.CertificateRevocationServiceACSAudit;
import com.jaltatia.acs.audit.cluster.ClusterRegistryCleanAudit;
import com.jaltatia.acs.audit.diskspace.DiskSpaceAudit;
import com.jaltatia.acs.audit.oauth.UpdateUseLdapForAuthAudit;
import com.jaltatia.acs.audit.openldap.OpenLdapCertImportAudit;
import com.jaltatia.acs.audit.openldap.OpenLdapConnectionTestAudit;
import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.audit.perf.ACSPerfPegSingleton;
import com.jaltatia.acs.audit.sm.AADSSMMonitoringAudit;
import com.jaltatia.acs.audit.userid.ReadAndStoreUserIdsAudit;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.AcsThreadFactory;
import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.core.gdpr.RestoreCleanupForGDPR;
import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.acs.gdpr.audit.DeleteUserAudit;
import com.jaltatia.acs.gdpr.audit.DeleteUserInformation;
import com.jaltatia.acs.gdpr.audit.IViewPersonalInformationMapperAudit;
import com.jaltatia.acs.gdpr.audit.LogEncryptionAudit;
import com.jaltatia.acs.gdpr.audit.RestoreCleanup;
import com.jaltatia.acs.gdpr.audit.UtilityServerPhoneBackupDeleteAudit;
import com.jaltatia.acs.gdpr.audit.UtilityServerPhoneBackupDeleteOnRestoreAudit;
import com.jaltatia.acs.gdpr.usermgmt.AnonymizeDeletedUserInfo;
import com.jaltatia.acs.gdpr.usermgmt.DeleteAutoConfigInfo;
import com.jaltatia.acs.gdpr.usermgmt.DeleteContactInformation;
import com.jaltatia.acs.gdpr.usermgmt.DeleteInactiveUserInfo;
import com.jaltatia.acs.gdpr.usermgmt.DeleteZangUserInfo;
import com.jaltatia.acs.ivew.service.IViewSearchService;
import com.jaltatia.acs.ldap.ACSGroupUserSyncService;
import com.jaltatia.acs.ldap.ACSLDAPSyncAudit;
import com.jaltatia.acs.ldap.ACSLdapSyncComponentHolder;
import com.jaltatia.acs.ldap.ACSUserSync;
import com.jaltatia.acs.licensing.AADSLicenseConfigImpl;
import com.jaltatia.acs.mbean.ApplicationController;
import com.jaltatia.acs.mbean.FileTransferController;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.ContactGroupStateChangeNotification;
import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.overload.OverloadDetectorAudit;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.acs.services.contacts.core.SearchService;
import com.jaltatia.acs.services.contacts.notifications.ContactsGroupWebsocketNotificationHolder;
import com.jaltatia.acs.services.contacts.notifications.GetContactsLongPollNotificationHolder;
import com.jaltatia.acs.services.contacts.notifications.GetContactsWebsocketNotificationHolder;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;
import com.jaltatia.acs.services.contacts.notifications.SearchWebsocketNotificationHolder;
import com.jaltatia.acs.services.directory.core.DirectoryService;
import com.jaltatia.acs.services.drs.core.PPMDrsSyncService;
import com.jaltatia.acs.services.oauth.core.AADSupsRoleTimerTask;
import com.jaltatia.acs.services.oauth.core.ConnectionCheckTask;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.UpdateRestPort;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.acs.services.picture.core.PictureService;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.webdeployment.core.WebdeploymentBootStrap;
import com.jaltatia.acs.services.webdeployment.core.audit.AppcastInstallerFilesCleaningAudit;
import com.jaltatia.acs.services.webdeployment.core.audit.SparkleAppcastFeedAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesBatchesCleanUpAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesConnectionCheckAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesDeallocateLicenseAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesLicenseInfoAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesTimeoutCleanUpAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesTransactionProcessingAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesUserAuraSettingsAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesUserCreationAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesUserDeletionAudit;
import com.jaltatia.acs.services.zangcfg.core.SpacesUserLicenseUpdateAudit;
import com.jaltatia.acs.services.zangcfg.sync.SpacesSyncAudit;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.acs.utils.AuthenticationTokenHolder;
import com.jaltatia.acs.uuid.cache.EmailToUUIDLoadAudit;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.application.OAuthClientKeysUpdateAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.automaticbackup.audit.AutomaticBackupAudit;
import com.jaltatia.cas.automaticbackup.audit.AutomaticBackupComponentHandler;
import com.jaltatia.cas.automaticbackup.common.AutomaticBackupEventCodeWrapper;
import com.jaltatia.cas.automaticbackup.services.AutomaticBackupService;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationContext;
import com.jaltatia.cas.cluster.admin.ApplicationStatusAudit;
import com.jaltatia.cas.cluster.admin.CertificateConfigurationObserver;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.ClusterRegistrationAudit;
import com.jaltatia.cas.cluster.admin.ClusterServicesMgmt;
import com.jaltatia.cas.cluster.admin.ConfigurationChangesObserver;
import com.jaltatia.cas.cluster.admin.LoadBalancerConfigurationObserver;
import com.jaltatia.cas.cluster.admin.NginxConfigurationAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.DeploymentType;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.cors.audit.CorsConfigurationObserver;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.directory.search.cache.EnhancedSearchCacheAudit;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.service.FileTransferRegistration;
import com.jaltatia.cas.filetransfer.service.FileTransferService;
import com.jaltatia.cas.license.LicenseAudit;
import com.jaltatia.cas.license.LicenseAuditCallbackHandlerImpl;
import com.jaltatia.cas.licensing.LicensingManagerImpl;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.nodetool.repair.audit.NodeToolRepairMgmtServiceImpl;
import com.jaltatia.cas.nodetool.repair.audit.NodetoolRepairAudit;
import com.jaltatia.cas.notification.client.NotificationClient;
import com.jaltatia.cas.notification.client.NotificationClientBuilderRemote;
import com.jaltatia.cas.notification.cluster.http.HTTPNotificationReceiver;
import com.jaltatia.cas.notification.longpoll.AbstractLongPollManager;
import com.jaltatia.cas.notification.longpoll.jersey.LongPollManager;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.security.utils.FileTransfer;
import com.jaltatia.cas.server.mbean.ApplicationControllerMBean;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only the private constructor creates an instance, and it runs just once, from the INSTANCE
 * initializer; there is no way to rebuild the services later in the same class loader.
 */
public class ACSServiceFactory {

    // Bean definitions
    public static final String ACS_BOOTSTRAP_BEAN = "acsBootStrap";
    /**
     * AcsContext bean name of the SessionFactory that the constructor hands to the bootstrap bean
     * and keeps for the web deployment datastore and the GDPR restore cleanup.
     */
    public static final String CAS_SESSIONFACTOTY_BEAN = "casKeySpace";
    /**
     * Server type written into the ClusterServer entry that registers this node in the cluster
     * store.
     */
    public static final String AADS_CLUSTER_SERVER_TYPE = "ACS";

    /**
     * Defaults to /opt/Jaltatia when the system property is unset.
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    /**
     * Built with "/" separators, so the default directory gives
     * /opt/Jaltatia/config/install.properties.
     */
    private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + "/config/install.properties";
    /**
     * Loaded once during static initialization; the constructor reads the same file again later to
     * get INCLUDE_OAUTH.
     */
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
    /**
     * Compared with "Y" ignoring case in the constructor; a missing key leaves this null,
     * "Y".equalsIgnoreCase(null) returns false, and the utility-server backup audits are then not
     * scheduled.
     */
    private static final String UTILITY_SERVER_INSTALLED = properties.getProperty("INCLUDE_UTILITY_SERVER");

    /**
     * Declared above INSTANCE so it is already assigned when the constructor, which runs inside
     * static initialization, starts logging.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(ACSServiceFactory.class.getName());

    /**
     * Built eagerly, so the first use of the class runs the whole constructor; an exception
     * escaping it reaches that caller as ExceptionInInitializerError, and later uses of the class
     * fail with NoClassDefFoundError.
     */
    private static final ACSServiceFactory INSTANCE = new ACSServiceFactory();
    private static final String APPLICATION_NAME = System.getProperty("application.name");

    /**
     * Static, yet assigned from inside the constructor by looking up the application name.
     */
    private static Applications APP_ID;

    private final LongPollManager longPollManager;
    private final ContactService contactService;
    private final UserServiceIface userService;
    private final PersonCorrelator personCorrelator;
    private final DirectoryService directoryService;

    private final SearchService searchService;
    private final UserSyncService userSyncService;
    private final ACSPerfPeg acsPerfPeg;
    private final SessionFactory casSessionFactory;

    private final PictureService pictureService;

    private final CommonAuditManager auditManager;
    private final SingletonHolder singletonHolder;
    private final PPMDrsSyncService ppmDrsSyncService;
    /**
     * Not final because initClusterDependent assigns it rather than the constructor body; it stays
     * null if that method's try block exits before the assignment.
     */
    private WebDeploymentFileSaverService fileSaveService;
    private final OAuthService oAuthService;
    private final OAuthTestService oAuthTestService;
    private final ConfigurationStore configurationStore;
    private final ConfigurationCache configurationCache;
    private final NotificationClient websocketNotificationClient;
    private final HTTPNotificationReceiver httpNotificationReceiver;
    /**
     * Assigned by initOverloadControllerService near the end of the constructor, after the
     * AADS-only audits are scheduled.
     */
    private OverloadControllerService overloadControllerService;
    /**
     * Created in initClusterDependent before startAADSOnlyAudits runs, which registers the keytab
     * transfer on it; that call would fail on a null field.
     */
    private FileTransferService fileTransferService;
    private ApplicationController applicationController;
    /**
     * Set in initClusterDependent and passed to the web deployment file saver and, on AADS
     * installs, to the MBean FileTransferController.
     */
    private FileTransferClusterClient fileTransferClusterClient;
    private MergeProcessor mergeProcessor;
    private final HandleStore handleStore;

    /**
     * Returns null when initClusterDependent did not reach the assignment of this field.
     */
    public WebDeploymentFileSaverService getFileSaveService() {
        return fileSaveService;
    }

    /**
     * Steps run in a required order: the configuration store and cache exist before userService
     * receives them, the HTTP receiver exists before the websocket client is built, and the
     * notification holders exist before initClusterDependent registers them. A RuntimeException is
     * logged and rethrown as is, while the checked CEException is logged and wrapped in
     * IllegalStateException.
     */
    private ACSServiceFactory() {

        try {
            APP_ID = Applications.getByLongName(APPLICATION_NAME);
            // Boolean.getBoolean is true only when the system property exists and equals "true"
            // ignoring case; any other value or an absent property leaves the log encryption audit
            // enabled on AADS installs.
            final boolean STOP_ENCRYPTION_AUDIT = Boolean.getBoolean("com.jaltatia.acs.gdpr.encryption.stop");
            // Four core threads run every audit this class schedules through addAndSchedule; the
            // thread factory names them after this pool.
            auditManager = new CommonAuditManager(new ScheduledThreadPoolExecutor(4, new AcsThreadFactory("Audit Manager scheduling pool")));
            singletonHolder = new SingletonHolder();
            // The same UUID identifies this node to the websocket notification client and in the
            // ClusterServer entry built below.
            String serverUuid = ACSConstants.SERVER_UUID;

            logEnviromentVariables();
            configurationStore = StoresHolder.getConfigurationStore();
            // The cache wraps the store just fetched; both are handed to userService a few lines
            // on, so these assignments must come first.
            configurationCache = new ConfigurationCache(configurationStore);

            applicationController = new ApplicationController();

            // One token is reused for websocket authentication, the cluster entry (hashed), file
            // transfer, automatic backup, certificate revocation and nodetool repair.
            String authenticationToken = AuthenticationTokenHolder.getAuthToken();

            final ACSBootStrap acsBootStrap = (ACSBootStrap) AcsContext.getBean(ACS_BOOTSTRAP_BEAN);
            casSessionFactory = (SessionFactory) AcsContext.getBean(CAS_SESSIONFACTOTY_BEAN);
            // The bootstrap bean receives the session factory, audit manager and singleton holder
            // before any other bean is fetched or used.
            acsBootStrap.initBootStrap(casSessionFactory, auditManager, singletonHolder);

            this.longPollManager = (LongPollManager) AcsContext.getBean("longPollManager");
            personCorrelator = (PersonCorrelator) AcsContext.getBean("personCorrelator");
            directoryService = (DirectoryService) AcsContext.getBean("directoryService");
            userService = (UserServiceIface) AcsContext.getBean("userService");
            // The getters return the fields assigned above; moving this call ahead of those
            // assignments would pass nulls.
            userService.setUserConfiguration(getConfigurationCache(), getConfigurationStore());
            contactService = (ContactService) AcsContext.getBean("contactService");
            handleStore = (HandleStore) AcsContext.getBean("handleStoreDAO");

            acsPerfPeg = ACSPerfPegSingleton.getACSPerfPeg();
            pictureService = (PictureService) AcsContext.getBean("pictureService");
            searchService = (SearchService) AcsContext.getBean("searchService");
            ppmDrsSyncService = (PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService");
            mergeProcessor = (MergeProcessor) AcsContext.getBean("mergeProcessor");
            // A different object from the "ACS"-named sync service that
            // addAndScheduleAcsLdapSyncAudit creates; this one goes to DeleteUserAudit,
            // RestoreCleanup, the GDPR restore cleanup and getUserSyncService.
            userSyncService = new ACSGroupUserSyncService(Applications.getApplicationName(System.getProperty("application.name")).name(), configurationStore,
                    new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                            EventCodes.LDAP_SYNC_ENDED,
                            EventCodes.SMGR_SYNC_STARTED,
                            EventCodes.SMGR_SYNC_ENDED));
            // Must exist before the builder below, which takes it; it forwards only the
            // notification identifier to longPollManager.
            httpNotificationReceiver = new HTTPNotificationReceiverImplementation(longPollManager);

            websocketNotificationClient = NotificationClientBuilderRemote.builder(serverUuid, makeWebsocketNotificationURL())
                    .authenticationToken(authenticationToken)
                    .httpNotificationReceiver(httpNotificationReceiver)
                    .httpNotificationPerfPegs(acsPerfPeg)
                    .configurationStore(configurationStore)
                    .build();


            // Both websocket holders share the one client; initClusterDependent registers them
            // with contactService only on AADS installs.
            GetContactsWebsocketNotificationHolder getContactsWebsocketNotificationHolder = new GetContactsWebsocketNotificationHolder(websocketNotificationClient, userService);

            ContactsGroupWebsocketNotificationHolder contactGroupWebsocketNotificationHolder = new ContactsGroupWebsocketNotificationHolder(websocketNotificationClient, userService, contactService);


            // Contact state changes fan out to two listeners, long-poll first and websocket
            // second, which the initial capacity of 2 matches.
            Collection<NotificationListener<ContactStateChangeNotification>> contactChangeNotoficationListeners = new ArrayList<>(2);
            contactChangeNotoficationListeners.add(new GetContactsLongPollNotificationHolder(longPollManager));
            contactChangeNotoficationListeners.add(getContactsWebsocketNotificationHolder);
            ACSNotificationProcessor<ContactStateChangeNotification> acsNotificationProcessor = new ACSNotificationProcessor<>(contactChangeNotoficationListeners);
            // One processor goes to both contactService and ppmDrsSyncService, so changes raised
            // by either reach the same two listeners.
            contactService.setNotifiationProcessor(acsNotificationProcessor);
            ppmDrsSyncService.setNotificationProcessor(acsNotificationProcessor);
            LOGGER.finest("Registered getContact notification service");

            Collection<NotificationListener<SearchNotification>> searchNotoficationListeners = new ArrayList<>(1);
            SearchWebsocketNotificationHolder searchWebsocketNotificationHolder = new SearchWebsocketNotificationHolder(websocketNotificationClient, userService);
            LOGGER.finest("Registered seach  notification service");
            searchNotoficationListeners.add(searchWebsocketNotificationHolder);

            // Search notifications have one websocket listener, and the processor is shared by
            // searchService and contactService.
            ACSNotificationProcessor<SearchNotification> acsSearchNotificationProcessor = new ACSNotificationProcessor<>(searchNotoficationListeners);
            searchService.setNotifiationProcessor(acsSearchNotificationProcessor);
            contactService.setSearchNotifiationProcessor(acsSearchNotificationProcessor);

            Collection<NotificationListener<ContactGroupStateChangeNotification>> contactGroupNotificationListener = new ArrayList<>(1);
            contactGroupNotificationListener.add(contactGroupWebsocketNotificationHolder);
            // Contact-group changes have only a websocket listener; no long-poll holder is
            // attached for them.
            ACSNotificationProcessor<ContactGroupStateChangeNotification> acsContactGroupNotificationProcessor = new ACSNotificationProcessor<>(contactGroupNotificationListener);
            contactService.setContactGroupNotificationProcessor(acsContactGroupNotificationProcessor);

            // The iView search service is handed to searchService only on AADS or CSA deployments;
            // elsewhere this constructor gives it none.
            if(AADSUtils.isAADSInstall() || AADSUtils.isCsaDeployment()){
                searchService.setiViewSearchService((IViewSearchService)AcsContext.getBean("iViewSearchService"));
            }
            oAuthService = (OAuthService) AcsContext.getBean("oAuthService");
            oAuthTestService = (OAuthTestService) AcsContext.getBean("oAuthTestService");

            // The cluster entry carries only the CommonUtils hash of the token, and the version
            // falls back to "3.0.0" when product.version is unset.
            ClusterServer acsServer = new ClusterServer(serverUuid, AADS_CLUSTER_SERVER_TYPE, ClusterConstants.LOCAL_IP_ADDRESS,
                    ClusterConstants.LOCAL_FQDN, CommonUtils.getHash(authenticationToken),
                    System.getProperty("product.version", "3.0.0"));
            ClusterStore clusterStore = new ClusterStore();

            // Uses the holders created above; it catches CommonDataStoreException itself and only
            // logs it, so construction goes on even if the cluster registration inside fails.
            initClusterDependent(authenticationToken, getContactsWebsocketNotificationHolder, searchWebsocketNotificationHolder,
                    contactGroupWebsocketNotificationHolder, acsServer, clusterStore);

            // GDPR audits that run only on AADS installs; the two utility-server backup audits
            // also require INCLUDE_UTILITY_SERVER to be Y.
            if(AADSUtils.isAADSInstall()) {
                if("Y".equalsIgnoreCase(UTILITY_SERVER_INSTALLED)) {
                    UtilityServerPhoneBackupDeleteAudit deleteUtilServerPhoneBackUp = new UtilityServerPhoneBackupDeleteAudit("GDPR Utility server phone backup delete audit", auditManager);
                    auditManager.addAndSchedule(deleteUtilServerPhoneBackUp);

                    UtilityServerPhoneBackupDeleteOnRestoreAudit deleteUtilServerPhoneBackUpOnRstore = new UtilityServerPhoneBackupDeleteOnRestoreAudit("GDPR Utility server phone backup audit on restore", auditManager);
                    auditManager.addAndSchedule(deleteUtilServerPhoneBackUpOnRstore);
                }
                IViewPersonalInformationMapperAudit iviewMapperAudit = new IViewPersonalInformationMapperAudit("Iview Personal Information Upgrade", auditManager);
                auditManager.addAndSchedule(iviewMapperAudit);

                DeleteUserAudit deleteUserAudit = new DeleteUserAudit("Delete User Audit", singletonHolder, auditManager, userSyncService, configurationStore);
                auditManager.addAndSchedule(deleteUserAudit);
            }


            if (AADSUtils.isAADSInstall()) {
                // Reads jaltatia.base.dir, a different property from the
                // com.jaltatia.aem.install.dir used for install.properties, though both default to
                // /opt/Jaltatia.
                String jaltatiaBaseDirectory = System.getProperty("jaltatia.base.dir", "/opt/Jaltatia");
                ClusterServicesMgmt servicesMgmt = new ClusterServicesMgmt("ACS");
                LOGGER.logBuilderFinest("INSTALL DIRECTORY : ", jaltatiaBaseDirectory);
                // The disk space audit checks the file system that holds this directory.
                File mountDirectoryFile = new File(jaltatiaBaseDirectory);

                // Each Alarm pairs a raise code with its matching clear code, one pair for the
                // warning threshold and one for the critical threshold.
                Alarm warningAlarm = new Alarm(com.jaltatia.acs.common.EventCodes.AADS_SERVER_DISK_SPACE_WARNING_THRESHOLD,
                        com.jaltatia.acs.common.EventCodes.AADS_SERVER_DISK_SPACE_BELOW_WARNING_THRESHOLD);
                Alarm criticalAlarm = new Alarm(com.jaltatia.acs.common.EventCodes.AADS_SERVER_DISK_SPACE_CRITICAL_THRESHOLD,
                        com.jaltatia.acs.common.EventCodes.AADS_SERVER_DISK_SPACE_BELOW_CRITICAL_THRESHOLD);

                final DiskSpaceAudit diskSpaceAudit = new DiskSpaceAudit(mountDirectoryFile, warningAlarm, criticalAlarm, auditManager,
                        configurationStore, servicesMgmt, clusterStore);
                auditManager.addAndSchedule(diskSpaceAudit);

                final CertificateACSAudit certificateAudit = new CertificateACSAudit(auditManager);
                auditManager.addAndSchedule(certificateAudit);

                addAndScheduleLicenseAudit();

                EmailToUUIDLoadAudit emailToUUIAudit = new EmailToUUIDLoadAudit("Email to UUID audit", auditManager);
                auditManager.addAndSchedule(emailToUUIAudit);

                // The OpenLDAP connection and certificate import audits run only when the
                // directory infrastructure reports a local OpenLDAP.
                if (DirectoryInfraProvider.getInstance().isLocalOpenLDAP()) {
                    OpenLdapConnectionTestAudit openLdapAudit = new OpenLdapConnectionTestAudit("OpenLdap Connection Test audit", auditManager);
                    auditManager.addAndSchedule(openLdapAudit);

                    OpenLdapCertImportAudit openLdapAuditCert = new OpenLdapCertImportAudit("OpenLdap cert audit", auditManager);
                    auditManager.addAndSchedule(openLdapAuditCert);
                }

                // These locals shadow the static fields of the same names for the rest of this
                // block; on a "/" file system the path equals the static one.
                final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
                final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + File.separator + "config" + File.separator + "install.properties";
                final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
                final String isOauthEnabled = properties.getProperty("INCLUDE_OAUTH");
                // The null-or-empty check comes first, so a missing INCLUDE_OAUTH key skips the
                // OAuth work instead of throwing; "y" and "Y" both enable it.
                if (!CommonUtils.isStringNullOrEmpty(isOauthEnabled) && isOauthEnabled.equalsIgnoreCase("y")) {
                    final UpdateUseLdapForAuthAudit ldapForAuthAudit = new UpdateUseLdapForAuthAudit("Update UseLdapForAuth audit", auditManager);
                    auditManager.addAndSchedule(ldapForAuthAudit);

                    // start checking connection on startup
                    final Calendar today = Calendar.getInstance();
                    // Keeps today's date and the current millisecond, but moves the clock to
                    // 00:00:01; starting at 14:30:20.250 gives 00:00:01.250 today, a time already
                    // past.
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 1);

                    final Timer timer = new Timer();
                    // With a first time in the past, Timer runs the check promptly and then every
                    // 86,400,000 ms from that first time, so roughly daily just after midnight.
                    timer.scheduleAtFixedRate(new ConnectionCheckTask(), today.getTime(),
                            TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));

                    final Timer oneTimer = new Timer();
                    // A separate one-shot check 1,000 ms after start, on its own timer thread.
                    oneTimer.schedule(new ConnectionCheckTask(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));

                    // set primary node rest authenticator port.
                    final String localIp = properties.getProperty("CLUSTER_IP_ADDR");
                    final String seedIp = properties.getProperty("SEED_NODE");
                    // Only on the seed node: both keys present and equal after trimming, so
                    // "node-a " matches "node-a"; differing values or a missing key skip both
                    // tasks.
                    if (!CommonUtils.isStringNullOrEmpty(localIp) && !CommonUtils.isStringNullOrEmpty(seedIp)
                            && localIp.trim().equals(seedIp.trim())) {
                        final Timer portTimer = new Timer();
                        // UpdateRestPort gets its own timer, while AADSupsRoleTimerTask joins
                        // oneTimer; a java.util.Timer runs its tasks one at a time on one thread,
                        // so this task and the one-shot connection check never overlap.
                        portTimer.schedule(new UpdateRestPort(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
                        oneTimer.schedule(new AADSupsRoleTimerTask(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
                    }
                }

                // Enhanced search cache audit
                final EnhancedSearchCacheAudit enhancedSearchCacheAudit = new EnhancedSearchCacheAudit("Enhanced search cache audit",
                        auditManager);
                auditManager.addAndSchedule(enhancedSearchCacheAudit);

                //get GDPR beans
                DeleteInactiveUserInfo deleteInactiveUserInfo = (DeleteInactiveUserInfo) AcsContext.getBean("deleteInactiveUserInfo");
                DeleteAutoConfigInfo deleteAutoConfigInfo = (DeleteAutoConfigInfo) AcsContext.getBean("deleteAutoConfigInfo");
                DeleteContactInformation deleteContactInfo = (DeleteContactInformation) AcsContext.getBean("deleteContactInfo");
                DeleteZangUserInfo deleteZangInfo = (DeleteZangUserInfo) AcsContext.getBean("deleteZangInfo");
                AnonymizeDeletedUserInfo anonymizeDeletedInfo = (AnonymizeDeletedUserInfo) AcsContext.getBean("anonymizeDeletedUserInfo");

                //add observers
                deleteInactiveUserInfo.addObserver(anonymizeDeletedInfo);
                deleteInactiveUserInfo.addObserver(deleteZangInfo);
                deleteInactiveUserInfo.addObserver(deleteAutoConfigInfo);
                deleteInactiveUserInfo.addObserver(deleteContactInfo);

                //GDPR restore cleanup audit
                RestoreCleanup restoreCleanup = new RestoreCleanup("gdpr_restore_cleanup_audit", auditManager, userSyncService, singletonHolder, casSessionFactory, deleteInactiveUserInfo);
                auditManager.addAndSchedule(restoreCleanup);
                LOGGER.logBuilderInfo("Gdpr restore cleanup audit is scheduled.");

                auditManager.addAndSchedule(new DeleteUserInformation("Delete Inactive User Information", singletonHolder, auditManager, deleteInactiveUserInfo));

                // Spaces audits, including the nodetool repair audit, and the certificate
                // revocation audit run only on AADS installs.
                registerSpacesAudits();

                //Register certificate revocation audit
                registerCertificateRevocationAudit(authenticationToken);

                // This audit is scheduled only when the system property
                // com.jaltatia.acs.getExistingIds.audit is "true".
                if (Boolean.getBoolean("com.jaltatia.acs.getExistingIds.audit")) {
                    auditManager.addAndSchedule(new ReadAndStoreUserIdsAudit("Audit to store the contact ids in cache to avoid collision ", auditManager));
                }
                // Stores the token in a static setter so the nodetool repair management service
                // can authenticate.
                NodeToolRepairMgmtServiceImpl.setAuthToken(authenticationToken);
            }
            // Runs for every deployment type, after the AADS-only block.
            initOverloadControllerService();
            ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");
            LOGGER.info("Scheduling LDAP Sync Audit...");
            // Scheduled on every deployment type, with the merge processor, contact DAO and
            // ppmDrsSyncService.
            auditManager.addAndSchedule(new ACSUserSync("ACS User Sync", singletonHolder, auditManager, mergeProcessor, contactDAO, ppmDrsSyncService));
            LOGGER.info("ACSServiceFactory initialized successfully");
            if(AADSUtils.isCsaDeployment()) {
                LOGGER.info("Trying to start IViewSettings Bootstrap, since deployment is on CSA");
                // Gets fileSaveService, which is null if initClusterDependent ended before
                // assigning it; the bootstrap is then itself scheduled as an audit.
                IViewSettingsBootstrap iViewSettingsBootstrap = new IViewSettingsBootstrap(fileSaveService, pictureService, singletonHolder, auditManager);
                iViewSettingsBootstrap.initIViewSettingsChangedListener();
                auditManager.addAndSchedule(iViewSettingsBootstrap);
            }
            // Reads the setting from AADSUtils once and stores it in the static AADSServiceFlags
            // flag.
            updateAlternativeWebDeploymentPortServiceFlag();
            //GDPR
            LOGGER.info("Executing GDPR restoreCleanup code");
            // Runs synchronously inside the constructor on every start, outside the audit manager,
            // so its time adds to start-up and a RuntimeException it throws aborts construction.
            new RestoreCleanupForGDPR(casSessionFactory, userSyncService).executeGDPRRestoreCleanup();
            if(!STOP_ENCRYPTION_AUDIT && AADSUtils.isAADSInstall()) {
                LogEncryptionAudit encryption = new LogEncryptionAudit("ACS Log encryption audit", auditManager);
                auditManager.addAndSchedule(encryption);
            }
        } catch (RuntimeException e) {
            // Logged and rethrown unchanged; since construction happens during static
            // initialization, the caller sees it wrapped in ExceptionInInitializerError.
            LOGGER.error("Failed to start ACSServiceFactory " + e, e);
            throw e;
        } catch (CEException e) {
            // CEException is checked and a static initializer cannot throw it, so it is wrapped in
            // the unchecked IllegalStateException.
            LOGGER.error("Failed to start ACSServiceFactory " + e, e);
            throw new IllegalStateException("Unable to start ACSServiceFactory", e);
        }
    }


    /**
     * Schedules the revocation audit with the verification service from
     * CertificateRevocationContext, then stores the token on that context's singleton, after
     * scheduling.
     */
    private void registerCertificateRevocationAudit(String authenticationToken) {
        CertificateRevocationServiceACSAudit acsCertRevoACSAudit = new CertificateRevocationServiceACSAudit(getSingletonHolder(), auditManager, CertificateRevocationContext.getCertificateRevocationVerificationService());
        LOGGER.info("Scheduling Certification Revocation Audit...");
        auditManager.addAndSchedule(acsCertRevoACSAudit);

        CertificateRevocationContext.getInstance().setAuthenticationToken(authenticationToken);
    }

    /**
     * Schedules twelve audits in fixed order. Seven take the Spaces management service, fetched
     * from SpacesCfgServiceContext once per audit; the aura settings audit takes the aura settings
     * sync service; SpacesSync, NodetoolRepair, ConnectionCheck and LicenseInfo take only the
     * holder and manager.
     */
    private void registerSpacesAudits(){
        SpacesUserCreationAudit spacesUserCreationAudit = new SpacesUserCreationAudit(singletonHolder, auditManager,  SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(spacesUserCreationAudit);

        SpacesTransactionProcessingAudit spacesTransactionProcessAudit = new SpacesTransactionProcessingAudit(singletonHolder, auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(spacesTransactionProcessAudit);

        SpacesDeallocateLicenseAudit spacesDeallocateLicenseAudit = new SpacesDeallocateLicenseAudit(singletonHolder,  auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(spacesDeallocateLicenseAudit);

        SpacesUserDeletionAudit spacesUserDeletionAudit = new SpacesUserDeletionAudit(singletonHolder,  auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(spacesUserDeletionAudit);

        SpacesUserLicenseUpdateAudit licenseUpdateAudit = new SpacesUserLicenseUpdateAudit(singletonHolder,  auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(licenseUpdateAudit);


        SpacesSyncAudit spacesUserSyncAudit = new SpacesSyncAudit(singletonHolder, auditManager);
        auditManager.addAndSchedule(spacesUserSyncAudit);
        // Lives here, so nodetool repair is scheduled only where registerSpacesAudits is called,
        // the AADS branch of the constructor.
        NodetoolRepairAudit nodetoolRepairAudit = new NodetoolRepairAudit(singletonHolder,  auditManager);
        auditManager.addAndSchedule(nodetoolRepairAudit);


        SpacesBatchesCleanUpAudit batchCleanUpAudit = new SpacesBatchesCleanUpAudit(singletonHolder,  auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(batchCleanUpAudit);

        SpacesTimeoutCleanUpAudit timeoutCleanUpAudit = new SpacesTimeoutCleanUpAudit(singletonHolder,  auditManager, SpacesCfgServiceContext.getSpacesManagementService());
        auditManager.addAndSchedule(timeoutCleanUpAudit);

        SpacesConnectionCheckAudit connectionCheckAudit = new SpacesConnectionCheckAudit(singletonHolder,  auditManager);
        auditManager.addAndSchedule(connectionCheckAudit);

        SpacesUserAuraSettingsAudit spacesUserAuraSettingsAudit = new SpacesUserAuraSettingsAudit(singletonHolder, auditManager, SpacesCfgServiceContext.getSpacesAuraSettingsSyncService());
        auditManager.addAndSchedule(spacesUserAuraSettingsAudit);

        SpacesLicenseInfoAudit licenseInfo = new SpacesLicenseInfoAudit(singletonHolder, auditManager);
        auditManager.addAndSchedule(licenseInfo);
    }


    /**
     * Copies the current value into the flag once; this method does not read it again after
     * start-up.
     */
    private void updateAlternativeWebDeploymentPortServiceFlag() {
        LOGGER.logBuilderFinest("Checking for alternative web deployment port");
        AADSServiceFlags.setAlternativeWebDeploymentPortEnabled(AADSUtils.isAlternativeWebDeploymentPortEnabled());

    }

    /**
     * Sets up file transfer and web deployment saving, then the deployment-specific audits and
     * notification registrations, and finally registers this server permanently in the cluster
     * store. A CommonDataStoreException from any step is logged, and every later step in the block
     * is skipped.
     */
    private void initClusterDependent(String authenticationToken, GetContactsWebsocketNotificationHolder getContactsWebsocketNotificationHolder, SearchWebsocketNotificationHolder searchWebsocketNotificationHolder, ContactsGroupWebsocketNotificationHolder ctgWebHolder, ClusterServer acsServer, ClusterStore clusterStore) {
        try {
            // Built from the store's hostname verifier, the cluster store, the local FQDN and the
            // token; the file saver below depends on it.
            fileTransferClusterClient = new FileTransferClusterClient(configurationStore.getHostnameVerifier(), clusterStore, ClusterConstants.LOCAL_FQDN, authenticationToken);
            WebDeploymentDatastore webDeploymentDatastore = new WebDeploymentDatastore(casSessionFactory);
            // The client deployment DAO comes from WebdeploymentBootStrap rather than AcsContext.
            fileSaveService = new WebDeploymentFileSaverService(acsPerfPeg, fileTransferClusterClient, configurationCache, webDeploymentDatastore, (ClientDeploymentDAOImpl) WebdeploymentBootStrap.getBean("ClientDeploymentDAOImpl"));
            fileTransferService = new FileTransferService();
            // Maps the transfer name "upload" to the saver's upload directory; certificate file
            // transfers are registered on the same service next.
            fileTransferService.registerFileTransfer(new FileTransferRegistration("upload", fileSaveService.getUploadDir()));
            FileTransfer.registerCertificateFileTransfers(fileTransferService);
            // The appcast installer cleanup audit runs on every deployment type.
            auditManager.addAndSchedule(new AppcastInstallerFilesCleaningAudit("AppcastInstallerFilesCleaningAudit", auditManager, fileSaveService));

            if (AADSUtils.isAADSInstall()) {
                startAADSOnlyAudits(clusterStore, acsServer);

                addAndScheduleAutomaticSystemBackupAudit(authenticationToken);

                // Only on AADS installs are the contacts and contact-group websocket holders
                // registered with contactService.
                getContactsWebsocketNotificationHolder.registerService(contactService);
                ctgWebHolder.registerService(contactService);

                OAuthClientKeysUpdateAudit oauthKeyAudit = new OAuthClientKeysUpdateAudit(getSingletonHolder(), auditManager);
                LOGGER.info("Scheduling OAuth Client Keys Update Audit...");
                auditManager.addAndSchedule(oauthKeyAudit);
            }else if(DeploymentType.CONF.toString().equalsIgnoreCase(configurationStore.getDeploymentType())){
                addAndScheduleAcsLdapSyncAudit();
            }

            // The search websocket holder is registered for AADS installs and CONF deployments
            // only.
            if (AADSUtils.isAADSInstall() || DeploymentType.CONF.toString().equalsIgnoreCase(configurationStore.getDeploymentType())) {
                searchWebsocketNotificationHolder.registerService();
            }


            // Last step, so a CommonDataStoreException thrown earlier in this block leaves the
            // server unregistered.
            clusterStore.registerServerPermanentEntry(acsServer);
        } catch (CommonDataStoreException ex) {
            LOGGER.logException(ex, "Failed to registerServer: ", ex.getMessage());
        }
    }

    /**
     * Creates the overload controller and registers its services; a CEException from registration
     * is logged and the detector audit decision still runs.
     */
    private void initOverloadControllerService() {
        overloadControllerService = new OverloadControllerService(acsPerfPeg);
        try {
            overloadControllerService.registerServices();
        } catch (CEException e) {
            LOGGER.error("Failed to registerServer: ", e);
        }
        // The overload detector audit is scheduled only when DConst.OVERLOAD_MGMT equals "ON",
        // ignoring case.
        if (DConst.OVERLOAD_MGMT.equalsIgnoreCase("ON")) {
            auditManager.addAndSchedule(new OverloadDetectorAudit(auditManager, overloadControllerService));
        }
    }

    /**
     * Returns the instance built during class initialization; every call returns that same object.
     */
    public static ACSServiceFactory getDefaultFactory() {
        return INSTANCE;
    }

    public ACSPerfPeg getAcsPerfPeg() {
        return acsPerfPeg;
    }

    public AuditManager getAuditManager() {
        return auditManager;
    }

    /**
     * @return the Cassandra session factory
     */
    public SessionFactory getCasSessionFactory() {
        return casSessionFactory;
    }

    public ContactService getContactService() {
        return contactService;
    }

    public SearchService getSearchService() {
        return searchService;
    }

    public DirectoryService getDirectoryService() {
        return directoryService;
    }

    /**
     * @return the longPollManager
     */
    public LongPollManager getLongPollManager() {
        return this.longPollManager;
    }

    public PersonCorrelator getPersonCorrelator() {
        return personCorrelator;
    }

    /**
     * @return the pictureService
     */
    public PictureService getPictureService() {
        return this.pictureService;
    }

    /**
     * @return the userService
     */
    public UserServiceIface getUserService() {
        return this.userService;
    }

    public SingletonHolder getSingletonHolder() {
        return singletonHolder;
    }

    public NotificationClient getNotificationClient() {
        return websocketNotificationClient;
    }

    public ConfigurationCache getConfigurationCache() {
        return configurationCache;
    }

    public FileTransferClusterClient getFileTransferClusterClient() {
        return fileTransferClusterClient;
    }

    public ConfigurationStore getConfigurationStore() {
        return configurationStore;
    }

    public String makeWebsocketNotificationURL() {
        // The log line builds the same URL separately from the returned value, reading the port
        // property a second time.
        LOGGER.info("URL is https://" + ClusterConstants.LOCAL_FQDN + ":" + Integer.getInteger("com.jaltatia.acs.cluster.notificationPort", 8447) + "/" + "acs");
        return new StringBuilder().append("https://").append(ClusterConstants.LOCAL_FQDN).append(":").append(Integer.getInteger("com.jaltatia.acs.cluster.notificationPort", 8447)).append("/").append("acs").toString();
    }

    public HandleStore getHandleStore() {
        return handleStore;
    }

    /**
     * Adapts cluster HTTP notifications to long polling: only the identifier is forwarded, and the
     * contents and commands maps are ignored.
     */
    private static final class HTTPNotificationReceiverImplementation implements HTTPNotificationReceiver {

        private final AbstractLongPollManager longPollManager;

        private HTTPNotificationReceiverImplementation(AbstractLongPollManager longPollManager) {
            this.longPollManager = longPollManager;
        }

        @Override
        public void sendNotification(String notificationIdentifier, Map<String, String> contents, Map<String, String> commands) {
            longPollManager.sendNotification(notificationIdentifier);
        }

    }

    public FileTransferService getFileTransferService() {
        return fileTransferService;
    }

    public OverloadControllerService getOverloadControllerService() {
        return overloadControllerService;
    }

    public ApplicationControllerMBean getApplicationController() {
        return applicationController;
    }

    public UserSyncService getUserSyncService() {
        return userSyncService;
    }

    public OAuthService getOAuthService() {
        return oAuthService;
    }

    public OAuthTestService getOAuthTestService() {
        return oAuthTestService;
    }

    /**
     * Schedules the cluster, MBean and configuration audits that only AADS installs use. It
     * registers the keytab transfer, so fileTransferService must already exist, and it ends by
     * scheduling the LDAP sync audit; its CommonDataStoreException propagates to
     * initClusterDependent.
     */
    private void startAADSOnlyAudits(ClusterStore clusterStore, ClusterServer acsServer) throws CommonDataStoreException {
        // These settings are passed only to the SM monitoring audit.
        Properties properties = Utils.loadConfigProperties("cas-settings.properties");
        // That monitoring audit is skipped when AADSUtils reports an aura-decoupled install.
        if(!AADSUtils.isAuraDecoupled()) {
            auditManager.addAndSchedule(new AADSSMMonitoringAudit("AADSSMMonitoringAudit", auditManager, properties, casSessionFactory));
        }
        fileTransferService.registerFileTransfer(new FileTransferRegistration("keytab", Constants.KEYTAB_FILE));

        // The file transfer controller and the application controller field are both registered
        // with the Tomcat MBean handler.
        MBeanServiceHandler mbeanServiceHandler = new TomcatMBeanServiceHandler();
        FileTransferController fileTransferController = new FileTransferController(fileTransferClusterClient);

        mbeanServiceHandler.registerFileTransferController(fileTransferController);
        mbeanServiceHandler.registerApplicationController(applicationController);

        // HashSet gives no iteration order, so the Nginx configuration audit cannot rely on the
        // order these three observers are added.
        Collection<ConfigurationChangesObserver> observers = new HashSet<>();
        observers.add(new LoadBalancerConfigurationObserver(clusterStore, acsServer, configurationStore));
        observers.add(new CertificateConfigurationObserver());
        observers.add(new CorsConfigurationObserver());
        auditManager.addAndSchedule(new NginxConfigurationAudit(auditManager, observers));
        auditManager.addAndSchedule(new ClusterRegistrationAudit(acsServer, clusterStore, auditManager));

        auditManager.addAndSchedule(new ApplicationStatusAudit(clusterStore, auditManager));
        auditManager.addAndSchedule(new SparkleAppcastFeedAudit(auditManager));
        // The registry clean audit receives the local IP address of this node.
        auditManager.addAndSchedule(new ClusterRegistryCleanAudit("ClusterRegistryCleanAudit", auditManager, clusterStore, ClusterConstants.LOCAL_IP_ADDRESS));

        addAndScheduleAcsLdapSyncAudit();
    }

    /**
     * Builds the backup service with its start and end event codes, schedules the audit, and then
     * gives the component handler singleton the audit manager, token and audit, so the handler is
     * filled only after scheduling.
     */
    private void addAndScheduleAutomaticSystemBackupAudit(String authenticationToken ) {
        SystemAutoBackupDaoImpl automaticBackupDao = StoresHolder.getSystemAutoBackupDaoStore();
        AutomaticBackupService automaticBackupService = new AutomaticBackupService(automaticBackupDao, new AutomaticBackupEventCodeWrapper(EventCodes.AUTOMATIC_SYSTEM_BACKUP_STARTED,
                EventCodes.AUTOMATIC_SYSTEM_BACKUP_ENDED));
        AutomaticBackupAudit backupAudit = new AutomaticBackupAudit(automaticBackupService, automaticBackupDao, getSingletonHolder(), auditManager);
        LOGGER.info("Scheduling Automatic System Backup Audit...");
        auditManager.addAndSchedule(backupAudit);
        AutomaticBackupComponentHandler.getInstance().setCommonAuditManager(auditManager);
        AutomaticBackupComponentHandler.getInstance().setAuthenticationToken(authenticationToken);
        AutomaticBackupComponentHandler.getInstance().setAutomaticBackupAudit(backupAudit);
    }

    /**
     * Creates a new "ACS"-named sync service on each call and schedules its audit, then stores the
     * manager and audit on the component holder singleton; each call overwrites what the holder
     * had.
     */
    private void addAndScheduleAcsLdapSyncAudit() {
        UserSyncService acsUserSyncService = new ACSGroupUserSyncService("ACS", configurationStore,
                new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED, EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED));
        ACSLDAPSyncAudit acsLdapSyncAudit = new ACSLDAPSyncAudit(acsUserSyncService, configurationStore, getSingletonHolder(), auditManager);
        LOGGER.info("Scheduling User Synchronization Audit...");
        auditManager.addAndSchedule(acsLdapSyncAudit);
        ACSLdapSyncComponentHolder.getInstance().setAcsAuditManager(auditManager);
        ACSLdapSyncComponentHolder.getInstance().setAcsLdapSyncAudit(acsLdapSyncAudit);
    }

    /**
     * Builds a licensing manager from the AADS license configuration, wraps it in a callback
     * handler, and schedules the resulting license audit.
     */
    private void addAndScheduleLicenseAudit() {
        LicensingManagerImpl licensingManager = new LicensingManagerImpl(new AADSLicenseConfigImpl(getConfigurationStore()));
        LicenseAuditCallbackHandlerImpl licenseAuditCallbackHandler = new LicenseAuditCallbackHandlerImpl(licensingManager, getConfigurationStore(),true);
        LicenseAudit licenseAudit = new LicenseAudit(licenseAuditCallbackHandler, auditManager, singletonHolder, getConfigurationStore());
        auditManager.addAndSchedule(licenseAudit);
    }

    /**
     * Static, so it runs without instance state, logging the install type and application type
     * constants.
     */
    private static void logEnviromentVariables() {
        LOGGER.logBuilderInfo("Is running on AADS: '", ACSConstants.INSTALL_TYPE, "'");
        LOGGER.logBuilderInfo("CAS application type: '", ACSConstants.APP_TYPE, "'");
    }

}
