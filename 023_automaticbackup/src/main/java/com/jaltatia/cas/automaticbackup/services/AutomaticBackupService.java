/*
 * Runs one automatic system backup: doBackUp reads the backup settings from the DAO, logs an audit
 * start event and decrypts the stored password. createBackupTextFile then writes a temporary
 * answers file and calls executeBackupScript, which runs the application's backup script through
 * an admin wrapper. Each outcome is recorded as a SUCCESS or FAILED status through the DAO, an
 * audit end event on failure, and a raise or clear of one shared alarm. The script paths come from
 * system properties and are fixed once at class load, with the backup script chosen by the running
 * application.
 */
package com.jaltatia.cas.automaticbackup.services;

import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.automaticbackup.common.AutomaticBackupEventCodeWrapper;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.AutomaticBackupStatus;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.stream.Collectors;

public class AutomaticBackupService {

    private static final Logger LOGGER = LoggerManager.getLogger(AutomaticBackupService.class.getName());

    /**
     * Shared by every run; any failure path through recordBackupFailure raises it, and a zero
     * script exit clears it.
     */
    private final Alarm alarm = new Alarm(EventCodes.AUTOMATIC_BACKUP_ALARM_RAISE,
            EventCodes.AUTOMATIC_BACKUP_ALARM_CLEAR);

    private final SystemAutoBackupDaoImpl autoBackupDao;

    private final AutomaticBackupEventCodeWrapper eventCodeWrapper;

    private final EventLogger auditLogger;

    /** The scripts dir system property holding the scripts directory */
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");

    /** The backup file location */
    private static final String BACKUP_FILE_LOCATION = System
            .getProperty("com.jaltatia.cas.autobackup.dir", "/var/log/Jaltatia/backup");

    /**
     * Actor name written into every audit event this service logs.
     */
    private static final String SYSADMIN = "sysAdmin";

    /** The executables dir */
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");

    /** Path to the shell script that will invoke the command as admin **/
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";

    /** The script which will run the command within the sudo context **/
    private static String backupScript;

    /** The application name */
    private static final String APPLICATION_NAME = System.getProperty("application.name");

    /**
     * Resolved once from application.name; picks the backup script and decides whether the answers
     * file gets a final extra "Yes".
     */
    private static final Applications APP_ID = Applications.getByLongName(APPLICATION_NAME);

    /** The command time out used by the code in this class */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000L);

    /** The script which execute the backup scripts within the sudo context and provides automatic responses **/
    private static final String AUTOBKP_SCRIPT = SCRIPTS_DIR + "/autobkp.sh";

    static {
        // Runs once when the class loads; backupScript is assigned only for AADS and CSA.
        if (Applications.AADS.equals(APP_ID)) {
            backupScript = EXECUTABLES_DIR + File.separator + "backupAADS.sh";
        } else if (Applications.CSA.equals(APP_ID)) {
            backupScript = EXECUTABLES_DIR + File.separator + "backupCSA.sh";
        }
    }

    /**
     * Constructor of the service
     * 
     * @param autoBackupDao
     * @param eventCodeWrapper
     */
    public AutomaticBackupService(SystemAutoBackupDaoImpl autoBackupDao, AutomaticBackupEventCodeWrapper eventCodeWrapper) {
        // Uses the global audit logger; the three-argument constructor lets a caller supply its
        // own.
        this(autoBackupDao, eventCodeWrapper, LoggerManager.getAuditLogger());
    }

    public AutomaticBackupService(SystemAutoBackupDaoImpl autoBackupDao, AutomaticBackupEventCodeWrapper eventCodeWrapper,
            EventLogger auditLogger) {
        this.autoBackupDao = autoBackupDao;
        this.eventCodeWrapper = eventCodeWrapper;
        this.auditLogger = auditLogger;
    }

    /**
     * The start event is logged before any file work. If decrypt throws, no answers file is
     * written, no script runs and the status is recorded as failed.
     */
    public void doBackUp() {

        try {
            // A CommonDataStoreException from this read, or from any later status write, lands in
            // the outer catch and is only logged, so no status, end event or alarm follows it.
            AutoBackupConfigParams autoBackupParams = autoBackupDao.getSystembackupDetails();
            int maxBackups = autoBackupParams.getMaxNumberOfBackup();
            String password = autoBackupParams.getBackupFilePassword();
            // Logged before decryption, so a failed run still has a start event paired with the
            // end event from recordBackupFailure.
            auditLogger.logEvent(
                    new LogEvent(eventCodeWrapper.getAutomaticBackupStartEventCode(), SYSADMIN, null, null, null, null, null));
            SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
            String backupPassword;
            try {
                backupPassword = securityServiceAdapter.decrypt(password);
                createBackupTextFile(backupPassword, maxBackups);
            } catch (SecurityServiceException e) {
                LOGGER.logException(e, new Object[] { "Failed to encrypt backup file password, setting it to original:",
                        e.getMessage() });
                recordBackupFailure("Unable to read backup file password");
            }

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, new Object[] { "Error getting the system auto backup details " });
        }
    }

    private void createBackupTextFile(String password, int maxBackups) throws CommonDataStoreException {
        // Collected into a Set, so servers sharing an IP count once; the set size fixes how many
        // location answers are written.
        Set<String> set = new ClusterStore().getAllClusterServers().stream().map(ClusterServer::getServerIpAddress)
                .collect(Collectors.toSet());

        File file = new File("/tmp/autobkp.txt");
        try {
            Path path = file.toPath();
            // Deleting first lets createFile set owner-only rw------- permissions at creation; if
            // the file reappears in between, createFile throws an IOException and the run takes
            // the failure path.
            Files.deleteIfExists(path);
            Files.createFile(path, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            // NOFOLLOW_LINKS makes the open refuse a symbolic link at this path, and
            // TRUNCATE_EXISTING empties anything already written.
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(path, Charset.defaultCharset(),
                    StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, LinkOption.NOFOLLOW_LINKS))) {
                // The lines are answers read in order, so their order must match the order of the
                // backup script's prompts.
                writer.println("Yes");
                /*
                 * Provide backup password twice
                 */
                writer.println(password);
                writer.println(password);
                /*
                 * provide backup location for each server except one
                 */
                for (int i = 0; i < set.size() - 1; i++) {
                    writer.println(BACKUP_FILE_LOCATION);
                }
                /*
                 * If application is AADS, answer one more prompt.
                 */
                if (Applications.AADS.equals(APP_ID)) {
                    writer.println("Yes");
                }
            }
            // Runs only once the writer has closed and flushed every answer; a write IOException
            // skips the script entirely.
            executeBackupScript(maxBackups, file);
        } catch (IOException e) {
            LOGGER.logException(e, new Object[] { "Error creating auto backup file: ", e });
            recordBackupFailure(e);
            // The finally block still runs after this return, so the answers file is removed on
            // the error path too.
            return;
        } finally {

            // delete the temporary file if it exists.
            if (file.exists() && !file.delete()) {
                LOGGER.error("Unable to delete backup config file " + file);
                recordBackupFailure("Unable to delete backup config file " + file.getName());
            }
        }
    }

    /**
     * Records a failed backup: the FAILED status, the end event with its failure and the alarm.
     */
    private void recordBackupFailure(Object failure) throws CommonDataStoreException {
        // Status is written first, so if this DAO write throws, neither the end event nor the
        // alarm is produced.
        autoBackupDao.setSystemLastAutoBackupStatus(AutomaticBackupStatus.FAILED);
        auditLogger.logEvent(new LogEvent(eventCodeWrapper.getAutomaticBackupEndEventCode(), SYSADMIN, null, null, null,
                null, failure));
        alarm.raise("Automatic System backup has failed ");
    }

    private void executeBackupScript(int maxBackups, File autoBkpFile) throws CommonDataStoreException {
        // Whole seconds since the epoch, so 1700000000123 ms gives the name "autoBkp_1700000000";
        // two runs within the same second get the same name.
        long currentTime = System.currentTimeMillis() / 1000;
        String fileName = "autoBkp_" + currentTime;
        // The admin wrapper gets autobkp.sh, the application's backup script, the target directory
        // and the file name as arguments.
        ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT,
                new String[] { AUTOBKP_SCRIPT, backupScript, BACKUP_FILE_LOCATION, fileName });
        try {
            // Only exit code zero counts as success; any other code is treated as a failure.
            if (cmd.execute(CMD_TIME_OUT) == 0) {
                LOGGER.logBuilderFine("The backup script executed successfully. ");
                autoBackupDao.setSystemLastAutoBackupStatus(AutomaticBackupStatus.SUCCESS);
                alarm.clear("Automatic System backup is Successful, so clearing the alarm");
            } else {

                LOGGER.logBuilderError("The backup script  ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()), "\n",
                        CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));

                // The script's error output, joined into one string, becomes the failure detail in
                // the audit end event.
                recordBackupFailure(CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
            }
            // Deleted on both exit-code branches; the caller's finally checks the file again
            // afterwards.
            autoBkpFile.delete();//delete auto backup temp file
        } catch (IOException e) {
            // Unlike recordBackupFailure, this path sets FAILED and logs the end event but does
            // not raise the alarm.
            autoBackupDao.setSystemLastAutoBackupStatus(AutomaticBackupStatus.FAILED);
            auditLogger.logEvent(new LogEvent(eventCodeWrapper.getAutomaticBackupEndEventCode(), SYSADMIN, null, null, null,
                    null, e));
            LOGGER.logException(e, new Object[] { "Error occurred while executing backup script.", e });

        }

    }

}
