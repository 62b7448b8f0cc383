/*
 * Shows a modal OK/Cancel dialog with the message of a configuration notification event and, if
 * the user picks OK, sends enabled log retention settings with a period of 1 to the server. The
 * dialog is held in a static field shared by every instance, and nothing here clears it, so only
 * the first event to arrive opens a dialog. Either choice clears the busy state and hides the
 * dialog before any request is sent.
 */
package com.jaltatia.cas.oamp.client;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.ConfigNotificationEvent;
import com.jaltatia.cas.ac.client.event.ConfigNotificationEventHandler;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class ConfigNotificationDialog implements ConfigNotificationEventHandler {

    private final CasServiceAsync service = GWT.create(CasService.class);
    private static ActionDialog dialog;
    private String dialogMessage;

    @Override
    public void onConfigNotificationEvent(ConfigNotificationEvent event) {

        // Once a dialog exists the event is ignored, so overlapping notifications never stack a
        // second dialog.
        if (dialog != null) {
            return;
        }

        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {

            @Override
            public void handleChoice(String choice) {
                MainAppController.getInstance().getEventBus().fireEvent(BusyEvent.CLEAR_BUSY);
                dialog.hide();

                // The choice arrives as a button label, so it is matched against the same
                // localized OK text used to build the buttons; any other label, such as Cancel,
                // sends nothing.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    // setting log retention settings to default
                    LogRetentionSettings settings = new LogRetentionSettings();
                    settings.setEnabled(true);
                    settings.setRetentionPeriod(1);

                    // The inner callback does nothing on either outcome.
                    service.setLogRetention(settings, new AdminAsyncCallback<Void>(
                            new AsyncCallback<Void>() {

                                @Override
                                public void onFailure(Throwable caught) {
                                }

                                @Override
                                public void onSuccess(Void result) {
                                }
                            }));
                }
            }
        };

        dialogMessage = event.getDisplayMessage();

        dialog = new ActionDialog(choiceListener, GeneralMessages.INSTANCE.genericInfoTitle(),
                dialogMessage, new String[]{
                        AdminCoreMessages.INSTANCE.ok(),
                        AdminCoreMessages.INSTANCE.cancel()});
        dialog.ensureDebugId("notificationDialog");
        dialog.setTextBoxHeight("80px");
        dialog.setGlassEnabled(true);
        dialog.show();
        dialog.center();
    }
}
