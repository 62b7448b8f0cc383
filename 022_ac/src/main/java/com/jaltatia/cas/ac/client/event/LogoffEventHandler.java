/*
 * Receives each LogoffEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link LogoffEvent}.
 */
public interface LogoffEventHandler extends EventHandler {
    void onLogoff(LogoffEvent event);
}
