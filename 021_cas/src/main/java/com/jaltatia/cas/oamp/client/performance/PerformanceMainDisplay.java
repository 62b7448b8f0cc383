/*
 * Operations the performance presenter calls on its view to show status, last generation time,
 * loading state, and one of four reports drawn from a shared DataService.
 */
package com.jaltatia.cas.oamp.client.performance;

import com.jaltatia.cas.oamp.client.performance.dataservices.DataService;

public interface PerformanceMainDisplay {

    void setPresenter(PerformanceMainPresenter statsMainPresenter);

    void initView();

    void showUserData(DataService dataService);

    void showMessageGraphs(DataService dataService);

    void showDataGeneration(boolean status);

    void showDataLastUpdated(Long long1);

    void showPerUserReport(DataService dataService);

    void clearGraphs();
    
    public void showMessageTypeBreakdownReport(DataService ds);

	void refreshStatusView(String status);
    
}
