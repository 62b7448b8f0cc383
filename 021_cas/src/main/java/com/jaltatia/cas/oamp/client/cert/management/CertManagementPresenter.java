/*
 * Drives the certificate management page: go loads the stored settings into the view and hands the
 * node list to CommonCertManagement.initCluster, and configureCertificates validates input, asks
 * for confirmation, then runs a chain of asynchronous backend calls. For each node the chain
 * configures certificates, then the serviceability agent, then saves the settings (skipped for a
 * remote node while all nodes are processed). Each step starts from the previous step's success
 * callback, with remote variants for a non-local node in a cluster. With "all nodes" selected the
 * chain moves through the node list in order, and one shared ActionDialog and ProgressTimer show
 * progress. setView and setEventBus must run before go or configureCertificates.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.client.validation.PropertyValidator;
import com.jaltatia.cas.ac.client.validation.ValidationType;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the presenter for the certificate management.  It
 * is used to contact the backend
 */
@SuppressWarnings("squid:S1200")
public class CertManagementPresenter extends Presenter implements Reflection {
    /**
     * Set by setView; every field read and write of the page goes through it.
     */
    private CertManagementDisplay display;
    /**
     * Comes from GWT.create or from the request factory, depending on the constructor used.
     */
    private CasServiceAsync casService;
    private HandlerManager eventBus;
    /**
     * Created anew for each run in configureInterfaceCertificates; the handle*Response methods
     * write to it, so they can only run after a run has started.
     */
    private ActionDialog configureCertsDialog;
    /**
     * Kept as a field so its own choice listener can hide it.
     */
    private ChoiceDialog confirmDialog;
    /**
     * Created together with the dialog, restarted at the start of each step and cancelled by
     * handleFailureResponse and handleSuccessResponse.
     */
    private ProgressTimer certsConfigTimer;
    /**
     * Cleared when configureCertificates starts and set only by handleSuccessGenerationComplete;
     * the dialog's OK applies the certificate update only when it is true, so OK after a failure
     * just closes the dialog.
     */
    private boolean readyToRestart;

    /**
     * Passed to CommonCertManagement.initCluster in go; its order is the order in which all-nodes
     * processing visits nodes, starting at index 0.
     */
    private List<NodeStatusDto> nodes = new ArrayList<>();

    /** The end-of-line string for this machine/OS. */
    private static final String EOL = System.getProperty("line.separator", "\n");

    /**
     * Rewrites the dialog's last line once a second as a progress label built from the step text
     * plus a counter (0, 1, 2, ...); run reschedules itself, so it keeps ticking until cancelled.
     */
    private static class ProgressTimer extends Timer {
        private long counter;
        private String lastLine;
        private final ActionDialog actionDialog;

        public ProgressTimer(ActionDialog actionDialog) {
            this.actionDialog = actionDialog;
        }

        @Override
        public void run() {
            // The step text is captured once per restart, so each tick reuses the original line
            // instead of the already rewritten progress label.
            if (lastLine == null)
                lastLine = actionDialog.getLastLine();
            actionDialog.replaceLastLine(CertManagementMessages.INSTANCE.progressLabel(lastLine, counter++));
            schedule(1000);
        }

        /**
         * Clearing lastLine makes the next tick capture the step line just appended; calling run
         * directly shows counter 0 at once instead of after a second.
         */
        public void restart() {
            lastLine = null;
            counter = 0L;
            run();
        }
    }

    /**
     * Default contructor needed by GWT facilities
     */
    public CertManagementPresenter() {
        casService = GWT.create(CasService.class);
    }

    /**
     * Constructor that takes the request factory supplying the cas service.
     *
     * @param reqFactory the request factory that will supply the cas service
     */
    CertManagementPresenter(CasRequestFactory reqFactory) {
        casService = reqFactory.getCasService();
    }

    @Override
    public void go() {
        // Both requests are sent without waiting; the stored settings arrive later through the
        // callback.
        refreshCertManagementSetting();
        CommonCertManagement.initCluster(casService, nodes, display);
    }

    private void refreshCertManagementSetting() {
        // On success the three view fields are overwritten with stored values, the port converted
        // to text; on failure an error dialog shows the message plus the cause.
        casService.getCertificateManagementSettings(new AdminAsyncCallback<CertManagementDto>(
                new AsyncCallback<CertManagementDto>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(
                                CertManagementMessages.INSTANCE.certManagementRetrieveFailed()
                                        + EOL + caught.getMessage()).center();
                    }

                    @Override
                    public void onSuccess(CertManagementDto result) {
                        display.setSmgrAddress(result.getSmgrAddress());
                        display.setSmgrPort(result.getSmgrPort().toString());
                        display.setFrontEndAddress(result.getFrontEndAddress());
                    }
                }));

        // The password is cleared right away, not in the callback, so it is empty even when
        // loading fails.
        resetPasswordsFields();
    }

    private void resetPasswordsFields() {
        display.setEnrollmentPassword("");
    }

    @Override
    public void setView(Object view) {
        // The view must implement CertManagementDisplay; it is given this presenter and
        // initialised here.
        display = (CertManagementDisplay) view;
        display.setPresenter(this);
        display.initView();
    }

    @Override
    public void setEventBus(HandlerManager bus) {
        eventBus = bus;
    }

    @Override
    public void setModel(Object model) {
    }

    @Override
    public boolean okToleave() {
        // Reloading the stored settings discards unsaved edits; leaving is always allowed.
        refreshCertManagementSetting();
        return true;
    }

    /**
     * Ends a run on failure: clears the busy state, stops the timer, shows the message and cause,
     * and enables OK so the dialog can be closed; readyToRestart stays false, so OK only hides it.
     */
    private void handleFailureResponse(String message, Throwable caught) {
        eventBus.fireEvent(new BusyEvent(false));
        certsConfigTimer.cancel();
        configureCertsDialog.appendText(message + EOL + caught.getMessage());
        configureCertsDialog.enableButtons(true);
    }

    /**
     * Unlike the failure path, buttons stay disabled, because either another step follows or
     * handleSuccessGenerationComplete enables them.
     */
    private void handleSuccessResponse(String message) {
        eventBus.fireEvent(new BusyEvent(false));
        certsConfigTimer.cancel();
        configureCertsDialog.appendText(message);
    }

    /**
     * Outside cluster mode every node counts as local; in a cluster an empty address or the local
     * node's address also counts as local.
     */
    private boolean isRemoteNode(String nodeAddress) {
        return display.isCluster() && (!ClientUtils.isStringNullOrEmpty(nodeAddress))
                && (!nodeAddress.equals(display.getLocalNodeAddress()));
    }

    private boolean isAllNodesProcessing() {
        // All-nodes mode is detected by the selected node text equalling the localized "all nodes"
        // label.
        return CertManagementMessages.INSTANCE.allNodes().equals(display.getSelectedNodeAddress());
    }

    /**
     * With nodes a, b, c: "a" gives "b", "c" gives null, and an unknown address gives null; null
     * ends the all-nodes chain.
     */
    private String getNextNodeAddress(String nodeAddress) {
        for (int i = 0; i < nodes.size(); i++)
            if (nodeAddress.equals(nodes.get(i).getFqdn())) {
                if (++i < nodes.size())
                    return nodes.get(i).getFqdn();
                break;
            }
        return null;
    }

    public void configureCertificates() {
        // Reset before validation, so a new run never inherits the restart permission of an
        // earlier one.
        readyToRestart = false;

        if (validateSettings())
            confirmServerSaveDialog();
    }

    /**
     * This method pops up the dialog asking the user to confirm the
     * certificate configuration changes
     */
    private void confirmServerSaveDialog() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // Only OK starts configuration; the dialog is hidden whichever choice is made.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok()))
                    configureInterfaceCertificates();
                confirmDialog.hide();
            }
        };

        confirmDialog = new WarningDialog(choiceListener,
                GeneralMessages.INSTANCE.confirmationPopupTitle(),
                CertManagementMessages.INSTANCE.confirmCertConfiguration(),
                new String[] { AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
        confirmDialog.setGlassEnabled(true);
        confirmDialog.center();
    }

    private void configureInterfaceCertificates() {
        // Read once and reused for every node of the run; setNodeAddress mutates this same object
        // per node.
        final CertManagementDto settings = display.getCertManagementSettings();

        // Busy is cleared again by whichever handle*Response ends the current step.
        eventBus.fireEvent(new BusyEvent(true));

        configureCertsDialog = new ActionDialog(getConfigCertificatesListener(settings),
                CertManagementMessages.INSTANCE.configureCertificatesDlgHeader(), "",
                new String[] { AdminCoreMessages.INSTANCE.ok() });
        configureCertsDialog.ensureDebugId("configCertsDialogBox");
        configureCertsDialog.setTextBoxHeight("300px");
        configureCertsDialog.setGlassEnabled(true);
        // Buttons stay disabled while the chain runs, so OK cannot be pressed before it finishes
        // or fails.
        configureCertsDialog.enableButtons(false);
        configureCertsDialog.show();
        configureCertsDialog.center();
        certsConfigTimer = new ProgressTimer(configureCertsDialog);

        // if all nodes -> configure Nodes one by one
        if (isAllNodesProcessing())
            configureCertificatesForNode(settings, nodes.get(0).getFqdn());
        else // if one node
            configureCertificatesForNode(settings, display.getSelectedNodeAddress());
    }

    private void configureCertificatesForNode(final CertManagementDto settings, final String nodeAddress) {
        // The step text is appended before the timer restart, so the timer captures it as the line
        // to animate.
        configureCertsDialog.appendText(CertManagementMessages.INSTANCE.procCertificatesConfiguration(nodeAddress));

        // for each node configure OAMP WS -> SpiritAgent -> OAMP DB
        settings.setNodeAddress(nodeAddress);
        certsConfigTimer.restart();

        // configure OAMP WS
        if (isRemoteNode(nodeAddress)) {
            NodeStatusDto node = CommonCertManagement.getNodeByFqdn(nodeAddress, nodes);
            // The remote call takes the node DTO looked up by its FQDN.
            casService.configureCertificatesRemotely(node, settings,
                    new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            handleFailureResponse(CertManagementMessages.INSTANCE.allCertConfigFailed(), caught);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            handleSuccessResponse(CertManagementMessages.INSTANCE.allCertConfigSuccess());
                            // The next step starts only on success; a failure stops the whole
                            // chain.
                            configureServiceabilityAgent(settings, nodeAddress);
                        }
                    }));
        } else
            casService.configureCertificates(settings,
                    new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            handleFailureResponse(CertManagementMessages.INSTANCE.allCertConfigFailed(), caught);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            handleSuccessResponse(CertManagementMessages.INSTANCE.allCertConfigSuccess());
                            configureServiceabilityAgent(settings, nodeAddress);
                        }
                    }));
    }

    // spirit agent
    private void configureServiceabilityAgent(final CertManagementDto settings, final String nodeAddress) {
        configureCertsDialog.appendText(
                CertManagementMessages.INSTANCE.procServiceabilityAgentConfiguration(nodeAddress));
        certsConfigTimer.restart();

        if (isRemoteNode(nodeAddress)) {
            // Unlike the certificate step, the remote agent call takes an address resolved from
            // the FQDN rather than the node DTO.
            String ip = CommonCertManagement.getNodeAddress(nodeAddress, nodes);
            casService.configureServiceabilityAgentRemotely(ip, settings,
                    new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            handleFailureResponse(CertManagementMessages.INSTANCE.spiritAgentConfigFailed(), caught);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            handleSuccessResponse(CertManagementMessages.INSTANCE.spiritAgentConfigSuccess());
                            // For a remote node in all-nodes mode the settings save is skipped and
                            // the chain goes straight to the next node or finishes; a single
                            // remote node still saves.
                            if (isAllNodesProcessing()) {
                                String nextNode = getNextNodeAddress(nodeAddress);
                                if (ClientUtils.isStringNullOrEmpty(nextNode))
                                    handleSuccessGenerationComplete();
                                else
                                    configureCertificatesForNode(settings, nextNode);
                            } else
                                updateCertificateSettings(settings, nodeAddress);
                        }
                    }));
        } else
            casService.configureServiceabilityAgent(settings, new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                @Override
                public void onFailure(Throwable caught) {
                    handleFailureResponse(CertManagementMessages.INSTANCE.spiritAgentConfigFailed(), caught);
                }

                @Override
                public void onSuccess(Void result) {
                    handleSuccessResponse(CertManagementMessages.INSTANCE.spiritAgentConfigSuccess());
                    // A local node always continues to the settings save, in either mode.
                    updateCertificateSettings(settings, nodeAddress);
                }
            }));
    }

    private void updateCertificateSettings(final CertManagementDto settings, final String nodeAddress) {
        configureCertsDialog.appendText(CertManagementMessages.INSTANCE.procUpdateCertificateSettings());
        certsConfigTimer.restart();

        // Saves the settings through the local service, whichever node was configured.
        casService.updateCertificateManagementSettings(settings,
                new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        handleFailureResponse(CertManagementMessages.INSTANCE.certManagementSaveFailed(), caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        handleSuccessResponse(CertManagementMessages.INSTANCE.certManagementSaveSuccess());
                        // In all-nodes mode the chain continues with the next node or finishes
                        // after the last one; a single node finishes here.
                        if (isAllNodesProcessing()) {
                            String nextNode = getNextNodeAddress(nodeAddress);
                            if (ClientUtils.isStringNullOrEmpty(nextNode))
                                handleSuccessGenerationComplete();
                            else
                                configureCertificatesForNode(settings, nextNode);
                        } else
                            handleSuccessGenerationComplete();
                    }
                }));
    }

    /**
     * Reached only after every step of the run succeeded; enabling OK with readyToRestart set lets
     * the listener apply the update.
     */
    private void handleSuccessGenerationComplete() {
        configureCertsDialog.appendText(CertManagementMessages.INSTANCE.pressOKToRestart());
        configureCertsDialog.enableButtons(true);
        readyToRestart = true;
    }

    /**
     * Creates the listener for the certificate configuration dialog; on OK it
     * hides the dialog and, once configuration is complete, applies the update.
     *
     * @param settings the certificate management settings being applied
     * @return the choice listener for the certificate configuration dialog
     */
    private ChoiceDialogListener getConfigCertificatesListener(final CertManagementDto settings) {
        // OK hides the dialog; when the run finished, all-nodes mode applies the update with true,
        // a single remote node applies it for that node's resolved address, and otherwise it
        // applies with false.
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    configureCertsDialog.hide();
                    if (readyToRestart) {
                        if (isAllNodesProcessing())
                            CommonCertManagement.applyCertificatesUpdate(eventBus,
                                    CertManagementMessages.INSTANCE.completeSuccessfullyRestartedNeeded(), true);
                        else if (CommonCertManagement.isRemoteNode(display))
                            CommonCertManagement.applyCertificatesUpdateForNode(eventBus,
                                    CertManagementMessages.INSTANCE.completeNodeSuccessfullyRestartedNeeded(
                                            settings.getNodeAddress()),
                                    CommonCertManagement.getNodeAddress(settings.getNodeAddress(), nodes));
                        else
                            CommonCertManagement.applyCertificatesUpdate(eventBus,
                                    CertManagementMessages.INSTANCE.completeSuccessfullyRestartedNeeded(), false);
                    }
                }
            }
        };
    }

    /**
     * Checks the the certificate management settings are valid
     *
     * @return true if the inputs are good
     */
    private boolean validateSettings() {
        boolean valid = true;
        // Validate the server parameters
        StringBuilder errorMessages = new StringBuilder();
        // An empty required field gives one "required" error and skips format checks; otherwise
        // every format error is collected, each followed by EOL, and reported together.
        if (missingRequiredInput() || missingFQDNRequiredInput()) {
            valid = false;
            display.reportError(AdminCoreMessages.INSTANCE.requiredFieldEmpty());
        } else {
            validateSmgrSettings(errorMessages);
            validateFQDNSettings(errorMessages);
            if (!errorMessages.toString().isEmpty()) {
                valid = false;
                display.reportError(errorMessages.toString());
            }
        }
        return valid;
    }

    private void validateSmgrSettings(StringBuilder errorMessages) {
        // The address must pass IP_HOST validation; the third argument is passed as false.
        if (!PropertyValidator.validate(ValidationType.IP_HOST, display.getSmgrAddress(), false)) {
            errorMessages.append(GeneralMessages.INSTANCE.errInvalidAddress(display.getSmgrAddress())).append(EOL);
        }
        // The port is text and must fall within 1 to SharedConstants.MAX_PORT as judged by
        // ClientUtils.isInRange, so for example "0" or "abc" is reported.
        if (!ClientUtils.isInRange(display.getSmgrPort(), 1, SharedConstants.MAX_PORT)) {
            errorMessages.append(CertManagementMessages.INSTANCE.errInvalidPort(display.getSmgrPort())).append(EOL);
        }
    }

    private void validateFQDNSettings(StringBuilder errorMessages) {
        if (!PropertyValidator.validate(ValidationType.IP_HOST, display.getFrontEndAddress(), false))
            errorMessages.append(GeneralMessages.INSTANCE.errInvalidAddress(display.getFrontEndAddress())).append(EOL);
        // The selected node is checked as a host only outside all-nodes mode, since in that mode
        // it holds the label text.
        if (!isAllNodesProcessing() && !PropertyValidator.validate(ValidationType.IP_HOST, display.getSelectedNodeAddress(), false))
            errorMessages.append(GeneralMessages.INSTANCE.errInvalidAddress(display.getSelectedNodeAddress())).append(EOL);
    }

    private boolean missingRequiredInput() {
        // The enrollment password must be present but has no format check.
        return ClientUtils.isStringNullOrEmpty(display.getSmgrAddress())
            || ClientUtils.isStringNullOrEmpty(display.getSmgrPort())
            || ClientUtils.isStringNullOrEmpty(display.getEnrollmentPassword());
    }

    private boolean missingFQDNRequiredInput() {
        // The selected node counts as required input, so nothing may be configured without a node
        // or the all-nodes choice.
        return ClientUtils.isStringNullOrEmpty(display.getFrontEndAddress()) ||
                ClientUtils.isStringNullOrEmpty(display.getSelectedNodeAddress());
    }
}
