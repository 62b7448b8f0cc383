/*
 * Edits the precedence order of LDAP directory sources. A fetch stores the server's settings in
 * settingsListForProvenance and pushes them to the display. Saving takes the table's visible rows
 * and checks that every provenance is unique, numeric and within 1..10. After OK in a warning
 * dialog it sends the rows to the server. On success it refreshes the view, passes the matching
 * row to the registered parent presenter and closes the dialog box. Reset always asks for
 * confirmation; cancel asks only when the display reports changes.
 */
package com.jaltatia.cas.oamp.client.precedence;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryPresenter;
import com.jaltatia.cas.oamp.client.messages.PrecedenceOrderMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.LdapService;
import com.jaltatia.cas.oamp.client.requests.LdapServiceAsync;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PrecedenceOrderPresenter extends Presenter implements Reflection
{
    private PrecedenceOrderDisplay display;
    /**
     * Shared by the save, cancel and reset flows: each listener hides whichever warning is stored
     * here, and each new dialog replaces it.
     */
    private ChoiceDialog confirmDialog = null;
    private LdapServiceAsync ldap;
    /**
     * Holds the fetched server list, or after validation a copy of the table's visible rows. A
     * save sends whatever this holds.
     */
    private List<LdapSettingsDto> settingsListForProvenance;
    /**
     * When both parents are set, updateParentProvenance uses the primary one.
     */
    private LdapConfigPresenter parentPrimaryPresenter;
    /**
     * The row the parent presenter edits; saved rows are matched to it by directory name, address
     * and base context DN.
     */
    private LdapSettingsDto settings;
    private LdapConfigSecondaryPresenter parentSecondaryPresenter;

    public PrecedenceOrderPresenter()
    {
        // GWT.create builds the asynchronous RPC proxy for LdapService.
        ldap = GWT.create(LdapService.class);
    }

    public PrecedenceOrderPresenter(CasRequestFactory requestFactory)
    {
        ldap = requestFactory.getLdapService();
    }

    @Override
    public void go()
    {
        getSourcePrecedenceOrder();
    }

    @Override
    public void setView(Object view)
    {
        // The fetch started in init is asynchronous, so initView builds the widgets before the
        // data arrives; updateView is called later from onSuccess.
        display = (PrecedenceOrderDisplay) view;
        display.setPresenter(this);
        init();
    }

    private void init()
    {
        getSourcePrecedenceOrder();
        display.initView();
    }

    @Override
    public void setEventBus(HandlerManager eventBus)
    {
    }

    @Override
    public void setModel(Object model)
    {
    }

    public void saveButtonClicked(CellTable<LdapSettingsDto> cellTable, DialogBox dialogBox)
    {
        if (validateProvenance(cellTable))
        {
            confirmSaveDialog(dialogBox);
        }
    }

    /**
     * Stops at the first bad row, so at most one message is shown. Checks run in order: duplicate,
     * then not a number, then range. For rows "3","3" the second row reports a duplicate. For
     * "3","x" the second row fails the number check. For "3","11" the second row fails the range
     * check.
     */
    private boolean validateProvenance(CellTable<LdapSettingsDto> cellTable)
    {

        boolean valid = true;
        StringBuilder errorMessages = new StringBuilder();
        Set<String> provenanceSet = new HashSet<String>();
        // Only the rows currently visible in the table are checked and later saved. This list
        // replaces the working list even when validation fails.
        settingsListForProvenance = new LinkedList<LdapSettingsDto>(cellTable.getVisibleItems());
        for (LdapSettingsDto list : settingsListForProvenance)
        {
            // HashSet.add returns false for a value already seen; a null provenance is accepted
            // here and fails the parse check below.
            if (!provenanceSet.add(list.getSelectedDirProvenance()))
            {
                errorMessages.append(PrecedenceOrderMessages.INSTANCE.multipleSourcesSameProvenanceMsg());
                valid = false;
                break;
            }
            if (!validateProvenanceValue(list.getSelectedDirProvenance()))
            {
                errorMessages.append(PrecedenceOrderMessages.INSTANCE.invalidProvenanceValueMsgOne());
                valid = false;
                break;
            }
            // The parse cannot throw here because validateProvenanceValue just succeeded on the
            // same string. The bounds are judged by ClientUtils.isInRange.
            if (!ClientUtils.isInRange(Integer.parseInt(list.getSelectedDirProvenance()), 1, 10))
            {
                errorMessages.append(PrecedenceOrderMessages.INSTANCE.invalidProvenanceValueMsgTwo());
                valid = false;
                break;
            }
        }
        if (!errorMessages.toString().isEmpty())
        {
            display.reportInvalidServerValues(errorMessages.toString());
        }
        return valid;
    }

    private boolean validateProvenanceValue(String selectedDirProvenance)
    {
        try
        {
            // A null or non-numeric string makes parseInt throw NumberFormatException, which
            // yields false.
            Integer.parseInt(selectedDirProvenance);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    private void confirmSaveDialog(final DialogBox dialogBox)
    {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener()
        {

            @Override
            public void handleChoice(String choice)
            {
                // The choice is the label of the clicked button; only the OK label saves, and any
                // other choice just closes the warning.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok()))
                {
                    saveSourcePrecedence(dialogBox);
                }
                confirmDialog.hide();
            }
        };

        StringBuilder confirmationDialogTextBuilder = new StringBuilder();
        confirmationDialogTextBuilder.append(PrecedenceOrderMessages.INSTANCE.precedenceOrderWarningMsg());
        confirmationDialogTextBuilder.append(PrecedenceOrderMessages.INSTANCE.precedenceOrderUpdateMsg());
        confirmDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(),
            confirmationDialogTextBuilder.toString(), new String[] { AdminCoreMessages.INSTANCE.ok(),
                    AdminCoreMessages.INSTANCE.cancel() });

        confirmDialog.setGlassEnabled(true);
        confirmDialog.center();
    }

    private void saveSourcePrecedence(final DialogBox dialogBox)
    {
        // On failure the error is shown and the dialog box stays open. On success the saved list
        // refreshes the view and reaches the parent before the box closes.
        ldap.saveSourcePrecedence(settingsListForProvenance, new AdminAsyncCallback(new AsyncCallback<String>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                display.showError(caught.getMessage());
            }

            @Override
            public void onSuccess(String success)
            {
                refreshView(settingsListForProvenance);
                updateParentProvenance(settingsListForProvenance);
                dialogBox.hide();
            }
        }));
    }

    protected void updateParentProvenance(List<LdapSettingsDto> settingsListForProvenance)
    {
        for (LdapSettingsDto ldapSettings : settingsListForProvenance)
        {
            // Only the first row matching all three fields is passed to the parent.
            if ((ldapSettings.getSelectedDirName().equals(settings.getSelectedDirName()))
                    && (ldapSettings.getAddress().equals(settings.getAddress()))
                    && (ldapSettings.getBaseCtxDN().equals(settings.getBaseCtxDN())))
            {
                if (parentPrimaryPresenter != null)
                {
                    parentPrimaryPresenter.updateProvenance(ldapSettings);
                }
                else
                {
                    parentSecondaryPresenter.updateProvenance(ldapSettings);
                }
                break;
            }
        }

    }

    public void cancelButtonClicked(final DialogBox dialogBox)
    {
        // Without changes the box closes at once; with changes, OK closes it and discards the
        // edits without saving.
        if (display.isProvenanceChanged())
        {
            ChoiceDialogListener choiceListener = new ChoiceDialogListener()
            {

                @Override
                public void handleChoice(String choice)
                {
                    if (choice.equals(AdminCoreMessages.INSTANCE.ok()))
                    {
                        dialogBox.hide();
                    }
                    confirmDialog.hide();
                }
            };

            StringBuilder confirmationDialogTextBuilder = new StringBuilder();
            confirmationDialogTextBuilder.append(PrecedenceOrderMessages.INSTANCE.precedenceOrderResetWarning());
            confirmationDialogTextBuilder.append("\n\n");
            confirmationDialogTextBuilder.append(PrecedenceOrderMessages.INSTANCE.precedenceOrderUpdateMsg());
            confirmationDialogTextBuilder.append("\n\n");
            confirmDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(),
                confirmationDialogTextBuilder.toString(), new String[] { AdminCoreMessages.INSTANCE.ok(),
                        AdminCoreMessages.INSTANCE.cancel() });

            confirmDialog.setGlassEnabled(true);
            confirmDialog.center();
        }
        else
        {
            dialogBox.hide();
        }
    }

    public void getSourcePrecedenceOrder()
    {
        ldap.getAllServerConfiguration(new AdminAsyncCallback(new AsyncCallback<List<LdapSettingsDto>>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                // On failure the working list and the view keep their previous contents.
                new ErrorDialog("Failed to retrieve provenance data from the server: " + caught.getMessage()).show();
            }

            @Override
            public void onSuccess(List<LdapSettingsDto> ldapProp)
            {
                // The fetched list becomes the working list that a later validation replaces.
                settingsListForProvenance = ldapProp;
                refreshView(ldapProp);
            }

        }));
    }

    private void refreshView(List<LdapSettingsDto> ldapProp)
    {
        display.updateView(ldapProp);
    }

    public void resetButtonClicked()
    {

        ChoiceDialogListener choiceListener = new ChoiceDialogListener()
        {

            @Override
            public void handleChoice(String choice)
            {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok()))
                {
                    getSourcePrecedenceOrder();
                }
                confirmDialog.hide();
                // Runs for either choice, so the changed flag is cleared even when the user
                // cancels the reset.
                display.setProvenanceChanged(false);
            }
        };

        StringBuilder confirmationDialogTextBuilder = new StringBuilder();
        confirmationDialogTextBuilder.append(PrecedenceOrderMessages.INSTANCE.precedenceOrderResetWarning());
        confirmationDialogTextBuilder.append("\n\n");
        confirmDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(),
            confirmationDialogTextBuilder.toString(), new String[] { AdminCoreMessages.INSTANCE.ok(),
                    AdminCoreMessages.INSTANCE.cancel() });

        confirmDialog.setGlassEnabled(true);
        confirmDialog.center();

    }

    /**
     * Both parent setters overwrite settings, so the last one called decides which row is matched
     * after a save.
     */
    public void setParentSecondaryPresenter(LdapConfigSecondaryPresenter ldapConfigSecondaryPresenter,
            LdapSettingsDto settings)
    {
        parentSecondaryPresenter = ldapConfigSecondaryPresenter;
        this.settings = settings;

    }

    public void setParentPrimaryPresenter(LdapConfigPresenter ldapConfigPresenter, LdapSettingsDto settings)
    {
        parentPrimaryPresenter = ldapConfigPresenter;
        this.settings = settings;
    }
}
