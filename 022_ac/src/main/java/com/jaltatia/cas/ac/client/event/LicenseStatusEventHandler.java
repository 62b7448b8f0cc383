/*
 * Receives each LicenseStatusEvent fired on the event bus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Callback for {@link LicenseStatusEvent}.
 */
public interface LicenseStatusEventHandler extends EventHandler {
    void onLicenseStatusChanged(LicenseStatusEvent event);
}
