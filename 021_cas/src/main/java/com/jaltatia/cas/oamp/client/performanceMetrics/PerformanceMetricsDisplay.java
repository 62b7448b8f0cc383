/*
 * The presenter registers itself with the view, then has it build its widgets.
 */
package com.jaltatia.cas.oamp.client.performanceMetrics;

public interface PerformanceMetricsDisplay
{
    void setPresenter(PerformanceMetricsPresenter presenter);
    void initView();
}
