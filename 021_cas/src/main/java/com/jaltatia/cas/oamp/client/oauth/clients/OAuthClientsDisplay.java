package com.jaltatia.cas.oamp.client.oauth.clients;

import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;

import java.util.List;

/**
 * Display interface for the OAuth clients view
 */
public interface OAuthClientsDisplay {

    /**
     * View initialization
     */
    void initView();

    /**
     * Set the presenter
     * @param presenter The associated presenter
     */
    void setPresenter(OAuthClientsPresenter presenter);

    /**
     * set details data to be presented
     */
    void setClientsData(List<ClientConfigurationDto> items);


    /**
     * The presenter treats a null result as "nothing selected" and then does nothing for edit or
     * delete.
     */
    ClientConfigurationDto getSelectedItem();
}
