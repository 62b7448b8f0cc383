/*
 * Fetches the appointments of one mailbox through the calendar bean, passing 30 as the second
 * argument, and prints each one. Nothing is asserted, so the test fails only on an exception.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;

public class GetAppointmentTest extends ExchangeTest {


	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	
	
    protected void tearDown() throws Exception {
    }	
	
	public void testGettingAppointments() throws Exception {
		EventRaw[] apps=calIface.getAppointmentsByInterval("user4@corp.example", 30);
		for(int i=0;i<apps.length;i++){
			apps[i].print();
		}
	}
	
}
