/*
 * Looks up one mail by a fixed id through the mail bean, using the setUp inherited from
 * ExchangeTest. It prints the mail, or prints a notice when nothing is found.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;

import org.junit.Test;

public class GetEmailByMessageIDTest extends ExchangeTest {

	@Test
	public void testGetEmailByMessageID() throws Exception {
		String mid = "000000009274bb022443da43b18f419727b3fa6c07008e87c339648826458ed011a5052f74c00000010e40e500008e87c339648826458ed011a5052f74c0000001839d1f0000";
		// The third argument is false. A null return is reported, not treated as a failure.
		EmailRaw m = mailIface.getEmailByDavID("user3@corp.example", mid, false);
		if (m != null) {
			m.print();
		} else {
			System.out.println("NO such mail!");
		}
	}

}
