/*
 * Builds a template-based widget holding the given client's ID in a hidden form field. The Hidden
 * widget is created and filled before binding, and the template receives that ready instance
 * instead of creating its own.
 */
package com.jaltatia.cas.oamp.client.oauth.clients;

import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Widget;

public class TestIntegrationView extends Composite {

    @UiField(provided = true)
    Hidden clientId;

    public TestIntegrationView(ClientConfigurationDto configurationDto) {
        TestIntegrationViewUiBinder uiBinder = GWT.create(TestIntegrationViewUiBinder.class);
        // With provided = true the binder uses this field as it is, so it must be assigned before
        // createAndBindUi runs.
        clientId = new Hidden();
        clientId.setValue(configurationDto.getClientId());
        initWidget(uiBinder.createAndBindUi(this));
    }


    @UiTemplate("TestIntegrationView.ui.xml")
    interface TestIntegrationViewUiBinder extends UiBinder<Widget, TestIntegrationView> {
    }
}
