/*
 * A JUnit test that creates a one-hour appointment through the calendar bean that ExchangeTest
 * sets up. It passes when a non-empty string comes back.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import java.util.Calendar;

public class CreateAppointmentTest extends ExchangeTest {

	private String user = "user1";
	private String user2 = "user2";
	private String domain = "corp.example";
	private String userEmail = user + "@" + domain;
	private String userEmail2 = user2 + "@" + domain;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
	}

	public void testCreateMeetingRequest() throws Exception {

		String[] to = new String[] { userEmail2, userEmail };
		String location = "Meeting room 123";
		String subject = "Meeting with Junit @ extension: 55500";
		String body = "Pls ignore this message";
		

		// Start is two hours from now and end is three hours from now, both in the JVM's default
		// time zone.
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.HOUR_OF_DAY, 2);

		Calendar c2 = Calendar.getInstance();
		c2.add(Calendar.HOUR_OF_DAY, 3);

		String result = null;
		
		// userEmail2 is passed both inside the to array and as the second argument. The returned
		// string is the only thing checked.
		result = calIface.createAppointment(to, userEmail2, c1, c2, location, subject, body);

		assertNotNull(result);
		assertTrue(!result.equals(""));
	}
}
