/*
 * Collects one time window's SM and CM address changes into two insertion-ordered maps keyed by
 * login name. addEvent fills them in event order, and callers read them back through unmodifiable
 * views.
 */
package com.jaltatia.cas.drs.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Session Manager (SM) and Communication Manager (CM) addresses that changed in DRS for AADS
 * contacts within one time window, by the contact's login name; the latest event of a login
 * name wins. A null address means that address did not change.
 */
public class UpdatedContactData {

    /**
     * Iteration order follows each login name's first event that set an address. A later put
     * replaces the value but keeps the original position.
     */
    private final Map<String, String> smAddresses = new LinkedHashMap<String, String>();
    private final Map<String, String> cmAddresses = new LinkedHashMap<String, String>();

    /** Records an event; a null address leaves the one of an earlier event of the window. */
    public void addEvent(String loginName, String smAddress, String cmAddress) {
        if (smAddress != null) {
            smAddresses.put(loginName, smAddress);
        }
        if (cmAddress != null) {
            cmAddresses.put(loginName, cmAddress);
        }
    }

    /** Changed SM addresses by login name. */
    public Map<String, String> getSmAddresses() { return Collections.unmodifiableMap(smAddresses); }
    /** Changed CM addresses by login name. */
    public Map<String, String> getCmAddresses() { return Collections.unmodifiableMap(cmAddresses); }

    /**
     * True when no event in the window carried an address, e.g. when every event had null for both
     * addresses.
     */
    public boolean isEmpty() {
        return smAddresses.isEmpty() && cmAddresses.isEmpty();
    }

    @Override
    public String toString() {
        return "UpdatedContactData [smAddresses=" + smAddresses + ", cmAddresses=" + cmAddresses + "]";
    }
}
