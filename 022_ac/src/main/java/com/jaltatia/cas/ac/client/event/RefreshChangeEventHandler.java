/*
 * Receives each RefreshChangeEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link RefreshChangeEvent}.
 */
public interface RefreshChangeEventHandler extends EventHandler {
    void onRefreshIntervalChanged(RefreshChangeEvent event);
}
