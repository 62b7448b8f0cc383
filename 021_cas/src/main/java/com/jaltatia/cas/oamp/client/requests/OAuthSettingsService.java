package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * Interface OAuthSettingsService provides CRUD service to retrieve, create, update and delete OAuth client configurations.
 */

@RemoteServiceRelativePath("oAuthService")
public interface OAuthSettingsService extends RemoteService {

    /**
     * Adds a new client configuration.
     *
     * @param clientID client ID for OAuth configuration
     * @param clientSecret client secret for OAuth configuration
     * @param redirectUri redirection URL
     * @param authServUrl Authorization Server URL
     * @param tokenUrl Access token resource provider URL
     * @param scope requested OAuth scope
     */
    void addClientConfig(String clientID, String clientSecret, String redirectUri,String authServUrl,String tokenUrl,String scope) throws CommonServerException;

    /**
     * Updates an existing Client configuration.
     * @param clientConfigurationDto Client DTO object
     */
    void updateClientConfig(ClientConfigurationDto clientConfigurationDto) throws CommonServerException;

    /**
     * Deletes the client configuration data.
     * @param id Provide ClientID to be deleted
     */
    void deleteClientConfig(String id) throws CommonServerException;

    /**
     * Gets all the clients configured for OAuth.
     * @return returns client configuration list.
     */
    List<ClientConfigurationDto> getClientsConfig() throws CommonServerException;

    /**
     * Synchronizes the given client configuration.
     * @param clientConfigurationDto Client DTO object
     */
    void syncClientConfig(ClientConfigurationDto clientConfigurationDto) throws CommonServerException;
}
