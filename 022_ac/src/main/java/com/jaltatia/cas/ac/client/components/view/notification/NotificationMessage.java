/*
 * Contract the notification bar reads: the widget to show, its plain text, an id for replacement
 * and whether the message stays in rotation.
 */
package com.jaltatia.cas.ac.client.components.view.notification;

import com.google.gwt.user.client.ui.Widget;

/**
 * A message shown in the shell's notification bar. Messages with the same id replace each other;
 * persistent ones stay in the bar's rotation until removed by id.
 */
public interface NotificationMessage {

    Widget getMessageWidget();

    boolean isPersistant();

    String getMessagesText();

    String getId();
}
