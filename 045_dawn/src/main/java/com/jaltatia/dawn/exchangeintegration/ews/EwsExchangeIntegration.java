/*
 * Declares the Exchange operations the rest of the code calls: subscriptions with watermarks,
 * incremental updates with per-folder sync states, paged item searches by time range, bulk
 * deletion, contact photos, and reachability and permission checks. Folders are identified by the
 * integer codes defined here rather than by EWS folder objects.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import microsoft.exchange.webservices.data.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.WellKnownFolderName;

public interface EwsExchangeIntegration {

	/**
	 * Codes 1 to 4 are what callers put into folderIds lists and folderId arguments, and they are
	 * the keys of the sync-state maps.
	 */
	final int INBOX = 1;
	final int SENTITEMS = 2;
	final int CALENDAR = 3;
	final int CONTACTS = 4;
	
	/**
	 * Display names for the same four folders, listed in the same order as the codes.
	 */
	public final static String NAME_INBOX = "Inbox";
	public final static String NAME_SENTITEMS = "Sent Items";
	public final static String NAME_CALENDAR = "Calendar";
	public final static String NAME_CONTACTS = "Contacts";
	
	public SubscriptionInfo subscribe(String userEmail, List<Integer> folderIds, int subDuration,String subWaterMark) throws Exception;
	public void unsubscribe(String userEmail, String subId) throws Exception;
	/**
	 * syncStateMap is keyed by the folder codes above. The test replaces both the watermark and
	 * the map with the values from each result before its next call.
	 */
	public ExchangeUpdateResult getExchangeUpdates(String subId, 
			String watermark,
			String userEmail, Map<Integer, String> syncStateMap) throws Exception;
	
	/**
	 * offset and maxResults page through the items between startTime and endTime, and each result
	 * reports the next offset and a total count.
	 */
	public FindExchangeItemsResults<?> findExchangeItems(String userEmail,
		    int folderId, Calendar startTime, Calendar endTime, int maxResults, int offset) throws Exception;
	public String getLastSyncState(String userEmail, int maxChanges, int folderId) throws Exception ;
	public void deleteItems(String userEmail, WellKnownFolderName folderName,
			DeleteMode deleteMode, SendCancellationsMode sendCancellations,
			AffectedTaskOccurrence affectedTaskOccurrences) throws Exception;
	public void cleanupDelegateAccount() throws Exception;
	/**
	 * Returns, for each e-mail address, a map of byte arrays.
	 */
	public Map<String, Map<String, byte[]>> getContactPhotos(List<String> emailAddresses);
	public boolean checkIfExchangeServerReachable()throws Exception;
	public boolean checkPermission(String userEmail, List<Integer> folderIds);
		
}
