/*
 * Describes one user's settings change for output: company and user IDs, email, previous and
 * current settings, and a status string. NON_NULL at class level drops null values from the JSON,
 * so settings_old is absent when it was never set. Values are set only through the constructors
 * because there are no setters.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.jaltatia.acs.datalayer.common.SpacesAuraUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserSettings;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpacesUserAuraSettingsDTO implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private String companyID;
    private String spacesUserID;
    private String emailAddress;
    private SpacesUserSettings settingsOld;
    private SpacesUserSettings settings;
    /**
     * Defaults to the name of SpacesAuraUserStatus.ADDED. The no-arg and four-argument
     * constructors keep that default; only the six-argument one replaces it, even with null, which
     * then drops status from the JSON.
     */
    private String status = SpacesAuraUserStatus.ADDED.name();

    public SpacesUserAuraSettingsDTO() {}

    /**
     * Leaves settingsOld null, so the serialized form has a settings key but no settings_old key.
     */
    public SpacesUserAuraSettingsDTO(String companyID, String spacesUserID, String emailAddress, SpacesUserSettings settings) {
        this.companyID = companyID;
        this.spacesUserID = spacesUserID;
        this.emailAddress = emailAddress;
        this.settings = settings;
    }

    public SpacesUserAuraSettingsDTO(String companyID, String spacesUserID, String emailAddress, SpacesUserSettings settingsOld, SpacesUserSettings settings,
            String status) {
        this.companyID = companyID;
        this.spacesUserID = spacesUserID;
        this.emailAddress = emailAddress;
        this.settingsOld = settingsOld;
        this.settings = settings;
        this.status = status;
    }

    @JsonProperty("company_id")
    public String getCompanyID() {
        return companyID;
    }

    @JsonProperty("user_id")
    public String getSpacesUserID() {
        return spacesUserID;
    }

    @JsonProperty("email_address")
    public String getEmailAddress() {
        return emailAddress;
    }

    @JsonProperty("settings_old")
    public SpacesUserSettings getSettingsOld() {
        return settingsOld;
    }

    @JsonProperty("settings")
    public SpacesUserSettings getSettings() {
        return settings;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SpacesUserAuraSettingsDTO [companyID=" + companyID + ", spacesUserID=" + spacesUserID + ", emailAddress=" + emailAddress + ", settingsOld=" + settingsOld
                + ", auraSettings=" + settings + ", status=" + status + "]";
    }
}
