/*
 * Polls the server for cluster status on a timer and turns each answer into banner notifications
 * and bus events. start() fetches at once and then repeats at the session refresh interval. Each
 * successful fetch updates banners, stores the node count in SessionProperties and fires a
 * ClusterStatusEvent. A RefreshChangeEvent reschedules the timer and an AppStateChangeEvent forces
 * an extra fetch. The constructor registers only those two event types, so
 * onRetrievedClusterStatus runs only if other code registers this object for ClusterStatusEvent.
 */
package com.jaltatia.cas.oamp.client.monitor;

import com.jaltatia.cas.ac.client.event.CriticalServerErrorEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEventHandler;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.common.ExpiredCertDetails;
import com.jaltatia.cas.oamp.client.event.AppStateChangeEvent;
import com.jaltatia.cas.oamp.client.event.AppStateChangeEventHandler;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEvent;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEventHandler;
import com.jaltatia.cas.oamp.client.messages.AppMgmtMessages;
import com.jaltatia.cas.oamp.client.messages.ClusterMessages;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.logging.Logger;

public class ClusterStatusMonitor implements RefreshChangeEventHandler, ClusterStatusEventHandler, AppStateChangeEventHandler {

	private static final Logger	LOGGER = Logger.getLogger(ClusterStatusMonitor.class.getName());

	private Timer		   refreshTimer;
	private CasServiceAsync casReq;
	/**
	 * Read once at construction. Later interval changes go straight to the timer and never update
	 * this field.
	 */
	private int			   resfreshMs = SessionProperties.getDataRefreshInterval();
	private HandlerManager eventBus;

	/**
	 * Handlers are registered here, but refreshTimer stays null until start(), so start() must run
	 * before any RefreshChangeEvent is fired.
	 */
	public ClusterStatusMonitor(CasServiceAsync req, HandlerManager eventBus) {
		this.casReq = req;
		this.eventBus = eventBus;
		eventBus.addHandler(RefreshChangeEvent.TYPE, this);
		eventBus.addHandler(AppStateChangeEvent.TYPE, this);
	}

	public void start() {
		refreshTimer = new Timer() {
			@Override
			public void run() {
				retrieveClusterStatus();
			}
		};
		// Calling run() directly gives an immediate first fetch instead of waiting one full
		// interval.
		refreshTimer.run();
		refreshTimer.scheduleRepeating(resfreshMs);
	}

	protected void retrieveClusterStatus() {
		//Skip the request while CAS is restarting
		if (!SessionProperties.isRestartInProgress()) {
			// onFailure is empty, so a failed poll leaves earlier banners and the stored node
			// count unchanged until a later success.
			casReq.getClusterStatus(new AsyncCallback<ClusterStatusDto>() {
	
				@Override
				public void onFailure(Throwable caught) {
				}
	
				@Override
				public void onSuccess(ClusterStatusDto clusterStatus) {
					updateNotifications(clusterStatus);
	
					SessionProperties.setClusterNodeSize(clusterStatus.getNodeStatus().size());
	
					eventBus.fireEvent(new ClusterStatusEvent(clusterStatus));
	
				}
	
			});
		}
	}

	/**
	 * Per-node checks happen only for an OK cluster status. Any other status shows the
	 * failed-cluster banner and fires CLUSTER_INACTIVE instead.
	 */
	private void updateNotifications(ClusterStatusDto clusterStatus) {
		boolean nodeDown = false;
		int svcEnabled = 0;

		if(clusterStatus.getClusterStatus().equals(ClusterStatusDto.Status.OK)){
			eventBus.fireEvent(CriticalServerErrorEvent.CLUSTER_ACTIVE);

			//Cluster state is good, check servers
			List<NodeStatusDto> ns = clusterStatus.getNodeStatus();
			for (NodeStatusDto node : ns) {
				if (node.getStatus() == NodeStatusDto.Status.TROUBLE) {
					nodeDown = true;
				}
				if(node.isServiceEnabled()){
					svcEnabled++;
				}
			}
			if (nodeDown) {
				MainAppController.getInstance().addErrorNotification(ClusterStatusMonitor.class.getName(), ClusterMessages.INSTANCE.nodeDownNotification(), true);
			} else {
				MainAppController.getInstance().clearNotification(ClusterStatusMonitor.class.getName());
			}			
			// Example: 3 nodes with 1 enabled give a partial banner for 2. With 0 enabled, the
			// info banner is added and then the partial banner for 3 as well, because no else
			// separates them.
			if(svcEnabled != ns.size()) {
				if(svcEnabled == 0) {
					//special message in that no services are enabled
					MainAppController.getInstance().addInfoNotification(ClusterStatusMonitor.class.getName(), AppMgmtMessages.INSTANCE.bannerServiceDisabled(), true, false);
				}
				MainAppController.getInstance().addErrorNotification(ClusterStatusMonitor.class.getName(),
								AppMgmtMessages.INSTANCE.bannerPartialServiceDisabled(ns.size()-svcEnabled), true);
			}
		} else {
			MainAppController.getInstance().addErrorNotification(ClusterStatusMonitor.class.getName(), AppMgmtMessages.INSTANCE.bannerClusterStateFailed(), true);
			eventBus.fireEvent(CriticalServerErrorEvent.CLUSTER_INACTIVE);
		}
		//Expired certificate details
		if(clusterStatus.getExpiredCertDetails() != null && !clusterStatus.getExpiredCertDetails().isEmpty()) {
			String expiryStatus="";
			// Statuses are compared case-insensitively, and the first expired entry ends the loop.
			// Any expired entry yields "expired .", while a list with none yields "about to expire
			// .".
			for(ExpiredCertDetails certDetails : clusterStatus.getExpiredCertDetails()) {
				//if any of the certificate has expired then show the message at high priority 
				if(certDetails.getExpiryStatus().equalsIgnoreCase("expired")) {
					expiryStatus ="expired .";
					break;	
				}
				expiryStatus ="about to expire .";
				
			}
			String errorString = "Identity Certificate(s) are  "+expiryStatus + " Please refer Security Settings -> Certificate Management -> Identity Certificates page for more information.";
			MainAppController.getInstance().addErrorNotification(ClusterStatusMonitor.class.getName(), errorString, true);
			
		}
	}

	@Override
	public void onRefreshIntervalChanged(RefreshChangeEvent event) {
		// Cancelling first stops the old schedule from firing alongside the new interval.
		refreshTimer.cancel();
		refreshTimer.scheduleRepeating(event.getRefreshInterval());
	}

	@Override
	public void onRetrievedClusterStatus(ClusterStatusEvent event) {
		updateNotifications(event.getClusterStatus());
	}

	/**
	 * Method called when app state is changed, we must refresh the cluster status, eg, if a server
	 * is stopped/started
	 */
	@Override
	public void onAppStateChanged(AppStateChangeEvent event) {
		// Fetches straight away instead of waiting for the next tick, so status after a server
		// stop or start appears promptly.
		LOGGER.info("AppStateChanged, refreshClusterStatus");
		retrieveClusterStatus();
	}
}
