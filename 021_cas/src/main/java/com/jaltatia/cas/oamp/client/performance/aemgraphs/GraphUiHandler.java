/*
 * Callback for clicks on the weekend filter checkbox; MessageDataGraph implements it.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

import com.google.gwt.event.dom.client.ClickEvent;

public interface GraphUiHandler {
    void onClickWeekendFilter(ClickEvent event);
}
