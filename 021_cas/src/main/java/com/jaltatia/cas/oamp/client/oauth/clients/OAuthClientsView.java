/*
 * Shows OAuth client configurations in a sortable single-selection table, with add, edit and
 * delete buttons whose clicks go straight to the presenter. initView binds the template and builds
 * the table. setClientsData then refills the shared provider list, clears the selection and button
 * state, and fires a sort on the client ID column. The table, the selection model and the provider
 * list are shared by the sort handler, the selection handler and setClientsData, so initView must
 * run before any data is set. When the running application resolves to AADS, each row also gets
 * test and sync buttons.
 */
package com.jaltatia.cas.oamp.client.oauth.clients;

import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.oamp.client.messages.OAuthClientMessages;
import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.Comparator;
import java.util.List;

public class OAuthClientsView extends Composite implements OAuthClientsDisplay, Reflection  {

    @UiTemplate("OAuthClientsView.ui.xml")
    interface OAuthClientsUiBinder extends UiBinder<Widget, OAuthClientsView> {
    }

    /**
     * The bound widgets stay null until initView calls createAndBindUi.
     */
    @UiField
    protected CellTable<ClientConfigurationDto> clientsTable;
    @UiField
    protected PushButton addButton;
    @UiField
    protected PushButton editButton;
    @UiField
    protected PushButton deleteButton;

    /**
     * Created in initTable. setClientsData clears it and getSelectedItem reads it, so both need
     * initView to have run first.
     */
    private SingleSelectionModel<ClientConfigurationDto> clientsSelection;
    /**
     * Its list object is only cleared and refilled, never replaced. The sort handler built in
     * getSortingHandler holds that same list and sorts it in place.
     */
    private ListDataProvider<ClientConfigurationDto> clientsProvider = new ListDataProvider<ClientConfigurationDto>();

    /**
     * Assigned by setPresenter. Every button and row-button handler dereferences it, so it must be
     * set before the user can click.
     */
    private OAuthClientsPresenter presenter;


    @Override
    public void initView() {
        OAuthClientsUiBinder  uiBinder = GWT.create(OAuthClientsUiBinder.class);
        // Binding fills the @UiField widgets that initTable uses next, so it has to come first.
        initWidget(uiBinder.createAndBindUi(this));

        initTable();
        }

    /**
     * Read once, when the class initializes. initTable uses it to decide whether the AADS-only
     * button columns are added.
     */
    private static final String APPLICATION_NAME = MainAppController.getApplicationName();

    private void initTable() {
        // Added first, so it is column 0. setClientsData sorts by getColumn(0), so this column
        // must stay first.
        TextColumn<ClientConfigurationDto> clientId = new TextColumn<ClientConfigurationDto>() {
            public String getValue(ClientConfigurationDto object) {
                return object.getClientId();
            }
        };
        // This is the only sortable column. Its order comes from the comparator set in
        // getSortingHandler.
        clientId.setSortable(true);
        clientsTable.addColumn(clientId, OAuthClientMessages.INSTANCE.clientIdName());


        TextColumn<ClientConfigurationDto> urlColumn = new TextColumn<ClientConfigurationDto>() {
            @Override
            public String getValue(ClientConfigurationDto object) {
                return object.getDiscoveryURL();
            }
        };
        clientsTable.addColumn(urlColumn, OAuthClientMessages.INSTANCE.discoveryURLName());

        // Only AADS gets the per-row test and sync button columns. Other applications show only
        // the ID and discovery URL columns.
        if (Applications.AADS.equals(Applications.getByLongName(APPLICATION_NAME))){

            // Add OAuth Test Button
            Column<ClientConfigurationDto, String> testButtonColumn = new Column<ClientConfigurationDto, String>(new ButtonCell()) {
                @Override
                public String getValue(ClientConfigurationDto object) {
                    return OAuthClientMessages.INSTANCE.testButton();
                }
            };
            clientsTable.addColumn(testButtonColumn, OAuthClientMessages.INSTANCE.testIdpName());

            // The button cell calls update with the clicked row's index, object and label. Only
            // the row object is passed on to the presenter.
            testButtonColumn.setFieldUpdater(new FieldUpdater<ClientConfigurationDto, String>() {
                @Override
                public void update(int index, ClientConfigurationDto clientConfigurationDto, String value) {
                    presenter.testButtonClicked(clientConfigurationDto);
                }
            });

            // Add OAuth Sync Button
            Column<ClientConfigurationDto, String> syncButtonColumn = new Column<ClientConfigurationDto, String>(new ButtonCell()) {
                @Override
                public String getValue(ClientConfigurationDto object) {
                    return OAuthClientMessages.INSTANCE.syncButton();
                }
            };
            clientsTable.addColumn(syncButtonColumn, OAuthClientMessages.INSTANCE.syncName());


            syncButtonColumn.setFieldUpdater(new FieldUpdater<ClientConfigurationDto, String>() {
                @Override
                public void update(int index, ClientConfigurationDto clientConfigurationDto, String value) {
                    presenter.syncButtonClicked(clientConfigurationDto);
                }
            });
        }


        clientsSelection = new SingleSelectionModel<ClientConfigurationDto>();
        clientsTable.setSelectionModel(clientsSelection);

        clientsSelection.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
            public void onSelectionChange(SelectionChangeEvent event) {
                // Enables the buttons when a row is picked but never disables them. Only
                // setClientsData turns them off again.
                if (clientsSelection.getSelectedObject() != null) {
                    // enable delete,edit buttons
                    buttonsSetEnabled(true);
                }
            }
        });

        // Keyboard navigation does not move or select rows, so selection changes come from clicks.
        clientsTable.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

        // associate data provider
        clientsProvider.addDataDisplay(clientsTable);

        // The handler sorts the provider list in place when a sort event for the client ID column
        // fires, including the event that setClientsData fires.
        clientsTable.addColumnSortHandler(getSortingHandler(clientsProvider, clientId));

    }

    private ColumnSortEvent.ListHandler<ClientConfigurationDto> getSortingHandler(
            ListDataProvider<ClientConfigurationDto> provider, TextColumn<ClientConfigurationDto> column) {
        // Wraps the provider's live list, so sorting rearranges the same rows the table displays.
        ColumnSortEvent.ListHandler<ClientConfigurationDto> columnSortHandler = new ColumnSortEvent.ListHandler<ClientConfigurationDto>(provider.getList());
        columnSortHandler.setComparator(
                column,
                new Comparator<ClientConfigurationDto>() {
                    @Override
                    public int compare(ClientConfigurationDto o1, ClientConfigurationDto o2) {
                        // Identical references compare equal. A null row sorts before a non-null
                        // one: compare(null, dto) gives -1 and compare(dto, null) gives 1.
                        // Otherwise client IDs are compared as strings.
                        if (o1 == o2) {
                            return 0;
                        }

                        if (o1 != null) {
                            return (o2 != null) ? o1.getClientId().compareTo(o2.getClientId()) : 1;
                        }
                        return -1;
                    }

                });
        return columnSortHandler;
    }

    @UiHandler("addButton")
    public void addButtonClicked(ClickEvent event) {
        presenter.onAddButtonClicked();
    }

    @UiHandler("editButton")
    public void editButtonClicked(ClickEvent event) {
        presenter.onEditButtonClicked();
    }

    @UiHandler("deleteButton")
    public void deleteButtonClicked(ClickEvent event) {
        presenter.onDeleteButtonClicked();
    }

    /**
     * Add stays enabled at all times. Only edit and delete need a selected row.
     */
    private void buttonsSetEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }

    public void setPresenter(OAuthClientsPresenter contactIntegrityPresenter) {
        this.presenter = contactIntegrityPresenter;
    }


    @Override
    public void setClientsData(List<ClientConfigurationDto> items) {
        List<ClientConfigurationDto> list = clientsProvider.getList();
        // Clears in place rather than swapping in a new list, which keeps the sort handler bound
        // to the displayed data.
        list.clear();

        // The row count is reset to 0 and flagged as not exact before the refill.
        clientsTable.setRowCount(0, false);

        // A previous selection may point to a row that is gone, so it is dropped, and edit and
        // delete wait for a new pick.
        clientsSelection.clear();
        //disable buttons, nothing selected
        buttonsSetEnabled(false);

        list.addAll(items);
        clientsProvider.refresh();

        clientsTable.getColumnSortList().clear();
        // The sort list is reset to a single entry, column 0, which push marks ascending.
        clientsTable.getColumnSortList().push(clientsTable.getColumn(0));

        // One page covers all rows: 40 clients give range 0 to 40, and an empty list gives a
        // zero-length range.
        clientsTable.setVisibleRange(0, items.size());

        // column must be sorted before the new data is rendered, otherwise they will flicker before
        // the data is sorted.
        ColumnSortEvent.fire(clientsTable, clientsTable.getColumnSortList());
    }

    @Override
    public ClientConfigurationDto getSelectedItem() {
        // Null when no row is selected.
        return  clientsSelection.getSelectedObject();
    }

}
