package com.jaltatia.cas.oamp.client.cors;

/**
 * View contract for the CORS service wrapper. The presenter registers itself before asking the
 * view to build its UI.
 */
public interface CorsServiceDisplay {

    void setPresenter(CorsServicePresenter presenter);

    /**
     * Call display.initView() to create and initialize the embedded UI.
     */
    void initView();
}
