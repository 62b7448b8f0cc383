/*
 * STAND-IN for the listener interface of the iView XML API client library (outside code no registry
 * serves). Written from its callers: receives each notification element the iView server pushes.
 */
package com.jaltatia.iview.listener;

public interface NotificationListener {

    /**
     * Called once per notification element received from iView (e.g. a user or organization
     * updated notification of the sd bindings).
     */
    void processNotification(Object notification);
}
