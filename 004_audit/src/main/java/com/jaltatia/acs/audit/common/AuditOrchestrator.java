/*
 * Lets at most one audit from a fixed set of identities hold a single fair semaphore permit at a
 * time, and queues refused observers so they run in order. The current holder is kept as the
 * observable. Refused callers that are Observers join a FIFO list, and the holder is given the
 * list head as its observer so it can trigger that audit after releasing. While the list is
 * non-empty, grabPermit grants only to its head, then promotes the next entry. Every grant
 * decision is passed to the statistics holder.
 */
package com.jaltatia.acs.audit.common;

import com.jaltatia.acs.audit.orchestration.AuditOrchestrationStatisticsHolder;
import com.jaltatia.acs.common.Orchestrator;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class AuditOrchestrator implements Orchestrator<Orchestrated> {

	private static final Logger LOGGER = LoggerManager.getLogger(AuditOrchestrator.class.getName());

	/**
	 * One permit with fair ordering; tryAcquire is used, so callers are refused rather than
	 * blocked.
	 */
	private final Semaphore permit;
	private Orchestrated observable;
	private final List<Orchestrated> observers = new LinkedList<>();
	private final Set<String> allowedIdentities;
	private final AuditOrchestrationStatisticsHolder orchestrationStatisticsHolder;

	public AuditOrchestrator(Set<String> allowedIdentities,
			AuditOrchestrationStatisticsHolder orchestrationStatisticsHolder) {
		permit = new Semaphore(1, true);
		if (CommonUtils.isCollectionNullOrEmpty(allowedIdentities)) {
			throw new IllegalArgumentException("Allowed identities cannot be null or empty");
		}
		if (null == orchestrationStatisticsHolder) {
			throw new IllegalArgumentException("statistics holder cannot be null");
		}
		this.allowedIdentities = Collections.unmodifiableSet(allowedIdentities);
		this.orchestrationStatisticsHolder = orchestrationStatisticsHolder;
	}

	protected void validateIdentity(Orchestrated orchestrated) {
		if (null == orchestrated) {
			throw new IllegalArgumentException("audit cannot be null");
		}
		// Membership here is an exact, case-sensitive match, while grabPermit and releasePermit
		// compare identities with equalsIgnoreCase.
		if (!allowedIdentities.contains(orchestrated.getIdentity())) {
			throw new IllegalArgumentException("audit does not have a valid identitity : " + orchestrated.getIdentity());
		}
	}

	@Override
	public synchronized boolean grabPermit(Orchestrated orchestrated) {
		validateIdentity(orchestrated);
		LOGGER.logBuilderFinest("Grab permit requested by : ", orchestrated.getIdentity());
		boolean granted = false;
		// Example: A holds the permit, and B then C are refused, so observers is [B, C] and A's
		// observer is B. After A releases, a grab by C is refused because C is not the head. A
		// grab by B succeeds, removes B, and makes C the observer of B.
		if (null == observable && (CommonUtils.isCollectionNullOrEmpty(observers)
				|| orchestrated.getIdentity().equalsIgnoreCase(observers.get(0).getIdentity()))) {
			granted = permit.tryAcquire();
			if (granted) {
				setObservable(orchestrated);
				LOGGER.logBuilderFinest("Token granted to : ", orchestrated.getIdentity());
				if (CommonUtils.isCollectionNotNullOrEmpty(observers)
						&& orchestrated.getIdentity().equalsIgnoreCase(observers.get(0).getIdentity())) {
					// The head is removed only when it is the caller being granted, so queue order
					// is preserved.
					observers.remove(0);
					if (observable instanceof Observable && CommonUtils.isCollectionNotNullOrEmpty(observers)) {
						((Observable) observable).setObserver((Observer) (observers.get(0)));
					}
				}
			} else {
				LOGGER.logBuilderWarn("Token not granted to (exception): ", orchestrated.getIdentity());
			}
		} else {
			if (orchestrated instanceof Observer) {
				// A caller whose identity matches the current holder is ignored, so the holder
				// never queues behind itself.
				if (null != observable && !orchestrated.getIdentity().equalsIgnoreCase(observable.getIdentity())) {
					// Only the first queued observer is attached to the holder; later ones are
					// attached as they are promoted in grabPermit.
					if (observable instanceof Observable && CommonUtils.isCollectionNullOrEmpty(observers)) {
						((Observable) observable).setObserver((Observer) orchestrated);
					}
					// addObserver skips duplicates via List.contains, which compares with equals.
					addObserver(orchestrated);
				} else {
					LOGGER.logBuilderFinest("Requesting object same as running instance, so doing nothing : ",
							orchestrated.getIdentity());
				}
			}

			LOGGER.logBuilderFinest("Token not granted to : ", orchestrated.getIdentity());
		}
		// Recorded for both granted and refused requests.
		orchestrationStatisticsHolder.updateOrchestrationStatistics(orchestrated, granted);
		return granted;

	}

	/**
	 * 
	 * @param orchestrated
	 *            Orchestrated trying to release the permit
	 */
	@Override
	public synchronized void releasePermit(Orchestrated orchestrated) {
		validateIdentity(orchestrated);
		LOGGER.logBuilderFinest("Release permit requested by : ", orchestrated.getIdentity());
		// The observable is cleared only when the caller matches the recorded holder.
		if (null != observable) {
			if (orchestrated.getIdentity().equalsIgnoreCase(observable.getIdentity())) {
				setObservable(null);
			} else {
				LOGGER.logBuilderWarn("Illegal call to release permit for : ", orchestrated.getIdentity());
			}
		} else {
			LOGGER.logBuilderInfo("Nothing to be released, no observable found :", orchestrated.getIdentity());
		}
		// The semaphore is released on every path, including when the caller is not the recorded
		// holder or no holder is recorded.
		permit.release();
		LOGGER.logBuilderFinest("Permit released by : ", orchestrated.getIdentity());
	}

	private synchronized void setObservable(Orchestrated observable) {
		LOGGER.logBuilderFinest("Setting Observable in the orchestrator : ",
				observable != null ? observable.getIdentity() : null);
		this.observable = observable;

	}

	/**
	 * Reached only from grabPermit while its lock is already held; the same monitor is reentrant.
	 */
	private synchronized void addObserver(Orchestrated observer) {
		LOGGER.logBuilderFinest("Adding Observer started : ", observer.getIdentity());
		if (!observers.contains(observer)) {
			observers.add(observer);
			LOGGER.logBuilderFinest("Added observer in the orchestrator : ", observer.getIdentity());
		} else {
			LOGGER.logBuilderFinest("Observer not added as it is already present : ", observer.getIdentity());
		}
	}

}
