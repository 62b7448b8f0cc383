/*
 * Counts REST and notification events in a fixed set of named AtomicLong counters and hands them
 * out as a snapshot that zeroes them. The constructor creates every counter once, and each peg
 * method only looks up its name and bumps the value, so the keys never change after construction
 * and concurrent callers meet only on the atomic values. Process-time methods add the elapsed
 * milliseconds to a total and also bump a matching sample count. ACSPerfLog drives
 * snapshotAndReset, which copies and zeroes all counters in insertion order.
 */
package com.jaltatia.acs.audit.perf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.jaltatia.cas.notification.cluster.http.HTTPNotificationPerfPegs;

/**
 * Performance pegs (counters) of the ACS REST services. Counts are kept since the last
 * {@link #snapshotAndReset()}; process times are summed with their number of samples.
 */
public class ACSPerfPeg implements HTTPNotificationPerfPegs {

	/**
	 * Insertion order fixes the order of entries in every snapshot, and the key names are also the
	 * labels in the logged map.
	 */
	private final Map<String, AtomicLong> pegs = new LinkedHashMap<String, AtomicLong>();

	public ACSPerfPeg() {
		// Every name a peg method looks up must be put here, because a lookup of a missing name
		// returns null and the increment would then throw.
		pegs.put("NotificationSent", new AtomicLong());
		pegs.put("NotificationSendFailed", new AtomicLong());
		pegs.put("NotificationReceived", new AtomicLong());
		pegs.put("AuthorizeRequestFailed", new AtomicLong());
		pegs.put("AuthorizeRequestInvalid", new AtomicLong());
		pegs.put("AuthorizeRequestSuccess", new AtomicLong());
		pegs.put("CodeRequestFailed", new AtomicLong());
		pegs.put("CodeRequestInvalid", new AtomicLong());
		pegs.put("CodeRequestProcessTimeAboveThreshold", new AtomicLong());
		pegs.put("CodeRequestSuccess", new AtomicLong());
		pegs.put("DirectorySearchRequestFailed", new AtomicLong());
		pegs.put("DirectorySearchRequestInvalid", new AtomicLong());
		pegs.put("DirectorySearchRequestSuccess", new AtomicLong());
		pegs.put("SearchRequestProcessTimeAboveThreshold", new AtomicLong());
		pegs.put("TokenRequestFailed", new AtomicLong());
		pegs.put("TokenRequestProcessTimeAboveThreshold", new AtomicLong());
		pegs.put("TokenRequestSuccess", new AtomicLong());
		// Each process time keeps two counters, a millisecond total and a sample count, so a
		// reader can form the mean: code requests of 120 ms and 80 ms leave a total of 200 and 2
		// samples.
		pegs.put("AuthorizeRequestProcessTimeTotalMs", new AtomicLong());
		pegs.put("AuthorizeRequestProcessTimeSamples", new AtomicLong());
		pegs.put("CodeRequestProcessTimeTotalMs", new AtomicLong());
		pegs.put("CodeRequestProcessTimeSamples", new AtomicLong());
		pegs.put("SearchRequestProcessTimeTotalMs", new AtomicLong());
		pegs.put("SearchRequestProcessTimeSamples", new AtomicLong());
		pegs.put("TokenRequestProcessTimeTotalMs", new AtomicLong());
		pegs.put("TokenRequestProcessTimeSamples", new AtomicLong());
	}

	public void pegAuthorizeRequestFailed() {
		pegs.get("AuthorizeRequestFailed").incrementAndGet();
	}

	public void pegAuthorizeRequestInvalid() {
		pegs.get("AuthorizeRequestInvalid").incrementAndGet();
	}

	public void pegAuthorizeRequestSuccess() {
		pegs.get("AuthorizeRequestSuccess").incrementAndGet();
	}

	public void pegCodeRequestFailed() {
		pegs.get("CodeRequestFailed").incrementAndGet();
	}

	public void pegCodeRequestInvalid() {
		pegs.get("CodeRequestInvalid").incrementAndGet();
	}

	public void pegCodeRequestProcessTimeAboveThreshold() {
		pegs.get("CodeRequestProcessTimeAboveThreshold").incrementAndGet();
	}

	public void pegCodeRequestSuccess() {
		pegs.get("CodeRequestSuccess").incrementAndGet();
	}

	public void pegDirectorySearchRequestFailed() {
		pegs.get("DirectorySearchRequestFailed").incrementAndGet();
	}

	public void pegDirectorySearchRequestInvalid() {
		pegs.get("DirectorySearchRequestInvalid").incrementAndGet();
	}

	public void pegDirectorySearchRequestSuccess() {
		pegs.get("DirectorySearchRequestSuccess").incrementAndGet();
	}

	public void pegSearchRequestProcessTimeAboveThreshold() {
		pegs.get("SearchRequestProcessTimeAboveThreshold").incrementAndGet();
	}

	public void pegTokenRequestFailed() {
		pegs.get("TokenRequestFailed").incrementAndGet();
	}

	public void pegTokenRequestProcessTimeAboveThreshold() {
		pegs.get("TokenRequestProcessTimeAboveThreshold").incrementAndGet();
	}

	public void pegTokenRequestSuccess() {
		pegs.get("TokenRequestSuccess").incrementAndGet();
	}

	/**
	 * Adds to the total first and counts the sample second, as two separate atomic steps.
	 */
	public void pegAuthorizeRequestProcessTime(long timeMs) {
		pegs.get("AuthorizeRequestProcessTimeTotalMs").addAndGet(timeMs);
		pegs.get("AuthorizeRequestProcessTimeSamples").incrementAndGet();
	}

	public void pegCodeRequestProcessTime(long timeMs) {
		pegs.get("CodeRequestProcessTimeTotalMs").addAndGet(timeMs);
		pegs.get("CodeRequestProcessTimeSamples").incrementAndGet();
	}

	public void pegSearchRequestProcessTime(long timeMs) {
		pegs.get("SearchRequestProcessTimeTotalMs").addAndGet(timeMs);
		pegs.get("SearchRequestProcessTimeSamples").incrementAndGet();
	}

	public void pegTokenRequestProcessTime(long timeMs) {
		pegs.get("TokenRequestProcessTimeTotalMs").addAndGet(timeMs);
		pegs.get("TokenRequestProcessTimeSamples").incrementAndGet();
	}

	@Override
	public void pegNotificationSent() {
		pegs.get("NotificationSent").incrementAndGet();
	}

	@Override
	public void pegNotificationSendFailed() {
		pegs.get("NotificationSendFailed").incrementAndGet();
	}

	@Override
	public void pegNotificationReceived() {
		pegs.get("NotificationReceived").incrementAndGet();
	}

	/** The current values of all pegs, which are then set back to zero. */
	public Map<String, Long> snapshotAndReset() {
		Map<String, Long> snapshot = new LinkedHashMap<String, Long>();
		for (Map.Entry<String, AtomicLong> peg : pegs.entrySet()) {
			// getAndSet reads and zeroes one counter atomically, so no increment to it is lost.
			// The counters are reset one after another, though: a peg that lands mid-loop goes
			// into this snapshot or the next, and a time's total and its sample count can fall in
			// different snapshots.
			snapshot.put(peg.getKey(), peg.getValue().getAndSet(0));
		}
		return snapshot;
	}
}
