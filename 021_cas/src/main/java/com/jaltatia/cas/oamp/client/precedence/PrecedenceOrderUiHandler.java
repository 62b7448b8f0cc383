/*
 * Click callbacks for a view's reset, cancel and save buttons.
 */
package com.jaltatia.cas.oamp.client.precedence;

import com.google.gwt.event.dom.client.ClickEvent;

public interface PrecedenceOrderUiHandler
{
    void resetButton(ClickEvent event);

    void cancelButton(ClickEvent event);

    void saveButton(ClickEvent event);

}
