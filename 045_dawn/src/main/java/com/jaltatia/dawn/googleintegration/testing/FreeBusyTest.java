/*
 * Exercises a calendar integration bean, loaded from a Spring XML context on the classpath,
 * against the calendar of one organizer. Before each test, setUp books an appointment from one
 * hour ago to one hour ahead and keeps its id in appid. After each test, tearDown deletes that
 * appointment, so each test sees a known busy slot around the current time. The two tests check
 * the interval query and the free/busy answer inside and after that slot.
 */
package com.jaltatia.dawn.googleintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;

import java.util.Calendar;

import junit.framework.TestCase;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FreeBusyTest extends TestCase {

	private static String appid = null;
	private CalendarIntegrationInterface in = null;
	
	@Override
	protected void setUp() throws Exception {

		// A fresh context is built for every test, because JUnit calls setUp once per test method.
		BeanFactory factory = new ClassPathXmlApplicationContext("/OfficeIntegration.xml");
		in = (CalendarIntegrationInterface)factory.getBean("GoogleCalendarIntegration");
		
		String id = null;
		String[] attendees = { "attendee@mail.example" };
		Calendar start = Calendar.getInstance();
		// Shifting start back and end forward by one hour makes the slot cover the moment the
		// tests run.
		start.add(Calendar.HOUR_OF_DAY, -1);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, 1);
		try
		{
			id = in.createAppointment(attendees, "organizer@corp.example", start, end, "Lincroft", "Let's meet!", "Details");
		}
		catch (InvalidCredentialException e)
		{
			// On a credential failure only the trace is printed, so id stays null and that null is
			// what appid and tearDown receive.
			e.printStackTrace();
		}
		System.out.println("id is : " + id);
		appid = id;

	}

	@Override
	protected void tearDown() throws Exception {

		// JUnit runs tearDown after each test even when the test fails, so the setUp appointment
		// is removed either way.
		in.DeleteAppointment(null, appid);
		
	}

	public void testGetAppointments() {
		
		try
		{
			EventRaw[] apps = null;
			
			// Going by these assertions, an interval of -120 yields null, while 0 yields an array
			// that the loop below prints, even if it is empty.
			apps = in.getAppointmentsByInterval("organizer@corp.example", -120);
			assertNull(apps);
			
			apps = in.getAppointmentsByInterval("organizer@corp.example", 0);
			assertNotNull(apps);
			
			for(int i = 0; i < apps.length; i++)
				apps[i].print();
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
	
	public void testCheckFreeBusy() {
		
		try
		{
			boolean result;
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			end.add(Calendar.HOUR_OF_DAY, 1);
			
			// The window from now to one hour ahead overlaps the setUp appointment, so false is
			// expected. Moving both ends two hours later gives a window from +2h to +3h, past the
			// appointment's end at +1h, so true is expected.
			result = in.checkFreeBusyStatus("organizer@corp.example", start, end);
			assertTrue(!result);
			
			start.add(Calendar.HOUR_OF_DAY, 2);
			end.add(Calendar.HOUR_OF_DAY, 2);
			result = in.checkFreeBusyStatus("organizer@corp.example", start, end);
			assertTrue(result);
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
