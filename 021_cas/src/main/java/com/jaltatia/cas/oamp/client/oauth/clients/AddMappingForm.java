/*
 * Form widget that collects the fields for a new OAuth client mapping: client ID, name, discovery
 * URL, secret, proxy URL and a device-authorization checkbox. The UiBinder template builds the
 * widget tree and fills the annotated fields. The presenter then reads the values through the
 * getters, which trim surrounding whitespace, so a box holding only spaces reads as empty and
 * fails the presenter's emptiness checks.
 */
package com.jaltatia.cas.oamp.client.oauth.clients;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * Add other authorization auth client form
 */
public class AddMappingForm extends Composite {

    @UiField
    protected TextBox clientId;

    @UiField
    protected TextBox clientName;

    @UiField
    protected TextBox discoveryURL;

    @UiField
    protected TextBox clientSecret;

    @UiField
    protected TextBox proxyURL;

    @UiField
    protected CheckBox deviceAuthEnabled;

    @UiField
    protected TableRowElement clientSecretRow;

    public AddMappingForm(boolean basicLayout) {
        AddMappingFormUiBinder uiBinder = GWT.create(AddMappingFormUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        // The secret row is only hidden through CSS display, so getClientSecret still returns
        // whatever the box holds.
        if(basicLayout) {
            clientSecretRow.getStyle().setDisplay(Style.Display.NONE);
        }
    }

    public String getClientId() {
        return clientId.getText().trim();
    }

    public String getDiscoveryURL() {
        return discoveryURL.getText().trim();
    }

    public String getClientSecret() {
        return clientSecret.getText().trim();
    }

    public String getProxyURL() {
        return proxyURL.getText().trim();
    }

    /**
     * Maps the checkbox to the strings "enabled" or "disabled", which the presenter compares
     * against and EditSettingsForm reads back when it fills its own checkbox.
     */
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

    @UiTemplate("AddMappingForm.ui.xml")
    interface AddMappingFormUiBinder extends UiBinder<Widget, AddMappingForm> {
    }

}
