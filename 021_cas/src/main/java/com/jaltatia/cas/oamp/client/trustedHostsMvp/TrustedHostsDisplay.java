package com.jaltatia.cas.oamp.client.trustedHostsMvp;

/**
 * setPresenter is called before initView by the presenter's setView.
 */
public interface TrustedHostsDisplay {

	/**
	 * Sets the presenter of this view. 
	 */
	void setPresenter(TrustedHostsPresenter appPresenter);

	/**
	 * Initializes this view. 
	 */
	void initView();

}
