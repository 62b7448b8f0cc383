package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * Form for export certificate.
 * 
 */
public class ExportCertificateForm extends Composite {
    /**
     * the certificate export dialog UI binder.
     */
    interface ExportCertificateDialogUiBinder extends UiBinder<Widget, ExportCertificateForm> {
    }

    /**
     * The field name must match the ui:field attribute in the UiBinder template.
     */
    @UiField
    protected PasswordTextBox password;

    /**
     * Creates the export certificate form from its UI binder template.
     */
    public ExportCertificateForm() {
        ExportCertificateDialogUiBinder uiBinder = GWT.create(ExportCertificateDialogUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
    }

    /**
     * Returns the password entered in the form.
     * @return the password.
     */
    public String getPassword() {
        return this.password.getText();
    }

    /**
     * Validates the export certificate form and returns the validation message.
     * @return the validation message. If the string is empty then the
     * validation was successful.
     */
    public String validate() {
        // Null or empty passwords are rejected, but whitespace-only passwords pass.
        if (ClientUtils.isStringNullOrEmpty(getPassword())) {
            return AdminCoreMessages.INSTANCE.emptyFieldErr();
        }

        // An empty string signals that validation passed.
        return "";
    }
}
