package com.jaltatia.cas.notification.longpoll;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that allows a publish and subscribe mechanism keyed by a notification identifier. When the entity behind the identifier
 * changes, this class allows the system to notify a group of {@link RequestNotifier} waiting for such updates.
 * 
 */
public class Notifiable {
    /**
     * The notification identifier of the notifiable. This functions as a unique query-able ID for what tasks are waiting.
     */
    private final String notificationIdentifier;

    /**
     * The collection of notifiers waiting to be executed (run)
     */
    private List<RequestNotifier> requestNotifiers = new LinkedList<RequestNotifier>();

    /**
     * Constructs a notifiable for the given identifier.
     * 
     * @param notificationIdentifier
     */
    protected Notifiable(String notificationIdentifier) {
        this.notificationIdentifier = notificationIdentifier;
    }

    /**
     * Gets the notificationIdentifier.
     * 
     * @return A string representing the notification ID
     */
    protected String getNotificationIdentifier() {
        return notificationIdentifier;
    }

    /**
     * This is the method to add a request notifier.
     * 
     * @param notifier The notifier to add
     * 
     */
    public synchronized void addNotifier(RequestNotifier notifier) {
        this.requestNotifiers.add(notifier);
    }

    /**
     * Method for removing a particular notifier.
     * 
     * @param notifier The notifier to remove
     * @return Whether it was removed
     */
    protected synchronized boolean removeNotifier(RequestNotifier notifier) {
        // Only the first removal of a notifier returns true, and callers use that result to decide
        // which thread may respond. A notifier that was added twice needs two removals.
        return requestNotifiers.remove(notifier);
    }

    /**
     * Method for retrieving and resetting the notification list.
     * 
     * @return The list of notifiers that were in the list
     */
    protected synchronized List<RequestNotifier> getAndResetNotifierList() {
        // The whole old list is handed out and a new one put in its place. Notifiers added after
        // this call wait for the next batch instead of joining this one.
        List<RequestNotifier> executorList = this.requestNotifiers;
        this.requestNotifiers = new LinkedList<RequestNotifier>();
        return executorList;
    }

    /**
     * Method for cloning list of notifiers.
     * 
     * @return A copy of the list of notifiers
     */
    protected synchronized List<RequestNotifier> cloneNotifierList() {
        // The copy is made under the lock, so callers can iterate it freely while other threads
        // add or remove notifiers.
        return new ArrayList<RequestNotifier>(this.requestNotifiers);
    }

    /**
     * Method to get the size of the list of notifiers.
     * 
     * @return The size of the list
     */
    protected synchronized int getNotifierListSize() {
        return this.requestNotifiers.size();
    }
}
