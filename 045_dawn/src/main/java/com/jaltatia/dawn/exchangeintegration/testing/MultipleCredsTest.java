/*
 * Checks that changing the password in the mail bean's properties takes effect. A wrong password
 * must raise InvalidCredentialException. After the password is set again, the same call must
 * complete without error.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.exchangeintegration.webdav.WebDavProperties;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;

import org.junit.Test;

public class MultipleCredsTest extends ExchangeTest {
	@Test
	public void testMultipleCred() throws Exception {
		// The properties are cast to WebDavProperties, changed, and handed back through
		// setMailCalendarProperties.
		WebDavProperties properties = (WebDavProperties) mailIface
				.getMailCalendarProperties();
		properties.setPassword("12345");
		mailIface.setMailCalendarProperties(properties);
		boolean result = false;
		try {
			mailIface.getAllUnreadMailID("user1@corp.example");
		} catch (InvalidCredentialException e) {
			result = true;
		} catch (Exception e) {
			// Any other exception is only printed. It leaves result false, so the assertion below
			// fails.
			e.printStackTrace();
		}
		assertTrue(result);
		properties.setPassword("<PASSWORD>");
		mailIface.setMailCalendarProperties(properties);

		mailIface.getAllUnreadMailID("user1@corp.example");

	}
}
