package com.jaltatia.cas.oamp.client.cert.settings;

/**
 * Interface for Client Certificate Settings display views.
 *
 */
public interface ClientCertSettingsDisplay {

    /**
     * Builds the widgets. The presenter calls it right after setPresenter, and the getters and
     * setters need it to have run first.
     */
    void initView();

    /**
     * Sets the presenter to use in the view.
     *
     * @param presenter The presenter to use.
     */
    void setPresenter(ClientCertSettingsPresenter presenter);

    /**
     * Get the Client Cert Policy
     *
     * @return the client certificate policy
     */
    String getClientCertPolicy();

    /**
     * @param clientCertPolicy the client certificate policy to set
     */
    void setClientCertPolicy(String clientCertPolicy);

    /**
     * @param oampCertPolicy the OAMP certificate policy to set
     */
    void setOampCertPolicy(String oampCertPolicy);

    /**
     * Get the OAMP Cert Policy
     *
     * @return the oampCertPolicy
     */
    String getOampCertPolicy();
}
