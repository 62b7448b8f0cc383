/*
 * Presenter for a dialog that edits a directory's additional LDAP base context DNs. setView binds
 * and initializes the view, setAdditionalSettings supplies the settings DTO and the parent
 * presenters, and go fills the view from those settings. Saving first strips rows with a blank DN
 * and checks the entries against the primary base context and against each other. After the user
 * confirms, the list goes to the LDAP service when the directory has an id, or into a local model
 * when it does not. Deleting confirms one entry and then calls the service. After a successful
 * server call or a local store, the dialog closes and the parent presenter reloads.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryPresenter;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.LdapService;
import com.jaltatia.cas.oamp.client.requests.LdapServiceAsync;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AdditionalBaseContextsPresenter extends Presenter implements Reflection {
    private AdditionalBaseContextsDisplay display;
    private LdapServiceAsync ldapService;
    private HandlerManager eventBus;
    /**
     * An empty DTO until setAdditionalSettings replaces it. Its dir id chooses between a server
     * save and a local store, and its base context DN drives validation.
     */
    private LdapSettingsDto ldapSettingsDto = new LdapSettingsDto();
    /**
     * reloadParentPresenter uses this presenter when it is non-null and the secondary one
     * otherwise, so one of the two must be set before any save, cancel-free local store or delete
     * completes.
     */
    private LdapConfigPresenter ldapConfigPresenter;
    private LdapConfigSecondaryPresenter ldapConfigSecondaryPresenter;
    /**
     * Holds the confirmation dialog shown most recently. Each listener hides the dialog through
     * this field after handling the choice, so opening a new confirmation replaces the reference.
     */
    private ChoiceDialog confirmDialog = null;
    /**
     * Receives the edited list when the directory has no dir id. Only the four-argument
     * setAdditionalSettings sets it; otherwise a local store writes nothing and only closes the
     * dialog.
     */
    private LdapSettingsDto ldapSettingsModel;

    public AdditionalBaseContextsPresenter() {
        // Builds the RPC proxy through GWT deferred binding rather than taking it from a request
        // factory.
        ldapService = GWT.create(LdapService.class);
    }

    /**
     * Creates the presenter with the LDAP service of the given request factory.
     *
     * @param requestFactory
     */
    public AdditionalBaseContextsPresenter(CasRequestFactory requestFactory) {
        ldapService = requestFactory.getLdapService();
    }

    @Override
    public void go() {
        refreshViewFromSettings();
    }

    public void setView(Object view) {
        // The cast throws ClassCastException for a view that does not implement
        // AdditionalBaseContextsDisplay. The view must be set before go(), because go() writes
        // into display.
        this.display = (AdditionalBaseContextsDisplay) view;

        display.setPresenter(this);
        init();
    }

    private void init() {
        display.initView();

    }

    private void refreshViewFromSettings() {
        display.setAdditionalBaseContextDN(ldapSettingsDto.getAdditionalBaseContexts());
    }

    public void setEventBus(HandlerManager eventBus) {
        this.eventBus = eventBus;
    }

    public void setModel(Object model) {
        // no model to be used by this presenter
    }

    /**
     * This overload leaves ldapSettingsModel as it was, so entries for a directory without a dir
     * id are not stored anywhere.
     */
    public void setAdditionalSettings(LdapConfigPresenter ldapConfigPresenter, LdapConfigSecondaryPresenter ldapConfigSecPresenter, LdapSettingsDto ldapSettingsDto) {
        this.ldapSettingsDto = ldapSettingsDto;
        this.ldapConfigPresenter= ldapConfigPresenter;
        this.ldapConfigSecondaryPresenter = ldapConfigSecPresenter;
    }

    public void setAdditionalSettings(LdapConfigPresenter ldapConfigPresenter, LdapConfigSecondaryPresenter ldapConfigSecPresenter, LdapSettingsDto ldapSettingsDto,
            LdapSettingsDto ldapSettingModel) {
        this.ldapSettingsDto = ldapSettingsDto;
        this.ldapConfigPresenter= ldapConfigPresenter;
        this.ldapConfigSecondaryPresenter = ldapConfigSecPresenter;
        this.ldapSettingsModel = ldapSettingModel;
    }

    private void removeSelectedBaseContextDN(final AdditionalBaseContextsDto selectedBaseContextDN, final DialogBox dialogBox) {
        // The busy indicator is switched on before the RPC and off in both callback branches. On
        // success the code raises a restart notice, moves history to the LDAP configuration token,
        // closes the editor dialog and reloads the parent presenter. eventBus must already be set,
        // or this line fails.
        eventBus.fireEvent(new BusyEvent(true));
        ldapService.deleteAdditionalBaseContextConfig(selectedBaseContextDN, new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
            /**
             * {@inheritDoc}
             */
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                display.showError(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.deleteError() + caught.getMessage());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onSuccess(Void result) {
                eventBus.fireEvent(new BusyEvent(false));
                eventBus.fireEvent(new RestartEvent(false, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));
                History.newItem("LDAP_Configuration");
                dialogBox.hide();
                reloadParentPresenter();
            }
        }));
    }

    /**
     * Asks for confirmation and then removes the selected additional Base
     * Context DN from the server
     *
     * @param selectedBaseContextDN
     *            The additional Base Context DN to be deleted.
     * @param dialogBox
     *            dialog box
     */
    private void confirmDeleteDialog(final AdditionalBaseContextsDto selectedBaseContextDN, final DialogBox dialogBox) {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            /**
             * {@inheritDoc}
             */
            public void handleChoice(String choice) {
                // The choice is matched by its displayed label text. Any other choice, cancel
                // included, only closes the confirmation.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    removeSelectedBaseContextDN(selectedBaseContextDN, dialogBox);
                }
                confirmDialog.hide();
            }
        };

        // The message names the DN to be deleted and puts the restart notice on a second line.
        final String confirmationDialogText = LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.deleteSelectedConfigMsg(selectedBaseContextDN.getBaseContextDn()) + "\n"
                + LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.restartMsg();
        confirmDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), confirmationDialogText, new String[] {
                AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()});
        confirmDialog.setGlassEnabled(true);
        confirmDialog.center();
    }

    /**
     * Button handler for Remove button
     */
    public void removeButtonClicked(final AdditionalBaseContextsDto selectedBaseContextDN, final DialogBox dialogBox) {
        confirmDeleteDialog(selectedBaseContextDN, dialogBox);
    }

    private void saveAdditionalBaseContextConfig(final List<AdditionalBaseContextsDto> additionalBaseContextConfigList, final DialogBox dialogBox) {
        eventBus.fireEvent(new BusyEvent(true));

        // The whole list is sent in one call, keyed by the dir id of ldapSettingsDto. Success and
        // failure follow the same busy, restart and reload sequence as deletion.
        ldapService.saveAdditionalBaseContextConfig(ldapSettingsDto.getDirId(), additionalBaseContextConfigList, new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
            /**
             * {@inheritDoc}
             */
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                display.showError(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.saveError() + caught.getMessage());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onSuccess(Void result) {
                eventBus.fireEvent(new BusyEvent(false));
                eventBus.fireEvent(new RestartEvent(false, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));
                History.newItem("LDAP_Configuration");
                dialogBox.hide();
                reloadParentPresenter();

            }
        }));
    }

    public void cancelButtonClicked(DialogBox dialogBox) {
        // Edits are thrown away by reloading the view from the unchanged ldapSettingsDto before
        // the dialog is hidden.
        refreshViewFromSettings();
        dialogBox.hide();
    }

    private void reloadParentPresenter() {
        if (ldapConfigPresenter != null) {
            ldapConfigPresenter.go();
        } else {
            ldapConfigSecondaryPresenter.go();
        }
    }

    /**
     * Button handler for save button
     */
    public void saveButtonClicked(List<AdditionalBaseContextsDto> additionalBaseContextConfigList, final DialogBox dialogBox) {
        // Blank rows are removed from the caller's list in place. A list made only of blank rows
        // therefore counts as empty and gets the "no changes made" notice. An unchanged view gets
        // the same notice even when rows remain.
        removeEmptyRows(additionalBaseContextConfigList);
        if (additionalBaseContextConfigList.isEmpty() || !display.isChanged()) {
            new InfoDialogBox(AdminCoreMessages.INSTANCE.save(), AdminCoreMessages.INSTANCE.noChangesMade()).center();
        } else if (validateConfiguration(additionalBaseContextConfigList)) {
            confirmServerSaveDialog(additionalBaseContextConfigList, dialogBox);
        }
    }

    private void confirmServerSaveDialog(final List<AdditionalBaseContextsDto> additionalBaseContextConfigList, final DialogBox dialogBox) {

        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            /**
             * {@inheritDoc}
             */
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    // With no dir id, nothing goes to the server. The list is put into
                    // ldapSettingsModel, and the dialog closes with no busy state and no restart
                    // event.
                    if (ldapSettingsDto.getDirId() != null) {
                        saveAdditionalBaseContextConfig(additionalBaseContextConfigList, dialogBox);
                    } else {
                        if (ldapSettingsModel != null) {
                            ldapSettingsModel.setAdditionalBaseContexts(additionalBaseContextConfigList);
                        }
                        dialogBox.hide();
                        reloadParentPresenter();
                    }
                }
                confirmDialog.hide();
            }
        };



        String confirmationDialogText = LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.addConfigMsg() + "\n" + LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.restartMsg();

        confirmDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), confirmationDialogText, new String[] {
                AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()});
        confirmDialog.setGlassEnabled(true);
        confirmDialog.center();

    }

    /**
     * Remove empty rows of additional base context configuration table
     */
    private void removeEmptyRows(List<AdditionalBaseContextsDto> additionalBaseContextConfigList) {
        // Matches are gathered first and removed afterwards, because removing while iterating with
        // for-each would throw ConcurrentModificationException.
        List<AdditionalBaseContextsDto> toBeRemoved = new ArrayList<AdditionalBaseContextsDto>();
        for (AdditionalBaseContextsDto dto : additionalBaseContextConfigList) {
            if (ClientUtils.isStringNullOrEmpty(dto.getBaseContextDn())) {
                toBeRemoved.add(dto);
            }
        }
        additionalBaseContextConfigList.removeAll(toBeRemoved);
    }

    private boolean validateConfiguration(List<AdditionalBaseContextsDto> additionalBaseContextConfigList) {
        StringBuilder errorMessages = new StringBuilder();
        HashSet<String> baseContextSet = new HashSet<String>();
        // The checks in this loop run only when the primary base context DN is non-empty.
        // Otherwise domain syntax and duplicates among entries go unchecked here. For each entry
        // the rules are tried in order, and the loop stops at the first failure.
        if (!ClientUtils.isStringNullOrEmpty(ldapSettingsDto.getBaseCtxDN())) {
            //check for duplicate base context and domain settings
            for (AdditionalBaseContextsDto dto : additionalBaseContextConfigList) {
                // The equality test comes first because a DN equal to the primary would also pass
                // the suffix test below. For example, primary "dc=corp,dc=com" against entry
                // "DC=Corp,DC=com" gives dnSameAsPrimaryDNMsg.
                if (dto.getBaseContextDn().toLowerCase().equalsIgnoreCase(ldapSettingsDto.getBaseCtxDN().toLowerCase())) {
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.dnSameAsPrimaryDNMsg(ldapSettingsDto.getBaseCtxDN())).append("\n");
                    break;
                } else if (!baseContextSet.add(dto.getBaseContextDn().toLowerCase())) {
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.duplicateBaseContextMsg()).append("\n");
                    break;
                } else if (dto.getBaseContextDn().toLowerCase().endsWith(ldapSettingsDto.getBaseCtxDN().toLowerCase())) {
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.primaryDNisParentMsg(dto.getBaseContextDn(), ldapSettingsDto.getBaseCtxDN())).append("\n");
                    break;
                } else if (!ClientUtils.isValidDomainSyntax(dto.getDomain())) {
                    errorMessages.append("Domain " + dto.getDomain() + " is invalid ").append("\n");
                    break;
                }
            }
        }
        // Checks between entries run only when every per-entry check passed, so at most one
        // category of errors is ever shown.
        if (errorMessages.toString().isEmpty()) {
            checkForSubDomains(additionalBaseContextConfigList, errorMessages);
        } else {
            display.showError(errorMessages.toString());
        }
        // Validation succeeds only if neither stage appended any text.
        return errorMessages.toString().isEmpty() ? true : false;
    }

    private void checkForSubDomains(List<AdditionalBaseContextsDto> additionalBaseContextConfigList, StringBuilder errorMessages) {
        // Compares each pair with i < j in both directions. The inner break stops at the first
        // related j for a given i, but the outer loop goes on, so several messages can build up
        // and be shown together. With ["dc=corp,dc=com", "ou=a,dc=corp,dc=com"], i=0 and j=1 give
        // parentDnAlreadyExistsMsg; the reverse order gives addingParentDnMsg.
        for (int i = 0; i < additionalBaseContextConfigList.size() - 1; i++) {
            String firstBaseDN = additionalBaseContextConfigList.get(i).getBaseContextDn();
            for (int j = i + 1; j < additionalBaseContextConfigList.size(); j++) {
                String baseDN = additionalBaseContextConfigList.get(j).getBaseContextDn();
                if (baseDN.toLowerCase().endsWith(firstBaseDN.toLowerCase())) {
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.parentDnAlreadyExistsMsg()).append("\n");
                    break;
                } else if (firstBaseDN.toLowerCase().endsWith(baseDN.toLowerCase())) {
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.addingParentDnMsg(baseDN, firstBaseDN)).append("\n");
                    break;
                }
            }
        }
        // Shows only what was appended here, because the caller calls this method only while the
        // buffer is still empty.
        if (!errorMessages.toString().isEmpty()) {
            display.showError(errorMessages.toString());
        }
    }

    protected LdapSettingsDto getLdapSettingsDto() {
        // Returns the live settings object held by this presenter, the same instance passed to
        // setAdditionalSettings or the default one.
        return ldapSettingsDto;
    }
}
