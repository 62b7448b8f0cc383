/*
 * Builds and holds, in one shared instance, the LDAP realms used for authentication, in lists
 * keyed by upper-case domain. createAuthServerMap turns each server configuration into a parent
 * realm. It then fetches that server's additional base DNs and adds a child realm for each one
 * marked for auth. All insertions go through addToMap, and callers read the result through
 * getCasJNDIMap.
 */
package com.jaltatia.cas.auth.common;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.realm.CasJNDIRealm;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The Class AuthServerMap.
 *
 * Singleton holding the LDAP realms used for authentication, keyed by
 * upper-case domain.
 */
public class AuthServerMap
{

	private static final AuthServerMap INSTANCE = new AuthServerMap();

	private static final Log LOGGER = LogFactory
			.getLog(AuthServerMap.class);

	private final Map<String, List<CasJNDIRealm>> casJNDIMap = new ConcurrentHashMap<>();

	private final ConfigurationStore configStore = StoresHolder.getConfigurationStore();

	private static final String EMPTY_BASEDN = "EMPTY_BASEDN";

	private AuthServerMap() {
	}

	public static AuthServerMap getInstance() {
		return INSTANCE;
	}

	public void createAuthServerMap(List<ServerConfigParams> serverList) throws CommonDataStoreException,
			UnknownHostException {
		// Locking the map keeps concurrent builds from interleaving; entries already present are
		// kept, so each call appends to the lists rather than replacing them.
		synchronized (casJNDIMap) {
			if (!serverList.isEmpty()) {
				for (ServerConfigParams authConfig : serverList) {
					String domain = authConfig.getDomain();
					ServerConfigParams addServerConfigParent = new ServerConfigParams(authConfig.getServerId(),
							authConfig);
					// A blank or missing domain is filed under EMPTY_BASEDN so the realm still
					// gets a map key.
					if (domain == null || domain.trim().isEmpty()) {
						domain = EMPTY_BASEDN;
					}
					// An UnknownHostException here aborts the build and leaves the realms added so
					// far in the map.
					InetAddress inetAddress = InetAddress.getLocalHost();
					boolean openLdap = false;
					// openLdap is set only when the fqdn names this host: its address, its host
					// name, localhost or 127.0.0.1.
					if (authConfig.getFqdn().equals(inetAddress.getHostAddress())
							|| authConfig.getFqdn().equals(inetAddress.getHostName())
							|| authConfig.getFqdn().equals("localhost") || authConfig.getFqdn().equals("127.0.0.1")) {
						openLdap = true;
					}
					addToMap(domain, new CasJNDIRealm(addServerConfigParent, LOGGER, openLdap));

					List<AdditionalBaseContextConfig> additionalBasednConfig = null;
					// A failed lookup is only logged, so the parent realm stays in the map without
					// child realms.
					try {
						additionalBasednConfig = configStore.getAdditionalBaseDnWithParentServerId(authConfig
								.getServerId());
					} catch (CommonDataStoreException e) {
						LOGGER.error("CommonDataStoreException: " + e);
					}
					if (additionalBasednConfig != null && !additionalBasednConfig.isEmpty()) {
						for (AdditionalBaseContextConfig baseDNconfig : additionalBasednConfig) {
							// Child realms are keyed by their own domain rather than the parent's,
							// and that domain gets no EMPTY_BASEDN fallback.
							if (baseDNconfig.isAuth()) {
								ServerConfigParams addServerConfig = new ServerConfigParams(authConfig.getServerId(),
										authConfig);
								String childDomain = baseDNconfig.getDomain();
								CasJNDIRealm casJNDIRealm = new CasJNDIRealm(addServerConfig, LOGGER);
								casJNDIRealm.setDCforMap(baseDNconfig.getBaseContextDns());
								casJNDIRealm.setIsAdditionalAuthBaseDN(true);
								addToMap(childDomain, casJNDIRealm);
								LOGGER.debug("casJNDIRealm Child object: " + casJNDIRealm.toString());
							}
						}
					}
				}
			}
		}
	}

	private void addToMap(String domain, CasJNDIRealm casJNDIRealmObject) {
		LOGGER.debug("addToMap: domain: " + domain);
		// Upper-casing means "corp" and "Corp" share one list, which computeIfAbsent creates on
		// first use.
		casJNDIMap.computeIfAbsent(domain.toUpperCase(), k -> new ArrayList<>()).add(casJNDIRealmObject);
	}

	/**
	 * @return the map of upper-case domains to their realms
	 */
	public Map<String, List<CasJNDIRealm>> getCasJNDIMap() {
		// Returns the live map, not a copy, so callers see later additions.
		return casJNDIMap;
	}
}
