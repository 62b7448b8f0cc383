/*
 * Renders the cluster status screen: a cell table of nodes fed by a list data provider, plus
 * labels for the cluster's virtual, seed, master, backup and utility server addresses. initView
 * must run before any other method, because it builds the widget tree from the UiBinder template,
 * binds the @UiField widgets, attaches the table to the provider and adds the columns, and every
 * setter here uses those widgets. setNodes replaces the provider's contents, and each column
 * derives its text, icon or style from a NodeStatusDto when the table renders. Clicking the
 * virtual IP label, or a singleton cell that shows yes, opens an auto-hiding popup with
 * explanatory text.
 */
package com.jaltatia.cas.oamp.client.cluster;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.CasAdminApp;
import com.jaltatia.cas.oamp.client.messages.ClusterMessages;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ClickableTextCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class to display the cluster status GUI.
 */
public class ClusterStatusView extends Composite implements ClusterStatusDisplay, Reflection {

    private static final Logger LOGGER = Logger.getLogger(ClusterStatusView.class.getName());
    /**
     * Widths are in em units and are applied in initColumns; the icon and service status columns
     * get no explicit width.
     */
    private static final double ADDRESS_COL_WIDTH = 25;
    private static final double STATUS_COL_WIDTH = 15;
    private static final double SINGLETON_COL_WIDTH = 15;

    @UiTemplate("ClusterStatusView.ui.xml")
    interface ClusterStatusViewUiBinder extends UiBinder<Widget, ClusterStatusView> {
    }

    /**
     * Set only by createAndBindUi in initView; these fields are null before that call.
     */
    @UiField protected CellTable<NodeStatusDto> nodeList;
    @UiField protected CaptionPanel border;
    @UiField protected Label seedNode;
    @UiField protected Label seedNodeIpv6;
    @UiField protected Label virtualIp;
    @UiField protected Label virtualIpv6;

    @UiField protected Label masterNode;
    @UiField protected Label backupNode;
    @UiField protected Label usVirtualIp;
    @UiField protected Label usVirtualIpv6;

    /**
     * Holds the rows that nodeList shows; once the table is registered, changes to getList() are
     * pushed to it.
     */
    private final ListDataProvider<NodeStatusDto> dataProvider = new ListDataProvider<NodeStatusDto>();

    /**
     * Binds the UI and adds the main table as a data display.
     */
    public void initView() {
        final ClusterStatusViewUiBinder uiBinder = GWT.create(ClusterStatusViewUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));

        // Registers the table with the provider so that later edits to the provider's list redraw
        // it.
        dataProvider.addDataDisplay(nodeList);
        initColumns();

        // For users who are not admins, the widgets inside the border caption panel are passed to
        // ClientUtils.disableWidgets.
        if (!AdminApp.isAdmin()) {
            ClientUtils.disableWidgets(border.iterator());
        }
    }

    /**
     * Return the list of node objects that are selected.
     *
     * @return   A list of all selected nodes.
     */
    public List<NodeStatusDto> getSelectedNodes() {

        // Walks the whole provider list rather than the visible page and asks the table's
        // selection model about each node, so the result keeps table order and is empty when
        // nothing is selected.
        List<NodeStatusDto> selectedNodes = new ArrayList<NodeStatusDto>();

        for (int i = 0; i < dataProvider.getList().size(); i++) {
            if (nodeList.getSelectionModel().isSelected(dataProvider.getList().get(i))) {
                selectedNodes.add(dataProvider.getList().get(i));
            }
        }
        LOGGER.info("Num selected: " + selectedNodes.size());
        return selectedNodes;
    }

    /**
     * Add the columns for the main table display.
     */
    private void initColumns() {
        AddressColumn address = new AddressColumn();
        ServiceStatusColumn service = new ServiceStatusColumn();
        StatusColumn status = new StatusColumn();
        // ImageResourceCell draws the ImageResource that StatusImgColumn returns for each row.
        StatusImgColumn img = new StatusImgColumn(new ImageResourceCell());
        // A ClickableTextCell calls its column's field updater on click, which is how the
        // singleton popup is reached.
        SingletonServiceColumn isRunningSingletons = new SingletonServiceColumn(new ClickableTextCell());
        isRunningSingletons.setFieldUpdater(getFieldUpdater());

        // The order of these addColumn calls sets the table's left-to-right order: address, icon,
        // status, service status, singletons.
        nodeList.addColumn(address, ClusterMessages.INSTANCE.nodeAddress());
        nodeList.addColumn(img, "");
        nodeList.addColumn(status, ClusterMessages.INSTANCE.nodeStatus());
        nodeList.addColumn(service, "Service Status");
        nodeList.addColumn(isRunningSingletons, "Singleton Services");


        nodeList.setColumnWidth(address, ADDRESS_COL_WIDTH, Style.Unit.EM);
        nodeList.setColumnWidth(status, STATUS_COL_WIDTH, Style.Unit.EM);
        nodeList.setColumnWidth(isRunningSingletons, SINGLETON_COL_WIDTH, Style.Unit.EM);

    }


    /**
     * Shows the localized yes for nodes running a singleton service and an empty string otherwise;
     * only the yes cells get the help style.
     */
    private static class SingletonServiceColumn extends Column<NodeStatusDto, String> {

        public SingletonServiceColumn(ClickableTextCell cell) {
            super(cell);
        }

        @Override
        public String getValue(NodeStatusDto node) {

            if (node.isRunningSingleService()) {
                return AdminCoreMessages.INSTANCE.yes();
            }

            return "";
        }

        @Override
        public String getCellStyleNames(Cell.Context context, NodeStatusDto node) {

            if (node.isRunningSingleService()) {
                return GeneralResources.INSTANCE.commonCss().helpStyle();
            }

            // Returning null adds no extra style class to the cell.
            return null;
        }
    }

    /**
     * Cells with empty text still fire this updater when clicked, so the isRunningSingleService
     * check keeps them from opening a popup.
     */
    private FieldUpdater<NodeStatusDto, String> getFieldUpdater() {

        return new FieldUpdater<NodeStatusDto, String>() {

            public void update(int index, NodeStatusDto node, String value) {

                if (node.isRunningSingleService()) {
                    // A new popup is built on each click; the true argument makes it hide when the
                    // user clicks outside it.
                    PopupPanel singletonInfo = new PopupPanel(true);
                    HorizontalPanel textPanel = new HorizontalPanel();

                    textPanel.setWidth("55.0em");


                    // The true argument turns on word wrap, so the text wraps inside the fixed
                    // 55em panel.
                    Label singletonText = new Label(ClusterMessages.INSTANCE.singleNodeDescription(), true);

                    textPanel.add(singletonText);

                    singletonInfo.setWidget(textPanel);

                    // The popup is positioned relative to the whole table, not the clicked cell.
                    singletonInfo.showRelativeTo(nodeList);

                }

            }
        };
    }

    /**
     * Column to hold the address of the node
     */
    private static class AddressColumn extends TextColumn<NodeStatusDto> {


        @Override
        public String getValue(NodeStatusDto data) {
            return data.getAddress();
        }

    }

    /**
     * Column to hold the service status of the node
     */
    private static class ServiceStatusColumn extends TextColumn<NodeStatusDto> {

        @Override
        public String getValue(NodeStatusDto data) {
            // isServiceEnabled returns a Boolean that may be null; it is checked first because
            // unboxing null in the ternary below would throw a NullPointerException.
            if (data.isServiceEnabled() == null) {
                return "Unknown";
            } else {
                return (data.isServiceEnabled()) ? "Service Started" : "Service Stopped";
            }
        }
    }

    /**
     * Column to hold the status of the node
     */
    private static class StatusColumn extends TextColumn<NodeStatusDto> {

        @Override
        public String getValue(NodeStatusDto node) {

            // Any status other than OK, including null, is shown as down.
            if (node.getStatus() == NodeStatusDto.Status.OK) {
                return ClusterMessages.INSTANCE.statusActive();
            } else {
                return ClusterMessages.INSTANCE.statusDown();
            }
        }
    }

    /**
     * Column to hold the image icon of the node
     */
    private static class StatusImgColumn extends Column<NodeStatusDto, ImageResource> {

        public StatusImgColumn(Cell<ImageResource> cell) {
            super(cell);
        }

        @Override
        public ImageResource getValue(NodeStatusDto node) {

            // For example, status OK with service enabled true gives the green check; OK with
            // enabled false or null gives the warning icon, since Boolean.TRUE.equals(null) is
            // false; any other status gives the error icon.
            if (node.getStatus() == NodeStatusDto.Status.OK) {

                if (Boolean.TRUE.equals(node.isServiceEnabled())) {
                    return GeneralResources.INSTANCE.greenCheckmark();
                } else {
                    return GeneralResources.INSTANCE.warnIconSmall();
                }
            } else {
                return GeneralResources.INSTANCE.errorIconSmall();
            }
        }
    }

    /*
     * Reset the model with a new list of data
     * @see com.jaltatia.cas.oamp.client.cluster.ClusterStatusDisplay#setNodes(java.util.List)
     */
    public void setNodes(List<NodeStatusDto> model) {
        LOGGER.fine("settingNodes");
        // Clears and refills the provider's own list instead of replacing it, so the table stays
        // attached to the same list; model must not be null or the loop throws.
        dataProvider.getList().clear();
        for (NodeStatusDto node : model) {
            dataProvider.getList().add(node);
        }
        // The page size matches the node count so every node shows on one page; for example, 7
        // nodes give a page size of 7.
        nodeList.setPageSize(model.size());
    }

    /*
     * Sets the virtual ip address of the cluster.
     */
    public void setVirtualIp(String virtualIpAddress) {

        // A null or empty address shows "-" and removes the help style, so the label is only
        // styled as help text while an address is shown.
        if (!ClientUtils.isStringNullOrEmpty(virtualIpAddress)) {
            this.virtualIp.setText(virtualIpAddress);
            this.virtualIp.addStyleName(GeneralResources.INSTANCE.commonCss().helpStyle());
        } else {
            this.virtualIp.setText("-");
            this.virtualIp.removeStyleName(GeneralResources.INSTANCE.commonCss().helpStyle());
        }
    }

    /*
     * Sets the virtual IPv6 address of the cluster.
     */
    public void setVirtualIpv6(String virtualIpv6Address) {

        // Same rule as setVirtualIp for the IPv6 label; the presenter's IPv6 formatter already
        // sends "-" when no address exists.
        if (!ClientUtils.isStringNullOrEmpty(virtualIpv6Address)) {
            this.virtualIpv6.setText(virtualIpv6Address);
            this.virtualIpv6.addStyleName(GeneralResources.INSTANCE.commonCss().helpStyle());
        } else {
            this.virtualIpv6.setText("-");
            this.virtualIpv6.removeStyleName(GeneralResources.INSTANCE.commonCss().helpStyle());
        }
    }

    /*
     * Sets the address of the seed node for the cluster.
     */
    public void setSeedNode(String seedIpAddress) {

        // The seed, master, backup and utility server setters only replace null or empty text with
        // "-" and change no styles.
        this.seedNode.setText(ClientUtils.isStringNullOrEmpty(seedIpAddress) ? "-" : seedIpAddress);

    }

    /*
     * Sets the IPv6 address of the seed node for the cluster.
     */
    public void setSeedNodeIpv6(String seedIpv6Address) {

        this.seedNodeIpv6.setText(ClientUtils.isStringNullOrEmpty(seedIpv6Address) ? "-" : seedIpv6Address);

    }

    @Override
    public void setMasterNode(String masterNode) {
        this.masterNode.setText(ClientUtils.isStringNullOrEmpty(masterNode) ? "-" : masterNode);
    }

    @Override
    public void setBackupNode(String backupNode) {
        this.backupNode.setText(ClientUtils.isStringNullOrEmpty(backupNode) ? "-" : backupNode);
    }

    @Override
    public void setUtilityServer(String utilityServer) {
        this.usVirtualIp.setText(ClientUtils.isStringNullOrEmpty(utilityServer) ? "-" : utilityServer);
    }

    @Override
    public void setUtilityServerIpv6(String utilityServerIpv6) {
        this.usVirtualIpv6.setText(ClientUtils.isStringNullOrEmpty(utilityServerIpv6) ? "-" : utilityServerIpv6);
    }

    /**
     * Virtual IP info click
     */
    @UiHandler({"virtualIp"})
    public void virtualIpClick(ClickEvent event) {

        // Built on each click and auto-hiding; the message takes CasAdminApp.applicationName as
        // its argument and the popup is anchored to the virtual IP label.
        PopupPanel singletonInfo = new PopupPanel(true);
        HorizontalPanel textPanel = new HorizontalPanel();

        Label singletonText = new Label(ClusterMessages.INSTANCE.loadBalancerToolTip(CasAdminApp.applicationName), true);

        textPanel.add(singletonText);

        singletonInfo.setWidget(textPanel);

        singletonInfo.showRelativeTo(virtualIp);

    }

}
