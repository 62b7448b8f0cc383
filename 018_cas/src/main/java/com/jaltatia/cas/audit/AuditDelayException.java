/*
 * Carries, besides the message and cause, how many seconds the audit manager waits before asking
 * the audit for its schedule delay again.
 */
package com.jaltatia.cas.audit;

/**
 * Thrown by an audit that cannot work out when it must run next. The audit manager tries again
 * after {@link #getRetryInterval()} seconds.
 */
public class AuditDelayException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Seconds to wait before asking the audit for its delay again. */
    public static final long DEFAULT_RETRY_INTERVAL = Long.getLong("com.jaltatia.cas.audit.retryInterval", 60L);

    private final long retryInterval;

    public AuditDelayException(String message) {
        this(message, null, DEFAULT_RETRY_INTERVAL);
    }

    public AuditDelayException(String message, Throwable cause) {
        this(message, cause, DEFAULT_RETRY_INTERVAL);
    }

    /**
     * The interval is not checked here; AuditManager passes it to the scheduler as seconds.
     */
    public AuditDelayException(String message, Throwable cause, long retryInterval) {
        super(message, cause);
        this.retryInterval = retryInterval;
    }

    /**
     * @return seconds after which the delay is asked for again
     */
    public long getRetryInterval() {
        return retryInterval;
    }
}
