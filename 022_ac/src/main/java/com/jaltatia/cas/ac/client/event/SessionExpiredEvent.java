/*
 * GWT bus event with no data. Handlers registered under TYPE receive it through sessionExpired.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports that the server session has expired.
 */
public class SessionExpiredEvent extends GwtEvent<SessionExpiredEventHandler> {
    public static final Type<SessionExpiredEventHandler> TYPE = new Type<SessionExpiredEventHandler>();
    /**
     * Shared instance usable for every expiry, since the event carries no data.
     */
    public static final SessionExpiredEvent SESSION_EXPIRED = new SessionExpiredEvent();

    public SessionExpiredEvent() {
    }

    @Override
    public Type<SessionExpiredEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final SessionExpiredEventHandler handler) {
        handler.sessionExpired(this);
    }
}
