/*
 * Replaces the stored authorization public key from a multipart POST. The caller must hold the
 * security admin role. The part named keyFile is read as an ISO-8859-1 string, rejected if empty,
 * and parsed as a PEM X.509 certificate to validate it before it is handed to
 * CasService.setAuthPublicKey. Each failure path sets an HTTP status, writes a message to the
 * response and records a failed-update security event, mostly through setExceptionResponse;
 * success records an update event and answers 200.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateConvertor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

/**
 * 
 * Servlet for updating of authorization key
 *
 */
public class AuthorizationKeyServlet extends HttpServlet {

    private static final long serialVersionUID = -6545578286654410268L;

    private static final Logger LOGGER = LoggerManager.getLogger(AuthorizationKeyServlet.class.getName());
    private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();

    /**
     * A single static instance is shared by every request to every instance of this servlet.
     */
    private static final AuthorizationService AUTH_SVC = new AuthorizationService();
    
    private static final String ACTION_TEXT = "Update Authorization key";
    private static final String EMPTY_FILE = "Certificate file cannot be null or empty.";
    
    /**
     * 25600 bytes is 25 × 1024, i.e. 25 KB per uploaded part; a larger part makes the upload fail
     * while it is being read, which ends in the 400 branch of the parsing block.
     */
    private static final long MAX_CERT_FILE_SIZE = 25600L;
    /**
     * ISO-8859-1 maps each byte to exactly one char and back, so the content read in readContent
     * and re-encoded in validatePemFile keeps its original bytes.
     */
    private static final String FILE_ENCODING = StandardCharsets.ISO_8859_1.name();

    private final CasService cs = new CasServiceImpl();

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LOGGER.logBuilderInfo("doPost - uploading authorization key");

        //<1>Check user rights
        try {
            // Authorization runs before the body is parsed, so an unauthorized caller gets 401
            // without the upload being read.
            AUTH_SVC.authorizeOperation(request, AuthorizationService.ROLES.SECURITYADMIN);
        } catch (UnauthorizedOperationException e) {
            setExceptionResponse(request, response, HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized access", e);
            return;
        }

        //<2>Get a file
        //Parse the new cert from request content
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setFileSizeMax(MAX_CERT_FILE_SIZE); //max cert size 25KB

        LOGGER.logBuilderFine("Maximum file size: " + upload.getFileSizeMax() + " bytes");

        // Stays null when no keyFile part is sent; if several keyFile parts arrive, the last one
        // read wins.
        String key = null;
        try {
            FileItemIterator contentIn = upload.getItemIterator(request);
            while (contentIn.hasNext()) {
                FileItemStream item = contentIn.next();

                switch (item.getFieldName()) {
                    case "keyFile":
                        key = readContent(item);
                        break;
                    default:
                        // Other form fields are not rejected; they are logged and skipped, and the
                        // loop goes on.
                        LOGGER.warn("Ignoring unexpected content: " + item.getFieldName());
                }
            }
        } catch (FileUploadException | IOException e) {
            // The return is needed so that validation and storing are not attempted after the
            // error response has been written.
            setExceptionResponse(request, response, HttpServletResponse.SC_BAD_REQUEST, "Failed to upload key", e);
            return;
        }

        //<3>Validate the new key
        try {
            /**
            If the cert file is null or length is 0, return "HttpServletResponse.SC_BAD_REQUEST"
            back to OAMP Browser UI with error message.
             */
            if (CommonUtils.isStringNullOrEmpty(key)) {
                // A missing or zero-length key gets 400 here directly rather than through
                // setExceptionResponse, but it still records the failed-update security event.
                LOGGER.logBuilderWarn(EMPTY_FILE);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                response.getWriter().println(EMPTY_FILE);
                SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_AUTHORIZATION_KEY_FAILED, request.getRemoteUser(),
                        null, ACTION_TEXT, null, null, EMPTY_FILE));
                return;
            } else {
                // A key that does not parse as PEM throws CommonServerException, so it ends in the
                // 500 branch below rather than in a 400.
                validatePemFile(key);
            }
            
            //<4>Store the new key
            cs.setAuthPublicKey(key);
            
            // Reached only when the key passed validation and storing it did not throw.
            LOGGER.logBuilderInfo("User[" + request.getRemoteUser() + "] has uploaded new key successfuly.");
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_AUTHORIZATION_KEY, request.getRemoteUser(),
                    null, ACTION_TEXT, null, null, null));
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (CommonServerException e) {
            // This catch covers both a validation failure and a failure while storing the key.
            setExceptionResponse(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to import key", e);
        }
    }

    /**
     * Validate the content of PEM generated cert file
     *
     * @param file
     *            PEM formated input file to validate
     * @throws CommonServerException
     *             Invalid input certificate
     */
    private void validatePemFile(String file) throws CommonServerException {
        try {
            // The parsed certificate is discarded; the call serves only to throw when the text is
            // not a readable PEM certificate.
            CertificateConvertor.pemToX509(file.getBytes(FILE_ENCODING));
        } catch (CASCertificateException | UnsupportedEncodingException e) {
            // Both failure types are wrapped so that doPost needs a single catch for validation.
            throw new CommonServerException("Failed to fetch certificate from file", e);
        }
    }

    /**
     * Read certificate from the request stream.
     *
     * @param item
     *            File stream
     * @return PEM formated certificate in string
     * @throws IOException
     *             Failed to read the stream
     */
    private String readContent(FileItemStream item) throws IOException {
        // The whole part is buffered in memory; an empty part yields "", which doPost's empty
        // check then rejects.
        try (StringWriter writer = new StringWriter()) {
            try (InputStream stream = item.openStream()) {
                IOUtils.copy(stream, writer, FILE_ENCODING);
                return writer.toString();
            }
        }
    }

    /**
     * Prints error message to the response writer and log it into security and debug logs.
     *
     * @param request
     *            HTTP request
     * @param response
     *            HTTP response
     * @param error
     *            HTTP error code
     * @param reason
     *            Error description
     * @param e
     *            Exception
     */
    private void setExceptionResponse(HttpServletRequest request, HttpServletResponse response, int error, String reason, Exception e) {        
        // The exception message becomes the detail text of the security event.
        SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_AUTHORIZATION_KEY_FAILED, request.getRemoteUser(),
                null, ACTION_TEXT, null, null, e.getMessage()));
        LOGGER.logException(e, reason, ": ", e);
        // The status is set before the body is written, because writing may commit the response.
        response.setStatus(error);

        try {
            // The body is the reason, a colon, a newline and the exception message, e.g.
            // "Unauthorized access:" followed by the message from the authorization check.
            response.getWriter().print(reason + ":\n" + e.getMessage());
        } catch (IOException e1) {
            // The status has already been set, so a failed write only loses the message text, and
            // it is logged here.
            LOGGER.logException(e1, "Failed to fill response: ", e1);
        }
    }
}
