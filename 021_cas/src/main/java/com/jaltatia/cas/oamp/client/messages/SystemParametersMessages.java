/*
 * Supplies localized strings for a system parameters page header and its two navigation entries,
 * obtained through the shared GWT-generated INSTANCE.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface SystemParametersMessages extends Messages{
	SystemParametersMessages INSTANCE = GWT.create(SystemParametersMessages.class);
	
	// Page Header
	String pageHeader();   
	
	// System Parameters navigation
	String navSystemParameters();    
	String navParameterConfiguration();    


}
