/*
 * Drives one directory configuration tab of a GWT admin console, covering connection, role, sync
 * schedule, IWA and deleted-user warning settings. It loads each area from the server over
 * asynchronous RPC into a model DTO, pushes that model into an LdapConfigDisplay, and reads edited
 * values back into fresh DTOs for testing, validation and saving. The model DTOs hold the last
 * server state and are the baseline that the somethingChangedPart checks compare against before
 * leaving the page or changing tabs. Callers must call setParent, setEventBus and setView, which
 * builds the refresh timer, before go() starts the polling. Saving runs validation, a confirmation
 * dialog, the server save with a live progress line, an optional remote-node restart, and then a
 * restart event or a parent-side save.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEvent;
import com.jaltatia.cas.ac.client.event.RefreshChangeEventHandler;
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
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.common.UserSyncStatus;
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
import com.jaltatia.cas.oamp.common.dto.IWAConfigDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncDeletedUserWarnSettingDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Presenter for LDAP configuration
 */
public class LdapConfigPresenter extends Presenter implements Reflection, RefreshChangeEventHandler {

    private static final Logger LOGGER = Logger.getLogger(LdapConfigPresenter.class.getName());
    /**
     * Upper bound passed to ClientUtils.isInRange in validateProvenance, with 1 as the lower
     * bound.
     */
    private static final int MAX_PROVENANCE_VALUE = 10;
    /**
     * Cache key set to true in refreshSettingsViewFromModel once a directory type is chosen and
     * the user is an admin.
     */
    public static final String LDAP_IS_KEY = "LDAP";

    /**
     * One hour in milliseconds (3,600,000), the tolerance somethingChangedPart4 allows between the
     * displayed and stored sync start times before it reports a change.
     */
    private static final int HOUR_MILLISECONDS = 60 * 60 * 1000;
    private static final String USER_PRINCIPAL_NAME = "userPrincipalName";
    private static final String DEFAULT_PROVENANCE = "1";
    /**
     * Mask shown in the bind password field whenever the server returns the credential as "hidden"
     * and no value typed in this session is held; see getDefaultPassword.
     */
    private static final String DEFAULT_PASSWORD = "****************";
    /**
     * Separator between the parts of the upload field name built in importCert, e.g.
     * "uploadCert$initTab$host1$7".
     */
    private static final String CERT_NAME_DELIMITER = "$";
    private static final String INITIAL_TAB = "initTab";
    private static final String EXTRA_TAB = "extraTab";
    /**
     * Set only by setView; nearly every method reads or writes it, so setView must run before go()
     * or any button handler.
     */
    private LdapConfigDisplay display;
    private HandlerManager eventBus;
    private LdapServiceAsync ldapService;
    private final CasServiceAsync casService;
    private ChoiceDialog confirmSaveDialog = null;
    private ActionDialog certUploadDialog = null;
    private ActionDialog saveLdapConfigDialog = null;
    /**
     * Set true only once the save, and any remote restart, has finished; the save dialog's OK
     * button applies the configuration only when it is true.
     */
    private boolean readyToRestart;
    /**
     * Last directory settings received from the server or successfully saved; the change checks
     * and the cancel buttons treat it as the unedited state.
     */
    private LdapSettingsDto ldapSettingsModel;
    /**
     * Last sync schedule and status from the server; somethingChangedPart4 compares the displayed
     * start time and interval against it.
     */
    private LdapAuditDto ldapAuditModel;
    /**
     * Leave-page dialog, created lazily on the first okToleave call that finds edits and reused
     * afterwards; okToChangeTabs replaces it.
     */
    private OkToLeaveDialog confirm;
    private FileUpload uploadCert;
    /**
     * Position of this tab inside the parent; 0 selects the "initTab" marker in the certificate
     * upload name, and deleteLdapSettings passes it to the parent.
     */
    private int tabIndex;
    private int tabCount;
    private ChoiceDialog forceUpdateWarningDialog = null;
    private ChoiceDialog iwaMultiDomainWarningDialog = null;
    /**
     * Owner of the directory tabs; it supplies the auth-directory id set and IWA map shared across
     * tabs and performs tab removal and new-directory saves.
     */
    private LdapPresenter parentPresenter;
    /**
     * Provenance values already used by other directories; a new configuration may not reuse one
     * of them.
     */
    private Set<String> existingProvenance;
    /**
     * Keys of the form "<dirType>_<address>_<baseDn>" for directories already configured, checked
     * by vaildateNewDirectoryAddition.
     */
    private Set<String> existingDirectory;
    private Set<String> existingDomain;
    private String dirId;
    private Timer refreshTimer;
    /**
     * Poll period in milliseconds read once at construction; onRefreshIntervalChanged reschedules
     * the timer with any later value.
     */
    private int refreshInterval = SessionProperties.getDataRefreshInterval();
    /**
     * True for a tab that has never been saved; it skips the server fetches and changes
     * validation, delete and apply behaviour.
     */
    private boolean isNewConfig;
    /**
     * Value shown in the password field when the server reports the credential as "hidden"; it
     * holds the mask, or the value typed during a save in progress.
     */
    private String bindCredentialForGUI;
    private boolean isAuth;
    private boolean isContactSearch;
    private boolean isDNSEnabled;
    private String ldapAddress;
    private boolean isOauthEnabled = false;
    /**
     * Server flag combined with isOauthEnabled in applyOauthAuthDefaults to decide the
     * authentication directory checkbox.
     */
    private boolean useLdapForAuth = true; // default is true
    private boolean isDeleteWarningEnabled;
    /**
     * Working copy of the warned-deletion rows, shown in the table and replaced or edited through
     * setDeletedUserWarnDetails.
     */
    private List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> ldapSyncIdentifiedDeletedUserWarnDetails = new ArrayList<>();
    /**
     * Baseline of the warned-deletion rows as last read from the server; somethingChangedPart8
     * compares the working list against it, and refreshWarningViewFromModel restores from it.
     */
    private List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> existingDeletedUserWarnDetails = new ArrayList<>();
    /**
     * Last warning setting from the server; it supplies the baseline limit and enable flag for
     * change detection and reset.
     */
    private LDAPSyncDeletedUserWarnSettingDto ldapSyncDeletedUserWarnSettingModel;
    private String selectedLdapId;
    private String  selectedLdapServerName;

    /**
     * Inclusive bounds passed to ClientUtils.isInRange when the deleted-user warning limit is
     * validated, e.g. 0 or 100001 is refused.
     */
    private static final int MIN_DELETE_USER_WARN_LIMIT = 1;
    private static final int MAX_DELETE_USER_WARN_LIMIT = 100000;

    /**
     * Keeps a live elapsed-seconds suffix on the last line of an ActionDialog while a server call
     * runs; callers invoke run() once directly and cancel() in both callbacks.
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
            // The base text is captured on the first tick only, so later ticks replace the suffix
            // instead of appending to an already extended line.
            if (lastLine == null) {
                lastLine = actionDialog.getLastLine();
            }
            // Example: with the last line "Saving LDAP configuration..." the ticks produce "... in
            // progress (0 secs)", then "(1 secs)", and so on; the counter is incremented after
            // use.
            actionDialog.replaceLastLine(lastLine + " in progress (" + counter++ + " secs)");
            // Each tick schedules the next one second later, so the chain continues until cancel()
            // is called.
            schedule(1000);
        }
    }

    /**
     * Default Constructor for the GUI.
     */
    public LdapConfigPresenter() {
        // Builds an existing-config presenter with no provenance or authentication defaults
        // applied.
        this(false, false);
    }

  
    /**
     * Asks the server whether OAuth is enabled and, on reply, recomputes the authentication
     * checkbox defaults; failures only show an error dialog.
     */
    private void checkIfOauthEnabled() {
        ldapService.isOauthEnabled(new AdminAsyncCallback(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable arg0) {
                new ErrorDialog("Error retrieving oauth property from server: " + arg0.getMessage()).show();
            }

            @Override
            public void onSuccess(Boolean isEnabled) {
                isOauthEnabled = isEnabled;
                applyOauthAuthDefaults();
            }
        }));
    }

    /**
     * Applies the authentication directory checkbox defaults once the server flags are known.
     */
    private void applyOauthAuthDefaults() {
        // The checkbox is disabled without OAuth, and ticked when OAuth is off or LDAP is used for
        // authentication; e.g. OAuth on and useLdapForAuth false leaves it editable and unticked.
        ldapSettingsModel.setDisableAuthCheckbox(!isOauthEnabled);
        ldapSettingsModel.setAuthDirectory(!isOauthEnabled || useLdapForAuth);
        // Replies can arrive before setView has supplied a display; the model is still updated and
        // init pushes it to the view later.
        if (display != null) {
            display.disableAuthCheckbox(ldapSettingsModel.isDisableAuthCheckbox());
            display.setIsAuthCheckbox(ldapSettingsModel.isAuthDirectory());
            display.hideAdditionalAuthFields(ldapSettingsModel.isAuthDirectory());
        }
    }

    /**
     * Retrieves from the server whether LDAP is used for authentication.
     */
    private void getUseLdapForAuth() {
        // Counterpart of checkIfOauthEnabled for the "use LDAP for authentication" flag; both
        // replies call applyOauthAuthDefaults, so the final state does not depend on which arrives
        // first.
        ldapService.useLdapForAuth(new AdminAsyncCallback(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable arg0) {
                new ErrorDialog("Error retrieving ldap auth property from server: " + arg0.getMessage()).show();
            }

            @Override
            public void onSuccess(Boolean useLdap) {
                useLdapForAuth = useLdap;
                applyOauthAuthDefaults();
            }
        }));
    }

    /**
     * This is a constructor to support creating a new  directory config.
     *
     * @param newConfig true for a new config, otherwise false
     * @param setDefaultProvenance true it sets the DEFAULT_PROVENANCE value as 1, otherwise false.
     */
    public LdapConfigPresenter(boolean newConfig, boolean setDefaultProvenance) {
        super();
        ldapService = GWT.create(LdapService.class);
        casService = GWT.create(CasService.class);
        ldapSettingsModel = new LdapSettingsDto();
        ldapAuditModel = new LdapAuditDto();
        isNewConfig = newConfig;
        ldapSyncDeletedUserWarnSettingModel = new LDAPSyncDeletedUserWarnSettingDto();
        ldapSyncIdentifiedDeletedUserWarnDetails = new ArrayList<>();
        // Defaults apply only to a brand-new tab that asks for them; existing configurations take
        // every value from the server.
        if (isNewConfig && setDefaultProvenance) {
            /* set default provenance */
            ldapSettingsModel.setSelectedDirProvenance(DEFAULT_PROVENANCE);
            // GWT RPC replies run only after this constructor returns, so the check below sees the
            // field initial values, OAuth off; applyOauthAuthDefaults later overwrites these
            // settings with the server answers.
            checkIfOauthEnabled();
            getUseLdapForAuth();
            /* Set whether the SSO config(OAuth Authentication) exist or not. */
            if (isOauthEnabled) {
                ldapSettingsModel.setDisableAuthCheckbox(false);
                /* Set the authentication directory checkbox from the 'use LDAP for authentication' property. */
                if (!useLdapForAuth) {
                    ldapSettingsModel.setAuthDirectory(false);
                } else {
                    ldapSettingsModel.setAuthDirectory(true);
                }
            } else {
                /* Disable Authentication Directory checkbox, if sso config is not configured. */
                ldapSettingsModel.setDisableAuthCheckbox(true);
                /* set value for 'Use LDAP for authentication' checkbox as checked if	
                 * sso is not configured and it can't be edited from the GUI.
                 */
                ldapSettingsModel.setAuthDirectory(true);
            }
        }
        // Starts with the mask so an unchanged password field shows the mask rather than the real
        // credential.
        bindCredentialForGUI = DEFAULT_PASSWORD;
    }

    /**
     * Constructor for updating the config.
     *
     * @param requestFactory CasRequestFactory instance
     */
    public LdapConfigPresenter(CasRequestFactory requestFactory) {
        // Services come from the supplied factory instead of GWT.create; isNewConfig keeps its
        // default false, so init and go fetch from the server.
        ldapService = requestFactory.getLdapService();
        casService = requestFactory.getCasService();
        ldapSettingsModel = new LdapSettingsDto();
        ldapAuditModel = new LdapAuditDto();
        ldapSyncDeletedUserWarnSettingModel = new LDAPSyncDeletedUserWarnSettingDto();
        ldapSyncIdentifiedDeletedUserWarnDetails = new ArrayList<>();

    }

    @Override
    public void go() {
        // For an existing directory the settings and warning data are requested here as well as in
        // init, so both calls run for that path.
        if (!isNewConfig) {
            /* is a config existing, then get the details from the server else in case of a new config, call disableIWASupportField()) */
            retrievePropertiesFromServer();
            retrieveLdapSyncIdentifiedDeletedUserWarnDetailsAndSettingFromServer();
        } else {
            disableIWASupportField();
        }
        // refreshTimer is created in init, so setView must have been called before go(); the timer
        // then repeats every refreshInterval milliseconds.
        refreshTimer.scheduleRepeating(refreshInterval);
    }

    /**
     * Casts the view to LdapConfigDisplay, links it back to this presenter and runs init, which
     * fills the view and builds the refresh timer.
     */
    public void setView(Object v) {
        this.display = (LdapConfigDisplay) v;
        display.setPresenter(this);
        init();
    }

    private void init() {
        // The view is built first, then filled from the current models, which hold either defaults
        // or values given through setModel, before any server data arrives.
        display.initView(isNewConfig);
        refreshAuditViewFromModel();
        refreshSettingsViewFromModel();
        refreshDeletedUserWarnSetting();
        refreshDeletedUserWarnDetailTableView();
        // A new directory has nothing on the server yet, so only an existing one starts the
        // settings and warning fetches.
        if (!isNewConfig) {
            retrievePropertiesFromServer();
            retrieveLdapSyncIdentifiedDeletedUserWarnDetailsAndSettingFromServer();
        }
        // The timer is only created here; go() and onRefreshIntervalChanged schedule it, and
        // okToleave cancels it.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                // Polling is skipped entirely while a restart is in progress.
                if (!SessionProperties.isRestartInProgress()) {
                    // Warn settings and details are polled only for an existing configuration
                    // without unsaved warn edits.
                    if(!isNewConfig && !somethingChangedPart8()){
                        retrieveLdapSyncIdentifiedDeletedUserWarnDetailsAndSettingFromServer(); 
                    }
                        
                    try {
                        // Only the sync status fields are refreshed from this reply, through
                        // refreshLdapSyncStatus, so the start time and interval the user may be
                        // editing are left untouched.
                        ldapService.getLdapAuditSettings(new AdminAsyncCallback(new AsyncCallback<LdapAuditDto>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                LOGGER.warning("Exception occurred in while getting ldap audit settings " + caught.getMessage());
                            }

                            @Override
                            public void onSuccess(LdapAuditDto auditParams) {
                                ldapAuditModel = auditParams;
                                refreshLdapSyncStatus();
                            }
                        },
                                true));
                    } catch (RuntimeException ex) {
                        LOGGER.warning("Exception in refreshTimer.run() " + ex.getMessage());
                    }
                }
            }
        }; // end anonymous Timer
    }

    /**
     * Fetches the warning setting and the warned-deletion rows as two independent requests; their
     * replies may arrive in either order.
     */
    private void retrieveLdapSyncIdentifiedDeletedUserWarnDetailsAndSettingFromServer() {
        retrieveLdapSyncDeletedUserWarnSettingsFromServer();
        retrieveLdapSyncIdentifiedDeletedUserWarnDetailsFromServer();
    }

    /**
     * Replaces both the baseline and the working list with the server rows, which also discards
     * any unsaved table edits.
     */
    private void retrieveLdapSyncIdentifiedDeletedUserWarnDetailsFromServer() {
        LOGGER.finer("Retrieveing ldap deleted user warn details ");
        ldapService.getLdapSyncIdentifiedDeletedUserWarnDetails(new AdminAsyncCallback(new AsyncCallback<List<LDAPSyncIdentifiedDeletedUserWarnDetailDto>>() {
            @Override
            public void onFailure(Throwable caught) {
                display.showError("Unable to retrieve LDAP deleted user warn details - " + caught.getMessage());

            }

            @Override
            public void onSuccess(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> warnDetails) {
                // Each list gets its own new DTO built from the same server row, so edits made to
                // working rows are not seen through the baseline list and somethingChangedPart8
                // can detect them.
                existingDeletedUserWarnDetails = new ArrayList<>();
                ldapSyncIdentifiedDeletedUserWarnDetails = new ArrayList<>();
                for (int i = 0; i < warnDetails.size(); i++) {
                    existingDeletedUserWarnDetails.add(new LDAPSyncIdentifiedDeletedUserWarnDetailDto(warnDetails.get(i)));
                    ldapSyncIdentifiedDeletedUserWarnDetails.add(new LDAPSyncIdentifiedDeletedUserWarnDetailDto(warnDetails.get(i)));
                }
                // The table is bound to the working list, not the baseline.
                display.updateDeletedUserWarnDetailOnUI(ldapSyncIdentifiedDeletedUserWarnDetails);
            }
        }));
    }

    /**
     * The reply becomes the new baseline model and is pushed to the limit and enable fields,
     * overwriting what is shown.
     */
    private void retrieveLdapSyncDeletedUserWarnSettingsFromServer() {
        ldapService.getLdapSyncDeletedUserWarnSettings(new AdminAsyncCallback(new AsyncCallback<LDAPSyncDeletedUserWarnSettingDto>() {
            @Override
            public void onSuccess(LDAPSyncDeletedUserWarnSettingDto warnSetting) {
                // Both the model and the separate isDeleteWarningEnabled flag are updated from the
                // same reply.
                setDeleteUserWarnSetting(warnSetting);
                setDeleteWarningEnabled(warnSetting.isEnableWarn());
                display.setDeleteWarnLimit(String.valueOf(warnSetting.getWarnLimit()));
                display.setDeleteWarningEnabled(warnSetting.isEnableWarn());
            }

            @Override
            public void onFailure(Throwable caught) {
                display.showError("Unable to retrieve LDAP delete user warn setting - " + caught.getMessage());

            }
        }));
    }

    /**
     * An empty or null list leaves the table as it is; only a non-empty list is pushed.
     */
    private void refreshDeletedUserWarnDetailTableView() {
        if (ldapSyncIdentifiedDeletedUserWarnDetails != null && !ldapSyncIdentifiedDeletedUserWarnDetails.isEmpty()) {
            display.updateDeletedUserWarnDetailOnUI(ldapSyncIdentifiedDeletedUserWarnDetails);
        }
    }

    /**
     * Shows the baseline limit and flag; during init these are the values of a freshly constructed
     * setting DTO.
     */
    private void refreshDeletedUserWarnSetting() {
        display.setDeleteWarnLimit(String.valueOf(ldapSyncDeletedUserWarnSettingModel.getWarnLimit()));
        display.setDeleteWarningEnabled(ldapSyncDeletedUserWarnSettingModel.isEnableWarn());
    }

    /**
     * This method refresh the task status on the console
     */
    protected void refreshLdapSyncStatus() {
        // The sync time is converted from epoch milliseconds to a long date string; the force-stop
        // button appears only while the status equals IN_PROGRESS, ignoring case.
        display.setLastSyncStatus(ldapAuditModel.getUserLastSyncStatus());
        display.setLastSyncTime(ClientUtils.getLongFormatDateTime(new Date(ldapAuditModel.getUserSyncStatusTime())));
        display.displayForceStopButton(UserSyncStatus.IN_PROGRESS.name().equalsIgnoreCase(ldapAuditModel.getUserLastSyncStatus()));

    }

    /**
     * Retrieves the LDAP details and the audit settings from the server and puts them into the appropriate fields of the GUI.
     */
    private void retrievePropertiesFromServer() {
        // The directory id and auth flag stored by setDirId and setAuthDir select the
        // configuration to load; the reply replaces the whole settings model and view.
        ldapService.getDirectoryConfigParameters(getDirId(), isAuthDir(), new AdminAsyncCallback(new AsyncCallback<LdapSettingsDto>() {
            @Override
            public void onFailure(Throwable caught) {
                display.showError("Unable to retrieve LDAP details - " + caught.getMessage());
            }

            @Override
            public void onSuccess(LdapSettingsDto ldapProp) {
                ldapSettingsModel = ldapProp;
                refreshSettingsViewFromModel();
                // The extra authentication fields follow the loaded auth flag, and the IWA field
                // state is recomputed once the checkbox reflects server data.
                display.hideAdditionalAuthFields(ldapSettingsModel.isAuthDirectory());
                disableIWASupportField();
            }
        }));

        // Audit settings are requested in parallel; a failure leaves the current audit model and
        // view unchanged.
        ldapService.getLdapAuditSettings(new AdminAsyncCallback(new AsyncCallback<LdapAuditDto>() {
            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(LdapAuditDto auditParams) {
                ldapAuditModel = auditParams;
                refreshAuditViewFromModel();
            }
        }));
    }

    /**
     * This method disables the IWA support field. Check is made for the duplicate active directory.
     */
    protected void disableIWASupportField() {
        // Only applies when the directory is marked for authentication; otherwise the IWA field
        // state is left as it is.
        if (display.getIsAuthCheckbox()) {
            // The parent map holds the ids of authentication directories that have IWA support
            // enabled; only one directory may hold it.
            Map<String, Boolean> iwaDirMap = parentPresenter.getAuthDirectoryIwaMap();

            // A new directory is blocked whenever any other directory already has IWA.
            if (isNewConfig) {
                display.disableIWASupportField(!iwaDirMap.isEmpty());
            } else {
                // An existing directory stays editable when the map is empty or already contains
                // its own id; e.g. map {A=true} disables it for directory B and keeps it enabled
                // for A.
                display.disableIWASupportField(!iwaDirMap.isEmpty() && iwaDirMap.get(display.getDirId()) == null);
            }
        }
    }

    /**
     * Refreshes the display with the data from the model.
     */
    protected void refreshSettingsViewFromModel() {

        // Writes every settings field from the model into the view; called after loads, saves,
        // cancel and leave-page resets.
        display.setLdapAddress(ldapSettingsModel.getAddress());
        display.setLdapPort(ldapSettingsModel.getPort());
        display.setBindingUser(ldapSettingsModel.getBindDN());
        // A server value of "hidden" is replaced by bindCredentialForGUI; any other value is shown
        // as it is.
        display.setBindUserPassword(getDefaultPassword(ldapSettingsModel.getBindCredential()));
        display.setBaseDn(ldapSettingsModel.getBaseCtxDN());
        display.setSecureLdap(ldapSettingsModel.isSecureLdapEnabled());
        display.setRoleFilter(ldapSettingsModel.getRoleFilter());
        display.setRolesCtxDN(ldapSettingsModel.getRolesCtxDN());
        display.setRoleAttributeID(ldapSettingsModel.getRoleAttributeID());
        display.setRoleAttributeIsDn(ldapSettingsModel.isRoleAttributeDn());
        display.setRoleNameAttribute(ldapSettingsModel.getRoleNameAttributeID());
        display.setUidAttributeID(ldapSettingsModel.getUidAttributeID());
        display.setRoleRecursion(ldapSettingsModel.getRoleRecursion());
        display.setAllowEmptyPasswords(ldapSettingsModel.isAllowEmptyPasswords());
        display.setSearchScope(ldapSettingsModel.getSearchScope());
        display.setAdminRole(ldapSettingsModel.getAdminRole());
        display.setUsersRole(ldapSettingsModel.getUsersRole());
        display.setAuditorsRole(ldapSettingsModel.getAuditorRoles());
        display.setDirectoryLanguage(ldapSettingsModel.getLanguage());
        display.setActiveUsersFilter(ldapSettingsModel.getActiveUsersFilter());
        display.setLastUpdatedTimeAttr(ldapSettingsModel.getLastUpdatedTimeAttr());
        display.setSelectedDirName(ldapSettingsModel.getSelectedDirName());
        display.setSelectedDirProvenance(ldapSettingsModel.getSelectedDirProvenance());
        display.setDirId(ldapSettingsModel.getDirId());
        display.setIWASupport(ldapSettingsModel.isIWASupport());
        display.showIWAConfigPanel(ldapSettingsModel.isIWASupport());
        display.setIWAConfig(ldapSettingsModel.getIwaConfig());
        display.setServiceAdminRole(ldapSettingsModel.getServiceAdminRole());
        display.setServiceMaintenanceRole(ldapSettingsModel.getServiceMaintenanceRole());
        display.setSecurityAdminRole(ldapSettingsModel.getSecurityAdminRole());
        display.setUseAdditionalBaseDnCheckBox(ldapSettingsModel.isUseAdditionalBaseContextConfig());
        // The group context field is filled from the base context DN as well.
        display.setGroupContextDn(ldapSettingsModel.getBaseCtxDN());
        display.setUsersSearchAdditionalFilter(ldapSettingsModel.getUsersSearchAdditionalFilter());
        display.setIsAuthCheckbox(ldapSettingsModel.isAuthDirectory());
        display.setDomain(ldapSettingsModel.getDomain());
        display.disableAuthCheckbox(ldapSettingsModel.isDisableAuthCheckbox());
        display.setIsContactSearchCheckbox(ldapSettingsModel.isContactSearchDirectory());
        display.setIsDNSEnabledCheckbox(ldapSettingsModel.isDNSEnabled());
        // The domain field is hidden when the model has no domain.
        display.hideDomainField(ClientUtils.isStringNullOrEmpty(ldapSettingsModel.getDomain()));

        // Attribute mapping needs a chosen directory type and admin rights; the cache flag it sets
        // is read elsewhere under LDAP_IS_KEY.
        if (!missingDirectoryName() && AdminApp.isAdmin()) {
            display.enableModifyAttrButton(true);
            MainAppController.getCache().putObject(LDAP_IS_KEY, true);
        } else {
            display.enableModifyAttrButton(false);
        }

        // Non-admins cannot change the contact search and DNS options.
        if(!AdminApp.isAdmin()) {
            display.disableIsContactSearchCheckbox(true);
            display.disableIsDNSEnabledCheckbox(true);
        }
    }

    /**
     * This method refresh the AuditView from the Model settings
     */
    protected void refreshAuditViewFromModel() {
        // Fills the full audit section, start time and interval included, from the model; used on
        // load and when edits are cancelled or discarded.
        display.setSyncStartTime(ldapAuditModel.getStartDate());
        display.setSyncIntervalHour(ldapAuditModel.getSyncInterval());
        display.setLastSyncStatus(ldapAuditModel.getUserLastSyncStatus());
        display.setLastSyncTime(ClientUtils.getLongFormatDateTime(new Date(ldapAuditModel.getUserSyncStatusTime())));
        display.displayForceStopButton(UserSyncStatus.IN_PROGRESS.name().equalsIgnoreCase(ldapAuditModel.getUserLastSyncStatus()));
    }

    /**
     * Method that generates a pop-up to confirm updates to directory settings. Based on the selected directory multi domain
     * confirmation message is shown so as to inform the user that multiple domain auth directory are selected. If confirmation
     * for ldap saving/ updating is selected then only the configuration is saved.
     */
    private void confirmServerSaveDialog() {
        // Becomes true when the multiple-authentication-directory warning is added, so the larger
        // dialog size is applied.
        boolean adjustSize = false;
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {

            @Override
            public void handleChoice(String choice) {
                // On OK the additional base contexts are updated in the model before
                // saveLdapSettings copies them into the save DTO; reversing these two calls would
                // save the old list.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    setAdditionalBaseContextDnBasedOnIwa();
                    saveLdapSettings();
                }
                // Both OK and Cancel close the dialog.
                confirmSaveDialog.hide();
            }
        };

        StringBuilder confirmationDialogTextBuilder = new StringBuilder();
        confirmationDialogTextBuilder.append(LdapMessages.INSTANCE.ldapUpdateWarning(LdapMessages.INSTANCE.usernameLabel(), LdapMessages.INSTANCE
                .passwordLabel())).append(LdapMessages.INSTANCE.invalidateMsg1()).append("\n\n").append(LdapMessages.INSTANCE.confirmLdapUpdate());

        // The multiple-auth warning concerns only directories marked for authentication.
        if (display.getIsAuthCheckbox()) {
            Set<String> authDirSet = parentPresenter.getAuthDirectoryIdSet();

            // A new directory warns when any authentication directory already exists, e.g. a set
            // of size 1.
            if (isNewConfig && !authDirSet.isEmpty()) {
                confirmationDialogTextBuilder.append("\n\n").append(LdapMessages.INSTANCE.multipleAuthUidWarningMsg());
                adjustSize = true;
            } else if (authDirSet.size() > 1) {
                confirmationDialogTextBuilder.append("\n\n").append(LdapMessages.INSTANCE.multipleAuthUidWarningMsg());
                adjustSize = true;
            }
        }

        confirmSaveDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(),
                confirmationDialogTextBuilder.toString(), new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        confirmSaveDialog.setGlassEnabled(true);

        // Grows the dialog and message area to 525 by 225 pixels to fit the extra warning text.
        if (adjustSize) {
            confirmSaveDialog.setWidth("525px");
            confirmSaveDialog.setHeight("225px");
            confirmSaveDialog.getMsgWidget().setPixelSize(525, 225);
        }

        confirmSaveDialog.center();
    }

    /**
     * This method is used for LDAP auto sync
     */
    protected void validateLDAPGroupAutoSynch() {
        // Shows the busy indicator; every branch below clears it before it opens a dialog or
        // saves.
        eventBus.fireEvent(new BusyEvent(true));
        updateAuditModel();
        // Turning off the repeat checkbox may disable an automatic sync set up on the server, so
        // the server is asked first and the user confirms before saving.
        if (!display.isSyncRepeatEnabled()) {
            ldapService.isSpacesLDAPAutoSynchConfigured(new AdminAsyncCallback(new AsyncCallback<Boolean>() {
                @Override
                public void onFailure(Throwable caught) {
                    eventBus.fireEvent(new BusyEvent(false));
                    display.showError(caught.getMessage());
                }

                @Override
                public void onSuccess(Boolean isLDAPAutoSynchConfigured) {
                    eventBus.fireEvent(new BusyEvent(false));
                    // When automatic sync is configured the user must confirm disabling it;
                    // otherwise the audit settings are saved at once.
                    if (isLDAPAutoSynchConfigured) {
                        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                            @Override
                            public void handleChoice(String choice) {
                                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                                    confirmSaveDialog.hide();
                                    saveAuditSettings();
                                } else {
                                    confirmSaveDialog.hide();
                                }
                            }
                        };

                        confirmSaveDialog = new WarningDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(), AdminCoreMessages.INSTANCE
                                .disableLDAPSync(), new String[] {
                            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
                        });
                        confirmSaveDialog.setAnimationEnabled(true);
                        confirmSaveDialog.setGlassEnabled(true);
                        confirmSaveDialog.center();
                    } else {
                        saveAuditSettings();
                    }
                }
            }));
        } else {
            // With repeat enabled no confirmation is needed.
            saveAuditSettings();
        }
    }

    /**
     * This method is used to save the Audit Settings on click of "Save" button present on the LDAP Configuration Tab
     */
    protected void saveAuditSettings() {
        // Reads the start time and interval again from the view, so the values sent are those
        // shown when the save runs.
        eventBus.fireEvent(new BusyEvent(true));
        updateAuditModel();
        ldapService.setLdapAuditSettings(ldapAuditModel, new AdminAsyncCallback(new AsyncCallback<LdapAuditDto>() {
            @Override
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                display.showError(caught.getMessage());
            }

            /**
             * Handler for successfully setting the LDAP audit information.
             */
            @Override
            public void onSuccess(LdapAuditDto nextAuditSettings) {
                eventBus.fireEvent(new BusyEvent(false));
                // A start date above zero is the next scheduled run, shown in the success message;
                // zero or less means no sync is scheduled.
                if (nextAuditSettings.getStartDate() > 0) {
                    String nextAudit = ClientUtils.getLongFormatDateTime(new Date(nextAuditSettings.getStartDate()));
                    new SuccessDialog(LdapMessages.INSTANCE.syncSettingsSaved(nextAudit)).center();
                } else {
                    new SuccessDialog(LdapMessages.INSTANCE.noSyncScheduled()).center();
                }
            }
        }));
    }

    /**
     * This method is used to save the User Synch Settings on click of "Ok" button present on the confirm directory settings
     * dialog.
     */
    private void saveLdapSettings() {
        // Disables the page and opens a progress dialog whose OK button stays disabled until the
        // save, and any remote restart, has finished.
        eventBus.fireEvent(new BusyEvent(true));
        // The save DTO is built from the view, but the additional base contexts come from the
        // model, which setAdditionalBaseContextDnBasedOnIwa has just refreshed.
        LdapSettingsDto saveValues = getDisplayedServerModel();
        saveValues.setAdditionalBaseContexts(ldapSettingsModel.getAdditionalBaseContexts());
        // Cleared for each save so a dialog closed early cannot trigger the apply step of an
        // earlier save.
        readyToRestart = false;
        saveLdapConfigDialog = new ActionDialog(getSaveLdapConfigListener(), LdapMessages.INSTANCE.saveLdapConfiguration(), "", new String[] {
            AdminCoreMessages.INSTANCE.ok()
        });
        saveLdapConfigDialog.ensureDebugId("saveLdapConfigDialogBox");
        saveLdapConfigDialog.setTextBoxHeight("300px");
        saveLdapConfigDialog.setGlassEnabled(true);
        saveLdapConfigDialog.enableButtons(false);
        saveLdapConfigDialog.show();
        saveLdapConfigDialog.center();
        saveLdapConfigDialog.appendText("Saving LDAP configuration...");
        // The timer starts from the "Saving LDAP configuration..." line appended just above and
        // counts seconds until the reply.
        final ProgressTimer saveConfigTimer = new ProgressTimer(saveLdapConfigDialog);
        // Holds the value just entered so getDefaultPassword shows it instead of the mask while
        // the server returns "hidden"; a failed save restores the mask.
        bindCredentialForGUI = saveValues.getBindCredential();
        saveConfigTimer.run();
        ldapService.saveDirectoryConfiguration(saveValues, new AdminAsyncCallback(new AsyncCallback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                saveConfigTimer.cancel();
                eventBus.fireEvent(new BusyEvent(false));
                // On failure the OK button is enabled but readyToRestart stays false, so OK only
                // closes the dialog.
                saveLdapConfigDialog.appendText(caught.getMessage() + "The configuration changes cannot be saved.");
                saveLdapConfigDialog.enableButtons(true);
                bindCredentialForGUI = DEFAULT_PASSWORD;
            }

            @Override
            public void onSuccess(String result) {
                saveConfigTimer.cancel();
                saveLdapConfigDialog.appendText(result);
                /* update the additional authentication directory set/ IWA map */
                if (!isNewConfig) {
                    // The parent IWA map and auth set are changed only for an existing directory;
                    // the old model is still in place here, so display and model can be compared.
                    if (display.getIsAuthCheckbox()) {
                        /* update the map only if an iwa setting is changed */
                        if (display.isIWASupport() != ldapSettingsModel.isIWASupport()) {
                            // An IWA setting that changed adds or removes this directory id in the
                            // shared map, keeping disableIWASupportField correct for the other
                            // tabs.
                            if (display.isIWASupport()) {
                                parentPresenter.getAuthDirectoryIwaMap().put(display.getDirId(), display.isIWASupport());
                            } else {
                                parentPresenter.getAuthDirectoryIwaMap().remove(display.getDirId());
                            }
                        }
                    } else if (((display.getIsAuthCheckbox() != ldapSettingsModel.isAuthDirectory()))) {
                        // Reached when the auth checkbox was unticked on a directory that was an
                        // authentication directory; the id leaves both shared collections.
                        parentPresenter.getAuthDirectoryIwaMap().remove(display.getDirId());
                        parentPresenter.getAuthDirectoryIdSet().remove(display.getDirId());
                    }
                }
                
                // Only now is the model replaced with what was saved, after the comparisons above
                // needed the old values; the additional base contexts are not part of this new
                // model.
                ldapSettingsModel = getDisplayedServerModel();
                setAuthDir(ldapSettingsModel.isAuthDirectory());
                // The delete button is hidden whenever the saved directory is not an
                // authentication directory.
                display.hideDeleteButton(!ldapSettingsModel.isAuthDirectory());

                handleDirectoryConfigSaveSuccess();
            }
        }));
    }

    /**
     * This method returns the password to display; a hidden credential is replaced by the GUI value.
     * 
     * @param bindCredential
     * @return
     */
    private String getDefaultPassword(String bindCredential) {
        // "hidden" is the server placeholder for a credential it does not return; any other value,
        // including an empty one, is shown as it is.
        if (bindCredential.equals("hidden")) {
            return bindCredentialForGUI;
        }
        return bindCredential;
    }

    /**
     * This method is for handling the directory configuration save on success
     */
    private void handleDirectoryConfigSaveSuccess() {
        // A null node count, or one node, follows the local-only path; two or more nodes restart
        // the remote nodes before OK is enabled.
        if ((SessionProperties.getClusterNodeSize() != null) && (SessionProperties.getClusterNodeSize() > 1)) {
            saveLdapConfigDialog.appendText("Disabled service cluster-wide and saved LDAP configuration.\n" + "Restarting application on remote nodes...");
            // readyToRestart becomes true only when restartRemoteNodes succeeds.
            restartRemoteNodes();
        } else {
            saveLdapConfigDialog.appendText("Configuration saved. Press OK to apply the saved configuration and restart.");
            saveLdapConfigDialog.enableButtons(true);
            // The busy indicator is still on at this point; applyLdapConfigLocally clears it when
            // OK is pressed.
            readyToRestart = true;
        }
    }

    /**
     * This method returns the choice listener of the save LDAP configuration dialog.
     * 
     * @return
     */
    private ChoiceDialogListener getSaveLdapConfigListener() {
        // The dialog offers only OK; it hides the dialog and applies the configuration only when
        // the save path set readyToRestart.
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    saveLdapConfigDialog.hide();
                    if (readyToRestart) {
                        /*
                         * to apply the saved configuration locally, send the Restart event to the MVPController
                         */
                        applyLdapConfigLocally();
                    }
                }
            }
        };
    }

    /**
     * This method is for applying the saved configuration locally
     */
    private void applyLdapConfigLocally() {
        // Clears the busy state set by saveLdapSettings before handing over.
        eventBus.fireEvent(new BusyEvent(false));
        // A new tab is completed by the parent; an existing directory fires a restart event
        // carrying the message that a restart is needed.
        if (isNewConfig) {
            parentPresenter.saveNewDirectory();
        } else {
            /* If updating values, need to ask user to press "OK" and send a Restart event. */
            RestartEvent event = new RestartEvent(true, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded());
            eventBus.fireEvent(event);
        }
    }

    /**
     * This method is for restarting the remote nodes
     */
    private void restartRemoteNodes() {
        // A separate timer counts the remote restart, starting from the last line now in the
        // dialog.
        final ProgressTimer applyConfigTimer = new ProgressTimer(saveLdapConfigDialog);
        applyConfigTimer.run();
        casService.restartRemoteNodes(new AdminAsyncCallback(new AsyncCallback<AdminCoreResponse>() {
            @Override
            public void onFailure(Throwable caught) {
                applyConfigTimer.cancel();
                handleFailedRestartRemote(caught);
            }

            @Override
            public void onSuccess(AdminCoreResponse result) {
                applyConfigTimer.cancel();
                saveLdapConfigDialog.appendText(result.getResponseMessage());
                saveLdapConfigDialog.appendText(LdapMessages.INSTANCE.restartRemoteSucess());
                saveLdapConfigDialog.enableButtons(true);
                // Only a successful remote restart enables the apply step; a failure enables OK
                // without it.
                readyToRestart = true;
            }
        }));
    }

    /**
     * You only get here upon a failed restartRemoteNodes callback.
     * 
     * @param caught
     */
    private void handleFailedRestartRemote(Throwable caught) {
        // Clears busy, shows the error and enables OK; readyToRestart stays false, so OK only
        // closes the dialog.
        eventBus.fireEvent(new BusyEvent(false));
        saveLdapConfigDialog.appendText(caught.getMessage());
        saveLdapConfigDialog.appendText(LdapMessages.INSTANCE.failedToRestartRemote());
        saveLdapConfigDialog.enableButtons(true);
    }

    /**
     * This method attempts to connect to LDAP server in-order to verify that the user has entered the correct LDAP details.
     */
    protected void testLdapConnection() {
        // Runs the same validation as a save, and nothing is sent if it fails.
        if (validateLdapSettings()) {
            eventBus.fireEvent(new BusyEvent(true));
            // The test uses the current view values, unsaved edits included, without additional
            // base contexts.
            LdapSettingsDto testSettings = getDisplayedServerModel();
            ldapService.testDirectoryConnection(testSettings, new AdminAsyncCallback(new AsyncCallback<Void>() {
                @Override
                public void onFailure(Throwable caught) {
                    eventBus.fireEvent(new BusyEvent(false));
                    display.showError("Connection test failed - " + caught.getMessage());
                }

                @Override
                public void onSuccess(Void success) {
                    eventBus.fireEvent(new BusyEvent(false));
                    new SuccessDialog(LdapMessages.INSTANCE.ldapConnTestSuccessful()).center();
                }
            }));
        }
    }

    /**
     * Creates a LdapSettingsDto object based on the current values in the display.
     * 
     * @return the displayed settings in the display as a LdapSettingsDto object
     */
    public LdapSettingsDto getDisplayedServerModel() {
        // Builds a new DTO from the view on each call; the additional base contexts and
        // disable-auth-checkbox flag are not set here, and callers add the contexts when needed.
        LdapSettingsDto displayModel = new LdapSettingsDto();
        displayModel.setDirId(display.getDirId());
        displayModel.setAddress(display.getLdapAddress());
        displayModel.setPort(display.getLdapPort());
        displayModel.setBindDN(display.getBindingUser());
        // The raw field text is sent, which may still be the mask when the user did not change it.
        displayModel.setBindCredential(display.getBindUserPassword());
        displayModel.enableSecureLdap(display.isSecureLdapEnabled());
        displayModel.setBaseCtxDN(display.getBaseDn());
        displayModel.setRoleFilter(display.getRoleFilter());
        displayModel.setRolesCtxDN(display.getRolesCtxDN());
        displayModel.setRoleAttributeID(display.getRoleAttributeID());
        displayModel.setRoleNameAttributeID(display.getRoleNameAttribute());
        displayModel.setUidAttributeID(display.getUidAttributeID());
        displayModel.setRoleAttributeIsDn(display.getRoleAttributeIsDn());
        displayModel.setRoleRecursion(display.isRoleRecursion());
        displayModel.setAllowEmptyPasswords(display.getAllowEmptyPasswords());
        displayModel.setSearchScope(display.getSearchScope());
        displayModel.setAdminRole(display.getAdminRole());
        displayModel.setUsersRole(display.getUsersRole());
        displayModel.setAuditorRoles(display.getAuditorsRole());
        displayModel.setLanguage(display.getDirectoryLanguage());
        displayModel.setActiveUsersFilter(display.getActiveUsersFilter());
        displayModel.setLastUpdatedTimeAttr(display.getLastUpdatedTimeAttr());
        displayModel.setSelectedDirName(display.getSelectedDirName());
        displayModel.setSelectedDirProvenance(display.getSelectedDirProvenance());
        displayModel.setIWASupport(display.isIWASupport());
        displayModel.setIwaConfig(display.getIWAConfig());
        displayModel.setServiceAdminRole(display.getServiceAdminRole());
        displayModel.setServiceMaintenanceRole(display.getServiceMaintenanceRole());
        displayModel.setSecurityAdminRole(display.getSecurityAdminRole());
        // The group context is read from its own field, while the refresh fills that field from
        // the base context DN.
        displayModel.setUseAdditionalBaseContextConfig(display.getUseAdditionalBaseDnCheckBox());
        displayModel.setGroupContextDn(display.getGroupContextDn());
        displayModel.setUsersSearchAdditionalFilter(display.getUsersSearchAdditionalFilter());
        // The auth flag always comes from the checkbox, whether or not the checkbox is disabled.
        displayModel.setAuthDirectory(display.getIsAuthCheckbox());
        displayModel.setContactSearchDirectory(display.getIsContactSearchCheckbox());
        displayModel.setDNSEnabled(display.getIsDNSEnabledCheckbox());
        displayModel.setDomain(display.getDomain());
        return displayModel;
    }

    /**
     * This method is used to create a local copy of LDAP Audit Parameters.
     */
    public void updateAuditModel() {
        LOGGER.info("updateAuditModel()");
        // Updates the shared audit model in place rather than building a copy, so it also changes
        // the baseline used by somethingChangedPart4.
        ldapAuditModel.setStartDate(display.getSyncStartTime());
        // A disabled repeat checkbox stores an interval of 0 whatever hour value is shown.
        if (display.isSyncRepeatEnabled()) {
            ldapAuditModel.setSyncInterval(display.getSyncIntervalHours());
        } else {
            ldapAuditModel.setSyncInterval(0);
        }
    }

    /**
     * Set the shared event bus.
     *
     * @param eb the shared event bus
     */
    public void setEventBus(HandlerManager eb) {
        // Setting the bus also registers this presenter for refresh-interval changes, so it should
        // be called only once per bus.
        this.eventBus = eb;
        eventBus.addHandler(RefreshChangeEvent.TYPE, this);
    }

    /**
     * Set the LdapSettingsDto model. This is used to verify that the GUI values have not changed from the model values to
     * create the ok to leave dialog.
     *
     * @param m
     */
    public void setModel(Object m) {
        // Replaces the baseline that the change checks and cancel buttons restore to.
        this.ldapSettingsModel = (LdapSettingsDto) m;
    }

    /**
     * Checks if it is ok to navigate to another screen. Called by the PrimaryPresenter to inform whether it is okay or not
     * to navigate to another screen. If the config settings have changed, generates OkToLeaveDialog.
     * 
     * On okToLeaveDialog being closed, refresh the data on screen.
     */
    @Override
    public boolean okToleave() {
        // Polling stops before the check; nothing here restarts it, whether or not leaving is
        // allowed.
        refreshTimer.cancel();

        // The checks short-circuit in order, so the first one that finds a change stops the rest;
        // the warning check is last.
        if (somethingChangedPart1() || somethingChangedPart2() || somethingChangedPart3() || somethingChangedPart4()
                || somethingChangedPart5() || somethingChangedPart6() || somethingChangedPart7() || somethingChangedPart8()) {
            // The dialog is built once and reused; its listener resets the view from the models
            // when the user chooses to leave.
            if (confirm == null) {
                OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                    @Override
                    public void leaving() {
                        refreshSettingsViewFromModel();
                        refreshAuditViewFromModel();
                        refreshWarningViewFromModel();
                    }
                };
                confirm = new OkToLeaveDialog(listener);
            }
            // Returning false keeps the user on the page until the dialog decides.
            confirm.show("LDAP_Configuration", History.getToken());
            return false;
        }
        return true;
    }

    /**
     * Restores the warning limit, flag and table from the baselines, rebuilding the working list
     * with new DTOs from the baseline rows so later edits do not reach the baseline.
     */
    private void refreshWarningViewFromModel() {
        display.setDeleteWarnLimit(String.valueOf(ldapSyncDeletedUserWarnSettingModel.getWarnLimit()));
        display.setDeleteWarningEnabled(ldapSyncDeletedUserWarnSettingModel.isEnableWarn());
        // A new list object is created, so the table gets a fresh working list after a reset.
        ldapSyncIdentifiedDeletedUserWarnDetails = new ArrayList<>();
        for (int i = 0; i < existingDeletedUserWarnDetails.size(); i++) {
            ldapSyncIdentifiedDeletedUserWarnDetails.add(new LDAPSyncIdentifiedDeletedUserWarnDetailDto(existingDeletedUserWarnDetails.get(i)));
        }
        display.updateDeletedUserWarnDetailOnUI(ldapSyncIdentifiedDeletedUserWarnDetails);
    }

    /**
     * Checks if it is ok to change tab on main screen.
     */
    @Override
    public boolean okToChangeTabs() {
        // Same eight checks as okToleave, but the refresh timer keeps running here.
        if (somethingChangedPart1() || somethingChangedPart2() || somethingChangedPart3() || somethingChangedPart4()
                || somethingChangedPart5() || somethingChangedPart6() || somethingChangedPart7() || somethingChangedPart8()) {
            OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                @Override
                public void leaving() {
                    refreshSettingsViewFromModel();
                    refreshAuditViewFromModel();
                    refreshWarningViewFromModel();
                }
            };
            // The leave dialog object is replaced, but okToChangeTabsDialog shows its own choice
            // dialog and calls the listener itself.
            confirm = new OkToLeaveDialog(listener);
            okToChangeTabsDialog(listener);
            return false;
        }
        return true;
    }

    /**
     * This method pops up confirmation dialog box for change of the tabs
     * 
     * @param listener
     */
    private void okToChangeTabsDialog(final OkToLeaveDialogListener listener) {
        // OK discards the edits by restoring every view section from the models, then moves to the
        // tab stored under "destinationIndex" in the cache.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    confirmSaveDialog.hide();
                    listener.leaving();
                    parentPresenter.showTab(MainAppController.getCache().getObject("destinationIndex"));
                } else {
                    LOGGER.info("cancel leave");
                    confirmSaveDialog.hide();
                }
            }
        };

        confirmSaveDialog = new ChoiceDialog(choiceListener, AdminCoreMessages.INSTANCE.confirmationPopupTitle(), AdminCoreMessages.INSTANCE
                .confirmationLeavePage(), new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        confirmSaveDialog.setAnimationEnabled(true);
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    /**
     * Checks if any changed was done on the LDAP configuration fields.
     * 
     * @return true if there was a change in values of the LDAP configuration GUI, false otherwise.
     */
    private boolean somethingChangedPart1() {
        LOGGER.finer("somethingChangedPart1()");
        // Display values are the receivers of equals, so the view getters must not return null;
        // e.g. a port "389" against "636" is a change.
        if (!(display.getLdapAddress().equals(ldapSettingsModel.getAddress()) && display.getLdapPort()
                .equals(ldapSettingsModel.getPort()) && display.getBindingUser().equals(ldapSettingsModel.getBindDN())
                && display.getUidAttributeID().equals(ldapSettingsModel.getUidAttributeID()) && display.getDomain().equals(
                        ldapSettingsModel.getDomain()))) {
            return true;
        }
        // Covers the base DN, secure LDAP flag and additional base context checkbox.
        if (!(display.getBaseDn().equals(ldapSettingsModel.getBaseCtxDN())
                && display.isSecureLdapEnabled() == ldapSettingsModel.isSecureLdapEnabled() && display.getUseAdditionalBaseDnCheckBox() == ldapSettingsModel
                        .isUseAdditionalBaseContextConfig())) {
            return true;
        }
        // Covers the active users filter and last updated time attribute.
        if (!(display.getActiveUsersFilter().equals(ldapSettingsModel.getActiveUsersFilter()) && display.getLastUpdatedTimeAttr()
                .equals(ldapSettingsModel.getLastUpdatedTimeAttr()))) {
            return true;
        }
        return false;
    }

    /**
     * Checks if any changes was done on the Role Configuration Fields.
     * 
     * @return true if there was change in the values, false otherwise.
     */
    private boolean somethingChangedPart2() {
        LOGGER.finer("somethingChangedPart2()");
        // Role fields count only for an authentication directory; for other directories their
        // edits never block leaving.
        if (display.getIsAuthCheckbox()) {
            if (!(display.getRolesCtxDN().equals(ldapSettingsModel.getRolesCtxDN()) && display.getRoleFilter().equals(ldapSettingsModel.getRoleFilter())))
                return true;

            if (!(display.getRoleAttributeID().equals(ldapSettingsModel.getRoleAttributeID())
                    && display.getRoleAttributeIsDn() == ldapSettingsModel.isRoleAttributeDn() && display.getRoleNameAttribute().equals(
                            ldapSettingsModel.getRoleNameAttributeID()))) {
                return true;
            }
            if (!(display.isRoleRecursion() == ldapSettingsModel.getRoleRecursion()
                    && display.getAllowEmptyPasswords() == ldapSettingsModel.isAllowEmptyPasswords() && display.getSearchScope() == ldapSettingsModel
                            .getSearchScope())) {
                return true;
            }
        } else {
            /* If AD is enabled as Authentication directory, then look for changes else not.*/
            return false;
        }
        // Reached only for an authentication directory with no role difference.
        return false;
    }

    /**
     * Checks if any changes was done on the Roles Tab fields
     * 
     * @return true if there was change in values, false otherwise.
     */
    private boolean somethingChangedPart3() {
        LOGGER.finer("somethingChangedPart3()");
        // Role names count only when the directory is marked for authentication.
        if (display.getIsAuthCheckbox()) {
            if (!(display.getAdminRole().equals(ldapSettingsModel.getAdminRole()) && display.getUsersRole().equals(ldapSettingsModel.getUsersRole())
                    && display.getAuditorsRole().equals(ldapSettingsModel.getAuditorRoles())
                    && display.getServiceAdminRole().equals(ldapSettingsModel.getServiceAdminRole())
                    && display.getServiceMaintenanceRole().equals(ldapSettingsModel.getServiceMaintenanceRole())
                    && display.getSecurityAdminRole().equals(ldapSettingsModel.getSecurityAdminRole()))) {

                return true;
            }
            // Language is compared only when the model has one; an empty model language ignores
            // the display value.
            if (!ClientUtils.isStringNullOrEmpty(ldapSettingsModel.getLanguage())) {
                return (!display.getDirectoryLanguage().equals(ldapSettingsModel.getLanguage()));
            } else {
                return false;
            }
        } else {
            /* If AD is enabled as Authentication directory, then look for changes else not.*/
            return false;
        }
    }

    /**
     * Checks if there is change was done on the sync configuration.
     * 
     * @return true if there was a change, false otherwise.
     */
    private boolean somethingChangedPart4() {
        LOGGER.finer("somethingChangedPart4()");
        // Both values are epoch milliseconds despite the variable names.
        long displayReferenceInHours = display.getSyncStartTime();
        long modelReferenceInHours = ldapAuditModel.getStartDate();
        long difference = displayReferenceInHours - modelReferenceInHours;
        // Differences below one hour are ignored; e.g. a model start of 10:00 with the display at
        // 10:45 is 2,700,000 ms and counts as unchanged, while 11:00 is 3,600,000 ms and counts as
        // changed.
        if (Math.abs(difference) >= HOUR_MILLISECONDS) {

            return true;
        }
        // The model interval is 0 when repeating was disabled, so enabling repeat with any
        // positive interval counts as a change.
        if (ldapAuditModel.getSyncInterval() != display.getSyncIntervalHours()) {
            return true;
        }
        return false;
    }

    /**
     * This method checks if Authentication Directory checkbox is changed.
     * 
     * @return true if the displayed Authentication Directory checkbox value is different from the model, false otherwise.
     */
    private boolean somethingChangedPart5() {
        LOGGER.finer("somethingChangedPart5()");
        // Compares the checkbox with the model auth flag whatever the OAuth state.
        return display.getIsAuthCheckbox() != ldapSettingsModel.isAuthDirectory();
    }

    /**
     * This method checks if Contact Search checkbox is changed.
     * 
     * @return true if the displayed ContactSearch checkbox value is different from the model, false otherwise.
     */
    private boolean somethingChangedPart6() {
        LOGGER.finer("somethingChangedPart6()");
        return display.getIsContactSearchCheckbox() != ldapSettingsModel.isContactSearchDirectory();
    }

    /**
     * This method checks if DNS Enabled checkbox is changed.
     * 
     * @return true if the displayed DNS value is different from the model, false otherwise.
     */
    private boolean somethingChangedPart7() {
        LOGGER.finer("somethingChangedPart7()");
        return display.getIsDNSEnabledCheckbox() != ldapSettingsModel.isDNSEnabled();
    }

    /**
     * This method checks if delete user warn setting is changed.
     * 
     * @return true if the displayed delete warn limit is different from the model value, false otherwise.
     */
    private boolean somethingChangedPart8() {
        LOGGER.finer("somethingChangedPart8()");
        // The limit is compared as text with the string form of the model number, so "0100" and
        // "100" differ; the detail lists are compared with List.equals, element by element through
        // the DTO equals.
        if (display.isDeleteWarningEnabled() != ldapSyncDeletedUserWarnSettingModel.isEnableWarn()
                || !display.getDeleteWarnLimit().equalsIgnoreCase(String.valueOf(ldapSyncDeletedUserWarnSettingModel.getWarnLimit()))
                || !existingDeletedUserWarnDetails.equals(ldapSyncIdentifiedDeletedUserWarnDetails)) {
            return true;
        }
        return false;
    }

    /**
     * This method handles the OK button clicked event of the LDAP Configuration Properties Save button and calls the popup
     * dialog box to confirm the setting being saved.
     */
    public void saveServerButtonClicked() {
        // The confirmation dialog opens only after validation passes; the dialog's OK runs the
        // save.
        if (validateLdapSettings()) {
            confirmServerSaveDialog();
        }
    }

    public void cancelAuditButtonClicked() {
        // Only the audit section is reset; settings edits stay.
        refreshAuditViewFromModel();
    }

    /**
     * This method refreshes the displayed values in the display to the model values.
     */
    public void cancelSettingsButtonClicked() {
        // Resets the settings section from the model and then sets the extra auth fields from the
        // checkbox as just restored.
        refreshSettingsViewFromModel();
        display.hideAdditionalAuthFields(display.getIsAuthCheckbox());
    }

    public void modifyProvenanceButtonClicked() {
        // The precedence editor receives the current view values, unsaved edits included.
        LdapSettingsDto settings = getDisplayedServerModel();
        PrecedenceOrderPresenter precPresenter = new PrecedenceOrderPresenter();
        PrecedenceOrderView view = new PrecedenceOrderView();
        precPresenter.setView(view);
        precPresenter.setParentPrimaryPresenter(this, settings);
        precPresenter.go();                     
    }

    public void forceUpdateButtonClicked() {
        // OK sends the force-update request; both OK and Cancel hide the dialog.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    processForceUpdate();
                }
                forceUpdateWarningDialog.hide();
            }

        };

        String warningString;
        StringBuilder warningDialogTextBuilder = new StringBuilder();

        // The running application selects the product wording inserted into the warning;
        // applications not listed get an empty string.
        Applications app = Applications.getByLongName(MainAppController.getApplicationName());
        switch (app) {
        case AADS:
            warningString = "Device Services";
            break;
        case AMM:
            warningString = "Multimedia Messaging";
            break;
        case CSA:
            warningString = "CSA Services";
            break;
        default:
            warningString = "";
            break;
        }

        warningDialogTextBuilder.append(LdapMessages.INSTANCE.forceUpdateWarning(warningString)).append("\n\n");

        // The dialog is kept in a field so the listener can hide it.
        forceUpdateWarningDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), warningDialogTextBuilder.toString(), new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        forceUpdateWarningDialog.setGlassEnabled(true);
        forceUpdateWarningDialog.center();

    }

    public void forceStopAuditButtonClicked() {
        // Uses the same dialog field and warning text as the force update; only the action on OK
        // differs.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    processForceStop();
                }
                forceUpdateWarningDialog.hide();
            }

        };

        String warningString;
        StringBuilder warningDialogTextBuilder = new StringBuilder();

        Applications app = Applications.getByLongName(MainAppController.getApplicationName());
        switch (app) {
        case AADS:
            warningString = "Device Services";
            break;
        case AMM:
            warningString = "Multimedia Messaging";
            break;
        case CSA:
            warningString = "CSA Services";
            break;
        default:
            warningString = "";
            break;
        }

        // The force-update warning message is used here for stopping as well.
        warningDialogTextBuilder.append(LdapMessages.INSTANCE.forceUpdateWarning(warningString)).append("\n\n");

        forceUpdateWarningDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), warningDialogTextBuilder.toString(), new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        forceUpdateWarningDialog.setGlassEnabled(true);
        forceUpdateWarningDialog.center();

    }

    /**
     * This method processes force update. 
     */
    private void processForceUpdate() {
        eventBus.fireEvent(new BusyEvent(true));
        // The reply tells whether a sync was already running, which selects the message shown.
        ldapService.setldapSyncForceUpdate(new AdminAsyncCallback(new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                display.showError(caught.getMessage());
            }

            /**
             * This takes care when callback is successful.
             */
            @Override
            public void onSuccess(Boolean userSyncInProgress) {
                eventBus.fireEvent(new BusyEvent(false));
                if (userSyncInProgress) {
                    new SuccessDialog(LdapMessages.INSTANCE.userSyncAlreadyInProgress()).center();
                } else {
                    new SuccessDialog(LdapMessages.INSTANCE.userSyncRequested()).center();
                }
            }
        }));
    }

    /**
     * This method processes force stop. 
     */
    private void processForceStop() {
        eventBus.fireEvent(new BusyEvent(true));
        // Asks the server to stop the running sync and reports the outcome in a dialog.
        ldapService.setldapSyncForceStop(new AdminAsyncCallback(new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                eventBus.fireEvent(new BusyEvent(false));
                display.showError(caught.getMessage());
            }

            /**
             * This takes care when callback is successful.
             */
            @Override
            public void onSuccess(Void result) {
                eventBus.fireEvent(new BusyEvent(false));
                new SuccessDialog("Stopping the LDAP Sync").center();
            }
        }));
    }

    /**
     * Invoked when sync checkbox is clicked
     */
    public void syncCheckBoxClicked() {
        // Passes the current checkbox state back to the view.
        display.setSyncRepeatEnabled(display.isSyncRepeatEnabled());
    }

    /**
     * Checks if the language is Latin script based
     * 
     * @param langCode
     * @return
     */
    public boolean isLanguageLatinScriptBased(String langCode) {
        // Null or empty codes and a missing language list give false; the code is lowercased
        // before lookup, e.g. "EN" is found as "en".
        return ((!ClientUtils.isStringNullOrEmpty(langCode)) && (ldapSettingsModel.getLatinScriptLanguages() != null) && ldapSettingsModel
                .getLatinScriptLanguages().contains(langCode.toLowerCase()));
    }

    /**
     * Returns the LDAP Settings for this wrapper.
     * 
     * @return - the current LDAP settings DTO
     */
    protected LdapSettingsDto getLdapSettings() {
        return ldapSettingsModel;
    }

    /**
     * Returns the audit settings settings for this wrapper.
     * 
     * @return - the current audit DTO
     */
    protected LdapAuditDto getLdapAuditSettings() {
        return ldapAuditModel;
    }

    /**
     * Method to validate ldap data which have been entered by user.
     * 
     */
    private boolean validateLdapSettings() {
        // Validation has two stages: an empty required field gives one generic message and skips
        // every format check; otherwise all format errors are collected and reported together.
        boolean valid = true;

        StringBuilder errorMessages = new StringBuilder();
        // Any empty address, port, UID attribute, required role field or required IWA field stops
        // here.
        if (missingRequiredInputPart1() || missingRequiredInputPart2() || missingIWAConfigFields()) {
            valid = false;
            display.reportMissingValues(AdminCoreMessages.INSTANCE.requiredFieldEmpty());
        } else {
            // The directory type dropdown still shows its placeholder entry.
            if (missingDirectoryName()) {
                errorMessages.append(LdapMessages.INSTANCE.errDirectoryTypeRequired()).append("\n");
            }
            /* Checks if the provenance value is null */
            if (ClientUtils.isStringNullOrEmpty(display.getSelectedDirProvenance())) {
                // An empty provenance is reported without the range check, which would otherwise
                // parse an empty string.
                errorMessages.append(LdapMessages.INSTANCE.emptyProvenanceError());
            } else {
                /* Checks if the user has entered a valid provenance value. */
                validateProvenance(errorMessages);
            }

            // IWA formats are checked only when IWA support is ticked.
            if (display.isIWASupport()) {
                /* Checks if the IWA input values are valid */
                validateIWAConfig(errorMessages);
            }

            // With DNS enabled the address is not checked as an IP or host name.
            if (!display.getIsDNSEnabledCheckbox()) {
                /* Checks if the LDAP server address entered is an IP address or a valid host name */
                if (!PropertyValidator.validate(ValidationType.LDAP_ADDRESS, display.getLdapAddress(), false)) {
                    errorMessages.append(GeneralMessages.INSTANCE.errInvalidAddress(display.getLdapAddress())).append("\n");
                }
            }
            /* Checks if the LDAP server communication port stated is correct */
            if (!ClientUtils.isInRange(display.getLdapPort(), 1, SharedConstants.MAX_PORT)) {
                // The port text is checked against the range 1 to SharedConstants.MAX_PORT.
                errorMessages.append(LdapMessages.INSTANCE.errInvalidPort(display.getLdapPort())).append("\n");
            }
            /* Checks if the user has provided binding credentials */
            if (missingBindData()) {
                errorMessages.append(LdapMessages.INSTANCE.errLdapBindDataRequired()).append("\n");
            }
            /* Checks if the attribute value for Role Name Attribute filed is empty, if the Roles Attribute is a Distinguished Name. */
            if (display.getIsAuthCheckbox() && display.getRoleAttributeIsDn() && display.getRoleNameAttribute().isEmpty()) {
                // A role attribute that is a DN needs a role name attribute; this applies only to
                // authentication directories.
                errorMessages.append(LdapMessages.INSTANCE.errRoleNameAttrRequired(LdapMessages.INSTANCE.roleNameAttribute(), LdapMessages.INSTANCE
                        .roleAttributeIsDN())).append("\n");
            }

            // Checks if the domain name entered by the user is a valid domain name syntax.
            if (display.getIsAuthCheckbox() && !ClientUtils.isValidDomainSyntax(display.getDomain())) {
                // The domain syntax is checked only for authentication directories.
                errorMessages.append("Domain is invalid, please verify");
            }

            /* validate the primary base dn when the additional base context DNs are present. */
            validateBaseContextConfiguration(errorMessages);

            /* Checks a new directory against the existing provenance values and directories. */
            vaildateNewDirectoryAddition(errorMessages);

            // Any collected text marks the settings invalid and shows every collected message at
            // once.
            if (!errorMessages.toString().isEmpty()) {
                valid = false;
                display.reportInvalidServerValues(errorMessages.toString());
            }
        }
        return valid;
    }

    /**
     * This method validates the new directory addition, while checking the configuration parameters. If
     * the provenance value is already in use, or the directory type, server address and base DN are the same as
     * an existing directory, then an error is reported and the new directory addition is prevented.
     * @param errorMessages
     */
    private void vaildateNewDirectoryAddition(StringBuilder errorMessages) {
        // Duplicate checks apply only to new directories; an existing one is already among these
        // sets.
        if (isNewConfig) {

            // Check if the provenance value entered by the user is already existing value
            // to prevent duplication.
            if (getExistingProvenance().contains(display.getSelectedDirProvenance())) {
                // The message is followed by the set of provenance values already in use.
                errorMessages.append(LdapMessages.INSTANCE.provenancePriorityValidateErrorMsg());
                errorMessages.append(getExistingProvenance()).append("\n");
            }

            // Validating the directory + LDAP server + base DN combination against each directory
            // present in the table, to prevent duplication.
            if (getExistingDirectory().contains(
                    display.getSelectedDirName() + "_" + display.getLdapAddress() + "_" + display.getBaseDn())) {

                // The key joins type, address and base DN with "_", so a directory differing in
                // any of them is accepted.
                errorMessages.append(LdapMessages.INSTANCE.existingDirectoryValidateErrorMsg());
            }
        }
    }

    private void validateProvenance(StringBuilder errorMessages) {
        // The provenance text is parsed as an integer and checked against the bounds 1 and
        // MAX_PROVENANCE_VALUE.
        if (!ClientUtils.isInRange(Integer.parseInt(display.getSelectedDirProvenance()), 1, MAX_PROVENANCE_VALUE)) {
            errorMessages.append(LdapMessages.INSTANCE.errInvalidProvenance(display.getSelectedDirProvenance())).append("\n");
        }
    }

    private void validateIWAConfig(StringBuilder errorMessages) {
        // Runs three independent checks and appends a message for each one that fails.
        validateRealmAndDomain(errorMessages);
        validateIfAddressFormatIsFqdn(errorMessages);
        // IWA requires the UID attribute to be userPrincipalName, ignoring case.
        if (!validateUidAttributeId()) {
            errorMessages.append("UIDAttibuteID should be userPrincipalName").append("\n");
        }

    }

    /**
     * This method validates the primary base context against the additional base contexts.
     * If a non-auth additional base context lies under the primary base context, an error is reported
     * and the configuration is prevented.
     * 
     * @param errorMessages
     */
    private void validateBaseContextConfiguration(StringBuilder errorMessages) {
        //For loop is initiated, only if primary base is not empty and additioanl base contexts are present
        if ((!ClientUtils.isStringNullOrEmpty(display.getBaseDn()))
                && ((ldapSettingsModel.getAdditionalBaseContexts() != null && !ldapSettingsModel.getAdditionalBaseContexts().isEmpty()))) {
            // Checks each additional context in the model, not the editor's unsaved list.
            for (AdditionalBaseContextsDto additionalBaseContextsDto : ldapSettingsModel.getAdditionalBaseContexts()) {
                /* String comparison is case insensitive*/
                if ((additionalBaseContextsDto.getBaseContextDn().toLowerCase().endsWith(display.getBaseDn().toLowerCase()))
                        && (!additionalBaseContextsDto.isAuth())) {
                    // The test is a case-insensitive suffix match; e.g. primary "dc=corp,dc=com"
                    // and a non-auth context "ou=x,DC=Corp,DC=com" give this error, as does an
                    // identical DN, while auth contexts are accepted.
                    errorMessages.append(LdapMessages.ADDITIONAL_BASE_DN_INSTANCE.primaryDNisParentMsg(display.getBaseDn(),
                            additionalBaseContextsDto.getBaseContextDn())).append("\n");
                }
            }
        }
    }

    private void validateRealmAndDomain(StringBuilder errorMessages) {
        // Realm and DNS domain must each pass the SUBDOMAIN rule; each failure appends its own
        // message.
        if (!(PropertyValidator.validate(ValidationType.SUBDOMAIN, display.getIWAConfig().getKerberosRealm(), false))) {
            errorMessages.append(display.getIWAConfig().getKerberosRealm() + " is not a valid value for Kerberos Realm.").append("\n");
        }
        if (!(PropertyValidator.validate(ValidationType.SUBDOMAIN, display.getIWAConfig().getDnsDomain(), false))) {
            errorMessages.append(display.getIWAConfig().getDnsDomain() + " is not a valid value for DNS Domain.").append("\n");
        }
    }

    private boolean validateUidAttributeId() {
        return USER_PRINCIPAL_NAME.equalsIgnoreCase(display.getUidAttributeID());
    }

    private void validateIfAddressFormatIsFqdn(StringBuilder errorMessages) {
        // The service principal must carry an FQDN after its first "/".
        if (!validateSPN()) {
            errorMessages.append("Service Principal Name is not in FQDN format.").append("\n");
        }
        // The KDC host is checked only when SRV records are not used to find it.
        if (!display.getIWAConfig().getUseSRVRecord()) {
            if (! PropertyValidator.validate(ValidationType.HOSTNAME, display.getIWAConfig().getKdcFqdn(), false)) {
                errorMessages.append("KDC FQDN is not in FQDN format.").append("\n");
            }
        }
    }

    private boolean validateSPN() {
        // Expects the form "service/host", and only the part after the first '/' is checked as a
        // host name, e.g. "HTTP/<host>". Without a '/', split returns one element and the value
        // is reported as invalid. An empty principal never reaches here, because
        // missingIWAConfigFields stops it first.
        String spn = display.getIWAConfig().getServerPrincipalName();
        String split[] = spn.split("/");
        if (split.length < 2) {
            return false;
        }
        return PropertyValidator.validate(ValidationType.HOSTNAME, split[1], false);
    }

    /**
     * With IWA ticked, the principal, realm and DNS domain are required, and the KDC FQDN is
     * required only when SRV records are not used; without IWA nothing is required here.
     */
    private boolean missingIWAConfigFields() {
        if (display.isIWASupport()) {
            IWAConfigDto iwaConfigDto = display.getIWAConfig();

            return (iwaConfigDto.getServerPrincipalName().isEmpty() || iwaConfigDto.getKerberosRealm().isEmpty() || iwaConfigDto.getDnsDomain().isEmpty() || (!iwaConfigDto
                    .getUseSRVRecord() && iwaConfigDto.getKdcFqdn().isEmpty()));
        }
        return false;
    }

    /**
     * Checks if the binding user is empty, or the bind password was changed to an empty value.
     * 
     * @return true if bind data is missing, false otherwise.
     */
    private boolean missingBindData() {
        // An unchanged password field passes even when it holds the mask; only a changed password
        // must be non-empty.
        return (display.getBindingUser().isEmpty() || (display.isBindCredentialChanged() && display.getBindUserPassword().isEmpty()));
    }

    /**
     * Checks for any required field that is empty in LDAP Configuration tab.
     * 
     * @return Returns true if the address, the port or the uid attribute id field is empty, false otherwise.
     */
    protected boolean missingRequiredInputPart1() {
        // Also gates the certificate import, which needs the address.
        return (display.getLdapAddress().isEmpty() || display.getLdapPort().isEmpty() || display.getUidAttributeID().isEmpty());
    }

    /**
     * For an authentication directory, checks if any required role field is empty.
     * 
     * @return true if role field is empty
     */
    private boolean missingRequiredInputPart2() {
        // Role attribute and filter are required only for authentication directories.
        return (display.getIsAuthCheckbox() && (display.getRoleAttributeID().isEmpty() || display.getRoleFilter().isEmpty()));
    }

    /**
     * Method that is invoked when "Import Certificate" button clicked. Pops up the dialog for entering the certificate file
     * path. Submits the form if Apply is pressed, else hides the dialog.
     */
    public void importCert() {

        // The upload name is built from the address, so an empty address stops the import before
        // any dialog opens.
        if (missingRequiredInputPart1()) {
            display.showError(LdapMessages.INSTANCE.specifyDetailsMsg());
            return;
        }
        final VerticalPanel topPanel = new VerticalPanel();
        final FormPanel uploadForm = new FormPanel();
        // The form posts the file as multipart data to the "ldapCert" path under the module base
        // URL.
        uploadForm.setAction(GWT.getModuleBaseURL() + "ldapCert");
        uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
        uploadForm.setMethod(FormPanel.METHOD_POST);
        uploadCert = new FileUpload();
        uploadCert.ensureDebugId("uploadCert");
        // The field name joins "uploadCert", the tab marker and the address, plus the directory id
        // when one exists; e.g. tab 0, address "host1", id "7" gives "uploadCert$initTab$host1$7",
        // and a new tab 2 without an id gives "uploadCert$extraTab$host1".
        uploadCert.setName(!ClientUtils.isStringNullOrEmpty(display.getDirId()) ? "uploadCert" + CERT_NAME_DELIMITER + (tabIndex == 0 ? INITIAL_TAB : EXTRA_TAB)
                + CERT_NAME_DELIMITER + display.getLdapAddress() + CERT_NAME_DELIMITER + display.getDirId() : "uploadCert" + CERT_NAME_DELIMITER
                + (tabIndex == 0 ? INITIAL_TAB : EXTRA_TAB) + CERT_NAME_DELIMITER + display.getLdapAddress());
        topPanel.add(uploadCert);
        uploadForm.setWidget(topPanel);

        uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {

            @Override
            public void onSubmit(FormPanel.SubmitEvent event) {
                LOGGER.fine("onSubmit " + uploadForm.getAction());
                // Submission is cancelled for an empty file name, and the error is written into
                // the dialog.
                if (ClientUtils.isStringNullOrEmpty(uploadCert.getFilename())) {
                    certUploadDialog.appendText(AdminCoreMessages.INSTANCE.emptyFieldErr());
                    event.cancel();
                } else if (!uploadCert.getFilename().endsWith(".pem") && !uploadCert.getFilename().endsWith(".cer") && !uploadCert.getFilename().endsWith(".crt")) {
                    // Only names ending in .pem, .cer or .crt are sent, and the match is case
                    // sensitive.
                    certUploadDialog.appendText(AdminCoreMessages.INSTANCE.invalidFileFormatErr());
                    event.cancel();
                } else {
                    certUploadDialog.appendText(LdapMessages.INSTANCE.uploadingStart());
                }
            }
        });

        // After the upload the form is hidden, the server result is shown, and the buttons are
        // replaced with a single Done.
        uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
            @Override
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                LOGGER.fine("onSubmit returned " + event.getResults());
                // Hiding the form keeps a second submission from the same dialog.
                uploadForm.setVisible(false);
                certUploadDialog.appendText(LdapMessages.INSTANCE.uploadEnd() + " " + event.getResults());
                certUploadDialog.setButtons(new String[] {
                    AdminCoreMessages.INSTANCE.done()
                });
            }
        });

        // Apply submits the form, which runs the submit handler's checks; any other choice closes
        // the dialog.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.apply())) {
                    uploadForm.submit();
                } else {
                    certUploadDialog.hide();
                }
            }
        };

        StringBuilder instructions = new StringBuilder(LdapMessages.INSTANCE.importCertInstructions());
        instructions.append("<br><br>").append(LdapMessages.INSTANCE.certOverwriteWarning());

        // The dialog field is assigned before it is shown, and the form handlers write their
        // messages into it.
        certUploadDialog = new ActionDialog(choiceListener, LdapMessages.INSTANCE.importCertificate(), instructions.toString(), new String[] {
            AdminCoreMessages.INSTANCE.apply(), AdminCoreMessages.INSTANCE.cancel()
        });
        certUploadDialog.ensureDebugId("uploadDialogBox");
        certUploadDialog.setContentWidget(uploadForm);
        certUploadDialog.setGlassEnabled(true);
        certUploadDialog.show();
        certUploadDialog.center();
    }

    public void modifyAttributeMappings() {
        LdapSettingsDto settings = getDisplayedServerModel();
        // The history token is pushed before the event, and the event carries the id and directory
        // type currently shown.
        History.newItem("Modify_Attribute_Mappings");
        eventBus.fireEvent(new DirectorySelectionEvent(settings.getDirId(), settings.getSelectedDirName()));
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * This method sets the tab index value.
     * @param tabIndex
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void updateProvenance(LdapSettingsDto ldapSettings) {
        // Shows the chosen provenance, empties the set of used values and has the parent refresh
        // all tabs through go().
        display.setSelectedDirProvenance(ldapSettings.getSelectedDirProvenance());
        /* clear the set */
        existingProvenance.clear();
        /* refresh display */
        parentPresenter.go();
    }

    /**
     * This method sets the parent presenter.
     * @param presenter
     */
    public void setParent(LdapPresenter presenter) {
        this.parentPresenter = presenter;
    }

    /**
     * This method returns the parent presenter.
     * @return
     */
    public LdapPresenter getParentPresenter() {
        return parentPresenter;
    }
    /**
     * This method returns the existing provenance value set
     * @return
     */
    public Set<String> getExistingProvenance() {
        return existingProvenance;
    }

    /**
     * This method sets the existing provenance values for validating the new provenance values to be entered by the user.
     * @param existingProvenance
     */
    public void setExistingProvenance(Set<String> existingProvenance) {
        this.existingProvenance = existingProvenance;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getDirId() {
        return dirId;
    }

    /**
     * This method asks the server to push the keytab file to the remote nodes. On a response it pops up the
     * dialog box specifying the success or failure of this action.
     * 
     */
    public void sendKeytab() {

        // The server reply is the set of nodes that failed to receive the file; setResult reports
        // it.
        ldapService.pushKeytabFile(new AdminAsyncCallback(new AsyncCallback<Set<String>>() {

            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog("Keytab file transfer failed. " + caught.getMessage()).center();

            }

            @Override
            public void onSuccess(Set<String> result) {
                setResult(result);
            }
        }));
    }

    protected void setResult(Set<String> result) {
        // An empty set means no node failed; otherwise the failing nodes are listed with a retry
        // hint.
        if (result.isEmpty()) {
            new SuccessDialog("Keytab file transfer successful.").center();
        } else {
            StringBuilder s = new StringBuilder();
            s.append("Keytab transfer failed for the following nodes: ").append(result).append("\n");
            s.append("Please ensure the nodes are up and accessible, "
                    + "then use the Send button to push the keytab file to the failed nodes again.");
            new ErrorDialog(s.toString()).center();
        }
    }

    @Override
    public void onRefreshIntervalChanged(RefreshChangeEvent event) {
        // The running schedule is cancelled before the new period is applied, so only one
        // repeating schedule remains.
        refreshTimer.cancel();
        refreshTimer.scheduleRepeating(event.getRefreshInterval());
    }

    /**
     * This method hides the IWA menu if the directory is not Active Directory and displays it if there is an Active Directory
     * present.
     */
    protected void hideIWAMenu() {
        String selectedDirName = display.getSelectedDirName();

        // Only the listed Active Directory and LDS types, matched ignoring case, can show the IWA
        // menu, and only when the directory is marked for authentication.
        if (DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.ACTIVEDIRECTORY_2016.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.ACTIVEDIRECTORY_2019.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.ACTIVEDIRECTORY_2022.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.LDS_2008.toString().equalsIgnoreCase(selectedDirName)
                || DirectoryTypesEnum.LDS_2012.toString().equalsIgnoreCase(selectedDirName)) {
            // Hides the menu whenever the auth checkbox is unticked.
            display.hideIWAMenu(!display.getIsAuthCheckbox());
        } else {
            display.hideIWAMenu(true);
        }
    }

    /**
     * This method checks if the selected directory type from the drop down is empty or not.
     * 
     * @return
     */
    private boolean missingDirectoryName() {
        // The dropdown placeholder is detected by comparing it with its localized label, ignoring
        // case.
        return LdapMessages.INSTANCE.selectDirectory().equalsIgnoreCase(display.getSelectedDirName());
    }

    /**
     * This method opens Additional Base Context Presenter.
     */
    public void editAdditionalBaseContextConfigClicked() {
        LdapSettingsDto settings = getDisplayedServerModel();
        // The model's own DTOs get the current auth flag before copies are made, so the model is
        // changed too.
        List<AdditionalBaseContextsDto> originalList = ldapSettingsModel.getAdditionalBaseContexts();
        List<AdditionalBaseContextsDto> dtoList;
        if (originalList != null) {
            dtoList = new ArrayList<>(originalList.size());
            for (AdditionalBaseContextsDto dto : originalList) {
                // The editor receives new DTOs built from these originals along with the displayed
                // settings.
                dto.setEnableAuthCheckBox(settings.isAuthDirectory());
                dtoList.add(new AdditionalBaseContextsDto(dto));
            }
        } else {
            dtoList = new ArrayList<AdditionalBaseContextsDto>();
        }
        settings.setAdditionalBaseContexts(dtoList);
        AdditionalBaseContextsPresenter presenter = new AdditionalBaseContextsPresenter();
        AdditionalBaseContextsView view = new AdditionalBaseContextsView();
        // Sub-presenter wiring runs in this order: settings and models, view, event bus, then
        // go().
        presenter.setAdditionalSettings(this, null, settings, ldapSettingsModel);
        presenter.setView(view);
        presenter.setEventBus(eventBus);
        presenter.go();
    }

    /**
     * Returns the mask, or the value typed during the latest save.
     */
    public String getDefaultBindCredentials() {
        return bindCredentialForGUI;
    }

    /**
     * This method sets the existing directory to the set existingDirectory
     * 
     * @param existingDirectory
     */
    public void setExistingDirectory(Set<String> existingDirectory) {
        this.existingDirectory = existingDirectory;
    }

    public Set<String> getExistingDirectory() {
        return existingDirectory;
    }

    /**
     * This method returns the existing domain values.
     * 
     * @return
     */
    public Set<String> getExistingDomain() {
        return existingDomain;
    }

    /**
     * This method sets the existing authentication directory domain to the set existingDomain.
     * 
     * @param existingDomain
     */
    public void setExistingDomain(Set<String> existingDomain) {
        this.existingDomain = existingDomain;
    }

    /**
     * This method set the tab count.
     * @param count
     */
    public void setTabCount(int count) {
        this.tabCount = count;
    }

    /**
     * This method fetches the tab count value.
     * @return
     */
    public int getTabCount() {
        return tabCount;
    }

    public void setAuthDir(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public boolean isAuthDir() {
        return isAuth;
    }

    public boolean isContactSearchDir() {
        return isContactSearch;
    }

    public void setContactSearchDir(boolean isContactSearch) {
        this.isContactSearch = isContactSearch;
    }
    
    public boolean isDNSEnabled() {
        return isDNSEnabled;
    }

    public void setDNSEnabled(boolean isDNSEnabled) {
        this.isDNSEnabled = isDNSEnabled;
    }
    
    public void setLdapAddress(String ldapAddress) {
        this.ldapAddress = ldapAddress;
    }

    public String getLdapAddress() {
        return ldapAddress;
    }

    public boolean isDeleteWarningEnabled() {
        return isDeleteWarningEnabled;
    }

    public void setDeleteWarningEnabled(boolean isDeleteWarningEnabled) {
        this.isDeleteWarningEnabled = isDeleteWarningEnabled;
    }

    public void deleteServerClicked() {
        deleteServerConfirmDialog();
    }

    private void deleteServerConfirmDialog() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // OK deletes, and both choices close the dialog.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    deleteLdapSettings();
                }
                confirmSaveDialog.hide();
            }
        };

        String confirmationDialogText = messageForDeletion();

        confirmSaveDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), confirmationDialogText, new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }

    private String messageForDeletion() {
        // A new tab only warns that the tab will be removed; an existing directory adds the server
        // deletion warning.
        if (isNewConfig) {
            return LdapMessages.INSTANCE.ldapRemoveTabWarning();
        } else {
            return LdapMessages.INSTANCE.ldapDeleteWarning() + "\n\n" + LdapMessages.INSTANCE.ldapOkToProceed();
        }
    }

    private void deleteLdapSettings() {
        // An unsaved tab is removed locally without a server call.
        if (isNewConfig) {
            parentPresenter.deleteDirectory(getTabIndex());
        } else {
            // The server deletes the stored directory; only success changes the parent and fires
            // the restart event.
            ldapService.deleteServerDetails(getDirId(), new AdminAsyncCallback(new AsyncCallback<Void>() {

                @Override
                public void onSuccess(Void result) {
                    // The shared duplicate sets are emptied after deletion; they are owned by the
                    // parent, which receives the same set objects.
                    existingProvenance.clear();
                    existingDirectory.clear();
                    existingDomain.clear();
                    parentPresenter.deleteDirectory(getTabIndex());
                    // The event's first argument is false here, while the save path passes true.
                    eventBus.fireEvent(new RestartEvent(false, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));
                }

                @Override
                public void onFailure(Throwable caught) {
                    display.showError("Unable to Delete Server Details- " + caught.getMessage());
                }

            }));
        }
    }

    /**
     * This method pops up a warning dialog about IWA support with multiple authentication directories.
     */
    public void showMultiDomainIWAMessage() {

        // Both buttons only close the dialog.
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                iwaMultiDomainWarningDialog.hide();
            }
        };

        StringBuilder warningDialogTextBuilder = new StringBuilder();
        warningDialogTextBuilder.append(LdapMessages.INSTANCE.multipleAuthIWAWarningMsg());
        warningDialogTextBuilder.append("\n\n");

        iwaMultiDomainWarningDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(),
                warningDialogTextBuilder.toString(), new String[] {
                    AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
                });
        iwaMultiDomainWarningDialog.setGlassEnabled(true);
        iwaMultiDomainWarningDialog.center();
    }

    /**
     * This method gets the DNS domain from the base DN specified
     * 
     * @param strBaseDN 
     * @return DNS domain
     */
    public String retrieveDomainFromBaseDn(String strBaseDN) {

        // Splits the DN on commas and keeps each component that starts with "dc=" ignoring case
        // and surrounding spaces, joining their values with dots.
        String[] tokenStrings = strBaseDN.split(",");
        String domain = "";

        for (int i = 0; i < tokenStrings.length; i++) {
            if (tokenStrings[i].toLowerCase().trim().startsWith("dc=")) {
                // The value after "dc=" keeps its original case; e.g. "OU=Users, DC=Example,
                // dc=com" gives "Example.com".
                domain = domain + tokenStrings[i].trim().substring(3) + ".";
            }
        }

        // Remove last "." character from domain
        if (domain.endsWith(".")) {
            // Drops the trailing dot; a DN with no dc components gives an empty string.
            domain = domain.substring(0, domain.length() - 1);
        }

        return domain;
    }
    
    /**
     * This method replaces the model's additional base contexts with copies whose auth checkbox state
     * follows the displayed authentication directory setting.
     */
    public void setAdditionalBaseContextDnBasedOnIwa() {

        // The auth flag comes from the view, so unsaved checkbox changes are applied to every
        // additional context.
        LdapSettingsDto settings = getDisplayedServerModel();
        List<AdditionalBaseContextsDto> originalList = ldapSettingsModel.getAdditionalBaseContexts();
        List<AdditionalBaseContextsDto> dtoList;
        if (originalList != null) {
            dtoList = new ArrayList<>(originalList.size());
            for (AdditionalBaseContextsDto dto : originalList) {
                // The model's own DTOs are changed before the new DTOs are built from them.
                dto.setEnableAuthCheckBox(settings.isAuthDirectory());
                dtoList.add(new AdditionalBaseContextsDto(dto));
            }
        } else {
            dtoList = new ArrayList<>();
        }
        // The model and the settings DTO built here get the same new list.
        ldapSettingsModel.setAdditionalBaseContexts(dtoList);
        settings.setAdditionalBaseContexts(dtoList);

    }

 public void saveLdapSyncDeletedWarningDetailsAndSetting(){
        // The range check runs first, and the in-progress check runs only if it passes.
        if (validateDeletedUserWarningSetting() && !isLdapSyncInProgress()) {
            saveldapSyncDeletedUserWarningDetailsAndSettingConfirmDialog();
        }
    }

    private boolean isLdapSyncInProgress() {
        // The request starts here, but the status check below reads ldapAuditModel as it is now,
        // usually from the refresh timer's last reply; this reply updates the model only later.
        try {
            ldapService.getLdapAuditSettings(new AdminAsyncCallback(new AsyncCallback<LdapAuditDto>() {
                @Override
                public void onFailure(Throwable caught) {
                    LOGGER.warning("Exception occurred in while getting ldap audit settings " + caught.getMessage());
                }

                @Override
                public void onSuccess(LdapAuditDto auditParams) {
                    ldapAuditModel = auditParams;
                }
            }));
        } catch (RuntimeException ex) {
            display.showError("Failed retrieving LDAP sync status. Aborting saving ldap sync deleted warn details and setting");
        }
        // An IN_PROGRESS status, ignoring case, blocks the save and shows an error.
        if (UserSyncStatus.IN_PROGRESS.name().equalsIgnoreCase(ldapAuditModel.getUserLastSyncStatus())) {
            display.showError("LDAP sync is in progress. Please try after some time");
            return true;
        }
        return false;
    }


    private boolean validateDeletedUserWarningSetting() {
        // The limit text is range checked before getDeletedUserWarnSettingFromUi parses it to an
        // int.
        if (!(ClientUtils.isInRange(display.getDeleteWarnLimit(), MIN_DELETE_USER_WARN_LIMIT, MAX_DELETE_USER_WARN_LIMIT))) {
            display.showError("Invalid deleted user warning limit. Allowed value is between " + MIN_DELETE_USER_WARN_LIMIT + " and " + MAX_DELETE_USER_WARN_LIMIT);
            return false;
        }
        return true;
    }
    
    public void cancelLdapSyncDeletedWarningDetailsAndSetting() {
       // OK restores the warning section from the baselines; both choices close the dialog.
       ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    refreshWarningViewFromModel();
                }
                confirmSaveDialog.hide();
            }
        };
        final String confirmationDialogText = "Cancel/Reset delete user warning details and setting";
        confirmSaveDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), confirmationDialogText, new String[] {
            AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel()
        });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();
    }
    
    private void saveldapSyncDeletedUserWarningDetailsAndSettingConfirmDialog() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    // The setting and the rows are read from the view when OK is pressed, not when
                    // the dialog was built.
                    ldapService.saveLDAPSyncDeletedUserWarnSettings(getDeletedUserWarnSettingFromUi(), getDeletedUserWarnDetailsFromUI(), new AdminAsyncCallback(
                            new AsyncCallback<Void>() {
                                @Override
                                public void onFailure(Throwable cause) {
                                    new ErrorDialog("Failed saving deleted user warning settings and details " + cause.getLocalizedMessage()).center();
                                }

                                @Override
                                public void onSuccess(Void arg0) {
                                    // Reloading from the server replaces both baselines and the
                                    // working list, so somethingChangedPart8 reports no change
                                    // after a successful save.
                                    resetDeleteWarningDetailsAndSetting();
                                    new SuccessDialog("Saved successfully deleted user warning setting and detail").center();
                                }
                            }));
                }
                confirmSaveDialog.hide();
            }
        };

        final StringBuilder confirmationDialogText = new StringBuilder("Saving LDAP sync deleted user warning settings and details.");
        // The setting is read from the view here as well, to add a notice when the warning is
        // being turned off.
        if (!getDeletedUserWarnSettingFromUi().isEnableWarn()) {
            confirmationDialogText.append("\nIt disables the large number of deleted user warning.");
        }
        confirmationDialogText.append("\n\nAre you sure, you want to continue?").append("\n\nClick ok to proceed.");

        confirmSaveDialog = new WarningDialog(choiceListener, GeneralMessages.INSTANCE.confirmationPopupTitle(), confirmationDialogText.toString(),
                new String[] { AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
        confirmSaveDialog.setGlassEnabled(true);
        confirmSaveDialog.center();

    }

    private LDAPSyncDeletedUserWarnSettingDto getDeletedUserWarnSettingFromUi() {
        // Builds a fresh setting DTO from the checkbox and limit text.
        LDAPSyncDeletedUserWarnSettingDto setting = new LDAPSyncDeletedUserWarnSettingDto();
        setting.setEnableWarn(display.isDeleteWarningEnabled());
        // Relies on validateDeletedUserWarningSetting having accepted the text before this runs.
        setting.setWarnLimit(Integer.parseInt(display.getDeleteWarnLimit()));
        return setting;
    }
    
   private List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getDeletedUserWarnDetailsFromUI() {
       // Returns the view's rows as given, not the presenter's working list.
       return display.getDeletedUserWarnDetailFromUI();
    }
     
    private void resetDeleteWarningDetailsAndSetting() {
        // Requests a new server copy of the setting and the rows.
        retrieveLdapSyncDeletedUserWarnSettingsFromServer();
        retrieveLdapSyncIdentifiedDeletedUserWarnDetailsFromServer();
    }

    public List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getDeletedUserWarnDetails() {
        return ldapSyncIdentifiedDeletedUserWarnDetails;
    }

    public void setDeletedUserWarnDetails(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserWarnDetails) {
        // Refills the existing working list object in place, so the list reference held by callers
        // stays the same.
        ldapSyncIdentifiedDeletedUserWarnDetails.clear();
        ldapSyncIdentifiedDeletedUserWarnDetails.addAll(deletedUserWarnDetails);
    }

    public LDAPSyncDeletedUserWarnSettingDto getDeleteUserWarnSetting() {
        return ldapSyncDeletedUserWarnSettingModel;
    }

    public void setDeleteUserWarnSetting(LDAPSyncDeletedUserWarnSettingDto deleteUserWarnSetting) {
        // Replaces the baseline setting; called with each server reply.
        this.ldapSyncDeletedUserWarnSettingModel = deleteUserWarnSetting;
    }

    public String getSelectedLdapId() {
        return selectedLdapId;
    }

    public String getSelectedLdapServerName() {
        return selectedLdapServerName;
    }

     
    public void showLDAPSyncIdentifiedDeletedUserDetails(final LDAPSyncIdentifiedDeletedUserWarnDetailDto deleteWarningDetail) {
        // The detail presenter is linked to this presenter and receives its view only when the
        // server reply arrives.
        final LDAPSyncIdentifiedDeletedUserDetailPresenter deleteUserDetailsPresenter = new LDAPSyncIdentifiedDeletedUserDetailPresenter();
        deleteUserDetailsPresenter.setParentPresenter(this);
        // The id and server name are stored in fields before the request, so the callback and the
        // getters see the row being opened.
        selectedLdapId = deleteWarningDetail.getLdapServerID();
        selectedLdapServerName = deleteWarningDetail.getLdapServerName();

        // Requests the users this server's sync identified as deleted; a failure shows an error
        // and creates no view.
        ldapService.getLdapSyncIdentifiedDeletedUserDetails(selectedLdapId,
            new AdminAsyncCallback(new AsyncCallback<List<LDAPSyncIdentifiedDeletedUserDetailDto>>() {
                @Override
                public void onFailure(Throwable caught) {
                    new ErrorDialog("Failed to get the warned deleted users detail Info  " + caught.getLocalizedMessage()).center();
                }
                @Override
                public void onSuccess(List<LDAPSyncIdentifiedDeletedUserDetailDto> deletedUserDetails) {
                    LOGGER.finer("Deleted users list : "+ deletedUserDetails);
                    // The view is built from the reply, labelled with the stored server name, and
                    // then given to the detail presenter.
                    LDAPSyncIdentifiedDeletedUserDetailView usersDetailView = new LDAPSyncIdentifiedDeletedUserDetailView(deletedUserDetails);
                    usersDetailView.setDeletedWarnUserLdapServerName(selectedLdapServerName);
                    deleteUserDetailsPresenter.setView(usersDetailView);
                   
            }
        }));
    }
}
// end LdapConfigPresenter
