/*
 * Reads the current state of synced users from their LDAP directories. The directory configuration
 * comes from the provider on each call, and each directory's attribute mappings decide both what
 * is read and what is mandatory. getMandatoryAttrsMap gives, per directory, the uid and e-mail
 * attributes a user must keep. getUserUpdatesFromDirectories reads each stored user by DN through
 * readUser and returns those that are gone, inactive or changed since the last sync. Both results
 * fit UserSyncDataStore.updateSyncedUsers, which drops a user with no attributes or without a
 * mandatory one.
 */
package com.jaltatia.cas.usersync;

import java.io.IOException;
import java.text.ParseException;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryFactory;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * DirectoryHandler over the configured LDAP directories: each user in sync is read at its DN
 * (within the directory's active-users filter), with the attributes its directory maps.
 */
public class DirectoryHandlerImpl implements DirectoryHandler {

    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryHandlerImpl.class.getName());
    /**
     * Mapping label whose LDAP attribute is mandatory besides the uid attribute.
     */
    private static final String EMAIL_ADDRESS = "EmailAddress";

    private final LdapAttributeMappingsDataStore attributeStore;
    /**
     * Asked afresh on each call; nothing read from it is kept between calls.
     */
    private final MultiSourceConfigurationProvider configProvider;

    public DirectoryHandlerImpl(LdapAttributeMappingsDataStore attributeStore,
            MultiSourceConfigurationProvider configProvider) {
        this.attributeStore = attributeStore;
        this.configProvider = configProvider;
    }

    @Override
    public Map<String, Set<String>> getMandatoryAttrsMap() throws DataStoreException {
        // Directories with no mappings get no entry, so for their users the data store only checks
        // that some attributes are left.
        Map<String, Set<String>> mandatory = new HashMap<String, Set<String>>();
        try {
            MultiSourceConfiguration configuration = configProvider.getMultiSourceConfiguration();
            for (String dirId : configuration.getAvailableDirectoryIds()) {
                List<LdapAttribute> mappings = attributeStore.getAttributeMappingsForDirectory(dirId);
                if (mappings.isEmpty()) {
                    continue;
                }
                // Example: uid attribute ' uid ' and EmailAddress mapped to 'mail' give [uid,
                // mail] in that order; the LinkedHashSet keeps one copy when both name the same
                // attribute.
                Set<String> attributes = new LinkedHashSet<String>();
                String uid = configuration.getConfigForDirectory(dirId).getUidAttributeID();
                if (uid != null && !uid.trim().isEmpty()) {
                    attributes.add(uid.trim());
                }
                for (LdapAttribute mapping : mappings) {
                    if (EMAIL_ADDRESS.equals(mapping.getAttrLabel()) && mapping.getAttrValue() != null) {
                        attributes.add(mapping.getAttrValue().trim());
                    }
                }
                mandatory.put(dirId, attributes);
            }
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Unable to read the attribute mappings of the directories", e);
        }
        return mandatory;
    }

    @Override
    public Set<String> getAvailableDirectoryIds() {
        try {
            // Returns a copy, so callers may change the set freely.
            return new LinkedHashSet<String>(configProvider.getMultiSourceConfiguration().getAvailableDirectoryIds());
        } catch (CommonDataStoreException e) {
            // Unlike the other methods, a store failure here is logged and swallowed, and the
            // caller sees an empty set.
            LOGGER.logException(e, "Unable to read the directory configuration");
            return Collections.emptySet();
        }
    }

    @Override
    public List<UserSyncDataObject> getUserUpdatesFromDirectories(List<UserSyncDataObject> users, long lastSyncTime,
            long currentSyncTime) throws DirectoryException, DataStoreException {
        List<UserSyncDataObject> updated = new ArrayList<UserSyncDataObject>();
        MultiSourceConfiguration configuration;
        try {
            // Read once per call, so every user of the run sees the same configuration.
            configuration = configProvider.getMultiSourceConfiguration();
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Unable to read the directory configuration", e);
        }
        // Per-call caches keyed by directory id: one DirectoryService and one return-attribute
        // array per directory, however many users it has; nothing outlives the call.
        Map<String, DirectoryService> services = new HashMap<String, DirectoryService>();
        Map<String, String[]> returnAttrs = new HashMap<String, String[]>();
        for (UserSyncDataObject user : users) {
            DirectoryConfig config = configuration.getConfigForDirectory(user.getSourceDirId());
            // A user of an unconfigured directory is left out of the result, so this run neither
            // updates nor drops it.
            if (config == null) {
                LOGGER.logBuilderFine("Directory ", user.getSourceDirId(), " of ", user.getDn(), " is not configured");
                continue;
            }
            DirectoryService service = services.computeIfAbsent(user.getSourceDirId(),
                    id -> DirectoryFactory.getDirectoryService(config));
            String[] attrs = returnAttrs.get(user.getSourceDirId());
            if (attrs == null) {
                attrs = returnAttributes(user.getSourceDirId(), config);
                returnAttrs.put(user.getSourceDirId(), attrs);
            }
            UserSyncDataObject current = readUser(service, config, user, attrs);
            // Returned when gone or inactive (no attributes), when either time is unknown (0),
            // when the directory changed it at or after the last sync, or when it is newer than
            // the stored copy. Example: last sync 1000, stored 900, directory 950 gives 950 > 900,
            // so it is returned; stored 950 and directory 950 is skipped.
            if (current.getAttributes().isEmpty() || current.getLastUpdated() == 0L || user.getLastUpdated() == 0L
                    || current.getLastUpdated() >= lastSyncTime || current.getLastUpdated() > user.getLastUpdated()) {
                updated.add(current);
            }
        }
        return updated;
    }

    /**
     * Collects every non-blank mapped attribute (trimmed), then the uid attribute and the
     * last-updated time attribute, with no duplicates and in that order.
     */
    private String[] returnAttributes(String dirId, DirectoryConfig config) throws DataStoreException {
        Set<String> attrs = new LinkedHashSet<String>();
        try {
            for (LdapAttribute mapping : attributeStore.getAttributeMappingsForDirectory(dirId)) {
                if (mapping.getAttrValue() != null && !mapping.getAttrValue().trim().isEmpty()) {
                    attrs.add(mapping.getAttrValue().trim());
                }
            }
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Unable to read the attribute mappings of " + dirId, e);
        }
        if (config.getUidAttributeID() != null) {
            attrs.add(config.getUidAttributeID());
        }
        if (config.getLastUpdatedTimeAttr() != null && !config.getLastUpdatedTimeAttr().isEmpty()) {
            attrs.add(config.getLastUpdatedTimeAttr());
        }
        return attrs.toArray(new String[attrs.size()]);
    }

    /** The user as its directory has it now; no attributes when it is gone or inactive. */
    private UserSyncDataObject readUser(DirectoryService service, DirectoryConfig config, UserSyncDataObject user,
            String[] attrs) throws DirectoryException {
        // A fresh object carrying only identity (DN, directory and the stored application uid), so
        // saving it keeps the user's uid while attributes and time come only from the directory.
        UserSyncDataObject current = new UserSyncDataObject(user.getDn());
        current.setSourceDirId(user.getSourceDirId());
        current.setAppUid(user.getAppUid());
        DirectoryResults results;
        try {
            // The active-users filter limits the search, so a user that exists but is no longer
            // active gives no matching result and comes back with no attributes.
            results = service.searchByDn(user.getDn(), config.getActiveUsersFilter(), null, attrs, 1L);
        } catch (NameNotFoundException e) {
            // A DN the directory no longer has is not an error; the empty object makes the data
            // store drop the user.
            LOGGER.logBuilderFine("User ", user.getDn(), " is gone from directory ", user.getSourceDirId());
            return current;
        } catch (NamingException | IOException e) {
            // Any other naming or I/O failure ends the whole call for all users, not just this
            // one.
            throw new DirectoryException("Unable to read " + user.getDn() + " from directory " + user.getSourceDirId(), e);
        }
        for (ResultObject result : results) {
            // Only the entry with this DN counts, compared without regard to case.
            if (!user.getDn().equalsIgnoreCase(result.getDn())) {
                continue;
            }
            for (String key : result.getAttributeKeys()) {
                List<String> values = result.getAttributeValues(key);
                // Empty value lists are skipped, so they cannot make an otherwise empty user look
                // present.
                if (!values.isEmpty()) {
                    current.setAttribute(key, values);
                }
            }
            // Without a time value lastUpdated stays 0, which always makes the caller return the
            // user.
            String changed = (String) result.getAttributeValueAtIndex(config.getLastUpdatedTimeAttr(), 0);
            if (changed != null) {
                try {
                    current.setLastUpdated(DateTimeUtils.getDateWithZulu(changed));
                } catch (ParseException | DateTimeParseException e) {
                    // An unparsable time fails the whole call instead of being treated as unknown.
                    throw new DirectoryException("Unable to parse lastUpdated time " + changed, e);
                }
            }
        }
        return current;
    }
}
