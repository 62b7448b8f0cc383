package com.jaltatia.cas.oamp.client;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.ConfigNotificationEvent;
import com.jaltatia.cas.ac.client.event.NavEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.event.SessionActivityEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.oamp.client.monitor.ClusterStatusMonitor;
import com.jaltatia.cas.oamp.client.monitor.SessionMonitor;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactoryImpl;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.logging.Logger;

// CHECKSTYLE:OFF
/**
 * The main entry point into the CAS Admin GUI.
 *
 */
public class CasAdminApp implements EntryPoint {

    // CHECKSTYLE:ON
    private static final Logger LOGGER = Logger.getLogger(CasAdminApp.class.getName());

    /**
     * main app event bus used to send && receive events.
     */
    private HandlerManager eventBus;

    /**
     * Set from the host page's casAppName during init. It is null until the deferred init has run.
     */
    public static String applicationName;

    /**
     * Returns whether or not cert mgmt feature has been enabled.
     */
    private static native String getCertManagementEnabled() /*-{
        return $wnd.casCertManagementEnabled;
    }-*/;

    /**
     * Returns the OAuth provisioning enabled
     */
    private static native String getOAuthEnabled() /*-{
        return $wnd.casOAuthEnabled;
    }-*/;

    /**
     * Returns whether or not calling is hidden in spaces.
     */
    private static native String getHideSpacesCalling() /*-{
        return $wnd.casHideSpacesCalling;
    }-*/;

    /**
     * Returns a string representation of all user roles using this instance of
     * CAS.
     */
    private static native String getAllUserRoles() /*-{
        return $wnd.casAllUserRoles;
    }-*/;

    /**
     * Returns a string representation of the current user's role.
     */
    private static native String getUsersRole() /*-{
        return $wnd.casUserRole;
    }-*/;

    /**
     * Returns a string representation of whether a local OpenLDAP is used.
     */
    private static native String isLocalOpenLDAP() /*-{
        return $wnd.isLocalOpenLDAP;
    }-*/;

    /**
     * Returns the name of the application.
     */
    private static native String getApplicationName() /*-{
        return $wnd.casAppName;
    }-*/;

    /**
     * Returns the version of the application.
     */
    private static native String getApplicationVersion() /*-{
        return $wnd.casAppVersion;
    }-*/;

    /**
     * Returns the year of the application.
     */
    private static native String getApplicationYear() /*-{
        return $wnd.casAppYear;
    }-*/;

    /**
     * Returns whether or not AURA-decoupled feature has been enabled.
     */
    private static native String getAuraDecoupled() /*-{
        return $wnd.auraDecoupled;
    }-*/;

    /**
     * Read from the host page once, when this class is initialized, not when init runs. A later
     * change to casUserRole is not seen.
     */
    private static final String userRole = getUsersRole();

    /**
     * This is the entry point method.
     */
    @Override
    public void onModuleLoad() {
        // init runs only after onModuleLoad returns and the current browser event finishes, so the
        // log line below is written before any init work.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                init();
            }
        });
        LOGGER.info("onModuleLoad done");

    }

    private void init() {

        MainAppController appViewer = MainAppController.getInstance();

        // get application settings from the host page
        MainAppController.setApplicationName(getApplicationName());
        MainAppController.setApplicationVersion(getApplicationVersion());
        MainAppController.setApplicationYear(getApplicationYear());
        // Boolean.valueOf yields true only for a case-insensitive "true". A missing host-page
        // value (null) or any other text gives false, and the same holds for the other flags read
        // here.
        MainAppController.setCertMgmtEnabled(Boolean.valueOf(getCertManagementEnabled()));
        applicationName = getApplicationName();
        MainAppController.setAllUserRoles(getAllUserRoles());
        boolean isOpenLdap = Boolean.valueOf(isLocalOpenLDAP());
        MainAppController.checkIfOpenLdap(isOpenLdap);
        MainAppController.setOAuthEnabled(Boolean.valueOf(getOAuthEnabled()));
        MainAppController.setHideSpacesCalling(Boolean.parseBoolean(getHideSpacesCalling()));
        MainAppController.setAuraDecoupled(Boolean.valueOf(getAuraDecoupled()));

        LOGGER.info("User role: " + userRole);
        // Role names are matched exactly and case-sensitively. An unmatched role is only logged at
        // FINE and no role is passed to MainAppController.
        switch (userRole == null ? "" : userRole) {
            case "ADMIN":
                MainAppController.setUserRole(AdminCoreMessages.INSTANCE.userRoleAdmin());
                break;
            case "AUDITOR":
                MainAppController.setUserRole(AdminCoreMessages.INSTANCE.userRoleAuditor());
                break;
            case "SERVICEADMIN":
                MainAppController.setUserRole(AdminCoreMessages.INSTANCE.userRoleServiceAdmin());
                break;
            case "SERVICEMAINTENANCE":
                MainAppController.setUserRole(AdminCoreMessages.INSTANCE.userRoleServiceMaintenance());
                break;
            case "SECURITYADMIN":
                MainAppController.setUserRole(AdminCoreMessages.INSTANCE.userRoleSecurityAdmin());
                break;

            default:
                LOGGER.fine("Not a valid role.");
        }

        appViewer.go(RootLayoutPanel.get());

        // The click and uncaught-exception handlers below read this field when they fire, not when
        // they are created.
        eventBus = appViewer.getEventBus();

        // reset the inactivity timer on any mouse click
        RootPanel.get().addDomHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                eventBus.fireEvent(new SessionActivityEvent());
            }

        }, ClickEvent.getType());

        // catch unhandled exceptions & reset busy
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {

            @Override
            public void onUncaughtException(Throwable e) {
                // The log shows the innermost cause of a single-cause UmbrellaException. Clearing
                // busy keeps a busy state from staying set after the failure.
                Throwable details = unwrap(e);
                LOGGER.severe("Uncaught exception: " + details);
                eventBus.fireEvent(BusyEvent.CLEAR_BUSY);
            }

            /**
             * Given a UmbrellaException containing a single cause, return that
             * cause, otherwise unchanged
             *
             * @param e
             * @return
             */
            public Throwable unwrap(Throwable e) {
                if (e instanceof UmbrellaException) {
                    UmbrellaException umb = (UmbrellaException) e;
                    // Only a single cause is unwrapped, recursively. With zero or several causes
                    // the umbrella itself is returned.
                    if (umb.getCauses().size() == 1) {
                        return unwrap(umb.getCauses().iterator().next());
                    }
                }
                return e;
            }

        });

        // Get the session expiration time from the back end
        // If the expiration time is non-positive, do not set up
        // an inactivity timer for the session.
        CasRequestFactoryImpl.getFactory().getCasService().getSessionExpirationSec(new AsyncCallback<Integer>() {

            // A failed lookup leaves the session without an inactivity monitor.
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(Integer expiration) {
                LOGGER.info("Expiry: " + expiration);
                // Zero or a negative value disables the inactivity monitor entirely.
                if (expiration > 0) {
                    SessionMonitor session = new SessionMonitor(expiration, eventBus);
                    eventBus.addHandler(NavEvent.TYPE, session);
                }
            }
        });

        CasRequestFactoryImpl.getFactory().getCasService().getRestartRequired(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onSuccess(Boolean restartRequired) {
                // RestartServiceDialog handles this event once it is registered at the end of
                // init.
                if (restartRequired) {
                    eventBus.fireEvent(new RestartEvent(false, true,
                        "There are unsaved changes that require a server restart to take effect."));
                }
            }
        });

        CasRequestFactoryImpl.getFactory().getCasService().hasLogRetentionConfigured(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable error) {
                LOGGER.info("Got error on checking log retention settings: " + error);
            }

            @Override
            public void onSuccess(Boolean isConfigured) {
                // False means the default retention settings are in use, and
                // ConfigNotificationDialog, registered below, offers to set retention.
                if (!isConfigured) {
                    eventBus.fireEvent(new ConfigNotificationEvent("System is using default log retention settings.<br>Logs will be stored for a 1 day only.<br>To update log retention settings navigate to Logs Management page."));
                }
            }
        });

        // Start up the monitoring API, if the application has one
        startAppSpecificMonitors(appViewer);

        // Start the node cluster monitor
        ClusterStatusMonitor clusterMonitor = new ClusterStatusMonitor(CasRequestFactoryImpl.getFactory()
            .getCasService(), eventBus);

        clusterMonitor.start();

        // Register the restart handler
        RestartServiceDialog restartHandler = new RestartServiceDialog();
        // These handlers are registered after the asynchronous requests above are sent. Their
        // callbacks cannot run before init returns, so the handlers are in place when the events
        // fire.
        restartHandler.setHandlerManager(eventBus);
        eventBus.addHandler(ConfigNotificationEvent.TYPE, new ConfigNotificationDialog());
    }

    /**
     * Anything that should be started as part of a basic CAS GUI app goes here.
     *
     * @param appViewer
     *            Main application layout panel
     */
    protected void startAppSpecificMonitors(MainAppController appViewer) {
        // nothing needed
    }

}
