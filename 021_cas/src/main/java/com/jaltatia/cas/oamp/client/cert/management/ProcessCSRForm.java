package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Displays UI elements for process CSR file import.
 */
public class ProcessCSRForm extends Composite {

    /**
     * Interface to Create UiBinder.
     */
    interface ProcessCSRFormUiBinder extends UiBinder<Widget, ProcessCSRForm> {
    }

    /**
     * VerticalPanel contains UI elements.
     */
    @UiField
    protected VerticalPanel panel;

    /**
     * FileUpload element containing name of certificate file.
     */
    @UiField
    protected FileUpload certFile;

    /**
     * TextBox element containing alias of certificate file.
     */
    @UiField
    protected TextBox alias;

    /**
     * Constructor of the ProcessCSRForm.
     * 
     * @param currentAlias The alias of certificate file.
     */
    public ProcessCSRForm(String currentAlias) {
        ProcessCSRFormUiBinder uiBinder =
                GWT.create(ProcessCSRFormUiBinder.class);
        // initWidget must run before alias is touched, because createAndBindUi is what fills the
        // @UiField fields; before it alias is null.
        initWidget(uiBinder.createAndBindUi(this));
        alias.setValue(currentAlias);
        // The alias is kept as the field's value but never shown, so the user cannot edit it.
        alias.setVisible(false);
    }

    /**
     * Gets value for FileUpload element which contains name of certificate
     * file.
     * 
     * @return The FileUpload Filename's value.
     */
    private String getCertFile() {
        return certFile.getFilename();
    }

    /**
     * Validates form.
     * 
     * @return The error message or empty string if the form was filled
     *         correctly.
     */
    public String validate() {
        StringBuilder error = new StringBuilder();
        // Empty or null is checked first, so toLowerCase below is never called on a null filename.
        if (ClientUtils.isStringNullOrEmpty(getCertFile())) {
            error.append(AdminCoreMessages.INSTANCE.emptyFieldErr());
        } else if (!CommonCertManagement.isPEMCertFile(getCertFile()
                .toLowerCase())) {
            // Message reads as the format error, a space, then the list of supported formats.
            error.append(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
            error.append(" ");
            error.append(CertManagementMessages.INSTANCE.supportedFormatsPEM());
        }

        // An empty string means the form is valid; callers test for emptiness, never null.
        return error.toString();
    }
}
