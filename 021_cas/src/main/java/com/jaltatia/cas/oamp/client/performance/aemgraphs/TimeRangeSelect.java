/*
 * Drop-down of time ranges whose item values are day counts. getStartTime turns the selection into
 * an epoch-millisecond start time, or 0 for All Time.
 */
package com.jaltatia.cas.oamp.client.performance.aemgraphs;

import com.google.gwt.user.client.ui.ListBox;

import java.util.logging.Logger;

public class TimeRangeSelect extends ListBox {
    private static final Logger LOGGER = Logger.getLogger(TimeRangeSelect.class.getName());
    private static final long MS_IN_DAY = 1000l * 60 * 60 * 24;

    public TimeRangeSelect() {
        addItem("Select Time", "7");
        addItem("Last 7 days", "7");
        addItem("Last 15 days", "15");
        addItem("Last 90 days", "90");
        addItem("All Time", "0");
        // The placeholder first item is disabled and highlighted. Its value is still 7, so while
        // it is selected getStartTime gives the last seven days.
        getElement().getFirstChildElement().setAttribute("disabled", "disabled");
        getElement().getFirstChildElement().getStyle().setBackgroundColor("rgb(204,0,0)");
        getElement().getFirstChildElement().getStyle().setColor("white");
    }

    public long getStartTime() {
        int daysOfData = Integer.parseInt(getValue(getSelectedIndex()));
        LOGGER.info("Show data for last: " + daysOfData);
        if (daysOfData == 0) {
            return 0;
        }
        // MS_IN_DAY is long, so the product stays long: 90 days is 7,776,000,000 ms, which is
        // beyond int range.
        return System.currentTimeMillis() - MS_IN_DAY * daysOfData;
    }
}
