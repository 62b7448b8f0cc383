/*
 * Declares localized text for application management and system status screens: navigation
 * entries, start and stop controls with their dialogs, status labels and tooltips, cluster
 * banners, node details and system settings results. Most methods return fixed text, while the few
 * with parameters have them formatted into the translated pattern by the GWT Messages
 * implementation behind INSTANCE.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * This interface declares quoted strings for App Management Settings page
 */
@LocalizableResource.DefaultLocale("en")
public interface SystemStatusMessages extends Messages {
	SystemStatusMessages INSTANCE = GWT.create(SystemStatusMessages.class);

	// App Management Navigation
	String navAppMgmt();

	String navServiceControl();

	// App Manage page
	String appMgmtPageHeader();

	String start();

	String stop();

	String confirmAppStop();

	String labelAppEnabled();

	String labelAppDisabled();

	String labelAppStatusUnknown();

	String appAlreadyStarted();

	String appAlreadyStopped();

	String startDialogHeader();

	String startDialog();

	String stopDialogHeader();

	String stopDialog();

	String labelAppPartialStopped();

	String toolTipPartialStop();

	String toolTipRunning();

	String toolTipStopped();

	String toolTipUnknown();

	String bannerServiceDisabled();

	String bannerPartialServiceDisabled(@PluralCount @Optional int numNodes);

	String bannerClusterStateFailed();

	String itemName();
	
	// System Status page
	String pageHeader();   
	String serviceLabel();

	String cluster();

	String clusterStatus();  

	String nodeStatus();

	String deploymentType();

	String TE();
	String CONF();
	String TE_CONF();

	// Node Status panel
	String localNodeServiceLabel(@Optional String nodeName);
	String ipAddress();

	String fqdn();

	String serviceStatus(); 

	String solutionServers();

	String requiredServers();

	String clusterRole();

	String status();

	String systemSettings();
	
	String systemName();
	
	String saveSystemSettingsSuccess();
	
	String saveSystemSettingsFailed();	
	
	String systemNameEmpty();

}
