/*
 * Asynchronous GWT counterpart of ServerFaultService; the log location arrives through the
 * callback.
 */
package com.jaltatia.cas.ac.client.server.fault;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ServerFaultServiceAsync
{
    void serverLogLocation(AsyncCallback<String> callback);
}
