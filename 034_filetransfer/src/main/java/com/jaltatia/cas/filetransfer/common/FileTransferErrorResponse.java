/*
 * JSON error body holding an ErrorCode's numeric value and a description. The server builds it
 * from a FileTransferException, and the client rebuilds it through the Jackson-annotated
 * constructor.
 */
package com.jaltatia.cas.filetransfer.common;

import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * File Transfer error response entity.
 */
public class FileTransferErrorResponse {

    private final int errorCode;
    private final String description;

    public FileTransferErrorResponse(@JsonProperty(value="errorCode") int errorCode,
    		@JsonProperty(value="description") String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public FileTransferErrorResponse(FileTransferException exception) {
        this.description = exception.getMessage();
        this.errorCode = exception.getNumericCode();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "FileTransferErrorResponse [errorCode=" + errorCode + ", message=" + description + "]";
    }
}
