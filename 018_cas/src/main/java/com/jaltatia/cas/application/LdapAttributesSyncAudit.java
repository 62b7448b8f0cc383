/*
 * Periodically checks whether each directory's cached LDAP attribute mappings still match the
 * mappings store, and refreshes the caches that do not. runAudit first takes one cached mapping
 * per directory from DirectoryInfraProvider. It then compares that mapping's modified timestamp
 * with the one held in the injected LdapAttributeMappingsDataStore and collects the directory ids
 * that differ. Last, it asks DirectoryInfraProvider to purge and reload each collected directory.
 * getNextAuditDelay always returns the same delay, read from a system property.
 */
package com.jaltatia.cas.application;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LdapAttributesSyncAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(LdapAttributesSyncAudit.class.getName());

    /**
     * Read once at class load from the named system property; Long.getLong falls back to 900 when
     * the property is absent or not a valid number.
     */
    private static final long LDAP_ATTIRUBUTES_SYNC_DURATION = Long
            .getLong("com.jaltatia.cas.application.LdapAttributesSyncAudit.LdapAttributesSyncDuration", 900l);
    private final LdapAttributeMappingsDataStore ldapAttrMappingsStore;

    public LdapAttributesSyncAudit(String name, AuditManager auditManager, LdapAttributeMappingsDataStore ldapAttrMappingsStore) {
        super(name, auditManager);
        this.ldapAttrMappingsStore = ldapAttrMappingsStore;
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.logBuilderFinest("Setting the sync duration for Ldap Attributes to ", LDAP_ATTIRUBUTES_SYNC_DURATION);
        return LDAP_ATTIRUBUTES_SYNC_DURATION;
    }

    @Override
    protected void runAudit() {
        LOGGER.info("LdapAttributesSyncAudit : Start");
        try {
            List<String> listOfDirectories = DirectoryInfraProvider.getInstance().getDirectoryList();
            LOGGER.logBuilderFinest("List of Directories : ", listOfDirectories);
            List<String> directoriesToPurgeAndUpdate = new ArrayList<>();
            List<LdapAttribute> ldapAttributes = new ArrayList<>();
            // Directories whose mapping list is null or empty are skipped here, so their caches
            // are never compared or refreshed by this audit.
            for (String dirId : listOfDirectories) {
                List<LdapAttribute> ldapAttrs = DirectoryInfraProvider.getInstance().getAttributeMappings(dirId);
                if (!CommonUtils.isCollectionNullOrEmpty(ldapAttrs)) {
                    // Only the first mapping of each directory is kept; its timestamp stands for
                    // the freshness of that directory's whole cached mapping set.
                    ldapAttributes.add(ldapAttrs.get(0));
                }
            }
            for (LdapAttribute ldapAttribute : ldapAttributes) {
                Long cachedModifiedTime = ldapAttribute.getModifiedTimestamp();
                Long actualModifiedTime = ldapAttrMappingsStore
                        .getAttributeMappingsModifiedTimestamp(ldapAttribute.getDirectoryId());
                // Long.equals compares values, not object identity; a null timestamp from the
                // store counts as a mismatch and schedules a refresh.
                if (!cachedModifiedTime.equals(actualModifiedTime)) {
                    LOGGER.logBuilderWarn("DirId : ", ldapAttribute.getDirectoryId(), ", CachedTime : ", cachedModifiedTime,
                            ", ActualTime : ", actualModifiedTime);
                    directoriesToPurgeAndUpdate.add(ldapAttribute.getDirectoryId());
                }
            }
            LOGGER.logBuilderFinest("List of Directories to Purge and Update : ", directoriesToPurgeAndUpdate);
            if (!CommonUtils.isCollectionNullOrEmpty(directoriesToPurgeAndUpdate)) {
                // Purging happens only after every comparison is done, so a failure while
                // comparing leaves all caches untouched for this run.
                for (String serverId : directoriesToPurgeAndUpdate) {
                    DirectoryInfraProvider.getInstance().purgeAndUpdateLdapAttributesCache(serverId);
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while syncing Ldap Attributes Mappings");
        }
        LOGGER.info("LdapAttributesSyncAudit : End");
    }
}
