/*
 * Reads and writes the CAS system settings as strings in a KeyValueTable, one row per setting key,
 * and turns them into typed values. Most scalar getters return a fixed default when the row is
 * missing or blank; otherwise they parse the trimmed text. Setters store String.valueOf of the
 * value. Directory servers, base contexts, the directory configuration, tenants and log schedules
 * are kept as JSON of their fields through FIELD_MAPPER, while string lists and the licence status
 * use the plain Jackson mapper. Keys built from a prefix and an id group the per-node, per-user
 * and per-server entries, so a prefix scan can collect them. ConfigurationCache and
 * ConfigurationCacheService put timed caches in front of some of these getters.
 */
package com.jaltatia.cas.datastore;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.TenantInfo;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.common.security.CASHostnameVerifier;
import com.jaltatia.cas.common.security.HostnameVerifierConfiguration;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import javax.net.ssl.HostnameVerifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

/**
 * The system configuration of the CAS, one named value per setting in the Cassandra table
 * {@value #TABLE} of keyspace {@code CAS_Common_Data}. Values that belong to a node or a user are
 * stored under the setting name followed by a dot and the node address or user name.
 */
public class ConfigurationStore implements HostnameVerifierConfiguration {

    /** The table that holds the settings; created by {@link CasDataStoreSchema}. */
    public static final String TABLE = "cas_configuration";

    /**
     * Row keys of single settings: a value is found only under this exact text, so renaming a
     * constant leaves values stored under the old name unread.
     */
    static final String KEY_DEPLOYMENT_TYPE = "deploymentType";
    static final String KEY_USER_SYNC_CHUNK_SIZE = "userSyncChunkSize";
    static final String KEY_USER_SYNC_SLEEP_INTERVAL = "userSyncSleepInterval";
    static final String KEY_LICENSE_GRACE_PERIOD_OVERRIDE = "licenseGracePeriodOverride";
    static final String KEY_LICENSE_SERVER_URL = "licenseServerUrl";
    static final String KEY_LICENSE_GRACE_PERIOD_EXPIRATION_DATE = "licenseGracePeriodExpirationDate";
    static final String KEY_LICENSE_REFRESH_PERIOD_OVERRIDE = "licenseRefreshPeriodOverride";
    static final String KEY_LICENSE_TOTAL_SERVER_NODE = "licenseTotalServerNode";
    static final String KEY_LICENSE_AVAILABLE_SERVER_NODE = "licenseAvailableServerNode";
    static final String KEY_USE_DEFAULT_LICENSE_SERVER = "useDefaultLicenseServer";
    static final String KEY_APPLICATION_INTERFACE_ENABLED = "applicationInterfaceEnabled";
    static final String KEY_LDAP_GROUP_AUTO_ASSIGN = "ldapGroupAutoAssign";
    static final String KEY_USER_SYNC_START_DATE = "userSyncStartDate";
    static final String KEY_USER_SYNC_AUDIT_INTERVAL = "userSyncAuditInterval";
    static final String KEY_USER_LAST_SYNC_STATUS = "userLastSyncStatus";
    static final String KEY_USER_SYNC_STATUS_TIME = "userSyncStatusTime";
    static final String KEY_FORCED_USER_SYNC_PENDING = "forcedUserSyncPending";
    static final String KEY_DRS_POLL_DURATION = "drsPollDuration";
    static final String KEY_CLUSTER_VIRTUAL_IP = "clusterVirtualIp";
    static final String KEY_CLUSTER_VIRTUAL_IPV6 = "clusterVirtualIpv6";
    static final String KEY_CLUSTER_VIRTUAL_IP_MASTER = "clusterVirtualIpMaster";
    static final String KEY_CLUSTER_VIRTUAL_IP_BACKUP = "clusterVirtualIpBackup";
    static final String KEY_CLUSTER_IPPASSWORD = "clusterIPPassword";
    static final String KEY_CLUSTER_SEED_NODE = "clusterSeedNode";
    static final String KEY_SEED_NODE_IPV6 = "seedNodeIpv6";
    static final String KEY_UTILITY_SERVER_IPADDRESS = "utilityServerIPAddress";
    static final String KEY_UTILITY_SERVER_FQDNADDRESS = "utilityServerFQDNAddress";
    static final String KEY_UTILITY_SERVER_IPV6_ADDRESS = "utilityServerIPV6Address";
    static final String KEY_OOB_PROPERTIES = "oobProperties";
    static final String KEY_OOB_IPS = "oobIPs";
    static final String KEY_LAST_REQUIRED_RESTART_TIME_MS = "lastRequiredRestartTimeMs";
    static final String KEY_DISABLE_CERT_IDENTITY_VALIDATION = "disableCertIdentityValidation";
    static final String KEY_REST_FRONTEND_HOST = "restFrontendHost";
    static final String KEY_REST_FRONTEND_PORT = "restFrontendPort";
    static final String KEY_REST_FRONTEND_SCHEME = "restFrontendScheme";
    static final String KEY_AUTH_ENDPOINT_URL = "authEndpointURL";
    static final String KEY_AUTH_PUBLIC_KEY = "authPublicKey";
    static final String KEY_LDAP_CONNECTION_STATUS = "ldapConnectionStatus";
    static final String KEY_AADS_CONNECTION_STATUS = "aadsConnectionStatus";
    static final String KEY_SMGR_CONNECTION_STATUS = "smgrConnectionStatus";
    static final String KEY_SCOPIA_CONNECTION_STATUS = "scopiaConnectionStatus";
    static final String KEY_ADMIN_HTTP_SESSION_TIMEOUT = "adminHttpSessionTimeout";
    static final String KEY_APP_HTTP_SESSION_TIMEOUT = "appHttpSessionTimeout";
    static final String KEY_MAX_CONCURRENT_SESSIONS = "maxConcurrentSessions";
    static final String KEY_CONCURRENT_SESSIONS_PER_USER = "concurrentSessionsPerUser";
    static final String KEY_LOGS_RETENTION_PERIOD = "logsRetentionPeriod";
    static final String KEY_LOGS_RETENTION_ENABLED = "logsRetentionEnabled";
    static final String KEY_LOG_ANONYMIZATION = "logAnonymization";
    static final String KEY_USE_SYSTEM_CERTS = "useSystemCerts";
    static final String KEY_SYSTEM_NAME = "systemName";
    static final String KEY_CERTIFICATE_EXPIRATION_DAYS = "certificateExpirationDays";
    static final String KEY_DISK_THRESHOLD_WARN_PERCENT = "diskThresholdWarnPercent";
    static final String KEY_DISK_THRESHOLD_CRITICAL_PERCENT = "diskThresholdCriticalPercent";
    static final String KEY_DISK_THRESHOLD_CLEANUP_PERCENT = "diskThresholdCleanupPercent";
    static final String KEY_DEPARTMENT_SEARCH_CRITERIA = "departmentSearchCriteria";
    static final String KEY_LOAD_BALANCER_DISABLED = "loadBalancerDisabled";
    static final String KEY_REMOTE_ACCESS_FRONTEND_PORT = "remoteAccessFrontendPort";
    static final String KEY_TRUSTSTORE_LAST_UPDATE_TIME = "truststoreLastUpdateTime";
    static final String KEY_SSO_ENABLED = "ssoEnabled";
    static final String KEY_SSO_SPACES_ADDRESS = "ssoSpacesAddress";
    static final String KEY_SSO_ALLOWED_DOMAINS = "ssoAllowedDomains";
    static final String KEY_SSO_SPACES_ALLOWED_AUDIENCE = "ssoSpacesAllowedAudience";
    static final String KEY_SSO_SPACES_DOMAINS = "ssoSpacesDomains";
    static final String KEY_LICENSE_STATUS = "licenseStatus";
    static final String KEY_TLS_MINIMUM_VERSION = "tlsMinimumVersion";
    /**
     * Prefixes end in a dot and take an id after it, so node n1 has its start time under
     * lastStartTime.n1. getByPrefix on a prefix collects every such entry.
     */
    static final String PREFIX_LAST_START_TIME = "lastStartTime.";
    static final String PREFIX_LAST_SUCCESSFUL_LOGIN = "lastSuccessfulLoginDate.";
    static final String PREFIX_FAILED_LOGIN_ATTEMPTS = "failedLoginAttempts.";
    static final String PREFIX_LDAP_CERT_IMPORT_NODE = "ldapCertificateImportNode.";
    static final String PREFIX_SERVER_CONFIG = "serverConfiguration.";
    static final String PREFIX_ADDITIONAL_BASE_CONTEXT = "additionalBaseContext.";
    /**
     * Unlike the prefixes around it, this is one whole key: there is a single stored directory
     * configuration, read by getDirectoryConfig and written by saveDirectoryConfig.
     */
    static final String KEY_DIRECTORY_CONFIG = "directoryConfiguration";
    static final String PREFIX_CLIENT_CERTIFICATE = "clientCertificatePolicy.";
    static final String PREFIX_DEBUG_SETTINGS = "logLevel.";
    static final String KEY_LOG_SCHEDULE_SETTINGS = "logScheduleSettings";
    static final String KEY_DEFAULT_MEDIA_STORAGE_TYPE = "defaultMediaStorageType";
    static final String PREFIX_TENANT = "tenant.";

    /**
     * Number of characters drawn for each cluster IP password in generateClusterIPPassword.
     */
    private static final int CLUSTER_IP_PASSWORD_LENGTH = 8;
    private static final char[] PASSWORD_CHARS =
            "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789".toCharArray();

    /**
     * Jackson mapper with default settings, used for string lists and by getObject and putObject.
     * Unlike FIELD_MAPPER it goes through getters and setters, and it fails on properties the
     * target class does not know.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Stores directory configurations by their fields, not by their derived getters. */
    private static final ObjectMapper FIELD_MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Kept so that getLdapAttrMappingStore can open its store on the same sessions.
     */
    private final SessionFactory sessionFactory;
    /**
     * Every read and write of this class goes through this table. Each getter calls table.get on
     * every call; caching is left to ConfigurationCache and ConfigurationCacheService.
     */
    private final KeyValueTable table;

    public ConfigurationStore() {
        // Uses a new SessionFactory for Constants.KEY_SPACE; the other constructor lets callers
        // share or substitute one.
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public ConfigurationStore(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
        // The table is bound once to Constants.KEY_SPACE and TABLE, whatever keyspace the given
        // factory was made for.
        this.table = new KeyValueTable(sessionFactory, Constants.KEY_SPACE, TABLE);
    }

    public SessionFactory getSessionFactory() {
        // Returns the factory given to, or created by, the constructor.
        return sessionFactory;
    }

    // ---------------------------------------------------------------- single settings

    public String getDeploymentType() throws CommonDataStoreException {
        String v = table.get(KEY_DEPLOYMENT_TYPE);
        // An unset type comes back as an empty string rather than null, so callers such as
        // ConfigurationCache.isOTTDeployment can compare it directly.
        return v == null ? "" : v;
    }

    public int getUserSyncChunkSize() throws CommonDataStoreException {
        String v = table.get(KEY_USER_SYNC_CHUNK_SIZE);
        // Pattern of the numeric getters: a missing or blank value gives the default, here 500.
        // Otherwise the trimmed text is parsed, so " 250 " gives 250. Text that is not a number
        // throws NumberFormatException, which is unchecked and not wrapped in
        // CommonDataStoreException.
        return v == null || v.trim().isEmpty() ? 500 : Integer.parseInt(v.trim());
    }

    public int getUserSyncSleepInterval() throws CommonDataStoreException {
        String v = table.get(KEY_USER_SYNC_SLEEP_INTERVAL);
        // Gives 0 when unset or blank.
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public String getLicenseGracePeriodOverride() throws CommonDataStoreException {
        // Returned as stored, or null when unset; the text is not parsed here.
        return table.get(KEY_LICENSE_GRACE_PERIOD_OVERRIDE);
    }

    /** URL of the licence server; empty until one is configured. */
    public String getLicenseServerUrl() throws CommonDataStoreException {
        String v = table.get(KEY_LICENSE_SERVER_URL);
        return v == null ? "" : v;
    }

    public void setLicenseServerUrl(String value) throws CommonDataStoreException {
        // Stores the value as given, without checking its form.
        table.put(KEY_LICENSE_SERVER_URL, value);
    }

    public String getLicenseGracePeriodExpirationDate() throws CommonDataStoreException {
        return table.get(KEY_LICENSE_GRACE_PERIOD_EXPIRATION_DATE);
    }

    public void setLicenseGracePeriodExpirationDate(String value) throws CommonDataStoreException {
        table.put(KEY_LICENSE_GRACE_PERIOD_EXPIRATION_DATE, value);
    }

    public String getLicenseRefreshPeriodOverride() throws CommonDataStoreException {
        return table.get(KEY_LICENSE_REFRESH_PERIOD_OVERRIDE);
    }

    public String getLicenseTotalForServerNodeFeature() throws CommonDataStoreException {
        String v = table.get(KEY_LICENSE_TOTAL_SERVER_NODE);
        // An unset value gives the text "0", not null, so callers can parse the result without a
        // null check.
        return v == null ? "0" : v;
    }

    public void setLicenseTotalForServerNodeFeature(String value) throws CommonDataStoreException {
        table.put(KEY_LICENSE_TOTAL_SERVER_NODE, value);
    }

    public String getLicenseAvailabilityForServerNodeFeature() throws CommonDataStoreException {
        String v = table.get(KEY_LICENSE_AVAILABLE_SERVER_NODE);
        // Same "0" default as the total count.
        return v == null ? "0" : v;
    }

    public void setLicenseAvailabilityForServerNodeFeature(String value) throws CommonDataStoreException {
        table.put(KEY_LICENSE_AVAILABLE_SERVER_NODE, value);
    }

    public boolean getUseDefaultLicenseServer() throws CommonDataStoreException {
        String v = table.get(KEY_USE_DEFAULT_LICENSE_SERVER);
        // Boolean.parseBoolean is true only for "true" in any letter case, so a stored "yes" reads
        // as false. A missing or blank value gives true.
        return v == null || v.trim().isEmpty() ? true : Boolean.parseBoolean(v.trim());
    }

    public boolean getApplicationInterfaceEnabled() throws CommonDataStoreException {
        String v = table.get(KEY_APPLICATION_INTERFACE_ENABLED);
        // Also true when unset or blank; setApplicationInterfaceEnabled stores "true" or "false".
        return v == null || v.trim().isEmpty() ? true : Boolean.parseBoolean(v.trim());
    }

    public void setApplicationInterfaceEnabled(boolean value) throws CommonDataStoreException {
        table.put(KEY_APPLICATION_INTERFACE_ENABLED, String.valueOf(value));
    }

    public boolean isLDAPGrpAutoAssignconfigured() throws CommonDataStoreException {
        String v = table.get(KEY_LDAP_GROUP_AUTO_ASSIGN);
        // False when unset or blank.
        return v == null || v.trim().isEmpty() ? false : Boolean.parseBoolean(v.trim());
    }

    public long getUserSyncStartDate() throws CommonDataStoreException {
        String v = table.get(KEY_USER_SYNC_START_DATE);
        // Gives 0 when unset; the stored value is the decimal text written by
        // setUserSyncStartDate.
        return v == null || v.trim().isEmpty() ? 0L : Long.parseLong(v.trim());
    }

    public void setUserSyncStartDate(long value) throws CommonDataStoreException {
        table.put(KEY_USER_SYNC_START_DATE, String.valueOf(value));
    }

    public int getUserSyncAuditInterval() throws CommonDataStoreException {
        String v = table.get(KEY_USER_SYNC_AUDIT_INTERVAL);
        // Gives 0 when unset or blank.
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public void setUserSyncAuditInterval(int value) throws CommonDataStoreException {
        table.put(KEY_USER_SYNC_AUDIT_INTERVAL, String.valueOf(value));
    }

    public String getUserLastSyncStatus() throws CommonDataStoreException {
        String v = table.get(KEY_USER_LAST_SYNC_STATUS);
        // Gives an empty string when unset; setUserLastSyncStatus stores the enum constant's name
        // here.
        return v == null ? "" : v;
    }

    public long getUserSyncStatusTime() throws CommonDataStoreException {
        String v = table.get(KEY_USER_SYNC_STATUS_TIME);
        // Gives 0 when unset; setUserLastSyncStatus writes the current time in ms here together
        // with the status.
        return v == null || v.trim().isEmpty() ? 0L : Long.parseLong(v.trim());
    }

    /** State of a forced user synchronisation; NONE when none was requested. */
    public UserSyncForceUpdateStates isForcedUserSyncPending() throws CommonDataStoreException {
        String v = table.get(KEY_FORCED_USER_SYNC_PENDING);
        // Blank counts as no request, so an empty stored value also gives NONE.
        if (v == null || v.trim().isEmpty()) {
            return UserSyncForceUpdateStates.NONE;
        }
        try {
            // valueOf needs the exact constant name after trimming, so a different letter case
            // also fails. The IllegalArgumentException is turned into a checked
            // CommonDataStoreException that names the value.
            return UserSyncForceUpdateStates.valueOf(v.trim());
        } catch (IllegalArgumentException e) {
            throw new CommonDataStoreException("Unknown forced user sync state " + v, e);
        }
    }

    public long getDrsPollDuration() throws CommonDataStoreException {
        String v = table.get(KEY_DRS_POLL_DURATION);
        // Gives 300 when unset or blank.
        return v == null || v.trim().isEmpty() ? 300L : Long.parseLong(v.trim());
    }

    public String getClusterVirtualIp() throws CommonDataStoreException {
        // The raw string getters below return null when the setting was never stored.
        return table.get(KEY_CLUSTER_VIRTUAL_IP);
    }

    public String getClusterVirtualIpv6() throws CommonDataStoreException {
        return table.get(KEY_CLUSTER_VIRTUAL_IPV6);
    }

    public String getClusterVirtualIpMaster() throws CommonDataStoreException {
        return table.get(KEY_CLUSTER_VIRTUAL_IP_MASTER);
    }

    public void setClusterVirtualIpMaster(String value) throws CommonDataStoreException {
        table.put(KEY_CLUSTER_VIRTUAL_IP_MASTER, value);
    }

    public String getClusterVirtualIpBackup() throws CommonDataStoreException {
        return table.get(KEY_CLUSTER_VIRTUAL_IP_BACKUP);
    }

    public void setClusterVirtualIpBackup(String value) throws CommonDataStoreException {
        table.put(KEY_CLUSTER_VIRTUAL_IP_BACKUP, value);
    }

    public String getClusterIPPassword() throws CommonDataStoreException {
        // Returns the password last stored, as by generateClusterIPPassword; null before any was
        // stored.
        return table.get(KEY_CLUSTER_IPPASSWORD);
    }

    public String getClusterSeedNode() throws CommonDataStoreException {
        return table.get(KEY_CLUSTER_SEED_NODE);
    }

    public String getSeedNodeIpv6() throws CommonDataStoreException {
        return table.get(KEY_SEED_NODE_IPV6);
    }

    public String getUtilityServerIPAddress() throws CommonDataStoreException {
        return table.get(KEY_UTILITY_SERVER_IPADDRESS);
    }

    public String getUtilityServerFQDNAddress() throws CommonDataStoreException {
        return table.get(KEY_UTILITY_SERVER_FQDNADDRESS);
    }

    public String getUtilityServerIPV6Address() throws CommonDataStoreException {
        return table.get(KEY_UTILITY_SERVER_IPV6_ADDRESS);
    }

    public String getOOBProperties() throws CommonDataStoreException {
        return table.get(KEY_OOB_PROPERTIES);
    }

    public void saveOOBProperties(String value) throws CommonDataStoreException {
        table.put(KEY_OOB_PROPERTIES, value);
    }

    public String getOOBIPs() throws CommonDataStoreException {
        return table.get(KEY_OOB_IPS);
    }

    public void saveOOBIPs(String value) throws CommonDataStoreException {
        table.put(KEY_OOB_IPS, value);
    }

    public long getLastRequiredRestartTimeMs() throws CommonDataStoreException {
        String v = table.get(KEY_LAST_REQUIRED_RESTART_TIME_MS);
        // Gives 0 when unset or blank.
        return v == null || v.trim().isEmpty() ? 0L : Long.parseLong(v.trim());
    }

    public boolean isDisableCertIdentityValidation() throws CommonDataStoreException {
        String v = table.get(KEY_DISABLE_CERT_IDENTITY_VALIDATION);
        // False when unset, so certificate identity validation stays on by default, which
        // isHostnameVerificationEnabled reflects.
        return v == null || v.trim().isEmpty() ? false : Boolean.parseBoolean(v.trim());
    }

    public void setDisableCertIdentityValidation(boolean value) throws CommonDataStoreException {
        table.put(KEY_DISABLE_CERT_IDENTITY_VALIDATION, String.valueOf(value));
    }

    /** Host name of the REST front end; this host's name until one is configured. */
    public String getRestFrontendHost() throws CommonDataStoreException {
        String v = table.get(KEY_REST_FRONTEND_HOST);
        // Only null falls back to CommonUtils.getLocalHostName, evaluated on each call on the node
        // that reads it; a stored empty string is returned unchanged.
        return v == null ? CommonUtils.getLocalHostName() : v;
    }

    public int getRestFrontendPort() throws CommonDataStoreException {
        String v = table.get(KEY_REST_FRONTEND_PORT);
        // Gives 443 when unset or blank.
        return v == null || v.trim().isEmpty() ? 443 : Integer.parseInt(v.trim());
    }

    public String getRestFrontendScheme() throws CommonDataStoreException {
        String v = table.get(KEY_REST_FRONTEND_SCHEME);
        // Gives "https" when unset; as with the host, a stored empty string is not replaced.
        return v == null ? "https" : v;
    }

    public String getAuthEndpointURL() throws CommonDataStoreException {
        return table.get(KEY_AUTH_ENDPOINT_URL);
    }

    public String getAuthPublicKey() throws CommonDataStoreException {
        return table.get(KEY_AUTH_PUBLIC_KEY);
    }

    public void setAuthPublicKey(String value) throws CommonDataStoreException {
        table.put(KEY_AUTH_PUBLIC_KEY, value);
    }

    public String getLdapConnectionStatus() throws CommonDataStoreException {
        return table.get(KEY_LDAP_CONNECTION_STATUS);
    }

    public String getAadsConnectionStatus() throws CommonDataStoreException {
        return table.get(KEY_AADS_CONNECTION_STATUS);
    }

    public String getSmgrConnectionStatus() throws CommonDataStoreException {
        return table.get(KEY_SMGR_CONNECTION_STATUS);
    }

    public String getScopiaConnectionStatus() throws CommonDataStoreException {
        return table.get(KEY_SCOPIA_CONNECTION_STATUS);
    }

    public int getAdminHttpSessionTimeout() throws CommonDataStoreException {
        String v = table.get(KEY_ADMIN_HTTP_SESSION_TIMEOUT);
        // Gives 30 when unset or blank; ConfigurationCache.getAdminSessionTimeout reads it through
        // its timed cache.
        return v == null || v.trim().isEmpty() ? 30 : Integer.parseInt(v.trim());
    }

    public void setAdminHttpSessionTimeout(int value) throws CommonDataStoreException {
        table.put(KEY_ADMIN_HTTP_SESSION_TIMEOUT, String.valueOf(value));
    }

    public int getAppHttpSessionTimeout() throws CommonDataStoreException {
        String v = table.get(KEY_APP_HTTP_SESSION_TIMEOUT);
        // Also gives 30 when unset or blank.
        return v == null || v.trim().isEmpty() ? 30 : Integer.parseInt(v.trim());
    }

    public void setAppHttpSessionTimeout(int value) throws CommonDataStoreException {
        table.put(KEY_APP_HTTP_SESSION_TIMEOUT, String.valueOf(value));
    }

    /** Maximum number of application sessions; the highest the console accepts until one is configured. */
    public int getMaxConcurrentSessions() throws CommonDataStoreException {
        String v = table.get(KEY_MAX_CONCURRENT_SESSIONS);
        // Falls back to Constants.MAX_CONCURRENT_SESSIONS; a stored value is not checked against
        // it.
        return v == null || v.trim().isEmpty() ? Constants.MAX_CONCURRENT_SESSIONS : Integer.parseInt(v.trim());
    }

    public void setMaxConcurrentSessions(int value) throws CommonDataStoreException {
        table.put(KEY_MAX_CONCURRENT_SESSIONS, String.valueOf(value));
    }

    public int getConcurrentSessionsPerUser() throws CommonDataStoreException {
        String v = table.get(KEY_CONCURRENT_SESSIONS_PER_USER);
        // Gives 0 when unset or blank.
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public void setConcurrentSessionsPerUser(int value) throws CommonDataStoreException {
        table.put(KEY_CONCURRENT_SESSIONS_PER_USER, String.valueOf(value));
    }

    public int getLogsRetentionPeriod() throws CommonDataStoreException {
        String v = table.get(KEY_LOGS_RETENTION_PERIOD);
        // Gives 0 when unset. With retention enabled, logsDisabledByRetention treats 0 or less as
        // logging off.
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public void setLogsRetentionPeriod(int value) throws CommonDataStoreException {
        table.put(KEY_LOGS_RETENTION_PERIOD, String.valueOf(value));
    }

    public boolean isLogsRetentionEnabled() throws CommonDataStoreException {
        String v = table.get(KEY_LOGS_RETENTION_ENABLED);
        // False when unset or blank.
        return v == null || v.trim().isEmpty() ? false : Boolean.parseBoolean(v.trim());
    }

    public void setLogsRetentionEnabled(boolean value) throws CommonDataStoreException {
        table.put(KEY_LOGS_RETENTION_ENABLED, String.valueOf(value));
    }

    public Boolean getLogAnonymizationCheck() throws CommonDataStoreException {
        String v = table.get(KEY_LOG_ANONYMIZATION);
        // Boxed, but never null: a missing value gives false, and Boolean.valueOf gives false for
        // any text other than true.
        return v == null || v.trim().isEmpty() ? false : Boolean.valueOf(v.trim());
    }

    public void setLogAnonymization(Boolean value) throws CommonDataStoreException {
        // A null value is passed to the table as null instead of the text "null".
        table.put(KEY_LOG_ANONYMIZATION, value == null ? null : String.valueOf(value));
    }

    public Boolean isUseSystemCerts() throws CommonDataStoreException {
        String v = table.get(KEY_USE_SYSTEM_CERTS);
        // Never null, for the same reason as getLogAnonymizationCheck.
        return v == null || v.trim().isEmpty() ? false : Boolean.valueOf(v.trim());
    }

    public void setUseSystemCerts(Boolean value) throws CommonDataStoreException {
        table.put(KEY_USE_SYSTEM_CERTS, value == null ? null : String.valueOf(value));
    }

    public String getSystemName() throws CommonDataStoreException {
        return table.get(KEY_SYSTEM_NAME);
    }

    public void setSystemName(String value) throws CommonDataStoreException {
        table.put(KEY_SYSTEM_NAME, value);
    }

    public int getCertificateExpiratioinDays() throws CommonDataStoreException {
        String v = table.get(KEY_CERTIFICATE_EXPIRATION_DAYS);
        // Gives 60 when unset or blank; CertificateExpirationStore reads the same value.
        return v == null || v.trim().isEmpty() ? 60 : Integer.parseInt(v.trim());
    }

    public void saveCertificateExpiratioinDays(int value) throws CommonDataStoreException {
        table.put(KEY_CERTIFICATE_EXPIRATION_DAYS, String.valueOf(value));
    }

    public int getThresholdWarnPercent() throws CommonDataStoreException {
        String v = table.get(KEY_DISK_THRESHOLD_WARN_PERCENT);
        // Gives 80 when unset. With the critical and clean-up getters the defaults rise 80, 90,
        // 95, but stored values are not checked to keep that order.
        return v == null || v.trim().isEmpty() ? 80 : Integer.parseInt(v.trim());
    }

    public int getThresholdCriticalPercent() throws CommonDataStoreException {
        String v = table.get(KEY_DISK_THRESHOLD_CRITICAL_PERCENT);
        return v == null || v.trim().isEmpty() ? 90 : Integer.parseInt(v.trim());
    }

    public int getThresholdCleanupPercent() throws CommonDataStoreException {
        String v = table.get(KEY_DISK_THRESHOLD_CLEANUP_PERCENT);
        return v == null || v.trim().isEmpty() ? 95 : Integer.parseInt(v.trim());
    }

    public String getDepartmentSearchCriteria() throws CommonDataStoreException {
        String v = table.get(KEY_DEPARTMENT_SEARCH_CRITERIA);
        // Gives "CONTAINS" when unset; a stored empty string is returned as is.
        return v == null ? "CONTAINS" : v;
    }

    public boolean isLoadBalancerDisabled() throws CommonDataStoreException {
        String v = table.get(KEY_LOAD_BALANCER_DISABLED);
        // False when unset or blank.
        return v == null || v.trim().isEmpty() ? false : Boolean.parseBoolean(v.trim());
    }

    public Integer getRemoteAccessFrontendPort() throws CommonDataStoreException {
        String v = table.get(KEY_REMOTE_ACCESS_FRONTEND_PORT);
        // The only numeric setting here without a default: unset or blank gives null, and
        // Integer.valueOf gives a boxed value.
        return v == null || v.trim().isEmpty() ? null : Integer.valueOf(v.trim());
    }

    public void setRemoteAccessFrontendPort(Integer value) throws CommonDataStoreException {
        // Null is passed through to the table as null.
        table.put(KEY_REMOTE_ACCESS_FRONTEND_PORT, value == null ? null : String.valueOf(value));
    }

    public long getTruststoreLastUpdateTime() throws CommonDataStoreException {
        String v = table.get(KEY_TRUSTSTORE_LAST_UPDATE_TIME);
        // Gives 0 when unset; updateTruststoreLastUpdateTime stores the new value.
        return v == null || v.trim().isEmpty() ? 0L : Long.parseLong(v.trim());
    }

    public void updateTruststoreLastUpdateTime(long value) throws CommonDataStoreException {
        table.put(KEY_TRUSTSTORE_LAST_UPDATE_TIME, String.valueOf(value));
    }

    public boolean getSSOEnabled() throws CommonDataStoreException {
        String v = table.get(KEY_SSO_ENABLED);
        // False when unset or blank, so single sign-on stays off until it is enabled.
        return v == null || v.trim().isEmpty() ? false : Boolean.parseBoolean(v.trim());
    }

    public void setSSOEnabled(boolean value) throws CommonDataStoreException {
        table.put(KEY_SSO_ENABLED, String.valueOf(value));
    }

    public String getSSOSpacesAddress() throws CommonDataStoreException {
        return table.get(KEY_SSO_SPACES_ADDRESS);
    }

    public void setSSOSpacesAddress(String value) throws CommonDataStoreException {
        table.put(KEY_SSO_SPACES_ADDRESS, value);
    }

    /** The lowest TLS protocol version the interfaces accept; null until one is configured. */
    public String getTlsMinimumVersion() throws CommonDataStoreException {
        return table.get(KEY_TLS_MINIMUM_VERSION);
    }

    public void setTlsMinimumVersion(String value) throws CommonDataStoreException {
        table.put(KEY_TLS_MINIMUM_VERSION, value);
    }

    // ---------------------------------------------------------------- derived settings

    /**
     * Host names are verified unless certificate identity validation is disabled; when the
     * setting cannot be read, verification stays on.
     */
    @Override
    public boolean isHostnameVerificationEnabled() {
        try {
            // Inverts the stored flag: unset or false means verification is on, and only a stored
            // "true" (in any case) turns it off.
            return !isDisableCertIdentityValidation();
        } catch (CommonDataStoreException e) {
            // A failed read keeps verification on instead of letting the exception out.
            return true;
        }
    }

    /** A verifier that follows the stored certificate identity validation setting on every call. */
    public HostnameVerifier getHostnameVerifier() {
        // Returns a new verifier on each call, built with this store.
        return new CASHostnameVerifier(this);
    }

    /** Whether a log retention setting has ever been stored. */
    public Boolean hasLogRetentionConfigured() throws CommonDataStoreException {
        // Checks only that a row exists: any stored value, even an empty one, counts as
        // configured.
        return table.get(KEY_LOGS_RETENTION_ENABLED) != null;
    }

    /** Logging is off when retention is enabled with a period of zero days. */
    public boolean logsDisabledByRetention() throws CommonDataStoreException {
        // Both settings are read on each call. With retention enabled, a period of 0 (or a
        // negative one) gives true and a period of 7 gives false; disabled retention always gives
        // false.
        return isLogsRetentionEnabled() && getLogsRetentionPeriod() <= 0;
    }

    /** Creates and stores a new random password for the cluster virtual IP (VRRP). */
    public String generateClusterIPPassword() throws CommonDataStoreException {
        // Uses a new SecureRandom per call. Each of the CLUSTER_IP_PASSWORD_LENGTH characters is
        // drawn independently with nextInt over the alphabet size, giving an index from 0 to 56.
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < CLUSTER_IP_PASSWORD_LENGTH; i++) {
            password.append(PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)]);
        }
        // The password is stored before it is returned, so a caller only gets a value already
        // saved; a failed put throws instead of returning an unsaved password.
        table.put(KEY_CLUSTER_IPPASSWORD, password.toString());
        return password.toString();
    }

    // ---------------------------------------------------------------- per node values

    /**
     * Records when the application on the node with this address last started. The same value
     * is read back by {@link #getLastRestartTimeOfNode(String)}.
     */
    public void setLastStartTime(String nodeAddress, long timeMs) throws CommonDataStoreException {
        // Stored as decimal ms text under lastStartTime. followed by the address.
        table.put(PREFIX_LAST_START_TIME + nodeAddress, String.valueOf(timeMs));
    }

    /** When the node with this address last started, in ms; 0 when it never recorded a start. */
    public long getLastRestartTimeOfNode(String nodeAddress) throws CommonDataStoreException {
        String v = table.get(PREFIX_LAST_START_TIME + nodeAddress);
        // Only a missing entry gives 0; a present value is trimmed and parsed with Long.parseLong.
        return v == null ? 0L : Long.parseLong(v.trim());
    }

    /** Notes that the node with this id has imported the LDAP certificates. */
    public void insertNodeEntryForLDAPCertificateImport(String serverId) throws CommonDataStoreException {
        // The value is the import time in ms, but isNodeEntryPresentForLDAPCertificateImport only
        // checks whether the key exists.
        table.put(PREFIX_LDAP_CERT_IMPORT_NODE + serverId, String.valueOf(System.currentTimeMillis()));
    }

    public boolean isNodeEntryPresentForLDAPCertificateImport(String serverId) throws CommonDataStoreException {
        // True for any stored value, whatever time it holds.
        return table.get(PREFIX_LDAP_CERT_IMPORT_NODE + serverId) != null;
    }

    // ---------------------------------------------------------------- per user values

    public String getLastSuccessfulLoginDate(String user) throws CommonDataStoreException {
        // Returns the date text exactly as saved; it is not parsed here.
        return table.get(PREFIX_LAST_SUCCESSFUL_LOGIN + user);
    }

    public void saveLastSuccessfulLoginDate(String user, String date) throws CommonDataStoreException {
        table.put(PREFIX_LAST_SUCCESSFUL_LOGIN + user, date);
    }

    public int getFailedLoginAttempts(String user) throws CommonDataStoreException {
        String v = table.get(PREFIX_FAILED_LOGIN_ATTEMPTS + user);
        // Gives 0 when the user has no entry; a stored count is trimmed and parsed.
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    public void saveNumberOfFailedLoginAttempts(String user, int attempts) throws CommonDataStoreException {
        // No increment happens here: the given count replaces the stored one.
        table.put(PREFIX_FAILED_LOGIN_ATTEMPTS + user, String.valueOf(attempts));
    }

    public void saveSetFailedLoginAttemptsToZero(String user, int attempts) throws CommonDataStoreException {
        saveNumberOfFailedLoginAttempts(user, attempts);
    }

    // ---------------------------------------------------------------- Spaces single sign-on

    /** The Spaces domains an administrator may choose from: the start's setting when it names them, else the stored ones. */
    public List<String> getSSOSpacesDomains() throws CommonDataStoreException {
        // The system property is checked first and, when set, wins over the stored domains. It is
        // parsed as a JSON list such as ["x","y"], and a blank property gives an empty list.
        String setting = System.getProperty("com.jaltatia.cas.spaces.sso.domains");
        // The key is passed to readList only to name the setting in an error message.
        return setting != null ? readList(KEY_SSO_SPACES_DOMAINS, setting) : getList(KEY_SSO_SPACES_DOMAINS);
    }

    public List<String> getSSOAllowedDomains() throws CommonDataStoreException {
        // An unset or blank entry gives a new empty list.
        return getList(KEY_SSO_ALLOWED_DOMAINS);
    }

    public void setSSOAllowedDomains(List<String> domains) throws CommonDataStoreException {
        // A null list is stored as an empty JSON array.
        putList(KEY_SSO_ALLOWED_DOMAINS, domains);
    }

    public List<String> getSSOSpacesAllowedAudience() throws CommonDataStoreException {
        return getList(KEY_SSO_SPACES_ALLOWED_AUDIENCE);
    }

    public void setSSOSpacesAllowedAudience(List<String> audience) throws CommonDataStoreException {
        putList(KEY_SSO_SPACES_ALLOWED_AUDIENCE, audience);
    }

    // ---------------------------------------------------------------- directories (LDAP servers)

    /** Every configured directory server, ordered by server id. */
    public List<ServerConfigParams> getAllServerConfigurations() throws CommonDataStoreException {
        // getByPrefix returns a map whose values are the JSON records. Their order is not relied
        // on, hence the sort below.
        List<ServerConfigParams> result = new ArrayList<>();
        for (String json : table.getByPrefix(PREFIX_SERVER_CONFIG).values()) {
            // Each record is read by its fields, so a field the class no longer has is ignored.
            result.add(readFields(json, ServerConfigParams.class));
        }
        // Sorted by server id, so servers s2, s1, s3 come back as s1, s2, s3.
        result.sort(Comparator.comparing(ServerConfigParams::getServerId));
        return result;
    }

    /** The directory servers ordered by source precedence (provenance), then server id. */
    public List<ServerConfigParams> getCommonServerConfiguration() throws CommonDataStoreException {
        List<ServerConfigParams> result = getAllServerConfigurations();
        // List.sort is stable, so servers with the same provenance keep their server id order:
        // a(2), b(1), c(1) becomes b, c, a.
        result.sort(Comparator.comparingInt(ServerConfigParams::getProvenance));
        return result;
    }

    /** The directory servers used for authentication. */
    public List<ServerConfigParams> getAuthServerConfiguration() throws CommonDataStoreException {
        // Filters the provenance-ordered list, so the first authentication directory has the
        // lowest provenance; getMultiDirConfig relies on that order.
        List<ServerConfigParams> result = new ArrayList<>();
        for (ServerConfigParams config : getCommonServerConfiguration()) {
            if (config.isAuthDirectory()) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * Every directory server, each followed by one configuration per additional base context of
     * it: a copy of the server under the context's id and with the context's base DN.
     */
    public List<ServerConfigParams> getAllServerConfigurationsWithChildBaseCtxDns() throws CommonDataStoreException {
        List<ServerConfigParams> result = new ArrayList<>();
        // Parents come from getAllServerConfigurations, so they are in server id order. Each
        // parent's base context lookup reads every stored base context again.
        for (ServerConfigParams parent : getAllServerConfigurations()) {
            result.add(parent);
            for (AdditionalBaseContextConfig child : getAdditionalBaseDnWithParentServerId(parent.getServerId())) {
                // The child takes the additional context's own id. The setters below then replace
                // the base DN, domain, provenance and both directory roles with the context's
                // values.
                ServerConfigParams config = new ServerConfigParams(child.getServerIdForAdditionalDn(), parent);
                config.setBaseCtxDN(child.getBaseContextDns());
                config.setDomain(child.getDomain());
                config.setProvenance(child.getProvenance());
                config.setAuthDirectory(child.isAuth());
                config.setContactSearchDirectory(child.isContactSearch());
                // Children go right after their parent, in order of their own id, and the list is
                // not sorted again: with parents s1 and s2 and one context of s1, the order is s1,
                // that context, s2.
                result.add(config);
            }
        }
        return result;
    }

    /** The directory server with this id; null if there is none. */
    public ServerConfigParams getServerConfigurationWithKey(String serverId) throws CommonDataStoreException {
        String json = table.get(PREFIX_SERVER_CONFIG + serverId);
        // A missing key gives null; a stored record that is not valid JSON makes readFields throw
        // CommonDataStoreException.
        return json == null ? null : readFields(json, ServerConfigParams.class);
    }

    /** The directory server with this id if it is used for authentication; null otherwise. */
    public ServerConfigParams getAuthServerConfigurationWithKey(String serverId) throws CommonDataStoreException {
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        // Null both when the server does not exist and when it exists but is not an authentication
        // directory.
        return config != null && config.isAuthDirectory() ? config : null;
    }

    /** The directory server with this id if it is used for contact searches; null otherwise. */
    public ServerConfigParams getSearchServerConfigurationsWithKey(String serverId) throws CommonDataStoreException {
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        // Same null rule as above, for the contact search role.
        return config != null && config.isContactSearchDirectory() ? config : null;
    }

    public void saveServerConfigParams(ServerConfigParams config) throws CommonDataStoreException {
        // The key comes from the config's server id, so saving a changed id adds a new entry and
        // leaves the old one in place.
        table.put(PREFIX_SERVER_CONFIG + config.getServerId(), writeFields(config));
    }

    /** Removes the directory server and its additional base contexts. */
    public void removeServerConfiguration(String serverId) throws CommonDataStoreException {
        // Base contexts are found by their parent id field, not through the server entry. Each is
        // removed under its own id before the server entry is removed.
        for (AdditionalBaseContextConfig child : getAdditionalBaseDnWithParentServerId(serverId)) {
            table.remove(PREFIX_ADDITIONAL_BASE_CONTEXT + child.getServerIdForAdditionalDn());
        }
        table.remove(PREFIX_SERVER_CONFIG + serverId);
    }

    /** Stores the PEM certificate of the directory server; a server that does not exist is left out. */
    public void saveLDAPCertToServerConfig(String serverId, String certificate) throws CommonDataStoreException {
        // Reads the whole record, sets the certificate and writes the whole record back through
        // saveServerConfigParams.
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        if (config == null) {
            throw new CommonDataStoreException("No directory server configuration " + serverId);
        }
        config.setLdapCertificate(certificate);
        saveServerConfigParams(config);
    }

    public List<AdditionalBaseContextConfig> getAdditionalBaseDnWithParentServerId(String parentServerId)
            throws CommonDataStoreException {
        List<AdditionalBaseContextConfig> result = new ArrayList<>();
        // Every stored base context is read and parsed, then kept only if its parent id equals the
        // given one.
        for (String json : table.getByPrefix(PREFIX_ADDITIONAL_BASE_CONTEXT).values()) {
            AdditionalBaseContextConfig config = readFields(json, AdditionalBaseContextConfig.class);
            // A null parent id matches nothing and gives an empty list.
            if (parentServerId != null && parentServerId.equals(config.getParentDirId())) {
                result.add(config);
            }
        }
        // Sorted by the context's own id, since the map order is not relied on.
        result.sort(Comparator.comparing(AdditionalBaseContextConfig::getServerIdForAdditionalDn));
        return result;
    }

    public void setAddtionalBaseContextDns(List<AdditionalBaseContextConfig> configs) throws CommonDataStoreException {
        // Each context is written under its own id. Stored contexts missing from the list are left
        // untouched, so removing one needs deleteAdditionalBaseContextConfig.
        for (AdditionalBaseContextConfig config : configs) {
            table.put(PREFIX_ADDITIONAL_BASE_CONTEXT + config.getServerIdForAdditionalDn(), writeFields(config));
        }
    }

    public void deleteAdditionalBaseContextConfig(AdditionalBaseContextConfig config) throws CommonDataStoreException {
        // Only the config's id is used to find the entry to remove.
        table.remove(PREFIX_ADDITIONAL_BASE_CONTEXT + config.getServerIdForAdditionalDn());
    }

    /** The configuration of the authentication directory; null if none is stored. */
    public DirectoryConfig getDirectoryConfig() throws CommonDataStoreException {
        String json = table.get(KEY_DIRECTORY_CONFIG);
        // Always read back as DirectorySimpleConfig. Because unknown fields are ignored, fields of
        // another DirectoryConfig type that DirectorySimpleConfig lacks are dropped on reading.
        return json == null ? null : readFields(json, DirectorySimpleConfig.class);
    }

    public void saveDirectoryConfig(DirectoryConfig config) throws CommonDataStoreException {
        // A null config is passed to the table as null; otherwise the fields of the given object
        // are written.
        table.put(KEY_DIRECTORY_CONFIG, config == null ? null : writeFields(config));
    }

    /**
     * The directories of a multi-source search: the first authentication directory (or, without
     * one, the first directory) as the main one, and every other directory beside it; null when
     * no directory is configured.
     */
    public MultiSourceConfiguration getMultiDirConfig() throws CommonDataStoreException {
        // Reads all servers, ordered by provenance and then by server id.
        List<ServerConfigParams> all = getCommonServerConfiguration();
        if (all.isEmpty()) {
            return null;
        }
        // This second call reads the servers from the table again.
        List<ServerConfigParams> auth = getAuthServerConfiguration();
        // With a(provenance 2, auth) and b(provenance 1, not auth), main is a. With no
        // authentication directory it would be b, the first by provenance.
        ServerConfigParams main = auth.isEmpty() ? all.get(0) : auth.get(0);
        MultiSourceConfiguration config = new MultiSourceConfiguration(main.getDirectoryConfig());
        for (ServerConfigParams other : all) {
            // Servers are told apart by server id, so every server other than main is added once,
            // in provenance order.
            if (!main.getServerId().equals(other.getServerId())) {
                config.addDirectoryConfig(other);
            }
        }
        return config;
    }

    /** The LDAP attribute mappings of the directories, in the same Cassandra cluster. */
    public LdapAttributeMappingsDataStore getLdapAttrMappingStore() {
        // Creates a new mapping store on each call, sharing this store's session factory.
        return new LdapAttributeMappingsDataStoreImpl(sessionFactory);
    }

    private static <T> T readFields(String json, Class<T> type) throws CommonDataStoreException {
        // Uses FIELD_MAPPER, so fields are read and written directly, and getters and setters,
        // including derived ones, play no part.
        try {
            return FIELD_MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            // Jackson parse and mapping failures become a CommonDataStoreException that names the
            // class; the stored text is not included in the message.
            throw new CommonDataStoreException("Stored " + type.getSimpleName() + " cannot be read", e);
        }
    }

    private static String writeFields(Object value) throws CommonDataStoreException {
        try {
            // Counterpart of readFields: both use FIELD_MAPPER, so stored records keep one
            // field-based form.
            return FIELD_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new CommonDataStoreException("Cannot store " + value.getClass().getSimpleName(), e);
        }
    }

    // ---------------------------------------------------------------- client certificate policies

    /**
     * The client certificate policy (an nginx ssl_verify_client value) of every interface; an
     * interface without a stored policy has its default one.
     */
    public Set<ClientCertificateConfig> getClientCertificateConfig() throws CommonDataStoreException {
        Set<ClientCertificateConfig> result = new LinkedHashSet<>();
        // One entry per ClientCertificateInterfaces constant, in enum order, which the
        // LinkedHashSet keeps.
        for (ClientCertificateInterfaces service : ClientCertificateInterfaces.values()) {
            result.add(getClientCertificateConfigByServiceName(service.getValue()));
        }
        return result;
    }

    public ClientCertificateConfig getClientCertificateConfigByServiceName(String serviceName) throws CommonDataStoreException {
        // A stored policy wins; it is returned as text without being checked against the allowed
        // values.
        String policy = table.get(PREFIX_CLIENT_CERTIFICATE + serviceName);
        if (policy == null) {
            // Without a stored policy, the interface's default is found by a case-insensitive
            // match of the service name. The loop has no break, so the last match wins, and a name
            // that matches no interface leaves the policy null.
            for (ClientCertificateInterfaces service : ClientCertificateInterfaces.values()) {
                if (service.getValue().equalsIgnoreCase(serviceName)) {
                    policy = service.getDefaultPolicy().getValue();
                }
            }
        }
        return new ClientCertificateConfig(serviceName, policy);
    }

    public void saveClientCertificateConfig(ClientCertificateConfig config) throws CommonDataStoreException {
        // Stored under the service name as given. A name that differs in case from
        // ClientCertificateInterfaces.getValue() is therefore a different key from the one
        // getClientCertificateConfig looks up.
        table.put(PREFIX_CLIENT_CERTIFICATE + config.getServiceName(), config.getPolicy());
    }

    // ---------------------------------------------------------------- log levels

    /** The log level set for a logger bundle; WARN when none is set. */
    public LoggerInfo getDebugSettingsByLoggerName(String bundleName) throws CommonDataStoreException {
        // The bundle name is appended to logLevel. to form the key.
        String level = table.get(PREFIX_DEBUG_SETTINGS + bundleName);
        LoggerConstants.LogLevel logLevel = LoggerConstants.LogLevel.WARN;
        if (level != null) {
            try {
                // Needs the exact constant name after trimming; any other text, including another
                // letter case, throws CommonDataStoreException.
                logLevel = LoggerConstants.LogLevel.valueOf(level.trim());
            } catch (IllegalArgumentException e) {
                throw new CommonDataStoreException("Unknown log level " + level + " stored for " + bundleName, e);
            }
        }
        return new LoggerInfo(bundleName, logLevel);
    }

    public void saveDebugSettings(LoggerInfo info) throws CommonDataStoreException {
        // The level is stored by its enum name so that getDebugSettingsByLoggerName can read it
        // back with valueOf; a null level is passed to the table as null.
        table.put(PREFIX_DEBUG_SETTINGS + info.getLogName(), info.getLogLevel() == null ? null : info.getLogLevel().name());
    }

    // ---------------------------------------------------------------- user synchronisation

    /** Records the state of the user synchronisation, and now as the time of that state. */
    public void setUserLastSyncStatus(UserSyncStatus status) throws CommonDataStoreException {
        // Two separate writes: the status first, then its time in ms from
        // System.currentTimeMillis. If the second write fails, the new status stays stored with
        // the previous time.
        table.put(KEY_USER_LAST_SYNC_STATUS, status.name());
        table.put(KEY_USER_SYNC_STATUS_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** Sets the source precedence (provenance) of a stored directory server. */
    public void updateProvenancePriority(String serverId, int provenance) throws CommonDataStoreException {
        // An unknown server id throws CommonDataStoreException instead of creating a record.
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        if (config == null) {
            throw new CommonDataStoreException("No directory server configuration " + serverId);
        }
        // Only the provenance changes; the rest of the record is written back as it was read.
        config.setProvenance(provenance);
        saveServerConfigParams(config);
    }

    // ---------------------------------------------------------------- scheduled log levels

    /**
     * The scheduled log level change; when none is scheduled (no start and no end time), one that
     * holds every bundle with its current level.
     */
    public LogScheduleSettings getLogScheduleSettings() throws CommonDataStoreException {
        String json = table.get(KEY_LOG_SCHEDULE_SETTINGS);
        // A missing entry starts from a new LogScheduleSettings instead of returning null.
        LogScheduleSettings settings = json == null ? new LogScheduleSettings() : readFields(json, LogScheduleSettings.class);
        // The bundles are replaced only when both times are 0; a schedule with either time set is
        // returned with its stored bundles.
        if (settings.getStartTime() == 0 && settings.getEndTime() == 0) {
            List<LoggerInfo> bundles = new ArrayList<>();
            for (LoggerConstants.BundleName name : LoggerConstants.BundleName.values()) {
                // ALL is left out, so the list has one entry per single bundle, each with its
                // level from getDebugSettingsByLoggerName (WARN when unset). Each entry is a
                // separate table read.
                if (name != LoggerConstants.BundleName.ALL) {
                    bundles.add(getDebugSettingsByLoggerName(name.name()));
                }
            }
            settings.setLogBundles(bundles);
        }
        return settings;
    }

    /** Stores the scheduled log level change; null removes it. */
    public void setLogScheduleSettings(LogScheduleSettings settings) throws CommonDataStoreException {
        // Written by fields with FIELD_MAPPER, in the form getLogScheduleSettings reads.
        table.put(KEY_LOG_SCHEDULE_SETTINGS, settings == null ? null : writeFields(settings));
    }

    // ---------------------------------------------------------------- content (media) storage

    /** Where media is stored when a tenant names no storage; the file system by default. */
    public ContentStore.ContentStoreType getDefaultMediaStorageType() throws CommonDataStoreException {
        String v = table.get(KEY_DEFAULT_MEDIA_STORAGE_TYPE);
        // An unset value gives FILESYSTEM. Stored text goes to ContentStoreType.fromString, and an
        // IllegalArgumentException from it becomes a CommonDataStoreException that names the
        // value.
        try {
            return v == null ? ContentStore.ContentStoreType.FILESYSTEM : ContentStore.ContentStoreType.fromString(v);
        } catch (IllegalArgumentException e) {
            throw new CommonDataStoreException("Unknown media storage type " + v, e);
        }
    }

    /** The tenant with this id; null if it is not configured. */
    public TenantInfo getTenantInfo(String tenantId) throws CommonDataStoreException {
        String json = table.get(PREFIX_TENANT + tenantId);
        // Read by fields, like the directory records; null when the tenant entry is missing.
        return json == null ? null : readFields(json, TenantInfo.class);
    }

    // ---------------------------------------------------------------- licence status

    /** The licence status recorded by the last licence refresh; an empty status if none. */
    public LicenseStatusInfo getLicenseStatus() throws CommonDataStoreException {
        // Read with the plain mapper through getObject, which gives null for a missing or blank
        // entry. That null is replaced by a new LicenseStatusInfo, so callers never get null.
        LicenseStatusInfo status = getObject(KEY_LICENSE_STATUS, LicenseStatusInfo.class);
        return status == null ? new LicenseStatusInfo() : status;
    }

    public void setLicenseStatus(LicenseStatusInfo status) throws CommonDataStoreException {
        // Written as JSON of the object's properties by putObject, the counterpart of getObject.
        putObject(KEY_LICENSE_STATUS, status);
    }

    // ---------------------------------------------------------------- helpers

    private List<String> getList(String key) throws CommonDataStoreException {
        // Shared by the list getters, so a missing entry and a stored list are parsed the same
        // way.
        return readList(key, table.get(key));
    }

    private static List<String> readList(String key, String v) throws CommonDataStoreException {
        // Missing or blank text gives a new mutable ArrayList, never null.
        if (v == null || v.trim().isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // The anonymous TypeReference keeps the element type, so the result is a List of
            // String: ["x","y"] gives two elements.
            return MAPPER.readValue(v, new TypeReference<List<String>>() { });
        } catch (JsonProcessingException e) {
            // Text that is not a JSON string array becomes a CommonDataStoreException that names
            // the key.
            throw new CommonDataStoreException("Stored value of " + key + " is not a list", e);
        }
    }

    private void putList(String key, List<String> values) throws CommonDataStoreException {
        // Null becomes an empty list, so the row holds [] and getList returns an empty list rather
        // than null.
        putObject(key, values == null ? new ArrayList<String>() : values);
    }

    <T> T getObject(String key, Class<T> type) throws CommonDataStoreException {
        String v = table.get(key);
        // Missing or blank text gives null, not an empty object; callers such as getLicenseStatus
        // supply their own default.
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        try {
            // Uses the plain MAPPER, so the stored JSON must match the target's properties, and an
            // unknown property fails the read.
            return MAPPER.readValue(v, type);
        } catch (JsonProcessingException e) {
            throw new CommonDataStoreException("Stored value of " + key + " cannot be read as " + type.getSimpleName(), e);
        }
    }

    void putObject(String key, Object value) throws CommonDataStoreException {
        try {
            // A null value goes to the table as null; otherwise the object's JSON text is stored.
            table.put(key, value == null ? null : MAPPER.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            throw new CommonDataStoreException("Cannot store " + key, e);
        }
    }
}
