/*
 * Declares the localized text for the console's general pages as a GWT Messages interface; GWT
 * generates its implementation at compile time. Each method returns the text for the current
 * locale, with any arguments placed into the message's placeholders in order. Methods without
 * parameters return fixed text, while those taking a count or value format it into the message.
 * Callers reach every message through the shared instance instead of creating their own.
 */
package com.jaltatia.cas.ac.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * Marks English as the default locale, whose text is used when no more specific translation
 * matches the requested locale.
 */
@LocalizableResource.DefaultLocale("en")
public interface GeneralMessages extends Messages {
    /**
     * Interface fields are implicitly static and final, so GWT.create runs once when the interface
     * is initialized and every caller shares this generated implementation. There is no
     * default-message annotation, so each method added here needs text in at least the default
     * locale's resources.
     */
    public static final GeneralMessages INSTANCE  = GWT.create(GeneralMessages.class);

    String outOfRangeValues();

    // Page Titles
    String confirmationLeavePage();

    // generic popup titles
    String warningPopupTitle();
     
    // Navigation elements
    String serverAddressLabel();
    
    String portLabel();
    
    String navLdap();
    
    String navFederation();
    
    String navLogMgmt();
    
    String navStorageMgmt();
    
    String navStorageTopLevel();
    
    String navLogTopElement();
    
    String navClientAdmin();
    
    String navServerConnections();
    
    String navSessionManager();
    
    String navLicenceMgmt();

    String navMultiSite();
    
    // Warning Strings
    String confirmationPopupTitle();
    String serverExceptionConsultLogs();
    String genericInfoTitle();
    
    // General strings
    String trueString();    
    String falseString();
    String ipLabel();
    String add();    
    String tlsPort();
    String loadLabel();
    String clear();
    
    // Storage Messages (top level)
    String storagePageMainHeader();
    String storagePageHeader();
    String confirmExpirationChange();
    String inactiveConversationOne();
    String inactiveConversationTwo();
    
    // Storage Messages (second page / half)
    String storagePageHeader2();
    String closedConversationOne();
    String closedConversationTwo();
    String confirmClosedConvExpirationChange();
    String closedConvCheckBoxText();
    String disableMsg();

    // Logging messages
    String logPageHeader();
    String errorLevel();
    String warnLevel();
    String infoLevel();
    String fineLevel();
    String traceLevel();
    String confirmLogLevelChange();
    String logLabel();
    String currentLogLevel();
    
    // Client Settings (admin) Messages
    String navClientSettings();
    String clientAdminPageHeader();
    String maximumNumberDomain();
    String messagingDomainListLabel();
    String domainListCannotBeEmpty();
    String duplicateDomainString();
    String messagingDomainsHeader();
    String messagingDomain();
    /**
     * The domain argument fills the message's first placeholder, so a rejected entry such as
     * example.org can be echoed back in the error text.
     */
    String invalidDomainError(String domain);
    String deleteSelected();
    String successfulSave();
    String confirmSettingsSave();
    String mediaLimitHeader();
    /**
     * PluralCount is inherited from Messages, so it needs no import. The seconds value is
     * substituted into the text and can select a plural variant by the locale's rules, so 1 and 30
     * may get different wording.
     */
    String videoDuration( @PluralCount int seconds);
    String audioDuration( @PluralCount int seconds);
    String kilobytes();
    String characters();
    String videoMemos();
    String audioMemos();
    String images();
    String textMessages();
    String genericAttachments();
    /**
     * Plain int parameters are only substituted into the text; without PluralCount no plural
     * variant is chosen.
     */
    String audioBitrate(int rate);
    String videoBitrate(int rate);
    String storageSaved();
    String clientCertHeader();
    String clientCertSaveFailed();
    String clientCertSaveSuccess();
    String clientCertWarningMsg();
    
    
    // Session Manager Management
    String confirmSaveSmgr();
    String smgrPageHeader();
    String stateInService(); 
    String stateOos();
    String useIp();
    String confirmSmgrDelete();
    String stateUnknown();
    String stateUp();
    String stateDown();
    String reactiveIntervalLabel();
    String proactiveIntervalLabel();
    /**
     * The interval number is inserted into this range message, and the same applies to its
     * reactive counterpart below.
     */
    String proactiveLessThan(int interval);
    String reactiveGreaterThan(int interval);
    String reactiveLessThanProactive();
    String intervalsSaved();
    String editSmPageHeader();
    String statusLabel();
    
    
    // SMGR Bulk
    String sessionManager();
    String monitoringIntervalHeader();
    String errInvalidAddress(String addr);
    String errInvalidPort(String port);
    String errFailedToSave();
    String reachedMaxSmgr();
    
    // Remote Server Status
    String confirmRestart();
    String restartServices();
    String restartTelportalService();
    String restartInProgress(int intervalNum);
    String exceptionDuringRestart();
    String remoteRestartStarted(String server);
    String remoteRestartComplete();
    String remoteRestartFailed();
    String restartLocalService();
    String restartingServices();
    
    // Log Level Config
    String logLevelHeader();
    /**
     * The marker string is passed in by the caller and placed in the first placeholder, so the
     * text shows whatever value the caller supplies.
     */
    String numOfLogsTextBoxToolTip(String plusPatternStr);
    String numOfLogsToCollectMsg1(String plusCharacterStr);
    String numOfLogsToCollectMsg2();
    String collectLogsSuccessMsg();
    String collectLogsTitle();
    String collectLogsStartedMsg();
    String collectLogsFailedMsg();
    String numOfRotatedLogsLabel();
    String logArchiveNotPresentMsg();
    
    //Support for Guest User
    String errFailedToretrieveGuestUserConfigurationMsg();
    String guestUserConfirmSettingsSave();
    String guestUserSettingsSuccessSave();
    String guestUserSettingsSaveFail();
    String guestUsersPerConversation();
    String guestUsersEnabled();
    String guestUserConfiguration();
    String hide();
    
}
