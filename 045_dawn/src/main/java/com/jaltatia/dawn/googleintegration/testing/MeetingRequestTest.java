/*
 * Creates, reads back and reschedules one appointment through the calendar integration bean, with
 * each test using the id the previous one left in appid. appid is static because JUnit builds a
 * new TestCase instance for every test method, so an instance field would not carry the id from
 * one test to the next. tearDown deletes nothing, so the appointment remains on the calendar after
 * the run.
 */
package com.jaltatia.dawn.googleintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;

import java.util.Calendar;

import junit.framework.TestCase;

import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

// The names sort in the order the tests build on each other: create, get, update.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeetingRequestTest extends TestCase {

	private static String appid = null;
	private CalendarIntegrationInterface in = null;
	
	@Override
	protected void setUp() throws Exception {

		BeanFactory factory = new ClassPathXmlApplicationContext("/OfficeIntegration.xml");
		in = (CalendarIntegrationInterface)factory.getBean("GoogleCalendarIntegration");
	}

	@Override
	protected void tearDown() throws Exception {
	}

	public void testCreateMeetingRequest() {
		
		String id = null;
		// The attendee array holds one null element rather than being empty.
		String[] attendees = { null };
		Calendar start = Calendar.getInstance();
		// The meeting is placed two to three hours after the current time.
		start.add(Calendar.HOUR_OF_DAY, 2);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, 3);
		try
		{
			id = in.createAppointment(attendees, "organizer@corp.example", start, end, "Lincroft", "Let's meet!", "Details");
		}
		catch (InvalidCredentialException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("id is : " + id);
		// Both catch blocks only print, so a failed create shows up here as a null or empty id.
		assertTrue("appointment not created", id != null && id.length() > 0);
		appid = id;

	}
	
	public void testGetMeetingRequest() {
		try
		{
			EventRaw app = null;
			// If appid is null or no event is found and the call returns null, print() throws, and
			// the generic catch turns that into a test failure.
			app = in.getAppointmentByUID(null, appid);
			app.print();
		}
		catch (InvalidCredentialException e)
		{
			e.printStackTrace();
			fail(e.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail(e.toString());
		}
	}
		
	public void testUpdateRequest() {
		try
		{
			Calendar start = Calendar.getInstance();
			start.add(Calendar.HOUR_OF_DAY, 4);
			Calendar end = Calendar.getInstance();
			end.add(Calendar.HOUR_OF_DAY, 5);
			EventRaw app = null;
			// The event moves to four to five hours ahead. The returned Object, cast to String,
			// replaces appid, so the read below uses whatever id the update reports.
			appid = (String)in.UpdateAppointment(null, appid, start, end);
			System.out.println(appid);
			app = in.getAppointmentByUID(null, appid);
			app.print();
		}
		catch (InvalidCredentialException e)
		{
			e.printStackTrace();
			fail(e.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail(e.toString());
		}
	}
}
