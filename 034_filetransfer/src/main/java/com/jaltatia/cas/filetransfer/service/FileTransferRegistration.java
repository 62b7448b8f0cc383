/*
 * Immutable pairing of a registration identifier with the file path, or the directory path,
 * against which files pushed under that identifier are stored. Both fields are set once in the
 * constructor and are not checked for null.
 */
package com.jaltatia.cas.filetransfer.service;

/**
 * Where files pushed under an identifier are stored: a file path, or a directory when the
 * pushed metadata names a file.
 */
public class FileTransferRegistration {

    private final String identifier;
    private final String filename;

    public FileTransferRegistration(String identifier, String filename) {
        this.identifier = identifier;
        this.filename = filename;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        return "FileTransferRegistration[identifier=" + identifier + ", filename=" + filename + "]";
    }
}
