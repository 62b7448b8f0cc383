/*
 * Holds one calendar event as a serializable bean on top of MailAppTaskItem. It covers the
 * organizer, location, start and end times, recipients, participants, attachments and
 * recurrence-series data such as the master id, series uid and deleted or modified occurrences.
 * Calendar-specific subclasses such as ExchangeAppointment and GoogleCalendarEvent add their own
 * fields. The byte constants declared here give the codes stored in the status and appointmentType
 * fields. print writes a labelled dump of the main fields to standard output.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * This is the base class for events, different calendar system
 * should override this class by adding properties.  
 *
 */
public class EventRaw extends MailAppTaskItem implements Serializable {
	
	private static final long serialVersionUID = 3618079171625884325L;
	
	protected String organizerName = null;
	protected String organizerEmailAddress = null;
	protected String location = null;
	protected Calendar startTime = null;
	protected Calendar endTime = null;
	protected boolean recurring = false;
	protected String[] recipientNames = null;
	protected String[] recipientEmailAddresses = null;
	protected int conferenceNumber = 0;
	protected String eventUID = null;
	protected String subject = null;
	protected String seriesSubject = null;
	/**
	 * Defaults to 0, which matches none of the MEETING_STATUS constants (they run from 1 to 9), so
	 * an event whose status was never set carries a value outside that range.
	 */
	protected byte status = 0;
	protected String body = null;
	private long organizerPersonID;
	/**
	 * Starts as an empty ArrayList, so getParticipants returns a non-null collection until
	 * setParticipants replaces it, possibly with null.
	 */
	private Collection<EventParticipant> participants = new ArrayList<EventParticipant>();

    protected String[] optionalRecipients = null;
    /**
     * Kept apart from the attachments list; nothing here derives one from the other, so the flag
     * and the list can disagree if only one of them is set.
     */
    private boolean hasAttachment = false;
    /**
     * Unlike participants this starts as null, so callers of getAttachments must handle null.
     */
    private List<AttachmentFile> attachments;
    private String url= null;
    
    protected String recurringMasterId;
    protected String seriesUid;
    /**
     * Defaults to 0, outside the MEETING_TYPE range of 1 to 4, until setAppointmentType is called.
     */
    protected byte appointmentType;
    protected List<DeletedOccurrence> deletedOccurences;
    protected List<Occurrence> modifiedOccurrences;
    private Occurrence firstOccurence;
	
	/**
	 * Writes one labelled line per field to standard output. Start and end times are printed only
	 * when non-null, because Calendar.getTime() would fail on null. Each recipient and optional
	 * recipient gets its own line, and null arrays are skipped. Other null fields print as the
	 * text null through string concatenation.
	 */
	public void print() {
        System.out.println("Appointment_WSI:");
        System.out.println("OrganizerEmailAddress = " + organizerEmailAddress);
        System.out.println("Subject = " + super.subject);
        System.out.println("Location = " + location);
        if (startTime != null) {
        	System.out.println("StartTime = " + startTime.getTime().toString());
        }
        if (endTime != null) {
        	System.out.println("EndTime = " + endTime.getTime().toString());
        }
        System.out.println("IsRecurring = " + recurring);
        System.out.println("eventUID  = "+eventUID);
        System.out.println("attachment contained = "+isHasAttachment());
        if (recipientEmailAddresses != null) {
            for (int i=0; i<recipientEmailAddresses.length; i++) {
            	System.out.println("Recipients = " + recipientEmailAddresses[i]);
            }
        }
        if (this.optionalRecipients != null) {
            for (int i=0; i<optionalRecipients.length; i++) {
            	System.out.println("Optional Recipients = " + optionalRecipients[i]);
            }
        }
	}

	public String getEventUID() {
		return eventUID;
	}

	public void setEventUID(String eventUID) {
		this.eventUID = eventUID;
	}

	public String getOrganizerName() {
		return organizerName;
	}

	public void setOrganizerName(String organizerName) {
		this.organizerName = organizerName;
	}

	public String getOrganizerEmailAddress() {
		return organizerEmailAddress;
	}

	public void setOrganizerEmailAddress(String organizerEmailAddress) {
		this.organizerEmailAddress = organizerEmailAddress;
	}

	public String[] getRecipientNames() {
		return recipientNames;
	}

	public void setRecipientNames(String[] recipientNames) {
		this.recipientNames = recipientNames;
	}

	public String[] getRecipientEmailAddresses() {
		return recipientEmailAddresses;
	}

	/**
	 * Stores the caller's array reference itself, and the getter returns that same reference, so
	 * changes made to the array by either side show up in this object.
	 */
	public void setRecipientEmailAddresses(String[] recipientEmailAddresses) {
		this.recipientEmailAddresses = recipientEmailAddresses;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * Overrides the superclass accessor to read this class's own body field, so code holding the
	 * superclass type sees whatever setBody stored here.
	 */
	@Override
	public String getBody() {
		return body;
	}

	@Override
	public void setBody(String body) {
		this.body = body;
	}
    
    /**
     * Codes meant for the status byte. setStatus accepts any byte without checking it against this
     * range.
     */
    public static final byte MEETING_STATUS_UNKNOWN               = 1;
    public static final byte MEETING_STATUS_NO_RESPONSE_RECEIVED  = 2;
    public static final byte MEETING_STATUS_TENTATIVE             = 3;
    public static final byte MEETING_STATUS_ACCEPTED              = 4;
    public static final byte MEETING_STATUS_CONFIRMED             = 5;
    public static final byte MEETING_STATUS_UPDATED               = 6;
    public static final byte MEETING_STATUS_CANCELLED             = 7;  
    public static final byte MEETING_STATUS_DECLINED              = 8;
    public static final byte MEETING_STATUS_DELETED              = 9;
    
    /**
     * Change-type codes; no field in this class holds one of them.
     */
    public static final byte MEETING_CHANGE_TYPE_CREATE   = 1;
    public static final byte MEETING_CHANGE_TYPE_UPDATE   = 2;
    public static final byte MEETING_CHANGE_TYPE_DELETE   = 3;
    
    /**
     * Codes for the appointmentType byte; setAppointmentType does not validate against them.
     */
    public static final byte MEETING_TYPE_SINGLE           = 1;
    public static final byte MEETING_TYPE_OCCURENCE        = 2;
    public static final byte MEETING_TYPE_EXCEPTION        = 3;
    public static final byte MEETING_TYPE_RECURRING_MASTER = 4;


	public int getConferenceNumber() {
		return conferenceNumber;
	}

	public void setConferenceNumber(int conferenceNumber) {
		this.conferenceNumber = conferenceNumber;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	
	public void setOrganizerPersonID(long organizerPersonID)
	{
		this.organizerPersonID = organizerPersonID;
	}
	
	public long getOrganizerPersonID()
	{
		return this.organizerPersonID;
	}
	
	/**
	 * Replaces the whole collection reference rather than copying it; passing null makes
	 * getParticipants return null.
	 */
	public void setParticipants(Collection<EventParticipant> participants)
	{
		this.participants = participants;
	}
	
	public Collection<EventParticipant> getParticipants()
	{
		return this.participants;
	}

	public String[] getOptionalRecipients() {
		return optionalRecipients;
	}

	public void setOptionalRecipients(String[] optionalRecipients) {
		this.optionalRecipients = optionalRecipients;
	}
	
	 public void setHasAttachment(boolean hasAttachment) {
			this.hasAttachment = hasAttachment;
		}

		public boolean isHasAttachment() {
			return hasAttachment;
		}
		
		public void setAttachments(List<AttachmentFile> attachments) {
			this.attachments = attachments;
		}

		public List<AttachmentFile> getAttachments() {
			return attachments;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public String getSeriesUid() {
			return seriesUid;
		}

		public void setSeriesUid(String seriesUid) {
			this.seriesUid = seriesUid;
		}

		public String getRecurringMasterId() {
			return recurringMasterId;
		}

		public void setRecurringMasterId(String recurringMasterId) {
			this.recurringMasterId = recurringMasterId;
		}

		public byte getAppointmentType() {
			return appointmentType;
		}

		public void setAppointmentType(byte appointmentType) {
			this.appointmentType = appointmentType;
		}

		/**
		 * Both occurrence lists start as null and are returned by reference, so a caller may get
		 * null or a list it can change directly.
		 */
		public List<DeletedOccurrence> getDeletedOccurences() {
			return deletedOccurences;
		}

		public void setDeletedOccurences(List<DeletedOccurrence> deletedOccurences) {
			this.deletedOccurences = deletedOccurences;
		}

		public List<Occurrence> getModifiedOccurrences() {
			return modifiedOccurrences;
		}

		public void setModifiedOccurrences(List<Occurrence> modifiedOccurrences) {
			this.modifiedOccurrences = modifiedOccurrences;
		}

		public Occurrence getFirstOccurence() {
			return firstOccurence;
		}

		public void setFirstOccurence(Occurrence firstOccurence) {
			this.firstOccurence = firstOccurence;
		}
}
