/*
 * Reads, creates and compares contacts in a user's Exchange Contacts folder through the EWS API,
 * converting each Exchange contact into the application's Contact with EWSUtils.populateContact.
 * Both read paths run one findItems query on the mailbox's well-known Contacts folder, using the
 * view (and, for the dated variant, the search filter) built by EWSRequestFactory. They then bind
 * each hit by id to load the full item. getContactsByCriteria and getCommonContacts reuse
 * getUserContacts. The subscription and polling methods make no server call and return fixed
 * answers, so callers simply refetch.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.Contact;
import com.jaltatia.dawn.mailcalendar.common.EwsClassProperties;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailAddressKey;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.PhoneNumberKey;
import microsoft.exchange.webservices.data.WellKnownFolderName;

public class EwsContactIntegrationImpl extends EwsIntegrationBase implements ContactIntegrationInterface {

	@Override
	public List<Contact> getUserContacts(String user) throws Exception {
		LOG.info("Exchange2007.getUserContacts");
		// The item view from this request limits how many contacts one call can return, because
		// only a single findItems page is read here.
		EwsClassProperties ewsClassProperties = EWSRequestFactory.getContactsRequest();
		Mailbox mailBox = new Mailbox(user);
		FindItemsResults<Item> findResults = getService(user).findItems(new FolderId(WellKnownFolderName.Contacts,mailBox), ewsClassProperties.getItemView());
		// Stays null, not an empty list, when the folder has no contacts, so callers must check
		// for null.
		List<Contact> result = null;
		Contact raw = null;
		if(findResults != null && findResults.getTotalCount() > 0) {
			result = new ArrayList<Contact>();
			for(Item item : findResults.getItems()){
				// findItems returns only summary properties, so each hit is bound by id, which
				// costs one extra server request per contact.
				microsoft.exchange.webservices.data.Contact contact =
						microsoft.exchange.webservices.data.Contact.bind(getService(user), item.getId());
				raw=new Contact();
				EWSUtils.populateContact(raw, contact);	
				result.add(raw);
			}
		}
		return result; 
	}

	@Override
	public List<Contact> getContactsByLastModifyTime(String userEmail,
			Calendar startTime) throws Exception {
		// A null end time is handed to EWSRequestFactory, which builds the date filter.
		return getContactsByLastModifyTime(userEmail, startTime, null);				
	}

	@Override
	public List<Contact> getContactsByLastModifyTime(String userEmail,
			Calendar startTime, Calendar endTime) throws Exception {
		LOG.info("Exchange2007.getUserContactsByLastModification: "+userEmail+" starttime="+
				startTime+" endtime="+endTime );
		EwsClassProperties ewsClassProperties = EWSRequestFactory.getContactsRequestByDate(startTime, endTime);
		Mailbox mailBox = new Mailbox(userEmail);
		// Unlike getUserContacts, this query adds the search filter, so only contacts modified
		// inside the time window come back.
		FindItemsResults<Item> findResults = getService(userEmail).findItems(new FolderId(WellKnownFolderName.Contacts,mailBox),ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());
		List<Contact> result = null;
		Contact raw = null;
		if(findResults != null && findResults.getTotalCount() > 0) {
			result = new ArrayList<Contact>();
			for(Item item : findResults.getItems()){
				raw=new Contact();
				microsoft.exchange.webservices.data.Contact contact =
						microsoft.exchange.webservices.data.Contact.bind(getService(userEmail), item.getId());
				EWSUtils.populateContact(raw, contact);	
				result.add(raw);
			}
		}
		return result;
	}

	@Override
	public boolean addUserContacts(String exchangeEmail, Contact contact)
			throws Exception {
		microsoft.exchange.webservices.data.Contact exchangeContact = new microsoft.exchange.webservices.data.Contact(getService(exchangeEmail));
		exchangeContact.setGivenName(contact.getFirstName());
		exchangeContact.setSurname(contact.getLastName());
		exchangeContact.setMiddleName(contact.getMiddleName());
		// Only the business phone and the first e-mail slot are filled here; no other phone or
		// address fields are copied from Contact.
		exchangeContact.getPhoneNumbers().setPhoneNumber(PhoneNumberKey.BusinessPhone,contact.getBizPhone());
		exchangeContact.getEmailAddresses().setEmailAddress(EmailAddressKey.EmailAddress1, new EmailAddress(contact.getEmailAddress()));
		exchangeContact.setCompanyName(contact.getCompanyName());
		Mailbox mailBox = new Mailbox(exchangeEmail);
		// Saving into the mailbox's Contacts folder creates the item on the server, and the item's
		// id is then read back.
		exchangeContact.save(new FolderId(WellKnownFolderName.Contacts,mailBox));
		// Success is judged only by whether the saved item now carries a unique id.
		if(exchangeContact.getId().getUniqueId()!=null) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public String subscribeContactUpdate(String userEmail,
			String subscriptionLifeTime) throws Exception {
		// EWS needs no separate contact subscription, so a marker string is returned in place of a
		// subscription id.
		return "NOT REQUIRED FOR EWS";
	}

	@Override
	public boolean renewContactSubscription(String userEmail,
			String subscriptionID) throws Exception {
		return true;
	}

	@Override
	public UpdateInfo pollContactUpdates(String userEmail,
			String subscriptionID) throws Exception {
		UpdateInfo info = new UpdateInfo();		
		// Always reports an update, stamped with the local current time, so every poll leads the
		// caller to refetch contacts.
		info.setHasUpdate(true);
		info.setServerTime(new Date());
		return info;
	}

	@Override
	public List<Contact> getContactsByCriteria(String userEmail)
			throws Exception {		
		return getUserContacts(userEmail);
	}

	@Override
	public List<Contact> getCommonContacts(String caller, String callee)
			throws Exception {
			List<Contact> list1 = this.getUserContacts(caller);
			List<Contact> list2 = this.getUserContacts(callee);
			// contacts found in both lists, matched by e-mail address
			Map<String,Contact> commonContacts = new HashMap<String,Contact>();
			// If either user has no contacts (null or empty), the map stays empty and null is
			// returned.
			if((list1!=null && list1.size()>0) && (list2!=null && list2.size()>0)) {				
				for(Contact contactFromCaller : list1){					
					for(Contact contactFromCallee : list2){
						// Matching uses exact, case-sensitive String.equals on e-mail addresses
						// and compares every caller contact with every callee contact. For
						// example, caller {a@x, b@x} and callee {b@x, B@x} yield only b@x.
						if(contactFromCaller!=null && contactFromCaller.getEmailAddress()!=null
								&& contactFromCallee!=null && contactFromCallee.getEmailAddress()!=null
								&& contactFromCaller.getEmailAddress().equals(contactFromCallee.getEmailAddress())) {
							// Only the first caller contact per address is kept, so duplicates in
							// either list still give one result.
							if(!commonContacts.containsKey(contactFromCaller.getEmailAddress()))
								commonContacts.put(contactFromCaller.getEmailAddress(), contactFromCaller);
						}
					}
				}
			}
			List<Contact> results = null;
			// Result order follows HashMap iteration, not either input list, and null is returned
			// when no address is shared.
			if(commonContacts.size()>0) {
				results = new ArrayList<Contact>();
				Iterator<Contact> itr = commonContacts.values().iterator();
				while(itr.hasNext()) {
					results.add(itr.next());
				}
			}
			return results;
	}	
}
