package com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.client.validation.PropertyValidator;
import com.jaltatia.cas.ac.client.validation.ValidationType;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.oamp.client.event.DirectorySelectionEvent;
import com.jaltatia.cas.oamp.client.ldapMvp.LdapPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsView;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderPresenter;
import com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderView;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.client.requests.LdapService;
import com.jaltatia.cas.oamp.client.requests.LdapServiceAsync;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This is LDAP Configuration page
 */
public class LdapConfigSecondaryPresenter extends Presenter implements Reflection {

	private static final Logger LOGGER = Logger.getLogger(LdapConfigSecondaryPresenter.class.getName());
	public static final String LDAP_IS_KEY = "LDAP";
    
	/**
	 * This is the upper bound of the directory priority range, which starts at 1.
	 */
	private static final int MAX_PROVENANCE_VALUE = 10;
	/**
	 * This placeholder is shown in place of a credential the server reports as hidden, until a
	 * save keeps the entered one.
	 */
	private static final String DEFAULT_PASSWORD = "****************";
	private LdapConfigSecondaryDisplay display;
	private HandlerManager eventBus;
	private LdapServiceAsync ldapService;
	private LdapSettingsDto ldapSettingsModel;
	private OkToLeaveDialog confirm;
	private ChoiceDialog  confirmDialog = null;
	private int		tabIndex;
	private int tabCount;
	private Set<String> existingProvenance;
	private Set<String> existingDirectory;
	private LdapPresenter parentPresenter;
	private String dirId;
	private boolean readyToRestart;
	private ActionDialog saveLdapConfigDialog = null;
	private final CasServiceAsync casService;
	private FileUpload uploadCert;
	private ActionDialog certUploadDialog = null;
	private String bindCredentialForGUI;


	/**
	 * Constructor for invocation of this class by the application.
	 */
	public LdapConfigSecondaryPresenter() {

		ldapService	     = GWT.create(LdapService.class);
		ldapSettingsModel = new LdapSettingsDto();
		this.casService = GWT.create(CasService.class);
		bindCredentialForGUI = DEFAULT_PASSWORD;
	}

	/**
	 * Constructor taking the services from the given request factory.
	 */
	public LdapConfigSecondaryPresenter(CasRequestFactory requestFactory) {
		
		this.casService = requestFactory.getCasService();
		this.ldapService  = requestFactory.getLdapService();
		ldapSettingsModel = new LdapSettingsDto();
		bindCredentialForGUI = DEFAULT_PASSWORD;
	}

	@Override
	public void go() {
		
		// The last tab (tabIndex == tabCount - 1) holds a new directory that is not yet stored, so
		// there is nothing to load for it. With 3 tabs, only index 2 skips the load.
		if(getTabIndex() != getTabCount() - 1)
			retrievePropertiesFromServer();
	}



	public void setView(Object view) {

		// Init runs as soon as the view is set, so setTabIndex, setTabCount and setDirId must
		// already have been called. The tab check and the server load both read them. A view that
		// does not implement LdapConfigSecondaryDisplay fails this cast with ClassCastException.
		this.display = (LdapConfigSecondaryDisplay) view;
		display.setPresenter(this);
		init();
	}


	/**
	 * Called to initialize the view using the current data model. 
	 */
	private void init() {

		this.display.initView();
		// The same last-tab rule applies here: a new directory tab keeps the blank view from
		// initView and makes no server call.
		if(getTabIndex() != getTabCount() - 1) {
			refreshSettingsViewFromModel();
			retrievePropertiesFromServer();
		}
	}

	public void setEventBus(HandlerManager eventBus) {

		this.eventBus = eventBus;
	}

	public void setModel(Object model) {
		this.ldapSettingsModel = (LdapSettingsDto) model;		
	}


	/**
	 * Loads the LDAP configuration data from the server and stores it into the view's data model.
	 */
	private void retrievePropertiesFromServer() {

		ldapService.getDirectoryConfigParameters(getDirId(),false,new AdminAsyncCallback<LdapSettingsDto>(new AsyncCallback<LdapSettingsDto>() {
			public void onFailure(Throwable caught) {
				display.showError("Unable to retrieve LDAP details - " + caught.getMessage());
			}

			public void onSuccess(LdapSettingsDto ldapProp) {
				// The server result replaces the whole model, so later change checks compare
				// against it.
				ldapSettingsModel = ldapProp;
				refreshSettingsViewFromModel();
			}
		}));
	}



	/**
	 *  Updates current state of the view from the data model.
	 */
	protected void refreshSettingsViewFromModel() {

		display.setLdapAddress(           ldapSettingsModel.getAddress());
		display.setLdapPort(              ldapSettingsModel.getPort());
		display.setBindingUser(           ldapSettingsModel.getBindDN());
		display.setBindUserPassword(getDefaultPassword(  ldapSettingsModel.getBindCredential()));
		display.setBaseDn(                ldapSettingsModel.getBaseCtxDN());
		display.setSecureLdap(            ldapSettingsModel.isSecureLdapEnabled());
		display.setSelectedDirName(       ldapSettingsModel.getSelectedDirName());
		display.setSelectedDirProvenance( ldapSettingsModel.getSelectedDirProvenance());
		display.setUidAttrID(             ldapSettingsModel.getUidAttributeID());
		display.setDirId(                 ldapSettingsModel.getDirId());
		display.setActiveUsersFilter(     ldapSettingsModel.getActiveUsersFilter());
		display.setLastUpdatedTimeAttr(   ldapSettingsModel.getLastUpdatedTimeAttr());
		display.setUseAdditionalBaseDnCheckBox(ldapSettingsModel.isUseAdditionalBaseContextConfig());
		display.setGroupContextDn(              ldapSettingsModel.getBaseCtxDN());
		display.setUsersSearchAdditionalFilter(ldapSettingsModel.getUsersSearchAdditionalFilter());
		
		display.setIsContactSearchCheckbox(ldapSettingsModel.isContactSearchDirectory());
		
		// A selected directory name means a directory is configured. This enables the attribute
		// mapping button and sets the LDAP flag in the shared cache, which is never cleared here.
		if(display.getSelectedDirName()!=null){
			display.enableModifyAttrButton(true);
			MainAppController.getCache().putObject(LDAP_IS_KEY, true);
		}
				
		// Only administrators may change the contact search setting.
		if (!AdminApp.isAdmin()) {			
			display.disableIsContactSearchCheckbox(true);						
		}
	}

	/**
	 * Tests the current LDAP configuration by making a remote call to the server,
	 * displaying the returned data to the view.
	 */
	protected void testLdapConnection() {

		// Busy is raised before validation, so the invalid branch below must clear it too, or the
		// busy state would stay on.
		eventBus.fireEvent(new BusyEvent(true));
		if(validateLdapSettings())
		{
			LdapSettingsDto testSettings=getDisplayedServerModel();
			ldapService.testDirectoryConnection(testSettings, new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {

				public void onFailure(Throwable caught) {
					eventBus.fireEvent(new BusyEvent(false));
					display.showError("Connection test failed - " + caught.getMessage());
				}

				public void onSuccess(Void success) {
					eventBus.fireEvent(new BusyEvent(false));
					new SuccessDialog(LdapMessages.INSTANCE.ldapConnTestSuccessful()).center();
				}
			}));
		} else {
			eventBus.fireEvent(new BusyEvent(false));
		}
	}



	/**
	 * Validates the displayed settings, reporting any invalid values to the
	 * user, and asks for confirmation before saving them.
	 */
	public void saveServerButtonClicked() {

		if (validateLdapSettings())
		{
			confirmServerSaveDialog();		
		} 

	}

	/**
	 * Discards the displayed changes by reloading the view from the data model.
	 */
	public void cancelSettingsButtonClicked() {

		refreshSettingsViewFromModel(); 		
	}

	/**
	 * Popup a dialog asking the user for final confirmation that he wants
	 * to save the LDAP settings
	 */
	private void confirmServerSaveDialog() {

		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				// The choice is compared with the localized OK label, so the button labels must
				// come from the same messages.
				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					saveLdapSettings();
				}
				// The confirmation closes whatever was chosen. The save shows its own progress
				// dialog.
				confirmDialog.hide();
			}
		};

		StringBuilder confirmationDialogTextBuilder = new StringBuilder();
		confirmationDialogTextBuilder.append(LdapMessages.INSTANCE.confirmLdapUpdate());
		confirmDialog = new WarningDialog(choiceListener,
				GeneralMessages.INSTANCE.confirmationPopupTitle(),
				confirmationDialogTextBuilder.toString(),
				new String[]{ AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
		confirmDialog.setGlassEnabled(true);
		confirmDialog.center();
	}

	/**
	 * Return a choice listener to confirm the restart steps while saving
	 * the Ldap config
	 */
	private ChoiceDialogListener getSaveLdapConfigListener() {

		return new ChoiceDialogListener() {			
			public void handleChoice(String choice) {
				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					saveLdapConfigDialog.hide();
					// OK always closes the dialog, but it only applies and restarts once
					// readyToRestart is set. After a failed save or a failed remote restart, OK
					// just hides the dialog.
					if(readyToRestart)
						applyLdapConfigLocally();
				}
			}			
		};
	}

	/**
	 * Save the Ldap settings data pushes from the view back to the server,
	 * and on success update the view's data model from the view. 
	 */
	private void saveLdapSettings() {

		// Busy is raised before validation, so both the failure callback and the invalid branch
		// must clear it.
		eventBus.fireEvent(new BusyEvent(true));
		LdapSettingsDto saveValues = null;

		// reconstitute LDAP settings model from view
		saveValues = getDisplayedServerModel();

		// Validation runs again at save time because the view may have changed while the
		// confirmation dialog was open.
		if(validateLdapSettings())
		{
			saveLdapConfigDialog = new ActionDialog(getSaveLdapConfigListener(), 
					LdapMessages.INSTANCE.saveLdapConfiguration(), "",
					new String[]{ AdminCoreMessages.INSTANCE.ok() });
			saveLdapConfigDialog.ensureDebugId("saveLdapConfigDialogBox");		
			saveLdapConfigDialog.setTextBoxHeight("300px");
			saveLdapConfigDialog.setGlassEnabled(true);
			// OK stays disabled until the save, and in a cluster the remote restart, has reported
			// back. Pressing it earlier would apply a configuration whose save result is unknown.
			saveLdapConfigDialog.enableButtons(false);
			saveLdapConfigDialog.show();
			saveLdapConfigDialog.center();
			
			
			// Keep the entered credential to show in place of the hidden value returned by the server.
			bindCredentialForGUI = saveValues.getBindCredential();

			ldapService.saveServerConfiguration(saveValues, new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
				public void onFailure(Throwable caught) {
					eventBus.fireEvent(new BusyEvent(false));
					saveLdapConfigDialog.appendText(caught.getMessage() + "The configuration changes cannot be saved.");
					saveLdapConfigDialog.enableButtons(true);
					// On a failed save the credential kept for display goes back to the
					// placeholder, so an unsaved value is never shown as if it were stored.
					bindCredentialForGUI = DEFAULT_PASSWORD;
				}

				public void onSuccess(Void result) {
					eventBus.fireEvent(new BusyEvent(false));
					// The model is rebuilt from the view, not reloaded from the server. This makes
					// the change checks in okToleave and okToChangeTabs see no difference right
					// after a save.
					ldapSettingsModel = getDisplayedServerModel();
					handleDirectoryConfigSaveSuccess();										
				}
			}));
		}
		else
		{
			eventBus.fireEvent(new BusyEvent(false));
		}
	}

	/**
	 * Returns the credential to display: the locally kept one when the
	 * server reports the credential as hidden, otherwise the given value.
	 * @param bindCredential
	 * @return the credential to show in the view
	 */
	private String getDefaultPassword(final String bindCredential) {
		
		// The server sends the literal "hidden" instead of the real credential, so the view shows
		// bindCredentialForGUI in its place. That is the value entered at the last save, or the
		// asterisk placeholder. The credential passed in must not be null, since equals is called
		// on it.
		if (bindCredential.equals("hidden")) {
			return bindCredentialForGUI;
		} else {
			return bindCredential;
		}
	}

	/**
	 * Restarts the remote nodes in a cluster, otherwise lets the user apply the saved configuration.
	 */
	private void handleDirectoryConfigSaveSuccess() {
		// A null node count is treated like a single node. Only more than one node triggers the
		// remote restart before the local apply.
		if(SessionProperties.getClusterNodeSize()!=null  && SessionProperties.getClusterNodeSize()>1)
		{
			saveLdapConfigDialog.appendText("Disabled service cluster-wide and saved LDAP configuration." +
					"\nRestarting application on remote nodes...");
			restartRemoteNodes();
		}
		else
		{
			saveLdapConfigDialog.appendText("Configuration saved. Press OK to apply the saved configuration and restart.");
			saveLdapConfigDialog.enableButtons(true);
			readyToRestart = true;
		}
	}

	private void applyLdapConfigLocally() {

		eventBus.fireEvent(new BusyEvent(false));
		// On the new directory tab, the parent presenter stores the directory. For an existing
		// directory the application is asked to restart with the new values.
		if(getTabIndex()==getTabCount()-1)
			parentPresenter.saveNewDirectory();
		else
			eventBus.fireEvent(new RestartEvent(true, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));
	}



	private void restartRemoteNodes() {

		casService.restartRemoteNodes(new AdminAsyncCallback<AdminCoreResponse>(
				new AsyncCallback<AdminCoreResponse>() {
					public void onFailure(Throwable caught) {
						handleFailedRestartRemote(caught);
					}

					public void onSuccess(AdminCoreResponse result) {

						saveLdapConfigDialog.appendText(result.getResponseMessage());
						saveLdapConfigDialog.appendText(LdapMessages.INSTANCE.restartRemoteSucess());
						saveLdapConfigDialog.enableButtons(true);
						// This is set only when the remote restart succeeds.
						// handleFailedRestartRemote re-enables OK but leaves this flag untouched.
						readyToRestart = true;
					}
				}));

	}

	private void handleFailedRestartRemote(Throwable caught) {

		eventBus.fireEvent(new BusyEvent(false));
		saveLdapConfigDialog.appendText(caught.getMessage());
		saveLdapConfigDialog.appendText(LdapMessages.INSTANCE.failedToRestartRemote());
		saveLdapConfigDialog.enableButtons(true);
	}

	/**
	 * Returns the current contents ofthe GUI as a LdapSettingsDto.
	 * @returns LdapSettingsDto instance built from the currently displayed settings.
	 */
	public LdapSettingsDto getDisplayedServerModel() {

		LdapSettingsDto displayModel = new LdapSettingsDto();

		displayModel.setDirId(                 display.getDirId());
		displayModel.setAddress(               display.getLdapAddress());
		displayModel.setPort(                  display.getLdapPort());
		displayModel.setBindDN(             display.getBindingUser());        			
		displayModel.setBindCredential(        display.getBindUserPassword());
		displayModel.enableSecureLdap(         display.isSecureLdapEnabled());
		displayModel.setBaseCtxDN(             display.getBaseDn());
		displayModel.setSelectedDirName(       display.getSelectedDirName());
		displayModel.setSelectedDirProvenance( display.getSelectedDirProvenance());
		displayModel.setUidAttributeID(        display.getUidAttrID());
		displayModel.setActiveUsersFilter(     display.getActiveUsersFilter());
		displayModel.setLastUpdatedTimeAttr(   display.getLastUpdatedTimeAttr());
		displayModel.setGroupContextDn(              display.getGroupContextDn());
		displayModel.setUseAdditionalBaseContextConfig(             display.getUseAdditionalBaseDnCheckBox());
		displayModel.setUsersSearchAdditionalFilter(display.getUsersSearchAdditionalFilter());
		displayModel.setContactSearchDirectory(display.getIsContactSearchCheckbox());
				
		return displayModel;		
	}

	/**
	 * This method required fields and valid values such as below:
	 * 	IP Address
	 * 	Port 		
	 * 	Bind Data(username and password)	 
	 * @return true if valid, 
	 *         false if not.
	 */
	private boolean validateLdapSettings() {
		boolean valid = true;
		StringBuilder errorMessages = new StringBuilder();
		// Empty required fields stop all further checks. Only the missing-values report is shown,
		// and errorMessages stays empty, so the block below adds nothing.
		if (missingRequiredFields()) {
			valid = false;
			display.reportMissingValues(AdminCoreMessages.INSTANCE.requiredFieldEmpty());
		} else {
			// add the missing Bind data error to the list to be shown later.
			if (missingBindData()) {
				errorMessages.append(LdapMessages.INSTANCE.errLdapBindDataRequired()).append("\n");
			}
			if (missingDirectoryName()) {
				errorMessages.append(LdapMessages.INSTANCE.errDirectoryTypeRequired()).append("\n");
			}
			

			if (!PropertyValidator.validate(ValidationType.LDAP_ADDRESS,
					display.getLdapAddress(), false)) {
				errorMessages.append(
						GeneralMessages.INSTANCE.errInvalidAddress(display
								.getLdapAddress())).append("\n");
			}
			// The port is a string from the view. "0" and "65536" are reported, while "389" and
			// "636" pass.
			if (!ClientUtils.isInRange(display.getLdapPort(), 1, SharedConstants.MAX_PORT)) {
				errorMessages.append(
						LdapMessages.INSTANCE.errInvalidPort(display
								.getLdapPort())).append("\n");
			}
			if (!ClientUtils.isStringNullOrEmpty(display.getSelectedDirProvenance())) {
				validateProvenance(errorMessages);
			}
			else
			{
				errorMessages.append(
						LdapMessages.INSTANCE.emptyProvenanceError());
			}
			vaildateNewDirectoryAddition(errorMessages);
		}
		// All collected errors are shown together, one per line, and any one of them makes the
		// settings invalid.
		if (!errorMessages.toString().isEmpty()) {
			valid = false;
			display.reportInvalidServerValues(errorMessages.toString());
		}
		return valid;
	}

	private void validateProvenance(StringBuilder errorMessages) {
		
		// The priority must lie from 1 to MAX_PROVENANCE_VALUE inclusive: "10" passes, "0" and
		// "11" are reported.
		if (!ClientUtils.isInRange(Integer.parseInt(display
				.getSelectedDirProvenance()), 1, MAX_PROVENANCE_VALUE)) {
			errorMessages.append(
					LdapMessages.INSTANCE.errInvalidProvenance(display
							.getSelectedDirProvenance())).append("\n");
		}			
		
	}

	/**
	 * Private method to validate all the required fields are not empty.
	 * @return true if one of them is empty
	 */
	private boolean missingRequiredFields() {
		return display.getUidAttrID().isEmpty()
				|| display.getLdapAddress().isEmpty()
				|| display.getLdapPort().isEmpty(); 	
	}

	/**
	 * For a new directory, reports an already used priority or an already existing directory configuration.
	 */
	private void vaildateNewDirectoryAddition(StringBuilder errorMessages) {
		// The duplicate checks apply only on the new directory tab. Existing directories keep
		// their own priority and key.
		if ((getTabIndex() == getTabCount() - 1) && getExistingProvenance().contains(display.getSelectedDirProvenance())){ 
			errorMessages.append("Priority already assigned to some other source.").append("\n");
			errorMessages.append("Please choose priority other than:");
			errorMessages.append(getExistingProvenance())
			.append("\n");
		}	
		
		// Existing directories are keyed as name_address_baseDn. Name "TypeA", address "host1" and
		// base DN "dc=a" give "TypeA_host1_dc=a", so entries in existingDirectory must use that
		// exact form.
		if((getTabIndex()==getTabCount()-1) && getExistingDirectory().contains(display.getSelectedDirName()+"_"+display.getLdapAddress()+"_"+display.getBaseDn())){ 
			errorMessages.append("Directory with this configuration already exists").append("\n");
			errorMessages.append("Please choose a different FQDN/Type/Base DN.");
		}
	}

	/**
	 * 
	 * @return true if directory name is empty
	 */ 
	private boolean missingDirectoryName() {

		// The directory counts as missing while the list still shows its "select directory" prompt
		// text, compared ignoring case. A null name does not count as missing.
		return LdapMessages.INSTANCE.selectDirectory().equalsIgnoreCase(display.getSelectedDirName());
	}

	/**
	 * Private method to validate that bind credentials are entered and valid. 
	 * user must enter both username and password
	 * @return true if the user name is empty, or the password was changed and is empty.
	 */



	private boolean missingBindData() {

		// A password is required only if the user edited the field. An untouched field keeps the
		// stored credential, so its content is not checked.
		boolean missing =	display.getBindingUser().isEmpty() ||
		                   (display.isBindCredentialChanged() && display.getBindUserPassword().isEmpty());
		
		return missing;
	}


	/**
	 * Reports true if any of the displayed field values differ from the values in the model.
	 * Used to determine whether any settings changes exist.
	 * @return true if the settings currently in the view differ from the data model.
	 */
	private boolean somethingChangedPart1(){
		
		LOGGER.finer("somethingChangedPart1()");
		// Only address, port, bind user, UID attribute, base DN, secure LDAP and the additional
		// base DN checkbox are compared here. The contact search checkbox is compared in
		// somethingChangedPart2. Edits to other fields do not trigger the leave prompt.
		if ( display.getLdapAddress().equals(ldapSettingsModel.getAddress())
				&& display.getLdapPort().equals(ldapSettingsModel.getPort())
				&& display.getBindingUser().equals(ldapSettingsModel.getBindDN())        			
				&& display.getUidAttrID().equals(ldapSettingsModel.getUidAttributeID()))
		{	
			return !(display.getBaseDn().equals(ldapSettingsModel.getBaseCtxDN())
			&&	display.isSecureLdapEnabled() == ldapSettingsModel.isSecureLdapEnabled()
			&& (display.getUseAdditionalBaseDnCheckBox() == ldapSettingsModel.isUseAdditionalBaseContextConfig()));
		}
		
		return true;
		 
	}
	
	private boolean somethingChangedPart2(){				
		
		LOGGER.finer("somethingChangedPart6()");
		return display.getIsContactSearchCheckbox() != ldapSettingsModel.isContactSearchDirectory();
		}

	@Override
	public boolean okToleave() {
		if(!somethingChangedPart1() && !somethingChangedPart2()) {
			return true;
		} else {

			// Something changed, need to review and decide.
			if (confirm == null) {
				OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
					public void leaving() {
						refreshSettingsViewFromModel();
					}
				};
				confirm = new OkToLeaveDialog(listener);
			}
			// The current history token is passed so the dialog can return to this page or
			// continue to the target.
			confirm.show("LDAP_Configuration", History.getToken());
			return false;
		}
	}

	@Override
	public boolean okToChangeTabs() {
		if(!somethingChangedPart1() && !somethingChangedPart2()) {
			return true;
		} else {
			// Something changed, need to review and decide.
			final OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
				public void leaving() {
					refreshSettingsViewFromModel();
				}
			};
			confirm = new OkToLeaveDialog(listener);
			okToChangeTabsDialog(listener);
			return false;
		}
	}

	private void okToChangeTabsDialog(final OkToLeaveDialogListener listener) {
		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					confirmDialog.hide();
					listener.leaving();
					// The tab to switch to is read from the shared cache under "destinationIndex".
					// It must be stored there before okToChangeTabs is called.
					parentPresenter.showTab(MainAppController.getCache().getObject("destinationIndex"));
				} else {
					LOGGER.info("cancel leave");
					confirmDialog.hide();
				}
			}
		};

		// Create the leave confirmation popup with this choice listener
		confirmDialog = new ChoiceDialog(choiceListener,
				AdminCoreMessages.INSTANCE.confirmationPopupTitle(),
				AdminCoreMessages.INSTANCE.confirmationLeavePage(),
				new String[]{ AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
		confirmDialog.setAnimationEnabled(true);
		confirmDialog.setGlassEnabled(true);
		confirmDialog.center();
	}

	/**
	 * Opens the attribute mappings page for the displayed directory.
	 */
	public void modifyAttributeMappings() {
		
		LdapSettingsDto settings = getDisplayedServerModel();    	
		// The history token changes first, so the attribute mapping page is current when the
		// selection event arrives.
		History.newItem("Modify_Attribute_Mappings");
		eventBus.fireEvent(new DirectorySelectionEvent(settings.getDirId(),settings.getSelectedDirName()));
		
	}
	
	/**
	 * @return the tabIndex
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * @param tabIndex the tabIndex to set
	 */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * Set tabCount to the passed-in value
	 * @param count
	 */
	public void setTabCount(int count) {
		tabCount = count;
	}

	/**
	 * Get the current value of tabCount, which represents how many tabs exist
	 * in the LDAP>Configurations page
	 */
	public int getTabCount() {
		return tabCount;
	}

	/**
	 * Opens the precedence order dialog for the displayed settings.
	 */
	public void modifyProvenanceButtonClicked() {
		LdapSettingsDto settings = getDisplayedServerModel();
		PrecedenceOrderPresenter precPresenter = new PrecedenceOrderPresenter();
		PrecedenceOrderView view = new PrecedenceOrderView();
		precPresenter.setView(view);
		// This presenter is passed so the precedence dialog can report the chosen priority back
		// through updateProvenance.
		precPresenter.setParentSecondaryPresenter(this, settings);
		precPresenter.go();
	}

	/**
	 * Set the provenances already in use to the passed-in value
	 * @param existingProvenance
	 */
	public void setExistingProvenance(Set<String> existingProvenance){
		this.existingProvenance = existingProvenance;
	}

	/**
	 * Get the provenances already in use
	 */
	public Set<String> getExistingProvenance(){
		return existingProvenance;
	}

	/**
	 * Shows the updated provenance and reloads the parent presenter.
	 * @param ldapSettings
	 */
	public void updateProvenance(LdapSettingsDto ldapSettings) {
		display.setSelectedDirProvenance(ldapSettings.getSelectedDirProvenance());
		// The priority set is emptied in place, so every holder of this set sees it cleared. The
		// parent presenter then reloads.
		existingProvenance.clear();
		parentPresenter.go();
	}

	public void deleteServerClicked() {
		
		deleteServerConfirmDialog();
		
	}
	/**
	 * Popup a dialog asking the user for final confirmation that he wants
	 * to delete the server configuration
	 */
	private void deleteServerConfirmDialog() {

		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					deleteLdapSettings();
				}
				confirmDialog.hide();
			}
		};
		String confirmationDialogText = messageForDeletion();
		confirmDialog = new WarningDialog(choiceListener,
				GeneralMessages.INSTANCE.confirmationPopupTitle(),
				confirmationDialogText,
				new String[]{ AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
		confirmDialog.setGlassEnabled(true);
		confirmDialog.center();
	}

	private String messageForDeletion() {
		// The new directory tab gets a remove-tab warning. An existing directory gets the delete
		// warning plus a proceed prompt.
		return getTabIndex() == getTabCount()-1 
				? LdapMessages.INSTANCE.ldapRemoveTabWarning()
				: LdapMessages.INSTANCE.ldapDeleteWarning() + "\n\n" + LdapMessages.INSTANCE.ldapOkToProceed();
	}

	/**
	 * Removes an unsaved new directory tab, or deletes the stored server configuration.
	 */
	private void deleteLdapSettings() {
		// A new directory tab exists only in the client, so removing the tab is enough. An
		// existing one is deleted on the server first.
		if(getTabIndex() == getTabCount()-1)
			parentPresenter.deleteDirectory(getTabIndex());
		else
		{ 
			ldapService.deleteServerDetails(getDirId(), new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {

				public void onFailure(Throwable caught) {
					display.showError("Unable to Delete Server Details- " + caught.getMessage());
				}
				public void onSuccess(Void result) {
					// Both sets are emptied in place before the parent removes the tab and reloads
					// the remaining directories.
					existingProvenance.clear();
					existingDirectory.clear();
					parentPresenter.deleteDirectory(getTabIndex());
					new SuccessDialog("Server Configuration deleted successfully.").center();
				}
			}));
		}
	}

	/**
	 * Set the existing directory configurations to the passed-in value
	 * @param existingDirectory
	 */
	public void setExistingDirectory(Set<String> existingDirectory){
		this.existingDirectory = existingDirectory;
	}
	/**
	 * Get the existing directory configurations
	 */
	public Set<String> getExistingDirectory(){
		return existingDirectory;
	}


	/**
	 * 
	 * @param ldapPresenter
	 */
	public void setParent(LdapPresenter ldapPresenter) {
		parentPresenter = ldapPresenter;
	}
	/**
	 * 
	 * @param dirId
	 */
	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
	public String getDirId() {
		return dirId;
	}

	/**
	 * This method allows an administrator to upload a certificate for the LDAP server
	 */
	public void importCert() {
		// The upload field name is built from the displayed address, so the required fields must
		// be filled before the dialog opens.
		if (missingRequiredFields())
		{
			display.showError(LdapMessages.INSTANCE.specifyDetailsMsg());
			return;
		}

		VerticalPanel topPanel = new VerticalPanel();
		final FormPanel uploadForm = new FormPanel();
		uploadForm.setAction(GWT.getModuleBaseURL()+"ldapCert") ;
		uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
		uploadForm.setMethod(FormPanel.METHOD_POST);

		uploadCert = new FileUpload();
		uploadCert.ensureDebugId("uploadCert");
		// The field name carries the LDAP address and, if present, the directory id. Address
		// "host1" with id "3" gives "uploadCert_host1_3", and with no id it gives
		// "uploadCert_host1".
		uploadCert.setName(!ClientUtils.isStringNullOrEmpty(display.getDirId()) 
		? "uploadCert" +"_"+display.getLdapAddress()+"_"+display.getDirId() 
				: "uploadCert" +"_"+display.getLdapAddress());
		topPanel.add(uploadCert);
		uploadForm.setWidget(topPanel);
		uploadForm.addSubmitHandler(new FormPanel.SubmitHandler()
		{
			@Override
			public void onSubmit(FormPanel.SubmitEvent event)
			{
				LOGGER.fine("onSubmit " + uploadForm.getAction());

				if (ClientUtils.isStringNullOrEmpty(uploadCert.getFilename()))
				{
					certUploadDialog.appendText(AdminCoreMessages.INSTANCE.emptyFieldErr());
					// Cancelling the submit event keeps the empty or wrongly named file from being
					// posted. The dialog stays open for another try.
					event.cancel();
				}
				else if (uploadCert.getFilename().endsWith(".pem")||uploadCert.getFilename().endsWith(".cer") || uploadCert.getFilename().endsWith(".crt"))
				{
					certUploadDialog.appendText(LdapMessages.INSTANCE.uploadingStart());
				}
				else
				{ 
					certUploadDialog.appendText(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
					event.cancel();
				}								
			}
		});

		uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler()
		{
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
			{
				LOGGER.fine("onSubmit returned " + event.getResults());
				uploadForm.setVisible(false);
				certUploadDialog.appendText(LdapMessages.INSTANCE.uploadEnd() + " " + event.getResults());
				// After completion, the only button is Done. Its choice is not Apply, so it closes
				// the dialog.
				certUploadDialog.setButtons(new String[]{AdminCoreMessages.INSTANCE.done()});
			}
		});

		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				// The choice is matched against the localized Apply label, and any other button
				// closes the dialog.
				if (choice.equals(AdminCoreMessages.INSTANCE.apply())) {
					uploadForm.submit();
				} else {
					certUploadDialog.hide();
				}
			}
		};

		StringBuilder instructions = new StringBuilder(LdapMessages.INSTANCE.importCertInstructions());
		instructions.append("<br><br>").append(LdapMessages.INSTANCE.certOverwriteWarning());
		certUploadDialog = new ActionDialog(choiceListener,
				LdapMessages.INSTANCE.importCertificate(),
				instructions.toString(),
				new String[]{ AdminCoreMessages.INSTANCE.apply(), AdminCoreMessages.INSTANCE.cancel() });

		certUploadDialog.ensureDebugId("uploadDialogBox");
		certUploadDialog.setContentWidget(uploadForm);
		certUploadDialog.setGlassEnabled(true);
		certUploadDialog.show();
		certUploadDialog.center();
	}

	/**
	 * Edit Additional Base Context Config Clicked
	 */
	public void editAdditionalBaseContextConfigClicked(){
		final LdapSettingsDto settings = getDisplayedServerModel();
		// Each additional base context is put into a new object, so the dialog edits these and not
		// the entries held by the current model.
		final List<AdditionalBaseContextsDto> originalList = ldapSettingsModel.getAdditionalBaseContexts();
		final List<AdditionalBaseContextsDto> dtoList = new ArrayList<AdditionalBaseContextsDto>(originalList.size());
		for (AdditionalBaseContextsDto dto : originalList) {
			dtoList.add(new AdditionalBaseContextsDto(dto));
		}
		settings.setAdditionalBaseContexts(dtoList);
		AdditionalBaseContextsPresenter addBaseContextsP = new AdditionalBaseContextsPresenter();
		AdditionalBaseContextsView addBaseContextsV = new AdditionalBaseContextsView();
		addBaseContextsP.setView(addBaseContextsV);
		addBaseContextsP.setEventBus(eventBus);
		addBaseContextsP.setAdditionalSettings(null, this,settings);
		addBaseContextsP.go();
	}
	
	/**
	 * @return default Bind credential value for this object.
	 */
	public String getDefaultBindCredentials() {
		return bindCredentialForGUI;
	}
}
