package com.jaltatia.cas.oamp.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * An interface for a directory selection event handler.
 */
public interface DirectorySelectionEventHandler extends EventHandler {
    /**
     * Invoked from dispatch once for each DirectorySelectionEvent fired.
     */
    void onModifyAttributesButtonClicked(DirectorySelectionEvent event);
}
