/*
 * Notification-bar message for errors, holding an immutable id, text and persistence flag. It also
 * holds an HTML label built once from the text and given the error style. The bar reads the widget
 * and the text, and uses the id and the flag for replacement and rotation.
 */
package com.jaltatia.cas.ac.client.components.view.notification;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * An error shown in the notification bar in the error text style.
 */
public class ErrorNotificationMessage implements NotificationMessage {
    private final String id;
    private final String message;
    private final boolean persist;
    private final HTML label;

    public ErrorNotificationMessage(String id, String message, boolean persist) {
        this.id = id;
        this.message = message;
        this.persist = persist;
        // The message is set as HTML, so any markup in it is rendered, while getMessagesText
        // returns the same raw string.
        this.label = new HTML(message);
        label.addStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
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
