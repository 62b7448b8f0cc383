package com.jaltatia.dawn.mailcalendar.common;

/**
 * 
 * A Google calendar event
 *
 */
public class GoogleCalendarEvent extends EventRaw {
	
	/**
	 * Adds no fields; only its own serialization ID differs from EventRaw.
	 */
	private static final long serialVersionUID = -8875614778886130645L;

}
