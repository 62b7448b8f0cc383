package com.jaltatia.cas.oamp.client.pushNotificationMvp;

/**
 * This class represents the important part of PushNotificationApplicationView that is visible to 
 * its presenter
 */
public interface PushNotificationApplicationDisplay {
	
	/**
	 * initialize view
	 */
	void initView();

	/**
	 * setPresenter
	 * @param appPresenter
	 */
	void setPresenter(PushNotificationApplicationPresenter appPresenter);

}
