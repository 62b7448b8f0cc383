/*
 * A static factory that rebuilds a PullSubscription object from a saved id and watermark, so
 * polling can go on from where it stopped.
 */
package microsoft.exchange.webservices.data;

/**
 * Rebuilds a pull subscription from a stored id and watermark. EWS 1.1.5.2 keeps the
 * PullSubscription constructor and its id/watermark setters protected (and the class final), so
 * this sits in the library's own package to reach them.
 */
public final class PullSubscriptionAccess {

	private PullSubscriptionAccess() {
	}

	/**
	 * No server call is made; the subscription only carries the id and watermark for the next
	 * GetEvents or Unsubscribe request.
	 */
	public static PullSubscription restore(ExchangeService service, String id, String watermark) throws Exception {
		PullSubscription sub = new PullSubscription(service);
		// The id names the server-side subscription and the watermark marks where the next
		// GetEvents continues. Both must come from the same earlier subscription.
		sub.setId(id);
		sub.setWaterMark(watermark);
		return sub;
	}
}
