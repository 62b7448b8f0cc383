/*
 * A view with no logic of its own. Its whole content comes from a UiBinder template, built when
 * the presenter calls initView, and the presenter passed to setPresenter is ignored.
 */
package com.jaltatia.cas.oamp.client.pushNotificationMvp;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class PushNotificationApplicationView extends Composite implements PushNotificationApplicationDisplay, Reflection {
	@Override
	public Widget asWidget() {
		return this;

	}

	@Override
	public void initView() {
		PushNotificationApplicationViewUiBinder uiBinder = GWT.create(PushNotificationApplicationViewUiBinder.class);
		// Composite accepts initWidget only once, so initView must be called a single time.
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(PushNotificationApplicationPresenter appPresenter) {
		// no-op
	}

	@UiTemplate("PushNotificationApplication.ui.xml")
	interface PushNotificationApplicationViewUiBinder extends UiBinder<Widget, PushNotificationApplicationView> {
	}
}
