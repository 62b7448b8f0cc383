package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.view.notification.NotificationMessage;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A slide show of notification panels.
 */
public class NotificationPanel extends Composite {

    /**
     * Interface for uibinder.
     *
     */
    interface NotificationPanelUiBinder extends UiBinder<Widget, NotificationPanel> {
    }

    /**
     * The interval at which notifications are switched.
     */
    private static final int MSG_ROTATION_INTERVAL = 5000;

    /**
     * Top level container for "this" widget.
     */
    @UiField
    protected VerticalPanel superPanel;

    /**
     * Widget that is the top level container for the user message.
     */
    @UiField
    protected VerticalPanel messagePanel;

    /**
     * Push button used to shift envelopes to the right.
     */
    @UiField
    protected PushButton pushRight;

    /**
     * Push button used to shift envelopes from the left.
     */
    @UiField
    protected PushButton pushLeft;

    /**
     * A panel holding the dot indicators.
     */
    @UiField
    protected HorizontalPanel dotPanel;

    /**
     * List that will hold the notification envelopes.
     */
    private List<NotificationMessage> messageList;

    /**
     * Pointer that represents which message is currently being displayed.
     */
    private int listPointer = 0;

    /**
     * A timer that shifts the displayed message every 5 seconds.
     */
    private Timer displayTimer = new Timer() {
        // showNextMessage reschedules this timer itself, so rotation is a chain of one-shot runs.
        // The chain stops when the list is empty.
        @Override
        public void run() {
            // causing the display to jump to the next message every 5 secs.
            showNextMessage(1);
        }
    };

    /**
     * Constructor for a notification panel.
     */
    public NotificationPanel() {

        NotificationPanelUiBinder uiBinder = GWT.create(NotificationPanelUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        // The list is created after binding. Nothing reads it before this point.
        messageList = new ArrayList<NotificationMessage>();

        // initially we don't want to be seen.
        superPanel.setVisible(false);
    }

    /**
     * Add a notification message, replacing any message with the same id, and display it.
     * Rotation is only updated for persistant messages.
     *
     * @param message
     *            to be inserted into queue
     */
    public void addNotificationMessage(NotificationMessage message) {

        // Nothing in this class hides the panel again, even after every message is removed.
        superPanel.setVisible(true); // If we never have messages, we remain hidden.
        // addToList always returns true, so this block always runs. A non-persistent message is
        // only displayed; it is not stored and does not join the rotation.
        if (!message.isPersistant() || addToList(message)) {
            // The new message replaces whatever is displayed. listPointer is not moved to it.
            messagePanel.clear();
            messagePanel.add(message.getMessageWidget());

            if (message.isPersistant()) {
                // Repeating the add leaves one entry for this id. It is removed by id and appended
                // again, so the size does not change.
                addToList(message);

                updateDotIndicator();
                pushLeft.setVisible(messageList.size() > 1);
                pushRight.setVisible(messageList.size() > 1);
                if (messageList.size() > 1) {
                    // Timer.schedule cancels any pending run, so each add restarts the 5 second
                    // countdown.
                    displayTimer.schedule(MSG_ROTATION_INTERVAL);
                }
            } else if (!messageList.isEmpty()) {
                // The rotation brings the stored messages back in its place.
                displayTimer.schedule(MSG_ROTATION_INTERVAL);
            }
        }
    }

    /**
     *
     * A pushright has been clicked.
     *
     * @param event click event
     */
    @UiHandler("pushRight")
    public void rightArrowClicked(ClickEvent event) {

        // Moving manually also restarts the rotation countdown through showNextMessage.
        showNextMessage(1);
        updateDotIndicator();
    }

    /**
     *
     * A pushleft has been clicked.
     *
     * @param event click event
     */
    @UiHandler("pushLeft")
    public void leftArrowClicked(ClickEvent event) {

        showNextMessage(-1);
        updateDotIndicator();
    }

    /**
     * Removes the given notification message out of the notification cycle.
     *
     * @param id
     *            of message
     */
    public void removeNotificationMessage(String id) {
        // The displayed message is only cleared when the list becomes empty. The timer keeps
        // running; with one message left, each tick redisplays it.
        removeFromList(id);
        updateDotIndicator();
        pushLeft.setVisible(messageList.size() > 1);
        pushRight.setVisible(messageList.size() > 1);
    }

    /**
     * Update the notification list.
     *
     * @param message
     *            the message to be appended.
     *
     * @return always true.
     */
    private boolean addToList(NotificationMessage message) {

        // check to see if the key already exists.
        for (Iterator<NotificationMessage> it = messageList.iterator(); it.hasNext();) {
            NotificationMessage msg = it.next();
            // Stored ids must be non-null, or this call throws. Every entry with the same id is
            // removed, so a replaced message moves to the end of the rotation.
            if (msg.getId().equals(message.getId())) {
                it.remove();
            }
        }
        messageList.add(message);
        return true;
    }

    /**
     * Remove a message out of the message stack.
     *
     * @param key
     *            of item to remove
     */
    private void removeFromList(String key) {

        // check to see if the key already exists.
        for (Iterator<NotificationMessage> it = messageList.iterator(); it.hasNext();) {
            NotificationMessage msg = it.next();
            // A key that matches nothing leaves the list unchanged.
            if (msg.getId().equals(key)) {
                it.remove();
            }
        }

        if (messageList.isEmpty()) {
            messagePanel.clear();
        }
    }

    /**
     * Show the previous or next message.
     *
     * @param delta
     *            show next message is + 1 ; previous is -1
     */
    private void showNextMessage(int delta) {

        if (!messageList.isEmpty()) {
            messagePanel.clear();
            // Wraps both ways. With 3 messages, pointer 2 + 1 gives 0 and pointer 0 - 1 gives 2. A
            // pointer left past the end by removals also resets to 0.
            listPointer += delta;
            if (listPointer < 0) {
                listPointer = messageList.size() - 1;
            } else if (listPointer >= messageList.size()) {
                listPointer = 0;
            }
            messagePanel.add(messageList.get(listPointer).getMessageWidget());

            updateDotIndicator();
            // Rescheduling only happens while the list is non-empty, so an empty list ends the
            // rotation.
            displayTimer.schedule(MSG_ROTATION_INTERVAL);
        }

    }

    /**
     * Update the dot indicator for display purposes.
     */
    private void updateDotIndicator() {

        dotPanel.clear();
        // Dots appear only for two or more messages. The dot at listPointer is marked black.
        if (messageList.size() > 1) {
            for (int i = 0; i < messageList.size(); i++) {
                Image dot = new Image(GeneralResources.INSTANCE.squareDot());
                if (listPointer == i) {
                    dot.getElement().getStyle().setBackgroundColor("black");
                }
                dotPanel.add(dot);
            }
        }
    }
}
