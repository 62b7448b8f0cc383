/*
 * Receives each ConfigNotificationEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link ConfigNotificationEvent}.
 */
public interface ConfigNotificationEventHandler extends EventHandler {
    void onConfigNotificationEvent(ConfigNotificationEvent event);
}
