/*
 * Holds the three collaborators a user-sync participant needs, fixed in the constructor and
 * readable only by subclasses through protected getters. Nothing is checked or copied, so a
 * subclass gets back exactly the references passed in, nulls included.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;

/**
 * What every user-sync participant of an application shares: its sync data, the attribute
 * mappings and the directories it works with.
 */
public abstract class AbstractUserSyncBase {

    private final UserSyncDataStore dataStore;
    private final LdapAttributeMappingsDataStore ldapAttrStore;
    private final MultiSourceConfigurationProvider multiSourceConfigProvider;

    /**
     * Subclass constructors must supply all three stores, because the final fields cannot be
     * replaced later.
     */
    protected AbstractUserSyncBase(UserSyncDataStore dataStore, LdapAttributeMappingsDataStore ldapAttrStore,
            MultiSourceConfigurationProvider multiSourceConfigProvider) {
        this.dataStore = dataStore;
        this.ldapAttrStore = ldapAttrStore;
        this.multiSourceConfigProvider = multiSourceConfigProvider;
    }

    protected UserSyncDataStore getDataStore() {
        return dataStore;
    }

    protected LdapAttributeMappingsDataStore getLdapAttrStore() {
        return ldapAttrStore;
    }

    protected MultiSourceConfigurationProvider getMultiSourceConfigProvider() {
        return multiSourceConfigProvider;
    }
}
