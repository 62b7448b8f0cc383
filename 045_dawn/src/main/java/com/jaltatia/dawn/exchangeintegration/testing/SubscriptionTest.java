package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;

import org.junit.Test;

public class SubscriptionTest extends ExchangeTest {
	/**
	 * Static so the id set by testMailSubscription reaches the other tests, which JUnit runs on
	 * separate instances. The others subscribe first when that test has not run yet.
	 */
	private static String subscriptionID;

	@Test
	public void testMailSubscription() throws Exception {
		subscriptionID = mailIface.subscribeInboxEmailUpdate("user3@corp.example",
				"3600");
		assertNotNull(subscriptionID);
		System.out.println("Subscription id is " + subscriptionID);
	}

	@Test
	public void testPolling() throws Exception {
		if (subscriptionID == null) {
			testMailSubscription();
		}
		// Ten polls, one second apart, each of which must return a result.
		for (int i = 0; i < 10; i++) {
			UpdateInfo result = mailIface.pollMailUpdates("user3@corp.example",
					subscriptionID);
			assertNotNull(result);
			System.out.println("result is " + result);
			Thread.sleep(1000);
		}

	}

	@Test
	public void testResubscription() throws Exception {
		if (subscriptionID == null) {
			testMailSubscription();
		}
		boolean result = mailIface.renewInboxEmailSubscription(
				"user3@corp.example", subscriptionID);
		assertTrue(result);
	}
}
