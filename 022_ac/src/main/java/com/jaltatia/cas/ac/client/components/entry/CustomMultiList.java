package com.jaltatia.cas.ac.client.components.entry;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.validation.PropertyValidator;
import com.jaltatia.cas.ac.client.validation.ValidationType;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Client-side optional fields filter panel UI.
 * 
 * This class is used to display manually entered user names or other string values
 * in a list.
 * Data selection is done by a check box where the check state is maintained by
 * the MultiSelectionModel.
 * Selected items are deleted from the list.
 * You can query the list contents or set them at by calling getData() and 
 * setData().
 */
public class CustomMultiList extends Composite {

    @UiTemplate("CustomMultiList.ui.xml")
    interface CustomMultiListUiBinder extends UiBinder<Widget, CustomMultiList> {
    }

    @UiField
    protected TextBox newUserData;
    @UiField
    protected PushButton addItem;
    @UiField
    protected PushButton deleteItem;
    @UiField(provided = true)
    // provided = true tells the UiBinder to not create/bind to this object,
    // we will set this CellTable within this object itself.
    protected CellTable<String> dataTable = new CellTable<String>();
    @UiField
    protected InlineLabel addText;

    private ValidationType validationType;
    private String title;
    /**
     * No limit applies until setMaxEntries is called.
     */
    private int maxEntries = Integer.MAX_VALUE;
    /**
     * All reads and writes go through dataProvider.getList(); the table displays that list.
     */
    private final ListDataProvider<String> dataProvider = new ListDataProvider<String>();
    

    /** Default column width for checkbox column. */
    private static final double CHECKBOX_COL_WIDTH = 3;
    /** Default column width for the name column. */
    private static final double NAME_COL_WIDTH = 17;

    
    /**
     * Constructor.
     */
    public CustomMultiList() {
        this("");
    }

    /**
     * 
     * @param listTitle Determines the CellTable header title.
     */
    public CustomMultiList(String listTitle)
    {
        CustomMultiListUiBinder uiBinder = GWT.create(CustomMultiListUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        
        title = listTitle;
        init();
    }

    /**
     * Sets the data name.
     * @param dataName new data name
     */
    public void setDataName(String dataName) {
        addText.setText(AdminCoreMessages.INSTANCE.addName(dataName));    
    }
   
    /**
     * Simple method to clear the entry box text field.
     */
    public void clearEntryBox() {
    	newUserData.setValue("");
    }
    
    /**
     * Sets the table title header.
     * @param tableHeader the new table header title
     */
    public void setTableHeader(String tableHeader) {
    	title = tableHeader;
        // The name column is created here, not in init(), so the table shows only the checkbox
        // column until this is called.
        DataNameColumn data = new DataNameColumn();
        dataTable.addColumn(data, title);       
        dataTable.setColumnWidth(data, NAME_COL_WIDTH, Style.Unit.EM);
        dataTable.redrawHeaders();
    }

    private void init() {
        
        // Data table.
        dataProvider.addDataDisplay(dataTable);

        final MultiSelectionModel<String> multiSelectionModel = new MultiSelectionModel<String>();
        // The checkbox manager toggles one row's selection per click without clearing the others.
        dataTable.setSelectionModel(multiSelectionModel, DefaultSelectionEventManager.<String>createCheckboxManager());

        // Update the delete button based on the selection state.
        multiSelectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            @Override
            public final void onSelectionChange(SelectionChangeEvent event) {
                // Non-null when any listed item is selected, so delete is enabled only while there
                // is something to delete.
                final boolean somethingSelected = (CustomMultiList.this.getSelectedRow() != null);
                deleteItem.setEnabled(somethingSelected);
            }
        });
        
        // dependsOnSelection is true and handlesSelection is false. The selection manager changes
        // the selection, and the cell redraws when it changes.
        CheckColumn checkColumn = new CheckColumn(new CheckboxCell(true, false), multiSelectionModel);
        dataTable.addColumn(checkColumn, SafeHtmlUtils.fromSafeConstant("<br/>"));
        dataTable.setColumnWidth(checkColumn, CHECKBOX_COL_WIDTH, Style.Unit.EM);

        // Starts disabled because nothing is selected yet.
        deleteItem.setEnabled(false);
        dataProvider.refresh();
    }

    private static class DataNameColumn extends TextColumn<String> {
        @Override
        public String getValue(String data) {
            return data;
        }
    }

    private static class CheckColumn extends Column<String, Boolean> {
        private SelectionModel<String> selectionModel;

        public CheckColumn(Cell<Boolean> cell, SelectionModel<String> selectionModel) {
            super(cell);
            this.selectionModel = selectionModel;
        }

        @Override
        public Boolean getValue(String object) {
            // The checkbox state is read from the selection model, so it always mirrors the
            // selection.
            return selectionModel.isSelected(object);
        }
    }
    
    /**
     * Handle adding a user to the tables.
     * @param event The click event.
     */
    @UiHandler("addItem")
    public void onAddItemButtonClicked(final ClickEvent event) {
        
        // Empty input is ignored without any message.
        if (!ClientUtils.isStringNullOrEmpty(newUserData.getText())) {
            // The limit is checked before validation, so a full list reports the maximum even for
            // invalid or duplicate text.
            if (dataProvider.getList().size() < maxEntries) {
                // Entries are lowercased and trimmed before validation and the duplicate check, so
                // " Bob" and "bob" both become "bob".
                final String lowerCaseText = newUserData.getText().toLowerCase().trim();
                
                if (validateNewEntry(lowerCaseText)) {
                    if (!dataProvider.getList().contains(lowerCaseText)) {
                        dataProvider.getList().add(lowerCaseText);
                        // The field and the selection are cleared only on a successful add; after
                        // a duplicate the text stays for editing.
                        newUserData.setText("");
                        ((MultiSelectionModel<String>)dataTable.getSelectionModel()).clear();
                    } else {
                        InfoDialogBox err = new InfoDialogBox("Duplicate", lowerCaseText + " already added");
                        err.center();
                    }
                    dataProvider.refresh();
                }
                else {
                    // The error shows the raw input, not the lowercased, trimmed form that was
                    // validated.
                    ErrorDialog err = new ErrorDialog(newUserData.getText() + " is not a valid value to add.");
                    err.center();
                }
            }
            else {
                InfoDialogBox warning = new InfoDialogBox(AdminCoreMessages.INSTANCE.info(), AdminCoreMessages.INSTANCE.reachedMaxNumberOfEntries());
                warning.center();
            }
        }
    }
    
    private boolean validateNewEntry(String entry) {
        // With no validation type set, every entry passes.
        return validationType == null ? true : PropertyValidator.validate(validationType, entry, false);
    }

    /**
     * Set a string validation type for new entries.
     * @param type - String validation type
     */
    public void setValidationType(ValidationType type) {
        validationType = type;
    }
    
    /**
     * Handle deleting selected rows.
     * @param event - The click event.
     *
     */
    @UiHandler("deleteItem")
    public void onDeleteButtonClick(final ClickEvent event) {
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // selected row in one pass.
        final Iterator<String> iterator = dataProvider.getList().iterator();
        while (iterator.hasNext()) {
            final String data = iterator.next();
            if (dataTable.getSelectionModel().isSelected(data)) {
                iterator.remove();
            }
        }
        ((MultiSelectionModel<String>)dataTable.getSelectionModel()).clear();
        // The selection was just cleared, so this disables the delete button.
        final boolean somethingSelected = getSelectedRow() != null;
        deleteItem.setEnabled(somethingSelected);
        dataProvider.refresh();
    }
    

    

    
    /**
     * Return the index of the selected row, null if nothing is selected.
     * If multiple rows are selected, return the first selected row.
     * 
     * @return The selected row.
     */
    public final Integer getSelectedRow() {
        // The index is a position in the data list; with several rows selected, the lowest index
        // is returned.
        Integer rowSelected = null;
        for (int i=0; i<dataProvider.getList().size(); i++) {
            if (dataTable.getSelectionModel().isSelected(dataProvider.getList().get(i))) {
                rowSelected = i;
                break;
            }
        }
        return rowSelected;
    }
    
    /**
     * Replace the dataProvider list with the data.
     * @param data new contents of the list
     */
    public void setRowData(final Collection<String> data) {
        // The input is not lowercased, trimmed, deduplicated or capped at maxEntries, and the
        // selection is not cleared.
        dataProvider.getList().clear();
        dataProvider.getList().addAll(data);
    }
    
    /**
     * Return the contents of this list.
     * 
     * @return the List containing the data names.
     */
    public List<String> getData() {
        // Returns a copy, so changes to it do not reach the table.
        List<String> dataList = new ArrayList<String>();
        dataList.addAll(dataProvider.getList());
        
        return dataList;
    }
    
    /**
     * Replace the contents of this list with the new list.
     * 
     * @param data New contents to use overwriting any existing data.
     */
    public void setData(Collection<String> data) {
        // Same as setRowData: no normalisation, deduplication or entry limit.
        dataProvider.getList().clear();
        dataProvider.getList().addAll(data);
    }
    
    /**
     * Set the max number of entries in the list.
     * 
     * @param maxNumberEntries maximum number of Data Names allowed in list.
     */
    public void setMaxEntries(int maxNumberEntries) {
        // This limit is checked only by the add button. A value below the current size blocks
        // further adds but removes nothing.
        maxEntries = maxNumberEntries;
    }
    
}
