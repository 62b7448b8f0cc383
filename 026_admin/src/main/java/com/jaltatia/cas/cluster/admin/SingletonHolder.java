package com.jaltatia.cas.cluster.admin;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps a boolean flag of the singleton state of a node, and allows listeners to subscribe for
 * changes to this flag.
 */
public class SingletonHolder {

    private final AtomicBoolean singletonFlag = new AtomicBoolean(false);
    /**
     * Copy-on-write lets setSingletonHolder iterate without a lock while listeners are added or
     * removed. Each notification goes to a snapshot of the listeners.
     */
    private final CopyOnWriteArrayList<SingletonHolderUpdateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Sets the singleton flag to a new value, and notifies all update listeners of the change.
     *
     * @param isSingleton the new singleton value.
     */
    public void setSingletonHolder(boolean isSingleton) {
        // The flag is set before listeners are notified, so a listener that calls isSingleton sees
        // the new value. Listeners are called on every set, even when the value did not change.
        singletonFlag.set(isSingleton);
        listeners.forEach(listener -> listener.onUpdate(isSingleton));
    }

    /**
     * Returns the singleton status of the node.
     *
     * @return the singleton status of the associated node; A value of <code>true</code> means that this node is
     * a singleton node.
     */
    public boolean isSingleton() {
        return singletonFlag.get();
    }

    /**
     * Adds a new update listener to the list of listeners for this singleton holder instance.
     *
     * @param listener the new listener to be notified
     */
    synchronized public void addOnUpdateListener(SingletonHolderUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an existing update listener from the list of listeners for this singleton holder
     * instance. If the listener does not exist, calling this method will result in a no-op.
     *
     * @param listener the listener to be removed
     */
    synchronized public void removeOnUpdateListener(SingletonHolderUpdateListener listener) {
        listeners.remove(listener);
    }
}
