/*
 * Mutable bean for the metadata part of a pushed file, with a no-argument constructor and setters
 * for bean-style JSON binding. The identifier picks the registration, and a null filename stores
 * the file at the registered path itself.
 */
package com.jaltatia.cas.filetransfer.common;

/**
 * The JSON part sent with a pushed file: the identifier of the registration the file belongs to
 * and, optionally, the name to store it under inside the registered directory.
 */
public class FileTransferMetadata {

    private String identifier;
    private String filename;

    public FileTransferMetadata() {
    }

    /** Metadata for a file stored at the registered path itself. */
    public FileTransferMetadata(String identifier) {
        // Delegates with a null filename, which marks storing at the registered path.
        this(identifier, null);
    }

    public FileTransferMetadata(String identifier, String filename) {
        this.identifier = identifier;
        this.filename = filename;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public String toString() {
        return "FileTransferMetadata[identifier=" + identifier + ", filename=" + filename + "]";
    }
}
