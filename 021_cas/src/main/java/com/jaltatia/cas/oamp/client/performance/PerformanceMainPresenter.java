/*
 * Drives the performance screen: it reads the data generation status from the server, polls that
 * status on a repeating timer, and tells the view which report to draw from the shared
 * DataService. setView must run before go, because setView builds the timer that go schedules.
 * When a status read returns SUCCESSFUL, init fetches the last generation time; if that time is
 * not zero, DataService loads the data before the graphs are reset. The status field is shared by
 * the timer, the status callback and generateStats.
 */
package com.jaltatia.cas.oamp.client.performance;

import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.performance.dataservices.DataService;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.PerformanceService;
import com.jaltatia.cas.oamp.client.requests.PerformanceServiceAsync;
import com.jaltatia.cas.oamp.common.PerfGenerationStatusEnum;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Presenter for the performance view: tracks the data generation status and tells the view which graphs to show.
 */
public class PerformanceMainPresenter extends Presenter implements Reflection {
    private static final Logger LOGGER = Logger.getLogger(PerformanceMainPresenter.class.getName());
    private final PerformanceServiceAsync perf;
    private PerformanceMainDisplay display;
    private DataService dataService;
    private Timer refreshTimer;
    /**
     * Timer period in milliseconds, read once when the presenter is built.
     */
    private int refreshInterval = SessionProperties.getDataRefreshInterval();
    /**
     * The last status name received from the server, or IN_PROGRESS once a generation request
     * succeeds. It is compared case-insensitively with PerfGenerationStatusEnum names.
     */
    private String status;

    public PerformanceMainPresenter() {
        perf = GWT.create(PerformanceService.class);
        dataService = DataService.getDataService();
    }

    /**
     * Takes the performance service from the given factory instead of creating it with GWT.create.
     */
    PerformanceMainPresenter(CasRequestFactory requestFactory) {
        perf = requestFactory.getPerformanceService();
        dataService = DataService.getDataService();
    }

    @Override
    public void go() {
        LOGGER.info("go Presenter");
        retrieveDataGenerationStatus();
        // Polling starts at once, and init runs regardless of status so the last-updated text
        // appears on entry.
        refreshTimer.scheduleRepeating(refreshInterval);

        init();
    }

    public void setView(Object view) {
        LOGGER.info("setView");
        display = (PerformanceMainDisplay) view;
        display.setPresenter(this);
        display.initView();

        // Polls the generation status until it is neither in progress nor unknown
        refreshTimer = new Timer() {
            @Override
            public void run() {
                // A finished status such as SUCCESSFUL or FAILED is shown once more and polling
                // stops. While the status is IN_PROGRESS or UNKNOWN, each tick sends another
                // asynchronous status read, and its reply updates status for the next tick.
                if (!PerfGenerationStatusEnum.IN_PROGRESS.name().equalsIgnoreCase(status)
                        && (!PerfGenerationStatusEnum.UNKNOWN.name().equalsIgnoreCase(status))) {
                    refreshDisplay(status);
                    this.cancel();
                } else {
                    retrieveDataGenerationStatus();
                }
            }
        };

    }

    protected void retrieveDataGenerationStatus() {
        perf.getStatus(new AdminAsyncCallback<String>(new AsyncCallback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                LOGGER.warning("Failed to get status from DB: " + caught.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                LOGGER.info("Status retrieved from DB : " + result);
                // Stored before refreshDisplay so the timer's next tick sees the new value.
                status = result;
                refreshDisplay(result);
                // Reloads the last generation time and the data once generation has finished
                // successfully.
                if (PerfGenerationStatusEnum.SUCCESSFUL.name().equalsIgnoreCase(status)) {
                    init();
                }
            }
        }, true));
    }

    protected void refreshDisplay(String status) {
        display.refreshStatusView(status);

    }

    private void init() {
        LOGGER.info("Init");
        perf.isDataReady(new AdminAsyncCallback<Long>(new AsyncCallback<Long>() {
            @Override
            public void onFailure(Throwable caught) {
                LOGGER.info("failure - Data not ready." + caught);
                // A failure is treated as no data, which makes the view show the generation
                // prompt.
                display.showDataLastUpdated(0L);
            }

            @Override
            public void onSuccess(Long ld) {
                LOGGER.info("Got Daily Stats: " + new Date(ld) + ": " + ld);
                // The value is a millisecond timestamp of the last generation. Zero means none, so
                // nothing is fetched, and the view shows the generation prompt.
                if (ld != 0) {
                    dataService.fetchData();
                }
                display.clearGraphs();
                display.showDataLastUpdated(ld);

            }

        }));
    }

    public void setEventBus(HandlerManager eventBus) {
    }

    public void setModel(Object model) {
    }

    public void showAmmUserData() {
        display.showUserData(dataService);
    }

    public void showMsgData() {
        display.showMessageGraphs(dataService);
    }

    public void generateStats() {
        LOGGER.info("Generate Stats");
        // While a generation is known to be running, only a notice is shown and no request is
        // sent.
        if (PerfGenerationStatusEnum.IN_PROGRESS.name().equalsIgnoreCase(status)) {
            SuccessDialog sd = new SuccessDialog("Performance data generation already in progress.");
            sd.center();
        } else {
            // The timer is restarted before the request so polling resumes even after it has
            // cancelled itself.
            refreshTimer.scheduleRepeating(refreshInterval);
            perf.generateDailyReport(new AdminAsyncCallback<Boolean>(new AsyncCallback<Boolean>() {
                @Override
                public void onFailure(Throwable caught) {
                    LOGGER.info("failure: " + caught.getMessage());
                    display.refreshStatusView(PerfGenerationStatusEnum.FAILED.name());
                }

                @Override
                public void onSuccess(Boolean b) {
                    // Set on every success so the timer keeps polling until the server reports an
                    // end. A true result means generation was already running on the server; false
                    // means this request started it.
                    status = PerfGenerationStatusEnum.IN_PROGRESS.name();
                    display.refreshStatusView(status);
                    display.clearGraphs();
                    if (b) {
                        SuccessDialog sd = new SuccessDialog("Performance data generation already in progress.");
                        sd.center();
                    } else {
                        SuccessDialog sd = new SuccessDialog("Starting Performance data generation.");
                        sd.center();
                    }
                }
            }));
        }
    }

    public void showPerUserReport() {
        display.showPerUserReport(dataService);
    }

    public void showMessageTypeBreakdownReport() {
        display.showMessageTypeBreakdownReport(dataService);

    }

}
