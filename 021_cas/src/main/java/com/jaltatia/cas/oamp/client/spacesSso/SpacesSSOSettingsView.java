/*
 * Composite view that builds its widgets from a UiBinder template once its presenter asks it to,
 * and keeps the presenter it is given.
 */
package com.jaltatia.cas.oamp.client.spacesSso;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class SpacesSSOSettingsView extends Composite implements
		SpacesSSOSettingsDisplay, Reflection {

	@UiTemplate("SpacesSSOSettingsView.ui.xml")
	interface SSOSettingsUiBinder extends UiBinder<Widget, SpacesSSOSettingsView> {
	}

	private SpacesSSOSettingsPresenter presenter;

	/**
	 * No widget exists until initView runs.
	 */
	public SpacesSSOSettingsView() {
		;
	}

	@Override
	public void initView() {
		// GWT.create generates the binder for the template. Composite.initWidget may be called
		// only once, so a second initView throws IllegalStateException.
		SSOSettingsUiBinder uiBinder = GWT.create(SSOSettingsUiBinder.class);
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setPresenter(SpacesSSOSettingsPresenter presenter) {
		this.presenter = presenter;
	}

}
