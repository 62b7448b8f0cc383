/*
 * Holds the search notification processor and the iView search service, both set after
 * construction through setters. No search logic appears in the code shown here.
 */
package com.jaltatia.acs.services.contacts.core;

import com.jaltatia.acs.ivew.service.IViewSearchService;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;

/**
 * The users' asynchronous contact searches (Spring bean "searchService"). Results go to the
 * user's clients through the search notification processor the service factory sets; the iView
 * search is set only on AADS and CSA deployments.
 */
public class SearchService {

	/**
	 * Volatile so that values set by the service factory on one thread are seen by others; both
	 * stay null until their setters are called.
	 */
	private volatile ACSNotificationProcessor<SearchNotification> notificationProcessor;
	private volatile IViewSearchService iViewSearchService;

	public void setNotifiationProcessor(ACSNotificationProcessor<SearchNotification> notificationProcessor) {
		this.notificationProcessor = notificationProcessor;
	}

	public void setiViewSearchService(IViewSearchService iViewSearchService) {
		this.iViewSearchService = iViewSearchService;
	}
}
