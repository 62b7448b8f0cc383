/*
 * Notification-bar message for information, built like the error message but with the default
 * label style. When clickable, the label gets a pointer cursor, an inline underline and a click
 * handler. That handler fires the shared SessionActivityEvent on the event bus of the
 * MainAppController singleton, and the event's handlers then treat the click as user activity. A
 * non-clickable message gets no handler at all.
 */
package com.jaltatia.cas.ac.client.components.view.notification;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.event.SessionActivityEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * An information message for the notification bar. A clickable one is shown as a link; a click on
 * it counts as user activity (it keeps the session alive and clears expiry warnings).
 */
public class InfoNotificationMessage implements NotificationMessage {
    private final String id;
    private final String message;
    private final boolean persist;
    private final HTML label;

    public InfoNotificationMessage(String id, String message, boolean persist, boolean clickable) {
        this.id = id;
        this.message = message;
        this.persist = persist;
        // Set as HTML, so markup in the message is rendered, while getMessagesText returns the raw
        // string.
        this.label = new HTML(message);
        label.addStyleName(GeneralResources.INSTANCE.commonCss().defaultLabelTextStyle());
        if (clickable) {
            label.getElement().getStyle().setCursor(Cursor.POINTER);
            label.getElement().getStyle().setProperty("textDecoration", "underline");
            label.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The same DEFAULT_ACTIVITY instance is fired on every click; the event
                    // carries no data.
                    MainAppController.getInstance().getEventBus().fireEvent(SessionActivityEvent.DEFAULT_ACTIVITY);
                }
            });
        }
    }

    @Override
    public Widget getMessageWidget() {
        return label;
    }

    @Override
    public boolean isPersistant() {
        return persist;
    }

    @Override
    public String getMessagesText() {
        return message;
    }

    @Override
    public String getId() {
        return id;
    }
}
