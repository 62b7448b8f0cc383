package com.jaltatia.cas.ac.client.components.view;

import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.HeaderPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Wrapper class for DataGrid used to add scroll panel functionality.
 * This class should be used where extra auxiliary widgets are required
 * to be added inside of the datagrid.
 *
 * @param <T> the type of data in rows
 */
public class ScrollDataGrid<T> extends DataGrid<T> {

    /**
     * accessor to hold onto the scroll panel inside headerpanel.
     * @return the containing scroll panel.
     */
    public ScrollPanel getScrollPanel() {
        // Assumes DataGrid's own widget is a HeaderPanel whose content is a ScrollPanel. Any other
        // layout makes these casts throw ClassCastException.
        HeaderPanel header = (HeaderPanel) super.getWidget();
        Widget content = header.getContentWidget();
        return (ScrollPanel) content;
    }
}
