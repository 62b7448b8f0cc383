package com.jaltatia.cas.oamp.client;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.components.view.notification.NotificationMessage;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.event.RestartEventHandler;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.oamp.client.messages.CasMessages;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.logging.Logger;

/**
 * Monitors the Restart events and gives user feedback during the restart
 * process.
 *
 */
// CHECKSTYLE:OFF
public class RestartServiceDialog implements RestartEventHandler {
    // CHECKSTYLE:ON

    private static final Logger LOGGER = Logger.getLogger(RestartServiceDialog.class.getName());

    /**
     * Delay between polling requests on the restarting service.
     */
    private static final int RESTART_DELAY_MS = 5000;

    /**
     * Maximum value of the restart counter (incremented once per second)
     * before a restart that keeps failing with StatusCodeException - Status: 0
     * is treated as timed out.
     */
    private static final int MAXIMUM_RESTART_DELAY_COUNT = 300;


    /**
     * Command pattern dialog given to user when the restart event is fired
     */
    private final ActionDialog restartDialog;

    /**
     * Created anew for each restart that may be postponed, and hidden when the user answers
     * anything but Yes.
     */
    private ChoiceDialog confirmSaveDialog;

    /**
     * Service used to request the restarts and check the server state.
     */
    private final CasServiceAsync service;

    /* Timer to count restart time */
    private Timer countDownTimer;

    /**
     * Event bus used to fire events and register for restart events
     */
    private HandlerManager eventBus;

    /**
     * Message that may be displayed to the user before restart
     */
    private String restartMessage;

    /**
     * True if GUI services should be restarted
     */
    private boolean allServices;

    /**
     * Counter used to time restart process
     */
    private int restartCounter;

    /**
     * List of all nodes in the cluster, only populated when the entire cluster is
     * to be restarted.
     */
    private List<NodeStatusDto> clusterNodes;

    /**
     * After a restart has been requested, ping this timer to determine if the
     * restart has completed.
     */
    private final Timer checkServerHealth = new Timer() {

        // Each run sends one liveness request. Failures that mean the server is still down
        // schedule this timer again.
        @Override
        public void run() {
            // Contact server and check that it has restarted
            reloadPageOnNextSuccessfulRequest();
        }
    };

    /**
     * Constructor for the restart listener.
     */
    public RestartServiceDialog() {

        // create the service the object makes requests on
        this.service = GWT.create(CasService.class);

        // Don't care what the user clicks because there are no other options
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            // The only button is OK, and it is enabled once the restart outcome is known. Choosing
            // it returns the browser to the host page base URL and reloads the application.
            @Override
            public void handleChoice(String choice) {
                restartDialog.hide();
                Window.Location.replace(GWT.getHostPageBaseURL());
                Window.Location.reload();
            }
        };

        // create the message panel to get and display messages
        restartDialog = new ActionDialog(choiceListener, GeneralMessages.INSTANCE.restartingServices(),
            GeneralMessages.INSTANCE.restartServices(), new String[] { AdminCoreMessages.INSTANCE.ok() });

        restartDialog.ensureDebugId("restartDialogBox");
        restartDialog.setTextBoxHeight("300px");
        restartDialog.setGlassEnabled(true);
        // Buttons stay disabled until handleServerAlive, handleRestartTimeout or a single remote
        // node's result enables them.
        restartDialog.enableButtons(false);

    }

    /**
     * Handles a restart request: asks the user for confirmation if a delay is
     * allowed, restarts the Telportal service if requested, or otherwise
     * restarts immediately (the local node only, a given remote node, or all
     * remote nodes followed by the local node).
     *
     * @param event
     *            The notification of an impending restart.
     */
    @Override
    public void onRestartEvent(final RestartEvent event) {
        // Kept in fields because later asynchronous steps read them. allServices decides the local
        // restart scope and whether a timeout can be reported.
        restartMessage = event.getRestartMessage();
        allServices = event.isAllServices();

        // Order matters. A delay-allowed event always goes through confirmation, even for the
        // Telportal service, and that path restarts nodes, not Telportal.
        if (event.isDelayAllowed()) {
            restartClusterOptional(event.isLocalNodeRestartOnly(), event.getNodeAddress());
        } else if (RestartEvent.Service.TELPORTAL.equals(event.getService())) {
            restartTelportalService(event);
        } else {
            restartNow(event.isLocalNodeRestartOnly(), event.getNodeAddress());
        }
    }

    /**
     * Restarts Telportal service.
     *
     * @param event
     */
    private void restartTelportalService(RestartEvent event) {
        restartDialog.show();
        restartDialog.center();

        restartDialog.enableButtons(false);
        restartDialog.appendText(GeneralMessages.INSTANCE.restartTelportalService());

        // A countdown already running is reused and keeps its counter.
        if (countDownTimer == null) {
            showCountdown();
        }

        service.restartTelportalService(new AdminAsyncCallback<AdminCoreResponse>(
                new AsyncCallback<AdminCoreResponse>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // A failed restart call may mean the server is already going down, so
                        // polling starts at once instead of after the wait.
                        reloadPageOnNextSuccessfulRequest();
                    }

                    @Override
                    public void onSuccess(AdminCoreResponse response) {
                        // The first health check comes after 150000 ms (150 s), much longer than
                        // the 5 s used after a local node restart.
                        checkServerHealth.schedule(150000);
                    }
                }));
    }

    /**
     * Does the actual restart.
     */
    private void restartNow(boolean localNodeOnly, String nodeAddress) {
        restartDialog.show();
        restartDialog.center();

        restartDialog.enableButtons(false);
        restartDialog.appendText(GeneralMessages.INSTANCE.restartServices());

        // Indicate that a restart is in progress.
        SessionProperties.setRestartInProgress(true);

        // localNodeOnly takes precedence over nodeAddress. A null address with localNodeOnly false
        // restarts every node.
        if (localNodeOnly) {
            restartLocalNode();
        } else if (nodeAddress != null) {
            restartRemoteNode(nodeAddress);
        } else {
            restartAllRemoteNodes();
        }
    }

    /**
     * Handles the user confirmation of the pending restart.
     *
     * @param localNodeOnly
     * @param nodeAddress
     */
    private void restartClusterOptional(final boolean localNodeOnly, final String nodeAddress) {

        LOGGER.info("RESTART CLUSTER");
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // Only the exact Yes label restarts. Any other answer postpones the restart and
                // adds a persistent notification whose click raises the restart event again.
                if (choice.equals(AdminCoreMessages.INSTANCE.yes())) {
                    restartNow(localNodeOnly, nodeAddress);
                } else {
                    restartDialog.hide();
                    MainAppController.getInstance().addNotificationMessage(new RestartNotification());
                    eventBus.fireEvent(BusyEvent.CLEAR_BUSY);
                    confirmSaveDialog.hide();
                }
            }
        };

        // restartMessage comes from the latest event. An empty message leaves just a leading line
        // break before the question.
        String msg = restartMessage + "\n" + GeneralMessages.INSTANCE.confirmRestart();
        confirmSaveDialog = new WarningDialog(choiceListener,
                "Restart Required", msg, new String[] {
                        AdminCoreMessages.INSTANCE.yes(),
                        AdminCoreMessages.INSTANCE.no() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * Displays a counter to notify the user that the application is restarting.
     */
    private void showCountdown() {

        // The counter starts at 1 and rises by one per tick. reloadPageOnNextSuccessfulRequest
        // compares it with MAXIMUM_RESTART_DELAY_COUNT, so 300 ticks is about five minutes after
        // the latest countdown began.
        restartCounter = 1;

        countDownTimer = new Timer() {
            @Override
            public void run() {
                // Add counter to display message if the restart takes an
                // extended period of time.
                restartDialog.replaceLastLine(GeneralMessages.INSTANCE.restartInProgress(restartCounter++));
                // Reschedules itself every second until cancelled. The first tick runs immediately
                // inside showCountdown.
                schedule(1000);
            }
        };

        // Show countdown first, then schedule
        countDownTimer.run();
    }

    /**
     * Restart all remote cluster nodes.
     */
    private void restartAllRemoteNodes() {
        service.getClusterStatus(new AdminAsyncCallback<ClusterStatusDto>(new AsyncCallback<ClusterStatusDto>() {

            // Without the node list no remote node is restarted, but the local node still is.
            @Override
            public void onFailure(Throwable caught) {
                // Just go on to the local node. It is more important to fully restart than not.
                restartDialog.appendText(GeneralMessages.INSTANCE.exceptionDuringRestart());
                restartDialog.appendText(caught.getMessage());
                restartLocalNode();
            }

            @Override
            public void onSuccess(ClusterStatusDto result) {
                // This list is consumed, because restartRemoteNodes removes entries as it goes.
                clusterNodes = result.getNodeStatus();
                restartRemoteNodes();
            }
        }));
    }

    /**
     * Begin restarting nodes until the end of the list is reached.
     *
     * Set clusterNodes to the list of remote nodes to restart before restarting.
     *
     * Recursive calls then restart the local node.
     */
    private void restartRemoteNodes() {
        // remove the local node so we don't restart it
        if (!clusterNodes.isEmpty() && clusterNodes.get(0).isLocal()) {
            // Only the first entry is checked for the local node. A local node at another position
            // is not removed here.
            clusterNodes.remove(0);
        }

        // If there are no more remote nodes, restart the local node.
        if (clusterNodes.isEmpty()) {
            restartLocalNode();

        } else {

            // Nodes restart strictly one after another. The next starts only from this request's
            // callback, on success or failure, and the local node comes last.
            NodeStatusDto node = clusterNodes.remove(0);
            LOGGER.info("Restarting remote node " + node.getAddress());

            restartDialog.appendText(GeneralMessages.INSTANCE.remoteRestartStarted(node.getAddress()));
            // The blank line becomes the last line, so countdown ticks overwrite it rather than
            // the node message.
            restartDialog.appendText("");
            // Each callback below stops the countdown, so each remote node gets a fresh one
            // starting at 1.
            if (countDownTimer == null) {
                showCountdown();
            }


            // Recurse to the next remote node
            service.restartRemoteNode(node.getAddress(),
                new AdminAsyncCallback<AdminCoreResponse>(new AsyncCallback<AdminCoreResponse>() {

                @Override
                public void onFailure(Throwable caught) {
                    // Don't care if the restart process fails, finish restart so the local node can complete
                    stopProgress();
                    restartDialog.appendText(GeneralMessages.INSTANCE.exceptionDuringRestart());
                    restartDialog.appendText(caught.getMessage());
                    restartDialog.appendText("");
                    // A failed node does not stop the sequence.
                    restartRemoteNodes();
                }

                @Override
                public void onSuccess(AdminCoreResponse response) {
                    stopProgress();
                    // Result lines are added only when the server returned a non-empty message.
                    if (!ClientUtils.isStringNullOrEmpty(response.getResponseMessage())) {
                        restartDialog.appendText(response.getResponseMessage());
                        restartDialog.appendText(GeneralMessages.INSTANCE.remoteRestartComplete());
                        restartDialog.appendText("");
                    }
                    restartRemoteNodes();
                }
            }));

        }
    }

    /**
     * Restart only the given remote node.
     *
     * @param address
     */
    private void restartRemoteNode(String address) {

        if (countDownTimer == null) {
            showCountdown();
        }

        LOGGER.info("Restarting remote node " + address);

        // Add the hide button to the dialog
        restartDialog.addHideButton();

        // A single remote restart neither polls nor reloads. Either outcome just re-enables the
        // buttons.
        service.restartRemoteNode(address, new AdminAsyncCallback<AdminCoreResponse>(new AsyncCallback<AdminCoreResponse>() {

            @Override
            public void onFailure(Throwable caught) {
                restartDialog.appendText(GeneralMessages.INSTANCE.exceptionDuringRestart());
                restartDialog.appendText(caught.getMessage());
                restartDialog.appendText(GeneralMessages.INSTANCE.remoteRestartFailed());
                stopProgress();

                // Enable the dialog buttons
                restartDialog.enableButtons(true);
            }

            @Override
            public void onSuccess(AdminCoreResponse response) {
                if (!ClientUtils.isStringNullOrEmpty(response.getResponseMessage())) {
                    restartDialog.appendText(response.getResponseMessage());
                    restartDialog.appendText(GeneralMessages.INSTANCE.remoteRestartComplete());
                    restartDialog.appendText("");
                }
                stopProgress();

                // Enable the dialog buttons
                restartDialog.enableButtons(true);
            }
        }));
    }

    /**
     * Restarts the local node, typically the final restart action.
     */
    private void restartLocalNode() {
        LOGGER.info("Restarting local node");
        if (countDownTimer == null) {
            showCountdown();
        }

        // Overwrites the countdown line just written. The blank line appended next takes the
        // countdown ticks.
        restartDialog.replaceLastLine(GeneralMessages.INSTANCE.restartLocalService());
        restartDialog.appendText("");

        service.restartLocalNode(allServices,
            new AdminAsyncCallback<AdminCoreResponse>(new AsyncCallback<AdminCoreResponse>() {

                @Override
                public void onFailure(Throwable caught) {
                    // A failure here may come from the server going down mid-request, so polling
                    // starts at once.
                    reloadPageOnNextSuccessfulRequest();
                }

                @Override
                public void onSuccess(AdminCoreResponse response) {
                    // The first check comes after RESTART_DELAY_MS (5 s), and later checks repeat
                    // at that interval while the server is unreachable.
                    checkServerHealth.schedule(RESTART_DELAY_MS);
                }
            }));
    }

    /**
     * Polls the server until it responds again, then reports the restart as
     * complete (or as timed out).
     */
    private void reloadPageOnNextSuccessfulRequest() {

        // The returned value is ignored, and any successful reply means the server is back.
        service.getRestartRequired(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable caught) {

                // A timeout needs all three: status 0, more than 300 countdown ticks, and a
                // restart of all services. Otherwise status 0 keeps polling every 5 s with no
                // limit.
                if (caught instanceof StatusCodeException) {

                    // on server restart, GWT sends StatusCodeException - Status: 0 error
                    // There could be many causes for this (e.g. connection error, server is really down, etc.)
                    // After a certain period of time, report the restart as timed out.
                    if (((StatusCodeException) caught).getStatusCode() == 0 && restartCounter > MAXIMUM_RESTART_DELAY_COUNT
                            && allServices) {
                        handleRestartTimeout();
                    } else {
                        // continue checking for server
                        checkServerHealth.schedule(RESTART_DELAY_MS);
                    }

                } else if (caught instanceof CommonServerException) {

                    // server side exception while the application is coming back up
                    // - continue checking for the server
                    checkServerHealth.schedule(RESTART_DELAY_MS);

                } else {
                    // didn't expect a failure, treat the server as alive
                    handleServerAlive();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                LOGGER.info("Got rpc success");
                handleServerAlive();
            }
        });
    }

    /**
     * Internal method to shutdown normal timer actions
     */
    private void stopProgress() {
        // Requires a running countdown. Setting the field to null lets the next showCountdown
        // start a new one with the counter reset.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Indicate to the user that the server has restarted successfully
     */
    private void handleServerAlive() {
        eventBus.fireEvent(BusyEvent.CLEAR_BUSY);
        countDownTimer.cancel();
        // Image.toString() gives the img element's HTML, so the icon is placed inline before the
        // text.
        String successText = new Image(GeneralResources.INSTANCE.greenCheckmark()) + " Restart has successfully completed.";
        restartDialog.appendText(successText);
        restartDialog.enableButtons(true);
    }

    /**
     * Notify the user that the server is timed out on restart
     */
    private void handleRestartTimeout() {
        eventBus.fireEvent(BusyEvent.CLEAR_BUSY);
        countDownTimer.cancel();
        restartDialog.appendText(new Image(GeneralResources.INSTANCE.warnIconSmall()) + " "
            + CasMessages.INSTANCE.restartTimeoutReached());

        restartDialog.enableButtons(true);
    }

    /**
     * Set the event bus dynamically
     *
     * @param eventBus
     */
    public void setHandlerManager(HandlerManager eventBus) {
        this.eventBus = eventBus;
        // Each call adds another registration, so calling this twice makes each RestartEvent
        // handled twice.
        eventBus.addHandler(RestartEvent.TYPE, this);
    }

    /**
     * Notification shown when the user postpones a required restart; clicking
     * it requests the restart again.
     */
    // CHECKSTYLE:OFF
    public final class RestartNotification implements NotificationMessage {
        // CHECKSTYLE:ON
        /* main message label */
        private final HTML label = new HTML(CasMessages.INSTANCE.restartRequiredLabel());

        /**
         * Creates the content and adds it to the panel.
         */
        public RestartNotification() {
            label.getElement().getStyle().setColor("red");
            label.addStyleName(GeneralResources.INSTANCE.commonCss().buttonImgAndText());
            label.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Fires with an empty restart message and the same flags as the
                    // restart-required check in CasAdminApp.
                    eventBus.fireEvent(new RestartEvent(false, true, ""));
                }
            });

        }

        @Override
        public Widget getMessageWidget() {
            return label;
        }

        @Override
        public boolean isPersistant() {
            return true;
        }

        @Override
        public String getMessagesText() {
            return "";
        }

        @Override
        public String getId() {
            // All instances share one id, here
            // com.jaltatia.cas.oamp.client.RestartServiceDialog$RestartNotification.
            return getClass().getName();
        }

    }

}
