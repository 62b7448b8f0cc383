/*
 * Supplies one CorsService with its own CorsConfigurationStore, created on the first getFactory
 * call through the holder-class idiom and shared by every later caller.
 */
package com.jaltatia.cas.cors.service;

import com.jaltatia.cas.cors.dao.CorsConfigurationStore;

public class CorsServiceFactory {
    private CorsService corsService;

    private CorsServiceFactory() {
        corsService = new CorsService(new CorsConfigurationStore());
    }

    public static CorsServiceFactory getFactory() {
        return CorsServiceFactoryHolder.DEFAULT_FACTORY;
    }

    public CorsService getCorsService() {
        return corsService;
    }

    private static class CorsServiceFactoryHolder {
        private static final CorsServiceFactory DEFAULT_FACTORY = new CorsServiceFactory();
    }
}
