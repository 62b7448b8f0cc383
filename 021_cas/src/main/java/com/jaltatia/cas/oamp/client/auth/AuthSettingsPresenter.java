package com.jaltatia.cas.oamp.client.auth;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.messages.AuthSettingsMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;

/**
 * Presenter for the authorization settings tab.
 * 
 * This class is the presenter in the MVP pattern (Model-View-Presenter pattern).
 * 
 */
public class AuthSettingsPresenter extends Presenter implements Reflection {
    /**
     * Stays null until setView runs, so go() and every callback need setView to have been called
     * first.
     */
    private AuthSettingsDisplay display;
    private CasServiceAsync casService;
    /**
     * Stays null until setEventBus runs; save, delete and upload completion fire busy events on it
     * without a null check.
     */
    private HandlerManager eventBus;
    /**
     * Created lazily on the first blocked navigation and reused after that.
     */
    private OkToLeaveDialog confirmLeave = null;
           
    /**
     * Constructs an instance of this class.
     */
    public AuthSettingsPresenter() {
        casService = GWT.create(CasService.class);
    }
    
    /**
     * A package-private constructor provided for unit testing purposes only.
     * 
     * @param reqFactory a reference to a <code>CasRequestFactory</code> object; this
     *            object is expected to provide access to a valid and initialized
     *            instance of <code>CasService</code>
     * @param pubKey a public key String; not used
     */
    AuthSettingsPresenter(CasRequestFactory reqFactory, String pubKey) {
        // The pubKey argument is ignored; only the factory's service is used.
        casService = reqFactory.getCasService();
    }

    @Override
    public void go() {
        // The reply callback writes to the display, so setView must already have run.
        retrieveAuthPublicKeySettings();
    }

    /**
     * Retrieve and show the authorization public key from the server.
     */
    private void retrieveAuthPublicKeySettings() {
        // create the server method callback handler
        AsyncCallback<String> callback = new AdminAsyncCallback<String>(
                new AsyncCallback<String>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(
                            AuthSettingsMessages.INSTANCE.authSettingsRetrieveFailed()
                            + caught.getMessage())
                        .center();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Clears any chosen file before the stored key is shown, so the key and an
                        // unsent file are never shown together.
                        refreshAuthPublicKeyDisplay();
                        display.setAuthPublicKey(result);
                    }
                });
        
        // invoke the server method and pass it the callback handler
        casService.getAuthPublicKey(callback);
    }

    /**
     * Reset the display to its default state.
     */
    protected void refreshAuthPublicKeyDisplay() {
        display.resetPanel();
    }
    
    public void setView(Object view) {
        // The view must be bound before initFormPanelLoader, because the form and file widgets
        // exist only after the view's initView has run.
        display = (AuthSettingsDisplay) view;
        // Set before initView, since the view's button handlers forward straight to this
        // presenter.
        display.setPresenter(this);
        display.initView();
        initFormPanelLoader();
    }

    public void setEventBus(HandlerManager eventBus) {
        this.eventBus = eventBus;        
    }
 
    public void setModel(Object model) {
        // no model is used by this presenter
    }
    
    /**
     * Perform the Save button click action. Called by the AuthSettingsView when the
     * Save button is clicked.
     */
    public void saveButtonClicked() {
        saveSettingsToServer();
    }
    
    /**
     * Initialize the FormPanel used to load the authorization public key. 
     * 
     * Note: There are some notable steps that are taken here to make this FormPanel work:
     * <ul>
     *  <li> <i>Assign the Form the correct servlet URL.</i>  In short, it's the servlet
     *       it's going to POST to. ("authorizationKey")
     *  <li> <i>Create a multipart/form-data enctype for the Form.</i>  Without this, file 
     *       transfer won't work. This also means we have to use the post method.
     *  <li> <i>Add the FileUpload Widget to the Form.</i> This allows the file to be
     *        uploaded.
     *  <li> <i>Set up a FormPanel handler to listen for submitComplete events.</i>  An
     *       empty result means the upload succeeded; any other result is shown as
     *       an error.
     * </ul>
     */   
    private void initFormPanelLoader() {
        FormPanel form = display.getFormPanel();

        // 1) Set the action
        form.setAction(GWT.getModuleBaseURL() + "authorizationKey");
        // 2) Set the encoding type
        form.setEncoding(FormPanel.ENCODING_MULTIPART);
        // Multipart encoding needs POST; a GET form cannot carry the file body.
        form.setMethod(FormPanel.METHOD_POST);
        // 3) Add the FileUpload widget to the form
        form.setWidget(display.getFileUpload());

        // 4) Add a FormPanel handler to listen for submitComplete events
        form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
            @Override
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                // Clears the busy state set by saveSettingsToServer, whatever the outcome.
                eventBus.fireEvent(new BusyEvent(false));

                // The submit result arrives as HTML; a detached label turns it into plain text, so
                // markup around an empty body still counts as empty.
                Element label = DOM.createLabel();
                label.setInnerHTML(event.getResults());
                String resultStr = label.getInnerText();

                // An empty body means success; any text at all is treated as the server's error
                // message.
                if (ClientUtils.isStringNullOrEmpty(resultStr)) {
                    new SuccessDialog(
                            AuthSettingsMessages.INSTANCE.authSettingsSaveSuccess())
                    .center();
                } else {
                    new ErrorDialog(
                            AuthSettingsMessages.INSTANCE.authSettingsSaveFailed()
                            + resultStr)
                    .center();
                }

                // Let's read back what was previously saved
                retrieveAuthPublicKeySettings();
                
                // let's reset the display
                refreshAuthPublicKeyDisplay();
            }
        });
    }
 
    /**
     * Save the authorization settings to the server. This currently uploads the
     * authorization public key file to the server.
     */
    protected void saveSettingsToServer() {
        // An empty name means no file is selected; then nothing is submitted and no busy event
        // fires.
        String fileName = display.getUploadFilename();
        
        if (ClientUtils.isStringNullOrEmpty(fileName)) {
            new ErrorDialog(
                    AuthSettingsMessages.INSTANCE.authSettingsSaveFailed()
                    + "\nFile can't be blank.").center();
        } else {
            // set ourselves in a busy state
            eventBus.fireEvent(new BusyEvent(true));
            // submit the information in the FormPanel to the server
            display.submitFormPanel();
        }
    }
  
    /**
     * Perform the Delete button click action. Called by the AuthSettingsView when the
     * Delete button is clicked.
     */
    public void deleteButtonClicked() {
        // This has the effect of clearing the current file upload
        refreshAuthPublicKeyDisplay();

        // set ourselves in a busy state
        eventBus.fireEvent(new BusyEvent(true));

        // We can just send the RPC an empty String to delete the key
        AsyncCallback<Void> callback = new AdminAsyncCallback<Void>(
                new AsyncCallback<Void>() {
                    // Both outcomes clear the busy state set before the call, so the UI never
                    // stays busy.
                    @Override
                    public void onFailure(Throwable caught) {
                        // set ourselves back to a not busy state because failure occurred
                        eventBus.fireEvent(new BusyEvent(false));
                        
                        new ErrorDialog(
                                AuthSettingsMessages.INSTANCE.authSettingsDeleteFailed()
                                + caught.getMessage())
                        .center();
                    }

                    // On success the key is fetched again, so the text area shows the stored, now
                    // empty, value.
                    @Override
                    public void onSuccess(Void result) {
                        // set ourselves back to a not busy state because success occurred
                        eventBus.fireEvent(new BusyEvent(false));
                        
                        new SuccessDialog(
                                AuthSettingsMessages.INSTANCE.authSettingsDeleteSuccess())
                        .center();
                        
                        // let's read back what was previously saved
                        retrieveAuthPublicKeySettings();
                    }
                });
        // invoke the server method and pass it the callback handler
        casService.setAuthPublicKey("", callback);
    }
    
    @Override
    public boolean okToleave() {
        boolean okLeave = true;
        
        // Only an unsent file selection blocks leaving; with nothing selected, navigation proceeds
        // at once.
        if (publicKeyChanged()) {
            
            if (confirmLeave == null) {
                OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                    @Override
                    public void leaving() {
                        // Resetting the form clears the file name, so the next okToleave check
                        // passes.
                        refreshAuthPublicKeyDisplay();
                    }
                };
                
                confirmLeave = new OkToLeaveDialog(listener);
            }
            
            // Navigation is stopped here; the dialog decides later whether the user leaves.
            confirmLeave.show("Client_Settings", History.getToken());
            okLeave = false;
        }
        
        return okLeave;
    }
    
    /**
     * Check to see if the authorization public key has changed.  Currently this 
     * check is for a new, unsaved Public Key File.
     * 
     * @return true if the publicKey has changed and hasn't been saved.
     */
    private boolean publicKeyChanged() {
        // Only an unsent file selection counts as a change, because nothing else on this tab is
        // editable before saving.
        return !ClientUtils.isStringNullOrEmpty(display.getUploadFilename());
    }

}
