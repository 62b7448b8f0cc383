/*
 * Handles contacts over WebDAV on top of WebDavIntegrationBase. Each call first cuts the user's
 * email down to its local part and builds a URI under that user's contacts folder. It then sends a
 * body from HTTPRequestFactory, using PROPPATCH to create a contact or SEARCH to list contacts,
 * through the base class's doRequest. Search responses are parsed with GetContactSAXHandler before
 * the connection is released. Subscription, renewal and polling pass the contacts path straight to
 * the base helpers. getCommonContacts runs the criteria search for two users and intersects the
 * two results by email address.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.PropPatchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.SearchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler.GetContactSAXHandler;
import com.jaltatia.dawn.mailcalendar.common.Contact;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.ExchangeServerErrorException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidRequestException;
import com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class WebDavContactIntegrationImpl  extends WebDavIntegrationBase implements ContactIntegrationInterface{

	@Override
	public boolean addUserContacts(String userEmail, Contact newContact)
			throws InvalidCredentialException, HttpException,
			ExchangeServerErrorException, InvalidRequestException, IOException {
		LOG.info("Exchange2003.addUserContacts");
		String user =  getEmailUser(userEmail);
		String contactsRequest = HTTPRequestFactory.addContactsRequest(newContact);
		// The resource name is the first name, the last name and the current millisecond count,
		// joined with no separator. For example, Ann and Lee give AnnLee followed by the millis. A
		// null name part becomes the text null through string concatenation.
		String requestUri=getRequestURI(user, "/" + getContactsPath() + "/"+newContact.getFirstName() + newContact.getLastName()+System.currentTimeMillis());
		
		PropPatchMethod propPatch = new PropPatchMethod(requestUri); 
		propPatch.setRequestEntity(new StringRequestEntity(contactsRequest, null, null));
		// PROPPATCH is not in doRequest's keep-open list, so doRequest has already released its
		// connection and nothing is left to release here.
		return doRequest(propPatch);
		
	}

	@Override
	public List getUserContacts(String userEmail)
			throws InvalidCredentialException, HttpException,
			ExchangeServerErrorException, InvalidRequestException, IOException {
		
		LOG.info("Exchange2003.getUserContacts");
		// Stays null when doRequest returns false, so callers get null rather than an empty list.
		List result = null;
		boolean value = false;
		String user =  getEmailUser(userEmail);
		String getcontactRequest = HTTPRequestFactory.getContactsRequest();
		SearchMethod search = new SearchMethod(getRequestURI(user, "/" + getContactsPath() + "/"));
		
		search.setRequestEntity(new StringRequestEntity(getcontactRequest, null, null));
		// SEARCH is one of the methods doRequest leaves open, so the response stream can still be
		// read below, and the finally releases it.
		value=doRequest(search);
		try
		{
			GetContactSAXHandler handler = null;
			if(value)
			{
				try {

					// create xml reader according to system definition
					XMLReader xr = createResponseReader();

					handler = new GetContactSAXHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(search.getResponseBodyAsStream()));
					
				} catch (SAXException e) {
					// Only this listing method wraps SAX failures in IOException; the two search
					// methods below let SAXException escape through their throws Exception clause.
					throw new IOException("Invalid contact response: " + e.getMessage(), e);
				} 
			}

			// handler is null exactly when the request returned false.
			if (null != handler) {
				result = handler.getContactlist();
			}
		} finally {
			
			
			releaseConnection(search);
		}
		 return result;
	}
	@Override
	public String subscribeContactUpdate(String userEmail,
			String subscriptionLifeTime) throws Exception {
		LOG.info("Exchange2003.subscribeContactUpdate ");
		// Reassigned to the local part because goSubscribe hands it to getRequestURI as the user
		// path segment.
		userEmail =  getEmailUser(userEmail);
		String result = goSubscribe(userEmail, getContactsPath(), subscriptionLifeTime);
		LOG.info("Exchange2003.subscribeContactUpdate: subscription id is  " + result);
		return result;
	}

	@Override
	public boolean renewContactSubscription(String userEmail,
			String subscriptionID) throws Exception {
		LOG.info("Exchange2003.resubscribeConatctUpdate ");
		userEmail =  getEmailUser(userEmail);
		return goRenewSubscription(userEmail, getContactsPath(), subscriptionID);
	}

	@Override
	public UpdateInfo pollContactUpdates(String userEmail, String subscriptionID)
			throws Exception {
		LOG.debug("Exchange2003.pollContactUpdates ");
		userEmail =  getEmailUser(userEmail);
		return goPoll(userEmail, getContactsPath(), subscriptionID);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getContactsByLastModifyTime(String userEmail,
			Calendar startTime) throws Exception {
		// Open-ended form that passes a null end time on to
		// HTTPRequestFactory.getContactsRequestByDate.
		return getContactsByLastModifyTime(userEmail, startTime, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getContactsByLastModifyTime(String userEmail,
			Calendar startTime, Calendar endTime) throws Exception {
		
		LOG.info("Exchange2003.getUserContactsByLastModification: " + userEmail + " starttime=" + startTime + " endtime=" + endTime);
		
		
		List result = null;
		boolean value = false;
		String user =  getEmailUser(userEmail);
		// The date range is carried only in the request body; the URI is the same contacts folder
		// used by the plain listing.
		String getcontactRequest = HTTPRequestFactory.getContactsRequestByDate(startTime, endTime);
		SearchMethod search = new SearchMethod(getRequestURI(user, "/" + getContactsPath() + "/"));
		
		search.setRequestEntity(new StringRequestEntity(getcontactRequest, null, null));
		value=doRequest(search);
		try
		{
			GetContactSAXHandler handler = null;
			if(value)
			{
				// create xml reader according to system definition
				XMLReader xr = createResponseReader();

				handler = new GetContactSAXHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(search.getResponseBodyAsStream()));
			}

			if (null != handler) {
				result = handler.getContactlist();
			}
		} finally {
			
			releaseConnection(search);
		}
		return result;
		
	}

	@Override
	public List<Contact> getContactsByCriteria(String userEmail) throws Exception {
		List<Contact>result = null;
		boolean value = false;
		// The request body takes no arguments, so two users get the same search and differ only in
		// the URI.
		String getcontactRequest = HTTPRequestFactory.getContactsByCriteria();
		String user =  getEmailUser(userEmail);
		SearchMethod search = new SearchMethod(getRequestURI(user, "/" + getContactsPath() + "/"));
		search.setRequestEntity(new StringRequestEntity(getcontactRequest, null, null));
		value=doRequest(search);
		try
		{
			GetContactSAXHandler handler = null;
			if(value)
			{
				// create xml reader according to system definition
				XMLReader xr = createResponseReader();

				handler = new GetContactSAXHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(search.getResponseBodyAsStream()));
			}

			if (null != handler) {
				result = handler.getContactlist();
			}
		} finally {
			
			releaseConnection(search);
		}
		 return result;
	}
	
	/**
	 * Linear scan that matches on first and last name together, case-insensitively; email is not
	 * compared. For example, Ann/LEE matches ann/Lee, but Ann with a null last name does not match
	 * Ann/Lee.
	 */
	public boolean does_exist(List<Contact>cntact_list,Contact c)
	{
	for(Contact c1:cntact_list)
		{
		if(sameName(c1.getFirstName(), c.getFirstName()) && sameName(c1.getLastName(), c.getLastName()))
				return true;
		}
	return false;
	}

	// case-insensitive name comparison that tolerates missing names
	private static boolean sameName(String first, String second)
	{
		// Two nulls count as equal. A null first with a non-null second gives false, and
		// equalsIgnoreCase also returns false when its argument is null.
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	// system xml reader that does not load external entities or DTDs
	private static XMLReader createResponseReader() throws SAXException
	{
		XMLReader xr = XMLReaderFactory.createXMLReader();
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Any entity that is still resolved, such as an external DTD reference, is replaced by
		// empty input, so parsing goes on without fetching anything.
		xr.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return xr;
	}

	@Override
	public List getCommonContacts(String caller, String callee) throws Exception {
		List<Contact>caller_list = getContactsByCriteria(caller);
		List<Contact>callee_list = getContactsByCriteria(callee);
		List<Contact>common_contacts = new ArrayList<Contact>();
		Contact c = null;
		// If either user has no contacts, the result is an empty list, never null.
		if(caller_list.size() >0 && callee_list.size() >0)
		{
			
			for(Contact c1:caller_list)
			{
				for(Contact c2:callee_list)
				{
					// Contacts match on exact, case-sensitive email equality, and entries without
					// an email never match. Because of the nested loops, a caller entry can match
					// several callee entries.
					if(c1.getEmailAddress()!=null  && c2.getEmailAddress()!=null && c1.getEmailAddress().equals(c2.getEmailAddress()))
					{
						// A new Contact is built from the caller's entry. Each name part is copied
						// only when both sides have it, and the business phone always comes from
						// the caller.
						c  = new Contact();
						c.setEmailAddress(c1.getEmailAddress());
						if(c1.getFirstName()!=null && c2.getFirstName()!=null)
						{
							c.setFirstName(c1.getFirstName());
						}
						if(c1.getLastName()!=null && c2.getLastName()!=null)
						c.setLastName(c1.getLastName());
					    c.setBizPhone(c1.getBizPhone());
					   // Removes duplicates by name through does_exist, not by email. For example,
					   // two matches with different addresses but null first and last names count
					   // as the same, so only the first is kept.
					   if(! does_exist(common_contacts,c))
						common_contacts.add(c);
					}
				}
			}
		}
		return common_contacts;
	}

	

}
