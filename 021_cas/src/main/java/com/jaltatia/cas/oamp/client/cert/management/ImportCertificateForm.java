package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.common.CertificateType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * UI Component for importing certificate and possibly private key.
 */
public class ImportCertificateForm extends Composite {
    /*global panel*/
    @UiField
    protected VerticalPanel panel;

    /*certificate type*/
    @UiField
    protected ListBox certType;

    /*certificate file location*/
    @UiField
    protected FileUpload certFile;

    /*key file location*/
    @UiField
    protected FileUpload keyFile;

    /*text box for the user password*/
    @UiField
    protected PasswordTextBox password;

    /*alias name, can be changed by user*/
    @UiField
    protected TextBox alias;

    /*checkBox to choose to import certificate as Trusted or not*/
    @UiField
    protected CheckBox truststore;

    /*key File upload row element, will be hidden when PKCS12 certificate is selected*/
    @UiField
    protected TableRowElement keyFileRow;

    /*password row element, will be hidden when PEM certificate is selected*/
    @UiField
    protected TableRowElement passwordRow;

    interface ImportCertificateDialogUiBinder extends UiBinder<Widget, ImportCertificateForm> {
    }

    /**
     * Constructor.
     * @param truststoreCert - true will imports the certificate as Trusted
     */
    public ImportCertificateForm(boolean truststoreCert) {
        super();
        ImportCertificateDialogUiBinder uiBinder = GWT.create(ImportCertificateDialogUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));

        // The checkbox is hidden, so its value is fixed by the constructor argument. It must be
        // set before the visibility update below, which reads it.
        truststore.setValue(truststoreCert);
        truststore.setVisible(false);

        // isPKCS12TypeSelected compares item text with CertificateType.PKCS12.toString(), so the
        // item text must stay equal to the enum strings.
        certType.addItem(CertificateType.PKCS12.toString());
        certType.addItem(CertificateType.PEM.toString());

        certType.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                certificateTypeChangeHandler(isPKCS12TypeSelected());
            }
        });

        // The change handler fires only on user changes, so the rows are set once here for the
        // initial selection, which is PKCS12 because it is added first.
        certificateTypeChangeHandler(isPKCS12TypeSelected());
    }

    /**
     * Gets certificate type.
     * @return The certificate type
     */
    private String getCertType() {
        return certType.getItemText(certType.getSelectedIndex());
    }

    /**
     * Gets certificate file location.
     * @return The certificate file
     */
    private String getCertFile() {
        return certFile.getFilename();
    }

    /**
     * Gets key file location.
     * @return The key file
     */
    private String getKeyFile() {
        return keyFile.getFilename();
    }

    /**
     * Gets password text from its text box.
     * @return The user password
     */
    private String getPassword() {
        return password.getText();
    }

    /**
     * Gets the trimmed alias for certificate and private key.
     * @return The alias
     */
    public String getAlias() {
        return alias.getText().trim();
    }

    /**
     * Gets boolean indicating if certificate is to be imported as Trusted or not.
     * @return True if the certificate is Trusted, false otherwise
     */
    private boolean isTruststore() {
        return truststore.getValue();
    }

    /**
     * Certificate type change handler.
     * If PKCS12 type is selected, handle UI accordingly.
     * @param isPKCS12 - Boolean indicating if certType is PKCS12 or not
     */
    private void certificateTypeChangeHandler(boolean isPKCS12) {
        if (isPKCS12) {
            //show password and hide private key
            passwordRow.getStyle().clearDisplay();
            keyFileRow.getStyle().setDisplay(Style.Display.NONE);
        } else {
            //only for the trusted certificate, no need to ask for private key
            if (isTruststore()) {
                keyFileRow.getStyle().setDisplay(Style.Display.NONE);
            } else {
                keyFileRow.getStyle().clearDisplay();
            }

            //no password for PEM
            passwordRow.getStyle().setDisplay(Style.Display.NONE);
        }
    }

    /**
     * Checks if PKCS12 type is selected in the dialog.
     * @return True if PKCS12 type is selected, false otherwise
     */
    private boolean isPKCS12TypeSelected() {
        return CertificateType.PKCS12.toString().equals(getCertType());
    }

    /**
     * Validates the input parameters.
     * @return error string if any parameter is invalid or empty string in case all's good
     */
    public String validate() {
        // Each path appends at most one message, so the result is either empty (valid) or a single
        // error.
        StringBuilder error = new StringBuilder();

        //empty string is forbidden
        if (ClientUtils.isStringNullOrEmpty(getCertFile())) {
            error.append(AdminCoreMessages.INSTANCE.emptyFieldErr());
        } else {
            if (isPKCS12TypeSelected()) {
                validatePKCS12(error);
            } else {
                validatePEM(error);
            }
        }

        return error.toString();
    }

    /**
     * Validates PKCS12 type.
     * @param error - Buffer used to append error strings if any
     */
    private void validatePKCS12(StringBuilder error) {
        // Lowercasing makes the extension test case-insensitive; for example "Server.P12" becomes
        // "server.p12" and passes.
        if (!isPKCS12CertFile(getCertFile().toLowerCase())) {
            error.append(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
            error.append(" ");
            error.append(CertManagementMessages.INSTANCE.supportedFormatsPKCS());
        } else {
            // The password is checked only after the extension is accepted, so at most one PKCS12
            // error is reported.
            if (ClientUtils.isStringNullOrEmpty(getPassword())) {
                error.append(CertManagementMessages.INSTANCE.errEmptyPassword());
            }
        }
    }

    /**
     * Validates PEM type.
     * @param error - Buffer used to append error strings if any
     */
    private void validatePEM(StringBuilder error) {
        //only extension check
        if (!CommonCertManagement.isPEMCertFile(getCertFile().toLowerCase())) {
            error.append(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
            error.append(" ");
            error.append(CertManagementMessages.INSTANCE.supportedFormatsPEM());
            // Returning here keeps the result to a single message. A bad certificate extension is
            // reported before any key or alias problem.
            return;
        }

        //We must check key file extension only in case of non-truststore. For truststore-certificate no private key is needed.
        if (!isTruststore() && !isPEMKeyFile(getKeyFile().toLowerCase())) {
            error.append(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
            error.append(" ");
            error.append(CertManagementMessages.INSTANCE.supportedFormatsKey());
        } else {
            // The alias is required only on the PEM path; PKCS12 imports never check it.
            if (ClientUtils.isStringNullOrEmpty(getAlias())) {
                error.append(AdminCoreMessages.INSTANCE.emptyFieldErr());
            }
        }
    }

    /**
     * Checks the extension of the PKCS12-certificate file.
     * If it ends with .pfx  or .p12 extension, return true. Otherwise, return false.
     * @param fileName - File name string to check extension for
     * @return True if the file could be PKCS12 certificate file, false otherwise
     */
    private boolean isPKCS12CertFile(String fileName) {
        return fileName.endsWith(".pfx") || fileName.endsWith(".p12");
    }

    /**
     * Checks the extension of the PEM key file name.
     * If it has a PEM certificate extension or ends with .key, return true.
     * Otherwise, return false.
     * @param fileName - File name string to check extension for
     * @return True if the file could be PEM key file, false otherwise
     */
    private boolean isPEMKeyFile(String fileName) {
        // A key file may carry a PEM certificate extension as well as .key.
        return CommonCertManagement.isPEMCertFile(fileName) || fileName.endsWith(".key");
    }
}
