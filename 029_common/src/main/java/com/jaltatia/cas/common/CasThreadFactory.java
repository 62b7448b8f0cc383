package com.jaltatia.cas.common;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that creates threads named with the given prefix and a
 * running counter, using the given priority.
 *
 */

public class CasThreadFactory implements ThreadFactory {

	private final String threadName;
	private int cnt;
	private final int threadPriority;

	public CasThreadFactory(final String threadName, final int treadPriority) {
		// The dash is added once here, so threads are named "prefix-0", "prefix-1" and so on.
		this.threadName = threadName + "-";
		this.threadPriority = treadPriority;
	}

	public CasThreadFactory(final String threadName) {
		// Without a priority, threads get Thread.NORM_PRIORITY.
		this(threadName, Thread.NORM_PRIORITY);
	}

	@Override
	public Thread newThread(Runnable r) {
		/*
		 * This is not thread-safe operation, "cnt" is not protected
		 */
		Thread t = new Thread(r, threadName + cnt++);

		t.setPriority(threadPriority);

		return t;
	}

}
