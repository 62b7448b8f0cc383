package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface AppMgmtMessages extends Messages {

    /**
     * Interface fields are implicitly static and final, so GWT.create runs once when the interface
     * is initialised and every caller shares this generated instance.
     */
    public AppMgmtMessages INSTANCE = GWT.create(AppMgmtMessages.class);

    /**
     * @return Navigation header Application Management.
     */
    String navAppMgmt();

    /**
     * @return Navigation header ServiceControl.
     */
    String navServiceControl();

    /**
     * @return Application Management page header.
     */
    String appMgmtPageHeader();

    /**
     * @return start button.
     */
    String start();

    /**
     * @return stop button.
     */
    String stop();

    /**
     * @return confirmation message to stop Application.
     */
    String confirmAppStop();

    /**
     * @return app Start Success Label
     */
    String labelAppEnabled();

    /**
     * @return app stop Success Label.
     */
    String labelAppDisabled();

    /**
     * @return if app is in unknown state
     */
    String labelAppStatusUnknown();

    /**
     * @return app Start Success Label.
     */
    String appAlreadyStarted();

    /**
     * @return app stop Success Label.
     */
    String appAlreadyStopped();

    /**
     * @return application service name.
     */
    String appServiceName();

    /**
     * START application menu item header.
     * 
     * @return
     */
    String startDialogHeader();

    /**
     * Prompt to start the application service via popup menu.
     * 
     * @return
     */
    String startDialog();

    /**
     * STOP application menu item header.
     * 
     * @return
     */
    String stopDialogHeader();

    /**
     * Prompt to stop the application service via popup menu.
     * 
     * @return
     */
    String stopDialog();

    /**
     * @return if application is partially stopped
     */
    String labelAppPartialStopped();
    
    /**
     * @return tool tip for partially stopped
     */
    String toolTipPartialStop();
    
    /**
     * @return tool tip for running
     */
    String toolTipRunning();
    
    /**
     * @return tool tip for stopped
     */
    String toolTipStopped();
    
    /**
     * @return tool tip for unknown
     */
    String toolTipUnknown();
    
    /**
     * @return Application Disabled Banner
     */
    String bannerServiceDisabled();

    /**
     * @return Application Partial Disabled Banner
     */
    String bannerPartialServiceDisabled(@PluralCount @Optional int nodeCount);

    /**
     * @return Application Disabled Banner
     */
    String bannerClusterStateFailed();

    /**
     * Prompt for confirmation to restart SBCE service.
     * 
     * @return confirmAppPropertiesSave
     */
    String confirmAppPropertiesSave();

    /**
     * Prompt Save Application Propertioes menu item header.
     * 
     * @return saveApplicationProperties
     */
    String saveApplicationProperties();

    /**
     * Error message to inform user that the value that they've entered is out
     * of range.
     * 
     * @return errOutOfRangeValue
     */
    String errOutOfRangeValue(int max, int min, int bound);

    /**
     * @return Application Management Properties page header.
     */
    String appMgmtPropHeader();

    /**
     * Prompt Appliation Administration session timeout setting.
     * 
     * @return adminSessionTimeoutLabel
     */
    String adminSessionTimeoutLabel();

    /**
     * Prompt Appliation session timeout setting.
     * 
     * @return appSessionTimeoutLabel
     */
    String appSessionTimeoutLabel();

    /**
     * Menu item text "Save Application Properties".
     * 
     * @return saveAppPropertiesText
     */
    String saveAppPropertiesText();

    /**
     * Message appended to job name when saving application properties.
     * 
     * @param sessionTimeout
     *            which is in minutes.
     * @return returns save in progress message.
     */
    String inProgress(long sessionTimeout);

    /**
     * Error message for unable to save the values.
     * 
     * @return unableToSaveText
     */
    String unableToSaveText();

    /**
     * Message for "Max Concurrent Web Services sessions" box label.
     * 
     * @return returnmaxConcurrentSessionsLabel
     */
    String maxConcurrentSessionsBoxLabel();

    /**
     * Message for "Concurrent Web Services sessions Per User" box label.
     * 
     * @return returnconcurrentSessionsPerUserLabel
     */
    String concurrentSessionsPerUserBoxLabel();

    /**
     * Text for application properties page warning message box.
     * 
     * @return warningAppPropMessage
     */
    String warningAppPropMessage();

    /**
     * message to confirm SBCE service restart.
     * 
     * @return confirmAppRestart
     */
    String confirmAppRestart();

    /**
     * warning message to restart SBCE service for the configuration changes to
     * take effect.
     * 
     * @return appRestartInfo
     */
    String appRestartInfo();

    /**
     * title/header of Application logs Retention.
     * 
     * @return logRetentionHeader
     */
    String logRetentionHeader();

    /**
     * Prompt Length of time to Keep application Logs.
     * 
     * @return logRentionTimeLabel
     */
    String logRentionTimeLabel();

    /**
     * Applicatio configuration file header title.
     * 
     * @return appConfHeader
     */
    String appConfHeader();

    /**
     * Node Address header.
     * 
     * @return nodeAddress
     */
    String nodeAddress();

    /**
     * downlaod configuration file caption.
     * 
     * @return download
     */
    String download();

    /**
     * configuration file header.
     * 
     * @return configurationFile
     */
    String configurationFile();

    /**
     * use to prompt in case config file is not preset.
     * 
     * @return configurationFileNotGenerated
     */
    String configurationFileNotGenerated();

    /**
     * File name prefix for the config files downloaded.
     * 
     * @return getFileName
     */
    String getFileName();

    /**
     * Node Address preifx in config file name.
     * 
     * @return getNodeAddress
     */
    String getNodeAddress();
}
