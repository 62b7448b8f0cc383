/*
 * Callback contract for DataRefreshEvent; dispatch calls onNewData with the event itself.
 */
package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.google.gwt.event.shared.EventHandler;

public interface DataRefreshEventHandler extends EventHandler
{

    void onNewData(DataRefreshEvent event);

}
