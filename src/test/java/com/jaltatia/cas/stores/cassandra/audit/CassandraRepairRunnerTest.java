/*
 * Runs CassandraRepairRunner against this single node and expects call() to report success.
 */
package com.jaltatia.cas.stores.cassandra.audit;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The console's REPAIR_DB command: the runner repairs this single node with the real nodetool
 * (through the cas-nodetool.sh stand-in) and reports the repair done.
 */
public class CassandraRepairRunnerTest {

    @Test
    public void repairOfThisNodeCompletes() throws Exception {
        // scripts.dir must be set before the runner is built, so it finds the scripts in
        // stubs/scripts.
        System.setProperty("scripts.dir", new File("stubs/scripts").getAbsolutePath());
        assertTrue(new CassandraRepairRunner().call());
    }
}
