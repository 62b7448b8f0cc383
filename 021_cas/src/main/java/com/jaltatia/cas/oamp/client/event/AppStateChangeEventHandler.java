package com.jaltatia.cas.oamp.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * An interface for a callback for change in app state event.
 */
public interface AppStateChangeEventHandler extends EventHandler {
    /**
     * Invoked from dispatch once for each AppStateChangeEvent fired on a bus where this handler is
     * registered.
     */
    void onAppStateChanged(AppStateChangeEvent event);
}
