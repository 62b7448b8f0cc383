package com.jaltatia.cas.notification.client;

import java.util.Map;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * Cluster-wide notifications: a change on one node is made known to the receivers of every live
 * node of the same type, this one included, so that long polls waiting anywhere in the cluster
 * wake up.
 */
public interface NotificationClient {

    /**
     * Delivers the notification to this node's receiver and to every other live node of this
     * node's type. Returns without waiting for the other nodes.
     */
    void sendNotification(String notificationIdentifier, Map<String, String> contents, Map<String, String> commands);

    /** Registers the resource at which the other nodes deliver their notifications to this one. */
    void registerWithApplication(ResourceConfig application);
}
