/*
 * String keys used to name item properties in WebDAV requests and parsed responses. Most are plain
 * field names covering messages, contacts, tasks and calendar entries. The last four carry a
 * namespace prefix (a:, d:, e:) in qualified-name form. Each value is compared character for
 * character, so changing any value changes which key matches.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

public class PropertyName {
	
	public static final String LAST_MODIFY_TIME = "LastModifyTime";

	public static final String CREATEION_DATE = "CreationDate";

	public static final String ENTRY_ID = "EntryID";
	public static final String DAV_ID = "DAVID";
	public static final String IS_READ = "IsRead";
	public static final String IMPORTANCE = "Importance";
	public static final String HAS_ATTACHMENT = "HasAttachment";
	public static final String ACTION = "Action";
	public static final String TO = "To";
	public static final String CC = "Cc";
	public static final String SUBJECT = "Subject";
	public static final String FROM = "From";
	public static final String ACTION_DATE = "ActionDate";
	public static final String OUTLOOKFLAG_STATUS = "OutlookFlagStatus";
	public static final String BODY = "Body";
	public static final String THREAD_ID = "ThreadID";
	public static final String REPLY_TO = "ReplyTo";
	public static final String SENT_DATE = "SentDate";
	public static final String KEYWORDS = "Keywords";
	public static final String ATTACHMENT_FILE_NAME = "AttachmentFileName";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String STATUS = "Status";
	public static final String PERCENT_COMPLETE = "PercentComplete";
	public static final String CONTACT_NAMES = "ContactNames";
	public static final String COMPLETE = "Complete";
	public static final String IS_RECURRING = "IsRecurring";
	public static final String RECURRENCE_ID = "RecurrenceID";
	public static final String UID = "UID";
	public static final String DURATION = "Duration";
	public static final String APPOINTMENT_START_TIME = "AppointmentStartTime";
	public static final String APPOINTMENT_END_TIME = "AppointmentEndTime";
	public static final String ORGANIZER = "Organizer";
	public static final String LOCATION = "Location";
	public static final String ALLDAYEVENT = "AllDayEvent";
	public static final String IN_REPLY_TO = "InReplyTo";
	public static final String MESSAGE_ID = "MessageId";
	public static final String REFERENCES = "References";
	public static final String THREAD_TOPIC = "ThreadTopic";
	public static final String MEETING_STATUS = "MeetingStatus";
	
	
	/**
	 * Unlike the plain names above, this and the constants below include a namespace prefix, so
	 * they only match keys that were written with that same prefix.
	 */
	public static final String URL = "a:href";

	
	/**
	 * The d: local names are opaque and kept verbatim; they are not derived from any other
	 * constant in this class.
	 */
	public static final String FILETYPE = "d:x3703001e";
	public static final String FILESIZE = "d:x0e200003";
	/**
	 * Not interchangeable with ATTACHMENT_FILE_NAME above: that key is the plain name, while this
	 * one is the e:-prefixed form.
	 */
	public static final String FILENAME = "e:attachmentfilename";
}
