package com.jaltatia.cas.automaticbackup.common;

import com.jaltatia.cas.logger.helper.EventCode;

/**
 * A class to handle event code details.
 */
public class AutomaticBackupEventCodeWrapper {

    /** automaticBackup start event code. */
    private final EventCode automaticBackupStartEventCode;

    /** automaticBackup end event code. */
    private final EventCode automaticBackupEndEventCode;

    /**
     * constructor.
     * 
     * @param automaticBackupStartEventCode automaticBackup start event code
     * @param automaticBackupEndEventCode automaticBackup end event code
     */
    public AutomaticBackupEventCodeWrapper(final EventCode automaticBackupStartEventCode,
            final EventCode automaticBackupEndEventCode) {
        // No null checks: whatever is passed is stored and returned unchanged by the getters, and
        // both fields are final.
        super();
        this.automaticBackupStartEventCode = automaticBackupStartEventCode;
        this.automaticBackupEndEventCode = automaticBackupEndEventCode;
    }

    /**
     * Getter of automaticBackup Start Event Code.
     * 
     * @return automaticBackup Start Event Code
     */
    public EventCode getAutomaticBackupStartEventCode() {
        return automaticBackupStartEventCode;
    }

    /**
     * Getter of automaticBackup End Event Code.
     * 
     * @return automaticBackup End Event Code
     */
    public EventCode getAutomaticBackupEndEventCode() {
        return automaticBackupEndEventCode;
    }

    /**
     * A null code appears as "null", because string concatenation converts it that way.
     */
    @Override
    public String toString() {
        return "AutomaticBackupEventCodeWrapper [automaticBackupStartEventCode=" + automaticBackupStartEventCode
                + ", automaticBackupEndEventCode=" + automaticBackupEndEventCode + "]";
    }
}
