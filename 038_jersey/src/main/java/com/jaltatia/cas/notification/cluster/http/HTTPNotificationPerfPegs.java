package com.jaltatia.cas.notification.cluster.http;

/**
 * Counters of the cluster notifications, kept by the application's performance pegs.
 */
public interface HTTPNotificationPerfPegs {

    /** A notification was delivered to another node. */
    void pegNotificationSent();

    /** A notification could not be delivered to another node. */
    void pegNotificationSendFailed();

    /** A notification arrived from another node. */
    void pegNotificationReceived();
}
