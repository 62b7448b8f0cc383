package com.jaltatia.cas.cors.dao;

/**
 * The interfaces whose cross-origin (CORS) access is configured on their own.
 */
public enum CorsType {
    /** The administration interface. */
    ADMIN,
    /** The service (REST) interface. */
    SERVICE
}
