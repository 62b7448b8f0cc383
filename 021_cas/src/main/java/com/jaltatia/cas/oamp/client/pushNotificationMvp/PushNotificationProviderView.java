/*
 * Holds no logic: its content comes entirely from a UiBinder template, built when the presenter
 * calls initView, and it does not keep the presenter it is given.
 */
package com.jaltatia.cas.oamp.client.pushNotificationMvp;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class PushNotificationProviderView extends Composite implements PushNotificationProviderDisplay, Reflection {
	@Override
	public Widget asWidget() {
		return this;

	}

	@Override
	public void initView() {
		PushNotificationProviderViewUiBinder uiBinder = GWT.create(PushNotificationProviderViewUiBinder.class);
		// Composite accepts initWidget only once, so calling initView a second time fails.
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(PushNotificationProviderPresenter appPresenter) {
		// no-op
	}

	@UiTemplate("PushNotificationProvider.ui.xml")
	interface PushNotificationProviderViewUiBinder extends UiBinder<Widget, PushNotificationProviderView> {
	}
}
