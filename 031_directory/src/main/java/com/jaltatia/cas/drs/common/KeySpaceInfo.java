/*
 * Immutable holder for one community movement event: the event's id and time, plus the instance
 * ids before and after the move. All of them are fixed at construction and read back through
 * getters.
 */
package com.jaltatia.cas.drs.common;

import java.util.List;

/**
 * One user community movement event of DRS (row of aads_user_community_event): its unique id,
 * when it was written, in milliseconds since the epoch, and the Session Manager instances (ids)
 * of the user's community before and after the move.
 */
public class KeySpaceInfo {

    private final long uniqueId;
    private final long timestamp;
    private final List<Long> oldAsmInstances;
    private final List<Long> newAsmInstances;

    public KeySpaceInfo(long uniqueId, long timestamp, List<Long> oldAsmInstances, List<Long> newAsmInstances) {
        this.uniqueId = uniqueId;
        this.timestamp = timestamp;
        // The lists are kept as given, not copied, so later changes the caller makes to them show
        // through the getters.
        this.oldAsmInstances = oldAsmInstances;
        this.newAsmInstances = newAsmInstances;
    }

    public long getUniqueId() { return uniqueId; }
    public long getTimestamp() { return timestamp; }
    public List<Long> getOldAsmInstances() { return oldAsmInstances; }
    public List<Long> getNewAsmInstances() { return newAsmInstances; }

    @Override
    public String toString() {
        return "KeySpaceInfo [uniqueId=" + uniqueId + ", timestamp=" + timestamp + ", oldAsmInstances=" + oldAsmInstances
                + ", newAsmInstances=" + newAsmInstances + "]";
    }
}
