package com.jaltatia.cas.ac.client.components.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;

import java.util.Date;

/**
 * Widget that allows a user to select a date and time to the hour.
 * 
 */
public class TimeSelectWidget extends Composite implements HasEnabled {

    /**
     * Interface used by UI binder client.
     * UiBinder takes template files written in XML and turns them into
     * Java code that can be run as GWT code running in your browser.
     */
    interface TimeSelectWidgetUiBinder extends
        UiBinder<Widget, TimeSelectWidget> {
    }

    /**
     * dropdown box which holds the hour.
     */
    @UiField
    protected ListBox hourField;

    /**
     * dropdown box which holds "am" or "pm" designator.
     */
    @UiField
    protected ListBox amPmField;

    /**
     * date select box.
     */
    @UiField
    protected DateBox dateBox;

    /**
     * controls how the date will appear in the date box.
     */
    private String dateTimeFormat = "yyyy-MM-dd";

    /**
     * time zone name.
     */
    @UiField
    protected Label timeZoneLabel;

    /**
     * analogous to an hour in the day.
     */
    private static final int TWELVE_HOURS = 12;

    /**
     * Creates the widget.
     */
    public TimeSelectWidget() {
        TimeSelectWidgetUiBinder uiBinder =
                GWT.create(TimeSelectWidgetUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));

        // create the hour drop down
        int i = 0;
        // Items run from 1:00 to 12:00, so an item's index is the hour minus 1, and index 11 is
        // 12:00. setValue and getDateMs rely on this.
        while (i < TWELVE_HOURS) {
            ++i;
            hourField.addItem(i + ":00");
        }

        // Index 0 is AM and index 1 is PM. addItem stores the text as the value too, which the
        // "PM" comparison in getDateMs depends on.
        amPmField.addItem("AM");
        amPmField.addItem("PM");

        //
        // set the format for the date picker to display
        // from the variable dateTimeFormat
        //
        DateTimeFormat dateFormat = DateTimeFormat.getFormat(dateTimeFormat);
        dateBox.setFormat(new DateBox.DefaultFormat(dateFormat));
        final DateBox.Format format = dateBox.getFormat();

        // Set date box text field to now by default
        format.format(dateBox, new java.util.Date());

        // set the title for the hovertip still in the format named by the variable dateTimeFormat
        dateBox.setTitle(dateTimeFormat);

        // set the visible length to fit the format named by the variable dateTimeFormat
        dateBox.getTextBox().setVisibleLength(dateTimeFormat.length());

        // format the time zone identifier and display in widget
        DateTimeFormat fmt = DateTimeFormat.getFormat("zzzz");
        // The zone label is computed once at construction, from the browser's zone at that moment.
        timeZoneLabel.setText(" (" + fmt.format(new Date()) + ")");
    }

    /**
     * gets the date in milliseconds.
     *
     * @return milliseconds
     */
    public long getDateMs() {

        // in case dateBox is null, set to today
        java.util.Date boxTime = dateBox.getValue();
        // An empty box falls back to the current local date and time.
        if (boxTime == null) {
            boxTime = new java.util.Date();
        }

        // get hour value (1 - base index listbox)
        int hour = hourField.getSelectedIndex() + 1;

        // get AM or PM value
        String amPm = amPmField.getValue(amPmField.getSelectedIndex());
        // Converts to 24-hour time. 12 AM becomes 0, 12 PM stays 12, 3 PM becomes 15, and 3 AM
        // stays 3.
        if (amPm.equals("PM") && hour < TWELVE_HOURS) {
            hour += TWELVE_HOURS;
        } else {
            if (hour == TWELVE_HOURS && amPm.equals("AM")) {
                hour = 0;

            }
        }

        // Only the hour is replaced. Minutes, seconds and milliseconds stay as in boxTime, so an
        // empty box keeps the current minute.
        boxTime.setHours(hour);
        return boxTime.getTime();
    }

    /**
     * sets the date shown.
     *
     * @param dateMs
     *            time in milliseconds
     */
    public void setValue(long dateMs) {

        // A negative value clears the date but leaves the hour and AM/PM selection as they were.
        if (dateMs >= 0) {
            java.util.Date date = new java.util.Date(dateMs);

            dateBox.setValue(date);

            // get hour of selected date
            int hour = date.getHours();

            // Maps the local 24-hour value back to the dropdowns. 0 selects 12 AM, 12 selects 12
            // PM, 1 to 11 select index hour-1 with AM, and 13 to 23 select hour-13. For example,
            // 17 selects index 4, which is 5:00 PM.
            if (hour == 0) {
                // select 12 and AM
                hourField.setItemSelected(TWELVE_HOURS - 1, true);
                amPmField.setItemSelected(0, true);
            } else if (hour == TWELVE_HOURS) {
                // select 12 and PM
                hourField.setItemSelected(TWELVE_HOURS - 1, true);
                amPmField.setItemSelected(1, true);
            } else if (hour < TWELVE_HOURS) {
                // select hour and AM
                hourField.setItemSelected((hour - 1), true);
                amPmField.setItemSelected(0, true);
            } else {
                // convert from military time to PM and select it
                hour -= TWELVE_HOURS;
                hourField.setItemSelected((hour - 1), true);
                amPmField.setItemSelected(1, true);
            }
        } else {
            dateBox.setValue(null);
        }
    }

    /**
     * is the widget enabled.
     *
     * @return true if enabled
     */
    @Override
    public boolean isEnabled() {
        // All three fields are always toggled together by setEnabled, so reading one is enough.
        return amPmField.isEnabled();
    }

    /**
     * set the view enabled or disabled.
     *
     * @param enabled the enablement state
     */
    @Override
    public void setEnabled(boolean enabled) {
        dateBox.setEnabled(enabled);
        amPmField.setEnabled(enabled);
        hourField.setEnabled(enabled);
    }
}
