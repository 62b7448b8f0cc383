/*
 * Accepts a multipart POST carrying a signed certificate chain and a key alias, applies the chain
 * to the system CSR through CSRManager, then pushes the updated certificate and keystore files to
 * the cluster. doPost reads the form fields, checks that both are present and delegates to
 * processSigningResponse. Every outcome sets an HTTP status. A failure also writes a text reason
 * and records an UPDATE_CSR_FAILED security event, while success records UPDATE_CSR.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.keystore.CSRManager;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateConvertor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

/**
 * The servlet used when CSR signing response is provided and needs to be imported. The signing response is posted
 * as multipart form data with the fields "certFile" (the PEM certificate chain) and "alias".
 */
public class ProcessCSRServlet extends HttpServlet {
    private static final Logger LOGGER = LoggerManager.getLogger(ProcessCSRServlet.class.getName());
    private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
    private static final long serialVersionUID = 1L;
    /**
     * ISO-8859-1 maps each byte to exactly one char, so decoding the upload with it and later
     * calling getBytes with the same charset gives back the original bytes.
     */
    private static final String FILE_ENCODING = StandardCharsets.ISO_8859_1.name();
    private static final String MISSING_DATA_RESPONSE = "Missing required data: ";
    private static final String ACTION_TEXT = "process";

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        LOGGER.logBuilderInfo("doPost - applying signing response certificate");

        // extract the certificate
        ServletFileUpload upload = new ServletFileUpload();
        String cert = null;
        String alias = null;

        try {
            // Uses the streaming API, so each item must be read before moving to the next. A
            // repeated field name overwrites the earlier value, and unknown fields are logged
            // without their content being read.
            FileItemIterator contentIn = upload.getItemIterator(request);
            while (contentIn.hasNext()) {
                FileItemStream item = contentIn.next();
                switch (item.getFieldName()) {
                case "certFile":
                    cert = readContent(item);
                    break;
                case "alias":
                    alias = readContent(item);
                    break;
                default:
                    LOGGER.warn("Ignoring unexpected content: " + item.getFieldName());
                    break;
                }
            }
        } catch (FileUploadException | IOException e) {
            // A parsing failure answers 400 and returns before any field validation.
            setExceptionResponse(request, response, HttpServletResponse.SC_BAD_REQUEST,
                    "Failed to upload certificate", e);
            return;
        }

        try {
            // check for required fields
            if (CommonUtils.isStringNullOrEmpty(cert)) {
                // The certificate is checked first, so when both fields are missing only the
                // certificate reason is reported.
                setBadRequestResponse(request, response, MISSING_DATA_RESPONSE
                        + "Certificate file cannot be null or empty.");
                return;
            } else if (CommonUtils.isStringNullOrEmpty(alias)) {
                setBadRequestResponse(request, response, MISSING_DATA_RESPONSE + "Alias cannot be null or empty.");
                return;
            }

            // process the signing response
            processSigningResponse(request, cert, alias);

            // log success
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR, request.getRemoteUser(), null, ACTION_TEXT,
                    null, null, null));
            LOGGER.logBuilderInfo("doPost - signing response handled successfully");
            // Success is a bare 200 with no body. The security event is logged only after the
            // cluster pushes in processSigningResponse have returned without throwing.
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (IOException | CommonServerException | CASCertificateException e) {
            setExceptionResponse(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "Failed to process signing response", e);
        } catch (UnauthorizedOperationException e1) {
            setExceptionResponse(request, response, HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized access", e1);
        }
    }

    private void setBadRequestResponse(HttpServletRequest request, HttpServletResponse response, String reason)
            throws IOException {
        // Records the reason in the security event and writes it as the body. A failure to write
        // the body is logged and otherwise ignored.
        SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR_FAILED, request.getRemoteUser(), null, ACTION_TEXT,
                null, null, reason));
        LOGGER.logBuilderWarn(reason);
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        try {
            response.getWriter().println(reason);
        } catch (IOException e) {
            LOGGER.logException(e, "Failed to fill response: ", e);
        }
    }

    private void setExceptionResponse(HttpServletRequest request, HttpServletResponse response, int error,
            String reason, Exception e) {
        // Unlike the bad-request path, the security event carries the exception message rather
        // than the reason text.
        SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_CSR_FAILED, request.getRemoteUser(), null, ACTION_TEXT,
                null, null, e.getMessage()));
        LOGGER.logException(e, reason, ": ", e);
        response.setStatus(error);
        try {
            response.getWriter().print(reason + ":\n" + e.getMessage());
        } catch (IOException e1) {
            LOGGER.logException(e1, "Failed to fill response: ", e1);
        }
    }

    private String readContent(FileItemStream item) throws IOException {
        String out = "";
        // Both the writer and the item stream are closed by try-with-resources. An empty item
        // yields an empty string, which doPost then treats as missing.
        try (StringWriter writer = new StringWriter(); InputStream stream = item.openStream();) {
            IOUtils.copy(stream, writer, FILE_ENCODING);
            out = writer.toString();
        }
        return out;
    }

    private void processSigningResponse(HttpServletRequest request, String certData, String alias)
            throws CASCertificateException, UnauthorizedOperationException, CommonServerException,
            UnsupportedEncodingException {
        // apply signed agent/trust certificates to the CSR
        CSRManager csrManager = (CSRManager) SecurityGateway.getInstance().requestInterface(request,
                InterfaceType.CSR, Component.SYSTEM);
        // The chain is parsed from the exact uploaded bytes, using the same encoding readContent
        // decoded them with.
        List<X509Certificate> certs = CertificateConvertor.pemToX509Chain(new InputStreamReader(
                new ByteArrayInputStream(certData.getBytes(FILE_ENCODING))));
        // The chain is applied to the CSR under the given alias before anything is pushed. If the
        // PEM parsing or this step throws, nothing reaches the cluster.
        csrManager.processResponse(alias, certs.toArray(new X509Certificate[0]));
        CasServiceImpl.pushFilesToClusterAndProcessResults(InterfaceType.CSR, Component.SYSTEM,
                csrManager.getCertificateFiles(), request.getRemoteUser());

        // push updated keystores
        KeyStoreManager ksManager = (KeyStoreManager) SecurityGateway.getInstance().requestInterface(request,
                InterfaceType.KEYSTORE, Component.SYSTEM);
        // The keystore files are pushed only after the certificate files, and they are fetched
        // from a separately requested KEYSTORE interface.
        CasServiceImpl.pushFilesToClusterAndProcessResults(InterfaceType.KEYSTORE, Component.SYSTEM,
                ksManager.getCertificateFiles(), request.getRemoteUser());
    }
}
