package com.jaltatia.cas.oamp.client.systemParameters;

/**
 * setPresenter is called before initView by the presenter's setView.
 */
public interface SystemParametersDisplay {

	/**
	 * Sets the presenter of this view. 
	 */
	void setPresenter(SystemParametersPresenter appPresenter);

	/**
	 * Initializes this view. 
	 */
	void initView();

}
