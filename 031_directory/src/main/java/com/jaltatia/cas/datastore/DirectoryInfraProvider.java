/*
 * A process-wide singleton that serves the directory configuration from a cached Snapshot.
 * current() rebuilds the Snapshot under the instance lock when it is missing or older than the
 * refresh interval, and the query methods work on the Snapshot they get from it. load() puts each
 * parent directory and its additional base contexts into one list, then builds a DirectoryService
 * for every entry that has an LDAP URL. OUs registered through addDirServiceToMap are remembered
 * so that each reload builds their services again. Attribute mappings live in a map that outlasts
 * reloads, while the label-to-attribute maps built from them belong to one Snapshot.
 */
package com.jaltatia.cas.datastore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryFactory;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.impl.DrsDAOImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The configured directories as the searches and the user sync use them: every configured LDAP
 * server and every additional base context of one (a child with its own server id and the
 * parent's connection), the DirectoryService of each, their attribute mappings, and the DAO of
 * the replicated SMGR data. The configuration is read from the ConfigurationStore and read again
 * when it is older than com.jaltatia.cas.directory.infra.refreshSeconds (default 10).
 */
public final class DirectoryInfraProvider {

    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryInfraProvider.class.getName());
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final DirectoryInfraProvider INSTANCE = new DirectoryInfraProvider();
    /**
     * The SMGR data has no configuration entry, so this string serves as both its id and its name.
     */
    private static final String AURA = "AURA";

    /**
     * One DAO instance, shared by every caller.
     */
    private final DrsDAO drsDAO = new DrsDAOImpl();
    /**
     * Keyed by the parent server id. Entries outlast reloads and change only in
     * purgeAndUpdateLdapAttributesCache.
     */
    private final Map<String, List<LdapAttribute>> attributeMappings = new ConcurrentHashMap<String, List<LdapAttribute>>();
    /**
     * Every OU ever passed to addDirServiceToMap, kept so that each new Snapshot builds its OU
     * services again.
     */
    private final Set<String> registeredOus = ConcurrentHashMap.newKeySet();
    /**
     * Volatile, so a thread that skips the lock still sees a fully built Snapshot once it is
     * assigned.
     */
    private volatile Snapshot snapshot;

    private DirectoryInfraProvider() {
    }

    public static DirectoryInfraProvider getInstance() {
        return INSTANCE;
    }

    /** The configured servers and what is built from them, as read at one time. */
    private static final class Snapshot {
        /**
         * Set when load() creates the Snapshot, so its age counts from the start of the read.
         */
        final long loadedAt = System.currentTimeMillis();
        final List<ServerConfigParams> configs = new ArrayList<ServerConfigParams>();
        /**
         * Holds every entry, including those with no LDAP URL; for a duplicate server id the later
         * entry wins.
         */
        final Map<String, ServerConfigParams> byId = new LinkedHashMap<String, ServerConfigParams>();
        final Map<String, DirectoryService> services = new LinkedHashMap<String, DirectoryService>();
        final Map<String, DirectoryService> contactSearchServices = new LinkedHashMap<String, DirectoryService>();
        /**
         * A concurrent map, because it is filled after the Snapshot is published, by
         * addDirServiceToMap, while other threads read it.
         */
        final Map<String, DirectoryService> ouServices = new ConcurrentHashMap<String, DirectoryService>();
        /**
         * A concurrent map for the same reason: getResultAttributesMapForADirectory adds to it and
         * purgeAndUpdateLdapAttributesCache removes from it after publication.
         */
        final Map<String, Map<String, String>> attributeMaps = new ConcurrentHashMap<String, Map<String, String>>();
    }

    private Snapshot current() {
        Snapshot s = snapshot;
        // The system property is read on every call, so a change applies at once; 10 seconds
        // becomes 10000 ms, and 0 makes every call reload.
        long maxAge = Long.getLong("com.jaltatia.cas.directory.infra.refreshSeconds", 10L) * 1000L;
        if (s == null || System.currentTimeMillis() - s.loadedAt >= maxAge) {
            // Double-checked: one thread reloads, and threads that waited for the lock see the new
            // Snapshot on the second check and reuse it.
            synchronized (this) {
                s = snapshot;
                if (s == null || System.currentTimeMillis() - s.loadedAt >= maxAge) {
                    s = load();
                    snapshot = s;
                }
            }
        }
        return s;
    }

    private Snapshot load() {
        Snapshot s = new Snapshot();
        // When the store fails, the entries read so far, possibly none, are still published, so
        // the read is retried only after the refresh interval.
        try {
            ConfigurationStore store = StoresHolder.getConfigurationStore();
            List<ServerConfigParams> parents = new ArrayList<ServerConfigParams>(store.getAllServerConfigurations());
            // Parents are ordered by ascending provenance, and each parent's base contexts follow
            // it directly in the order the store returns them.
            parents.sort(Comparator.comparingInt(ServerConfigParams::getProvenance));
            for (ServerConfigParams parent : parents) {
                s.configs.add(parent);
                List<AdditionalBaseContextConfig> children = store.getAdditionalBaseDnWithParentServerId(parent.getServerId());
                if (children != null) {
                    for (AdditionalBaseContextConfig child : children) {
                        s.configs.add(toChildConfig(parent, child));
                    }
                }
            }
        } catch (CommonDataStoreException | RuntimeException e) {
            LOGGER.logException(e, "Unable to read the directory configuration");
        }
        for (ServerConfigParams config : s.configs) {
            s.byId.put(config.getServerId(), config);
            // An entry with a blank URL stays in byId and configs but gets no service.
            if (config.getLdapUrl() == null || config.getLdapUrl().trim().isEmpty()) {
                continue;
            }
            DirectoryService service = DirectoryFactory.getDirectoryService(config.getDirectoryConfig());
            s.services.put(config.getServerId(), service);
            if (config.isContactSearchDirectory()) {
                s.contactSearchServices.put(config.getServerId(), service);
            }
        }
        // The OU services are built again against the new entries.
        for (String ou : registeredOus) {
            putOuService(s, ou);
        }
        LOGGER.logBuilderFine("Directory configuration loaded: ", s.byId.keySet());
        return s;
    }

    private static ServerConfigParams toChildConfig(ServerConfigParams parent, AdditionalBaseContextConfig child) {
        // The child starts from the parent's parameters under its own id; the setters then
        // override base DN, domain, flags and provenance.
        ServerConfigParams config = new ServerConfigParams(child.getServerIdForAdditionalDn(), parent);
        config.setBaseCtxDN(child.getBaseContextDns());
        config.setDomain(child.getDomain());
        config.setAuthDirectory(child.isAuth());
        config.setContactSearchDirectory(child.isContactSearch());
        config.setProvenance(child.getProvenance());
        return config;
    }

    // ----- configurations ----------------------------------------------------------------------

    /** Every configured server and additional base context, by provenance. */
    public List<ServerConfigParams> getServerConfigurations() {
        // Returns a copy, so callers cannot change the Snapshot's list.
        return new ArrayList<ServerConfigParams>(current().configs);
    }

    public List<ServerConfigParams> getcontactSearchServerConfigs() {
        List<ServerConfigParams> result = new ArrayList<ServerConfigParams>();
        for (ServerConfigParams config : current().configs) {
            if (config.isContactSearchDirectory()) {
                result.add(config);
            }
        }
        return result;
    }

    /** The auth directories (without their additional base contexts). */
    public List<ServerConfigParams> getAuthServerConfiguration() {
        List<ServerConfigParams> result = new ArrayList<ServerConfigParams>();
        for (ServerConfigParams config : current().configs) {
            // A null parent id marks a top-level directory, so base contexts are left out.
            if (config.isAuthDirectory() && config.getParentServerId() == null) {
                result.add(config);
            }
        }
        return result;
    }

    /** The auth directories, with their auth base contexts. */
    public List<ServerConfigParams> getAuthServerConfigurationWithChildConfig() {
        List<ServerConfigParams> result = new ArrayList<ServerConfigParams>();
        for (ServerConfigParams config : current().configs) {
            if (config.isAuthDirectory()) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * The auth directories by domain: the domain of their base DN's dc components (e.g.
     * example.com) when byBaseDnDomain is set, else their configured domain; "" when they have
     * none.
     */
    public Map<String, List<ServerConfigParams>> getAuthServerConfigToDomainMap(boolean byBaseDnDomain) {
        Map<String, List<ServerConfigParams>> map = new LinkedHashMap<String, List<ServerConfigParams>>();
        for (ServerConfigParams config : getAuthServerConfigurationWithChildConfig()) {
            String domain = byBaseDnDomain ? domainOfDn(config.getBaseCtxDN()) : config.getDomain();
            // The domain is normalised, so " Example.COM " gives "example.com" and null gives "".
            domain = domain == null ? "" : domain.trim().toLowerCase(Locale.ROOT);
            // Keys appear in the order their first entry occurs, which follows provenance.
            map.computeIfAbsent(domain, d -> new ArrayList<ServerConfigParams>()).add(config);
        }
        return map;
    }

    private static String domainOfDn(String dn) {
        if (dn == null) {
            return "";
        }
        List<String> parts = new ArrayList<String>();
        // "ou=x, DC=example,dc=com" gives "example.com": each RDN is trimmed, and those starting
        // with dc= (any case) contribute their value.
        for (String rdn : dn.split(",")) {
            String r = rdn.trim();
            if (r.toLowerCase(Locale.ROOT).startsWith("dc=")) {
                parts.add(r.substring(3));
            }
        }
        return String.join(".", parts);
    }

    /** The domain of a login: the part after '@', or before '\'; "" when it has none. */
    public String getDomainFromUserInput(String userInput) {
        if (userInput == null) {
            return "";
        }
        int at = userInput.lastIndexOf('@');
        if (at >= 0) {
            return userInput.substring(at + 1).trim().toLowerCase(Locale.ROOT);
        }
        int backslash = userInput.indexOf('\\');
        return backslash > 0 ? userInput.substring(0, backslash).trim().toLowerCase(Locale.ROOT) : "";
    }

    public ServerConfigParams getServerConfigurationWithKey(String serverId) {
        // A null id returns null without reading or refreshing the Snapshot.
        return serverId == null ? null : current().byId.get(serverId);
    }

    /** The server's parent directory id; its own id when it is no additional base context. */
    public String getParentServerId(String serverId) {
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        if (config != null && config.getParentServerId() != null) {
            return config.getParentServerId();
        }
        // Unknown ids and top-level ids come back unchanged.
        return serverId;
    }

    /** The directory and all base contexts of it (the configurations of one group search). */
    public Set<ServerConfigParams> getServerConfigForDynamicConfigGroupSearch(String serverId) {
        String parentId = getParentServerId(serverId);
        Set<ServerConfigParams> result = new LinkedHashSet<ServerConfigParams>();
        for (ServerConfigParams config : current().configs) {
            // This matches the parent itself and every entry that names it as parent; the set
            // keeps the order of configs.
            if (parentId != null && (parentId.equals(config.getServerId()) || parentId.equals(config.getParentServerId()))) {
                result.add(config);
            }
        }
        return result;
    }

    public boolean isLDAPPresent(String serverId) {
        return getServerConfigurationWithKey(serverId) != null;
    }

    /** The provenance (search precedence) of a directory; 0 when it is not configured. */
    public int getPrecedenceOrderForDirId(String serverId) {
        ServerConfigParams config = getServerConfigurationWithKey(serverId);
        return config == null ? 0 : config.getProvenance();
    }

    /** Whether a configured directory is the OpenLDAP on this host. */
    public boolean isLocalOpenLDAP() {
        for (ServerConfigParams config : current().configs) {
            // The server type must equal the OPENLDAP name, ignoring case, and the host must
            // resolve to a loopback address or this host's address.
            if (DirectoryTypesEnum.OPENLDAP.toString().equalsIgnoreCase(config.getServerType()) && isLocalHost(config.getFqdn())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocalHost(String host) {
        if (host == null || host.trim().isEmpty()) {
            return false;
        }
        try {
            // getByName may do a DNS lookup, and a name that does not resolve counts as not local.
            InetAddress address = InetAddress.getByName(host.trim());
            return address.isLoopbackAddress() || address.equals(InetAddress.getLocalHost());
        } catch (UnknownHostException e) {
            return false;
        }
    }

    // ----- names -----------------------------------------------------------------------------

    /** The ids of the configured directories (not their additional base contexts). */
    public List<String> getDirectoryList() {
        List<String> ids = new ArrayList<String>();
        for (ServerConfigParams config : current().configs) {
            // A null parent id marks a top-level directory.
            if (config.getParentServerId() == null) {
                ids.add(config.getServerId());
            }
        }
        return ids;
    }

    /** The unique names of the configured directories. */
    public List<String> getDirectoryNames() {
        List<String> names = new ArrayList<String>();
        for (String id : getDirectoryList()) {
            names.add(getServerDirNameForId(id));
        }
        return names;
    }

    /**
     * The unique name of a directory, its type and provenance (e.g. OpenLDAP_1); AURA for the
     * SMGR data, and the parent's name for an additional base context.
     */
    public String getServerDirNameForId(String serverId) {
        if (AURA.equals(serverId)) {
            return AURA;
        }
        ServerConfigParams config = getServerConfigurationWithKey(getParentServerId(serverId));
        // Type OpenLDAP with provenance 1 gives "OpenLDAP_1"; a base context id resolves to its
        // parent's name, and an unknown id gives null.
        return config == null ? null : config.getServerType() + "_" + config.getProvenance();
    }

    /** The directory id of a unique directory name (see getServerDirNameForId). */
    public String getServerDirIdForName(String dirName) {
        if (AURA.equals(dirName)) {
            return AURA;
        }
        for (String id : getDirectoryList()) {
            // A linear scan; when two directories share a type and provenance, and so a name, the
            // first in list order wins.
            if (getServerDirNameForId(id).equals(dirName)) {
                return id;
            }
        }
        return null;
    }

    // ----- services --------------------------------------------------------------------------

    /** The DirectoryService of every configured server and base context, by server id. */
    public Map<String, DirectoryService> getDirectoryServiceMap() {
        // A read-only view of the Snapshot's map, not a copy.
        return Collections.unmodifiableMap(current().services);
    }

    public Map<String, DirectoryService> getContactSearchDirServiceMap() {
        return Collections.unmodifiableMap(current().contactSearchServices);
    }

    public List<String> getContactSearchDirectoryList() {
        return new ArrayList<String>(current().contactSearchServices.keySet());
    }

    /** The services registered for organisational units (see addDirServiceToMap), by OU DN. */
    public Map<String, DirectoryService> getOuToDirectoryServiceMap() {
        // Returns the Snapshot's own concurrent map, not a copy, so OUs added later show up in it
        // until the next reload.
        return current().ouServices;
    }

    /**
     * Registers a service that searches only below the given OU (a lower-case DN such as
     * ou=sales,dc=example,dc=com), on the contact-search directory whose base context holds it.
     */
    public void addDirServiceToMap(String ou) {
        if (ou == null) {
            return;
        }
        // The OU is remembered before its service is built, so the next reload builds it again
        // even when no directory holds it now.
        registeredOus.add(ou);
        putOuService(current(), ou);
    }

    private void putOuService(Snapshot s, String ou) {
        ServerConfigParams best = null;
        for (ServerConfigParams config : s.configs) {
            // Base DNs are compared in lower case, so the OU must be lower case to match.
            String base = config.getBaseCtxDN() == null ? "" : config.getBaseCtxDN().trim().toLowerCase(Locale.ROOT);
            // This picks the contact-search entry with the longest base DN that ends the OU; a
            // blank base matches any OU. For "ou=sales,dc=example,dc=com", "dc=example,dc=com" (17
            // characters) beats "dc=com" (6). On a tie the earlier entry stays.
            if (config.isContactSearchDirectory() && (base.isEmpty() || ou.endsWith(base))
                    && (best == null || base.length() > (best.getBaseCtxDN() == null ? 0 : best.getBaseCtxDN().trim().length()))) {
                best = config;
            }
        }
        if (best != null) {
            DirectoryConfig config = best.getDirectoryConfig();
            // The chosen directory's configuration gets the OU as its base DN before the service
            // is built from it.
            config.setBaseCtxDN(ou);
            s.ouServices.put(ou, DirectoryFactory.getDirectoryService(config));
        } else {
            LOGGER.logBuilderFine("No contact-search directory holds ", ou);
        }
    }

    // ----- attribute mappings ----------------------------------------------------------------

    /**
     * The attribute mappings of a directory (those of its parent for a base context), as cached
     * since they were last read (see purgeAndUpdateLdapAttributesCache).
     */
    public List<LdapAttribute> getAttributeMappings(String serverId) throws CommonDataStoreException {
        String parentId = getParentServerId(serverId);
        // Base contexts resolve to their parent, so they share the parent's cached mappings.
        List<LdapAttribute> mappings = attributeMappings.get(parentId);
        if (mappings == null) {
            // On a cache miss the store is read, and its CommonDataStoreException reaches the
            // caller.
            mappings = purgeAndUpdateLdapAttributesCache(parentId);
        }
        // Returns a copy, so callers can change the list without touching the cache.
        return new ArrayList<LdapAttribute>(mappings);
    }

    /** Reads the attribute mappings of a directory again into the cache; returns them. */
    public List<LdapAttribute> purgeAndUpdateLdapAttributesCache(String serverId) throws CommonDataStoreException {
        String parentId = getParentServerId(serverId);
        LdapAttributeMappingsDataStore store = StoresHolder.getConfigurationStore().getLdapAttrMappingStore();
        List<LdapAttribute> mappings = Collections.unmodifiableList(store.getAttributeMappingsForDirectory(parentId));
        attributeMappings.put(parentId, mappings);
        // The field is read directly, without current(), so this never triggers a reload; removing
        // the derived map makes the next lookup build it from the new mappings.
        Snapshot s = snapshot;
        if (s != null) {
            s.attributeMaps.remove(parentId);
        }
        return mappings;
    }

    /**
     * Application field to LDAP attribute, for the attributes a search of the directory returns;
     * empty when the mappings cannot be read.
     */
    public Map<String, String> getResultAttributesMapForADirectory(String serverId) {
        String parentId = getParentServerId(serverId);
        Snapshot s = current();
        // Derived maps belong to one Snapshot, so a reload also builds them again.
        Map<String, String> map = s.attributeMaps.get(parentId);
        if (map == null) {
            map = new HashMap<String, String>();
            try {
                for (LdapAttribute attribute : getAttributeMappings(parentId)) {
                    // Blank values are skipped and values are trimmed; for a duplicate label the
                    // last mapping wins.
                    if (attribute.getAttrValue() != null && !attribute.getAttrValue().trim().isEmpty()) {
                        map.put(attribute.getAttrLabel(), attribute.getAttrValue().trim());
                    }
                }
                // The map is cached only after a successful read, so a failure returns an empty
                // map and the next call tries again.
                s.attributeMaps.put(parentId, map);
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Unable to read the attribute mappings of ", parentId);
            }
        }
        return new HashMap<String, String>(map);
    }

    /** The LDAP attributes a search of the directory returns (the mapped ones). */
    public String[] getResultAttributesForADirectory(String serverId) {
        // The set drops duplicates when two labels map to one attribute; the order follows HashMap
        // iteration.
        return new LinkedHashSet<String>(getResultAttributesMapForADirectory(serverId).values()).toArray(new String[0]);
    }

    /**
     * A new stack of the provenance keys of the directory phone sources, the most preferred on
     * top: for each directory by precedence, and within it each phone label of
     * Constants.PHONE_LIST in order, the key serverType_fqdn_baseCtxDN_label.
     */
    public Stack<String> getProvenanceStack() {
        List<String> preferred = new ArrayList<String>();
        List<ServerConfigParams> configs = getServerConfigurations();
        // Sorted by the natural ordering of ServerConfigParams, on a fresh copy of the list.
        Collections.sort(configs);
        for (ServerConfigParams config : configs) {
            for (String label : Constants.PHONE_LIST) {
                // An example key is "OpenLDAP_ldap.example.com_dc=example,dc=com_" followed by the
                // label; a null base DN is written as "null".
                preferred.add(config.getServerType() + "_" + config.getFqdn() + "_" + config.getBaseCtxDN() + "_" + label);
            }
        }
        Stack<String> stack = new Stack<String>();
        // Pushing from last to first leaves the first preferred key on top: [a, b, c] is pushed as
        // c, b, a, so pop returns a first.
        for (int i = preferred.size() - 1; i >= 0; i--) {
            stack.push(preferred.get(i));
        }
        return stack;
    }

    public DrsDAO getDrsDAOInstance() {
        return drsDAO;
    }
}
