/*
 * Client-side presenter for the logging management page: it loads log levels, default levels,
 * retention settings, the log level schedule and cluster node status from the RPC service, stores
 * them in the model and pushes them into the display. setView must run before go, because setView
 * creates the repeating refresh timer that go starts; that timer re-reads levels, schedule and
 * cluster status but not retention or default levels. Button handlers open confirmation dialogs
 * whose listeners start the save, reset, schedule or cancel requests, and each request brackets
 * its work with BusyEvent(true) and BusyEvent(false) on the event bus given through setEventBus.
 * Log collection and lock clearing show a dialog whose last line a ProgressTimer rewrites each
 * second until the RPC answers.
 */
package com.jaltatia.cas.oamp.client.logging;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEventHandler;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants.BundleName;
import com.jaltatia.cas.common.LoggerConstants.LogLevel;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonPresenter;
import com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonView;
import com.jaltatia.cas.oamp.client.messages.LogMgmtMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Presenter class for logging management view.
 */
public class LogMgmtPresenter extends Presenter implements Reflection,
        RefreshChangeEventHandler {
    /** Tracer. */
    private static final Logger LOGGER = Logger.getLogger(LogMgmtPresenter.class.getName());

    /** Log mgmt display. */
    private LogMgmtDisplay display;

    /** Model object. */
    private LogMgmtModel model;

    /** event bus. */
    private HandlerManager eventBus;

    /** callback when timer expires. */
    private Timer refreshTimer;

    /** local copy of the GWT RPC Service. */
    private CasServiceAsync appService;

    /** confirmation dialog for saving log levels. */
    private ChoiceDialog confirmSaveDialog;

    /** choice dialog to set original levels ON/OFF. */
    private ChoiceDialog choiceSetOriginalDialog;

    /** popup dialog for changes not saved. */
    private OkToLeaveDialog confirm;

    /** popup dialog for collecting logs. */
    private ActionDialog collectLogsDialog;

    /** popup dialog for clearing CollectLogsLock. */
    private ActionDialog clearCollectLogsLockDialog;

    // Following constant values are used for data validation
    // while setting a number of logs to be collected.
    private static final int MIN_LIMIT_VALUE = 1;

    /**
     * Upper bound passed with MIN_LIMIT_VALUE to ClientUtils.isInRange when isInRange checks the
     * number of logs typed for collection.
     */
    private static final int MAX_LIMIT_VALUE = 20;

    /**
     * Constructor.
     */
    public LogMgmtPresenter() {
        // Without a request factory, the RPC proxy is built through GWT deferred binding, and a
        // fresh empty model is used until setModel replaces it.
        appService = GWT.<CasServiceAsync> create(CasService.class);
        model = new LogMgmtModel();
    }

    /**
     * Constructor.
     * @param requestFactor application RPC service
     */
    public LogMgmtPresenter(CasRequestFactory requestFactor) {
        // Takes the service from the given factory instead of GWT.create, so the presenter can run
        // with a service the caller supplies.
        appService = requestFactor.getCasService();
        model = new LogMgmtModel();
    }

    /**
     * This method are invoked to make things happen after a view is created.
     */
    @Override
    public void go() {
        // get serv values from server (application, CAS and System)
        getServerValues();

        // Retrieve log retention settings
        retrieveLogRetention();

        // Retrieve scheduler data from server
        refreshLogLevelScheduler();

        // The four reads above and this one are independent asynchronous calls, so their callbacks
        // may arrive in any order and each updates only its own part of the model and view.
        retrieveClusterStatus();

        // refreshTimer is created in setView, so go must not run before setView; the interval
        // comes from the session until onRefreshIntervalChanged reschedules it.
        refreshTimer.scheduleRepeating(SessionProperties.getDataRefreshInterval());
    }

    /**
     * Set the view that this presenter will be using.
     * @param view the view
     */
    public void setView(Object view) {
        // The cast fails with a ClassCastException if the view is not a LogMgmtDisplay; initView
        // runs after setPresenter, so the view can already call back into this presenter while it
        // builds itself.
        display = (LogMgmtDisplay) view;
        display.setPresenter(this);
        display.initView();

        // Each tick repeats the level, schedule and cluster reads but not retention, so an unsaved
        // retention edit in the view is not overwritten by the timer.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                // Only exceptions thrown while issuing the requests are caught here; failures of
                // the calls themselves arrive later in each callback's onFailure.
                try {
                    getServerValues();
                    refreshLogLevelScheduler();
                    retrieveClusterStatus();
                } catch (RuntimeException e) {
                    LOGGER.warning("LogMgmtPresenter Timer::run - Exception: "
                            + e.getMessage());
                    LOGGER.log(Level.FINE, e.getMessage(), e);
                }
            }
        };

        // Default levels are fetched once per setView, and the timer never repeats this read.
        getDefaultLogLevels();
    }

    /**
     * Query server for default log levels.
     */
    private void getDefaultLogLevels() {
        // On success the defaults are stored and resetView redraws the current selection so the
        // view can show the default next to the current level.
        appService.getDefaultLogLevels(new AdminAsyncCallback<Map<BundleName, LogLevel>>(
                new AsyncCallback<Map<BundleName, LogLevel>>() {
                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param defaultLogLevels the response
                     */
                    @Override
                    public void onSuccess(
                            Map<BundleName, LogLevel> defaultLogLevels) {
                        LOGGER.info("getDefaultLogLevels: " + defaultLogLevels);
                        // Stored before resetView, since resetView reads model.getDefaultLogLevel
                        // for the displayed log.
                        model.setDefaultLogLevels(defaultLogLevels);
                        resetView();
                    }
                }));
    }

    /**
     * Get the current values for logs settings from the server.
     */
    private void getServerValues() {
        // Issues three separate calls, one per bundle (APPLICATION, CAS, SYSTEM); they are not
        // ordered, and a failure in one does not stop the others, each showing its own error
        // dialog.
        appService.getLoggingLevel(BundleName.APPLICATION,
                new AdminAsyncCallback<LogLevel>(new AsyncCallback<LogLevel>() {
                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param newLevel the response
                     */
                    @Override
                    public void onSuccess(LogLevel newLevel) {
                        LOGGER.info("App log at " + newLevel);
                        // The model and view are touched only when the server level differs from
                        // the stored one, so a periodic refresh that finds no change leaves a
                        // level the user is editing in the view alone.
                        if (!model.getLogLevel(BundleName.APPLICATION).equals(
                                newLevel)) {
                            model.setLogLevel(BundleName.APPLICATION, newLevel);

                            // The view is redrawn only when no log is selected or the selected log
                            // is this bundle; a change to another bundle is kept in the model and
                            // shows when that bundle is picked in logSelectionChanged.
                            if ((display.getLogName() == null)
                                    || display.getLogName().equals(
                                            BundleName.APPLICATION)) {
                                resetView();
                            }
                        }
                    }
                }));

        appService.getLoggingLevel(BundleName.CAS,
                new AdminAsyncCallback<LogLevel>(new AsyncCallback<LogLevel>() {
                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param newLevel the response
                     */
                    @Override
                    public void onSuccess(LogLevel newLevel) {
                        LOGGER.info("CAS log at " + newLevel);
                        if (!model.getLogLevel(BundleName.CAS).equals(newLevel)) {
                            model.setLogLevel(BundleName.CAS, newLevel);

                            if ((display.getLogName() == null)
                                    || display.getLogName().equals(
                                            BundleName.CAS)) {
                                resetView();
                            }
                        }
                    }
                }));

        appService.getLoggingLevel(BundleName.SYSTEM,
                new AdminAsyncCallback<LogLevel>(new AsyncCallback<LogLevel>() {
                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param newLevel the response
                     */
                    @Override
                    public void onSuccess(LogLevel newLevel) {
                        // Same rule as for the two other bundles: store only on change and redraw
                        // only for the selected or empty selection, without the info log line.
                        if (!model.getLogLevel(BundleName.SYSTEM).equals(
                                newLevel)) {
                            model.setLogLevel(BundleName.SYSTEM, newLevel);

                            if ((display.getLogName() == null)
                                    || display.getLogName().equals(
                                            BundleName.SYSTEM)) {
                                resetView();
                            }
                        }
                    }
                }));
    }

    /**
     * Get the log retention settings from the server.
     */
    public void retrieveLogRetention() {
        // Called from go and again after a failed save so the view returns to the server's
        // retention values.
        appService.getLogRetention(new AdminAsyncCallback<LogRetentionSettings>(
                new AsyncCallback<LogRetentionSettings>() {
                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param settings log retention settings
                     */
                    @Override
                    public void onSuccess(LogRetentionSettings settings) {
                        // The model holds the last server state, which okToleave compares with the
                        // view to spot unsaved retention edits.
                        model.setRetentionSettings(settings);
                        resetRetentionView();
                    }
                }));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.cas.ac.client.event.RefreshChangeEventHandler#onRefreshIntervalChanged
     * (com.jaltatia.cas.ac.client.event.RefreshChangeEvent)
     */
    /**
     * Handle an event that the refresh interval has changed.
     * @param event containing new refresh interval
     */
    public void onRefreshIntervalChanged(RefreshChangeEvent event) {
        // The old schedule is cancelled first so two repeating schedules never run together; the
        // new interval then applies from this point on.
        refreshTimer.cancel();
        LOGGER.info("LogMgmtPresenter::onRefreshIntervalChanged - "
                + "new refresh interval: " + event.getRefreshInterval());
        refreshTimer.scheduleRepeating(event.getRefreshInterval());
    }

    /**
     * Check if it is ok to change to another URL.
     * @return boolean true if ok to leave
     */
    @Override
    public boolean okToleave() {
        // Leaving is allowed only when both the displayed level equals the model level for the
        // displayed log and the displayed retention equals the model retention; enum levels are
        // compared by reference, and retention through equals.
        if ((display.getDisplayedLogLevel() == model.getLogLevel(display
                .getLogName()))
                && model.getRetentionSettings().equals(
                        display.getLogRetention())) {
            refreshTimer.cancel();
            return true;
        } else {
            // The leave-confirmation dialog and its listener are built once and reused on every
            // later refusal.
            if (confirm == null) {
                OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                    /**
                     * Proceed with leaving.
                     */
                    @Override
                    public void leaving() {
                        refreshTimer.cancel();
                        resetView();
                        resetRetentionView();
                    }
                };

                confirm = new OkToLeaveDialog(listener);
            }

            // The dialog receives the current history token, and the method returns false so
            // navigation waits for the user's answer.
            confirm.show("Logging_Management", History.getToken());
        }
        // Reached only on the unsaved-changes path; when the user agrees in the dialog, the
        // listener stops the timer and drops the edits by redrawing both views from the model.
        return false;
    }

    /**
     * Send the current values for the log and selected log level to the server.
     * @param addText text to prepend to the result message
     */
    private void saveCurrentValues(final String addText) {
        // Sends the selected log and displayed level; addText is prepended to the result or error
        // message, as cancelLogSchedule does with its own response so one dialog reports both
        // steps.
        eventBus.fireEvent(new BusyEvent(true));
        appService.setLoggingLevel(display.getLogName(), display
                .getDisplayedLogLevel(),
                new AdminAsyncCallback<AdminCoreResponse>(
                        new AsyncCallback<AdminCoreResponse>() {
                            /**
                             * Callback invoked if the call fails.
                             */
                            public void onFailure(Throwable caught) {
                                // After a failed save the model is re-read from the server so it
                                // does not keep a level the server refused.
                                getServerValues();

                                eventBus.fireEvent(new BusyEvent(false));
                                new ErrorDialog(
                                        ((!ClientUtils.isStringNullOrEmpty(addText)) ? addText
                                                : "")
                                        + caught.getLocalizedMessage())
                                        .center();
                            }

                            /**
                             * Callback invoked if the call succeeds.
                             * @param resp the response
                             */
                            @Override
                            public void onSuccess(AdminCoreResponse resp) {
                                // The model changes only after the server accepts the level, so
                                // okToleave sees no difference between view and model after a
                                // successful save.
                                model.setLogLevel(display.getLogName(), display
                                        .getDisplayedLogLevel());

                                // Choosing ALL applies the level to every constant of BundleName,
                                // ALL included, so each bundle entry in the model matches what the
                                // server was told.
                                if (display.getLogName() == BundleName.ALL) {
                                    for (BundleName logger : BundleName.values()) {
                                        model.setLogLevel(logger,
                                                display.getDisplayedLogLevel());
                                    }
                                }

                                eventBus.fireEvent(new BusyEvent(false));

                                // A null or empty prefix is replaced by an empty string, so
                                // addText "" shows the server message alone.
                                SuccessDialog respBox = new SuccessDialog(
                                        ((!ClientUtils.isStringNullOrEmpty(addText)) ? addText
                                                : "")
                                                + resp.getResponseMessage());
                                respBox.setText(AdminCoreMessages.INSTANCE
                                        .done());
                                respBox.center();
                            }
                        }));
    }

    /**
     * Set log levels to default values.
     */
    private void resetLogLevels() {
        // Asks the server to restore the default levels; the model is not updated locally and is
        // refilled by getServerValues in both callbacks.
        eventBus.fireEvent(new BusyEvent(true));
        appService
                .resetLoggingLevels(new AdminAsyncCallback<AdminCoreResponse>(
                        new AsyncCallback<AdminCoreResponse>() {
                            /**
                             * Callback invoked if the call fails.
                             */
                            public void onFailure(Throwable caught) {
                                // Re-reading on failure brings the model back in line with
                                // whatever levels the server kept.
                                getServerValues();

                                eventBus.fireEvent(new BusyEvent(false));
                                new ErrorDialog(caught.getLocalizedMessage())
                                        .center();
                            }

                            /**
                             * Callback invoked if the call succeeds.
                             * @param resp the response
                             */
                            @Override
                            public void onSuccess(AdminCoreResponse resp) {
                                eventBus.fireEvent(new BusyEvent(false));
                                // The new levels arrive through three asynchronous reads, so the
                                // view may show the old level briefly after the success dialog
                                // appears.
                                getServerValues();
                                SuccessDialog respBox = new SuccessDialog(
                                        resp.getResponseMessage());
                                respBox.setText(AdminCoreMessages.INSTANCE
                                        .done());
                                respBox.center();
                            }
                        }));
    }

    /**
     * Refresh values from the server.
     */
    private void refreshLogLevelScheduler() {
        // Loads the schedule, records the client and server clock offset, and redraws the schedule
        // table and note only when the schedule differs from the stored one.
        appService
                .getLogScheduleSettings(new AdminAsyncCallback<LogScheduleSettings>(
                        new AsyncCallback<LogScheduleSettings>() {
                            /**
                             * Unable to retrieve Log Scheduler settings.
                             */
                            @Override
                            public void onFailure(Throwable caught) {
                                // On failure the table is emptied while the model keeps its
                                // previous schedule, so the next successful read still compares
                                // against the old data.
                                new ErrorDialog(caught.getLocalizedMessage())
                                        .center();
                                display.setScheduleLogLevelsTableData(new ArrayList<LoggerInfo>());
                            }

                            /**
                             * Log Scheduler settings successfully obtained
                             * from the data service.
                             * @param logScheduleSettings the updated logs configuration
                             */
                            @Override
                            public void onSuccess(
                                    LogScheduleSettings logScheduleSettings) {
                                // Offset is client time minus server time; for example client
                                // 1,000,500 ms and server 1,000,000 ms give 500, and the server's
                                // current time is later estimated as client time minus 500.
                                model.setTimeDifference(System
                                        .currentTimeMillis()
                                        - logScheduleSettings.getServerTime());

                                LOGGER.info("getLogScheduleSettings: " + logScheduleSettings);
                                LOGGER.info("Time difference (client - server) (ms): ~"
                                        + model.getTimeDifference());

                                // no schedule set: initialize original and
                                // planned log levels from the current ones.
                                if ((logScheduleSettings.getStartTime() == 0)
                                        && (logScheduleSettings.getEndTime() == 0)) {
                                    // With start and end both 0 no schedule exists, so each
                                    // bundle's original and planned levels are set to its current
                                    // level before the data is compared and stored.
                                    for (LoggerInfo li : logScheduleSettings
                                            .getLogBundles()) {
                                        li.setOriginalLogLevel(li.getLogLevel());
                                        li.setPlannedLogLevel(li.getLogLevel());
                                    }
                                }

                                // update UI if planned instances have changed
                                boolean needUpdate = (model
                                        .getLogScheduleSettings().getLogBundles() == null)
                                        || isScheduleSettingsChanged(logScheduleSettings);

                                // saving data to model.
                                model.setLogScheduleSettings(logScheduleSettings);

                                // update UI if needed
                                if (needUpdate) {
                                    // needUpdate is computed before the model is overwritten,
                                    // since isScheduleSettingsChanged reads the old model data; a
                                    // model without bundles, as on the first read, always forces
                                    // this redraw.
                                    resetScheduleView();
                                    resetScheduleNotes();
                                }
                            }
                        }));
    }

    /**
     * Check if schedule data need to be updated comparing with the stored one.
     * @param logScheduleSettings the data to be checked against the stored.
     * @return true - schedule setting have been changed, false - nothing has
     *         changed.
     */
    private boolean isScheduleSettingsChanged(
            LogScheduleSettings logScheduleSettings) {
        // Any change in start or end time counts as a change without looking at the bundles.
        if (model.getLogScheduleSettings().getStartTime() != logScheduleSettings
                .getStartTime()
                || model.getLogScheduleSettings().getEndTime() != logScheduleSettings
                        .getEndTime()) {
            return true;
        } else {
            // Bundles are matched by log name in a nested loop; only pairs present in both lists
            // are compared, so a bundle added or removed without a level change does not count as
            // a change.
            for (LoggerInfo oldLog : model.getLogScheduleSettings()
                    .getLogBundles()) {
                for (LoggerInfo newLog : logScheduleSettings.getLogBundles()) {
                    if (oldLog.getLogName().equals(newLog.getLogName())) {
                        if (!oldLog.getPlannedLogLevel().equals(
                                newLog.getPlannedLogLevel())
                                || !oldLog.getOriginalLogLevel().equals(
                                        newLog.getOriginalLogLevel())) {
                            return true;
                        }
                    }
                }
            }
            // Reached when the times match and every matched bundle has equal planned and original
            // levels.
            return false;
        }
    }

    /**
     * Update notes in schedule UI if needed.
     */
    private void resetScheduleNotes() {
        // Empty when none of the three cases holds, which clears any note shown before.
        String scheduleNoteString = "";
        LogScheduleSettings scheduleSettings = model.getLogScheduleSettings();
        // A start time with no end time means a permanent change at that start.
        if (scheduleSettings.getStartTime() != 0
                && scheduleSettings.getEndTime() == 0) {
            scheduleNoteString = "Log levels will be permanently changed"
                    + " on "
                    + ClientUtils.getLongDateTime(new Date(scheduleSettings.getStartTime()))
                    + ".";
        } else if (scheduleSettings.getStartTime() != 0
                && scheduleSettings.getEndTime() != 0
                && scheduleSettings.getStartTime() > (System
                        .currentTimeMillis() - model.getTimeDifference())) {
            // Chosen when start and end are both set and the start is still ahead of the estimated
            // server time, which is client time minus the stored offset.
            scheduleNoteString = "Log levels will be changed from "
                    + ClientUtils.getLongFormatDateTime(new Date(scheduleSettings.getStartTime()))
                    + " to "
                    + ClientUtils.getLongFormatDateTime(new Date(scheduleSettings.getEndTime()))
                    + ".";
        } else if (model.isPlannedLogLevelsTemporarilySet()) {
            // Reached when the start has passed, or no times are set, and the model reports that
            // planned levels are applied temporarily; the note then shows the end time when
            // originals come back.
            scheduleNoteString = "Log schedule was started on "
                    + ClientUtils.getLongFormatDateTime(new Date(scheduleSettings.getStartTime()))
                    + ". Log levels will be returned back to the original levels on "
                    + ClientUtils.getLongFormatDateTime(new Date(scheduleSettings.getEndTime()))
                    + ".";
        }
        // Always called, so the note is reset even when it is empty.
        display.setScheduleNote(scheduleNoteString);
    }

    /**
     * Send Log Level Scheduler data to the server.
     */
    private void saveLogSchedule() {
        // A start time of 0 is sent when no start is set and a duration of 0 when no duration is
        // set; the end time is always sent as 0.
        eventBus.fireEvent(new BusyEvent(true));

        // long format.
        long startTime = (display.isLogSchedulingStartTimeSet()) ? display
                .getSpecifiedStartTime() : 0;
        // long format in ms.
        long duration = (display.isLogDurationSet()) ? 60L * 1000L
                * display.getDurationIntervalMinutes() : 0;
        // Duration is minutes converted to milliseconds, for example 30 minutes gives 60 × 1000 ×
        // 30 = 1,800,000 ms; the planned levels come from the bundles currently shown in the view.
        LogScheduleSettings displayScheduleSettings = new LogScheduleSettings(
                startTime, 0, duration, display.getScheduledLogBundles());

        // On success both the levels and the schedule are re-read, because a schedule starting at
        // once can already have changed the current levels.
        appService
                .setLogScheduleSettings(displayScheduleSettings,
                        new AdminAsyncCallback<AdminCoreResponse>(
                                new AsyncCallback<AdminCoreResponse>() {
                                    /**
                                     * Callback invoked if the call fails.
                                     */
                                    public void onFailure(Throwable caught) {
                                        eventBus.fireEvent(new BusyEvent(false));
                                        new ErrorDialog(caught
                                                .getLocalizedMessage())
                                                .center();
                                    }

                                    /**
                                     * Callback invoked if the call succeeds.
                                     * @param resp the response
                                     */
                                    @Override
                                    public void onSuccess(
                                            AdminCoreResponse resp) {
                                        eventBus.fireEvent(new BusyEvent(false));
                                        getServerValues();
                                        refreshLogLevelScheduler();

                                        SuccessDialog respBox = new SuccessDialog(
                                                resp.getResponseMessage());
                                        respBox.setText(AdminCoreMessages.INSTANCE
                                                .done());
                                        respBox.center();
                                    }
                                }));
    }

    /**
     * Cancel Log Level Scheduler data to the server.
     */
    private void cancelLogSchedule(final boolean isSetOriginalLogLevels,
            final boolean isSaveLogLevel) {
        // isSetOriginalLogLevels is sent to the server as is; isSaveLogLevel only decides what
        // happens here after the cancel succeeds.
        eventBus.fireEvent(new BusyEvent(true));
        appService
                .cancelLogSchedule(isSetOriginalLogLevels,
                        new AdminAsyncCallback<AdminCoreResponse>(
                                new AsyncCallback<AdminCoreResponse>() {
                                    /**
                                     * Callback invoked if the call fails.
                                     */
                                    public void onFailure(Throwable caught) {
                                        eventBus.fireEvent(new BusyEvent(false));
                                        new ErrorDialog(caught
                                                .getLocalizedMessage())
                                                .center();
                                    }

                                    /**
                                     * Callback invoked if the call succeeds.
                                     * @param resp the response
                                     */
                                    @Override
                                    public void onSuccess(
                                            AdminCoreResponse resp) {
                                        LOGGER.info("Log schedule has been canceled");
                                        eventBus.fireEvent(new BusyEvent(false));
                                        getServerValues();
                                        refreshLogLevelScheduler();
                                        // When chained from the save button, saveCurrentValues
                                        // runs next and shows its own dialog with this response as
                                        // the prefix, so only one success dialog appears; it fires
                                        // BusyEvent(true) again right after the false above.
                                        if (isSaveLogLevel) {
                                            saveCurrentValues(resp
                                                    .getResponseMessage());
                                        } else {
                                            SuccessDialog respBox = new SuccessDialog(
                                                    resp.getResponseMessage());
                                            respBox.setText(AdminCoreMessages.INSTANCE
                                                    .done());
                                            respBox.center();
                                        }
                                    }
                                }));
    }

    /**
     * Send log retention data to the server.
     */
    private void saveLogRetention() {
        // The view's retention is sent, and the model is updated from the view only after the
        // server accepts it.
        eventBus.fireEvent(new BusyEvent(true));
        appService.setLogRetention(display.getLogRetention(),
                new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {

                    /**
                     * Callback invoked if the call fails.
                     */
                    public void onFailure(Throwable caught) {
                        // On failure the view is reset to the server's retention settings,
                        // discarding the rejected edit.
                        retrieveLogRetention();
                        eventBus.fireEvent(new BusyEvent(false));
                        new ErrorDialog(caught.getLocalizedMessage()).center();
                    }

                    /**
                     * Callback invoked if the call succeeds.
                     * @param result the response
                     */
                    @Override
                    public void onSuccess(Void result) {
                        // The view is read again here rather than captured before the call, so an
                        // edit made while the request ran would be stored in the model as saved.
                        model.setRetentionSettings(display.getLogRetention());
                        eventBus.fireEvent(new BusyEvent(false));
                    }
                }));
    }

    /**
     * React to save button being pressed.
     */
    public void onSaveButtonClicked() {
        // The dialog and its listener are built on each click; a save while a schedule is active
        // first cancels it without restoring original levels and then saves the level.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            /*
             * (non-Javadoc)
             * 
             * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
             * #handleChoice(java.lang.String)
             */
            public void handleChoice(final String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                    // The choice is made when the user answers, so scheduling state that changed
                    // since the dialog opened is taken into account.
                    if (model.isLogSchedulingActive()) {
                        cancelLogSchedule(false, true);
                    } else {
                        saveCurrentValues("");
                    }
                } else {
                    confirmSaveDialog.hide();
                }
            }
        };

        // The dialog text differs when scheduling is active so the user is told the save also
        // cancels the schedule; confirmSaveDialog is shared by every confirmation, so each click
        // replaces the previous one.
        confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE
                .confirmationPopupTitle(),
                model.isLogSchedulingActive() ? LogMgmtMessages.INSTANCE
                        .confirmLogLevelChangeAndCancelSchedule()
                        : LogMgmtMessages.INSTANCE.confirmLogLevelChange(),
                new String[] { AdminCoreMessages.INSTANCE.save(),
                        AdminCoreMessages.INSTANCE.cancel() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * React to Reset To Default button being pressed.
     */
    public void onResetToDefaultButtonClicked() {
        // Uses the same shared confirmSaveDialog field; the Save button label triggers the reset.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            /*
             * (non-Javadoc)
             * 
             * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
             * #handleChoice(java.lang.String)
             */
            public void handleChoice(final String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                    resetLogLevels();
                } else {
                    confirmSaveDialog.hide();
                }
            }
        };

        // Any answer other than the Save label hides the dialog without a server call.
        confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE
                .confirmationPopupTitle(),
                LogMgmtMessages.INSTANCE.confirmResetLogLevels(), new String[] {
                        AdminCoreMessages.INSTANCE.save(),
                        AdminCoreMessages.INSTANCE.cancel() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * React to Schedule button being pressed.
     */
    public void onScheduleButtonClicked() {
        // A schedule is worth saving only when at least one shown bundle has a planned level
        // different from its current level; levels are compared by reference.
        boolean isChanged = false;
        for (LoggerInfo li : display.getScheduledLogBundles()) {
            // The loop does not stop at the first change; it only sets the flag.
            if (li.getPlannedLogLevel() != li.getLogLevel()) {
                isChanged = true;
            }
        }
        // Nothing changed, so an info box is shown and nothing is sent.
        if (!isChanged) {
            LOGGER.info("Planned log levels haven't changed. Skip schedule saving.");
            InfoDialogBox popBox = new InfoDialogBox(
                    GeneralMessages.INSTANCE.genericInfoTitle(),
                    LogMgmtMessages.INSTANCE.plannedLogLevelsAreNotChanged());
            popBox.center();
        } else if (display.isLogSchedulingStartTimeSet()
                && ((!display.isLogSchedulingStartTimeSet()) || (!display
                        .isValidScheduleDate(model.getTimeDifference())))) {
            // Reached only when a start time is set and the view rejects the date given the client
            // and server clock offset; without a start time the date is not checked.
            new ErrorDialog(LogMgmtMessages.INSTANCE.invalidScheduleDate())
                    .center();
        } else {
            // Both checks passed, so the user is asked to confirm before saveLogSchedule sends the
            // schedule.
            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
                 * #handleChoice(java.lang.String)
                 */
                public void handleChoice(final String choice) {
                    if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                        saveLogSchedule();
                    } else {
                        confirmSaveDialog.hide();
                    }
                }
            };

            confirmSaveDialog = new ChoiceDialog(
                    choiceListener,
                    AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
                    LogMgmtMessages.INSTANCE.confirmLogScheduleChange(),
                    new String[] { AdminCoreMessages.INSTANCE.save(),
                            AdminCoreMessages.INSTANCE.cancel() });
            confirmSaveDialog.setGlassEnabled(true);
            confirmSaveDialog.center();
        }
    }

    /**
     * React to Cancel button being pressed.
     */
    public void onCancelScheduleUIButtonClicked() {
        // Only the view is redrawn from the model; no request is made.
        resetScheduleView();
    }

    /**
     * React to Cancel Schedule button being pressed.
     */
    public void onCancelScheduleButtonClicked() {
        // Second-step listener: Yes cancels and restores original levels, any other answer cancels
        // and keeps the current levels.
        ChoiceDialogListener choiceSetOriginalListener = new ChoiceDialogListener() {
            /*
             * (non-Javadoc)
             * 
             * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
             * #handleChoice(java.lang.String)
             */
            public void handleChoice(final String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.yes())) {
                    cancelLogSchedule(true, false);
                } else {
                    cancelLogSchedule(false, false);
                }
            }
        };
        // Built on each click but shown only when the first dialog is confirmed and levels are
        // applied temporarily.
        choiceSetOriginalDialog = new ChoiceDialog(
                choiceSetOriginalListener,
                AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
                LogMgmtMessages.INSTANCE.confirmSetOriginalLogLevels(),
                new String[] { AdminCoreMessages.INSTANCE.yes(),
                        AdminCoreMessages.INSTANCE.no() });

        // First-step listener: only when planned levels are temporarily applied is the user asked
        // whether to restore the originals; otherwise the schedule is cancelled without restoring.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            /*
             * (non-Javadoc)
             * 
             * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
             * #handleChoice(java.lang.String)
             */
            public void handleChoice(final String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                    // The first dialog is hidden before the second is shown so only one modal
                    // choice is on screen.
                    if (model.isPlannedLogLevelsTemporarilySet()) {
                        confirmSaveDialog.hide();
                        choiceSetOriginalDialog.setGlassEnabled(true);
                        choiceSetOriginalDialog.center();
                    } else {
                        cancelLogSchedule(false, false);
                    }
                } else {
                    confirmSaveDialog.hide();
                }
            }
        };

        confirmSaveDialog = new ChoiceDialog(
                choiceListener,
                AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
                LogMgmtMessages.INSTANCE.confirmCancelSchedule(), new String[] {
                        AdminCoreMessages.INSTANCE.save(),
                        AdminCoreMessages.INSTANCE.cancel() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * React to save retention button being pressed.
     */
    public void onSaveRetentionButtonClicked() {
        // The view validates retention before any dialog opens, so invalid values never reach the
        // server.
        if (!display.isValidRetention()) {
            new ErrorDialog(LogMgmtMessages.INSTANCE.invalidRetentionPeriod())
                    .center();
        } else {
            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener
                 * #handleChoice(java.lang.String)
                 */
                public void handleChoice(final String choice) {
                    if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
                        saveLogRetention();
                    } else {
                        confirmSaveDialog.hide();
                    }
                }
            };

            confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE
                    .confirmationPopupTitle(),
                    LogMgmtMessages.INSTANCE.confirmLogRetentionChange(),
                    new String[] { AdminCoreMessages.INSTANCE.save(),
                            AdminCoreMessages.INSTANCE.cancel() });
            confirmSaveDialog.setGlassEnabled(true);
            confirmSaveDialog.center();
        }
    }

    /**
     * Set the event bus.
     * @param bus the event bus
     */
    public void setEventBus(HandlerManager bus) {
        // Setting the bus also subscribes this presenter to refresh interval changes, so each call
        // registers it again on the given bus.
        eventBus = bus;
        eventBus.addHandler(RefreshChangeEvent.TYPE, this);
    }

    /**
     * Set the model object.
     * @param newModel the model object
     */
    public void setModel(Object newModel) {
        // The cast fails with a ClassCastException for any object that is not a LogMgmtModel.
        model = (LogMgmtModel) newModel;
    }

    /**
     * This page is still usable even if the server is down.
     * @return false
     */
    public boolean disableWhenServerDown() {
        // Returning false keeps the page enabled while the server is unreachable.
        return false;
    }

    /**
     * React to save clicked.
     * @param event the click event
     */
    public void saveButtonClicked(ClickEvent event) {
        onSaveButtonClicked();
    }

    /**
     * React to cancel clicked.
     * @param event the click event
     */
    public void cancelButtonClicked(ClickEvent event) {
        // Drops an unsaved level edit by redrawing the selected log from the model.
        resetView();
    }

    /**
     * React to save retention clicked.
     * @param event the click event
     */
    public void saveRetentionButtonClicked(ClickEvent event) {
        onSaveRetentionButtonClicked();
    }

    /**
     * React to cancel retention clicked.
     * @param event the click event
     */
    public void cancelRetentionButtonClicked(ClickEvent event) {
        // Drops an unsaved retention edit by redrawing it from the model.
        resetRetentionView();
    }

    /**
     * This method handles the "Clear lock" button click event.
     * @param event the click event
     */
    public void clearLockButtonClicked(ClickEvent event) {
        // The OK listener only hides the dialog; the clear request starts below regardless of the
        // user's answer.
        clearCollectLogsLockDialog = new ActionDialog(
                new ChoiceDialogListener() {
                    @Override
                    public void handleChoice(String choice) {
                        if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                            clearCollectLogsLockDialog.hide();
                        }
                    }
                }, LogMgmtMessages.INSTANCE.clearCollectLogsLockTitle(), "",
                new String[] { AdminCoreMessages.INSTANCE.ok() });
        clearCollectLogsLockDialog
                .ensureDebugId("clearCollectLogsLockDialogBox");
        clearCollectLogsLockDialog.setTextBoxHeight("150px");
        clearCollectLogsLockDialog.setModal(false);
        clearCollectLogsLockDialog.setGlassEnabled(true);
        // OK stays disabled until the call ends, and both callbacks re-enable it, so the dialog
        // cannot be closed while the request runs.
        clearCollectLogsLockDialog.enableButtons(false);
        clearCollectLogsLockDialog.show();
        clearCollectLogsLockDialog.center();
        clearCollectLogsLockDialog.appendText(LogMgmtMessages.INSTANCE
                .clearCollectLogsLockMsg());
        clearCollectLogsLockDialog.appendText(LogMgmtMessages.INSTANCE
                .clearCollectLogsLockStartedMsg());
        // The timer captures the last line appended so far, the started message, and rewrites it
        // each second.
        final ProgressTimer collectLogsTimer = new ProgressTimer(
                clearCollectLogsLockDialog);
        // run is called directly to show "0 secs" at once; later runs schedule themselves every
        // 1000 ms until a callback cancels the timer.
        collectLogsTimer.run();

        appService.clearCollectLogsLock(new AdminAsyncCallback<Void>(
                new AsyncCallback<Void>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // The timer is stopped first so it does not overwrite the failure text
                        // appended next.
                        collectLogsTimer.cancel();

                        LOGGER.warning(LogMgmtMessages.INSTANCE
                                .clearCollectLogsLockFailedMsg()
                                + caught.getMessage());

                        clearCollectLogsLockDialog.appendText(caught
                                .getLocalizedMessage());
                        clearCollectLogsLockDialog.appendText(LogMgmtMessages.INSTANCE
                                .clearCollectLogsLockFailedMsg());
                        clearCollectLogsLockDialog.enableButtons(true);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        // Stopped before appending so the final progress line stays as the last
                        // counted value.
                        collectLogsTimer.cancel();

                        clearCollectLogsLockDialog.appendText("\n");
                        clearCollectLogsLockDialog.appendText(LogMgmtMessages.INSTANCE
                                .clearCollectLogsLockSuccessMsg());
                        clearCollectLogsLockDialog.enableButtons(true);
                        // After a cleared lock the view is given null, the same value it receives
                        // after a failed collection.
                        display.logsCollected(null);
                    }
                }, true));
    }

    /**
     * Reset the view to show the latest values sent by the server.
     */
    public void resetView() {
        // With no log selected, display.getLogName() is null and the model is queried with null.
        LOGGER.info("display log name = " + display.getLogName());
        LOGGER.info("model log level = "
                + model.getLogLevel(display.getLogName()));
        // Uses the model's current and default levels for the selected log, discarding any unsaved
        // selection in the view.
        display.setLogDisplay(display.getLogName(), model.getLogLevel(display
                .getLogName()), model.getDefaultLogLevel(display.getLogName()));
    }

    /**
     * Reset the retention view to show the latest values sent by the server.
     */
    public void resetRetentionView() {
        // Shows the retention last read from or accepted by the server.
        display.setLogRetention(model.getRetentionSettings());
    }

    /**
     * Reset the schedule view to show the latest values sent by the server.
     */
    public void resetScheduleView() {
        // Shows the schedule as last stored by refreshLogLevelScheduler, discarding edits made in
        // the schedule table.
        display.setLogScheduleSettings(model.getLogScheduleSettings());
    }

    /**
     * Return the model object.
     * @return model object
     */
    protected LogMgmtModel getModel() {
        return model;
    }

    /**
     * React to a new log being selected from the pull-down.
     * @param loggerDisplayed the new selection
     */
    public void logSelectionChanged(BundleName loggerDisplayed) {
        // Unlike resetView, the log comes from the argument, so the view can show a log it has not
        // yet recorded as selected.
        display.setLogDisplay(loggerDisplayed, model
                .getLogLevel(loggerDisplayed), model
                .getDefaultLogLevel(loggerDisplayed));
    }

    /**
     * Implementation of Timer used to display progress in different dialog
     * scenarios (e.g. Collecting logs).
     */
    private static class ProgressTimer extends Timer {
        /**
         * Seconds shown so far; starts at 0 and is incremented after each display.
         */
        private long counter;

        /**
         * Base text read from the dialog on the first run; later runs reuse it so the progress
         * suffix does not pile up on the line.
         */
        private String lastLine;

        private final ActionDialog actionDialog;

        /**
         * Constructor.
         * @param actionDialog dialog for displaying progress.
         */
        public ProgressTimer(ActionDialog actionDialog) {
            this.actionDialog = actionDialog;
        }

        /**
         * Perform the action.
         */
        @Override
        public void run() {
            // Captured once, for example "Started" gives "Started in progress (0 secs)", then "(1
            // secs)" a second later.
            if (lastLine == null) {
                lastLine = actionDialog.getLastLine();
            }

            // counter++ shows the old value and then increments, so the first run shows 0.
            actionDialog.replaceLastLine(lastLine + " in progress (" + counter++
                    + " secs)");

            // One-shot reschedule on every run gives a one-second tick that stops only when the
            // owner calls cancel.
            schedule(1000);
        }
    }

    /**
     * Open a dialog, and invoke an asnychronous RPC call to collect logs.
     * @param serverIP server IP whose logs are to be collected.
     * @param numLogs number of logs to be collected
     */
    public void collectLogsButtonClicked(String serverIP, String numLogs) {
        // Checking for valid data as input for no. of logs i.e.
        // if numLogs is between MIN_LIMIT_VALUE and MAX_LIMIT_VALUE.
        if (!isInRange(numLogs)) {
            // isInRange has already shown an error dialog, so returning here opens no collection
            // dialog.
            return;
        }

        collectLogsDialog = new ActionDialog(getCollectLogsListener(),
                LogMgmtMessages.INSTANCE.collectLogsTitle(), "",
                new String[] { AdminCoreMessages.INSTANCE.ok() });
        collectLogsDialog.ensureDebugId("collectLogsDialogBox");
        collectLogsDialog.setTextBoxHeight("150px");
        collectLogsDialog.setModal(false);
        collectLogsDialog.setGlassEnabled(true);
        // OK stays disabled until the collect call ends; both callbacks enable it again.
        collectLogsDialog.enableButtons(false);
        collectLogsDialog.show();
        collectLogsDialog.center();
        collectLogsDialog.appendText(LogMgmtMessages.INSTANCE
                .collectingLogsFromMsg(serverIP));
        collectLogsDialog.appendText(LogMgmtMessages.INSTANCE
                .collectLogsStartedMsg());
        final ProgressTimer collectLogsTimer = new ProgressTimer(
                collectLogsDialog);
        // Shows "0 secs" at once, then updates every second until a callback cancels it.
        collectLogsTimer.run();

        appService.collectLogs(serverIP, numLogs,
                new AdminAsyncCallback<String>(new AsyncCallback<String>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        collectLogsTimer.cancel();

                        collectLogsDialog.appendText(caught
                                .getLocalizedMessage());
                        collectLogsDialog.appendText(LogMgmtMessages.INSTANCE
                                .collectLogsFailedMsg());
                        collectLogsDialog.enableButtons(true);
                        // On failure the view is given null, so it has no result to offer.
                        display.logsCollected(null);
                    }

                    @Override
                    public void onSuccess(String result) {
                        collectLogsTimer.cancel();

                        collectLogsDialog.appendText("\n");
                        collectLogsDialog.appendText(LogMgmtMessages.INSTANCE
                                .collectLogsSuccessMsg());
                        collectLogsDialog.enableButtons(true);
                        // The string returned by the server is handed to the view, and
                        // downloadLogsButtonClicked and showAnonymizationDialog are later called
                        // with a log file name.
                        display.logsCollected(result);
                    }
                }));
    }

    /**
     * Check if <code>numOfLogs</code> is in range of
     * {@link LogMgmtPresenter#MIN_LIMIT_VALUE} and
     * {@link LogMgmtPresenter#MAX_LIMIT_VALUE}, i.e. input value for no. of
     * logs is valid integer and lies between MIN_LIMIT_VALUE and
     * MAX_LIMIT_VALUE.
     * @param numOfLogs positive integer
     * @return true if <code>numOfLogs</code> is valid, false otherwise.
     */
    private boolean isInRange(String numOfLogs) {
        // Starts true, so null or empty input passes without a dialog and is sent to collectLogs
        // unchanged.
        boolean ret = true;

        // Only non-empty text is parsed; for example "5" passes, "25" fails the range check and
        // "abc" fails parsing.
        if (!ClientUtils.isStringNullOrEmpty(numOfLogs)) {
            try {
                // Integer.parseInt accepts a leading sign, so "-3" parses and is then judged by
                // the range check.
                int numOfLogsInt = Integer.parseInt(numOfLogs);
                if (!ClientUtils.isInRange(numOfLogsInt, MIN_LIMIT_VALUE,
                        MAX_LIMIT_VALUE)) {
                    // Shown for numbers that ClientUtils.isInRange rejects against 1 and 20.
                    new ErrorDialog("Invalid value - " + numOfLogs).center();
                    ret = false;
                }
            } catch (NumberFormatException e) {
                // Text that is not an integer, or too large for an int, gives the same message as
                // an out-of-range number.
                new ErrorDialog("Invalid value - " + numOfLogs).center();
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Listener for changes to the dialog box.
     * @return the newly created listener
     */
    private ChoiceDialogListener getCollectLogsListener() {
        // The listener reads the collectLogsDialog field when OK is pressed, so it hides the
        // dialog most recently created.
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    collectLogsDialog.hide();
                }
            }
        };
    }

    /**
     * Show the UI for anonymization logs.
     * @param logFile the archive file to be downloaded.
     */
    public void showAnonymizationDialog(String logFile, FormPanel form) {
        // A new view and presenter are built on each call, and nothing is kept in this presenter.
        LogsAnonView logsAnonView = new LogsAnonView();
        LogsAnonPresenter logsAnonPresenter = new LogsAnonPresenter();
        logsAnonPresenter.setLogFile(logFile);
        logsAnonPresenter.setAnonymizationForm(form);
        // The file and form are set on the presenter before setView is called.
        logsAnonPresenter.setView(logsAnonView);
    }

    /**
     * Implementation of 'Download' button.
     * @param logFile the archive file to be downloaded.
     */
    public void downloadLogsButtonClicked(final String logFile) {
        // Checks that the archive exists on the server before opening a download, so a missing
        // file gives a dialog instead of a failed page load.
        eventBus.fireEvent(new BusyEvent(true));

        // Busy is cleared in both callbacks before any dialog or window opens.
        appService.isLogArchivePresent(logFile,
                new AdminAsyncCallback<Boolean>(new AsyncCallback<Boolean>() {
                    public void onFailure(Throwable caught) {
                        eventBus.fireEvent(new BusyEvent(false));
                        new ErrorDialog("Failed to check if log archive exists.").center();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        eventBus.fireEvent(new BusyEvent(false));

                        // A null Boolean would throw on unboxing here.
                        if (result) {
                            // The file name is appended unencoded after "fileDownload?" under the
                            // module base URL, and the download opens in the parent frame.
                            String url = GWT.getModuleBaseURL()
                                    + "fileDownload?" + logFile;
                            Window.open(url, "_parent", "");
                        } else {
                            new InfoDialogBox(
                                    "Archive unavailable",
                                    LogMgmtMessages.INSTANCE
                                            .logArchiveNotPresentMsg())
                                    .center();
                        }
                    }
                }));
    }

    /**
     * Get the cluster status.
     */
    private void retrieveClusterStatus() {
        // Runs from go and on every refresh tick; the result only feeds the node list in the view.
        appService.getClusterStatus(new AdminAsyncCallback<ClusterStatusDto>(
                new AsyncCallback<ClusterStatusDto>() {
                    /**
                     * Exception occurred trying to retrieve data.
                     */
                    @Override
                    public void onFailure(Throwable caught) {
                        // Failures are only logged, so a failing periodic read shows no error
                        // dialogs.
                        LOGGER.warning("Failed to retrieve cluster status: "
                                + caught.getMessage());
                    }

                    /**
                     * Data successfully retrieved.
                     * @param clusterStatus the cluster status from the call
                     */
                    @Override
                    public void onSuccess(ClusterStatusDto clusterStatus) {
                        LOGGER.info("Got clusterStatus " + clusterStatus);

                        // The node status is passed to the view on each success, with no
                        // comparison against the previous one.
                        display.setNodes(clusterStatus.getNodeStatus());
                    }
                }, true));
    }
}
