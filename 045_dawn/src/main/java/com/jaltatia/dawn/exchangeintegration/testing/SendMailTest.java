/*
 * Sends one mail from user1 to itself through the mail bean. The test passes unless sendEmail
 * throws.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import org.junit.Test;

public class SendMailTest extends ExchangeTest {
	@Test
	public void testSendEmail() throws Exception {
		String[] to={"user1@corp.example"};
		mailIface.sendEmail(to, "user1@corp.example", "testing", "testing");
	}
}
