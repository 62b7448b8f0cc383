/*
 * Exercises the mail bean's inbox and sent-mail reads, update subscriptions and lookups for fixed
 * mailboxes. Most tests only print counts; the polling and DAV-id tests also assert on the
 * results. The two last-modified tests walk a past window in fixed blocks, using the end of one
 * block as the start of the next. They stop once a block ends exactly at the time captured when
 * the test began.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class GetUserEmailTest extends ExchangeTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
	}

	public void testGetInboxEmail() throws Exception {
		System.out.print("\nJUNIT: ***** testGetInboxEmail *****");
		Calendar time = Calendar.getInstance();
		// Only inbox mail created in the last 20 hours is requested.
		time.add(Calendar.HOUR, -20);
		EmailRaw[] result = mailIface.getInboxEmailByCreationTime(
				"user3@corp.example", time);
		System.out.print("\nResult Count: " + result.length);
	}

	public void testGetInboxEmailByLastModifiedTime() throws Exception {
		System.out.println("JUNIT: ***** testGetInboxEmailByLastModifiedTime *****");

		// If startTime and initTime read the same millisecond, 90 days in 15-day blocks gives six
		// queries, and the sixth ends exactly on initTime.
		final int bootDays = 90;
		final int blockDays = 15;

		Calendar initTime = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		startTime.add(Calendar.DATE, 0 - bootDays);
		Calendar endTime = Calendar.getInstance();
		EmailRaw[] result = null;
		int totalCount = 0;
		int i = 0;
		// Query in blocks of blockDays until the current time is reached
		while (true) {
			// endTime is read after initTime, so if the clock has moved on in between, the first
			// pass sets endTime to initTime and one query covers all 90 days. From that point on,
			// endTime and initTime are the same object.
			if (endTime.compareTo(initTime) > 0) {
				endTime = initTime;
			} else {
				// The block end is startTime plus blockDays, and it may pass initTime. That value
				// is still queried, and the next pass then clamps endTime to initTime for one last
				// query.
				endTime.setTime(startTime.getTime());
				endTime.add(Calendar.DATE, blockDays);
			}

			result = mailIface.getInboxEmailByLastModifyTime(
				"user5@corp.example", startTime, endTime);

			Date startDate = (startTime != null) ? startTime.getTime() : null;
			Date endDate = (endTime != null) ? endTime.getTime() : null;
			System.out.println(i + ": start-" + startDate + ", end-" + endDate + ", Result Count: " + result.length);

			totalCount += result.length;
			// Only an end equal to initTime stops the loop, which is certain once endTime has been
			// set to initTime itself.
			if ((endTime == null) || (endTime.compareTo(initTime) == 0))
				break;

			// Copying the time rather than the object keeps startTime and endTime separate, so the
			// else branch can move endTime without also moving the start.
			startTime.setTime(endTime.getTime());
			i++;
		}
		System.out.println("Total Count: " + totalCount);
	}

	public void testGetSentEmailByLastModifiedTime() throws Exception {
		System.out.println("JUNIT: ***** testGetInboxEmailByLastModifiedTime *****");

		Calendar initTime = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		startTime.add(Calendar.DATE, -10);
		Calendar endTime = Calendar.getInstance();
		EmailRaw[] result = null;
		int totalCount = 0;
		int i = 0;
		// Query one day at a time until the current time is reached
		while (true) {
			// Same clamping as in the inbox loop, here over 10 days in one-day blocks.
			if (endTime.compareTo(initTime) > 0) {
				endTime = initTime;
			} else {
				endTime.setTime(startTime.getTime());
				endTime.add(Calendar.DATE, 1);
			}

			result = mailIface.getSentEmailByLastModifyTime(
				"user5@corp.example", startTime, endTime);

			Date startDate = (startTime != null) ? startTime.getTime() : null;
			Date endDate = (endTime != null) ? endTime.getTime() : null;
			System.out.println(i + ": start-" + startDate + ", end-" + endDate + ", Result Count: " + result.length);

			totalCount += result.length;
			if ((endTime == null) || (endTime.compareTo(initTime) == 0))
				break;

			startTime.setTime(endTime.getTime());
			i++;
		}
		System.out.println("Total Count: " + totalCount);
	}
	
	/**
	 * @throws Exception
	 */
	public void testPollMailUpdates() throws Exception {
		System.out.print("\nJUNIT: ***** testPollSentMailUpdates *****");
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, -1);
		String userEmail = "user3@corp.example";
		// The subscription id from this call is the one polled next, so the subscribe call must
		// come first. The value 60 is passed as a string.
		String subId = mailIface.subscribeInboxEmailUpdate(userEmail, "60");
		UpdateInfo result = mailIface.pollMailUpdates(userEmail, subId);
		assertNotNull(result);
	}

	/**
	 * @throws Exception
	 */
	public void testPollSentMailUpdates() throws Exception {
		System.out.print("\nJUNIT: ***** testPollSentMailUpdates *****");
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, -1);
		String userEmail = "user3@corp.example";
		String subId = mailIface.subscribeSentEmailUpdate(userEmail, "60");
		UpdateInfo result = mailIface.pollSentMailUpdates(userEmail, subId);
		assertNotNull(result);
		// Besides a non-null result, this test also needs the poll to report an update and a
		// server time.
		assertEquals(true, result.hasUpdate());
		assertNotNull(result.getServerTime());
	}

	/**
	 * @throws Exception
	 */
	public void testGetAllUnreadMailID() throws Exception {
		System.out.print("\nJUNIT: ***** testGetInboxEmailByLastModifiedTime *****");
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, -1);
		String userEmail = "user3@corp.example";
		// Only the length of the returned id array is printed.
		String[] result = mailIface.getAllUnreadMailID(userEmail);
		System.out.print("\nUnread Mail count: " + result.length);
	}

	/**
	 * @throws Exception
	 */
	@Test
	 public void testGetEmailByDavID() throws Exception {
		System.out.print("\nJUNIT: ***** testGetEmailByDavID *****");
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, -1);
		String userEmail = "user6@corp.example";
		String DAVID = "E67Lb2aTT06lKAG+vEmWYg==";
		EmailRaw email = null;
		boolean emailDirection = false;
		// The mailbox and id are fixed values. With false as the direction flag, the test needs a
		// non-null email back.
		EmailRaw result = mailIface.getEmailByDavID(userEmail, DAVID, emailDirection);
		assertNotNull(result);
	}
}
