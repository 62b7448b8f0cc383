/*
 * Value type for a trusted host name whose equality and hash ignore case and surrounding blanks,
 * so it works as a Set element. toString returns the name as stored.
 */
package com.jaltatia.cas.trustedhosts;

import java.util.Locale;

/**
 * A trusted host name; host names compare without regard to case.
 */
public class HostDataObject {
    private final String host;

    public HostDataObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HostDataObject && key(host).equals(key(((HostDataObject) o).host));
    }

    @Override
    public int hashCode() {
        return key(host).hashCode();
    }

    private static String key(String h) {
        // Null and blank names share the key "", so they are equal to each other; " Host.A " and
        // "host.a" are also equal. ROOT avoids locale-specific case rules.
        return h == null ? "" : h.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return host;
    }
}
