/*
 * GWT bus event carrying the new text of an ExtendedTextBox to handlers registered under TYPE,
 * through onTextChange.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by an ExtendedTextBox each time its text changes while the user types or pastes.
 */
public class TextChangeEvent extends GwtEvent<TextChangeEventHandler> {
    public static final Type<TextChangeEventHandler> TYPE = new Type<TextChangeEventHandler>();
    private final String text;

    public TextChangeEvent(final String text) {
        // Holds the full current text, not just the change; ExtendedTextBox never passes null.
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public Type<TextChangeEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final TextChangeEventHandler handler) {
        handler.onTextChange(this);
    }
}
