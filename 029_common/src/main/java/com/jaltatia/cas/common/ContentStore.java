/*
 * Holds the ContentStoreType enum, whose fromString maps a stored configuration value to a type.
 */
package com.jaltatia.cas.common;

/**
 * Where binary content (pictures, media) is kept.
 */
public final class ContentStore {

    /**
     * The kinds of content store; the name is the value kept in the configuration store.
     */
    public enum ContentStoreType {
        /** Encrypted files on the shared (GlusterFS) file system mount. */
        FILESYSTEM,
        /** Blobs in the Cassandra database. */
        CASSANDRA;

        /**
         * @return the type with this name, ignoring case and blanks
         * @throws IllegalArgumentException when no type has this name
         */
        public static ContentStoreType fromString(String value) {
            if (value == null) {
                throw new IllegalArgumentException("No content store type given");
            }
            // The root locale keeps upper-casing independent of the default locale; " filesystem "
            // gives FILESYSTEM, while an empty or unknown name makes valueOf throw
            // IllegalArgumentException.
            return valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
        }
    }

    private ContentStore() {
    }
}
