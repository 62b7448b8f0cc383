/*
 * Wraps one full repair of the local node as a Callable, so a caller can submit it to an executor
 * and read the Boolean from the Future. The script path and the time limit are fixed once when the
 * class loads, and each call starts a new shell command, logged before and after it runs.
 */
package com.jaltatia.cas.stores.cassandra.audit;

import java.io.File;
import java.util.concurrent.Callable;

import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Runs a full repair of the local Cassandra node through the node's nodetool script
 * (scripts.dir/../cassandra/cas-nodetool.sh repair --full -iuk, as NodetoolRepairResource
 * runs it). The result is true when the repair ended with exit code 0.
 */
public class CassandraRepairRunner implements Callable<Boolean>
{
    private static final Logger LOGGER = LoggerManager.getLogger(CassandraRepairRunner.class.getName());

    /**
     * Built from the scripts.dir system property at class load; a later change of that property
     * does not affect it.
     */
    static final String NODETOOL_SCRIPT = System.getProperty("scripts.dir") + File.separator + ".." + File.separator + "cassandra"
            + File.separator + "cas-nodetool.sh";
    /** Two hours unless the system property says otherwise. */
    static final long TIMEOUT_MS = Long.getLong("com.jaltatia.cas.shell.cmd.nodetool.repair.timeout", 120 * 60 * 1000L);

    @Override
    public Boolean call() throws Exception
    {
        ShellCommandExecutor command = new ShellCommandExecutor(NODETOOL_SCRIPT, "repair", "--full", "-iuk");
        LOGGER.logBuilderWarn("Starting Cassandra repair: ", command);
        // The limit passed is TIMEOUT_MS, 120 × 60 × 1000 = 7,200,000 ms unless the system
        // property sets another.
        int exitCode = command.execute(TIMEOUT_MS);
        if (exitCode != 0)
        {
            // The command's error output is logged with the exit code so that the cause of a
            // failed repair shows in the log.
            LOGGER.logBuilderError("Cassandra repair failed with exit code ", exitCode, ": ", command.getErrorOutput());
            return false;
        }
        LOGGER.logBuilderWarn("Cassandra repair completed");
        return true;
    }
}
