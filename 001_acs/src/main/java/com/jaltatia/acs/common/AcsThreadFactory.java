/*
 * Supplies numbered daemon threads for an executor, such as the ACS request pool.
 */
package com.jaltatia.acs.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after their pool ("name-1", "name-2" ...).
 */
public class AcsThreadFactory implements ThreadFactory {

	private final String poolName;
	private final AtomicInteger counter = new AtomicInteger();

	public AcsThreadFactory(String poolName) {
		this.poolName = poolName;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// Numbering starts at 1 and never repeats within one factory; daemon threads do not keep
		// the JVM from exiting.
		Thread thread = new Thread(runnable, poolName + "-" + counter.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
