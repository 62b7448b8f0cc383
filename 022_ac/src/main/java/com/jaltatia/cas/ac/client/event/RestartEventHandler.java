/*
 * Receives each RestartEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link RestartEvent}.
 */
public interface RestartEventHandler extends EventHandler {
    void onRestartEvent(RestartEvent event);
}
