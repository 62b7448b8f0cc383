/*
 * GWT bus event with no data that reports user activity. Handlers registered under TYPE receive it
 * through onSessionActivity.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports user activity that keeps the session alive.
 */
public class SessionActivityEvent extends GwtEvent<SessionActivityEventHandler> {
    public static final Type<SessionActivityEventHandler> TYPE = new Type<SessionActivityEventHandler>();
    /**
     * Shared instance usable for any activity, since the event carries no data; clickable info
     * messages fire it.
     */
    public static final SessionActivityEvent DEFAULT_ACTIVITY = new SessionActivityEvent();

    public SessionActivityEvent() {
    }

    @Override
    public Type<SessionActivityEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final SessionActivityEventHandler handler) {
        handler.onSessionActivity(this);
    }
}
