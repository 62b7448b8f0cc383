/*
 * Samples system CPU load and heap use on each run and computes whether either reaches its
 * threshold. When that result differs from the state stored on the previous run, it sets the
 * overloaded mark on every AcsServices value in OverloadControllerService. Only transitions are
 * propagated, so a steady state causes no calls.
 */
package com.jaltatia.acs.overload;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Date;

import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Watches the load of this process and marks every service of the overload controller overloaded
 * while the system CPU load or the heap in use is at or above its limit, and clears the mark when
 * both are below again. Settings (system properties): com.jaltatia.acs.overload.detector.interval
 * (seconds, default 10), com.jaltatia.acs.overload.cpu.threshold and
 * com.jaltatia.acs.overload.heap.threshold (percent, default 90).
 */
public class OverloadDetectorAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(OverloadDetectorAudit.class.getName());

	private final OverloadControllerService overloadControllerService;
	/**
	 * These three values are read from system properties once, when the instance is built.
	 */
	private final long intervalSecs = Long.getLong("com.jaltatia.acs.overload.detector.interval", 10L);
	private final int cpuThreshold = Integer.getInteger("com.jaltatia.acs.overload.cpu.threshold", 90);
	private final int heapThreshold = Integer.getInteger("com.jaltatia.acs.overload.heap.threshold", 90);
	/**
	 * Starts false, so a first run without overload makes no calls; it is read and written only in
	 * runAudit.
	 */
	private boolean overloaded;

	public OverloadDetectorAudit(AuditManager auditManager, OverloadControllerService overloadControllerService) {
		super("ACS Overload Detector", auditManager);
		this.overloadControllerService = overloadControllerService;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return intervalSecs;
	}

	@Override
	protected void runAudit() {
		int cpu = cpuLoadPercent();
		int heap = heapUsedPercent();
		// With the default thresholds of 90, a CPU load of 95 and heap use of 40 gives true, while
		// 89 and 89 gives false.
		boolean now = cpu >= cpuThreshold || heap >= heapThreshold;
		// Every service is updated only on a change of state; logging and setOverloaded are
		// skipped while the state stays the same.
		if (now != overloaded) {
			LOGGER.logBuilderWarn("ACS overload ", now ? "detected" : "cleared", ": cpu ", cpu, "%, heap ", heap, "%");
			for (AcsServices service : AcsServices.values()) {
				overloadControllerService.setOverloaded(service, now);
			}
			overloaded = now;
		}
	}

	/** System CPU load in percent, 0 when the platform does not tell it. */
	static int cpuLoadPercent() {
		java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		// Only the com.sun.management bean offers getCpuLoad; with any other bean the value is -1.
		// getCpuLoad itself returns a negative value when the load is not available.
		double load = os instanceof com.sun.management.OperatingSystemMXBean
				? ((com.sun.management.OperatingSystemMXBean) os).getCpuLoad() : -1;
		// A load of 0.876 is rounded to 88.
		return load < 0 ? 0 : (int) Math.round(load * 100);
	}

	/** Heap in use as a percentage of the maximum heap. */
	static int heapUsedPercent() {
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		// getMax returns -1 when the maximum heap is undefined, so the committed size is used
		// instead.
		long max = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
		// With 900 MB used and a maximum of 1000 MB, the result is 90; integer division truncates
		// any fraction.
		return (int) (heap.getUsed() * 100 / max);
	}
}
