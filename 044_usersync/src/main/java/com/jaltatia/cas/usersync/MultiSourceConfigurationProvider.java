/*
 * Source of the directory configuration, either read from a store on each call or fixed at
 * construction.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Gives the directories a user sync works with.
 */
public interface MultiSourceConfigurationProvider {

    MultiSourceConfiguration getMultiSourceConfiguration() throws CommonDataStoreException;
}
