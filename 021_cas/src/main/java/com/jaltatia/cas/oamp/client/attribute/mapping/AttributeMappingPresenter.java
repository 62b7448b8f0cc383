/*
 * Loads one directory's attribute mappings from the server, shows them in the view, validates and
 * saves the user's edits, and guards navigation while edits are unsaved. A directory selection
 * event stores the directory id and name and starts the fetch. The reply becomes the model, and
 * refreshViewFromModel pushes it into the view. Saving runs validation, then a confirmation
 * dialog, then the server call, after which the app is told a restart is needed and returns to the
 * LDAP configuration page. setView and setEventBus must both be called before events arrive, since
 * the handlers use display and eventBus.
 */
package com.jaltatia.cas.oamp.client.attribute.mapping;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.event.DirectorySelectionEvent;
import com.jaltatia.cas.oamp.client.event.DirectorySelectionEventHandler;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.AttributeMappingModel;
import com.jaltatia.cas.oamp.common.dto.LdapAttributeMapping;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Presentation class for mapping application fields to directory fields.
 */
public class AttributeMappingPresenter extends Presenter implements Reflection, DirectorySelectionEventHandler {
    private static final Logger LOGGER = Logger
            .getLogger(AttributeMappingPresenter.class.getName());

    private AttributeMappingDisplay display;
    private HandlerManager eventBus;
    private AttributeMappingModel model;
    /**
     * Service used for both the fetch and the save.
     */
    private CasServiceAsync as;
    /**
     * Built anew for each save confirmation; the dialog's listener hides it through this field.
     */
    private ChoiceDialog confirmSaveDialog = null;
    /**
     * Created on the first unsaved-leave check and reused afterwards.
     */
    private OkToLeaveDialog confirm;
    private OkToLeaveDialogListener listener;

    private static final String EMAIL_ADDRESS = "EmailAddress";
    private static final String NATIVE_FIRST_NAME = "NativeGivenname";
    private static final String NATIVE_SURNAME = "NativeSurname";
    /**
     * Prefix marking mandatory application fields in the table; the view styles any name
     * containing the asterisk, and the prefix is removed again before saving.
     */
    private static final String MANDATORY_FIELD = "* ";
    /**
     * Field name excluded from the email rule even though it contains EmailAddress.
     */
    private static final String EMAIL_ADDRESS1 = "EmailAddress-1";
    
    /**
     * Set by the directory selection event and reused by reset and save.
     */
    private String dirId;
    private String dirName;
    
    /**
     * Instantiates a new attribute mapping presenter.
     */
    public AttributeMappingPresenter() {
        as = GWT.create(CasService.class);
        // The model stays empty until the first fetch replaces it.
        model = new AttributeMappingModel();
    }

    /**
     * Instantiates a new attribute mapping presenter.
     * 
     * @param requestFactory
     *            the request factory
     */
    public AttributeMappingPresenter(CasRequestFactory requestFactory) {
        as = requestFactory.getCasService();
        model = new AttributeMappingModel();
    }

    @Override
    public void go() {
        // String.valueOf turns a missing cache entry into "null", and parseBoolean accepts only
        // "true" in any letter case, so any other value sends the user to the LDAP configuration
        // page.
        if (!(Boolean.parseBoolean(String.valueOf(MainAppController.getCache()
                .getObject("LDAP"))))) {
            History.newItem("LDAP_Configuration");
        }
    }

    /**
     * Order matters here: the view gets its presenter and option list before initView binds the
     * widgets.
     */
    public void setView(Object view) {
        this.display = (AttributeMappingDisplay) view;
        display.setPresenter(this);
        display.setDefaultDirectoryFieldsList(model.getDefaultDirectoryFields());
        init();
    }

    private void init() {
        display.initView();
    }

    public void setEventBus(HandlerManager bus) {
        this.eventBus = bus;
        // Registers for directory selection, the event that triggers loading.
        eventBus.addHandler(DirectorySelectionEvent.TYPE, this);
    }

    public void setModel(Object newModel) {
        this.model = (AttributeMappingModel) newModel;
    }

    private void retrievePropertiesFromServer(String dirId, String dirName) {
        AsyncCallback<AttributeMappingModel> callback = new AsyncCallback<AttributeMappingModel>() {
            @Override
            public void onFailure(Throwable caught) {

            }

            @Override
            public void onSuccess(AttributeMappingModel ldapAttrs) {
                // Mandatory names are prefixed before the model is replaced, so the refresh shows
                // and styles them.
                updateMandatoryFields(ldapAttrs);
                model = ldapAttrs;
                refreshViewFromModel();
            }
        };
        AsyncCallback<AttributeMappingModel> dedicatedCallback = new AdminAsyncCallback<AttributeMappingModel>(callback);

        as.getAttributeMappings(dirId,dirName, dedicatedCallback);
    }
    
    private void updateMandatoryFields(AttributeMappingModel ldapAttrsModel){        
        // Example: "EmailAddress" becomes "* EmailAddress", while "EmailAddress-1" is left alone.
        for (LdapAttributeMapping attributeMapping : ldapAttrsModel.getAttributeMappings()) {           
            if (isMandatory(attributeMapping)) {
                attributeMapping
                        .setApplicationField(MANDATORY_FIELD
                                + attributeMapping.getApplicationField());
            }            
        }            
    }
    
    private boolean isMandatory(LdapAttributeMapping attributeMapping) {
        String fieldName = attributeMapping.getApplicationField();
        // && binds tighter than ||, so this reads (contains EmailAddress and is not
        // EmailAddress-1) or contains either native name. Only the exclusion ignores letter case:
        // "emailaddress" is not mandatory, but "EmailAddress-2" is. A name already prefixed with
        // "* " still matches, which validation relies on.
        return (fieldName.contains(EMAIL_ADDRESS)
                && !fieldName.equalsIgnoreCase(EMAIL_ADDRESS1)
                || fieldName.contains(NATIVE_FIRST_NAME) || fieldName
                .contains(NATIVE_SURNAME));
    }

    private void refreshViewFromModel() {
        String directoryType = model.getDirectoryName();
        // The server name box shows the directory name from the model.
        display.setServerName(directoryType);
        display.setDirectoryName(model.getDirectoryName());

        // Set the default directory fields list
        display.setDefaultDirectoryFieldsList(model.getDefaultDirectoryFields());

        // sort and get the attribute mappings
        Collections.sort(model.getAttributeMappings());
        // updatedSelectionOption runs after the rows are set and builds the columns on the first
        // load; clearing the changed flag comes last, so a fresh refresh counts as unedited.
        display.setAttributeMappingList(model.getAttributeMappings());
        display.updatedSelectionOption(model.getDefaultDirectoryFields());
        display.setMappingChanged(false);
    }

    public void saveAttributeMappingsClicked() {
        // When validation fails, nothing is sent and no confirmation appears; the view reports the
        // missing fields instead.
        if (validateLdapAttributes()) {
            confirmServerSaveDialog();
        }
    }

    private void saveAttributeMappings() {
        // Cleared before the request so that leaving the page during or after the save is not
        // blocked by the unsaved-changes dialog.
        display.setMappingChanged(false);
        // Tell the main app that we are busy
        eventBus.fireEvent(new BusyEvent(true));
        AsyncCallback<String> callback = new AsyncCallback<String>() {

            @Override
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                // The busy state is cleared on both outcomes; a null message makes the view show
                // its general server-error text.
                display.showError(caught.getMessage());
            }

            @Override
            public void onSuccess(String success) {
                // Tell the main app that we are not busy
                eventBus.fireEvent(new BusyEvent(false));
                // Tell the main app that the mappings were saved and a
                // restart is needed
                eventBus.fireEvent(new RestartEvent(false, true,
                        LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));

                History.newItem("LDAP_Configuration");
            }
        };
        // Strips the labels on the live row objects, so the second getAttributeMappingList call
        // below sends the cleaned values.
        removeMandatoryLabel(display.getAttributeMappingList());
        AsyncCallback<String> dedicatedCallback = new AdminAsyncCallback<String>(callback);

        as.saveAttributeMappings(display.getAttributeMappingList(),dirId,dirName, dedicatedCallback);
    }
    
    private void removeMandatoryLabel( List<LdapAttributeMapping> attributeMappingList){
        for (LdapAttributeMapping mapping : attributeMappingList) {
            // replace removes every occurrence, so "* EmailAddress" becomes "EmailAddress" and a
            // directory field equal to the placeholder label becomes empty.
            mapping.setApplicationField(mapping.getApplicationField().replace(
                    MANDATORY_FIELD, ""));
            mapping.setDirectoryField(mapping.getDirectoryField().replace(
                    LdapMessages.INSTANCE.ldapMappingChooseOptionLbl(), ""));
        }
    }

    public void cancelMappingButtonClicked() {
        // Redraws from the current model and clears the changed flag before navigating away.
        refreshViewFromModel();
        History.newItem("LDAP_Configuration");
    }
    
    public void resetMappingButtonClicked() {
        // Re-fetches the directory chosen last; the reply overwrites the table's edits.
        retrievePropertiesFromServer(dirId, dirName);
    }
    
    private boolean validateLdapAttributes() {
        boolean valid = true;
        StringBuilder errorMessages = new StringBuilder();
        // Example: rows "* EmailAddress" set to the placeholder and "* NativeSurname" set to "sn"
        // produce one line " - * EmailAddress", so the report is shown and false is returned.
        for (LdapAttributeMapping mapping : display.getAttributeMappingList()) {
            if (isMandatory(mapping)) {
                if (ClientUtils.isStringNullOrEmpty(mapping
                        .getDirectoryField())
                        || LdapMessages.INSTANCE
                                .ldapMappingChooseOptionLbl().equalsIgnoreCase(
                                        mapping.getDirectoryField())) {
                    errorMessages.append(" - "+mapping.getApplicationField()).append("\n");
                }

            }
        }
        if (!errorMessages.toString().isEmpty()) {
            valid = false;
            String commonMsg = LdapMessages.INSTANCE.ldapAttrValidationMsg1()
                    + "\n" + LdapMessages.INSTANCE.ldapAttrValidationMsg2()
                    + "\n" + errorMessages.toString();
            display.reportInvalidServerValues(commonMsg);
        }
        return valid;
    }

    private void confirmServerSaveDialog() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // The choice is matched against the same localized OK label that the dialog's
                // buttons are built from.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    saveAttributeMappings();
                }
                // regardless of choice, hide confirmation dialog
                confirmSaveDialog.hide();
            }
        };

        // Build the message that will be displayed in the popup
        StringBuilder confirmationDialogTextBuilder = new StringBuilder();
        confirmationDialogTextBuilder.append(LdapMessages.INSTANCE
                .ldapUpdateAttrMappingsWarning());
        confirmationDialogTextBuilder.append("\n\n");
        confirmationDialogTextBuilder.append(LdapMessages.INSTANCE
                .ldapAttrMappingsConfMsg());
        confirmationDialogTextBuilder.append("\n\n");
        confirmationDialogTextBuilder.append(LdapMessages.INSTANCE
                .ldapUpdateAttrMappingCacheRefreshMsg());
        confirmationDialogTextBuilder.append(" "
                + LdapMessages.INSTANCE
                        .ldapAttrMappingsUpdateMsg());
        confirmationDialogTextBuilder.append("\n\n");
        // Create the yes/no popup with the confirmation message
        confirmSaveDialog = new WarningDialog(choiceListener,
                GeneralMessages.INSTANCE.confirmationPopupTitle(),
                confirmationDialogTextBuilder.toString(), new String[] {
                        AdminCoreMessages.INSTANCE.ok(),
                        AdminCoreMessages.INSTANCE.cancel() });

        // Glass blocks the rest of the page while the dialog is open.
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * Called by the leave dialog once the user agrees to leave; the refresh clears the changed
     * flag.
     */
    protected void resetLeaveCondition() {
        refreshViewFromModel();
    }
    
    @Override
    public boolean okToleave() {
        LOGGER.info("OK to leave : AttributeMappingPresenter");
        LOGGER.info("display.isMappingChanged() :"+display.isMappingChanged());
        // Returning false holds the navigation; the dialog gets a fixed page name and the current
        // history token.
        if (display.isMappingChanged()) {
            if (confirm == null) {
                listener = new OkToLeaveDialogListener() {
                    @Override
                    public void leaving() {
                        resetLeaveCondition();
                    }
                };
                confirm = new OkToLeaveDialog(listener);
            }
            confirm.show("Modify_Attribute_Mappings", History.getToken());
            // let the dialog know where we want to go
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onModifyAttributesButtonClicked(DirectorySelectionEvent event) {
        // Stored so that reset and save target the same directory.
        this.dirId = event.getDirId();
        this.dirName = event.getDirName();
        retrievePropertiesFromServer(dirId, dirName);        
    }                    
}
