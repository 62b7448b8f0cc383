package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.mailcalendar.common.Contact;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the bodies of the WebDAV requests sent to Exchange 2003: SEARCH requests in Exchange's
 * SQL dialect (the SELECT lists come from WebDavQueryToken, so the response elements carry the
 * aliases the DOM handlers read), PROPPATCH bodies that create or change items, PROPFIND bodies,
 * and the MIME text of mails put into the drafts folder.
 */
public class HTTPRequestFactory {

	private static final String SEARCH_START = "<?xml version=\"1.0\"?>"
			+ "<a:searchrequest xmlns:a=\"DAV:\"><a:sql>";
	private static final String SEARCH_END = "</a:sql></a:searchrequest>";

	/** The folder named by the request URL, without its subfolders. */
	private static final String FROM_FOLDER = " FROM SCOPE('SHALLOW TRAVERSAL OF \"\"')";

	private static final String PROPPATCH_START = "<?xml version=\"1.0\"?>"
			+ "<a:propertyupdate xmlns:a=\"DAV:\" xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\""
			+ " xmlns:e=\"http://schemas.microsoft.com/exchange/\" xmlns:f=\"urn:schemas:calendar:\""
			+ " xmlns:g=\"urn:schemas:httpmail:\" xmlns:h=\"urn:schemas:mailheader:\""
			+ " xmlns:c=\"urn:schemas:contacts:\" xmlns:t=\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0\">"
			+ "<a:set><a:prop>";
	private static final String PROPPATCH_END = "</a:prop></a:set></a:propertyupdate>";

	private static final String CONTACT_NAMES = "\"http://schemas.microsoft.com/mapi/id/{00062008-0000-0000-C000-000000000046}/0x853a\" AS ContactNames";

	/** Subject prefix of the daily call tasks ("Call <name> at <number>"). */
	private static final String DAILY_CALL_PREFIX = "Call ";

	private HTTPRequestFactory() {
	}

	// ---------------------------------------------------------------- calendar

	/** PROPPATCH that moves an appointment to a new start and end. */
	public static String updateAppointmentRequest(Calendar start, Calendar end) {
		return PROPPATCH_START
				+ dateProp("f:dtstart", start)
				+ dateProp("f:dtend", end)
				+ PROPPATCH_END;
	}

	/** SEARCH for an appointment that keeps the user busy at some time between start and end. */
	public static String getAppointmentForFreeBusyStatus(Calendar start, Calendar end) {
		return search("\"DAV:displayname\"",
				"\"DAV:contentclass\" = 'urn:content-classes:appointment'"
						+ " AND \"urn:schemas:calendar:busystatus\" = 'BUSY'"
						+ " AND \"urn:schemas:calendar:dtstart\" < " + sqlTime(end)
						+ " AND \"urn:schemas:calendar:dtend\" > " + sqlTime(start),
				null);
	}

	/**
	 * PROPPATCH that writes a new appointment into the organizer's calendar. Exchange gives the
	 * item its calendar uid, which createFindUIDRequest reads back.
	 */
	public static String createAppointmentRequest(String[] to, String from, Calendar start, Calendar end,
			String location, String subject, String body) {
		return PROPPATCH_START
				+ prop("a:contentclass", "urn:content-classes:appointment")
				+ prop("e:outlookmessageclass", "IPM.Appointment")
				+ meetingProps(to, from, start, end, location, subject, body)
				+ PROPPATCH_END;
	}

	/** PROPFIND that reads the calendar uid of one item. */
	public static String createFindUIDRequest() {
		return "<?xml version=\"1.0\"?>"
				+ "<a:propfind xmlns:a=\"DAV:\" xmlns:f=\"urn:schemas:calendar:\">"
				+ "<a:prop><f:uid/></a:prop></a:propfind>";
	}

	/**
	 * PROPPATCH that writes the meeting request for an appointment already created, carrying its
	 * uid so the attendees' copies stay linked to it. It is moved to the submission URI to be sent.
	 */
	public static String createMeetingRequestWithUID(String[] to, String from, Calendar start, Calendar end,
			String location, String subject, String body, String uid) {
		return PROPPATCH_START
				+ prop("a:contentclass", "urn:content-classes:calendarmessage")
				+ prop("e:outlookmessageclass", "IPM.Schedule.Meeting.Request")
				+ prop("f:uid", uid)
				+ meetingProps(to, from, start, end, location, subject, body)
				+ PROPPATCH_END;
	}

	/** SEARCH for the start and end of the appointments on the day of the given time, in order. */
	public static String getAllAppointmentsTimeRequest(Calendar day) {
		Calendar dayStart = (Calendar) day.clone();
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		Calendar dayEnd = (Calendar) dayStart.clone();
		dayEnd.add(Calendar.DATE, 1);
		return search("\"DAV:displayname\", \"urn:schemas:calendar:dtstart\", \"urn:schemas:calendar:dtend\"",
				appointmentsOnly()
						+ " AND \"urn:schemas:calendar:dtend\" > " + sqlTime(dayStart)
						+ " AND \"urn:schemas:calendar:dtstart\" < " + sqlTime(dayEnd),
				"\"urn:schemas:calendar:dtstart\" ASC");
	}

	/** SEARCH for the appointments with the given calendar uid. */
	public static String getAppointmentsByUID(String uid) {
		return search(appointmentColumns(),
				appointmentsOnly() + " AND \"urn:schemas:calendar:uid\" = " + sqlString(uid), null);
	}

	/** SEARCH for the appointments starting between now and the given end. */
	public static String getAppointmentsInInterval(Calendar end) {
		return search(appointmentColumns(),
				appointmentsOnly()
						+ " AND \"urn:schemas:calendar:dtstart\" >= " + sqlTime(Calendar.getInstance())
						+ " AND \"urn:schemas:calendar:dtstart\" <= " + sqlTime(end),
				"\"urn:schemas:calendar:dtstart\" ASC");
	}

	/** SEARCH for the appointments created after the given time. */
	public static String getAppointmentsByCreationTime(Calendar startTime) {
		return search(appointmentColumns(),
				appointmentsOnly() + " AND \"DAV:creationdate\" > " + sqlTime(startTime), null);
	}

	/** SEARCH for the appointments changed after the start and, when given, before the end. */
	public static String getAppointmentsByLastModifyTime(Calendar startTime, Calendar endTime) {
		String where = appointmentsOnly() + " AND \"DAV:getlastmodified\" > " + sqlTime(startTime);
		if (endTime != null) {
			where += " AND \"DAV:getlastmodified\" <= " + sqlTime(endTime);
		}
		return search(appointmentColumns(), where, null);
	}

	/**
	 * Path (under the public folders) of the Outlook Web Access free/busy query for one user: the
	 * window from start to end in slots of the given minutes.
	 */
	public static String getFreeBusyStatusRequestURI(String user, Calendar start, Calendar end, int interval) {
		return "public/?cmd=freebusy&start=" + isoTime(start) + "&end=" + isoTime(end)
				+ "&interval=" + interval + "&u=SMTP:" + user;
	}

	/** SEARCH for the display name (the item's name in the folder) of the meeting with a uid. */
	public static String getSearchMeetingWithUIDRequest(String uid) {
		return search("\"DAV:displayname\"",
				appointmentsOnly() + " AND \"urn:schemas:calendar:uid\" = " + sqlString(uid), null);
	}

	/**
	 * SEARCH for the appointments lying inside the window, ordered by start; order "Descending"
	 * (any case) reverses it.
	 */
	public static String getAppointmentByCriteria(Calendar start, Calendar end, String order) {
		String where = appointmentsOnly();
		if (start != null) {
			where += " AND \"urn:schemas:calendar:dtstart\" >= " + sqlTime(start);
		}
		if (end != null) {
			where += " AND \"urn:schemas:calendar:dtend\" <= " + sqlTime(end);
		}
		String direction = "Descending".equalsIgnoreCase(order) ? "DESC" : "ASC";
		return search(appointmentColumns(), where, "\"urn:schemas:calendar:dtstart\" " + direction);
	}

	// ---------------------------------------------------------------- mail

	/** SEARCH for the unread mails, changed inside the window when both ends are given. */
	public static String getAllUnreadMailId(Calendar startTime, Calendar endTime) {
		String where = mailsOnly() + " AND \"urn:schemas:httpmail:read\" = false";
		if (startTime != null && endTime != null) {
			where += " AND \"DAV:getlastmodified\" >= " + sqlTime(startTime)
					+ " AND \"DAV:getlastmodified\" <= " + sqlTime(endTime);
		}
		return search(mailColumns(), where, null);
	}

	/** SEARCH for the mails created at or after the given time (all mails when it is null). */
	public static String getAllEmailRequestByCreationTime(Calendar startTime) {
		String where = mailsOnly();
		if (startTime != null) {
			where += " AND \"DAV:creationdate\" >= " + sqlTime(startTime);
		}
		return search(mailColumns(), where, null);
	}

	/** SEARCH for the mails changed at or after the start and, when given, up to the end. */
	public static String getAllEmailRequestByModificationTime(Calendar startTime, Calendar endTime) {
		String where = mailsOnly();
		if (startTime != null) {
			where += " AND \"DAV:getlastmodified\" >= " + sqlTime(startTime);
		}
		if (endTime != null) {
			where += " AND \"DAV:getlastmodified\" <= " + sqlTime(endTime);
		}
		return search(mailColumns(), where, null);
	}

	/**
	 * MIME text of a new plain-text mail. to is the recipient list as the caller joined it, each
	 * address followed by ';'.
	 */
	public static String createSendEmailRequest(String to, String from, String subject, String body) {
		return mimeMessage(to, from, subject, body, null, null);
	}

	/** SEARCH for the mail with the given search key (DAVID, base64). */
	public static String getEmailByDavID(String davID) {
		return search(mailColumns(),
				"\"http://schemas.microsoft.com/mapi/proptag/0x300B0102\" = CAST(" + sqlQuoted(davID)
						+ " AS 'bin.base64')",
				null);
	}

	/**
	 * SEARCH for mails by header criteria. The sender is matched against From, or, with
	 * senderInTo set, searched for in the To header; the receiver is searched for in the To
	 * header; from and till bound the received time. useImportance puts important mails first.
	 */
	public static String getMailsByCriteria(String sender, String receiver, Calendar from, Calendar till,
			boolean useImportance, boolean senderInTo) {
		String where = mailsOnly();
		if (sender != null) {
			if (!senderInTo) {
				where += " AND \"urn:schemas:httpmail:from\" = " + sqlString(sender);
			} else {
				where += " AND \"urn:schemas:httpmail:to\" LIKE " + sqlString("%" + sender + "%");
			}
		}
		if (receiver != null) {
			where += " AND \"urn:schemas:httpmail:to\" LIKE " + sqlString("%" + receiver + "%");
		}
		if (from != null) {
			where += " AND \"urn:schemas:httpmail:datereceived\" >= " + sqlTime(from);
		}
		if (till != null) {
			where += " AND \"urn:schemas:httpmail:datereceived\" <= " + sqlTime(till);
		}
		return search(mailColumns(), where, useImportance ? "\"urn:schemas:httpmail:importance\" DESC" : null);
	}

	/** MIME text of a reply: the In-Reply-To and References headers tie it to its thread. */
	public static String createReplyEmailRequest(String to, String from, String subject, String body,
			String inReplyTo, String references) {
		return mimeMessage(to, from, subject, body, inReplyTo, references);
	}

	/** Sets urn:schemas:httpmail:read of the listed mails (their URLs) to the given value. */
	public static String markMessagesRead(String[] urls, boolean read) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>");
		sb.append("<a:propertyupdate xmlns:a=\"DAV:\" xmlns:g=\"urn:schemas:httpmail:\"")
				.append(" xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\"><a:target>");
		for (String url : urls) {
			sb.append("<a:href>").append(escape(url)).append("</a:href>");
		}
		sb.append("</a:target><a:set><a:prop>")
				.append("<g:read b:dt=\"boolean\">").append(read ? "1" : "0").append("</g:read>")
				.append(PROPPATCH_END);
		return sb.toString();
	}

	// ---------------------------------------------------------------- contacts

	/** PROPPATCH that writes a new contact. */
	public static String addContactsRequest(Contact contact) {
		StringBuilder sb = new StringBuilder(PROPPATCH_START);
		sb.append(prop("a:contentclass", "urn:content-classes:person"));
		sb.append(prop("e:outlookmessageclass", "IPM.Contact"));
		sb.append(prop("c:givenName", contact.getFirstName()));
		sb.append(prop("c:sn", contact.getLastName()));
		// "Last, First" is the form GetContactSAXHandler splits back into the two names.
		if (contact.getFirstName() != null || contact.getLastName() != null) {
			sb.append(prop("c:cn", nullToEmpty(contact.getLastName()) + ", " + nullToEmpty(contact.getFirstName())));
		}
		sb.append(prop("c:email1", contact.getEmailAddress()));
		sb.append(prop("c:telephoneNumber", contact.getBizPhone()));
		sb.append(prop("c:homePhone", contact.getHomePhone()));
		sb.append(prop("c:mobile", contact.getMobilePhone()));
		sb.append(prop("c:o", contact.getCompanyName()));
		sb.append(prop("c:namesuffix", contact.getSuffix()));
		sb.append(prop("c:mailingstreet", contact.getAddress()));
		sb.append(PROPPATCH_END);
		return sb.toString();
	}

	/** SEARCH for all the contacts of the folder. */
	public static String getContactsRequest() {
		return search(contactColumns(), contactsOnly(), null);
	}

	/** SEARCH for the contacts changed at or after the start and, when given, up to the end. */
	public static String getContactsRequestByDate(Calendar startTime, Calendar endTime) {
		String where = contactsOnly();
		if (startTime != null) {
			where += " AND \"DAV:getlastmodified\" >= " + sqlTime(startTime);
		}
		if (endTime != null) {
			where += " AND \"DAV:getlastmodified\" <= " + sqlTime(endTime);
		}
		return search(contactColumns(), where, null);
	}

	/** SEARCH for the contacts that have a mail address, the ones another user's can match. */
	public static String getContactsByCriteria() {
		return search(contactColumns(), contactsOnly() + " AND \"urn:schemas:contacts:email1\" <> ''", null);
	}

	// ---------------------------------------------------------------- tasks

	/**
	 * SEARCH for the open daily call tasks ("Call <name> at <number>") and the ones closed since
	 * the start of the given day.
	 */
	public static String getDailyCallTasksRequest(Calendar now) {
		Calendar dayStart = (Calendar) now.clone();
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		String select = WebDavQueryToken.getDisplayName() + ", " + WebDavQueryToken.getSubject() + ", "
				+ WebDavQueryToken.getLastModificationTime() + ", " + WebDavQueryToken.getBody() + ", "
				+ WebDavQueryToken.getTaskStatus() + ", " + WebDavQueryToken.getTaskPercentComplete() + ", "
				+ CONTACT_NAMES + ", " + WebDavQueryToken.getEntryID() + ", " + WebDavQueryToken.getComplete();
		String complete = "\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x811c\"";
		return search(select,
				"\"DAV:contentclass\" = 'urn:content-classes:task'"
						+ " AND \"urn:schemas:httpmail:subject\" LIKE " + sqlString(DAILY_CALL_PREFIX + "%")
						+ " AND (" + complete + " = false OR \"DAV:getlastmodified\" >= " + sqlTime(dayStart) + ")",
				null);
	}

	/**
	 * PROPPATCH that marks a task complete: status complete (2), 100 percent, complete flag. The
	 * task namespace ends in "/0", so t:x8101 names the property .../0x8101 with a valid XML name.
	 */
	public static String markDailyCallTaskCompleteRequest() {
		return PROPPATCH_START
				+ "<t:x8101 b:dt=\"int\">2</t:x8101>"
				+ "<t:x8102 b:dt=\"float\">1</t:x8102>"
				+ "<t:x811c b:dt=\"boolean\">1</t:x811c>"
				+ PROPPATCH_END;
	}

	// ---------------------------------------------------------------- helpers

	private static String search(String select, String where, String orderBy) {
		StringBuilder sql = new StringBuilder("SELECT ").append(select).append(FROM_FOLDER);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return SEARCH_START + escape(sql.toString()) + SEARCH_END;
	}

	private static String appointmentsOnly() {
		return "\"DAV:contentclass\" = 'urn:content-classes:appointment'";
	}

	private static String mailsOnly() {
		return "\"DAV:ishidden\" = false AND \"DAV:isfolder\" = false";
	}

	private static String contactsOnly() {
		return "\"DAV:contentclass\" = 'urn:content-classes:person'";
	}

	/** The columns GetAppointmentHandler reads; the item's URL comes with every response. */
	private static String appointmentColumns() {
		return WebDavQueryToken.getImportance() + ", " + WebDavQueryToken.getLastModificationTime() + ", "
				+ WebDavQueryToken.getDisplayName() + ", " + WebDavQueryToken.getSubject() + ", "
				+ WebDavQueryToken.getAllDayEvent() + ", " + WebDavQueryToken.getTo() + ", "
				+ WebDavQueryToken.getIsRecurring() + ", " + WebDavQueryToken.getRecurrenceID() + ", "
				+ WebDavQueryToken.getEntryID() + ", " + WebDavQueryToken.getAppointmentUID() + ", "
				+ WebDavQueryToken.getDuration() + ", " + WebDavQueryToken.getBody() + ", "
				+ WebDavQueryToken.getAppointmentStartTime() + ", " + WebDavQueryToken.getHasAttachment() + ", "
				+ WebDavQueryToken.getAppointmentEndTime() + ", " + WebDavQueryToken.getFrom() + ", "
				+ WebDavQueryToken.getLocation() + ", " + WebDavQueryToken.getCreationDate() + ", "
				+ WebDavQueryToken.getMeetingStatus() + ", " + WebDavQueryToken.getCc();
	}

	/** The columns GetMailHandler reads. */
	private static String mailColumns() {
		return WebDavQueryToken.getDavID() + ", " + WebDavQueryToken.getLastModificationTime() + ", "
				+ WebDavQueryToken.getCreationDate() + ", " + WebDavQueryToken.getEntryID() + ", "
				+ WebDavQueryToken.getRead() + ", " + WebDavQueryToken.getImportance() + ", "
				+ WebDavQueryToken.getHasAttachment() + ", " + WebDavQueryToken.getAction() + ", "
				+ WebDavQueryToken.getActionDate() + ", " + WebDavQueryToken.getTo() + ", "
				+ WebDavQueryToken.getCc() + ", " + WebDavQueryToken.getSubject() + ", "
				+ WebDavQueryToken.getFrom() + ", " + WebDavQueryToken.getBody() + ", "
				+ WebDavQueryToken.getOutLookFlagStatus() + ", " + WebDavQueryToken.getThreadId() + ", "
				+ WebDavQueryToken.getReplyTo() + ", " + WebDavQueryToken.getSentDate() + ", "
				+ WebDavQueryToken.getKeywords() + ", " + WebDavQueryToken.getInReplyTo() + ", "
				+ WebDavQueryToken.getMessageID() + ", " + WebDavQueryToken.getReference() + ", "
				+ WebDavQueryToken.getThreadTopic();
	}

	/** The contact properties GetContactSAXHandler reads, by their own names. */
	private static String contactColumns() {
		return "\"urn:schemas:contacts:cn\", \"urn:schemas:contacts:email1\", \"urn:schemas:contacts:telephoneNumber\","
				+ " \"urn:schemas:contacts:homePhone\", \"urn:schemas:contacts:mobile\", \"urn:schemas:contacts:o\","
				+ " \"urn:schemas:contacts:namesuffix\"";
	}

	private static String meetingProps(String[] to, String from, Calendar start, Calendar end,
			String location, String subject, String body) {
		return prop("g:subject", subject)
				+ prop("g:textdescription", body)
				+ prop("f:location", location)
				+ dateProp("f:dtstart", start)
				+ dateProp("f:dtend", end)
				+ prop("f:busystatus", "BUSY")
				+ prop("f:meetingstatus", "TENTATIVE")
				+ prop("f:instancetype", "0")
				+ prop("h:from", from)
				+ prop("h:to", joinAddresses(to));
	}

	private static String joinAddresses(String[] to) {
		if (to == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String t : to) {
			if (t != null) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(t);
			}
		}
		return sb.toString();
	}

	private static String mimeMessage(String to, String from, String subject, String body,
			String inReplyTo, String references) {
		StringBuilder sb = new StringBuilder();
		sb.append("From: ").append(from).append("\r\n");
		sb.append("To: ").append(to).append("\r\n");
		sb.append("Subject: ").append(subject == null ? "" : subject).append("\r\n");
		sb.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()))
				.append("\r\n");
		if (inReplyTo != null) {
			sb.append("In-Reply-To: ").append(inReplyTo).append("\r\n");
		}
		if (references != null) {
			sb.append("References: ").append(references).append("\r\n");
		}
		sb.append("MIME-Version: 1.0\r\n");
		sb.append("Content-Type: text/plain; charset=\"utf-8\"\r\n");
		sb.append("\r\n");
		sb.append(body == null ? "" : body);
		return sb.toString();
	}

	private static String prop(String name, String value) {
		if (value == null) {
			return "";
		}
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String dateProp(String name, Calendar time) {
		if (time == null) {
			return "";
		}
		return "<" + name + " b:dt=\"dateTime.tz\">" + isoTime(time) + "</" + name + ">";
	}

	/** UTC time as Exchange writes it: 2012-02-26T06:07:49.432Z. */
	private static String isoTime(Calendar time) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso.format(time.getTime());
	}

	private static String sqlTime(Calendar time) {
		return "CAST(\"" + isoTime(time) + "\" AS 'dateTime.tz')";
	}

	/** A string literal of the SQL dialect; a quote inside is doubled. */
	private static String sqlString(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	private static String sqlQuoted(String value) {
		return "\"" + (value == null ? "" : value.replace("\"", "")) + "\"";
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** XML text escaping of a value placed in a request body. */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
