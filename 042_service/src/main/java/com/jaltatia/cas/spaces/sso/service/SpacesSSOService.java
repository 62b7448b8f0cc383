package com.jaltatia.cas.spaces.sso.service;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.spaces.sso.service.common.SSOSettings;
import com.jaltatia.cas.spaces.sso.service.common.SpacesSSOSettingsSavingException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Stores and retrieves SSO settings from database.
 */
public class SpacesSSOService {

    private ConfigurationStore store = new ConfigurationStore();

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Parses settings from JSON format and saves in database.
     *
     * @param serializedSettings        the settings serialized into JSON
     * @throws JsonProcessingException  in case of JSON serialization error
     * @throws CommonDataStoreException in case of database access error
     */
    public void saveSSOSettings(String serializedSettings) throws JsonProcessingException, CommonDataStoreException {

        // Malformed JSON throws here, before anything is read from or written to the store.
        SSOSettings settings = mapper.readValue(serializedSettings, SSOSettings.class);

        saveSSOSettings(settings);
    }

    /**
     * Saves SSO settings in database.
     *
     * @param settings                  the settings
     * @throws CommonDataStoreException in case of database access error
     */
    public void saveSSOSettings(SSOSettings settings) throws CommonDataStoreException {

        // The Spaces address must be one of the domains already listed in the store. The check
        // runs before any write, so a rejected request leaves the stored settings untouched.
        List<String> allowedSpacesDomains = store.getSSOSpacesDomains();
        String spacesDomain = settings.getSpacesDomain();

        // check new domain value
        if (!allowedSpacesDomains.contains(spacesDomain)) {
            // This subclass of CommonDataStoreException lets callers tell a rejected value from a
            // database failure by catching it first.
            throw new SpacesSSOSettingsSavingException("Unable to save settings - invalid Spaces Accounts address");
        }

        // The four values are written by separate calls. If one fails, the ones before it stay
        // written, because this method does not undo them.
        store.setSSOEnabled(settings.isEnabled());
        store.setSSOSpacesAddress(spacesDomain);
        store.setSSOAllowedDomains(settings.getEmailDomains());
        store.setSSOSpacesAllowedAudience(settings.getAudience());
    }

    /**
     * Retrieves SSO settings from database.
     *
     * @return the settings
     * @throws CommonDataStoreException in case of database access error
     */
    public SSOSettings getSSOSettings() throws CommonDataStoreException {

        SSOSettings settings = new SSOSettings();

        settings.setEnabled(store.getSSOEnabled());
        settings.setSpacesDomain(store.getSSOSpacesAddress());
        settings.setEmailDomains(store.getSSOAllowedDomains());
        settings.setAudience(store.getSSOSpacesAllowedAudience());

        return settings;
    }

    /**
     * Retrieves SSO settings from database and transforms them into JSON.
     *
     * @return the settings serialized as JSON string
     * @throws JsonProcessingException  in case of JSON serialization error
     * @throws CommonDataStoreException in case of database access error
     */
    public String getSSOSettingsAsJson() throws JsonProcessingException, CommonDataStoreException {
        return mapper.writeValueAsString(getSSOSettings());
    }
}
