package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")   
public interface LdapMessages extends Messages {

    /**
     * Created once at interface initialisation and shared, since interface fields are static and
     * final.
     */
    public LdapMessages INSTANCE = GWT.create(LdapMessages.class);
    /**
     * Creates the base-context messages here, so callers holding LdapMessages reach them without a
     * GWT.create of their own. It is built once alongside INSTANCE.
     */
    public AdditionalBaseContextMessages ADDITIONAL_BASE_DN_INSTANCE = GWT.create(AdditionalBaseContextMessages.class);

    /**
     * @return Test connection label
     */
    String testConnection();

    /**
     * @return label "Language in directory".
     */
    String languageInDir();

    /**
     * @return filter to identify active uses in AD.
     */
    String activeUsersFilter();

    /**
     * @return Measure of when a user was last updated in AD.
     */
    String lastUpdatedTimeAttr();

    /**
     * @return localized string for "hour".
     */
    @DefaultMessage("hours")
    @AlternateMessage({"=1", "hour"})
    String hours(@PluralCount @Optional int number);

    /**
     * @return localized string for "day".
     */
    @DefaultMessage("days")
    @AlternateMessage({"=1", "day"})
    String days(@PluralCount @Optional int number);

    /**
     * @return localized string for "week".
     */
    @DefaultMessage("weeks default")
    @AlternateMessage({"=1", "week"})
    String weeks(@PluralCount @Optional int number);

    /**
     * @return Server is currently restarting messages.
     */
    String serverRestarting();

    /**
     * @return Message when LDAP settings are saved.
     */
    String ldapSettingsSaved(int noOfServices);

    /**
     * @return Success message for test connection success.
     */
    String ldapConnTestSuccessful();

    /**
     * @return Message for sync is complete success.
     */
    String syncSettingsSaved(String lastSynSuccessful);

    /**
     * @return Import Certificate label
     */
    String importCertificate();

    /**
     * @return save LDAP Settings push button label.
     */
    String saveLdapConfiguration();

    /**
     * Used to prompt a user to enter the server's Ldap details manually.
     * 
     * @return LDAP configuration settings
     */
    String ldapPageHeader();

    /**
     * @return secure ldap text label for check box.
     */
    String secureLdap();

    /**
     * @return label text for LDAP username label.
     */
    String usernameLabel();

    /**
     * @return label text for LDAP password label.
     */
    String passwordLabel();

    /**
     * @return label text for LDAP base dN label.
     */
    String baseDn();

    /**
     * @return label text for LDAP role filter label.
     */
    String roleFilter();

    /**
     * @return label text for LDAP role context DN label.
     */
    String rolesCtxDn();

    /**
     * @return label text for LDAP role Attribute label.
     */
    String roleAttributeId();

    /**
     * @return label text for LDAP role recursion label.
     */
    String roleRecursion();

    /**
     * @return label text for LDAP role name attribute label.
     */
    String roleNameAttribute();

    /**
     * @return attribute will contain fully distinguished name of UID object.
     */
    String roleAttributeIsDN();

    /**
     * @return label text for LDAP uid attribute label.
     */
    String uidAttributeId();

    /**
     * @return label text for LDAP allow Empty Passwords label.
     */
    String allowEmptyPasswords();

    /**
     * @return label text for LDAP admin Role label.
     */
    String adminRole();

    /**
     * @return Text for user role.
     */
    String usersRole();

    /**
     * @return Text for Auditor user role.
     */
    String auditorRole();

    /**
     * @return LDAP user update warning message.
     */
    String ldapUpdateWarning(String warningMsg1, String fileName);

    /**
     * @return Message when base dn cannot be invalidated.
     */
    String invalidateMsg1();

    /**
     * @return Message when base dn should be invalidated.
     */
    String invalidateMsg2();

    /**
     * @return confirmation when directory info to be cleared.
     */
    String confirmLdapUpdate();

    /**
     * @return Warning when enterprise directory information is to be cleared.
     */
    String forceUpdateWarning(String warningMsg1);
    
    /**
     * @return force update checkbox label.
     */
    String forceUpdate();

    /**
     * @return stop Label String
     */
    String stop();

    /**
     * @return repeat every label.
     */
    String repeatEvery();

    /**
     * @return Sync user request submitted.
     */
    String userSyncRequested();

    /**
     * @return User sync in progress cannot submit request.
     */
    String userSyncAlreadyInProgress();

    /**
     * @return importCertInstructions
     */
    String importCertInstructions();

    /**
     * @return objectScope
     */
    String objectScope();

    /**
     * @return oneLevelScope
     */
    String oneLevelScope();

    /**
     * @return subTreeScope
     */
    String subTreeScope();

    /**
     * @return searchScope
     */
    String searchScope();

    /**
     * @return language label Chinese.
     */
    String languageZh();
    
    /**
     * @return language label French.
     */
    String languageFr();
    
    /**
     * @return language label German.
     */
    String languageDe();

    /**
     * @return language label English.
     */
    String languageEn();

    /**
     * @return language label Spanish.
     */
    String languageEs();

    /**
     * @return language label Italian.
     */
    String languageIt();

    /**
     * @return language label Japanese.
     */
    String languageJa();

    /**
     * @return language label Korean.
     */
    String languageKo();

    /**
     * @return language label Russian.
     */
    String languageRu();
    
    /**
     * @return language label Portuguese.
     */
    String languagePt();

    /**
     * @return validation error - bind data required.
     */
    String errLdapBindDataRequired();

    /**
     * @return validation error - role name attribute required.
     */
    String errRoleNameAttrRequired(String roleRecursion, String adminRole);

    /**
     * @return certificates upload started message.
     */
    String uploadingStart();

    /**
     * @return certificates upload completed message.
     */
    String uploadEnd();

    /**
     * @return overwrite warning
     */
    String certOverwriteWarning();

    /**
     * @return Trust Store Password field label.
     */
    String trustStorePwField();

    /**
     * @return minimum Password size.
     */
    String minPasswordSize();

    /**
     * @return error message to inform the user about what a valid port number
     *         is.
     */
    String errInvalidPort(String fieldName);

    /*
     * Directory Synchronization messages.
     */

    /**
     * @return Error message for invalid Provenance.
     */
    String errInvalidProvenance(String provenance);

    /**
     * @return Title of the page.
     */
    String navEnterpriseLdap();

    /**
     * Description of the main or single directory.
     * 
     * @return description
     */
    String enterpriseLdapDescription(String syncCount);

    /**
     * Description of the secondary directory.
     * 
     * @return description
     */
    String secondaryEnterpriseLdapDescription(String secondaryDetails);

    /**
     * Instructions shown while displaying sync details.
     * 
     * @return instructions
     */
    String syncInstructionsOne(String availableKeys);

    /**
     * Instrcutions shown while displaying sync details.
     * 
     * @return instructions
     */
    String syncInstructionsTwo();

    /**
     * @return no sync scheduled.
     */
    String noSyncScheduled();

    /**
     * @return title of the directory mapping panel.
     */
    String mappingPageHeader();

    /**
     * Text for auto selection/searchbox label for directory name.
     * 
     * @return
     */
    String directoryNameLabel();

    String directorySelectedLabel();

    String selectDirectory();

    String newDirectory();

    /**
     * ldapAttrValidationMsg1 and ldapAttrValidationMsg2 are separate keys, so each half is
     * translated independently. Changing one does not update the other.
     */
    String ldapAttrValidationMsg1();
    
    String ldapAttrValidationMsg2();

    /**
     * Title of the ldap mappings configuration window.
     * 
     * @return
     */
    String ldapAttrMappingsConfMsg();

    /**
     * The three mapping column titles are independent keys. Reordering the columns in a grid does
     * not require renaming them.
     */
    String ldapMappingAppColName();

    String ldapMappingAppDefColName();

    String ldapMappingAppOtherColName();

    /**
     * LDAP attribute Column name.
     * 
     * @return
     */
    String ldapMappingChooseOptionLbl();

    /**
     * Button label to modify ldap attribute mappings.
     * 
     * @return modify acttribute mappings.
     */
    String modifyAttrMappings();

    /**
     * Label for directory type drop down list box.
     * 
     * @return
     */
    String directoryType();

    /**
     * 
     * @return label for the enable DNS option.
     */
    String enableDNS();

    /**
     * A label only. The priority tooltip text comes from modifyProvenance below.
     */
    String provenance();

    /**
     * Tool tip button label for modifying directory provenance priorty.
     * 
     * @return label for provencance modifying button.
     */
    String modifyProvenance(); 

    /**
     * Title of the attribute mappings configuration window.
     * 
     * @return title.
     */
    String modifyAttrMappingsHeader();

    /**
     * Directory selection and editing panel header.
     * 
     * @return title
     */
    String directorySelectionHeader();

    /**
     * Info messages to indicate that mappings are being updated on the server.
     * 
     * @return title
     */
    String ldapAttrMappingsUpdateMsg();

    /**
     * Warning messages to indicate that mappings are being updated.
     * 
     * @return title
     */
    String ldapUpdateAttrMappingsWarning();

    /**
     * Message about refreshing the attribute mappings cache.
     * 
     * @return message.
     */
    String ldapUpdateAttrMappingCacheRefreshMsg();

    /**
     * Failure and success texts for the remote restart are separate keys and take no arguments, so
     * neither can name the remote node.
     */
    String failedToRestartRemote();

    String restartRemoteSucess();

    String smgrLdapSaved();

    String errDirectoryTypeRequired();

    String ldapDeleteWarning();

    String ldapRemoveTabWarning();

    String ldapOkToProceed();

    /**
     * Note to indicate that client devices should be added to AD appropriately.
     * to enable silent authentication.
     * 
     * @return note.
     */
    String windowsAuthenticationWarningMsg(String icsType);

    /**
     * The keytab import texts in this group are keyed here, separately from the keytab texts in
     * IwaMessages and AdditionalIwaConfigMessages.
     */
    String windowsAuthenticationNote();

    String importKeytabFile();

    String keytabOverwriteNote();

    String uploadingKeytabStart();

    String uploadingKeytabEnd();

    /**
     * Title of the import keytab window.
     * 
     * @return title.
     */
    String importKeytabHeader();

    /**
     * Message shown when values are saved and a restart is needed.
     * 
     * @return returns values saved message.
     */
    String valuesSavedRestartedNeeded();

    /**
     * Message appended to job name when there is an empty provenance value in
     * the grid.
     * 
     * @return returns empty provenance validation error message.
     */
    String emptyProvenanceError();

    /**
     * Last directory synchronization status row.
     * 
     * @return title.
     */
    String lastSyncStatus();

    /**
     * The status labels labelInProgress through labelUnknownStatus take no arguments. Any time
     * shown with them is placed beside the label by the caller.
     */
    String labelInProgress();

    String labelStopped();

    String labelStopping();

    String labelSuccessful();

    String labelFailed();

    String labelLastSyncStatusTimeSeperator();

    String labelUnknownStatus();

    /**
     * The three role labels are independent keys from adminRole, usersRole and auditorRole above,
     * although they describe similar roles.
     */
    String serviceMaintenanceRole();

    String serviceAdminRole();

    String securityAdminRole();

    String windowsAuthLabel();

    String deleteKeytabMsg();

    /**
     * Error message indicating that user must specify at least one server to connect to.
     * 
     * @return
     */
    String specifyDetailsMsg();
    
    /**
     * Error message indicating Provenance is already in use.
     * 
     * @return
     */
    String provenancePriorityValidateErrorMsg();
    
    /**
     * Error message indicating that directory alias name is already in use.
     * 
     * @return
     */
    String existingDirectoryValidateErrorMsg();

    /**
     * Asks user to save settings for iwa.
     * 
     * @return
     */
    String saveSettingsMsg();

    /**
     * Label text to display in front of group context dn field.
     * 
     * @return
     */
    String groupContextDnLabelText();

    /**
     * Label of Additional filter field under users search panel
     * 
     * @return
     */
    String usersSearchAdditionalFilter();
    
    /**
     * Message indicating multiple Auth methods are configured for UID attribute.
     * 
     * @return
     */
    String multipleAuthUidWarningMsg();
    
    /**
     * Message indicating multiple Auth methods are configured for IWA.
     * 
     * @return
     */
    String multipleAuthIWAWarningMsg();

}
