/*
 * GWT bus event describing a requested restart. It carries the scope (this node or the cluster,
 * optionally one node), the breadth (all services or the application only), the message to show,
 * and whether the user may put it off. All values are fixed in the constructors. Handlers
 * registered under TYPE receive the event through onRestartEvent and read the values with the
 * getters.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks for a restart after a change that needs one: of this node only or of the cluster (or of one
 * node, when a node address is given), of all services or the application only, right away or
 * with the user's choice to do it later.
 */
public class RestartEvent extends GwtEvent<RestartEventHandler> {
    public static final Type<RestartEventHandler> TYPE = new Type<RestartEventHandler>();

    /** A single service that can be restarted on its own. */
    public enum Service {
        TELPORTAL
    }

    /**
     * True to restart this node only, false for the cluster.
     */
    private final boolean localNodeRestartOnly;
    /**
     * True for all services, false for the application only.
     */
    private final boolean allServices;
    private final String restartMessage;
    /**
     * Address of the one node to restart, or null when no node is singled out.
     */
    private final String nodeAddress;
    /**
     * True when the user may choose to restart later instead of right away.
     */
    private final boolean delayAllowed;
    private final Service service;

    public RestartEvent(final boolean localNodeRestartOnly, final boolean allServices, final String restartMessage) {
        // The short form names no node and allows no delay, so the restart is immediate.
        this(localNodeRestartOnly, allServices, restartMessage, null, false);
    }

    public RestartEvent(final boolean localNodeRestartOnly, final boolean allServices, final String restartMessage,
            final String nodeAddress, final boolean delayAllowed) {
        this.localNodeRestartOnly = localNodeRestartOnly;
        this.allServices = allServices;
        this.restartMessage = restartMessage;
        this.nodeAddress = nodeAddress;
        this.delayAllowed = delayAllowed;
        this.service = null;
    }

    public boolean isLocalNodeRestartOnly() {
        return localNodeRestartOnly;
    }

    public boolean isAllServices() {
        return allServices;
    }

    public String getRestartMessage() {
        return restartMessage;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public boolean isDelayAllowed() {
        return delayAllowed;
    }

    /**
     * @return the single service to restart, or null when the event restarts nodes.
     */
    public Service getService() {
        return service;
    }

    @Override
    public Type<RestartEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final RestartEventHandler handler) {
        handler.onRestartEvent(this);
    }
}
