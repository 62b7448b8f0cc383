package com.jaltatia.cas.ac.client.components.view;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ClickableTextCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This component shows 2 lists of dynamic types.  On the left most are the currently unselected and 
 * the right most are the currently selected.  There is paging attached to the lists so that the 
 * data can bee very large.
 * 
 *
 * @param <T> generic type
 */
public class BulkListSelectionBox<T> extends Composite implements HasWidgets
{
    /**
     * This is used to know how how we advance the pager.
     */
    private static final int FAST_FORWARD_ROWS = 1000;

    /**
     * Constant for determining what event is caught for control multi select.
     */
    private static final String CLICK_EVENT = "click";

    /**
     * Logger reference.
     */
    private static final Logger LOGGER = Logger.getLogger(BulkListSelectionBox.class.getName());

    /**
     * The horizontal panel into which the vertical panels are all contained.
     */
    @UiField
    protected HorizontalPanel horPanel;

    /**
     * The left server/hosts lists selection panel housing the list box and the left/right buttons.
     */
    @UiField
    protected HorizontalPanel butPanel;

    /**
     * Panel for super containing the right hand selected list box object and the buttons.
     */
    @UiField
    protected VerticalPanel superContentPanel;
    
    /**
     * This is the button panel between the two lists that have the left/right buttons.
     */
    @UiField
    protected VerticalPanel moveButtonPanel;

    /**
     * Panel for the right box of selected hosts/syslogsrver, etc.
     */
    @UiField
    protected VerticalPanel toPanel;

    /**
     * Create a ScrollDataGrid for the available list so that we can get pages of data.
     */
    @UiField
    protected ScrollDataGrid<T> leftHandBox;

    /**
     * Create a ScrollDataGrid for a multi-select list so that we can see and manipulate the
     * added selected items.
     */
    @UiField
    protected ScrollDataGrid<T> rightHandBox;

    /**
     * This acts as the pager object for our left data grid.
     */
    @UiField(provided = true)
    protected SimplePager leftHandPager;

    /**
     * This acts as the pager object for our right data grid.
     */
    @UiField(provided = true)
    protected SimplePager rightHandPager;

    /**
     * Panel for the left box containing the host list.
     */
    @UiField
    protected VerticalPanel fromBox;

    /**
     * This panel is used to have the loading image show up to override the list.
     */
    @UiField
    protected HTMLPanel rightListContainer;

    /**
     * This panel is the loading panel of a spinning wheel.
     */
    @UiField
    protected LoadingPanel loadingPanel;

    /** Displays arrow for moving items to the right. */
    @UiField
    protected Button moveRight;

    /** Displays arrow for moving items back to the left. */
    @UiField
    protected Button moveLeft;

    /**
     * Width in percent of the display column of both lists.
     */
    private static final int LIST_FIELD_SIZE = 85;

    /**
     * The default number of rows to show when we have a visible limit on items in a box.
     */
    private static final int DEFAULT_VISIBLE = 100;
    
    /**
     * this is the default width for the available and selected box's.
     */
    private static final String DEFAULT_WIDTH = "200PX";

    /**
     * Data binding for the left hand data provider list.
     */
    private final ListDataProvider<T> leftHandDataProvider = new ListDataProvider<>();

    /**
     * Data binding for right hand data provider list.
     */
    private final ListDataProvider<T> rightHandDataProvider = new ListDataProvider<>();

    /**
     * This selection model is for handling events for the left side (availables) box.
     */
    private final SelectionModel<T> leftBoxselectionModel = new MultiSelectionModel<>();

    /**
     * This selection model is for handling events for the right side (selected) box.
     */
    private final SelectionModel<T> rightBoxselectionModel = new MultiSelectionModel<>();

    /**
     * This will allow a configured sorting order for both lists.
     */
    private Comparator<T> listComparator = null;

    /**
     * This is the implementation for a Move Listener. 
     */
    private List<MoveItemListener> moveListeners;
    
    /**
     * This is the size of the paging both items and sets the sizes for our pager.
     */
    private int pageSize = DEFAULT_VISIBLE;

    /**
     * Public constructor that initializes the list box.
     */
    public BulkListSelectionBox()
    {
        // The pagers are @UiField(provided = true), so UiBinder uses these instances instead of
        // creating its own. They must therefore exist before createAndBindUi runs.
        SimplePager.Resources pagerResources = GWT.create(SimplePager.Resources.class);
        // Arguments: no first-page button, the fast-forward button jumps FAST_FORWARD_ROWS (1000)
        // rows, and a last-page button is shown. showLastPageLeft/Right rely on lastPage().
        leftHandPager = new SimplePager(SimplePager.TextLocation.CENTER, pagerResources, false, 
                FAST_FORWARD_ROWS, true);
        rightHandPager = new SimplePager(SimplePager.TextLocation.CENTER, pagerResources, false, 
                FAST_FORWARD_ROWS, true);
        BulkListSelectionBoxUiBinder uiBinder = GWT.create(BulkListSelectionBoxUiBinder.class);
        // The @UiField widgets are null until this call. All grid setup below has to come after
        // it.
        initWidget(uiBinder.createAndBindUi(this));
        moveListeners = new ArrayList<>();

        leftHandBox.setPageSize(DEFAULT_VISIBLE);
        leftHandBox.setWidth(DEFAULT_WIDTH);
        leftHandBox.getElement().getStyle().setBorderStyle(Style.BorderStyle.SOLID);
        leftHandPager.setDisplay(leftHandBox);
        leftHandPager.setVisible(true);
        // Attaching the provider makes the grid show the provider's list. Later changes to that
        // list reach the grid through the provider.
        leftHandDataProvider.addDataDisplay(leftHandBox);

        rightHandBox.setPageSize(DEFAULT_VISIBLE);
        rightHandBox.setWidth(DEFAULT_WIDTH);
        rightHandBox.getElement().getStyle().setBorderStyle(Style.BorderStyle.SOLID);
        rightHandPager.setDisplay(rightHandBox);
        rightHandPager.setVisible(true);
        rightHandDataProvider.addDataDisplay(rightHandBox);

        // Columns and selection models are added only after both grids have their page size and
        // provider.
        initColumns();
        // Resets the left grid's current range and clears its data, so its rows are drawn again.
        leftHandBox.setVisibleRangeAndClearData(leftHandBox.getVisibleRange(), true);
    }

    /**
     * This constructor is used to adjust the number of items we allow in our list 
     * box at one time.
     * 
     * @param visibleItems the number of items to show.
     * @param width the width of the list box in some css 
     *              measurement i.e. (200px, 25%, 200em);
     */
    public BulkListSelectionBox(final int visibleItems, final String width)
    {
        // this() does the full setup with DEFAULT_VISIBLE rows and a 200PX width. Only the size
        // and width are overridden here.
        this();
        // jumpToEntries reads pageSize when it resets a grid to its first page.
        this.pageSize = visibleItems;
        leftHandBox.setPageSize(visibleItems);
        leftHandBox.setWidth(width);

        rightHandBox.setPageSize(visibleItems);
        rightHandBox.setWidth(width);
        leftHandBox.setVisibleRangeAndClearData(leftHandBox.getVisibleRange(), true);
    }

    /**
     * <p/>
     * Simple View column that creates a clickable cell value to allow selections of 
     * text items.
     */
    private class DisplayColumn extends Column<T, String>
    {
        /**
         * Default constructor.
         */
        public DisplayColumn()
        {
            super(new ClickableTextCell());
        }

        /**
         * {@inheritDoc}
         *
         * @see com.google.gwt.user.cellview.client.Column#getValue(java.lang.Object)
         */
        @Override
        public String getValue(final T object)
        {
            // The row text, and both header sort comparators, come from toString, so a null item
            // throws here.
            return object.toString();
        }
    }

    /**
     * This inner class handles selection of checkboxes in the cell views.  
     * <p/>
     */
    private class CheckColumn extends Column<T, Boolean>
    {
        /**
         * This is our selection model for this type
         */
        private SelectionModel<T> selectionModel;

        /**
         * This is the constructor requiring a cell value and the selection boolean
         * check box representation.
         * 
         * @param cell boolean
         * @param selectionModel selection models for the two lists
         */
        public CheckColumn(final Cell<Boolean> cell, final SelectionModel<T> selectionModel)
        {
            super(cell);
            this.selectionModel = selectionModel;
        }

        /**
         * {@inheritDoc}
         *
         * @see com.google.gwt.user.cellview.client.Column#getValue(java.lang.Object)
         */
        @Override
        public Boolean getValue(final T object)
        {
            // The checkbox shows the shared selection model and holds no state of its own.
            // Toggling it changes the selection through the grid's checkbox selection manager.
            return selectionModel.isSelected(object);
        }
    }

    /**
     * This method initializes both of the data grids columns.
     */
    private void initColumns()
    {
        // A checkbox manager toggles a row on click without clearing other rows. Several rows can
        // stay selected across clicks.
        leftHandBox.setSelectionModel(leftBoxselectionModel,
                DefaultSelectionEventManager.<T> createCheckboxManager());
        rightHandBox.setSelectionModel(rightBoxselectionModel,
                DefaultSelectionEventManager.<T> createCheckboxManager());
        
        // CheckboxCell(true, false) redraws when the selection changes and leaves selection
        // changes to the manager or the header updater.
        CheckboxCell headerCheckbox = new CheckboxCell(true, false);
        CheckboxCell headerCheckboxTwo = new CheckboxCell(true, false);

        // The header box is checked only when every row on the current page is selected. An empty
        // page shows it unchecked rather than vacuously checked.
        Header<Boolean> selectPageHeader = new Header<Boolean>(headerCheckbox)
        {
            @Override
            public Boolean getValue()
            {
                for (T item : leftHandBox.getVisibleItems())
                {
                    if (!leftHandBox.getSelectionModel().isSelected(item))
                    {
                        return false;
                    }
                }
                return !leftHandBox.getVisibleItems().isEmpty();
            }
        };

        Header<Boolean> selectPageHeaderTwo = new Header<Boolean>(headerCheckboxTwo)
        {
            @Override
            public Boolean getValue()
            {
                for (T item : rightHandBox.getVisibleItems())
                {
                    if (!rightHandBox.getSelectionModel().isSelected(item))
                    {
                        return false;
                    }
                }
                return !rightHandBox.getVisibleItems().isEmpty();
            }
        };

        // Selects or clears every item in the left list, on all pages, not only the visible one.
        // The header check itself still reflects only the current page.
        selectPageHeader.setUpdater(new ValueUpdater<Boolean>()
        {
            @Override
            public void update(final Boolean value)
            {
                for (T item : leftHandDataProvider.getList())
                {
                    leftHandBox.getSelectionModel().setSelected(item, value);
                }
            }
        });

        selectPageHeaderTwo.setUpdater(new ValueUpdater<Boolean>()
        {
            @Override
            public void update(final Boolean value)
            {
                for (T item : rightHandDataProvider.getList())
                {
                    rightHandBox.getSelectionModel().setSelected(item, value);
                }
            }
        });

        // Each check column reads the same selection model that its grid uses, so the box and the
        // row selection agree.
        CheckColumn checkColumn = new CheckColumn(new CheckboxCell(true, false), leftBoxselectionModel);
        CheckColumn checkColumnTwo = new CheckColumn(new CheckboxCell(true, false), rightBoxselectionModel);

        // Inserting at index 0 puts the checkbox column first. The text column added later goes
        // after it.
        leftHandBox.insertColumn(0, checkColumn, selectPageHeader);
        rightHandBox.insertColumn(0, checkColumnTwo, selectPageHeaderTwo);

        DisplayColumn elementOne = new DisplayColumn();
        DisplayColumn elementTwo = new DisplayColumn();

        rightHandBox.addColumn(elementTwo, "Sort");
        rightHandBox.setColumnWidth(elementTwo, LIST_FIELD_SIZE, Style.Unit.PCT);
        // The ListHandler sorts the provider's list in place when the header is clicked. It holds
        // the list instance returned here, so that list must remain the provider's list.
        ColumnSortEvent.ListHandler<T> columnSortHandlerOne =
                new ColumnSortEvent.ListHandler<>(leftHandDataProvider.getList());

        elementOne.setSortable(true);
        leftHandBox.addColumn(elementOne, "Sort");
        leftHandBox.setColumnWidth(elementOne, LIST_FIELD_SIZE, Style.Unit.PCT);
    
        columnSortHandlerOne.setComparator(elementOne, new Comparator<T>()
        {
            public int compare(final T o1, final T o2)
            {
                // Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return o1.toString().compareTo(o2.toString());
            }
        });

        leftHandBox.addColumnSortHandler(columnSortHandlerOne);

        ColumnSortEvent.ListHandler<T> columnSortHandler =
                new ColumnSortEvent.ListHandler<>(rightHandDataProvider.getList());

        elementTwo.setSortable(true);
        columnSortHandler.setComparator(elementTwo, new Comparator<T>()
        {
            public int compare(final T o1, final T o2)
            {
                return o1.toString().compareTo(o2.toString());
            }
        });

        rightHandBox.addColumnSortHandler(columnSortHandler);

        // Ctrl+click on any cell flips that row's selection. The type test uses contains, so every
        // event type whose name includes "click" passes.
        leftHandBox.addCellPreviewHandler(new CellPreviewEvent.Handler<T>()
        {
            public void onCellPreview(final CellPreviewEvent<T> event)
            {
                if (event.getNativeEvent().getType().contains(CLICK_EVENT)
                        && event.getNativeEvent().getCtrlKey())
                {
                    leftHandBox.getSelectionModel().setSelected(event.getValue(),
                            !leftHandBox.getSelectionModel().isSelected(event.getValue()));
                }
            }
        });

        rightHandBox.addCellPreviewHandler(new CellPreviewEvent.Handler<T>()
        {
            public void onCellPreview(final CellPreviewEvent<T> event)
            {
                if (event.getNativeEvent().getType().contains(CLICK_EVENT)
                        && event.getNativeEvent().getCtrlKey())
                {
                    rightHandBox.getSelectionModel().setSelected(event.getValue(),
                            !rightHandBox.getSelectionModel().isSelected(event.getValue()));
                }
            }
        });
    }

    /**
     * Set the number of visible items in the list box.
     * 
     * @param i int
     */
    public void setVisibleItems(final int i)
    {
        leftHandBox.setPageSize(i);
        rightHandBox.setPageSize(i);
    }

    /**
     * Set the width of the right list box.
     * 
     * @param width String
     */
    public void setRightBoxWidth(final String width)
    {
        rightHandBox.setWidth(width);
    }

    /**
     * Set the width of the left list box.
     * 
     * @param width String
     */
    public void setLeftBoxWidth(final String width)
    {
        leftHandBox.setWidth(width);
    }

    /**
     * Set the height of the list box.
     * 
     * @param height String
     */
    public void setBoxHeight(final String height)
    {
        leftHandBox.setHeight(height);
        rightHandBox.setHeight(height);
    }

    /**
     * show the content of the list and allow it to behave per the current configuration options.
     */
    public void show()
    {
        // This only sorts. Without a comparator, both lists keep their current order.
        sortItems();
    }

    /**
     * This handles Moving items from one list box to the other.
     * 
     * @param origin DataGrid of the list containing data we are moving
     * @param dataFrom List of items we need to migrate to another box
     * @param dataTo List of items too add the items to the other box.
     */
    public void handleMoveItems(final DataGrid<T> origin, final List<T> dataFrom, final List<T> dataTo)
    {
        // Selected items are gathered first, because removing from dataFrom while iterating over
        // it would break the loop.
        List<T> selectedItems = new ArrayList<>();

        for (T e : dataFrom)
        {
            // Selection is read from origin's model, so origin must be the grid that shows
            // dataFrom.
            if (origin.getSelectionModel().isSelected(e))
            {
                selectedItems.add(e);
            }
        }

        for (T obj : selectedItems)
        {
            // remove drops the first element equal to obj. Moved items are appended at the end of
            // dataTo.
            dataFrom.remove(obj);
            dataTo.add(obj);
        }
        ((MultiSelectionModel) leftHandBox.getSelectionModel()).clear();
        ((MultiSelectionModel) rightHandBox.getSelectionModel()).clear();

        // Selections in both grids are cleared above. Sorting here puts moved items in comparator
        // order instead of leaving them at the end.
        sortItems();
    }

    /**
     * This method set the items that are sortable in the list.
     * 
     * @param c Comparator for determining sort order.
     */
    public void setListComparator(final Comparator<T> c)
    {
        this.listComparator = c;
    }

    /**
     * This method is how you set the data on the left side list.
     * 
     * @param list List of objects that are to be placed on the left box list.
     */
    public void setLeftHandList(final List<T> list)
    {
        ((MultiSelectionModel) leftHandBox.getSelectionModel()).clear();
        ((MultiSelectionModel) rightHandBox.getSelectionModel()).clear();
        // Both selections are cleared above, so no stale selection points at replaced items.
        leftHandDataProvider.getList().clear();
        leftHandDataProvider.getList().addAll(list);
        // Any item already on the right is dropped from the new left list, so the right list wins.
        reconcileDuplicatesFromLists();
        // flush pushes the change to the grid now rather than on the deferred refresh.
        leftHandDataProvider.flush();
    }

    /**
     * add a list of items to the end of the entries in the box.
     * 
     * @param list List
     */
    public void addToLeftHandList(final List<T> list)
    {
        // No selection clearing or duplicate removal here. An item that is also in the right list
        // will show on both sides.
        leftHandDataProvider.getList().addAll(list);
    }
    
    /**
     * add a single item to the left hand side list.
     * 
     * @param object T
     */
    public void addToLeftHandList(final T object)
    {
        leftHandDataProvider.getList().add(object);
    }

    /**
     * This method is how you set the data on the left side list.
     * 
     * @param arrayList ArrayList of objects that are to be placed on the left box list.
     */
    public void setLeftHandDataProviderList(final List<T> arrayList)
    {
        // Unlike setLeftHandList, this keeps the selections, removes no right-hand duplicates and
        // does not flush.
        leftHandDataProvider.getList().clear();
        leftHandDataProvider.getList().addAll(arrayList);
    }

    /**
     * This is used to show the last page of the list.
     */
    public void showLastPageLeft()
    {
        LOGGER.fine("showLastPageLeft()");
        // Flush first so the grid's row count, which the last page and the log use, reflects the
        // current list.
        leftHandDataProvider.flush();
        leftHandPager.lastPage();
        LOGGER.info("LeftRowCount: " + leftHandBox.getRowCount());
        leftHandBox.getScrollPanel().scrollToBottom();
    }

    /**
     * This is used to show the last page of the list.
     */
    public void showLastPageRight()
    {
        LOGGER.fine("showLastPageRight()");
        rightHandDataProvider.flush();
        rightHandPager.lastPage();
        rightHandBox.getScrollPanel().scrollToBottom();
    }

    /**
     * This method is how you set the data on the right side list.
     * 
     * @param list List&lt;T&gt; of objects that are to be placed on the right box list.
     */
    public void setRightHandList(final List<T> list)
    {
        ((MultiSelectionModel) leftHandBox.getSelectionModel()).clear();
        ((MultiSelectionModel) rightHandBox.getSelectionModel()).clear();
        rightHandDataProvider.getList().clear();
        rightHandDataProvider.getList().addAll(list);
        reconcileDuplicatesFromLists();
        rightHandDataProvider.flush();
    }

    /**
     * for removing duplicates from the available list hosted in the left box that already 
     * exists in the selected list in the right side box.
     */
    private void reconcileDuplicatesFromLists()
    {
        // Only the left list changes. Equality uses equals, and remove drops just one equal entry
        // per right item, so a repeated left item can remain once.
        for (T obj : rightHandDataProvider.getList())
        {
            leftHandDataProvider.getList().remove(obj);
        }
    }

    /**
     * This method returns a list of T's that are selected in the List selection panel.
     * 
     * @return List&lt;T&gt; of selected T items in the box.
     */
    public List<T> getRightHandList()
    {
        // This is the provider's live list, not a copy. Edits through it show in the right grid.
        return rightHandDataProvider.getList();
    }

    /**
     * This method returns a list of T's that are available in the List selection panel.
     * 
     * @return List&lt;T&gt; that is currently in the available list box.
     */
    public List<T> getLeftHandList()
    {
        return leftHandDataProvider.getList();
    }

    /**
     * Handles the sorting
     */
    public void sortItems()
    {
        // This is independent of the column-header sort, which always compares by toString.
        if (listComparator != null)
        {
            Collections.sort(leftHandDataProvider.getList(), listComparator);
            Collections.sort(rightHandDataProvider.getList(), listComparator);
        }
    }

    /**
     * Set the height of the list selection panel containing the two panels of values 
     * for moving.
     * 
     * @param height value for the height of the two panels.
     */
    public void setListSelectionBoxHeight(final String height)
    {
        superContentPanel.setHeight(height);
    }

    /**
     * get the Left hand list box widget.
     * 
     * @return The Widget 
     */
    public DataGrid<T> getLeftHandWidget()
    {
        return leftHandBox;
    }

    /**
     * Get the right hand list box widget.
     * 
     * @return The Widget
     */
    public DataGrid<T> getRightHandWidget()
    {
        return rightHandBox;
    }

    /**
     * shows the blocking state of the list widget and displays the spinning wheel.
     * 
     * @param enable boolean enabled state
     */
    public void showLoading(final boolean enable)
    {
        // The move buttons stay disabled while loading, so no move starts during a load.
        moveLeft.setEnabled(!enable);
        moveRight.setEnabled(!enable);

        if (enable)
        {
            // The loading panel is placed in rightListContainer, over the right list.
            rightListContainer.add(loadingPanel);
        }
        else
        {
            rightListContainer.remove(loadingPanel);
        }
    }
    
    /**
     * {@inheritDoc}
     *
     * @see com.google.gwt.user.client.ui.HasWidgets#add(com.google.gwt.user.client.ui.Widget)
     */
    @Override
    public void add(final Widget widget)
    {
        // Through HasWidgets, added widgets go into superContentPanel, and clear and iterator act
        // on that panel too.
        superContentPanel.add(widget);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.google.gwt.user.client.ui.HasWidgets#clear()
     */
    @Override
    public void clear()
    {
        superContentPanel.clear();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.google.gwt.user.client.ui.HasWidgets#iterator()
     */
    @Override
    public Iterator<Widget> iterator()
    {
        return superContentPanel.iterator();
    }

    /**
     * Remove the given widget.
     * 
     * @param widget Widget to remove
     * @return Was the widget removed successfully
     */
    public boolean remove(final Widget widget)
    {
        return superContentPanel.remove(widget);
    }

    /**
     * Notifies the move listeners to move items right and shows the last page of the right list.
     * 
     * @param event ClickEvent from clicking a button.
     */
    @UiHandler("moveRight")
    public void onMoveRightClicked(final ClickEvent event)
    {
        LOGGER.info("onMoveRight");              
        // The listeners do the actual moving, in the order they were added. The right list then
        // shows its last page, where appended items land unless a comparator re-sorted them.
        for (MoveItemListener l : moveListeners) 
        {
          l.moveRight();
        }
        showLastPageRight();
    }

    /**
     * Notifies the move listeners to move items left and shows the last page of the left list.
     * 
     * @param event ClickEvent
     */
    @UiHandler("moveLeft")
    public void onMoveLeftClicked(final ClickEvent event)
    {     
        for (MoveItemListener l : moveListeners) 
        {
          l.moveLeft();
        }
        showLastPageLeft();
    }

    /**
     * UiBinder for this widget.
     */
    interface BulkListSelectionBoxUiBinder extends UiBinder<Widget, BulkListSelectionBox>
    {
    }
    
    /**
     * add to the Move listeners the callee that provides methods to implement in addMoveListener.
     * 
     * @param l Object implementing the MoveItemListener
     */
    public void addMoveListener(MoveItemListener l)
    {
      moveListeners.add(l);
    }
    
    /**
     * remove this object from the move listeners.
     * 
     * @param l Object implementing the MoveItemListener currently in the list to be removed.
     */
    public void removeMoveListener(MoveItemListener l)
    {
      moveListeners.remove(l);
    }
    
    /**
     * This defines the interface methods to implement to know when moving object actions left 
     * and right should trigger.
     */
    public interface MoveItemListener
    {
        /**
         * This is a hook for implementing a move item left.
         */
        public void moveLeft();

        /**
         * This is a hook for implementing a move item right.
         */
        public void moveRight();
    }

    /**
     * For an entry that is already in the box, move it to the top of the box and select it.
     * The entry will not be modified.
     * 
     * @param entry The entry to focus
     */
    public void focusOnEntry(T entry)
    {
        LOGGER.info("Focus on entry: " + entry);
        // Wrapped as a one-element list so it follows the same path as several entries.
        focusOnEntries(Arrays.asList(entry));
    }

    /**
     * For a collection of entries that is already in the box, move those entries in mass to 
     * the top of the box and select them.
     * The entry will not be modified.
     * 
     * @param entries The entries to focus on
     */
    public void focusOnEntries(Collection<T> entries)
    {
        LOGGER.info("Focus on entries in box: " + entries.size());
        // Both grids are searched. Each grid's selection is cleared even if none of the entries is
        // in it.
        jumpToEntries(entries, leftHandBox, leftHandDataProvider);
        jumpToEntries(entries, rightHandBox, rightHandDataProvider);
    }

    /**
     * Jump to the entries specified in the given data grid.
     * @param entry Entry to jump to
     * @param dataGrid Data grid to jump in
     * @param dataProvider Data provider holding the grid's list
     */
    private void jumpToEntries(Collection<T> entry, ScrollDataGrid<T> dataGrid, 
            ListDataProvider<T> dataProvider)
    {
        ((MultiSelectionModel) dataGrid.getSelectionModel()).clear();
        
        // Each found entry is moved to index 0 in turn, so for [a, b, c] the top rows become c, b,
        // a. Entries not in the list are skipped.
        for (T data : entry)
        {
            // Scroll to entries in list (if exists)
            int index = dataProvider.getList().indexOf(data);
            if (index != -1)
            {
                // The list's own instance is moved and selected, which may not be the same object
                // as the equal argument.
                T existingData = dataProvider.getList().get(index);
                
                dataProvider.getList().remove(existingData);
                dataProvider.getList().add(0, existingData);
                
                dataGrid.getSelectionModel().setSelected(existingData, true);
                
                // Goes back to the first page, where the moved entries now are.
                dataGrid.setVisibleRange(0, pageSize);
                dataGrid.getScrollPanel().scrollToTop();
            }
        }        
    }
}
