/*
 * Creates an appointment, waits until the calendar bean reports it, then moves it and expects the
 * update to succeed. The id returned by createAppointment feeds both the existence check and the
 * update, so the three calls must run in that order. With a 30-second sleep before each of at most
 * 8 checks, the wait alone can last about four minutes.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import java.util.Calendar;

public class CreateandUpdateAppointmentTest extends ExchangeTest {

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


		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.HOUR_OF_DAY, 2);

		Calendar c2 = Calendar.getInstance();
		c2.add(Calendar.HOUR_OF_DAY, 3);

		String result = null;
		
		result = calIface.createAppointment(to, userEmail2, c1, c2, location, subject, body);
		
		assertNotNull(result);
		assertTrue(!result.equals(""));

		// Poll until the appointment shows up, giving up after 8 attempts
		String displayname = null;
		int count = 0;
		while (displayname == null) {
			try {
				// The wait comes before every check, including the first one.
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				assertTrue(false);
				e.printStackTrace();
			}

			// The bare name user1 is passed here, not the email address, together with the id from
			// the create call. A null result keeps the loop going.
			displayname = calIface.doesAppointmentExists(user, result);
			System.out.println(displayname);
			count++;
			// On the eighth check, a name that is still null fails the test. A non-null name would
			// already have ended the loop.
			if (count == 8) {
				assertNotNull(displayname);
				break;
			}
		}

		assertTrue(!displayname.equals(""));

		
		// Start moves by one hour and end by two. The slot goes from now+2h to now+3h into now+3h
		// to now+5h, so the meeting grows to two hours.
		c1.add(Calendar.HOUR_OF_DAY, 1);
		c2.add(Calendar.HOUR_OF_DAY, 2);
		

		Boolean updateResult = null;


		// The update uses the full address userEmail and the same id. The return value is cast to
		// Boolean and must be TRUE.
		updateResult = (Boolean) calIface.UpdateAppointment(userEmail, result, c1, c2);
		

		assertEquals(Boolean.TRUE, updateResult);

	}
}
