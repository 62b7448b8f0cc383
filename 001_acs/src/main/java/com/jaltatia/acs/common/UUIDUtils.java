/*
 * Hands out strictly increasing longs from one atomic counter that all callers share.
 */
package com.jaltatia.acs.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique numeric ids (e.g. of Spaces user batches) that grow with time: the current time in
 * microseconds, raised past the last id handed out, so ids are unique in this JVM and order by
 * creation.
 */
public final class UUIDUtils {

	private static final AtomicLong LAST = new AtomicLong();

	private UUIDUtils() {
	}

	public static long getUUID() {
		long now = System.currentTimeMillis() * 1000L;
		// Example: two calls at 1000 ms both compute 1000000; the first returns 1000000 and the
		// second 1000001, so ids keep rising even if the clock steps back.
		return LAST.updateAndGet(last -> Math.max(last + 1, now));
	}
}
