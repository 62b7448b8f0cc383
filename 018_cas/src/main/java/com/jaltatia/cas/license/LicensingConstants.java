/*
 * Holds string keys for the license configuration attribute map, such as the base license name,
 * server type and server node usage feature; the private constructor prevents instances.
 */
package com.jaltatia.cas.license;

public final class LicensingConstants {

    public static final String FEAT_SERVER_NODE_USAGE = "FEAT_SERVER_NODE_USAGE";
    public static final String SERVER_TYPE = "SERVER_TYPE";
    public static final String BASE_LICENSE_NAME = "BASE_LICENSE_NAME";
    public static final String MAXIMUM_REACHED = "MAXIMUM_REACHED";
    public static final String THRESHOLD_REACHED = "THRESHOLD_REACHED";
    public static final String THRESHOLD_PERCENTAGE_REMAINING = "THRESHOLD_PERCENTAGE_REMAINING";
    public static final String ALARM = "ALARM";

    private LicensingConstants() {
    };
}
