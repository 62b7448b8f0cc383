package com.jaltatia.cas.oamp.client.tlsConfiguration;

import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

public class TlsConfigurationPresenter extends ExternalJavaScriptPresenter implements Reflection {

	private TlsConfigurationDisplay display;

    public TlsConfigurationPresenter() {
        super("Tls_Configuration");
    }

	public void setView(Object view) {
		display = (TlsConfigurationDisplay)view;
		display.setPresenter(this);
		initView();  		
	}
	
	private void initView() {
		display.initView();
	}

	/**
	 * Sets the restart flag each time this page starts. It stays set until okToleave clears it.
	 */
	@Override
	public void go() {
		SessionProperties.setRestartInProgress(true);
	}

	@Override
	public void setEventBus(HandlerManager eventBus) {
		// We don't use the event bus, so this method is empty.
	}

	@Override
	public void setModel(Object model) {
		// We don't use a model, so this method is empty.
	}
	/**
	 * Always allows leaving, and clears the flag that go set.
	 */
	@Override
	public boolean okToleave() {
		SessionProperties.setRestartInProgress(false);
		return true;
	}
}
