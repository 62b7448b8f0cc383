/*
 * Accepts a multipart upload of a Kerberos keytab and stores it in the keytab store under a name
 * derived from the realm. doPost reads one shared item iterator in two passes: the first scans
 * form fields until it finds KerberosRealm, the second copies the bodies of all remaining items
 * into the fixed file Constants.UPLOADED_KEYTAB_FILE. That file is then handed to
 * KeytabStore.saveKeytabFile together with the realm. Because both passes share the iterator, the
 * realm field must come before the file in the request. A separate helper asks a JMX service to
 * push the keytab to cluster nodes and reports those that did not return 0.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.server.services.OperationException;
import com.jaltatia.cas.server.services.RemoteMbeanServiceHandler;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

public class UploadKeyTabServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerManager.getLogger(UploadKeyTabServlet.class.getName());
    /**
     * Fetched once at class load and shared by every request this servlet handles.
     */
    private static final KeytabStore keytabstore = StoresHolder.getKeytabStore();

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        LOGGER.logBuilderInfo("Request:: ", req.getContentLength());
        ServletFileUpload upload = new ServletFileUpload();
        // A request that is not multipart returns at once with no body and the container's default
        // status.
        if (!ServletFileUpload.isMultipartContent(req)) {
            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String domain = null;
        try {
            /*
             * The realm the user entered comes as a plain form field, ahead of the file.
             */
            FileItemIterator iterator = upload.getItemIterator(req);
            while (iterator.hasNext()) {
                FileItemStream item = iterator.next();
                inputStream = item.openStream();
                // File parts met before the realm field are skipped, so their content never
                // reaches the saved file.
                if (!item.isFormField()) {
                    // Not a form field - do not read.
                    continue;
                }
                byte[] buffer = IOUtils.toByteArray(inputStream);
                if (item.getFieldName().equals("KerberosRealm")) {
                    domain = new String(buffer, "UTF8");
                    // Breaking here leaves the iterator just past the realm field, which the copy
                    // loop below depends on to pick up the file that follows.
                    break;
                }
            }
            CommonUtils.closeSafely(inputStream);

            if (null != domain && domain.contains(".")) {
                // Dots become underscores and the result is lower-cased, so a realm "A.B.C" is
                // stored as "a_b_c".
                domain = domain.replace('.', '_');
            }
            domain = domain.toLowerCase();
            String path = Constants.UPLOADED_KEYTAB_FILE;
            LOGGER.logBuilderFine("Uploaded Keytab file path: ", path);
            File file = new File(path);
            // Opening the stream truncates the file, so each upload replaces the previous content
            // at this fixed path.
            outputStream = new FileOutputStream(file);
            while (iterator.hasNext()) {
                FileItemStream item = iterator.next();
                inputStream = item.openStream();
                // Every remaining item, form field or file, is appended in order to the same
                // output file.
                IOUtils.copy(inputStream, outputStream);
            }
            // The store receives the written file together with the normalised realm name.
            keytabstore.saveKeytabFile(file, domain);
        } catch (FileUploadException e) {
            LOGGER.logException(e, "Failed to upload file: ", e);
            // Both upload-parsing and store errors answer 500 with the exception text in the body;
            // other IOExceptions propagate to the container.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.getWriter().print("Failed to upload keytab file. An error occurred while handling request. " + e.getLocalizedMessage());
            return;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to upload file: ", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.getWriter().print("Failed to upload keytab file. An error occurred while handling request. " + e.getLocalizedMessage());
            return;
        } finally {
            CommonUtils.closeSafely(inputStream);
            CommonUtils.closeSafely(outputStream);
        }
    }

    /**
     * Connects to a JMX service at the URL fixed in code, with a login and password read from
     * cas-settings.properties; the password is decrypted by SecurityServiceAdapter first. It
     * returns the set of node IPs whose push result was not 0.
     */
    private Set<String> pushKeytabFileToAllNodes() throws OperationException {
        String serviceUrl = "service:jmx:rmi:///jndi/rmi://127.0.0.1:9997/jmxrmi";
        Properties casSettings = Utils.loadConfigProperties("cas-settings.properties");
        String jmxLogin = casSettings.getProperty("tomcatJmxLogin");
        String jmxPassword = casSettings.getProperty("tomcatJmxPassword");
        SecurityServiceAdapter adapter = new SecurityServiceAdapter();
        try {
            jmxPassword = adapter.decrypt(jmxPassword);
        } catch (SecurityServiceException e) {
            LOGGER.logException(e);
            // If decryption fails, the handler is still built, with a null password.
            jmxPassword = null;
        }
        RemoteMbeanServiceHandler handler = new RemoteMbeanServiceHandler(serviceUrl, jmxLogin, jmxPassword);
        Map<String, Integer> map = handler.pushKeytabFile();
        // A null or empty map yields the immutable empty set; otherwise a new HashSet collects
        // each IP whose code is non-zero, so {n1=0, n2=2} gives {n2}.
        Set<String> failedIps = Collections.emptySet();
        LOGGER.logBuilderFine("Result map obtained from transfer: ", map);
        if (!CommonUtils.isMapNullOrEmpty(map)) {
            failedIps = new HashSet<String>();
            for (String ip : map.keySet()) {
                if (map.get(ip) != 0) {
                    LOGGER.logBuilderFine("keytab transfer for node ", ip, " failed due to ", map.get(ip));
                    failedIps.add(ip);
                }
            }
        }
        return failedIps;
    }

}
