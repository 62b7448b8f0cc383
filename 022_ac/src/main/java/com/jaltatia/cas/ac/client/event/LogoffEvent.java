/*
 * GWT bus event with no data; firing it calls onLogoff on every handler registered under TYPE.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the shell to log the user off.
 */
public class LogoffEvent extends GwtEvent<LogoffEventHandler> {
    public static final Type<LogoffEventHandler> TYPE = new Type<LogoffEventHandler>();

    public LogoffEvent() {
    }

    @Override
    public Type<LogoffEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final LogoffEventHandler handler) {
        handler.onLogoff(this);
    }
}
