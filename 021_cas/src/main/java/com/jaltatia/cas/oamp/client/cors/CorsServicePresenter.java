package com.jaltatia.cas.oamp.client.cors;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

/**
 * Presenter for the external CORS service configuration UI.
 */
public class CorsServicePresenter extends ExternalJavaScriptPresenter implements Reflection {

    /**
     * Set only by setView. initView dereferences it, so setView must run before any UI is built.
     */
    private CorsServiceDisplay display;

    public CorsServicePresenter() {
        // Identifies the external JavaScript UI for the CORS service configuration.
        super("CORS_Service_Configuration");
    }

    /**
     * Does nothing here; the embedded UI is built when the view is attached.
     */
    @Override
    public void go() { }

    @Override
    public void setView(Object view) {
        // Throws ClassCastException if the view does not implement CorsServiceDisplay.
        display = (CorsServiceDisplay) view;
        display.setPresenter(this);
        initView();
    }

    @Override
    public void setEventBus(HandlerManager eb) { }

    @Override
    public void setModel(Object model) { }

    private void initView() {
        display.initView();
    }
}
