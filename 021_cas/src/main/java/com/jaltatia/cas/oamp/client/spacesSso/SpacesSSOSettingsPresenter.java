/*
 * Presenter that hands the string "Spaces_SSO_Settings" to ExternalJavaScriptPresenter and
 * otherwise only wires up a view. go, setEventBus and setModel do nothing.
 */
package com.jaltatia.cas.oamp.client.spacesSso;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

public class SpacesSSOSettingsPresenter extends ExternalJavaScriptPresenter
		implements Reflection {

	private SpacesSSOSettingsDisplay display;

	public SpacesSSOSettingsPresenter() {
		super("Spaces_SSO_Settings");
	}

	public void go() {

	}

	/**
	 * The cast fails with ClassCastException for a view that does not implement the display. The
	 * presenter is attached before initView builds the widgets.
	 */
	public void setView(Object view) {
		display = (SpacesSSOSettingsDisplay) view;
		display.setPresenter(this);
		display.initView();
	}

	public void setEventBus(HandlerManager eventBus) {
		;
	}

	public void setModel(Object model) {
		;
	}

	
}
