/*
 * An immutable value for one mapping row: every field is set in a constructor and only read
 * afterwards.
 */
package com.jaltatia.cas.attribute.mapping.impl;

/**
 * One attribute mapping of a directory: the application field (label, e.g. EmailAddress) and the
 * LDAP attribute that holds it (value, e.g. mail).
 */
public class LdapAttribute {

    private final String attrLabel;
    private final String attrValue;
    /**
     * This is true on the template rows that the default-mapping upgrade step seeds, and carried
     * through as given on rows saved by setAttributeMappings.
     */
    private final boolean defaultMapping;
    private final String directoryId;
    /**
     * Milliseconds since the epoch. The short constructor stamps the current time. Rows read from
     * Cassandra carry the stored value, or 0 when none was stored.
     */
    private final long modifiedTimestamp;

    public LdapAttribute(String attrLabel, String attrValue, boolean defaultMapping, String directoryId) {
        this(attrLabel, attrValue, defaultMapping, directoryId, System.currentTimeMillis());
    }

    public LdapAttribute(String attrLabel, String attrValue, boolean defaultMapping, String directoryId,
            long modifiedTimestamp) {
        this.attrLabel = attrLabel;
        this.attrValue = attrValue;
        this.defaultMapping = defaultMapping;
        this.directoryId = directoryId;
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public String getAttrLabel() { return attrLabel; }
    public String getAttrValue() { return attrValue; }
    public boolean isDefaultMapping() { return defaultMapping; }
    public String getDirectoryId() { return directoryId; }
    public long getModifiedTimestamp() { return modifiedTimestamp; }

    @Override
    public String toString() {
        return "LdapAttribute [" + attrLabel + "=" + attrValue + ", directoryId=" + directoryId + "]";
    }
}
