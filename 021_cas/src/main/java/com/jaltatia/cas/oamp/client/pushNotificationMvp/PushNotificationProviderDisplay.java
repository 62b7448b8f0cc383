package com.jaltatia.cas.oamp.client.pushNotificationMvp;

/**
 * This class represents the important part of PushNotificationProviderView that is visible to 
 * its presenter
 */
public interface PushNotificationProviderDisplay {
	
	/**
	 * initialize view
	 */
	void initView();

	/**
	 * setPresenter
	 * @param appPresenter
	 */
	void setPresenter(PushNotificationProviderPresenter appPresenter);

}
