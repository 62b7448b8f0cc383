/*
 * Per-service request throttle. registerServices builds a one-second counting window for each
 * enabled service, and setOverloaded flips a detector flag on that window. isOverloaded counts the
 * request and answers whether to refuse it. The service lock is held only for map access, and each
 * window guards its own counter, so windows count independently.
 */
package com.jaltatia.acs.overload;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.exceptions.CEException;

/**
 * Overload control of the ACS REST services. A registered service is overloaded while an overload
 * detector has marked it so, or when it gets more requests in the current second than its limit
 * (system property "&lt;service property&gt;.maxRequestsPerSecond", default 500). Services that
 * were never registered are never overloaded.
 */
public class OverloadControllerService {

	private static final int DEFAULT_MAX_REQUESTS_PER_SECOND = 500;

	private final ACSPerfPeg acsPerfPeg;
	/**
	 * Calling registerServices again replaces each window, which resets its count and clears its
	 * detector mark.
	 */
	private final Map<AcsServices, Window> windows = new EnumMap<AcsServices, Window>(AcsServices.class);

	public OverloadControllerService(ACSPerfPeg acsPerfPeg) {
		this.acsPerfPeg = acsPerfPeg;
	}

	public ACSPerfPeg getAcsPerfPeg() {
		return acsPerfPeg;
	}

	/** Registers every service whose switch (its property, or its default) is on. */
	public synchronized void registerServices() throws CEException {
		for (AcsServices service : AcsServices.values()) {
			String enabled = System.getProperty(service.getPropertyName(), String.valueOf(service.isEnabledByDefault()));
			if (Boolean.parseBoolean(enabled)) {
				// Integer.getInteger falls back to 500 when the property is absent or not an
				// integer.
				int max = Integer.getInteger(service.getPropertyName() + ".maxRequestsPerSecond",
						DEFAULT_MAX_REQUESTS_PER_SECOND);
				windows.put(service, new Window(max));
			}
		}
	}

	/** Marks a registered service overloaded or not (set by an overload detector). */
	public synchronized void setOverloaded(AcsServices service, boolean overloaded) {
		Window window = windows.get(service);
		if (window != null) {
			window.marked = overloaded;
		}
	}

	/** Counts one request of the service and tells whether it must be refused. */
	public boolean isOverloaded(AcsServices service) {
		Window window;
		synchronized (this) {
			window = windows.get(service);
		}
		// A refused request still counts, so a window that went over its limit stays over until
		// the second rolls over.
		return window != null && window.countAndCheck();
	}

	private static final class Window {
		private final int maxPerSecond;
		private final AtomicLong count = new AtomicLong();
		private volatile long second;
		private volatile boolean marked;

		Window(int maxPerSecond) {
			this.maxPerSecond = maxPerSecond;
		}

		synchronized boolean countAndCheck() {
			// Windows follow wall-clock seconds. With a max of 500, requests 1 to 500 in one
			// second pass and the 501st gets true; the first call of the next second resets the
			// count to 0 and then counts itself as 1.
			long now = System.currentTimeMillis() / 1000L;
			if (now != second) {
				second = now;
				count.set(0);
			}
			// The detector mark refuses every request whatever the count.
			return count.incrementAndGet() > maxPerSecond || marked;
		}
	}
}
