package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.button.BasicButton;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Widget for opening small vanilla windows.
 * To have control over panels use <code>addButton()</code> to add a button.
 */
public class WindowGeneric extends DialogBox {

    /**
     * Interface used by UI binder client.
     * UiBinder takes template files written in XML and turns them into
     * Java code that can be run as GWT code running in your browser.
     */
    interface WindowGenericUiBinder extends
            UiBinder<Widget, WindowGeneric> {
    }

    /**
     * UI binder.
     */
    private static WindowGenericUiBinder uiBinder = GWT.create(WindowGenericUiBinder.class);

    /**
     * cell spacing for options panel.
     */
    private static final int OPTION_PANEL_SPACING = 5;

    /**
     * Grid holding the full window content.
     */
    @UiField
    protected Grid fullContent;

    /**
     * Table that holds button panel.
     */
    @UiField(provided = true)
    protected FlexTable optionsPanel;

    /**
     * A panel for style attributes.
     */
    @UiField
    protected HorizontalPanel helper;

    /**
     * ctor Window, with title.
     *
     * @param title window title
     */
    public WindowGeneric(String title) {

        // Must run before createAndBindUi. optionsPanel is a provided UiField, so the binder uses
        // this instance rather than creating one, and a null field would break binding.
        setOptionsPanel();

        // The binder fills fullContent, optionsPanel and helper here.
        setWidget(uiBinder.createAndBindUi(this));

        // Clicking outside the window closes it.
        setAutoHideEnabled(true);

        // A null title leaves the caption and tooltip empty.
        if (title != null) {
            setText(title);
            setTitle(title);
        }
        // The later setWidget leaves fullContent as the dialog body.
        super.setWidget(fullContent);
    }

    /**
     * init the options panel.
     */
    public final void setOptionsPanel() {
        optionsPanel = new FlexTable();
        optionsPanel.setCellSpacing(OPTION_PANEL_SPACING);
        // Row 0, cell 0 starts with the Cancel button. Every button is placed in this one row.
        optionsPanel.insertRow(0);
        optionsPanel.insertCell(0, 0);
        BasicButton cancelButton = new BasicButton(AdminCoreMessages.INSTANCE.cancel());
        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                WindowGeneric.this.hide();
            }
        });
        optionsPanel.setWidget(0, 0, cancelButton);
    }

    /**
     * adds button to the option panel (to the left).
     *
     * @param button to add
     */
    public void addButton(Widget button) {
        // Inserting at column 0 shifts existing cells right. Each new button appears left of the
        // earlier ones, and Cancel stays rightmost.
        optionsPanel.insertCell(0, 0);
        optionsPanel.setWidget(0, 0, button);
    }
}
