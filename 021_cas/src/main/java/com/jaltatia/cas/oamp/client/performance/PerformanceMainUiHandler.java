/*
 * Callbacks the performance view receives from its generate button, time range selector and chart
 * selector.
 */
package com.jaltatia.cas.oamp.client.performance;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;

public interface PerformanceMainUiHandler {
    void onGenerateStatsClicked(ClickEvent e);

    void onTimeChanged(ChangeEvent event);

    void onChartSelectionChange(ChangeEvent event);

}
