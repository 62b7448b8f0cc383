/*
 * Declares the admin client's localized text as a GWT Messages interface. Each method is a message
 * key, and the implementation GWT.create returns gives the text for the current locale. Methods
 * that take parameters put those values into placeholders in the message pattern, so callers pass
 * a user name, address, count or code rather than building the sentence themselves.
 */
package com.jaltatia.cas.ac.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface AdminCoreMessages extends Messages {

    /**
     * Single shared instance made through GWT deferred binding; the generated class maps each
     * method to its localized pattern.
     */
    AdminCoreMessages INSTANCE = GWT.create(AdminCoreMessages.class);

    // Generic text

    String applicationName();

    String applicationVersion();

    String username();

    // Button text

    String loginButton();

    // Logon screen text

    String logonDefaultMessage();

    String logonErrorMessage();

    String logonBlockedErrorMessage();

    String logonServiceErrorMessage();

    String logonNameLabel();

    String logonPasswordLabel();

    String logonCopyrightStart();

    String logonCopyrightEnd();

    // Main GUI text

    String mainGuiWelcomeLabel(String userName);

    String mainGuiLoginInfoLabel(String userName);

    /**
     * The address string is placed into the pattern as given, with no formatting here.
     */
    String mainGuiLastLoginInfoLabel(String ipV4);

    String mainGuiSingleFailedLoginAttemptInfoLabel();

    /**
     * Pairs with the single-attempt message above; this method has no plural handling of its own,
     * so whoever calls it picks between the two by the count.
     */
    String mainGuiMultipleFailedLoginAttemptsInfoLabel(int failedLoginCount);

    String mainGuiLoginRole(String userRole);

    // Menu Text

    String home();

    String logoff();

    String about();

    String aboutTitle();

    String aboutTabTitle();

    String aboutCopyrightTabTitle();

    String aboutAcknowledgementsTabTitle();

    String aboutVersion(String version);

    String aboutCopyright(String year);

    String aboutCopyrightDescription();

    String aboutAcknowledgementsDescription();

    String aboutAcknowledgementsApache();

    String aboutAcknowledgementsApacheUrl();

    String notAvailable();

    String available();

    String selected();

    String yes();

    String no();

    // Common button text

    String save();

    String cancel();

    String add();

    /**
     * The type argument is put into the pattern, so one add label can name any kind of entry.
     */
    String addName(String type);

    String edit();

    String delete();

    String up();

    String down();

    String apply();

    String remove();

    String search();

    String applyTo();

    String clusterApply();

    String nodeApply();

    String ok();

    String close();

    String done();

    String start();

    String stop();

    String choiceDialogErrorTitle();

    String choiceDialogWarnTitle();

    String choiceDialogInfoTitle();

    String choiceDialogConfirmTitle();

    String choiceDialogSuccessTitle();

    String choiceDialogWarningTitle();

    String pleaseWait();

    String aboutComponents();

    String settings();

    String refreshRate(String menuItem);

    String refreshMenu(int menuTitle);

    String loginAgain();

    String serverDownError();

    /**
     * The code is put into the pattern, so one generic fault text can report any fault code.
     */
    String defaultFaultMessage(String code);

    String confirmationPopupTitle();

    String confirmationLeavePage();

    String requiredFieldEmpty();

    String emptyFieldErr();

    String noChangesMade();

    String criticalServerError();
    
    String info();

    String reachedMaxNumberOfEntries();
    
    String reset();

    String clientCertHeader();

    String clientCertWarningMsg();
    
    String clientCertSaveMessage();
    
    String invalidFileFormatErr();
    
    String userRoleAdmin();
    
    String userRoleAuditor();
    
    String userRoleServiceAdmin();
    
    String userRoleServiceMaintenance();
    
    String userRoleSecurityAdmin();

    String disableLDAPSync();
    
}
