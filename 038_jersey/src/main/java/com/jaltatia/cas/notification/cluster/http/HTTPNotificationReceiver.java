package com.jaltatia.cas.notification.cluster.http;

import java.util.Map;

/**
 * Takes the notifications that arrive at this node, from itself or from another cluster node.
 */
public interface HTTPNotificationReceiver {

    /**
     * @param notificationIdentifier what changed (e.g. the long-poll identifier of a user's contacts)
     * @param contents data of the notification, may be empty
     * @param commands instructions for the receiver, may be empty
     */
    void sendNotification(String notificationIdentifier, Map<String, String> contents, Map<String, String> commands);
}
