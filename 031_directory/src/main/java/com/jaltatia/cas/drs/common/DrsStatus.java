/*
 * Immutable pair of a DRS status text and the time it was written, both fixed by the constructor.
 */
package com.jaltatia.cas.drs.common;

/**
 * The latest state of the DRS replication (row of aads_drs_status): its status text and the time
 * it was written, in milliseconds since the epoch.
 */
public class DrsStatus {

    private final String status;
    /**
     * Milliseconds since the epoch, so it converts directly with Instant.ofEpochMilli.
     */
    private final long time;

    public DrsStatus(String status, long time) {
        this.status = status;
        this.time = time;
    }

    public String getStatus() { return status; }
    /** When the status was written, in milliseconds since the epoch. */
    public long getTime() { return time; }

    @Override
    public String toString() {
        return "DrsStatus [status=" + status + ", time=" + time + "]";
    }
}
