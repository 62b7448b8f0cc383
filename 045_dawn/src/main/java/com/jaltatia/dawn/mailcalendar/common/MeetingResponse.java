/*
 * Six named meeting-response values with no fields or behavior.
 */
package com.jaltatia.dawn.mailcalendar.common;

public enum MeetingResponse
{
   Unknown,  
   Organizer,
   Tentative,
   Accept,
   Decline,
   NoResponseReceived
}
