/*
 * Server endpoint for POST /filetransfer/push/{identifier}. It requires exactly two parts, JSON
 * then octet-stream, unpacks the metadata and content, and hands both to
 * FileTransferService.storeFile. Validation and unpacking failures are thrown as
 * FileTransferException for FileTransferExceptionMapper to answer, and success returns an empty
 * 200. registerWithApplication binds the service for injection and scans this package so the
 * resource and the mapper are both registered.
 */
package com.jaltatia.cas.filetransfer.resource;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.filetransfer.common.ErrorCode;
import com.jaltatia.cas.filetransfer.common.FileTransferConstants;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.filetransfer.service.FileTransferService;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.InputStream;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Resource for file transfer endpoint.
 **/
@Path(FileTransferConstants.FILE_TRANSFER_PATH)
public class FileTransferResource {

    private static final Logger LOGGER = LoggerManager.getLogger(FileTransferResource.class.getName());

    /**
     * This count matches what the client sends: metadata first, then content.
     */
    private static final int EXPECTED_NUMBER_OF_PARTS = 2;

    private final FileTransferService fileTransferService;

    @Inject
    public FileTransferResource(FileTransferService fileTransferService) {
        this.fileTransferService = fileTransferService;
    }

    @POST
    @Path("/push/{identifier}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(FileTransferConstants.MULTIPART_RELATED)
    public Response push(@PathParam("identifier") String identifier, MultiPart multipart)
            throws FileTransferException {

        LOGGER.logBuilderFine("Received file push request for identifier ", identifier);

        // For example, a request with three parts is rejected with WRONG_NUMBER_OF_PARTS, which is
        // sent as 422.
        if (multipart.getBodyParts().size() != EXPECTED_NUMBER_OF_PARTS) {
            LOGGER.logBuilderFine("Received ", multipart.getBodyParts().size(), " parts, expected ", EXPECTED_NUMBER_OF_PARTS);
            throw new FileTransferException(identifier, ErrorCode.WRONG_NUMBER_OF_PARTS);
        }
        BodyPart metadataPart = multipart.getBodyParts().get(0);
        BodyPart contentPart = multipart.getBodyParts().get(1);
        // MediaType equality also compares parameters, so a part declared as application/json with
        // a charset parameter is rejected here.
        if (!metadataPart.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE)
                || !contentPart.getMediaType().equals(MediaType.APPLICATION_OCTET_STREAM_TYPE)) {
            LOGGER.logBuilderFine("Wrong mime types; received ", metadataPart.getMediaType(), " and ", contentPart.getMediaType());
            throw new FileTransferException(identifier, ErrorCode.WRONG_MIME_TYPES);
        }
        InputStream inputStream = null;
        try {
            // Conversion failures from getEntityAs are caught below and reported as
            // ERROR_RETRIEVING_CONTENT. A FileTransferException thrown inside this block,
            // including NO_CONTENT and any from storeFile, is not caught and passes through
            // unchanged.
            FileTransferMetadata metadata = metadataPart.getEntityAs(FileTransferMetadata.class);
            inputStream = contentPart.getEntityAs(InputStream.class);
            if (inputStream == null) {
                throw new FileTransferException(identifier, ErrorCode.NO_CONTENT);
            }
            fileTransferService.storeFile(metadata, inputStream);
        } catch(IllegalArgumentException | IllegalStateException | ProcessingException e) {
            throw new FileTransferException(identifier, ErrorCode.ERROR_RETRIEVING_CONTENT, e);
        } finally {
            // The content stream is closed whether storeFile succeeded or threw.
            CommonUtils.closeSafely(inputStream);
        }
        return Response.ok().build();
    }

    public static void registerWithApplication(ResourceConfig application, final FileTransferService fileTransferService) {
        application.register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(fileTransferService).to(FileTransferService.class);
            }
        });
        application.packages(FileTransferResource.class.getPackage().getName());
    }
}
