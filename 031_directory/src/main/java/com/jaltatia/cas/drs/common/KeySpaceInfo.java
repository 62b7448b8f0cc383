package com.jaltatia.cas.drs.common;

/**
 * One user community movement event of DRS (row of aads_user_community_event): its unique id and
 * when it was written, in milliseconds since the epoch.
 */
public class KeySpaceInfo {

    private final long uniqueId;
    private final long timestamp;

    public KeySpaceInfo(long uniqueId, long timestamp) {
        this.uniqueId = uniqueId;
        this.timestamp = timestamp;
    }

    public long getUniqueId() { return uniqueId; }
    public long getTimestamp() { return timestamp; }

    @Override
    public String toString() {
        return "KeySpaceInfo [uniqueId=" + uniqueId + ", timestamp=" + timestamp + "]";
    }
}
