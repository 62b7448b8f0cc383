/*
 * Supplies fixed select-list fragments for WebDAV SEARCH queries, each a double-quoted property
 * name followed by AS and a short column alias. Every method is static, takes no input and returns
 * the same literal on each call, so several fragments can be joined with commas into one SELECT
 * clause. The quoted names come from the DAV: namespace, the urn:schemas namespaces, and
 * schemas.microsoft.com MAPI property URIs. The alias after AS is the column name under which that
 * property appears in the query result.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

/**
 * 
 * <p>
 * This class is tokens which are used in SEARCH query
 * 
 */

public class WebDavQueryToken {
	/**
	 * 
	 * <p>
	 * Get Item Id.
	 *
	 * @return String mapi id
	 */
	public  static String  getDavID(){
		// The MAPI property-tag URI is quoted as one token, because it contains colons and
		// slashes. The alias DAVID gives the result column a short name.
		return "\"http://schemas.microsoft.com/mapi/proptag/0x300B0102\" AS DAVID";
	}

	/**
	 * 
	 * <p>
	 * Get the item text body.
	 *
	 * @return String text description
	 */
	public  static String  getBody(){
		return "\"urn:schemas:httpmail:textdescription\" AS Body";
	}

	/**
	 * 
	 * <p>
	 * Get the last modification time.
	 *
	 * @return String DAV Time Modification  
	 */
	public  static String  getLastModificationTime(){
		// DAV: properties such as getlastmodified, displayname and creationdate are generic WebDAV
		// resource properties, not mail-specific ones.
		return "\"DAV:getlastmodified\" AS LastModifyTime";
	}
	
	/**
	 * 
	 * <p>
	 * Get the subject.
	 *
	 * @return String DAV Subject  
	 */
	public  static String  getSubject(){
		return "\"urn:schemas:httpmail:subject\" AS Subject";
	}
	
	/**
	 * 
	 * <p>
	 * Get the display name.
	 *
	 * @return String DAV Display Name  
	 */
	public static String getDisplayName(){
		return "\"DAV:displayname\" AS DisplayName";	
	}
	
	/**
	 * Like getDavID, this selects a MAPI property-tag URI. Its alias is EntryID.
	 */
	public static String getEntryID() {
		return "\"http://schemas.microsoft.com/mapi/proptag/xfff0102\" AS EntryID";
	}

	public static String getCreationDate() {
		return "\"DAV:creationdate\" AS CreationDate";
	}

	public static String getRead() {
		return "\"urn:schemas:httpmail:read\" AS IsRead";
	}

	public static String getImportance() {
		return "\"urn:schemas:httpmail:importance\" AS Importance";
	}

	public static String getHasAttachment() {
		return "\"urn:schemas:httpmail:hasattachment\" AS HasAttachment";
	}
	
	/**
	 * ActionDate and Action both select MAPI property-tag URIs. They are kept as separate columns
	 * so that each can be read on its own.
	 */
	public static String getActionDate() {
		return "\"http://schemas.microsoft.com/mapi/proptag/x10820040\" AS ActionDate";
	}
	
	public static String getAction() {
		return "\"http://schemas.microsoft.com/mapi/proptag/x10800003\" AS Action";
	}
	
	/**
	 * To, Cc, From and ReplyTo all come from the urn:schemas:httpmail namespace. Each alias
	 * matches the header name apart from case and hyphens.
	 */
	public static String getTo() {
		return "\"urn:schemas:httpmail:to\" AS To";
	}

	public static String getCc() {
		return "\"urn:schemas:httpmail:cc\" AS Cc";
	}

	public static String getOutLookFlagStatus() {
		return "\"http://schemas.microsoft.com/mapi/proptag/x10900003\" AS OutlookFlagStatus";
	}

	public static String getFrom() {
		return "\"urn:schemas:httpmail:from\" AS From";
	}
	
	/**
	 * The three task fragments share the same MAPI id namespace and differ only in the trailing
	 * id. Their aliases are Status, PercentComplete and Complete.
	 */
	public static String getTaskStatus() {
		return "\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8101\" AS Status";
	}
	
	public static String getTaskPercentComplete() {
		return "\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x8102\" AS PercentComplete";
	}
	
	public static String getComplete() {
		return "\"http://schemas.microsoft.com/mapi/id/{00062003-0000-0000-C000-000000000046}/0x811c\" AS Complete";
	}
	
	/**
	 * Selects a MAPI named property in a different id namespace from the task fragments. Its alias
	 * is IsRecurring.
	 */
	public static String getIsRecurring() {
		return "\"http://schemas.microsoft.com/mapi/id/{00062002-0000-0000-C000-000000000046}/0x8223\"  AS IsRecurring";
	}
	
	/**
	 * RecurrenceID, UID, Duration, the start and end times, Location, AllDayEvent and
	 * MeetingStatus come from urn:schemas:calendar. Organizer is the exception and comes from a
	 * MAPI id URI.
	 */
	public static String getRecurrenceID() {
		return "\"urn:schemas:calendar:recurrenceid\" AS RecurrenceID";
	}
	
	public static String getAppointmentUID() {
		return "\"urn:schemas:calendar:uid\" AS UID";
	}
	
	public static String getDuration() {
		return "\"urn:schemas:calendar:duration\" AS Duration";
	}
	
	public static String getAppointmentStartTime() {
		return "\"urn:schemas:calendar:dtstart\" AS AppointmentStartTime";
	}

	public static String getAppointmentEndTime() {
		return "\"urn:schemas:calendar:dtend\" AS AppointmentEndTime";
	}
	
	public static String getOrganizer() {
		return "\"http://schemas.microsoft.com/mapi/id/{00062002-0000-0000-C000-000000000046}/0x822E\" AS Organizer";
	}

	public static String getLocation() {
		return "\"urn:schemas:calendar:location\" AS Location";
	}
	
	public static String getAllDayEvent() {
		return "\"urn:schemas:calendar:alldayevent\" AS AllDayEvent";
	}
	
	/**
	 * ThreadID, InReplyTo, MessageId, ThreadTopic, References and Keywords come from
	 * urn:schemas:mailheader, so they reflect raw message header values.
	 */
	public static String getThreadId() {
		return "\"urn:schemas:mailheader:thread-index\" AS ThreadID";	
	}
	
	public static String getReplyTo() {
		return "\"urn:schemas:httpmail:reply-to\" AS ReplyTo";
	}
	
	
	/**
	 * SentDate is aliased from httpmail:date and is a different property from DAV:creationdate and
	 * DAV:getlastmodified.
	 */
	public static String getSentDate(){
		return "\"urn:schemas:httpmail:date\" AS SentDate" ;
	}
	
	
	public static String getKeywords(){
		return "\"urn:schemas:mailheader:keywords\" AS Keywords" ;
	}
	
	
	public static String getAttachmentFileName(){
		return "\"urn:schemas:httpmail:attachmentfilename\" AS AttachmentFileName" ;
	}
	
	public static String getMeetingStatus() {
		return "\"urn:schemas:calendar:meetingstatus\" AS MeetingStatus";
	}


	public static String getInReplyTo() {
		return "\"urn:schemas:mailheader:in-reply-to\" AS InReplyTo" ;
	}


	public static String getMessageID() {
		return "\"urn:schemas:mailheader:message-id\" AS MessageId";
	}


	public static String getThreadTopic() {
		return "\"urn:schemas:mailheader:thread-topic\" AS ThreadTopic";
	}


	/**
	 * The alias References is the plural header name, even though the method name is singular.
	 */
	public static String getReference() {
		return "\"urn:schemas:mailheader:references\" AS References";
	}
}
