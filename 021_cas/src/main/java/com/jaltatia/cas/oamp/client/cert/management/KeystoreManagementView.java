package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.List;

/**
 * Implementation of the Keystore Management View.
 */
public class KeystoreManagementView extends Composite implements KeystoreManagementDisplay, Reflection {

    interface KeystoreManagementViewUiBinder extends UiBinder<Widget, KeystoreManagementView> {
    }

    /*Main View panel*/
    @UiField
    protected CaptionPanel border;

    @UiField
    protected CellTable<KeystoreItemDto> csrsTable;

    /*new CSR button*/
    @UiField
    protected PushButton newCSRButton;

    /*process CSR button*/
    @UiField
    protected PushButton processCSRButton;

    /*delete CSR button*/
    @UiField
    protected PushButton deleteCSRButton;

    /*resync CSR Keystore button*/
    @UiField
    protected PushButton resyncCSRButton;

    /*table displaying the information about all keys from Keystore*/
    @UiField
    protected CellTable<KeystoreItemDto> keysTable;

    /*Show certificate details button*/
    @UiField
    protected PushButton detailsCertButton;

    /*Delete certificate from Keystore button*/
    @UiField
    protected PushButton deleteCertButton;

    /*export certificate button*/
    @UiField
    protected PushButton exportCertButton;

    /*resync keystore button*/
    @UiField
    protected PushButton resyncButton;

    @UiField
    protected CellTable<DisplayInterfaceItemDto> interfacesTable;

    /*Show certificate details button*/
    @UiField
    protected PushButton interfaceDetailsButton;

    /*export interface certificate button*/
    @UiField
    protected PushButton exportInterfaceCertButton;

    /*horizontal panel to display combo-box to select the node address*/
    @UiField
    protected HorizontalPanel selectNodePanel;

    /*"select node address" combo box*/
    @UiField
    protected ListBox nodeAddress;

    /*Keystore Management Presenter*/
    private KeystoreManagementPresenter presenter;

    /*CSR Selection Model*/
    private SingleSelectionModel<KeystoreItemDto> csrSelection;

    /*KeyStore Selection Model*/
    private SingleSelectionModel<KeystoreItemDto> keyStoreSelection;
    
    /*Interface Selection Model*/
    private SingleSelectionModel<DisplayInterfaceItemDto> interfaceSelection;

    /*Keystore items data provider*/
    private ListDataProvider<KeystoreItemDto> ksProvider = new ListDataProvider<KeystoreItemDto>();

    /*CSR items data provider*/
    private ListDataProvider<KeystoreItemDto> csrProvider = new ListDataProvider<KeystoreItemDto>();

    /*String specifying Local Node Address*/
    private String localNodeAddress;

    /*boolean flag indicating if it's Standalone or Cluster mode*/
    private boolean isCluster;

    /**
     * initialize view.
     */
    @Override
    public void initView() {
        KeystoreManagementViewUiBinder uiBinder = GWT.create(KeystoreManagementViewUiBinder.class);
        // Every @UiField is null until this bind. initView must therefore run before any other
        // method of the view, and the tables are built only after it.
        initWidget(uiBinder.createAndBindUi(this));

        //if we are not Security Administrator we're not allowed to modify anything
        if (!MainAppController.isSecurityAdmin()) {
            // For users who are not security admins, the widgets reached through border are
            // disabled before the tables are built.
            ClientUtils.disableWidgets(border.iterator());
        }

        initCsrsTable();
        initKeysTable();
        initInterfacesTable();
    }

    /**
     * Store presenter to the view.
     * @param presenter: Keystore Management presenter
     */
    @Override
    public void setPresenter(KeystoreManagementPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Initialize CSR table.
     */
    private void initCsrsTable() {
        TextColumn<KeystoreItemDto> columnAlias = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return object.getAlias();
            }
        };
        columnAlias.setSortable(true);
        csrsTable.addColumn(columnAlias, CertManagementMessages.INSTANCE.aliasHdr());

        TextColumn<KeystoreItemDto> columnSubject = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return object.getCertificate().getSubject();
            }
        };
        csrsTable.addColumn(columnSubject, CertManagementMessages.INSTANCE.subjectHdr());

        // Under the created-on header, this column shows the valid-from date of the CSR's
        // certificate part.
        TextColumn<KeystoreItemDto> columnValidFrom = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss zzz").
                    format(object.getCertificate().getValidFrom());
            }
        };

        csrsTable.addColumn(columnValidFrom, CertManagementMessages.INSTANCE.createdOnHdr());

        csrSelection = new SingleSelectionModel<KeystoreItemDto>();
        csrsTable.setSelectionModel(csrSelection);
        csrSelection.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                // A null selection leaves the buttons as they are; only resetCSRData turns them
                // off.
                if (csrSelection.getSelectedObject() != null && MainAppController.isSecurityAdmin()) {
                    csrButtonsSetEnabled(true);
                }
            }
        });

        csrsTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

        csrProvider.addDataDisplay(csrsTable);
        // Sorting works on csrProvider's list, so CSR rows must be supplied through the provider
        // for the alias sort to apply.
        csrsTable.addColumnSortHandler(CommonCertManagement.makeAliasSortingHandler(csrProvider, columnAlias));
    }

    /**
     * Initializes KeyStore table.
     */
    private void initKeysTable() {
        TextColumn<KeystoreItemDto> columnAlias = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return object.getAlias();
            }
        };

        columnAlias.setSortable(true);
        keysTable.addColumn(columnAlias, CertManagementMessages.INSTANCE.aliasHdr());

        TextColumn<KeystoreItemDto> columnSubject = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return object.getCertificate().getSubject();
            }
        };

        keysTable.addColumn(columnSubject, CertManagementMessages.INSTANCE.subjectHdr());

        TextColumn<KeystoreItemDto> columnIssuer = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return object.getCertificate().getIssuer();
            }
        };

        keysTable.addColumn(columnIssuer, CertManagementMessages.INSTANCE.issuerHdr());

        // Despite its name, this column shows getValidTo() under the valid-to header.
        TextColumn<KeystoreItemDto> columnValidFrom = new TextColumn<KeystoreItemDto>() {
            @Override
            public String getValue(KeystoreItemDto object) {
                return DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss zzz").
                    format(object.getCertificate().getValidTo());
            }
        };

        keysTable.addColumn(columnValidFrom, CertManagementMessages.INSTANCE.validToHdr());

        keyStoreSelection = new SingleSelectionModel<KeystoreItemDto>();
        keysTable.setSelectionModel(keyStoreSelection);
        keyStoreSelection.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                // A null selection leaves the buttons as they are; only resetKeyStoreData turns
                // them off.
                if (keyStoreSelection.getSelectedObject() != null && MainAppController.isSecurityAdmin()) {
                    certButtonsSetEnabled(true);
                }
            }
        });

        keysTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

        ksProvider.addDataDisplay(keysTable);
        // Sorting works on ksProvider's list, so keystore rows must be supplied through the
        // provider for the alias sort to apply.
        keysTable.addColumnSortHandler(CommonCertManagement.makeAliasSortingHandler(ksProvider, columnAlias));
    }

    /**
     * Initializes Interface table.
     */
    private void initInterfacesTable() {
        Column<DisplayInterfaceItemDto, SafeHtml> columnInterface = new Column<DisplayInterfaceItemDto, SafeHtml>(
            new SafeHtmlCell()) {
            @Override
            public SafeHtml getValue(DisplayInterfaceItemDto object) {
                // Only the fixed markup is appended unescaped. Tooltip and description go through
                // appendEscaped, which also escapes quote characters, so neither can close the
                // single-quoted title attribute or add tags.
                SafeHtmlBuilder result = new SafeHtmlBuilder();
                result.appendHtmlConstant("<span title='");
                result.appendEscaped(CommonCertManagement.getInterfaceTooltip(object.getInterfaceName()));
                result.appendHtmlConstant("'>");
                result.appendEscaped(CommonCertManagement.getInterfaceDescription(object.getInterfaceName()));
                result.appendHtmlConstant("</span>");
                return result.toSafeHtml();
            }
        };

        interfacesTable.addColumn(columnInterface, CertManagementMessages.INSTANCE.interfaceHdr());

        TextColumn<DisplayInterfaceItemDto> columnSubject = new TextColumn<DisplayInterfaceItemDto>() {
            @Override
            public String getValue(DisplayInterfaceItemDto object) {
                // A null or empty subject shows the notAvailable text instead of a blank cell;
                // getCertificateItem() itself must not be null.
                if (ClientUtils.isStringNullOrEmpty(object.getCertificateItem().getSubject())) {
                    return CertManagementMessages.INSTANCE.notAvailable();
                }
                return object.getCertificateItem().getSubject();
            }
        };
        
        interfacesTable.addColumn(columnSubject, CertManagementMessages.INSTANCE.subjectHdr());

        TextColumn<DisplayInterfaceItemDto> columnIssuer = new TextColumn<DisplayInterfaceItemDto>() {
            @Override
            public String getValue(DisplayInterfaceItemDto object) {
                if (ClientUtils.isStringNullOrEmpty(object.getCertificateItem().getIssuer())) {
                    return CertManagementMessages.INSTANCE.notAvailable();
                }
                return object.getCertificateItem().getIssuer();
            }
        };

        interfacesTable.addColumn(columnIssuer, CertManagementMessages.INSTANCE.issuerHdr());

        TextColumn<DisplayInterfaceItemDto> columnValidFrom = new TextColumn<DisplayInterfaceItemDto>() {
            @Override
            public String getValue(DisplayInterfaceItemDto object) {
                // A missing expiry date shows notAvailable, so null is never passed to the
                // formatter.
                if (object.getCertificateItem().getValidTo() == null) {
                    return CertManagementMessages.INSTANCE.notAvailable();
                }
                return DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss zzz").
                    format(object.getCertificateItem().getValidTo());
            }
        };
        interfacesTable.addColumn(columnValidFrom, CertManagementMessages.INSTANCE.validToHdr());

        interfaceSelection = new SingleSelectionModel<DisplayInterfaceItemDto>();
        interfacesTable.setSelectionModel(interfaceSelection);
        interfaceSelection.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                // A null selection leaves the buttons as they are; only resetInterfaceData turns
                // them off.
                if (interfaceSelection.getSelectedObject() != null && MainAppController.isSecurityAdmin()) {
                    interfaceButtonsSetEnabled(true);
                }
            }
        });

        // Unlike the other two tables, no ListDataProvider or sort handler is attached.
        // setInterfacesTableData writes rows straight into the table.
        interfacesTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);
    }

    /**
     * New CSR button click handler.
     */
    @UiHandler("newCSRButton")
    public void onNewCSRButtonClick(ClickEvent event) {
        // The button is disabled before the presenter is called, so further clicks have no effect
        // until enableNewCSRButton(true) is called.
        enableNewCSRButton(false);
        presenter.newCSRButtonClicked();
    }

    /**
     * Process CSR button click handler.
     */
    @UiHandler("processCSRButton")
    public void onProcessCSRButtonClick(ClickEvent event) {
        presenter.processCSRButtonClicked();
    }

    /**
     * Delete CSR button click handler.
     */
    @UiHandler("deleteCSRButton")
    public void onDeleteCSRButtonClick(ClickEvent event) {
        presenter.deleteCSRButtonClicked();
    }

    /**
     * Resync CSR button click handler.
     */
    @UiHandler("resyncCSRButton")
    public void onResyncCSRButtonClick(ClickEvent event) {
        presenter.resyncCSRs();
    }

    /**
     * Import Keystore button click handler.
     */
    @UiHandler("importCertButton")
    public void onImportCertButtonClick(ClickEvent event) {
        presenter.importCertButtonClicked();
    }

    /**
     * Details Keystore button click handler.
     */
    @UiHandler("detailsCertButton")
    public void onDetailsCertButtonClick(ClickEvent event) {
        presenter.detailsCertButtonClicked();
    }

    /**
     * Delete Keystore button click handler.
     */
    @UiHandler("deleteCertButton")
    public void onDeleteCertButtonClick(ClickEvent event) {
        presenter.deleteCertButtonClicked();
    }

    /**
     * Export Keystore button click handler.
     */
    @UiHandler("exportCertButton")
    public void onExportCertButtonClick(ClickEvent event) {
        presenter.exportSelectedKeystoreItem();
    }

    /**
     * Assign Certificate button click handler.
     */
    @UiHandler("assignButton")
    public void onAssignButtonClick(ClickEvent event) {
        presenter.assignButtonClicked();
    }

    /**
     * Interface Details button click handler.
     */
    @UiHandler("interfaceDetailsButton")
    public void onInterfaceDetailsButtonClick(ClickEvent event) {
        presenter.interfaceDetailsButtonClicked();
    }

    /**
     * Export Interface Details button click handler.
     */
    @UiHandler("exportInterfaceCertButton")
    public void onExportInterfaceCertButtonClick(ClickEvent event) {
        presenter.exportSelectedInterfaceItem();
    }
    
    /**
     * Resync Keystore button click handler.
     */
    @UiHandler("resyncButton")
    public void onResyncButtonClick(ClickEvent event) {
        presenter.resyncKeystore();
    }
    
    /*
     * Node address selection change handler.
     */
    @UiHandler("nodeAddress")
    public void onNodeAddressSelectionChange(ChangeEvent event) {
        presenter.refreshInterfaceItems();
    }

    /**
     * Fills CSR items table.
     * @param items: list of CSR items
     */
    @Override
    public void setCSRTableData(List<KeystoreItemDto> items) {
        List<KeystoreItemDto> list = csrProvider.getList();
        // The provider's own list is replaced in place, and refresh then pushes it to the table.
        list.clear();
        list.addAll(items);
        csrProvider.refresh();

        // Sorting is reset to column 0, the alias column added first in initCsrsTable. The event
        // is fired so the alias sort handler reorders csrProvider's list. The visible range equals
        // the item count so every CSR shows on one page; with no items it becomes 0..0.
        csrsTable.getColumnSortList().clear(); //reset sorting
        csrsTable.getColumnSortList().push(csrsTable.getColumn(0));
        csrsTable.setVisibleRange(0, items.size());
        ColumnSortEvent.fire(csrsTable, csrsTable.getColumnSortList());
    }

    /**
     * Gets selected CSR item from the table.
     * @return KeystoreItemDto of selected CSR. null if none is selected.
     */
    @Override
    public KeystoreItemDto getSelectedCSRItem() {
        return csrSelection.getSelectedObject();
    }

    /**
     * Clears CSR table and its selection model.
     * And disables CSR buttons.
     */
    @Override
    public void resetCSRData() {
        // Only the displayed row count is zeroed; csrProvider's list keeps its items until
        // setCSRTableData replaces them. Clearing the selection makes getSelectedCSRItem return
        // null.
        csrsTable.setRowCount(0, false);
        csrSelection.clear();
        csrButtonsSetEnabled(false);
    }

    /**
     * Disable/Enable CSR buttons according to passed value.
     * @param enabled - true to enable buttons, false to disable them.
     */
    private void csrButtonsSetEnabled(boolean enabled) {
        processCSRButton.setEnabled(enabled);
        deleteCSRButton.setEnabled(enabled);
    }

    /**
     * Fills KeyStore table with items.
     * @param items - List of keystore items
     */
    @Override
    public void setKeystoreTableData(List<KeystoreItemDto> items) {
        List<KeystoreItemDto> list = ksProvider.getList();
        list.clear();
        list.addAll(items);
        ksProvider.refresh();

        // This is the same sort reset as for the CSR table. Column 0 is the alias column, and the
        // range is widened to items.size() so no rows fall onto a second page.
        keysTable.getColumnSortList().clear(); //reset sorting
        keysTable.getColumnSortList().push(keysTable.getColumn(0));
        keysTable.setVisibleRange(0, items.size());
        ColumnSortEvent.fire(keysTable, keysTable.getColumnSortList());
    }

    /**
     * Gets selected KeyStore item from its table.
     * @return KeystoreItemDto of selected KeyStore item. null if none is selected.
     */
    @Override
    public KeystoreItemDto getSelectedKeystoreItem() {
        return keyStoreSelection.getSelectedObject();
    }

    /**
     * Clears KeyStore table and its selection model. Also disables related buttons.
     */
    @Override
    public void resetKeyStoreData() {
        // As with CSRs, ksProvider's list is left as it is. Clearing the selection makes
        // getSelectedKeystoreItem return null.
        keysTable.setRowCount(0, false);
        keyStoreSelection.clear();
        certButtonsSetEnabled(false);
    }

    /**
     * Enables or disables buttons related to KeyStore table.
     * @param enabled - true to enable buttons, false to disable them.
     */
    private void certButtonsSetEnabled(boolean enabled) {
        detailsCertButton.setEnabled(enabled);
        deleteCertButton.setEnabled(enabled);
        exportCertButton.setEnabled(enabled);
    }

    /**
     * Fills Interfaces table with items.
     * @param items - List of interface items
     */
    @Override
    public void setInterfacesTableData(List<DisplayInterfaceItemDto> items) {
        // The row count is marked exact before the rows are written starting at index 0.
        interfacesTable.setRowCount(items.size(), true);
        interfacesTable.setRowData(0, items);
    }

    /**
     * Disables or enables buttons related to Interfaces table.
     * @param enabled - true to enable buttons, false to disable them.
     */
    private void interfaceButtonsSetEnabled(boolean enabled) {
        interfaceDetailsButton.setEnabled(enabled);
        exportInterfaceCertButton.setEnabled(enabled);
    }

    /**
     * Clears Interfaces table and its selection model. And disables related buttons.
     */
    @Override
    public void resetInterfaceData() {
        interfacesTable.setRowCount(0, false);
        interfaceSelection.clear();
        interfaceButtonsSetEnabled(false);
    }

    /**
     * Gets Interface item selected in its table.
     * @return DisplayInterfaceItemDto of selected Interface item. null if none is selected.
     */
    @Override
    public DisplayInterfaceItemDto getSelectedInterfaceItem() {
        return interfaceSelection.getSelectedObject();
    }

    /**
     * Sets "cluster" view according to specified flag.
     * if flag is true there will be Resync CSR button, Resync Keystore button and node address selection box.
     * else we hide these elements.
     * @param isCluster Boolean flag specifying cluster mode
     */
    private void setClusterView(boolean isCluster) {
        resyncCSRButton.setVisible(isCluster);
        resyncButton.setVisible(isCluster);
        selectNodePanel.setVisible(isCluster);
    }

    /**
     * Gets local node address string.
     * @return localNodeAddress string
     */
    @Override
    public String getLocalNodeAddress() {
        return this.localNodeAddress;
    }

    /**
     * Updates local node address and selects it in the corresponding combo-box.
     * @param address local node address
     */
    @Override
    public void setLocalNodeAddress(String address) {
        this.localNodeAddress = address;
        
        // The address is stored even when null or empty, but in that case the combo box selection
        // is left untouched.
        if (ClientUtils.isStringNullOrEmpty(address)) {
            return;
        }
        for (int i = 0; i < nodeAddress.getItemCount(); i++) {
            // This is an exact, case-sensitive match on the item text. The first match is
            // selected; with no match the current selection stays.
            if (nodeAddress.getItemText(i).equals(address)) {
                nodeAddress.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * clears the node list in the "node address" combo-box.
     */
    @Override
    public void clearNodeList() {
        nodeAddress.clear();
    }

    /**
     * Adds node address string to the combo-box items.
     * @param value address to add to the list
     */
    @Override
    public void addNodeAddress(String value) {
        nodeAddress.addItem(value);
    }

    /**
     * Updates isCluster flag.
     * @param isCluster - boolean flag specifying cluster or standalone mode
     */
    @Override
    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
        // The flag and the visibility of the cluster-only controls are updated together, so
        // isCluster() matches what is shown.
        setClusterView(isCluster);
    }

    /**
     * Gets boolean flag specifying if we are in Cluster mode.
     * @return True if we are in Cluster mode, false otherwise
     */
    @Override
    public boolean isCluster() {
        return isCluster;
    }

    /**
     * Gets string of selected node address from the node address combo-box.
     * @return selected node address
     */
    @Override
    public String getSelectedNodeAddress() {
        int index = nodeAddress.getSelectedIndex();
        // -1 means nothing is selected, for example after clearNodeList, and an empty string is
        // returned instead of an item.
        if (index == -1) {
            return "";
        }
        // The text is trimmed here, while setLocalNodeAddress matches untrimmed text.
        return nodeAddress.getItemText(index).trim();
    }

    /**
     * Enables the "Create..." button if set to true, otherwise disables it.
     */
    @Override
    public void enableNewCSRButton(boolean enable) {
        newCSRButton.setEnabled(enable);
    }
}
