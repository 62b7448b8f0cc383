/*
 * Prints the appointments of one mailbox that were modified since two days ago. Nothing is
 * asserted.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;

import java.util.Calendar;

public class GetAppointmentTest2 extends ExchangeTest {


	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	
	
    protected void tearDown() throws Exception {
    }	
	
	public void testGettingAppointments() throws Exception {

        Calendar cal = Calendar.getInstance();
        // Moving DATE back by 2 keeps the current time of day.
        cal.add(Calendar.DATE, -2);
        EventRaw[] apps = calIface.getAppointmentsByLastModifyTime("user3@corp.example", cal);
        // A null array is skipped. Each element is cast to ExchangeAppointment, so any other
        // EventRaw type would throw.
        if(apps!=null)
        {
        	for(int i=0; i<apps.length;i++)
        	{
        		((ExchangeAppointment) apps[i]).print();
        	}
        }
		
	}
	
	
}
