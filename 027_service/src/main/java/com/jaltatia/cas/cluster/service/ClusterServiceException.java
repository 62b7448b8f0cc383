/*
 * A checked exception for a failed request to another node's cluster service, with or without an
 * underlying cause attached.
 */
package com.jaltatia.cas.cluster.service;

/**
 * Thrown when a request to the cluster service of another node fails.
 */
public class ClusterServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClusterServiceException(String message) {
        super(message);
    }

    public ClusterServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
