/*
 * GWT bus event carrying a polling interval to handlers registered under TYPE, through
 * onRefreshIntervalChanged.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports a new polling interval in milliseconds.
 */
public class RefreshChangeEvent extends GwtEvent<RefreshChangeEventHandler> {
    public static final Type<RefreshChangeEventHandler> TYPE = new Type<RefreshChangeEventHandler>();
    private final int refreshInterval;

    public RefreshChangeEvent(final int refreshInterval) {
        // Stored as given; zero or negative values are not checked here.
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    @Override
    public Type<RefreshChangeEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final RefreshChangeEventHandler handler) {
        handler.onRefreshIntervalChanged(this);
    }
}
