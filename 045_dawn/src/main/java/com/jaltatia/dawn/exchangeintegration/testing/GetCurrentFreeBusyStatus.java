/*
 * Prints the presence value that the calendar bean reports for one mailbox. Nothing is asserted.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.Presence;

public class GetCurrentFreeBusyStatus extends ExchangeTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
	}	
	
	public void testGetFreeBusy() throws Exception {

		Presence p =calIface.getCurrentPresence("user3@corp.example");
		System.out.println(p.getPresence());
		
		
	}

}
