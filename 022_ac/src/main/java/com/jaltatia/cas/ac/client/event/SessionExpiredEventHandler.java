/*
 * Receives each SessionExpiredEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link SessionExpiredEvent}.
 */
public interface SessionExpiredEventHandler extends EventHandler {
    void sessionExpired(SessionExpiredEvent event);
}
