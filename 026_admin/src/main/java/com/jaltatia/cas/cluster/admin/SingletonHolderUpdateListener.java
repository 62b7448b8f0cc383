package com.jaltatia.cas.cluster.admin;

/**
 * An interface for singleton update notifications.
 *
 * @see SingletonHolder#addOnUpdateListener(SingletonHolderUpdateListener) SingletonHolder#addOnUpdateListener(SingletonHolderUpdateListener)
 */
public interface SingletonHolderUpdateListener {

    /**
     * A callback from {@link SingletonHolder#setSingletonHolder(boolean) SingletonHolder#setSingletonHolder(boolean)} whenever the singleton
     * flag value is set.
     *
     * @param isSingleton the new value
     */
    void onUpdate(boolean isSingleton);
}
