/*
 * Renders and edits the settings of one LDAP directory as a GWT UiBinder composite, and serves as
 * the passive display for LdapConfigPresenter. The presenter pushes values in through the setters,
 * reads them back through the trimmed getters, and receives button clicks and several value
 * changes through the @UiHandler methods. initView must run after setPresenter, because it asks
 * the presenter for the tab index, the auth state and other flags while it fills lists, hides
 * panels by application and role, and wires handlers. Besides its widgets, the view keeps some
 * state of its own: three flags that track whether the bind password box shows a placeholder or
 * user input, the directory id, the new-directory flag, and two lists of deleted-user warning
 * rows.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.ButtonImgAndText;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.label.MandatoryFieldLabel;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.TimeSelectWidget;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.oamp.client.CasAdminApp;
import com.jaltatia.cas.oamp.client.messages.IwaMessages;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.common.dto.IWAConfigDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;
import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the display the presenter drives and as the UI handler for its buttons. It also
 * registers itself as a ChangeHandler on the roleAttributeIsDn list, so that list's changes arrive
 * in onChange.
 */
public class LdapConfigView extends Composite implements LdapConfigDisplay, Reflection, ChangeHandler,
		LdapConfigUiHandler {

	@UiField
	protected TextBox ldapHostnameBox;
	@UiField
	protected NumberEntryTextBox ldapPort;
	@UiField
	protected TextBox userName;
	@UiField
	protected PushButton saveAuditButton;
	@UiField
	protected PushButton cancelAuditButton;
	@UiField
	protected PushButton saveServerButton;
	@UiField
	protected PushButton cancelServerButton;
	@UiField
	protected PasswordTextBox passwordField;
	/**
	 * Fields marked provided = true are not created by UiBinder. initView builds syncTime,
	 * forceUpdate, iwaConfig and deleteServerButton itself before calling createAndBindUi, so the
	 * template can use those instances.
	 */
	@UiField(provided = true)
	protected TimeSelectWidget syncTime;
	@UiField
	protected CheckBox scheduleSync;
	@UiField
	protected ListBox syncValue;
	@UiField
	protected ListBox syncUnit;
	@UiField(provided = true)
	protected PushButton forceUpdate;
	@UiField
	protected PushButton forceStopAuditButton;
	@UiField
	protected CaptionPanel border;
	@UiField
	protected CheckBox secureLdap;
	@UiField
	protected TextBox baseDn;
	@UiField
	protected TextBox roleFilter;
	@UiField
	protected TextBox rolesCtxDN;
	@UiField
	protected TextBox roleAttributeID;
	@UiField
	protected ListBox roleAttributeIsDn;
	@UiField
	protected TextBox roleNameAttribute;
	@UiField
	protected TextBox uidAttributeID;
	@UiField
	protected ListBox roleRecursion;
	@UiField
	protected ListBox allowEmptyPasswords;
	@UiField
	protected ListBox searchScope;
	@UiField
	protected TextBox adminRole;
	@UiField
	protected TextBox usersRole;
	@UiField
	protected TextBox auditorRole;
	@UiField
	protected ListBox ldapLanguage;
	@UiField
	protected TextBox activeUsersFilter;
	@UiField
	protected TextBox lastUpdatedTimeAttr;
	@UiField
	protected PushButton certButton;
	@UiField
	protected MandatoryFieldLabel roleNameAttrLabel;
	@UiField
	protected PushButton modifyAttributeMappings;
	@UiField
	protected ListBox selectedDirName;
	@UiField
	protected NumberEntryTextBox selectedDirProvenance;
	@UiField
	protected PushButton modifyProvenance;
	@UiField
	protected Label enterpriseLdapDescription;
	@UiField
	protected Label syncInstructionsOne;
	@UiField
	protected ListBox iwaSupport;
	@UiField(provided = true)
	protected IWAConfig iwaConfig;
	@UiField
	protected HTMLPanel iwaConfigPanel;
	@UiField
	protected CaptionPanel ldapSyncPanel;
	@UiField
	protected CaptionPanel deleteWarningPanel;
	@UiField
	protected CheckBox isDeleteWarningEnabled;
	@UiField
	protected HTMLPanel htmlDescriptionPanel;
	@UiField
	protected Label lastSyncStatus;
	@UiField
	protected Label lastSyncTime;
	@UiField
	protected TextBox serviceMaintenanceRole;
	@UiField
	protected TextBox serviceAdminRole;
	@UiField
	protected Label windowsAuthLabel;
	@UiField
	protected TextBox securityAdminRole;
	@UiField
	protected Label securityAdminRoleLabel;
	@UiField
	protected CheckBox addBaseContextCheckBox;
	@UiField
	protected PushButton editAdditionalBaseContextConfig;
	@UiField
	protected TextBox groupContextDnTextBox;
	@UiField
	protected Label groupContextDnLabel;
	@UiField
	protected TextBox usersSearchAdditionalFilter;
	@UiField
	protected Label usersSearchAdditionalFilterLabel;
	@UiField
	protected CheckBox isAuthCheckbox;
	@UiField
	protected CheckBox isContactSearchCheckbox;
	@UiField
	protected CheckBox isDNSEnabledCheckbox;
	@UiField
	protected TextBox domainTextbox;
	@UiField
	protected Label domainLabel;
	@UiField
	protected CheckBox editDomainCheckbox;
	@UiField(provided = true)
	protected ButtonImgAndText deleteServerButton;
	@UiField
	protected Label roleFilterLabel;
	@UiField
	protected Label roleAttributeIdLabel;
	@UiField
	protected Label rolesCtxDnLabel;
	@UiField
	protected Label roleAttributeIsDNLabel;
	@UiField
	protected Label allowEmptyPasswordsLabel;
	@UiField
	protected Label searchScopeLabel;
	@UiField
	protected Label roleRecursionLabel;
	@UiField
	protected Label adminRoleLabel;
	@UiField
	protected Label usersRoleLabel;
	@UiField
	protected Label auditorRoleLabel;
	@UiField
	protected Label serviceAdminRoleLabel;
	@UiField
	protected Label serviceMaintenanceRoleLabel;
	@UiField
	protected Label ldapLanguageLabel;
	@UiField
	protected NumberEntryTextBox deleteWarnLimit;
	@UiField
	protected CellTable<LDAPSyncIdentifiedDeletedUserWarnDetailDto> ldapSyncIdentifiedDeletedUserWarnDetailTable;
	@UiField
	protected PushButton saveLdapSyncIdentifiedDeletedUserWarnDetailsAndSetting;
	@UiField
	protected PushButton cancelLdapSyncIdentifiedDeletedUserWarnDetailsAndSetting;

	/**
	 * Sets the number of items in syncValue, "1" through "52". The item at index i holds the text
	 * i + 1, and the interval code converts between the two.
	 */
	private static final int REPEAT_VALUE_MAX = 52;
	/**
	 * These limits are applied as setMaxLength on the host, bind user and password boxes in
	 * initView.
	 */
	private static final int MAX_URL_LENGTH = 256;
	private static final int MAX_USER_LENGTH = 256;
	private static final int MAX_PW_LENGTH = 256;

	/**
	 * These are the two items of iwaSupport, in this order. Index 0 means no IWA support and index
	 * 1 means Negotiate; setIWASupport, isIWASupport and the warning dialog all rely on those
	 * positions.
	 */
	private static final String AUTH_TYPE_NONE = "None";
	private static final String AUTH_TYPE_NEGOTIATE = "Negotiate";
	/**
	 * Before the first error, this instance only answers isShowing in showError, which replaces it
	 * with a new dialog each time it shows one.
	 */
	private ErrorDialog errorDialog = new ErrorDialog(GeneralMessages.INSTANCE.serverExceptionConsultLogs());
	/**
	 * These are the status strings that setLastSyncStatus switches on; any other string gets the
	 * unknown-status label.
	 */
	private static final String SUCCESSFUL = "SUCCESSFUL";
	private static final String IN_PROGRESS = "IN_PROGRESS";
	private static final String FAILED = "FAILED";
	private static final String STOPPED = "STOPPED";
	private static final String STOPPING = "STOPPING";

	private LdapConfigPresenter presenter;
	/**
	 * Indexed by the selected position in syncUnit. This matches because updateUnitValues and
	 * setSyncIntervalHour treat each SyncUnit ordinal as the position of its item: hours, then
	 * days, then weeks.
	 */
	private SyncUnit[] syncUnitsArr = SyncUnit.values();

	/**
	 * Holds the directory id only for the presenter's getDirId and setDirId; no widget shows it.
	 */
	private String dirId;
	// warning message for IWA support
	private ChoiceDialog warningDialog = null;
	/**
	 * Set once in initView. onSecureLdapValueChanged reads it so it can check for missing required
	 * input only on a new directory.
	 */
	private boolean newDirectory;

	// Invalid Password Flag (used to check if the default password has been
	// changed)
	private boolean defaultPaswordFlag;

	// Valid Password Flag (Used to check password has been updated and its
	// value)
	private boolean passwordChangedFlag;

	// Used to represent whether to fetch the bind password from server.
	// If flag is set, will not fetch password from server.
	private boolean initialSettingsFlag;

	/**
	 * Backs the deleted-user warning table. Its list holds the rows shown, and edits made in the
	 * checkbox column land in these same row objects.
	 */
	private ListDataProvider<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deleteWarninglistDataProvider = new ListDataProvider<LDAPSyncIdentifiedDeletedUserWarnDetailDto>();
	/**
	 * Holds the last set of warning rows handed over through setExistingDeletedUserWarnDetails. It
	 * is kept apart from the table's list so the table can be edited while this copy stays as
	 * loaded.
	 */
	private List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserWarnDetails = new ArrayList<LDAPSyncIdentifiedDeletedUserWarnDetailDto>();

	/**
	 * Builds the whole view in one pass, and presenter must already be set because several
	 * branches call it. The order matters: the provided widgets come first, then binding, then
	 * list contents and handlers. Next come the values read from the presenter. Field visibility
	 * is computed last, from the checkbox values just set.
	 */
	@Override
	public void initView(boolean newDirectory) {

		// These four provided widgets must exist before createAndBindUi runs, or the template
		// would have no instance to place.
		deleteServerButton = new ButtonImgAndText(GeneralResources.INSTANCE.delete(),
				AdminCoreMessages.INSTANCE.delete());
		forceUpdate = new PushButton(LdapMessages.INSTANCE.forceUpdate());
		syncTime = new TimeSelectWidget();
		iwaConfig = new IWAConfig();

		LdapConfigUiBinder uiBinder = GWT.create(LdapConfigUiBinder.class);
		// Only after this call are the @UiField widgets filled in. Every statement below depends
		// on it.
		initWidget(uiBinder.createAndBindUi(this));

		ldapHostnameBox.setMaxLength(MAX_URL_LENGTH);

		userName.setMaxLength(MAX_USER_LENGTH);
		passwordField.setMaxLength(MAX_PW_LENGTH);
		// The password box has two kinds of content: a placeholder that the presenter supplies as
		// the default bind credential, and the user's own entry. Focus clears the placeholder,
		// blur puts it back if nothing was typed, and a change event marks the user's entry as
		// real.
		passwordField.addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				// Once the user has changed the text, focusing again keeps it instead of wiping
				// it. Clearing defaultPaswordFlag makes isBindCredentialChanged report true.
				if (!passwordChangedFlag) {
					// Clears bind password if its default value. (Set default value
					// in Blur handler)
					passwordField.setValue("");
					defaultPaswordFlag = false;
				}
			}
		});
		passwordField.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// From this point on, neither focus nor blur replaces the text, until
				// setBindUserPassword is given a non-empty value and resets the flag.
				passwordChangedFlag = true;
			}
		});
		passwordField.addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				// All three conditions must hold. The user has not changed the text, the box is
				// empty, and setBindUserPassword was not last called with an empty value. Only
				// then is the default restored and marked as the placeholder again.
				if (!passwordChangedFlag && passwordField.getValue().equals("") && !initialSettingsFlag) {
					// Set default value to empty password field
					defaultPaswordFlag = true;
					passwordField.setValue(presenter.getDefaultBindCredentials());
				}
			}
		});

		// Scheduling starts unchecked, with its value list disabled. setSyncRepeatEnabled or
		// setSyncIntervalHour turns them on later.
		scheduleSync.setValue(false);
		syncValue.setEnabled(false);
		editAdditionalBaseContextConfig.setVisible(false);

		// When certificate management is off, the security admin role row is hidden.
		if (!MainAppController.isCertMgmtEnabled()) {
			securityAdminRoleLabel.setVisible(false);
			securityAdminRole.setVisible(false);
		}
		// Fills the list so that the item at index i has the text i + 1. For example, index 0 is
		// "1" and index 51 is "52".
		for (int i = 1; i <= REPEAT_VALUE_MAX; i++) {
			syncValue.addItem(String.valueOf(i));
		}
		syncUnit.setEnabled(false);
		// The items are added in the order hours, days, weeks, which the ordinal-based lookups
		// depend on. The texts start with a count of 1, and updateUnitValues rewrites them when
		// the count changes.
		syncUnit.addItem(LdapMessages.INSTANCE.hours(1));
		syncUnit.addItem(LdapMessages.INSTANCE.days(1));
		syncUnit.addItem(LdapMessages.INSTANCE.weeks(1));

		// Index 0 means true and index 1 means false. This holds for roleAttributeIsDn,
		// roleRecursion and allowEmptyPasswords alike, and their getters compare the selected
		// index with 0.
		roleAttributeIsDn.addItem(GeneralMessages.INSTANCE.trueString());
		roleAttributeIsDn.addItem(GeneralMessages.INSTANCE.falseString());

		// The view itself handles this list's changes through onChange, which enables or disables
		// the role name attribute box.
		roleAttributeIsDn.addChangeHandler(this);

		roleRecursion.addItem(GeneralMessages.INSTANCE.trueString());
		roleRecursion.addItem(GeneralMessages.INSTANCE.falseString());

		allowEmptyPasswords.addItem(GeneralMessages.INSTANCE.trueString());
		allowEmptyPasswords.addItem(GeneralMessages.INSTANCE.falseString());

		// Each item's value is a language code. setDirectoryLanguage finds an item by that code,
		// and getDirectoryLanguage returns it.
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageZh(), "zh");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageDe(), "de");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageEn(), "en");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageEs(), "es");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageFr(), "fr");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageIt(), "it");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageJa(), "ja");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageKo(), "ko");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languageRu(), "ru");
		ldapLanguage.addItem(LdapMessages.INSTANCE.languagePt(), "pt");

		// The values "0", "1" and "2" equal their indexes. getSearchScope parses the value, and
		// setSearchScope selects by index, so both give the same number.
		searchScope.addItem(LdapMessages.INSTANCE.objectScope(), "0");
		searchScope.addItem(LdapMessages.INSTANCE.oneLevelScope(), "1");
		searchScope.addItem(LdapMessages.INSTANCE.subTreeScope(), "2");

		domainTextbox.setText("");
		domainTextbox.setEnabled(false);
		// hide certicate button by default
		certButton.setVisible(false);

		forceStopAuditButton.setVisible(false);
		// Index 2 selects the item whose value is "2", the subtree entry, as the default before
		// the presenter sets one.
		searchScope.setSelectedIndex(2);
		// English is preselected until the presenter passes the stored language.
		setDirectoryLanguage("en");
		// by default, not allowed any management action
		if (!AdminApp.isAdmin()) {
			modifyProvenance.removeFromParent();
			ClientUtils.disableWidgets(border.iterator());
			ClientUtils.disableWidgets(ldapSyncPanel.iterator());
			ClientUtils.disableWidgets(deleteWarningPanel.iterator());
		}

		addDirectoryTypesToList();

		// The application is resolved from its long name. It decides below whether the sync panels
		// stay and whether the AADS-only search fields appear.
		Applications app = Applications.getByLongName(MainAppController.getApplicationName());
		// Under CSA, or on any tab other than the first, the sync and delete-warning panels are
		// removed from the page, not just hidden.
		if (Applications.CSA.equals(app) || presenter.getTabIndex() != 0) {
			/**
			 * Hide sync panel and deleteWarning menus
			 */
			hideSyncMenu();
			hideDeleteWarningCaption();
		}

		// The description text depends on whether the presenter reports this directory as the
		// authentication directory.
		enterpriseLdapDescription.setText(presenter.isAuthDir() ? LdapMessages.INSTANCE
				.enterpriseLdapDescription(CasAdminApp.applicationName) : LdapMessages.INSTANCE
				.secondaryEnterpriseLdapDescription(CasAdminApp.applicationName));

		enterpriseLdapDescription.setVisible(true);
		syncInstructionsOne.setText(LdapMessages.INSTANCE.syncInstructionsOne(CasAdminApp.applicationName));
		syncInstructionsOne.setVisible(true);

		iwaSupport.addItem(AUTH_TYPE_NONE);
		iwaSupport.addItem(AUTH_TYPE_NEGOTIATE);
		iwaConfigPanel.setVisible(false);
		// Each selection change first asks for confirmation. If the user does not confirm, the
		// dialog restores the previous selection.
		iwaSupport.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				showWarningDialog(iwaSupport.getSelectedIndex());
			}
		});

		iwaConfig.sendKeyTab.setTitle(IwaMessages.INSTANCE.sendKeytabButtonTitle());
		iwaConfig.sendKeyTab.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
			}
		});
		// Stored for onSecureLdapValueChanged, then applied to the widgets that are editable only
		// while a directory is new.
		this.newDirectory = newDirectory;
		setNewDirectory(newDirectory);
		// Shows the edit button only while the box is checked. setUseAdditionalBaseDnCheckBox
		// fires events, so it also reaches this handler.
		addBaseContextCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				editAdditionalBaseContextConfig.setVisible(event.getValue());
			}
		});
		addBaseContextCheckBox.setVisible(true);
		isAuthCheckbox.setVisible(true);
		hideDomainField(false);
		isDNSEnabledCheckbox.setVisible(true);

		// The extra user filter and the contact-search checkbox appear only for the AADS
		// application.
		if (Applications.AADS.equals(app)) {
			usersSearchAdditionalFilter.setVisible(true);
			usersSearchAdditionalFilterLabel.setVisible(true);
			isContactSearchCheckbox.setVisible(true);
		}
		isDeleteWarningEnabled.setVisible(true);
		deleteWarnLimit.setSize("70px", "15px");

		// Every user toggle of the auth checkbox recomputes which role fields are shown.
		isAuthCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				hideAdditionalAuthFields(event.getValue());
			}
		});
		// The domain box is editable only while this box is checked. While it is unchecked,
		// onBaseDnChanged fills the domain from the base DN instead.
		editDomainCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				domainTextbox.setEnabled(event.getValue());
			}
		});
		isContactSearchCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				isContactSearchCheckbox.setValue(event.getValue());
			}
		});
		isDNSEnabledCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				isDNSEnabledCheckbox.setValue(event.getValue());
			}
		});

		isDeleteWarningEnabled.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				isDeleteWarningEnabled.setValue(event.getValue());
			}
		});

		// set remote directory values
		isAuthCheckbox.setValue(presenter.isAuthDir());
		// These setValue calls fire no value change events. That is why hideAdditionalAuthFields
		// is called explicitly below instead of through the auth checkbox handler.
		isContactSearchCheckbox.setValue(presenter.isContactSearchDir());
		isDNSEnabledCheckbox.setValue(presenter.isDNSEnabled());
		isDeleteWarningEnabled.setValue(presenter.isDeleteWarningEnabled());

		hideAdditionalAuthFields(isAuthCheckbox.getValue());
		// The delete button is shown only when the directory is new or not the auth directory, and
		// the auth box is unchecked. For example, an existing auth directory gives (false ||
		// false), so the button is hidden; a new directory with the box unchecked shows it.
		hideDeleteButton((newDirectory || !presenter.isAuthDir()) && !isAuthCheckbox.getValue());
		hideDomainField(newDirectory);
		// Adds the table columns. Each call adds another full set, so this runs once per view.
		initDeleteWarningTable();
	}

	/**
	 * Renders the same fixed label in every row as a button. The row's data is ignored, and a
	 * click reaches the column's FieldUpdater.
	 */
	private static class ButtonCellColumn extends Column<LDAPSyncIdentifiedDeletedUserWarnDetailDto, String> {

		private final String label;

		public ButtonCellColumn(String label) {
			super(new ButtonCell() {

				@Override
				public void render(Cell.Context context, SafeHtml data, SafeHtmlBuilder sb) {
					// tabindex -1 keeps these row buttons out of the keyboard tab order. A null
					// label renders an empty button.
					sb.appendHtmlConstant("<button type=\"button\" tabindex=\"-1\">");
					if (data != null) {
						sb.append(data);
					}
					sb.appendHtmlConstant("</button>");
				}
			});
			this.label = label;
		}

		@Override
		public String getValue(LDAPSyncIdentifiedDeletedUserWarnDetailDto data) {
			return label;
		}

	}

	@UiTemplate("LdapConfigView.ui.xml")
	interface LdapConfigUiBinder extends UiBinder<Widget, LdapConfigView> {
	}

	/**
	 * Defines five columns over the warning rows: server name, server, deleted count, a details
	 * button and an allow-delete checkbox. Data reaches the table only through
	 * deleteWarninglistDataProvider, which is attached at the end.
	 */
	private void initDeleteWarningTable() {
		TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto> ldpaNameCol = new TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto>() {
			public String getValue(LDAPSyncIdentifiedDeletedUserWarnDetailDto dto) {
				return dto.getLdapServerName();
			}
		};
		ldapSyncIdentifiedDeletedUserWarnDetailTable.addColumn(ldpaNameCol, "LDAP Name");

		TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto> ldapServerCol = new TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto>() {
			public String getValue(LDAPSyncIdentifiedDeletedUserWarnDetailDto dto) {
				return dto.getLdapServer();
			}
		};
		ldapSyncIdentifiedDeletedUserWarnDetailTable.addColumn(ldapServerCol, "LDAP Server");

		TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserCountCol = new TextColumn<LDAPSyncIdentifiedDeletedUserWarnDetailDto>() {
			public String getValue(LDAPSyncIdentifiedDeletedUserWarnDetailDto dto) {
				// Shows the count followed by fixed text. For example, a count of 3 displays "3
				// users got deleted".
				return dto.getDeletedUserCount() + " users got deleted";
			}
		};
		ldapSyncIdentifiedDeletedUserWarnDetailTable.addColumn(deletedUserCountCol, "Deleted user details");

		ButtonCellColumn viewDetails = new ButtonCellColumn("View details");
		viewDetails.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		ldapSyncIdentifiedDeletedUserWarnDetailTable.addColumn(viewDetails, "View deleted users");
		// A click on a row's button passes that row's DTO to the presenter, which shows the
		// deleted users.
		viewDetails.setFieldUpdater(new FieldUpdater<LDAPSyncIdentifiedDeletedUserWarnDetailDto, String>() {
			@Override
			public void update(int index, LDAPSyncIdentifiedDeletedUserWarnDetailDto deleteWarningDetail, String value) {
				presenter.showLDAPSyncIdentifiedDeletedUserDetails(deleteWarningDetail);
			}
		});

		// CheckboxCell(true, false) marks the cell as depending on selection without handling
		// selection itself, so ticking a box does not select the row.
		Column<LDAPSyncIdentifiedDeletedUserWarnDetailDto, Boolean> checkBoxColumn = new Column<LDAPSyncIdentifiedDeletedUserWarnDetailDto, Boolean>(
				new CheckboxCell(true, false)) {

			@Override
			public Boolean getValue(LDAPSyncIdentifiedDeletedUserWarnDetailDto object) {
				return object.isAllowToDeleteInNextSync();
			}
		};

		checkBoxColumn.setFieldUpdater(new FieldUpdater<LDAPSyncIdentifiedDeletedUserWarnDetailDto, Boolean>() {
			@Override
			public void update(int index, LDAPSyncIdentifiedDeletedUserWarnDetailDto deleteWarningDetail, Boolean value) {
				// Writes the tick straight into the row object. That object is the one in the
				// provider's list, so getDeletedUserWarnDetailFromUI returns the edited state
				// without any extra copy step.
				deleteWarningDetail.setAllowToDeleteInNextSync(value);
			}
		});

		checkBoxColumn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		ldapSyncIdentifiedDeletedUserWarnDetailTable.addColumn(checkBoxColumn, "Allow to delete in next sync");
		ldapSyncIdentifiedDeletedUserWarnDetailTable.setWidth("100%", true);

		// From here on, changes to the provider's list are what the table shows.
		deleteWarninglistDataProvider.addDataDisplay(ldapSyncIdentifiedDeletedUserWarnDetailTable);
	}

	/**
	 * isAuth is unboxed, so it must not be null. If auth is requested, the parent presenter's IWA
	 * map is not empty and the checkbox is enabled, the checkbox is forced on without firing
	 * events. Then every role field and its label is shown or hidden together, and the domain is
	 * shown only for auth. Last, the presenter settles the IWA menu.
	 */
	@Override
	public void hideAdditionalAuthFields(Boolean isAuth) {
		Map<String, Boolean> iwaDirMap = presenter.getParentPresenter().getAuthDirectoryIwaMap();
        if (isAuth && !iwaDirMap.isEmpty() && isAuthCheckbox.isEnabled()) {
            isAuth = true;
            isAuthCheckbox.setValue(true);
        }

		roleFilter.setVisible(isAuth);
		roleAttributeID.setVisible(isAuth);
		roleAttributeIsDn.setVisible(isAuth);
		roleNameAttribute.setVisible(isAuth);
		rolesCtxDN.setVisible(isAuth);
		allowEmptyPasswords.setVisible(isAuth);
		searchScope.setVisible(isAuth);
		adminRole.setVisible(isAuth);
		usersRole.setVisible(isAuth);
		auditorRole.setVisible(isAuth);
		serviceAdminRole.setVisible(isAuth);
		serviceMaintenanceRole.setVisible(isAuth);
		securityAdminRole.setVisible(isAuth);
		roleRecursion.setVisible(isAuth);
		ldapLanguage.setVisible(isAuth);

		roleFilterLabel.setVisible(isAuth);
		roleAttributeIdLabel.setVisible(isAuth);
		roleAttributeIsDNLabel.setVisible(isAuth);
		roleNameAttrLabel.setVisible(isAuth);
		rolesCtxDnLabel.setVisible(isAuth);
		allowEmptyPasswordsLabel.setVisible(isAuth);
		searchScopeLabel.setVisible(isAuth);
		adminRoleLabel.setVisible(isAuth);
		usersRoleLabel.setVisible(isAuth);
		auditorRoleLabel.setVisible(isAuth);
		serviceAdminRoleLabel.setVisible(isAuth);
		serviceMaintenanceRoleLabel.setVisible(isAuth);
		roleRecursionLabel.setVisible(isAuth);
		ldapLanguageLabel.setVisible(isAuth);
		securityAdminRoleLabel.setVisible(isAuth);

		//We will show domain for Auth settings only.
		hideDomainField(!isAuth);

		presenter.hideIWAMenu();
		// Runs after presenter.hideIWAMenu, so for an enabled auth checkbox the support list ends
		// up enabled whatever that call set.
		if (isAuth && isAuthCheckbox.isEnabled()) {
			iwaSupport.setEnabled(true);
		}
	}

	/**
	 * removeFromParent takes the panel out of the page, so setVisible(true) alone would not bring
	 * it back.
	 */
	private void hideSyncMenu() {

		ldapSyncPanel.setVisible(false);
		ldapSyncPanel.removeFromParent();
	}

	private void hideDeleteWarningCaption() {
		deleteWarningPanel.setVisible(false);
		deleteWarningPanel.removeFromParent();
	}

	/**
	 * A new directory may choose its type and provenance and mark itself as auth, but cannot use
	 * modify-provenance. An existing directory gets the opposite.
	 */
	private void setNewDirectory(boolean newDirectory) {
		// Enable/disable based on input
		selectedDirName.setEnabled(newDirectory);
		selectedDirProvenance.setEnabled(newDirectory);

		modifyProvenance.setEnabled(!newDirectory);
		// set Auth checkbox to enabled if new Directory
		isAuthCheckbox.setEnabled(newDirectory);
	}

	/**
	 * Builds the message from the index just selected: 0 means disabling, 1 means enabling.
	 * Confirming shows or hides the IWA panel. Any other choice puts back the other index and
	 * closes the dialog. For example, choosing Negotiate (1) and then cancelling selects index 0
	 * again.
	 */
	protected void showWarningDialog(final int selectedIndex) {
		StringBuilder warningMsg = new StringBuilder();

		ChoiceDialogListener listener = new ChoiceDialogListener() {
			@Override
			public void handleChoice(String choice) {
				// The choice is matched against the OK label's text, ignoring case. Any other
				// text, including Cancel, counts as a refusal.
				if (choice.equalsIgnoreCase(AdminCoreMessages.INSTANCE.ok())) {
					enableIWASupportPanel(selectedIndex);
				} else {
					if (selectedIndex == 1) {
						iwaSupport.setSelectedIndex(0);
					} else {
						iwaSupport.setSelectedIndex(1);
					}
					warningDialog.hide();
				}
			}
		};
		if (selectedIndex == 0) {
			warningMsg.append(LdapMessages.INSTANCE.windowsAuthenticationWarningMsg("disabled"));
			warningMsg.append("\n\n");
			warningMsg.append(LdapMessages.INSTANCE.deleteKeytabMsg());
		}
		else {
			warningMsg.append(LdapMessages.INSTANCE.windowsAuthenticationWarningMsg("enabled"));
			warningMsg.append("\n\n");
			warningMsg.append(LdapMessages.INSTANCE.windowsAuthenticationNote());
		}

		// A new modal dialog is built on each change, and the field keeps the latest one so the
		// listener can hide it.
		warningDialog = new WarningDialog(listener,
				GeneralMessages.INSTANCE.confirmationPopupTitle(), warningMsg.toString(), new String[] {
						AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
		warningDialog.setGlassEnabled(true);
		warningDialog.center();
	}

	/**
	 * Item 0 is a prompt, followed by each DirectoryTypesEnum constant's toString.
	 * setSelectedDirName later overwrites item 0 to show a stored name.
	 */
	private void addDirectoryTypesToList() {
		selectedDirName.addItem(LdapMessages.INSTANCE.selectDirectory());

		DirectoryTypesEnum[] directoryTypesEnum = DirectoryTypesEnum.class.getEnumConstants();
		for (DirectoryTypesEnum directoryType : directoryTypesEnum) {
			selectedDirName.addItem(directoryType.toString());
		}
	}

	@Override
	public Widget asWidget() {
		return this;
	}

	@Override
	public void setPresenter(LdapConfigPresenter pres) {
		this.presenter = pres;
	}

	@Override
	@UiHandler("baseDn")
	public void onBaseDnChanged(ValueChangeEvent<String> event) {
		// The domain follows the base DN only while manual domain editing is off. Once the edit
		// box is checked, typed domains are never overwritten.
		if (!editDomainCheckbox.getValue()) {
			String domain = this.presenter.retrieveDomainFromBaseDn(event.getValue());
			domainTextbox.setValue(domain);
		}
	}

	@Override
	@UiHandler("modifyProvenance")
	public void onmodifyProvenanceButtonClick(ClickEvent event) {
		presenter.modifyProvenanceButtonClicked();
	}

	@Override
	@UiHandler("cancelServerButton")
	public void onCancelServerButtonClick(ClickEvent event) {
		presenter.cancelSettingsButtonClicked();
	}

	@Override
	@UiHandler("saveAuditButton")
	public void onSaveAuditButtonClick(ClickEvent event) {
		presenter.validateLDAPGroupAutoSynch();
	}

	@Override
	@UiHandler("saveServerButton")
	public void onSaveServerButtonClick(ClickEvent event) {
		presenter.saveServerButtonClicked();
	}

	@Override
	@UiHandler("testButton")
	public void onTestButtonClick(ClickEvent event) {
		presenter.testLdapConnection();
	}

	@Override
	@UiHandler("cancelAuditButton")
	public void onCancelAuditButtonClick(ClickEvent event) {
		presenter.cancelAuditButtonClicked();
	}

	@Override
	@UiHandler("forceUpdate")
	public void onForceUpdateButtonClick(ClickEvent event) {
		presenter.forceUpdateButtonClicked();
	}

	@Override
	@UiHandler("forceStopAuditButton")
	public void onForceStopAuditButtonClick(ClickEvent event) {
		presenter.forceStopAuditButtonClicked();
	}

	@UiHandler("roleAttributeIsDn")
	public void onChange(ChangeEvent event) {
		// The list's selected index is reread here, so the role name box follows the value that
		// was just picked.
		setRoleNameAttrState(getRoleAttributeIsDn());
	}

	/**
	 * The role name box is enabled only for an admin when the role attribute is a DN, and its
	 * label is marked mandatory by the same flag. When the attribute is not a DN, the stored text
	 * is cleared so no stale value is saved.
	 */
	private void setRoleNameAttrState(boolean roleAttrIsDN) {
		roleNameAttribute.setEnabled(AdminApp.isAdmin() ? roleAttrIsDN : false);
		roleNameAttrLabel.toggleMandatory(roleAttrIsDN);
		if (!roleAttrIsDN) {
			roleNameAttribute.setValue("");
		}
	}

	/**
	 * Re-labels the three unit items with the chosen count so the plural fits. For example,
	 * selecting index 4 gives a count of 5, and each message is asked for its form with 5.
	 */
	public void updateUnitValues() {
		int currentUnit = syncValue.getSelectedIndex() + 1;
		syncUnit.setItemText(SyncUnit.HOURS.ordinal(), LdapMessages.INSTANCE.hours(currentUnit));
		syncUnit.setItemText(SyncUnit.DAYS.ordinal(), LdapMessages.INSTANCE.days(currentUnit));
		syncUnit.setItemText(SyncUnit.WEEKS.ordinal(), LdapMessages.INSTANCE.weeks(currentUnit));
	}

	@Override
	@UiHandler("syncValue")
	public void onSyncValueChange(ChangeEvent event) {
		updateUnitValues();
	}

	@Override
	@UiHandler("scheduleSync")
	public void onSyncRepeatClicked(ClickEvent event) {
		presenter.syncCheckBoxClicked();
	}

	@Override
	public String getLdapAddress() {
		return ldapHostnameBox.getText().trim();
	}

	@Override
	public void setLdapAddress(String addr) {
		ldapHostnameBox.setText(addr);
	}

	@Override
	public String getLdapPort() {
		return ldapPort.getText().trim();
	}

	@Override
	public void setLdapPort(String port) {
		ldapPort.setText(port);
	}

	@Override
	public void setSaveEnabled(boolean enable) {
		saveAuditButton.setEnabled(enable);
	}

	@Override
	public void setCancelEnabled(boolean enable) {
		cancelAuditButton.setEnabled(enable);
	}

	/**
	 * The checkbox always takes the value. The value and unit lists follow it only for an admin
	 * and stay disabled for other users.
	 */
	@Override
	public void setSyncRepeatEnabled(boolean enable) {
		scheduleSync.setValue(enable);

		if (AdminApp.isAdmin()) {
			syncUnit.setEnabled(enable);
			syncValue.setEnabled(enable);
		}
	}

	@Override
	public void setSyncStartTime(long date) {
		syncTime.setValue(date);
	}

	@Override
	public String getBindingUser() {
		return userName.getText().trim();
	}

	@Override
	public void setBindingUser(String name) {
		userName.setText(name);
	}

	/**
	 * While the placeholder is shown, an empty string is returned, so the default credential is
	 * never sent back as if it were typed.
	 */
	@Override
	public String getBindUserPassword() {
		// Set empty string if default value is set in password field
		if (defaultPaswordFlag) {
			return "";
		} else {
			return passwordField.getText();
		}
	}

	/**
	 * password must not be null, because isEmpty is called on it. A non-empty value becomes the
	 * placeholder and reenables focus clearing and blur restoring. An empty value sets
	 * initialSettingsFlag, which stops blur from filling in the default.
	 */
	@Override
	public void setBindUserPassword(String password) {
		if (!password.isEmpty()) {
			defaultPaswordFlag = true;
			passwordChangedFlag = false;
			initialSettingsFlag = false;
		} else {
			initialSettingsFlag = true;
		}
		passwordField.setText(password);
	}

	@Override
	public boolean isBindCredentialChanged() {
		// Reports true once focus has cleared the placeholder, even if the box is left empty.
		return !defaultPaswordFlag;

	}

	@Override
	public Long getSyncStartTime() {
		return syncTime.getDateMs();
	}

	@Override
	public boolean isSyncRepeatEnabled() {
		return scheduleSync.getValue();
	}

	/**
   * Show sync interval in hours, days or weeks.
   */
    @Override
    public void setSyncIntervalHour(int totalHours) {
        // Picks the largest unit that divides evenly, checking weeks (168 hours) before days (24).
        // For example, 336 gives 2 weeks at index 1, 48 gives 2 days, and 30 stays 30 hours at
        // index 29. The derived value must lie between 1 and 52 to match an item. Zero means no
        // schedule.
        if (totalHours != 0) {
            // greater than 0, display it
            SyncUnit unit = SyncUnit.HOURS;
            int value = totalHours;
            int hoursPerWeek = 24 * 7;

            if ((totalHours % hoursPerWeek) == 0) {
                unit = SyncUnit.WEEKS;
                value = totalHours / hoursPerWeek;
            } else if ((totalHours % 24) == 0) {
                unit = SyncUnit.DAYS;
                value = totalHours / 24;
            }
            syncValue.setItemSelected(value - 1, true); // values are 1 based
            syncUnit.setSelectedIndex(unit.ordinal());
            // set the sync values enabled
            setSyncRepeatEnabled(true);
        } else {
            // disabled, disable all the sync values
            setSyncRepeatEnabled(false);
        }
    }

	/**
	 * This is the reverse of setSyncIntervalHour. For example, "2" with weeks gives 2 × 24 × 7 =
	 * 336, and "3" with days gives 72. Without a repeating schedule it returns 0.
	 */
	@Override
	public int getSyncIntervalHours() {
		// if sync is repeating, calculate hours based on days and weeks
		// if not repeating, return zero
		int value = 0;
		if (isSyncRepeatEnabled()) {
			value = Integer.parseInt(syncValue.getValue(syncValue.getSelectedIndex()));
			if (syncUnitsArr[syncUnit.getSelectedIndex()] == SyncUnit.DAYS) {
				value *= 24;
			} else if (syncUnitsArr[syncUnit.getSelectedIndex()] == SyncUnit.WEEKS) {
				value *= 24 * 7;
			}
		}
		return value;
	}

	@Override
	public void setSecureLdap(boolean enable) {
		// The value change is fired on purpose, so onSecureLdapValueChanged runs and shows or
		// hides the certificate button.
		secureLdap.setValue(enable, true);
	}

	@Override
	public boolean isSecureLdapEnabled() {
		return secureLdap.getValue();
	}

	/**
	 * Show an error using a dialog box
	 *
	 * @param msg
	 *            - The message to display.
	 */
	@Override
	public void showError(String msg) {
		String resp = msg;
		// A null message falls back to the generic consult-the-logs text.
		if (resp == null) {
			resp = GeneralMessages.INSTANCE.serverExceptionConsultLogs();
		}
		// if the error dialog is already showing, do not show another one
		if (!errorDialog.isShowing()) {
			errorDialog = new ErrorDialog(resp);
			errorDialog.center();
		}
	}

	@Override
	public void setRolesCtxDN(String rolesCtxDN) {
		this.rolesCtxDN.setText(rolesCtxDN);
	}

	@Override
	public void setRoleAttributeID(String roleAttributeID) {
		this.roleAttributeID.setText(roleAttributeID);
	}

	@Override
	public void setRoleNameAttribute(String roleNameAttributeID) {
		this.roleNameAttribute.setText(roleNameAttributeID);
	}

	@Override
	public void setUidAttributeID(String uidAttributeID) {
		this.uidAttributeID.setText(uidAttributeID);
	}

	@Override
	public void setAdminRole(String adminRole) {
		this.adminRole.setText(adminRole);
	}

	@Override
	public void setUsersRole(String usersRole) {
		this.usersRole.setText(usersRole);
	}

	@Override
	public void setAuditorsRole(String auditorRole) {
		this.auditorRole.setText(auditorRole);
	}

	@Override
	public String getRolesCtxDN() {
		return rolesCtxDN.getText().trim();
	}

	@Override
	public String getRoleAttributeID() {
		return roleAttributeID.getText().trim();
	}

	@Override
	public String getRoleNameAttribute() {
		return roleNameAttribute.getText().trim();
	}

	@Override
	public String getUidAttributeID() {
		return uidAttributeID.getText().trim();
	}

	@Override
	public String getAdminRole() {
		return adminRole.getText().trim();
	}

	@Override
	public String getUsersRole() {
		return usersRole.getText().trim();
	}

	@Override
	public String getAuditorsRole() {
		return auditorRole.getText().trim();
	}

	@Override
	public boolean getRoleAttributeIsDn() {
		// Index 0 is the true item, as added in initView.
		return roleAttributeIsDn.getSelectedIndex() == 0;
	}

	@Override
	public void setRoleAttributeIsDn(boolean isDn) {
		// Selects the matching item without firing a change event, so the role name state is
		// applied here directly.
		roleAttributeIsDn.setItemSelected(isDn ? 0 : 1, true);
		setRoleNameAttrState(isDn);
	}

	@Override
	public void setBaseDn(String baseDn) {
		this.baseDn.setText(baseDn);
	}

	@Override
	public String getBaseDn() {
		return this.baseDn.getText().trim();
	}

	/***
	 * Report an error in values that we identified.
	 */
	@Override
	public void reportInvalidServerValues(String errorMsg) {
		// Uses the failed-to-save title with the message as detail, while reportMissingValues
		// shows the message alone.
		ErrorDialog reportError = new ErrorDialog(GeneralMessages.INSTANCE.errFailedToSave(), errorMsg);
		reportError.center();
	}

	@Override
	public void reportMissingValues(String errorMsg) {
		ErrorDialog reportError = new ErrorDialog(errorMsg);
		reportError.center();
	}

	@Override
	public void setDirectoryLanguage(String languageCode) {
		// Compares each item's code, ignoring case, and selects the first match. An unknown code
		// leaves the current selection unchanged.
		for (int i = 0; i < ldapLanguage.getItemCount(); i++) {
			if (ldapLanguage.getValue(i).equalsIgnoreCase(languageCode)) {
				ldapLanguage.setSelectedIndex(i);
				break;
			}
		}
	}

	@Override
	public String getDirectoryLanguage() {
		// Returns the language code, not the displayed name.
		return ldapLanguage.getValue(ldapLanguage.getSelectedIndex());
	}

	@Override
	public String getActiveUsersFilter() {
		return activeUsersFilter.getValue().trim();
	}

	@Override
	public void setActiveUsersFilter(String activeUsersFilter) {
		this.activeUsersFilter.setValue(activeUsersFilter);
	}

	@Override
	public String getLastUpdatedTimeAttr() {
		return lastUpdatedTimeAttr.getValue().trim();
	}

	@Override
	public void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr) {
		this.lastUpdatedTimeAttr.setValue(lastUpdatedTimeAttr);
	}

	@Override
	public String getRoleFilter() {
		return roleFilter.getText().trim();
	}

	@Override
	public void setRoleFilter(String roleFilter) {
		this.roleFilter.setText(roleFilter);
	}

	@Override
	public boolean isRoleRecursion() {
		return roleRecursion.getSelectedIndex() == 0;
	}

	@Override
	public void setRoleRecursion(boolean needRecursion) {
		roleRecursion.setItemSelected(needRecursion ? 0 : 1,
				true);
	}

	@Override
	public boolean getAllowEmptyPasswords() {
		return allowEmptyPasswords.getSelectedIndex() == 0;
	}

	@Override
	public void setAllowEmptyPasswords(boolean allow) {
		allowEmptyPasswords.setItemSelected(allow ? 0 : 1, true);
	}

	@Override
	public int getSearchScope() {
		// Parses the selected item's value, "0", "1" or "2".
		return Integer.parseInt(searchScope.getValue(searchScope.getSelectedIndex()));
	}

	@Override
	public void setSearchScope(int scope) {
		// Selects by index, which works because each item's value equals its index.
		searchScope.setItemSelected(scope, true);
	}

	@Override
	@UiHandler("certButton")
	public void onCertButtonClicked(ClickEvent event) {
		presenter.importCert();
	}

	@Override
	@UiHandler("secureLdap")
	public void onSecureLdapValueChanged(ValueChangeEvent<Boolean> event) {
		// On a new directory with required fields still missing, the box is reset and an error is
		// shown. This setValue fires no event, so the handler does not run again. Otherwise the
		// certificate button follows the new state.
		if (newDirectory && presenter.missingRequiredInputPart1()) {
			showError(LdapMessages.INSTANCE.specifyDetailsMsg());
			secureLdap.setValue(false);
		} else {
			certButton.setVisible(isSecureLdapEnabled());
		}

	}

	@Override
	@UiHandler("modifyAttributeMappings")
	public void onModifyAttributeMappingsButtonClick(ClickEvent event) {
		presenter.modifyAttributeMappings();
	}

	@Override
	@UiHandler("deleteServerButton")
	public void onDeleteServerClick(ClickEvent event) {
		presenter.deleteServerClicked();

	}

	@Override
	public String getSelectedDirName() {
		// Returns the displayed text. If nothing was chosen, that is the prompt text of item 0.
		return selectedDirName.getItemText(selectedDirName.getSelectedIndex());
	}

	@Override
	public void setSelectedDirName(String selectedDirName) {
		// A stored name replaces the prompt in item 0 and is selected. A null or empty name leaves
		// the list as it was.
		if (!ClientUtils.isStringNullOrEmpty(selectedDirName)) {
			this.selectedDirName.setItemText(0, selectedDirName);
			this.selectedDirName.setSelectedIndex(0);
		}
	}

	@Override
	public String getSelectedDirProvenance() {
		return selectedDirProvenance.getText().trim();
	}

	@Override
	public void setSelectedDirProvenance(String provenance) {
		selectedDirProvenance.setText(provenance);
	}

	@Override
	public void enableModifyAttrButton(boolean enable) {
		modifyAttributeMappings.setEnabled(enable);
	}

	@Override
	public Presenter getPresenter() {
		return presenter;
	}

	@Override
	public String getDirId() {
		return this.dirId;
	}

	@Override
	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	@Override
	public void setIWASupport(boolean iwaSupport) {
		// true selects index 1 (Negotiate) and false selects index 0 (None), without a change
		// event, so no confirmation dialog opens.
		this.iwaSupport.setItemSelected(iwaSupport ? 1 : 0, true);
	}

	@Override
	public boolean isIWASupport() {
		return iwaSupport.getSelectedIndex() == 1;
	}

	private void enableIWASupportPanel(int i) {
		// Only index 1 shows the configuration panel. Any other index hides it.
		showIWAConfigPanel(i == 1);

	}

	@Override
	public void showIWAConfigPanel(boolean show) {
		iwaConfigPanel.setVisible(show);
		iwaConfig.servicePrincipalName
				.setTitle("This value should be the same as the one used on the domain controller.");

	}

	@Override
	public void setIWAConfig(IWAConfigDto iwaConfigDto) {
		iwaConfig.setServerPrincipalName(iwaConfigDto.getServerPrincipalName());
		iwaConfig.setKerberosRealm(iwaConfigDto.getKerberosRealm());
		iwaConfig.setDnsDomain(iwaConfigDto.getDnsDomain());
		iwaConfig.setUseSRVRecord(iwaConfigDto.getUseSRVRecord());
		iwaConfig.setKdcFqdn(iwaConfigDto.getKdcFqdn());
		// The numeric port is shown as text. getIWAConfig parses it back, and non-numeric text
		// there makes Integer.parseInt throw NumberFormatException.
		iwaConfig.setKdcPort(Integer.toString(iwaConfigDto.getKdcPort()));
	}

	@Override
	public IWAConfigDto getIWAConfig() {
		IWAConfigDto dto = new IWAConfigDto();
		dto.setServerPrincipalName(iwaConfig.getServerPrincipalName());
		dto.setKerberosRealm(iwaConfig.getKerberosRealm());
		dto.setDnsDomain(iwaConfig.getDnsDomain());
		dto.setUseSRVRecord(iwaConfig.getUseSRVRecord());
		dto.setKdcFqdn(iwaConfig.getKdcFqdn());
		dto.setKdcPort(Integer.parseInt(iwaConfig.getKdcPort()));
		return dto;
	}

	/**
	 * @return the lastSyncStatus
	 */
	public Label getLastSyncStatus() {
		return lastSyncStatus;
	}

	/**
	 * @return the lastSyncTime
	 */
	public Label getLastSyncTime() {
		return lastSyncTime;
	}

	/**
	 * @param syncStatus
	 *            the value of lastSyncStatus
	 */
	@Override
	public void setLastSyncStatus(String syncStatus) {
		// syncStatus must not be null, because a switch on a null String throws. Success gets the
		// success style, in-progress gets the default style, and every other status, known or not,
		// gets the error style.
		switch (syncStatus) {
		case SUCCESSFUL:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelSuccessful());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().successLabelTextStyle());
			break;
		case FAILED:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelFailed());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
			break;
		case IN_PROGRESS:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelInProgress());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().defaultLabelTextStyle());
			break;
		case STOPPED:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelStopped());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
			break;
		case STOPPING:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelStopping());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
			break;
		default:
			lastSyncStatus.setText(LdapMessages.INSTANCE.labelUnknownStatus());
			lastSyncStatus.setStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
			break;
		}
	}

	/**
	 * @param syncTime
	 *            the value of lastSyncTime
	 */
	@Override
	public void setLastSyncTime(String syncTime) {
		lastSyncTime.setText(syncTime);
	}

	@Override
	public String getServiceMaintenanceRole() {
		return serviceMaintenanceRole.getText().trim();
	}

	@Override
	public void setServiceMaintenanceRole(String serviceMaintenanceRole) {
		this.serviceMaintenanceRole.setText(serviceMaintenanceRole);
	}

	@Override
	public String getServiceAdminRole() {
		return serviceAdminRole.getText().trim();
	}

	@Override
	public void setServiceAdminRole(String serviceAdminRole) {
		this.serviceAdminRole.setText(serviceAdminRole);

	}

	@Override
	public void hideIWAMenu(boolean hide) {
		// Hiding also forces the selection to None and hides the configuration panel. Showing
		// hands control to the presenter, which decides whether the list may be edited.
		iwaSupport.setVisible(!hide);
		windowsAuthLabel.setVisible(!hide);
		if (hide) {
			setIWASupport(!hide);
			enableIWASupportPanel(0);
		} else {
			presenter.disableIWASupportField();
		}
	}

	@Override
	public String getSecurityAdminRole() {
		return securityAdminRole.getText().trim();
	}

	@Override
	public void setSecurityAdminRole(String securityAdminRole) {
		this.securityAdminRole.setText(securityAdminRole);
	}

	@Override
	public void setUseAdditionalBaseDnCheckBox(boolean use) {
		// The change is fired, so the edit button follows the value. The box is enabled only for
		// an admin while unchecked, so once it is set to true it cannot be unchecked here.
		addBaseContextCheckBox.setValue(use, true);
		addBaseContextCheckBox.setEnabled(AdminApp.isAdmin() ? !use : false);
	}

	@Override
	public boolean getUseAdditionalBaseDnCheckBox() {
		return addBaseContextCheckBox.getValue();
	}

	@UiHandler("editAdditionalBaseContextConfig")
	public void onEditAdditionalBaseContextConfigClicked(ClickEvent event) {
		presenter.editAdditionalBaseContextConfigClicked();
	}

	@UiHandler("saveLdapSyncIdentifiedDeletedUserWarnDetailsAndSetting")
	public void onClickSaveWarningDetailsButton(ClickEvent event) {
		presenter.saveLdapSyncDeletedWarningDetailsAndSetting();
	}

	@UiHandler("cancelLdapSyncIdentifiedDeletedUserWarnDetailsAndSetting")
	public void onClickCancelWarningDetailsButton(ClickEvent event) {
		presenter.cancelLdapSyncDeletedWarningDetailsAndSetting();
	}

	@Override
	public String getGroupContextDn() {
		return groupContextDnTextBox.getText().trim();
	}

	@Override
	public void setGroupContextDn(String groupContextDn) {
		groupContextDnTextBox.setText(groupContextDn);
	}

	@Override
	public String getUsersSearchAdditionalFilter() {
		return usersSearchAdditionalFilter.getText().trim();
	}

	@Override
	public void setUsersSearchAdditionalFilter(String usersSearchAdditionalFilter) {
		this.usersSearchAdditionalFilter.setText(usersSearchAdditionalFilter);

	}

	@Override
	public boolean getIsAuthCheckbox() {
		return isAuthCheckbox.getValue();
	}

	@Override
	public void setIsAuthCheckbox(boolean isAuth) {
		isAuthCheckbox.setValue(isAuth);
	}

	@Override
	public String getDomain() {
		return domainTextbox.getText();
	}

	@Override
	public void setDomain(String domain) {
		// A null or empty domain leaves the current text in place rather than clearing it.
		if (!ClientUtils.isStringNullOrEmpty(domain)) {
			domainTextbox.setText(domain);
		}
	}

	@Override
	public void hideDomainField(boolean hide) {
		// Each domain widget is visible only when hide is false and the application is AADS, AMM
		// or CSA. The same test is repeated for the label, the text box and the edit checkbox.
		domainLabel.setVisible(!hide
			   && (Applications.AADS.equals(Applications.getByLongName(MainAppController
				.getApplicationName())) ||
		       Applications.AMM.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName())) ||
		       Applications.CSA.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName()))));
		domainTextbox.setVisible(!hide
			   && (Applications.AADS.equals(Applications.getByLongName(MainAppController
				.getApplicationName())) ||
		       Applications.AMM.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName())) ||
		       Applications.CSA.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName()))));
		editDomainCheckbox.setVisible(!hide
			   && (Applications.AADS.equals(Applications.getByLongName(MainAppController
				.getApplicationName())) ||
		       Applications.AMM.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName())) ||
		       Applications.CSA.equals(Applications
						.getByLongName(MainAppController
								.getApplicationName()))));

	}

	@Override
	public void disableAuthCheckbox(boolean disable) {
		// A non-admin always gets a disabled checkbox, whatever the argument.
		isAuthCheckbox.setEnabled(AdminApp.isAdmin() ? !disable : false);
	}

	@Override
	public void disableIWASupportField(boolean disable) {
		// disable takes effect only when the parent presenter reports at most one auth directory
		// and this checkbox is disabled or unchecked. Otherwise the list is enabled, even for a
		// non-admin. For example, with two auth directories the list is always enabled.
		if (presenter.getParentPresenter().getAuthDirectoryCount() <= 1 && (!isAuthCheckbox.isEnabled() || !isAuthCheckbox.getValue())) {
			iwaSupport.setEnabled(AdminApp.isAdmin() ? !disable : false);
		} else {
			iwaSupport.setEnabled(true);
		}
	}

	@Override
	public void hideDeleteButton(boolean show) {
		// The argument sets visibility directly: true shows the button and false hides it.
		deleteServerButton.setVisible(show);
	}

	@Override
	public boolean getIsContactSearchCheckbox() {
		return isContactSearchCheckbox.getValue();
	}

	@Override
	public void setIsContactSearchCheckbox(boolean isContactSearch) {
		isContactSearchCheckbox.setValue(isContactSearch);
	}

	@Override
	public void disableIsContactSearchCheckbox(boolean disable) {
		isContactSearchCheckbox.setEnabled(!disable);
	}

	@Override
	public boolean getIsDNSEnabledCheckbox() {
		return isDNSEnabledCheckbox.getValue();
	}

	@Override
	public void setIsDNSEnabledCheckbox(boolean isDNSEnabled) {
		isDNSEnabledCheckbox.setValue(isDNSEnabled);
	}

	@Override
	public void disableIsDNSEnabledCheckbox(boolean disable) {
		isDNSEnabledCheckbox.setEnabled(!disable);
	}

	@Override
	public boolean isDeleteWarningEnabled() {
		return isDeleteWarningEnabled.getValue();
	}

	@Override
	public void setDeleteWarningEnabled(boolean enableDeleteWarning) {
		isDeleteWarningEnabled.setValue(enableDeleteWarning);
	}

	@Override
	public void disableDeleteWarning(boolean disableDeleteWarning) {
		isDeleteWarningEnabled.setEnabled(!disableDeleteWarning);
	}

	@Override
	public String getDeleteWarnLimit() {
		return deleteWarnLimit.getText().trim();
	}

	@Override
	public void setDeleteWarnLimit(String limit) {
		deleteWarnLimit.setText(limit);
	}

	@Override
	public void updateDeletedUserWarnDetailOnUI(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserWarnDetail) {
		// Replaces the table's rows with the given list. flush and refresh push the change to the
		// table at once instead of waiting for the deferred update.
		deleteWarninglistDataProvider.getList().clear();
		deleteWarninglistDataProvider.getList().addAll(deletedUserWarnDetail);
		deleteWarninglistDataProvider.flush();
		deleteWarninglistDataProvider.refresh();
	}

	@Override
	public List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getDeletedUserWarnDetailFromUI() {
		// Returns a new list, so adding or removing entries does not touch the table. The row
		// objects themselves are shared, though.
		List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> details = new ArrayList<LDAPSyncIdentifiedDeletedUserWarnDetailDto>();
		details.addAll(deleteWarninglistDataProvider.getList());
		return details;
	}

	@Override
	public List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getExistingDeletedUserWarnDetails() {
		// Returns the stored list itself, not a copy.
		return deletedUserWarnDetails;
	}

	@Override
	public void setExistingDeletedUserWarnDetails(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserWarnDetails) {
		// The argument must not be the list returned by getExistingDeletedUserWarnDetails, because
		// clearing first would empty it before the copy.
		this.deletedUserWarnDetails.clear();
		this.deletedUserWarnDetails.addAll(deletedUserWarnDetails);
	}

	@Override
	public void displayForceStopButton(boolean display) {
		forceStopAuditButton.setVisible(display);

	}

}
