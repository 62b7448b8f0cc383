/*
 * Extends the GWT text box so it fires a TextChangeEvent whenever its value differs from the last
 * one reported. The constructor sinks paste, key-up and change events, and onBrowserEvent sends
 * each of them to fireIfChanged. The paste case is deferred until the pasted text is in the box.
 * fireIfChanged compares the value with lastText, the only state, before firing.
 */
package com.jaltatia.cas.ac.client.components.entry;

import com.jaltatia.cas.ac.client.event.TextChangeEvent;
import com.jaltatia.cas.ac.client.event.TextChangeEventHandler;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A text box that fires a {@link TextChangeEvent} whenever its text really changes, whether by
 * typing, pasting or a programmatic change event (a plain TextBox reports a change only
 * when it loses focus).
 */
public class ExtendedTextBox extends TextBox {
    /**
     * Last text reported. It starts empty, so an empty box never fires, and key-ups that change
     * nothing (arrow keys, Shift) are filtered out by comparing against it.
     */
    private String lastText = "";

    public ExtendedTextBox() {
        // Without sinking these events, onBrowserEvent would never receive them.
        sinkEvents(Event.ONPASTE | Event.ONKEYUP | Event.ONCHANGE);
    }

    public HandlerRegistration addTextChangeHandler(final TextChangeEventHandler handler) {
        return addHandler(handler, TextChangeEvent.TYPE);
    }

    @Override
    public void onBrowserEvent(final Event event) {
        // The base handling runs first, so handlers registered the plain TextBox way still see the
        // event.
        super.onBrowserEvent(event);
        switch (event.getTypeInt()) {
            case Event.ONPASTE:
                // The text box gets the pasted text only after the event.
                Scheduler.get().scheduleDeferred(new ScheduledCommand() {
                    @Override
                    public void execute() {
                        fireIfChanged();
                    }
                });
                break;
            case Event.ONKEYUP:
            case Event.ONCHANGE:
                fireIfChanged();
                break;
            default:
                break;
        }
    }

    private void fireIfChanged() {
        String text = getValue();
        // A null value counts as empty text, so the comparison below never sees null.
        if (text == null) {
            text = "";
        }
        // Example: typing "ab" fires "a" and then "ab"; a later change event with "ab" still in
        // the box fires nothing. Text set from code is compared only when one of the sunk events
        // next arrives.
        if (!text.equals(lastText)) {
            lastText = text;
            fireEvent(new TextChangeEvent(text));
        }
    }
}
