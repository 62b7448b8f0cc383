/*
 * Serializable carrier for session settings: four current values (admin and app session timeouts,
 * total concurrent sessions, concurrent sessions per user) together with eight minimum and maximum
 * limits. It only stores integers. Nothing in the class checks that a current value lies between
 * its limits, or that a minimum is below its maximum, so any such check must happen where the
 * object is filled or read. The units of the values are not fixed by this code.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

public class ApplicationPropertiesDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All twelve fields are primitive ints, so an unset value reads as 0 rather than null and
     * cannot be told apart from an explicit 0.
     */
    private int adminSessionTimeout;

    private int appSessionTimeout;

    private int maxConcurrentSessions;

    private int concurrentSessionsPerUser;

    private int maxAdminSessionTimeout;

    private int minAdminSessionTimeout;

    private int maxAppSessionTimeout;

    private int minAppSessionTimeout;

    private int maxConcurrentHttpSessions;

    private int minConcurrentHttpSessions;

    private int maxConcurrentSessionsPerUser;

    private int minConcurrentSessionsPerUser;

    /**
     * Leaves all twelve fields at 0 until the setters change them.
     */
    public ApplicationPropertiesDto() {
    }

    /**
     * Arguments come in a fixed order: first the four current values, then each limit pair with
     * the maximum before the minimum (admin timeout, app timeout, HTTP sessions, sessions per
     * user). Because all twelve are int, swapped arguments still compile. For example, passing 5
     * then 60 in the fifth and sixth places meaning min then max stores maxAdminSessionTimeout=5
     * and minAdminSessionTimeout=60.
     */
    public ApplicationPropertiesDto(int adminSessionTimeout, int appSessionTimeout, int maxConcurrentSessions, int concurrentSessionsPerUser,
            int maxAdminSessionTimeout, int minAdminSessionTimeout, int maxAppSessionTimeout, int minAppSessionTimeout,
            int maxConcurrentHttpSessions, int minConcurrentHttpSessions, int maxConcurrentSessionsPerUser, int minConcurrentSessionsPerUser) {
        this.adminSessionTimeout = adminSessionTimeout;
        this.appSessionTimeout = appSessionTimeout;
        this.maxConcurrentSessions = maxConcurrentSessions;
        this.concurrentSessionsPerUser = concurrentSessionsPerUser;
        this.maxAdminSessionTimeout = maxAdminSessionTimeout;
        this.minAdminSessionTimeout = minAdminSessionTimeout;
        this.maxAppSessionTimeout = maxAppSessionTimeout;
        this.minAppSessionTimeout = minAppSessionTimeout;
        this.maxConcurrentHttpSessions = maxConcurrentHttpSessions;
        this.minConcurrentHttpSessions = minConcurrentHttpSessions;
        this.maxConcurrentSessionsPerUser = maxConcurrentSessionsPerUser;
        this.minConcurrentSessionsPerUser = minConcurrentSessionsPerUser;
    }


    /**
     * The getters and setters below return and store values exactly as given, with no clamping to
     * the min and max fields.
     */
    public int getAdminSessionTimeout() {
        return adminSessionTimeout;
    }

    public void setAdminSessionTimeout(int adminSessionTimeout) {
        this.adminSessionTimeout = adminSessionTimeout;
    }

    public int getMaxAdminSessionTimeout() {
        return maxAdminSessionTimeout;
    }

    public void setMaxAdminSessionTimeout(int maxAdminSessionTimeout) {
        this.maxAdminSessionTimeout = maxAdminSessionTimeout;
    }

    public int getMinAdminSessionTimeout() {
        return minAdminSessionTimeout;
    }

    public void setMinAdminSessionTimeout(int minAdminSessionTimeout) {
        this.minAdminSessionTimeout = minAdminSessionTimeout;
    }

    public int getAppSessionTimeout() {
        return appSessionTimeout;
    }

    public void setAppSessionTimeout(int appSessionTimeout) {
        this.appSessionTimeout = appSessionTimeout;
    }

    public int getMaxAppSessionTimeout() {
        return maxAppSessionTimeout;
    }

    public void setMaxAppSessionTimeout(int maxAppSessionTimeout) {
        this.maxAppSessionTimeout = maxAppSessionTimeout;
    }

    public int getMinAppSessionTimeout() {
        return minAppSessionTimeout;
    }

    public void setMinAppSessionTimeout(int minAppSessionTimeout) {
        this.minAppSessionTimeout = minAppSessionTimeout;
    }

    public int getMaxConcurrentSessions() {
        return maxConcurrentSessions;
    }

    public void setMaxConcurrentSessions(int maxConcurrentSessions) {
        this.maxConcurrentSessions = maxConcurrentSessions;
    }

    public int getMaxConcurrentHttpSessions() {
        return maxConcurrentHttpSessions;
    }

    public void setMaxConcurrentHttpSessions(int maxConcurrentHttpSessions) {
        this.maxConcurrentHttpSessions = maxConcurrentHttpSessions;
    }

    public int getMinConcurrentHttpSessions() {
        return minConcurrentHttpSessions;
    }

    public void setMinConcurrentHttpSessions(int minConcurrentHttpSessions) {
        this.minConcurrentHttpSessions = minConcurrentHttpSessions;
    }

    public int getConcurrentSessionsPerUser() {
        return concurrentSessionsPerUser;
    }

    public void setConcurrentSessionsPerUser(int concurrentSessionsPerUser) {
        this.concurrentSessionsPerUser = concurrentSessionsPerUser;
    }

    public int getMaxConcurrentSessionsPerUser() {
        return maxConcurrentSessionsPerUser;
    }

    public void setMaxConcurrentSessionsPerUser(int maxConcurrentSessionsPerUser) {
        this.maxConcurrentSessionsPerUser = maxConcurrentSessionsPerUser;
    }

    public int getMinConcurrentSessionsPerUser() {
        return minConcurrentSessionsPerUser;
    }

    public void setMinConcurrentSessionsPerUser(int minConcurrentSessionsPerUser) {
        this.minConcurrentSessionsPerUser = minConcurrentSessionsPerUser;
    }
}
