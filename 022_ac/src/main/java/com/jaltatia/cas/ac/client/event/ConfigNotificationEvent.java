/*
 * GWT bus event carrying a configuration notice. Handlers register under TYPE and read the notice
 * with getDisplayMessage in onConfigNotificationEvent.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the user to act on a configuration notice (message may hold HTML).
 */
public class ConfigNotificationEvent extends GwtEvent<ConfigNotificationEventHandler> {
    public static final Type<ConfigNotificationEventHandler> TYPE = new Type<ConfigNotificationEventHandler>();
    private final String message;

    public ConfigNotificationEvent(final String message) {
        // Stored unchanged; escaping or rendering any HTML is left to the handler.
        this.message = message;
    }

    public String getDisplayMessage() {
        return message;
    }

    @Override
    public Type<ConfigNotificationEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final ConfigNotificationEventHandler handler) {
        handler.onConfigNotificationEvent(this);
    }
}
