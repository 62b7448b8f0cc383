/*
 * Supplies localized strings for a performance metrics page header and its two navigation entries,
 * read through the GWT-generated INSTANCE.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface PerformanceMetricsMessages extends Messages {

	PerformanceMetricsMessages INSTANCE = GWT.create(PerformanceMetricsMessages.class);

	// Navigation
	String pageHeader();
	String navPerformanceMetrics();
	String navSystemInformation();   
	
}
