package com.jaltatia.cas.oamp.client.cors;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

/**
 * Presenter for the external CORS admin configuration UI.
 */
public class CorsAdminPresenter extends ExternalJavaScriptPresenter implements Reflection {

    /**
     * Set only by setView. initView dereferences it, so setView must run before any UI is built.
     */
    private CorsAdminDisplay display;

    public CorsAdminPresenter() {
        // Identifies the external JavaScript UI for the CORS admin configuration.
        super("CORS_Admin_Configuration");
    }


    /**
     * Does nothing here; the embedded UI is built when the view is attached.
     */
    @Override
    public void go() { }

    @Override
    public void setView(Object view) {
        // Throws ClassCastException if the view does not implement CorsAdminDisplay.
        display = (CorsAdminDisplay) view;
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
