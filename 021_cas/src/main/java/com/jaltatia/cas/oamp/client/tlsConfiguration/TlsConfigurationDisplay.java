package com.jaltatia.cas.oamp.client.tlsConfiguration;

/**
 * setPresenter is called before initView by the presenter's setView.
 */
public interface TlsConfigurationDisplay {

	/**
	 * Sets the presenter of this view. 
	 */
	void setPresenter(TlsConfigurationPresenter appPresenter);

	/**
	 * Initializes this view. 
	 */
	void initView();

}
