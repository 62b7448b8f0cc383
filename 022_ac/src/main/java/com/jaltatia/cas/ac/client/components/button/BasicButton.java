/*
 * A button whose caption is set as HTML and whose width is fixed at 120 pixels; UiBinder templates
 * build it through its text argument.
 */
package com.jaltatia.cas.ac.client.components.button;

import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.Button;

/**
 * The common button used throughout the application.
 */
public class BasicButton extends Button {
    public static final String DEFAULT_BUTTON_WIDTH = "120px";

    @UiConstructor
    public BasicButton(final String text) {
        setHTML(text);
        setWidth(DEFAULT_BUTTON_WIDTH);
    }
}
