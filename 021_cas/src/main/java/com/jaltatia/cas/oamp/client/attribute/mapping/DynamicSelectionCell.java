/*
 * Renders a string value as an HTML select element whose options come from a list the caller keeps
 * and may change later. render marks the pending or current value as selected. onBrowserEvent
 * turns a change event into the option at the chosen index, keeps it as view data, and passes it
 * to the value updater. The next render drops that view data once the underlying value has caught
 * up with it.
 */
package com.jaltatia.cas.oamp.client.attribute.mapping;

import com.google.gwt.cell.client.AbstractInputCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.BrowserEvents;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import java.util.List;

/**
 * A drop-down cell whose options are read from the given list each time it renders, so options
 * added to or removed from that list show up without making a new cell (GWT's SelectionCell
 * copies its options once).
 */
public class DynamicSelectionCell extends AbstractInputCell<String, String> {

    /**
     * SafeHtmlTemplates escapes each argument, so option text with markup or quotes is shown as
     * text in both the value attribute and the label.
     */
    interface Template extends SafeHtmlTemplates {
        @Template("<option value=\"{0}\">{0}</option>")
        SafeHtml deselected(String option);

        @Template("<option value=\"{0}\" selected=\"selected\">{0}</option>")
        SafeHtml selected(String option);
    }

    /**
     * Static so that every cell shares one generated template; it is created by the first
     * constructor call.
     */
    private static Template template;
    /**
     * The caller's list is held, not copied. render and onBrowserEvent both read it, so a selected
     * index maps to the option shown only if the list has not changed between the render and the
     * change event.
     */
    private final List<String> options;

    public DynamicSelectionCell(List<String> options) {
        // Registers the cell for change events only; no other browser event reaches this cell.
        super(BrowserEvents.CHANGE);
        if (template == null) {
            template = GWT.create(Template.class);
        }
        this.options = options;
    }

    @Override
    public void onBrowserEvent(Context context, Element parent, String value, NativeEvent event,
            ValueUpdater<String> valueUpdater) {
        super.onBrowserEvent(context, parent, value, event, valueUpdater);
        if (BrowserEvents.CHANGE.equals(event.getType())) {
            Object key = context.getKey();
            // The parent's first child is the select element written by render.
            SelectElement select = parent.getFirstChild().cast();
            int index = select.getSelectedIndex();
            // An index outside the list, for example -1 with nothing selected or an index past a
            // list that shrank after rendering, is ignored.
            if (index < 0 || index >= options.size()) {
                return;
            }
            String newValue = options.get(index);
            // The view data keeps the chosen option shown until the row's own value changes to it.
            setViewData(key, newValue);
            finishEditing(parent, newValue, key, valueUpdater);
            if (valueUpdater != null) {
                valueUpdater.update(newValue);
            }
        }
    }

    @Override
    public void render(Context context, String value, SafeHtmlBuilder sb) {
        Object key = context.getKey();
        String viewData = getViewData(key);
        // Once the row value equals the pending choice, the view data is no longer needed and is
        // dropped, so later renders follow the row value alone.
        if (viewData != null && viewData.equals(value)) {
            clearViewData(key);
            viewData = null;
        }
        String current = viewData != null ? viewData : value;
        // A tabindex of -1 keeps the select out of the keyboard tab order.
        sb.appendHtmlConstant("<select tabindex=\"-1\">");
        for (String option : options) {
            // A value that is not in the list selects nothing, so the browser shows the first
            // option.
            sb.append(option.equals(current) ? template.selected(option) : template.deselected(option));
        }
        sb.appendHtmlConstant("</select>");
    }
}
