/*
 * Accepts an administrator's multipart upload of one PEM certificate, checks it and installs it as
 * an LDAP trust certificate. doPost authorizes the caller and pulls the certificate text and
 * directory ids from fields named uploadCert. It writes the text to a fixed temp .pem path, then
 * parses and validates it with CertificateUtil. Next it runs the import shell script on that file
 * through importTrustCert and executeImportScript. When the script exits with 0 and a directory id
 * was parsed, saveCertToDatabase stores the certificate; every failing step writes its own status
 * and text to the response.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateUtil;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

public class LdapCertServlet extends HttpServlet {

  private static final Logger LOGGER = LoggerManager.getLogger(LdapCertServlet.class.getName());
  private static final long serialVersionUID = 1L;
  /**
   * Resolved once at class load, so later changes to the scripts.dir property are not picked up.
   */
  private static final String CERT_SCRIPT = System.getProperty("scripts.dir") + File.separator
      + "importLDAPCerts.sh";
  /**
   * ISO-8859-1 maps each byte to exactly one char, so the uploaded bytes pass unchanged through
   * reading, the temp file and parsing.
   */
  private static final String FILE_ENCODING = "ISO-8859-1";
  private static final AuthorizationService AUTH_SVC = new AuthorizationService();
  /**
   * In milliseconds; the default is 90 s = 90000 ms unless the system property overrides it.
   */
  private static final long SCRIPT_TIMEOUT = Long.getLong(
      "com.jaltatia.shell.command.importldapcert.timeout", TimeUnit.SECONDS.toMillis(90));
  /**
   * split takes a regex and a bare $ matches end of input, so the dollar sign is escaped to match
   * it literally.
   */
  private static final String CERT_NAME_DELIMITER = "\\$";

  private static final String INITIAL_TAB = "initTab";
  private final CertificateUtil certificateUtil = new CertificateUtil();


  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    LOGGER.logBuilderInfo("doPost - uploading ldap certificate");
    ServletFileUpload upload = new ServletFileUpload();
    BufferedWriter bw = null;
    try {
      // Authorization is checked before any of the body is read; a rejected caller gets 401 and
      // nothing else happens.
      AUTH_SVC.authorizeAdminOperation(request);
    } catch (UnauthorizedOperationException e) {
      LOGGER.logException(e, "User is not authorized for this request. Remote User: ",
          request.getRemoteUser(), ", URL: ", request.getRequestURL());
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    try {
      String cert = null;
      String dirIdForCertImport = "";
      String dirId = "";
      // Streaming API: each item's stream is read in full by readContent before next() is called
      // again.
      FileItemIterator contentIn = upload.getItemIterator(request);

      while (contentIn.hasNext()) {
        FileItemStream item = contentIn.next();
        // If several uploadCert fields arrive, each overwrites cert and the ids, so the last one
        // wins.
        if (!CommonUtils.isStringNullOrEmpty(item.getFieldName())
            && item.getFieldName().startsWith("uploadCert")) {

          cert = readContent(item);
          String[] splitArray = item.getFieldName().split(CERT_NAME_DELIMITER);
          // Example: "uploadCert$tab$D1$D2" gives four parts, so dirIdForCertImport is "D1" and
          // dirId is "D2". If part 1 were initTab, the import id would be "" instead.
          // "uploadCert$tab$D1" sets only the import id and leaves dirId empty. Any other shape
          // throws FileUploadException, which becomes a 500.
          if (splitArray.length == 4 && !CommonUtils.isAnyStringsNullOrEmpty(splitArray[2],
              splitArray[3])) {
            dirIdForCertImport = splitArray[1].equals(INITIAL_TAB) ? "" : splitArray[2];
            dirId = splitArray[3];
          } else if (splitArray.length == 3 && !CommonUtils.isStringNullOrEmpty(splitArray[2])) {
            dirIdForCertImport = splitArray[1].equals(INITIAL_TAB) ? "" : splitArray[2];

          } else {
            throw new FileUploadException("Invalid field Name, unable to parse content : "
                + item.getFieldName());
          }
        } else {
          LOGGER.warn("Ignoring unexpected content: " + item.getFieldName());
        }
      }

      // Reached with cert still null when no uploadCert field was sent.
      if (CommonUtils.isStringNullOrEmpty(cert)) {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.getWriter().println("Missing required data");
        LOGGER.logBuilderWarn("Cert fields cannot be null or empty.");
        return;
      }

      File tempFile = new File(System.getProperty("com.jaltatia.cas.temp.dir", "/tmp")
          + File.separator + "ldapCertTemp.pem");

      bw =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), FILE_ENCODING));
      bw.write(cert); // writing the string cert into the temp location
      // Closed here so the text is flushed to disk before the script reads it; the close in
      // finally only matters on exception paths.
      CommonUtils.closeSafely(bw);

      X509Certificate certificate = certificateUtil.processCertificate(cert, FILE_ENCODING);

      try {
        // Expired or not-yet-valid dates and unsupported critical extensions surface as
        // CASCertificateException and give 400 with the reason.
        certificateUtil.verifyCertificateValidity(certificate);
        certificateUtil.verifyUnsupportedCriticalExtension(certificate);
      } catch (CASCertificateException e) {
        LOGGER.logBuilderError("Certificate is not valid", e.getMessage());
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.getWriter().println("Failed to import certificate");
        response.getWriter().println("Reason:");
        response.getWriter().println(e.getMessage());
        return;
      }

      // A false result means executeImportScript has already written the 500 response.
      if (importTrustCert(tempFile, response, dirIdForCertImport)) {
        // The database save and temp-file removal happen only when the four-part field supplied
        // dirId. With a three-part field no status is set, so the container's default 200 applies.
        if (!CommonUtils.isStringNullOrEmpty(dirId)) {
          saveCertToDatabase(response, cert, dirId);
          // After successful import can delete the temporary .pem file

          deleteTempFile(tempFile);
        } else {
          LOGGER.logBuilderWarn("DirectoryID is not set, not deleting temp cert file.");
        }
      } else { // Import failed, so we want to delete the pem file.
        deleteTempFile(tempFile);
      }
    } catch (FileUploadException e) {
      LOGGER.logException(e, "Exception uploading file: ", e.getMessage());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.getWriter().print(
          "Failed to upload certificate. An error occurred while handling request. ");
    } catch (IOException e) {
      LOGGER.logException(e, "Exception uploading file: ", e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.getWriter().print("An exception occurred while importing certificate ");
    }

    finally {
      CommonUtils.closeSafely(bw);
    }
    LOGGER.logBuilderFine("doPost done");
  }

  private void deleteTempFile(File tempFile) {
    // A failed delete is only logged; the client response is not changed.
    if (!tempFile.delete()) {
      LOGGER.logBuilderError("Failed to delete the temporary file: ", tempFile.getPath());
    }
  }

  /**
   * Stores the certificate under dirId, then bumps the truststore timestamp and records this
   * server's import entry. A datastore failure gives 500 even though the script import has already
   * run.
   */
  private void saveCertToDatabase(HttpServletResponse response, String cert, String dirId)
      throws IOException {
    try {
      LOGGER.logBuilderFinest("DirID:", dirId);
      ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
      configStore.saveLDAPCertToServerConfig(dirId, cert);
      configStore.updateTruststoreLastUpdateTime(CommonUtils.getTruststoreTimestamp());
      configStore.insertNodeEntryForLDAPCertificateImport(AdminCoreUtils.getServerUUID());
      response.setStatus(HttpServletResponse.SC_OK);
      response.getWriter().print("Certificate successfully imported");

    } catch (CommonDataStoreException e) {
      LOGGER.logException(e, "Failed to save LDAP cert in database.");
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.getWriter().println("Certificate failed to be imported");
    }
  }

  private boolean importTrustCert(File tempFile, HttpServletResponse response,
      String dirIdForCertImport) throws IOException {
    // The second script argument is "" when the upload came from the initial tab.
    ShellCommandExecutor sh =
        new ShellCommandExecutor(CERT_SCRIPT, new String[] {tempFile.getPath(), dirIdForCertImport});
    return executeImportScript(sh, response);
  }

  /**
   * Reads the whole item into memory as one string; the stream is closed even if the copy fails.
   */
  private String readContent(FileItemStream item) throws IOException {
    String out = "";
    InputStream stream = null;
    try {
      stream = item.openStream();
      StringWriter writer = new StringWriter();

      IOUtils.copy(stream, writer, FILE_ENCODING);
      out = writer.toString();
    } finally {
      CommonUtils.closeSafely(stream);
    }
    return out;
  }

  /**
   * This method executes the import script and sets which of the following 3 states to print as an
   * error to the FE - Import failed - Unrecoverable failure - Otherwise
   * 
   * @return a boolean value, if the import succeeded it will return true, false otherwise
   */
  protected boolean executeImportScript(ShellCommandExecutor sh, HttpServletResponse response)
      throws IOException {
    try {
      // Exit code 0 is the only success. Any other code gives 500 followed by the script's
      // error-output lines.
      if (sh.execute(SCRIPT_TIMEOUT) == 0) {
        return true;
      } else {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.getWriter().println("Certificate failed to be imported");
        response.getWriter().println("Output:");
        for (String outputString : sh.getErrorOutput()) {
          response.getWriter().println(outputString);
        }
      }
    } catch (IOException e) {
      // Also prints whatever error output the executor holds after the failed run.
      LOGGER.logException(e, "Exception importing trust certificate: ", e.getMessage());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.getWriter().print("An unrecoverable exception occured while importing certificate");
      response.getWriter().println("Output:");
      for (String outputString : sh.getErrorOutput()) {
        response.getWriter().println(outputString);
      }
    }
    return false;
  }

}
