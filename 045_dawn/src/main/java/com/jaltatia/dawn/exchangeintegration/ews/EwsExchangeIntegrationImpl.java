/*
 * Pulls mailbox changes from Exchange Web Services for one user at a time and turns them into the
 * application's email, appointment and contact objects, grouped by the application's integer
 * folder codes. A caller first subscribes to pull notifications, which yields a subscription id
 * and watermark. Each getExchangeUpdates call then restores that subscription from the id and
 * watermark, reads Inbox, Sent Items and Contacts changes from its events, and reads Calendar
 * changes through a folder sync state that getLastSyncState can set up. Changed ids are bound in
 * one batch, with a per-item fallback, and convertServiceResponse and convertItem sort the results
 * by parent folder. Parent folders that are not named directly are resolved through the static
 * FOLDER_UNIQUE_ID_MAP, which every instance shares. Paged searches, bulk deletion for the
 * delegate account and contact photo export share the same service and folder-mapping helpers.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.EwsClassProperties;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import microsoft.exchange.webservices.data.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.BasePropertySet;
import microsoft.exchange.webservices.data.ChangeCollection;
import microsoft.exchange.webservices.data.ChangeType;
import microsoft.exchange.webservices.data.Contact;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.EmailAddressKey;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.EventType;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.FileAttachment;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.Folder;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.GetEventsResults;
import microsoft.exchange.webservices.data.GetItemResponse;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemChange;
import microsoft.exchange.webservices.data.ItemEvent;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.PropertyDefinitionBase;
import microsoft.exchange.webservices.data.PropertySet;
import microsoft.exchange.webservices.data.PullSubscription;
import microsoft.exchange.webservices.data.PullSubscriptionAccess;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.ServiceError;
import microsoft.exchange.webservices.data.ServiceLocalException;
import microsoft.exchange.webservices.data.ServiceResponseCollection;
import microsoft.exchange.webservices.data.ServiceResult;
import microsoft.exchange.webservices.data.SyncFolderItemsScope;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import org.apache.log4j.Logger;

/**
 * The Class EwsExchangeIntegrationImpl. Handles exchange specific operations like subscription managment and 
 * data grabbing (mainly, grabbing email, calendar and contact updates in Outlook)
 *
 */
public class EwsExchangeIntegrationImpl extends EwsIntegrationBase implements EwsExchangeIntegration{
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(EwsExchangeIntegrationImpl.class);

	/** The Constant eventTypes. Defines the event types which are grabbed */
	private static final EventType[] eventTypes = {
		EventType.NewMail,
		EventType.Modified,
		EventType.Created,
		EventType.Deleted};
	
	/** The folder unique id map. */
	private static Map<String, WellKnownFolderName> FOLDER_UNIQUE_ID_MAP = new HashMap<String,WellKnownFolderName>(100);
	
	/** The Constant MAX_MAP_SIZE. */
	private static final int MAX_MAP_SIZE = 10000;
	
	/** The Constant CONTACT_CLASS_NAME. */
	private static final String CONTACT_CLASS_NAME = "IPM.Contact"; 
	
	/* (non-Javadoc)
	 * This method is used for check permission to exchange prior to adding user to exchange pickup queue.
	 */
	@Override
	public boolean checkPermission(String userEmail, List<Integer> folderIds) {
		
		// Permission depends only on whether a one-minute subscription on the requested folders
		// can be created; any exception from subscribe, including one from its retry with the
		// other service, gives false.
		boolean permission = false;
		SubscriptionInfo sub = null;
		try {
			//Checks user's mailbox by subscribing to notifications for 1 minute.
			sub = subscribe(userEmail, folderIds, 1, null);
			permission = true;
		}catch (Exception e){
			permission = false;
		}
		// The probe subscription is removed straight away; any failure here, including the case
		// where no subscription was made, is swallowed so it never changes the answer.
		try {
			unsubscribe(sub.getSubId(), userEmail);
		}catch (Exception e){
			//Do nothing...
		}
		
		return permission;
	}



	/* (non-Javadoc)
	 *  To subscribe to exchange user mailbox.
	 */
	@Override
	public SubscriptionInfo subscribe(String userEmail, List<Integer> folderIds,
	        				int subscriptionLifeTime, String watermark) throws Exception  {	
		PullSubscription sub = null;
		// The trimmed address is used both for the Mailbox and for every getService call below; a
		// null address is passed on unchanged.
		if(userEmail!=null){
			userEmail = userEmail.trim();
		}
		Mailbox mailBox = new Mailbox(userEmail);
		List<FolderId>  folders = new ArrayList<FolderId>();
		WellKnownFolderName folder = null;
		
		// The integer codes go through getWellKnownFolderName(int), which maps four codes and
		// returns null for any other, and null results are skipped, so unknown codes are dropped
		// from the subscription without an error.
		for(int folderId : folderIds) {
			folder = getWellKnownFolderName (folderId);
			
			if(folder!=null){
				folders.add(new FolderId(folder, mailBox));
			}
		}
			
		Date subTime = null;
		try{
			if(LOGGER.isInfoEnabled() && LOGGER.isInfoEnabled()){
				StringBuilder sb = new StringBuilder(50);
				sb.append("Trying subscription for user - ").append(userEmail).append("; Folders -");
				for(FolderId tmp : folders){
					sb.append(tmp.getFolderName()).append(",");
				}
				LOGGER.info(sb.toString());
			}
			// The first request uses getService(userEmail); on any exception the same request is
			// sent once more through getService(userEmail, true), and an exception from that
			// second attempt reaches the outer catch.
			try {
				// Subscribes for the four event types in eventTypes with the given lifetime,
				// passing null as the watermark argument.
				sub =  getService(userEmail).subscribeToPullNotifications(
						folders,
						subscriptionLifeTime,
						null,
						eventTypes);

			} catch(Exception e) {
				//On error, retry with getService(userEmail, true)
				sub =  getService(userEmail, true).subscribeToPullNotifications(
						folders,
						subscriptionLifeTime,
						null,
						eventTypes);
			}
			// subTime is the local time just after the subscription succeeded and is returned with
			// the lifetime in SubscriptionInfo.
			subTime = new Date();
			if(LOGGER.isInfoEnabled()){
				
				StringBuilder sb= new StringBuilder(50);
				sb.append("Subscription successful for user - ").append(userEmail).append(": subId-").append(sub.getId())
				  .append(",watermark-").append(sub.getWaterMark()).append("\n").append(" Folders subscribed to are -");
				for(FolderId tmp : folders){
					sb.append(tmp.getFolderName()).append(",");
				}
				LOGGER.info(sb.toString());
			}
			
			
		} catch(Exception e){
			
			// The failure is logged with the user's address and rethrown unchanged, so
			// checkPermission and other callers see it.
			StringBuilder sb = new StringBuilder(100);
			sb.append("Error during subscription request for user - ").append(userEmail);
			LOGGER.error(sb.toString(), e);
			throw e;
		}
		
		// Only the id and the watermark at creation are returned; later calls rebuild the
		// subscription from these strings through PullSubscriptionAccess.restore.
		return new SubscriptionInfo(sub.getId(), sub.getWaterMark(), subTime, subscriptionLifeTime);
	}


	/* (non-Javadoc)
	 * To unsubscribe to exchange user mailbox.
	 */
	@Override
	public void unsubscribe(String subscriptionId, String userEmail) throws Exception  {
		
		try {
			
			// The subscription is rebuilt from its id alone, with a null watermark, and then
			// unsubscribed on the server.
			PullSubscription sub = getSubscription(getService(userEmail), subscriptionId, null);
			sub.unsubscribe();
		} catch (Exception e){
			
			// The message is logged at error level without a stack trace and again at debug level
			// with it, then the exception is rethrown to the caller.
			String logMsg = "Exception while unsubscribing for subId - " + subscriptionId + " : " + e.getMessage();
			LOGGER.error(logMsg);
			LOGGER.debug(logMsg,e);
			throw e;
		}
	
	}
	


	/* (non-Javadoc)
	 * This method is used for grabbing data updates from exchange for an active subscription.
	 */
	@Override
	public ExchangeUpdateResult getExchangeUpdates(String subscriptionId, String watermark, 
											String userEmail,
											Map<Integer, String> syncState) throws Exception {
		
		if(LOGGER.isInfoEnabled()){
			StringBuilder logMsg = new StringBuilder(100);
			logMsg.append("Start: getExchangeUpdates: subId-").append(subscriptionId)
				  .append(",watermark-").append(watermark);
			LOGGER.info(logMsg.toString());
		}
		
		// The result collects the new watermark, the new calendar sync state and the converted
		// items, keyed by folder code.
		ExchangeUpdateResult updateResult = new ExchangeUpdateResult();
		PropertySet propSet = null;
		// All four maps are keyed by the codes that mapFolderId returns and hold objects built by
		// convertItem.
		Map<Integer, List<Object>> updatedRawItems = new HashMap<Integer, List<Object>>();
		Map<Integer, List<Object>> calendarRawItems = new HashMap<Integer, List<Object>>();
		Map<Integer, List<Object>> emailRawItems = new HashMap<Integer, List<Object>>();
		Map<Integer, List<Object>> contactRawItems = new HashMap<Integer, List<Object>>();
		
		Map<WellKnownFolderName, Collection<String>> updatedItemIds = new HashMap<WellKnownFolderName, Collection<String>>();
		// Restoring with the caller's watermark makes getEvents return only events that came after
		// that watermark.
		PullSubscription sub = getSubscription(getService(userEmail), subscriptionId, watermark);
	
		GetEventsResults getEventsResults = sub.getEvents();
		
		//Grab the item updates for inbox, sent items and contacts folders since watermark:
		updatedItemIds = formatEventsResults(getEventsResults, userEmail);
		
		// The watermark is read after getEvents so the next call starts after the events just
		// fetched; it is stored even if later binding loses some items.
		updateResult.setNewWatermark(sub.getWaterMark());
		
		//Grab the calendar updates since syncState:
		SyncResponse syncResponse =  getCalendarEvents(userEmail, syncState.get(CALENDAR));
		// Calendar changes come from folder sync, not from notification events.
		// getSynchFolderItems always returns a response, so with a blank or missing sync state the
		// update map is empty and the same state is passed back.
		Map<String, Byte> calendarUpdates = null;
		if(syncResponse!=null){
			calendarUpdates = syncResponse.getItemUpdates();
			updateResult.getSyncState().put(CALENDAR, syncResponse.getSyncState());
		}
		
		// Using sets merges ids that appear more than once; Inbox and Sent Items ids go into one
		// email set because both are bound with the email property set.
		Collection<String> emailItemIds = new HashSet<String>();
		Collection<String> contactItemIds = new HashSet<String>();
		Collection<String> calendarItemIds = new HashSet<String>();
				
		if(updatedItemIds.containsKey(WellKnownFolderName.Inbox)) {
			emailItemIds.addAll(updatedItemIds.get(WellKnownFolderName.Inbox));
		}
		if(updatedItemIds.containsKey(WellKnownFolderName.SentItems)) {
			emailItemIds.addAll(updatedItemIds.get(WellKnownFolderName.SentItems));
		}
		
		if(updatedItemIds.containsKey(WellKnownFolderName.Contacts)) {
			contactItemIds.addAll(updatedItemIds.get(WellKnownFolderName.Contacts));
		}
		
		// The keys of the calendar change map are item id strings, and the values are the create,
		// update or delete codes used later by processCalendarUpdates.
		if(calendarUpdates != null && calendarUpdates.size() > 0) {
			calendarItemIds.addAll(calendarUpdates.keySet());
		}
		// servResp is shared by the three sections below and set back to null before the calendar
		// and contact binds, so a response from an earlier section is never reused.
		ServiceResponseCollection<GetItemResponse> servResp = null;
		
		if(emailItemIds.size() > 0) {
			
			Collection<ItemId> emailitemIdList = null;
			// Each category follows the same steps: one bindToItems call for all of its ids; if
			// that throws, servResp stays null and retryToLoadItems binds the ids one at a time.
			propSet = EWSRequestFactory.getEmailPropertySet(BasePropertySet.IdOnly);
			try {
				// getItemIdList drops strings that cannot become ItemId objects, so the list can
				// be shorter than the set.
				emailitemIdList = getItemIdList(emailItemIds);
				servResp = getService(userEmail).bindToItems(emailitemIdList, propSet);
			} catch(Exception e) {
				String msg = "Consolidated binding of email updates failed... trying to bind updates one-by-one.";
				LOGGER.warn(msg + e.getMessage());
				LOGGER.debug(msg,e);
			}
			if(servResp!=null) {
				// convertServiceResponse groups by each item's actual parent folder, so emails end
				// up under separate Inbox and Sent Items codes.
				emailRawItems = convertServiceResponse(servResp, userEmail);
			}
			else {
				//Try to grab each item individually as consolidated grabbing failed:
				emailRawItems = retryToLoadItems(emailitemIdList, propSet, userEmail);
			}
		}
		
		if(calendarItemIds.size() > 0) {
			
			// Appointments use their own property set; contacts below use first-class properties
			// instead.
			propSet = EWSRequestFactory.getAppointmentPropertySet(BasePropertySet.IdOnly);
			Collection<ItemId> calendarItemIdList = null;
			servResp = null;
			try {
				calendarItemIdList = getItemIdList(calendarItemIds);
				servResp = getService(userEmail).bindToItems(calendarItemIdList, propSet);
			} catch(Exception e) {
				String msg = "Consolidated binding of calendar updates failed... trying to bind updates one-by-one.";
				LOGGER.warn(msg + e.getMessage());
				LOGGER.debug(msg,e);
			}
			if(servResp!=null) {
				calendarRawItems = convertServiceResponse(servResp, userEmail);
			} else {
				//Try to grab each item individually as consolidated grabbing failed:
				calendarRawItems = retryToLoadItems(calendarItemIdList, propSet, userEmail);
			}
		}
		
		if(contactItemIds.size() > 0  ) {
			// Contacts are bound with first-class properties, unlike the id-only base sets used
			// for emails and appointments.
			propSet = EWSRequestFactory.getPropertySet(BasePropertySet.FirstClassProperties);
			
			Collection<ItemId> contactItemIdList = null;
			servResp = null;
			
			try {
				contactItemIdList = getItemIdList(contactItemIds);
				servResp = getService(userEmail).bindToItems(contactItemIdList, propSet);
			} catch(Exception e) {
				String msg = "Consolidated binding of contact updates failed... trying to bind updates one-by-one.";
				LOGGER.warn(msg + e.getMessage());
				LOGGER.debug(msg, e);
			}
			
			if(servResp!=null) {
				contactRawItems = convertServiceResponse(servResp, userEmail);
			} else {
				//Try to grab each item individually as consolidated grabbing failed.
				contactRawItems = retryToLoadItems(contactItemIdList, propSet, userEmail);				
			}
		}
		updatedItemIds = null;
		contactItemIds = null;
		emailItemIds = null;
		calendarItemIds = null;
		
		//Add all the updates that were obtained:
		if(emailRawItems!=null && emailRawItems.size() > 0)
			updatedRawItems.putAll(emailRawItems);
		// putAll replaces values key by key, so if two categories produced lists under the same
		// folder code, the list from the later category would replace the earlier one.
		if(calendarRawItems!=null && calendarRawItems.size() > 0)
			updatedRawItems.putAll(calendarRawItems);
		if(contactRawItems!=null && contactRawItems.size() > 0)
			updatedRawItems.putAll(contactRawItems);

		// processCalendarUpdates runs after the merge because it reads and extends the CALENDAR
		// list inside updatedRawItems.
		if (calendarUpdates != null && calendarUpdates.size() > 0) {
			if(LOGGER.isInfoEnabled()){
				StringBuilder sb = new StringBuilder().append("Entries for Calendar updates are : "+calendarUpdates.size());
				sb.append("\n Start Processing the Calendar Updates for user ").append(userEmail);
				LOGGER.info(sb.toString());
			}
			processCalendarUpdates(calendarUpdates, updatedRawItems, userEmail);
		} else {
			if(LOGGER.isInfoEnabled()){
				LOGGER.info("NO calendar updates!!");  
			}
		}

		updateResult.setUpdatedItems(updatedRawItems);
		
		if(LOGGER.isInfoEnabled()){
			StringBuilder logMsg = new StringBuilder(200);
			logMsg.append("getExchangeUpdates: result-").append(updateResult).append("\n");
			logMsg.append("End: getExchangeUpdates: subId-").append(subscriptionId)
				  .append(",watermark-").append(watermark);
			LOGGER.info(logMsg.toString());
		}
		
		return updateResult;
	}





	/**
	 *	This method grab items one-by-one when consolidated grabbing failed from exchange.
	 * 
	 * @param itemIdList the item id list
	 * @param propSet the prop set
	 * @param userEmail the user email
	 * @return the map
	 */
	private Map<Integer, List<Object>> retryToLoadItems(Collection<ItemId> itemIdList, PropertySet propSet, String userEmail) {
		// Results from the single-item binds are merged here by folder code.
		Map<Integer, List<Object>> updatedRawItems = new HashMap<Integer, List<Object>>();
		
		LOGGER.info("Grabbing each new/updated item one-by-one from Exchange as consolidated grabbing failed");
		
		Map<Integer, List<Object>> tmpRawItems = null;
		List<ItemId> singleItemId = null;
		ServiceResponseCollection<GetItemResponse> tmpServResp = null;
		
		// Null ids are skipped; every other id is bound by itself, so one bad item loses only
		// itself, at the cost of one request per item.
		for (ItemId itemId : itemIdList) {
			if(itemId == null )
				continue;
			
			tmpRawItems = null;
			tmpServResp = null;
			singleItemId = new ArrayList<ItemId>(1);
			singleItemId.add(itemId);
			
			try {
				tmpServResp = getService(userEmail).bindToItems(singleItemId, propSet);
			} catch(Exception e) {
				String msg = "Grabbing of update failed for single itemId - " + itemId.getUniqueId();
				LOGGER.warn(msg + e.getMessage());
				LOGGER.debug(msg,e);
			}
			
			// If the bind threw, tmpServResp is null and the item is logged and skipped; if an
			// item comes back with a failure result, convertServiceResponse logs it and returns no
			// object for it.
			if(tmpServResp!= null) {
				tmpRawItems = convertServiceResponse(tmpServResp, userEmail);
				
				if(tmpRawItems!=null) {
					// Each single-item result is appended to the list already stored under its
					// folder code, or stored as the first list. For example, two Inbox ids A and B
					// give {INBOX:[A]} and then {INBOX:[A,B]}.
					for(Map.Entry<Integer,List<Object>> entry : tmpRawItems.entrySet()) {
						if(updatedRawItems.get(entry.getKey())!=null) {
							updatedRawItems.get(entry.getKey()).addAll(entry.getValue());
						} else {
							updatedRawItems.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}else {
				String msg = "Grabbing of update failed for single itemId - " + itemId.getUniqueId();
				LOGGER.warn(msg);
			}
		}
		return updatedRawItems;
	}
	
	

	/**
	 * This method convert item ids set format (as a collection) to EWS format (String to ItemId conversion).
	 *
	 * @param itemIds the item ids
	 * @return the item id list
	 */
	private Collection<ItemId> getItemIdList(Collection<String> itemIds) {
		
		// The list is sized to the input, but invalid strings are left out.
		Collection<ItemId> itemIdList = new ArrayList<ItemId>(itemIds.size());
		//Convert Set of String to List ItemIds
		for(String s:itemIds ) {
			// A string the ItemId constructor rejects is logged and skipped, so one bad id does
			// not fail the whole batch.
			try {
				itemIdList.add(new ItemId(s));
			}catch(Exception e) {
				LOGGER.warn("Could not convert ItemId String to ItemId object for :" + s);
			}
		}
		
		return itemIdList;
		
	}
		
	
	/**
	 * Gets the calendar events.
	 *
	 * @param userEmail the user email
	 * @param syncState the sync state
	 * @return the calendar events
	 */
	private SyncResponse getCalendarEvents(String userEmail, String syncState) {
		
		// Addresses the Calendar folder in the user's own mailbox and lets getSynchFolderItems
		// collect the changes and the new sync state.
		FolderId folderIdObj = new FolderId(WellKnownFolderName.Calendar, new Mailbox(userEmail));
	    return getSynchFolderItems(userEmail, syncState, folderIdObj);
	}
	
	/**
	 * Process calendar updates.
	 *
	 * @param calendarUpdates the calendar updates
	 * @param updatedRawItems the updated raw items
	 * @param userEmail the user email
	 */
	private void  processCalendarUpdates(Map<String, Byte> calendarUpdates,
			Map<Integer, List<Object>> updatedRawItems, String userEmail) {
		
		EventRaw raw = null;
		// New occurrences are collected in a separate list and appended after the loop, because
		// adding to the CALENDAR list while iterating over it would throw
		// ConcurrentModificationException.
		List<Object> occurrenceResults = new ArrayList<Object>();
		
		// Work is done only when there are bound calendar items and change codes to match them
		// against.
		if(updatedRawItems!=null && updatedRawItems.size() > 0 && updatedRawItems.get(CALENDAR) != null
				&& calendarUpdates!=null && calendarUpdates.size() > 0) {
		
			// Each bound item is looked up in the change map by its event uid, which has to match
			// the item id string used as the key in getSynchFolderItems.
			for (Object obj : updatedRawItems.get(CALENDAR)) {
				Object occ = null;
				raw = (EventRaw)obj;
				String eventUID = raw.getEventUID();
				
				Byte status = calendarUpdates.get(eventUID);
				
				// For delete and update codes the code is copied onto the raw item, so consumers
				// can tell how it changed.
				if(status.byteValue() == EventRaw.MEETING_CHANGE_TYPE_DELETE) {
					raw.setStatus(status); // Update raw item as deleted.
					
				}else if(status.byteValue() == EventRaw.MEETING_CHANGE_TYPE_UPDATE) {
					raw.setStatus(status); // Update raw item as modified.
					
				}else if(status.byteValue() == EventRaw.MEETING_CHANGE_TYPE_CREATE) {
					//New item: for a recurring master, the first occurrence is added to the raw list.
					//Nothing is added for non recurring meeting items.
					occ = getOccurance(raw, userEmail, 1);
					// getOccurance returns null for anything that is not a recurring master with a
					// first occurrence, or when binding fails, so only bound first occurrences of
					// new series are added.
					if(occ != null)
						occurrenceResults.add(getOccurance(raw, userEmail, 1));
					
				}else {
					//Just in case any status is added or removed..
					raw.setStatus(status);
				}
			}
		}
		
		// Appended occurrences are ExchangeAppointment objects that carry their master's id, next
		// to the master item itself.
		if(occurrenceResults != null && occurrenceResults.size() > 0)
		{
			LOGGER.info("processCalendarUpdates : - List Size of new recurring events occurrenceResults :"+occurrenceResults.size());
			updatedRawItems.get(CALENDAR).addAll(occurrenceResults);
		}
		
	}
		
	/**
	 * Check if the received item is a recurring master.
	 * In case it is then its first occurrence is
	 * bound and returned as an appointment.
	 *
	 * @param raw the raw
	 * @param userEmail the user email
	 * @param occIndex the occ index
	 */
	private Object getOccurance(EventRaw raw, String userEmail, int occIndex) {
		
		// A null return means either the item is not a recurring master with a first occurrence,
		// or binding the occurrence failed.
		ExchangeAppointment occ = null; //This is used as a flag to process occurances.
		if ((raw != null)
				&& (raw.getAppointmentType() == EventRaw.MEETING_TYPE_RECURRING_MASTER && raw.getFirstOccurence() != null)) {

			Appointment app = null;
			try {
				// First occurrence of the series
				app = Appointment.bindToOccurrence(getService(userEmail), new ItemId(raw.getEventUID()), 1);
				// occ is created only after bindToOccurrence succeeds, so a failed bind leaves the
				// return value null.
				occ = new ExchangeAppointment();
				EWSUtils.populateAppointment(occ, app);
				// The master's id is set on the occurrence so it can be linked back to its series.
				occ.setRecurringMasterId(raw.getEventUID());
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append(
						" processCalendarUpdates : - Could not bind to first occurrence of newly created Recurring Appointment")
						.append("\n Recurring Master Appointment Subject is : ").append(raw.getSubject())
						.append("\n Recurring MasterId is :-").append(raw.getEventUID())
						.append("\n Excepton Message -").append(e.getMessage());
				// A failure is logged with the master's subject and id and does not stop the
				// processing of other items.
				LOGGER.error(sb.toString(), e);
			}
		}
		return occ;
	}
	
	/**
	 *  Get the occurances of exception appointment occurances.Append to the occurances the recurring master id
	 * @param itemIdList
	 * @param recurringmasterId
	 * @param subject
	 * @param userEmail
	 * @return
	 */
	private List<Object> getOccurrences(List<ItemId> itemIdList, String recurringmasterId, String subject, String userEmail) {
		
		List<Object> resultList = new ArrayList<Object>();
		
		// All occurrence ids are bound in one id-only appointment request.
		PropertySet propSet = EWSRequestFactory.getAppointmentPropertySet(BasePropertySet.IdOnly);
		ServiceResponseCollection<GetItemResponse> servResp = null;
		try {
			// If the batch bind throws, a warning is logged and servResp stays null, so an empty
			// list is returned.
			servResp = getService(userEmail).bindToItems(itemIdList, propSet);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder("Could not grab the ")
					.append(" Occurrences of updated Appointment Serries.")
					.append(recurringmasterId);
			msg.append("\n AppointmentSeries Subject :").append(subject);
			msg.append(" \n Error Message: ").append(e.getMessage());

			LOGGER.warn(msg.toString());
		}

		if (servResp != null) {
			// Results are sorted by folder, and only the CALENDAR list is taken from them.
			Map<Integer, List<Object>> updatedOccurences = convertServiceResponse(
					servResp, userEmail);
			List<Object> updates = updatedOccurences
					.get(CALENDAR);
			EventRaw rawUpdates = null;
			// Every converted occurrence is given the master id passed in, linking it to its
			// series.
			for (Object o : updates) {
				rawUpdates = (EventRaw) o;
				rawUpdates.setRecurringMasterId(recurringmasterId);
			}
			if (updates != null && updates.size() > 0)
				resultList.addAll(updates);
		}
		
		return resultList;
	}
	
	/**
	 * Retrieve a EvenRaw object based on itemId
	 * @param itemList
	 * @param id
	 * @return
	 */
	private Object getItemFromItemList(List<Object> itemList, ItemId id) {
		
		EventRaw raw = null;
		Object result = null;
		
		// Scans the whole list and compares ids without regard to case; if several items match,
		// the last one is returned, and null is returned when none match.
		for(Object obj : itemList) {
			raw = (EventRaw)obj;
			if(raw.getEventUID().equalsIgnoreCase(id.getUniqueId())) {
				result = obj;
			}
		}
		return result;	
		
	}

	/**
	 * Collects the item ids of the given change type into a List.
	 * 
	 * @param calendarUpdates
	 * @param changeType
	 * @return
	 */
	private List<ItemId> getItemIdsForChangeType(Map<String, String> calendarUpdates, byte changeType) {
		// null, not an empty list, is returned when no key has the requested change type.
		List<ItemId> itemIdList = null;
		
		Set<String> keySet = calendarUpdates.keySet();
		
		Iterator<String> itr = keySet.iterator();
		String keyId = null;
		// The byte code is compared as its decimal string; for example, a changeType of 2 matches
		// map values equal to "2".
		String requiredType = String.valueOf(changeType);
		
		while(itr.hasNext()) {

			keyId = itr.next();
			if(requiredType.equalsIgnoreCase(calendarUpdates.get(keyId))) {
				
				if(itemIdList == null) {
					itemIdList = new ArrayList<ItemId>();
				}
				
				// Keys that cannot become ItemId objects are logged and skipped.
				try {
					itemIdList.add(new ItemId(keyId));
				}catch(Exception e) {
					LOGGER.warn("getItemIdsForChangeType :  could not convert ItemId String to ItemId object :" + keyId);
				}
			}
		}
		return itemIdList;
	}

	
	/**
	 * The method converts service Collection object into Data Collection object.
	 * 
	 * @param servResp
	 * @param userEmail
	 * @return
	 */
	private Map<Integer, List<Object>> convertServiceResponse(
			ServiceResponseCollection<GetItemResponse> servResp, String userEmail) {

		// The result is keyed by folder code; items from unsupported folders never get an entry.
		Map<Integer, List<Object>> result = new HashMap<Integer, List<Object>>();
		if(servResp != null) {
			if (servResp.getCount() > 0) {
				Enumeration<GetItemResponse> e = servResp.getEnumerator();
				GetItemResponse itemResp;
				FolderId folderId = null;
				int fId = 0;
				Object rawObj = null;
				while (e.hasMoreElements()) {
					itemResp = e.nextElement();
					if (itemResp != null) {
						// Only responses with a Success result are converted; every other response
						// goes to the logging branch below.
						if (ServiceResult.Success.equals(itemResp
								.getResult())) {
							// A ServiceLocalException while reading the parent folder id is logged
							// as a warning, and the loop continues.
							try {
								folderId = itemResp.getItem()
										.getParentFolderId();
							}catch(ServiceLocalException e1) {
								StringBuilder sb = new StringBuilder(200);
								sb.append("Validation error in service operation")
								  .append("while getting parentFolderId of an item.")
								  .append(": Multiple recurrance of this exception should be reported.")
								  .append("It may impact data grabbing.");
								LOGGER.warn(sb.toString());
							}
							// mapFolderId returns -1 for a null or unsupported folder, so the fId
							// > 0 test drops those items.
							fId = mapFolderId(folderId, userEmail);
	
							if (fId > 0) {

								//Only items of supported folders are kept
								if (result.get(fId) == null) {
									// The list is created before conversion, so a folder code can
									// map to an empty list when convertItem returns null for every
									// item in it.
									result.put(fId,
											new ArrayList<Object>());
								}
								if (itemResp.getItem() != null) {
									rawObj = convertItem(itemResp.getItem(), userEmail);
									if (rawObj != null)
										result.get(fId).add(rawObj);
								}
							}
						} else {
							
							// The failure branch only builds a detailed log line from the error
							// code, message, details and properties; the building is wrapped in
							// its own try so a problem assembling it cannot stop the remaining
							// responses.
							StringBuilder sb = new StringBuilder(300);
							try {
							ItemId id = null;
							ServiceError errCode = null;
							String errMsg = null;
							
							if(itemResp!=null) {
								if(itemResp.getItem()!=null) {
									id = itemResp.getItem().getId();
								}
								errCode = itemResp.getErrorCode();
								errMsg = itemResp.getErrorMessage();
							}
							sb.append("Exception in getExchangeUpdates while binding the item to itemId - ").append(id)
									.append("....").append(" This may impact grabbing of one item.")
									.append("More details about errors -")
									.append("\n Error Code: ")
									.append(errCode)
									.append("\n Error Message: ")
									.append(errMsg)
									.append("\n Error Details: \n");
							if(itemResp.getErrorDetails()!=null && itemResp.getErrorDetails().size() > 0) {
								
								for(Map.Entry<String,String> entry : itemResp.getErrorDetails().entrySet()) {
									sb.append("\t").append(entry.getKey()).append("-").append(entry.getValue());
								}
								
							}
							sb.append("\n Error Properties: ");
							if(itemResp.getErrorProperties()!=null && itemResp.getErrorProperties().size() > 0) {
								
								for(PropertyDefinitionBase prop : itemResp.getErrorProperties()) {
									sb.append(prop).append(",");
								}
							}
							}catch(Exception e1) {
								if(LOGGER.isInfoEnabled()){
									LOGGER.info("Exception while building errorMessage: sb - " + sb.toString() +
											", exception - " + e1.getMessage());
								}
								
							}
							LOGGER.warn(sb.toString());
						}
					}
				}
			}
			// An overall result other than Success means at least one item failed, and that item
			// already got its own warning above.
			if(!ServiceResult.Success.equals(servResp.getOverallResult())) {
				StringBuilder sb = new StringBuilder(200);
				sb.append("Received overall-failed-response in getExchangeUpdates while binding items to itemIds")
				  .append(".... This means binding for some of the items failed.")
				  .append("An independent warning might be found in logs for each of the failed item-binding.")
				  .append("(This may not have impact on grabbing)");
				LOGGER.warn(sb.toString());
			}
		} else {
			// A null response gives an empty map and a warning instead of an exception.
			StringBuilder sb = new StringBuilder(300);
			sb.append("Input param servResp is null in method convertServiceResponse ");
			LOGGER.warn(sb.toString());
		}
		
		return result;

	}


	/**
	 * This converts an item object into a raw object.
	 * 
	 * @param item
	 * @param userEmail
	 * @return
	 */
	private Object convertItem(Item item, String userEmail) {

		Object raw = null;
		if(item != null) {
			try {
				// The parent folder name is read directly; when the id is not a well-known one,
				// the name is resolved through the cache or by binding the folder and reading its
				// display name.
				WellKnownFolderName folderName = item.getParentFolderId().getFolderName();
				if(folderName == null) {
					folderName = getWellKnownFolderName(item.getParentFolderId(), userEmail);
				}
					if(folderName!=null) {
					// Inbox and Sent Items items become EmailRaw through the inherited
					// populateValueToMailObject; a Sent Items message is also marked as outgoing.
					if (WellKnownFolderName.Inbox.equals(folderName)
							|| WellKnownFolderName.SentItems
									.equals(folderName)) {
						
							try {
								
								// If the item is not an EmailMessage, the cast throws, the generic
								// catch logs it, and raw stays null.
								EmailRaw emRaw = populateValueToMailObject((EmailMessage)item, (EmailMessage)item);
								if(WellKnownFolderName.SentItems.equals(folderName)) {
								
									emRaw.setOutgoing(true); 
								}
								raw = emRaw;
							}catch(Exception e) {
								StringBuilder sb = new StringBuilder(100);
								sb.append("Exception while converting Item object to email-raw: ").append(e.getMessage());
								LOGGER.warn(sb.toString(),e);
							}
					
					} else if (WellKnownFolderName.Calendar.equals(folderName)) {
						// Calendar items are copied into an ExchangeAppointment by
						// EWSUtils.populateAppointment, and a failure is logged and gives null.
						ExchangeAppointment appointment = new ExchangeAppointment();
						try {
							 EWSUtils.populateAppointment(appointment, (Appointment)item);
					
							raw = appointment;
						}catch(Exception e) {
							StringBuilder sb = new StringBuilder(100);
							sb.append("Exception while converting Item object to event-raw: ").append(e.getMessage());
							LOGGER.warn(sb.toString(),e);
						}
					} else if(WellKnownFolderName.Contacts.equals(folderName)) {
						// In Contacts only Contact instances are converted; any other item type
						// there is logged at info level and ignored.
						if((item != null) && (item instanceof Contact))	{
							com.jaltatia.dawn.mailcalendar.common.Contact contact = new com.jaltatia.dawn.mailcalendar.common.Contact();
							try {
								EWSUtils.populateContact(contact, (Contact)item);
								raw = contact;
							}catch(Exception e) {
								StringBuilder sb = new StringBuilder(100);
								sb.append("Exception while converting Item object to contact-raw: ").append(e.getMessage());
								LOGGER.warn(sb.toString(),e);
							}
						}else if(item != null){
							LOGGER.info("Ignored an item while converting to contact-raw: Type of received item-" + item.getClass().getName());
						}
					}
				} 
			}catch(ServiceLocalException e) {
				// A ServiceLocalException from reading the parent folder is logged, and null is
				// returned for the item.
				StringBuilder sb = new StringBuilder(200);
				sb.append("Exception while converting Item object to raw object: ")
				  .append("Multiple Recurrance of this exception should be reported.")
				  .append("It may impact data grabbing.");
				LOGGER.warn(sb.toString());
			}
		}
		
		// null is returned for unsupported folders and for any conversion that failed.
		return raw;
	}



	/**
	 * To get mapped Folder Id. 
	 * 
	 * @param folderId
	 * @param userEmail
	 * @return
	 */
	private int mapFolderId(FolderId folderId, String userEmail) {

		// -1 is the result for a null id and for folders outside the four supported ones;
		// convertServiceResponse relies on it staying non-positive.
		int fId = -1;
		
		if (folderId != null) {
			WellKnownFolderName folderName = folderId.getFolderName();
			
			// Ids that are not well-known are resolved through the shared cache or by binding the
			// folder by display name.
			if (folderName == null) {
				folderName = getWellKnownFolderName(folderId, userEmail);
			} 	
			
			if (WellKnownFolderName.Inbox.equals(folderName)) {
				fId = INBOX;		
			} else if (WellKnownFolderName.SentItems.equals(folderName)) {
				fId = SENTITEMS;		
			} else if (WellKnownFolderName.Calendar.equals(folderName)) {
				fId = CALENDAR;		
			} else if (WellKnownFolderName.Contacts.equals(folderName)) {
				fId = CONTACTS;		
			} else {
				LOGGER.warn("Could not map folderId to valid folderName: folderName = " + folderName);
			}
		}
		return fId;
	}

	
	/**
	 * This method is used to find items in the user mailbox.
	 * 
	 * @param userEmail
	 * @param folderId
	 * @param startTime
	 * @param endTime
	 * @param maxResults
	 * @param offset
	 * @return
	 * @throws Exception
	 */
	@Override
	public FindExchangeItemsResults findExchangeItems(String userEmail, int folderId,
			Calendar startTime, Calendar endTime, int maxResults, int offset)
			throws Exception {
		
		if(LOGGER.isInfoEnabled()){
			StringBuilder logMsg = new StringBuilder(100);
			logMsg.append("Start: findExchangeItems: user-").append(userEmail)
				  .append(",folderId-").append(folderId)
				  .append(",startTime-").append(startTime!=null?startTime.getTime():null)
				  .append(",endTime-").append(endTime!=null?endTime.getTime():null)
				  .append(",maxResults-").append(maxResults)
				  .append(",offset-").append(offset);
			LOGGER.info(logMsg.toString());
		}
		
		FindExchangeItemsResults result = null;
		WellKnownFolderName folderName = null;
		EwsClassProperties ewsClassProp = null;
		
		
		// getWellKnownFolderName(int) returns null for unknown codes, and the method then returns
		// null without searching.
		folderName = getWellKnownFolderName (folderId);
		FolderId folderIdObj = new FolderId(folderName, new Mailbox(userEmail));
		List raws = null;
		FindItemsResults findResults = null;
		
		if(folderName != null)
		{
			// Inbox and Sent Items searches use a modification-time filter with maxResults and
			// offset paging from EWSRequestFactory.
			if (WellKnownFolderName.Inbox.equals(folderName)
					|| WellKnownFolderName.SentItems.equals(folderName)) {
				
				
				ewsClassProp = EWSRequestFactory
						.getAllEmailRequestByModificationTime(startTime,
								endTime, maxResults, offset,
								BasePropertySet.IdOnly);
				
				// The search returns ids only, and the bindToItems call that follows loads the
				// email fields for all of them in one request.
				findResults = getService(userEmail).findItems(folderIdObj, ewsClassProp.getSearchFilter(), 
						ewsClassProp.getItemView());
				List<ItemId> itemIds = null;
				if(findResults !=null && findResults.getItems()!=null && findResults.getItems().size() > 0) {
					List<Item> items = findResults.getItems();
					itemIds = new ArrayList<ItemId>();
					
					for(Item item: items) {
						itemIds.add(item.getId());
					}
				}
				
				if(itemIds!=null && itemIds.size() > 0) {
					PropertySet propSet = EWSRequestFactory.getEmailPropertySet(BasePropertySet.IdOnly);
					ServiceResponseCollection<GetItemResponse> servResp = 
							getService(userEmail).bindToItems(itemIds, propSet);
					Map<Integer, List<Object>> updatedRawItems = convertServiceResponse(servResp, userEmail);
					// Only items under the caller's own folder code are returned; items whose
					// parent folder resolves to another code are left out.
					raws = updatedRawItems.get(folderId);
				}
				
			} else if (WellKnownFolderName.Calendar.equals(folderName)) {
				
				// The calendar search uses the calendar view built by EWSRequestFactory from the
				// start and end times.
				ewsClassProp = EWSRequestFactory.getAppointmentsByLastModifyTime(startTime, endTime, 
						BasePropertySet.IdOnly);
				
				findResults = getService(userEmail).findAppointments(
						folderIdObj, 
						ewsClassProp.getCalView());
				List<ItemId> itemIds = null;
				if(findResults !=null && findResults.getItems()!=null && findResults.getItems().size() > 0) {
					List<Appointment> items = findResults.getItems();
					itemIds = new ArrayList<ItemId>();
					for(Appointment item: items) {
						itemIds.add(item.getId());
					}
				}
				
				if(itemIds!=null && itemIds.size() > 0) {
					PropertySet propSet = EWSRequestFactory.getAppointmentPropertySet(BasePropertySet.IdOnly);
					ServiceResponseCollection<GetItemResponse> servResp = 
							getService(userEmail).bindToItems(itemIds, propSet);
					Map<Integer, List<Object>> updatedRawItems = convertServiceResponse(servResp, userEmail);
					raws = updatedRawItems.get(folderId);
					// Occurrences get the id of their recurring master before they are returned.
					if(raws != null)
						raws = updateRecurranceInfo(raws, userEmail);
				}
			
			} else if(WellKnownFolderName.Contacts.equals(folderName)) {
				
				// Contacts use a request from EWSRequestFactory that takes neither the time window
				// nor the paging arguments.
				ewsClassProp = EWSRequestFactory.getContactsRequest();
				
				findResults = getService(userEmail).findItems(folderIdObj, ewsClassProp.getSearchFilter(), ewsClassProp.getItemView());
				List<ItemId> itemIds = null;
				
				if(findResults !=null && findResults.getItems()!=null && findResults.getItems().size() > 0) {
					List<Item> items = findResults.getItems();
					itemIds = new ArrayList<ItemId>();
					for(Item item: items) {
						itemIds.add(item.getId());
					}
				}
				if(itemIds!=null && itemIds.size() > 0) {
					PropertySet propSet = EWSRequestFactory.getPropertySet(BasePropertySet.FirstClassProperties);
					ServiceResponseCollection<GetItemResponse> servResp = 
								getService(userEmail).bindToItems(itemIds, propSet);
					Map<Integer, List<Object>> updatedRawItems = convertServiceResponse(servResp, userEmail);
					raws = updatedRawItems.get(folderId);
				}
			}
			
			// 0 is used as the next offset when the server reports none.
			int offset_result = 0;
			if(findResults.getNextPageOffset()!=null) {
				offset_result = findResults.getNextPageOffset();
			}
			// raws stays null when the search found nothing, while the total count and the
			// more-available flag still come from the search.
			result = new FindExchangeItemsResults(findResults.getTotalCount(), Integer.valueOf(offset_result), findResults.isMoreAvailable(), raws);
			
			if(LOGGER.isInfoEnabled()){
				StringBuilder logMsg = new StringBuilder(100);
				logMsg.append("findExchangeItems: result - ")
					  .append(result);
				LOGGER.info(logMsg.toString());
			}		
		}
		
		if(LOGGER.isInfoEnabled()){
			StringBuilder logMsg = new StringBuilder(100);
			logMsg.append("End: findExchangeItems: user-").append(userEmail)
				  .append(",folderId-").append(folderId)
				  .append(",startTime-").append(startTime!=null?startTime.getTime():null)
				  .append(",endTime-").append(endTime!=null?endTime.getTime():null)
				  .append(",maxResults-").append(maxResults)
				  .append(",offset-").append(offset);
			LOGGER.info(logMsg.toString());
		}
		
		return result;
	}

	/**
	 * Sets the recurring master id on occurrence items, binding each series' master once.
	 */
	private List<Object> updateRecurranceInfo(List<Object> raws, String userEmail) {
		
		// Caches series uid to master id, so each series' master is bound once; for example, three
		// occurrences of one series cause one bind, and the other two reuse the cached id.
		Map<String,String> masterIdMap = new HashMap<String, String>();
		EventRaw raw = null;
		String occurenceId = null;
		
		for (Object eventRaw :raws) {
		   raw = (EventRaw)eventRaw;
			// Only items of the occurrence type are changed; masters and single appointments pass
			// through untouched.
			if (raw.getAppointmentType()==EventRaw.MEETING_TYPE_OCCURENCE) {
			    	occurenceId = raw.getSeriesUid();
			    	if(masterIdMap.containsKey(occurenceId)){
			    		raw.setRecurringMasterId(masterIdMap.get(occurenceId));
			    }else {
				 Appointment app;
				try {
					// An id-only property set is enough because only the master's id is read.
					PropertySet prop =new PropertySet(BasePropertySet.IdOnly);
					app = Appointment.bindToRecurringMaster(getService(userEmail), new ItemId(raw.getEventUID()), prop);
					if(app!=null&& app.getId()!=null){
					raw.setRecurringMasterId(app.getId().getUniqueId());
					masterIdMap.put(raw.getSeriesUid(), app.getId().toString());
					}
				} catch (Exception e) {
					// After a failed bind nothing is cached, so the next occurrence of the same
					// series tries the bind again.
					StringBuilder sb = new StringBuilder("Could not bind to RecurringMaster from occurence : id ")
					.append(raw.getEventUID())
					.append("\n Meeting Subject : ")
					.append(raw.getSubject());
					LOGGER.error(sb.toString());
				}
			}
			    // The debug line is written for every occurrence, whether or not a master id was
			    // found.
			    StringBuilder sb = new StringBuilder();
			    sb.append(" Occurence Subject : ").append(raw.getSubject())
			     .append("\n Series Id :").append(raw.getSeriesUid());
			     sb.append("\n Recurring MasterId :").append(raw.getRecurringMasterId());
			    LOGGER.debug(sb.toString());
			}
		}
		return raws;
	}



	/**
	 * This method is used to format data received from pull-notifications based on folders.
	 *  
	 * @param getEventsResults
	 * @param userEmail
	 * @return
	 * @throws Exception
	 */
	private Map<WellKnownFolderName, Collection<String>> formatEventsResults(GetEventsResults getEventsResults, String userEmail) throws Exception {
		// Event item ids are grouped by the well-known name of their parent folder.
		Map<WellKnownFolderName, Collection<String>> result = new HashMap<WellKnownFolderName, Collection<String>>();
		WellKnownFolderName folderName = null;
		FolderId folderId = null;
		if(getEventsResults!=null && getEventsResults.getItemEvents()!=null) {
			for(ItemEvent event:getEventsResults.getItemEvents()) {
				// Every event's parent folder is resolved, which may need a folder bind when the
				// id is not a well-known one.
				folderId = event.getParentFolderId();
				folderName = getWellKnownFolderName(folderId, userEmail);
								
				// An entry is created for every folder seen, including Calendar and a null key for
				// folders that could not be resolved; Calendar sets stay empty because calendar
				// ids come from folder sync.
				if(result.get(folderName) == null) {
					result.put(folderName, new HashSet<String>());
				}
				//Calendar updates are obtained through folder sync instead
				if(WellKnownFolderName.Calendar != folderName)
				result.get(folderName).add(event.getItemId().toString());
				
			}
		}
		return result;
	}

	
	/**
	 * This caches the obtained folder names from Exchange for future translations.
	 * 
	 * @param folderId
	 * @param userEmail
	 * @return
	 */
	private WellKnownFolderName getWellKnownFolderName(FolderId folderId, String userEmail) {
		WellKnownFolderName folderName = null;
		
		// Well-known folder ids already carry their name, so no lookup is needed.
		if(folderId.getFolderName()!=null){
			folderName=folderId.getFolderName();
		}
		else if (FOLDER_UNIQUE_ID_MAP.get(folderId.getUniqueId())!= null) {
			
			// A cache hit avoids a server round trip to bind the folder.
			folderName = FOLDER_UNIQUE_ID_MAP.get(folderId.getUniqueId());
		}
		else {
			// Once the shared cache holds more than MAX_MAP_SIZE (10000) entries, it is replaced
			// by an empty map, dropping every cached name before the new one is added.
			if(FOLDER_UNIQUE_ID_MAP.size() > MAX_MAP_SIZE) {
				//Creating a new map instead of 
				//clearing the existing one.
				FOLDER_UNIQUE_ID_MAP = new HashMap<String,WellKnownFolderName>(100);
				
			}
			
			Folder folder = null;
			String displayName = null;
			try {
				// The folder is bound only to read its display name; on failure displayName stays
				// null.
				folder = Folder.bind(getService(userEmail), folderId);
				displayName = folder.getDisplayName();
			} catch (ServiceLocalException e) {
				StringBuilder sb = new StringBuilder(200);
				sb.append("Exception while binding folderId to Folder. ")
				  .append("This can severely impact data grabbing.");
				LOGGER.error(sb.toString(),e);
			}catch(Exception e) {
				StringBuilder sb = new StringBuilder(200);
				sb.append("Exception while binding folderId to Folder. ").append("This can severely impact data grabbing.");
				LOGGER.error(sb.toString(),e);
			}
			
			// Unsupported names resolve to null and are still cached, but because lookups test for
			// a non-null value, such folders are bound again on every lookup.
			folderName = getWellKnownFolderName(displayName);
			FOLDER_UNIQUE_ID_MAP.put(folderId.getUniqueId(), folderName);
					
		}
		
		return folderName;
	}

	
	
	/**
	 * It converts string displayname of folder to a Well-known folderName entity.
	 * 
	 * @param displayName
	 * @return
	 */
	private WellKnownFolderName getWellKnownFolderName(String displayName) {
		WellKnownFolderName folderName = null;
		// Display names are compared without regard to case against four fixed English names; any
		// other name, including null, logs a warning and returns null.
		if("Inbox".equalsIgnoreCase(displayName)) {
			folderName = WellKnownFolderName.Inbox;	
		}else if("Sent Items".equalsIgnoreCase(displayName)) {
			folderName = WellKnownFolderName.SentItems;
		}else if("Calendar".equalsIgnoreCase(displayName)) {
			folderName = WellKnownFolderName.Calendar;
		}else if("Contacts".equalsIgnoreCase(displayName)) {
			folderName = WellKnownFolderName.Contacts;
		}else {
			LOGGER.warn("displayName encountered is not supported by data grabber: displayName = " + displayName);
		}
		return folderName;
	}

	
	/**
	 * Gets the well known folder name.
	 * 
	 * @param folderId
	 * @return
	 */
	private WellKnownFolderName getWellKnownFolderName(int folderId) throws Exception {
		WellKnownFolderName folder = null;
		// Only the four folder codes are mapped; any other code logs a warning and returns null.
		switch(folderId) {
		case INBOX:
			folder = WellKnownFolderName.Inbox;
			break;
		case SENTITEMS:
			folder = WellKnownFolderName.SentItems;
			break;
		case CALENDAR:
			folder = WellKnownFolderName.Calendar;
			break;
		case CONTACTS:
			folder = WellKnownFolderName.Contacts;
			break;
		default:
			LOGGER.warn("Invalid folderId provided: folderId = " + folderId);
		}
		return folder;
	}


	
	/**
	 * Get the old Subscription
	 * @param service
	 * @param subId
	 * @param watermark
	 * @return
	 * @throws Exception
	 */
	private PullSubscription getSubscription(ExchangeService service, String subId, String watermark) throws Exception {
		
		// Rebuilds a PullSubscription object from its id and watermark so that events or
		// unsubscribe can be requested for it.
		return PullSubscriptionAccess.restore(service, subId, watermark);
	}
	

	
	/**
	 * This method is used to retrieve the latest sync state
	 * for a folder of a particular user.
	 */
	@Override
	public String getLastSyncState(String userEmail, int maxResults,
                int syncFolderId) throws Exception {
		
                WellKnownFolderName folderName = getWellKnownFolderName(syncFolderId);
               
		FolderId folderIdObj = new FolderId(folderName, new Mailbox(userEmail));
		// Ids only, because just the sync state and the change counts are used.
		PropertySet propSet = new PropertySet(BasePropertySet.IdOnly);
		String syncState = null;
		long time1 = Calendar.getInstance().getTimeInMillis();
		int count = 0;
		ChangeCollection<ItemChange> changes = null;
		
		try{
			LOGGER.info("Calling syncFolderItems for on " + folderName.name() + " user Id : " + userEmail);
			// Starts from a null sync state and pages through the whole folder, maxResults items
			// at a time, feeding each page's state into the next call. For example, 1200 items
			// with maxResults 512 take three calls (512, 512, 176), and count ends at 1200.
			do{
				changes =null;
				changes = 
						getService(userEmail).syncFolderItems(folderIdObj, propSet, null, maxResults,
								SyncFolderItemsScope.NormalItems, syncState);
				syncState = changes.getSyncState();
				count = count + changes.getCount();
                        } while (changes.getMoreChangesAvailable());
			LOGGER.info("syncFolderItems Call Successful on folder " + folderName.name() + " for  user : " + userEmail);

		} catch(Exception e) {
			// The retry starts over from a null state and does not update count.
			LOGGER.info("Trying again for syncFolderItems for user : " );
			try{
				syncState = null;
				do{
                			changes =null;
					changes = getService(userEmail).syncFolderItems(
						folderIdObj, propSet, null, maxResults,
						SyncFolderItemsScope.NormalItems, syncState);
					syncState = changes.getSyncState();
				}while (changes.getMoreChangesAvailable());
				LOGGER.info("Retry Successful: " );
			}catch(Exception e1) {
				StringBuilder sb = new StringBuilder(200);
				sb.append("Exception while Sychronizing Folder : ")
				  .append(folderName.name())
				  .append("This can severely impact data grabbing.");
				// If the retry also fails, the error is logged, and the sync state reached so far
				// (possibly null) is still returned.
				LOGGER.error(sb.toString(),e);
			}
		}
		long time2 = Calendar.getInstance().getTimeInMillis();
		// Elapsed time uses integer division, so for example 2999 ms is logged as 2 seconds.
		LOGGER.info("\nTime For Execution (sec) - " + (time2 - time1) / 1000 + " Items in folder are :" + count);
		return syncState;
	}
		
	
	/**
	 * This method gets the item changes of a folder since the given sync state.
	 *  
	 * @param userEmail
	 * @param syncState
	 * @param folderId
	 * @return
	 */
	private SyncResponse getSynchFolderItems(String userEmail, String syncState, FolderId folderId) {
		
		
		SyncResponse response = null;
		// Maps item id strings to the delete, update or create codes defined on EventRaw.
		Map<String , Byte> itemUpdates = new HashMap<String, Byte>();
		ChangeCollection<ItemChange> updates = null;
		
		try{
			PropertySet propSet = EWSRequestFactory.getPropertySet(BasePropertySet.IdOnly);
			boolean hasMore = false;
			
			// Sync runs only from a non-blank state, so the calendar is never read from the start
			// here; a blank state returns an empty map and the same state.
			if( syncState!= null && syncState.trim().length()>0){
				do{
				updates = null;
				// Pages are requested at 512 changes each, with ids only.
				updates =  getService(userEmail).syncFolderItems(folderId, 
														propSet, 
														null, 
														512, 
														SyncFolderItemsScope.NormalItems, 
														syncState);
				for(ItemChange c:updates){
					
					// Delete and Update map to their own codes, and every other change type is
					// recorded as created. A later page replaces an earlier code for the same id;
					// for example, created on page one and updated on page two ends as update.
					if(ChangeType.Delete == c.getChangeType()){
						
						itemUpdates.put( c.getItemId().toString(), EventRaw.MEETING_CHANGE_TYPE_DELETE);//Deleted Event item
					}else if (ChangeType.Update == c.getChangeType()){
						
						itemUpdates.put( c.getItemId().toString(), EventRaw.MEETING_CHANGE_TYPE_UPDATE);//Updated Event item
					}else
					itemUpdates.put( c.getItemId().toString(), EventRaw.MEETING_CHANGE_TYPE_CREATE);//Created Event item
					
				}
			// The state moves forward only after a page has been fully read.
			syncState = updates.getSyncState();
			hasMore = updates.getMoreChangesAvailable();
           		} while (hasMore);
			}
	
		}catch(Exception e){
			// After an exception the changes from completed pages are kept, and syncState holds
			// the state after the last completed page, so the next call resumes from there.
			LOGGER.error("Could not get the SyncState!! for folder"+folderId.getFolderName().name() + " for user "+ folderId.getMailbox().getAddress());
			
		}
		
		response = new SyncResponse(itemUpdates, syncState);
		return response;
		
	}
	
	
	/**
	 * This methos is used to get the well known folderId
	 * @param folderName
	 * @return
	 */
	private  int getWellKnownFolderId(WellKnownFolderName folderName) throws Exception {
		int folderId = 0;
		// The valueOf and name round trip returns the same constant; names outside the four
		// supported folders log a warning and give 0.
		switch(WellKnownFolderName.valueOf(folderName.name())) {
		case Inbox:
			folderId = INBOX;
			break;
		case SentItems:
			folderId = SENTITEMS;
			break;
		case Calendar:
			folderId = CALENDAR;
			break;
		case Contacts:
			folderId = CONTACTS;
			break;
		default:
			LOGGER.warn("Invalid folderName provided: folderName = " + folderName);
		}
		return folderId;
	}

	/**
	 * This method is used when the delegate account
	 * info is available. Items in the Inbox, Calendar,
	 * Sent Items and Deleted Items folders of the
	 * delegate account are hard deleted.
	 * 
	 */
	@Override
	public void cleanupDelegateAccount() {

		try {
			StringBuilder logMsg = new StringBuilder();
			String delegateEmailAccount = null;
            

			// Both the domain and the delegate account name must be available; the address is
			// built as account@domain after trimming each part.
			if ((getEmailDomain() != null) && (getDelegateAccount() != null)) {
				delegateEmailAccount = getDelegateAccount().trim() + "@"
						+ getEmailDomain().trim();
				logMsg.append("Delegate email account:" + delegateEmailAccount
						+ " starting cleanup");
				LOG.info(logMsg.toString());
				// Inbox, Calendar, Sent Items and Deleted Items are emptied in that order with
				// hard delete and no cancellations; an exception in one folder skips the folders
				// after it.
				deleteItems(delegateEmailAccount, WellKnownFolderName.Inbox,
						DeleteMode.HardDelete, SendCancellationsMode.SendToNone,
						AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
				deleteItems(delegateEmailAccount, WellKnownFolderName.Calendar,
						DeleteMode.HardDelete, SendCancellationsMode.SendToNone,
						AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
				deleteItems(delegateEmailAccount, WellKnownFolderName.SentItems,
						DeleteMode.HardDelete, SendCancellationsMode.SendToNone,
						AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
				deleteItems(delegateEmailAccount,
						WellKnownFolderName.DeletedItems,
						DeleteMode.HardDelete, SendCancellationsMode.SendToNone,
						AffectedTaskOccurrence.SpecifiedOccurrenceOnly);
				logMsg.delete(0, logMsg.length());
				logMsg.append("Delegate account cleanup completed");
				LOG.info(logMsg.toString());
				logMsg.delete(0, logMsg.length());
			} else {
				logMsg.append("Unable to get Delegate account info:"
						+ getDelegateAccount() + " " + getEmailDomain());
				LOG.info(logMsg.toString());
			}

		} catch (Exception e) {
			// Every exception is caught and printed to the standard error stream, so this method
			// never throws.
			e.printStackTrace();
		}
	}
	
	/**
	 * This method is used to delete the items
	 * of a folder in the user's mailbox.
	 * 
	 * DeleteMode - Can be Hard/Soft/MoveToDeleted
	 * 
	 */
	@Override
	public void deleteItems(String userEmail, WellKnownFolderName folderName,
			DeleteMode deleteMode,
			SendCancellationsMode sendCancellationsMode,
			AffectedTaskOccurrence affectedTaskOccurrence)
			throws Exception {

		// A blank address or a null folder makes the call do nothing.
		if((userEmail==null) || (userEmail.trim().length()==0) || (folderName==null)){
			return;
		}else {

		// Null options fall back to hard delete, sending no cancellations, and affecting only the
		// specified occurrence.
		if(deleteMode == null) {
			deleteMode = DeleteMode.HardDelete;
			}
	        if(sendCancellationsMode==null) {
	        	 sendCancellationsMode = SendCancellationsMode.SendToNone;
                 }
	        if(affectedTaskOccurrence==null) {
	        	affectedTaskOccurrence = AffectedTaskOccurrence.SpecifiedOccurrenceOnly;
                }
	        
	        
	        Mailbox mailbox = new  Mailbox(userEmail);
	        // The page size is set to Integer.MAX_VALUE so that all ids are requested in one
	        // findItems call.
	        ItemView view = new ItemView(Integer.MAX_VALUE);
	        view.setPropertySet(PropertySet.IdOnly);
	        FindItemsResults<Item> findResults = getService(userEmail).findItems(new FolderId(folderName, mailbox), view);
	        StringBuilder logMsg = new StringBuilder();
	        // The total count reported by the server decides whether anything is deleted.
	        if(findResults.getTotalCount()> 0) {
	              
	        	int itemCount = findResults.getTotalCount();
	        	LOG.debug("Item Count: "+itemCount);
	        	
	        	ArrayList<ItemId> itemList = new ArrayList<ItemId>();
	        	// The ids of the items in the returned page are collected for one batched delete.
	        	for (Item i: findResults){
	               itemList.add(i.getId()); 
	        }
	        	logMsg.append("Deleting "+ itemCount +" Items from : "+folderName );
	        	LOG.info(logMsg.toString());
	        	logMsg.delete(0, logMsg.length());
	        	// All collected ids are deleted in a single request with the chosen options.
	        	getService(userEmail).deleteItems(itemList, deleteMode, 
				sendCancellationsMode, affectedTaskOccurrence);
		}else {
			logMsg.append("No Items found (for deletion) in Folder:")
			      .append(folderName).append(" For User: ")
			      .append(userEmail);
			LOG.info(logMsg.toString());
		   }
        
     }

	}
	
	
	/**
	 *
	 * This method returns contact photos in byte array format, per contact, for each user in the list
	 */
	@Override
	public Map<String, Map<String, byte[]>> getContactPhotos(List<String> userEmailList) {
		boolean hasPicture = false;
		Map<String, Map<String, byte[]>> contactPhotoMap = null;
		
		// A null or empty list returns null, not an empty map.
		if ((userEmailList == null)	|| (userEmailList.isEmpty())) {
			return null;
		} else {
			contactPhotoMap = new HashMap<String, Map<String, byte[]>>();
			// One service from getService(null) is used for every mailbox, and nothing is fetched
			// when it is null.
			ExchangeService service = getService(null);
			
			if(service!=null) {
                // The same view, without a size limit, is reused for every user.
                ItemView view = new ItemView(Integer.MAX_VALUE);
                view.setPropertySet(new PropertySet(BasePropertySet.FirstClassProperties));
                
                for (String userEmail: userEmailList) {
                	Mailbox mailbox = new  Mailbox(userEmail);
                	Map<String, byte[]> contactEmailPhotoMap = new HashMap<String, byte[]>();
                	try {
                		// An exception for one user is logged at the catch below, and the loop
                		// moves on to the next user.
                		FindItemsResults<Item> findResults = service.findItems(new FolderId(WellKnownFolderName.Contacts, mailbox), view);
                		if(findResults!=null && findResults.getTotalCount()>0) {
                		
                			// The search returns items, and this call fills in their first-class
                			// properties in one extra request.
                			service.loadPropertiesForItems(findResults, new PropertySet(BasePropertySet.FirstClassProperties));
                			String key = null;
                			for(Item i: findResults) {
                				if(i!=null){
                					LOG.info("Item Class Type: " + i.getItemClass());
                					// Only items whose class is IPM.Contact are treated as
                					// contacts and cast.
                					if(i.getItemClass().equalsIgnoreCase(CONTACT_CLASS_NAME)) {
                						Contact contact = (Contact) i;
                						try {
                							
                							// The photo key is the first email address, or else
                							// the display name; if reading them throws, the
                							// contact's unique id is used instead.
                							if(contact.getEmailAddresses().getEmailAddress(EmailAddressKey.EmailAddress1) != null) {
                								key = contact.getEmailAddresses().getEmailAddress(EmailAddressKey.EmailAddress1).getAddress();                  		
                							}
                							else if(contact.getDisplayName()!=null){
                								key = contact.getDisplayName();
                							}
                						}catch(Exception e) {
                							LOG.warn(e.getMessage());                	
                							key = contact.getId().getUniqueId();
                						}
                					
                						LOG.info("Contact : "+key);
                						try {
                							// If the picture flag cannot be read, the error is
                							// logged and hasPicture keeps its current value.
                							hasPicture = contact.getHasPicture();
                							LOG.info("Contact has picture: "+hasPicture);
                						}catch(ServiceLocalException se) {
                							LOG.error("Error:  "+se.getLocalizedMessage());
                						}
                						if(hasPicture) {
                							FileAttachment photo = contact.getContactPictureAttachment();                   
                							if(photo!= null && key!=null && !key.isEmpty()) {
                								LOG.info("Contact photo size in bytes: "+photo.getSize()+" Photo Name: "+photo.getName());
                								// The buffer is sized to the attachment's reported
                								// size before the bytes are loaded into it.
                								ByteArrayOutputStream outStream = new ByteArrayOutputStream(photo.getSize());
                								photo.load(outStream);
                								// Contacts that share a key overwrite each other, so
                								// only the photo of the last one is kept.
                								contactEmailPhotoMap.put(key,outStream.toByteArray());
                								// A user is added only once at least one photo is
                								// stored, so users without photos are missing from
                								// the result.
                								contactPhotoMap.put(userEmail,contactEmailPhotoMap);
                							}else {
                								LOG.info("Contact photo or contact key is null");
                							}                        	 
                							// The flag and the key are reset after each contact
                							// with a picture.
                							hasPicture=false;
                							key = "";
                						}
                					}
                				}
                			}
                		}
                	}catch(Exception e) {
                		LOG.error(e.getMessage(),e);
                	}
                }
			}
			return contactPhotoMap;
		}
		
 	}
	

	
	/**
	 * Passes the check to the inherited isExchangeServerReachable and returns its answer
	 * unchanged.
	 */
	@Override
	public boolean checkIfExchangeServerReachable() throws Exception {		
		return isExchangeServerReachable();
		
	}

}
