/*
 * Presenter registered under "Performance_Metrics" whose only work is connecting to its view.
 * setView casts the object to the display contract, passes itself to it and then asks it to build
 * its UI. The model, event bus and go hooks do nothing.
 */
package com.jaltatia.cas.oamp.client.performanceMetrics;

import com.jaltatia.cas.ac.client.presenter.ExternalJavaScriptPresenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.event.shared.HandlerManager;

/**
 * Presenter for the Performance Metrics page.
 * 
 */
public class PerformanceMetricsPresenter extends ExternalJavaScriptPresenter implements Reflection
{
	private PerformanceMetricsDisplay display; 

	public PerformanceMetricsPresenter() {
		super("Performance_Metrics");
	}

	public void setView(Object view) {
		// The cast throws ClassCastException if the view does not implement
		// PerformanceMetricsDisplay.
		this.display = (PerformanceMetricsDisplay)view;
		this.display.setPresenter(this); //now display can use presenter
		initView();
	}

	private void initView() {
		display.initView();
	}

	@Override
	public void setModel(Object model) {
	}

	@Override
	public void go() {
	}

    @Override
    public void setEventBus(HandlerManager eventBus)
    {
        //ignore
    }

}
