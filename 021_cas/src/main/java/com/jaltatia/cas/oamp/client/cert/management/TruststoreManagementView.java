/*
 * Shows truststore entries in a sortable GWT cell table and passes the page's button clicks to a
 * TruststoreManagementPresenter. initView must run first, because it binds the UiBinder fields and
 * builds the table that every other method uses. The presenter fills the table through
 * setTruststoreTableData. Selecting a row enables the details, delete and export buttons, and
 * resetTrustStoreData clears the selection and disables them again. The view also keeps the local
 * node address, the cluster flag and the use-system-certificates checkbox for the presenter to
 * read.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.Date;
import java.util.List;

/**
 * Concrete implementation of the view used to represent Truststore
 * Certificate Management views.
 *
 */
public class TruststoreManagementView extends Composite
                    implements TruststoreManagementDisplay, Reflection {

    interface TruststoreManagementViewUiBinder extends UiBinder<Widget, TruststoreManagementView> {}

	/** Wraps the view. */
    @UiField protected CaptionPanel border;
    /**
     * Rows come from tsProvider and are added once initTrustsTable has run; sorting is set up on
     * the alias column only.
     */
    @UiField protected CellTable<KeystoreItemDto> trustsTable;  
    @UiField protected PushButton detailsTrustCertButton;
    @UiField protected PushButton deleteTrustCertButton;
    @UiField protected PushButton exportTrustCertButton;
    @UiField protected PushButton resyncButton;
    @UiField protected CheckBox useSystemCerts;
    @UiField protected CaptionPanel settingsPanel;

    private TruststoreManagementPresenter presenter;
    private SingleSelectionModel<KeystoreItemDto> trustStoreSelection;
    /**
     * Only set and read through setLocalNodeAddress and getLocalNodeAddress; nothing else in this
     * class uses it.
     */
    private String localNodeAddress;
    private boolean isCluster;

    /**
     * Created when the field is initialised, so it already exists when initView runs; its list is
     * the one data source for trustsTable.
     */
    private ListDataProvider<KeystoreItemDto> tsProvider = new ListDataProvider<KeystoreItemDto>();
    
	public void initView() {
		final TruststoreManagementViewUiBinder uiBinder =
				GWT.create(TruststoreManagementViewUiBinder.class);
		// The @UiField widgets are only usable after this binding, so the admin check and the
		// table setup must come after it.
		initWidget(uiBinder.createAndBindUi(this));
        //Disable the page if not a security administrator.
        if (!MainAppController.isSecurityAdmin()) {
            // Disables every widget inside the border panel, so a user who is not a security
            // administrator sees the page read-only.
            ClientUtils.disableWidgets(border.iterator());
        }
        
        // If the long name matches no constant, the equals test below is false and the settings
        // panel stays visible.
        Applications app = Applications.getByLongName(MainAppController.getApplicationName());
        if (Applications.AADS.equals(app)) {
            settingsPanel.setVisible(false);
        }

        initTrustsTable();
	}  
	
	public void setPresenter(final TruststoreManagementPresenter presenter) {
        this.presenter = presenter;
    }
	
	/**
	 * Adds four text columns in order: alias, subject, issuer, then valid-to date. The sort code
	 * in setTruststoreTableData relies on alias being column 0.
	 */
	private void initTrustsTable() {
        TextColumn<KeystoreItemDto> columnAlias = new TextColumn<KeystoreItemDto>() {
            public String getValue(KeystoreItemDto object) {
                return object.getAlias();
            }            
        };
        columnAlias.setSortable(true);
        trustsTable.addColumn(columnAlias, CertManagementMessages.INSTANCE.aliasHdr());

        TextColumn<KeystoreItemDto> columnSubject = new TextColumn<KeystoreItemDto>() {
            public String getValue(KeystoreItemDto object) {
                // The subject, issuer and date columns call getCertificate() without a null check,
                // so each item is expected to carry a certificate.
                return object.getCertificate().getSubject();
            }            
        };
        trustsTable.addColumn(columnSubject, CertManagementMessages.INSTANCE.subjectHdr());

        TextColumn<KeystoreItemDto> columnIssuer = new TextColumn<KeystoreItemDto>() {
            public String getValue(KeystoreItemDto object) {
                return object.getCertificate().getIssuer();
            }            
        };
        trustsTable.addColumn(columnIssuer, CertManagementMessages.INSTANCE.issuerHdr());


        TextColumn<KeystoreItemDto> columnValidFrom = new TextColumn<KeystoreItemDto>() {
            public String getValue(KeystoreItemDto object) {
                // A null valid-to date shows as an empty cell; otherwise the cell holds the Date's
                // default toString text.
                Date validTo = object.getCertificate().getValidTo();
                if (validTo != null) {
                    return validTo.toString();
                }

                return "";
            }            
        };
        trustsTable.addColumn(columnValidFrom, CertManagementMessages.INSTANCE.validToHdr());

        trustStoreSelection = new SingleSelectionModel<KeystoreItemDto>();
        trustsTable.setSelectionModel(trustStoreSelection);
        // For a security administrator, selecting a row enables the details, delete and export
        // buttons. Within this class only resetTrustStoreData turns them off again.
        trustStoreSelection.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            public void onSelectionChange(SelectionChangeEvent event) {
                // Checking for null skips the event fired when a selection is cleared, so that
                // event never enables the buttons.
                if(trustStoreSelection.getSelectedObject()!=null && MainAppController.isSecurityAdmin()){
                    trustCertButtonsSetEnabled(true);
                }                
            }
        });
        // With keyboard selection disabled, only a mouse click changes the selected row.
        trustsTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);
        // After this call, any change to tsProvider's list followed by refresh() redraws the
        // table.
        tsProvider.addDataDisplay(trustsTable);

        // add column handler for alias sort
        trustsTable.addColumnSortHandler(CommonCertManagement.makeAliasSortingHandler(tsProvider, columnAlias));
    }	

	@UiHandler("importTrustCertButton")
    public void onImportTrustCertButtonClick(final ClickEvent event) {
        presenter.importTrustCertButtonClicked();
    }
	
	@UiHandler("detailsTrustCertButton")
    public void onDetailsTrustCertButtonClick(final ClickEvent event) {
        presenter.detailsTrustCertButtonClicked();
    }
	
	@UiHandler("deleteTrustCertButton")
    public void onDeleteTrustCertButtonClick(final ClickEvent event) {
        presenter.deleteTrustCertButtonClicked();
    }
	
	@UiHandler("exportTrustCertButton")
    public void onExportTrustCertButtonClick(final ClickEvent event) {
        presenter.exportSelectedTruststoreItem();
    }
	
	@UiHandler("resyncButton")
    public void onResyncButtonClick(final ClickEvent event) {
        presenter.resyncTruststore();
    }
    
	@UiHandler("saveSettingsButton")
    public void onSaveSettingsButtonClick(final ClickEvent event) {
        // Saves the checkbox's current state, whether or not the user changed it.
        presenter.saveSettings(isUseSystemCerts());
    }

    @UiHandler("cancelSettingsButton")
    public void onCancelSettingsButtonClick(final ClickEvent event) {
        presenter.refreshSettings();
    }
	
    @Override
    public void setTruststoreTableData(List <KeystoreItemDto> items) {

        List <KeystoreItemDto> list = tsProvider.getList();
        // Clears and refills the provider's own list instead of replacing it, so the table and the
        // sort handler keep working on the same data.
        list.clear();
        list.addAll (items);
        tsProvider.refresh();      

        //set initial sorting on the list  
        trustsTable.getColumnSortList().clear();
        // Column 0 is the alias column, so each reload starts with the rows sorted by alias.
        trustsTable.getColumnSortList().push(trustsTable.getColumn(0));

        //need to set the number of visible rows in the table
        trustsTable.setVisibleRange(0, items.size());
        // Firing the event runs the alias sort handler added in initTrustsTable, which orders the
        // refilled list.
        ColumnSortEvent.fire(trustsTable, trustsTable.getColumnSortList() );
    }

    @Override
    public KeystoreItemDto getSelectedTruststoreItem() {
        return trustStoreSelection.getSelectedObject();
    }

    @Override
    public void resetTrustStoreData() {
        // Sets the row count to zero, marked as not exact. The provider's list is not touched
        // here.
        trustsTable.setRowCount(0, false);
        trustStoreSelection.clear();

        // Needed because the selection handler only turns these buttons on and never turns them
        // off.
        trustCertButtonsSetEnabled(false);
    }

    private void trustCertButtonsSetEnabled(final boolean enabled) {
        detailsTrustCertButton.setEnabled(enabled);
        deleteTrustCertButton.setEnabled(enabled);
        exportTrustCertButton.setEnabled(enabled);
    }

    @Override
    public void setClusterView(boolean isCluster) {
        resyncButton.setVisible(isCluster);
    }

    @Override
    public String getLocalNodeAddress() {
        return localNodeAddress;
    }

    @Override
    public void setLocalNodeAddress(String address) {
        localNodeAddress = address;
    }

    @Override
    public void addNodeAddress(String fqdn) {
    }

    @Override
    public void clearNodeList() {
    }

    /**
     * Use this instead of setClusterView alone, which shows or hides the resync button but does
     * not update the flag that isCluster returns.
     */
    @Override
    public void setCluster(boolean isCluster) {
        setClusterView(isCluster);
        this.isCluster = isCluster;
    }

    @Override
    public boolean isCluster() {
        return isCluster;
    }

    @Override
    public Boolean isUseSystemCerts() {
        return useSystemCerts.getValue();
    }

    @Override
    public void setUseSystemCerts(Boolean value) {
        useSystemCerts.setValue(value);
    }
    
    public String getSelectedNodeAddress() {
        return null;
    }
    
}
