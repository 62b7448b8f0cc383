package com.jaltatia.cas.notification.longpoll;

import com.jaltatia.cas.common.mapcache.ConcurrentMapCache;
import com.jaltatia.cas.notification.longpoll.LongPollFormatException.LongPollError;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * This class is responsible for managing long polling request for data. It takes long poll request for data and either immediately
 * responds with data or suspends the request until notified of change to data.
 * 
 */
public abstract class AbstractLongPollManager {
    /**
     * The amount of time to offset from the Servlet timeout to protect in case of network delays. Value can be set by using the
     * property com.jaltatia.aem.longpoll.timeoutOffset. Default is 10 seconds.
     */
    protected static final int TOMCAT_TIMEOUT_OFFSET = Integer.getInteger("com.jaltatia.aem.longpoll.timeoutOffset", 10);

    /**
     * The threadpool minimum size that will be used for executing long poll requests. Use the property
     * com.jaltatia.aem.longpoll.minThreads in order to change value. Default is 20.
     */
    protected static final int THREADPOOL_MIN_SIZE = Integer.getInteger("com.jaltatia.aem.longpoll.minThreads", 20);

    /**
     * The threadpool maximum size for thread pool size. Default is 200
     */
    protected static final int THREADPOOL_MAX_SIZE = Integer.getInteger("com.jaltatia.aem.longpoll.maxThreads", 200);

    /**
     * The threadpool keep alive time in seconds. Use this value to change the amount of time before a thread is removed from the pool
     * or decrease the amount of time necessary between uses to keep the thread around. Default is 60 seconds.
     */
    protected static final int THREADPOOL_KEEP_ALIVE_TIME = Integer.getInteger("com.jaltatia.aem.longpoll.threadKeepAlive", 60);

    /**
     * Name of the Header that can be sent with long poll read requests in order to supply the server with a preferred long poll
     * timeout value.
     */
    public static final String JALTATIA_TIMEOUT_HEADER = "Jaltatia-Request-Timeout";

    /**
     * Timeout interval in milliseconds for Notifiable collection. I.E. a collection of waiting requests that are notified when a
     * particular entity changes. Default 600000 = 10 minutes
     */
    protected static final long NOTIFIABLE_CACHE_TIMEOUT = Integer.getInteger("com.jaltatia.aem.longpoll.cacheTimeout", 600000);

    /**
     * The interval, in milliseconds, when the Notifiable cache reaper will run. Default is 60000 = 1 minute. (should be less than
     * cache timeout)
     */
    protected static final long NOTIFIABLE_CACHE_REAP_INTERVAL = Integer.getInteger("com.jaltatia.aem.longpoll.cacheReapInterval",
            60000);

    /**
     * Timeout interval in milliseconds for throttle collection. Default is 200 milliseconds.
     */
    protected static final long LONGPOLL_THROTTLE_CACHE_TIMEOUT = Integer.getInteger("com.jaltatia.aem.longpoll.throttleTimeout", 200);

    /**
     * The interval, in milliseconds, when the Long Poll throttle cache reaper will run. (should be less than cache timeout) Default
     * is 100 milliseconds.
     */
    protected static final long LONGPOLL_THROTTLE_CACHE_REAP_INTERVAL = Integer.getInteger(
            "com.jaltatia.aem.longpoll.throttleReapInterval", 100);

    /**
     * Constant for the time in milliseconds that there must be before using the scheduler to synchronize data with clients. (should
     * be less than THROTTLE_CACHE_TIMEOUT so that the miniumScheduleDelay is less than the scheduleDelay) Default is 10
     * milliseconds.
     */
    protected static final long LONGPOLL_MINIMUM_SCHEDULED_DELAY = Integer.getInteger("com.jaltatia.aem.longpoll.throttleReapInterval",
            10);

    /**
     * Minimum timeout value that will be accepted for header setting.
     */
    public static final int MIN_REQUEST_TIMEOUT = Integer.getInteger("com.jaltatia.aem.longpoll.minTimeout", 30);

    /**
     * Maximum timeout value that will be accepted for header setting. (should be less than servlet timeout minus TIMEOUT_OFFSET)
     */
    public static final int MAX_REQUEST_TIMEOUT = Integer.getInteger("com.jaltatia.aem.longpoll.maxTimeout", 120);

    /**
     * The time (in seconds) for the time to live of a subscription.
     */
    public static final int SUBSCRIPTION_TIME_TO_LIVE = AbstractLongPollManager.MAX_REQUEST_TIMEOUT;

    /**
     * Map of all the Notifiable objects. These are objects that are used with notifying RequestNotifiers.
     * 
     */
    private final ConcurrentMapCache<String, Notifiable> notificationMap;

    /**
     * Map for keeping track of the recent updates that occur. This is a timed cache that releases its stored value after a
     * timeout.
     * 
     * @see #sessionIdMap
     */
    private final ConcurrentMapCache<String, Date> recentUpdateMap;

    /**
     * Map for keeping track of sessions that have been scheduled for processing. Used to determine whether responses should be sent
     * immediately.
     * 
     * @see #recentUpdateMap
     */
    private final ConcurrentMapCache<String, Date> sessionIdMap;

    /**
     * Scheduler for sending responses after the throttle period has expired.
     * 
     * @see #sessionIdMap
     */
    private final ScheduledExecutorService scheduler;

    /**
     * Main pool for processing requests for long poll
     */
    private final Executor threadPoolExecutor;

    /**
     * Mechanism for mapping exceptions to response objects
     */
    private final LongPollResourceExceptionMapper exceptionMapper;

    /**
     * Subscription manager, for sending subscriptions when needed
     */
    private final LongPollSubscriptionManager subscriptionManager;

    /**
     * Constructs the LongPollManager used for handling long-polling for web requests.
     * 
     * @param scheduler Schedules requests for processing
     * @param executor Executor for non-schedulable work
     * @param subscriptionManager Manages subscribes for long poll resources
     * @param exceptionMapper Response generator for handling exceptions
     * @param recentUpdateMap Cache used to throttle responses after recent updates
     * @param sessionIdCache Cache used for delaying spontaneous responses
     */
    protected AbstractLongPollManager(ScheduledExecutorService scheduler, Executor executor,
            LongPollSubscriptionManager subscriptionManager, LongPollResourceExceptionMapper exceptionMapper,
            ConcurrentMapCache<String, Date> recentUpdateMap, ConcurrentMapCache<String, Date> sessionIdCache) {
        // The notification map built below reads this.scheduler for its reaper, so the scheduler
        // must be assigned before that point or the map would get no scheduler.
        this.threadPoolExecutor = executor;
        this.scheduler = scheduler;
        this.subscriptionManager = subscriptionManager;
        this.exceptionMapper = exceptionMapper;
        this.recentUpdateMap = recentUpdateMap;
        this.sessionIdMap = sessionIdCache;

        // This map caches all the notifiables, so it needs a reaper.
        this.notificationMap = new ConcurrentMapCache<String, Notifiable>(NOTIFIABLE_CACHE_TIMEOUT, this.scheduler,
                NOTIFIABLE_CACHE_REAP_INTERVAL);
    }

    /**
     * Static method for copying HTTP headers into a JAX-RS response builder. Useful when wanting to inject these headers into the
     * exceptions and responses that need to be generated for a request.
     * 
     * @param additionalHeaders Headers to be copied
     * @param builder The builder that needs the headers
     */
    public static void addHeadersToBuilder(Map<String, List<Object>> additionalHeaders, ResponseBuilder builder) {
        // Each value in a list becomes its own header of that name, so a list of two values adds
        // the header twice. An empty map adds nothing, and a null map throws NullPointerException.
        for (Entry<String, List<Object>> entry : additionalHeaders.entrySet()) {
            for (Object value : entry.getValue()) {
                builder.header(entry.getKey(), value);
            }
        }
    }

    /**
     * Helper function that determines the timeout value within the request. <br>
     * If the timeout header does not exist then a timeout value of 0 is returned.
     * 
     * @param httpHeaders The headers of the request
     * @return A timeout value (seconds)
     * @throws LongPollFormatException In the case of a non-integer timeout value or a timeout value out of range.
     */
    protected int determineTimeoutValueFromTimeoutHeaders(HttpHeaders httpHeaders) throws LongPollFormatException {
        // 0 stands for "no header sent". With the default range of 30 to 120 seconds, a validated
        // header value can never be 0.
        int timeout = 0;

        // Determine if we have a timeout value
        List<String> timeoutHeaders = httpHeaders.getRequestHeader(JALTATIA_TIMEOUT_HEADER);
        // A missing header or an empty list of values leaves the timeout at 0 without any
        // validation.
        if (timeoutHeaders != null) {
            if (timeoutHeaders.size() == 1) {
                String timeoutHeader = timeoutHeaders.get(0);
                try {
                    // Integer.valueOf takes an optional sign but no surrounding spaces. A value
                    // such as " 60" is reported as an invalid header, not as out of range.
                    timeout = Integer.valueOf(timeoutHeader).intValue();
                } catch (NumberFormatException e) {
                    throw new LongPollFormatException(LongPollError.INVALID_TIMEOUT_HEADER, "Invalid timeout header value: "
                            + timeoutHeader, e);
                }

                // Validate value
                if (timeout < MIN_REQUEST_TIMEOUT || timeout > MAX_REQUEST_TIMEOUT) {
                    // The bounds are inclusive. With the defaults, 30 and 120 are accepted, while
                    // 29 and 121 end up here.
                    throw new LongPollFormatException(LongPollError.TIMEOUT_OUT_OF_RANGE, "Timeout header value out of range:"
                            + timeout);
                }
            } else if (timeoutHeaders.size() > 1) {
                // Repeated headers are rejected even when every value is the same, instead of one
                // of them being chosen.
                throw new LongPollFormatException(LongPollError.INVALID_TIMEOUT_HEADER,
                        "Invalid timeout header value, multiple values are illegal.");
            }
        }
        return timeout;
    }

    /**
     * This method notifies all long poll requests for this identifier that their resource has changed.
     * 
     * @param notificationIdentifier The key which has updated.
     */
    public void sendNotification(final String notificationIdentifier) {
        // The checks run on the pool, so the caller returns without waiting for any resource to be
        // queried. Each waiting notifier then decides for itself whether its version changed.
        this.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<RequestNotifier> executorList = null;
                // First, lets get the list of executeable objects.
                Notifiable notifiable = AbstractLongPollManager.this.notificationMap.peek(notificationIdentifier);
                if (notifiable != null) {
                    // The loop walks a copy taken under the Notifiable's lock. Notifiers that
                    // remove themselves during checkForUpdate therefore don't disturb the
                    // iteration, and no lock is held while resources are queried.
                    executorList = notifiable.cloneNotifierList();
                }

                if (executorList != null) {
                    for (RequestNotifier requestNotifier : executorList) {
                        requestNotifier.checkForUpdate();
                    }
                }
            }
        });
    }

    /**
     * This method retrieves the Notifiable for the particular RequestNotifier's notification type from the map.
     * 
     * @param requestNotifier The request notifier to query
     * @return Notifable relating to the type of notification
     * @throws LongPollResourceException
     */
    public Notifiable getNotifiableForRequest(RequestNotifier requestNotifier) throws LongPollResourceException {
        // get followed by putIfAbsent means that when two requests race on a new identifier, the
        // thread whose insert loses takes the stored instance. Every notifier for an identifier
        // therefore shares one Notifiable.
        Notifiable notifiable = this.notificationMap.get(requestNotifier.getNotificationIdentifier());
        if (notifiable == null) {
            notifiable = new Notifiable(requestNotifier.getNotificationIdentifier());
            Notifiable previous = this.notificationMap.putIfAbsent(requestNotifier.getNotificationIdentifier(), notifiable);
            if (previous != null) {
                notifiable = previous;
            }
        }
        return notifiable;
    }

    /**
     * Each Notifiable is counted separately under its own lock, not as one snapshot. The total can
     * drift while requests arrive or leave.
     */
    public int getWaitingLongPollCount() {
        int count = 0;
        for (Notifiable notifiable : this.notificationMap.getContents()) {
            count += notifiable.getNotifierListSize();
        }
        return count;
    }

    public LongPollResourceExceptionMapper getExceptionMapper() {
        return exceptionMapper;
    }

    public ConcurrentMapCache<String, Date> getRecentUpdateMap() {
        return recentUpdateMap;
    }

    public ConcurrentMapCache<String, Date> getSessionIdMap() {
        return sessionIdMap;
    }

    public Executor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Accessor method.
     * 
     * @return Subscription manager.
     */
    public LongPollSubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

}
