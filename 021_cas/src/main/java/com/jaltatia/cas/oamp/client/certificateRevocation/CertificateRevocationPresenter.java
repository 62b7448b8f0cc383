/*
 * Presenter for the certificate revocation page that binds its view and has it build its widgets
 * in setView. Apart from that, go, setEventBus and setModel have empty bodies.
 */
package com.jaltatia.cas.oamp.client.certificateRevocation;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

public class CertificateRevocationPresenter extends ExternalJavaScriptPresenter
		implements Reflection {
	private CertificateRevocationDisplay display;

	public CertificateRevocationPresenter() {
		// Passes this page's identifier to the ExternalJavaScriptPresenter base class.
		super("Certificate_Revocation");
	}

	public void setView(Object view) {
		this.display = (CertificateRevocationDisplay) view;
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
