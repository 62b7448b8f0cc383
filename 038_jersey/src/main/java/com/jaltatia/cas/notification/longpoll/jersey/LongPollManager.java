/*
 * Serves JAX-RS long poll requests by answering at once or suspending them on their AsyncResponse.
 * longPoll builds a RequestNotifierImpl that shares the manager's recent-update and session
 * caches, executors and scheduler. It answers at once with a full response when the resource's
 * preconditions have changed, or with a 304 when the client asked for a precheck. Otherwise it
 * links the notifier to a Notifiable, gives it timeout and disconnect callbacks, and subscribes
 * its identifier. The constructors chain down to the superclass, building default executors and
 * caches when none are supplied.
 */
package com.jaltatia.cas.notification.longpoll.jersey;

import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.mapcache.ConcurrentMapCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.notification.longpoll.AbstractLongPollManager;
import com.jaltatia.cas.notification.longpoll.LongPollDataResource;
import com.jaltatia.cas.notification.longpoll.LongPollFormatException;
import com.jaltatia.cas.notification.longpoll.LongPollResourceException;
import com.jaltatia.cas.notification.longpoll.LongPollResourceExceptionMapper;
import com.jaltatia.cas.notification.longpoll.LongPollSubscriptionManager;
import com.jaltatia.cas.notification.longpoll.Notifiable;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.ConnectionCallback;
import javax.ws.rs.container.TimeoutHandler;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

public class LongPollManager extends AbstractLongPollManager {
	private static final Logger LOGGER = LoggerManager.getLogger(LongPollManager.class.getName());

	public LongPollManager(LongPollSubscriptionManager subscriptionManager, LongPollResourceExceptionMapper exceptionMapper) {
		// A single-threaded scheduler that also reaps the throttle caches,
		// and a thread pool for the long poll work
		this(new ScheduledThreadPoolExecutor(1, new CasThreadFactory("Long poll cache reaper")), new ThreadPoolExecutor(
			THREADPOOL_MIN_SIZE, THREADPOOL_MAX_SIZE, THREADPOOL_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new CasThreadFactory("Long poll manager")), subscriptionManager,
			exceptionMapper);
	}

	protected LongPollManager(ScheduledExecutorService scheduler, Executor executor,
		LongPollSubscriptionManager subscriptionManager, LongPollResourceExceptionMapper exceptionMapper) {
		// Both throttle caches use the same entry timeout and reap interval and are reaped on the
		// scheduler passed in, so with the public constructor one scheduler thread serves both;
		// the first becomes the recent-update map and the second the session id map.
		this(scheduler, executor, subscriptionManager, exceptionMapper, new ConcurrentMapCache<String, Date>(
			LONGPOLL_THROTTLE_CACHE_TIMEOUT, scheduler, LONGPOLL_THROTTLE_CACHE_REAP_INTERVAL, false),
			new ConcurrentMapCache<String, Date>(LONGPOLL_THROTTLE_CACHE_TIMEOUT, scheduler,
				LONGPOLL_THROTTLE_CACHE_REAP_INTERVAL, false));
	}

	protected LongPollManager(ScheduledExecutorService scheduler, Executor executor,
		LongPollSubscriptionManager subscriptionManager, LongPollResourceExceptionMapper exceptionMapper,
		ConcurrentMapCache<String, Date> recentUpdateMap, ConcurrentMapCache<String, Date> sessionIdMap) {
		super(scheduler, executor, subscriptionManager, exceptionMapper, recentUpdateMap, sessionIdMap);
	}

	/**
	 * Returns as soon as the request is either answered or suspended; a suspended request is
	 * answered later through the notifier.
	 */
	public void longPoll(final Request request, final HttpHeaders httpHeaders, final String notificationIdentifier,
		final LongPollDataResource resource, final AsyncResponse asyncResponse) throws LongPollResourceException,
		LongPollFormatException {

		final String sessionId = resource.getSessionId();
		// A timeout of 0 also forces the immediate branch below, even when the session already has
		// a recent-update entry.
		int timeout = determineTimeoutValueFromTimeoutHeaders(httpHeaders);
		// The throttle cache timeout is passed as the notifier's maximum schedule delay, alongside
		// the minimum scheduled delay.
		final RequestNotifierImpl requestNotifier = new RequestNotifierImpl(notificationIdentifier, resource, request,
			asyncResponse, httpHeaders.getLanguage(), httpHeaders.getAcceptableMediaTypes(), getExceptionMapper(),
			getRecentUpdateMap(), getSessionIdMap(), getThreadPoolExecutor(), getScheduler(),
			LONGPOLL_THROTTLE_CACHE_TIMEOUT, LONGPOLL_MINIMUM_SCHEDULED_DELAY);
		LOGGER.logBuilderFinest("SessionId: ", sessionId, ", RecentUpdateMap entry: ",
			getRecentUpdateMap().peek(sessionId), ", timeout: ", timeout);
		// Answer immediately only if the session has no recent update
		// or the client asked for a precheck
		if (getRecentUpdateMap().peek(sessionId) == null || timeout == 0) {

			// If the preconditions have changed then send the response
			if (requestNotifier.testPreconditions()) {
				// The return keeps a request with changed preconditions from being suspended; for
				// example, no recent-update entry and a timeout of 30 with changed data ends here,
				// while unchanged data falls through to suspension.
				requestNotifier.sendResponse(requestNotifier.createResponse());
				return;
			}

			// A long poll timeout value of 0 indicates a precheck and no long
			// poll
			if (timeout == 0) {
				resource.doPrecheck();
				// The precheck answer is 304 Not Modified with the notifier's current entity tag
				// and last-modified date plus the resource's additional headers, the same shape
				// the timeout path sends.
				Response.ResponseBuilder builder = Response.notModified(requestNotifier.getEntityTag()).lastModified(
					requestNotifier.getLastModifiedDate());
				addHeadersToBuilder(resource.getAdditionalHeaders(), builder);
				requestNotifier.sendResponse(builder.build());
				return;
			}

		}

		// Clear the object cache so the precheck works on fresh data
		resource.clearDataObjectCache();
		resource.doPrecheck();

		// Reached only with a nonzero timeout; when the session already has a recent-update entry,
		// the precondition test above is skipped and the request is suspended without checking for
		// changes.
		final Notifiable notifiable = getNotifiableForRequest(requestNotifier);

		// The link goes both ways so the notifier can later detach itself, as its timeout path
		// does through removeSelfFromNotifiable.
		requestNotifier.setNotifiable(notifiable);
		notifiable.addNotifier(requestNotifier);

		// Set up the time out handler
		asyncResponse.setTimeout(timeout, TimeUnit.SECONDS);
		// When the timeout elapses without a resume, the notifier detaches and answers 304.
		asyncResponse.setTimeoutHandler(new TimeoutHandler() {
			@Override
			public void handleTimeout(AsyncResponse asyncResponse) {
				requestNotifier.timeout();
			};
		});

		// The callback lets the notifier react when the client drops the suspended connection.
		asyncResponse.register(new ConnectionCallback() {
			@Override
			public void onDisconnect(AsyncResponse disconnected) {
				requestNotifier.disconnected();
			}
		});

		// NOTE: The requestNotifier's identifier is subscribed, not the resource
		getSubscriptionManager().subscribe(requestNotifier.getNotificationIdentifier(), SUBSCRIPTION_TIME_TO_LIVE);

		LOGGER.logBuilderFinest("DESCRIPTION: Longpoll Suspended, NOTIFICATION IDENTIFIER: ", notificationIdentifier);
	}
}
