package com.jaltatia.cas.ac.client.components.auth.panel;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

/**
 * Panel to hold the auth settings fields.
 */
public class AuthSettingsPanel extends Composite {
    private static final int DEFAULT_PUBLIC_KEY_TEXT_BOX_LENGTH = 2500;    // public key may be > 2k care about the max entry

    /** UiBinder instance for creating the object. */
    interface AuthSettingsPanelUiBinder extends UiBinder<Widget, AuthSettingsPanel> {
    }

    /** The public key text area. */
    @UiField
    protected TextArea publicKey;
    /** The warning message html panel. */
    @UiField
    protected HTMLPanel warningMsgPanel;
    /** The caption panel area. */
    @UiField
    protected CaptionPanel border;

    /**
     * Default constructor
     */
    public AuthSettingsPanel() {
        // The @UiField fields stay null until createAndBindUi runs, so binding must come before
        // publicKey or border is touched.
        AuthSettingsPanelUiBinder uiBinder = GWT.create(AuthSettingsPanelUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));

        publicKey.setCharacterWidth(DEFAULT_PUBLIC_KEY_TEXT_BOX_LENGTH);

        // For non-admin users every widget inside border goes to ClientUtils.disableWidgets.
        if (!MainAppController.isAdmin()) {
            ClientUtils.disableWidgets(border.iterator());
        }
    }

    /**
     * @return The public key text.
     */
    public String getPublicKey() {
        // Leading and trailing whitespace is stripped, so a key pasted with a trailing newline
        // comes back without it; setPublicKey stores its value unchanged.
        return publicKey.getText().trim();
    }

    /**
     * @param value The public key text.
     */
    public void setPublicKey(final String value) {
        publicKey.setText(value);
    }
    
    /**
     * Returns the live widget, so changes made through it show in the panel.
     */
    public TextArea getPublicKeyTextBox() {
        return publicKey;
    }

}
