/*
 * Form widget that shows one existing client configuration for editing and rebuilds a
 * configuration from the edited values. The constructor binds the UiBinder template and then calls
 * initForm. initForm copies each DTO field into its control, disables the identifying fields, and
 * hides the rows that the basic layout does not use. getSettings assembles a new
 * ClientConfigurationDto from the trimmed control values, plus the JWKS URL kept from the original
 * DTO, which has no control of its own.
 */
package com.jaltatia.cas.oamp.client.oauth.clients;

import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class EditSettingsForm extends Composite {

    @UiField
    protected TextBox clientId;

    @UiField
    protected TextBox clientName;

    @UiField
    protected TextBox discoveryURL;

    @UiField
    protected TextBox proxyURL;

    @UiField
    protected TextBox issuer;

    @UiField
    protected TextBox authorizationURL;

    @UiField
    protected TextBox tokenURL;

    @UiField
    protected TextArea publicKey;

    @UiField
    protected TextBox clientSecret;

    @UiField
    protected TextBox emailAttribute;

    @UiField
    protected TextBox customCallback;

    @UiField
    protected TextBox authorizeEndpoint;

    @UiField
    protected TextBox deviceAuthURL;

    @UiField
    protected CheckBox deviceAuthEnabled;

    @UiField
    protected TableRowElement authorizationURLRow;

    @UiField
    protected TableRowElement tokenURLRow;

    @UiField
    protected TableRowElement clientSecretRow;

    @UiField
    protected TableRowElement callbackRow;

    @UiField
    protected TableRowElement authorizeEndpointRow;

    /**
     * Kept from initForm so getSettings can pass the original value through unchanged, since no
     * control displays or edits it.
     */
    private String jwksUrl;


    public EditSettingsForm(ClientConfigurationDto config, boolean basicLayout) {
        EditSettingsFormUiBinder uiBinder = GWT.create(EditSettingsFormUiBinder.class);
        // initForm has to run after createAndBindUi, because the @UiField controls are null until
        // the template is bound.
        initWidget(uiBinder.createAndBindUi(this));
        initForm(config, basicLayout);
    }

    /**
     * Each call overwrites every control and jwksUrl with the given DTO's values.
     */
    public void initForm(ClientConfigurationDto config, boolean basicLayout ) {

        clientId.setText(config.getClientId());
        // The client ID, discovery URL, issuer, callback and authorize endpoint are shown but
        // disabled, so the user cannot change them. Their getters still return the displayed text,
        // so getSettings sends them back as they were loaded.
        clientId.setEnabled(false);
        discoveryURL.setText(config.getDiscoveryURL());
        discoveryURL.setEnabled(false);
        issuer.setText(config.getIssuer());
        issuer.setEnabled(false);
        authorizationURL.setText(config.getAuthURL());
        tokenURL.setText(config.getTokenURL());
        publicKey.setText(config.getKeyInfo());
        emailAttribute.setText(config.getEmailAttribute());
        clientSecret.setText(config.getClientSecret());
        customCallback.setText(config.getCallback());
        customCallback.setEnabled(false);
        authorizeEndpoint.setText(config.getAuthorizeEndpoint());
        authorizeEndpoint.setEnabled(false);
        jwksUrl = config.getJwksURL();
        deviceAuthURL.setText(config.getDeviceAuthURL());
        clientName.setText(config.getClientName());
        proxyURL.setText(config.getProxyURL());
        // Only the exact string "enabled" ticks the box. "disabled", null or any other value
        // leaves it unticked. For example, a DTO holding null is sent back as "disabled" by
        // getSettings.
        if( "enabled".equals(config.getDeviceAuthEnabled()) ) {
            deviceAuthEnabled.setValue(true);
        }
        else {
            deviceAuthEnabled.setValue(false);
        }
        // Hidden rows are only styled with display none, so their values are still loaded and
        // still returned by getSettings. The presenter skips the non-empty checks for the secret,
        // authorization URL and token URL in this layout.
        if(basicLayout) {
            authorizationURLRow.getStyle().setDisplay(Style.Display.NONE);
            tokenURLRow.getStyle().setDisplay(Style.Display.NONE);
            clientSecretRow.getStyle().setDisplay(Style.Display.NONE);
            callbackRow.getStyle().setDisplay(Style.Display.NONE);
            authorizeEndpointRow.getStyle().setDisplay(Style.Display.NONE);
        }

    }

    public String getClientId() {
        return clientId.getText().trim();
    }

    public String getDiscoveryURL() {
        return discoveryURL.getText().trim();
    }

    public String getIssuer() {
        return issuer.getText().trim();
    }

    public String getAuthorizationURL() {
        return authorizationURL.getText().trim();
    }

    public String getTokenURL() {
        return tokenURL.getText().trim();
    }

    public String getPublicKey() {
        return publicKey.getText().trim();
    }

    public String getClientSecret() {
        return clientSecret.getText().trim();
    }

    public String getEmailAttribute() {
        return emailAttribute.getText().trim();
    }

    public String getCustomCallback() {
        return customCallback.getText().trim();
    }

    public String getAuthorizeEndpoint() {
        return authorizeEndpoint.getText().trim();
    }

    public String getDeviceAuthURL() {
        return deviceAuthURL.getText().trim();
    }

    public String getDeviceAuthEnabled() {
        if(deviceAuthEnabled.getValue()){
            return "enabled";
        }
        else {
            return "disabled";
        }
    }

    public String getClientName() {
        return clientName.getText().trim();
    }

    public String getProxyURL() {
        return proxyURL.getText().trim();
    }

    /**
     * The fifteen arguments are positional strings in the order the ClientConfigurationDto
     * constructor expects. Swapping two of them would still compile but would store values in the
     * wrong fields.
     */
    public ClientConfigurationDto getSettings() {
        return new ClientConfigurationDto (getClientId(), getDiscoveryURL(), getIssuer(),
                getAuthorizationURL(), getTokenURL(), getPublicKey(), getEmailAttribute(),
                getClientSecret(), getCustomCallback(), getAuthorizeEndpoint(), getDeviceAuthEnabled(),
                getDeviceAuthURL(), jwksUrl, getClientName(), getProxyURL());

    }

    @UiTemplate("EditSettingsForm.ui.xml")
    interface EditSettingsFormUiBinder extends UiBinder<Widget, EditSettingsForm> {
    }

}
