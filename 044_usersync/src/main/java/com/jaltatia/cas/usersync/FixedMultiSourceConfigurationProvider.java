/*
 * Provider that returns one configuration given at construction, with no store access.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;

/**
 * Always the directories it was built with.
 */
public class FixedMultiSourceConfigurationProvider implements MultiSourceConfigurationProvider {

    private final MultiSourceConfiguration configuration;

    public FixedMultiSourceConfigurationProvider(MultiSourceConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the same instance on every call and never throws, unlike the store-backed provider.
     */
    @Override
    public MultiSourceConfiguration getMultiSourceConfiguration() {
        return configuration;
    }
}
