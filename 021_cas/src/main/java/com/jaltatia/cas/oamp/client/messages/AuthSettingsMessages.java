package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Messages related to the Authentication Settings window.
 */
public interface AuthSettingsMessages extends Messages {

    /**
     * Created once by deferred binding and shared by every caller, since interface fields are
     * static and final. Every method here takes no argument, so a translation that adds a {0}
     * placeholder is rejected when the implementation is generated.
     */
    public final static AuthSettingsMessages INSTANCE = GWT
            .create(AuthSettingsMessages.class);

    /**
     * Generic resource 'label' that identifies some asset by name. The caller
     * expects that the returned value will be prepended to another string, in
     * particular resource identifiers.
     * 
     * @return item
     */
    String itemName();

    /**
     * The header shown above the authentication setting panel.
     * 
     * @return Authentication settings
     */
    String authSettingsPageHeader();

    /**
     * Page title used when displaying authentication settings.
     */
    String authSettingsPanelHeader();

    /**
     * This localized text shown prior to the list of external
     * authentication/auth nodes.
     * 
     * @return the description of the Authentications List
     */
    String authSettingsPanelDescription();

    /**
     * 
     * @return success full save message
     */
    String authSettingsSaveSuccess();

    /**
     * 
     * @return failure save message
     */
    String authSettingsSaveFailed();

    /**
     *
     * @return failed to retrieve message
     */
    String authSettingsRetrieveFailed();

    /**
     * 
     * @return failure delete message
     */
    String authSettingsDeleteFailed();
    /**
     * 
     * @return Success delete message
     */
    String authSettingsDeleteSuccess();
}
