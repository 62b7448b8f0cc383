/*
 * Carries one notification between cluster nodes as a mutable bean: the no-argument constructor
 * and setters let a JSON mapper fill it, while the full constructor builds one in code. Both maps
 * start out empty, so a message whose body leaves them out still hands empty maps to the receiver.
 * The full constructor also turns null maps into empty ones. The setters store whatever they are
 * given, null included.
 */
package com.jaltatia.cas.notification.cluster.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification as it travels between the nodes (JSON).
 */
public class NotificationMessage {

    private String notificationIdentifier;
    private String sourceServerId;
    /**
     * Held by reference and never copied, so a caller that changes the map after passing it
     * changes the message too.
     */
    private Map<String, String> contents = new HashMap<>();
    private Map<String, String> commands = new HashMap<>();

    public NotificationMessage() {
    }

    public NotificationMessage(String notificationIdentifier, String sourceServerId, Map<String, String> contents,
            Map<String, String> commands) {
        this.notificationIdentifier = notificationIdentifier;
        this.sourceServerId = sourceServerId;
        // Null becomes an empty HashMap, so code that reads a message built here can iterate
        // without a null check.
        this.contents = contents == null ? new HashMap<>() : contents;
        this.commands = commands == null ? new HashMap<>() : commands;
    }

    public String getNotificationIdentifier() {
        return notificationIdentifier;
    }

    public void setNotificationIdentifier(String notificationIdentifier) {
        this.notificationIdentifier = notificationIdentifier;
    }

    public String getSourceServerId() {
        return sourceServerId;
    }

    public void setSourceServerId(String sourceServerId) {
        this.sourceServerId = sourceServerId;
    }

    public Map<String, String> getContents() {
        return contents;
    }

    public void setContents(Map<String, String> contents) {
        this.contents = contents;
    }

    public Map<String, String> getCommands() {
        return commands;
    }

    public void setCommands(Map<String, String> commands) {
        this.commands = commands;
    }
}
