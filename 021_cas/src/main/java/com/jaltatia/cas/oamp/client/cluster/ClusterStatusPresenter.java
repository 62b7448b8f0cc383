package com.jaltatia.cas.oamp.client.cluster;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEvent;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEventHandler;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClusterPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Handles processing of the cluster status GUI.
 */
public class ClusterStatusPresenter extends Presenter implements Reflection, ClusterStatusEventHandler {

    private static final Logger LOGGER = Logger.getLogger(ClusterStatusPresenter.class.getName());
    private ClusterStatusDisplay display;
    /**
     * Holds the latest node list; every properties refresh redraws it, so it must be kept current.
     */
    private List<NodeStatusDto> model;
    private ClusterPropertiesDto properties;
    private CasServiceAsync casReq;
    private static final String NEW_LINE = "\r\n";

    public ClusterStatusPresenter() {
        casReq = GWT.create(CasService.class);
        model = new ArrayList<NodeStatusDto>();
        // placeholder properties shown until the server responds
        properties = new ClusterPropertiesDto("-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
    }

    /**
     * For Unit Tests.
     *
     * @param reqFactory The unit test mock object.
     */
    protected ClusterStatusPresenter(CasRequestFactory reqFactory) {
        casReq = reqFactory.getCasService();
        model = new ArrayList<NodeStatusDto>();
    }

    /**
     * Sets the display and initializes it.
     */
	public void setView(Object v) {
        // Must run before go(), which draws into the display at once.
        display = (ClusterStatusDisplay) v;
        display.initView();
    }

    /**
     * Refreshes the display and retrieves the cluster status and properties.
     */
    @Override
	public void go() {
        // Draws the placeholders and the current list first; the two requests below run
        // independently, their replies may come in either order, and each updates only its own
        // part.
        this.refreshPropertiesDisplay();
        retrieveClusterStatus();
        retrieveClusterProperties();
    }

	@Override
	public boolean okToleave() {
		return true;
	}

	/**
     * Retrieves the Cluster properties from the server.
     */
    private void retrieveClusterProperties() {

        casReq.getClusterProperties(new AdminAsyncCallback<ClusterPropertiesDto>(new AsyncCallback<ClusterPropertiesDto>() {

            // On failure the previous properties, at first the "-" placeholders, stay on screen.
            public void onFailure(Throwable caught) {
                LOGGER.warning("Failed to retrieve cluster status: " + caught.getMessage());
            }

            public void onSuccess(ClusterPropertiesDto prop) {
                LOGGER.info("Get Properties: " + prop.getSeedIpAddress() + " + virtual: " + prop.getVirtualIp());
                properties = prop;
                // This redraw also passes the current model to setNodes, so it shows the latest
                // list received.
                refreshPropertiesDisplay();
            }

        }, true));
    }

    /**
     * Refresh the properties display panel.
     */
    private void refreshPropertiesDisplay() {

    	// fill out the data for the node list
        display.setNodes(model);

        display.setVirtualIp(getFullText(properties.getVirtualIp(), properties.getVirtualFqdn()));
        display.setVirtualIpv6(getFullTextIpv6(properties.getVirtualIpv6(), properties.getVirtualFqdn()));

        display.setSeedNode(getFullText(properties.getSeedIpAddress(), properties.getSeedFqdn()));
        display.setSeedNodeIpv6(getFullTextIpv6(properties.getSeedIpv6Address(), properties.getSeedFqdn()));

        display.setMasterNode(getFullText(properties.getMasterAddress(), properties.getMasterFqdn()));
        display.setBackupNode(getFullText(properties.getBackupAddress(), properties.getBackupFqdn()));

        display.setUtilityServer(getFullText(properties.getUsIpAddress(), properties.getUsFqdn()));
        display.setUtilityServerIpv6(getFullTextIpv6(properties.getUsIpv6Address(), properties.getUsFqdn()));
    }

    /**
     * Retrieves the Cluster status from the server.
     */
    private void retrieveClusterStatus() {

        casReq.getClusterStatus(new AdminAsyncCallback<ClusterStatusDto>(new AsyncCallback<ClusterStatusDto>() {

            public void onFailure(Throwable caught) {
                LOGGER.warning("Failed to retrieve cluster status" + caught.getMessage());
            }

            public void onSuccess(ClusterStatusDto clusterStatus) {
                // Replaced rather than merged, so a later properties refresh redraws this list.
                model = clusterStatus.getNodeStatus();
                display.setNodes(model);
            }

        }, true));
    }

    /*
     * Oamp client handler registration event
     */
    public void setEventBus(HandlerManager eb) {
        // Registers this presenter so ClusterStatusEvent updates reach onRetrievedClusterStatus.
        eb.addHandler(ClusterStatusEvent.TYPE, this);
    }

    /*
     * Set node status list
     */
    public void setModel(Object m) {
        // Unchecked cast: a wrong element type fails only when the view reads the list. The
        // display is not redrawn here.
        this.model = (List<NodeStatusDto>) m;
    }

    /*
     * reset the node status view for callbacks from ClusterStatusEvent
     */
    public void onRetrievedClusterStatus(ClusterStatusEvent event) {

        List<NodeStatusDto> nodes = event.getClusterNodeStatusList();

        // Stored as well as shown, so a later properties refresh does not bring back an older
        // list.
        this.model = nodes;
        display.setNodes(nodes);
    }

    /**
     * Helper method to return formatted string for IPV4 showing address + (fqdn)
     *
     * @param s1 - IPV4 formatted address string
     * @param s2 - FQDN string
     * @return String the combined string with address on one line, fqdn on the second
     */
    private String getFullText(String s1, String s2) {

        // Both empty gives null, which the view shows as "-". Examples: ("a", "f") gives
        // "a\r\n(f)", and ("", "f") gives "(f)".
        if (ClientUtils.isStringNullOrEmpty(s1)) {
            return (ClientUtils.isStringNullOrEmpty(s2)) ? null : "(" + s2 + ")";
        } else {
            return (ClientUtils.isStringNullOrEmpty(s2)) ? s1 : (s1 + NEW_LINE + "(" + s2 + ")");
        }
    }

    /**
     * Helper method to return formatted string for IPV6 showing address + (fqdn), or a "-"
     * when no address is present
     *
     * @param s1 - IPV6 formatted address string
     * @param s2 - FQDN string
     * @return String the combined string with address on one line, fqdn on the second
     */
    private String getFullTextIpv6(String s1, String s2) {
        // Unlike getFullText, an FQDN without an IPv6 address is dropped and "-" returned, so the
        // FQDN shows only next to the IPv4 address.
        if (!ClientUtils.isStringNullOrEmpty(s1)) {
            // IPv6 address was not null, need to append FQDN if not null
            return (ClientUtils.isStringNullOrEmpty(s2)) ? s1 : (s1 + NEW_LINE + "(" + s2 + ")");
        } else {
            // return a '-' if the IPv6 is not present
            return "-";
        }
    }
}
