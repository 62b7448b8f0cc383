/*
 * Receives each StatusEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link StatusEvent}.
 */
public interface StatusEventHandler extends EventHandler {
    void onStatus(StatusEvent event);
}
