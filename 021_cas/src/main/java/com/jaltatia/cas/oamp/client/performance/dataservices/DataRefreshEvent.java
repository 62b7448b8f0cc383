/*
 * A GWT event that carries no data; dispatch hands the event itself to the handler's onNewData,
 * and the shared TYPE is the key handlers register under.
 */
package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.google.gwt.event.shared.GwtEvent;

public class DataRefreshEvent extends GwtEvent<DataRefreshEventHandler>
{

    public static final GwtEvent.Type<DataRefreshEventHandler> TYPE = new GwtEvent.Type<DataRefreshEventHandler>();

    @Override
    protected void dispatch(DataRefreshEventHandler handler)
    {
       handler.onNewData(this);
    }

    @Override
    public Type<DataRefreshEventHandler> getAssociatedType()
    {
        return TYPE;
    }

}
