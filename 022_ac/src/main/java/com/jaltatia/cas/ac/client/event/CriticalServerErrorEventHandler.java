/*
 * Receives each CriticalServerErrorEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link CriticalServerErrorEvent}.
 */
public interface CriticalServerErrorEventHandler extends EventHandler {
    void onCriticalServerErrorEvent(CriticalServerErrorEvent event);
}
