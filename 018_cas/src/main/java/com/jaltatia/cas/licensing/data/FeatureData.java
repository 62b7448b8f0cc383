/*
 * Holds one feature from a server reply: its licensed value, expiration and optional count of free
 * licences. The manager builds it from the reply and reads it for checks, counts and alarms.
 */
package com.jaltatia.cas.licensing.data;

/**
 * A licensed feature as granted by the licence server.
 */
public class FeatureData {

    private final String name;
    private final String licensedValue;
    private final String expirationDate;
    /**
     * Null means the manager computes availability from the total and its own use instead.
     */
    private final Integer available;

    /**
     * @param available licences not yet in use, or null when the server did not say
     */
    public FeatureData(String name, String licensedValue, String expirationDate, Integer available) {
        this.name = name;
        this.licensedValue = licensedValue;
        // Stored as empty rather than null, and isExpired treats empty as never expiring.
        this.expirationDate = expirationDate == null ? "" : expirationDate;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    /** The licensed value: "on" for a switch feature, a count for a counted feature. */
    public String getLicensedValue() {
        return licensedValue;
    }

    /** UTC date-time at which the licence of the feature expires; empty if it does not. */
    public String getExpirationDate() {
        return expirationDate;
    }

    public Integer getAvailable() {
        return available;
    }
}
