package com.jaltatia.cas.notification.longpoll;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.mapcache.ConcurrentMapCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * This is a generic notifier that deals with handling long polling and notification elements.<br>
 * <br>
 * <b>Inheritance</b><br>
 * 
 * This class is meant to be extended, implementing {@link #sendResponse(Response)} to deliver the response to the waiting
 * request.
 */
public abstract class RequestNotifier {
    private static final Logger LOGGER = LoggerManager.getLogger(RequestNotifier.class.getName());

    private final long maximumScheduleDelay;
    private final long minimumScheduleDelay;
    private final String notificationIdentifier;

    // internal working
    private final Request request;
    private final LongPollDataResource resource;

    // Maps and caches
    private final ConcurrentMapCache<String, Date> recentUpdateMap;
    private final ConcurrentMapCache<String, Date> sessionIds;

    // Locale and media types for the exceptions
    private final Locale locale;
    private final List<MediaType> acceptableMediaTypes;

    // Internal stuff for checking updates
    private Notifiable notifiable = null;
    private Date lastModified = null;
    private String versionString = "";

    // mappers
    private final LongPollResourceExceptionMapper exceptionMapper;
    private final Executor threadPoolExecutor;
    private final ScheduledExecutorService scheduler;

    /**
     * Runnable that refreshes the version and last modified date and sends the current resource as the response.
     */
    final class RequestNotifierRunnable implements Runnable {

        @Override
        public void run() {
            // This runs either right away on the pool or after the throttle delay. Either way the
            // version is read again first, so a delayed response carries the newest state rather
            // than the state that triggered it.
            try {
                // Refresh the version string and last modified date before building the response.
                populateVersionAndLastModified();

                /*
                 * May queue up 1 message also which may result in a near repeat of an update even if already handled
                 */
                sessionIds.remove(getResource().getSessionId());

                sendResponse(createResponse());
            } catch (LongPollResourceException resourceException) {
                broadcastException(resourceException);
            } catch (RuntimeException runtimeException) {
                broadcastException(runtimeException);
            }
        }
    }

    /**
     * Constructs the notifier and reads the current version and last modified date of the resource.
     * 
     * @param notificationIdentifier This is the unique identifier for this particular long-poll object
     * @param resource Resource that needs to be checked for updates
     * @param request The user's request, used for evaluating preconditions
     * @param locale Locale used when mapping exceptions
     * @param acceptableMediaTypes Media types used when mapping exceptions
     * @param exceptionMapper Maps exceptions to responses
     * @param recentUpdateMap The map which is responsible for storing and checking timeouts
     * @param sessionIds Map which stores info regarding scheduled requests
     * @param threadPoolExecutor Executor responsible for threads
     * @param scheduler The scheduler for the threads
     * @param maximumScheduleDelay Throttle window in milliseconds
     * @param minimumScheduleDelay Smallest delay in milliseconds worth scheduling
     * @throws LongPollResourceException Thrown from the LongPollDataResource when reading the version or last modified date.
     */
    protected RequestNotifier(String notificationIdentifier, LongPollDataResource resource, Request request, Locale locale,
            List<MediaType> acceptableMediaTypes, LongPollResourceExceptionMapper exceptionMapper,
            ConcurrentMapCache<String, Date> recentUpdateMap, ConcurrentMapCache<String, Date> sessionIds,
            Executor threadPoolExecutor, ScheduledExecutorService scheduler, long maximumScheduleDelay, long minimumScheduleDelay)
            throws LongPollResourceException {
        this.notificationIdentifier = notificationIdentifier;
        this.resource = resource;
        this.request = request;
        this.recentUpdateMap = recentUpdateMap;
        this.sessionIds = sessionIds;
        this.threadPoolExecutor = threadPoolExecutor;
        this.scheduler = scheduler;
        this.maximumScheduleDelay = maximumScheduleDelay;
        this.minimumScheduleDelay = minimumScheduleDelay;

        this.locale = locale;
        this.exceptionMapper = exceptionMapper;
        // The list is copied so later changes to the caller's list cannot change how errors are
        // mapped.
        this.acceptableMediaTypes = new ArrayList<MediaType>(acceptableMediaTypes);

        // The version read here is the baseline that checkForUpdate compares against. An exception
        // at this point means no notifier is built.
        populateVersionAndLastModified();
    }

    /**
     * This method checks the preconditions on the original request and, if they are met, removes this notifier from the notifiable
     * and sets up the response.
     */
    protected void checkPreconditions() {
        try {
            populateVersionAndLastModified();

            // Test the preconditions
            if (!testPreconditions()) {
                // Unmet preconditions leave the notifier registered, and it waits for the next
                // change.
                return;
            }

            // Only the thread that manages to remove this notifier sends the response.
            if (removeSelfFromNotifiable()) {
                setupResponseBroadcast();
            }
        } catch (LongPollResourceException resourceException) {
            broadcastException(resourceException);
        } catch (RuntimeException e) {
            // Make sure the notifier is no longer waiting before responding with the error.
            removeSelfFromNotifiable();

            Response response = exceptionMapper.mapRuntimeException(e, locale, this.acceptableMediaTypes);
            sendResponse(response);
        }
    }

    /**
     * This method exists in order to decouple removing itself from a notifiable and thus allowing for easier and more configurable
     * mocking for testing purpose.
     */
    protected boolean removeSelfFromNotifiable() {
        return this.notifiable.removeNotifier(this);
    }

    /**
     * Call this method to have a RequestNotifier check to see if there is a version change. If someone else has already dealt w/
     * the update, then it will exit. If not, then it will try to set up the response broadcast.
     */
    public void checkForUpdate() {
        try {
            // First, check whether the version has changed.
            if (retrieveVersionString().equals(this.versionString)) {
                // An unchanged version means this notification did not concern this client's
                // state, so the notifier stays registered.
                return;
            }

            // Here we are checking to see if can remove ourself from the list. If we can, then we can
            // also send the notification. If we can't then the list might have dropped us or someone
            // else is sending a notification and we don't want to do that too.
            if (removeSelfFromNotifiable()) {
                // Refresh the version and date so the response reflects the latest state.
                populateVersionAndLastModified();

                LOGGER.logBuilderFinest("There has been an update, so send an update. NotificationIdentifier: '",
                        this.notificationIdentifier, "', VersionString: '", this.versionString, "', lastModified: '",
                        this.lastModified, "'");

                // Now we can send the response, but not before checking to see if the response should be scheduled
                setupResponseBroadcast();

            } else {
                LOGGER.logBuilderFinest(
                        "There was a race condition and this thread lost! The other thread will execute the notification. NotificationIdentifier: ",
                        this.notificationIdentifier);
            }
        } catch (LongPollResourceException resourceException) {
            broadcastException(resourceException);
        } catch (RuntimeException runtimeException) {
            broadcastException(runtimeException);
        }
    }

    /**
     * Broadcast the exception that has occurred.
     * 
     * @param resourceException The exception that we need to notify listeners about.
     */
    protected void broadcastException(LongPollResourceException resourceException) {
        // The removal is only cleanup here. The error response below is sent whatever
        // removeSelfFromNotifiable returns.
        removeSelfFromNotifiable();
        // Only resource exceptions reach onLongPollError. The runtime exception path below skips
        // it.
        getResource().onLongPollError(resourceException);
        sendResponse(this.exceptionMapper.mapException(resourceException, this.locale, this.acceptableMediaTypes));
    }

    /**
     * Broadcasts an update exception that has occurred.
     * 
     * @param e A RuntimeException.
     */
    protected void broadcastException(RuntimeException e) {
        removeSelfFromNotifiable();
        sendResponse(this.exceptionMapper.mapRuntimeException(e, this.locale, this.acceptableMediaTypes));
    }

    /**
     * This method body is contained within this object as a method in order to make mocking and overriding easier.
     * 
     * @return True if the request's preconditions evaluate without producing a response, false otherwise
     */
    public boolean testPreconditions() throws LongPollResourceException {
        // evaluatePreconditions returns a builder when the client already has this state, for
        // example 304 when If-None-Match matches the current tag. Only a null result counts as
        // "send data".
        return this.request.evaluatePreconditions(this.lastModified, getEntityTag()) == null;
    }

    /**
     * The purpose of this method is to populate the version and last modified component of a request notifier to match the resource.
     */
    protected final void populateVersionAndLastModified() throws LongPollResourceException {
        // The date and the version come from two separate calls, so a change between them can pair
        // a new date with an old version.
        this.lastModified = retrieveLastModifiedDate();
        this.versionString = retrieveVersionString();
    }

    /**
     * Method for building the response from the resource.
     * 
     * @throws LongPollResourceException Thrown by the resource while producing its data.
     * 
     * @return Response built from the query to data.
     */
    public Response createResponse() throws LongPollResourceException {
        // doPrecheck runs each time a response is built. A scheduled send may call it again after
        // an earlier attempt.
        getResource().doPrecheck();

        // The tag and date come from the last populateVersionAndLastModified call and are not read
        // again here.
        ResponseBuilder builder = Response.ok(getResource().getResource()).tag(getEntityTag()).lastModified(this.lastModified);

        AbstractLongPollManager.addHeadersToBuilder(getResource().getAdditionalHeaders(), builder);

        // Set the last update time on the recentUpdateCache.
        this.recentUpdateMap.putIfAbsent(getResource().getSessionId(), new Date());

        return builder.build();
    }

    /**
     * This is the method that is executed when the socket has disconnected so that the notifiable can be properly removed so that
     * it does not experience an execution.
     */
    public void disconnected() {
        this.removeSelfFromNotifiable();
    }

    /**
     * Sends the response immediately, or schedules it when a response was sent for the same session within the throttle window,
     * or ignores it when a response for the session is already scheduled.
     */
    protected final void setupResponseBroadcast() {

        // There are three outcomes. With no recent response for the session, it is sent now. With
        // a recent response and none scheduled, it is scheduled or sent now. With both present,
        // nothing is done, and the pending run picks up the update because it reads the version
        // again.
        String sessionId = getResource().getSessionId();

        // Get the dateLastSent
        Date recentUpdate = this.recentUpdateMap.peek(sessionId);
        // The value 0 is only a placeholder. Every use of recentUpdateMillis below happens when
        // recentUpdate is not null.
        long recentUpdateMillis = (recentUpdate == null) ? 0 : recentUpdate.getTime();

        // Get the scheduledResponse
        Date scheduledUpdate = this.sessionIds.peek(sessionId);

        // Get the dateNow
        long currentTimeMillis = System.currentTimeMillis();

        if (LOGGER.isFinestEnabled()) {
            LOGGER.logBuilderFinest(" dateNow(ms) = ", currentTimeMillis, ", recentUpdate(ms) = ", (recentUpdate == null) ? "N/A"
                    : recentUpdateMillis, ", scheduledResponse (ms) = ", (scheduledUpdate == null) ? "N/A" : scheduledUpdate
                    .getTime());
        }

        /*
         * Schedule a response if an update occurred less than the throttle window since the recentUpdate
         */
        if (recentUpdate != null && scheduledUpdate == null) {
            // how long since last update?
            long delay = maximumScheduleDelay - (currentTimeMillis - recentUpdateMillis);

            // Worked example with a 200 ms window and a 10 ms minimum: a response sent 50 ms ago
            // gives a delay of 200 - 50 = 150, so the send is scheduled 150 ms out. A response
            // sent 195 ms ago gives a delay of 5, which is not above 10, so the send happens now.
            LOGGER.logBuilderFinest("delay = ", delay, ", minimumScheduleDelay: ", this.minimumScheduleDelay);

            // if delay left is big enough schedule a message
            if (delay > minimumScheduleDelay) {
                LOGGER.logBuilderFinest("delay > miniumScheduleDelay so Schedule a response");

                // Remember that a response is scheduled for this session
                this.sessionIds.putIfAbsent(sessionId, new Date(currentTimeMillis));
                // The session is marked before scheduling, so another notifier for the same
                // session sees the mark and adds no second scheduled send.
                this.scheduler.schedule(new RequestNotifierRunnable(), delay, TimeUnit.MILLISECONDS);

            } else {
                // this was an okay time, don't schedule the update
                LOGGER.logBuilderFinest("delay <= miniumScheduleDelay, set recentUpdate = null & send response immediately");
                // Clearing recentUpdate sends this request down the immediate-send branch below.
                recentUpdate = null;

                // reset time out!
                this.recentUpdateMap.remove(sessionId);
            }
        }

        /*
         * recentUpdate is now either absent or so old it doesn't count.
         */
        if (recentUpdate == null) {
            LOGGER.logBuilderFinest("recentUpdate is null so send a response immediately");
            // putIfAbsent keeps any timestamp another thread stored in the meantime, so the
            // throttle window is never pushed forward by this call.
            this.recentUpdateMap.putIfAbsent(sessionId, new Date(currentTimeMillis));
            this.threadPoolExecutor.execute(new RequestNotifierRunnable());
        }

        if (LOGGER.isFinestEnabled() && recentUpdate != null && scheduledUpdate != null) {
            LOGGER.logBuilderFinest("The setUpResponseBroadcast ignored the update as expected");
        }

    }

    public String getNotificationIdentifier() {
        return notificationIdentifier;
    }

    /**
     * Implementations may be called from pool or scheduler threads, on success or error paths
     * alike.
     */
    public abstract void sendResponse(Response response);

    protected final Date retrieveLastModifiedDate() throws LongPollResourceException {
        Date date = getResource().getLastUpdateDate();
        // A null date becomes Constants.EPOCH, so evaluatePreconditions and the Last-Modified
        // header never receive null.
        return date != null ? date : Constants.EPOCH;
    }

    /**
     * This method exists to allow easy mocking.
     * 
     * @return String reflecting the version string of an entity
     */
    protected final String retrieveVersionString() throws LongPollResourceException {
        return getResource().getVersionString();
    }

    public void setNotifiable(Notifiable notifiable) {
        // This must be set before checkForUpdate, checkPreconditions or disconnected runs, because
        // removal dereferences it.
        this.notifiable = notifiable;
    }

    public EntityTag getEntityTag() {
        // A new tag is built on every call from the current versionString, so it follows the
        // latest populateVersionAndLastModified.
        return new NotifiableEntityTag(getNotificationIdentifier(), this.versionString);
    }

    public Date getLastModifiedDate() {
        return lastModified;
    }

    protected LongPollDataResource getResource() {
        return resource;
    }
}
