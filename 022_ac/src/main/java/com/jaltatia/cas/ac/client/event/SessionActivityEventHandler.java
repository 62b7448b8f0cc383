/*
 * Receives each SessionActivityEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link SessionActivityEvent}.
 */
public interface SessionActivityEventHandler extends EventHandler {
    void onSessionActivity(SessionActivityEvent event);
}
