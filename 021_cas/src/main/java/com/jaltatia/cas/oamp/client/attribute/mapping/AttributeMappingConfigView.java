/*
 * Shows a directory's attribute mappings in a three-column cell table and lets the user pick or
 * type the directory field for each application field. The presenter pushes rows with
 * setAttributeMappingList and the option list with updatedSelectionOption, which builds or
 * replaces the selection column. initView must run first, because it binds the widgets and
 * attaches the data provider that both of those use. Cell edits write straight into the row
 * objects and raise the changed flag. getAttributeMappingList hands back those same objects for
 * validation and saving, and the three buttons only forward to the presenter.
 */
package com.jaltatia.cas.oamp.client.attribute.mapping;

import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.common.dto.LdapAttributeMapping;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.EditTextCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * GWT view component for mapping application fields to directory fields.
 */
public class AttributeMappingConfigView extends Composite implements AttributeMappingDisplay, Reflection,
        ValueChangeHandler<Integer>, AttributeMappingUiHandler {

    @UiField
    protected TextBox serverName;

    @UiField
    protected CaptionPanel border;

    private String directoryName;

    @UiField
    protected PushButton saveAttributeButton;

    @UiField
    protected PushButton cancelButton;

    @UiField
    protected PushButton resetButton;

    @UiField
    protected CellTable<LdapAttributeMapping> mainTable;

    /**
     * Owns the row list bound to mainTable in initView; its list object is refilled, never
     * replaced, so the binding stays intact.
     */
    private final ListDataProvider<LdapAttributeMapping> dataProvider = new ListDataProvider<LdapAttributeMapping>();  

    /**
     * Options for the selection column; initColumns sorts this same list in place and inserts
     * CHOOSE_OPTION at its front, so the list handed in by the presenter is changed too.
     */
    private List<String> defaultDirFieldList; 

    private AttributeMappingPresenter presenter;  

    /**
     * False until the first initColumns call has added the columns; after that, calls swap only
     * the selection column.
     */
    private boolean initFlag = false;
    
	/**
	 * Kept so that showError opens a new dialog only when the previous one has been closed.
	 */
	private ErrorDialog errorDialog = new ErrorDialog(GeneralMessages.INSTANCE.serverExceptionConsultLogs());

    /**
     * Set by either cell updater and cleared by the presenter after a refresh or before a save;
     * the presenter reads it to decide whether leaving needs confirmation.
     */
    private boolean isMappingChanged = false;       
       
    /**
     * Placeholder placed first among the options; the selection column also shows it for any row
     * whose field matches no default.
     */
    private static final String CHOOSE_OPTION = LdapMessages.INSTANCE.ldapMappingChooseOptionLbl();
    
    /**
     * Rows per page; getAttributeMappingList returns the rows of every page.
     */
    private static final int PAGE_SIZE = 50;
    
    /**
     * Position of the selection column, recorded on the first build so later builds remove and
     * insert at the same place; 1 matches the order application field, selection, other.
     */
    private int indexAttributeValueColumn= 1;
 
    @UiTemplate("AttributeMappingView.ui.xml")
    interface AttributeMappingUIBinder extends 
    		UiBinder<Widget, AttributeMappingConfigView> {
    }

    /**
     * Binding must happen before any UiField member is touched; the server name box is made
     * read-only and the table shows 50 rows per page.
     */
    public void initView() {

        AttributeMappingUIBinder uiBinder = 
                GWT.create(AttributeMappingUIBinder.class);

        initWidget(uiBinder.createAndBindUi(this));

        setDirectoryName("");
        setServerName("");
        serverName.setEnabled(false);
        dataProvider.addDataDisplay(mainTable);
        mainTable.setWidth("100%", true);
        mainTable.setPageSize(PAGE_SIZE);             
    }
    
    /**
     * New cells are built on each call because the selection cell takes its option list when
     * constructed, so a changed option list needs a new column.
     */
    private void initColumns() {
        ApplicationFieldColumn atttibuetName = new ApplicationFieldColumn(new TextCell());
        
        OtherFieldColumn otherAttributeValue = new OtherFieldColumn(new EditTextCell());
       
        otherAttributeValue.setFieldUpdater(new FieldUpdater<LdapAttributeMapping, String>() {
            @Override
            public void update(int index, LdapAttributeMapping object, String value) {
                // Example: the defaults contain "mail" and the user types "MAIL"; the stored field
                // becomes "mail", the selection column then shows "mail", and this column goes
                // blank.
                String fieldValue = value;
                // A default directory field typed in a different case takes the default's spelling
                if (containsCaseInsensitive(fieldValue.trim(),getDefaultDirectoryFields())){
                    fieldValue=getDefaultDirectoryField(fieldValue);
                }
                setMappingChanged(true);
                object.setDirectoryField(fieldValue.trim());
                mainTable.redraw();
                mainTable.flush();
            }
        });

        // defaultAttributes is the same list object as defaultDirFieldList, so the sort and the
        // insert below act on one list, and that list, with the placeholder first, becomes the
        // cell's options.
        List<String> defaultAttributes = getDefaultDirectoryFields();
        
        // sort the default attributes
        Collections.sort(defaultAttributes, new Comparator<String>() {
            @Override
            public int compare(String option1, String option2) {
                return option1.compareToIgnoreCase(option2);
            }
        });
        
        // add the first option
        getDefaultDirectoryFields().add(0, CHOOSE_OPTION);
        
        DynamicSelectionCell defultAttributeValCell = new DynamicSelectionCell(defaultAttributes);
        DirectoryFieldColumn attributeValue = new DirectoryFieldColumn(defultAttributeValCell);
        attributeValue.setFieldUpdater(new FieldUpdater<LdapAttributeMapping, String>() {
            @Override
            public void update(int index, LdapAttributeMapping object, String value) {
                // Choosing the placeholder stores its label as the field; the presenter treats
                // that label as unset during validation and strips it before saving.
                object.setDirectoryField(value.trim());
                setMappingChanged(true);
                mainTable.redraw();
                mainTable.flush();
            }
        });
        
        // The first build adds the three columns in order; later builds replace only the selection
        // column in place and keep the other two.
        if(!initFlag){
            mainTable.addColumn(atttibuetName,LdapMessages.INSTANCE.ldapMappingAppColName());
            mainTable.addColumn(attributeValue,LdapMessages.INSTANCE.ldapMappingAppDefColName());
            mainTable.addColumn(otherAttributeValue,LdapMessages.INSTANCE.ldapMappingAppOtherColName());
            indexAttributeValueColumn = mainTable.getColumnIndex(attributeValue);
            initFlag = true;
        }else{
            mainTable.removeColumn(indexAttributeValueColumn);
            mainTable.insertColumn(indexAttributeValueColumn, attributeValue,LdapMessages.INSTANCE.ldapMappingAppDefColName());
            mainTable.redraw();        
        }        
    }

    @Override
    public Widget asWidget() {
        return this;
    }     

    @Override
    public void onValueChange(ValueChangeEvent<Integer> event) {

    }

    @Override
    public void setPresenter(AttributeMappingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setDirectoryName(String name) {
        this.directoryName = name;
    }

    @Override
    public String getDirectoryName() {
        return directoryName;
    }

    @Override
    public void setAttributeMappingList(List<LdapAttributeMapping> mappings) {
        // Rows are the caller's objects, not copies, so cell edits change the caller's mappings
        // directly.
        List<LdapAttributeMapping> list = dataProvider.getList();
        list.clear();
        for (LdapAttributeMapping mapping : mappings) {
            list.add(mapping);
        }
        mainTable.redraw();
        mainTable.flush();        
    }

    @Override
    public List<LdapAttributeMapping> getAttributeMappingList() {
        // The redraw and flush run before reading so pending changes reach the table. The returned
        // list is new, but its elements are the live rows, so changes the presenter makes to them
        // also show in the table.
        mainTable.redraw();
        mainTable.flush();
        List<LdapAttributeMapping> listArr = new ArrayList<LdapAttributeMapping>();
        // The provider's list holds the rows of every page, not only the current one.
        for (LdapAttributeMapping attribute : dataProvider.getList()) {
            listArr.add(attribute);
        }
        return listArr;
    }
    
       
    @Override
    public void setDefaultDirectoryFieldsList(
            List<String> defaultDirectoryFields) {
        // Only the reference is stored; initColumns later modifies this very list.
        defaultDirFieldList = defaultDirectoryFields;
    }

    @Override
    public List<String> getDefaultDirectoryFields() {
        return defaultDirFieldList;
    }
    
    @Override
    @UiHandler("saveAttributeButton")
    public void saveAttributeMappingButton(ClickEvent event) {
        // All three handlers assume setPresenter has been called before any button is clicked.
        presenter.saveAttributeMappingsClicked();
    }
    
    @Override
    @UiHandler("cancelButton")
    public void cancelAttributeMappingButton(ClickEvent event) {
        presenter.cancelMappingButtonClicked();
    }
    
    @Override
    @UiHandler("resetButton")
    public void resetAttributeMappingButton(ClickEvent event) {
        presenter.resetMappingButtonClicked();
    }
    
    /*
     * Column showing the application field, styled when mandatory
     */
    private static class ApplicationFieldColumn extends
            Column<LdapAttributeMapping, String> {

        public ApplicationFieldColumn(TextCell cell) {
            super(cell);
        }

        @Override
        public String getValue(LdapAttributeMapping mapping) {
            return mapping.getApplicationField();
        }
        
       @Override
        public String getCellStyleNames(Cell.Context context, LdapAttributeMapping object) {

	         // The presenter prefixes mandatory fields with "* ", so any name containing an
	         // asterisk gets the mandatory-attrs style and every other name gets no extra style.
	         return object.getApplicationField().contains("*") ? "mandatory-attrs" : null;

        }        
    }
    
    /*
     * Editable column showing a directory field that is not one of the defaults
     */

    private class OtherFieldColumn extends Column<LdapAttributeMapping, String> {

        public OtherFieldColumn(EditTextCell cell) {
            super(cell);
        }

        @Override
        public String getValue(LdapAttributeMapping mapping) {
            // Because the placeholder is also in the default list, a row holding it shows blank
            // here, as does a row holding a default field; only a non-default value appears. A
            // null field matches nothing and is returned as null.
            String otherValue = "";
            if(!containsCaseInsensitive(mapping.getDirectoryField(),getDefaultDirectoryFields())){
                otherValue = mapping.getDirectoryField();
            }
            return otherValue;
        }
    }

    private class DirectoryFieldColumn extends
            Column<LdapAttributeMapping, String> {

        public DirectoryFieldColumn(DynamicSelectionCell cell) {
            super(cell);
        }

        @Override
        public String getValue(LdapAttributeMapping mapping) {
            // getValue also rewrites the row, so a stored "MAIL" becomes "mail" on every redraw
            // without raising the changed flag.
            String attributeValue = CHOOSE_OPTION;
            // Only a field matching a default option is selected; the mapping takes the default's spelling.
            if(containsCaseInsensitive(mapping.getDirectoryField(),getDefaultDirectoryFields())){
                attributeValue = getDefaultDirectoryField(mapping.getDirectoryField());
                mapping.setDirectoryField(attributeValue);
            }
            return attributeValue;
        }
    }

    @Override
    public void updatedSelectionOption(List<String> newOptions) {
        // The new options are stored before the rebuild, since initColumns reads them through
        // getDefaultDirectoryFields.
        setDefaultDirectoryFieldsList(newOptions);
        initColumns();
    }
    
    /*
     * Method to perform a case insensitive search
     */
    public boolean containsCaseInsensitive(String directoryField, List<String> defaultDirectoryFields) {
        // Linear scan; a null directoryField matches nothing, because equalsIgnoreCase(null) is
        // false.
        for (String defaultField : defaultDirectoryFields) {           
           if (defaultField.equalsIgnoreCase(directoryField)) {
                return true;
           }
        }
        return false;
    }
    
    /*
     * Method to get the Directory Field from the Default Directory field list which is specified by the server.
     */
    public String getDefaultDirectoryField(String directoryField){
        // Returns the first case-insensitive match with the list's spelling, otherwise the input
        // unchanged; with options [placeholder, "cn", "mail"], "Mail" gives "mail" and "uid" gives
        // "uid".
        for (String defaultField : getDefaultDirectoryFields()) {           
            if (defaultField.equalsIgnoreCase(directoryField)) {
                 return defaultField;
            }
         }
         return directoryField;          
    }
    
    @Override
    public void reportInvalidServerValues(String errorMsg) {
        // Opens a new dialog with the save-failure title on every call.
        ErrorDialog reportError = new ErrorDialog(GeneralMessages.INSTANCE.errFailedToSave(), errorMsg);
        reportError.center();
        return;
    }  

	@Override
	public void showError(String msg) {
        // A null message falls back to the general server-error text; if the dialog is already
        // open, the new message is dropped instead of stacking another dialog.
        String resp = msg;  
        if (resp == null) {
            resp = GeneralMessages.INSTANCE.serverExceptionConsultLogs();
        }
	
		if (!errorDialog.isShowing()) {
			errorDialog = new ErrorDialog(resp);
			errorDialog.center();
		}
	}

    @Override
    public boolean isMappingChanged() {
        return isMappingChanged;
    }

    @Override
    public void setMappingChanged(boolean isMappingChanged) {
        this.isMappingChanged = isMappingChanged;
    }

    @Override
    public String getServerName() {
        // Trimmed text of the read-only box, which the presenter fills with the directory name.
        return serverName.getText().trim();
    }

    @Override
    public void setServerName(String name) {
        serverName.setText(name);
    }
    
}
