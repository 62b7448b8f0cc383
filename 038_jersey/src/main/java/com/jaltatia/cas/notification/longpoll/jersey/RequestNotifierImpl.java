/*
 * Delivers each long poll answer by resuming the request's suspended AsyncResponse. To the state
 * the superclass keeps, it adds only the async response. sendResponse logs the response and
 * resumes the request, and timeout builds a 304 answer and passes it through sendResponse.
 */
package com.jaltatia.cas.notification.longpoll.jersey;

import com.jaltatia.cas.common.jersey.HttpLogUtils;
import com.jaltatia.cas.common.mapcache.ConcurrentMapCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.notification.longpoll.LongPollDataResource;
import com.jaltatia.cas.notification.longpoll.LongPollResourceException;
import com.jaltatia.cas.notification.longpoll.LongPollResourceExceptionMapper;
import com.jaltatia.cas.notification.longpoll.RequestNotifier;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

class RequestNotifierImpl extends RequestNotifier {
	private static final Logger LOGGER = LoggerManager.getLogger(RequestNotifierImpl.class.getName());

	private final AsyncResponse asyncResponse;

	public RequestNotifierImpl(String notificationIdentifier, LongPollDataResource resource, Request request,
		AsyncResponse asyncResponse, Locale locale, List<MediaType> acceptableMediaTypes,
		LongPollResourceExceptionMapper exceptionMapper, ConcurrentMapCache<String, Date> recentUpdateMap,
		ConcurrentMapCache<String, Date> sessionIds, Executor threadPoolExecutor, ScheduledExecutorService scheduler,
		long maximumScheduleDelay, long minimumScheduleDelay) throws LongPollResourceException {
		super(notificationIdentifier, resource, request, locale, acceptableMediaTypes, exceptionMapper,
			recentUpdateMap, sessionIds, threadPoolExecutor, scheduler, maximumScheduleDelay, minimumScheduleDelay);

		this.asyncResponse = asyncResponse;

	}

	@Override
	public void sendResponse(Response response) {
		HttpLogUtils.logResponseDetails(LOGGER, response, getNotificationIdentifier(), "LongPoll Response - RequestNotifier");
		// Within this class, every answer, including the timeout's, goes out through this resume.
		asyncResponse.resume(response);
	}

	public void timeout() {
		// The notifier leaves its Notifiable before answering, so the two-way link set up by the
		// manager is undone on timeout.
		removeSelfFromNotifiable();

		Response.ResponseBuilder builder = Response.notModified(getEntityTag()).lastModified(getLastModifiedDate());
		LongPollManager.addHeadersToBuilder(getResource().getAdditionalHeaders(), builder);
		// The resource's timeout hook runs after the additional headers are copied and before the
		// response is built and sent.
		getResource().onLongPollTimeout();

		final Response response = builder.build();

		HttpLogUtils.logResponseDetails(LOGGER, response, getNotificationIdentifier(), "LongPoll Response - RequestNotifier");

		sendResponse(response);
	}
}
