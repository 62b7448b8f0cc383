/*
 * Polls sent-mail updates with a fixed subscription id that this test does not create. It requires
 * an update and a server time in the result.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;

import org.junit.Before;
import org.junit.Test;

public class SentMailTest extends ExchangeTest {

	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();

	}

	@Test
	public void testPollSentMailUpdates() {
		String userEmail = "user5@corp.example";
		String subId = "92345";
		UpdateInfo result = null;
		// A failed poll is printed and leaves result null, so the assertNotNull below fails the
		// test.
		try {
			result = mailIface.pollSentMailUpdates(userEmail, subId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		assertNotNull(result);
		assertEquals(true, result.hasUpdate());
		assertNotNull(result.getServerTime());
		
	}
}
