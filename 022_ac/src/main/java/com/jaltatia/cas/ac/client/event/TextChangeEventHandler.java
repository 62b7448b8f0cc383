/*
 * Receives each TextChangeEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link TextChangeEvent}.
 */
public interface TextChangeEventHandler extends EventHandler {
    void onTextChange(TextChangeEvent event);
}
