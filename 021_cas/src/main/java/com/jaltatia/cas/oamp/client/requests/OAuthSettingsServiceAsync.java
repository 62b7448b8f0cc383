/*
 * Callback form of OAuthSettingsService: each method repeats that interface's parameters and adds
 * a trailing AsyncCallback. The callback is typed Void for every call except getClientsConfig,
 * which delivers a List of ClientConfigurationDto, and CommonServerException arrives in onFailure.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface OAuthSettingsServiceAsync {

    void addClientConfig(String clientID, String clientSecret, String redirectUri,String AuthServUrl,String tokenUrl,String scope, AsyncCallback<Void> callback);

    void updateClientConfig(ClientConfigurationDto clientConfigurationDto,AsyncCallback<Void> callback);

    void deleteClientConfig(String id, AsyncCallback<Void> callback);

    void getClientsConfig(AsyncCallback<List<ClientConfigurationDto>> callback);

    void syncClientConfig(ClientConfigurationDto clientConfigurationDto,AsyncCallback<Void> callback);
}
