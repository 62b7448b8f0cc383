package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.oamp.client.ldapMvp.TabbedLdapWidget;
import com.jaltatia.cas.oamp.common.dto.IWAConfigDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;

import java.util.List;

/**
 * The display for viewing and editing the attributes of an LDAP server.
 */
public interface LdapConfigDisplay extends TabbedLdapWidget {

    /**
     * Synchronization units.
     */
    enum SyncUnit {
        /**
         * Units in hours.
         */
        HOURS,
        /**
         * Units in days.
         */
        DAYS,
        /**
         * Units in weeks.
         */
        WEEKS
    }

    /**
     * Get the LDAP server address field.
     * 
     * @return the LDAP server address
     */
    String getLdapAddress();

    /**
     * Set LDAP server address field.
     * 
     * @param ldapAddress the LDAP server address
     */
    void setLdapAddress(String ldapAddress);

    /**
     * Get the LDAP server port field.
     * 
     * @return the LDAP port
     */
    String getLdapPort();

    /**
     * Set the LDAP server port field.
     * 
     * @param ldapPort the LDAP port
     */
    void setLdapPort(String ldapPort);

    /**
     * Get the LDAP server user field.
     * 
     * @return the LDAP user
     */
    String getBindingUser();

    /**
     * Set the LDAP server user field.
     * 
     * @param bindingUser the LDAP user
     */
    void setBindingUser(String bindingUser);

    /**
     * Get the LDAP server password.
     * 
     * @return the LDAP password
     */
    String getBindUserPassword();

    /**
     * Set the LDAP password field.
     * 
     * @param bindUserPassword the LDAP password
     */
    void setBindUserPassword(String bindUserPassword);

    /**
     * Set the save button to be enabled.
     * 
     * @param enabled whether or not the save button is enabled
     */
    void setSaveEnabled(boolean enabled);

    /**
     * Set the synchronization cancel button to be enabled.
     * 
     * @param enabled whether or not the synchronization cancel button is
     * enabled
     */
    void setCancelEnabled(boolean enabled);

    /**
     * Determine whether or not the synchronization repeat option has been
     * selected.
     * 
     * @return whether or not the synchronization should repeat
     */
    boolean isSyncRepeatEnabled();

    /**
     * Set whether or not the synchronization repeat option has been selected.
     * 
     * @param enabled whether or not the synchronization should repeat
     */
    void setSyncRepeatEnabled(boolean enabled);

    /**
     * Set the presenter that powers this display.
     * 
     * @param presenter the presenter that powers this display
     */
    void setPresenter(LdapConfigPresenter presenter);

    /**
     * Set the synchronization interval in hours.
     * 
     * @param syncIntervalHour the synchronization interval in hours
     */
    void setSyncIntervalHour(int syncIntervalHour);

    /**
     * Get the synchronization interval in hours.
     * 
     * @return the synchronization interval in hours
     */
    int getSyncIntervalHours();

    /**
     * Get the synchronization start time.
     * 
     * @return the synchronization start time
     */
    Long getSyncStartTime();

    /**
     * Set the detailed configuration synchronization start time.
     * 
     * @param syncStartTime the synchronization start time
     */
    void setSyncStartTime(long syncStartTime);

    /**
     * Set whether or not to use a secure LDAP connection.
     * 
     * @param secureLdap whether or not secure LDAP is being used
     */
    void setSecureLdap(boolean secureLdap);

    /**
     * Initialize the display.
     * 
     * @param isIWASupportableProvenance whether or not this LdapConfigDisplay instance can support using IWA
     */
    void initView(boolean isIWASupportableProvenance);

    /**
     * Determine whether secure LDAP is enabled.
     * 
     * @return whether secure LDAP is enabled
     */
    boolean isSecureLdapEnabled();

    /**
     * Show an error on the screen.
     * 
     * @param errorMessage the message to show
     */
    void showError(String errorMessage);

    /**
     * Set the Base DN for the current LDAP server.
     * 
     * @param baseDn the Base DN for the current LDAP server
     */
    void setBaseDn(String baseDn);

    /**
     * Set the Roles Context DN for the current LDAP server.
     * 
     * @param rolesCtxDN the Roles Context DN for the current LDAP server
     */
    void setRolesCtxDN(String rolesCtxDN);

    /**
     * Set the Role Attribute ID for the current LDAP server.
     * 
     * @param roleAttributeID the Role Attribute ID for the current LDAP server
     */
    void setRoleAttributeID(String roleAttributeID);

    /**
     * Set the Role Name Attribute for the current LDAP server.
     * 
     * @param roleNameAttribute the Role Name Attribute for the current LDAP
     * server
     */
    void setRoleNameAttribute(String roleNameAttribute);

    /**
     * Set the Uid Attribute ID for the current LDAP server.
     * 
     * @param uidAttributeID the Uid Attribute ID for the current LDAP server
     */
    void setUidAttributeID(String uidAttributeID);

    /**
     * Set the Admin Role for the current LDAP server.
     * 
     * @param adminRole the Admin Role for the current LDAP server
     */
    void setAdminRole(String adminRole);

    /**
     * Set the User Role for the current LDAP server.
     * 
     * @param userRole the User Role for the current LDAP server
     */
    void setUsersRole(String userRole);
    
    /**
     * Set the Auditors Role for the current LDAP server.
     * 
     * @param auditorsRole the Auditors Role for the current LDAP server
     */
    void setAuditorsRole(String auditorsRole);

    /**
     * Get the Base DN for the current LDAP server.
     * 
     * @return the Base DN for the current LDAP server
     */
    String getBaseDn();

    /**
     * Get the Roles Context DN for the current LDAP server.
     * 
     * @return the Roles Context DN for the current LDAP server
     */
    String getRolesCtxDN();

    /**
     * Get the Role Attribute ID for the current LDAP server.
     * 
     * @return the Role Attribute ID for the current LDAP server
     */
    String getRoleAttributeID();

    /**
     * Get the Role Name Attribute for the current LDAP server.
     * 
     * @return the Role Name Attribute for the current LDAP server
     */
    String getRoleNameAttribute();

    /**
     * Get the Uid Attribute ID for the current LDAP server.
     * 
     * @return the Uid Attribute ID for the current LDAP server
     */
    String getUidAttributeID();

    /**
     * Get the Admin Role for the current LDAP server.
     * 
     * @return the Admin Role for the current LDAP server
     */
    String getAdminRole();

    /**
     * Get the User Role for the current LDAP server.
     * 
     * @return the User Role for the current LDAP server
     */
    String getUsersRole();
    
    /**
     * Get the Auditors Role for the current LDAP server.
     * 
     * @return the Auditors Role for the current LDAP server
     */
    String getAuditorsRole();

    /**
     * Determine whether or not role attributes represent DN's.
     * 
     * @return whether or not role attributes represent DN's
     */
    boolean getRoleAttributeIsDn();

    /**
     * Set whether or not role attributes represent DN's.
     * 
     * @param roleAttributeIsDn whether or not role attributes represent DN's
     */
    void setRoleAttributeIsDn(boolean roleAttributeIsDn);

    /**
     * Set the directory's language.
     * 
     * @param directoryLanguage the directory's language
     */
    void setDirectoryLanguage(String directoryLanguage);

    /**
     * Get the directory's language.
     * 
     * @return the directory's language
     */
    String getDirectoryLanguage();

    /**
     * Display a message indicating that the LDAP server values are invalid.
     * 
     * @param serverMessage the message to display
     */
    void reportInvalidServerValues(String serverMessage);

    /**
     * Display a message indicating that there are missing values.
     * 
     * @param missingValuesMessage the message to display
     */
    void reportMissingValues(String missingValuesMessage);

    /**
     * Get the Role Filter for the current LDAP server.
     * 
     * @return the Role Filter for the current LDAP server
     */
    String getRoleFilter();

    /**
     * Set the Role Filter for the current LDAP server.
     * 
     * @param roleFilter the Role Filter for the current LDAP server
     */
    void setRoleFilter(String roleFilter);

    /**
     * Determine whether or not role recursion has been selected.
     * 
     * @return whether or not role recursion has been selected
     */
    boolean isRoleRecursion();

    /**
     * Set whether or not role recursion has been selected.
     * 
     * @param roleRecursion whether or not role recursion has been selected
     */
    void setRoleRecursion(boolean roleRecursion);

    /**
     * Determine whether or not the server allows empty passwords.
     * 
     * @return Whether or not the server allows empty passwords
     */
    boolean getAllowEmptyPasswords();

    /**
     * Set whether or not the server allows empty passwords.
     * 
     * @param allowEmptyPasswords Whether or not the server allows empty
     * passwords
     */
    void setAllowEmptyPasswords(boolean allowEmptyPasswords);

    /**
     * Get the Search Scope for the current LDAP server.
     * 
     * @return the Search Scope for the current LDAP server
     * 
     */
    int getSearchScope();

    /**
     * Set the Search Scope for the current LDAP server.
     * 
     * @param searchScope the Search Scope for the current LDAP server
     */
    void setSearchScope(int searchScope);
    
    /**
     * Get the Active Users Filter for the current LDAP server.
     * 
     * @return the Active Users Filter for the current LDAP server
     */
    String getActiveUsersFilter();

    
    /**
     * Set the Active Users Filter for the current LDAP server.
     * 
     * @param activeUsersFilter the Active Users Filter for the current LDAP server
     */
    void setActiveUsersFilter(String activeUsersFilter);
    
    /**
     * Get the Last Updated Time Attribute for the current LDAP server.
     * 
     * @return the Last Updated Time Attribute for the current LDAP server
     */
    String getLastUpdatedTimeAttr();
    
    /**
     * Set the Last Updated Time Attribute for the current LDAP server.
     * 
     * @param lastUpdatedTimeAttr the Last Updated Time Attribute for the current LDAP server
     */
    void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr);
    
    /**
     * Get the selected directory name of the current LDAP server.
     * 
     * @return the selected directory name of the current LDAP server
     */
    String getSelectedDirName();
    
    /**
     * Set the selected directory name of the current LDAP server.
     * 
     * @param activeUsersFilter the selected directory name of the current LDAP server
     */
    void setSelectedDirName(String activeUsersFilter);
    
    /**
     * Disable/enable the modify button beside selected dir. name
     * @param isDisable
     */
    void enableModifyAttrButton(boolean isDisable);
    
    /**
     * Get the selected directory provenance of the current LDAP server.
     * 
     * @return the selected directory provenance of the current LDAP server
     */
    String getSelectedDirProvenance();
    
    /**
     * Set the selected directory provenance of the current LDAP server.
     */
    void setSelectedDirProvenance(String selectedDirProvenance);
    
    /**
     * Get the selected directory identifier of the current LDAP server.
     * 
     * @return the selected directory identifier of the current LDAP server
     */
    String getDirId(); 
    
    /**
     * Set the selected directory identifier of the current LDAP server
     */
    void setDirId(String dirId);
    /**
     * Set whether or not IWA is supported.
     * 
     * @param iwaSupport whether or not IWA is supported
     */
    void setIWASupport(boolean iwaSupport);

    /**
     * Determine whether or not the support for the IWA is supported.
     * 
     * @return whether or not the support for the IWA is supported.
     */
    boolean isIWASupport();
    
    /**
     * 
     * @param show true to display the IWA domain config panel 
     * or false to hide the panel
     */
    void showIWAConfigPanel(boolean show);
    
    /**
     * 
     * @param iwaConfig the config data to set to the UI
     */
    void setIWAConfig(IWAConfigDto iwaConfig);
    
    /**
     * 
     * @return IWAConfigDto an object contains the IWA domain configuration settings
     */
    IWAConfigDto getIWAConfig();

    /**
     * Sets the last sync status.
     * 
     * @param lastSyncStatus
     *            the new last sync status
     */
    void setLastSyncStatus(String lastSyncStatus);

    /**
     * Sets the last sync time.
     * 
     * @param lastSyncTime
     *            the new last sync time
     */
    void setLastSyncTime(String lastSyncTime);
    
    /**
     * Get the Service Maintenance Role for the current LDAP server.
     * 
     * @return the Service Maintenance Role for the current LDAP server
     */
    String getServiceMaintenanceRole();
    
    /**
     * Sets the Service Maintenance Role of current LDAP server.
     *@param adminRole the Service Maintenance Role to set for the current LDAP server
     */
    void setServiceMaintenanceRole(String adminRole);

    /**
     * Gets the Service Admin Role for the current LDAP server.
     * @return the service admin role for the current LDAP server
     */
    String getServiceAdminRole();
    
    /**
     * Sets the Service Admin Role of current LDAP server.
     *@param serviceRole the Service Admin Role to set for the current LDAP server
     */
    void setServiceAdminRole(String serviceRole);

    /**
     * Get the Security Admin Role for the current LDAP server.
     * @return the security admin role for the current LDAP server
     */
    String getSecurityAdminRole();
    
    /**
     * Sets the Security Admin Role of current LDAP server.
     *@param securityRole the Security Admin Role to set for the current LDAP server
     */
    void setSecurityAdminRole(String securityRole);
    
    /**
     * Hides the IWA Menu Items of current LDAP server.
     *@param hideMenuItems to hide or show the menu items
     */
    void hideIWAMenu(boolean hideMenuItems);
    
    /**
     * Set whether the checkbox for using an additional base DN is ticked.
     */
    public void setUseAdditionalBaseDnCheckBox(boolean checkBoxValue);
    
    /**
     * Determine whether or not the checkbox for using an additional base DN is ticked.
     */
    public boolean getUseAdditionalBaseDnCheckBox();


    /**
     * Get the Group Context DN for the current LDAP server.
     * 
     * @return the Group Context DN for the current LDAP server
     */
    String getGroupContextDn();

    /**
     * Set the Group Context DN for the current LDAP server.
     * 
     * @param groupContextDn
     *            the Group Context DN for the current LDAP server
     */
    void setGroupContextDn(String groupContextDn);

    /**
     * Get the Additional filter for users search.
     * 
     * @return the filter string for the users search for the current LDAP
     *         server
     */
    String getUsersSearchAdditionalFilter();

    /**
     * Set the Additional filter for users search.
     * 
     * @param usersSearchAdditionalFilter
     *            the filter string for the users search for the current LDAP
     *            server
     */
    void setUsersSearchAdditionalFilter(String usersSearchAdditionalFilter);

    /**
     * To find out if the user updated the password or not.
     *
     * @return the boolean indicating whether the user updated the password or not.
     */
    boolean isBindCredentialChanged();
    
    /**
     * Determine whether or not Is Auth is enabled
     * @return
     */
    boolean getIsAuthCheckbox();
    
    /**
     * Set the checkbox with an initial value
     * @param isAuthCheckbox
     */
    void setIsAuthCheckbox(boolean isAuthCheckbox);

    /**
     * Gets the domain for an ldap provenance
     */
    String getDomain();

    /**
     * Sets a domain for an ldap. Will be used on the ldap user's login.
     */
    void setDomain(String domain);

   /**
     * Hides a domain field - used for Microsoft Active Directory provenances.
	 * @param hide
     */
    void hideDomainField(boolean hide);
    
    /**
     * Disable or enable checkboxes
     * @param isBlank
     */
    void disableAuthCheckbox(boolean isBlank);
    
    /**
     * Hide or Display fields based on IsAuthCheckbox
     * @param isValue
     */
    void hideAdditionalAuthFields(Boolean isValue);

    /**
     * Disable or enable checkboxes
     * @param isAvaliable
     */
    void disableIWASupportField(boolean isAvaliable);
    
    /**
     * Hide or Display Delete button based on applicability of provenance
     * @param isAvailable
     */
    void hideDeleteButton(boolean isAvailable);

    /**
     * Sets base DN to be contacts search enabled or not during enterprise search.
	 *
     * @param isContactSearchCheckbox
     */
	void setIsContactSearchCheckbox(boolean isContactSearchCheckbox);

	/**
	 * Get the flag value for isContactSearchEnable
	 */
	boolean getIsContactSearchCheckbox();
	
	/**
	 * Disable IsContactSearchCheckbox field
	 */
    void disableIsContactSearchCheckbox(boolean isAvailable);

    /**
     * Sets to use DNS to resolve user and host details.
     *
     * @param isDNSEnabledCheckbox
     */
	void setIsDNSEnabledCheckbox(boolean isDNSEnabledCheckbox);

	/**
	 * Get flag value of IsDNSEnabledCheckbox
	 */
	boolean getIsDNSEnabledCheckbox();

	/**
	 * Disable IsDNSEnabledCheckbox field
	 */
	void disableIsDNSEnabledCheckbox(boolean isAvailable);

	/**
	 * Determine whether or not Is Deletion Warning Enabled
	 * @return boolean
	 */
	boolean isDeleteWarningEnabled();
	
	/**
     * Set the checkbox with an initial value
     * @param deleteWarningEnabled
     */
	void setDeleteWarningEnabled(boolean deleteWarningEnabled);
	
	/**
	 * Block deletion warning option if its incompatible with current provenance
	 * @param isAvailable
	 */
	void disableDeleteWarning(boolean isAvailable);
	
	/**
	 * Fetch deletion limit
	 * @return limit
	 */
	String getDeleteWarnLimit();

	/**
	 * set deletion limit of particular provenance
	 */
	void setDeleteWarnLimit(String deleteWarnLimit);
	
	/**
	 * Updates the identified deleted user details on UI.
	 */
	void updateDeletedUserWarnDetailOnUI(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> deletedUserWarnDetails);
	
	
	/**
	 * Getter method for Get all list of data
	 */
	List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getExistingDeletedUserWarnDetails();
	
	/**
	 * Setter method to set data into the list before deleting or updating
	 */
	void setExistingDeletedUserWarnDetails(List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> existingDeletedUserWarnDetails);
	
	/**
	 * get the data from UI that can be delete or updated
	 */
	List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getDeletedUserWarnDetailFromUI();
	
	/**
	 * Display Force Stop button for IWA syncing once syncing triggers successfully.
	 */
	void displayForceStopButton(boolean display);

}
