package com.jaltatia.cas.oamp.client.auth;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.auth.panel.AuthSettingsPanel;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

/**
 * This view contains authorization settings controls to allow the user to
 * upload, view and delete the authorization public key.
 * 
 */
public class AuthSettingsView extends Composite implements AuthSettingsDisplay, Reflection {
    /**
     * Defines the UI binder for the Authorization Settings view.
     */
    @UiTemplate("AuthSettingsView.ui.xml")
    interface AuthSettingsViewUiBinder extends UiBinder<Widget, AuthSettingsView> {
    }

    // widgets referenced in the Authorization Settings design file
    @UiField protected CaptionPanel border;
    /**
     * Bound by UiBinder in initView; null before that.
     */
    @UiField protected FileUpload keyFile;
    @UiField protected FormPanel uploadForm;
    // widget created by this view and provided to the design file
    @UiField(provided = true)
    protected AuthSettingsPanel authSettingsPanel;

    private AuthSettingsPresenter presenter = null;

    @Override
    public void initView() {
        // authSettingsPanel is provided=true, so it must be assigned before createAndBindUi;
        // otherwise the binder gets null.
        initAuthSettingsPanel();

        AuthSettingsViewUiBinder uiBinder = GWT.create(AuthSettingsViewUiBinder.class);
        // Composite allows initWidget only once, so initView must be called exactly once.
        initWidget(uiBinder.createAndBindUi(this));
        // only admins and security admins may change these settings; everyone
        // else can only view them
        if (!AdminApp.isAdmin() && !MainAppController.isSecurityAdmin()) {
            // Users who are neither admin nor security admin get every widget inside the border
            // disabled, leaving the tab read-only.
            ClientUtils.disableWidgets(border.iterator());
        }
    }

    /**
     * Initialize the public key authorization settings panel.  This is the panel
     * that houses the TextArea where the public key will eventually be displayed.
     */
    private void initAuthSettingsPanel() {
        authSettingsPanel = new AuthSettingsPanel();
        // this is a read only and static text box where the public key will eventually
        //  be displayed
        TextArea publicKeyBox = authSettingsPanel.getPublicKeyTextBox();
        // Disabled so the key can be read but not typed into; it changes only through upload or
        // delete.
        publicKeyBox.setEnabled(false);
        // resize the text box to make it easier to read the public key
        publicKeyBox.setPixelSize(500, 300);
    }
    
    @Override
    public void setPresenter(AuthSettingsPresenter presenter) {
        this.presenter = presenter;        
    }

    /**
     * Handler names must match ui:field names in AuthSettingsView.ui.xml; the presenter must
     * already be set.
     */
    @UiHandler("saveButton")
    public void onSaveButtonClick(ClickEvent event) {
        presenter.saveButtonClicked();
    }
    
    @UiHandler("deleteButton")
    public void onDeleteButtonClick(ClickEvent event) {
        presenter.deleteButtonClicked();
    }

    @Override
    public String getAuthPublicKey() {
        return authSettingsPanel.getPublicKey();
    }

    @Override
    public void setAuthPublicKey(String authPublicKey) {
        authSettingsPanel.setPublicKey(authPublicKey);        
    }
    
    @Override
    public FileUpload getFileUpload() {
        return keyFile;
    }
    
    @Override
    public String getUploadFilename() {
        // An empty string means no file is selected; the presenter relies on this for blank checks
        // and change detection.
        return keyFile.getFilename();
    }

    @Override
    public void resetPanel() {
        // Clearing the form empties the file selection, which ends the unsaved-change state.
        uploadForm.reset();
    }

    @Override
    public void submitFormPanel() {
        uploadForm.submit();
    }

    @Override
    public FormPanel getFormPanel() {
        return uploadForm;
    }
}
