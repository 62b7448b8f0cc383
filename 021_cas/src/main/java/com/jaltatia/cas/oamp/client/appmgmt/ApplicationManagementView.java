/*
 * Builds the GWT application-management screen and passes user actions to an
 * ApplicationManagementPresenter, which pushes state back through the setters. initView must run
 * before anything else touches the widgets, since it binds the UiBinder template and fills every
 * @UiField. It also names the check box after the current application context, locks both property
 * panels for non-admin users and sets up the node table. The check box, Start and Stop handlers
 * forward to the presenter only once setPresenter has supplied one. The node table reads from
 * dataProvider, which setNodes refills.
 */
package com.jaltatia.cas.oamp.client.appmgmt;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.oamp.client.messages.AppMgmtMessages;
import com.jaltatia.cas.oamp.common.AppStatus;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.List;

/**
 * Acts as its own widget by extending Composite; the widget tree only exists after initView calls
 * initWidget.
 */
public class ApplicationManagementView extends Composite implements
        ApplicationManagementDisplay, Reflection {

    interface ApplicationManagementUiBinder extends
            UiBinder<Widget, ApplicationManagementView> {
    }

    @UiField
    protected PushButton stopButton;

    @UiField
    protected PushButton startButton;

    @UiField
    protected CheckBox webAppCheckBox;

    @UiField
    protected Label appStatusLabel;

    @UiField
    protected HTML descriptionArea;

    @UiField
    protected Image infoImg;

    @UiField
    protected CaptionPanel border;

    @UiField
    protected NumberEntryTextBox adminSessionTimeoutBox;

    @UiField
    protected NumberEntryTextBox appSessionTimeoutBox;

    @UiField
    protected NumberEntryTextBox maxConcurrentSessionsBox;

    @UiField
    protected NumberEntryTextBox concurrentSessionsPerUserBox;

    @UiField
    protected PushButton savePropButton;

    @UiField
    protected PushButton cancelPropButton;

    @UiField
    protected CaptionPanel appPropPanel;

    @UiField
    protected Label appPropDescription;

    @UiField
    protected CellTable<NodeStatusDto> nodeList;

    /**
     * Backs the nodeList table; once initView attaches it, changes to its list are shown in the
     * table.
     */
    protected final ListDataProvider<NodeStatusDto> dataProvider = new ListDataProvider<NodeStatusDto>();

    /**
     * Width in EM units shared by the address column and the download-button column.
     */
    private static final double ADDRESS_COL_WIDTH = 25.0;

    /**
     * Stays null until setPresenter is called; the node table's download buttons and the UiHandler
     * methods call through it.
     */
    private ApplicationManagementPresenter presenter;

    @Override
    public Widget asWidget() {
        return this;
    }

    /**
     * Builds the template, then changes the widgets it produced, so the statements below must stay
     * after initWidget.
     */
    @Override
    public void initView() {
        // Initialize the UiBinder before using it
        ApplicationManagementUiBinder uiBinder = GWT
                .create(ApplicationManagementUiBinder.class);

        // createAndBindUi fills every @UiField field; until this runs those fields are null and
        // the setters below would fail.
        initWidget(uiBinder.createAndBindUi(this));

        // Set app name to display per application context
        Applications app = Applications.getByLongName(MainAppController
                .getApplicationName());

        String appNameString;
        // Chooses the check box caption from the current application. CSA also hides the border
        // panel and replaces the property description with a warning styled at 14px with 1em left
        // padding. Any other value gets a generic caption.
        switch (app) {
        case AADS:
            appNameString = "Device Services";
            break;
        case AMM:
            appNameString = "Multimedia Messaging Services";
            break;
        case CSA:
            appNameString = "AHCG Services";
            border.setVisible(false);
            appPropDescription.setText(AppMgmtMessages.INSTANCE
                    .warningAppPropMessage());
            appPropDescription.getElement().getStyle()
                    .setFontSize(14.0, Style.Unit.PX);
            appPropDescription.getElement().getStyle()
                    .setPaddingLeft(1f, Style.Unit.EM);
            break;
        default:
            appNameString = "Application Services";
            break;
        }

        webAppCheckBox.setText(appNameString);

        // If user is an ADMIN the fields are editable
        if (!AdminApp.isAdmin()){
            // Disable the fields
            ClientUtils.disableWidgets(border.iterator());
            ClientUtils.disableWidgets(appPropPanel.iterator());
        }

        // Hidden until setDescriptionText receives text that is not empty.
        infoImg.setVisible(false);

        // Connects the provider so the rows that setNodes places in its list are rendered by
        // nodeList.
        dataProvider.addDataDisplay(nodeList);

        AddressColumn address = new AddressColumn();
        nodeList.addColumn(address, AppMgmtMessages.INSTANCE.nodeAddress());
        nodeList.setColumnWidth(address, ADDRESS_COL_WIDTH, Style.Unit.EM);

        // Every row shows the same download label. Clicking a row's button makes the FieldUpdater
        // send that row's node address to the presenter.
        ButtonCellColumn downLoad = new ButtonCellColumn(
                AppMgmtMessages.INSTANCE.download());
        downLoad.setFieldUpdater(new FieldUpdater<NodeStatusDto, String>() {
            @Override
            public void update(int index, NodeStatusDto object, String value) {
                presenter.downloadConfigurationFileButtonClicked(object
                        .getAddress());
            }
        });
        nodeList.addColumn(downLoad,
                AppMgmtMessages.INSTANCE.configurationFile());
        nodeList.setColumnWidth(downLoad, ADDRESS_COL_WIDTH, Style.Unit.EM);
    }

    /**
     * Gets the checkbox that has the application name.
     */
    public CheckBox getWebAppCheckBox() {
        return webAppCheckBox;
    }

    @Override
    public void setPresenter(ApplicationManagementPresenter appPresenter) {
        presenter = appPresenter;
    }

    /**
     * With no presenter set, the click is ignored.
     */
    @UiHandler("webAppCheckBox")
    public void onWebAppCheckBoxClick(ClickEvent event) {
        if (presenter != null) {
            presenter.webAppBoxChecked(event);
        }
    }

    @UiHandler("startButton")
    public void onStartButtonClicked(ClickEvent event) {
        if (presenter != null) {
            presenter.startButtonClicked(event);
        }
    }

    @UiHandler("stopButton")
    public void onStopButtonClicked(ClickEvent event) {
        if (presenter != null) {
            presenter.stopButtonClicked(event);
        }
    }

    @Override
    public void setStopEnabled(boolean enable) {
        stopButton.setEnabled(enable);
    }

    @Override
    public void setStartEnabled(boolean enable) {
        startButton.setEnabled(enable);
    }

    @Override
    public void setAppSelected(boolean selected) {
        webAppCheckBox.setValue(selected);
    }

    @Override
    public boolean isAppSelected() {
        return webAppCheckBox.getValue();
    }

    /**
     * Maps each known status to a label text, a tooltip and a style. PARTIAL_START and STOPPED use
     * the error style, RUNNING the success style and UNKNOWN the default style. Any other value,
     * null included, leaves the label unchanged.
     */
    @Override
    public void setAppStatus(AppStatus status) {
        if (status == AppStatus.PARTIAL_START) {
            appStatusLabel
                    .setText(AppMgmtMessages.INSTANCE.labelAppPartialStopped());
            appStatusLabel.setTitle(AppMgmtMessages.INSTANCE
                    .toolTipPartialStop());
            appStatusLabel.setStyleName(GeneralResources.INSTANCE.commonCss()
                    .errorLabelTextStyle());
        } else if (status == AppStatus.RUNNING) {
            appStatusLabel
                    .setText(AppMgmtMessages.INSTANCE.labelAppEnabled());
            appStatusLabel
                    .setTitle(AppMgmtMessages.INSTANCE.toolTipRunning());
            appStatusLabel.setStyleName(GeneralResources.INSTANCE.commonCss()
                    .successLabelTextStyle());
        } else if (status == AppStatus.STOPPED) {
            appStatusLabel.setText(AppMgmtMessages.INSTANCE.labelAppDisabled());
            appStatusLabel
                    .setTitle(AppMgmtMessages.INSTANCE.toolTipStopped());
            appStatusLabel.setStyleName(GeneralResources.INSTANCE.commonCss()
                    .errorLabelTextStyle());
        } else if (status == AppStatus.UNKNOWN) {
            appStatusLabel.setText(AppMgmtMessages.INSTANCE.labelAppStatusUnknown());
            appStatusLabel
                    .setTitle(AppMgmtMessages.INSTANCE.toolTipUnknown());
            appStatusLabel.setStyleName(GeneralResources.INSTANCE.commonCss()
                    .defaultLabelTextStyle());
        }

    }

    @Override
    public void setDescriptionText(HTML msg) {

        // Uses the plain text to decide whether to show the info image. For example, markup made
        // only of tags has empty text, so the image is hidden, but its HTML is still copied below.
        infoImg.setVisible(!msg.getText().isEmpty());

        descriptionArea.setHTML(msg.getHTML());
    }

    @Override
    @UiHandler("savePropButton")
    public void onSavePropButtonClick(ClickEvent event) {
        presenter.savePropButtonClicked();
    }

    @Override
    @UiHandler("cancelPropButton")
    public void onCancelPropButtonClick(ClickEvent event) {
        presenter.cancelPropButtonClicked();
    }

    /**
     * Getters trim the box text, so " 30 " comes back as "30"; setters write the value as given.
     * Every value stays a string, and no parsing happens here.
     */
    @Override
    public String getAdminSessionTimeout() {
        return adminSessionTimeoutBox.getText().trim();
    }

    @Override
    public void setAdminSessionTimeout(String timeout) {
        adminSessionTimeoutBox.setText(timeout);
    }

    @Override
    public String getAppSessionTimeout() {
        return appSessionTimeoutBox.getText().trim();
    }

    @Override
    public void setAppSessionTimeout(String timeout) {
        appSessionTimeoutBox.setText(timeout);
    }

    @Override
    public void reportInvalidServerValues(String errorMsg) {
        // Opens an error dialog with the errFailedToSave title and the given details as its
        // message.
        ErrorDialog reportError = new ErrorDialog(
                GeneralMessages.INSTANCE.errFailedToSave(), errorMsg);

        // Center it to screen
        reportError.center();
    }

    @Override
    public String getMaxConcurrentSessions() {
        return maxConcurrentSessionsBox.getText().trim();
    }

    @Override
    public void setMaxConcurrentSessions(String maxSessions) {
        maxConcurrentSessionsBox.setText(maxSessions);
    }

    @Override
    public String getConcurrentSessionsPerUser() {
        return concurrentSessionsPerUserBox.getText().trim();
    }

    @Override
    public void setConcurrentSessionsPerUser(String sessionsPerUser) {
        concurrentSessionsPerUserBox.setText(sessionsPerUser);
    }

    /**
     * Shows each node's address as plain text.
     */
    private static class AddressColumn extends TextColumn<NodeStatusDto> {
        @Override
        public String getValue(NodeStatusDto object) {
            return object.getAddress();
        }
    };

    /**
     * Button column whose value is the same fixed label for every row, so all rows show the same
     * button text.
     */
    private static class ButtonCellColumn extends Column<NodeStatusDto, String> {
        private final String label;

        public ButtonCellColumn(String label) {
            // Overrides ButtonCell rendering to emit the button with tabindex -1, which leaves it
            // out of keyboard tab order. A null value renders an empty button.
            super(new ButtonCell() {
                public void render(Cell.Context context, SafeHtml data,
                        SafeHtmlBuilder sb) {
                    sb.appendHtmlConstant("<button type=\"button\" tabindex=\"-1\">");
                    // Add the contents of the button. This is where you can
                    // change what your button says to users.
                    if (data != null) {
                        sb.append(data);
                    }
                    sb.appendHtmlConstant("</button>");
                }
            });
            this.label = label;
        }

        @Override
        public String getValue(NodeStatusDto object) {
            return label;
        }
    }

    /**
     * Replaces the table contents with a copy of the given nodes. The page size is set to the node
     * count so every node shows on one page; for example, three nodes give a page size of 3, and
     * an empty list gives 0.
     */
    @Override
    public void setNodes(List<NodeStatusDto> model) {
        dataProvider.getList().clear();
        for (NodeStatusDto node : model) {
            dataProvider.getList().add(node);
        }
        nodeList.setPageSize(model.size());
    }

}
