/*
 * JAX-RS provider that turns a FileTransferException escaping a resource into an HTTP response.
 * The response status is the exception's HTTP status and its JSON body is a
 * FileTransferErrorResponse, which the client decodes to recover the ErrorCode. The exception is
 * logged before the response is built.
 */
package com.jaltatia.cas.filetransfer.resource;

import com.jaltatia.cas.filetransfer.common.FileTransferErrorResponse;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import javax.inject.Inject;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Provider to map the {@code FileTransferException} to a Response message.
 */
@Provider
public class FileTransferExceptionMapper implements ExceptionMapper<FileTransferException> {

    private static final Logger LOGGER = LoggerManager.getLogger(FileTransferExceptionMapper.class.getName());

    @Inject
    public FileTransferExceptionMapper() {
    }

    @Override
    public Response toResponse(FileTransferException exception) {
        LOGGER.logException(exception, "Error during file transfer ", exception.getMessage());
        return Response.status(exception.getHTTPStatus())
                .entity(new FileTransferErrorResponse(exception))
                .build();
    }
}
