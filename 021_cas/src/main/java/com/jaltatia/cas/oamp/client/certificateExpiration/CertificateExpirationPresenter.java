/*
 * Presenter for the certificate expiration page that binds its view and has it build its widgets
 * in setView. Apart from that, go, setEventBus and setModel have empty bodies.
 */
package com.jaltatia.cas.oamp.client.certificateExpiration;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

public class CertificateExpirationPresenter extends ExternalJavaScriptPresenter
		implements Reflection {
	private CertificateExpirationDisplay display;

	public CertificateExpirationPresenter() {
		// Passes this page's identifier to the ExternalJavaScriptPresenter base class.
		super("Certificate_Expiration");
	}

	public void setView(Object view) {
		this.display = (CertificateExpirationDisplay) view;
		this.display.setPresenter(this);
		// The presenter is attached before the view builds its widgets.
		initView();
	}

	private void initView() {
		display.initView();
	}

	public void go() {
	}

	public void setEventBus(HandlerManager eventBus) {

	}

	public void setModel(Object model) {

	}
}
