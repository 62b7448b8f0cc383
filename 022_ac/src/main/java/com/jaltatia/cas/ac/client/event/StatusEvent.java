/*
 * GWT bus event carrying status-line text and an optional style to handlers registered under TYPE,
 * through onStatus.
 */
package com.jaltatia.cas.ac.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Sets the text of the shell's status line; a message without a style keeps the line's styles.
 */
public class StatusEvent extends GwtEvent<StatusEventHandler> {
    public static final Type<StatusEventHandler> TYPE = new Type<StatusEventHandler>();
    private final String statusMsg;
    private final String statusMsgStyle;

    public StatusEvent(final String statusMsg) {
        this.statusMsg = statusMsg;
        // The only constructor leaves the style null, so handlers receive a message without a
        // style.
        this.statusMsgStyle = null;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getStatusMsgStyle() {
        return statusMsgStyle;
    }

    @Override
    public Type<StatusEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final StatusEventHandler handler) {
        handler.onStatus(this);
    }
}
