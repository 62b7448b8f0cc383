package com.jaltatia.cas.common;

/**
 * Enumeration containing all the possible HTTP operations
 *
 */
public enum HttpOperation
{
    /**
     * Constant names equal the HTTP method tokens, so name() gives the method string.
     */
    OPTIONS,
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    TRACE,
    CONNECT;
}
