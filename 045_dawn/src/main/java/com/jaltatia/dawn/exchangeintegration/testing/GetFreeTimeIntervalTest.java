/*
 * Asks the calendar bean for the free intervals of one mailbox on today's date and prints them.
 * Nothing is asserted.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.TimeInterval;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class GetFreeTimeIntervalTest extends ExchangeTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
	}

	public void testGettingFreeTime() throws Exception {

		Calendar cal = Calendar.getInstance();
		// The list is raw, so each element is cast to TimeInterval as it is read. A null list
		// prints nothing.
		LinkedList interval = calIface.getFreeAppointmentIntervalByDate(
				"user1@corp.example", cal.getTime(), 0, 30);
		if (interval != null) {
			System.out.println("Result is...");
			Iterator iter = interval.iterator();
			while (iter.hasNext()) {
				TimeInterval element = (TimeInterval) iter.next();
				System.out.println(element.toString());
			}
		}

	}
}
