package com.jaltatia.cas.oamp.client.event;

import com.jaltatia.cas.oamp.common.AppStatus;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Wraps event data for change in app state event.
 */
public class AppStateChangeEvent extends GwtEvent<AppStateChangeEventHandler> {
    /**
     * One Type is shared by all instances, and handlers registered under it receive every
     * AppStateChangeEvent.
     */
    public static final Type<AppStateChangeEventHandler> TYPE = new Type<AppStateChangeEventHandler>();
    private final AppStatus state;

    /**
     * Constructor.
     * 
     * @param state The new app state.
     */
    public AppStateChangeEvent(final AppStatus state) {
        this.state = state;
    }

    /**
     * Calls an event callback (i.e. onAppStateChanged()) based on the
     * current object's type.
     */
    @Override
    protected void dispatch(final AppStateChangeEventHandler handler) {
        handler.onAppStateChanged(this);
    }

    /**
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public GwtEvent.Type<AppStateChangeEventHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * @return The app state carried by this event.
     */
    public AppStatus getClusterNodeStatusList() {
        // Despite its name, this returns the AppStatus given to the constructor, which is null if
        // null was passed.
        return state;
    }

}
