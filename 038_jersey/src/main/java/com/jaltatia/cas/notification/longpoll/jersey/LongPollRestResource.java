package com.jaltatia.cas.notification.longpoll.jersey;

import com.jaltatia.cas.notification.longpoll.LongPollDataResource;
import com.jaltatia.cas.notification.longpoll.LongPollFormatException;
import com.jaltatia.cas.notification.longpoll.LongPollResourceException;

import javax.inject.Inject;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;

/**
 * Utility class for implementing long poll REST resources.
 */
public abstract class LongPollRestResource {

    /**
     * Request and headers are injected per request by the container, or set by the protected
     * constructor.
     */
    @Context
	private Request request;
    
    @Context
    private HttpHeaders headers;

    /**
     * Subclasses built with the no-argument constructor depend on this injection. With no manager,
     * longPoll cannot run.
     */
    @Inject
	private LongPollManager longPollManager;

    protected LongPollRestResource() {
		// No-argument constructor for container injection
	}

	/**
	 * Create a new {@link LongPollRestResource}
	 * @param longPollManager The long poll manager to service this request
	 * @param request The request for the long poll
	 * @param headers The long poll request's HTTP headers
	 */
	protected LongPollRestResource(LongPollManager longPollManager, Request request, HttpHeaders headers) {
		this.longPollManager = longPollManager;
		this.request = request;
		this.headers = headers;
	}

	/**
	 * Register a long-poll notification request for the specified data
	 * @param notificationIdentifier The long-poll notification identifier
	 * @param dataResource The data resource to watch for changes
	 * @param asyncResponse The {@link AsyncResponse} for long-polling operations
	 * @throws LongPollResourceException Unexpected fatal error handling the request
	 * @throws LongPollFormatException An error occurred parsing client request headers or data
	 */
	protected void longPoll(String notificationIdentifier, LongPollDataResource dataResource, AsyncResponse asyncResponse) throws LongPollFormatException, LongPollResourceException {
		// The manager either resumes asyncResponse at once or suspends it until a notification,
		// timeout or disconnect.
		this.longPollManager.longPoll(request, headers, notificationIdentifier, dataResource, asyncResponse);
	}
}
