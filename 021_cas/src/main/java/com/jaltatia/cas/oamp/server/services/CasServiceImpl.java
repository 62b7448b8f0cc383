/*
 * Serves the administration console's remote calls as a GWT servlet. It covers cluster and node
 * status, starting, stopping and restarting services, certificate stores and interface
 * assignments, license status, logging levels and schedules, OOB network settings, firewall rules
 * and session limits. Most methods read or write the shared configuration and cluster stores,
 * turning datastore, script and certificate exceptions into CommonServerException for the client.
 * Operating-system work runs shell scripts through ShellCommandExecutor, and other nodes are
 * reached either by an invoker script given the node's OAM address or through static cluster and
 * file-transfer clients. The static init method must run before any call that uses those clients,
 * and most changing calls first check the caller's role against the current thread's request.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.ac.common.dto.FeatureDto;
import com.jaltatia.cas.ac.common.dto.LicenseStatusDto;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.certificate.revocation.service.common.CertRevAuditInvokeRequest;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.ClusterServicesMgmt;
import com.jaltatia.cas.cluster.service.ClusterCommand;
import com.jaltatia.cas.cluster.service.ClusterServiceException;
import com.jaltatia.cas.cluster.service.client.ClusterServiceClient;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.ClientCertificatePolicy;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Configuration;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.ExpiredCertDetails;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.NetworkUtils;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.dto.CertificateDetailsDto;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.dto.KeyDetailsDto;
import com.jaltatia.cas.common.dto.KeystoreItemDetailsDto;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.LicenseStatusInfo;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.licensing.enums.LicenseErrorCategory;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.logger.helper.EventCode;
import com.jaltatia.cas.management.logging.LogConfigManager;
import com.jaltatia.cas.management.logging.LogConfigManagerImpl;
import com.jaltatia.cas.management.logging.LogConfigurationException;
import com.jaltatia.cas.management.logging.LoggingUtils;
import com.jaltatia.cas.oamp.client.oob.OOBNetworkInterface;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.common.dto.ApplicationPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.AssignInterfaceItemDto;
import com.jaltatia.cas.oamp.common.dto.AttributeMappingModel;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;
import com.jaltatia.cas.oamp.common.dto.ClusterPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.LdapAttributeMapping;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.jaltatia.cas.oamp.common.dto.OOBIpDto;
import com.jaltatia.cas.oamp.common.dto.OOBPropertiesDto;
import com.jaltatia.cas.security.keystore.CSRManager;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceManager;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.security.keystore.StoreManager;
import com.jaltatia.cas.security.keystore.TrustStoreManager;
import com.jaltatia.cas.security.keystore.configuration.store.TomcatKeyStoreConfiguration;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateUtil;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataStore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class CasServiceImpl extends RemoteServiceServlet implements CasService {

    /**
     * UUID of this server, read once when the class loads. OOB settings are matched against it, so
     * reading and saving OOB properties only ever touches the local node's record.
     */
    private static final String SERVER_UUID = AdminCoreUtils.getServerUUID();
    /**
     * Read once at class load from a system property; a missing property leaves this null.
     */
    private static final String APPLICATION_NAME = System.getProperty("application.name");
    private static final Logger LOGGER = LoggerManager.getLogger(CasServiceImpl.class.getName());
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
    private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Put in front of the accumulated start/stop messages when disabling interfaces reports
     * failure, so the client sees this header and then each node's output on its own lines.
     */
    private static final String CLUSTER_SHUTDOWN_ERROR_HEADER = 
            "Unable to shut down service cluster-wide:" + LINE_SEPARATOR;
    /**
     * Shared by all instances. Each changing call passes it the current thread's request, so the
     * role check always applies to the caller of that RPC.
     */
    private static final AuthorizationService AUTH_SVC = new AuthorizationService();

    private static final long serialVersionUID = 1L;
    /**
     * Static, so every servlet instance reads and writes the same LDAP attribute mapping store.
     */
    private static final LdapAttributeMappingsDataStore DATA_STORE = new LdapAttributeMappingsDataStoreImpl();
    /**
     * Truncated by saveAttributeMappings so synced users are rebuilt, and handed out by
     * getDataStore.
     */
    private static final UserSyncDataStore USER_SYNC_DATA_STORE = new UserSyncDataStore("ACS");
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
    /**
     * Runs a command on another node. Its arguments are the target address, the literal SCRIPT_CMD
     * and a script path relative to that node, so callers pass RESTART_SCRIPT or a "misc/..." path
     * rather than SCRIPTS_DIR paths. If scripts.dir is unset, string concatenation makes this path
     * begin with "null".
     */
    private static final String INVOKE_REMOTE_SCRIPT = SCRIPTS_DIR + File.separator + "invokeRemote.sh";
    private static final String SCRIPT_CMD = "script";

    // CLI tool script matching the running application
    private final String cliToolScript;

    /**
     * Absolute path of the local restart script used by restartLocalNode; RESTART_SCRIPT below
     * names the same script relative to a remote node's install.
     */
    private static final String RESTART_CONTAINER = SCRIPTS_DIR + File.separator + "restartContainers.sh";
    private static final String RESTART_SCRIPT =  "misc" + File.separator + "restartContainers.sh";
    private static final String RESTART_TYPE_ALL = "all";
    private static final String SCRIPT = "script";
    /**
     * Timeout in milliseconds for every shell command here, and it can be overridden by the named
     * system property. The default of 600000 ms is ten minutes.
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000L);
    private static final String COLLECT_LOGS_SCRIPT = EXECUTABLES_DIR + File.separator + "collectLogs.sh";
    private static final String EXPORT_CONFIGURATION_SCRIPT = SCRIPTS_DIR + File.separator + "exportConfigForSilentInstall.sh";
    /**
     * Wrapper that executeScript puts in front of every script path and option, so the
     * collect-logs, export-configuration and firewall scripts all run through it.
     */
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";
    private static final String APPLY_FIREWALL_RULES_SCRIPT = EXECUTABLES_DIR + File.separator + "applyFirewallRules.sh";
    private static final String SCRIPT_OPTION = "-script";
    private static final String COLLECT_OPERATION = "collect";
    private static final String GENERATE_OPERATION = "generate";
    private static final String IP_OPTION = "-ip";
    private static final String UNLOCK_OPERATION = "unlock";
    private static final String STATUS_OPERATION = "status";
    private static final String ALL_OPTION = "-all";
    /**
     * The trailing commas make these prefixes match only a whole first field of a comma-separated
     * status line. For example, "success,..." matches but "successful" does not.
     */
    private static final String SUCCESS = "success,";
    private static final String BUSY = "busy,";
    private static final String INVOCATION_ERROR = "invocation-error";
    private static final String SYSTEM_ERROR = "system-error";
    
    /**
     * Compared exactly, not as prefixes, with each of the two lines the firewall script prints, in
     * makeApplyFirewallRulesAnswer.
     */
    private static final String OOB_SUCCESS = "success";
    private static final String OOB_ERROR = "error";
    private static final String OOB_NOT_UPDATED = "noupdated";
    
    /**
     * Server type under which each node's OAM address is registered in the cluster store. The
     * registry entry id is this value, an underscore and the local FQDN, so there is one entry per
     * node.
     */
    private static final String OAM_SERVICE = "OAM_SERVICE";

    /**
     * Bare script name. It is used both for the local absolute path below and for the
     * "misc/"-relative path sent to remote nodes.
     */
    private static final String CONFIGURE_CERTIFICATES_SH = "configureCertificates.sh";
    private static final String CONFIGURE_CERTS = SCRIPTS_DIR + File.separator + CONFIGURE_CERTIFICATES_SH;
    private static final String SPIRIT_CONFIG_RESTART_SH = "spiritConfigWithRestart.sh";
    private static final String SPIRIT_CONFIG_RESTART = SCRIPTS_DIR + File.separator + SPIRIT_CONFIG_RESTART_SH;
    private static final String RUN_WITH_SUDO = "sudo";
    private static final String EXECUTING_SCRIPT_ERROR = "Error occured while executing script ";
    private static final String FAILED_FETCH_CERT_DETAILS = "Failed to fetch certificates details";
    private static final String UNAUTHORIZED_REQUEST = "Unautorized request";

    /**
     * Transient because servlets may be serialized. Both stores are restored from
     * CasOAMStoresHolder by initTransients, which runs in the constructor and in readObject.
     */
    private transient ConfigurationStore casConfigStore;
    private transient ClusterStore clusterStore;
    /**
     * %d takes the failed node count and %n the platform line break. With 2 it reads "Failed to
     * restart 2 nodes.", with the manual-restart advice on the next line.
     */
    private static final String FAILED_MSG_FORMAT = "Failed to restart %d nodes.%nA manual restart may be required for configuration to be in sync.";
    private static final String FAILED_NODE_RESTART_MSG_FORMAT = "Failed to restart node %s.%nA manual restart may be required for configuration to be in sync.";
    /**
     * The file name is appended directly to Configuration.getConfigDir() with no separator added
     * here.
     */
    private static final String CERTIFICATE_CONFIG_FILE = Configuration.getConfigDir() + "certificate.config";
    private static final String INSTALL_PROPERTIES_FILE = Configuration.getConfigDir() + "install.properties";
    private static final String KEYSTORE_NAME = "CASKeystore";
    private static final String TRUSTSTORE_NAME = "CASTruststore";
    private static final String DELETE_ACTION = "delete";
    private static final String RESYNC_ACTION = "resync";

    private static final String REMOTE_DEBUGGING = "REMOTE_DEBUGGING";
    /**
     * Each firewall prefix is followed by the chosen interface name when applyFirewallRules builds
     * the script arguments; for example, "--oam=" plus "eth1" gives "--oam=eth1".
     */
    private static final String FIREWALL_OPTION_MAIN_SERVICE_INTERFACE_PREFIX = "--custom=";
    private static final String FIREWALL_OPTION_OAM_SERVICE_INTERFACE_PREFIX = "--oam=";
    private static final String FIREWALL_OPTION_DEBUG = "--rdebug=y";

    /**
     * Built by init and null until it runs. pushFilesToCluster, the cluster service calls and
     * reconnectSpacesGatewayWebsocket all read these static fields directly.
     */
    private static FileTransferClusterClient fileTransferClusterClient = null;
    private static String authToken = null;
    private static final String WEBLM_PROTOCOL = "https://";
    private static final String WEBLM_PATH = "/WebLM/LicenseServer";
    /**
     * Package-private, so other classes in this package use the same instance that init created.
     */
    static ClusterServiceClient clusterServiceClient = null;

    /**
     * Destination application name sent with file transfers and cluster commands; it is
     * "csaconfig" unless the system property overrides it.
     */
    static final String APP_DESTINATION = System.getProperty(
            "com.jaltatia.cas.application.filetransfer.appname", "csaconfig");
    private static final String RESTART_TELPORTAL = SCRIPTS_DIR + File.separator + "restartTelportalService.sh";
    /**
     * Kept as a string and parsed on each call by isHideSpacesCalling.
     */
    private static final String IS_HIDE_SPACES_CALLING = System.getProperty(
            "com.jaltatia.cas.oamp.hidePageSpacesCalling", "false");
    /**
     * Internode REST port, kept as a string. init parses it with Integer.parseInt, so a
     * non-numeric property value makes init throw NumberFormatException;
     * triggerCertRevocationAudit puts it into the audit URL.
     */
    private static final String INTER_COMMUNICATION_PORT = System.getProperty("com.jaltatia.cas.intercommunication.port", "8447");
    /**
     * Looked up from the certificate revocation store when the class initialises, so an exception
     * here makes the class unusable. It selects the revocation record checked before any
     * certificate configuration.
     */
    private static final String SMGR_COMPONENT = CertRevocationStoreHolder.getCertificateRevocationStore().getSMGRComponent(); 
    
    private static SpacesGatewayReconnectionInternodeClient reconnectionClient;
    
    /**
     * One helper per servlet instance. Setting, reading, resetting and cancelling scheduled log
     * levels are all delegated to it.
     */
    private final LoggingUtils loggingUtils = new LoggingUtils();
    
    /**
     * Restores the transient stores first, then fixes cliToolScript from the application.name
     * property. AADS and CSA get their own scripts; AMM and every other value share the generic
     * one.
     */
    public CasServiceImpl() {
        initTransients();
        Applications app = Applications.getApplicationName(System.getProperty("application.name"));
        switch (app) {
            case AADS:
                cliToolScript = "misc/clitool-acs.sh";
                break;
            case CSA:
                cliToolScript = "misc/clitool-csa.sh";
                break;
            case AMM:
                cliToolScript = "misc/clitool.sh";
                break;
            default:
                cliToolScript = "misc/clitool.sh";
                break;
        }
    }
    
    /**
     * Stores the shared token and builds the three static clients, each with the configuration
     * store's hostname verifier and the local FQDN. It must run before any certificate push,
     * cluster command or reconnection request, because those read the static fields. Calling it
     * again replaces all three clients for every instance.
     */
    public static void init(ConfigurationStore configStore, ClusterStore clusterStore, String authenticationToken) {

        authToken = authenticationToken;
        fileTransferClusterClient = new FileTransferClusterClient(configStore.getHostnameVerifier(),
                clusterStore, ClusterConstants.LOCAL_FQDN, authenticationToken);
        clusterServiceClient = new ClusterServiceClient(configStore.getHostnameVerifier(),
                ClusterConstants.LOCAL_FQDN, authenticationToken);
        
        reconnectionClient = new SpacesGatewayReconnectionInternodeClient(configStore.getHostnameVerifier(),
                ClusterConstants.LOCAL_FQDN,
                authenticationToken,
                Integer.parseInt(INTER_COMMUNICATION_PORT));
    }

    /**
     * Returns whatever init stored, or null before init. triggerCertRevocationAudit sends it with
     * its internode request.
     */
    public static String getAuthenticationToken() {
        return authToken;
    }

    /**
     * Reads the configuration and cluster stores, which are transient as this is a servlet
     * and these values should not be serialized.
     */
    private void initTransients() {
        casConfigStore = CasOAMStoresHolder.getConfigurationStore();
        clusterStore = CasOAMStoresHolder.getClusterStore();
    }

    /**
     * The configuration and cluster stores are not serialized, so they are restored here.
     *
     * @param in Input byte stream
     * @throws java.io.IOException To conform to the method signature.
     * @throws ClassNotFoundException To conform to the method signature.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        initTransients();
    }

    /**
     * Returns the session's maximum inactive interval, which the servlet API gives in seconds.
     * getSession() creates a session when the request has none.
     */
    @Override
    public int getSessionExpirationSec() {
        return getThreadLocalRequest().getSession().getMaxInactiveInterval();
    }

    /**
     * Builds one NodeStatusDto per registered server of this cluster server type. A server that is
     * also live is OK and carries its interface state; any other server is TROUBLE with the
     * interface flag forced to false. The node holding the singleton token and the local node are
     * flagged. A datastore failure does not throw: the DTO returns as TROUBLE with only the nodes
     * added before the failure.
     */
    @Override
    public ClusterStatusDto getClusterStatus() throws CommonServerException {
        LOGGER.fine("getClusterStatus()");
        ClusterStatusDto clusterStatus = new ClusterStatusDto();
        try {
            LOGGER.logBuilderFine("Cluster server type: ", AdminCoreUtils.getClusterServerType());
            Set<ClusterServer> all = clusterStore.getClusterServers(AdminCoreUtils.getClusterServerType());
            Set<ClusterServer> live = clusterStore.getLiveServers(AdminCoreUtils.getClusterServerType());
            // The token holds a server id, which is why it is compared with getServerId below
            // rather than with an address.
            String singletonId = clusterStore.getSingletonToken("CAS singleton services");

            NodeStatusDto node;

            for (ClusterServer cs : all) {
                // Membership uses ClusterServer equality between the registered set and the live
                // set read just above.
                if (live.contains(cs)) {
                    node = new NodeStatusDto(
                            cs.getServerIpAddress(),
                            NodeStatusDto.Status.OK,
                            false,
                            clusterStore.getApplicationInterfaceById(cs.getServerIpAddress()),
                            clusterStore.getAppInterfaceStatusDescriptionById(cs.getServerIpAddress()),
                            cs.getServerFqdn());
                } else {
                    node = new NodeStatusDto(
                            cs.getServerIpAddress(),
                            NodeStatusDto.Status.TROUBLE,
                            false,
                            false,
                            clusterStore.getAppInterfaceStatusDescriptionById(cs.getServerIpAddress()),
                            cs.getServerFqdn());
                }
                if (cs.getServerId().equals(singletonId)) {
                    node.setHasSingletonService(true);
                }
                // A node is local when its service address equals
                // ClusterConstants.LOCAL_IP_ADDRESS, the value getLocalIPAddress returns.
                node.setLocal(cs.getServerIpAddress().equals(getLocalIPAddress()));
                clusterStatus.getNodeStatus().add(node);
            }

            clusterStatus.setClusterStatus(ClusterStatusDto.Status.OK);
            
            // Expired certificate details are attached only when the list is non-empty; otherwise
            // that DTO field is left unset.
            List<ExpiredCertDetails> certDetails = StoresHolder.getExpiredCertificateDao().getAllCertExpiryStatus();
            if (certDetails != null && !certDetails.isEmpty()) {
                clusterStatus.setExpiredCertDetails(certDetails);
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Datastore exception occurred while retrieving cluster status:", e);
            clusterStatus.setClusterStatus(ClusterStatusDto.Status.TROUBLE);
        }

        return clusterStatus;
    }

    /**
     * Persists the stopped state before disabling interfaces, so it survives a node restart. If
     * persisting fails, the stop still goes ahead and the response warns that the state will not
     * be preserved. Messages from disableInterface are added to the response. A datastore failure
     * then aborts with everything gathered so far, and a false result throws with
     * CLUSTER_SHUTDOWN_ERROR_HEADER followed by those messages.
     */
    @Override
    public AdminCoreResponse stopApplication() throws UnauthorizedOperationException, CommonServerException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Stopping Application");

        AdminCoreResponse resp = new AdminCoreResponse("Stopping services...");

        try {
            casConfigStore.setApplicationInterfaceEnabled(false);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to set application interface state to stopped in database: ", e);
            resp.addResponseMessage("Stop state could not be persisted and will not be preserved on restart");
        }

        // Starts true so that only an explicit false from disableInterface counts as failure; an
        // exception leaves the method before the check.
        boolean interfacesDisabled = true;
        ClusterServicesMgmt services = new ClusterServicesMgmt(AdminCoreUtils.getClusterServerType());
        List<String> stdOut = new ArrayList<>();
        List<String> errOut = new ArrayList<>();
        try {
            interfacesDisabled = services.disableInterface(stdOut, errOut);
            resp.addResponseMessages(stdOut);
            resp.addResponseMessages(errOut);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "CommonDataStoreException ", e);
            // cannot change application state: abort
            throw new CommonServerException(resp.getResponseMessage()
                    + "\n\nFailed to access datastore. Application status has not been set.", e);
        } catch (IOException e) {
            LOGGER.logException(e, "IOException ", e);
            throw new CommonServerException("Failed to stop application: " + e.getMessage(), e);
        }
        if (!interfacesDisabled) {
            StringBuilder errorMesg = new StringBuilder();
            errorMesg.append(CLUSTER_SHUTDOWN_ERROR_HEADER).append(resp.getResponseMessage());
            throw new CommonServerException(errorMesg.toString());
        }
        resp.addResponseMessage("Stopping services...completed.");
        return resp;
    }

    /**
     * Mirrors stopApplication. The enabled flag is persisted first, and a persist failure only
     * adds a warning. enableInterface is then called with false as its third argument and its
     * output collected. Datastore or I/O exceptions abort with CommonServerException. A false
     * result throws with a heading line followed by all collected messages, joined by the platform
     * line separator.
     */
    @Override
    public AdminCoreResponse startApplication() throws UnauthorizedOperationException, CommonServerException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        AdminCoreResponse resp = new AdminCoreResponse("Starting services...");
        try {
            casConfigStore.setApplicationInterfaceEnabled(true);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to set application interface state to stopped in database: ", e);
            resp.addResponseMessage("Unable to persist service state - state may change on restart");
        }
        ClusterServicesMgmt services = new ClusterServicesMgmt(AdminCoreUtils.getClusterServerType());
        List<String> stdOut = new ArrayList<>();
        List<String> errOut = new ArrayList<>();
        boolean interfacesEnabled = true;
        try {
            interfacesEnabled = services.enableInterface(stdOut, errOut, false);
            resp.addResponseMessages(stdOut);
            resp.addResponseMessages(errOut);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "CommonDataStoreException ", e);
            throw new CommonServerException(resp.getResponseMessage() 
                    + "\n\nFailed to access datastore. Application state cannot be changed on any other nodes.", e);
        } catch (IOException e) {
            LOGGER.logException(e, "IOException ", e);
            throw new CommonServerException("Failed to set start services: " + e.getMessage(), e);
        }
        //when failed
        if (!interfacesEnabled) {
            List<String> errorMsg = new ArrayList<>();
            errorMsg.add("Start services did not complete successfully:");
            // will return message with interface status information
            errorMsg.add(resp.getResponseMessage());
            throw new CommonServerException(CommonUtils.getStringFromListOfStrings(errorMsg, LINE_SEPARATOR));
        }
        resp.addResponseMessage("Starting services...completed.");
        return resp;
    }

    /**
     * Default fields are looked up by directory name, while current mappings are looked up by
     * directory id, so callers pass both. An empty or null name only logs an error and returns a
     * model with no name, no defaults and an empty mapping list, rather than throwing.
     */
    @Override
    public AttributeMappingModel getAttributeMappings(String dirId, String dirName) throws CommonServerException {
        LOGGER.logBuilderFine("Get the existing LDAP attributes mappings");
        AttributeMappingModel model = new AttributeMappingModel();
        List<LdapAttributeMapping> attributes = new ArrayList<>();
        try {
            LOGGER.logBuilderFine("directoryName : ", dirName);
            if (!CommonUtils.isStringNullOrEmpty(dirName)) {
                model.setDirectoryName(dirName);
                Set<String> defaultAttrSet = DATA_STORE.getDefaultAttrsSet(dirName);
                List<String> defaultAttrList = new ArrayList<>(defaultAttrSet);
                LOGGER.logBuilderFine("defaultAttrList size:", defaultAttrList.size(), " and values are : ", defaultAttrList);
                model.setDefaultDirectoryFields(defaultAttrList);
                LOGGER.logBuilderFine("attributeMappingKey: ", dirId);
                List<LdapAttribute> attrList = DATA_STORE.getAttributeMappingsForDirectory(dirId);
                LOGGER.logBuilderFine("Size of AttrList: ", attrList.size());
                // Each stored attribute becomes a mapping built from its label and its value, in
                // that order.
                for (LdapAttribute attr : attrList) {
                    LdapAttributeMapping mapping = new LdapAttributeMapping(attr.getAttrLabel(), attr.getAttrValue());
                    attributes.add(mapping);
                }
            } else {
                LOGGER.error("Unable to retrieve the selected Directory Name: directoryName is either null or empty");
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to retrieve attribute mappings: ", e);
            throw new CommonServerException(e);
        }
        LOGGER.logBuilderFine("Attributes mappings retrieved: ", attributes);
        model.setAttributeMappings(attributes);
        return model;
    }

    /**
     * install.properties decides which optional values are read. Utility server addresses are read
     * only when INCLUDE_UTILITY_SERVER is "Y", and the seed IPv6 address only when IPV6_ENABLED is
     * "Y"; otherwise they stay null. The seed, virtual, master and backup FQDNs come from reverse
     * lookups in getFQDN, which fall back to the address itself.
     */
    @Override
    public ClusterPropertiesDto getClusterProperties() throws CommonServerException {

        String virtIp = null;
        String virtIpv6 = null;
        String master = null;
        String backup = null;
        String usIp = null;        
        String usIpv6 = null;
        String usFqdn = null;
        String seedIpv6 = null;
        String seedIp;

        // Reads the globally held configuration store rather than the instance field
        // casConfigStore.
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        Properties installProps = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
        String includeUS = PropertiesUtils.getStringProperty(installProps, "INCLUDE_UTILITY_SERVER", "");
        String ipv6Enabled = PropertiesUtils.getStringProperty(installProps, "IPV6_ENABLED", "");

        try {
            seedIp = ClusterConstants.SEED_IP_ADDRESS;
            virtIp = configStore.getClusterVirtualIp();
            virtIpv6 = configStore.getClusterVirtualIpv6();
            master = configStore.getClusterVirtualIpMaster();
            backup = configStore.getClusterVirtualIpBackup();

            // The match ignores case, so "y" also counts. A missing property gives "", which
            // leaves these values null.
            if ("Y".equalsIgnoreCase(includeUS)) {
                usIp = configStore.getUtilityServerIPAddress();
                usFqdn = configStore.getUtilityServerFQDNAddress();
                usIpv6 = configStore.getUtilityServerIPV6Address();
            }

            if ("Y".equalsIgnoreCase(ipv6Enabled)) {
                seedIpv6 = configStore.getSeedNodeIpv6();
            }

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve cluster propeties from the database: ", e);
            throw new CommonServerException("Failed to retrieve cluster propeties from the database: " + e.getMessage(), e);
        }

        return new ClusterPropertiesDto(seedIp, virtIp, master, backup, usIp,
                getFQDN(ClusterConstants.SEED_IP_ADDRESS), getFQDN(virtIp), getFQDN(master), getFQDN(backup), usFqdn, virtIpv6, usIpv6, seedIpv6);
    }

    /**
     * Scans the deserialized list for this server's UUID and returns that entry, or null when this
     * node has never saved OOB settings.
     */
    @Override
    public OOBPropertiesDto getOOBProperties() throws CommonServerException {
        //Returns OOBPropertiesDto with current(local) server
        for (OOBPropertiesDto element : getAllOOBProperties()) {
            if (element.getServerUUID().equals(SERVER_UUID)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Every node's OOB settings live in one JSON string in the configuration store. An empty or
     * missing value yields an empty mutable list. Text that Jackson cannot parse as a list of
     * OOBPropertiesDto becomes CommonServerException.
     */
    @Override
    public List<OOBPropertiesDto> getAllOOBProperties() throws CommonServerException {

        List<OOBPropertiesDto> list = new ArrayList<>();
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            String oob = configStore.getOOBProperties();

            if (!CommonUtils.isStringNullOrEmpty(oob)) {
                try {
                    // The anonymous TypeReference subclass keeps the generic element type at
                    // runtime, so Jackson builds OOBPropertiesDto objects rather than maps.
                    list = new ObjectMapper().readValue(oob, new TypeReference<List<OOBPropertiesDto>>() {
                    });
                } catch (IOException e) {
                    LOGGER.logException(e, "Failed to parse OOB properties from the database: ", e);
                    throw new CommonServerException("Failed to parse OOB properties from the database: " + e.getMessage(), e);
                }

            }
            return list;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve OOB properties from the database: ", e);
            throw new CommonServerException("Failed to retrieve OOB properties from the database: " + e.getMessage(), e);
        }
    }

    /**
     * Same pattern as getAllOOBProperties, but for the separate JSON list that maps each node's
     * FQDN to its OAM address. retrieveAllSANs reads that list through getOOBIpByFQDN.
     */
    private List<OOBIpDto> getAllOOBIPs() throws CommonServerException {

        List<OOBIpDto> list = new ArrayList<>();
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            String oob = configStore.getOOBIPs();

            if (!CommonUtils.isStringNullOrEmpty(oob)) {
                try {
                    list = new ObjectMapper().readValue(oob, new TypeReference<List<OOBIpDto>>() {
                    });
                } catch (IOException e) {
                    LOGGER.logException(e, "Failed to parse OOB IPs from the database: ", e);
                    throw new CommonServerException("Failed to parse  OOB IPs from the database: " + e.getMessage(), e);
                }

            }
            return list;

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve  OOB IPs from the database: ", e);
            throw new CommonServerException("Failed to retrieve  OOB IPs from the database: " + e.getMessage(), e);
        }
    }

    /**
     * Requires the security-admin role, then reads, changes and rewrites the whole shared list.
     * The entry with this server's UUID gets the new SSH and interface fields; if there is none,
     * the incoming DTO is stamped with the UUID and appended. The list is written back as one JSON
     * value, and the OAM address list is then refreshed from the local interfaces.
     */
    @Override
    public void saveOOBProperties(OOBPropertiesDto properties) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeSecurityAdminOperation(getThreadLocalRequest());

        List<OOBPropertiesDto> list = getAllOOBProperties();
        boolean newValue = true;

        // Every entry with the local UUID is updated, so duplicates stay in step; newValue only
        // records whether at least one existed.
        for (OOBPropertiesDto element : list) {
            if (element.getServerUUID().equals(SERVER_UUID)) {
                element.setBlockSSH(properties.isBlockSSH());
                element.setMainServicesInterface(properties.getMainServicesInterface());
                element.setOAMInterface(properties.getOAMInterface());
                newValue = false;
            }
        }

        if (newValue) {
            properties.setServerUUID(SERVER_UUID);
            list.add(properties);
        }

        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            String oob;
            try {
                oob = new ObjectMapper().writeValueAsString(list);
            } catch (IOException e) {
                LOGGER.logException(e, "Failed to write OOB properties into JSON format: ", e);
                throw new CommonServerException("Failed to write OOB properties into JSON format: " + e.getMessage(), e);
            }
            configStore.saveOOBProperties(oob);

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to write OOB properties into the database: ", e);
            throw new CommonServerException("Failed to write OOB properties into the database: " + e.getMessage(), e);
        }
        // Runs after the properties are stored, so an exception here still leaves the new OOB
        // properties saved.
        saveOOBIPSettings();
    }

    /**
     * Takes the IPv4 address of the first local interface not flagged main and stores it as this
     * node's OAM address, keyed by local FQDN. "First" follows the order getListOfInterfaces
     * returns. With no such interface nothing is written, and any earlier stored address stays.
     */
    private void saveOOBIPSettings() throws CommonServerException {

        String OAMIP = null;
        for (OOBNetworkInterface i : getListOfInterfaces()) {
            if (!i.isMain()) {
                OAMIP = i.getIp4Address();
                break;
            }
        }

        if (OAMIP == null) {
            return;
        }
        List<OOBIpDto> list = getAllOOBIPs();
        OOBIpDto OOBIp = new OOBIpDto();
        boolean newValue = true;
        for (OOBIpDto element : list) {
            // This list is matched on the local FQDN, unlike the OOB properties list, which is
            // matched on server UUID.
            if (element.getLocalFQDN().equals(ClusterConstants.LOCAL_FQDN)) {
                element.setOAMIP(OAMIP);//only update current server's ip
                newValue = false;
            }
        }

        // No existing entry for this FQDN, so one new record is appended; an existing one was
        // updated in place above.
        if (newValue) {
            OOBIp.setLocalFQDN(ClusterConstants.LOCAL_FQDN);
            OOBIp.setOAMIP(OAMIP);
            list.add(OOBIp);
        }

        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            String oob;
            try {
                oob = new ObjectMapper().writeValueAsString(list);
            } catch (IOException e) {
                LOGGER.logException(e, "Failed to write OOB IPs into JSON format: ", e);
                throw new CommonServerException("Failed to write OOB IPs into JSON format: " + e.getMessage(), e);
            }
            configStore.saveOOBIPs(oob);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to write OOB IPs into the database: ", e);
            throw new CommonServerException("Failed to write OOB IPs into the database: " + e.getMessage(), e);
        }

    }

    /**
     * Wraps the datastore error so that RPC callers only ever see CommonServerException.
     */
    private Set<ClusterServer> getClusterNodes(ClusterStore clusterStore) throws CommonServerException {
        try {
            return clusterStore.getClusterServers(AdminCoreUtils.getClusterServerType());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error retrieving cluster node data: ", e);
            throw new CommonServerException("Error retrieving cluster node data", e);
        }
    }

    /**
     * Joins each list with line separators and puts one more separator between the standard and
     * error blocks.
     */
    private String getStringFromOutput(List<String> stdOut, List<String> errOut) {
        return CommonUtils.getStringFromListOfStrings(stdOut, LINE_SEPARATOR)
                + LINE_SEPARATOR
                + CommonUtils.getStringFromListOfStrings(errOut, LINE_SEPARATOR);
    }

    /**
     * Same as restartRemoteNodes(false), so only the default set of services is restarted on each
     * remote node.
     */
    @Override
    public AdminCoreResponse restartRemoteNodes() throws CommonServerException, UnauthorizedOperationException {
        return restartRemoteNodes(false);
    }

    /**
     * Does nothing when the cluster has one node or none, and returns an empty message. Otherwise
     * every node except this one is restarted in turn through reconfigureRemoteNodes. That method
     * counts failures instead of throwing, so one unreachable node does not stop the rest. A
     * summary line with the count is appended at the end, and the call still returns normally.
     */
    @Override
    public AdminCoreResponse restartRemoteNodes(boolean allServices) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        Set<ClusterServer> nodes = getClusterNodes(clusterStore);
        // A size above one already implies the set is not empty; the extra check also covers a
        // null result.
        boolean needClusterConfig = !CommonUtils.isCollectionNullOrEmpty(nodes) && nodes.size() > 1;

        StringBuilder outputBuilder = new StringBuilder();
        if (needClusterConfig) {
            outputBuilder.append("Reconfiguring remote cluster nodes...")
                    .append(LINE_SEPARATOR);
            
            int failedNodeCount = 0;
            // The running total is passed through each call and comes back one higher for every
            // node that failed; three remote nodes with one failure end at 1.
            for (ClusterServer node: nodes) {
                failedNodeCount = reconfigureRemoteNodes(outputBuilder, failedNodeCount, node, allServices);
            }
            
            if (failedNodeCount > 0) {
                outputBuilder.append(getFailedReconfigMessage(failedNodeCount)).append(LINE_SEPARATOR)
                .append(LINE_SEPARATOR);
            }
        }
        
        return new AdminCoreResponse(outputBuilder.toString());
    }
    
    /**
     * The address must exactly match a registered node's service address, or "Unknown node
     * address" is thrown. Unlike restartRemoteNodes, a restart failure here throws with the
     * collected output.
     */
    @Override
    public AdminCoreResponse restartRemoteNode(String nodeAddress) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        ClusterServer node = getClusterNodes(clusterStore)
                .stream()
                .filter(n -> n.getServerIpAddress().equals(nodeAddress))
                .findAny()
                .orElseThrow(() -> new CommonServerException("Unknown node address " + nodeAddress));
        
        String output = restartRemoteNode(node);
        return new AdminCoreResponse(output);
    }
    
    /**
     * Always restarts all services on the target. If the target is this server,
     * reconfigureRemoteNodes skips it and only the heading line is returned.
     */
    private String restartRemoteNode(ClusterServer node) throws CommonServerException {
        StringBuilder outputBuilder = new StringBuilder();
        
        outputBuilder.append("Reconfiguring remote cluster node ")
                .append(node.getServerFqdn())
                .append(" ...")
                .append(LINE_SEPARATOR);
        
        int failedNodeCount = reconfigureRemoteNodes(outputBuilder, 0, node, true);
        
        if (failedNodeCount > 0) {
            outputBuilder.append(String.format(FAILED_NODE_RESTART_MSG_FORMAT, node.getServerFqdn()))
                    .append(LINE_SEPARATOR);
            throw new CommonServerException(outputBuilder.toString());
        }
        
        return outputBuilder.toString();
    }

    /**
     * Returns failedNodeCount unchanged for the local server, matched by UUID, so a node never
     * restarts itself through this path. For any other node it runs the restart, adds a warning
     * line and one to the count on failure, and appends any script output to outputBuilder whether
     * or not the restart succeeded.
     */
    private int reconfigureRemoteNodes(StringBuilder outputBuilder, int failedNodeCount, ClusterServer node, boolean allServices) {
        int failedCount = failedNodeCount;
        
        if (!AdminCoreUtils.getServerUUID().equals(node.getServerId())) { //do not restart ourself!!!
            List<String> stdOut = new ArrayList<>();
            List<String> errOut = new ArrayList<>();
            outputBuilder.append("Restarting ")
                    .append(node.getServerIpAddress())
                    .append("...")
                    .append(LINE_SEPARATOR);
            boolean success = executeRestart(node.getServerIpAddress(), allServices, stdOut, errOut);
            if (!success) {
                outputBuilder.append("WARNING: Failed to Restart on node ")
                        .append(node.getServerIpAddress())
                        .append(LINE_SEPARATOR);
                failedCount += 1;
                LOGGER.logBuilderError("Failed to restart ", node.getServerIpAddress(), " Cause: ", getStringFromOutput(stdOut, errOut));
            }
            if (!stdOut.isEmpty() || !errOut.isEmpty()) {
                outputBuilder.append("Output from remote execution:")
                        .append(LINE_SEPARATOR)
                        .append(getStringFromOutput(stdOut, errOut))
                        .append(LINE_SEPARATOR);
            }
        }
        
        return failedCount;
    }

    /**
     * Resolves the node's OAM address first; if the lookup fails, the service address is used and
     * a note goes into errOut. The remote invoker runs RESTART_SCRIPT, with "all" appended when
     * allServices is set. Success means exit code 0. Standard output is always copied to stdOut,
     * but error output only on failure. An I/O error during execution leaves success false and
     * records its message.
     */
    private boolean executeRestart(String nodeIp, boolean allServices, List<String> stdOut, List<String> errOut) {
        String OOBip;
        try {
            OOBip = resolveOOBIpByServiceIp(nodeIp);
        } catch (CommonDataStoreException e) {
            errOut.add("CommonDataStoreException Failed to resolve OOB ip (using service ip): " + e.getMessage());
            OOBip = nodeIp;
        }

        LOGGER.logBuilderInfo("Executing restart for node: ", nodeIp, " OOB ip: ", OOBip, " allServices: ", allServices);
        boolean cmdSuccess = false;
        ShellCommandExecutor cmd;

        if (allServices) {
            cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT, OOBip, SCRIPT_CMD, RESTART_SCRIPT, RESTART_TYPE_ALL);
        } else {
            cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT, OOBip, SCRIPT_CMD, RESTART_SCRIPT);
        }

        try {
            int returnCode = cmd.execute(CMD_TIME_OUT);
            cmdSuccess = (returnCode == 0);
            LOGGER.logBuilderInfo("Restart completed successfully: ", nodeIp);
        } catch (IOException e) {
            LOGGER.logException(e, "Error occurred while restarting the node: ", nodeIp, " OOB ip: ", OOBip);
            errOut.add("Failed to restart  on node " + nodeIp + ": " + e.getMessage());
        }

        // Output is gathered even after an execution exception, so whatever the command printed
        // still reaches the caller's lists.
        try {
            stdOut.addAll(cmd.getCommandOutput());
            if (!cmdSuccess) {
                errOut.addAll(cmd.getErrorOutput());
            } 
        } catch (IOException e) {
            LOGGER.logException(e, "Error getting command output");
            errOut.add("IOException getting command output: " + e.getMessage());
        }
        return cmdSuccess;
    }
    
    @Override
    public void restartLocalNode() throws CommonServerException, UnauthorizedOperationException {
        restartLocalNode(false);
    }

    /**
     * Any non-zero exit and any I/O error become the same "manual restart may be required"
     * CommonServerException; the script's error output only goes to the log.
     */
    @Override
    public void restartTelportalService() throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        try {
            LOGGER.info("Received request to restart Telportal Service");
            ShellCommandExecutor cmd = new ShellCommandExecutor(RESTART_TELPORTAL);
            if (cmd.execute(CMD_TIME_OUT) != 0) {
                LOGGER.logBuilderError("Restart Telportal Service ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
                throw new CommonServerException("Error occured while restarting the Telportal Service. Manual restart may be required");
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Error occured while restarting the Telportal Service. Manual restart may be required", e);
            throw new CommonServerException("Error occured while restarting the Telportal Service. Manual restart may be required", e);
        }
    }


    /**
     * Runs RESTART_CONTAINER directly on this host, with "all" as its only argument when
     * allServices is set. A non-zero exit or an I/O failure raises CommonServerException advising
     * a manual restart.
     */
    @Override
    public void restartLocalNode(boolean allServices) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        try {
            LOGGER.info("Received request to restart local node");
            ShellCommandExecutor cmd;

            if (allServices) {
                cmd = new ShellCommandExecutor(RESTART_CONTAINER, RESTART_TYPE_ALL);
            } else {
                cmd = new ShellCommandExecutor(RESTART_CONTAINER);
            }
            
            if (cmd.execute(CMD_TIME_OUT) != 0) {
                LOGGER.logBuilderError("Restart containers ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
                throw new CommonServerException("Error occured while restarting the local node. Manual restart may be required");
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Error occured while restarting the local node. Manual restart may be required", e);
            throw new CommonServerException("Error occured while restarting the local node. Manual restart may be required", e);
        }
    }

    private String getFailedReconfigMessage(int failedNodeCount) {
        return String.format(FAILED_MSG_FORMAT, failedNodeCount);
    }

    /**
     * Reads the current mappings only for the audit record; if that read fails, the audit shows
     * null as the old value and saving continues. The new mappings are written for dirId. Then
     * staged user sync data, the LDAP cache, handle data and phone number data are cleared. A
     * datastore failure part-way is audited with the exception and rethrown, leaving earlier steps
     * in place. The method always returns null.
     */
    @Override
    public String saveAttributeMappings(List<LdapAttributeMapping> attributes, String dirId, String dirName) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Save LDAP Attribute Mappings : ", attributes);
        List<LdapAttributeMapping> oldAttributeMappings = null;
        String restartWarning = null;
        try {
            oldAttributeMappings = getAttributeMappings(dirId, dirName).getAttributeMappings();
        } catch (CommonServerException e) {
            LOGGER.logException(e, "Unable to get existing LDAP attribute mappings: ", e);
        }

        List<LdapAttribute> attrList = new ArrayList<>(attributes.size());
        List<String> directoryAttr = new ArrayList<>(attributes.size());
        for (LdapAttributeMapping dto : attributes) {
            attrList.add(new LdapAttribute(dto.getApplicationField(), dto.getDirectoryField(), false, dirName));
            directoryAttr.add(dto.getDirectoryField());
        }
        try {
            // The success audit event is written before the store update, so a failing update
            // produces both this event and the failure event in the catch block.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_ATTRIBUTE_MAPPINGS_UPDATED,
                    getThreadLocalRequest().getRemoteUser(), "LDAP attributes",
                    "Set", oldAttributeMappings, attributes, null));
            DATA_STORE.setAttributeMappings(attrList, dirId);
            // Clear synced user data so it is rebuilt with the new mappings
            USER_SYNC_DATA_STORE.truncateUserSyncStagingTable();
            USER_SYNC_DATA_STORE.clearLdapCacheTable();
            StoresHolder.getHandleDataStore().truncateHandleRelatedData();
            StoresHolder.getPhoneNumberDataStore().truncatePhoneRelatedData();
        } catch (CommonDataStoreException e) {
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_ATTRIBUTE_MAPPINGS_UPDATED,
                    getThreadLocalRequest().getRemoteUser(), "LDAP attributes",
                    "Set", oldAttributeMappings, attributes, e));
            LOGGER.logException(e, "Attribute mappings updation failed.");
            throw new CommonServerException(e.getMessage(), e);
        }
        LOGGER.logBuilderFine("Attribute mappings are updated sucessfully for directory :- ", dirName);
        return restartWarning;
    }

    /**
     * Compares each live node's last restart time with the single last-required-restart time, and
     * the first node that restarted earlier makes the answer true. Example: a required time of
     * 5000 ms with a node restarted at 4000 ms gives true, while all nodes at 6000 ms give false.
     * Nodes that are not live are not checked.
     */
    @Override
    public boolean getRestartRequired() throws CommonServerException {
        try {
            Set<ClusterServer> nodes = clusterStore.getLiveServers(AdminCoreUtils.getClusterServerType());
            LOGGER.logBuilderFine("Need a restart after: ",new Date(casConfigStore.getLastRequiredRestartTimeMs()));
            for (ClusterServer node : nodes) {
                long lastRestartTime = casConfigStore.getLastRestartTimeOfNode(node.getServerIpAddress());
                LOGGER.logBuilderFine(node.getServerIpAddress(),
                        " restarted at: ", new Date(lastRestartTime));
                if(lastRestartTime < casConfigStore.getLastRequiredRestartTimeMs()) {
                    LOGGER.info("Restart is required for changes to take effect");
                    return true;
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to read last restart times: ", e);
            throw new CommonServerException(e);
        }
        LOGGER.finest("Restart is not required");
        return false;
    }

    /**
     * Hands out the same static UserSyncDataStore that saveAttributeMappings truncates.
     */
    public static UserSyncDataStore getDataStore() {
        return USER_SYNC_DATA_STORE;
    }

    /**
     * Returns the input unchanged for null, empty or blank input, and also when the lookup throws
     * UnknownHostException. InetAddress.getHostName returns the address text itself when reverse
     * lookup finds no name, so an unresolved address comes back as given.
     */
    private String getFQDN(String ipAddress) {
        String fqdn = ipAddress;
        try {
            if (ipAddress == null || ipAddress.trim().isEmpty()) {
                return fqdn;
            }
            InetAddress inetHost = InetAddress.getByName(ipAddress);
            fqdn = inetHost.getHostName();

            LOGGER.logBuilderFine("FQDN for ipAddress = ", ipAddress, " is  = ", fqdn);

        } catch (UnknownHostException ex) {
            LOGGER.logException(ex, "Could not get FQDN. UnknownHostException occurred for IP = " + ipAddress, ex);
        }
        return fqdn;
    }

    /**
     * @return the client certificate verification policy
     */
    @Override
    public String getClientCertPolicy() throws CommonServerException {
        try {
            // The store holds the policy value; getClientPolicyMapping turns it back into the name
            // the client shows, which is the reverse of what updateCertPolicyInDatabase stores.
            String policy = casConfigStore.getClientCertificateConfigByServiceName(ClientCertificateInterfaces.REST.getValue()).getPolicy();
            LOGGER.logBuilderFiner("Retrived certifcate policy- ", policy);
            return getClientPolicyMapping(policy);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while trying to the client certificate verification policy: ", e.getMessage());
            throw new CommonServerException(e);
        }
    }

    /**
     * Saves the REST policy and then the OAMP GUI policy, each with its own admin check and
     * datastore write. If the second fails, the first stays saved.
     */
    @Override
    public void saveClientCertPolicySettings(String clientCertPolicy, String oampCertPolicy) throws CommonServerException, UnauthorizedOperationException {
        setClientCertPolicy(clientCertPolicy);
        setOampCertPolicy(oampCertPolicy);
    }

    private void setClientCertPolicy(String clientCertPolicy) throws UnauthorizedOperationException, CommonServerException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        try {
            LOGGER.logBuilderFiner("Selected policy value for REST - ", clientCertPolicy);
            updateCertPolicyInDatabase(clientCertPolicy, ClientCertificateInterfaces.REST.getValue(), EventCodes.CLIENT_CERT_POLICY_CHANGED);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while saving the client certificate verification policy: ", e.getMessage());
            throw new CommonServerException(e);
        }
    }

    /**
     * Reads the old value before saving, converts the client's policy name to its stored value and
     * writes it. An audit event is logged only when the value actually changes; the comparison
     * ignores case.
     */
    private void updateCertPolicyInDatabase(String certPolicy, String certPolicyKey, EventCode certPolicyChangedEvent) throws CommonDataStoreException {
        String oldPolicyValue = CasOAMStoresHolder.getConfigurationStore().getClientCertificateConfigByServiceName(certPolicyKey).getPolicy();
        String policy = ClientCertificatePolicy.getValueByName(certPolicy);

        ClientCertificateConfig certVerifyConfig = new ClientCertificateConfig(certPolicyKey, policy);
        LOGGER.logBuilderFiner("Save the certificate policy value for ", certPolicyKey, " - ", policy);
        CasOAMStoresHolder.getConfigurationStore().saveClientCertificateConfig(certVerifyConfig);
        if (!oldPolicyValue.equalsIgnoreCase(policy)) {
            AUDIT_LOGGER.logEvent(new LogEvent(certPolicyChangedEvent, getThreadLocalRequest().getRemoteUser(), "CertPolicy", "Update", oldPolicyValue, policy, null));
        }
    }

    /**
     * Inverse of the ClientCertificatePolicy.getValueByName call used when saving.
     */
    private String getClientPolicyMapping(String clientCertPolicy) {
        return ClientCertificatePolicy.getNameByValue(clientCertPolicy);
    }

    @Override
    public String getOampCertPolicy() throws CommonServerException {
        try {
            String policy = casConfigStore.getClientCertificateConfigByServiceName(ClientCertificateInterfaces.OAMP_GUI_CLIENT.getValue()).getPolicy();
            LOGGER.logBuilderFiner("Retrieved certifcate policy for OAMP GUI - ", policy);
            return getClientPolicyMapping(policy);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while trying to retrieve the client certificate verification policy for OAMP GUI: ", e.getMessage());
            throw new CommonServerException(e);
        }
    }

    private void setOampCertPolicy(String oampCertPolicy) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        try {
            LOGGER.logBuilderFiner("Selected policy value for OAMP GUI - ", oampCertPolicy);
            updateCertPolicyInDatabase(oampCertPolicy, ClientCertificateInterfaces.OAMP_GUI_CLIENT.getValue(), EventCodes.OAMP_GUI_CERT_POLICY_CHANGED);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while saving the client certificate verification policy for OAMP GUI: ", e.getMessage());
            throw new CommonServerException(e);
        }
    }

    /**
     * Returns the stored mode string as it is; getFullLicenseStatus is the variant that maps it to
     * an enum.
     */
    @Override
    public String getLicenseErrorMode() throws CommonServerException {
        LicenseStatusInfo licenseStatus = getLicenseStatus();
        LOGGER.logBuilderFinest("getLicenseErrorMode() mode is ", licenseStatus.getMode());
        return licenseStatus.getMode();
    }

    @Override
    public String getLicenseErrorCategory() throws CommonServerException {
        LicenseStatusInfo licenseStatus = getLicenseStatus();
        LOGGER.logBuilderInfo("getLicenseErrorCategory() category is ", licenseStatus.getErrorCategory());
        return licenseStatus.getErrorCategory();
    }

    /**
     * Shared by the license getters; datastore errors become CommonServerException.
     */
    private LicenseStatusInfo getLicenseStatus() throws CommonServerException {
        LicenseStatusInfo status;
        try {
            status = casConfigStore.getLicenseStatus();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "getLicenseErrorCategory() CommonDataStoreException ");
            throw new CommonServerException(e);
        }
        return status;
    }

    /**
     * @return the LicenseStatusDto
     */
    @Override
    public LicenseStatusDto getFullLicenseStatus() throws CommonServerException {
        // Maps the stored mode string to Normal, Error or Restricted by exact, case-sensitive
        // match, and anything else to Unknown. For every mode except Normal, the DTO also gets the
        // error category, the error code and the grace period expiry in epoch milliseconds, or -1
        // when no date is stored. In Normal mode those fields stay unset.
        LOGGER.logBuilderFine("getFullLicenseStatus()");
        LicenseStatusInfo status = getLicenseStatus();

        LicenseStatusDto dto = new LicenseStatusDto();

        SharedConstants.LicenseServerMode currentMode;
        if (SharedConstants.LicenseServerMode.Normal.toString().equals(status.getMode())) {
            currentMode = SharedConstants.LicenseServerMode.Normal;
        } else if (SharedConstants.LicenseServerMode.Error.toString().equals(status.getMode())) {
            currentMode = SharedConstants.LicenseServerMode.Error;
        } else if (SharedConstants.LicenseServerMode.Restricted.toString().equals(status.getMode())) {
            currentMode = SharedConstants.LicenseServerMode.Restricted;
        } else {
            currentMode = SharedConstants.LicenseServerMode.Unknown;
        }
        dto.setLicenseMode(currentMode);
        if (currentMode != SharedConstants.LicenseServerMode.Normal) {
            dto.setLicenseErrorCategory(convertToLicenseServiceErrorCategory(status.getErrorCategory()));
            dto.setLicenseErrorCode(getErrorCode(status.getErrorCode()));
            try {
                String gracePeriodExpiration = casConfigStore.getLicenseGracePeriodExpirationDate();
                if (!CommonUtils.isStringNullOrEmpty(gracePeriodExpiration)) {
                    // The stored string is parsed as a UTC date-time and sent to the client as
                    // milliseconds.
                    dto.setGracePeriodExpiry(DateTimeUtils.getUtcDateTimeFromString(gracePeriodExpiration).getMillis());
                } else {
                    LOGGER.info("License grace period has not been set.");
                    dto.setGracePeriodExpiry(-1L);
                }
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Unable to retrieve license grace period expiration date");
                throw new CommonServerException(e);
            }
        }
        return dto;
    }

    /**
     * Translates the stored category name into the shared enum. Text that matches nothing,
     * including null, gives UNKNOWN and logs a warning.
     */
    private SharedConstants.LicenseServerErrorCategory convertToLicenseServiceErrorCategory(String category) {
        SharedConstants.LicenseServerErrorCategory errorCategory;
        if (LicenseErrorCategory.CONNECTION.toString().equals(category)) {
            errorCategory = SharedConstants.LicenseServerErrorCategory.CONNECTION;
        } else if (LicenseErrorCategory.LICENSE.toString().equals(category)) {
            errorCategory = SharedConstants.LicenseServerErrorCategory.LICENSE;
        } else if (LicenseErrorCategory.INTERNAL.toString().equals(category)) {
            errorCategory = SharedConstants.LicenseServerErrorCategory.INTERNAL;
        } else {
            errorCategory = SharedConstants.LicenseServerErrorCategory.UNKNOWN;
            LOGGER.logBuilderWarn("Unrecognized License Error Category from database: ", category);
        }
        return errorCategory;
    }

    /**
     * Enum.valueOf needs the exact constant name, so null, empty or unknown text all give UNKNOWN
     * instead of an exception.
     */
    private SharedConstants.LicenseServerErrorCode getErrorCode(String errorCode) {
        if (CommonUtils.isStringNullOrEmpty(errorCode)) {
            LOGGER.info("Error code has not been set yet.");
            return SharedConstants.LicenseServerErrorCode.UNKNOWN;
        } else {
            try {
                return SharedConstants.LicenseServerErrorCode.valueOf(errorCode);
            } catch (IllegalArgumentException e) {
                LOGGER.logException(e, "Error code not recognized : ", errorCode);
                return SharedConstants.LicenseServerErrorCode.UNKNOWN;
            }
        }
    }

    @Override
    public String getWeblmServerUrl() throws CommonServerException {
        LOGGER.fine("getWeblmServerUrl()");
        try {
            return casConfigStore.getLicenseServerUrl();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while retrieving WebLM server URL");
            throw new CommonServerException(e);
        }
    }

    /**
     * Builds WEBLM_PROTOCOL + address + ":" + port + WEBLM_PATH; address "h" with port 443 stores
     * the protocol prefix, "h:443" and the path. It is called only from
     * updateCertificateManagementSettings.
     */
    private void setWeblmServerUrl(String address, int port) throws CommonServerException {
        try {
            String urlString = WEBLM_PROTOCOL + address + ":" + port + WEBLM_PATH;
            LOGGER.logBuilderInfo("setWeblmServerUrl: ", urlString);
            casConfigStore.setLicenseServerUrl(urlString);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while setting WebLM server URL: ", e);
            throw new CommonServerException("Error while setting License Server URL: " + e.getMessage(), e);
        }
    }
    
    /**
     * Builds a new LicenseFeatureMgmt over the instance store on each call; its datastore errors
     * become CommonServerException.
     */
    @Override
    public List<FeatureDto> getLicensedFeatures() throws CommonServerException {
        try {
            LicenseFeatureMgmt feature = new LicenseFeatureMgmt(casConfigStore);
            return feature.getAllFeatureStatus();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while retrieving licensed features");
            throw new CommonServerException(e);
        }
    }

    @Override
    public Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> getDefaultLogLevels() throws CommonServerException {
        LOGGER.logBuilderFine("Retrieve default log levels ");
        LogConfigManager logMgr = new LogConfigManagerImpl();
        return logMgr.getDefaultLogLevels();
    }

    /**
     * Checks the admin role and delegates to LoggingUtils. setLogRetention also calls this public
     * method, so the check runs again for that path.
     */
    @Override
    public AdminCoreResponse setLoggingLevel(LoggerConstants.BundleName bundleName, LoggerConstants.LogLevel level) 
            throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        return loggingUtils.setLoggingLevel(bundleName, level);
    }

    @Override
    public LoggerConstants.LogLevel getLoggingLevel(LoggerConstants.BundleName loggerName) throws CommonServerException {
        return loggingUtils.getLoggingLevel(loggerName);
    }

    @Override
    public AdminCoreResponse resetLoggingLevels() throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        return loggingUtils.resetLoggingLevels();
    }

    /**
     * Needs only the auditor role. A remote node's service address is replaced by its OAM address
     * before the script runs, and adaptCollectLogsResult swaps it back, so the client sees the
     * address it asked for. An empty numLogs leaves out the "-n" option. The first output line
     * must start with "success,", otherwise collectLogsErrorToString explains it.
     */
    @Override
    public String collectLogs(String serverIP, String numLogs) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAuditorOperation(getThreadLocalRequest());

        String OOBserverIP;
        // The local node is addressed by its own service address; only other nodes go through the
        // OAM lookup.
        if (!serverIP.equals(ClusterConstants.LOCAL_IP_ADDRESS)) {
            try {
                OOBserverIP = resolveOOBIpByServiceIp(serverIP);
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Failed to access datastore to resolve OOB ip.", e);
                throw new CommonServerException("Failed to access datastore to resolve OOB ip.", e);
            }
        } else {
            OOBserverIP = serverIP;
        }

        LOGGER.logBuilderFine("Execute collect logs from ", serverIP, ", OOB ip ", OOBserverIP, " numLogs ", numLogs);

        List<String> ret;
        if (CommonUtils.isStringNullOrEmpty(numLogs)) {
            ret = executeScript(COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, COLLECT_OPERATION, IP_OPTION, OOBserverIP);
        } else {
            ret = executeScript(COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, COLLECT_OPERATION, IP_OPTION, OOBserverIP, "-n", numLogs);
        }
        // executeScript already throws on a non-zero exit, so this test catches a zero exit whose
        // first line is not a success line.
        if ((ret.isEmpty()) || (!ret.get(0).startsWith(SUCCESS))) {
            LOGGER.logBuilderError("Failure collecting logs - " + ret);
            throw new CommonServerException("Failure collecting logs - " + collectLogsErrorToString(ret));
        }
        return adaptCollectLogsResult(OOBserverIP, serverIP, ret);
    }

    /**
     * Replaces only the comma-delimited occurrence in the first line. With OAM address O and
     * service address S, "success,O,file" becomes "success,S,file". Later lines are dropped.
     */
    private String adaptCollectLogsResult(String OOBserverIP, String serverIP, List<String> result) {
        return result.get(0).replace("," + OOBserverIP + ",", "," + serverIP + ",");
    }

    /**
     * Runs the collect script's unlock operation for all nodes. Its output is discarded, and only
     * a non-zero exit raises an error.
     */
    @Override
    public void clearCollectLogsLock() throws CommonServerException {
        LOGGER.logBuilderError("clearCollectLogsLock");
        executeScript(COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, UNLOCK_OPERATION, ALL_OPTION);
    }

    /**
     * Puts INVOKE_SUDO_SCRIPT before the given script and options. A non-zero exit logs both
     * streams and throws with collectLogsErrorToString applied to standard output. A zero exit
     * returns the standard output lines for the caller to check.
     */
    private List<String> executeScript(String... options) throws CommonServerException {
        ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT, options);
        try {
            if (cmd.execute(CMD_TIME_OUT) != 0) {
                LOGGER.logBuilderError("The bash script  ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()),
                        "\n",
                        CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
                throw new CommonServerException("Error occured while executing the bush script - "
                        + collectLogsErrorToString(cmd.getCommandOutput()));
            }
            LOGGER.logBuilderFine("The bash script completed successfully. ");
            return cmd.getCommandOutput();
        } catch (IOException e) {
            LOGGER.logException(e, "Error occurred while executing Collect logs script.", e);
            throw new CommonServerException("Error occurred while executing Collect logs script.", e);
        }
    }

    /**
     * Reads only the first line. Anything not starting with "busy," gives the generic internal
     * error, and a busy line must split into exactly three comma fields. For example, "busy,,x"
     * gives "The system is busy" and "busy,N,file" gives the downloading message naming node N.
     * Null or empty input gives "Unknown error".
     */
    private String collectLogsErrorToString(List<String> rets) {
        if (rets == null || rets.isEmpty()) {
            return "Unknown error";
        }
        String ret = rets.get(0);
        if (ret.startsWith(INVOCATION_ERROR) || ret.startsWith(SYSTEM_ERROR) || !ret.startsWith(BUSY)) {
            return "Internal server error";
        }
        String[] split = ret.split(",");
        if (split.length != 3) {
            return "Internal server error";
        }
        if (split[1].isEmpty()) {
            return "The system is busy";
        }
        if (split[2].isEmpty()) {
            return "The system is busy performing a collection for node " + split[1];
        }
        return "The system is busy downloading a collection for node " + split[1];
    }

    /**
     * Asks the collect script for its status. The answer is true only when the first line starts
     * with "success," and ends with the given file name, so "success,S,logs.tgz" with "logs.tgz"
     * is true. An empty answer is false.
     */
    @Override
    public Boolean isLogArchivePresent(String logfile) throws CommonServerException {
        LOGGER.error("isLogArchivePresent " + logfile);
        List<String> resp = executeScript(COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, STATUS_OPERATION);
        LOGGER.logBuilderFine("response from collectLog status ", resp);
        if (resp.isEmpty()) {
            return false;
        }
        String ret = resp.get(0);
        return ret.startsWith(SUCCESS) && ret.endsWith(logfile);
    }

    /**
     * Returns the stored disable flag, so true means identity validation is off.
     */
    @Override
    public Boolean isCertIdentityValidationDisabled() throws CommonServerException {
        try {
            return casConfigStore.isDisableCertIdentityValidation();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while retrieving certificate identity validation setting.");
            throw new CommonServerException(e);
        }
    }

    /**
     * The argument is stored through setDisableCertIdentityValidation unchanged, so passing true
     * turns identity validation off.
     */
    @Override
    public void setCertIdentityValidation(boolean state) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        try {
            LOGGER.logBuilderFine("Setting certificate Identity validation to ", state);
            casConfigStore.setDisableCertIdentityValidation(state);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while saving certificate identity validation.");
            throw new CommonServerException(e);
        }
    }

    /**
     * Does nothing unless settings.getUseSmgr() is true; otherwise it runs the full local
     * certificate configuration.
     */
    @Override
    public void configureCertificates(CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
        if (settings.getUseSmgr()) {
            configureAllCertificates(settings);
        }
    }

    /**
     * Same gate as configureCertificates, but the configuration runs on remoteNode through the
     * remote invoker.
     */
    @Override
    public void configureCertificatesRemotely(NodeStatusDto remoteNode, CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
        if (settings.getUseSmgr()) {
            configureAllCertificatesRemotes(remoteNode, settings);
        }
    }

    /**
     * First refuses to go on when the revocation store marks the certificate recorded for
     * SMGR_COMPONENT at the given address as revoked or invalid; a missing record is allowed. The
     * node's OAM address is then found by FQDN. The remote configure script gets the address,
     * port, enrollment password, front-end and node addresses, this node's keystore password and,
     * when present, the comma-joined SANs. After the script succeeds the node is told to sync CA
     * certificates, and a sync failure is only logged.
     */
    private void configureAllCertificatesRemotes(NodeStatusDto remoteNode, CertManagementDto settings) throws CommonServerException {
        try {
        	CertificateRevocationServerDto certRevDetails = CertRevocationStoreHolder.getCertificateRevocationStore().
        			getByServerAndServerFqdn(SMGR_COMPONENT,settings.getSmgrAddress());    
            if(null != certRevDetails && certRevDetails.isCertNotValid()){
                CommonServerException cse = new CommonServerException("SMGR Certificate is revoked or invalid",
                        new ServerCommunicationException(" Could not connect as SMGR Certificate is revoked or not valid."));
                LOGGER.logException(cse);
                throw cse;
            }
        } catch (CommonDataStoreException e1) {
        	CommonServerException cse = new CommonServerException("Unable to get smgr certificate revocation details");
            LOGGER.logException(cse);
            throw cse;
        }
    	ShellCommandExecutor cmd;
    	String ip;
        try {
            ip = resolveOOBIpByFQDN(remoteNode);
            String configureCert = "misc" + File.separator + CONFIGURE_CERTIFICATES_SH;
            String additionalSANsForOAM = retrieveAllSANs(settings);
            // An empty SAN string means the optional last argument is left off rather than passed
            // empty.
            if(additionalSANsForOAM.isEmpty()) {
                cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
                    INVOKE_REMOTE_SCRIPT, ip, SCRIPT_CMD, configureCert, RESTART_TYPE_ALL,
                    settings.getSmgrAddress(), settings.getSmgrPort().toString(),
                    settings.getEnrollmentPassword(), settings.getFrontEndAddress(),
                    settings.getNodeAddress(), getKeystorePassword());
            } else {
                LOGGER.logBuilderFine("Detected additional SANs for OAM service", remoteNode.getFqdn() );
                cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
                    INVOKE_REMOTE_SCRIPT, ip, SCRIPT_CMD, configureCert, RESTART_TYPE_ALL,
                    settings.getSmgrAddress(), settings.getSmgrPort().toString(),
                    settings.getEnrollmentPassword(), settings.getFrontEndAddress(),
                    settings.getNodeAddress(), getKeystorePassword(), additionalSANsForOAM);
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to get OOB ip for node :"+ remoteNode.getFqdn(), e);
            throw new CommonServerException("Unable to get OOB ip for node : "+ remoteNode.getFqdn() +  e.getMessage(), e);
        }
        // Runs with isRemote true, so a failure with no output is reported as a missing response
        // rather than as a timeout.
        executeShellCommand(cmd, CMD_TIME_OUT, true, "Remote certificates configuration (all)");
        try {
            // The CA sync is sent by FQDN through the cluster service client, not through the
            // invoker script.
            clusterServiceClient.startCommand(remoteNode.getFqdn(), APP_DESTINATION, ClusterCommand.SYNC_CA);
            LOGGER.logBuilderFine("Truststores synced successfully on ", remoteNode.getFqdn());
        } catch (ClusterServiceException e) {
            LOGGER.logException(e, "Failed to sync CA certs on the node ", remoteNode.getFqdn() , " : ", e);
        }
    }

    /**
     * Local counterpart of configureAllCertificatesRemotes. It makes the same revocation check and
     * passes the same argument order to CONFIGURE_CERTS under sudo. It then obtains the SYSTEM
     * truststore manager with this request's authorization and syncs it; sync failures are logged
     * and do not fail the call.
     */
    private void configureAllCertificates(CertManagementDto settings) throws CommonServerException {
        try {
        	CertificateRevocationServerDto certRevDetails = CertRevocationStoreHolder.getCertificateRevocationStore().
        			getByServerAndServerFqdn(SMGR_COMPONENT,settings.getSmgrAddress());    
            if(null != certRevDetails && certRevDetails.isCertNotValid()){
                CommonServerException cse = new CommonServerException("SMGR Certificate is revoked or invalid",
                        new ServerCommunicationException(" Could not connect as SMGR Certificate is revoked or not valid."));
                LOGGER.logException(cse);
                throw cse;
            }
        } catch (CommonDataStoreException e1) {
        	CommonServerException cse = new CommonServerException("Unable to get smgr certificate revocation details");
            LOGGER.logException(cse);
            throw cse;
        }
    	
        String additionalSANsForOAM = retrieveAllSANs(settings);
        ShellCommandExecutor cmd;
        if(additionalSANsForOAM.isEmpty()) {
            cmd = new ShellCommandExecutor(RUN_WITH_SUDO, 
                CONFIGURE_CERTS, RESTART_TYPE_ALL,
                settings.getSmgrAddress(), settings.getSmgrPort().toString(),
                settings.getEnrollmentPassword(), settings.getFrontEndAddress(),
                settings.getNodeAddress(), getKeystorePassword());
        } else {
            cmd = new ShellCommandExecutor(RUN_WITH_SUDO, 
                CONFIGURE_CERTS, RESTART_TYPE_ALL,
                settings.getSmgrAddress(), settings.getSmgrPort().toString(),
                settings.getEnrollmentPassword(), settings.getFrontEndAddress(),
                settings.getNodeAddress(), getKeystorePassword(), additionalSANsForOAM);
        }
        
        executeShellCommand(cmd, CMD_TIME_OUT, false, "Certificates configuration (all)");
        try {
            TrustStoreManager tsManager = (TrustStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.TRUSTSTORE, Component.SYSTEM);
            tsManager.sync();
            LOGGER.fine("Truststores synced successfully");
        } catch (CASCertificateException | IllegalArgumentException | UnauthorizedOperationException e) {
            LOGGER.logException(e, "Failed sync truststore certificates: ", e);
        }
    }

    /**
     * Runs the configure script in "licensing" mode with only the address, port and keystore
     * password; no revocation check or SAN handling happens here.
     */
    @Override
    public void configureLicenseCertificate(CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
        ShellCommandExecutor cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
                CONFIGURE_CERTS, "licensing",
                settings.getSmgrAddress(), settings.getSmgrPort().toString(),
                getKeystorePassword());
        executeShellCommand(cmd, CMD_TIME_OUT, false, "Certificates configuration (licensing)");
    }
    
    /**
     * The given address goes to the invoker unchanged; no OAM address lookup is made in this
     * method.
     */
    @Override
    public void configureLicenseCertificateRemotely(String ip, CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
		String configureCertScript = "misc" + File.separator + CONFIGURE_CERTIFICATES_SH;
		ShellCommandExecutor cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
				INVOKE_REMOTE_SCRIPT, ip,SCRIPT_CMD,configureCertScript, "licensing",
				settings.getSmgrAddress(), settings.getSmgrPort().toString(), getKeystorePassword());
		executeShellCommand(cmd, CMD_TIME_OUT, true, "Remote certificates configuration (licensing)");
	}
    
    /**
     * Replaces the service address with the node's OAM address, or keeps it when none is
     * registered. It then runs the spirit config script remotely with the address, port and
     * enrollment password from the settings.
     */
    @Override
    public void configureServiceabilityAgentRemotely(String ip, CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
        ShellCommandExecutor cmd;
        try {
        	ip = resolveOOBIpByServiceIp(ip);
        	String spiritConfig = "misc"  + File.separator + SPIRIT_CONFIG_RESTART_SH;
        	cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
				INVOKE_REMOTE_SCRIPT, ip, SCRIPT_CMD, spiritConfig,
				settings.getSmgrAddress(), settings.getSmgrPort().toString(), 
				settings.getEnrollmentPassword());
        }catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to get OOB ip for service ip :"+ ip, e);
            throw new CommonServerException("Unable to get OOB ip for service ip :"+ ip +  e.getMessage(), e);
        } 
        executeShellCommand(cmd, CMD_TIME_OUT, true, "Remote Spirit Agent configuration");
    }

    /**
     * Local form of configureServiceabilityAgentRemotely, running SPIRIT_CONFIG_RESTART under
     * sudo.
     */
    @Override
    public void configureServiceabilityAgent(CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
    	ShellCommandExecutor cmd = new ShellCommandExecutor(RUN_WITH_SUDO,
                SPIRIT_CONFIG_RESTART,
                settings.getSmgrAddress(), settings.getSmgrPort().toString(), 
                settings.getEnrollmentPassword());
        executeShellCommand(cmd, CMD_TIME_OUT, false, "Spirit Agent configuration");
    }

    /**
     * Used by methods whose signatures declare only CommonServerException, so a denial is rethrown
     * as CommonServerException carrying UNAUTHORIZED_REQUEST.
     */
    private void authorizeAdmin() throws CommonServerException {
        if (getThreadLocalRequest() == null) {
            return; // called in-process, not over RPC (AuthorizationKeyServlet checks its own request)
        }
        try {
            AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Read from the Tomcat keystore configuration on every call. It is passed as a command
     * argument to the certificate scripts and opens keystores fetched from other nodes.
     */
    private String getKeystorePassword() {
        TomcatKeyStoreConfiguration tomcatConfig = new TomcatKeyStoreConfiguration();
        return tomcatConfig.getStoreConfiguration().getKeystorePassword();
    }

    /**
     * Reads certificate.config and install.properties on every call. Defaults are an empty
     * address, port "443" and USE_SMGR "n"; only lowercase "y" counts as true. Both front-end
     * addresses fall back to this host's canonical name, or "" when it cannot be resolved. A
     * non-numeric port makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public CertManagementDto getCertificateManagementSettings() throws CommonServerException {
        CertManagementDto result = new CertManagementDto();
        Properties certProps = PropertiesUtils.loadProperties(CERTIFICATE_CONFIG_FILE);
        Properties installProps = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
        result.setSmgrAddress(PropertiesUtils.getStringProperty(certProps, "SYSTEM_MGR_IP", ""));
        result.setSmgrPort(Integer.valueOf(PropertiesUtils.getStringProperty(certProps, "SYSTEM_MGR_HTTPS_PORT", "443")));
        result.setUseSmgr("y".equals(PropertiesUtils.getStringProperty(certProps, "USE_SMGR", "n")));
        String localHostName = getLocalHostName();

        result.setFrontEndAddress(PropertiesUtils.getStringProperty(installProps, "REST_FRONTEND_HOST", localHostName));
        String localFrontEndAddr = PropertiesUtils.getStringProperty(installProps, "LOCAL_FRONTEND_HOST", localHostName);
        result.setNodeAddress(localFrontEndAddr);
        LOGGER.logBuilderInfo("Settings for Certificate Management: ", result);
        return result;
    }

    /**
     * Writes the address, port and flag back to certificate.config; REST_FRONTEND_HOST in
     * install.properties is rewritten only when the flag is on. If the configuration store says
     * the default license server is in use, its URL is pointed at the same address and port; a
     * custom URL is left alone. The property files are written before the datastore is read, so a
     * datastore error leaves them updated.
     */
    @Override
    public void updateCertificateManagementSettings(CertManagementDto settings) throws CommonServerException {
        authorizeAdmin();
        Properties certProps = PropertiesUtils.loadProperties(CERTIFICATE_CONFIG_FILE);
        certProps.setProperty("SYSTEM_MGR_IP", settings.getSmgrAddress());
        certProps.setProperty("SYSTEM_MGR_HTTPS_PORT", settings.getSmgrPort().toString());
        // Stored as lowercase "y" or "n" to match the check in getCertificateManagementSettings.
        certProps.setProperty("USE_SMGR", settings.getUseSmgr() ? "y" : "n");
        PropertiesUtils.updateProperties(CERTIFICATE_CONFIG_FILE, certProps);
        if (settings.getUseSmgr()) {
            Properties installProps = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
            installProps.setProperty("REST_FRONTEND_HOST", settings.getFrontEndAddress());
            PropertiesUtils.updateProperties(INSTALL_PROPERTIES_FILE, installProps);
        }

        // point the WebLM server url at SMGR when the default license server is used
        try {
            boolean useDefaultLicenseServer = casConfigStore.getUseDefaultLicenseServer();
            if (useDefaultLicenseServer) {
                LOGGER.logBuilderInfo("Use SMGR url for WebLM server: ", settings.getSmgrAddress(), ":", settings.getSmgrPort());
                setWeblmServerUrl(settings.getSmgrAddress(), settings.getSmgrPort());
            } else {
                LOGGER.logBuilderInfo("Keeping custom url for WebLM server");
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to fetch WebLM configuration: ", e);
            throw new CommonServerException("Unable to fetch WebLM configuration: " + e.getMessage(), e);
        }
    }

    /**
     * A zero exit logs both streams and returns. A non-zero exit throws with the error and
     * standard output in the message when either is non-empty. When both are empty, the message is
     * a "no response" text for remote runs or the timeout in milliseconds for local runs. I/O
     * failures are wrapped together with the description.
     */
    private static void executeShellCommand(ShellCommandExecutor cmd, long timeout, boolean isRemote, String descr) throws CommonServerException {
        try {
            if (cmd.execute(timeout) != 0) {
                String cmdOutput = CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput(), LINE_SEPARATOR);
                String errorOutput = CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput(), LINE_SEPARATOR);
                if (!CommonUtils.isStringNullOrEmpty(cmdOutput)
                        || !CommonUtils.isStringNullOrEmpty(errorOutput)) {
                    LOGGER.logBuilderError(descr, " ended with failure: ",
                            errorOutput, LINE_SEPARATOR,
                            cmdOutput);
                    throw new CommonServerException(
                            "Error occured while executing script " + descr + LINE_SEPARATOR
                            + errorOutput + LINE_SEPARATOR
                            + cmdOutput);
                } else {
                    LOGGER.logBuilderError(descr, " ended with failure. No response received.");
                    if (isRemote) {
                        throw new CommonServerException("Error occured while executing script " + descr + LINE_SEPARATOR
                                + "No respose received. Check node status.");
                    } else {
                        throw new CommonServerException("Error occured while executing script " + descr + LINE_SEPARATOR
                                + "No output received within timeout (ms):" + timeout);
                    }
                }
            }
            LOGGER.logBuilderFine(descr, " completed successfully.");
            LOGGER.logBuilderInfo(descr, " ended SUCCESS: ",
                    CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput(), LINE_SEPARATOR),
                    LINE_SEPARATOR,
                    CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
        } catch (IOException e) {
            LOGGER.logException(e, "Error occured while executing script ", descr, e);
            throw new CommonServerException("Error occured while executing script " + descr + ": " + e.getMessage(), e);
        }
    }

    /**
     * Canonical name of the local host, or "" when it cannot be resolved, which makes the
     * front-end defaults empty strings.
     */
    private static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            LOGGER.logException(e, "Unable to fetch local host name:", e);
            return "";
        }
    }

    /**
     * Datastore errors carry the extra detail built by getDetailMessageFromNestedException.
     */
    @Override
    public String getAuthPublicKey() throws CommonServerException {
        String result;
        try {
            result = casConfigStore.getAuthPublicKey();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while retrieving authorization public key.");
            StringBuilder detailMsg = getDetailMessageFromNestedException(e);
            throw new CommonServerException(detailMsg.toString(), e);
        }
        return result;
    }

    /**
     * Stores the key as given. An empty or null key counts as a delete and is the only case
     * written to the security log.
     */
    @Override
    public void setAuthPublicKey(String authPublicKey) throws CommonServerException {
        authorizeAdmin();
        try {
            casConfigStore.setAuthPublicKey(authPublicKey);
            if (CommonUtils.isStringNullOrEmpty(authPublicKey)) {
               SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_AUTHORIZATION_KEY, getThreadLocalRequest().getRemoteUser(),
                    null, "delete Authorization Key", null , null, null));
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while saving authorization public key.");
            StringBuilder detailMsg = getDetailMessageFromNestedException(e);
            throw new CommonServerException(detailMsg.toString(), e);
        }
    }    
    
    /**
     * Skips one level and appends the message of the cause's cause. For example, an outer message
     * "Write failed" whose cause wraps an exception with message "timed out" gives "Write failed:
     * timed out". Without that second-level cause, or if its message is empty, only the outer text
     * remains, and a null outer message becomes "".
     */
    private StringBuilder getDetailMessageFromNestedException(CommonDataStoreException e) {
        StringBuilder detailMsg = new StringBuilder(e.getMessage() != null ? e.getMessage() : "");
        Throwable cause = e.getCause() != null ? e.getCause().getCause() : null;
        if (cause != null && !CommonUtils.isStringNullOrEmpty(cause.getMessage())) {
            detailMsg.append(": ").append(cause.getMessage());
        }
        return detailMsg;
    }
    
    /**
     * Maps a level onto the external client logger. TRACE and FINE both become DEBUG, ERROR and
     * OFF both become ERROR, and INFO and WARN map to themselves. Null sets WARN, and any other
     * level throws LogConfigurationException.
     */
    private void convertCsaLogLevelToIview(LoggerConstants.LogLevel logLevel) throws LogConfigurationException {
        LOGGER.warn("convertCsaLogLevelToIview: "+ logLevel);
        if (logLevel != null) {
            switch (logLevel) {
                case TRACE:
                    com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.DEBUG);
                    break;
                case INFO:
                    com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.INFO);
                    break;
                case WARN:
                    com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.WARN);
                    break;
                case ERROR:
                case OFF:
                    com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.ERROR);
                    break;
                case FINE:
                    com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.DEBUG);
                    break;
                default:
                    throw new LogConfigurationException("Incompatible log level to iview");
            }
        } else {
            LOGGER.warn("LogLEVEL is not set, setting to WARN");
            com.radvision.iview.xmlservice.client.logging.Logger.setLogLevel(com.radvision.iview.xmlservice.client.logging.Logger.LogLEVEL.WARN);
        }
    }

    @Override
    public String getDeploymentType() throws CommonServerException {
        try {
            return casConfigStore.getDeploymentType();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while getting deployemnt type - ", e);
            throw new CommonServerException(e);
        }
    }

    /**
     * Returns four connection status strings in a fixed order, so the client reads them by
     * position. A single datastore failure fails the whole call.
     */
    @Override
    public List<String> getRequiredServiceStatus() throws CommonServerException {
        List<String> requiredServices = new ArrayList<>();
        try {
            requiredServices.add(casConfigStore.getLdapConnectionStatus());
            requiredServices.add(casConfigStore.getAadsConnectionStatus());
            requiredServices.add(casConfigStore.getSmgrConnectionStatus());
            requiredServices.add(casConfigStore.getScopiaConnectionStatus());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while getting required service status - ", e);
            throw new CommonServerException(e);
        }
        return requiredServices;
    }

    /**
     * Each of the four session values is saved only when it is set and differs from the stored
     * one; each change gets an audit record and a "Saving property" line. Timeouts and the total
     * session limit count as set when above zero. The per-user limit is also saved when zero, and
     * only a negative value skips it. Admin timeout 0 with app timeout 30 already stored writes
     * nothing and returns an empty message.
     */
    @Override
    public AdminCoreResponse setApplicationProperties(ApplicationPropertiesDto properties) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        StringBuilder outputBuilder = new StringBuilder();
        try {
            int adminTimeout = properties.getAdminSessionTimeout();

            // only set if value set
            if (adminTimeout > 0) {
                int oldValue = casConfigStore.getAdminHttpSessionTimeout();
                LOGGER.logBuilderInfo("New Admin HTTP Session Timeout value: ", adminTimeout);
                if (adminTimeout != oldValue) {
                    AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.ADMIN_SESSION_TIMEOUT_CHANGED, getThreadLocalRequest().getRemoteUser(),
                            null, null, oldValue, adminTimeout, null));
                    outputBuilder.append("Saving property - ").append("admin_session_timeout").append(LINE_SEPARATOR);
                    casConfigStore.setAdminHttpSessionTimeout(adminTimeout);
                }
            }

            int appTimeout = properties.getAppSessionTimeout();
            if (appTimeout > 0) {
                int oldValue = casConfigStore.getAppHttpSessionTimeout();
                LOGGER.logBuilderInfo("New Application HTTP Session Timeout value: ", appTimeout);
                if (appTimeout != oldValue) {
                    AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.APP_SESSION_TIMEOUT_CHANGED, getThreadLocalRequest().getRemoteUser(),
                            null, null, oldValue, appTimeout, null));
                    outputBuilder.append("Saving property - ").append("app_session_timeout").append(LINE_SEPARATOR);
                    casConfigStore.setAppHttpSessionTimeout(appTimeout);
                }
            }

            int totalMaxSessions = properties.getMaxConcurrentSessions();
            if (totalMaxSessions > 0) {
                int oldValue = casConfigStore.getMaxConcurrentSessions();
                LOGGER.logBuilderInfo("New Total Maximum Concurrent Sessions value: ", totalMaxSessions);
                if (totalMaxSessions != oldValue) {
                    AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.MAX_CONCURRENT_SESSIONS_CHANGED, getThreadLocalRequest().getRemoteUser(),
                            null, null, oldValue, totalMaxSessions, null));
                    outputBuilder.append("Saving property - ").append("max_concurrent_sessions").append(LINE_SEPARATOR);
                    casConfigStore.setMaxConcurrentSessions(totalMaxSessions);
                }
            }

            int maxSessionsPerUser = properties.getConcurrentSessionsPerUser();
            // Zero passes here, unlike the three checks above.
            if (maxSessionsPerUser >= 0) {
                int oldValue = casConfigStore.getConcurrentSessionsPerUser();
                LOGGER.logBuilderInfo("New maximum Concurrent Sessions per User: ", maxSessionsPerUser);
                if (maxSessionsPerUser != oldValue) {
                    AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CONCURRENT_SESSIONS_PER_USER_CHANGED, getThreadLocalRequest().getRemoteUser(),
                            null, null, oldValue, maxSessionsPerUser, null));
                    outputBuilder.append("Saving property - ").append("concurrent_sessions_per_user").append(LINE_SEPARATOR);
                    casConfigStore.setConcurrentSessionsPerUser(maxSessionsPerUser);
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while trying to persist Application properties", e.getMessage());
            throw new CommonServerException(e);
        }
        return new AdminCoreResponse(outputBuilder.toString());
    }

    /**
     * Returns the stored values together with the minimum and maximum bounds from Constants for
     * each of them.
     */
    @Override
    public ApplicationPropertiesDto getApplicationProperties() throws CommonServerException {

        int adminSessionTimeout;
        int appSessionTimeout;
        int maxConcurrentSessions;
        int concurrentSessionsPerUser;

        try {
            adminSessionTimeout = casConfigStore.getAdminHttpSessionTimeout();
            appSessionTimeout = casConfigStore.getAppHttpSessionTimeout();
            maxConcurrentSessions = casConfigStore.getMaxConcurrentSessions();
            concurrentSessionsPerUser = casConfigStore.getConcurrentSessionsPerUser();

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve Application propeties from the database: ", e);
            throw new CommonServerException("Failed to retrieve Application propeties from the database: " + e.getMessage(), e);
        }

        return new ApplicationPropertiesDto(adminSessionTimeout, appSessionTimeout, maxConcurrentSessions, concurrentSessionsPerUser,
                Constants.MAX_ADMIN_SESSION_TIMEOUT, Constants.MIN_ADMIN_SESSION_TIMEOUT,
                Constants.MAX_APP_SESSION_TIMEOUT, Constants.MIN_APP_SESSION_TIMEOUT,
                Constants.MAX_CONCURRENT_SESSIONS, Constants.MIN_CONCURRENT_SESSIONS,
                Constants.MAX_CONCURRENT_SESSIONS_PER_USER, Constants.MIN_CONCURRENT_SESSIONS_PER_USER);
    }

    @Override
    public List<KeystoreItemDto> getCSRItems() throws CommonServerException {
        return getCertStoreItems(InterfaceType.CSR);
    }

    @Override
    public List<KeystoreItemDto> getKeystoreItems() throws CommonServerException {
        return getCertStoreItems(InterfaceType.KEYSTORE);
    }

    @Override
    public List<KeystoreItemDto> getTruststoreItems() throws CommonServerException {
        return getCertStoreItems(InterfaceType.TRUSTSTORE);
    }

    /**
     * Only CSR, keystore and truststore types are served; any other type throws before the
     * security gateway is asked. The gateway request uses this thread's request, so the caller's
     * authorization decides access, and a denial becomes UNAUTHORIZED_REQUEST.
     */
    private List<KeystoreItemDto> getCertStoreItems(InterfaceType type)
            throws CommonServerException {
        try {
            if (type == InterfaceType.CSR || type == InterfaceType.KEYSTORE || type == InterfaceType.TRUSTSTORE) {
                StoreManager storeManager = (StoreManager) SecurityGateway.getInstance().
                        requestInterface(getThreadLocalRequest(), type, Component.SYSTEM);
                return storeManager.getCertificateList();
            } else {
                throw new CommonServerException("Unsupported type requested: " + type);
            }
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to fetch certificates list", e);
            throw new CommonServerException("Failed to fetch certificates list: " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Deletes locally first, logs the change, then pushes the manager's current files to every
     * node. A failed push throws from processFileTransferResults after the local delete has
     * already happened, and that exception passes through uncaught.
     */
    @Override
    public void deleteCSRItem(String alias) throws CommonServerException {
        try {
            CSRManager csrManager = (CSRManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.CSR, Component.SYSTEM);
            csrManager.deleteCertificate(alias);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR, getThreadLocalRequest().getRemoteUser(),
                    null, "delete", null, null, null));
            pushFilesToClusterAndProcessResults(InterfaceType.CSR, Component.SYSTEM, csrManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to delete request from CSRs", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR_FAILED, getThreadLocalRequest().getRemoteUser(),
                    null, "delete", null, null, e.getMessage()));
            throw new CommonServerException("Failed to delete request from CSRs: " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Same delete, log and push sequence for the keystore, logged under KEYSTORE_NAME.
     */
    @Override
    public void deleteKeystoreItem(String alias) throws CommonServerException {
        try {
            KeyStoreManager ksManager = (KeyStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.KEYSTORE, Component.SYSTEM);
            ksManager.deleteCertificate(alias);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE, getThreadLocalRequest().getRemoteUser(),
                    KEYSTORE_NAME, "delete", null, null, null));
            pushFilesToClusterAndProcessResults(InterfaceType.KEYSTORE, Component.SYSTEM, ksManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to delete certificates from keystore", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    KEYSTORE_NAME, "delete", null, null, e.getMessage()));
            throw new CommonServerException("Failed to delete certificates from keystore: " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Same sequence for the truststore. Success and failure both use the keystore event codes,
     * with TRUSTSTORE_NAME as the target.
     */
    @Override
    public void deleteTruststoreItem(String alias) throws CommonServerException {
        try {
            TrustStoreManager tsManager = (TrustStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.TRUSTSTORE, Component.SYSTEM);
            tsManager.deleteCertificate(alias);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE, getThreadLocalRequest().getRemoteUser(),
                    TRUSTSTORE_NAME, "delete", null, null, null));
            pushFilesToClusterAndProcessResults(InterfaceType.TRUSTSTORE, Component.SYSTEM, tsManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to delete certificates from truststore", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    TRUSTSTORE_NAME, "delete", null, null, e.getMessage()));
            throw new CommonServerException("Failed to delete certificates from truststore:" + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Changes nothing locally; it only pushes the current CSR files to all nodes.
     */
    @Override
    public void resyncCSRs() throws CommonServerException {
        try {
            LOGGER.warn("Starting to propagate CSRs to the cluster");
            CSRManager csrManager = (CSRManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.CSR, Component.SYSTEM);
            pushFilesToClusterAndProcessResults(InterfaceType.CSR, Component.SYSTEM, csrManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to propagate CSRs to the cluster", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR_FAILED, getThreadLocalRequest().getRemoteUser(),
                    null, RESYNC_ACTION, null, null, e.getMessage()));            
            throw new CommonServerException("Failed to propagate truststore to the cluster: " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }
    
    /**
     * Pushes the current truststore files to all nodes without changing anything locally.
     */
    @Override
    public void resyncTruststore() throws CommonServerException {
        try {
            LOGGER.warn("Starting to propagate truststore to the cluster");
            TrustStoreManager tsManager = (TrustStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.TRUSTSTORE, Component.SYSTEM);
            pushFilesToClusterAndProcessResults(InterfaceType.TRUSTSTORE, Component.SYSTEM, tsManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to propagate truststore to the cluster", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    TRUSTSTORE_NAME, RESYNC_ACTION, null, null, e.getMessage()));            
            throw new CommonServerException("Failed to propagate truststore to the cluster: " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * Pushes the current keystore files to all nodes without changing anything locally.
     */
    @Override
    public void resyncKeystore() throws CommonServerException {
        try {
            LOGGER.warn("Starting to propagate keystore to the cluster");
            KeyStoreManager ksManager = (KeyStoreManager) SecurityGateway.getInstance()
                    .requestInterface(getThreadLocalRequest(), InterfaceType.KEYSTORE, Component.SYSTEM);
            pushFilesToClusterAndProcessResults(InterfaceType.KEYSTORE, Component.SYSTEM, ksManager.getCertificateFiles(),
                    getThreadLocalRequest().getRemoteUser());
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to request certificate manager ", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    KEYSTORE_NAME, "resync", null, null, e.getMessage()));
            throw new CommonServerException("Failed to request a certificate manager during propagation "
                    + "certificates to the cluster: "
                    + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * files maps a storage name to a file path, and the storage name becomes the transfer
     * metadata's component name. Each file goes to the whole cluster, and every per-node result is
     * keyed by the file path and node address in insertion order; two files and three nodes give
     * six entries. processFileTransferResults then throws if any entry failed.
     */
    static void pushFilesToClusterAndProcessResults(InterfaceType type, Component componentName,
            Map<String, String> files, String username)
            throws CommonServerException {
        Map<Pair<String, String>, FileTransferClusterClient.FileTransferResult> results = new LinkedHashMap<>();
        files.forEach( (storageName, filename) ->
                pushFilesToCluster(storageName, filename)
                        .forEach(result -> {
                            results.put(
                                            new Pair<>(filename, result.getServer().getServerIpAddress()),
                                            result);
                        }));
        processFileTransferResults(type, componentName, results, username);
    }

    /**
     * Combines the details of each certificate in the alias's chain with the key's details. An
     * alias with no key gives null key details.
     */
    @Override
    public KeystoreItemDetailsDto getKeystoreItemDetails(String alias) throws CommonServerException {
        KeystoreItemDetailsDto details;
        try {
            KeyStoreManager ksManager = (KeyStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.KEYSTORE, Component.SYSTEM);
            List<CertificateDetailsDto> certsDetails = getCertificatesDetails(
                    ksManager.getCertificate(alias));
            Key key = ksManager.getKey(alias);
            KeyDetailsDto keyDetails = null;
            if (key != null) {
                keyDetails = new CertificateUtil().getKeyDetails(key);
            }
            details = new KeystoreItemDetailsDto(certsDetails, keyDetails);
        } catch (KeyStoreException | CASCertificateException e) {
            LOGGER.logException(e, FAILED_FETCH_CERT_DETAILS, e);
            throw new CommonServerException(FAILED_FETCH_CERT_DETAILS + ": " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
        return details;
    }

    @Override
    public List<CertificateDetailsDto> getTruststoreItemDetails(String alias) throws CommonServerException {
        try {
            TrustStoreManager tsManager = (TrustStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.TRUSTSTORE, Component.SYSTEM);
            return getCertificatesDetails(tsManager.getCertificate(alias));
        } catch (KeyStoreException | CASCertificateException e) {
            LOGGER.logException(e, FAILED_FETCH_CERT_DETAILS, e);
            throw new CommonServerException(FAILED_FETCH_CERT_DETAILS + ": " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
    }

    /**
     * One entry per certificate in array order; a certificate that is not X.509 produces a null
     * entry.
     */
    private List<CertificateDetailsDto> getCertificatesDetails(Certificate[] certs) throws KeyStoreException {
        List<CertificateDetailsDto> result = new ArrayList<>();
        for (Certificate ksCert : certs) {
            result.add(getCertificateDetails(ksCert));
        }
        return result;
    }

    /**
     * Only X.509 certificates are described; any other type logs a warning and yields null.
     */
    private CertificateDetailsDto getCertificateDetails(Certificate ksCert) {
        if (ksCert instanceof X509Certificate) {
            X509Certificate cert = (X509Certificate) ksCert;
            return new CertificateUtil().getCertificateDetails(cert);
        } else {
            LOGGER.warn("Certificate is not in expected format");
        }
        return null;
    }

    /**
     * Applies each assignment in order with one keystore manager. The first failure stops the
     * loop, and earlier assignments stay applied.
     */
    @Override
    public void assignCertificates(boolean isCluster, List<AssignInterfaceItemDto> assigns)
            throws CommonServerException {
        try {
            KeyStoreManager ksManager = (KeyStoreManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.KEYSTORE, Component.SYSTEM);
            for (AssignInterfaceItemDto assign : assigns) {
                assignCertToInterface(isCluster, ksManager, assign);
            }
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Unable to fetch data: ", e);
            throw new CommonServerException("Unable to fetch data:  " + e.getMessage(), e);
        }
    }

    /**
     * Copies the alias's key and chain from the keystore onto the named interface and logs it.
     * When isCluster is set, it pushes that interface's files to every node. The gateway decides
     * for each interface whether this request may change it.
     */
    private void assignCertToInterface(boolean isCluster, KeyStoreManager ksManager, AssignInterfaceItemDto assign)
            throws CommonServerException, UnauthorizedOperationException {
        try {
            String alias = assign.getKeystoreAlias();
            InterfaceManager iManager = (InterfaceManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.INTERFACE, assign.getInterfaceName());

            Key key = ksManager.getKey(alias);
            Certificate[] cert = ksManager.getCertificate(alias);
            iManager.setCertificate(cert, key);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE, getThreadLocalRequest().getRemoteUser(),
                    assign.getInterfaceName(), null, null, null , null));

            if (isCluster) {
                pushFilesToClusterAndProcessResults(InterfaceType.INTERFACE, assign.getInterfaceName(),
                        iManager.getCertificateFiles(), getThreadLocalRequest().getRemoteUser());
            }
        } catch (CASCertificateException e) {
            LOGGER.logException(e, "Failed to assign certificate to ", assign.getKeystoreAlias(), " interface:", e);
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    assign.getInterfaceName(), null, null, null , e.getMessage()));
            throw new CommonServerException("Failed to assign certificate to " +
                    assign.getInterfaceName() + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Asks the chosen node, through the cluster service client, to assign each alias. It stops at
     * the first failure, and earlier assignments stay done on that node.
     */
    @Override
    public void assignCertificatesToSelectedNode(String nodeAddress, List<AssignInterfaceItemDto> assigns)
            throws CommonServerException {

        for (AssignInterfaceItemDto assign : assigns) {
            try {
                clusterServiceClient.assignCertificate(nodeAddress, APP_DESTINATION,
                        assign.getInterfaceName(), assign.getKeystoreAlias());
            } catch (ClusterServiceException e) {
                LOGGER.logException(e, "Failed to assign certificate to ", assign.getKeystoreAlias(), " interface:", e);
                SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE_FAILED, getThreadLocalRequest().getRemoteUser(),
                    assign.getInterfaceName(), null, null, null , e.getMessage()));
                throw new CommonServerException("Failed to assign certificate to " +
                        assign.getInterfaceName() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Lists the certificate item for REST, CLUSTER and OAM, in that order; one failing interface
     * fails the whole call.
     */
    @Override
    public List<DisplayInterfaceItemDto> getInterfaceDetails() throws CommonServerException {
        Applications.getByLongName(APPLICATION_NAME);
        List<DisplayInterfaceItemDto> result = new ArrayList<>();
        List<Component> components = new ArrayList<>(Arrays.asList(
                Component.REST, Component.CLUSTER, Component.OAM));
        for (Component component : components) {
            try {
                InterfaceManager iManager = (InterfaceManager) SecurityGateway.getInstance().
                        requestInterface(getThreadLocalRequest(), InterfaceType.INTERFACE, component);
                result.add(new DisplayInterfaceItemDto(component, iManager.getCertificateItem()));
            } catch (CASCertificateException e) {
                LOGGER.logException(e, "Failed to fetch details for ", component, " : ", e);
                throw new CommonServerException("Failed to fetch details for " + component + ": " +
                        e.getMessage(), e);
            } catch (UnauthorizedOperationException e) {
                LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
                throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
            }
        }
        return result;
    }
    
    @Override
    public List<DisplayInterfaceItemDto> getInterfaceDetailsFromSelectedNode(String nodeAddress) throws CommonServerException {
        List<DisplayInterfaceItemDto> result;
        try {
            result = clusterServiceClient.getCertificates(nodeAddress, APP_DESTINATION);
        } catch (ClusterServiceException e) {
            LOGGER.logException(e, "Failed to fetch certificate details from the node "+ nodeAddress +  " : ", e);
            throw new CommonServerException("Failed to fetch certificate details from the node "+ nodeAddress +  " : " +
                    e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same detail shape as getKeystoreItemDetails, but read from the interface's own certificate
     * chain and key.
     */
    @Override
    public KeystoreItemDetailsDto getInterfaceDetails(Component component) throws CommonServerException {
        KeystoreItemDetailsDto details;
        try {
            InterfaceManager iManager = (InterfaceManager) SecurityGateway.getInstance().
                    requestInterface(getThreadLocalRequest(), InterfaceType.INTERFACE, component);
            List<CertificateDetailsDto> certsDetails = getCertificatesDetails(
                    iManager.getCertificate());
            Key key = iManager.getKey();
            KeyDetailsDto keyDetails = null;
            if (key != null) {
                keyDetails = new CertificateUtil().getKeyDetails(key);
            }
            details = new KeystoreItemDetailsDto(certsDetails, keyDetails);
        } catch (KeyStoreException | CASCertificateException e) {
            LOGGER.logException(e, "Failed to fetch details for ", component, " : ", e);
            throw new CommonServerException("Failed to fetch details for " + component + ": " + e.getMessage(), e);
        } catch (UnauthorizedOperationException e) {
            LOGGER.logException(e, UNAUTHORIZED_REQUEST, e);
            throw new CommonServerException(UNAUTHORIZED_REQUEST, e);
        }
        return details;
    }
    
    /**
     * Fetches the component's keystore from the node and opens it with this node's keystore
     * password, which is also used to read the key, so both nodes must share that password. Only
     * the first alias is read, and an empty keystore throws.
     */
    @Override
    public KeystoreItemDetailsDto getInterfaceDetailsFromSelectedNode(String nodeAddress, Component component)
            throws CommonServerException {
        KeystoreItemDetailsDto details;
        KeyStore result;
        
        String password = getKeystorePassword();
        try {
            result = clusterServiceClient.getCertificate(nodeAddress, APP_DESTINATION, component, password);
        } catch (ClusterServiceException e) {
            LOGGER.logException(e, "Failed to fetch certificate details from the node "+ nodeAddress +  " : ", e);
            throw new CommonServerException("Failed to fetch certificate details from the node "+ nodeAddress +  " : " +
                    e.getMessage(), e);
        }
        try {
            
            Enumeration<String> aliases = result.aliases();
            if (!aliases.hasMoreElements()) {
                LOGGER.logBuilderWarn("No certificates found for component ", component, " on node ", nodeAddress);
                throw new CommonServerException(
                        "No certificates found for component " + component + " on node " + nodeAddress);
            }
            String alias = aliases.nextElement();

            List<CertificateDetailsDto> certsDetails = getCertificatesDetails(result.getCertificateChain(alias));
            Key key = result.getKey(alias, password.toCharArray());
            KeyDetailsDto keyDetails = null;
            if (key != null) {
                keyDetails = new CertificateUtil().getKeyDetails(key);
            }
            details = new KeystoreItemDetailsDto(certsDetails, keyDetails);
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException e) {
            LOGGER.logException(e, "Failed to fetch details for ", component, " : ", e);
            throw new CommonServerException("Failed to fetch details for " + component + ": " + e.getMessage(), e);
        }
        return details;
    }
    
    /**
     * The fixed service address from ClusterConstants. getClusterStatus compares it with each node
     * to set the local flag.
     */
    @Override
    public String getLocalIPAddress() throws CommonServerException {
        return ClusterConstants.LOCAL_IP_ADDRESS;
    }

    /**
     * Processes the results of pushFilesToCluster, logging each transfer and failing if any transfer failed.
     * @param type type of the updated store
     * @param componentName component whose files were transferred
     * @param results transfer results keyed by file name and node address
     * @param user user who requested the change
     * @throws CommonServerException if any file transfer failed
     */
    public static void processFileTransferResults(InterfaceType type, Component componentName,
            Map<Pair<String, String>, FileTransferClusterClient.FileTransferResult> results, String user)
            throws CommonServerException {
        // Keyed by node address, so if several files fail on one node only the last reason is
        // kept. The node list and the reasons in the message come from the same HashMap, so their
        // orders match each other but are not sorted.
        Map<String, String> failedMessages = new HashMap<>();
        for (Map.Entry<Pair<String, String>, FileTransferClusterClient.FileTransferResult> entry : results.entrySet()) {
            String filename = entry.getKey().getLeft();
            FileTransferClusterClient.FileTransferResult result = entry.getValue();
            if (result.isSuccessful()) {
                SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE_INCLUSTER, user,
                        componentName, filename, result.getServer().getServerIpAddress() , null , null));
            } else {
                SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE_INCLUSTER_FAILED, user,
                        componentName, filename, result.getServer().getServerIpAddress(),
                        result.getError().getDescription(),  null));
                failedMessages.put(result.getServer().getServerIpAddress(), result.getError().getDescription());
            }
        }
        if (!failedMessages.isEmpty()) {
            throw new CommonServerException ("Failed to send certificate files to nodes: " +
                    CommonUtils.getStringFromListOfStrings(failedMessages.keySet(), ", ") +
                    " to update " + componentName + " " + type + ". The reasons list : " +
                    CommonUtils.getStringFromListOfStrings(failedMessages.values(), ", "));
        }
    }

    /**
     * A FileTransferException raised before any transfer becomes a single failed result attributed
     * to this node. Callers therefore always get a list and see the failure through
     * processFileTransferResults. fileTransferClusterClient must already be set by init.
     */
    public static List<FileTransferClusterClient.FileTransferResult> pushFilesToCluster(String componentName, String filename) {
        try {
            return fileTransferClusterClient.pushFilesToCluster(
                    AdminCoreUtils.getClusterServerType(),
                    new FileTransferMetadata(componentName),
                    new File(filename),
                    CasServiceImpl.APP_DESTINATION,
                    AdminCoreUtils.getServerUUID());
        } catch (FileTransferException e) {
            LOGGER.logException(e, "Failed to prepare the cluster request : ", e);
            return Collections.singletonList(
                    new FileTransferClusterClient.FileTransferResult(
                            new ClusterServer(null, null, ClusterConstants.LOCAL_IP_ADDRESS, ClusterConstants.LOCAL_FQDN, null, null),
                            e.getErrorCode()));
        }
    }

    /**
     * Audits and saves the new flag and period, then adjusts live logging. Enabling retention with
     * a period of 0 turns all logging OFF, unless it was already in that state. Leaving that
     * state, by disabling or choosing a positive period, restores APPLICATION, SYSTEM and CAS from
     * their stored debug settings. Previous enabled/0 and new enabled/7 restores levels; previous
     * disabled/0 and new enabled/0 turns everything off.
     */
    @Override
    public void setLogRetention(LogRetentionSettings settings) throws CommonServerException {
        authorizeAdmin();
        try {
            int prevPeriod = casConfigStore.getLogsRetentionPeriod();
            boolean prevEnabled = casConfigStore.isLogsRetentionEnabled();
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LOG_SETTINGS_CHANGED, getThreadLocalRequest().getRemoteUser(),
                "Set Log Retention Settings", null, prevPeriod, settings.getRetentionPeriod(), null));
            casConfigStore.setLogsRetentionEnabled(settings.isEnabled());
            casConfigStore.setLogsRetentionPeriod(settings.getRetentionPeriod());
            if (settings.isEnabled() && settings.getRetentionPeriod() == 0) {
                if (!prevEnabled || prevPeriod > 0) {
                    //disable all logging at this point
                    setLoggingLevel(LoggerConstants.BundleName.ALL, LoggerConstants.LogLevel.OFF);
                }
            } else if (prevEnabled && prevPeriod == 0) {
                if (!settings.isEnabled() || settings.getRetentionPeriod() > 0) {
                    //need to reset original levels
                    setLoggingLevel(LoggerConstants.BundleName.APPLICATION, casConfigStore.getDebugSettingsByLoggerName(LoggerConstants.BundleName.APPLICATION.name()).getLogLevel());
                    setLoggingLevel(LoggerConstants.BundleName.SYSTEM, casConfigStore.getDebugSettingsByLoggerName(LoggerConstants.BundleName.SYSTEM.name()).getLogLevel());
                    setLoggingLevel(LoggerConstants.BundleName.CAS, casConfigStore.getDebugSettingsByLoggerName(LoggerConstants.BundleName.CAS.name()).getLogLevel());
                }
            }
        } catch (CommonDataStoreException | UnauthorizedOperationException e) {
            LOGGER.logException(e, "Failed to store log retention settings in database: ", e);
            throw new CommonServerException("Failed to store log retention settings in database: " + e.getMessage(), e);
        }  
    }

    @Override
    public LogRetentionSettings getLogRetention() throws CommonServerException {
        try {
            return new LogRetentionSettings(casConfigStore.isLogsRetentionEnabled(), casConfigStore.getLogsRetentionPeriod());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve log retention settings from the database: ", e);
            throw new CommonServerException("Failed to retrieve log retention settings from the database: " + e.getMessage(), e);
        }        
    }
    
    /**
     * A datastore error is logged and answered with true instead of an exception.
     */
    @Override
    public Boolean hasLogRetentionConfigured() throws CommonServerException {
        try {
            LOGGER.info("Checking for retention config");
            return casConfigStore.hasLogRetentionConfigured();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve log retention settings from the database: ", e);
            return true;
        }
    }

    /**
     * Stamps the current server time onto the stored settings before returning them.
     */
    @Override
    public LogScheduleSettings getLogScheduleSettings() throws CommonServerException {
        try {
            LogScheduleSettings scheduleSettings = casConfigStore.getLogScheduleSettings();
            scheduleSettings.setServerTime(System.currentTimeMillis());
            return scheduleSettings;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to retrieve log schedule settings from database: ", e);
            throw new CommonServerException("Failed to retrieve log schedule settings from database: " + e.getMessage(), e);
        } 
    }
        
    /**
     * A start time of 0 means now and adds no "on" line. A non-zero duration sets the end to start
     * plus duration and adds an "until" line; start 1000 with duration 3600000 gives end 3601000.
     * A zero duration leaves the end time as sent. Times are shown in local time, and the settings
     * are saved only after the response text is built.
     */
    @Override
    public AdminCoreResponse setLogScheduleSettings(LogScheduleSettings settings) throws CommonServerException {
        AdminCoreResponse response = new AdminCoreResponse("Setting log schedule...");
        // one line per bundle with its planned level, then the start and end times
        for (LoggerInfo loggerInfo : settings.getLogBundles()) {
            response.addResponseMessage(loggerInfo.getLogName() + " will be set to " + loggerInfo.getPlannedLogLevel());
        }
        if (settings.getStartTime() == 0) {
            settings.setStartTime(System.currentTimeMillis());
        } else {
            LocalDateTime localDateTime = DateTimeUtils.getLocalDateTime(settings.getStartTime());
            response.addResponseMessage("on " + DateTimeUtils.getLocalDateTimeAsString(localDateTime, "yyyy-MM-dd 'at' HH:mm:ss"));
        }
        if (settings.getDuration() != 0) {
            settings.setEndTime(settings.getStartTime() + settings.getDuration());
            LocalDateTime localDateTime = DateTimeUtils.getLocalDateTime(settings.getEndTime());
            response.addResponseMessage("until " + DateTimeUtils.getLocalDateTimeAsString(localDateTime, "yyyy-MM-dd HH:mm:ss"));
        }
        try {
            casConfigStore.setLogScheduleSettings(settings);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to set log schedule settings: ", e);
            throw new CommonServerException("Failed to set log schedule settings : " + e.getMessage(), e);
        } 
        return response;
    }
    
    @Override
    public AdminCoreResponse cancelLogSchedule(boolean isSetOriginalLogLevels) throws CommonServerException {
        return loggingUtils.cancelLogSchedule(isSetOriginalLogLevels);
    }
    
    /**
     * Lists every IPv4 address on every interface except "lo", skipping the address equal to the
     * cluster virtual IP. Each entry has the interface name, the address, a mask NetworkUtils
     * derives from the prefix length, and a main flag set when the address equals
     * LOCAL_IP_ADDRESS. An interface with two IPv4 addresses appears twice.
     */
    @Override
    public List<OOBNetworkInterface> getListOfInterfaces() throws CommonServerException {
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();

        String virtIp;
        try {
            virtIp = configStore.getClusterVirtualIp();
        } catch (CommonDataStoreException e) {
            throw new CommonServerException("Failed to get virtual ip: " + e.getMessage(), e);
        }

        List<OOBNetworkInterface> list = new ArrayList<>();
        Enumeration<NetworkInterface> nets;
        try {
            nets = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            throw new CommonServerException("Failed to get the interface list of current node: " + e.getMessage(), e);
        }

        try {
            List<NetworkInterface> allInterfaces = Collections.list(nets);

            for (NetworkInterface element : allInterfaces) {
                if (!element.getName().equals("lo") && !element.getInterfaceAddresses().isEmpty()) {
                    for (InterfaceAddress address : element.getInterfaceAddresses()) {
                        if (address.getAddress() instanceof Inet4Address && !address.getAddress().getHostAddress().equals(virtIp)) {
                            list.add(new OOBNetworkInterface(element.getName(),
                                    address.getAddress().getHostAddress(),
                                    NetworkUtils.getSubNetMaskFromCIDRPrefix(address.getNetworkPrefixLength()),
                                    ClusterConstants.LOCAL_IP_ADDRESS.equals(address.getAddress().getHostAddress())));
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            throw new CommonServerException("Failed to parse the network interface of current node: " + e.getMessage(), e);
        }

        return list;
    }
    
    /**
     * Requires the security-admin role. The OAM registry entry is written when SSH is blocked and
     * a specific OAM interface is chosen, and removed otherwise. This happens before the script
     * runs, so a failing script leaves the registry already changed. The script gets the debug,
     * main interface, OAM interface and SSH options, and the first output line must start with
     * "success".
     */
    @Override
    public String applyFirewallRules(OOBPropertiesDto properties) throws CommonServerException, UnauthorizedOperationException {
        AUTH_SVC.authorizeSecurityAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Executing OOB script");

        Properties installProps = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
        String debugMode = PropertiesUtils.getStringProperty(installProps, REMOTE_DEBUGGING, null);
        // Without remote debugging in install.properties, an empty string is still passed in this
        // argument position. The SSH option works the same way: blocking passes an empty argument,
        // and only not blocking adds "--block_ssh=n".
        String remoteDebug = "y".equalsIgnoreCase(debugMode) ? FIREWALL_OPTION_DEBUG : "";

        String mainServiceInterfaceOption = FIREWALL_OPTION_MAIN_SERVICE_INTERFACE_PREFIX + properties.getMainServicesInterface();        
        String oamServiceInterfaceOption = FIREWALL_OPTION_OAM_SERVICE_INTERFACE_PREFIX + properties.getOAMInterface();
        String blockSSHOption = properties.isBlockSSH() ? "" : "--block_ssh=n";

        // The literal "all" counts as no specific interface, so no OAM address is registered for
        // it.
        if (properties.isBlockSSH() && !properties.getOAMInterface().equals("all")) {
            updateClusterRegistryTableForOOB(properties.getOAMInterface());
        } else {
            removeOOBRecordFromClusterRegistryTable();
        }

        List<String> ret = executeScript(APPLY_FIREWALL_RULES_SCRIPT, remoteDebug, mainServiceInterfaceOption, oamServiceInterfaceOption, blockSSHOption);
        if ((ret.isEmpty()) || (!ret.get(0).startsWith(OOB_SUCCESS))) {
            LOGGER.logBuilderError("Failure apply firewall rules - " + ret);
            throw new CommonServerException("Failure apply firewall rules - " + makeApplyFirewallRulesAnswer(ret));
        }
        return makeApplyFirewallRulesAnswer(ret);
    }

    /**
     * Expects exactly two lines, the firewall result and then the route policy result; any other
     * count echoes the raw output. For example, ["success", "noupdated"] gives "Firewall rules is
     * applied successfully." followed by "Default route policy not updated.".
     */
    private String makeApplyFirewallRulesAnswer(List<String> ret) {
        StringBuilder cmdresult = new StringBuilder();
        if (ret.size() != 2) {
            cmdresult.append("Script out:\n");
            ret.stream().forEach(s -> cmdresult.append(s + "\n"));
            return cmdresult.toString();
        }
        if (ret.get(0).equals(OOB_SUCCESS)) {
            cmdresult.append("Firewall rules is applied successfully.\n");
        } else {
            cmdresult.append("Firewall isn't applied successfully.\n");
        }

        switch (ret.get(1)) {
            case OOB_SUCCESS:
                cmdresult.append("Default route policy updated.\n");
                break;
            case OOB_NOT_UPDATED:
                cmdresult.append("Default route policy not updated.\n");
                break;
            case OOB_ERROR:
                cmdresult.append("Default route policy updating finished with error.\n");
                break;
            default:
                cmdresult.append("Unexpected error during updating route policy: " + ret.get(1));
                break;
        }
        return cmdresult.toString();
    }

    /**
     * Calls registerServerPermanentEntry with type OAM_SERVICE, an id of OAM_SERVICE, an
     * underscore and the local FQDN, and the chosen interface's IPv4 address.
     * resolveOOBIpByServiceIp and resolveOOBIpByFQDN read these entries. The version field falls
     * back to "3" when product.version is unset.
     */
    private void updateClusterRegistryTableForOOB(String OOBinterface) throws CommonServerException {
        String ipv4 = getIp(OOBinterface);
        try {
            clusterStore.registerServerPermanentEntry(new ClusterServer(OAM_SERVICE + '_' + ClusterConstants.LOCAL_FQDN, OAM_SERVICE, ipv4, ClusterConstants.LOCAL_FQDN, "-", System.getProperty("product.version", "3")));
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderError("Failure apply firewall rules - " + e);
            throw new CommonServerException("Failure apply firewall rules. Failed to write OOB ip address into the database: " + e.getMessage(), e);
        }
    }

    /**
     * Removes this node's entry if there is one, so OAM lookups for this node fall back to its
     * service address.
     */
    private void removeOOBRecordFromClusterRegistryTable() throws CommonServerException {
        try {
            clusterStore.unregisterServerIfExists(OAM_SERVICE + '_' + ClusterConstants.LOCAL_FQDN);
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderError("Failure apply firewall rules - " + e);
            throw new CommonServerException("Failure apply firewall rules. Failed to remove OOB ip address from the database: " + e.getMessage(), e);
        }
    }

    /**
     * Fails when the interface name has no IPv4 address in getListOfInterfaces, including when its
     * only address is the cluster virtual IP.
     */
    private String getIp(String networkInterface) throws CommonServerException {
        for (OOBNetworkInterface i : getListOfInterfaces()) {
            if (networkInterface.equals(i.getInter())) {
                return i.getIp4Address();
            }
        }
        throw new CommonServerException("Failure to find ip for chosen interface: " + networkInterface);
    }

    //give service IP - returns OOB ip.
    private String resolveOOBIpByServiceIp(String serviceIp) throws CommonDataStoreException {
        // Finds the node with this service address, then the OAM_SERVICE entry with the same FQDN.
        // Service address S on host H with an OAM entry (H, O) gives O, and no entry for H gives S
        // back, so callers can always use the result.
        for (ClusterServer server : clusterStore.getClusterServers(AdminCoreUtils.getClusterServerType())) {
            if (server.getServerIpAddress().equals(serviceIp)) {
                for (ClusterServer OOBServer : clusterStore.getClusterServers(OAM_SERVICE)) {
                    if (OOBServer.getServerFqdn().equals(server.getServerFqdn())) {
                        return OOBServer.getServerIpAddress();
                    }
                }
                // Stops after the first node with this address, whether or not an OAM entry was
                // found for it.
                break;
            }
        }
        return (serviceIp);
    }

    //give fqdn - returns OOB ip.
    private String resolveOOBIpByFQDN(NodeStatusDto node) throws CommonDataStoreException {
        // Same lookup keyed by the node's FQDN, falling back to the node's own address when no OAM
        // entry matches.
        for (ClusterServer OOBServer : clusterStore.getClusterServers(OAM_SERVICE)) {
            if (OOBServer.getServerFqdn().equals(node.getFqdn())) {
                return OOBServer.getServerIpAddress();
            }
        }
        return node.getAddress();
    }

    //give fqdn - returns OOB ip.
    private String getOOBIpByFQDN(String fqdn) throws CommonServerException {
        // Reads the list saved by saveOOBIPSettings rather than the cluster registry, and returns
        // "" when the FQDN is absent.
        List<OOBIpDto> list = getAllOOBIPs();
        for (OOBIpDto OOBIp : list) {
            if (OOBIp.getLocalFQDN().equals(fqdn)) {
                return OOBIp.getOAMIP();
            }
        }
        return "";
    }
        
    /**
     * Requested SANs in order, then the node's stored OAM address if there is one, joined with
     * commas. For example, ["s1", "s2"] with OAM address O gives "s1,s2,O". No SANs and no address
     * give "", which makes the callers leave the argument off.
     */
    private String retrieveAllSANs(CertManagementDto settings) throws CommonServerException {
       List<String> SANs = new ArrayList<>();
       if(settings.getSANs() != null) {
           for (String SAN : settings.getSANs()) {
               SANs.add(SAN);
           }
       }

       String ip = getOOBIpByFQDN(settings.getNodeAddress());
       if(!ip.isEmpty()) {
          SANs.add(ip);
       }

       return StringUtils.join(SANs, ",");
    }
    
    @Override
    public Boolean isLogAnonymizationEnabled() throws CommonServerException {
        LOGGER.fine("Check if log anonymization is enabled");
        Boolean isLogAnonymizationEnabled = false;
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();

        try {
            isLogAnonymizationEnabled = configStore.getLogAnonymizationCheck();
        } catch (CommonDataStoreException e) {
            throw new CommonServerException("Failed to get log anonymization : " + e.getMessage(), e);
        }
        return isLogAnonymizationEnabled;
    }

    /**
     * The value is stored as given, with no role check in this method.
     */
    @Override
    public void setLogAnonymization(Boolean isLogAnonymization) throws CommonServerException {
    	LOGGER.logBuilderFine("Setting log anonymization ", isLogAnonymization);
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();

        try {
            configStore.setLogAnonymization (isLogAnonymization);
        } catch (CommonDataStoreException e) {
            throw new CommonServerException("Failed to set log anonymization : " + e.getMessage(), e);
        }
    }
    
    @Override
    public Boolean isUseSystemCerts() throws CommonServerException {
        LOGGER.fine("Check if using of system certificates is enabled");
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();

        try {
            return configStore.isUseSystemCerts();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get use system certificates : ", e.getMessage());
            throw new CommonServerException("Failed to get useSystemCerts value : " + e.getMessage(), e);
        }
    }

    /**
     * Requires admin; the flag is stored as given.
     */
    @Override
    public void setUseSystemCerts(Boolean value) throws CommonServerException {
        authorizeAdmin();
    	LOGGER.logBuilderFine("Setting use system certificates to ", value);
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();

        try {
            configStore.setUseSystemCerts(value);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to set use system certs : ", e.getMessage());
            throw new CommonServerException("Failed to set useSystemCerts value : " + e.getMessage(), e);
        }
    }
    
    /**
     * Same address handling and result format as collectLogs, applied to the export script's
     * generate operation, so the OAM address in the answer is swapped back to the requested
     * service address.
     */
    @Override
    public String generateConfigurationFile(String serverIP) throws CommonServerException, IOException {
        String OOBserverIP;
        if (!serverIP.equals(ClusterConstants.LOCAL_IP_ADDRESS)) {
            try {
                OOBserverIP = resolveOOBIpByServiceIp(serverIP);
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Failed to access datastore to resolve OOB ip.", e);
                throw new CommonServerException("Failed to access datastore to resolve OOB ip.", e);
            }
        } else {
            OOBserverIP = serverIP;
        }

        LOGGER.logBuilderFine("Execute export configuration from ", serverIP, "OOB ip ", OOBserverIP);

        List<String> ret = executeScript(EXPORT_CONFIGURATION_SCRIPT, SCRIPT_OPTION, GENERATE_OPERATION, IP_OPTION, OOBserverIP);
        if ((ret.isEmpty()) || (!ret.get(0).startsWith(SUCCESS))) {
            LOGGER.logBuilderError("Failure generating configuration file - " + ret);
            throw new CommonServerException("Failure generating configuration file - " + collectLogsErrorToString(ret));
        }
        return adaptCollectLogsResult(OOBserverIP, serverIP, ret);
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case; every other value, including the
     * default "false", gives false.
     */
    @Override
    public Boolean isHideSpacesCalling() {
        LOGGER.logBuilderFine("Get value for hide/unhidden spaces calling page: ", IS_HIDE_SPACES_CALLING);
        return Boolean.parseBoolean(IS_HIDE_SPACES_CALLING);
    }
    
    @Override
    public String getSystemName() throws CommonServerException {
        try {
            return casConfigStore.getSystemName();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to access datastore to retrieve system name.", e);
            throw new CommonServerException("Failed to access datastore to retrieve system name.", e);
        }
    }
    
    @Override
    public void setSystemName(String name) throws CommonServerException {
        try {
            casConfigStore.setSystemName(name);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to access datastore to update system name.", e);
            throw new CommonServerException("Failed to access datastore to update system name.", e);
        }
    }

    /**
     * Forwards the request to the named node through the reconnection client, which init must have
     * built. Any status of 300 or above, such as 404 or 500, fails, while 1xx and 2xx count as
     * success.
     */
    @Override
    public AdminCoreResponse reconnectSpacesGatewayWebsocket(String nodeFqdn) throws CommonServerException {
        LOGGER.logBuilderFinest("Received reconnection websocket request for ", nodeFqdn);
        AdminCoreResponse response = new AdminCoreResponse();

        Response internodeResponse = reconnectionClient.reconnectionRedirect(nodeFqdn);

        if (internodeResponse.getStatus() >= 300) {
            LOGGER.logBuilderError("Internode request failed, code ", internodeResponse.getStatus());
            throw new CommonServerException("Reconnection request failed");
        } else {
            LOGGER.logBuilderFine("Internode request done, code ",internodeResponse.getStatus());
            response.addResponseMessage("Connection to websocket was reestablished.");
        }
        return response;
    }

    /**
     * Being static, it reads the stores from CasOAMStoresHolder rather than the instance fields.
     * It finds the server holding the singleton token and posts an audit request marked as newly
     * added to that server's FQDN and internode port, under the path segments acs,
     * certificaterevocation and audit. The request uses the token from init. Communication and
     * datastore errors become CommonServerException.
     */
    public static void triggerCertRevocationAudit() throws CommonServerException {
    	LOGGER.logBuilderFine("Triggered Cert Revocation Audit Service");
        try {
			ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
			ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
			String serverId = clusterStore.getSingletonToken("CAS singleton services");
		    ClusterServer clusterServer = clusterStore.getClusterServer(serverId);
		    
		    String requestURL = new StringBuilder()
		            .append("https://")
		            .append(clusterServer.getServerFqdn())
		            .append(":")
		            .append(INTER_COMMUNICATION_PORT)
		            .append("/acs").append("/").append("certificaterevocation").append("/").append("audit")
		            .toString();
		    ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
		                getAuthenticationToken(), configStore.getHostnameVerifier(), true); 
		    CertRevAuditInvokeRequest auditInvokeRequest = new CertRevAuditInvokeRequest();
		    auditInvokeRequest.setNewlyAdded(true);
			factory.getPoster(requestURL, Object.class, String.class).post(auditInvokeRequest);
	    } catch (ServerCommunicationException | CommonDataStoreException e) { 
	    	LOGGER.logException(e,"Unable to trigger Certificate revocation Audit");
	    	 throw new CommonServerException("Failed to trigger Certificate Revocation Audit ",e);
	    }
    }
}
