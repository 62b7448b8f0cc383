/*
 * GWT bus event carrying a busy flag from a screen to the shell. Handlers register under TYPE and
 * receive it through onBusy.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells the shell that a screen is busy (true) or done (false).
 */
public class BusyEvent extends GwtEvent<BusyEventHandler> {
    public static final Type<BusyEventHandler> TYPE = new Type<BusyEventHandler>();
    /**
     * Shared instance for ending a busy state, so callers need not build one each time.
     */
    public static final BusyEvent CLEAR_BUSY = new BusyEvent(false);
    private final boolean state;

    public BusyEvent(final boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    @Override
    public Type<BusyEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final BusyEventHandler handler) {
        handler.onBusy(this);
    }
}
