/*
 * Receives each BusyEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link BusyEvent}.
 */
public interface BusyEventHandler extends EventHandler {
    void onBusy(BusyEvent event);
}
