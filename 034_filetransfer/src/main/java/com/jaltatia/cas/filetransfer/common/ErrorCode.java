/*
 * Enumerates file-transfer failures, pairing each seven-digit numeric code with the HTTP status it
 * is sent under and a description. The numeric code is what crosses the wire inside
 * FileTransferErrorResponse, and fromNumericValue turns it back into a constant on the client. The
 * first three digits equal the HTTP status; for example, CONNECTION_ERROR is 5030003 and is sent
 * as 503.
 */
package com.jaltatia.cas.filetransfer.common;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Error codes for file transfer failures.
 * Numeric codes are 7 digits long; first 3 are HTTP status related, followed by sequence.
 */
public enum ErrorCode {
    NO_REGISTRATION(4040001, 404, "No registration for this file transfer"),
    INVALID_URL(4040002, 404, "Invalid URL"),
    LOCAL_FILE_NOT_FOUND(4040003, 404, "Local file not found"),
    WRONG_INPUT_PATH(4040004, 404, "The input file does not correspond to registration"),

    WRONG_NUMBER_OF_PARTS(4220001, 422, "Wrong number of MIME parts"),
    WRONG_MIME_TYPES(4220002, 422, "Wrong MIME part type(s)"),
    NO_CONTENT(4220003, 422, "No content"),

    SERVER_ERROR(5000001, 500, "Server error"),
    INVALID_REGISTRATION(5000002, 500, "Cannot create the file on target site"),
    ERROR_RETRIEVING_CONTENT(5000003, 500, "Error retrieving content"),

    IO_ERROR(5030001, 503, "I/O error while writing file"),
    FAILED_TO_READ_CLUSTER_NODES(5030002, 503, "Failed to retrieve cluster nodes from datastore"),
    CONNECTION_ERROR(5030003, 503, "Connection error"),
    ACCESS_DENIED(5030004, 503, "Security manager denies write access to the file"),
    FAILED_TO_SET_PERMISSION(5030005, 503, "File system does not support the Posix permissions");

    private static final Logger LOGGER = LoggerManager.getLogger(ErrorCode.class.getName());
    private final int numericCode;
    private final int httpStatus;
    private final String description;

    private ErrorCode(int numericCode, int httpStatus, String description) {
        this.numericCode = numericCode;
        this.httpStatus = httpStatus;
        this.description = description;
    }

    public int getNumericCode() {
        return numericCode;
    }

    public int getHTTPStatus() {
        return httpStatus;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This scans values() in declaration order. The listed codes are all distinct, so the first
     * match is the only one. Any unlisted number is logged and mapped to SERVER_ERROR, so callers
     * never receive null.
     */
    public static ErrorCode fromNumericValue(final int numeric) {
        for(ErrorCode code : ErrorCode.values()) {
            if (code.getNumericCode() == numeric) {
                return code;
            }
        }

        LOGGER.logBuilderError("Unrecognized numeric code ", numeric, " received");

        return SERVER_ERROR;
    }
}
