/*
 * Composite view that builds its widgets from a UiBinder template when initView is called, and
 * ignores the presenter passed to it.
 */
package com.jaltatia.cas.oamp.client.systemParameters;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class SystemParametersView extends Composite implements SystemParametersDisplay, Reflection {

	@UiTemplate("SystemParameters.ui.xml")
	interface SystemParametersViewUiBinder extends UiBinder<Widget, SystemParametersView> {}

	/**
	 * The widget is built only in initView.
	 */
	public SystemParametersView() {}

	@Override
	public Widget asWidget() {
		// Returns the composite itself, which has no content until initView has run.
		return this;
	}

	@Override
	public void initView() {
		// Composite.initWidget may be called only once, so calling initView twice throws
		// IllegalStateException.
		SystemParametersViewUiBinder uiBinder = GWT.create(SystemParametersViewUiBinder.class);
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(SystemParametersPresenter appPresenter) {
		// We don't use a presenter, so this method is empty.
	}
	
}
