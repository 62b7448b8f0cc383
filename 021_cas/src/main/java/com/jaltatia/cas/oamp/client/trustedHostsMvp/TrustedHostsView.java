/*
 * Composite view that builds its widgets from a UiBinder template when initView is called, and
 * ignores the presenter passed to it.
 */
package com.jaltatia.cas.oamp.client.trustedHostsMvp;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class TrustedHostsView extends Composite implements TrustedHostsDisplay, Reflection {

	@UiTemplate("TrustedHosts.ui.xml")
	interface TrustedHostsViewUiBinder extends UiBinder<Widget, TrustedHostsView> {}

	/**
	 * The widget is built only in initView.
	 */
	public TrustedHostsView() {}

	@Override
	public Widget asWidget() {
		// Returns the composite itself, empty until initView has run.
		return this;
	}

	@Override
	public void initView() {
		// Composite.initWidget may be called only once, so calling initView twice throws
		// IllegalStateException.
		TrustedHostsViewUiBinder uiBinder = GWT.create(TrustedHostsViewUiBinder.class);
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(TrustedHostsPresenter appPresenter) {
		// The presenter is not used by this view.
	}
	
}
