/*
 * GWT RPC service at the relative path "serverfaultservice" that returns the server log location
 * string.
 */
package com.jaltatia.cas.ac.client.server.fault;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("serverfaultservice")
public interface ServerFaultService extends RemoteService
{
    String serverLogLocation();
}
