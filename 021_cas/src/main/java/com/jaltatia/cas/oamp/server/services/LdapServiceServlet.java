/*
 * Implements the server side of the LDAP administration RPC service: reading, testing, saving and
 * deleting directory configurations, their additional base contexts and provenance order, plus
 * LDAP sync scheduling, forced sync runs, keytab distribution and deleted-user warning settings.
 * Each call fetches the configuration, cluster, keytab or deleted-user store from its holder, and
 * most delegate directory work to a new LdapConfig built over the configuration store. Changing
 * calls first check that the current request comes from an administrator, then validate input,
 * then test the LDAP connection where relevant, and only then persist. Persisting calls audit-log
 * old and new values with the request's remote user. Sync and reschedule calls are sent as HTTPS
 * posts to the cluster's singleton node and, for rescheduling, to every other live ACS node.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.certrevocation.dao.CertificateRevocationStore;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.IWAConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.client.requests.LdapService;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncDeletedUserWarnSettingDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncDeletedUserWarnSetting;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserDetail;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserWarnDetail;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.server.services.OperationException;
import com.jaltatia.cas.server.services.RemoteMbeanServiceHandler;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.jaltatia.cas.usersync.UserSyncResponse;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/**
 * GWT servlet whose public methods are invoked per RPC call; getThreadLocalRequest gives the HTTP
 * request of the call in progress, used both for admin authorization and as the audit actor via
 * getRemoteUser. All static fields are shared by every request thread.
 */
public class LdapServiceServlet extends RemoteServiceServlet implements LdapService
{
    private static final Logger LOGGER = LoggerManager.getLogger(LdapServiceServlet.class.getName());
    private static final long serialVersionUID = 1L;
    /**
     * One authorization service shared by all calls; each changing method passes it the current
     * request before doing any work.
     */
    private static final  AuthorizationService   AUTH_SVC     = new AuthorizationService();
    /**
     * Audit events record the acting user, the old value and the new value, and carry an exception
     * or message when the change failed.
     */
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();

    /**
     * Attribute-mapping store used only to drop every mapping of a directory when that directory
     * is deleted.
     */
    private static final LdapAttributeMappingsDataStore DATA_STORE = new LdapAttributeMappingsDataStoreImpl();

    /**
     * Read once at class load; the resolved APP_ID decides whether setLdapAuditSettings also tells
     * the cluster nodes to reschedule their sync.
     */
    private static final String APPLICATION_NAME = System.getProperty("application.name");
    private static final Applications APP_ID = Applications.getByLongName(APPLICATION_NAME);
    /**
     * Port of the inter-node HTTPS endpoints used for user sync and reschedule requests; 8447
     * applies when the system property is absent.
     */
    private static final String INTER_COMMUNICATION_PORT = System.getProperty(
            "com.jaltatia.cas.intercommunication.port", "8447");

    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    /**
     * Path of install.properties under the install directory, defaulting to the config folder of
     * /opt/Jaltatia.
     */
    private static final String INSTALL_PROPERTIES_FILE =  INSTALL_DIR + File.separator + "config" + File.separator + "install.properties";
    /**
     * Loaded once at class initialization, so edits to the install file are seen only after the
     * class is reloaded; isOauthEnabled and useLdapForAuth read their flags from here.
     */
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);

    /**
     * Instance field used by keytabExists; saveDirectoryConfiguration reaches the same holder
     * directly through StoresHolder when clearing a realm's keytab.
     */
    private final KeytabStore keytabStore = StoresHolder.getKeytabStore();

    private static final int MIN_DELETE_USER_WARN_LIMIT = 1;    // Minimum warn limit value
    private static final int MAX_DELETE_USER_WARN_LIMIT = 100000; // Maximum warn limit value

    /**
     * Returns one LdapSettingsDto per stored directory, authentication directories first, with the
     * bind credential passed through getBindCredentialForGUI before it is sent to the client.
     */
    @Override
    public List<LdapSettingsDto> getAllServerConfiguration() throws CommonServerException
    {
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();

        List<LdapSettingsDto> ldapSettingsDto = new ArrayList<LdapSettingsDto>();
        try
        {
            List<ServerConfigParams> serverConfigParams = configStore.getAllServerConfigurations();
            // Sorts the store's list in place; comparing o2 before o1 puts entries whose
            // isAuthDirectory is true ahead of false ones, and because Collections.sort is stable
            // the store's order is kept within each group.
            Collections.sort(serverConfigParams, new Comparator<ServerConfigParams>() {

                @Override
                public int compare(ServerConfigParams o1, ServerConfigParams o2)
                {
                    return (Boolean.compare(o2.isAuthDirectory(), o1.isAuthDirectory()));
                }
            });
            // One LdapConfig serves the whole loop, for credential conversion and for copying the
            // miscellaneous authentication parameters.
            LdapConfig ldapConf = new LdapConfig(configStore);

            for (ServerConfigParams params : serverConfigParams)
            {
                LdapSettingsDto ldap = new LdapSettingsDto();
                LOGGER.logBuilderInfo("Server configuration::", params);
                ldap.setDirId(params.getServerId());
                ldap.setAddress(params.getFqdn());
                ldap.setUrl(params.getLdapUrl());
                ldap.setBindDN(params.getBindDN());
                // The stored credential is not copied as is; LdapConfig decides what form the GUI
                // receives.
                ldap.setBindCredential(ldapConf.getBindCredentialForGUI(params.getBindCredential()));
                ldap.setBaseCtxDN(params.getBaseCtxDN());
                ldap.setSelectedDirProvenance(Integer.toString(params.getProvenance()));
                ldap.setSelectedDirName(params.getServerType());
                ldap.setAuthDirectory(params.isAuthDirectory());
                ldap.setContactSearchDirectory(params.isContactSearchDirectory());
                ldap.setDNSEnabled(params.isDNSEnabled());
                ldap.enableSecureLdap(params.isSecure());
                ldap.setUidAttributeID(params.getUidAttrID());
                ldap.setActiveUsersFilter(params.getOnlyActiveUsersFilter());
                ldap.setLastUpdatedTimeAttr(params.getLastUpdatedTimeAttr());
                ldap.setIWASupport(params.isIWASupport());
                // Additional authentication parameters are mapped only for authentication
                // directories that have them; other directories leave these DTO fields at their
                // defaults.
                if (ldap.isAuthDirectory() && (null != params.getAdditionalAuthParams()))
                {
                    // The IWA block is copied only when both the IWA flag is set and a stored IWA
                    // config exists, so a directory flagged for IWA without a config still gets
                    // the other parameters.
                    if (ldap.isIWASupport() && (null != params.getAdditionalAuthParams().getIwaConfig()))
                    {
                        ldap.setIwaConfig(LdapConfig.toIWAConfigDto(params.getAdditionalAuthParams().getIwaConfig()));
                    }
                    // Fills the DTO in place from the directory's miscellaneous auth parameters.
                    ldapConf.toLdapSettingsDto(ldap, params.getAdditionalAuthParams().getDirAuthMiscParams());
                }
                    // Domain and additional filter are set for every directory, whatever its type.
                    ldap.setDomain(params.getDomain());
                    ldap.setUsersSearchAdditionalFilter(params.getAdditionalFilter());
                    ldapSettingsDto.add(ldap);
            }

            return ldapSettingsDto;
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to retrieve directory parameters", e);
            // Any store failure aborts the whole listing; no partial list is returned.
            throw new CommonServerException(e);
        }
    }

    /**
     * Loads one directory's settings through LdapConfig; isAuth is passed on unchanged to select
     * how it is loaded.
     */
    @Override
    public LdapSettingsDto getDirectoryConfigParameters(String dirId, boolean isAuth) throws CommonServerException
    {
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        return ldapConf.loadLdapConfiguration(dirId, isAuth);
    }

    /* Loads the existing IWA configuration of the directory with the given dirId */
    public IWAConfig getExistingIwaConfig(String dirId)
    {
        // A fresh LdapConfig is built per call; saveDirectoryConfiguration uses the result to
        // detect that IWA is being switched off.
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        return ldapConf.loadIWAConfig(dirId);
    }
    /**
     * Order matters: authorize, validate fields, check the keytab, test the live connection, clear
     * a realm keytab if IWA was turned off, and only then save, so a failed check leaves the
     * stored configuration unchanged.
     */
    @Override
    public String saveDirectoryConfiguration(LdapSettingsDto parameters) throws CommonServerException, UnauthorizedOperationException
    {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Save Directory Parameters: ", parameters);
        validateLdapParameters(parameters);
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        try
        {
            // Runs before the connection test so a missing keytab for an IWA directory is reported
            // without contacting the LDAP server.
            validateKeytabFile(parameters);
            LOGGER.fine("Testing LDAP connection...");
            // Throws CommonServerException on failure, which the first catch below rewraps with
            // the "Connection test failed - " prefix.
            ldapConf.testLdapConnection(parameters);
            // Read before saving, so it reflects the stored IWA settings rather than the new ones
            // in parameters.
            IWAConfig iwaConfig = getExistingIwaConfig(parameters.getDirId());

            // Clearing happens only when editing an existing directory (dirId set) that had IWA
            // config stored and whose new settings turn IWA off; a new directory or one keeping
            // IWA is skipped.
            if ((null != parameters.getDirId()) && (null != iwaConfig) && (!parameters.isIWASupport()))
            {
               // The keytab store keys realms with dots replaced by underscores, so realm
               // EXAMPLE.COM is cleared under EXAMPLE_COM, matching the domain key format used by
               // keytabExists.
               String kerberosRealm = iwaConfig.getKerberosRealm().replace('.', '_');
               StoresHolder.getKeytabStore().saveKeytabFile(null, kerberosRealm ); // Clear the stored keytab of the realm when IWA support is turned off
            }
        }
        catch (CommonServerException e)
        {
            // validateKeytabFile also throws CommonServerException inside this try, so its message
            // gets the same "Connection test failed - " prefix.
            throw new CommonServerException("Connection test failed - " + e.getMessage(),
                    e);
        }
         /* Keytab lookup or clearing failed */
        catch(IOException| CommonDataStoreException e)
        {
            LOGGER.logException(e, "Exception while setting keytab files null");
            // Store or file errors from the keytab check or the clear are wrapped unchanged,
            // without the connection prefix.
            throw new CommonServerException(e);
        }
        LOGGER.fine("Saving LDAP configuration...");
        // The remote user is passed so the save can be attributed to the administrator making the
        // request.
        return ldapConf.saveLdapConfiguration(parameters,
                this.getThreadLocalRequest().getRemoteUser());
    }

    /**
     * Only IWA-enabled settings are checked, using the DNS domain of their IWA config; directories
     * without IWA pass without touching the keytab store.
     */
    private void validateKeytabFile(LdapSettingsDto parameters) throws CommonServerException, CommonDataStoreException, IOException
    {
        if ((parameters.isIWASupport()) && (!keytabExists(parameters.getIwaConfig().getDnsDomain())) )
        {
            throw new CommonServerException("Keytab file is not imported.");
        }
    }

    /**
     * Rejects empty address, empty or negative port and empty bind DN, then checks bracket balance
     * of the three filters, stopping at the first failure.
     */
    private void validateLdapParameters(LdapSettingsDto params) throws CommonServerException
    {
        String address = params.getAddress();
        String port = params.getPort();
        String user = params.getBindDN();
        String roleFilter = params.getRoleFilter();
        String activeUsersFilter = params.getActiveUsersFilter();
        String usersSearchAdditionalFilter = params.getUsersSearchAdditionalFilter();
        if ((address == null) || address.trim().isEmpty())
        {
            throw new CommonServerException("Address entry cannot be empty");
        }
        // Port must parse as an integer; "0" passes, "-1" is rejected with this message, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
        // caught in this method.
        if ((port == null) || port.trim().isEmpty() || Integer.parseInt(port) < 0)
        {
            throw new CommonServerException("Invalid value for port");
        }
        if ((user == null) || user.trim().isEmpty())
        {
            throw new CommonServerException("User cannot be empty");
        }
        // Each filter is checked on its own, and the exception message names the filter that
        // failed.
        checkBalancedParenthesis(roleFilter, "Role Filter");
        checkBalancedParenthesis(activeUsersFilter, "Active Users Search Filter");
        checkBalancedParenthesis(usersSearchAdditionalFilter, "Users Search Additional Filter");

    }

    /* Checks that the brackets (), [] and {} in the filter value are balanced and correctly nested */
    private void checkBalancedParenthesis(String filterParamsValue, String filterParamsName) throws CommonServerException
    {
        // Stays true unless a closing bracket finds no opener or the wrong one; a non-empty stack
        // after the loop is the third failure case.
        boolean isBalanced = true;
        // Used as a LIFO stack; any character other than the six brackets is ignored, so an empty
        // filter passes.
        Deque<Character> stack = new ArrayDeque<Character>();
        /* Opening brackets are pushed on the stack; a closing bracket pops the last one
         * and must match it, otherwise the filter is marked as unbalanced */
        for (int i = 0; i < filterParamsValue.length(); i++)
        {
            char current = filterParamsValue.charAt(i);
            if (current == '{' || current == '(' || current == '[')
            {
                stack.push(current);
            }
            if (current == '}' || current == ')' || current == ']')
            {
                if (stack.isEmpty())
                {
                    isBalanced = false;
                    break;
                }
                char last = stack.pop();
                // Example: "(&(a=b)(c=d))" pushes and pops in matching pairs and passes, while
                // "(a=b]" pops '(' for ']' and fails here.
                if (current == '}' && last != '{' || current == ')' && last != '(' || current == ']' && last != '[')
                {
                    isBalanced = false;
                    break;
                }
            }
        }
        // Catches unclosed openers such as "((a)", which leaves one '(' on the stack even though
        // no closer mismatched.
        if (!stack.isEmpty() || !isBalanced)
        {
            throw new CommonServerException("Invalid " + filterParamsName + " :Unbalanced parenthesis ");
        }
    }

    /**
     * Same authorization, validation and connection test as saveDirectoryConfiguration but without
     * the keytab check or any saving, so it has no side effect on stored configuration.
     */
    @Override
    public void testDirectoryConnection(LdapSettingsDto parameters) throws CommonServerException, UnauthorizedOperationException
    {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Save Directory Parameters: ", parameters);
        validateLdapParameters(parameters);
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        LOGGER.fine("Testing LDAP connection...");
        ldapConf.testLdapConnection(parameters);
    }

    /**
     * Returns start date, sync interval, last sync status and status time as stored;
     * calculateNextAudit reuses this to get the current values.
     */
    @Override
    public LdapAuditDto getLdapAuditSettings() throws CommonServerException
    {
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        try
        {
            return new LdapAuditDto(configStore.getUserSyncStartDate(), configStore.getUserSyncAuditInterval(),
                    configStore.getUserLastSyncStatus(), configStore.getUserSyncStatusTime());
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Exception while retrieving LDAP audit settings");
            throw new CommonServerException(e);
        }
    }

    /**
     * A negative sync interval skips all persistence and cluster calls, and the method then only
     * reports the next audit computed from the settings already stored.
     */
    @Override
    public LdapAuditDto setLdapAuditSettings(LdapAuditDto auditSettings) throws CommonServerException,
            UnauthorizedOperationException
    {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.logBuilderInfo("Save ldap sync parameters: ", auditSettings);
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        if (auditSettings.getSyncInterval() >= 0)
        {
            String user = this.getThreadLocalRequest().getRemoteUser();
            String newSettings = "UserSyncAuditInterval=" + auditSettings.getSyncInterval() + ", UserSyncStartDate=" + auditSettings.getStartDate();
            // Stays null if reading the old values fails, so the failure audit event then carries
            // no old settings.
            String oldSettings = null;
            try
            {
                // Old values are read before the two setters so the audit event can show the
                // change; the interval is written before the start date.
                oldSettings = "UserSyncAuditInterval=" + configStore.getUserSyncAuditInterval() + ", UserSyncStartDate=" + configStore.getUserSyncStartDate();
                configStore.setUserSyncAuditInterval(auditSettings.getSyncInterval());
                configStore.setUserSyncStartDate(auditSettings.getStartDate());
                // A success event is logged only after both values are stored; a failure in either
                // setter logs the event below with the error message instead.
                AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_AUDIT_CONFIG_UPDATED, user, null, null, oldSettings, newSettings, null));
            }
            catch (CommonDataStoreException e)
            {
                LOGGER.logException(e, "Exception while trying to persist ldap sync interval: ", e.getMessage());
                // Logged before rethrowing, so every failed attempt appears in the audit trail,
                // possibly after the interval has already been written.
                AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_AUDIT_CONFIG_UPDATED, user, null, null, oldSettings, newSettings, e.getMessage()));
                throw new CommonServerException(e);
            }
            /*
             * In AADS, ask the singleton node and then every other live ACS node
             * to reschedule the LDAP sync with the new settings.
             */
            if (APP_ID.equals(Applications.AADS))
            {
                try
                {
                    ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
                    // The singleton token names the server that runs the singleton services; it is
                    // asked first, and a failure to reach it aborts the whole call.
                    String serverId = clusterStore.getSingletonToken("CAS singleton services");
                    ClusterServer singletonServerNode = clusterStore.getClusterServer(serverId);
                    // Builds the reschedule endpoint URL from the node's FQDN and the
                    // inter-communication port.
                    String requestURL = "https://" + singletonServerNode.getServerFqdn()
                        + ":" + INTER_COMMUNICATION_PORT + "/acs/rescheduleLdapSync";
                    // One factory, authenticated with this node's token and the configured
                    // hostname verifier, is reused for every node below.
                    ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
                        CasServiceImpl.getAuthenticationToken(),
                        configStore.getHostnameVerifier(), true);
                    ServerCommunicationPoster<Object, String> poster =
                        factory.getPoster(requestURL, Object.class, String.class);
                    // Posts with no body; the String response is not inspected.
                    poster.post(null);

                    // Every live ACS node other than the singleton is then told to reschedule as
                    // well.
                    Set<ClusterServer> clusterServers = clusterStore.getLiveServers("ACS");
                    for (ClusterServer clusterServer : clusterServers)
                    {
                        // Skips the singleton, which was already posted to above, so it is not
                        // asked twice.
                        if (!clusterServer.equals(singletonServerNode))
                        {
                            requestURL = "https://" + clusterServer.getServerFqdn()
                                    + ":" + INTER_COMMUNICATION_PORT + "/acs/rescheduleLdapSync";
                            try {
                                poster = factory.getPoster(requestURL, Object.class, String.class);
                                poster.post(null);
                            } catch (ServerCommunicationException e) {
                                // A failure on one ordinary node is only logged, so the remaining
                                // nodes are still contacted.
                                LOGGER.logException(e, "Unable to send send LDAP update audit request to ", clusterServer.getServerFqdn(),
                                        " - ", e.getMessage());
                            }
                        }
                    }
                }
                catch (CommonDataStoreException | ServerCommunicationException e)
                {
                    LOGGER.logException(e, "Exception while trying save Ldap Audit Settings");
                    // Reached for store errors or a singleton post failure; the new settings stay
                    // persisted even though the call fails.
                    throw new CommonServerException(e);
                }
            }
        }

        // Recomputed from the stored values, not from auditSettings, so the reply reflects what
        // was actually saved.
        return calculateNextAudit();
    }

    /**
     * Starts a user sync on the singleton node and returns true only when that node reports the
     * sync status IN_PROGRESS; any other status returns false.
     */
    @Override
    public Boolean setldapSyncForceUpdate() throws CommonServerException, UnauthorizedOperationException
    {
        LOGGER.logBuilderInfo("setldapSyncForceUpdate()");
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        try
        {
            // The sync endpoint is always called on the singleton node, whichever node serves this
            // request.
            String serverId = clusterStore.getSingletonToken("CAS singleton services");
            ClusterServer clusterServer = clusterStore.getClusterServer(serverId);
              // Throws exception - if certificate is revoked
            validateIsCertificateRevocked(clusterServer.getServerType(),clusterServer.getServerFqdn());
            // The certificate check above runs before any request is built, so a revoked singleton
            // certificate stops the call.
            String requestURL = "https://" + clusterServer.getServerFqdn()
                    + ":" + INTER_COMMUNICATION_PORT + "/acs/usersync";
            ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
                CasServiceImpl.getAuthenticationToken(),
                configStore.getHostnameVerifier(), true);
            ServerCommunicationPoster<Object, UserSyncResponse> poster =
                factory.getPoster(requestURL, Object.class, UserSyncResponse.class);
            // Posts with no body and expects a UserSyncResponse back.
            UserSyncResponse response = poster.post(null);
            // A null response raises CommonServerException, which the catch below does not handle,
            // so it reaches the client as is.
            if (null == response)
            {
                throw new CommonServerException("Failed to generate response for executing Force Ldap Sync");
            }
            // Assumes the response carries a status; a sync reported in any state other than
            // IN_PROGRESS yields false.
            return response.getStatus().equals(UserSyncResponseStatus.IN_PROGRESS);
        }
        catch(CommonDataStoreException|ServerCommunicationException e)
        {
            LOGGER.logException(e, "Exception while trying to force a user synchronization");
            // Store and communication failures are wrapped into CommonServerException for the RPC
            // client.
            throw new CommonServerException(e);
        }

    }

    /**
    * Stops a running LDAP sync by posting a stop request to the user sync
    * endpoint of the singleton server.
    * Fails if the server certificate is revoked or no response is received.
    */
    @Override
    public void setldapSyncForceStop() throws CommonServerException, UnauthorizedOperationException
    {
        LOGGER.logBuilderInfo("setldapSyncForceStop()");
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        try
        {
            // Uses the same singleton lookup and certificate check as setldapSyncForceUpdate.
            String serverId = clusterStore.getSingletonToken("CAS singleton services");
            ClusterServer clusterServer = clusterStore.getClusterServer(serverId);
              // Throws exception - if certificate is revoked
            validateIsCertificateRevocked(clusterServer.getServerType(),clusterServer.getServerFqdn());
            // Same user sync endpoint as the forced update, with "/stop" appended.
            String requestURL = "https://" + clusterServer.getServerFqdn()
                + ":" + INTER_COMMUNICATION_PORT + "/acs/usersync" + "/stop";
            ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
                CasServiceImpl.getAuthenticationToken(),
                configStore.getHostnameVerifier(), true);
            ServerCommunicationPoster<Object, UserSyncResponse> poster =
                factory.getPoster(requestURL, Object.class, UserSyncResponse.class);
            // Only the presence of a response is checked; its status is not examined.
            UserSyncResponse response = poster.post(null);
            if (null == response)
            {
                throw new CommonServerException("Failed to generate response for executing stop Ldap Sync");
            }
            return ;
        }
        catch(CommonDataStoreException|ServerCommunicationException e)
        {
            LOGGER.logException(e, "Exception while trying to force a user synchronization");
            throw new CommonServerException(e);
        }

    }

    /**
     * Computes the next sync time from the stored start date and interval in hours: a future start
     * is used unchanged, and a past start is moved forward by whole intervals to the first time
     * after now.
     */
    private LdapAuditDto calculateNextAudit() throws CommonServerException
    {
        long nowMs = System.currentTimeMillis();
        LdapAuditDto audit = getLdapAuditSettings();
        long start = audit.getStartDate();
        // Hours to milliseconds, widened to long before multiplying so large intervals do not
        // overflow int; 24 hours gives 86,400,000 ms.
        long auditIntervalMsec = ((long) audit.getSyncInterval()) * 60 * 60 * 1000;
        // Negative when the start date has already passed.
        long delay = start - nowMs;
        if (delay < 0)
        {
            // A zero interval means no repetition, so there is no later slot to roll forward to.
            if (auditIntervalMsec != 0)
            {
                // Java's % keeps the dividend's sign, so delay % interval lies between -interval
                // and 0 and the result between 0 and interval. Example: interval 24 h, start 30 h
                // ago: delay = -108,000,000, remainder -21,600,000, new delay 64,800,000, so the
                // next run is 18 h from now. A past start exactly on an interval boundary gives a
                // full interval.
                delay = auditIntervalMsec + (delay % auditIntervalMsec);
            }
            else
            {
                // we are in the past...
                // Set the delay to the negative amount of the time passed
                // since the epoch.
                delay = -nowMs;
            }
        }

        // With a zero interval and a past start, nowMs + delay is 0, so the reported next audit is
        // the epoch.
        LdapAuditDto nextAudit = new LdapAuditDto(nowMs + delay, audit.getSyncInterval());
        LOGGER.logBuilderFine("CalculateNextAudit(): " + nextAudit);
        return nextAudit;
    }

    /**
     * Saves a search server configuration; an empty dirId means a new server, any other value
     * overwrites the server with that id. Secure servers must not have a revoked certificate, and
     * the connection must test successfully before anything is written.
     */
    @Override
    public void saveServerConfiguration(LdapSettingsDto parameters) throws CommonServerException, UnauthorizedOperationException
    {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        LOGGER.fine("In saveServerConfiguration() method");
        LOGGER.logBuilderFinest("DirID:: ", parameters.getDirId());
        ServerConfigParams serverConfigParam;
        // Loaded inside the try below before the save, so the audit event can show old and new
        // values; it stays null if that lookup fails.
        ServerConfigParams existingServerConfig = null;
        boolean checkForCertUpdate;
        // parameters.dirId will come as NULL while adding new configuration - so
        // as per below code we will create new object and save new configuration
        if (CommonUtils.isStringNullOrEmpty(parameters.getDirId()))
        {
            serverConfigParam = new ServerConfigParams();
            // Only new servers have their certificate stored in the database after saving.
            checkForCertUpdate = true;
        }
        else
        {
            // This refers to the case where some existing configuration is being modified
            // since DirId will have some value - create new object with that DirId
            serverConfigParam = new ServerConfigParams(parameters.getDirId());
            // Edited servers keep their previously stored certificate; checkForCertUpdate stays
            // false.
            checkForCertUpdate = false;
        }

        // Updating object with latest value provided by user while adding/updating
        // data
                serverConfigParam.setFqdn(parameters.getAddress());
                // The LDAP URL is the protocol string followed by address, a colon and port, with
                // no separator added between protocol and address.
                serverConfigParam.setLdapUrl(parameters.getProtocol() + parameters.getAddress() + ':'
                        + parameters.getPort());
                serverConfigParam.setAuthDirectory(parameters.isAuthDirectory());
                serverConfigParam.setBaseCtxDN(parameters.getBaseCtxDN());
                serverConfigParam.setBindDN(parameters.getBindDN());
                serverConfigParam.setServerType(parameters.getSelectedDirName());
                serverConfigParam.setSecure(parameters.isSecureLdapEnabled());
                // selectedDirProvenance must be a numeric string; a non-numeric value makes
                // Integer.parseInt throw before validation runs.
                serverConfigParam.setProvenance(Integer.parseInt(parameters.getSelectedDirProvenance()));
                serverConfigParam.setUidAttrID(parameters.getUidAttributeID());
                serverConfigParam.setActiveUsersFilter(parameters.getActiveUsersFilter());
                serverConfigParam.setLastUpdatedTimeAttr(parameters.getLastUpdatedTimeAttr());
                serverConfigParam.setIWASupport(parameters.isIWASupport());
                serverConfigParam.setAdditionalFilter(parameters.getUsersSearchAdditionalFilter());
                serverConfigParam.setDomain(parameters.getDomain());
                serverConfigParam.setContactSearchDirectory(parameters.isContactSearchDirectory());
                serverConfigParam.setDNSEnabled(parameters.isDNSEnabled());

        LOGGER.logBuilderInfo("Save Server Parameters: ", serverConfigParam);
        // Validation runs after the object is built but before any store access, so invalid input
        // writes nothing.
        validateLdapParameters(parameters);
        // The revocation check applies only to secure connections; a store error during the check
        // also counts as revoked.
        if (serverConfigParam.isSecure())
        {
            // Throws exception - if certificate is revoked
            validateIsCertificateRevocked(serverConfigParam.getServerType(),serverConfigParam.getFqdn());
        }

        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        LOGGER.fine("Testing LDAP connection for Server...");

        try
        {
            // Tested with the DTO, not the built object, so the test uses the credential the user
            // just entered.
            ldapConf.testLdapConnection(parameters);
        }
        catch (CommonServerException e)
        {
            // Prefixes the cause so the client can tell a failed connection from a failed save.
            throw new CommonServerException("Connection test failed - " + e.getMessage(),
                    e);
        }

        /*
         * The bind credential is set only after the connection test has passed.
         */
        serverConfigParam.setBindCredential(parameters.getBindCredential());

        LOGGER.fine("Saving LDAP  Server configuration...");

        try
        {
            // Looked up with the DTO's dirId, which is empty for a new server.
            existingServerConfig = configStore.getSearchServerConfigurationsWithKey(parameters.getDirId());
            //add new server configuration to the system
            configStore.saveServerConfigParams(serverConfigParam);
            //create default attributes for attributes page of attributes mapping
            ldapConf.updateAttributeMappingsIfNotExist(serverConfigParam);

            //save the certificate of a new secure server in the database
            if (checkForCertUpdate && serverConfigParam.isSecure())
            {
                // An unparsable certificate throws IOException, which the last catch logs without
                // failing the call, because the configuration itself is already saved.
                ldapConf.saveLDAPCertInDatabase(configStore, serverConfigParam);
            }
            LOGGER.logBuilderInfo("LDAP configuration for server saved: ", parameters);
            // The success event holds the prior configuration (if any) and the new one; the
            // failure path logs the same pair plus the exception.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CONFIG_UPDATED, this.getThreadLocalRequest().getRemoteUser(), null, null,
                    existingServerConfig , serverConfigParam, null));
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to Save LDAP Configuration for server", e);
            // Written before rethrowing, so every failed save appears in the audit trail.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CONFIG_UPDATED, this.getThreadLocalRequest().getRemoteUser(), null, null,
                    existingServerConfig , serverConfigParam, e));
            throw new CommonServerException("Unable to Save LDAP Configuration for server- "
                    + e.getMessage(), e);
        }
        catch (IOException e)
        {
            //Certificate could not be parsed. Log it and carry on.
            LOGGER.logException(e,  "Failed to parse LDAP certificate, so not saving certificate in the database.  " +
                                    "Certificate will have to be manually imported on other nodes in the cluster.", e.getMessage());
        }
    }

    /**
     * Stores a new provenance priority for each listed directory; only the provenance value is
     * updated per server, other fields in the DTOs are not saved.
     */
    @Override
    public void saveSourcePrecedence(List<LdapSettingsDto> settingsList) throws CommonServerException, UnauthorizedOperationException
    {
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        List<LdapSettingsDto> oldSettingsList = null;
        List<ServerConfigParams> oldList = new ArrayList<ServerConfigParams>();
        List<ServerConfigParams> newList = new ArrayList<ServerConfigParams>();

        try
        {
            LOGGER.fine("In saveSourcePrecedence()");
            // Snapshot of the current order for the audit event; a failure here is a
            // CommonServerException and is not caught by the catch below.
            oldSettingsList = getAllServerConfiguration();
            for(LdapSettingsDto settings: oldSettingsList)
            {
                ServerConfigParams configParams = buildServerConfigParams(settings);
                oldList.add(configParams);
            }

            // Updates run one server at a time, so a store error part way leaves earlier servers
            // updated, and the audit event then lists only the servers reached.
            for (LdapSettingsDto settings : settingsList)
            {
                ServerConfigParams configParams = buildServerConfigParams(settings);
                // The server id comes from the DTO's dirId and the priority from its parsed
                // selectedDirProvenance.
                configStore.updateProvenancePriority(configParams.getServerId(),
                        configParams.getProvenance());
                newList.add(configParams);
            }
            // Logs the full old and new lists so the audit shows the reordering as a whole.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.PROVENACE_PRIORITY_UPDATED, this.getThreadLocalRequest().getRemoteUser(), null, null,
                oldList, newList, null));
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to set source precedence", e);
            // Logs the partial new list and the exception before failing.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.PROVENACE_PRIORITY_UPDATED, this.getThreadLocalRequest().getRemoteUser(), null, null,
                oldList, newList, e));
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Maps a settings DTO to ServerConfigParams keyed by its dirId, the same way as
     * saveServerConfiguration, and additionally attaches the authentication parameters of
     * authentication directories.
     */
    private ServerConfigParams buildServerConfigParams(LdapSettingsDto parameters) throws CommonDataStoreException
    {
        LOGGER.fine("In buildServerConfigParams()");
        ServerConfigParams serverConfigParams = new ServerConfigParams(parameters.getDirId());
        serverConfigParams.setFqdn(parameters.getAddress());
        // Same URL format as saveServerConfiguration: protocol, address, colon, port.
        serverConfigParams.setLdapUrl(parameters.getProtocol() + parameters.getAddress() + ':' + parameters.getPort());
        serverConfigParams.setAuthDirectory(parameters.isAuthDirectory());
        serverConfigParams.setContactSearchDirectory(parameters.isContactSearchDirectory());
        serverConfigParams.setBaseCtxDN(parameters.getBaseCtxDN());
        serverConfigParams.setBindCredential(parameters.getBindCredential());
        serverConfigParams.setBindDN(parameters.getBindDN());
        serverConfigParams.setServerType(parameters.getSelectedDirName());
        serverConfigParams.setSecure(parameters.isSecureLdapEnabled());
        serverConfigParams.setProvenance(Integer.parseInt(parameters.getSelectedDirProvenance()));
        serverConfigParams.setUidAttrID(parameters.getUidAttributeID());
        serverConfigParams.setActiveUsersFilter(parameters.getActiveUsersFilter());
        serverConfigParams.setLastUpdatedTimeAttr(parameters.getLastUpdatedTimeAttr());
        serverConfigParams.setIWASupport(parameters.isIWASupport());
        // Non-authentication directories get no AdditionalAuthParams at all.
        if (parameters.isAuthDirectory())
        {
            if (parameters.isIWASupport())
            {
               // With IWA on, both the IWA config and the miscellaneous auth parameters are
               // converted from the DTO.
               serverConfigParams.setAdditionalAuthParams(new AdditionalAuthParams(LdapConfig.fromIWAConfigDto(parameters.getIwaConfig()),
                                                     LdapConfig.fromDirAuthMiscParamsDto(parameters)));
            }
            else
            {
                // With IWA off, the IWA slot is null and only the miscellaneous parameters are
                // kept.
                serverConfigParams.setAdditionalAuthParams(new AdditionalAuthParams(null, LdapConfig.fromDirAuthMiscParamsDto(parameters)));
            }
        }

        serverConfigParams.setDomain(parameters.getDomain());
        serverConfigParams.setAdditionalFilter(parameters.getUsersSearchAdditionalFilter());
        return serverConfigParams;
    }

    /**
     * Order matters: the configuration is read first so its server id and old values are known,
     * then removed, then its attribute mappings, then the audit event, and only then the
     * deleted-user warn data.
     */
    @Override
    /* Deleting the directory configuration for given dirId along with its attribute
     * mappings and its deleted user warn details */
    public void deleteServerDetails(String dirId) throws CommonServerException, UnauthorizedOperationException
    {
        LOGGER.fine("In deleteServerDetails()");
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        ServerConfigParams configParams = null;
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        try
        {
            // Fetched before removal because it becomes unavailable afterwards; it supplies both
            // the mapping key and the audit old value.
            configParams = configStore.getServerConfigurationWithKey(dirId);
            // If a later step fails, the configuration is already gone and the method still
            // throws.
            configStore.removeServerConfiguration(dirId);

            // Remove all attribute mappings of the deleted server
            String attributeMappingKey = configParams.getServerId(); // use serverId to delete attribute mappings

            LOGGER.logBuilderInfo("AttributeMappingKey::", attributeMappingKey);

            // Attribute mappings are keyed by the server id from the stored configuration.
            DATA_STORE.deleteAllAttributes(attributeMappingKey);

            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.DELETE_LDAP_CONFIGURATION, this.getThreadLocalRequest().getRemoteUser(), null, null,
                    configParams, null, null));

            // Warn data is looked up with the dirId passed in.
            LDAPSyncIdentifiedDeletedUserWarnDetail deletedUserWarnDetail =
                    getDeletedUserStore().getLdapSyncIdentifiedDeletedUserWarnDetail(dirId);
            //  If deleted user warn details are found in the system after deleting the server then
            // we are clearing these entries
            if(deletedUserWarnDetail != null)
            {
                LOGGER.fine("LDAP Sync Identified Deleted User Warn Details found - clearing the entries");
                // Warn details and the per-user deleted entries of this directory are both
                // removed, but only when a warn detail record exists.
                getDeletedUserStore().deleteLdapSyncIdentifiedDeletedUserWarnDetails(dirId);
                getDeletedUserStore().deleteLdapSyncIdentifiedDeletedUserDetails(dirId);
            }
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to delete server configuration", e);

            // On failure the exception is passed in the slot that the success event uses for the
            // new value.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.DELETE_LDAP_CONFIGURATION, this.getThreadLocalRequest().getRemoteUser(), null, null,
                    configParams, e, null));
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Asks the local JMX server to push the keytab to the cluster nodes and returns the IPs whose
     * transfer reported a non-zero code; an empty set means no failures or no result.
     */
    @Override
    public Set<String> pushKeytabFile() throws CommonServerException, UnauthorizedOperationException
    {
        LOGGER.logBuilderFine("Pushing keytab file to nodes in the cluster using the send button");
        AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest()); //checking the authorization
        // Fixed local JMX RMI endpoint; the handler below connects to it.
        String serviceUrl = "service:jmx:rmi:///jndi/rmi://127.0.0.1:9997/jmxrmi";
        try
        {
            // JMX login and encrypted password come from cas-settings.properties.
            Properties casSettings = Utils.loadConfigProperties("cas-settings.properties");
            String jmxLogin = casSettings.getProperty ("tomcatJmxLogin");
            String jmxPassword = casSettings.getProperty ("tomcatJmxPassword");
            SecurityServiceAdapter adapter = new SecurityServiceAdapter();
            try
            {
                // Stored encrypted; if decryption fails the call goes on with a null password
                // instead of failing.
                jmxPassword = adapter.decrypt (jmxPassword);
            }
            catch (SecurityServiceException e)
            {
                LOGGER.logException(e);
                jmxPassword = null;
            }
            // A failure to connect to the MBean surfaces as OperationException and is handled in
            // the catch below.
            RemoteMbeanServiceHandler handler = new RemoteMbeanServiceHandler(serviceUrl, jmxLogin, jmxPassword);
            Map<String, Integer> map = handler.pushKeytabFile();
            // Immutable empty set returned when the map is null or empty; a mutable set replaces
            // it once there are results to scan.
            Set<String> failedIps = Collections.emptySet();
            LOGGER.logBuilderFine("Result map obtained from transfer: ", map);
            if (!CommonUtils.isMapNullOrEmpty(map))
            {
                LOGGER.logBuilderFine("Map is not null or empty");
                failedIps = new HashSet<>();
                for (String ip : map.keySet())
                {
                    // A code of 0 means success for that node; any other code marks the IP as
                    // failed.
                    if (map.get(ip) != 0)
                    {
                        LOGGER.logBuilderFine("keytab transfer for node ", ip, " failed due to ", map.get(ip));
                        failedIps.add(ip);
                    }
                }
            }
            return failedIps;
        }
        catch(OperationException e)
        {
            LOGGER.logException(e, "Unable to push keytab file, unable to connect to MBean ", e);
            // Only an OperationException is converted here, reported to the client as a local RMI
            // connection failure.
            throw new CommonServerException("Unable to connect to local RMI server", e);
        }
    }

    /**
     * Returns true only when a keytab file exists on local disk (uploaded or merged) and the
     * keytab store also holds an entry for this domain.
     */
    private boolean keytabExists(String domain) throws CommonDataStoreException, IOException
    {
        Path keytabFilePath = Paths.get(Constants.UPLOADED_KEYTAB_FILE);
        Path mergedKeytabFilePath = Paths.get(Constants.KEYTAB_FILE);
        Map<String, byte[]> keyTabFiles = keytabStore.getKeytabFiles();
        // Keytab entries are keyed with dots replaced by underscores, so corp.example.com is
        // looked up as corp_example_com.
        domain = (domain.indexOf(".") != -1 ) ? domain.replace(".", "_") : domain;
        // Either local file suffices, but the store entry is required in all cases.
        if ((Files.exists(keytabFilePath) || Files.exists(mergedKeytabFilePath)) && keyTabFiles.containsKey(domain))
        {
            return true;
        }
        return false;
    }

    /**
     * Deletes one additional base context and renumbers the remaining ones of the same parent
     * directory so their provenance stays consecutive from 1.
     */
    @Override
    public void deleteAdditionalBaseContextConfig(AdditionalBaseContextsDto additionalBaseCtxDto) throws CommonServerException
    {
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        // Only the server id and parent dirId are needed to identify the entry to delete.
        AdditionalBaseContextConfig config = new AdditionalBaseContextConfig(additionalBaseCtxDto.getServerId());
        config.setParentDirId(additionalBaseCtxDto.getParentDirId());
        try
        {
            configStore.deleteAdditionalBaseContextConfig(config);
            // Runs after the delete so the renumbering sees only the remaining entries.
            updateProvenanceForAdditionalBaseContexts(additionalBaseCtxDto.getParentDirId(), configStore);
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to delete additional base context DN configuration due to datastore error - ", e);
            throw new CommonServerException("Unable to delete the selected base context DN: ", e);
        }
    }

    /**
     * Converts an authorization failure into CommonServerException, for methods whose signature
     * declares only that exception.
     */
    private void authorizeAdmin() throws CommonServerException
    {
        try
        {
            AUTH_SVC.authorizeAdminOperation(getThreadLocalRequest());
        }
        catch (UnauthorizedOperationException e)
        {
            throw new CommonServerException(e);
        }
    }

    /**
     * Rewrites the provenance of a parent's remaining additional base contexts as 1, 2, 3 … in the
     * order getAdditionalBaseContextDto returns them, e.g. 1, 3, 4 after deleting 2 become 1, 2,
     * 3.
     */
    private void updateProvenanceForAdditionalBaseContexts(String parentDirId, ConfigurationStore configStore)  throws CommonDataStoreException
    {
        List<AdditionalBaseContextConfig> remainingConfigList = configStore.getAdditionalBaseDnWithParentServerId(parentDirId);
        LdapConfig ldapConfig = new LdapConfig(configStore);
        List<AdditionalBaseContextsDto> dtoList =  ldapConfig.getAdditionalBaseContextDto(remainingConfigList);
        // Numbering starts at 1, so the first context in list order gets the highest priority
        // number of 1.
        int provenance = 1;
        for (AdditionalBaseContextsDto dto : dtoList)
        {
            dto.setProvenance(provenance);
            provenance++;
        }
        // Every remaining context is saved again, even those whose number did not change.
        ldapConfig.saveAdditionalBaseContextDN(dtoList);
    }

    /**
     * Saves the given base contexts under one parent directory; their provenance values are stored
     * as provided.
     */
    @Override
    public void saveAdditionalBaseContextConfig(String parentDirId,
            List<AdditionalBaseContextsDto> additionalBaseContextConfigList) throws CommonServerException
    {
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        LdapConfig ldapConf = new LdapConfig(configStore);
        try
        {
            // Sets the parent dirId on each DTO of the caller's list in place before saving.
            additionalBaseContextConfigList.forEach(additionalBaseContextConfig -> additionalBaseContextConfig.setParentDirId(parentDirId));
            ldapConf.saveAdditionalBaseContextDN(additionalBaseContextConfigList);
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to save additional base context DN configuration due to datastore error - ", e);
            throw new CommonServerException("Unable to save additional base context DN configuration", e);
        }
    }

    /**
     * True only when INCLUDE_OAUTH in install.properties is "y" in either case; a missing or empty
     * value gives false.
     */
    @Override
    public boolean isOauthEnabled()
    {
        String oauthEnabled = properties.getProperty("INCLUDE_OAUTH");
        if (!CommonUtils.isStringNullOrEmpty(oauthEnabled) && oauthEnabled.equalsIgnoreCase("y"))
        {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isOauthEnabled, for the USE_LDAP_FOR_AUTH flag.
     */
    @Override
    public boolean useLdapForAuth()
    {
        String ldapForAuth = properties.getProperty("USE_LDAP_FOR_AUTH");
        if (!CommonUtils.isStringNullOrEmpty(ldapForAuth) && ldapForAuth.equalsIgnoreCase("y"))
        {
            return true;
        }
        return false;
    }

    /**
     * Reports whether LDAP group auto-assignment is configured, as stored in the configuration
     * store.
     */
    @Override
    public boolean isSpacesLDAPAutoSynchConfigured() throws CommonServerException
    {
        try
        {
            return (CasOAMStoresHolder.getConfigurationStore().isLDAPGrpAutoAssignconfigured());
        }
        catch (CommonDataStoreException e)
        {
            // The store exception is not attached, so only this message reaches the client.
            throw new CommonServerException("Failed to retrieve isSpacesLDAPAutoSynchConfigured");
        }
    }

    /**
     * Throws when the certificate of the given server type and FQDN is revoked or its status
     * cannot be read.
     */
    private void validateIsCertificateRevocked(String server, String fqdn) throws CommonServerException
    {
        if (isCertificateRevoked(server,fqdn))
            throw new CommonServerException("Certificate is revoked for "+ fqdn + "of type "+ server
                        +".Please refer certificate revocation page.");
    }

    /**
     * Looks up the revocation record for the server type and FQDN; no record means not revoked.
     */
    private boolean isCertificateRevoked(String server, String fqdn)
    {
        CertificateRevocationStore certStore = CertRevocationStoreHolder.getCertificateRevocationStore();
        Optional<CertificateRevocationServerDto> certServer = null;
        try {
            certServer = Optional.ofNullable(certStore.getByServerAndServerFqdn(server,fqdn));
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,"failed to fetch certificate revocation status for"+server+ " and "+ fqdn);
            // A lookup failure counts as revoked, so the calling operation is refused instead of
            // proceeding.
            return true;
        }

        // With a record present, the result is its isCertNotValid flag.
        return  certServer.isPresent()? certServer.get().isCertNotValid(): false ;
     }

    /**
     * Resolved from StoresHolder on every call rather than cached in a field.
     */
    public DeletedUserStore getDeletedUserStore() {
           return StoresHolder.getDeletedUserStore();
    }

    /**
     * Returns the single deleted-user warn setting record (system id, enabled flag, limit) as a
     * DTO.
     */
    @Override
    public LDAPSyncDeletedUserWarnSettingDto getLdapSyncDeletedUserWarnSettings() throws CommonServerException
    {
            LDAPSyncDeletedUserWarnSettingDto warnSettingsDto = null;
            try
            {
                LOGGER.logBuilderFine("Fetching LDAP sync deleted user warn settings");
                LDAPSyncDeletedUserWarnSetting warnSettings = getDeletedUserStore().
                        getLdapSyncDeletedUserWarnSettings();

                // A missing record is treated as an error, not as default settings.
                if (warnSettings == null)
                {
                    LOGGER.logBuilderError("Unable to get Ldap Sync Deleted User Warn Settings - warnSettings is null");
                    // Thrown inside the try but not caught by its catch, so it reaches the client
                    // with this message.
                    throw new CommonServerException(
                            "Unable to get Ldap Sync Deleted User Warn Settings - warnSettings is null");
                }
                else
                {
                    warnSettingsDto = new LDAPSyncDeletedUserWarnSettingDto(warnSettings.getSystemID(),
                            warnSettings.isEnableWarn(), warnSettings.getWarnLimit());
                }
            }
            catch (CommonDataStoreException e) 
            {
                LOGGER.logBuilderError(e, "Unable to get Ldap Sync Deleted User Warn Settings", e);
                throw new CommonServerException(e);
            }
            LOGGER.logBuilderFine("Completed fetching LDAP sync deleted user warn settings ", warnSettingsDto);
            return warnSettingsDto;
    }

    /**
     * Converts every stored warn detail, one per LDAP server with its deleted-user count and
     * allow-delete flag; an empty store gives an empty list.
     */
    @Override
    public List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getLdapSyncIdentifiedDeletedUserWarnDetails()
                throws CommonServerException
    {
        List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> warnDetailsDto = new ArrayList<>();
        try
        {
            LOGGER.logBuilderFine("Fetching LDAP sync Identified deleted user warning details");

            List<LDAPSyncIdentifiedDeletedUserWarnDetail> warnDetails = getDeletedUserStore().
                    getLdapSyncIdentifiedDeletedUserWarnDetails();

            // Copies fields one to one in store order; no filtering is applied.
            for (LDAPSyncIdentifiedDeletedUserWarnDetail warnDetail : warnDetails)
            {
                warnDetailsDto.add(new LDAPSyncIdentifiedDeletedUserWarnDetailDto(warnDetail.getSystemID(),
                        warnDetail.getLdapServerID(), warnDetail.getLdapServerName(), warnDetail.getLdapServer(),
                        warnDetail.getDeletedUserCount(), warnDetail.isAllowToDeleteInNextSync()));
            }
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logBuilderError(e, "Unable to get Ldap Sync Deleted User Warn LDAP Details", e);
            throw new CommonServerException(e);
        }
        LOGGER.logBuilderFine("Completed fetching LDAP sync Identified deleted user warning details ", warnDetailsDto);
        return warnDetailsDto;
    }

    /**
     * Lists the users identified as deleted for one directory, carrying email and name for each.
     */
    @Override
    public List<LDAPSyncIdentifiedDeletedUserDetailDto> getLdapSyncIdentifiedDeletedUserDetails(String dirId)
                throws CommonServerException
    {
        List<LDAPSyncIdentifiedDeletedUserDetailDto> userDetailsDto = new ArrayList<>();
        try
        {
            LOGGER.logBuilderFine("Fetching LDAP sync identified deleted user details for LDAP server id ", dirId);

            List<LDAPSyncIdentifiedDeletedUserDetail> userDetails = getDeletedUserStore().
                        getLdapSyncIdentifiedDeletedUserDetails(dirId);
            for (LDAPSyncIdentifiedDeletedUserDetail user : userDetails)
            {
                userDetailsDto.add(new LDAPSyncIdentifiedDeletedUserDetailDto(user.getLdapServerID(),
                        user.getEmailID(), user.getFirstName(), user.getLastName()));
            }
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logBuilderError(e, "Unable to get Ldap Sync Deleted User Details", e);
            throw new CommonServerException(e);
        }
        // Only the number of entries is logged, not their personal details.
        LOGGER.logBuilderFine("Completed Fetching LDAP sync identified deleted user details ", userDetailsDto.size());
        return userDetailsDto;
    }

    /**
     * Saves the warn setting and then the allow-to-delete flags of the warn details, in two
     * separate store steps, so a failure in the second leaves the first saved.
     */
    @Override
    public void saveLDAPSyncDeletedUserWarnSettings(LDAPSyncDeletedUserWarnSettingDto warnSettingsDto,
                List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> warnDetailsDto) throws CommonServerException
    {
        // Authorization runs before the limit check, so an unauthorized caller gets no validation
        // feedback.
        authorizeAdmin();
         // Validate warnLimit
        if (warnSettingsDto.getWarnLimit() < MIN_DELETE_USER_WARN_LIMIT
                || warnSettingsDto.getWarnLimit() > MAX_DELETE_USER_WARN_LIMIT)
        {

            LOGGER.logBuilderError("Invalid warn limit ", warnSettingsDto.getWarnLimit());
            // Both bounds are inclusive: a limit of 1 or 100000 passes, 0 or 100001 is rejected
            // before any store access.
            throw new CommonServerException("Invalid warn limit");
        }
        try 
        {
            
            // Update warn settings table
            LDAPSyncDeletedUserWarnSetting existingWarnSettings = getDeletedUserStore()
                    .getLdapSyncDeletedUserWarnSettings();
            // The system id is kept from the stored record; only the enabled flag and limit come
            // from the client.
            LDAPSyncDeletedUserWarnSetting warnSettings = new LDAPSyncDeletedUserWarnSetting(
                    existingWarnSettings.getSystemID(), warnSettingsDto.isEnableWarn(),
                    warnSettingsDto.getWarnLimit());
            LOGGER.logBuilderFine("Updating LDAP sync deleted user warn settings, warnSettings ", warnSettings);

            getDeletedUserStore().updateLDAPSyncDeletedWarningSettings(warnSettings);

            // The audit event shows the stored record and the replacement.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.DELETE_USER_WARN_UPDATED,
                        getThreadLocalRequest().getRemoteUser(), null, null, 
                        existingWarnSettings, warnSettings, null));
        }
        catch (CommonDataStoreException e) 
        {
            LOGGER.logBuilderError(e, "Unable to update LDAP sync deleted user warn settings", e);
            throw new CommonServerException(e);
        }
        // Runs only after the warn settings were stored, since a failure above has already thrown.
        try 
        {
            List<LDAPSyncIdentifiedDeletedUserWarnDetail> warnDetails = new ArrayList<>();
            for (LDAPSyncIdentifiedDeletedUserWarnDetailDto dto : warnDetailsDto)
            {
                // Each DTO becomes a store object without a system id, carrying the server fields,
                // count and allow-to-delete flag.
                warnDetails.add(new LDAPSyncIdentifiedDeletedUserWarnDetail(dto.getLdapServerID(),
                            dto.getLdapServerName(), dto.getLdapServer(), dto.getDeletedUserCount(),
                            dto.isAllowToDeleteInNextSync()));
            }
            LOGGER.logBuilderFine("Updating LDAP sync deleted user warn details, warnDetails ", warnDetails);
            // Updates the allow-to-delete-in-next-sync flags for all given servers in one call.
            getDeletedUserStore().updateAllowToDeleteInNextSyncWarnDetails(warnDetails);
        }
        catch (CommonDataStoreException e) 
        {
            LOGGER.logBuilderError(e, "Unable to update allow to delete in next sync warn detail", e);
            throw new CommonServerException(e);
        }
    }
}
