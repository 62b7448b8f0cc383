/*
 * Sends one local file to a remote file-transfer endpoint as a two-part multipart/related POST,
 * with a JSON metadata part followed by an octet-stream content part. The constructor registers
 * multipart and Jackson support on the client, which pushFileToServer needs to write the MultiPart
 * and to read an error body. A non-OK status, a bad URL, a missing file and client processing or
 * state errors all surface as a FileTransferException carrying an ErrorCode. The file stream is
 * closed on every path that opened it.
 */
package com.jaltatia.cas.filetransfer.client;

import com.jaltatia.cas.filetransfer.common.ErrorCode;
import com.jaltatia.cas.filetransfer.common.FileTransferConstants;
import com.jaltatia.cas.filetransfer.common.FileTransferErrorResponse;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Client for file transfer communications.
 */
public class FileTransferClient {

    private static final Logger LOGGER = LoggerManager.getLogger(FileTransferClient.class.getName());

    /**
     * Scheme and port come from system properties and default to https and 8447; they are read
     * once and used for every push.
     */
    private static final String FILE_TRANSFER_SCHEME = System.getProperty("com.jaltatia.cas.filetransfer.scheme", "https");
    private static final int FILE_TRANSFER_PORT = Integer.getInteger("com.jaltatia.cas.filetransfer.port", 8447);

    /**
     * The constructor registers features on this client, so a client passed in from outside is
     * reconfigured too.
     */
    private final Client client;

    public FileTransferClient(HostnameVerifier hostnameVerifier, String localhost, String authenticationToken) {
        this(HTTPServerCommunicationFactory.makeClient(hostnameVerifier, localhost, authenticationToken));
    }

    /**
     * MultiPartFeature lets the client write the MultiPart entity. JacksonFeature lets it write
     * the metadata part as JSON and read FileTransferErrorResponse bodies.
     */
    protected FileTransferClient(Client client) {
        this.client = client;
        client.register(MultiPartFeature.class);
        client.register(JacksonFeature.class);
    }

    /**
     * Send the file to the {@code applicationName} at {@code serverFqdn}, using
     * {@code metadata} as the metadata, identified by the metadata identifier.
     * @param file file to send
     * @param metadata metadata to send with the file
     * @param applicationName application name to send to
     * @param serverFqdn server FQDN to send to
     * @throws FileTransferException if the transfer fails
     */
    public void pushFileToServer(File file, FileTransferMetadata metadata, String applicationName, String serverFqdn) throws FileTransferException {
        String identifier = metadata.getIdentifier();
        InputStream inputStream = null;
        try {
            URL url = new URL(FILE_TRANSFER_SCHEME, serverFqdn, FILE_TRANSFER_PORT,
                        "/" + applicationName +  FileTransferConstants.FILE_TRANSFER_PATH + FileTransferConstants.PUSH_PATH  + "/" + identifier);
            // The file is opened only after the URL is built, so a bad URL is reported ahead of a
            // missing file.
            inputStream = new FileInputStream(file);

            LOGGER.logBuilderFine("Sending file for identifier ", identifier, " to URL ", url);
            WebTarget backingTarget = client.target(url.toURI());
            MultiPart multiPart = new MultiPart(FileTransferConstants.MULTIPART_RELATED_TYPE);
            // Part order matters: FileTransferResource reads part 0 as JSON metadata and part 1 as
            // octet-stream content, and it rejects any other count or types.
            multiPart.bodyPart(metadata, MediaType.APPLICATION_JSON_TYPE);
            multiPart.bodyPart(inputStream, MediaType.APPLICATION_OCTET_STREAM_TYPE);
            Response response = backingTarget.request().post(Entity.entity(multiPart,multiPart.getMediaType()));
            // A failed request is expected to carry the JSON that FileTransferExceptionMapper
            // produces. Its numeric code is mapped back through fromNumericValue, which yields
            // SERVER_ERROR for unknown values.
            if (!response.getStatusInfo().equals(Response.Status.OK)) {
                LOGGER.logBuilderFine("Received failure status ", response.getStatus(), " from file transfer");
                FileTransferErrorResponse errorResponse = response.readEntity(FileTransferErrorResponse.class);
                LOGGER.logBuilderFine("Received error response ", errorResponse, " from file transfer");
                ErrorCode errorCode = ErrorCode.fromNumericValue(errorResponse.getErrorCode());
                throw new FileTransferException(identifier, errorCode);
            }
            // Closing the response releases the connection after a successful transfer.
            response.close();

            LOGGER.logBuilderFine("Successful transfer for identifier ", identifier, " to URL ", url);
        } catch (MalformedURLException | URISyntaxException e) {
            LOGGER.logBuilderError("Malformed URL when sending to ", serverFqdn);
            throw new FileTransferException(identifier, ErrorCode.INVALID_URL, e);
        } catch (FileNotFoundException e) {
            LOGGER.logBuilderFine("File not found ", file.getAbsolutePath(), " when sending to ", serverFqdn);
            throw new FileTransferException(identifier, ErrorCode.LOCAL_FILE_NOT_FOUND, e);
        } catch (ProcessingException | IllegalStateException e) {
            LOGGER.logBuilderFine("Connection error to ", serverFqdn, " because of ", e.getMessage());
            throw new FileTransferException(identifier, ErrorCode.CONNECTION_ERROR, e);
        } finally {
            // The stream is null when URL building or opening the file failed. A close failure is
            // only logged, so it never replaces the transfer's outcome or exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.logBuilderFine("Could not close file ", file.getAbsolutePath(), " because of ", e.getMessage());
                }
            }
        }
    }
}
