package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Alarm;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A monitoring audit for the status of the time synchronization daemon running on this server.
 * Based on the ntpstat return code, it will either clear an existing alarm (return 0, clock synchronized) or raise
 * an alarm (return 1, not synchronized; any other value, indeterminate state).
 */
public class TimeSynchronizationMonitoringAudit extends AbstractAudit {

    /**
     * Same property as the nginx audit's initial delay, so one setting changes both.
     */
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.cluster.initialDelay", 1L);

    // Delay between checks of the time synchronization daemon running on this server.
    private static final long NTP_AUDIT_TIMEOUT = Long.getLong("com.jaltatia.cas.ntpAuditTimeout", 60L);

    /**
     * The system property can replace the ntpstat command.
     */
    private static final String NTPSTAT_COMMAND = System.getProperty("com.jaltatia.cas.ntpstat.command", "ntpstat");

    private ShellCommandExecutor ntpstatCommand;

    private final Alarm alarm;

    public TimeSynchronizationMonitoringAudit(Alarm alarm, AuditManager auditManager) {
        this(alarm, auditManager, new ShellCommandExecutor(NTPSTAT_COMMAND));
    }

    protected TimeSynchronizationMonitoringAudit(Alarm alarm, AuditManager auditManager, ShellCommandExecutor ntpstatCommand) {
        super("Time synchronization server status audit", auditManager);
        this.alarm = alarm;
        this.ntpstatCommand = ntpstatCommand;
    }

    @Override
    protected long getInitialDelay(Date currentTime) {
        return INITIAL_DELAY;
    }

    @Override
    protected long getNextAuditDelay(Date currentTime) {
        return NTP_AUDIT_TIMEOUT;
    }

    @Override
    protected void runAudit() {
        try {
            int result = ntpstatCommand.execute();

            if (result == 0) {
                List<String> output = ntpstatCommand.getCommandOutput();
                // The second output line (index 1), trimmed, becomes the alarm clear text.
                alarm.clear(output.get(1).trim());
            } else if (result == 1) {
                alarm.raise("Unsynchronized");
            } else {
                alarm.raise("Clock state indeterminate (daemon might be down)");
            }
        } catch (IOException e) {
            // A failure to run the command raises the alarm with the exception, just as an
            // unsynchronized clock does.
            alarm.raise(e, "Error while executing time server status command.");
        }
    }
}
