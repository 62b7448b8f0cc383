/*
 * Points the backup code at the scripts in stubs/scripts and at a new temporary backup directory
 * through system properties set once per class. The first test saves settings that start an hour
 * ahead and checks the audit's first delay. It then calls the reschedule resource through an
 * in-memory Jersey handler, before and after the audit is registered with
 * AutomaticBackupComponentHandler. The second test runs a backup directly and checks the stored
 * status and the archive it leaves.
 */
package com.jaltatia.cas.automaticbackup.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.automaticbackup.common.AutomaticBackupEventCodeWrapper;
import com.jaltatia.cas.automaticbackup.services.AutomaticBackupService;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.AutomaticBackupStatus;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;

/**
 * The automatic backup settings in Cassandra, the audit's schedule from them, the reschedule
 * resource, and a backup run through the appliance script stand-ins in stubs/scripts.
 */
public class AutomaticBackupAuditTest {

    /**
     * Set in appliance() before any test runs and read by the second test to count archives.
     */
    private static File backupDir;

    @BeforeClass
    public static void appliance() throws Exception {
        String scripts = new File("stubs/scripts").getAbsolutePath();
        // The relative path resolves against the working directory, so stubs/scripts must exist
        // there when the tests run.
        System.setProperty("scripts.dir", scripts);
        System.setProperty("executables.dir", scripts);
        System.setProperty("application.name", "Jaltatia Aura Device Services");
        backupDir = Files.createTempDirectory("backup").toFile();
        System.setProperty("com.jaltatia.cas.autobackup.dir", backupDir.getPath());
    }

    /**
     * Builds a fresh Jersey application holding only the reschedule resource and POSTs to
     * rescheduleAutomaticBackup in-process, without a network, returning just the status. Each
     * call builds a new handler, so the resource sees whatever AutomaticBackupComponentHandler
     * holds at that moment.
     */
    private static int reschedule() throws Exception {
        ResourceConfig config = new ResourceConfig();
        AutomaticBackupRescheduleResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        return app.apply(new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/rescheduleAutomaticBackup"), "POST", null, new MapPropertiesDelegate(),
                app.getConfiguration())).get().getStatus();
    }

    @Test
    public void storedSettingsScheduleTheAuditAndTheResourceReschedulesIt() throws Exception {
        SystemAutoBackupDaoImpl dao = new SystemAutoBackupDaoImpl();
        long start = System.currentTimeMillis() + 3_600_000L;
        // Saving and then reloading checks that the start time and the 24-hour interval survive
        // the round trip through the store.
        dao.save(new AutoBackupConfigParams("secret", start, 24, 3));
        AutoBackupConfigParams stored = dao.getSystembackupDetails();
        assertEquals(start, stored.getBackupStartDateMs());
        assertEquals(24, stored.getBackupIntervalHours());

        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // Needed for the queue-size check below: a cancelled task would otherwise stay queued
        // until its delay, about an hour away, ran out, and be counted.
        executor.setRemoveOnCancelPolicy(true);
        try {
            CommonAuditManager manager = new CommonAuditManager(executor);
            SingletonHolder holder = new SingletonHolder();
            holder.setSingletonHolder(true);
            AutomaticBackupAudit audit = new AutomaticBackupAudit(new AutomaticBackupService(dao,
                    new AutomaticBackupEventCodeWrapper(EventCodes.AUTOMATIC_SYSTEM_BACKUP_STARTED,
                            EventCodes.AUTOMATIC_SYSTEM_BACKUP_ENDED)), dao, holder, manager);
            long delay = audit.getNextAuditDelay(new Date());
            // With the start 3,600,000 ms ahead, the delay in seconds is at most 3600, and more
            // than 3540 allows up to a minute for the code in between.
            assertTrue("delay " + delay, delay <= 3600 && delay > 3540);

            // Before a manager and an audit are registered, the resource answers 304.
            assertEquals(304, reschedule());
            manager.addAndSchedule(audit);
            AutomaticBackupComponentHandler.getInstance().setCommonAuditManager(manager);
            AutomaticBackupComponentHandler.getInstance().setAutomaticBackupAudit(audit);
            assertEquals(200, reschedule());
            // Scheduling left one task in the queue; still exactly one after rescheduling means no
            // second task was added alongside it.
            assertEquals(1, executor.getQueue().size());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void backupRunsTheBackupScriptAndRecordsSuccess() throws Exception {
        SystemAutoBackupDaoImpl dao = new SystemAutoBackupDaoImpl();
        dao.save(new AutoBackupConfigParams("secret", System.currentTimeMillis(), 24, 3));
        // The assertions follow at once, so they rely on doBackUp finishing its work before it
        // returns.
        new AutomaticBackupService(dao, new AutomaticBackupEventCodeWrapper(EventCodes.AUTOMATIC_SYSTEM_BACKUP_STARTED,
                EventCodes.AUTOMATIC_SYSTEM_BACKUP_ENDED)).doBackUp();

        assertEquals(AutomaticBackupStatus.SUCCESS.name(), dao.getSystembackupDetails().getLastBackupStatus());
        // Counts files named autoBkp_*.tar.gz; exactly one is expected because only this test
        // writes archives to the class's fresh directory.
        String[] archives = backupDir.list((d, n) -> n.startsWith("autoBkp_") && n.endsWith(".tar.gz"));
        assertEquals(1, archives.length);
    }
}
