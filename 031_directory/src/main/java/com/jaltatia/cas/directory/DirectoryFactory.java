/*
 * Turns a directory configuration into a new DirectoryService and refuses null.
 */
package com.jaltatia.cas.directory;

/**
 * Builds the DirectoryService for a directory configuration.
 */
public final class DirectoryFactory {

    private DirectoryFactory() {
    }

    public static DirectoryService getDirectoryService(DirectoryConfig config) {
        // Fails here rather than at the first search, which would dereference it.
        if (config == null) {
            throw new IllegalArgumentException("No directory configuration given");
        }
        return new DirectoryService(config);
    }
}
