/*
 * Presenter for the OAuth client list: it loads all client configurations over GWT RPC into the
 * view and drives the add, edit, delete, test and sync dialogs. setView must be called before go
 * or any button handler, since they all use display, and setEventBus before an add or edit is
 * confirmed, since those fire busy events on it. Every successful add, update, delete or sync ends
 * by calling go, so the list is re-queried rather than patched locally. editDialog is shared by
 * the add and edit flows and holds whichever of the two was opened last. A failed validation shows
 * an error and leaves the dialog open for correction.
 */
package com.jaltatia.cas.oamp.client.oauth.clients;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.oamp.client.messages.OAuthClientMessages;
import com.jaltatia.cas.oamp.client.requests.OAuthSettingsService;
import com.jaltatia.cas.oamp.client.requests.OAuthSettingsServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation and control layer which allows add/update/delete/verify operations on
 * OAuth clients.
 *
 */
public class OAuthClientsPresenter extends Presenter implements Reflection {

    /**
     * display interface, holds a list of all controls view
     */
    private OAuthClientsDisplay display;

    /**
     * RPC service for the OAuth client settings
     */
    private OAuthSettingsServiceAsync oAuthSettingsService;

    /**
     * Client configurations returned by the last query
     */
    private List<ClientConfigurationDto> clientsItems = new ArrayList<>();

    /**
     * confirm delete dialog box
     */
    private DialogBox choiceDialog;


    /**
     * Dialog box for add, update client mappings
     */
    private ActionDialog editDialog;

    /**
     * Set by testButtonClicked. Its listener closes it on any button.
     */
    private ActionDialog testIntegrationDialog;

    /**
     * Used to fire busy events
     */
    private HandlerManager eventBus;

    /**
     * Separates the localized message from the exception or detail text in error and info dialogs.
     */
    private static final String MSGS_SEP = "\n";
    private static final String ENABLED = "enabled";
    /**
     * Required prefix for the client name whenever device authorization is enabled. For example,
     * "aads-portal" passes, while "portal" or "AADS-portal" is rejected, because startsWith is
     * case-sensitive.
     */
    private static final String CLIENT_NAME_STARTS_WITH = "aads-";

    /**
     * Resolved once, when the class loads, from the running application's name. useBasicLayout
     * compares it with AADS.
     */
    private static final Applications APP = Applications.getByLongName(MainAppController.getApplicationName());

    /**
     * Initialize the GWT RPC service
     */
    public OAuthClientsPresenter() {
        // GWT.create returns the client-side async proxy for the RPC interface.
        oAuthSettingsService = GWT.create(OAuthSettingsService.class);
    }

    /**
     * Get a list of items to display
     */
    @Override
    public void go() {
        // Initialize the asynchronous call callback function
        oAuthSettingsService.getClientsConfig(new AdminAsyncCallback(new AsyncCallback<List<ClientConfigurationDto>>() {
            /**
             * Error callback, pop-up message box
             */
            @Override
            public void onFailure(Throwable caught) {
                // The error text is the localized message, then a newline, then the exception's
                // own message.
                new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgGet() + MSGS_SEP + caught.getLocalizedMessage()).center();
            }

            /**
             * GWT RPC Service invocation success callback function, data is applied to the view after retrieving list of detail data object
             */
            @Override
            public void onSuccess(List<ClientConfigurationDto> res) {
                // Replaces the previous list with the server's result rather than merging, and
                // hands that same list to the view.
                clientsItems = res;
                display.setClientsData(clientsItems);
            }
        }));

    }

    /**
     * Assigns the view, registers this presenter with it and initializes it.
     */
    public void setView(Object v) {
        // The cast throws ClassCastException if the view does not implement OAuthClientsDisplay.
        this.display = (OAuthClientsDisplay) v;
        this.display.setPresenter(this);
        // The presenter is registered before initView runs, so the view has it while initializing.
        init();
    }

    private void init() {
        display.initView();
    }

    /**
     * Set the global event bus, used to fire busy events
     *
     * @param eventBus Global events
     */
    public void setEventBus(HandlerManager eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Not used, this presenter needs no model
     *
     * @param m model does not need to be used
     */
    public void setModel(Object m) {
    }

    /**
     * Creates the listener handling the buttons of the add client dialog
     */
    private ChoiceDialogListener getAddClientDialogListener(final AddMappingForm addForm) {
        // The checks run in order and stop at the first failure. The client ID and discovery URL
        // are always required. The secret is required only outside the basic layout, where its row
        // is visible. With device auth enabled, the name must be non-empty and start with the
        // prefix. Any choice other than cancel, that is OK, runs these checks.
        ChoiceDialogListener listener = new ChoiceDialogListener() {
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.cancel())) {
                    editDialog.hide();
                } else if (addForm.getClientId().isEmpty()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyClientId()).center();
                } else if(addForm.getDiscoveryURL().isEmpty()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyDiscoveryURL()).center();
                } else if(addForm.getClientSecret().isEmpty() && !useBasicLayout()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyClientSecret()).center();
                } else if(ENABLED.equals(addForm.getDeviceAuthEnabled()) && addForm.getClientName().isEmpty()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyClientName()).center();
                } else if(ENABLED.equals(addForm.getDeviceAuthEnabled()) && !addForm.getClientName().startsWith(CLIENT_NAME_STARTS_WITH)) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgInvalidClientName()).center();
                } else {
                    // The busy indicator goes on before the call, and both callbacks turn it off.
                    // On failure the dialog stays open, so the user can retry without retyping.
                    eventBus.fireEvent(new BusyEvent(true));
                    oAuthSettingsService.addClientConfig(addForm.getClientId(), addForm.getDiscoveryURL(), addForm.getClientSecret(),
                    addForm.getDeviceAuthEnabled(), addForm.getClientName(), addForm.getProxyURL(), new AdminAsyncCallback(new AsyncCallback<Void>() {
                        public void onFailure(Throwable caught) {
                            eventBus.fireEvent(new BusyEvent(false));
                            new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgAdd() + MSGS_SEP + caught.getLocalizedMessage()).center();
                        }

                        public void onSuccess(Void res) {
                            eventBus.fireEvent(new BusyEvent(false));
                            // On success the dialog closes and go reloads the list, so the new
                            // client appears.
                            editDialog.hide();
                            go();
                        }
                    }));
                }
            }
        };
        return listener;
    }

    /**
     * Add the button to associate the event handler and pop up the dialog box.
     */
    public void onAddButtonClicked() {
        // The form layout and the listener's checks both come from useBasicLayout, so the secret
        // row is hidden exactly when its check is skipped.
        final AddMappingForm addForm = new AddMappingForm(useBasicLayout());
        // The listener reads the editDialog field when a button is pressed, not when it is
        // created, so assigning the field here is what lets it hide this dialog.
        editDialog = new ActionDialog(getAddClientDialogListener(addForm), OAuthClientMessages.INSTANCE.addSettings(), "", new String[]{AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()});
        editDialog.ensureDebugId("addDialog");
        editDialog.setTextBoxHeight("0px");
        editDialog.setContentWidget(addForm);
        editDialog.setGlassEnabled(true);
        editDialog.show();
        editDialog.center();
    }

    /**
     * Creates the listener handling the buttons of the edit settings dialog
     */
    private ChoiceDialogListener getEditSettingsDialogListener(final EditSettingsForm editForm) {
        // Edit checks: the secret, authorization URL and token URL are required only outside the
        // basic layout. The email attribute is always required. The device-auth name rules match
        // the add flow. The disabled identity fields are not checked.
        ChoiceDialogListener listener = new ChoiceDialogListener() {
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.cancel())) {
                    editDialog.hide();
                } else if(editForm.getClientSecret().isEmpty() && !useBasicLayout()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyClientSecret()).center();
                } else if(editForm.getAuthorizationURL().isEmpty() && !useBasicLayout()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyAuthURL()).center();
                } else if(editForm.getTokenURL().isEmpty() && !useBasicLayout())  {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyTokenURL()).center();
                } else if(editForm.getEmailAttribute().isEmpty()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyMailAttr()).center();
                } else if(ENABLED.equals(editForm.getDeviceAuthEnabled()) && editForm.getClientName().isEmpty()) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgEmptyClientName()).center();
                } else if(ENABLED.equals(editForm.getDeviceAuthEnabled()) && !editForm.getClientName().startsWith(CLIENT_NAME_STARTS_WITH)) {
                    new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgInvalidClientName()).center();
                } else {
                    eventBus.fireEvent(new BusyEvent(true));
                    // getSettings builds a fresh DTO from the form, including the disabled
                    // identity fields and the carried JWKS URL, so the server receives the whole
                    // configuration.
                    oAuthSettingsService.updateClientConfig(editForm.getSettings(), new AdminAsyncCallback(new AsyncCallback<Void>() {
                        public void onFailure(Throwable caught) {
                            eventBus.fireEvent(new BusyEvent(false));
                            new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgUpdate() + MSGS_SEP + caught.getLocalizedMessage()).center();
                        }

                        public void onSuccess(Void res) {
                            eventBus.fireEvent(new BusyEvent(false));
                            // The dialog closes and the list reloads only after the server
                            // confirms the update.
                            editDialog.hide();
                            go();
                        }
                    }));
                }
            }
        };
        return listener;
    }

    /**
     * Update the response to the button events, pop dialog box
     */
    public void onEditButtonClicked() {
        // Nothing happens when no row is selected.
        if (display.getSelectedItem() != null){
            // The form is filled from the currently selected DTO.
            final EditSettingsForm editForm = new EditSettingsForm(display.getSelectedItem(), useBasicLayout());
            editDialog = new ActionDialog(getEditSettingsDialogListener(editForm), OAuthClientMessages.INSTANCE.editSettings(), "", new String[]{AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()});
            editDialog.ensureDebugId("addDialog");
            editDialog.setTextBoxHeight("0px");
            editDialog.setContentWidget(editForm);
            editDialog.setGlassEnabled(true);
            editDialog.show();
            editDialog.center();
        }
    }

    /**
     * Delete the response to the button events, pop dialog box
     */
    public void onDeleteButtonClicked() {
        // Nothing happens when no row is selected.
        if (display.getSelectedItem() != null){
            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                public void handleChoice(String choice) {
                    if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                        choiceDialog.hide();
                        // The client ID comes from the selection as it is when OK is pressed. This
                        // flow fires no busy events.
                        oAuthSettingsService.deleteClientConfig(display.getSelectedItem().getClientId(), new AdminAsyncCallback(new AsyncCallback<Void>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgDelete() + MSGS_SEP + caught.getLocalizedMessage()).center();
                            }

                            @Override
                            public void onSuccess(Void res) {
                                // On success the list is reloaded, so the deleted client
                                // disappears.
                                go();
                            }
                        }));
                    } else {
                        // Any choice other than OK, cancel included, just closes the confirmation.
                        choiceDialog.hide();
                    }
                }
            };

            // The listener was created before this assignment, but it reads the choiceDialog field
            // only when a button is pressed, so it can hide this dialog.
            choiceDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(), OAuthClientMessages.INSTANCE.confirmMsgDelete(),
                    new String[]{AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()});
            choiceDialog.setGlassEnabled(true);
            choiceDialog.center();
        }

    }

    /**
     * Whether the dialogs should show a reduced set of configuration fields.
     * @return false for AADS, true for other application types
     */
    private boolean useBasicLayout(){
        // Any value of APP other than AADS, null included, selects the basic layout.
        return (APP != Applications.AADS);
    }


    /**
     * Listener that closes the test integration dialog.
     */
    private ChoiceDialogListener getTestIntegrationDialogListener(final TestIntegrationView testIntegrationView) {
        // The only button offered is OK, and any choice simply closes the test dialog.
        return new ChoiceDialogListener() {
            public void handleChoice(String choice) {
                testIntegrationDialog.hide();
            }
        };
    }

    public void testButtonClicked(ClientConfigurationDto clientConfigurationDto) {

        // Clients with device authorization get only an informational message and no test dialog.
        if (ENABLED.equals(clientConfigurationDto.getDeviceAuthEnabled())) {
            new InfoDialogBox(OAuthClientMessages.INSTANCE.testIdpName(), OAuthClientMessages.INSTANCE.testDeviceAuthMsg() + MSGS_SEP).center();
        }
        else {
            // The test view is built from the DTO passed in by the caller, not from the view's
            // selection.
            TestIntegrationView testIntegrationView = new TestIntegrationView(clientConfigurationDto);
            testIntegrationDialog = new ActionDialog(getTestIntegrationDialogListener(testIntegrationView), OAuthClientMessages.INSTANCE.testIdpName(), "", new String[]{AdminCoreMessages.INSTANCE.ok()});
            testIntegrationDialog.setContentWidget(testIntegrationView);
            testIntegrationDialog.setTextBoxHeight("0px");
            testIntegrationDialog.setTextBoxWidth("400px");
            testIntegrationDialog.setGlassEnabled(true);
            testIntegrationDialog.show();
            testIntegrationDialog.center();
        }
    }

    public void syncButtonClicked(ClientConfigurationDto clientConfigurationDto) {
        // Sends the whole DTO given by the caller. No busy events are fired. Failure shows the
        // error text, and success shows a confirmation and then reloads the list.
        oAuthSettingsService.syncClientConfig(clientConfigurationDto, new AdminAsyncCallback(new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog(OAuthClientMessages.INSTANCE.errorMsgSync() + MSGS_SEP + caught.getLocalizedMessage()).center();
            }

            @Override
            public void onSuccess(Void res) {
                new InfoDialogBox("Client ID mapping sync", OAuthClientMessages.INSTANCE.successMsgSync() + MSGS_SEP).center();
                go();
            }
        }));
    }

}
