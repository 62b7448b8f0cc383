/*
 * Pager for a GWT cell display that overrides setPageStart to choose the first visible row itself.
 * It reads the page size from the display's current visible range.
 */
package com.jaltatia.cas.ac.client.components.simplepager;

import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.Range;

/**
 * A pager whose last page shows only the rows left, instead of moving the page start back so that
 * a full page is shown (which repeats rows of the page before).
 */
public class CustomSimplePager extends SimplePager {

    public CustomSimplePager() {
        // Places the page text in the centre, shows no fast-forward button but a last-page button,
        // and turns range limiting on.
        super(TextLocation.CENTER, false, true);
        setRangeLimited(true);
    }

    @Override
    public void setPageStart(int index) {
        // With no display attached, the call does nothing.
        if (getDisplay() != null) {
            Range range = getDisplay().getVisibleRange();
            int pageSize = range.getLength();
            // Only with range limiting off and an exact row count is the start pulled back so that
            // a full page fits. For example, with 45 rows and page size 10, index 40 becomes 35.
            // Otherwise the start is only kept at or above 0.
            if (!isRangeLimited() && getDisplay().isRowCountExact()) {
                index = Math.min(index, getDisplay().getRowCount() - pageSize);
            }
            index = Math.max(0, index);
            if (index != range.getStart()) {
                getDisplay().setVisibleRange(index, pageSize);
            }
        }
    }
}
