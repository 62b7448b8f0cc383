package com.jaltatia.cas.oamp.client.trustedHostsMvp;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

public class TrustedHostsPresenter extends ExternalJavaScriptPresenter implements Reflection {

	private TrustedHostsDisplay display;

    public TrustedHostsPresenter() {
        super("Trusted_Hosts_Configuration");
    }

	/**
	 * Throws ClassCastException unless view is a TrustedHostsDisplay. The presenter is set on the
	 * display before its widget is built.
	 */
	public void setView(Object view) {
		display = (TrustedHostsDisplay)view;
		display.setPresenter(this);
		initView();  		
	}
	
	private void initView() {
		display.initView();
	}

	@Override
	public void go() {
	}

	@Override
	public void setEventBus(HandlerManager eventBus) {
		// We don't use the event bus, so this method is empty.
	}

	@Override
	public void setModel(Object model) {
		// We don't use a model, so this method is empty.
	}

}
