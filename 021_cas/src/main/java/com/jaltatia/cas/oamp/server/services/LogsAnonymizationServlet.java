/*
 * Handles a GET by checking the logfile parameter, reading the anonymization flag and, when it is
 * on, building one pattern from the personal information store. It then locks the named archive
 * and rewrites it. rewrite copies each zip entry to a ".part" file, decrypting encrypted entries
 * and masking matches, and then moves the copy over the archive. unlock is called in a finally
 * block, so the lock is released even when the rewrite fails. Success writes a fixed token; any
 * failure is logged and answered with status 500 and the message of the exception.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.acs.gdpr.audit.LogEncryptionAudit;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The AADS log download step before fileDownload (casadmin/anonymize, the form of LogMgmtView with
 * the hidden field logfile, e.g. "/logs_10.0.0.1_20250101120000.zip"): under the collectLogs lock,
 * the collected archive is rewritten in place. The rolled logs that LogEncryptionAudit encrypted
 * (.log.gz.enc) are decrypted with its key; when log anonymization is on, every value of the personal information store found in
 * a log, as a whole word and in any case, is replaced by [anonymized]. The answer is the text
 * LogsAnonPresenter looks for, anonymization_successful, or the reason of the failure.
 */
public class LogsAnonymizationServlet extends FileDownloadServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerManager.getLogger(LogsAnonymizationServlet.class.getName());
    /**
     * The exact text written on success, read by the client to tell success from failure.
     */
    private static final String ANONYMIZATION_SUCCESSFUL = "anonymization_successful";
    private static final String MASK = "[anonymized]";

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String logfile = req.getParameter("logfile");
        resp.setContentType("text/html");
        try {
            if (logfile == null || logfile.isEmpty()) {
                throw new IOException("Invalid request, logfile missing");
            }
            boolean anonymize = StoresHolder.getConfigurationStore().getLogAnonymizationCheck();
            // Null means no masking, either because anonymization is off or because the store has
            // no values.
            Pattern personalInformation = anonymize ? personalInformationPattern() : null;
            // lock returns the path of the archive to rewrite and is paired with the unlock in the
            // finally block below.
            File archive = new File(lock(logfile));
            try {
                rewrite(archive, personalInformation);
            } finally {
                unlock();
            }
            LOGGER.logBuilderInfo("Logs of ", archive, anonymize ? " decrypted and anonymized" : " decrypted");
            resp.getWriter().print(ANONYMIZATION_SUCCESSFUL);
        } catch (IOException | GeneralSecurityException | CommonDataStoreException | SecurityServiceException
                | RuntimeException e) {
            LOGGER.logException(e, "Failed to decrypt or anonymize the logs ", logfile, ": ", e.getMessage());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.getWriter().print("Failed to decrypt or anonymize the logs: " + e.getMessage());
        }
    }

    /** One pattern of all the personal information values, longest first; null when there are none. */
    private static Pattern personalInformationPattern() throws CommonDataStoreException {
        // Copied into an ArrayList so that removeIf and sort can change it.
        List<String> values = new ArrayList<>(new PersonalInformationStoreImpl(new SessionFactory("cas_common_data"))
                .getEntriesFromPersonalInformatinTable());
        // An empty value would become an empty alternative that matches at every position.
        values.removeIf(value -> value == null || value.isEmpty());
        if (values.isEmpty()) {
            return null;
        }
        // Longest first, so where two values start at the same place the longer one wins: "Ann
        // Lee" is masked whole instead of only "Ann".
        values.sort(Comparator.comparingInt(String::length).reversed());
        // Each value is quoted, so it matches literally. The lookarounds require no letter or
        // digit directly before or after the value, so "Ann" is masked in "user=Ann;" but not in
        // "Annabel".
        return Pattern.compile("(?<![\\p{L}\\p{N}])(" + values.stream().map(Pattern::quote).collect(Collectors.joining("|"))
                + ")(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /** Writes the archive anew: encrypted logs decrypted, and the logs masked when a pattern is given. */
    private static void rewrite(File archive, Pattern personalInformation)
            throws IOException, GeneralSecurityException, SecurityServiceException {
        // All output goes to a side file first, and the archive is replaced only after every entry
        // has been written.
        File partial = new File(archive.getPath() + ".part");
        // The key is derived at most once per archive, and only when an encrypted entry is found.
        SecretKeySpec key = null;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive.toPath()));
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(partial.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = entry.getName();
                byte[] content = in.readAllBytes();
                // "app.log.gz.enc" is decrypted and then stored as "app.log.gz", so the .gz check
                // below applies to it.
                if (name.endsWith(LogEncryptionAudit.ENCRYPTED_SUFFIX)) {
                    if (key == null) {
                        byte[] globalKey = new SecurityServiceAdapter().getGlobalSymmKey();
                        // Without the global key the encrypted entries cannot be read, so the
                        // whole rewrite fails and the archive is left unchanged.
                        if (globalKey == null) {
                            throw new IOException("System encryption is off, no key to decrypt " + name);
                        }
                        key = LogEncryptionAudit.logKey(globalKey);
                    }
                    content = LogEncryptionAudit.decrypt(content, key);
                    name = name.substring(0, name.length() - LogEncryptionAudit.ENCRYPTED_SUFFIX.length());
                }
                if (personalInformation != null) {
                    // Compressed logs are unpacked, masked and packed again; any other entry is
                    // masked as UTF-8 text, whatever its content.
                    content = name.endsWith(".gz") ? gzip(mask(gunzip(content), personalInformation)) : mask(content, personalInformation);
                }
                // Only the entry name is carried over into the new archive, not the other fields
                // of the original entry.
                out.putNextEntry(new ZipEntry(name));
                out.write(content);
                out.closeEntry();
            }
        }
        // Replaces the archive with the rewritten copy in one step.
        Files.move(partial.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] mask(byte[] log, Pattern personalInformation) {
        // The bytes are decoded as UTF-8, every match is replaced with the mask, and the result is
        // encoded as UTF-8 again.
        return personalInformation.matcher(new String(log, StandardCharsets.UTF_8)).replaceAll(MASK)
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gunzip(byte[] content) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(content))) {
            return in.readAllBytes();
        }
    }

    private static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(content);
        }
        return bytes.toByteArray();
    }
}
