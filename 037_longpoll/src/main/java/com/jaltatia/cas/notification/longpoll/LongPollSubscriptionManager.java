package com.jaltatia.cas.notification.longpoll;

/**
 * Interface that should be implemented by classes that can do subscriptions.
 * 
 */
public interface LongPollSubscriptionManager {
    /**
     * Method for sending a subscription.
     * 
     * @param whatToSubscribeTo The key to subscribe to
     * @param seconds The amount of time
     * @throws LongPollResourceException Exception in the case of an issue that may have been encountered.
     */
    public void subscribe(String whatToSubscribeTo, int seconds) throws LongPollResourceException;
}
