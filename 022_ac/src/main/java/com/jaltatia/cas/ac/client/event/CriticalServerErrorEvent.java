/*
 * GWT bus event carrying whether the cluster answers. Handlers register under TYPE and receive it
 * through onCriticalServerErrorEvent.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports whether the cluster answers (true) or not (false).
 */
public class CriticalServerErrorEvent extends GwtEvent<CriticalServerErrorEventHandler> {
    public static final Type<CriticalServerErrorEventHandler> TYPE = new Type<CriticalServerErrorEventHandler>();
    /**
     * Two shared instances cover both states, so senders can fire CLUSTER_ACTIVE or
     * CLUSTER_INACTIVE instead of building an event. The public constructor gives the same flag in
     * a new object.
     */
    public static final CriticalServerErrorEvent CLUSTER_ACTIVE = new CriticalServerErrorEvent(true);
    public static final CriticalServerErrorEvent CLUSTER_INACTIVE = new CriticalServerErrorEvent(false);
    private final boolean clusterActivity;

    public CriticalServerErrorEvent(final boolean clusterActivity) {
        this.clusterActivity = clusterActivity;
    }

    public boolean getClusterActivity() {
        return clusterActivity;
    }

    @Override
    public Type<CriticalServerErrorEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final CriticalServerErrorEventHandler handler) {
        handler.onCriticalServerErrorEvent(this);
    }
}
