/*
 * Drives the out-of-band management page. It loads the network interfaces and then the node's
 * stored settings from the server, fills the view, and on Save applies firewall rules before
 * storing the settings. setView must come before go, because the load callbacks and the handlers
 * wired in bind all write to the view. The last loaded settings act as the baseline:
 * getCurrentOOBProperties builds a DTO from the view, and both Save and okToleave compare it with
 * that baseline using equals. A successful save reloads the baseline, and Cancel restores the view
 * from it.
 */
package com.jaltatia.cas.oamp.client.oob;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.messages.OOBMessages;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.OOBPropertiesDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.logging.Logger;

public class OOBPresenter extends Presenter implements Reflection {

    private static final Logger LOGGER = Logger.getLogger(OOBPresenter.class.getName());

    private OOBDisplay display;
    private ChoiceDialog confirmSaveDialog;
    private ActionDialog applyingRulesDialog;

    /**
     * Created lazily on the first blocked navigation, then reused.
     */
    private OkToLeaveDialog confirm = null;

    private CasServiceAsync casService = GWT.create(CasService.class);
    /**
     * Baseline for change detection. It is null until the first load, and refreshPropertiesDisplay
     * replaces a null result with defaults.
     */
    private OOBPropertiesDto currentOOBPropertiesForThisNode;
    /**
     * Loaded before the properties. getCurrentOOBProperties looks up interface names in it, and
     * both view lists are filled from it.
     */
    private List<OOBNetworkInterface> OOBAvaliableInterfaces;

    /**
     * Starts the chain: interfaces first, then properties, then the view refresh.
     */
    public void go() {
        retrieveOOBInformation();
    }

    private void retrieveCurrentOOBProperties() {
        casService.getOOBProperties(new AdminAsyncCallback<>(new AsyncCallback<OOBPropertiesDto>() {
            @Override
            public void onFailure(Throwable caught) {
                LOGGER.warning("Failed to retrieve current OOB settings: " + caught.getMessage());
                showErrorMessage("Failed to retrieve current OOB settings: " + caught.getMessage());
            }

            @Override
            public void onSuccess(OOBPropertiesDto result) {
                LOGGER.info("Get Properties: " + result);
                // The result may be null; refreshPropertiesDisplay fills in defaults for that
                // case.
                currentOOBPropertiesForThisNode = result;
                refreshPropertiesDisplay();
            }
        }));
    }

    private void retrieveOOBInformation() {
        casService.getListOfInterfaces(new AdminAsyncCallback<>(new AsyncCallback<List<OOBNetworkInterface>>() {
            @Override
            public void onFailure(Throwable caught) {
                LOGGER.warning("Failed to retrieve list of network interfaces: " + caught.getMessage());
                showErrorMessage("Failed to retrieve list of network interfaces: " + caught.getMessage());
            }

            @Override
            public void onSuccess(List<OOBNetworkInterface> result) {
                LOGGER.info("Get Properties: " + result);
                OOBAvaliableInterfaces = result;
                // Properties are fetched only after the interfaces arrive, so the lists are filled
                // before their selections are set. A failure here stops the chain, and the
                // properties are not fetched.
                retrieveCurrentOOBProperties();
            }
        }));
    }

    private void refreshPropertiesDisplay() {
        // Both lists are filled from the same interfaces.
        display.setMainServiceInterfaces(OOBAvaliableInterfaces);
        display.setOamServiceInterfaces(OOBAvaliableInterfaces);
        if (currentOOBPropertiesForThisNode == null) {
            // Default is false with "all" for both interfaces. This also becomes the baseline, so
            // an untouched view counts as unchanged.
            currentOOBPropertiesForThisNode = new OOBPropertiesDto(false, "all", "all");
        }

        // Cancel and the leave dialog both come here, which discards edits by reapplying the
        // baseline to the view.
        populateSettings();
    }

    private void populateSettings() {
        display.setSelectedCustomService(currentOOBPropertiesForThisNode.getMainServicesInterface());
        display.setSelectedOAM(currentOOBPropertiesForThisNode.getOAMInterface());
        display.setBlockSSHFlag(currentOOBPropertiesForThisNode.isBlockSSH());
    }

    public void setView(Object view) {
        // The order matters. The presenter is attached, the view builds its widgets, editing is
        // allowed only for a security admin, and then bind wires handlers onto the widgets
        // initView created.
        display = (OOBDisplay) view;
        display.setPresenter(this);
        display.initView();
        display.allowToChange(MainAppController.isSecurityAdmin());
        bind();
    }

    /**
     * The presenter uses no event bus.
     */
    public void setEventBus(HandlerManager eventBus) {
    }

    /**
     * The presenter keeps no model.
     */
    public void setModel(Object model) {
    }

    public boolean disableWhenServerDown() {
        return false;
    }

    @Override
    public boolean okToleave() {
        // The view's selections are rebuilt as a DTO and compared with the baseline. Any
        // difference blocks navigation.
        OOBPropertiesDto newProperty = getCurrentOOBProperties();
        if (!newProperty.equals(currentOOBPropertiesForThisNode)) {
            if (confirm == null) {
                OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                    @Override
                    public void leaving() {
                        // discard any changes
                        refreshPropertiesDisplay();
                    }
                };
                confirm = new OkToLeaveDialog(listener);
            }
            // Takes the page's history token name and the current token.
            confirm.show("Out_of_Band_Management", History.getToken());
            return false; // don't leave if we have changes to save
        }
        return true;
    }

    private void showErrorMessage(String message) {
        // Each error opens a new centered dialog.
        ErrorDialog dialog = new ErrorDialog(message);
        dialog.center();
    }

    private void bind() {
        display.getSaveButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Nothing happens when the view matches the baseline.
                final OOBPropertiesDto newProperty = getCurrentOOBProperties();
                if (!newProperty.equals(currentOOBPropertiesForThisNode)) {
                    ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                        @SuppressWarnings("unchecked")
                        public void handleChoice(String choice) {
                            // The choice is compared with the localized yes label. Any other label
                            // just hides the dialog.
                            if (choice.equals(AdminCoreMessages.INSTANCE.yes())) {
                                // A new progress dialog is made for each confirmed save. Its OK
                                // button stays disabled until every outcome of the server calls
                                // below re-enables it.
                                applyingRulesDialog = new ActionDialog(getCollectLogsListener(), OOBMessages.INSTANCE.applySettingsTitle(), "", new String[]{AdminCoreMessages.INSTANCE.ok()});
                                applyingRulesDialog.ensureDebugId("collectLogsDialogBox");
                                applyingRulesDialog.setTextBoxHeight("150px");
                                applyingRulesDialog.setModal(false);
                                applyingRulesDialog.setGlassEnabled(true);
                                applyingRulesDialog.enableButtons(false);
                                applyingRulesDialog.show();
                                applyingRulesDialog.center();
                                applyingRulesDialog.appendText(OOBMessages.INSTANCE.applyingRules());
                                ProgressTimer collectLogsTimer = new ProgressTimer(applyingRulesDialog);
                                // Calling run directly writes the first progress line at once. The
                                // timer then reschedules itself every second until it is
                                // cancelled.
                                collectLogsTimer.run();

                                // Saving to the store is requested only after applying the
                                // firewall rules succeeds. A failed apply ends the chain with an
                                // error line.
                                casService.applyFirewallRules(newProperty, new AdminAsyncCallback<>(new AsyncCallback<String>() {
                                    @Override
                                    public void onFailure(Throwable caught) {
                                        // The timer is stopped before text is added, because the
                                        // next tick would otherwise overwrite the dialog's last
                                        // line.
                                        collectLogsTimer.cancel();
                                        applyingRulesDialog.appendText("Failed to apply new settings: " + caught.getLocalizedMessage());
                                        applyingRulesDialog.enableButtons(true);
                                    }

                                    @Override
                                    public void onSuccess(String resultOfFirewall) {
                                        collectLogsTimer.cancel();
                                        applyingRulesDialog.appendText(resultOfFirewall);
                                        casService.saveOOBProperties(newProperty, new AdminAsyncCallback<>(new AsyncCallback<Void>() {
                                            @Override
                                            public void onFailure(Throwable caught) {
                                                // The outcome is appended to the end of the last
                                                // line rather than added as a new line.
                                                addInfromationToLastLine(applyingRulesDialog, "Failed to save current OOB settings into DB: " + caught.getMessage());
                                                applyingRulesDialog.enableButtons(true);
                                            }

                                            @Override
                                            public void onSuccess(Void result) {
                                                addInfromationToLastLine(applyingRulesDialog, "Current OOB settings saved into DB successfully.");
                                                applyingRulesDialog.enableButtons(true);
                                                // Reloading makes the baseline match what was just
                                                // saved, so Save and okToleave see no change.
                                                retrieveCurrentOOBProperties();
                                            }
                                        }));
                                    }
                                }));
                            } else {
                                confirmSaveDialog.hide();
                            }
                        }
                    };
                    confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(), OOBMessages.INSTANCE.confirmOOBChange(), new String[]{AdminCoreMessages.INSTANCE.yes(), AdminCoreMessages.INSTANCE.no()});
                    confirmSaveDialog.setGlassEnabled(true);
                    confirmSaveDialog.center();

                }

            }
        });

        display.getCancelButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Discards edits by restoring the view from the baseline.
                returnDefault();
            }
        });

        display.getOAMServiceListElement().addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // The SSH option is enabled only when OAM is a specific interface, differs from
                // the main-service choice, and either main is not "all" or the main list lacks
                // that interface. Example: OAM eth1 with main eth0 enables it, while OAM eth1 with
                // main "all" and eth1 in the main list clears the flag and disables it.
                if (!display.getSelectedOAMInterface().equals("all") && !display.getSelectedOAMInterface().equals(display.getSelectedMainServiceInterface())
                        && (!display.getSelectedMainServiceInterface().equals("all") || !display.mainServiceInterfacesContainsOAMInterface(display.getSelectedOAMInterface()))) {
                    display.enableSSHOption();
                } else {
                    display.setBlockSSHFlag(false);
                    display.disableSSHOption();
                }
            }
        });
    }

    private ChoiceDialogListener getCollectLogsListener() {
        return new ChoiceDialogListener() {
            public void handleChoice(String choice) {
                // OK only closes the progress dialog, which becomes clickable once the server
                // calls finish.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    applyingRulesDialog.hide();
                }
            }
        };
    }

    /**
     * Reads only the view and the loaded interface list, never the baseline, so the result can be
     * compared with it.
     */
    private OOBPropertiesDto getCurrentOOBProperties() {
        OOBPropertiesDto newDto = new OOBPropertiesDto();
        newDto.setBlockSSH(display.isSSHBlock());
        // The selected text is matched by substring; if several interface names occur in it, the
        // longest name wins, and if none match, the field stays unset.
        if (display.getSelectedMainServiceInterface().equals("all")) {
            newDto.setMainServicesInterface("all");
        } else {
            // Example: selected text containing "eth0.100" matches both eth0 (4 characters) and
            // eth0.100 (8 characters), and eth0.100 is kept because it is longer.
            for (OOBNetworkInterface i : OOBAvaliableInterfaces) {
                if (display.getSelectedMainServiceInterface().contains(i.getInter())
                        && (newDto.getMainServicesInterface() == null || i.getInter().length() > newDto.getMainServicesInterface().length()))
                    newDto.setMainServicesInterface(i.getInter());
            }
        }

        if (display.getSelectedOAMInterface().equals("all")) {
            newDto.setOAMInterface("all");
        } else {
            // The OAM interface uses the same longest-contained-name matching as the main-service
            // interface.
            for (OOBNetworkInterface i : OOBAvaliableInterfaces) {
                if (display.getSelectedOAMInterface().contains(i.getInter())
                        && (newDto.getOAMInterface() == null || i.getInter().length() > newDto.getOAMInterface().length()))
                    newDto.setOAMInterface(i.getInter());
            }
        }

        return newDto;
    }

    private void returnDefault() {
        // Same path as the leave dialog's discard: reapply the stored settings.
        refreshPropertiesDisplay();
    }

    /**
     * The first tick captures the dialog's last line. Each tick then rewrites it as that line plus
     * " in progress (n secs)", where n counts up from 0.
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
            if (lastLine == null) {
                lastLine = actionDialog.getLastLine();
            }
            actionDialog.replaceLastLine(lastLine + " in progress (" + counter++ + " secs)");

            // Reschedules itself every 1000 ms, so only cancel stops it.
            schedule(1000);
        }
    }

    private void addInfromationToLastLine(ActionDialog actionDialog, String newLine) {
        String lastLine = actionDialog.getLastLine();
        // The text is joined with no separator, so callers must include any spacing they need.
        actionDialog.replaceLastLine(lastLine + newLine);
    }
    
}
