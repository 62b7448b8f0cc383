/*
 * Static helpers that turn raw WebDAV property values into what the mail, calendar and task
 * objects store: a UTC time into a Calendar, a base64 entry id into upper-case hex, a recipient
 * header into one string per recipient, and a meeting status word into an EventRaw code. They
 * share only the compiled RECIPIENT pattern, so the calls are independent and need no order.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of the values Exchange 2003 returns over WebDAV into the forms the mail, calendar
 * and task objects keep.
 */
public class Utils {

	/**
	 * One recipient of a header list: an optional quoted or plain display name before an address
	 * in angle brackets, or a bare address.
	 */
	private static final Pattern RECIPIENT = Pattern.compile(
			"(?:\"[^\"]*\"\\s*|[^,;<>\"]*?)<[^<>@\\s]+@[^<>\\s]+>|[^\\s,;<>\"]+@[^\\s,;<>\"]+");

	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static.
	 */
	private Utils() {
	}

	/**
	 * Parses an ISO 8601 UTC time as WebDAV returns it (dateTime.tz), with or without
	 * milliseconds: "2012-02-26T06:07:49.432Z" or "2012-02-26T06:07:49Z".
	 */
	public static Calendar getCalendarFromUTCString(String utc) throws ParseException {
		if (utc == null) {
			throw new ParseException("null time", 0);
		}
		String value = utc.trim();
		// The dot decides the pattern. "2012-02-26T06:07:49.432Z" has one at index 19 and gets the
		// .SSS pattern, while "2012-02-26T06:07:49Z" has none. A new format is built on each call,
		// so no SimpleDateFormat state is shared between calls.
		String pattern = value.indexOf('.') > 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Strict parsing rejects an out-of-range field such as month 13 with a ParseException
		// instead of rolling it into the next year.
		format.setLenient(false);
		Calendar result = Calendar.getInstance();
		result.setTime(format.parse(value));
		return result;
	}

	/**
	 * The MAPI entry id (PR_ENTRYID) comes base64-encoded (bin.base64); Outlook shows and takes it
	 * as upper-case hex. A value that is not base64 is returned as it is.
	 */
	public static String getOutLookEntryID(String base64EntryId) {
		if (base64EntryId == null) {
			return null;
		}
		byte[] raw;
		try {
			raw = Base64.getMimeDecoder().decode(base64EntryId.trim());
		} catch (IllegalArgumentException e) {
			return base64EntryId;
		}
		StringBuilder hex = new StringBuilder(raw.length * 2);
		for (byte b : raw) {
			// Masking with 0xff makes each byte unsigned and %02X pads it to two digits. Byte -1
			// gives "FF" and byte 10 gives "0A", so the result is always twice as long as the byte
			// count.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Splits a recipient header ("Bob" <bob@x.com>, carol@x.com) into one entry per recipient,
	 * keeping each entry as written. Null when the text holds no address.
	 */
	public static String[] getEMailAddressMatch(String recipients) {
		if (recipients == null) {
			return null;
		}
		List<String> found = new ArrayList<String>();
		Matcher m = RECIPIENT.matcher(recipients);
		while (m.find()) {
			found.add(m.group().trim());
		}
		// Text with no address gives null rather than an empty array, so callers must test for
		// null.
		return found.isEmpty() ? null : found.toArray(new String[found.size()]);
	}

	/**
	 * Maps urn:schemas:calendar:meetingstatus (TENTATIVE, CONFIRMED, CANCELLED) to the EventRaw
	 * MEETING_STATUS_* codes; any other value is unknown.
	 */
	public static byte getAppointmentStatus(String meetingStatus) {
		// equalsIgnoreCase is false for a null argument, so a missing status falls through to
		// MEETING_STATUS_UNKNOWN; letter case never matters.
		if ("TENTATIVE".equalsIgnoreCase(meetingStatus)) {
			return EventRaw.MEETING_STATUS_TENTATIVE;
		} else if ("CONFIRMED".equalsIgnoreCase(meetingStatus)) {
			return EventRaw.MEETING_STATUS_CONFIRMED;
		} else if ("CANCELLED".equalsIgnoreCase(meetingStatus)) {
			return EventRaw.MEETING_STATUS_CANCELLED;
		}
		return EventRaw.MEETING_STATUS_UNKNOWN;
	}
}
