package com.jaltatia.cas.notification.longpoll;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class is the abstraction of an HTTP web resource that wishes to be able to support long polling.
 * 
 */
public abstract class LongPollDataResource {
    /**
     * Method for returning the data object.
     * 
     * @throws LongPollResourceException Exception thrown when processing services.
     * @return The entity to be sent in the response.
     */
    public abstract Object getResource() throws LongPollResourceException;

    /**
     * Method for returning the date of the last update.
     * 
     * @throws LongPollResourceException Exception thrown when processing services.
     */
    public abstract Date getLastUpdateDate() throws LongPollResourceException;

    /**
     * This method should clear any cached objects.
     * 
     * @see #doPrecheck()
     */
    public void clearDataObjectCache() {
    }

    /**
     * Mechanism to add response info for the 200 response. Provide an empty map if not specifying additional headers.
     * 
     * @return A map of additional http headers to return with the response. Must not be null.
     */
    public Map<String, List<Object>> getAdditionalHeaders() {
        // The returned map is shared and cannot be changed. A subclass that adds headers must
        // return its own map, because putting into this one throws.
        return Collections.emptyMap();
    }

    /**
     * This method is executed before {@link #getResource()} when a response is created.
     * 
     * It is important to note that this method may be called multiple times depending on how "update" notifications are received.
     * 
     * @throws LongPollResourceException Exception that can be thrown within methods
     */
    public void doPrecheck() throws LongPollResourceException {
    }

    /**
     * Called when the long poll times out.
     */
    public void onLongPollTimeout() {
    }

    /**
     * This method deals with error. This method should clean up any resources that are being held.
     * 
     * @param ex Exception that has been thrown.
     */
    public void onLongPollError(LongPollResourceException ex) {
    }

    /**
     * This method returns a string that reflects the version of the data. It is combined with the notification identifier to
     * build the entity tag.
     * 
     * @return String reflecting the update state of an entity independant of timestamp
     */
    public abstract String getVersionString() throws LongPollResourceException;

    /**
     * This method returns a string that reflects the sessionId
     * 
     * For example:<br>
     * A sessionId could come from a cookie that is set by an user's session.
     * 
     * @return String reflecting the sessionId
     */
    public abstract String getSessionId();
}
