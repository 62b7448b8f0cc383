/*
 * GWT bus event carrying the selected navigation item to handlers registered under TYPE, through
 * onNavClick.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports the navigation item the user selected.
 */
public class NavEvent extends GwtEvent<NavEventHandler> {
    public static final Type<NavEventHandler> TYPE = new Type<NavEventHandler>();
    /**
     * Typed as Object, so handlers must check and cast it themselves; any value, null included, is
     * accepted.
     */
    private final Object selectedItem;

    public NavEvent(final Object selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public Type<NavEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final NavEventHandler handler) {
        handler.onNavClick(this);
    }
}
