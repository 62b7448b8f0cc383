/*
 * Checked exception the cluster resources throw for failures not turned into a 400 or 401 reply,
 * keeping the cause when one is given.
 */
package com.jaltatia.cas.cluster.service.resources;

/**
 * Exception thrown by the Cluster RESTful Service resources
 */
public class ClusterServiceServerException extends Exception{
    private static final long serialVersionUID = 4786223501672601493L;

    public ClusterServiceServerException(String message) {
        super(message);
    }

   public ClusterServiceServerException(String message, Throwable cause) {
        super(message, cause);
    }

}
