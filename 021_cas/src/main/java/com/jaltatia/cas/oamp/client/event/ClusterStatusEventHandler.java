package com.jaltatia.cas.oamp.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * An interface for a callback for ClusterStatusDto retrieval.
 */
public interface ClusterStatusEventHandler extends EventHandler {
    /**
     * Invoked from dispatch once for each ClusterStatusEvent fired on a bus where this handler is
     * registered.
     */
    void onRetrievedClusterStatus(ClusterStatusEvent event);
}
