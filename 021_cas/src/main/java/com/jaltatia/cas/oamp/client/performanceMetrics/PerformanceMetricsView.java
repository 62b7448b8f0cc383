/*
 * Builds the page from the PerformanceMetrics.ui.xml template. Its widgets are not created in the
 * constructor. They are created in initView, which the presenter calls after setPresenter, so the
 * composite has no widget until then.
 */
package com.jaltatia.cas.oamp.client.performanceMetrics;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class PerformanceMetricsView extends Composite implements PerformanceMetricsDisplay, Reflection
{
	public Widget asWidget() {
        return this;
    }
	
    @Override
    public void initView() {
    	PerformanceMetricsViewUiBinder uiBinder = GWT.create(
    			PerformanceMetricsViewUiBinder.class);
    	// Composite allows initWidget only once, so initView must not be called a second time on
    	// the same instance.
    	initWidget(uiBinder.createAndBindUi(this));
    }
	@Override
	public void setPresenter(PerformanceMetricsPresenter appPresenter) {
		//ignore
	}
	
	@UiTemplate("PerformanceMetrics.ui.xml") 
    interface PerformanceMetricsViewUiBinder extends
                UiBinder<Widget, PerformanceMetricsView> {
    }
}
