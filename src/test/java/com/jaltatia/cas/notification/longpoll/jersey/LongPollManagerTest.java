/*
 * Checks that a long poll for data the client already holds waits until a matching notification
 * brings a new version, and answers 304 when the wait times out without one. The test builds a
 * LongPollManager with a subscriber that records subscribed names and an error mapper that answers
 * 500. It feeds longPoll JAX-RS Request, HttpHeaders and AsyncResponse objects built with
 * java.lang.reflect.Proxy. It then walks three polls in order on one Contacts resource: a first
 * fetch, a wait that is woken after the version changes, and a wait ended by firing the captured
 * timeout handler.
 */
package com.jaltatia.cas.notification.longpoll.jersey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.TimeoutHandler;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.junit.Test;

import com.jaltatia.cas.notification.longpoll.AbstractLongPollManager;
import com.jaltatia.cas.notification.longpoll.LongPollDataResource;
import com.jaltatia.cas.notification.longpoll.LongPollResourceException;
import com.jaltatia.cas.notification.longpoll.LongPollResourceExceptionMapper;

/**
 * A long poll for data the client already has waits until a notification for its identifier
 * brings a new version, and answers 304 when the wait times out without one.
 */
public class LongPollManagerTest {

    /** The data: its version changes whenever the value does. */
    private static final class Contacts extends LongPollDataResource {
        /**
         * Volatile so that a read on another thread, while a notification is handled, sees the
         * test thread's change from 1 to 2.
         */
        volatile int version = 1;

        @Override
        public Object getResource() {
            return "contacts v" + version;
        }

        @Override
        public Date getLastUpdateDate() {
            // The date grows with the version: version 1 gives 1,000,000 ms and version 2 gives
            // 2,000,000 ms, so each version has its own last-update date.
            return new Date(1_000_000L * version);
        }

        @Override
        public String getVersionString() {
            return String.valueOf(version);
        }

        @Override
        public String getSessionId() {
            return "session-1";
        }
    }

    /** A suspended JAX-RS response: keeps what it was resumed with and its timeout handler. */
    private static final class Suspended {
        /**
         * Completed by the first resume. CompletableFuture.complete returns false on later calls,
         * so a second resume reports that it did not take.
         */
        final CompletableFuture<Response> resumed = new CompletableFuture<>();
        /**
         * Held so the test can fire the timeout itself, in place of the container.
         */
        final AtomicReference<TimeoutHandler> timeoutHandler = new AtomicReference<>();
        final AsyncResponse asyncResponse = (AsyncResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AsyncResponse.class }, (proxy, method, args) -> {
                    // Any AsyncResponse method not handled below throws, so an unexpected call by
                    // the manager fails the test.
                    switch (method.getName()) {
                    case "resume":
                        return resumed.complete((Response) args[0]);
                    case "setTimeoutHandler":
                        timeoutHandler.set((TimeoutHandler) args[0]);
                        return null;
                    case "setTimeout":
                        return true;
                    case "register":
                        return args.length == 1 ? Collections.emptySet() : Collections.emptyMap();
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /** Conditional GET: not modified while the client's entity tag is the current one. */
    private static Request requestWithTag(EntityTag clientTag) {
        return (Request) Proxy.newProxyInstance(LongPollManagerTest.class.getClassLoader(), new Class<?>[] { Request.class },
                (proxy, method, args) -> {
                    if ("evaluatePreconditions".equals(method.getName()) && args.length == 2) {
                        // Only the two-argument evaluatePreconditions is answered, and args[1] is
                        // its entity tag. A tag equal to the client's gives a 304 builder.
                        // Anything else gives null, which lets the request go on. With a null
                        // client tag, equals is never true, so the first poll always gets the
                        // data.
                        return args[1].equals(clientTag) ? Response.notModified((EntityTag) args[1]) : null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    private static HttpHeaders headers(String timeoutSeconds) {
        return (HttpHeaders) Proxy.newProxyInstance(LongPollManagerTest.class.getClassLoader(),
                new Class<?>[] { HttpHeaders.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getRequestHeader":
                        // The timeout header is returned only when a value was given. Every other
                        // header name, and a null value, gives null.
                        return AbstractLongPollManager.JALTATIA_TIMEOUT_HEADER.equals(args[0]) && timeoutSeconds != null
                                ? Collections.singletonList(timeoutSeconds) : null;
                    case "getLanguage":
                        return null;
                    case "getAcceptableMediaTypes":
                        return Collections.singletonList(MediaType.APPLICATION_JSON_TYPE);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void waitingRequestIsWokenByItsNotificationAndTimesOutWithoutOne() throws Exception {
        LongPollResourceExceptionMapper mapper = new LongPollResourceExceptionMapper() {
            @Override
            public Response mapException(LongPollResourceException e, java.util.Locale l, List<MediaType> m) {
                return Response.serverError().build();
            }

            @Override
            public Response mapRuntimeException(RuntimeException e, java.util.Locale l, List<MediaType> m) {
                return Response.serverError().build();
            }
        };
        // A copy-on-write list, so a subscription added on another thread is seen by the assertion
        // at the next step.
        List<String> subscriptions = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The subscriber lambda gets a name and a timeout in seconds, and records only the name.
        LongPollManager manager = new LongPollManager((what, seconds) -> subscriptions.add(what), mapper);
        Contacts contacts = new Contacts();

        // a client without the data gets it at once, with its entity tag
        Suspended first = new Suspended();
        // No client tag, so the answer is a 200 with the data at once. Its entity tag is reused by
        // the next poll.
        manager.longPoll(requestWithTag(null), headers(null), "contacts/alice", contacts, first.asyncResponse);
        Response initial = first.resumed.get(5, TimeUnit.SECONDS);
        assertEquals(200, initial.getStatus());
        EntityTag tag = initial.getEntityTag();

        // a client holding the current version waits ...
        Suspended waiting = new Suspended();
        manager.longPoll(requestWithTag(tag), headers("30"), "contacts/alice", contacts, waiting.asyncResponse);
        // Exactly one entry: the first poll, answered at once, subscribed nothing, and the waiting
        // poll subscribed its name.
        assertEquals(Collections.singletonList("contacts/alice"), subscriptions);
        manager.sendNotification("contacts/alice");
        // Gives an asynchronous wake-up time to happen. Version 1 still matches the client's tag,
        // so the request must stay suspended.
        Thread.sleep(300);
        assertFalse("an unchanged version must not wake the request", waiting.resumed.isDone());

        // ... until the data changes and its notification arrives
        contacts.version = 2;
        // A notification for a different name comes first. Only the following one for
        // contacts/alice may wake the waiting request.
        manager.sendNotification("contacts/other");
        manager.sendNotification("contacts/alice");
        Response update = waiting.resumed.get(5, TimeUnit.SECONDS);
        assertEquals(200, update.getStatus());
        assertEquals("contacts v2", update.getEntity());

        // without a notification the container's timeout answers 304 with the current tag
        Suspended idle = new Suspended();
        manager.longPoll(requestWithTag(update.getEntityTag()), headers("30"), "contacts/alice", contacts,
                idle.asyncResponse);
        Thread.sleep(300);
        assertFalse(idle.resumed.isDone());
        // Fires the captured handler as a container timeout would. The answer must be 304 carrying
        // the tag from the version-2 update.
        idle.timeoutHandler.get().handleTimeout(idle.asyncResponse);
        Response timedOut = idle.resumed.get(5, TimeUnit.SECONDS);
        assertEquals(304, timedOut.getStatus());
        assertEquals(update.getEntityTag(), timedOut.getEntityTag());
    }
}
