/*
 * Builds a GWT form for one secondary LDAP server and hands every user action to its presenter.
 * initView creates the widgets from the UiBinder template and must run after setPresenter, since
 * it calls the presenter to read the tab index, tab count and default bind credentials. The
 * presenter fills and reads the form through the setters and getters; most getters trim
 * surrounding spaces. The password field shares three flags between setBindUserPassword, its
 * focus, change and blur handlers, getBindUserPassword and isBindCredentialChanged, so a stored
 * password can be displayed without being sent back as if the user had typed it.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.ButtonImgAndText;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.oamp.client.CasAdminApp;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Set;

/**
 * View to alter the LDAP directory configuration for a specific LDAP Server.
 */

public class LdapConfigSecondaryView extends Composite implements
        LdapConfigSecondaryDisplay, Reflection, LdapConfigSecondaryUiHandler
{

    /**
     * Hostname of the secondary server.
     */
    @UiField
    protected TextBox ldapHostnameBox;
    
    /**
     * Port number of the secondary server.
     */
    @UiField
    protected NumberEntryTextBox ldapPort;
    
    /**
     * Binding user-name of the secondary server.
     */
    @UiField
    protected TextBox userName;
    
    /**
     * Button to save the secondary server configuration.
     */
    @UiField
    protected PushButton saveServerButton;
    
    /**
     * The cancel Button to change the secondary server configuration.
     */
    @UiField
    protected PushButton cancelServerButton;
    
    /**
     * Binding user-name password of the secondary server.
     */
    @UiField
    protected PasswordTextBox passwordField;
    
    /**
     * Server configuration panel.
     */
    @UiField
    protected CaptionPanel border;
    
    /**
     * Checkbox for secure LDAP configuration.
     */
    @UiField
    protected CheckBox secureLdap;
    
    /**
     * Base DN corresponding to the secondary server.
     */
    @UiField
    protected TextBox baseDn;
    
    /**
     * Id attribute on the secondary Server.
     */
    @UiField
    protected TextBox uidAttributeId;
    
    /**
     * Certificate upload button.
     */
    @UiField
    protected PushButton certButton;
    
    /**
     * Modify button.
     */
    @UiField
    protected PushButton modifyAttributeMappings;
    
    /**
     * Contains the directory types.
     */
    @UiField
    protected ListBox selectedDirName;
    
    /**
     * Field used to enter the provenance for a directory.
     */
    @UiField
    protected NumberEntryTextBox selectedDirProvenance;
    
    /**
     * Button to modify the provenance; removed for non-admin users.
     */
    @UiField
    protected PushButton modifyProvenance;
    
    /**
     * Delete Secondary Directory button.
     */
    @UiField(provided = true)
    protected ButtonImgAndText deleteServerButton;
    
    /**
     * Label for the enterprise LDAP description.
     */
    @UiField
    protected Label enterpriseLdapDescription;
    
    /**
     *a filter for which users are deemed active.
     */
    @UiField
    protected TextBox activeUsersFilter;
    
    /**
     * the LDAP LastUpdatedTimeAttr.
     */
    @UiField
    protected TextBox lastUpdatedTimeAttr;
    
    /**
     * To record server user wants to add base dn values.
     */
    @UiField
    protected CheckBox addBaseContextCheckBox;
    
    /**
     * Edit button for additional base dn modifications.
     */
    @UiField
    protected PushButton editAdditionalBaseContextConfig;
    
    /**
     * The label text.
     */
    @UiField
    protected Label groupContextDnLabel;
    
    /**
     * the TextBox for entry of GroupContextDn.
     */
    @UiField
    protected TextBox groupContextDnTextBox;
    
    /**
     * User additional search filter.
     */
    @UiField
    protected TextBox usersSearchAdditionalFilter;
    
    /**
     * Label for the user additional search filter.
     */
    @UiField
    protected Label usersSearchAdditionalFilterLabel;
    
    /**
     * To show if the server search is for contact lookup.
     */
    @UiField
    protected CheckBox isContactSearchCheckbox;
    
    /**
     * the directory's ID.
     */
    private String dirId;
    
    /**
     * the presenter for the LDAP server page.
     */
    private LdapConfigSecondaryPresenter presenter;
    
    /**
     * whether the password field shows the default bind credentials.
     */
    private boolean defaultPaswordFlag;
    
    /**
     * whether the user changed the password.
     */
    private boolean passwordChangedFlag;
    
    /**
     * whether no password was set for the server.
     */
    private boolean initialSettingsFlag;
    
    /**
     * the maximum URL length.
     */
    private static final int MAX_URL_LENGTH = 256;
    
    /**
     * the maximum User name length.
     */
    private static final int MAX_USER_LENGTH = 256;
    
    /**
     * the maximum password length.
     */
    private static final int MAX_PW_LENGTH = 256;
    
    /**
     * An error dialog to alert the user.
     */
    private ErrorDialog errorDialog = new ErrorDialog(GeneralMessages.INSTANCE
            .serverExceptionConsultLogs());
    
    /**
     * the existing provenance in the database.
     */
    private Set<Integer> existingProvenance;
    
    /**
     * Builds the UI, then sets field limits, password handlers, visibility by admin role and
     * application, and enabled state by tab position. It is not run from a constructor, so the
     * presenter must already be set, or the presenter.getTabIndex() call below fails with a
     * NullPointerException.
     */
    @Override
    public void initView()
    {
        /**
         * Create a new delete server button widget.
         * 
         */
        deleteServerButton = new ButtonImgAndText(
                GeneralResources.INSTANCE.delete(),
                AdminCoreMessages.INSTANCE.delete());
        
        // GWT.create uses deferred binding to produce the binder that the UiTemplate annotation
        // ties to LdapConfigSecondaryView.ui.xml.
        final LdapConfigSecondaryViewUiBinder uiBinder = GWT
                .create(LdapConfigSecondaryViewUiBinder.class);
        
        // createAndBindUi fills every @UiField from the template, so no field below may be touched
        // before it. deleteServerButton is the exception: it is marked provided=true, so it has to
        // be created above, before this call.
        initWidget(uiBinder.createAndBindUi(this));
        
        // Caps the hostname, user name and password boxes at 256 characters each.
        this.ldapHostnameBox.setMaxLength(MAX_URL_LENGTH);
        this.userName.setMaxLength(MAX_USER_LENGTH);
        this.passwordField.setMaxLength(MAX_PW_LENGTH);
        // On focus, a password the user has not edited is cleared and the default flag is dropped,
        // so the user types into an empty box.
        this.passwordField.addFocusHandler(new FocusHandler()
        {
            
            @Override
            public void onFocus(final FocusEvent event)
            {
                // Once the user has changed the password, focusing the field again keeps what they
                // typed.
                if (!passwordChangedFlag)
                {
                    passwordField.setValue("");
                    defaultPaswordFlag = false;
                }
            }
        });
        // Any committed edit marks the password as changed by the user, which stops the focus
        // handler from clearing it and the blur handler from restoring it.
        this.passwordField.addChangeHandler(new ChangeHandler()
        {
            
            @Override
            public void onChange(final ChangeEvent event)
            {
                passwordChangedFlag = true;
            }
        });
        // Puts the default text back when the user leaves the field empty without editing it.
        // Example: a stored password is loaded, the user focuses the field (it is cleared) and
        // tabs away; the presenter's default bind credentials reappear, and getBindUserPassword
        // returns "" again.
        this.passwordField.addBlurHandler(new BlurHandler()
        {
            
            @Override
            public void onBlur(final BlurEvent event)
            {
                // The restore is skipped when setBindUserPassword was given an empty string, so a
                // server with no password keeps an empty field.
                if (!passwordChangedFlag && passwordField.getValue().equals("")
                        && !initialSettingsFlag)
                {
                    defaultPaswordFlag = true;
                    passwordField.setValue(presenter
                            .getDefaultBindCredentials());
                }
            }
        });
        /**
         * The certificate button configuration.
         */
        
        certButton.setVisible(false);
        
        // The additional base DN controls start hidden; the check further down shows the checkbox
        // only for the AADS application, and the edit button appears only while the checkbox is
        // ticked.
        this.editAdditionalBaseContextConfig.setVisible(false);
        this.addBaseContextCheckBox.setVisible(false);
        // For non-admin users the provenance button is taken out of the page, and the widgets
        // inside the border panel are passed to ClientUtils.disableWidgets.
        if (!AdminApp.isAdmin())
        {
            this.modifyProvenance.removeFromParent();
            ClientUtils.disableWidgets(this.border.iterator());
        }
        // Fills the directory list before the branch below, which may select its first item.
        addDirectoryTypesToList();
        /**
         * Only the last tab allows choosing the directory type and provenance.
         */
        if (presenter.getTabIndex() != (presenter.getTabCount() - 1))
        {
            // On any tab but the last, the directory type and provenance are fixed, while the
            // attribute-mapping and provenance buttons stay enabled.
            enableDirectoryNameListBox(false);
            enableProvenanceField(false);
            enableModifyAttrButton(true);
            enableModifyProvenanceButton(true);
        }
        else
        {
            // On the last tab, item 0 (the "select directory" prompt) is selected, and both modify
            // buttons stay disabled. Example: with a tab count of 3, index 2 takes this branch,
            // and indexes 0 and 1 take the one above.
            selectedDirName.setSelectedIndex(0);
            enableModifyProvenanceButton(false);
            enableModifyAttrButton(false);
        }
        this.enterpriseLdapDescription
                .setText(LdapMessages
                        .INSTANCE
                        .secondaryEnterpriseLdapDescription(CasAdminApp.applicationName));
        
        this.enterpriseLdapDescription.setVisible(true);
        
        // Keeps the edit button's visibility matched to the checkbox value, including changes made
        // through setUseAdditionalBaseDnCheckBox, which fires events.
        this.addBaseContextCheckBox
                .addValueChangeHandler(new ValueChangeHandler<Boolean>()
                {
                    @Override
                    public void onValueChange(
                            final ValueChangeEvent<Boolean> event)
                    {
                        editAdditionalBaseContextConfig.setVisible(event
                                .getValue());
                    }
                });
        // The application name from MainAppController is mapped with
        // Applications.getApplicationName, and the extra controls are shown only when the result
        // equals AADS.
        if (Applications.AADS.equals(Applications
                .getApplicationName(MainAppController.getApplicationName())))
        {
            this.addBaseContextCheckBox.setVisible(true);
            this.usersSearchAdditionalFilter.setVisible(true);
            this.usersSearchAdditionalFilterLabel.setVisible(true);
        }
        this.isContactSearchCheckbox
                .addValueChangeHandler(new ValueChangeHandler<Boolean>()
                {
                    
                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> event)
                    {
                        isContactSearchCheckbox.setValue(event.getValue());
                    }
                });
    }
    
    /**
     * add directory types to the list box.
     */
    private void addDirectoryTypesToList()
    {
        
        // Item 0 is always the prompt, and the enum constants follow from index 1 in declaration
        // order. setSelectedDirName relies on this because it rewrites item 0.
        selectedDirName.addItem(LdapMessages.INSTANCE.selectDirectory());
        for (final DirectoryTypesEnum directoryType : DirectoryTypesEnum.class
                .getEnumConstants())
        {
            selectedDirName.addItem(directoryType.toString());
        }
        
    }
    
    /**
     * Interface for binding the ui template of this view.
     */
    @UiTemplate("LdapConfigSecondaryView.ui.xml")
    interface LdapConfigSecondaryViewUiBinder extends
            UiBinder<Widget, LdapConfigSecondaryView>
    {
    }
    
    @UiHandler("modifyProvenance")
    @Override
    public void onmodifyProvenanceButtonClick(final ClickEvent event)
    {
        presenter.modifyProvenanceButtonClicked();
    }
    
    @UiHandler("cancelServerButton")
    @Override
    public void onCancelServerButtonClick(final ClickEvent event)
    {
        presenter.cancelSettingsButtonClicked();
    }
    
    @UiHandler("saveServerButton")
    @Override
    public void onSaveServerButtonClick(final ClickEvent event)
    {
        presenter.saveServerButtonClicked();
    }
    
    /**
     * The handler is bound by the template name testButton; this class declares no field for that
     * button.
     */
    @UiHandler("testButton")
    @Override
    public void onTestButtonClick(final ClickEvent event)
    {
        presenter.testLdapConnection();
    }
    
    @UiHandler("modifyAttributeMappings")
    @Override
    public void onModifyAttributeMappingsButtonClick(final ClickEvent event)
    {
        presenter.modifyAttributeMappings();
    }
    
    @UiHandler("deleteServerButton")
    @Override
    public void onDeleteServerClick(final ClickEvent event)
    {
        presenter.deleteServerClicked();
    }
    
    /**
     * The certificate button is visible only while secure LDAP is ticked. setSecureLdap fires
     * events, so it also updates this visibility.
     */
    @UiHandler("secureLdap")
    @Override
    public void onSecureLdapValueChanged(final ValueChangeEvent<Boolean> event)
    {
        this.certButton.setVisible(isSecureLdapEnabled());
    }
    
    @UiHandler("certButton")
    @Override
    public void onCertButtonClicked(final ClickEvent event)
    {
        presenter.importCert();
    }
    
    @Override
    public Widget asWidget()
    {
        return this;
    }
    
    /**
     * The presenter is returned as the general Presenter type, and is null until setPresenter is
     * called.
     */
    @Override
    public Presenter getPresenter()
    {
        return presenter;
    }
    
    @Override
    public String getLdapAddress()
    {
        // Surrounding spaces are trimmed, so a box holding only spaces reads as an empty string.
        return ldapHostnameBox.getText().trim();
    }
    
    @Override
    public void setLdapAddress(final String addr)
    {
        ldapHostnameBox.setText(addr);
    }
    
    @Override
    public String getLdapPort()
    {
        return ldapPort.getText().trim();
    }
    
    @Override
    public void setLdapPort(final String port)
    {
        ldapPort.setText(port);
    }
    
    @Override
    public String getBindingUser()
    {
        return userName.getText().trim();
    }
    
    @Override
    public void setBindingUser(final String name)
    {
        this.userName.setText(name);
    }
    
    @Override
    public String getBindUserPassword()
    {
        // While the field shows a stored or default password, "" is returned instead of the
        // displayed text, so only a password the user entered is handed back.
        if (defaultPaswordFlag)
        {
            return "";
        }
        else
        {
            return passwordField.getText();
        }
    }
    
    /**
     * The password must not be null, because isEmpty is called on it.
     */
    @Override
    public void setBindUserPassword(final String password)
    {
        // A non-empty stored password resets the flags to show-as-default, not-changed and
        // not-initial. The blur handler can then put the default credentials back.
        if (!password.isEmpty())
        {
            this.defaultPaswordFlag = true;
            this.passwordChangedFlag = false;
            this.initialSettingsFlag = false;
        }
        else
        {
            // An empty password sets only the initial flag. The other two flags keep their earlier
            // values.
            this.initialSettingsFlag = true;
        }
        this.passwordField.setText(password);
    }
    
    @Override
    public boolean isBindCredentialChanged()
    {
        // Reports true when the field no longer holds a stored or default value, either because it
        // was focused and cleared or because it has never been set to one.
        return !this.defaultPaswordFlag;
    }
    
    @Override
    public void setPresenter(final LdapConfigSecondaryPresenter pres)
    {
        presenter = pres;
    }
    
    @Override
    public void setSecureLdap(final boolean enable)
    {
        // The second argument fires a ValueChangeEvent, which runs onSecureLdapValueChanged and
        // updates the certificate button.
        secureLdap.setValue(enable, true);
    }
    
    @Override
    public boolean isSecureLdapEnabled()
    {
        return this.secureLdap.getValue();
    }
    
    @Override
    public void showError(final String msg)
    {
        // A null message falls back to the general "consult the server logs" message.
        String resp = msg;
        if (resp == null)
        {
            resp = GeneralMessages.INSTANCE.serverExceptionConsultLogs();
        }
        // While one error dialog is open, later messages are dropped rather than stacked. The
        // dialog created with the field starts out hidden, so the first error is always shown.
        if (!errorDialog.isShowing())
        {
            errorDialog = new ErrorDialog(resp);
            errorDialog.center();
        }
    }
    
    @Override
    public void setBaseDn(final String baseDn)
    {
        this.baseDn.setText(baseDn);
    }
    
    @Override
    public String getBaseDn()
    {
        // Unlike most getters in this class, the Base DN text is returned as typed, with no trim.
        return baseDn.getText();
    }
    
    @Override
    public String getSelectedDirName()
    {
        // Returns the text of the selected item; when the prompt is selected, that is the prompt
        // text (or whatever setSelectedDirName last wrote there).
        return selectedDirName.getItemText(this.selectedDirName
                .getSelectedIndex());
    }
    
    @Override
    public void setSelectedDirName(final String selectedDirName)
    {
        // Rewrites the text of item 0 but leaves the selection as it is. Combined with a selection
        // of item 0, this shows the given name as the chosen directory.
        this.selectedDirName.setItemText(0, selectedDirName);
    }
    
    @Override
    public void enableModifyAttrButton(final boolean enable)
    {
        this.modifyAttributeMappings.setEnabled(enable);
    }
    
    @Override
    public void reportInvalidServerValues(final String errorMsg)
    {
        // Invalid values are reported under the general "failed to save" title, with the given
        // message as detail. Each call opens a new dialog.
        final ErrorDialog reportError = new ErrorDialog(
                GeneralMessages.INSTANCE.errFailedToSave(), errorMsg);
        reportError.center();
    }
    
    @Override
    public void reportMissingValues(final String errorMsg)
    {
        // Unlike showError, this opens a new dialog even when another one is already showing.
        final ErrorDialog reportError = new ErrorDialog(errorMsg);
        reportError.center();
        
    }
    
    @Override
    public String getSelectedDirProvenance()
    {
        return this.selectedDirProvenance.getText().trim();
    }
    
    @Override
    public void setSelectedDirProvenance(final String provenance)
    {
        selectedDirProvenance.setText(provenance);
    }
    
    @Override
    public void enableModifyProvenanceButton(final boolean enable)
    {
        this.modifyProvenance.setEnabled(enable);
    }
    
    @Override
    public Set<Integer> getExistingProvenance()
    {
        // Returns the set the presenter stored through setExistingProvenance, or null if none has
        // been set.
        return this.existingProvenance;
    }
    
    @Override
    public void setExistingProvenance(final Set<Integer> existingProvenance1)
    {
        this.existingProvenance = existingProvenance1;
    }
    
    @Override
    public void enableDirectoryNameListBox(final boolean enable)
    {
        selectedDirName.setEnabled(enable);
    }
    
    @Override
    public void enableProvenanceField(final boolean enable)
    {
        selectedDirProvenance.setEnabled(enable);
    }
    
    @Override
    public String getUidAttrID()
    {
        return uidAttributeId.getText().trim();
    }
    
    @Override
    public void setUidAttrID(final String uidAttrID)
    {
        uidAttributeId.setText(uidAttrID);
    }
    
    @Override
    public String getDirId()
    {
        return this.dirId;
    }
    
    @Override
    public void setDirId(final String dirID)
    {
        this.dirId = dirID;
    }
    
    @Override
    public String getActiveUsersFilter()
    {
        return activeUsersFilter.getText().trim();
    }
    
    @Override
    public void setActiveUsersFilter(final String activeUsersFilter1)
    {
        this.activeUsersFilter.setText(activeUsersFilter1);
    }
    
    @Override
    public String getLastUpdatedTimeAttr()
    {
        return lastUpdatedTimeAttr.getText().trim();
    }
    
    @Override
    public void setLastUpdatedTimeAttr(final String lastUpdatedTimeAttr1)
    {
        this.lastUpdatedTimeAttr.setText(lastUpdatedTimeAttr1);
    }
    
    @Override
    public void setUseAdditionalBaseDnCheckBox(final boolean use)
    {
        // Fires a change event, so the edit button's visibility follows the value. Once true, the
        // checkbox is also disabled, so the user cannot clear it. Example: use=true gives a
        // ticked, disabled checkbox and a visible edit button; use=false gives an unticked,
        // enabled checkbox and a hidden edit button.
        this.addBaseContextCheckBox.setValue(use, true);
        this.addBaseContextCheckBox.setEnabled(!use);
    }
    
    @Override
    public boolean getUseAdditionalBaseDnCheckBox()
    {
        return this.addBaseContextCheckBox.getValue();
    }
    
    @UiHandler("editAdditionalBaseContextConfig")
    public void onEditAdditionalBaseContextConfigClicked(
            final ClickEvent event)
    {
        // The edit button is only visible while the additional base DN checkbox is ticked, so this
        // click can only come from that state.
        this.presenter.editAdditionalBaseContextConfigClicked();
    }
    
    @Override
    public void setGroupContextDn(final String groupContextDn)
    {
        this.groupContextDnTextBox.setText(groupContextDn);
    }
    
    @Override
    public String getGroupContextDn()
    {
        return this.groupContextDnTextBox.getText().trim();
    }
    
    @Override
    public String getUsersSearchAdditionalFilter()
    {
        return this.usersSearchAdditionalFilter.getText().trim();
    }
    
    @Override
    public void setUsersSearchAdditionalFilter(
            final String usersSearchAdditionalFilter1)
    {
        this.usersSearchAdditionalFilter.setText(usersSearchAdditionalFilter1);
    }
    
    @Override
    public boolean getIsContactSearchCheckbox()
    {
        return this.isContactSearchCheckbox.getValue();
    }
    
    @Override
    public void setIsContactSearchCheckbox(boolean isContactSearch)
    {
        // Sets the value without firing a change event.
        this.isContactSearchCheckbox.setValue(isContactSearch);
    }
    
    @Override
    public void disableIsContactSearchCheckbox(boolean disable)
    {
        // The flag is inverted: true disables the checkbox, and false enables it.
        this.isContactSearchCheckbox.setEnabled(!disable);
    }
    
}
