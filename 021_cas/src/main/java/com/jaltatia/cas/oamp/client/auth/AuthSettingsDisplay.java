package com.jaltatia.cas.oamp.client.auth;

import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;

/**
 * Defines the View interface for the authorization settings tab.
 * This interface is used by the AuthSettingsPresenter and is implemented by the
 * AuthSettingsView.
 * 
 */
public interface AuthSettingsDisplay {
    /**
     * Initialize the custom components used by the display.
     */
    void initView();
    
    /**
     * Set the {@link AuthSettingsPresenter} for this display.
     * 
     * @param presenter the {@link AuthSettingsPresenter} which is used to handle events
     *         triggered by widget's on the view
     */
    void setPresenter(AuthSettingsPresenter presenter);

    /**
     * Get the authorization public key form the display.
     * 
     * @return the authorization public key text
     */
    String getAuthPublicKey();

    /**
     * Display the authorization public key text on the view.
     * 
     * @param authPublicKey the authorization public key text
     */
    void setAuthPublicKey(String authPublicKey);

    /**
     * Get the form panel used to upload the public key.
     * 
     * @return the authorization settings upload form panel
     */
    FormPanel getFormPanel();

    /**
     * Get the file upload widget for uploading the public key.
     * 
     * @return the file upload widget
     */
    FileUpload getFileUpload();
    
    /**
     * Get the name of the public key file selected for upload.
     * 
     * @return the file name of the public key
     */
    String getUploadFilename();

    /**
     * Submit the authorization settings upload form panel, uploading the
     * selected public key file to the server.
     */
    void submitFormPanel();

    /**
     * Reset the upload form, clearing any selected file.
     */
    void resetPanel();
}
