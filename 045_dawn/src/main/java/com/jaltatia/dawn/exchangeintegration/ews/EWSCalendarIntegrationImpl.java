/*
 * Runs calendar work on an Exchange mailbox through the EWS Java API: it creates, updates, deletes
 * and looks up appointments, lists them by creation time, by search criteria or by a time window,
 * and works out free/busy and presence. Most methods get a service from getService(email), which
 * EwsIntegrationBase provides. They then bind or search items in that mailbox's well-known
 * Calendar folder and copy each found Appointment into an ExchangeAppointment with
 * EWSUtils.populateAppointment. Calendar inputs are turned into Dates, some through EWSUtils UTC
 * helpers, before being sent. The three subscription methods return fixed values and never contact
 * the server.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.EwsClassProperties;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;
import com.jaltatia.dawn.mailcalendar.common.Presence;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import microsoft.exchange.webservices.data.Appointment;
import microsoft.exchange.webservices.data.AppointmentSchema;
import microsoft.exchange.webservices.data.AppointmentType;
import microsoft.exchange.webservices.data.AttendeeAvailability;
import microsoft.exchange.webservices.data.AttendeeInfo;
import microsoft.exchange.webservices.data.AvailabilityData;
import microsoft.exchange.webservices.data.AvailabilityOptions;
import microsoft.exchange.webservices.data.CalendarView;
import microsoft.exchange.webservices.data.ConflictResolutionMode;
import microsoft.exchange.webservices.data.DeleteMode;
import microsoft.exchange.webservices.data.EmailMessageSchema;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.FreeBusyViewType;
import microsoft.exchange.webservices.data.GetUserAvailabilityResults;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.ItemSchema;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.LegacyFreeBusyStatus;
import microsoft.exchange.webservices.data.LogicalOperator;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.SearchFilter;
import microsoft.exchange.webservices.data.SendCancellationsMode;
import microsoft.exchange.webservices.data.SendInvitationsMode;
import microsoft.exchange.webservices.data.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.ServiceRequestException;
import microsoft.exchange.webservices.data.ServiceXmlDeserializationException;
import microsoft.exchange.webservices.data.SortDirection;
import microsoft.exchange.webservices.data.Suggestion;
import microsoft.exchange.webservices.data.TimeSuggestion;
import microsoft.exchange.webservices.data.TimeWindow;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own besides the logger, so each call depends only on its arguments and
 * what getService returns for the given address.
 */
public class EWSCalendarIntegrationImpl extends EwsIntegrationBase implements
		CalendarIntegrationInterface {

	/**
	 * An instance field rather than a static one, so each instance looks up the logger by class
	 * name when it is constructed.
	 */
	public final Logger LOGGER = Logger
			.getLogger(EWSCalendarIntegrationImpl.class.getName());

	/**
	 * Binds the item by unique id, then moves it to Deleted Items and sends cancellations to all
	 * attendees while saving a copy. Any exception, from an unknown id to a service failure, is
	 * logged and turned into false instead of being thrown, despite the throws clause.
	 */
	@Override
	public boolean DeleteAppointment(String exchangeEmail, String uid)
			throws Exception {
		try {
			Appointment appointment = Appointment.bind(getService(exchangeEmail),
					new ItemId(uid));
			appointment.delete(DeleteMode.MoveToDeletedItems,
					SendCancellationsMode.SendToAllAndSaveCopy);
			return true;
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns a Boolean as Object. It is true only when the bind and the update both complete.
	 * AlwaysOverwrite means changes made on the server after the bind are replaced by these times.
	 * Errors are logged and give false.
	 */
	@Override
	public Object UpdateAppointment(String exchangeEmail, String uid,
			Calendar start, Calendar end) throws Exception {
		Appointment appointment = null;
		Boolean result = false;

		try {
			appointment = Appointment.bind(getService(exchangeEmail), new ItemId(uid));
			if (appointment != null) {
				// Times are converted to UTC the same way as in createAppointment, without
				// touching the JVM default time zone.
				appointment.setStart(new Date(EWSUtils.getTimeInUTCFormatDate(start)
						.getTime()));
				appointment.setEnd(new Date(EWSUtils.getTimeInUTCFormatDate(end)
						.getTime()));
				appointment.update(ConflictResolutionMode.AlwaysOverwrite,
						SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
				result = true;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return result;
	}

	/**
	 * Returns true when the first appointment found in the window is neither Busy nor Tentative,
	 * or when none is found. Because the view allows one item, only that first appointment is
	 * tested: if it is Free and a later one is Busy, the result is still true.
	 */
	@Override
	public boolean checkFreeBusyStatus(String exchangeEmail, Calendar s,
			Calendar e) throws Exception {
		Mailbox mailbox = new Mailbox(exchangeEmail);
		CalendarView view = new CalendarView(new Date(s.getTimeInMillis()),
				new Date(e.getTimeInMillis()));
		view.setMaxItemsReturned(1);

		FindItemsResults<Appointment> findResults = getService(exchangeEmail)
				.findAppointments(
						new FolderId(WellKnownFolderName.Calendar, mailbox), view);

		if (findResults != null) {
			if (findResults.getTotalCount() > 0) {
				for (Appointment appt : findResults.getItems()) {
					Appointment.bind(getService(exchangeEmail), appt.getId());
					// Busy and Tentative both count as not free; any other status lets the loop go
					// on, which here means ending with true.
					if (LegacyFreeBusyStatus.Busy == appt.getLegacyFreeBusyStatus()
							|| LegacyFreeBusyStatus.Tentative == appt
									.getLegacyFreeBusyStatus()) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Builds the appointment on the organizer's service and saves it in the organizer's Calendar.
	 * SendOnlyToAll sends the invitations without keeping a copy in Sent Items. Returns the unique
	 * id of the saved item. Service exceptions are not caught and reach the caller.
	 */
	@Override
	public String createAppointment(String[] to, String from, Calendar start,
			Calendar end, String location, String subject, String body)
					throws Exception {
		LOGGER.info("createAppointment without attachment Method Start:");
		LOGGER.info(" \n From :"+from);
		// Create the appointment.
		Appointment appointment = new Appointment(getService(from));

		// Set properties on the appointment.
		appointment.setSubject(subject);
		appointment.setBody(new MessageBody(body));
		appointment.setLocation(location);
		appointment.setStart(new Date(EWSUtils.getTimeInUTCFormatDate(start)
				.getTime()));
		appointment.setEnd(new Date(EWSUtils.getTimeInUTCFormatDate(end)
				.getTime()));
		// Marks the meeting as timed so the start and end set above are kept as given.
		appointment.setIsAllDayEvent(false);


		// Add the required attendees of the appointment.
		if (to != null && to.length > 0) {
			for (String t : to) {
				LOGGER.info("To field  : " + t+"\n");
				// Only null entries are skipped; every other string in the array is added as a
				// required attendee.
				if (t != null) {
					appointment.getRequiredAttendees().add(t);
				}
			}
		} else {
			LOGGER.info("To field is either null or length is 0 :");
		}
		// The organizer is added after the loop whether or not 'to' already holds the same
		// address, and also when 'to' is null or empty.
		appointment.getRequiredAttendees().add(from);
		Mailbox mailBox = new Mailbox(from);

		// Save the appointment in the organizer's calendar and send the
		// invitations to all attendees.
		appointment.save(new FolderId(WellKnownFolderName.Calendar, mailBox),
				SendInvitationsMode.SendOnlyToAll);

		// Read after save, because the id only exists once the server has stored the item.
		String id = appointment.getId().getUniqueId();

		StringBuilder apptdetails=new StringBuilder("Appointment created successfully:");
		apptdetails.append("\t Start Time : "+appointment.getStart()+" \t").append("End Time : "+appointment.getEnd());
		apptdetails.append("\n createAppointment without attachment Method End:");
		LOGGER.info(apptdetails.toString());
		return id;
	}

	/**
	 * Same steps as createAppointment, plus one file attachment built from fileName and data. That
	 * attachment goes to the server with the item when it is saved.
	 */
	@Override
	public String createAppointmentWithAttachment(String[] to, String from,
			Calendar start, Calendar end, String location, String subject,
			String body, String fileName, byte[] data) throws Exception {
		LOGGER.info("createAppointment with attachment Method Start:");
		LOGGER.info(" \n From :"+from);
		// Create the appointment.
		Appointment appointment = new Appointment(getService(from));

		// Set properties on the appointment.
		appointment.setSubject(subject);
		appointment.setBody(new MessageBody(body));
		appointment.setLocation(location);
		appointment.setStart(new Date(EWSUtils.getTimeInUTCFormatDate(start)
				.getTime()));
		appointment.setEnd(new Date(EWSUtils.getTimeInUTCFormatDate(end)
				.getTime()));
		appointment.setIsAllDayEvent(false);

		// Added before save so that the single save call uploads the attachment along with the
		// appointment.
		appointment.getAttachments().addFileAttachment(fileName,data);

		// Add the required attendees of the appointment.
		if (to != null && to.length > 0) {
			for (String t : to) {
				LOGGER.info("To field  : " + t +"\n");
				if (t != null) {
					appointment.getRequiredAttendees().add(t);
				}
			}
		} else {
			LOGGER.info("To field is either null or length is 0 :");
		}
		appointment.getRequiredAttendees().add(from);
		Mailbox mailBox = new Mailbox(from);

		// Save the appointment in the organizer's calendar and send the
		// invitations to all attendees.
		appointment.save(new FolderId(WellKnownFolderName.Calendar, mailBox),
				SendInvitationsMode.SendOnlyToAll);

		String id = appointment.getId().getUniqueId();

		StringBuilder apptdetails=new StringBuilder("Appointment created successfully:");
		apptdetails.append("\t Start Time : "+appointment.getStart()+" \t").append("End Time : "+appointment.getEnd());
		apptdetails.append("\n createAppointment with attachment Method End:");
		LOGGER.info(apptdetails.toString());
		return id;
	}

	/**
	 * Returns the subject when the lookup yields an event, otherwise null. Because
	 * getAppointmentByUID logs and swallows errors, null here covers both a missing id and a
	 * failed call. It also covers an existing item whose subject is null.
	 */
	@Override
	public String doesAppointmentExists(String user, String uid)
			throws Exception {
		EventRaw event = getAppointmentByUID(user, uid);
		if (event != null) {
			return event.getSubject();
		}
		return null;
	}

	/**
	 * Returns null when the bind throws. If populateAppointment throws after the object was
	 * created, the partly filled object is returned instead of null.
	 */
	@Override
	public EventRaw getAppointmentByUID(String exchangeEmail, String uid)
			throws Exception {

		ExchangeAppointment raw = null;
		try {
			Appointment appointment = Appointment.bind(getService(exchangeEmail),
					new ItemId(uid));
			raw = new ExchangeAppointment();
			EWSUtils.populateAppointment(raw, appointment);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return raw;
	}

	/**
	 * Lists Calendar items created strictly after ndt. The ItemView size of Integer.MAX_VALUE asks
	 * for all matches in one page. Each item is bound again as an Appointment to load its
	 * properties. Items that fail to bind or populate are logged and left out, so the array can be
	 * shorter than the match count.
	 */
	@Override
	public EventRaw[] getAppointmentsByCreationTime(String exchangeEmail,
			Calendar ndt) throws Exception {
		// Find the items in the user's Calendar folder created after the
		// given time.
		Mailbox mailBox = new Mailbox(exchangeEmail);
		// Strictly greater: an item created exactly at ndt is excluded.
		SearchFilter searchFilter = new SearchFilter.IsGreaterThan(
				ItemSchema.DateTimeCreated, new Date(ndt.getTimeInMillis()));

		EventRaw raw = null;
		List<EventRaw> eventList = new ArrayList<EventRaw>();
		FindItemsResults<Item> items = getService(exchangeEmail).findItems(
				new FolderId(WellKnownFolderName.Calendar, mailBox), searchFilter,
				new ItemView(Integer.MAX_VALUE));
		for (Item item : items) {
			try {
				Appointment msg = Appointment.bind(getService(exchangeEmail),
						item.getId());
				raw = new ExchangeAppointment();
				EWSUtils.populateAppointment(raw, msg);
				eventList.add(raw);
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
			}
		}
		return eventList.toArray(new EventRaw[eventList.size()]);
	}

	/**
	 * ANDs together start >= startTime, end <= endTime and, when chkAttendees is set, a substring
	 * match of userName in the To recipients. Results are sorted by start time.
	 */
	@Override
	public EventRaw[] getAppointmentsByCriteria(String exchangeEmail,
			String userName, Calendar startTime, Calendar endTime,
			boolean chkAttendees, String srtOrder) throws Exception {
		Mailbox mailBox = new Mailbox(exchangeEmail);
		String strStartTime = null;
		String strEndTime = null;

		// A null start or end leaves its string null, and that null is still placed in the filter
		// below.
		if (startTime != null) {
			strStartTime = EWSUtils.getTimeInUTCFormat(startTime);
		}

		if (endTime != null) {
			strEndTime = EWSUtils.getTimeInUTCFormat(endTime);
		}

		ItemView itemView = new ItemView(Integer.MAX_VALUE);
		SortDirection sortDirection = SortDirection.Ascending;
		// Comparing from the literal keeps a null srtOrder safe; any value other than
		// "Descending", in any case, gives ascending order.
		if ("Descending".equalsIgnoreCase(srtOrder)) {
			sortDirection = SortDirection.Descending;
		}

		itemView.getOrderBy().add(AppointmentSchema.Start, sortDirection);
		SearchFilter.SearchFilterCollection sfc = new SearchFilter.SearchFilterCollection(
				LogicalOperator.And);
		// Both bounds are inclusive, so an appointment must lie wholly inside the window to match.
		sfc.add(new SearchFilter.IsGreaterThanOrEqualTo(
				AppointmentSchema.Start, strStartTime));
		sfc.add(new SearchFilter.IsLessThanOrEqualTo(AppointmentSchema.End,
				strEndTime));
		if (chkAttendees) {
			sfc.add(new SearchFilter.ContainsSubstring(
					EmailMessageSchema.ToRecipients, userName));
		}

		FindItemsResults<Item> findResults = getService(exchangeEmail)
				.findItems(
						new FolderId(WellKnownFolderName.Calendar, mailBox), sfc,
						itemView);
		ExchangeAppointment raw = null;
		List<ExchangeAppointment> eventList = new ArrayList<ExchangeAppointment>();
		for (Item item : findResults.getItems()) {
			try {

				// Occurrences and exceptions are resolved to their recurring master.
				Appointment msg = null;
				// Assumes every found item is an Appointment. A failed cast is caught below, and
				// that item is skipped.
				Appointment app = (Appointment) item;

				// Occurrences and exceptions are bound to their series master. So two occurrences
				// of one series in the results add two entries holding the same master.
				if (app.getAppointmentType() == AppointmentType.RecurringMaster) {
					msg = Appointment.bind(getService(exchangeEmail),
							app.getId());
				} else if (app.getAppointmentType() == AppointmentType.Occurrence) {
					msg = Appointment.bindToRecurringMaster(
							getService(exchangeEmail), app.getId());
				} else if (app.getAppointmentType() == AppointmentType.Exception) {
					msg = Appointment.bindToRecurringMaster(
							getService(exchangeEmail), app.getId());
				} else {
					msg = Appointment.bind(getService(exchangeEmail),
							item.getId());
				}

				if (msg != null) {
					raw = new ExchangeAppointment();
					EWSUtils.populateAppointment(raw, msg);
					eventList.add(raw);
				}
			} catch (Exception e) {
				// Per-item failures are logged and printed, and the loop moves on to the next
				// item.
				Logger.getLogger(this.getClass()).error(e.getMessage());
				e.printStackTrace();
			}
		}
		return eventList.toArray(new EventRaw[eventList.size()]);
	}

	/**
	 * Builds a window from now to now plus interval minutes. For example, interval 30 at 10:00
	 * gives 10:00 to 10:30, passed as start and end to the three-argument overload. A negative
	 * interval gives an end before the start.
	 */
	@Override
	public EventRaw[] getAppointmentsByInterval(String user, int interval)
			throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, interval);
		Calendar c1 = Calendar.getInstance();
		return getAppointmentsByLastModifyTime(user, c1, c);
	}

	/**
	 * The end of the window defaults to the current time.
	 */
	@Override
	public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail,
			Calendar startTime) throws Exception {
		return getAppointmentsByLastModifyTime(exchangeEmail, startTime,
				Calendar.getInstance());
	}

	@Override
	public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail,
			Calendar startTime, Calendar endTime) throws Exception {

		// Lists the appointments in the CalendarView built by EWSRequestFactory from the two
		// times. Each result is bound again by id to load its full properties before conversion.
		// Failures are logged per item and skipped.
		Mailbox mailBox = new Mailbox(exchangeEmail);

		EwsClassProperties ewsClassProperties = EWSRequestFactory.getAppointmentsByLastModifyTime(startTime, endTime);

		FindItemsResults<Appointment> findResults = getService(exchangeEmail)
				.findAppointments(
						new FolderId(WellKnownFolderName.Calendar, mailBox),
						ewsClassProperties.getCalView());
		ExchangeAppointment raw = null;

		List<ExchangeAppointment> eventList = new ArrayList<ExchangeAppointment>();
		for (Appointment item : findResults.getItems()) {
			try {
				Appointment msg = Appointment.bind(getService(exchangeEmail),
						item.getId());
				if(msg != null){
					raw = new ExchangeAppointment();
					EWSUtils.populateAppointment(raw, msg);
					eventList.add(raw);
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(e.getMessage());
				e.printStackTrace();
			}
		}
		return eventList.toArray(new EventRaw[eventList.size()]);
	}

	/**
	 * Reads the free/busy status of the first appointment in the next 20 hours through
	 * getFreeBusyStatus and maps it: Free and Tentative to "Available", Busy to "Busy", anything
	 * else to "Away". For example, a Tentative first appointment yields "Available". With no
	 * appointment, or on any error, the returned Presence is never given a value.
	 */
	@Override
	public Presence getCurrentPresence(String exchangeEmail) throws Exception {
		LOGGER.info("Calling method : getCurrentPresence for email "+exchangeEmail);
		Presence p = new Presence();
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// Calendar.HOUR added this way moves the end 20 hours forward.
		endDate.add(Calendar.HOUR,20);
		try{
			LegacyFreeBusyStatus freeBusyStatus= getFreeBusyStatus(exchangeEmail, startDate, endDate);
			if( freeBusyStatus !=null){
				// Case-insensitive name matching, so the "BUSY" literal below matches the Busy
				// constant.
				if("Free".equalsIgnoreCase(freeBusyStatus.name())){
					p.setPresence("Available");
				}else if("Tentative".equalsIgnoreCase(freeBusyStatus.name())){
					p.setPresence("Available");
				}else if("BUSY".equalsIgnoreCase(freeBusyStatus.name())){
					p.setPresence("Busy");
				}else{
					p.setPresence("Away");
				}
			}
		}catch(Exception e){
			LOGGER.error("Could not get the Status information from excahnge cuase is : "+e.getMessage());
		}
		LOGGER.info(" Returning Calling method : getCurrentPresence for email "+exchangeEmail);
		return p;
	}

	/**
	 * Asks the availability service for detailed free/busy of one attendee over the next 8 hours.
	 * The presence becomes the raw enum name of the first calendar event's status, for example
	 * "Busy", with no mapping. With no events, nothing is set. Exceptions propagate.
	 */
	public Presence getCurrentPresence1(final String exchangeEmail) throws Exception {

		// Each call to iterator() builds a fresh one-element list, so the request can iterate the
		// attendees more than once.
		Iterable<AttendeeInfo> attendees = new Iterable<AttendeeInfo>() {
			public Iterator<AttendeeInfo> iterator() {
				List<AttendeeInfo> aiList = new ArrayList<AttendeeInfo>();
				aiList.add(new AttendeeInfo(exchangeEmail));
				return aiList.iterator();
			}
		};

		Calendar endTime = Calendar.getInstance();
		endTime.add(Calendar.HOUR, 8);
		TimeWindow timeWindow = new TimeWindow(new Date(), new Date(
				endTime.getTimeInMillis()));

		AvailabilityOptions availabilityOptions = new AvailabilityOptions();
		availabilityOptions.setRequestedFreeBusyView(FreeBusyViewType.Detailed);

		GetUserAvailabilityResults results = getService(
				exchangeEmail).getUserAvailability(attendees,
						timeWindow, AvailabilityData.FreeBusy, availabilityOptions);

		Presence p = new Presence();
		if (results != null) {
			if (results.getAttendeesAvailability().getCount() > 0) {
				AttendeeAvailability av = results.getAttendeesAvailability()
						.getResponseAtIndex(0);
				if (av.getCalendarEvents().size() > 0) {
					p.setPresence(av.getCalendarEvents().iterator().next()
							.getFreeBusyStatus().name());
					LOGGER.info(av.getCalendarEvents().iterator().next()
							.getFreeBusyStatus());
				}
			}
		}

		return p;
	}

	/*
	 * This method return the free appointment timings of the exchange server.
	 */
	@Override
	public LinkedList<TimeInterval> getFreeAppointmentIntervalByDate(
			String exchangeEmail, Date dt, int searchOffsetHours,
			int requestedMeetingInterval) throws Exception {
		// Asks the availability service for meeting suggestions for this one attendee and turns
		// each suggested start into an interval of requestedMeetingInterval minutes. The list
		// comes back sorted, or null when nothing was suggested.
		Iterable<AttendeeInfo> attendees = new Iterable<AttendeeInfo>() {
			public Iterator<AttendeeInfo> iterator() {
				List<AttendeeInfo> aiList = new ArrayList<AttendeeInfo>();
				aiList.add(new AttendeeInfo(exchangeEmail));
				return aiList.iterator();
			}
		};

		Calendar strtTime = Calendar.getInstance();
		strtTime.setTimeInMillis(dt.getTime());

		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(strtTime.getTimeInMillis());
		// The window spans searchOffsetHours times 6 hours. For example, 4 gives a 24-hour window
		// starting at dt.
		endTime.add(Calendar.HOUR, searchOffsetHours * 6);

		LOGGER.info("Time Argument Passed for the getFreeAppointmentIntervalByDate :"
				+ dt);
		LOGGER.info("Start Time :" + strtTime + " End Time : " + endTime);
		LinkedList<TimeInterval> intrvlList = null;
		try {
			TimeWindow timeWindow = new TimeWindow(strtTime.getTime(),
					endTime.getTime());
			// Set the availability options.
			AvailabilityOptions availabilityOptions = new AvailabilityOptions();
			// The same value is later added as minutes to each suggested start, so callers pass it
			// in minutes.
			availabilityOptions.setMeetingDuration(requestedMeetingInterval);
			availabilityOptions
			.setRequestedFreeBusyView(FreeBusyViewType.DetailedMerged);
			// Allows up to 48 suggestions for each day in the window.
			availabilityOptions.setMaximumSuggestionsPerDay(48);

			GetUserAvailabilityResults results = getService(
					exchangeEmail).getUserAvailability(attendees, timeWindow,
							AvailabilityData.FreeBusyAndSuggestions, availabilityOptions);
			// intrvlList is created lazily, so null results, empty suggestions or suggestions
			// without time entries all lead to a null return, not an empty list.
			if (results != null && results.getSuggestions().size() > 0) {
				if (results.getSuggestions().size() > 0) {
					for (Suggestion s : results.getSuggestions()) {
						if (s.getTimeSuggestions().size() > 0) {
							if (intrvlList == null) {
								intrvlList = new LinkedList<TimeInterval>();
							}
							// Each suggested start S becomes [S, S + requestedMeetingInterval
							// minutes]. For example, 09:00 with 30 gives 09:00 to 09:30.
							for (TimeSuggestion ts : s.getTimeSuggestions()) {
								Calendar tstrtTime = Calendar.getInstance();
								tstrtTime.setTimeInMillis(ts.getMeetingTime()
										.getTime());

								Calendar tendTime = Calendar.getInstance();
								tendTime.setTimeInMillis(ts.getMeetingTime()
										.getTime());
								tendTime.add(Calendar.MINUTE,
										requestedMeetingInterval);
								TimeInterval t = new TimeInterval(
										tstrtTime.getTime(), tendTime.getTime());
								intrvlList.add(t);
							}
						}
					}
				}
			}
			if (intrvlList != null) {
				// Ordering comes from TimeInterval's own natural ordering; the loop after it only
				// logs each interval.
				Collections.sort(intrvlList);
				java.util.Iterator<TimeInterval> itr = intrvlList.iterator();
				int count = 0;
				while (itr.hasNext()) {
					TimeInterval t1 = itr.next();
					count++;
					LOGGER.info("Interval : " + count + " : Start Time "
							+ t1.getStart() + " : End Time " + t1.getEnd());
				}
			}
		} catch (ServiceXmlDeserializationException e1) {
			// Only these two exception types are caught; on them the method returns what had been
			// collected, usually null. Any other exception propagates.
			LOGGER.warn(" XML Parsing error coming from EWS JAVA API.. "
					+ e1.getMessage());
		} catch (ServiceRequestException e1) {
			LOGGER.warn(" ServiceRequestException  " + e1.getMessage());
		}
		return intrvlList;
	}

	/**
	 * Returns true only when both ends fall on a weekday, the start hour is 8 to 17 and the end
	 * hour is 8 to 18, in the JVM default time zone. For example, 17:30 to 18:45 passes, because
	 * the end hour is 18. The days in between are not checked, so Friday 17:00 to Monday 09:00
	 * also passes.
	 */
	public boolean checkWorkingHours(TimeInterval interval) {
		boolean startWorkingHours = false;
		boolean endWorkingHours = false;
		boolean startworkingDays = false;
		boolean endWorkingDays = false;
		Calendar strtTime = Calendar.getInstance();
		strtTime.setTimeInMillis(interval.getStart().getTime());

		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(interval.getEnd().getTime());

		int strtTimeHours = strtTime.get(Calendar.HOUR_OF_DAY);
		int endTimeHours = endTime.get(Calendar.HOUR_OF_DAY);

		if ((strtTimeHours >= 8 && strtTimeHours < 18)
				&& (endTimeHours >= 8 && endTimeHours <= 18)) {
			startWorkingHours = true;
			endWorkingHours = true;
		}

		int startTimeWorkingDay = strtTime.get(Calendar.DAY_OF_WEEK);
		int endTimeWorkingDay = endTime.get(Calendar.DAY_OF_WEEK);
		if (startTimeWorkingDay != Calendar.SATURDAY
				&& startTimeWorkingDay != Calendar.SUNDAY
				&& endTimeWorkingDay != Calendar.SATURDAY
				&& endTimeWorkingDay != Calendar.SUNDAY) {
			startworkingDays = true;
			endWorkingDays = true;
		}

		boolean result = false;

		if (startWorkingHours && endWorkingHours && startworkingDays
				&& endWorkingDays) {
			result = true;
		}
		return result;
	}

	/**
	 * Makes no server call and always reports an update, stamped with the current local time.
	 */
	@Override
	public UpdateInfo pollAppointmentUpdates(String userEmail, String subscriptionID)
			throws Exception {
		UpdateInfo ui = new UpdateInfo();
		ui.setServerTime(new Date());
		ui.setHasUpdate(true);
		return ui;
	}
	/**
	 * Makes no server call and always reports success.
	 */
	@Override
	public boolean renewAppointmentSubscription(String userEmail,
			String subscriptionID) throws Exception {
		return true;
	}
	/**
	 * Creates no subscription; returns a fixed marker string in place of an id.
	 */
	@Override
	public String subscribeAppointmentUpdate(String userEmail,
			String subscriptionLifeTime) throws Exception {
		return "NOT REQUIRED FOR EWS";
	}

	/**
	 * Searches up to five appointments in the window, after converting both times with
	 * EWSUtils.getTimeInUTCFormatDate. Returns the legacy status of the first one found, or null
	 * when none is found. Service exceptions propagate.
	 */
	public LegacyFreeBusyStatus getFreeBusyStatus(String exchangeEmail, Calendar startTime, Calendar endTime)  throws Exception {
		LOGGER.info(" Start Method Call to getFreeBusyStatus for user email "+exchangeEmail);
		Mailbox mailBox = new Mailbox(exchangeEmail);
		Date strtDate=EWSUtils.getTimeInUTCFormatDate(startTime);
		Date endDate=EWSUtils.getTimeInUTCFormatDate(endTime);
		LOGGER.info("Start Time for Appointment: "+strtDate + " End Date : "+endDate);
		CalendarView view = new CalendarView(strtDate, endDate);
		view.setMaxItemsReturned(5);
		FindItemsResults<Appointment> findResults = getService(exchangeEmail).findAppointments(
				new FolderId(WellKnownFolderName.Calendar, mailBox), view);
		LegacyFreeBusyStatus busyStatus=null;
		if(findResults != null)
			if(findResults.getTotalCount() > 0) {
				// Only the first appointment in the window decides the status.
				Iterator iterator = findResults.getItems().iterator();
				if (iterator.hasNext()) {
				Appointment appt = (Appointment) iterator.next();
				Appointment.bind(getService(exchangeEmail), appt.getId());
				busyStatus= appt.getLegacyFreeBusyStatus();
			}
		}
		LOGGER.info(" End Method Call to getFreeBusyStatus for user email "+exchangeEmail);
		return busyStatus;
	}
}
