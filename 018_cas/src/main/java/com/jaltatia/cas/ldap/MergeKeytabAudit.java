package com.jaltatia.cas.ldap;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * MergeKeytabAudit  class merges the keytab file on each node independently
 *
 */
public class MergeKeytabAudit extends AbstractAudit {
    /** LOGGER. */
    private static final Logger LOGGER = LoggerManager.getLogger(MergeKeytabAudit.class.getName());
    /** The keytab store. */
    private KeytabStore keytabStore = StoresHolder.getKeytabStore();

    /** AUDIT_INTERVAL. */
    static final long AUDIT_INTERVAL = 6L;

    /** The CMD time out. */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000);

    /** PATH_SEPARATOR. */
    public static final String PATH_SEPARATOR = "/";

    /** The tomcat conf file path. */
    public static final String TOMCAT_CONF_FILE_PATH = System.getProperty("tomcat.conf.dir") + PATH_SEPARATOR;

    /** The tomcat merged keytab. */
    public static final String TOMCAT_MERGED_KEYTAB = TOMCAT_CONF_FILE_PATH + "tomcat.keytab";

    private static final String  INSTALL_DIR                      = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String  INSTALL_PROPERTIES_FILE          = INSTALL_DIR + File.separator + "config" + File.separator + "install.properties";
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
    /**
     * PATH comes from the INSTALL_DIR key in install.properties, not from the system property read
     * above. All of these paths are fixed when the class loads.
     */
    private static final String PATH = properties.getProperty("INSTALL_DIR");
    /** The temp root file location. */
    private static final String TEMP_ROOT_FILE_LOCATION =  PATH + "/" + "misc" + "/";
    /** The merge keytab script. */
    private static final String MERGE_KEYTAB_SCRIPT = TEMP_ROOT_FILE_LOCATION + "mergekeytab.sh";
    /** The bash script executable dir. */
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");

    /** The invoke sudo script full path. */
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";

    /**
     * Instantiates a new merge keytab audit.
     *
     * @param name the audit name
     * @param auditManager the audit manager
     */
    public MergeKeytabAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }

    @Override
    protected long getNextAuditDelay(Date auditStartDate) throws AuditDelayException {

        return AUDIT_INTERVAL;
    }

    @Override
    protected void runAudit() {
        LOGGER.logBuilderInfo("Started MergeKeytab audit");
        try {
            File mergedFile = new File(TOMCAT_MERGED_KEYTAB);
            File dir = new File(TOMCAT_CONF_FILE_PATH);
            String[] extensions = { "keytab" };
            boolean isMergeRequired = false;

            // When the DB holds no keytabs, it is first seeded from the merged file on disk,
            // before the timestamp comparison below.
            syncDbWithDisk(dir, mergedFile, extensions);


            // File.lastModified returns 0 for a missing file, so if the merged keytab is absent,
            // any positive DB timestamp triggers a merge.
            if (keytabStore.getLatestKeytabTimeStamp() > mergedFile.lastModified()) {
                LOGGER.logBuilderWarn("Merge  Required");
                isMergeRequired = true;
                // The per-domain files from the DB are written into the conf directory before it
                // is listed, so the listing includes them.
                writeFilesOnDisk(keytabStore.getKeytabFiles());

                @SuppressWarnings("unchecked")
                List<File> files = (List<File>) FileUtils.listFiles(dir, extensions, true);
                LOGGER.logBuilderInfo("All the Keytab files in the directory : ", files);
                File uploadedKeytab = new File(Constants.UPLOADED_KEYTAB_FILE);
                // The uploaded keytab is deleted from disk and left out of the merge arguments.
                if (files.contains(uploadedKeytab)) {
                    //dont merge uploaded keytab
                    FileUtils.deleteQuietly(new File(Constants.UPLOADED_KEYTAB_FILE));
                    files.remove(uploadedKeytab);
                }
                // The existing merged keytab is never passed to the script. isMergeRequired is
                // always true on this path.
                if (!files.isEmpty() && files.contains(mergedFile)) {

                    files.remove(mergedFile); // exclude merged keytab

                    // Slot 0 holds the merge script path and the keytab paths follow, so two
                    // domain files give an array of length 3.
                    String[] fileNames = new String[files.size() + 1];
                    fileNames[0] = MERGE_KEYTAB_SCRIPT;

                    int i = 1;
                    for (File file : files) {
                        fileNames[i] = file.getCanonicalPath();
                        i++;
                    }
                    if (isMergeRequired) {
                        LOGGER.logBuilderWarn("Script to be executed and all the Keytab files to be merged :"
                                + Arrays.toString(fileNames));
                        executeScript(fileNames);
                    }
                } else if (!files.isEmpty()) {

                    String[] fileNames = new String[files.size() + 1];
                    fileNames[0] = MERGE_KEYTAB_SCRIPT;

                    int i = 1;
                    for (File file : files) {
                        fileNames[i] = file.getCanonicalPath();
                        i++;
                    }
                    LOGGER.logBuilderWarn("Script to be executed and all the Keytab files to be merged ",
                            Arrays.toString(fileNames));
                    executeScript(fileNames);
                }
                // The merged file is never in this list, so only the per-domain copies are
                // deleted. If the script fails, the exception skips this cleanup.
                for (File tempFile : files) {
                    FileUtils.deleteQuietly(tempFile);
                }

            }

        } catch (CommonServerException | IOException | CommonDataStoreException e) {
            LOGGER.logException(e, "Error occurred in MergeKeytab audit : ", e);
        }
    }

    /**
     * Calls the bash script that runs keytab merge.
     *
     * @param options the options
     * @return the list
     * @throws CommonServerException the common server exception
     */
    private List<String> executeScript(String[] options)
    throws CommonServerException {
        // The merge script runs through invokeAsAdmin.sh, with options[0] as the script path.
        ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT, options);
        try {
            // A nonzero exit code and an IOException both become a CommonServerException, which
            // stops the caller before cleanup.
            if (0 != cmd.execute(CMD_TIME_OUT)) {
                LOGGER.logBuilderError("The bash script  ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()), "\n",
                        CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
                throw new CommonServerException("Error occured while executing the bash script - " + cmd.getCommandOutput());
            } else {
                LOGGER.logBuilderFine("The bash script completed successfully. ");
            }
            return cmd.getCommandOutput();
        } catch (IOException e) {
            LOGGER.logException(e, "Error occurred while executing script", options[0], e);
            throw new CommonServerException("Error occurred while executing script." + options[0], e);
        }
    }

    /**
     * Write all the different domain based keytab files on the local disk of each node of the cluster.
     *
     * @param fileMapDB the file map db
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws CommonDataStoreException the common data store exception
     */
    public void writeFilesOnDisk(Map<String, byte[]> fileMapDB)
            throws IOException,
            CommonDataStoreException {
        OutputStream os = null;
        for (Map.Entry<String, byte[]> entry : fileMapDB.entrySet()) {

            // The key is lower-cased, so the key "EXAMPLE_COM" gives tomcat_example_com.keytab. An
            // existing file with that name is overwritten.
            String filePath = TOMCAT_CONF_FILE_PATH + "tomcat" + "_" + entry.getKey().toLowerCase() + ".keytab";
            // A null value means the entry is removed from the store instead of being written to
            // disk.
            if (null != entry.getValue()) {
                File tempFile = new File(filePath);
                try {
                    os = new FileOutputStream(tempFile);
                    os.write(entry.getValue());
                } finally {
                    CommonUtils.closeSafely(os);
                }
            } else {
                //remove from store
                keytabStore.removeKeytabFile(entry.getKey());
            }


        }
    }

    /**
     * Saves the merged keytab file from the local disk of the node to the DB
     * when the DB holds no keytab files.
     *
     * @param dir the dir
     * @param mergedFile the merged file
     * @param extensions the extensions
     * @throws CommonDataStoreException the common data store exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void syncDbWithDisk(File dir, File mergedFile, String[] extensions)
            throws CommonDataStoreException,
            IOException {
        // Seeding happens only while the DB holds no keytab files.
        if (keytabStore.getKeytabFiles().isEmpty()) {
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) FileUtils.listFiles(dir, extensions, true);

            // The DB is seeded only when the merged keytab is the sole keytab file under the
            // directory.
            if (files.contains(mergedFile) && files.size() == 1) {
                // If no directory has IWA support, the file is saved with this domain left empty.
                String domain = "";
                List<ServerConfigParams> authConfigList = StoresHolder.getConfigurationStore().
                    getAllServerConfigurations();
                for (ServerConfigParams authConfig : authConfigList) {
                    if (authConfig.isIWASupport()) {
                        // The first IWA directory wins. Its realm "EXAMPLE.COM" becomes
                        // "example_com", which is the lower-cased form writeFilesOnDisk uses in
                        // file names.
                        domain = authConfig.getAdditionalAuthParams().getIwaConfig().getKerberosRealm().replace('.',
                                '_');
                        domain = domain.toLowerCase();
                        break;
                    }
                }

                // The size check above guarantees that the only element is the merged file.
                keytabStore.saveKeytabFile(files.get(0), domain);

            }
        }
    }
}
