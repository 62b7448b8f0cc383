/*
 * Maps each kind of SIP communication address to the sub type string it is stored under. Each
 * constant gets its string once, at construction, and getHandleSubType returns it unchanged.
 */
package com.jaltatia.cas.drs.dao.util;

/**
 * The kinds of SIP communication address (handle) a System Manager user can have; each is stored
 * as a handle of type "sip" with its own sub type in aads_user_handle.
 */
public enum CommAddrHandleType {
    /** The on-net handle: the user's extension in the enterprise dial plan. */
    ONNET("username"),
    /** The full E.164 number. */
    E164("e164");

    private final String handleSubType;

    CommAddrHandleType(String handleSubType) {
        this.handleSubType = handleSubType;
    }

    /** The value of aads_user_handle.handlesubtype for this kind of handle. */
    public String getHandleSubType() {
        return handleSubType;
    }
}
