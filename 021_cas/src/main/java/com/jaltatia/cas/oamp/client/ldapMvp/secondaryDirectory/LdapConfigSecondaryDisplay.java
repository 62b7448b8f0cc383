package com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory;

import com.jaltatia.cas.oamp.client.ldapMvp.TabbedLdapWidget;

import java.util.Set;

/**
 * This interface contains methods needed by the presenter in order to
 * manipulate the user interface. Input fields are stored and retrieved using
 * the public interface and display errors on the GWTView. It also contains the
 * methods needed to display the application for the presenter.
 */
public interface LdapConfigSecondaryDisplay extends TabbedLdapWidget
{
    /**
     *@return the LdapAddress entered by the user in the box.
     */
    String getLdapAddress();
    
    /**
     * @param addr the ldapAddress value to display in the ldapHostnameBox.
     */
    void setLdapAddress(String addr);
    
    /**
     * @return the LdapPort entered by the user in the box.
     */
    String getLdapPort();
    
    /**
     * @param port the Ldap Port to display in the ldapPort box.
     */
    void setLdapPort(String port);
    
    /**
     * @return the BindingUser in the box.
     */
    String getBindingUser();
    
    /**
     * @param name the BindingUser to display in the userName box.
     */
    void setBindingUser(String name);
    
    /**
     * @return the pass entered by the user in the box.
     */
    String getBindUserPassword();
    
    /**
     * @param password the password to display in the passwordField.
     */
    void setBindUserPassword(String password);
    
    /**
     * Set the presenter for the application.
     * 
     * @param pres the new presenter instance.
     */
    void setPresenter(LdapConfigSecondaryPresenter pres);
    
    /**
     * @param enable set the secure Ldap option.
     */
    void setSecureLdap(boolean enable);
    
    /**
     * @return whether the secure Ldap option is enabled.
     */
    boolean isSecureLdapEnabled();
    
    /**
     * Initialize the GWTView actions.
     */
    void initView();
    
    /**
     * Display the error message on the view.
     * 
     * @param msg the error message
     */
    void showError(String msg);
    
    /**
     * @param baseDn the Base DN to display in the GWTView.
     */
    void setBaseDn(String baseDn);
    
    /**
     * @return the Base DN found in the GWTView.
     */
    String getBaseDn();
    
    /**
     * @return the selected directory name.
     */
    String getSelectedDirName();
    
    /**
     * Set the selected directory name from listbox.
     * 
     * @param selectedDirName the new selected directory name.
     */
    void setSelectedDirName(String selectedDirName);
    
    /**
     * @param enable to enable and disable button.
     */
    void enableModifyAttrButton(boolean enable);
    
    /**
     * @param enable to enable and disable button.
     */
    void enableModifyProvenanceButton(boolean enable);
    
    /**
     * @param enable to enable and disable list box.
     */
    void enableDirectoryNameListBox(boolean enable);
    
    /**
     * @param enable to enable and disable panel.
     */
    void enableProvenanceField(boolean enable);
    
    /**
     * @param errorMsg the error message
     */
    void reportMissingValues(String errorMsg);
    
    /**
     * @param errorMsg the error message
     */
    void reportInvalidServerValues(String errorMsg);
    
    /**
     * @return String.
     */
    String getSelectedDirProvenance();
    
    /**
     * @param provenance the existing provenance.
     */
    void setSelectedDirProvenance(String provenance);
    
    /**
     * @return all existing provenance in database.
     */
    Set<Integer> getExistingProvenance();
    
    /**
     * @param existingProvenance the existing provenance in Database.
     */
    void setExistingProvenance(Set<Integer> existingProvenance);
    
    /**
     * @return the UID attribute ID.
     */
    String getUidAttrID();
    
    /**
     * @param uidAttrID the UID attribute ID.
     */
    void setUidAttrID(String uidAttrID);
    
    /**
     * @return the directory's ID.
     */
    String getDirId();
    
    /**
     * @param dirID the directory's ID.
     */
    void setDirId(String dirID);
    
    /**
     * @return the filter for which users are active.
     */
    String getActiveUsersFilter();
    
    /**
     * @param activeUsersFilter the filter for which users are active.
     */
    void setActiveUsersFilter(String activeUsersFilter);
    
    /**
     * @return the getLastUpdatedTimeAttr in LDAP
     */
    String getLastUpdatedTimeAttr();
    
    /**
     * @param lastUpdatedTimeAttr the LDAP LastUpdatedTimeAttr.
     */
    void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr);
    
    /**
     * @param use whether additional base DNs are used.
     */
    void setUseAdditionalBaseDnCheckBox(boolean use);
    
    /**
     * @return whether additional base DNs are used.
     */
    boolean getUseAdditionalBaseDnCheckBox();
    
    /**
     * @param groupContextDn the Group Context DN to display in the GWTView.
     */
    void setGroupContextDn(String groupContextDn);
    
    /**
     * @return the Group ContextDn found in the GWTView.
     */
    String getGroupContextDn();
    
    /**
     * @return the User search additional filter value.
     */
    String getUsersSearchAdditionalFilter();
    
    /**
     * @param usersSearchAdditionalFilter the User search additional filter.
     */
    void setUsersSearchAdditionalFilter(String usersSearchAdditionalFilter);
    
    /**
     * @return whether the bind credentials were changed.
     */
    boolean isBindCredentialChanged();
    
    /**
     * Set the "Is to be included in contact search" checkbox result.
     * 
     * @param isContactSearch result of the "Is to be included in contact
     *        search" checkbox
     */
    void setIsContactSearchCheckbox(boolean isContactSearch);
    
    /**
     * Returns the result of the "Is to be included in contact search" checkbox.
     * 
     * @return boolean
     */
    boolean getIsContactSearchCheckbox();
    
    /**
     * Disables the "Is to be included in contact search" checkbox input.
     * 
     * @param disable to enable and disable the checkbox input.
     */
    void disableIsContactSearchCheckbox(boolean disable);
    
    /**
     * Constants used to indicate that synchronization times are measured.
     */
    enum SyncUnit
    {
        /**
         * when the synchronization times are measured in hours.
         */
        HOURS, /**
         * when the sync times are measured in days.
         */
        DAYS, /**
         * when the sync times are measured in weeks.
         */
        WEEKS
    }
}
