/*
 * Gives each thread one slot for a Throwable: setException overwrites it, getException reads it,
 * and clear empties it. Callers clear before an authentication attempt and read after it.
 */
package com.jaltatia.cas.realm;

/**
 * Keeps, per request thread, why the last realm authentication failed, so the authenticator that
 * called the realm (which only sees a null principal) can answer with the matching HTTP status.
 */
public final class ThreadLocalAuthExceptionStore {

    private static final ThreadLocal<Throwable> EXCEPTION = new ThreadLocal<>();

    private ThreadLocalAuthExceptionStore() {
    }

    public static void setException(Throwable t) {
        EXCEPTION.set(t);
    }

    /**
     * @return the cause recorded for this thread's last failed authentication, or null.
     */
    public static Throwable getException() {
        return EXCEPTION.get();
    }

    public static void clear() {
        // remove rather than set(null), so nothing stays attached to a pooled thread once it is
        // cleared.
        EXCEPTION.remove();
    }
}
