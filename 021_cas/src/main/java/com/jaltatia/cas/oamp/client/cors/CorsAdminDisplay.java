package com.jaltatia.cas.oamp.client.cors;

/**
 * View contract for the CORS admin wrapper. The presenter registers itself before asking the view
 * to build its UI.
 */
public interface CorsAdminDisplay {

    void setPresenter(CorsAdminPresenter presenter);

    /**
     * Call display.initView() to create and initialize the embedded UI.
     */
    void initView();
}
