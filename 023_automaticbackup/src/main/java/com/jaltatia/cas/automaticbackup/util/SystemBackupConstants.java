package com.jaltatia.cas.automaticbackup.util;

/**
 * Holds the URL and path fragments for the system backup endpoints.
 */
public final class SystemBackupConstants {

    /** System backup URL constants */
    public static final String SYS_BACKUP = "systembackup";

    /** System backup details */
    public static final String SYS_BACKUP_DETAILS = "details";

    /** System backup type */
    public static final String SYS_BACKUP_TYPE = "type";

    /** Path delimiter */
    public static final String PATH_DELIMITER= "/";
    
    public static final String ERROR= "error";
    
    public static final String COLON = ":";    

    public static final String HTTPS = "https://";

    public static final String AUTOMATIC_BACKUP_RESCHEDULE_PATH = "/rescheduleAutomaticBackup";

    /**
     * The private constructor stops instances; only the static fields are used.
     */
    private SystemBackupConstants() {
    }

}
