/*
 * Receives each NavEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link NavEvent}.
 */
public interface NavEventHandler extends EventHandler {
    void onNavClick(NavEvent event);
}
