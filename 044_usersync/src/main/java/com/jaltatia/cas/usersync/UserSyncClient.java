/*
 * Directory look-ups and staging access for one application, built from a fixed directory
 * configuration. The uid and e-mail searches first consult the data store's look-up cache. On a
 * miss they send one request per configured directory through MultiSourceSearchClient, take the
 * first text value any directory returns and cache only hits; the SMGR login name search is never
 * cached. The remaining methods wrap UserSyncDataStore reads and writes on the users in sync,
 * keyed by directory id and DN or by application uid. Attribute names come from each directory's
 * mappings, with a default where a mapping is missing or blank.
 */
package com.jaltatia.cas.usersync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.directory.search.multisource.MultiSourceResults;
import com.jaltatia.cas.directory.search.multisource.MultiSourceSearchClient;
import com.jaltatia.cas.directory.search.multisource.MultiSourceSearchException;
import com.jaltatia.cas.directory.search.multisource.MultiSourceSearchRequest;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * An application's client of its directories: uid and e-mail look-ups across all of them (in
 * parallel, cached), the SMGR login name of a user, and the application's users in sync.
 */
public class UserSyncClient extends AbstractUserSyncBase {

    private static final Logger LOGGER = LoggerManager.getLogger(UserSyncClient.class.getName());
    /**
     * Cache kinds: "mail" entries map a lowercased address to a uid, "uid" entries map a uid to an
     * address.
     */
    private static final String MAIL_CACHE = "mail";
    private static final String UID_CACHE = "uid";
    /**
     * Mapping labels looked up per directory to find the LDAP attribute name.
     */
    private static final String EMAIL_ADDRESS = "EmailAddress";
    private static final String SMGR_LOGIN_NAME = "SMGRLoginname";
    private static final String DEFAULT_MAIL_ATTRIBUTE = "mail";

    private final MultiSourceConfiguration configuration;
    private final MultiSourceSearchClient searchClient;

    public UserSyncClient(String appId, MultiSourceConfiguration configuration) {
        super(new UserSyncDataStore(appId), new LdapAttributeMappingsDataStoreImpl(),
                new FixedMultiSourceConfigurationProvider(configuration));
        // The same configuration backs the provider given to the base class and the search client,
        // so look-ups and sync see the same directories.
        this.configuration = configuration;
        this.searchClient = new MultiSourceSearchClient(configuration);
    }

    /** The uid of the user with the given e-mail address in the first directory that has one. */
    public String searchUidByMail(String mail) throws DataStoreException, DirectoryException {
        if (mail == null || mail.trim().isEmpty()) {
            return null;
        }
        // Trimmed and lowercased for the cache key only; the directories are searched with the
        // trimmed address as given.
        String key = mail.trim().toLowerCase();
        try {
            String cached = getDataStore().getCachedLookup(MAIL_CACHE, key);
            if (cached != null) {
                return cached;
            }
            MultiSourceSearchRequest request = new MultiSourceSearchRequest();
            for (String dirId : configuration.getAvailableDirectoryIds()) {
                DirectoryConfig config = configuration.getConfigForDirectory(dirId);
                // Each directory gets its own filter: its mapped mail attribute (default "mail")
                // matched against the {0} argument, within its active-users filter, returning only
                // its uid attribute.
                request.addSearchRequest(dirId, activeUsers(config, "(" + attribute(dirId, EMAIL_ADDRESS, DEFAULT_MAIL_ATTRIBUTE) + "={0})"),
                        Collections.<Object>singletonList(mail.trim()), Collections.singleton(config.getUidAttributeID()), 1L);
            }
            // Whichever directory's result first() reaches first wins; a miss is not cached, so it
            // is searched again next time.
            String uid = first(searchClient.search(request));
            if (uid != null) {
                getDataStore().cacheLookup(MAIL_CACHE, key, uid);
            }
            return uid;
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Unable to look up the uid of " + mail, e);
        } catch (MultiSourceSearchException e) {
            throw new DirectoryException("Unable to search the uid of " + mail, e);
        }
    }

    /** The e-mail address of the (active) user with the given uid in the first directory that has one. */
    public String searchMailByUid(String uid) throws DataStoreException, DirectoryException {
        if (uid == null || uid.trim().isEmpty()) {
            return null;
        }
        try {
            // The cache key is the trimmed uid with its case kept, unlike the mail cache.
            String cached = getDataStore().getCachedLookup(UID_CACHE, uid.trim());
            if (cached != null) {
                return cached;
            }
            Map<String, Set<String>> returnAttrs = new HashMap<String, Set<String>>();
            for (String dirId : configuration.getAvailableDirectoryIds()) {
                // One return attribute per directory, so first() can only pick an e-mail address.
                returnAttrs.put(dirId, Collections.singleton(attribute(dirId, EMAIL_ADDRESS, DEFAULT_MAIL_ATTRIBUTE)));
            }
            String mail = first(searchClient.searchByUid(uid.trim(), returnAttrs, true));
            if (mail != null) {
                getDataStore().cacheLookup(UID_CACHE, uid.trim(), mail);
            }
            return mail;
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Unable to look up the e-mail address of " + uid, e);
        } catch (MultiSourceSearchException e) {
            throw new DirectoryException("Unable to search the e-mail address of " + uid, e);
        }
    }

    /**
     * The SMGR login name (key SMGRLoginname) and e-mail address (key EmailAddress) the
     * directories hold for a user, found by uid; empty when no directory knows the user.
     */
    public Map<String, String> findSmgrLoginNameAndEmail(String user) throws DataStoreException {
        Map<String, String> found = new HashMap<String, String>();
        if (user == null || user.trim().isEmpty()) {
            return found;
        }
        try {
            Map<String, Set<String>> returnAttrs = new HashMap<String, Set<String>>();
            for (String dirId : configuration.getAvailableDirectoryIds()) {
                Set<String> attrs = new HashSet<String>();
                attrs.add(attribute(dirId, EMAIL_ADDRESS, DEFAULT_MAIL_ATTRIBUTE));
                // No default here: a directory without an SMGRLoginname mapping is asked only for
                // the e-mail attribute.
                String login = attribute(dirId, SMGR_LOGIN_NAME, null);
                if (login != null) {
                    attrs.add(login);
                }
                returnAttrs.put(dirId, attrs);
            }
            MultiSourceResults results = searchClient.searchByUid(user.trim(), returnAttrs, true);
            // Directories come in the order the results give them; each key keeps the first value
            // seen.
            for (String dirId : results.getAvailableDirectoryIds()) {
                for (ResultObject result : results.getSearchResultsForDirectory(dirId)) {
                    putFirst(found, EMAIL_ADDRESS, result, attribute(dirId, EMAIL_ADDRESS, DEFAULT_MAIL_ATTRIBUTE));
                    putFirst(found, SMGR_LOGIN_NAME, result, attribute(dirId, SMGR_LOGIN_NAME, null));
                }
                // Stops early once both keys are set; otherwise later directories fill the gaps.
                if (found.size() == 2) {
                    break;
                }
            }
            return found;
        } catch (CommonDataStoreException | MultiSourceSearchException e) {
            // Both store and search failures are reported as DataStoreException here, unlike the
            // other look-ups.
            throw new DataStoreException("Unable to find the SMGR login name of " + user, e);
        }
    }

    private static void putFirst(Map<String, String> found, String key, ResultObject result, String attribute) {
        // A null attribute (an unmapped login name) or a key already set leaves the map as it is;
        // values that are not Strings are ignored.
        if (attribute != null && !found.containsKey(key)) {
            Object value = result.getAttributeValueAtIndex(attribute, 0);
            if (value instanceof String) {
                found.put(key, (String) value);
            }
        }
    }

    /** The application uid of a directory user (a new one when the user is not in sync yet). */
    public String getAppUidWithDN(String dirId, String dn) throws CommonDataStoreException {
        // A new uid is not stored by this call, so for a user not yet in sync each call can give a
        // different uid until the user is saved.
        return getDataStore().getAppUid(dirId, dn);
    }

    /** Adds or replaces users in sync. */
    public void saveStagingTableEntry(List<UserSyncDataObject> users) throws CommonDataStoreException {
        getDataStore().saveStagingTableEntry(users);
    }

    /**
     * For each person id, the users in sync with the person's application uid, with their
     * directory ids.
     */
    public Map<Long, List<Pair<String, UserSyncDataObject>>> getUserSyncDataForPidAndDirId(Map<Long, String> pidToAppUid)
            throws CommonDataStoreException {
        Map<Long, List<Pair<String, UserSyncDataObject>>> result = new HashMap<Long, List<Pair<String, UserSyncDataObject>>>();
        // Every person id gets an entry, an empty list when its app uid is null or has no users.
        for (Map.Entry<Long, String> entry : pidToAppUid.entrySet()) {
            List<Pair<String, UserSyncDataObject>> users = new ArrayList<Pair<String, UserSyncDataObject>>();
            if (entry.getValue() != null) {
                for (UserSyncDataObject user : getDataStore().getUsersWithAppUid(entry.getValue())) {
                    users.add(new Pair<String, UserSyncDataObject>(user.getSourceDirId(), user));
                }
            }
            result.put(entry.getKey(), users);
        }
        return result;
    }

    /** The users in sync for the given (directory id, DN) keys; keys not in sync are left out. */
    public Map<Pair<String, String>, DirectoryDataObject> getUsersByDirIdAndDn(Set<Pair<String, String>> keys)
            throws CommonDataStoreException {
        Map<Pair<String, String>, DirectoryDataObject> result = new HashMap<Pair<String, String>, DirectoryDataObject>();
        for (Pair<String, String> key : keys) {
            // One store read per key.
            UserSyncDataObject user = getDataStore().getUser(key.getLeft(), key.getRight());
            if (user != null) {
                result.put(key, user);
            }
        }
        return result;
    }

    /** The LDAP attribute a directory maps the application field to, or the default. */
    private String attribute(String dirId, String label, String defaultAttribute) throws CommonDataStoreException {
        LdapAttribute mapping = getLdapAttrStore().getAttribute(dirId, label);
        // Example: EmailAddress mapped to ' userMail ' gives "userMail"; no mapping or a blank one
        // gives the default, which may be null.
        return mapping != null && mapping.getAttrValue() != null && !mapping.getAttrValue().trim().isEmpty()
                ? mapping.getAttrValue().trim() : defaultAttribute;
    }

    private static String activeUsers(DirectoryConfig config, String filter) {
        String active = config.getActiveUsersFilter();
        // Joins both in an AND, adding parentheses to a bare active filter: "(mail={0})" with
        // "objectClass=person" gives "(&(mail={0})(objectClass=person))"; with no active filter
        // the filter is used alone.
        return active == null ? filter : "(&" + filter + (active.startsWith("(") ? active : "(" + active + ")") + ")";
    }

    /** The first text value returned, over the directories in any order; null when none is. */
    private static String first(MultiSourceResults results) {
        for (String dirId : results.getAvailableDirectoryIds()) {
            DirectoryResults dirResults = results.getSearchResultsForDirectory(dirId);
            if (dirResults == null) {
                continue;
            }
            for (ResultObject result : dirResults) {
                // Takes the first text value of whatever attribute comes first, so callers ask
                // each directory for a single attribute.
                for (String key : result.getAttributeKeys()) {
                    Object value = result.getAttributeValueAtIndex(key, 0);
                    if (value instanceof String) {
                        return (String) value;
                    }
                }
            }
        }
        LOGGER.logBuilderFine("No directory returned a value");
        return null;
    }
}
