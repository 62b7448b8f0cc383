/*
 * Mutable value object the sync reads from a directory, stores as a staging row and hands to
 * clients as a DirectoryDataObject. The identity fields have plain accessors, while attributes go
 * through a case-insensitive map that copies values on the way in.
 */
package com.jaltatia.cas.usersync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.jaltatia.cas.common.DirectoryDataObject;

/**
 * One directory user as the user sync keeps it: DN, source directory, application uid, last
 * change time and the attribute values by (case-insensitive) attribute name. Values are text,
 * except a photo read from the directory, which stays binary until the sync replaces it.
 */
public class UserSyncDataObject implements DirectoryDataObject {

    private String dn;
    private String sourceDirId;
    private String appUid;
    private long lastUpdated;
    /**
     * A TreeMap with String.CASE_INSENSITIVE_ORDER, so "Mail" and "mail" are one entry and names
     * iterate in case-insensitive order.
     */
    private final Map<String, List<String>> attributes = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    public UserSyncDataObject() {
    }

    public UserSyncDataObject(String dn) {
        this.dn = dn;
    }

    @Override
    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public String getSourceDirId() { return sourceDirId; }
    public void setSourceDirId(String sourceDirId) { this.sourceDirId = sourceDirId; }
    public String getAppUid() { return appUid; }
    public void setAppUid(String appUid) { this.appUid = appUid; }
    public long getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }

    /** The values of an attribute, or null when the user has none. */
    @Override
    public List<String> getAttribute(String name) {
        // The null check is needed because this comparator cannot take a null name.
        return name == null ? null : attributes.get(name);
    }

    @Override
    public void setAttribute(String name, List<String> values) {
        // Stores a copy, and null as an empty list; an empty list still counts as an attribute, so
        // the user no longer counts as having none.
        attributes.put(name, values == null ? new ArrayList<String>() : new ArrayList<String>(values));
    }

    public void removeAttribute(String name) {
        if (name != null) {
            attributes.remove(name);
        }
    }

    @Override
    public Map<String, List<String>> getAttributes() {
        // Returns the live map, so changes made through it reach this object.
        return attributes;
    }

    @Override
    public String toString() {
        // Lists attribute names only, never their values.
        return "UserSyncDataObject [dn=" + dn + ", sourceDirId=" + sourceDirId + ", appUid=" + appUid
                + ", lastUpdated=" + lastUpdated + ", attributes=" + attributes.keySet() + "]";
    }
}
