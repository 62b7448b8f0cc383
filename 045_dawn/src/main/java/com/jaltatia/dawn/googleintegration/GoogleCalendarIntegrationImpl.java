package com.jaltatia.dawn.googleintegration;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.GoogleCalendarEvent;
import com.jaltatia.dawn.mailcalendar.common.Presence;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarBase;
import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarProperties;
import com.google.gdata.client.calendar.CalendarQuery;
import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.BaseEntry;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Person;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.calendar.CalendarEventEntry;
import com.google.gdata.data.calendar.CalendarEventFeed;
import com.google.gdata.data.calendar.EventWho;
import com.google.gdata.data.extensions.When;
import com.google.gdata.data.extensions.Where;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.google.gdata.util.ServiceForbiddenException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * The Class GoogleCalendarIntegrationImpl. Handles methods to create and manage
 * user's Appointments to the Google calendar interconnected with it.
 */
public class GoogleCalendarIntegrationImpl extends MailCalendarBase implements
		CalendarIntegrationInterface {

	/** The log */
	protected static final Logger LOG = Logger.getLogger("GoogleCalendarIntegration");

	/** The application name. */
	protected static final String APPLICATION_NAME = "GoogleCalendarIntegration";

	/** The service. */
	private CalendarService service = null;

	/** The genfeedurl. */
	private String genfeedurl = null;

	/**
	 * The initializing method of the integration. This method sets the initial
	 * parameters of it and sets the credential values required to connect to
	 * the interconnected Google Calendar.
	 * 
	 */
	public void init() {

		// init must run after setMailCalendarProperties, and the properties must be a
		// GoogleProperties, or the casts below throw ClassCastException.
		this.service = new CalendarService(APPLICATION_NAME);

		/*
		 * Get feed URL, password, username and proxy settings from the
		 * mail calendar properties
		 */

		this.genfeedurl = ((GoogleProperties) getMailCalendarProperties())
				.getFeedurl();

		String password = ((GoogleProperties) getMailCalendarProperties())
				.getPassword();
		String username = ((GoogleProperties) getMailCalendarProperties())
				.getUserName();
		String httpProxyHost = ((GoogleProperties) getMailCalendarProperties())
				.getHttpProxyHost();
		String httpProxyPort = ((GoogleProperties) getMailCalendarProperties())
				.getHttpProxyPort();
		String httpsProxyHost = ((GoogleProperties) getMailCalendarProperties())
				.getHttpsProxyHost();
		String httpsProxyPort = ((GoogleProperties) getMailCalendarProperties())
				.getHttpsProxyPort();

		// These are JVM-wide system properties, so they affect every HTTP(S) connection in the
		// process, not just this service. A proxy is set only when both host and port are
		// non-null.
		if (httpsProxyHost != null && httpsProxyPort != null) {
			System.getProperties().put("https.proxySet", "true");
			System.getProperties().put("https.proxyHost", httpsProxyHost);
			System.getProperties().put("https.proxyPort", httpsProxyPort);
		}

		if (httpProxyHost != null && httpProxyPort != null) {
			System.getProperties().put("http.proxySet", "true");
			System.getProperties().put("http.proxyHost", httpProxyHost);
			System.getProperties().put("http.proxyPort", httpProxyPort);
		}

		// The proxy properties are set first because setUserCredentials sends the login request
		// over the network.
		try {
			this.service.setUserCredentials(username, password);

		} catch (AuthenticationException e) {
			// A failed login is only logged and init returns normally. Later calls then run on a
			// service without valid credentials.
			LOG.error("Something wrong with the Main Credential");
			e.printStackTrace();
		}
	}

	/**
	 * This method will create the appointment in the interconnected
	 * MailCalendar.
	 * 
	 * @param to
	 *            Recipient of the Appointment
	 * @param from
	 *            Sender of the Appointment
	 * @param start
	 *            Starting time of the Appointment
	 * @param end
	 *            Ending time of the Appointment
	 * @param location
	 *            The location of the appointment
	 * @param subject
	 *            The subject of the Appointment
	 * @param body
	 *            The body of the Appointment
	 * @return Id of the created appointment. Returns an empty string if
	 *         creation fails.
	 * @throws InvalidCredentialException
	 */
	@Override
	public String createAppointment(String[] to, String from, Calendar start,
			Calendar end, String location, String subject, String body)
			throws InvalidCredentialException {

		CalendarEventEntry myEntry = null;
		BaseEntry insertedEntry = null;

		// Create the entry
		myEntry = new CalendarEventEntry();

		myEntry.setTitle(new PlainTextConstruct(subject));
		myEntry.setContent(new PlainTextConstruct(body));

		Where w = new Where();
		w.setValueString(location);
		myEntry.addLocation(w);
		
		// Null and empty addresses are skipped. A null array throws NullPointerException.
		for (int i = 0; i < to.length; i++) {
			if (to[i] != null && !"".equals(to[i])) {
				EventWho o = new EventWho();
				o.setEmail(to[i]);
			
				myEntry.addParticipant(o);
			}
		}

		When eventTimes = new When();
		// The instant comes from start.getTime(). The zone only chooses the offset the time is
		// written with, so both ends use the same fixed zone.
		DateTime time = new DateTime(start.getTime(), TimeZone
				.getTimeZone("America/Los_Angeles"));
		eventTimes.setStartTime(time);

		time = new DateTime(end.getTime(), TimeZone
				.getTimeZone("America/Los_Angeles"));
		eventTimes.setEndTime(time);
		myEntry.addTime(eventTimes);

		// Send the request and receive the response:

		try {
			// The post URL is derived from the sender's address. If it cannot be built, the null
			// URL goes to insert.
			insertedEntry = this.service.insert(getPostURL(from), myEntry);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}

		// The edit link's href is the UID used by getAppointmentByUID, DeleteAppointment and
		// UpdateAppointment, which turn it back into a URL. An empty string means the insert
		// failed.
		String result = "";
		if (insertedEntry != null)
			result = insertedEntry.getEditLink().getHref();

		return result;

	}

	/**
	 * This method will fetch all the Appointments which are between
	 * (currDate - minusIntervalInMins) and (currDate + plusIntervalInMins)
	 * for a given user.
	 * 
	 * @param user
	 *            The username to get the Appointmentss for
	 * @param plusIntervalInMins
	 *            Minutes after the current time to fetch the appointments.
	 * @param minusIntervalInMins
	 *            Minutes before the current time to fetch the appointments.
	 * @return List of all the Appointments between the specified interval for
	 *         the given user.
	 * @throws InvalidCredentialException
	 */
	public EventRaw[] getAppointments(String user, int plusIntervalInMins,
			int minusIntervalInMins) throws InvalidCredentialException, IOException, ServiceException {

		// Create some Calendar objects to make our life easier
		Calendar startTime = Calendar.getInstance();
		// The backward offset is negated. For example, plus 30 and minus 15 give a window from
		// now-15 min to now+30 min.
		startTime.add(Calendar.MINUTE, minusIntervalInMins * -1);

		Calendar endTime = Calendar.getInstance();
		endTime.add(Calendar.MINUTE, plusIntervalInMins);

		return getAppointments(user, startTime, endTime);
	}
	
	
	@Override
	public EventRaw[] getAppointmentsByInterval(String user, int intervalInMins) throws Exception {
		// The window runs from now to now+intervalInMins. The two getInstance calls read the clock
		// separately, so "now" can differ by a few milliseconds.
		Calendar endTime = Calendar.getInstance();
		endTime.add(Calendar.MINUTE, intervalInMins);

		return getAppointments(user, Calendar.getInstance(), endTime);
	}

	/**
	 * This method returns the Appointments for a user within the interval
	 * specified
	 * 
	 * @param user
	 *            User for whom the Appointments are to be fetched
	 * @param startTime
	 *            StartTime of interval
	 * @param endTime
	 *            EndTime of interval
	 * @return The list of Appointments for the given user within the Time
	 *         Interval, or null if there are none
	 */
	public EventRaw[] getAppointments(String user, Calendar startTime,
			Calendar endTime) throws InvalidCredentialException, IOException, ServiceException {

		CalendarEventEntry entry = null;

		// Create a query and submit it
		CalendarQuery myQuery = new CalendarQuery(getPostURL(user));
		// Both bounds are sent with the default zone's offset, as described above.
		myQuery.setMinimumStartTime(new DateTime(startTime.getTime(), TimeZone
				.getDefault()));
		myQuery.setMaximumStartTime(new DateTime(endTime.getTime(), TimeZone
				.getDefault()));

		CalendarEventFeed resultFeed = null;
		// This stays null when no entries match, never an empty array. A failed query throws.
		EventRaw[] appointmentArr = null;

		int size = 0;

		try {
			resultFeed = this.service.query(myQuery, CalendarEventFeed.class);
			size = resultFeed.getEntries().size();

			if (size > 0) {
				appointmentArr = new EventRaw[size];

				for (int i = 0; i < resultFeed.getEntries().size(); i++) {

					entry = resultFeed.getEntries().get(i);
					appointmentArr[i] = getAppointmentFromEntry(entry);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (ServiceException e) {
			throw e;
		}

		return appointmentArr;
	}

	/**
	 * Gets the appointment by uid.
	 * 
	 * @param uid
	 *            The UID of the appointment
	 * @return The Appoinment details with the specified UID
	 * @throws InvalidCredentialException
	 * @see com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface#getAppointmentByUID(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public EventRaw getAppointmentByUID(String user, String uid)
			throws InvalidCredentialException {

		CalendarEventEntry entry = null;

		try {
			// uid must be the edit-link URL returned by createAppointment. Any malformed URL or
			// service failure yields null.
			entry = this.service.getEntry(new URL(uid),
					CalendarEventEntry.class);

			if (entry == null)
				return null;
			else
				return getAppointmentFromEntry(entry);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Not supported by this integration; always returns null.
	 * 
	 * @param user
	 *            User for whom the Free interval is wanted
	 * @param currentTime
	 *            Current Time
	 * @param offsetMins
	 *            the offset mins
	 * @param minimumInterval
	 *            Minimum time interval for which user should be free.
	 * @return null
	 * @throws InvalidCredentialException
	 * @see com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface#getFreeAppointmentIntervalByDate(java.lang.String,
	 *      java.util.Date, int, int)
	 */
	@Override
	public LinkedList<TimeInterval> getFreeAppointmentIntervalByDate(
			String user, Date currentTime, int offsetMins, int minimumInterval)
			throws InvalidCredentialException {

		return null;
	}

	/**
	 * Checks the free/busy status of the user for the start and end times
	 * provided.
	 * 
	 * @param user
	 *            User Id of User
	 * @param startTime
	 *            StartTime
	 * @param endTime
	 *            EndTime
	 * @return true if the user has no appointments in the interval (or no
	 *         user is given), else false.
	 * @throws InvalidCredentialException
	 * @see com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface#checkFreeBusyStatus(java.lang.String,
	 *      java.util.Calendar, java.util.Calendar)
	 */
	@Override
	public boolean checkFreeBusyStatus(String user, Calendar startTime,
			Calendar endTime) throws InvalidCredentialException, IOException, ServiceException {

		// A missing user is reported as free without querying.
		if (user == null || "".equals(user))
			return true;

		// Send the request and receive the response:

		EventRaw[] appArr = getAppointments(user, startTime, endTime);

		// A null result (no entries) counts as free. Any entry counts as busy. A failed query throws.
		if (appArr == null)
			return true;
		else
			return false;
	}

	/**
	 * This method deletes the Appointment with the particular uid from the
	 * users calendar.
	 * 
	 * @param uid
	 *            UID of the Appointment that is to deleted
	 * @return true, if deletion is successful, false otherwise.
	 * @throws InvalidCredentialException
	 *             if the deletion is forbidden
	 * @see com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface#DeleteAppointment(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public boolean DeleteAppointment(String user, String uid)
			throws InvalidCredentialException {


		boolean result = false;
		try {
			this.service.delete(new URL(uid));
			result = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			// Only a forbidden response becomes InvalidCredentialException. Other failures return
			// false.
			if (e instanceof ServiceForbiddenException)
				throw new InvalidCredentialException();

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This method updates the time of the Appointment.
	 * 
	 * @param uid
	 *            UID of the Appointment.
	 * @param startTime
	 *            Start Time of the Appointment.
	 * @param endTime
	 *            End Time of the Appointment.
	 * @return UID of the updated Appointment if the updation is successful
	 *         otherwise null.
	 * @throws InvalidCredentialException
	 * @see com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface#UpdateAppointment(java.lang.String,
	 *      java.lang.String, java.util.Calendar, java.util.Calendar)
	 */
	@Override
	public Object UpdateAppointment(String user, String uid, Calendar startTime,
			Calendar endTime) throws InvalidCredentialException {

		URL eventurl = null;

		CalendarEventEntry entry = null;

		CalendarEventEntry updatedEntry = null;
		try {
			eventurl = new URL(uid);
			entry = this.service
					.getEntry(eventurl, CalendarEventEntry.class);
			// Only the first When of the entry is changed. An entry without times throws
			// IndexOutOfBoundsException, which is not caught here.
			When when = entry.getTimes().get(0);
			// Unlike createAppointment, the new times use the default zone.
			DateTime time = new DateTime(startTime.getTime(), TimeZone
					.getDefault());
			when.setStartTime(time);
			time = new DateTime(endTime.getTime(), TimeZone.getDefault());
			when.setEndTime(time);
			updatedEntry = this.service.update(
					eventurl, entry);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}

		if (updatedEntry == null)
			return null;

		// The href is read from the entry the server returned, not copied from uid.
		return updatedEntry.getEditLink().getHref();
	}

	/**
	 * Gets the appointment from Google Calendar Event Entry.
	 * 
	 * @param entry
	 *            The entry
	 * @return The appropriate Appointment Object
	 */
	private GoogleCalendarEvent getAppointmentFromEntry(CalendarEventEntry entry) {
		// This assumes the entry has at least one time, location and author. Each is read with
		// get(0), which throws on an empty list. Only the first of each is used.
		GoogleCalendarEvent app = new GoogleCalendarEvent();

		app.setEventUID(entry.getEditLink().getHref());

		List participants = entry.getParticipants();
		// The array keeps participant order. A participant without an email leaves a null slot.
		String[] listarr = new String[participants.size()];
		int i = 0;
		EventWho who;
		for (Iterator iter = participants.iterator(); iter.hasNext();) {
			who = (EventWho) iter.next();
			listarr[i] = who.getEmail();
			i++;
		}

		app.setRecipientEmailAddresses(listarr);

		List times = entry.getTimes();
		When w = (When) times.get(0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(w.getStartTime().getValue());

		app.setStartTime(cal);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(w.getEndTime().getValue());
		app.setEndTime(cal2);

		app.setSubject(entry.getTitle().getPlainText());
		app.setBody(entry.getPlainTextContent());

		List locations = entry.getLocations();
		app.setLocation(((Where) locations.get(0)).getValueString());

		List authors = entry.getAuthors();
		Person author = (Person) authors.get(0);
		app.setOrganizerEmailAddress(author.getEmail());

		// The recurring flag is only ever set to true here, never cleared.
		if (entry.getRecurrence() != null) {
			app.setRecurring(true);
		}

		return app;
	}

	/**
	 * Gets the postURL according for a user from his email address.
	 * 
	 * @param from
	 *            the from
	 * @return the postURL according for a user
	 */
	private URL getPostURL(String from) {
		URL result = null;
		// This returns null when there is no feed URL, no address, or the result is malformed.
		// Callers pass that null on.
		if (this.genfeedurl != null && from != null)
			try {
				// Every occurrence of "tobe-changed" in the feed URL is replaced with the address.
				result = new URL(this.genfeedurl.replaceAll("tobe-changed",
						from));
			} catch (MalformedURLException e) {
				LOG.error("MalFormedURL!!!!!!!!");
				e.printStackTrace();
			}

		return result;
	}

	/**
	 * Sets the properties of the interconnected MailCalendar.
	 * 
	 * @param properties
	 *            A Class containing the paramters of the interconnected
	 *            MailCalendar
	 */
	@Override
	public void setMailCalendarProperties(MailCalendarProperties properties) {
		super.setMailCalendarProperties(properties);
	}

	/**
	 * These operations throw UnsupportedOperationException in this integration.
	 */
	@Override
	public EventRaw[] getAppointmentsByCreationTime(String exchangeEmail, Calendar startTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail, Calendar startTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail, Calendar startTime, Calendar endTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public Presence getCurrentPresence(String exchangeEmail) throws Exception {
		throw new UnsupportedOperationException(); 
	}

	@Override
	public UpdateInfo pollAppointmentUpdates(String userEmail, String subscriptionID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean renewAppointmentSubscription(String userEmail, String subscriptionID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String subscribeAppointmentUpdate(String userEmail, String subscriptionLifeTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String createAppointmentWithAttachment(String[] to, String from, Calendar start, Calendar end, String location, String subject, String body, String filename, byte[] attachment) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String doesAppointmentExists(String user, String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public EventRaw[] getAppointmentsByCriteria(String exchangeEmail, String exchangeEmail1, Calendar start, Calendar end, boolean chk_attendees, String order) throws Exception {
		throw new UnsupportedOperationException();
	}
}
