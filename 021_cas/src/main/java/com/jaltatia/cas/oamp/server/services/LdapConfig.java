/*
 * Reads and writes the LDAP directory settings shown in the admin interface, converting between
 * LdapSettingsDto and the stored ServerConfigParams, DirectoryConfig and additional base-context
 * records in the ConfigurationStore. Loading builds a DTO from one server record, plus the global
 * directory config when the auth path is requested. Saving goes the other way. It first pauses the
 * cluster service interface when there are several nodes, then writes the records, then clears the
 * LDAP cache, seeds attribute mappings, stores a new server's certificate and saves additional
 * base contexts. A connection test writes the DTO to a temporary config file, runs an external CLI
 * script against it and always deletes the file afterwards.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.ac.server.services.ValidateFQDN;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.cluster.admin.ClusterServicesMgmt;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.IWAConfig;
import com.jaltatia.cas.directory.LdapAuthConfiguration;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.IWAConfigDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public class LdapConfig {
	/**
	 * Static values below are resolved once, when the class loads, from system properties, the
	 * install properties file and the certificate revocation store.
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(LdapConfig.class.getName());
        private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
        /**
         * The public constructor may replace this per instance with an application-specific script
         * name, so it is not a constant.
         */
        private String cliToolScript = SCRIPTS_DIR + File.separator + "clitool.sh";
	private static final String LDAP_CONN_TEST_CMD = "ldapConnectionTest";
	/**
	 * Fixed temporary path shared by every connection test; testLdapConnection deletes it in a
	 * finally block after each run.
	 */
	private static final String LDAP_CONFIG_FILE = System.getProperty("com.jaltatia.cas.ldap.config.file", "/tmp/ldap_config.txt");
	private ConfigurationStore configurationStore;
	private final ClusterStore clusterStore;
	private final EventLogger auditLogger;
	/**
	 * Null when built by the public constructor; testLdapConnection creates it on first use and
	 * reuses that executor for later calls.
	 */
	private ShellCommandExecutor connectionTestCmd;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private final UserSyncDataStore userSyncDataStore;
	/**
	 * Keys passed to deleteLdapCacheTableWithInClause when truncating the LDAP cache table fails
	 * during a save.
	 */
	private static final List<String> LIST_OF_KEYS_TO_DELETE = Arrays.asList("mail", "EmailAddressGroup", "IMAddressGroup");
	private final LdapAttributeMappingsDataStore attributesDataStore;
        private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    	private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + File.separator + "config" + File.separator + "install.properties";
    	/**
    	 * Read once at class load; loadLdapConfiguration consults its INCLUDE_OAUTH entry.
    	 */
    	private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);	
	private IWAConfig iwaConfig;
        /**
         * Component name used as the lookup key when checking certificate revocation for secure
         * LDAP connection tests.
         */
        private static final String LDAP_COMPONENT = CertRevocationStoreHolder.getCertificateRevocationStore().getLDAPComponent();

	/**
	 * Takes every collaborator directly; the public constructor delegates here, and callers may
	 * pass a prebuilt connection-test executor instead of null.
	 */
	LdapConfig(final ConfigurationStore sysConfigStore, final ClusterStore clusterStore, final EventLogger auditLogger, final ShellCommandExecutor connectionTestCmd,
		final UserSyncDataStore userSyncDataStore, final LdapAttributeMappingsDataStore attributesDataStore) {
		configurationStore = sysConfigStore;
		this.clusterStore = clusterStore;
		this.auditLogger = auditLogger;
		this.connectionTestCmd = connectionTestCmd;
		this.userSyncDataStore = userSyncDataStore;
		this.attributesDataStore = attributesDataStore;
	}

	/**
	 * Uses the shared stores and audit logger, leaves the connection-test executor to be created
	 * lazily, and then picks the CLI script from the application.name system property.
	 */
	public LdapConfig(final ConfigurationStore sysConfigStore) {
		this(sysConfigStore, CasOAMStoresHolder.getClusterStore(), LoggerManager.getAuditLogger(), null,
			CasOAMStoresHolder.getUserSyncDataStore(), new LdapAttributeMappingsDataStoreImpl());
                // The default clitool.sh stays in place for any application other than the two
                // matched here.
                if (Applications.getApplicationName(System.getProperty("application.name")) == Applications.AADS ) {
                        LOGGER.logBuilderFinest("AADS Installation");
                        cliToolScript = SCRIPTS_DIR + File.separator + "clitool-acs.sh";
                } else if (Applications.getApplicationName(System.getProperty("application.name")) == Applications.CSA ) {
                        LOGGER.logBuilderFinest("AAWG Installation");
                        cliToolScript = SCRIPTS_DIR + File.separator + "clitool-csa.sh";
                }
	}

	/**
	 * Returns null unless the stored record is an auth directory with IWA enabled and has
	 * additional auth params. A datastore error is logged and also yields null rather than
	 * propagating.
	 */
	public IWAConfig loadIWAConfig(String dirId) {
		IWAConfig iwaConfiguration = null;
		try {
			ServerConfigParams serverConfigParams = configurationStore.getServerConfigurationWithKey(dirId);
			if (serverConfigParams != null && serverConfigParams.isAuthDirectory() && serverConfigParams.isIWASupport()
				&& serverConfigParams.getAdditionalAuthParams() != null) {
				iwaConfiguration = serverConfigParams.getAdditionalAuthParams().getIwaConfig();
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception while loadingIWAConfig");
		}
		return iwaConfiguration;
	}

	/**
	 * With isAuth true, the server record and the global directory config must both exist, along
	 * with the auth misc params, or the call fails. The DTO then receives role settings and IWA
	 * data. With isAuth false, only the server record is read and no role settings are copied.
	 * Both paths finish by attaching additional base contexts keyed by the same dirId.
	 */
	public LdapSettingsDto loadLdapConfiguration(String dirId, boolean isAuth) throws CommonServerException {
		LOGGER.fine("loadLdapConfiguration()");
		LdapSettingsDto settings = new LdapSettingsDto();
		try {
			if (isAuth) {
				DirectoryConfig dirConfig = null;
				ServerConfigParams serverConfigParams = configurationStore.getServerConfigurationWithKey(dirId);
				dirConfig = configurationStore.getDirectoryConfig();
				if (dirConfig == null || serverConfigParams == null
					|| serverConfigParams.getAdditionalAuthParams() == null
					|| serverConfigParams.getAdditionalAuthParams().getDirAuthMiscParams() == null) {
					throw new CommonServerException("Configuration doesn't exist or is invalid");
				}
				// Extracts the host from the stored directory URL so it can be compared with the
				// server record's FQDN.
				String url = dirConfig.getUrl();
				String dirConfigAddress = "";
				if (!CommonUtils.isStringNullOrEmpty(url)) {
					String tempUrl = url.substring(url.indexOf("//") + "//".length());
					String[] urlParts = tempUrl.split(":");
					// Exactly two parts means host and port, e.g. "dir1:389" gives "dir1". An IPv6
					// literal has more colons and falls through to the bracket handling.
					if (urlParts.length == 2) {
						dirConfigAddress = urlParts[0];
					} else {
						// For "[fe80::1]:389", splitting on "]:" gives "[fe80::1". The closing
						// bracket is re-added so the value matches an FQDN stored with brackets.
						String[] ipv6 = tempUrl.split("]:");
						StringBuilder ipv6address = new StringBuilder(ipv6[0]);
						ipv6address.append("]");
						dirConfigAddress = ipv6address.toString();
					}
				}
				// The same host, directory type and base DN, compared case-insensitively, mark
				// this server as the one mirrored in the global directory config. The URL shown
				// then comes from that config rather than from the server record.
				if (dirConfigAddress.equalsIgnoreCase(serverConfigParams.getFqdn())
					&& dirConfig.getDirectoryId().equalsIgnoreCase(serverConfigParams.getServerType())
					&& dirConfig.getBaseCtxDN().equalsIgnoreCase(serverConfigParams.getBaseCtxDN())) {
					LOGGER.logBuilderFinest("Same as LDAP Configuration table, disable auth checkbox");
					// The auth checkbox stays enabled only when INCLUDE_OAUTH is "y" in any case;
					// a missing or other value disables it.
					String oauthEnabled = properties.getProperty("INCLUDE_OAUTH");
		            if (!CommonUtils.isStringNullOrEmpty(oauthEnabled) && "y".equalsIgnoreCase(oauthEnabled)) {
                        settings.setDisableAuthCheckbox(false);
            		} else {
                        settings.setDisableAuthCheckbox(true);
            		}
					settings.setUrl(url);
				} else {
					settings.setUrl(serverConfigParams.getLdapUrl());
				}
				settings.setBindDN(serverConfigParams.getBindDN());
				// The real credential is not returned to the GUI; see getBindCredentialForGUI.
				settings.setBindCredential(getBindCredentialForGUI(serverConfigParams.getBindCredential()));
				settings.setBaseCtxDN(serverConfigParams.getBaseCtxDN());
				settings.setUidAttributeID(serverConfigParams.getUidAttrID());
				settings.setActiveUsersFilter(serverConfigParams.getOnlyActiveUsersFilter());
				settings.setLastUpdatedTimeAttr(serverConfigParams.getLastUpdatedTimeAttr());
				settings.setSelectedDirName(serverConfigParams.getServerType());
				settings.setSelectedDirProvenance(Integer.toString(serverConfigParams.getProvenance()));
				settings.setAuthDirectory(serverConfigParams.isAuthDirectory());
				settings.setContactSearchDirectory(serverConfigParams.isContactSearchDirectory());
				settings.setDirId(serverConfigParams.getServerId());
				settings.setIWASupport(serverConfigParams.isIWASupport());
				// When no domain is stored, one is derived from the DC components of the base DN.
				settings.setDomain(CommonUtils.isStringNullOrEmpty(serverConfigParams.getDomain())
					? retrieveDomainFromBaseDN(serverConfigParams.getBaseCtxDN())
					: serverConfigParams.getDomain());
				if (settings.isIWASupport() && serverConfigParams.getAdditionalAuthParams().getIwaConfig() != null) {
					settings.setIwaConfig(toIWAConfigDto(serverConfigParams.getAdditionalAuthParams().getIwaConfig()));
				}
				// Safe to dereference because the guard above already rejected null misc params.
				toLdapSettingsDto(settings, serverConfigParams.getAdditionalAuthParams().getDirAuthMiscParams());
				settings.setLatinScriptLanguages(CommonUtils.LATIN_SCRIPT_LANGS);
				settings.setUsersSearchAdditionalFilter(serverConfigParams.getAdditionalFilter());
				settings.setDNSEnabled(serverConfigParams.isDNSEnabled());
			} else {
				// Non-auth path: a missing record fails, but absent additional auth params are
				// tolerated because non-auth servers are saved with them set to null.
				ServerConfigParams serverConf = configurationStore.getServerConfigurationWithKey(dirId);

				if (serverConf == null) {
					throw new CommonServerException("Configuration doesn't exist");
				}

				settings.setDirId(serverConf.getServerId());
				settings.setAddress(serverConf.getFqdn());
				settings.setUrl(serverConf.getLdapUrl());
				settings.setBindDN(serverConf.getBindDN());
				settings.setBindCredential(getBindCredentialForGUI(serverConf.getBindCredential()));
				settings.setBaseCtxDN(serverConf.getBaseCtxDN());
				settings.setSelectedDirProvenance(Integer.toString(serverConf.getProvenance()));
				settings.setSelectedDirName(serverConf.getServerType());
				settings.setAuthDirectory(serverConf.isAuthDirectory());
				settings.setContactSearchDirectory(serverConf.isContactSearchDirectory());
				settings.enableSecureLdap(serverConf.isSecure());
				settings.setUidAttributeID(serverConf.getUidAttrID());
				settings.setActiveUsersFilter(serverConf.getOnlyActiveUsersFilter());
				settings.setLastUpdatedTimeAttr(serverConf.getLastUpdatedTimeAttr());
				settings.setIWASupport(serverConf.isIWASupport());
				settings.setUsersSearchAdditionalFilter(serverConf.getAdditionalFilter());

				if (settings.isIWASupport() && serverConf.getAdditionalAuthParams() != null
					&& serverConf.getAdditionalAuthParams().getIwaConfig() != null) {
					settings.setIwaConfig(toIWAConfigDto(serverConf.getAdditionalAuthParams().getIwaConfig()));
				}
				settings.setDNSEnabled(serverConf.isDNSEnabled());
			}
			// Additional base contexts are looked up by this directory as parent. An empty result
			// leaves useAdditionalBaseContextConfig at the DTO's default.
			List<AdditionalBaseContextsDto> additionalBaseContext = getAdditionalBaseContextDto(configurationStore
				.getAdditionalBaseDnWithParentServerId(dirId));
			LOGGER.logBuilderFinest("Additional base context DN config: ", additionalBaseContext);
			settings.setAdditionalBaseContexts(additionalBaseContext);
			if (!CommonUtils.isCollectionNullOrEmpty(additionalBaseContext)) {
				settings.setUseAdditionalBaseContextConfig(true);
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Unable to retrieve directory parameters");
			throw new CommonServerException(e);
		}
		LOGGER.logBuilderFinest("ldapConfiguration retrieved: ", settings);
		return settings;
	}

	/**
	 * Copies each role and misc authorization setting from the stored params into the DTO; the
	 * argument must not be null.
	 */
	protected void toLdapSettingsDto(LdapSettingsDto settings, DirectoryAuthorizationMiscParams dirAuthMiscParams) {
		settings.setRoleFilter(dirAuthMiscParams.getRoleFilter());
		settings.setRoleAttributeIsDn(dirAuthMiscParams.isRoleAttributeIsDN());
		settings.setRolesCtxDN(dirAuthMiscParams.getRolesCtxDN());
		settings.setRoleAttributeID(dirAuthMiscParams.getRoleAttributeID());
		settings.setRoleNameAttributeID(dirAuthMiscParams.getRoleNameAttributeID());
		settings.setRoleRecursion(dirAuthMiscParams.isRoleRecursion());
		settings.setAllowEmptyPasswords(dirAuthMiscParams.isAllowEmptyPasswords());
		settings.setSearchScope(dirAuthMiscParams.getSearchScope());
		settings.setAdminRole(dirAuthMiscParams.getAdminRoleString());
		settings.setAuditorRoles(dirAuthMiscParams.getAuditorRoleString());
		settings.setUsersRole(dirAuthMiscParams.getUsersRoleString());
		settings.setLanguage(dirAuthMiscParams.getLanguageCode());
		settings.setServiceAdminRole(dirAuthMiscParams.getServiceAdminRoleString());
		settings.setServiceMaintenanceRole(dirAuthMiscParams.getServiceMaintenanceRoleString());
		settings.setSecurityAdminRole(dirAuthMiscParams.getSecurityAdminRoleString());
	}

	/**
	 * Joins the values of the dc= components with dots, so "ou=Users,DC=corp,dc=local" yields
	 * "corp.local". The prefix match ignores case, but each component must begin directly with
	 * dc=. Null or empty input returns null; a DN with no dc= parts returns an empty string.
	 */
	private String retrieveDomainFromBaseDN(String baseCtxDN) {
		if (!CommonUtils.isStringNullOrEmpty(baseCtxDN)) {
			// substring(3) removes the three-character "dc=" prefix and keeps the value as
			// written.
			return Stream.of(baseCtxDN.split(",")).filter(s -> s.toLowerCase().startsWith("dc="))
				.map(s -> s.substring(3)).collect(Collectors.joining("."));
		}
		return null;
	}

	/**
	 * Maps stored additional base-context records to DTOs, one for one, and orders them by
	 * ascending provenance.
	 */
	public List<AdditionalBaseContextsDto> getAdditionalBaseContextDto(
		List<AdditionalBaseContextConfig> additionalBaseDnList) {
		// For null or empty input the immutable empty list is returned, so callers must not add to
		// the result.
		List<AdditionalBaseContextsDto> dtoList = Collections.emptyList();
		LOGGER.logBuilderFinest("Additional base DN config from database: ", additionalBaseDnList);
		if (!CommonUtils.isCollectionNullOrEmpty(additionalBaseDnList)) {
			dtoList = new ArrayList<AdditionalBaseContextsDto>();
			AdditionalBaseContextsDto dto;
			for (AdditionalBaseContextConfig config : additionalBaseDnList) {
				dto = new AdditionalBaseContextsDto();
				dto.setParentDirId(config.getParentDirId());
				dto.setServerId(config.getServerIdForAdditionalDn());
				dto.setBaseContextDn(config.getBaseContextDns());
				dto.setProvenance(config.getProvenance());
				dto.setAuth(config.isAuth());
				dto.setDomain(config.getDomain());
				dto.setContactSearch(config.isContactSearch());
				dtoList.add(dto);
			}
			// Ascending provenance, e.g. records with provenance 3, 1, 2 come out as 1, 2, 3.
			Collections.sort(dtoList, (o1, o2) -> o1.getProvenance() - o2.getProvenance());
		}
		return dtoList;
	}

	/**
	 * Saves the LDAP configuration, disabling the service interface cluster-wide
	 * first when more than one cluster node exists.
	 * 
	 * @param params the DTO containing the LDAP configuration
	 * @param userId ID of user making the request
	 * @return status response to send back to caller
	 * @throws CommonServerException on store errors
	 */
	public String saveLdapConfiguration(LdapSettingsDto params, String userId) throws CommonServerException {
		// The returned text is only the cluster shutdown output and any manual-restart note, so it
		// is empty on a single-node cluster.
		LOGGER.fine("saveLdapConfiguration()");
		String existingConfigString = null;
		DirectoryConfig dirConf = null;
		StringBuilder outputBuilder = new StringBuilder();
		boolean needToUpdateLdapConfigTable = false;
		try {
			ServerConfigParams serverConfigParams;
			boolean checkForCertUpdate;
			// An empty dirId means a new server record; only then is the temporary LDAP
			// certificate considered for storing, and only new records are removed if base-context
			// saving fails.
			if (CommonUtils.isStringNullOrEmpty(params.getDirId())) {
				serverConfigParams = new ServerConfigParams();
				checkForCertUpdate = true;
			} else {
				serverConfigParams = new ServerConfigParams(params.getDirId());
				checkForCertUpdate = false;
			}
			dirConf = configurationStore.getDirectoryConfig();
			// With no global directory config yet, one is created from this request and will be
			// saved, and the audit log's previous value is the selected directory name.
			if (dirConf == null) {
				dirConf = new DirectorySimpleConfig();
				existingConfigString = params.getSelectedDirName();
				needToUpdateLdapConfigTable = true;
			} else {
				// An unknown dirId makes isLdapConfigTableUpdateNeeded throw, which aborts the
				// save before anything is written.
				if (!CommonUtils.isStringNullOrEmpty(params.getDirId())) {
					ServerConfigParams existingServerConfig = configurationStore
						.getServerConfigurationWithKey(params.getDirId());
					LOGGER.logBuilderFinest("Existing server configuration : ", existingServerConfig);
					existingConfigString = dirConf.toString();
					needToUpdateLdapConfigTable = isLdapConfigTableUpdateNeeded(existingServerConfig, dirConf);
				}
			}
			if (needToUpdateLdapConfigTable) {
				buildDirConfigFromLdapSettingsDto(params, dirConf);
			}
			buildServerConfigFromLdapSettingsDto(params, serverConfigParams);
			List<String> stdOut = new ArrayList<String>();
			List<String> errOut = new ArrayList<String>();
			ClusterServicesMgmt serviceInterface = new ClusterServicesMgmt(AdminCoreUtils.getClusterServerType());
			Set<ClusterServer> nodes = getClusterNodes(clusterStore);
			// A null or single-node set skips the cluster-wide interface shutdown.
			boolean needClusterConfig = !CommonUtils.isCollectionNullOrEmpty(nodes) && nodes.size() > 1;
			// The interface is disabled before any store write so other nodes do not serve
			// requests while the configuration changes.
			if (needClusterConfig) {
				shutdownServiceInterface(outputBuilder, stdOut, errOut, serviceInterface);
			}
			// The global config is written before the server record; both writes come after the
			// shutdown attempt.
			if (needToUpdateLdapConfigTable) {
				configurationStore.saveDirectoryConfig(dirConf);
			}
			configurationStore.saveServerConfigParams(serverConfigParams);
			LOGGER.logBuilderInfo("LDAP configuration saved: ", params);
			// The LDAP cache is cleared so later lookups do not use entries built from the old
			// settings. If truncation fails, only rows for the listed keys are deleted instead.
			try {
				LOGGER.fine("Start truncating cache_ldap_staging table");
				userSyncDataStore.truncateLdapCacheTable();
				LOGGER.fine("End truncating cache_ldap_staging table ");
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Unable to clear the ldap cache table (will try to run manually): ", e);
				userSyncDataStore.deleteLdapCacheTableWithInClause(LIST_OF_KEYS_TO_DELETE);
			}
			// Both branches only log; the IWA settings were already copied into serverConfigParams
			// by buildServerConfigFromLdapSettingsDto.
			if (params.isIWASupport()) {
				IWAConfigDto iwaConfig = params.getIwaConfig();
				LOGGER.logBuilderFine("IWA configured: ", iwaConfig);
			} else {
				LOGGER.fine("IWA not configured. Removing any existing configuration files");
			}
			// An empty selected directory in the attribute store is set to this server's type; any
			// other value is left alone.
			if ("".equals(attributesDataStore.getSelectedDirectory())) {
				attributesDataStore.setSelectedDirectory(serverConfigParams.getServerType());
			}
			updateAttributeMappingsIfNotExist(serverConfigParams);
			// The certificate file is stored only for new secure servers. A parse or read
			// IOException is logged and the save still succeeds.
			if (checkForCertUpdate && serverConfigParams.isSecure()) {
				try {
					saveLDAPCertInDatabase(configurationStore, serverConfigParams);
				} catch (IOException e) {
					LOGGER.logException(e, "Failed to parse LDAP certificate, so not saving certificate in the database. "
						+ " Certificate will have to be manually imported on other nodes in the cluster.", e.getMessage());
				}
			}
			// Each additional base context is first stamped with this server's id as parent, so
			// one id ties the records together.
			try {
				if (params.getAdditionalBaseContexts() != null && !params.getAdditionalBaseContexts().isEmpty()) {
					LOGGER.fine("Primary base context stored in database, saving additional base context DN");
					saveAdditionalBaseContextDN(setParentIdForAdditionBaseContextConfigs(serverConfigParams.getServerId(),
						params.getAdditionalBaseContexts()));
				} else {
					LOGGER.fine("Primary base context stored, Additional base context list empty");
				}
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e,
					"Unable to save additional base context DN configuration due to datastore error - ", e);
				// For a new server the just-saved record is removed again so no half-configured
				// directory remains. An existing record keeps its updated state.
				if (checkForCertUpdate) {
					LOGGER.logBuilderInfo(
						"Deleting Ldap Configuration as additional base context could not be configured");
					configurationStore.removeServerConfiguration(serverConfigParams.getServerId());
				}
				// This CommonServerException is not caught by the outer handler, so no audit event
				// is written for this failure.
				throw new CommonServerException("Unable to save additional base context DN configuration", e);
			}
			// The audit event records the previous config string and the directory config object
			// that was built or loaded, on success.
			auditLogger.logEvent(new LogEvent(EventCodes.LDAP_CONFIG_UPDATED, userId, null, null,
				existingConfigString, dirConf, null));
		} catch (CommonDataStoreException e) {
			// Datastore failures anywhere else in the save are audited with the exception attached
			// and then rethrown wrapped.
			LOGGER.logException(e, "Unable to save LDAP configuration due to datastore exception");
			auditLogger.logEvent(new LogEvent(EventCodes.LDAP_CONFIG_UPDATED, userId, null, null,
				existingConfigString, dirConf, e));
			throw new CommonServerException(e);
		}
		return outputBuilder.toString();
	}

	/**
	 * Mutates the given DTOs in place and returns the same list.
	 */
	private List<AdditionalBaseContextsDto> setParentIdForAdditionBaseContextConfigs(String parentId,
		List<AdditionalBaseContextsDto> additionalBaseContextConfigList) {
		additionalBaseContextConfigList.forEach(additionalBaseContextConfig -> {
			additionalBaseContextConfig.setParentDirId(parentId);
		});
		return additionalBaseContextConfigList;
	}

	// The ldap_configuration table is only updated when the existing server
	// configuration matches its address, directory type and base DN.
	private boolean isLdapConfigTableUpdateNeeded(ServerConfigParams existingServerConfig, DirectoryConfig dirConf)
		throws CommonServerException {
		// Throws when the dirId being updated has no stored record.
		if (existingServerConfig == null) {
			throw new CommonServerException("Server configuration not found for updation.");
		} else {
			String url = dirConf.getUrl();
			String address = "";
			String serverConfFqdn = existingServerConfig.getFqdn();
			String serverConfType = existingServerConfig.getServerType();
			String serverConfBaseDn = existingServerConfig.getBaseCtxDN();
			// Any null or empty URL, FQDN or type, or a null base DN, means no match and returns
			// false.
			if (!CommonUtils.isAnyStringsNullOrEmpty(url, serverConfFqdn, serverConfType) && serverConfBaseDn != null) {
				if (!CommonUtils.isStringNullOrEmpty(url)) {
					String tempUrl = url.substring(url.indexOf("//") + "//".length());
					String[] urlParts = tempUrl.split(":");
					if (urlParts.length == 2) {
						address = urlParts[0];
					} else {
						String[] ipv6 = tempUrl.split("]:");
						StringBuilder ipv6address = new StringBuilder(ipv6[0]);
						ipv6address.append("]");
						address = ipv6address.toString();
					}

				}
				// Matches host, directory type and base DN, ignoring case. The host is extracted
				// from the URL in the same way as in loadLdapConfiguration.
				if (existingServerConfig.getFqdn().equalsIgnoreCase(address)
					&& existingServerConfig.getServerType().equalsIgnoreCase(dirConf.getDirectoryId())
					&& existingServerConfig.getBaseCtxDN().equalsIgnoreCase(dirConf.getBaseCtxDN())) {
					LOGGER.logBuilderFinest("Data same as ldap_configuration table");
					return true;
				}
				LOGGER.logBuilderFinest("Data different from ldap_configuration, so no update required.");
			}
		}
		return false;
	}

	/**
	 * Returns null or empty input unchanged and the literal "hidden" for any real credential, so
	 * the GUI never receives the stored secret.
	 */
	public String getBindCredentialForGUI(String originBindCredential) {
		return CommonUtils.isStringNullOrEmpty(originBindCredential) ? originBindCredential : "hidden";
	}

	/**
	 * A null or empty list writes nothing.
	 */
	public void saveAdditionalBaseContextDN(List<AdditionalBaseContextsDto> list) throws CommonDataStoreException {
		if (!CommonUtils.isCollectionNullOrEmpty(list)) {
			configurationStore.setAddtionalBaseContextDns(buildAdditionalBaseContextConfig(list));
		}
	}

	/**
	 * Converts DTOs to store records in list order.
	 */
	private List<AdditionalBaseContextConfig> buildAdditionalBaseContextConfig(
		List<AdditionalBaseContextsDto> additionalBaseContexts) {
		List<AdditionalBaseContextConfig> configList = new ArrayList<AdditionalBaseContextConfig>();
		AdditionalBaseContextConfig config;
		for (AdditionalBaseContextsDto dto : additionalBaseContexts) {
			// A DTO without a server id becomes a record built with the no-argument constructor;
			// otherwise the record keeps the existing id.
			config = CommonUtils.isStringNullOrEmpty(dto.getServerId()) ? new AdditionalBaseContextConfig()
				: new AdditionalBaseContextConfig(dto.getServerId());
			config.setBaseContextDns(dto.getBaseContextDn());
			config.setParentDirId(dto.getParentDirId());
			config.setProvenance(dto.getProvenance());
			config.setAuth(dto.isAuth());
			config.setDomain(dto.getDomain());
			config.setContactSearch(dto.isContactSearch());
			configList.add(config);
		}
		LOGGER.logBuilderFinest("Additional Base context config built: ", configList);
		return configList;
	}

	/**
	 * Failures are not thrown. The caller continues with the save, and the text output records
	 * what happened.
	 */
	private void shutdownServiceInterface(StringBuilder outputBuilder, List<String> stdOut, List<String> errOut,
		ClusterServicesMgmt serviceInterface) {
		boolean interfacesDisabled = false;
		try {
			// If disabling throws, interfacesDisabled stays false and the manual-restart note
			// below is added.
			interfacesDisabled = serviceInterface.disableInterface(stdOut, errOut);
		} catch (IOException | CommonDataStoreException e) {
			LOGGER.logException(e, "Exception caught trying to disable service interface cluster-wide: ", e);
		}
		// Command output is appended even on failure, so the caller sees which nodes reported
		// errors.
		outputBuilder.append(getStringFromOutput(stdOut, errOut));
		if (!interfacesDisabled) {
			outputBuilder.append(LINE_SEPARATOR);
			outputBuilder.append("The failed nodes need to be restarted manually");
		}
	}

	/**
	 * Fills every server field from the DTO, replacing existing values; fields the DTO leaves null
	 * are written as null.
	 */
	private void buildServerConfigFromLdapSettingsDto(LdapSettingsDto params,
		ServerConfigParams serverConfigParams) {
		serverConfigParams.setFqdn(params.getAddress());
		serverConfigParams.setServerType(params.getSelectedDirName());
		serverConfigParams.setAuthDirectory(params.isAuthDirectory());
		serverConfigParams.setBaseCtxDN(params.getBaseCtxDN());
		serverConfigParams.setBindCredential(params.getBindCredential());
		serverConfigParams.setBindDN(params.getBindDN());
		serverConfigParams.setSecure(params.isSecureLdapEnabled());
		// Provenance is parsed only when present; a non-numeric value throws
		// NumberFormatException.
		if (params.getSelectedDirProvenance() != null) {
			serverConfigParams.setProvenance(Integer.parseInt(params.getSelectedDirProvenance()));
		}
		serverConfigParams.setLdapUrl(params.getProtocol() + params.getAddress() + ":" + params.getPort());
		serverConfigParams.setUidAttrID(params.getUidAttributeID());
		serverConfigParams.setActiveUsersFilter(params.getActiveUsersFilter());
		serverConfigParams.setLastUpdatedTimeAttr(params.getLastUpdatedTimeAttr());
		serverConfigParams.setIWASupport(params.isIWASupport());
		serverConfigParams.setContactSearchDirectory(params.isContactSearchDirectory());
		serverConfigParams.setDNSEnabled(params.isDNSEnabled());
		// Auth directories get role params, plus IWA settings when IWA is on.
		if (params.isAuthDirectory()) {
			if (params.isIWASupport()) {
				serverConfigParams.setAdditionalAuthParams(
					new AdditionalAuthParams(fromIWAConfigDto(params.getIwaConfig()), fromDirAuthMiscParamsDto(params)));
			} else {
				serverConfigParams
					.setAdditionalAuthParams(new AdditionalAuthParams(null, fromDirAuthMiscParamsDto(params)));
			}
		} else {
			// Non-auth directories have their additional auth params cleared, which is why the
			// non-auth load path null-checks them.
			serverConfigParams.setAdditionalAuthParams(null);
		}
		serverConfigParams.setAdditionalFilter(params.getUsersSearchAdditionalFilter());
		serverConfigParams.setDomain(params.getDomain());
	}

	/**
	 * Looks up the servers of this node's cluster type; store errors become CommonServerException,
	 * which ends the save before any write.
	 */
	private Set<ClusterServer> getClusterNodes(ClusterStore clusterStore) throws CommonServerException {
		try {
			return clusterStore.getClusterServers(AdminCoreUtils.getClusterServerType());
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Error retrieving cluster node data");
			throw new CommonServerException("Error retrieving cluster node data", e);
		}
	}

	/**
	 * Standard output lines, a separator, then error output lines, each list joined with the
	 * platform line separator.
	 */
	private String getStringFromOutput(List<String> stdOut, List<String> errOut) {
		return CommonUtils.getStringFromListOfStrings(stdOut, LINE_SEPARATOR) + LINE_SEPARATOR
			+ CommonUtils.getStringFromListOfStrings(errOut, LINE_SEPARATOR);
	}

	/**
	 * Steps in order: revocation check for secure LDAP, bind credential fill-in, DNS-based address
	 * check, writing the temporary config file, running the CLI test. Any step failing throws
	 * CommonServerException and skips the rest.
	 */
	public void testLdapConnection(LdapSettingsDto params) throws CommonServerException {
		LOGGER.fine("testLdapConnection()");
		try {
                        // Revocation is checked only for secure connections, by component and
                        // FQDN. No stored record, or a valid one, lets the test proceed.
                        if (params.isSecureLdapEnabled())  {
                             LOGGER.fine("Certificate rev check for comp : " + LDAP_COMPONENT + " with fqdn : " + params.getAddress());
                             CertificateRevocationServerDto certRevDetials =null;
                             certRevDetials = CertRevocationStoreHolder.getCertificateRevocationStore()
                                                                                .getByServerAndServerFqdn(LDAP_COMPONENT, params.getAddress());
                             if (certRevDetials !=null && certRevDetials.isCertNotValid()) {
                                        throw new CommonServerException ("Ldap Certificate is revoked or not valid.");
                             }
                        }
		} catch (CommonDataStoreException e) {
			throw new CommonServerException("Unable to retrieve Cert reocation details ",e);
		}
		try {
			// Restores the stored credential when the GUI sent an empty one, such as after showing
			// "hidden".
			updateBindCredential(params);
		} catch (CommonDataStoreException e) {
			throw new CommonServerException("Unable to get BindCredential from configurationStore", e);
		}
		// Built from the DTO only; nothing is persisted by the test.
		LdapAuthConfiguration ldapAuthConfiguration = buildLdapAuthConfiguration(params);
		try {
			// The config file is written only after the address check passes.
			validateLDAPAddressBasedOnDNS(params.getAddress(), params.isDNSEnabled());
			ldapAuthConfiguration.saveConfigToFile(LDAP_CONFIG_FILE, true);
		} catch (IOException e) {
			String errorMsg = "Unable to save LDAP configuration for connection test";
			LOGGER.logException(e, errorMsg);
			throw new CommonServerException(errorMsg, e);
		}

		try {
			// Created once per instance with fixed arguments, which works because the config file
			// path never changes.
			if (connectionTestCmd == null) {
				connectionTestCmd = new ShellCommandExecutor(cliToolScript, new String[] { LDAP_CONN_TEST_CMD, LDAP_CONFIG_FILE });
			}
			LOGGER.logBuilderFine("Performing connection test using: ", cliToolScript, " ", LDAP_CONN_TEST_CMD, " ", LDAP_CONFIG_FILE);
			int retCode = connectionTestCmd.execute();
			// Any non-zero exit code counts as a failed connection.
			if (retCode != 0) {
				// handled by the catch below, which adds the command's error output
				throw new IOException("ErrorCode: " + retCode);
			}
		} catch (IOException e) {
			// The message combines the exit code or I/O error with the command's error output, one
			// line each.
			StringBuilder errorMsgBuilder = new StringBuilder();
			errorMsgBuilder.append(e.getMessage());
			errorMsgBuilder.append("\nError details:\n");
			// Reading the error output can itself fail; a placeholder is used so the original
			// failure is still reported.
			try {
				errorMsgBuilder
					.append(CommonUtils.getStringFromListOfStrings(connectionTestCmd.getErrorOutput(), "\n"));
			} catch (IOException e1) {
				LOGGER.logException(e1, "Cannot retrieve error output");
				errorMsgBuilder.append("<error output not available>");
			}
			LOGGER.logException(e, errorMsgBuilder.toString());
			throw new CommonServerException(errorMsgBuilder.toString(), e);
		} finally {
			// Runs whether the test passed or failed, so the credentials written to the temporary
			// file do not remain; a failed delete is only logged.
			File configFile = new File(LDAP_CONFIG_FILE);
			if (!configFile.delete()) {
				LOGGER.logBuilderError("Unable to clean up temporary LDAP configuration file ", LDAP_CONFIG_FILE);
			}
		}
	}

	/**
	 * Resolution through ValidateFQDN happens only when the DNS flag is false; with it true, the
	 * address is not checked here.
	 */
	private void validateLDAPAddressBasedOnDNS(String address, boolean dnsEnabled) throws CommonServerException {
		LOGGER.fine("Validation in progress based on DNS enabled " + dnsEnabled);
		if (!(dnsEnabled)) {
			ValidateFQDN.getInstance().resolve(address);
		}
	}

	/**
	 * Builds fresh config objects, leaving the stored records untouched.
	 */
	protected LdapAuthConfiguration buildLdapAuthConfiguration(LdapSettingsDto params) {
		DirectoryConfig directoryConfig = new DirectorySimpleConfig();
		ServerConfigParams serverConfigParams = new ServerConfigParams();
		buildDirConfigFromLdapSettingsDto(params, directoryConfig);
		buildServerConfigFromLdapSettingsDto(params, serverConfigParams);
		return new LdapAuthConfiguration(directoryConfig, serverConfigParams);
	}

	/**
	 * Uses the same protocol+address+":"+port URL formula as the server config.
	 */
	private void buildDirConfigFromLdapSettingsDto(LdapSettingsDto params, DirectoryConfig dirConf) {
		dirConf.setDirectoryId(params.getSelectedDirName());
		// Must stay consistent with the URL built in buildServerConfigFromLdapSettingsDto, because
		// isLdapConfigTableUpdateNeeded compares hosts parsed from this value.
		dirConf.setUrl(params.getProtocol() + params.getAddress() + ":" + params.getPort());
		dirConf.setBindDN(params.getBindDN());
		dirConf.setBindCredential(params.getBindCredential());
		dirConf.setBaseCtxDN(params.getBaseCtxDN());
		dirConf.setRolesCtxDN(params.getRolesCtxDN());
		dirConf.setRoleAttributeID(params.getRoleAttributeID());
		dirConf.setRoleNameAttributeID(params.getRoleNameAttributeID());
		dirConf.setRoleAttributeIsDN(params.isRoleAttributeDn());
		dirConf.setRoleFilter(params.getRoleFilter());
		dirConf.setUidAttributeID(params.getUidAttributeID());
		dirConf.setRoleRecursion(params.getRoleRecursion());
		dirConf.setAllowEmptyPasswords(params.isAllowEmptyPasswords());
		dirConf.setSearchScope(params.getSearchScope());
		dirConf.setAdminRoleString(params.getAdminRole());
		dirConf.setUsersRoleString(params.getUsersRole());
		dirConf.setAuditorRoleString(params.getAuditorRoles());
		dirConf.setLanguageCode(params.getLanguage());
		dirConf.setActiveUsersFilter(params.getActiveUsersFilter());
		dirConf.setLastUpdatedTimeAttr(params.getLastUpdatedTimeAttr());
		dirConf.setServiceAdminRoleString(params.getServiceAdminRole());
		dirConf.setServiceMaintenanceRoleString(params.getServiceMaintenanceRole());
		dirConf.setSecurityAdminRoleString(params.getSecurityAdminRole());
		dirConf.setAdditionalFilter(params.getUsersSearchAdditionalFilter());
		dirConf.setLdapAddress(params.getAddress());
		dirConf.setLdapPort(params.getPort());
		dirConf.setDNSEnabled(params.isDNSEnabled());
	}

	/**
	 * Only an empty credential triggers a lookup; a non-empty one is used as given.
	 */
	private void updateBindCredential(LdapSettingsDto params) throws CommonDataStoreException {
		// The auth configuration is searched first and the search configuration second. If neither
		// has the dirId, the test fails with CommonDataStoreException.
		if (params.getBindCredential().isEmpty()) {
			//LdapSettingsDto is used both for authdirectory and searchdirectory, so need check both here
			ServerConfigParams serverConf = configurationStore.getAuthServerConfigurationWithKey(params.getDirId());
			if (serverConf == null) {
				serverConf = configurationStore.getSearchServerConfigurationsWithKey(params.getDirId());
			}
			if (serverConf == null) {
				throw new CommonDataStoreException("Unable to find ldap configuration for dirId " + params.getDirId());
			} else {
				params.setBindCredential(serverConf.getBindCredential());
			}
		}
	}

	/**
	 * Copies the six IWA fields one for one; the argument must not be null.
	 */
	protected static IWAConfigDto toIWAConfigDto(IWAConfig iwaConfig) {
		IWAConfigDto dto = new IWAConfigDto();
		dto.setServerPrincipalName(iwaConfig.getServerPrincipalName());
		dto.setKerberosRealm(iwaConfig.getKerberosRealm());
		dto.setDnsDomain(iwaConfig.getDnsDomain());
		dto.setKdcFqdn(iwaConfig.getKdcFqdn());
		dto.setKdcPort(iwaConfig.getKdcPort());
		dto.setUseSRVRecord(iwaConfig.getUseSRVRecord());
		return dto;
	}

	/**
	 * Inverse of toIWAConfigDto; the constructor arguments are positional, so their order must
	 * match.
	 */
	protected static IWAConfig fromIWAConfigDto(IWAConfigDto dto) {
		return new IWAConfig(dto.getServerPrincipalName(), dto.getKerberosRealm(), dto.getDnsDomain(), dto.getKdcFqdn(),
			dto.getKdcPort(), dto.getUseSRVRecord());
	}

	/**
	 * Positional constructor call: the argument order must match the constructor exactly, with
	 * search scope last.
	 */
	protected static DirectoryAuthorizationMiscParams fromDirAuthMiscParamsDto(LdapSettingsDto dto) {
		return new DirectoryAuthorizationMiscParams(dto.getRoleFilter(), dto.getRolesCtxDN(),
			dto.getRoleAttributeID(), dto.isRoleAttributeDn(), dto.getRoleNameAttributeID(), dto.getRoleRecursion(),
			dto.isAllowEmptyPasswords(), dto.getAdminRole(), dto.getUsersRole(), dto.getAuditorRoles(),
			dto.getLanguage(), dto.getServiceAdminRole(), dto.getServiceMaintenanceRole(), dto.getSecurityAdminRole(),
			dto.getSearchScope());
	}

	/**
	 * Copies the attribute mappings of the server type to the given server when
	 * the server has no attribute mappings yet.
	 * 
	 * @param serverConfigParam server configuration whose id and type are used
	 * @throws CommonServerException on store errors
	 */
	public void updateAttributeMappingsIfNotExist(ServerConfigParams serverConfigParam) throws CommonServerException {
		// Mappings are keyed by server id for a configured server and by server type for
		// templates, in the same store.
		LOGGER.fine("In updateAttributeMappingsIfNotExist()");
		String directoryKey = serverConfigParam.getServerId();
		LOGGER.logBuilderFine("DirectoryKey: ", directoryKey);

		try {
			// A server that already has mappings keeps them untouched.
			List<LdapAttribute> attributeMappings = attributesDataStore.getAttributeMappingsForDirectory(directoryKey);
			if (CommonUtils.isCollectionNullOrEmpty(attributeMappings)) {
				// The server type's mappings serve as the template and are written under the
				// server id even if the lookup returns none.
				attributeMappings = attributesDataStore.getAttributeMappingsForDirectory(serverConfigParam.getServerType());
				LOGGER.logBuilderFine("Attribute mappings obtained for server type- ", serverConfigParam.getServerType(), " are: ", attributeMappings);
				attributesDataStore.setAttributeMappings(attributeMappings, directoryKey);
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Unable to update attribute mappings", e);
			throw new CommonServerException("Unable to update attribute mappings-" + e.getMessage(), e);
		}
	}

	/**
	 * Reads a PEM file left in the temp directory and stores it against the server. It then
	 * updates the truststore timestamp and records an import entry for this node.
	 */
	protected void saveLDAPCertInDatabase(ConfigurationStore configStore, ServerConfigParams serverConfigParam) throws CommonDataStoreException, IOException {
		// The temp directory defaults to /tmp when the property is unset.
		File ldapTempCert = new File(System.getProperty("com.jaltatia.cas.temp.dir", "/tmp") + File.separator + "ldapCertTemp.pem");
		LOGGER.logBuilderFinest("Updating cert in DB: ", ldapTempCert.getPath());
		// A missing file is logged and nothing is stored; no exception is raised.
		if (ldapTempCert.exists()) {
			StringWriter writer = null;
			InputStreamReader in = null;
			// ISO-8859-1 maps every byte to one character, so the file content is copied without
			// decoding failures.
			try {
				in = new InputStreamReader(new FileInputStream(ldapTempCert), Charset.forName("ISO-8859-1"));
				writer = new StringWriter();
				IOUtils.copy(in, writer);
				// The three store calls run in this order. If one throws, the later ones are
				// skipped and the temp file stays on disk.
				configStore.saveLDAPCertToServerConfig(serverConfigParam.getServerId(), writer.toString());
				configStore.updateTruststoreLastUpdateTime(CommonUtils.getTruststoreTimestamp());
				configStore.insertNodeEntryForLDAPCertificateImport(AdminCoreUtils.getServerUUID());
				LOGGER.logBuilderFinest("Certificate updated in the database.");
				// The temp file is deleted only after all store calls succeed; a failed delete is
				// logged, not thrown.
				if (!ldapTempCert.delete()) {
					LOGGER.logBuilderError("Failed to delete the temporary file: ", ldapTempCert.getPath());
				}
			} finally {
				CommonUtils.closeSafely(in);
				CommonUtils.closeSafely(writer);
			}
		} else {
			LOGGER.logBuilderError("LDAP certificate file does not exist.");
		}
	}
}
