/*
 * Declares the save, cancel and reset click handlers that the view binds to its buttons and
 * forwards to the presenter.
 */
package com.jaltatia.cas.oamp.client.attribute.mapping;

import com.google.gwt.event.dom.client.ClickEvent;

/**
 * Handler for attribute mapping buttons.
 */
public interface AttributeMappingUiHandler {
    
    void saveAttributeMappingButton(ClickEvent event);
    
    void cancelAttributeMappingButton(ClickEvent event);
    
    void resetAttributeMappingButton(ClickEvent event);
}
