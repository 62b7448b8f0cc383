package com.jaltatia.cas.ac.client.components.view;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.google.gwt.user.client.History;

import java.util.logging.Logger;

/**
 * <p>
 * Utility that asks the user if it's OK to navigate away from the current page.
 * 
 */
public class OkToLeaveDialog {

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(OkToLeaveDialog.class.getName());

    /**
     * Modal confirmation dialog to ask the user to confirm or cancel leaving the current page.
     */
    private ChoiceDialog confirmLeaveDialog = null;

    /**
     * The token of the screen we are trying to go to.
     */
    private String destToken;

    /**
     * The page token we were at before trying to go to another screen.
     */
    private String originToken;

    /**
     * Callback that indicates if we're going to another page.
     */
    private final OkToLeaveDialogListener listen;

    /**
     * Construct the dialog and register the listener.
     *
     * @param listener the callback to be informed of the choice.
     */
    public OkToLeaveDialog(OkToLeaveDialogListener listener) {
        listen = listener;
    }

    /**
     * Show the dialog. Stash the destination and origin screens for decision processing.
     *
     * @param origin the page we just came from.
     * @param destination the page we think we're going to.
     */
    public void show(String origin, String destination) {

        // Origin and destination are kept in fields because the dialog, and with it the first
        // listener, is reused. Later calls reach that listener only through these fields.
        originToken = origin;
        destToken = destination;
        // listener for dialog click events
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {

            @Override
            public void handleChoice(String choice) {
                // The choice is matched against the localized OK label. Any other choice is
                // handled as cancel.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    confirmLeaveDialog.hide();
                    // The listener is told before navigation starts.
                    listen.leaving();
                    // Show the page we were trying to get to.
                    MainAppController.showScreen(destToken);
                } else {
                    // Puts the origin token back as the current history item, so the hash matches
                    // the page still shown.
                    LOGGER.info("cancel leave");
                    confirmLeaveDialog.hide();

                    // Must do some history-update trickery here to restore the
                    // url hash that we blew away.
                    History.newItem(originToken);
                }
            }
        };

        // Created once and reused by every later show(). The listener passed on later calls is not
        // attached.
        if (confirmLeaveDialog == null) {
            confirmLeaveDialog =
                    new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
                            AdminCoreMessages.INSTANCE.confirmationLeavePage(),
                            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel());

            confirmLeaveDialog.setAnimationEnabled(true);
            // Navigating back or forward while the dialog is open hides it.
            confirmLeaveDialog.setAutoHideOnHistoryEventsEnabled(true);
        }

        // enables the background mask
        confirmLeaveDialog.setGlassEnabled(true);

        // show depends on animation setting
        confirmLeaveDialog.center();

    }

}
