/*
 * Static helpers that translate objects from the EWS Java API into the application's mail and
 * calendar model. populateAppointment is the main path: it copies an Appointment into an EventRaw
 * that must really be an ExchangeAppointment, calling the attendee, attachment, importance, status
 * and type converters along the way. populateContact does the same for contacts. The remaining
 * helpers format times as UTC and filter free-time intervals: filter shifts each interval by the
 * user's raw zone offset and keeps only future ones that checkWorkingHours accepts. No state is
 * shared apart from the static logger.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.Contact;
import com.jaltatia.dawn.mailcalendar.common.DeletedOccurrence;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;
import com.jaltatia.dawn.mailcalendar.common.MailAppTaskItem;
import com.jaltatia.dawn.mailcalendar.common.MeetingResponse;
import com.jaltatia.dawn.mailcalendar.common.Occurrence;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.AppointmentType;
import microsoft.exchange.webservices.data.Attachment;
import microsoft.exchange.webservices.data.AttachmentCollection;
import microsoft.exchange.webservices.data.Attendee;
import microsoft.exchange.webservices.data.AttendeeCollection;
import microsoft.exchange.webservices.data.DeletedOccurrenceInfo;
import microsoft.exchange.webservices.data.DeletedOccurrenceInfoCollection;
import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailAddressDictionary;
import microsoft.exchange.webservices.data.EmailAddressKey;
import microsoft.exchange.webservices.data.Importance;
import microsoft.exchange.webservices.data.MeetingResponseType;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.OccurrenceInfo;
import microsoft.exchange.webservices.data.OccurrenceInfoCollection;
import microsoft.exchange.webservices.data.PhoneNumberDictionary;
import microsoft.exchange.webservices.data.PhoneNumberKey;
import microsoft.exchange.webservices.data.PhysicalAddressDictionary;
import microsoft.exchange.webservices.data.PhysicalAddressKey;
import microsoft.exchange.webservices.data.ServiceLocalException;

import org.apache.log4j.Logger;

/**
 * <code>EWSUtils</code> contains helper one's which are used throughout the PlugIn.
 *
 */
public class EWSUtils  {

	/**
	 * populateAppointment logs recoverable conversion failures here at warn, with the stack trace
	 * only at debug; filter logs every interval at info.
	 */
	public static final Logger LOGGER = Logger.getLogger("com.jaltatia.dawn.exchangeintegration.ews.EWSUtils");
	

	/**
	 * Gets the attendees from <code>AttendeeCollection</code> and returns them as String Array.
	 * @param attendeeCollection : EWSList of Attendee.
	 * @return
	 */
	public static String[] getAttendees(AttendeeCollection attendeeCollection){
		// Stays null, not an empty array, when the collection is null or empty, and
		// populateAppointment passes that null straight to its setters.
		String[] attendees = null;
		if(attendeeCollection != null && attendeeCollection.getCount() > 0){
			// The array is sized from getCount, so the iterator must yield exactly that many
			// attendees.
			attendees = new String[attendeeCollection.getCount() ];
			int index = 0;
			for(Iterator<Attendee> itr = attendeeCollection.iterator(); itr.hasNext();) {
				Attendee atn = itr.next();
				String attendee = "\""+atn.getName()+"\" " + "<"+atn.getAddress()+">";
				attendees[index++] = attendee;
			}
		}
		return attendees;
	}

	/**
	 * Gets the attendee names from <code>AttendeeCollection</code> and returns them as String Array.
	 * @param attendeeCollection : EWSList of Attendee.
	 * @return
	 */
	public static String[] getAttendeesNames(AttendeeCollection attendeeCollection){
		// Keeps the same null-for-empty rule and the collection's order, so index i here names the
		// same attendee as index i in getAttendees.
		String[] attendeesNames = null;
		if(attendeeCollection != null && attendeeCollection.getCount() > 0){
			attendeesNames = new String[attendeeCollection.getCount() ];
			int index = 0;
			for(Iterator<Attendee> itr = attendeeCollection.iterator(); itr.hasNext();) {
				Attendee atn = itr.next();
				String attendeeName = atn.getName();
				attendeesNames[index++] = attendeeName;
			}
		}
		return attendeesNames;

	}

	/**
	 * Converts EWS <code>Date</code> to <code>Calendar</code>.
	 * @param time <code>Date</code>to be given
	 * @return
	 */
	public static Calendar getCalendarTime(Date time) {
		// Only the instant is copied into a Calendar in the JVM default zone and locale; a null
		// time throws NullPointerException.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time.getTime());

		return calendar;
	}


	/**
	 * Sets the <code>Importance</code> from Exchange on the appointment.
	 * @param importance the Exchange importance
	 * @param raw the appointment to update
	 */
	public static void setImportanceFromExchange(Importance importance, ExchangeAppointment raw)
	{
		// A null importance leaves the appointment's importance unchanged.
		if (importance != null) {
			// Matches on the enum constant name, ignoring case; any value other than low or high
			// maps to normal.
			if(importance.name().equalsIgnoreCase("low"))
			{
				raw.setImportance(MailAppTaskItem.Importance.low);
			}
			else if(importance.name().equalsIgnoreCase("high"))
			{
				raw.setImportance(MailAppTaskItem.Importance.high);
			}
			else
			{
				raw.setImportance(MailAppTaskItem.Importance.normal);
			}
		}


	}

	/**
	 * Gets the EWS <code>AttachmentCollection</code> and converts into PlugInAttachments and returns as <code>List</code> of <code>AttachmentFile</code>.
	 * @param attachmentCollection EWSList of Attachment.
	 * @return
	 */
	public static List<AttachmentFile> getAttachments(AttachmentCollection attachmentCollection) {
		// Null rather than an empty list when there are no attachments.
		List<AttachmentFile> attachmentList = null;
		if (attachmentCollection != null && attachmentCollection.getCount() > 0) {
			AttachmentFile attachment = null;
			Attachment attch = null;
			attachmentList = new ArrayList<AttachmentFile>();
			for (Iterator<Attachment> itr = attachmentCollection.iterator(); itr.hasNext();) {
				attch = itr.next();
				attachment = new AttachmentFile();
				// item attachments are exposed as .msg files
				if ("microsoft.exchange.webservices.data.ItemAttachment".equals(attch.getClass().getName())) {
					// The runtime class name is compared as a string, so only that exact class
					// takes this branch; an item attachment named Report gets Report.msg as both
					// its URL and its filename.
					attachment.setUrl(attch.getName()+".msg");
					attachment.setFilename(attch.getName()+".msg");	
				} 
				else
				{
					attachment.setUrl(attch.getName());
					attachment.setFilename(attch.getName());
				}
				// In both branches the URL and the filename hold the same name-derived value; only
				// the content type comes from elsewhere.
				attachment.setFiletype(attch.getContentType());
				attachmentList.add(attachment);
			}
		}

		return attachmentList;
	}

	/**
	 * Gets the EWS <code>AttendeeCollection</code> and converts into MED <code>Attendeee</code> and returns them as <code>List</code> of <code>Attendee</code>.
	 * @param attendeeCollection EWSList of Attendee.
	 * @return
	 */
	public static List<com.jaltatia.dawn.mailcalendar.common.Attendee> getAttendeeList(AttendeeCollection attendeeCollection) {
		// Returns null for a null or empty collection, like the other attendee helpers.
		List<com.jaltatia.dawn.mailcalendar.common.Attendee> attendeesList = null;
		if (attendeeCollection != null && attendeeCollection.getCount() > 0) {
			attendeesList = new ArrayList<com.jaltatia.dawn.mailcalendar.common.Attendee>();
			com.jaltatia.dawn.mailcalendar.common.Attendee attendee = null; Attendee atn =null;
			for(Iterator<Attendee> itr = attendeeCollection.iterator(); itr.hasNext();) {
				attendee = new com.jaltatia.dawn.mailcalendar.common.Attendee();
				atn = itr.next();
				attendee.setEmailAddress(atn.getAddress());
				attendee.setLastResponseTime(atn.getLastResponseTime());
				// A null response type on an attendee makes getMeetingResponse throw
				// NullPointerException.
				attendee.setMeetingResponse(getMeetingResponse(atn.getResponseType()));
				attendee.setName(atn.getName());
				attendeesList.add(attendee); 
			}
		}
		return attendeesList;
	}

	/**
	 * Gets the MeetingResponse from EWS Enumeration into MED.
	 * @param responseType EWS Enumeration.
	 * @return
	 */
	public static MeetingResponse getMeetingResponse(MeetingResponseType responseType)
	{
		MeetingResponse response = null;
		// Maps by comparing constant names case-insensitively, so it depends on the two enums
		// using the same names; any EWS value matching none of the five checked names falls
		// through to NoResponseReceived.
		if(responseType.name().equalsIgnoreCase(MeetingResponse.Unknown.name()))
		{
			response = MeetingResponse.Unknown;
		}
		else if(responseType.name().equalsIgnoreCase(MeetingResponse.Organizer.name()))
		{
			response = MeetingResponse.Organizer;
		}
		else if(responseType.name().equalsIgnoreCase(MeetingResponse.Accept.name()))
		{
			response = MeetingResponse.Accept;
		}
		else if(responseType.name().equalsIgnoreCase(MeetingResponse.Decline.name()))
		{
			response = MeetingResponse.Decline;
		}
		else if(responseType.name().equalsIgnoreCase(MeetingResponse.Tentative.name()))
		{
			response = MeetingResponse.Tentative;
		}
		else
		{
			response = MeetingResponse.NoResponseReceived;
		}
		return response;
	}

	/**
	 * Populates the raw event from the EWS appointment.
	 * @param raw the event to fill
	 * @param msg the EWS appointment
	 */
	public static void populateAppointment(EventRaw raw, Appointment msg) throws ServiceLocalException{
		((ExchangeAppointment)raw).setUid(msg.getId().getUniqueId());
		// The EWS unique id is stored both as the appointment's Uid and as its event UID.
		raw.setEventUID(msg.getId().getUniqueId());
		// A body that can't be read is logged and skipped, so the remaining fields are still
		// copied.
		try {

			raw.setBody(MessageBody.getStringFromMessageBody(msg.getBody()));

		} catch(Exception e) {
			String logMsg = "Exception while populating raw object from item object: " + e.getMessage();
			LOGGER.warn(logMsg);
			LOGGER.debug(logMsg, e);
		}

		raw.setSubject(msg.getSubject());
		// Start and end become default-zone Calendars; unlike the body, these conversions are not
		// guarded and any exception leaves the method.
		raw.setEndTime(getCalendarTime(msg.getEnd()));
		
		
		raw.setStartTime(getCalendarTime(msg.getStart()));
		// Attachments are fetched only when the flag is set; otherwise raw keeps whatever
		// attachment values it already had.
		if (msg.getHasAttachments()) {
			raw.setHasAttachment(msg.getHasAttachments());
			raw.setAttachments(getAttachments(msg.getAttachments()));
		}
		/*Get and set UID received*/
		((ExchangeAppointment)raw).setUid(msg.getId().getUniqueId());
		setImportanceFromExchange(msg.getImportance(), (ExchangeAppointment) raw);
		raw.setLocation(msg.getLocation());
		raw.setOptionalRecipients(getAttendees(msg.getOptionalAttendees()));
		if (msg.getOrganizer() != null) {
			String orgAdd = "<" + msg.getOrganizer().getAddress() + ">";
			String orgName = "\"" + msg.getOrganizer().getName() + "\" ";
			String fullOrganizerAdd = orgName + orgAdd;
			raw.setOrganizerEmailAddress(fullOrganizerAdd);
			raw.setOrganizerName(orgName);
		}
		// Recipient addresses and names come only from the required attendees; the optional ones
		// went to setOptionalRecipients above.
		raw.setRecipientEmailAddresses(getAttendees(msg.getRequiredAttendees()));
		raw.setRecipientNames(getAttendeesNames(msg.getRequiredAttendees()));
		((ExchangeAppointment)raw).setLastModifiedTime(new Timestamp(msg.getLastModifiedTime().getTime()));
		((ExchangeAppointment)raw).setCreationTime(getCalendarTime(msg.getDateTimeCreated()));
		// The all-day flag and the recurrence fields are read in separate guarded blocks, so a
		// failure in one doesn't stop the other from being set.
		try {
			((ExchangeAppointment)raw).setAlldayEvent(msg.getIsAllDayEvent());
		} catch (Exception e) {
			String logMsg = "Exception while populating raw object from item object: " + e.getMessage();
			LOGGER.warn(logMsg);
			LOGGER.debug(logMsg, e);
		}
		try {
			raw.setRecurring(msg.getIsRecurring());
			// The recurrence id is recorded only for recurring items that carry one, and it is
			// stored in its toString form.
			if (msg.getIsRecurring() && msg.getICalRecurrenceId() != null ) {
				((ExchangeAppointment)raw).setRecurringID(msg.getICalRecurrenceId().toString());
			} 
		} catch (Exception e) {
			String logMsg = "Exception while populating raw object from item object: " + e.getMessage();
			LOGGER.warn(logMsg);
			LOGGER.debug(logMsg, e);
		}
		// Cancellation takes precedence over the user's own response when choosing the status.
		if (msg.getIsCancelled()) {
			raw.setStatus(EventRaw.MEETING_STATUS_CANCELLED);
		} else {
			raw.setStatus(getAppointmentStatus(msg.getMyResponseType()));
		}
		((ExchangeAppointment)raw).setRequiredAttendees(getAttendeeList(msg.getRequiredAttendees()));
		((ExchangeAppointment)raw).setOptionalAttendees(getAttendeeList(msg.getOptionalAttendees()));

		// The iCal UID becomes the series UID, while the item's unique id went into Uid and event
		// UID.
		raw.setSeriesUid(msg.getICalUid());
		raw.setAppointmentType(getAppointmentType(msg.getAppointmentType()));
		// Occurrence details are read only for recurring masters; for every other type the first,
		// deleted and modified occurrence fields are left unset.
		if (AppointmentType.RecurringMaster == msg.getAppointmentType()) {
			OccurrenceInfo firstOccurrenceInfo = msg.getFirstOccurrence();
			if(firstOccurrenceInfo != null)
			{
				Occurrence firstOccurrence = new Occurrence();
				firstOccurrence.setItemId(firstOccurrenceInfo.getItemId());
				firstOccurrence.setRecurringMasterId(msg.getId().getUniqueId());
				firstOccurrence.setStartTime(firstOccurrenceInfo.getStart());
				raw.setFirstOccurence(firstOccurrence);
			}

			DeletedOccurrenceInfoCollection infoCollection = msg.getDeletedOccurrences();


			
			DeletedOccurrence deletedOccurrence = null;
			// Each deleted occurrence is recorded with only the master id and its original start
			// time, with no item id.
			if (infoCollection != null && infoCollection.getCount() > 0) {
				List<DeletedOccurrence> deletedOccurrences = new ArrayList<DeletedOccurrence>(
						infoCollection.getCount());

				for (DeletedOccurrenceInfo deletedOccurrenceInfo : infoCollection) {
					deletedOccurrence = new DeletedOccurrence();
					deletedOccurrence.setRecurringMasterId(msg.getId().getUniqueId());
					deletedOccurrence.setStartTime(deletedOccurrenceInfo
							.getOriginalStart());
					deletedOccurrences.add(deletedOccurrence);
				}

				raw.setDeletedOccurences(deletedOccurrences);
			}
			OccurrenceInfoCollection collection = msg.getModifiedOccurrences(); 
			// Modified occurrences keep their own item id but are stamped with the original start,
			// not their current start, together with the master id.
			if (collection != null && collection.getCount() > 0) {
				List<Occurrence> modifiedOccurrences = new ArrayList<Occurrence>(
						collection.getCount());
				Occurrence modifiedOccurrence = null;

				for (OccurrenceInfo info : collection) {
					modifiedOccurrence = new Occurrence();
					modifiedOccurrence.setItemId(info.getItemId());
					modifiedOccurrence.setRecurringMasterId(msg.getId().getUniqueId());
					modifiedOccurrence.setStartTime(info.getOriginalStart());
					modifiedOccurrences.add(modifiedOccurrence);
				}
				raw.setModifiedOccurrences(modifiedOccurrences);
			}
		}

	}


	/**
	 * Appointment status.
	 *
	 * @param myMeetingResponseType the my meeting response type
	 * @return the status code
	 */
	public static byte getAppointmentStatus(MeetingResponseType myMeetingResponseType) {
		// Switching on a null response type throws NullPointerException; values not listed fall to
		// the default of unknown.
		byte appointmentStatus = EventRaw.MEETING_STATUS_UNKNOWN;

		switch (myMeetingResponseType) {
		case Organizer:
			// Organizer maps to the literal 5 rather than to a named EventRaw constant.
			appointmentStatus = 5;
			break;
		case Unknown:
			appointmentStatus = EventRaw.MEETING_STATUS_UNKNOWN;
			break;
		case NoResponseReceived:
			appointmentStatus = EventRaw.MEETING_STATUS_NO_RESPONSE_RECEIVED;
			break;
		case Tentative:
			appointmentStatus = EventRaw.MEETING_STATUS_TENTATIVE;
			break;
		case Accept:
			appointmentStatus = EventRaw.MEETING_STATUS_ACCEPTED;
			break;
		case Decline:
			appointmentStatus = EventRaw.MEETING_STATUS_DECLINED;
			break;
		default:
			appointmentStatus = EventRaw.MEETING_STATUS_UNKNOWN;
		break;
}
return appointmentStatus;
}


	/**
	 * Gets the appointment type.
	 *
	 * @param appType the app type
	 * @return the appointment type
	 */
	private static byte getAppointmentType(AppointmentType appType) {
		// Single is both the starting value and the default, so unlisted types count as single
		// meetings; a null appType throws NullPointerException from the switch.
		byte appointmentType = EventRaw.MEETING_TYPE_SINGLE;
		switch (appType) {
		case Single:
			appointmentType = EventRaw.MEETING_TYPE_SINGLE;
			break;
		case Occurrence:
			appointmentType = EventRaw.MEETING_TYPE_OCCURENCE;
			break;
		case Exception:
			appointmentType = EventRaw.MEETING_TYPE_EXCEPTION;
			break;
		case RecurringMaster:
			appointmentType = EventRaw.MEETING_TYPE_RECURRING_MASTER;
			break;
		default:
			appointmentType = EventRaw.MEETING_TYPE_SINGLE;
			break;
		}

		return appointmentType;
	}
	/**
	 * Populate contact.
	 *
	 * @param raw the contact to fill
	 * @param contact the EWS contact
	 */
	public static void populateContact(Contact raw, microsoft.exchange.webservices.data.Contact contact) throws Exception{

		// Only the business, home and mobile numbers are copied, each only when the key exists and
		// its value is non-null; otherwise raw keeps its existing value.
		raw.setEntryID(contact.getId().getUniqueId());

		raw.setFirstName(contact.getGivenName());
		raw.setLastName(contact.getSurname());
		raw.setMiddleName(contact.getMiddleName());
		PhoneNumberDictionary phoneNumberDic = contact.getPhoneNumbers();
		if(phoneNumberDic.contains(PhoneNumberKey.BusinessPhone))
		{
			String bizPhone = phoneNumberDic.getPhoneNumber(PhoneNumberKey.BusinessPhone);
			if(null != bizPhone)
			{
				raw.setBizPhone(bizPhone);
			}
		}
		if(phoneNumberDic.contains(PhoneNumberKey.HomePhone))
		{
			String homePhone = phoneNumberDic.getPhoneNumber(PhoneNumberKey.HomePhone);
			if(null != homePhone)
			{
				raw.setHomePhone(homePhone);
			}
		}
		if(phoneNumberDic.contains(PhoneNumberKey.MobilePhone))
		{
			String mobilePhone = phoneNumberDic.getPhoneNumber(PhoneNumberKey.MobilePhone);
			if(null != mobilePhone)
			{
				raw.setMobilePhone(mobilePhone);
			}
		}
		//Email
		EmailAddressDictionary emailAddressDictionary = contact.getEmailAddresses(); 
		// Only the first email slot is copied; the other slots are ignored.
		if(emailAddressDictionary != null && emailAddressDictionary.contains(EmailAddressKey.EmailAddress1))
		{
			EmailAddress address = emailAddressDictionary.getEmailAddress(EmailAddressKey.EmailAddress1);
			raw.setEmailAddress(address.getAddress());
		}
		// Joins street, city, state, country and postal code with single spaces, e.g. 1 Main St
		// Springfield IL USA 62701; a missing part appears as the text null, and the address is
		// set only when a business entry exists.
		StringBuffer buffer = new StringBuffer();
		PhysicalAddressDictionary addressDictionary = contact.getPhysicalAddresses();
		if(addressDictionary.contains(PhysicalAddressKey.Business))
		{
			buffer.append(addressDictionary.getPhysicalAddress(PhysicalAddressKey.Business).getStreet()).append(" ");
			buffer.append((contact.getPhysicalAddresses().getPhysicalAddress(PhysicalAddressKey.Business).getCity())).append(" ");
			buffer.append((contact.getPhysicalAddresses().getPhysicalAddress(PhysicalAddressKey.Business).getState())).append(" ");
			buffer.append((contact.getPhysicalAddresses().getPhysicalAddress(PhysicalAddressKey.Business).getCountryOrRegion())).append(" ");
			buffer.append((contact.getPhysicalAddresses().getPhysicalAddress(PhysicalAddressKey.Business).getPostalCode()));
			raw.setAddress(buffer.toString());
		}

		// The job title is stored in the suffix field.
		raw.setCompanyName(contact.getCompanyName());
		raw.setSuffix(contact.getJobTitle());
	}

	/**
	 * Gets the time in utc format.
	 * The ISO 8601 standard for time in UTC (Coordinated Universal Time) format is "2012-02-26T06:07:49.432Z".
	 * @param time the time
	 * @return the time in utc format
	 */
	public static String getTimeInUTCFormat(Calendar time) {
		String formattedTime = null;
		// A new formatter is built on each call, so no formatter is shared between threads; fixing
		// its zone to UTC makes the literal Z suffix true, e.g. 09:00 in UTC+2 becomes
		// 07:00:00.000Z.
		SimpleDateFormat ISO8601UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		ISO8601UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		formattedTime = ISO8601UTC.format(time.getTime());
		return formattedTime;
	}
	public static Date getTimeInUTCFormatDate(Calendar time) {
		// A Date is an instant, so it needs no zone shift: the EWS library writes it out in UTC.
		return new Date(time.getTimeInMillis());
	}
	/**
	 * Wraps the epoch milliseconds unchanged; no zone conversion takes place.
	 */
	public static Date getTimeInUTCFormatDate(long time) {
		   return new Date(time);
		}
	/**
	 * Shifts the intervals into the user's time zone and keeps those that start
	 * after the current time and lie within working hours.
	 * 
	 * @param list
	 * @return
	 */
	public static LinkedList<TimeInterval> filter(LinkedList<TimeInterval> list , Date currentTime, TimeZone userTimeZone) {
		// The input list is not modified; each kept interval is a new object holding the shifted
		// times.
		LinkedList<TimeInterval> filtered = new LinkedList<TimeInterval>();
		Iterator<TimeInterval> itr = list.iterator();
		TimeInterval interval =null;
		// These two calendars are reused for every interval; getTime returns a new Date each time,
		// so a kept interval never shares a Date with a later one.
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		while(itr.hasNext()) {
			interval = itr.next();
			// Adds the zone's raw offset to the epoch millis, which ignores daylight saving: with
			// a +2h zone a 13:00 UTC start becomes an instant of 15:00 UTC, which
			// checkWorkingHours then reads in the JVM default zone.
			startTime.setTimeInMillis(userTimeZone.getRawOffset() + interval.getStart().getTime());
			endTime.setTimeInMillis(userTimeZone.getRawOffset() + interval.getEnd().getTime());
			LOGGER.info("Start Time : "+startTime.getTime()+" End Time : "+endTime.getTime());
			// Intervals whose end is not after their start, including zero-length ones, are logged
			// and dropped instead of being built.
			if(endTime.after(startTime)){
				interval = new TimeInterval(startTime.getTime(), endTime.getTime());
				LOGGER.info("Time intervals After changing to use Time zone::"+interval.toString());
				// Kept only if the shifted start is strictly after currentTime, which is compared
				// unshifted, and the working-hours check passes.
				if(interval.getStart().after(currentTime) && checkWorkingHours(interval,userTimeZone)) {
					filtered.add(interval);
				} else {
					LOGGER.info(" Filetred " + interval.getStart() + "  " + interval.getEnd());
				}
			}else{
				StringBuilder sb = new StringBuilder();
				sb.append("EndTime is before start which may cause IllegalArgumentException");
				sb.append("\n Start Time - ").append(startTime.getTime()).append("\t End Time -").append(endTime.getTime());
				sb.append("\n");
				LOGGER.info(sb.toString());
			}
		}
		return filtered;
	}

	/**
	 * Checks whether the interval lies within working hours on a weekday.
	 * @param interval
	 * @param userTimeZone 
	 * @return
	 */
	public static boolean checkWorkingHours(TimeInterval interval, TimeZone userTimeZone) {
		boolean isWithinWorkingHours = false;
		boolean isWorkingDays = false;
		// Hours and weekdays are read in the JVM default zone, so callers must shift intervals
		// beforehand, as filter does.
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(interval.getStart().getTime());

		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(interval.getEnd().getTime());

		int startHour =  startTime.get(Calendar.HOUR_OF_DAY);
		int endHour = endTime.get(Calendar.HOUR_OF_DAY);
		// Only the hour is compared: the start hour must be 8 to 17 and the end hour 8 to 18, so
		// 17:00 to 18:45 passes while 07:30 to 09:00 fails.
		if(startHour >= 8  && startHour< 18 && endHour >= 8 && endHour <= 18) {
			isWithinWorkingHours = true;
		}

		// Only the two end days are tested, so an interval from Friday to Monday passes even
		// though it spans a weekend.
		int startTimeWorkingDay = startTime.get(Calendar.DAY_OF_WEEK);
		int endTimeWorkingDay = endTime.get(Calendar.DAY_OF_WEEK);
		if(startTimeWorkingDay != Calendar.SATURDAY && startTimeWorkingDay != Calendar.SUNDAY
				&& endTimeWorkingDay != Calendar.SATURDAY && endTimeWorkingDay != Calendar.SUNDAY){
			isWorkingDays=true;
		}
		boolean result = false;
		if(isWithinWorkingHours && isWorkingDays)
		{
			result = true;
		}
		return result;
	}
}
