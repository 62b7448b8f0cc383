package com.jaltatia.cas.ldap;

import com.jaltatia.cas.application.LdapAttributesSyncAudit;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This audit imports the LDAP certificate on overall system.
 *
 */
public class LdapCertificateImportAudit extends AbstractAudit {
    /**
     * This logger is named after LdapAttributesSyncAudit, so this audit's output appears under
     * that name.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(LdapAttributesSyncAudit.class.getName());

    /**
     * Both script paths are fixed when the class loads, so scripts.dir must be set before then.
     */
    private static final String CERT_SCRIPT = System.getProperty("scripts.dir") + File.separator +
            "importLDAPCerts.sh";
    private static final String RESTART_CONTAINER = System.getProperty("scripts.dir") + File.separator +
            "restartContainers.sh";
    private static final String TEMP_DIR = System.getProperty("com.jaltatia.cas.temp.dir");
    private static final String FILE_ENCODING = "ISO-8859-1";
    // 5 minutes
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 300000);
    private final ConfigurationStore configStore;
    /**
     * A restart runs only when this property equals "yes" in any case; when it is unset the
     * default is "yes".
     */
    private static final String RESTART_REQUIRED =
        System.getProperty("com.jaltatia.cas.ldapCertImport.restart", "yes");
    private final String serverUUID;

    /**
     * Audit to import LDAP certificates
     * @param auditManager
     *            provides access to manage the audits
     * @param configStore
     *            configurations store instance
     * @param serverUUID
     *            unique identifier of server
     */
    public LdapCertificateImportAudit(AuditManager auditManager,
                                      ConfigurationStore configStore, String serverUUID) {
        super("LdapCertificateImportAudit", auditManager);
        this.configStore = configStore;
        this.serverUUID = serverUUID;
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractAudit#getNextAuditDelay(Date)
     */
    @Override
    protected long getNextAuditDelay(Date auditStartDate) throws AuditDelayException {
        // This is a constant delay; auditStartDate does not affect it.
        return 60L;
    }

    @Override
    protected void runAudit() {
        LOGGER.logBuilderFinest("Running LdapCertificateImportAudit audit.");
        try {
            if (importRequired()) {
                List<ServerConfigParams> serverConfigurations = configStore.getAllServerConfigurations();

                // Returning here skips the node entry below, so a later cycle still treats this
                // server as pending.
                if (CommonUtils.isCollectionNullOrEmpty(serverConfigurations)) {
                    LOGGER.logBuilderWarn("No server configurations found, " +
                            "stopping LdapCertificateImportAudit audit.");
                    return;
                }

                Set<String> successfulServerIds = new HashSet<>();

                for (ServerConfigParams configParam : serverConfigurations) {
                    // Directories with no certificate text are skipped and are not counted as
                    // successful.
                    if (!CommonUtils.isStringNullOrEmpty(configParam.getLdapCertificate())) {
                        importCertificate(successfulServerIds, configParam);
                    } else {
                        LOGGER.logBuilderFinest("LDAPS not enabled or LDAP certificate not present for directory : ",
                            configParam.getServerId());
                    }
                }
                // This marks the server as handled even if some imports failed. Once the local
                // truststore is newer than the DB time, this entry blocks further imports.
                configStore.insertNodeEntryForLDAPCertificateImport(serverUUID);
                // A restart needs at least one successful import and the restart property set.
                if (!CommonUtils.isCollectionNullOrEmpty(successfulServerIds)) {
                    if ("yes".equalsIgnoreCase(RESTART_REQUIRED)) {
                        executeRestartScript();
                    }
                }
            } else {
                LOGGER.logBuilderWarn("Truststore is not updated for LDAP certificate.");
            }
            LOGGER.logBuilderFinest("LdapCertificateImportAudit audit run complete.");
        } catch (CommonDataStoreException | IOException | RuntimeException e) {
            LOGGER.logException(e, "Failed to import certificate in LdapCertificateImportAudit.");
            // nothing to do here; exception indicates problem.  Next audit cycle will pick up where this left off.
        }
    }

    /**
     * method checks the truststore last modified timestamp and create a comparison
     * with last update timestamp in database
     *
     * @return
     *            true if import is required
     */
    private boolean importRequired() {
        try {
            long lastModifiedTimeOfTruststore = CommonUtils.getTruststoreTimestamp();
            LOGGER.logBuilderFinest("Truststore timestamp: ", lastModifiedTimeOfTruststore);

            long lastModifiedTimeInDB = configStore.getTruststoreLastUpdateTime();
            LOGGER.logBuilderFinest("last modified time: ", lastModifiedTimeInDB);

            // Zero means the DB has no recorded truststore update, so there is nothing to import.
            if (lastModifiedTimeInDB == 0) {
                return false;
            }

            // The DB records a newer update than the local truststore, so this node is behind.
            if (lastModifiedTimeOfTruststore < lastModifiedTimeInDB) {
                return true;
            } else if (lastModifiedTimeOfTruststore > lastModifiedTimeInDB) {
                // The local truststore is newer, so import only if this server has no node entry
                // yet.
                return !entryExistsInDB();
            } else  {
                return false;
            }

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read last modified time for truststore from DB");
            return false;
        }
    }

    /**
     * Checks the database if entry for current server exists or not.
     *
     * @return
     *            true if the entry for the current server exists
     * @throws CommonDataStoreException
     *            exception from storage
     */
    private boolean entryExistsInDB()
    throws CommonDataStoreException {
        LOGGER.logBuilderFinest("LDAPCertificateImportAudit checking if node entry for server ",
            serverUUID, " is present in database.");
        if (configStore.isNodeEntryPresentForLDAPCertificateImport(serverUUID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * import the certificate for the current server.
     *
     * @param successfulServerIds
     *            set of successfully imported certificate ids
     * @param configParam
     *            server configuration bean
     * @throws IOException
     *            exception in writing temp file.
     */
    private void importCertificate(Set<String> successfulServerIds, ServerConfigParams configParam)
    throws IOException {
        if (executeImportCertificate(configParam)) {
            successfulServerIds.add(configParam.getServerId());
            LOGGER.logBuilderWarn("LDAP certificate import successful for directory : ", configParam.getServerId());
        } else {
            LOGGER.logBuilderWarn("LDAP certificate import was not successful for directory : ",
                configParam.getServerId());
        }
    }

    /**
     * Imports the LDAP certificate by running a shell script.
     * @param configParam
     *            server configuration bean
     * @return
     *            true if shell script executes successfully
     * @throws IOException
     *            exception thrown in shell write.
     */
    private boolean executeImportCertificate(ServerConfigParams configParam) throws IOException {
        File tempFile = null;
        BufferedWriter bw = null;
        try {
            tempFile = File.createTempFile("ldapCertTemp", ".pem", new File(TEMP_DIR));
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), FILE_ENCODING));
            bw.write(configParam.getLdapCertificate());
            // The writer is closed before the script runs so the buffered text reaches the file.
            // The close in finally covers a failure during write.
            CommonUtils.closeSafely(bw);

            ShellCommandExecutor sh = new ShellCommandExecutor(CERT_SCRIPT,
                new String[] {tempFile.getPath(), configParam.getServerId()});
            // Only exit code 0 counts as a successful import.
            return sh.execute(CMD_TIME_OUT) == 0;
        } finally {
            CommonUtils.closeSafely(bw);

            // The temp file is removed whether the script succeeded or not. A failed delete is
            // only logged.
            if (tempFile != null) {
                if (!tempFile.delete()) {
                    LOGGER.logBuilderError("Failed to delete the temporary file: ", tempFile.getPath());
                }
            }
        }
    }

    /**
     * Restarts the containers as shell script.
     *
     * @throws IOException
     *            exception thrown in shell
     */
    private void executeRestartScript() throws IOException {
        ShellCommandExecutor sh = new ShellCommandExecutor(RESTART_CONTAINER);
        LOGGER.logBuilderWarn("Executing container restart from LdapCertificateImport Audit.");
        // A failed restart is logged and not thrown, so the node entry written earlier stays in
        // place.
        if (sh.execute(CMD_TIME_OUT) == 0) {
            LOGGER.logBuilderFinest("Restart command executed succesfully. ");
        } else {
            LOGGER.logBuilderError("Restart containers ended with failure: ",
                CommonUtils.getStringFromListOfStrings(sh.getErrorOutput()));
        }
    }

}
