/*
 * Measures how full the disk under one directory is and drives a warning and a critical alarm from
 * it. The entry point checkDiskSpace(Alarm, Alarm) reads the thresholds and the disk size, then
 * hands off to the overridable checkDiskSpace(long, ...), which by default calls alarmIfNecessary.
 * alarmIfNecessary keeps the criticalRaised flag across runs, so onCriticalRaised and
 * onCriticalCleared fire once per change of state, not on every run. Thresholds are read from the
 * configurator on every check, so a changed setting applies at the next run.
 */
package com.jaltatia.cas.audit;

import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;

/**
 * Audit of the disk space of the disk that holds a directory. The share of the disk in use is
 * compared with the thresholds of a configurator: at or above the critical threshold the
 * critical alarm is raised, at or above the warning threshold the warning alarm; an alarm whose
 * threshold is no longer reached is cleared. Subclasses are told when the critical state starts
 * and ends.
 */
public abstract class AbstractDiskSpaceAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(AbstractDiskSpaceAudit.class.getName());

    /** Thresholds, in percent of the disk in use. */
    public static class Thresholds {
        private final int warnPercent;
        private final int criticalPercent;
        /**
         * Not compared in this class; it only reaches subclasses through the Thresholds passed to
         * onCriticalRaised and onCriticalCleared, while alarmIfNecessary reads just the warn and
         * critical values.
         */
        private final int cleanupPercent;

        public Thresholds(int warnPercent, int criticalPercent, int cleanupPercent) {
            this.warnPercent = warnPercent;
            this.criticalPercent = criticalPercent;
            this.cleanupPercent = cleanupPercent;
        }

        public int getWarnPercent() {
            return warnPercent;
        }

        public int getCriticalPercent() {
            return criticalPercent;
        }

        public int getCleanupPercent() {
            return cleanupPercent;
        }

        @Override
        public String toString() {
            return "warn " + warnPercent + "%, critical " + criticalPercent + "%, cleanup " + cleanupPercent + "%";
        }
    }

    private final File directory;
    private final DiskAuditThresholdConfigurator configurator;
    /**
     * Remembers across runs whether the critical state is on, so the subclass hooks fire only when
     * the state changes; it is a plain field with no synchronization.
     */
    private boolean criticalRaised;

    protected AbstractDiskSpaceAudit(String name, File directory, DiskAuditThresholdConfigurator configurator,
            AuditManager auditManager) {
        super(name, auditManager);
        this.directory = directory;
        this.configurator = configurator;
    }

    /** Reads the disk's size and free space and the thresholds, then checks them. */
    protected void checkDiskSpace(Alarm warningAlarm, Alarm criticalAlarm) {
        Thresholds thresholds;
        try {
            // A failure reading any one of the three values skips the whole run, leaving both
            // alarms and criticalRaised as they were.
            thresholds = new Thresholds(configurator.getThresholdWarnMemPercent(),
                    configurator.getThresholdCriticalMemPercent(), configurator.getThresholdCleanupMemPercent());
        } catch (DiskAuditThresholdException e) {
            LOGGER.logException(e, "Disk space audit skipped: ", e.getMessage());
            return;
        }
        long totalSpace = directory.getTotalSpace();
        // File.getTotalSpace returns 0 when the path does not name a partition, for example a
        // directory that does not exist, so the run stops here rather than reporting 0 % use.
        if (totalSpace <= 0) {
            LOGGER.logBuilderWarn("Disk space audit skipped: no disk found for ", directory);
            return;
        }
        // Usable space is the part this JVM can write, so space the JVM cannot write counts as in
        // use.
        checkDiskSpace(totalSpace, directory.getUsableSpace(), thresholds, warningAlarm, criticalAlarm);
    }

    /** Checks the space against the thresholds; by default raises and clears the alarms. */
    protected void checkDiskSpace(long totalSpace, long freeSpace, Thresholds thresholds, Alarm warningAlarm,
            Alarm criticalAlarm) {
        // Overriding this gives a subclass the raw byte counts; note that the argument order
        // differs, since alarmIfNecessary takes free space before total space.
        alarmIfNecessary(freeSpace, totalSpace, thresholds, warningAlarm, criticalAlarm);
    }

    /** Raises or clears the alarms for the share of the disk in use. */
    protected void alarmIfNecessary(long freeSpace, long totalSpace, Thresholds thresholds, Alarm warningAlarm,
            Alarm criticalAlarm) {
        // Integer division truncates: 850 GB used of 1000 GB gives 85, and 899.9 GB gives 89, so a
        // threshold of 90 is reached only at a full 90 %. A total of zero gives 0 instead of
        // dividing by zero.
        long usedPercent = totalSpace <= 0 ? 0 : (totalSpace - freeSpace) * 100 / totalSpace;
        LOGGER.logBuilderFine(getName(), ": ", usedPercent, "% of ", directory, " in use; thresholds ", thresholds);
        if (usedPercent >= thresholds.getCriticalPercent()) {
            // In the critical state the warning alarm is cleared, so only one of the two alarms is
            // up at a time; both calls repeat on every critical run.
            criticalAlarm.raise(directory.getPath(), usedPercent);
            warningAlarm.clear(directory.getPath(), usedPercent);
            if (!criticalRaised) {
                criticalRaised = true;
                // Called after the alarm is raised and the flag is set, and only on the first
                // critical run of a streak.
                onCriticalRaised(freeSpace, totalSpace, thresholds);
            }
            // Returning skips the warning check, which would otherwise raise the warning alarm as
            // well whenever the warn threshold is lower.
            return;
        }
        // Leaving the critical state clears the alarm and calls the hook once; on later runs below
        // it the critical alarm is still cleared each time. Example with warn 80 and critical 90:
        // 92 % raises critical, then 85 % clears critical, calls onCriticalCleared and raises the
        // warning.
        if (criticalRaised) {
            criticalRaised = false;
            criticalAlarm.clear(directory.getPath(), usedPercent);
            onCriticalCleared(freeSpace, totalSpace, thresholds);
        } else {
            criticalAlarm.clear(directory.getPath(), usedPercent);
        }
        if (usedPercent >= thresholds.getWarnPercent()) {
            warningAlarm.raise(directory.getPath(), usedPercent);
        } else {
            warningAlarm.clear(directory.getPath(), usedPercent);
        }
    }

    /** The disk use reached the critical threshold. */
    protected abstract void onCriticalRaised(long freeSpace, long totalSpace, Thresholds thresholds);

    /** The disk use fell below the critical threshold after having reached it. */
    protected abstract void onCriticalCleared(long freeSpace, long totalSpace, Thresholds thresholds);
}
