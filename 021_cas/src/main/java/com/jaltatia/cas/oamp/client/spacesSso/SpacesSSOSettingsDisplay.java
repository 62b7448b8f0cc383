/*
 * Contract a presenter uses to attach itself to a view, then initialize it.
 */
package com.jaltatia.cas.oamp.client.spacesSso;

public interface SpacesSSOSettingsDisplay {

	/**
	 * Initializes this view. 
	 */
	void initView();
	
	void setPresenter(SpacesSSOSettingsPresenter appPresenter);

}
