/*
 * Shows a modal dialog holding a cell table where the user edits rows of additional base context
 * DNs: a row-selection checkbox, an editable DN, a domain text input, and authentication and
 * contact-search checkboxes that appear only when the presenter's LDAP settings enable them. The
 * rows live in a ListDataProvider. setAdditionalBaseContextDN also records each loaded DN in a map
 * and in an ordered list, so the table can restore server ids after a DN is edited and can tell
 * loaded rows apart from rows added in the dialog. setPresenter must run before initView, because
 * building the columns reads the presenter's settings. Save, cancel and removal of loaded rows are
 * passed to the presenter along with the dialog box.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.ButtonImgAndText;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.EditTextCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextInputCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AdditionalBaseContextsView extends Composite implements Reflection, AdditionalBaseContextsDisplay {

    private static final Logger LOGGER = Logger.getLogger(AdditionalBaseContextsView.class.getName());
    /**
     * Maximum number of rows the add button allows: with 10 rows showing, a click shows the limit
     * error instead of adding a row.
     */
    private static final int BASE_CONTEXT_DN_LIMIT = 10;
    
    /** List component to display Base Context DN. */
    @UiField
    protected CellTable<AdditionalBaseContextsDto> additionalBaseDnList;
    
    /** Button to add Base Context DN. */
    @UiField(provided = true)
    protected ButtonImgAndText addBaseDNButton;
    
    /** Button to remove Base Context DN. */
    @UiField(provided = true)
    protected ButtonImgAndText removeBaseDNButton;
    
    /** Button to save dialog. */
    @UiField
    protected PushButton saveButton;
    
    /** Button to close dialog. */
    @UiField
    protected PushButton cancelButton;

    /** The presenter for this view. */
    private AdditionalBaseContextsPresenter presenter;
    
    /**
     * Created with the view and shown in initView; the same instance is passed to the presenter on
     * save, cancel and removal so the presenter can act on it.
     */
    private DialogBox dialogBox = new DialogBox();
    
    /**
     * The field updaters set this flag; isChanged reports it. The text columns only ever set it to
     * true, while each checkbox column overwrites it with whether its latest toggle changed the
     * stored value.
     */
    private boolean isChanged;
    
    private final ListDataProvider<AdditionalBaseContextsDto> dataProvider =
        new ListDataProvider<AdditionalBaseContextsDto>();

    /**
     * Maps each DN as loaded to its DTO so an edited row can get its server id back; if two loaded
     * DNs are equal, the later DTO replaces the earlier one.
     */
    private Map<String, AdditionalBaseContextsDto> baseContextDtoMap = new HashMap<String, AdditionalBaseContextsDto>();
    /**
     * Holds the loaded DNs in load order, so index i matches row i of the data provider as it was
     * filled; the remove handler compares against it.
     */
    private List<String> existingBaseDNList = new LinkedList<String>();

    /** Checkbox column reflecting the selection state of each row. */
    private static class CheckColumn extends Column<AdditionalBaseContextsDto, Boolean> {

        /**
         * The column's value comes from the selection model rather than the DTO, so a checkbox
         * always shows whether its row is selected.
         */
        private final SelectionModel<AdditionalBaseContextsDto> selectionModel;
        
        public CheckColumn(Cell<Boolean> cell, SelectionModel<AdditionalBaseContextsDto> selectionModel) {
            super(cell);
            this.selectionModel = selectionModel;
        }
        
        @Override
        public Boolean getValue(AdditionalBaseContextsDto object) {
            return selectionModel.isSelected(object);
        }
    }

    private void initTable(SelectionModel<AdditionalBaseContextsDto> selectionModel) {

        // The CheckboxCell arguments make the cell redraw on selection changes while leaving
        // selection itself to the checkbox event manager set up below.
        CheckColumn checkColumn = new CheckColumn(new CheckboxCell(true, false), selectionModel);
      
        Column<AdditionalBaseContextsDto, String> baseDnColumn = new Column<AdditionalBaseContextsDto, String>(new EditTextCell()) {
            @Override
            public String getValue(AdditionalBaseContextsDto object) {
                return object.getBaseContextDn();
            }
        };
        Column<AdditionalBaseContextsDto, Boolean> authColumn = new Column<AdditionalBaseContextsDto, Boolean>(new CheckboxCell()) {
            @Override
            public Boolean getValue(AdditionalBaseContextsDto object) {
                return object.isAuth();
            }
        };

        Column<AdditionalBaseContextsDto, String> domainColumn = new Column<AdditionalBaseContextsDto, String>(new TextInputCell()) {
            @Override
            public String getValue(AdditionalBaseContextsDto object) {
                return object.getDomain();
            }
        };
        Column<AdditionalBaseContextsDto, Boolean> contactSearchColumn = new Column<AdditionalBaseContextsDto, Boolean>(new CheckboxCell()) {
            @Override
            public Boolean getValue(AdditionalBaseContextsDto object) {
                return object.isContactSearch();
            }
        };

        // Before the DN is overwritten, the DTO loaded under the old DN is looked up and its
        // server id is copied across. Provenance is set to the 1-based row index, so an edit in
        // row 0 stores 1. The change flag is raised only when both values are non-null and differ
        // ignoring case: "ou=A" to "OU=a" does not count, and typing into a new row whose DN is
        // null does not count either.
        baseDnColumn.setFieldUpdater(new FieldUpdater<AdditionalBaseContextsDto, String>() {
            @Override
            public void update(int index, AdditionalBaseContextsDto object, String value) {
                String originalBaseDn = object.getBaseContextDn();
                AdditionalBaseContextsDto existingDto = baseContextDtoMap.get(originalBaseDn);
                if (existingDto != null) {
                    object.setServerId(existingDto.getServerId());
                }
                object.setBaseContextDn(value);
                object.setProvenance(index + 1);
                if (originalBaseDn != null && value != null && !originalBaseDn.equalsIgnoreCase(value)) {
                    isChanged = true;
                }
                additionalBaseDnList.redraw();
                additionalBaseDnList.flush();
            }
        });
        authColumn.setFieldUpdater(new FieldUpdater<AdditionalBaseContextsDto, Boolean>() {
            @Override
            public void update(int index, AdditionalBaseContextsDto object, Boolean value) {
                boolean original = object.isAuth();
                object.setAuth(value);
                // The result reflects only this toggle: unticking a box that was ticked sets true,
                // and any earlier change recorded in the flag is replaced.
                isChanged = original == value ? false : true;
                additionalBaseDnList.redraw();
                additionalBaseDnList.flush();
            }
        });

        domainColumn.setFieldUpdater(new FieldUpdater<AdditionalBaseContextsDto, String>() {
            @Override
            public void update(int index, AdditionalBaseContextsDto object, String value) {
                String originalDomain = object.getDomain();
                object.setDomain(value);
                if (originalDomain != null && value != null && !originalDomain.equalsIgnoreCase(value)) {
                    isChanged = true;
                }
                additionalBaseDnList.redraw();
                additionalBaseDnList.flush();
            }
        });
        contactSearchColumn.setFieldUpdater(new FieldUpdater<AdditionalBaseContextsDto, Boolean>() {
            @Override
            public void update(int index, AdditionalBaseContextsDto object, Boolean value) {
                boolean original = object.isContactSearch();
                object.setContactSearch(value);
                isChanged = original == value ? false : true;
                additionalBaseDnList.redraw();
                additionalBaseDnList.flush();
            }
        });

        // The selection column must stay first, because the checkbox selection manager below is
        // bound to column index 0.
        additionalBaseDnList.addColumn(checkColumn, SafeHtmlUtils.fromSafeConstant("<br/>"));
        additionalBaseDnList.addColumn(baseDnColumn, LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.baseContextDN());
        // presenter must already be set here, or this call fails.
        if (presenter.getLdapSettingsDto().isAuthDirectory()) {
            additionalBaseDnList.addColumn(authColumn, "Use for Authentication");
        }
        additionalBaseDnList.addColumn(domainColumn, "Authentication Domain");
        if (presenter.getLdapSettingsDto().isContactSearchDirectory()) {
            additionalBaseDnList.addColumn(contactSearchColumn, "Use for Contact Search");
        }
        additionalBaseDnList.setSelectionModel(selectionModel, DefaultSelectionEventManager.<AdditionalBaseContextsDto> createCheckboxManager(0));

        // Each selection change updates which of the add and remove buttons is enabled.
        selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                handleSelection();
            }
        });

    }

    @Override
    public void setAdditionalBaseContextDN(List<AdditionalBaseContextsDto> additionalBaseContextDto) {

        // clear the table first.
        dataProvider.getList().clear();
        // All three collections are cleared and then refilled in the same order, which keeps the
        // list indexes aligned with the table rows.
        baseContextDtoMap.clear();
        existingBaseDNList.clear();
        for (AdditionalBaseContextsDto dto : additionalBaseContextDto) {
            dataProvider.getList().add(dto);
            baseContextDtoMap.put(dto.getBaseContextDn(), dto);
            existingBaseDNList.add(dto.getBaseContextDn());
        }

    }
    
    @Override
    public List<AdditionalBaseContextsDto> getAdditionalBaseContextDN() {
        // Redraw and flush push pending data provider changes into the table, so the visible items
        // include the latest rows and edits; the returned list is new but holds the same DTO
        // objects.
        additionalBaseDnList.redraw();
        additionalBaseDnList.flush();
        return new ArrayList<AdditionalBaseContextsDto>(additionalBaseDnList.getVisibleItems());
    }

    @UiTemplate("AdditionalBaseContextsView.ui.xml")
    interface AdditionalBaseContextsViewUiBinder extends UiBinder<Widget, AdditionalBaseContextsView> {
    }

    @UiHandler("addBaseDNButton")
    public void addBaseDNButtonClicked(ClickEvent event) {
        
        // Rows are counted from the table's visible items, not from the data provider list.
        if (additionalBaseDnList.getVisibleItemCount() < BASE_CONTEXT_DN_LIMIT) {
            // Add an empty base context DN row to the table.
            dataProvider.getList().add(new AdditionalBaseContextsDto());
        } else {
            showError(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.limitReachedErrorMsg());
        }
    }

    /**
     * Returns the first row in data provider order that the selection model reports as selected,
     * or null when none is; the single-selection model allows at most one.
     */
    private AdditionalBaseContextsDto getSelectedBaseContextDN() {
        for (AdditionalBaseContextsDto dto : dataProvider.getList()) {
            if (additionalBaseDnList.getSelectionModel().isSelected(dto)) {
                return dto;
            }
        }
        return null;
    }

    @Override
    public void initView() {
        FlowPanel fp = new FlowPanel();
        // Both buttons are declared provided=true, so they have to exist before createAndBindUi
        // runs, or binding fails.
        addBaseDNButton = new ButtonImgAndText(GeneralResources.INSTANCE.add());
        removeBaseDNButton = new ButtonImgAndText(GeneralResources.INSTANCE.delete());

        AdditionalBaseContextsViewUiBinder uiBinder = GWT.create(AdditionalBaseContextsViewUiBinder.class);
        fp.add(uiBinder.createAndBindUi(this));

        dataProvider.addDataDisplay(additionalBaseDnList);

        SelectionModel<AdditionalBaseContextsDto> selectionModel = new SingleSelectionModel<AdditionalBaseContextsDto>();

        additionalBaseDnList.setWidth("100%", true);
        
        dialogBox.setAnimationEnabled(true);
        dialogBox.setGlassEnabled(true);
        dialogBox.setPopupPosition(400, 300);
        dialogBox.setWidth("786px");
        // The dialog is shown first and then gets its content and caption.
        dialogBox.show();
        dialogBox.setWidget(fp);
        dialogBox.setText(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.popupHeader());

        initTable(selectionModel);
        // Sets the starting button state: nothing is selected yet, so remove is disabled and add
        // is enabled.
        handleSelection();
    }

    /**
     * Add is disabled while a row is selected, and remove is enabled only then.
     */
    private void handleSelection() {
        boolean selected = getSelectedBaseContextDN() != null;
        removeBaseDNButton.setEnabled(selected);
        addBaseDNButton.setEnabled(!selected);
    }

    @Override
    public void setPresenter(AdditionalBaseContextsPresenter pres) {

        this.presenter = pres;
    }

    @UiHandler("removeBaseDNButton")
    public void removeBaseDNButtonClicked(ClickEvent event) {
        AdditionalBaseContextsDto selectedDto = getSelectedBaseContextDN();
        if (null != selectedDto) {
            String selectedBaseContextDn = selectedDto.getBaseContextDn();
            LOGGER.info("selected base DN: " + selectedBaseContextDn);
            Integer index = getSelectedIndex(additionalBaseDnList.getSelectionModel(), dataProvider.getList());
            LOGGER.info("selected index: " + index);
            if (null != index) {
                // A row with a non-empty DN whose index falls within the loaded list is treated as
                // loaded. If its DN still matches the loaded DN at that index (ignoring case), the
                // presenter removes it; if it was edited, an error is shown instead. Empty rows
                // and rows beyond the loaded count are dropped locally. Example: with
                // ["ou=a","ou=b"] loaded, a new row at index 2 is removed locally, and row 1
                // edited to "ou=c" is refused.
                if (!ClientUtils.isStringNullOrEmpty(selectedBaseContextDn) && index <=  existingBaseDNList.size()-1) {
                    if (!selectedBaseContextDn.equalsIgnoreCase(existingBaseDNList.get(index))) {
                        showError(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.preventDeleteMsg());
                    } else {
                        presenter.removeButtonClicked(selectedDto, dialogBox);
                    }
                } else {
                    dataProvider.getList().remove(selectedDto);
                    handleSelection();
                }
                
            }        
                
            
        }
    }

    /**
     * Returns the position of the first selected element in the list, or null when nothing is
     * selected.
     */
    private Integer getSelectedIndex(SelectionModel<? super AdditionalBaseContextsDto> selectionModel, List<AdditionalBaseContextsDto> dataProviderList) {
        for (int i = 0; i < dataProviderList.size(); i++) {
            if (selectionModel.isSelected(dataProviderList.get(i))) {
                return i;
            }
        }
        return null;
    }

    @UiHandler("saveButton")
    public void saveButtonClicked(ClickEvent event) {

        // Passes the flushed table contents to the presenter, so in-progress edits are included.
        presenter.saveButtonClicked(getAdditionalBaseContextDN(), dialogBox);
    }

    @UiHandler("cancelButton")
    public void cancelButtonClicked(ClickEvent event) {

        // Cancel leaves the rows untouched and gives the presenter the dialog box.
        presenter.cancelButtonClicked(dialogBox);
    }

	@Override
	public boolean isChanged() {
		// True only if a field updater set the flag since the view was built; loading data does
		// not reset it.
		return isChanged;
	}

    /**
     * Each call creates and centres a new error dialog.
     */
    @Override
    public void showError(String errorMsg) {
        (new ErrorDialog(errorMsg)).center();
    }
}
