package com.jaltatia.cas.datastore;

/**
 * Status of the weekly nodetool repair of one node in the current round.
 */
public enum NodetoolRepairMgmtStatus {
    /** Not repaired yet in this round. */
    NOT_COMPLETED,
    /** Repaired successfully in this round. */
    COMPLETED,
    /** The last repair attempt failed. */
    FAILED
}
