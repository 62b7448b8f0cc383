package com.jaltatia.cas.oamp.client.cert.settings;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.messages.ClientCertMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This presenter provides logic for the Client Certificate Settings page.
 *
 */
public class ClientCertSettingsPresenter extends Presenter implements Reflection {

    /**
     * This is set by setView. Until then, go(), cancel and okToleave would fail on a null display.
     */
    private ClientCertSettingsDisplay display;
    private CasServiceAsync casService;
    private ChoiceDialog confirmSaveDialog;
    private String clientCertPolicy;
    private String oampCertPolicy;

    private HandlerManager eventBus;

    private OkToLeaveDialog confirmLeave = null;

    /**
     * Default Constructor.
     */
    public ClientCertSettingsPresenter() {
        // Both policies stay null until go() fetches them.
        casService = GWT.create(CasService.class);
    }

    /**
     * Constructor taking the service from a given request factory.
     *
     * @param reqFactory initialized request factory
     * @param clientCertPolicy client cert policy
     * @param oampCertPolicy OAMP cert policy
     */
    ClientCertSettingsPresenter(final CasRequestFactory reqFactory, final String clientCertPolicy,
            final String oampCertPolicy) {
        // This constructor takes the service from the factory and seeds the cached policies. These
        // are the values that cancel and okToleave compare against.
        this.casService = reqFactory.getCasService();
        this.clientCertPolicy = clientCertPolicy;
        this.oampCertPolicy = oampCertPolicy;
    }

    /**
     * Executes after a presenter has bound a view to it.
     */
    @Override
    public void go() {
        retrieveClientCertPolicySetting();
    }

    /**
     * These are two independent calls, and either may finish first. Each success updates only its
     * own cached field and display value. On failure, the cached value and display are left as
     * they were.
     */
    private void retrieveClientCertPolicySetting() {
        casService.getClientCertPolicy(new AdminAsyncCallback<String>(new AsyncCallback<String>() {
            public void onFailure(final Throwable caught) {
                new ErrorDialog(ClientCertMessages.INSTANCE.clientCertRetrieveFailed() + caught.getMessage()).center();
            }

            public void onSuccess(final String result) {
                clientCertPolicy = result;
                refreshClientCertPolictDisplay();
            }
        }));

        casService.getOampCertPolicy(new AdminAsyncCallback<String>(new AsyncCallback<String>() {
            public void onFailure(final Throwable caught) {
                new ErrorDialog(ClientCertMessages.INSTANCE.clientCertRetrieveFailed() + caught.getMessage()).center();
            }

            public void onSuccess(final String result) {
                oampCertPolicy = result;
                refreshOampCertPolictDisplay();
            }
        }));
    }

    /**
     * Synchronizes the client cert policy on the display with the model.
     */
    protected void refreshClientCertPolictDisplay() {
        display.setClientCertPolicy(clientCertPolicy);
    }

    /**
     * Synchronizes the oamp cert policy on the display with the model.
     */
    protected void refreshOampCertPolictDisplay() {
        display.setOampCertPolicy(oampCertPolicy);
    }

    public void setView(final Object view) {
        display = (ClientCertSettingsDisplay) view;
        display.setPresenter(this);
        display.initView();
    }

    public void setEventBus(final HandlerManager eventBus) {
        this.eventBus = eventBus;
    }

    public void setModel(final Object model) {
    }
    
    /**
     * Called when the save button is clicked.
     * @param event Click event.
     */
    public void saveButtonClicked(final ClickEvent event) {
        final ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            public void handleChoice(final String choice) {
                // Only the save choice stores anything. Any other choice just closes the dialog,
                // which is hidden in both cases.
                if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                    saveSettingsToServer();
                }
                confirmSaveDialog.hide();
            }
        };
        // A new dialog is created on each click and replaces the field, so the listener always
        // hides the latest one.
        confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
                AdminCoreMessages.INSTANCE.clientCertSaveMessage(), new String[] { AdminCoreMessages.INSTANCE.save(),
                        AdminCoreMessages.INSTANCE.cancel() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();

    }

    protected void saveSettingsToServer() {
        // The cached values take the display values before the call, so they keep the new values
        // even if the save fails. Afterwards okToleave sees no change and cancel does not restore
        // the old server values.
        clientCertPolicy = display.getClientCertPolicy();
        oampCertPolicy = display.getOampCertPolicy();
        
        // Both callbacks clear the busy state again.
        eventBus.fireEvent(new BusyEvent(true));
        casService.saveClientCertPolicySettings(clientCertPolicy, oampCertPolicy, new AdminAsyncCallback(
                new AsyncCallback<Void>() {
                    public void onFailure(final Throwable caught) {
                        eventBus.fireEvent(new BusyEvent(false));
                        new ErrorDialog(ClientCertMessages.INSTANCE.clientCertSaveFailed() + caught.getMessage())
                                .center();
                    }

                    public void onSuccess(final Void result) {
                        eventBus.fireEvent(new BusyEvent(false));
                        new SuccessDialog(ClientCertMessages.INSTANCE.clientCertSaveSuccess()).center();
                    }
                }));
    }
    
    /**
     * Cancel settings changes clicked. 
     * @param event Click event.
     */
    public void cancelButtonClicked(final ClickEvent event) {
        // This restores the display to the last fetched or saved values.
        refreshClientCertPolictDisplay();
        refreshOampCertPolictDisplay();
    }

    /**
     * Called before the place is changed.
     * Pops up a dialog asking the user to confirm leaving the page.
     * If the user leaves the page, then the user settings will be discarded.
     * @return true if user is ok the leave the page
     */
    @Override
    public boolean okToleave() {
        // Leaving is allowed without a prompt only when both display values match the cached ones,
        // ignoring case.
        if (!clientCertPolicyChanged() && !oampCertPolicyChanged()) {
            return true;    // nothing changed.... ok to leave
        }
        // The dialog is built once and reused on later attempts to leave.
        if (confirmLeave == null) {
            final OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                @Override
                public void leaving() {
                    refreshClientCertPolictDisplay();
                    refreshOampCertPolictDisplay();
                }
            };
            confirmLeave = new OkToLeaveDialog(listener);
        }
        // The leaving listener puts the cached values back on the display.
        confirmLeave.show("Client_Settings", History.getToken());
        // Returning false stops the place change, and the dialog decides what happens next.
        return false;
    }

    /**
     * Has the user made any changes?
     * @return true if cert policies changed; otherwise false
     */
    private boolean clientCertPolicyChanged() {
        // A null cached value counts as changed, because equalsIgnoreCase(null) is false. A null
        // value from the display throws.
        return !display.getClientCertPolicy().equalsIgnoreCase(clientCertPolicy);
    }

    /**
     * Has the user made any changes?
     * @return true if cert policies changed; otherwise false
     */
    private boolean oampCertPolicyChanged() {
        return !display.getOampCertPolicy().equalsIgnoreCase(oampCertPolicy);
    }
}
