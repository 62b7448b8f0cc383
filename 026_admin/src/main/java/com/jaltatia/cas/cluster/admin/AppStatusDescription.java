package com.jaltatia.cas.cluster.admin;

/**
 * This class contains strings used for description field in application status table.
 *
 */
public final class AppStatusDescription {

    /** Marks node as stopped by the admin.*/
    public static final String STOPPED_BY = "stoppedBy=";

    /**
     * Holds constants only and is never instantiated.
     */
    private AppStatusDescription() {
    }
}
