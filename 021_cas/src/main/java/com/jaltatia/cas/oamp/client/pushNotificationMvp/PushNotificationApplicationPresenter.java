package com.jaltatia.cas.oamp.client.pushNotificationMvp;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

/**
 * Presenter for PushNotificationApplicationView
 */
public class PushNotificationApplicationPresenter extends ExternalJavaScriptPresenter implements Reflection {

	private PushNotificationApplicationDisplay display;

	public PushNotificationApplicationPresenter() {
		// Identifier passed to the base presenter. The provider presenter passes a different one.
		super("Push_Notification_Application_Configuration");
	}
	
	public void setEventBus(HandlerManager eventBus) {
		// eventBus is not needed in this class
	}

	/**
	 * The view must implement PushNotificationApplicationDisplay, or the cast throws
	 * ClassCastException. The view is built at once, so call this only once.
	 */
	public void setView(Object view) {
		// Assign and initialize view
		this.display = (PushNotificationApplicationDisplay) view;
		this.display.setPresenter(this);
		initView();
	}
	
	public void setModel(Object model) {
		// No model for this view
	}
	public void go() {
		// no-op
	}

	
	private void initView() {
		this.display.initView();
	}
}
