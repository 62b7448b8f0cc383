/*
 * Composite view that builds its widgets from a UiBinder template when initView is called, and
 * ignores the presenter passed to it.
 */
package com.jaltatia.cas.oamp.client.tlsConfiguration;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class TlsConfigurationView extends Composite implements TlsConfigurationDisplay, Reflection {

	@UiTemplate("TlsConfiguration.ui.xml")
	interface TlsConfigurationViewUiBinder extends UiBinder<Widget, TlsConfigurationView> {}

	/**
	 * The widget is built only in initView.
	 */
	public TlsConfigurationView() {}

	@Override
	public Widget asWidget() {
		// Returns the composite itself, which has no content until initView has run.
		return this;
	}

	@Override
	public void initView() {
		// Composite.initWidget may be called only once, so calling initView twice throws
		// IllegalStateException.
		TlsConfigurationViewUiBinder uiBinder = GWT.create(TlsConfigurationViewUiBinder.class);
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(TlsConfigurationPresenter appPresenter) {
		// The presenter is not used by this view.
	}
	
}
