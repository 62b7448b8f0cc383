package com.jaltatia.cas.oamp.client.event;

import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.event.shared.GwtEvent;

import java.util.List;

/**
 * Wraps event data for ClusterStatusDto retrieval.
 */
public class ClusterStatusEvent extends GwtEvent<ClusterStatusEventHandler> {
    /**
     * One Type is shared by all instances, and handlers registered under it receive every
     * ClusterStatusEvent.
     */
    public static final Type<ClusterStatusEventHandler> TYPE = new Type<ClusterStatusEventHandler>();
    /**
     * May be null. getClusterNodeStatusList guards against that, but getClusterStatus returns it
     * unchanged.
     */
    private final ClusterStatusDto clusterStatus;

    /**
     * Constructor.
     * 
     * @param clusterStatus Cluster status dto
     */
    public ClusterStatusEvent(final ClusterStatusDto clusterStatus) {
        this.clusterStatus = clusterStatus;
    }

    /**
     * Calls an event callback (i.e. onRetrievedClusterStatus()) based on the
     * current object's type.
     */
    @Override
    protected void dispatch(final ClusterStatusEventHandler handler) {
        handler.onRetrievedClusterStatus(this);
    }

    /**
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public GwtEvent.Type<ClusterStatusEventHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * @return Gets the list of NodeStatusDtos, or null if there is no cluster status.
     */
    public List<NodeStatusDto> getClusterNodeStatusList() {
        // A null DTO yields null rather than an empty list, so callers must check for null.
        return clusterStatus == null ? null : clusterStatus.getNodeStatus();
    }

    /**
     * @return The ClusterStatusDto.
     */
    public ClusterStatusDto getClusterStatus() {
        return clusterStatus;
    }
}
