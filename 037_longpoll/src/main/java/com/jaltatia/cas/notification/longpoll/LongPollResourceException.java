package com.jaltatia.cas.notification.longpoll;

/**
 * This is the exception that should be thrown by a {@link com.jaltatia.cas.notification.longpoll.LongPollDataResource} while
 * producing its data. It carries an arbitrary contents object for the exception mapper.
 * 
 */
public class LongPollResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Object contents;

    public LongPollResourceException(Object contents, String message, Throwable cause) {
        super(message, cause);
        this.contents = contents;
    }

    /**
     * The wrapped exception is both the contents and the cause, so the mapper gets the original
     * exception from getContents. The message is null when the wrapped exception has none.
     */
    public LongPollResourceException(Exception wrappedException) {
        this(wrappedException, wrappedException.getMessage(), wrappedException);
    }

    public Object getContents() {
        return contents;
    }
}
