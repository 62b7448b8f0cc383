/*
 * Builds the pieces of Exchange Web Services requests: it fills outgoing messages, defines
 * property sets that choose which item fields the server returns, and pairs item or calendar views
 * with search filters inside an EwsClassProperties holder for the caller to execute. Nearly all
 * methods are static, and overload chains fill in defaults (no end time, IdOnly or
 * FirstClassProperties base set, unbounded page) before reaching one method that does the work.
 * Calendar bounds are turned into UTC strings by getTimeInUTCFormat before they go into filters.
 * Only sendMails talks to the server itself; the other methods only prepare objects.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.EwsClassProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.AppointmentSchema;
import microsoft.exchange.webservices.data.BasePropertySet;
import microsoft.exchange.webservices.data.BodyType;
import microsoft.exchange.webservices.data.CalendarView;
import microsoft.exchange.webservices.data.ContactSchema;
import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.EmailMessageSchema;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.ItemSchema;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.MapiPropertyType;
import microsoft.exchange.webservices.data.MeetingRequestSchema;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.PropertyDefinitionBase;
import microsoft.exchange.webservices.data.PropertySet;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SortDirection;

import org.apache.log4j.Logger;

/**
 * This class will carry multiple methods required for EWS
 * communication with the Exchange Server. These methods
 * will return request objects that can be used with the
 * service.
 * 
 *
 */
public class EWSRequestFactory 
{
	
	/**
	 * Used only by the four property-set builders to report a property that could not be added;
	 * the other methods print stack traces instead.
	 */
	private static final Logger LOGGER = Logger.getLogger(EWSRequestFactory.class);
	/**
	 * Written only by sendMails, from the static service held by EwsServiceProperties, so it keeps
	 * the last service used by that instance.
	 */
	private ExchangeService service ;
	
	/**
	 * Sends a fixed test message with a fixed subject and body to one recipient through the shared
	 * service; any exception is caught and discarded with no log, so the caller cannot tell
	 * whether it was sent.
	 */
	public void sendMails(String toWhom)
	{
		EmailMessage msg;
		try {
			service = EwsServiceProperties.service;
			msg = new EmailMessage(service);
			msg.setSubject("Exchange WebProxy Test Mail from Java");
			msg.setBody(MessageBody.getMessageBodyFromText("Test Body Message"));
			msg.getToRecipients().add(toWhom);
			// sendAndSaveCopy both sends the message and stores a copy in the sender's Sent Items
			// folder.
			msg.sendAndSaveCopy();
		} catch (Exception e) {
		}
	}
	/**
	 * This method will return a request object to send email through EWS
	 * @param emailMsg	The request object that can be sent to the server
	 * @param to		An array specifying the 'To' list
	 * @param from		Carrying the from address
	 * @param subject	Specifying the subject
	 * @param body		Message body
	 * @return
	 * @throws Exception
	 */
	public static EmailMessage createSendEmailRequest(EmailMessage emailMsg, String[] to, String from,String subject,String body) throws Exception
	{
		// Modifies the caller's message in place and returns that same object; nothing is sent
		// here, so the caller must still send it.
		emailMsg.setSubject(subject);
		EmailAddress emailAdd = new EmailAddress();
		// The from string is parsed into an EmailAddress; the empty instance built on the line
		// above is replaced at once.
		emailAdd	= EmailAddress.getEmailAddressFromString(from);
		emailMsg.setFrom(emailAdd);

		emailMsg.setBody(MessageBody.getMessageBodyFromText(body));
		// Each entry of to is appended in array order; a null array throws a NullPointerException,
		// and an empty one leaves the To list as it was.
		for(int index = 0; index < to.length; index ++)
			emailMsg.getToRecipients().add(to[index]);

		return emailMsg;
	}
	
	/**
	 * 
	 * @param emailMsg	The EWS Object to be updated
	 * @param to		The 'To' list
	 * @param from		From 
	 * @param subject	Subject
	 * @param body		Body
	 * @return
	 * @throws Exception
	 */
	public static  EmailMessage createReplyEmailRequest(EmailMessage emailMsg, String[] to, String from,String subject,String body) throws Exception
	{
		// Runs the same steps as createSendEmailRequest: subject, parsed sender, text body, then
		// every To entry, on the message passed in, which is returned.
		emailMsg.setSubject(subject);
		EmailAddress emailAdd = new EmailAddress();
		emailAdd	= EmailAddress.getEmailAddressFromString(from);
		emailMsg.setFrom(emailAdd);

		emailMsg.setBody(MessageBody.getMessageBodyFromText(body));
		for(int index = 0; index < to.length; index ++)
			emailMsg.getToRecipients().add(to[index]);

		return emailMsg;
	}
	
	
	/**
	 * Lower bound only; the end is left open by passing null.
	 */
	public static EwsClassProperties getAllEmailRequestByModificationTime(Calendar startingFrom)
	{	
		return getAllEmailRequestByModificationTime(startingFrom,null);	
	}
	/**
	 * Defaults to IdOnly, so apart from the item id only the three extended properties added below
	 * come back.
	 */
	public static PropertySet getPropertySet()
	{
		// Create the property set.
		return getPropertySet(BasePropertySet.IdOnly );
	}
	
	public static PropertySet getPropertySet(BasePropertySet basePropertySet)
	{
		// Each extended property is defined by a numeric MAPI tag with a value type; they are
		// added to the base set so the server returns them next to the base fields.
		ExtendedPropertyDefinition PidTagFlagStatus = 
				new ExtendedPropertyDefinition(0x1090, 
						MapiPropertyType.Integer);
		ExtendedPropertyDefinition PidTagIconIndex = 
				new ExtendedPropertyDefinition(0x1080, 
						MapiPropertyType.Integer);
		ExtendedPropertyDefinition PidTagLastVerbExecutionTime = 
				new ExtendedPropertyDefinition(0x1082, 
						MapiPropertyType.SystemTime);

		// Create the property set.
		PropertySet propertySet = new PropertySet(basePropertySet, 
				new PropertyDefinitionBase[] { PidTagFlagStatus, PidTagIconIndex, PidTagLastVerbExecutionTime } );
		// Asks the server for bodies as plain text rather than HTML.
		propertySet.setRequestedBodyType(BodyType.Text);
		return propertySet;
	}
	
	
	
	/**
	 * Adds the item fields shared by the contact, appointment and email sets; if an add throws,
	 * the error is logged and the set is returned with only the fields added before the failure.
	 */
	public static PropertySet getCommonPropertySet(BasePropertySet basePropertySet)
	{
		PropertySet propertySet = new PropertySet(basePropertySet );

		try{
			propertySet.add(ItemSchema.LastModifiedTime);
			propertySet.add(ItemSchema.DateTimeCreated);
			propertySet.add(ItemSchema.Id);
			propertySet.add(ItemSchema.Subject);
			propertySet.add(ItemSchema.Body);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.InternetMessageHeaders);
			propertySet.add(ItemSchema.Importance);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.HasAttachments);
			propertySet.add(ItemSchema.Attachments);
			propertySet.add(ItemSchema.ParentFolderId);		
		} catch (Exception e) {
			LOGGER.error("Could not load properties for Itenm : Error Message : "
					+ e.getMessage());
		}

		return propertySet;
	}
	



	/**
	 * Same common item fields followed by name, phone, email, address, company and job fields of a
	 * contact.
	 */
	public static PropertySet getContactPropertySet(BasePropertySet basePropertySet)
	{
		PropertySet propertySet = new PropertySet(basePropertySet );

		try{
			propertySet.add(ItemSchema.LastModifiedTime);
			propertySet.add(ItemSchema.DateTimeCreated);
			propertySet.add(ItemSchema.Id);
			propertySet.add(ItemSchema.Subject);
			propertySet.add(ItemSchema.Body);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.InternetMessageHeaders);
			propertySet.add(ItemSchema.Importance);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.HasAttachments);
			propertySet.add(ItemSchema.Attachments);
			propertySet.add(ItemSchema.ParentFolderId);		
			
			propertySet.add(ContactSchema.GivenName);
			propertySet.add(ContactSchema.Surname);
			propertySet.add(ContactSchema.MiddleName);
			propertySet.add(ContactSchema.PhoneNumbers);
			propertySet.add(ContactSchema.EmailAddresses);
			propertySet.add(ContactSchema.PhysicalAddresses);
			propertySet.add(ContactSchema.CompanyName);
			propertySet.add(ContactSchema.JobTitle);
			
		} catch (Exception e) {
			LOGGER.error("Could not load properties for Itenm : Error Message : "
					+ e.getMessage());
		}

		return propertySet;
	}
	
	
	/**
	 * Common item fields plus the appointment's times, location, attendees, organizer, recurrence
	 * and occurrence data, for reading calendar items in full.
	 */
	public static PropertySet getAppointmentPropertySet(BasePropertySet basePropertySet)
	{
		PropertySet propertySet = new PropertySet(basePropertySet );

		try{
			propertySet.add(ItemSchema.LastModifiedTime);
			propertySet.add(ItemSchema.DateTimeCreated);
			propertySet.add(ItemSchema.Id);
			propertySet.add(ItemSchema.Subject);
			propertySet.add(ItemSchema.Body);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.InternetMessageHeaders);
			propertySet.add(ItemSchema.Importance);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.HasAttachments);
			propertySet.add(ItemSchema.Attachments);
			propertySet.add(ItemSchema.ParentFolderId);
			
			propertySet.add(AppointmentSchema.End);
			propertySet.add(AppointmentSchema.Start);
			propertySet.add(AppointmentSchema.Location);
			propertySet.add(AppointmentSchema.OptionalAttendees);
			propertySet.add(AppointmentSchema.Organizer);
			propertySet.add(AppointmentSchema.RequiredAttendees);
			propertySet.add(AppointmentSchema.IsAllDayEvent);
			propertySet.add(AppointmentSchema.IsRecurring);
			propertySet.add(AppointmentSchema.ICalRecurrenceId);
			propertySet.add(AppointmentSchema.IsCancelled);
			propertySet.add(AppointmentSchema.MyResponseType);
			propertySet.add(AppointmentSchema.AppointmentType);
			propertySet.add(AppointmentSchema.DeletedOccurrences);
			propertySet.add(AppointmentSchema.ModifiedOccurrences);
			propertySet.add(AppointmentSchema.RequiredAttendees);
			propertySet.add(AppointmentSchema.IsAllDayEvent);
			propertySet.add(AppointmentSchema.IsRecurring);
			propertySet.add(AppointmentSchema.ICalRecurrenceId);
			propertySet.add(AppointmentSchema.Recurrence);
			propertySet.add(AppointmentSchema.ICalUid);
			propertySet.add(AppointmentSchema.FirstOccurrence);
			
		} catch (Exception e) {
			LOGGER.error("Could not load properties for Appointment : Error Message : "
					+ e.getMessage());
		}

		return propertySet;
	}
	
	
	/**
	 * Combines the three extended properties and text body of getPropertySet with the common item
	 * fields and the sender, recipient, read state and threading fields of an email.
	 */
	public static PropertySet getEmailPropertySet(BasePropertySet basePropertySet)
	{
		ExtendedPropertyDefinition PidTagFlagStatus = 
				new ExtendedPropertyDefinition(0x1090, 
						MapiPropertyType.Integer);
		ExtendedPropertyDefinition PidTagIconIndex = 
				new ExtendedPropertyDefinition(0x1080, 
						MapiPropertyType.Integer);
		ExtendedPropertyDefinition PidTagLastVerbExecutionTime = 
				new ExtendedPropertyDefinition(0x1082, 
						MapiPropertyType.SystemTime);

		// Create the property set.
		PropertySet propertySet = new PropertySet(basePropertySet, 
				new PropertyDefinitionBase[] { PidTagFlagStatus, PidTagIconIndex, PidTagLastVerbExecutionTime } );
		propertySet.setRequestedBodyType(BodyType.Text);

		try{
			propertySet.add(ItemSchema.LastModifiedTime);
			propertySet.add(ItemSchema.DateTimeCreated);
			propertySet.add(ItemSchema.Id);
			propertySet.add(ItemSchema.Subject);
			propertySet.add(ItemSchema.Body);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.InternetMessageHeaders);
			propertySet.add(ItemSchema.Importance);
			propertySet.add(ItemSchema.DateTimeSent);
			propertySet.add(ItemSchema.InReplyTo);
			propertySet.add(ItemSchema.HasAttachments);
			propertySet.add(ItemSchema.Attachments);
			propertySet.add(ItemSchema.ParentFolderId);
			
			propertySet.add(EmailMessageSchema.IsRead);
			propertySet.add(EmailMessageSchema.ToRecipients);
			propertySet.add(EmailMessageSchema.CcRecipients);
			propertySet.add(EmailMessageSchema.From);
			propertySet.add(EmailMessageSchema.ReplyTo);
			propertySet.add(EmailMessageSchema.InternetMessageId);
			propertySet.add(EmailMessageSchema.ConversationTopic);
			propertySet.add(EmailMessageSchema.References);
			propertySet.add(EmailMessageSchema.InternetMessageId);
			propertySet.add(EmailMessageSchema.ConversationIndex);			

		} catch (Exception e) {
			LOGGER.error("Could not load properties for EmailMessage : Error Message : "
					+ e.getMessage());
		}

		return propertySet;
	}
	
	//Filter the mails based on the sent time
	public static EwsClassProperties getAllEmailRequestByModificationTime(Calendar startTime,Calendar endTime)
	{
		// Page size 0 and offset 0 are passed on; the main overload turns page size 0 into an
		// unbounded page.
		return getAllEmailRequestByModificationTime(startTime,endTime,0,0);
	}

	
	//Filter the mails based on the sent time
	public static EwsClassProperties getAllEmailRequestByModificationTime(Calendar startTime,Calendar endTime,int pageSize, int offset)
	{
		// Defaults to all first-class properties plus the extended properties from getPropertySet.
		return getAllEmailRequestByModificationTime(startTime,endTime,pageSize,offset,BasePropertySet.FirstClassProperties);	
	}
	
	public static EwsClassProperties getAllEmailRequestByModificationTime(Calendar startTime,Calendar endTime,int pageSize, int offset,BasePropertySet basePropertySet)
	{
		// A null bound stays null here and is left out of the filter below.
		String formattedStartTime = null;

		if(startTime != null) formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(startTime);
		
		String formattedEndTime = null;
		if(endTime != null)
			formattedEndTime = EWSRequestFactory.getTimeInUTCFormat(endTime);
		
		
		EwsClassProperties ewsClassProperties = new EwsClassProperties();	
		try {
			// A page size below 1 means no limit: for example (start, end, 0, -5) yields an
			// ItemView of Integer.MAX_VALUE items at offset 0, as a negative offset is raised to
			// 0.
			if(pageSize < 1)
			{
				pageSize = Integer.MAX_VALUE;
			}
			if(offset < 0)
			{
				offset = 0;
			}
			ItemView view = new ItemView(pageSize, offset);
			// The base set chosen by the caller is widened with the extended properties and a text
			// body.
			PropertySet propertySet =  getPropertySet(basePropertySet);
			view.setPropertySet(propertySet);
			ewsClassProperties.setItemView(view);
			
			
			// This lower bound is added to the collection only when a start time was given.
			SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.DateTimeSent, formattedStartTime);
			// Like the lower bound, this upper bound is built even when endTime is null but only
			// added when it was given; both bounds are inclusive and compare the sent time.
			SearchFilter searchFilter2 = new SearchFilter.IsLessThanOrEqualTo(ItemSchema.DateTimeSent, formattedEndTime);

			
			SearchFilter filter = null;
			SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();
			if(startTime!=null)
				filterCollection.add(searchFilter1);
			if(endTime!=null)
				filterCollection.add(searchFilter2);
			// The conditions are combined with AND, which is the collection's default operator.
			// Without start and end time no restriction is sent, as an empty AND is not valid.
			filter = filterCollection.getCount() == 0 ? null : filterCollection;

			ewsClassProperties.setSearchFilter(filter);

		} catch (Exception e) {
			// On an exception the stack trace is printed and the holder is returned with whatever
			// view or filter was set before it.
			e.printStackTrace();
		}
		return ewsClassProperties;
		
		
		
	}	
	
	
	
	//Filter the appointments based on the modified time
	public static EwsClassProperties getAppointmentsByLastModifyTime(Calendar startingFrom,Calendar endTime)
	{    
		// Defaults to IdOnly properties on the calendar view.
		return getAppointmentsByLastModifyTime(startingFrom,endTime,BasePropertySet.IdOnly);
	}
	public  static EwsClassProperties getAppointmentsByLastModifyTime(Calendar startingFrom,Calendar endTime,BasePropertySet bps)
	{    
		EwsClassProperties ewsClassProperties = new EwsClassProperties();	


		String formattedStartTime = null;
		String formattedEndTime = null;
		// Only startingFrom and endTime as given are formatted; the defaulted end time below is
		// not, so it never appears in the filter.
		if(startingFrom!=null)
			formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(startingFrom);
		if(endTime!=null)
			formattedEndTime = EWSRequestFactory.getTimeInUTCFormat(endTime);
		else 
		{
			// With no end time the view runs up to 30 days from now: called at noon today, the
			// view ends at noon 30 days later, and no upper bound on modification time is
			// filtered.
			endTime = Calendar.getInstance();
			//get events at most 30 days ahead
			endTime.add(Calendar.DATE, 30);
		}
		
		// Calendar view covering the appointments between the start and end dates.
		try {

			// startingFrom is read here without a null check; if it is null the exception lands in
			// the catch, and the returned holder carries neither filter nor view. The view returns
			// up to Integer.MAX_VALUE entries.
			CalendarView calendarView = new CalendarView(new Date(startingFrom.getTimeInMillis()), new Date(endTime.getTimeInMillis()),Integer.MAX_VALUE);
			PropertySet propertySet = new PropertySet(bps);
			SearchFilter searchFilter = null;
			SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();
			calendarView.setPropertySet(propertySet);

			// Filter on the last modified time.
			if(startingFrom!=null) {
				// Bounds here are strict, unlike the inclusive ones for mail: an item modified
				// exactly at the start time does not match.
				searchFilter = new SearchFilter.IsGreaterThan(MeetingRequestSchema.LastModifiedTime, formattedStartTime);
				filterCollection.add(searchFilter);
			}
			if(formattedEndTime!=null) {
				SearchFilter searchFilter1 = new SearchFilter.IsLessThan(MeetingRequestSchema.LastModifiedTime, formattedEndTime);
				filterCollection.add(searchFilter1);
			}
			// When this line is reached startingFrom was non-null, so the collection holds at
			// least the lower bound.
			ewsClassProperties.setSearchFilter(filterCollection);
			ewsClassProperties.setCalView(calendarView);
		} catch (Exception e) {
			e.printStackTrace();;
		}
		return ewsClassProperties;
	}	
	
	/**
	 * IdOnly plus creation time, enough to list calendar items and order or compare them by when
	 * they were made.
	 */
	public static PropertySet getCalendarPropertySet()
	{

		// Create a property set with the ItemId and creation time properties.
		PropertySet psPropSet = new PropertySet(BasePropertySet.IdOnly);

		try{

			psPropSet.add(MeetingRequestSchema.DateTimeCreated);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return psPropSet;
	}

	/**
	 * As above, but on a base set chosen by the caller.
	 */
	public static PropertySet getCalendarPropertySet(BasePropertySet bps)
	{

		// Create a property set from the given base set plus the creation time property.
		PropertySet psPropSet = new PropertySet(bps);

		try{

			psPropSet.add(MeetingRequestSchema.DateTimeCreated);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return psPropSet;
	}




	/**
	 * This method returns a reformatted time sring that can be used
	 *  with EWS via Search Filter ie
	 * @param time
	 * @return a String contains a reformatted Calendar object.
	 */
	public static String getTimeInUTCFormat(Calendar time)
	{
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// calls.
		String returnedString = null;
		SimpleDateFormat ISO8601UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Converts to UTC before formatting so the trailing Z is accurate: 15:30:00.250 in a zone
		// two hours ahead of UTC becomes T13:30:00.250Z. A null Calendar throws a
		// NullPointerException.
		ISO8601UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		returnedString =ISO8601UTC.format(time.getTime());	
		return returnedString;
	}

	/**
	 * With no bounds only the unread condition is applied.
	 */
	public static EwsClassProperties getAllUnreadMailId()
	{
		return getAllUnreadMailId(null,null);
	}
	/**
	 * Returns an object that contains request details like search filter 
	 * to get all new Mail Id's 
	 * @return
	 */
	public static EwsClassProperties getAllUnreadMailId(Calendar startTime,Calendar endTime)
	{
		String formattedStartTime = null;

		if(startTime!= null)
			formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(startTime);

		String formattedEndTime = null;
		if(endTime != null)
			formattedEndTime = EWSRequestFactory.getTimeInUTCFormat(endTime);

		EwsClassProperties ewsClassProperties = new EwsClassProperties();
		// One unbounded page with the IdOnly extended property set, so callers get ids and must
		// load other fields themselves.
		ItemView view = new ItemView(Integer.MAX_VALUE);
		PropertySet propertySet = getPropertySet();
		view.setPropertySet(propertySet);
		ewsClassProperties.setItemView(view);
		SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.LastModifiedTime, formattedStartTime);
		SearchFilter searchFilter2 = new SearchFilter.IsLessThanOrEqualTo(ItemSchema.LastModifiedTime, formattedEndTime);
		SearchFilter searchFilter = new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead,false);
		
		SearchFilter filter = null;
		SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();	
		
		// Time bounds are used only as a pair: with a start but no end, neither is added and every
		// unread item matches, whatever its modification time.
		if(startTime!=null && endTime != null)
		{	
			filterCollection.add(searchFilter1);
			filterCollection.add(searchFilter2);			
		}		
		// The unread condition is always present, so the collection is never empty and can be sent
		// as is.
		filterCollection.add(searchFilter);
		filter = filterCollection;
		ewsClassProperties.setSearchFilter(filter);
		return ewsClassProperties;

	}
	/**
	 * Matches items created at or after startTime, fetched as ids with the extended properties in
	 * one unbounded page.
	 */
	public static EwsClassProperties getAllEmailRequestByCreationTime(Calendar startTime)
	{
		String formattedStartTime = null;

		if(startTime!= null)
			formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(startTime);

		EwsClassProperties ewsClassProperties = new EwsClassProperties();
		ItemView view = new ItemView(Integer.MAX_VALUE);
		PropertySet propertySet = getPropertySet();
		view.setPropertySet(propertySet);
		ewsClassProperties.setItemView(view);

		// Match items created at or after the start date.
		SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.DateTimeCreated, formattedStartTime);
		SearchFilter filter = null;
		// Add the conditions to the search filter collection.
		SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();
		if(startTime!=null) filterCollection.add(searchFilter1);
		filter = filterCollection;
		ewsClassProperties.setSearchFilter(filter);
		return ewsClassProperties;
	}
	/**
	 * Every argument is optional; each non-null one adds one condition to an AND collection, so
	 * passing all nulls yields a collection with no conditions.
	 */
	public static EwsClassProperties getMailsByCriteria(String sender,String receiver,Calendar from,Calendar till,boolean useImportance,boolean senderInTo)
	{
		String formattedStartTime = null;

		if(from!= null)
			formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(from);

		String formattedEndTime = null;
		if(till != null)
			formattedEndTime = EWSRequestFactory.getTimeInUTCFormat(till);
		EwsClassProperties ewsClassProperties = new EwsClassProperties();
		try
		{
			ItemView view = new ItemView(Integer.MAX_VALUE);
			PropertySet propertySet = getPropertySet();
			// Sorts by importance, highest first, before the view is stored; without it the
			// server's default order applies.
			if(useImportance)
				view.getOrderBy().add(ItemSchema.Importance, SortDirection.Descending);
			view.setPropertySet(propertySet);
			ewsClassProperties.setItemView(view);
			SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();
			SearchFilter searchFilterSender = null, searchFilter1 = null,searchFilter2=null,searchFilterTill=null;
			if(sender!=null)
			{
				// When senderInTo is set, the sender is matched as a substring of the To
				// recipients instead of by equality with From.
				if(!senderInTo)
				{
				searchFilterSender = new SearchFilter.IsEqualTo(EmailMessageSchema.From, sender);
				}
				else
					searchFilterSender = new SearchFilter.ContainsSubstring(EmailMessageSchema.ToRecipients, sender);
				filterCollection.add(searchFilterSender);
			}
			if(receiver!=null)
			{
				// The receiver is matched by substring in the To list, so sender "a" with
				// senderInTo set and receiver "b" requires both "a" and "b" to appear among the
				// recipients.
				searchFilter1 = new SearchFilter.ContainsSubstring(EmailMessageSchema.ToRecipients, receiver);
				filterCollection.add(searchFilter1);
			}			
			if(from!=null)
			{
				// Date bounds here use the received time, inclusive at both ends.
				searchFilter2 = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.DateTimeReceived, formattedStartTime);
				filterCollection.add(searchFilter2);
			}
			if(till!=null)
			{
				searchFilterTill =new SearchFilter.IsLessThanOrEqualTo(ItemSchema.DateTimeReceived, formattedEndTime);
				filterCollection.add(searchFilterTill);
			}		
			SearchFilter filter = null;			
			filter = filterCollection;
			ewsClassProperties.setSearchFilter(filter);
		}
		catch(Exception e){
			// On an exception the stack trace is printed and the holder may lack its view or
			// filter.
			e.printStackTrace();
		}
		return ewsClassProperties;				 
		
	}
	
	/**
	 * Lists every contact id in one unbounded page, oldest first, with no search filter.
	 */
	public static EwsClassProperties getContactsRequest()
	{
		EwsClassProperties ewsClassProperties = new EwsClassProperties();
		ItemView view = new ItemView(Integer.MAX_VALUE);
		try {
			// If the sort order cannot be added, the stack trace is printed and the view is still
			// stored without it.
			view.getOrderBy().add(ItemSchema.DateTimeCreated, SortDirection.Ascending);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set the property set. 
		PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly);
		view.setPropertySet(propertySet);
		ewsClassProperties.setItemView(view);
		return ewsClassProperties;
	}
	

	/**
	 * Open end: only contacts modified at or after startingFrom.
	 */
	public static EwsClassProperties getContactsRequestByDate(Calendar startingFrom)
	{    
		return getContactsRequestByDate(startingFrom,null);
	}
	
	
	public static EwsClassProperties getContactsRequestByDate(Calendar startingFrom,Calendar endTime)
	{    
		// Defaults to IdOnly, so callers must load contact fields such as those in
		// getContactPropertySet separately.
		return getContactsRequestByDate(startingFrom,endTime,BasePropertySet.IdOnly);
	}
	/**
	 * The start filter is added only when startingFrom is given. The end filter is added only when
	 * endTime is given. Any exception is swallowed silently, and the view may then be missing.
	 */
	public static EwsClassProperties getContactsRequestByDate(Calendar startingFrom,Calendar endTime,BasePropertySet bps)
	{    
		String formattedStartTime = null;

		if(startingFrom!= null)
			formattedStartTime = EWSRequestFactory.getTimeInUTCFormat(startingFrom);

		String formattedEndTime = null;
		if(endTime != null)
			formattedEndTime = EWSRequestFactory.getTimeInUTCFormat(endTime);

		EwsClassProperties ewsClassProperties = new EwsClassProperties();
		// Writes both bounds to standard output; an absent bound prints as null.
		System.out.println("Starting Time :"+formattedStartTime);
		System.out.println("Ending Time :"+formattedEndTime);

		try{
			ItemView view = new ItemView(Integer.MAX_VALUE);
			PropertySet propertySet = new PropertySet(bps);
			view.setPropertySet(propertySet);
			ewsClassProperties.setItemView(view);
		// Both bounds compare the last modified time and are inclusive.
		SearchFilter searchFilter1 = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.LastModifiedTime, formattedStartTime);
		SearchFilter searchFilter2 = new SearchFilter.IsLessThanOrEqualTo(ItemSchema.LastModifiedTime, formattedEndTime);

		SearchFilter filter = null;
		SearchFilter.SearchFilterCollection filterCollection  = new SearchFilter.SearchFilterCollection();
		
		if(startingFrom!=null)
			filterCollection.add(searchFilter1);
		if(endTime!=null)
			filterCollection.add(searchFilter2);
		
		// Without start and end time no restriction is sent, as an empty AND is not valid.
		filter = filterCollection.getCount() == 0 ? null : filterCollection;

		ewsClassProperties.setSearchFilter(filter);

		} catch (Exception e) {

		}
		return ewsClassProperties;
	}

}
