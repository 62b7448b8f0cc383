package com.jaltatia.dawn.mailcalendar.interfaces;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.Presence;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Extends the settings interface, so every calendar implementation also carries its
 * MailCalendarProperties. Every method throws the broad Exception, so callers must catch Exception
 * rather than the specific types in the exception package.
 */
public interface CalendarIntegrationInterface extends MailCalendarSettingInterface{

    /**
     * The working hours are plain ints. The signature puts no range or ordering on them, so each
     * implementation decides how a start hour after the end hour is treated.
     */
    LinkedList<TimeInterval> getFreeAppointmentIntervalByDate(String user, Date myTime,
            int workstartingHour, int workendingHour) throws Exception;
	
	EventRaw getAppointmentByUID(String user, String UID) throws Exception;
	
	/**
	 * Takes a Calendar point, while the free-interval lookup takes a Date.
	 */
	EventRaw[] getAppointmentsByCreationTime(String user, Calendar time) throws Exception;
	
	EventRaw[] getAppointmentsByLastModifyTime(String user, Calendar time) throws Exception;

	/**
	 * Overload bounded on both sides; the single-time variant above has only one bound.
	 */
	EventRaw[] getAppointmentsByLastModifyTime(String user, Calendar startTime, Calendar endTime) throws Exception;

	/** Get a list of appointments for 'date' days from today.
	 * @param user 
	 * @param date
	 * @return
	 * @throws Exception
	 */
	EventRaw[] getAppointmentsByInterval(String user, int date) throws Exception;
	
	/**
	 * Returns a String, not a boolean, so callers must not treat the result as a yes/no flag.
	 */
	String doesAppointmentExists(String user, String uid) throws Exception;

	/**
	 * The result is declared as Object, so callers must cast it to whatever the implementation
	 * returns.
	 */
	Object UpdateAppointment(String user, String uid, Calendar startTime,Calendar endTime) throws Exception;
	
	boolean DeleteAppointment(String user, String uid) throws Exception;

	/**
	 * 
	 * @param attendees: Names of attendees. You can provide one or more attendees.
	 * @param subject: Event subject
	 * @param startTime
	 * @param endTime
	 * @param location
	 * @param bodyType: Type of body (primarily text or HTML)
	 * @param organizer: this is the logged in user name. Some implementations require this parameter and some may neglect it
	 * @return
	 * @throws Exception
	 */
	String createAppointment(String attendees[], String subject,Calendar startTime, Calendar endTime,String location, String bodyType, String organizer)throws Exception;
	
	/** Create an appointment with attachment
	 * @param attendees
	 * @param subject
	 * @param startTime
	 * @param endTime
	 * @param location
	 * @param organizer
	 * @param AttachmentName
	 * @param AttachmentContentType
	 * @param AttachmentContent
	 * @return
	 * @throws Exception 
	 */
	String createAppointmentWithAttachment(String attendees[], String subject,Calendar startTime, Calendar endTime,String location, String organizer, String AttachmentName, String AttachmentContentType, byte[] AttachmentContent)throws Exception;
	
	/**
	 * 
	 * @param user
	 * @param startDate
	 * @param endDate
	 * @return true, if free
	 * @throws Exception
	 */
	boolean checkFreeBusyStatus(String user, Calendar startDate, Calendar endDate)throws Exception;
	
	/**
	 * This method return current presence for a user
	 * It can be used to verify if the user is present or not
	 * @param user
	 * @return current presence of the user
	 * @throws Exception
	 */
	Presence getCurrentPresence(String user)throws Exception;
	
	/**
	 * This method would subscribe a user to get notified for appointment updates
	 * @param user
	 * @param timeOut
	 * @return
	 * @throws Exception
	 */
	String subscribeAppointmentUpdate(String user, String timeOut)throws Exception;

	
	/**
	 * This method would renew subscription to notification for appointment updates
	 * @param user
	 * @param subcriptionID
	 * @return
	 * @throws Exception
	 */
	boolean renewAppointmentSubscription(String user, String subcriptionID)throws Exception ;	

	/**
	 * This method would poll for appointment modifications for a user
	 * @param user
	 * @param subcriptionID
	 * @return
	 * @throws Exception
	 */
	UpdateInfo pollAppointmentUpdates(String user, String subcriptionID)throws Exception ;
	
	/**
	 * This method would give a list of events in specific criteria
	 * @param user
	 * @param subject
	 * @param startDate
	 * @param endDate
	 * @param returnImportanceHighEvents
	 * @param Location
	 * @return
	 * @throws Exception 
	 */
	EventRaw[] getAppointmentsByCriteria(String user, String subject, Calendar startDate, Calendar endDate, boolean returnImportanceHighEvents, String Location) throws Exception;
}
