/*
 * Runs the performance service in embedded Tomcat with temporary base and script directories set
 * as system properties. The test starts a daily report over GWT-RPC and then polls getStatus until
 * a final state shows.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The console's performance RPC service over GWT-RPC in embedded Tomcat: a report generation
 * records its state in Cassandra, read back by getStatus; the clitool.sh stand-in (stubs/scripts)
 * writes the report files.
 */
public class PerformanceServiceImplTest {

    @Test
    public void reportGenerationIsRecordedAndReported() throws Exception {
        System.setProperty("jaltatia.base.dir", Files.createTempDirectory("h4-perf").toFile().getPath());
        System.setProperty("scripts.dir", new File("stubs/scripts").getAbsolutePath());
        try (GwtRpcClient rpc = new GwtRpcClient(new PerformanceServiceImpl(), "perf",
                "com.jaltatia.cas.oamp.client.requests.PerformanceService")) {
            String started = rpc.call("generateDailyReport");
            assertTrue(started, started.startsWith("//OK"));
            String status = "";
            // At most 100 polls, 100 ms apart, for about ten seconds in all. The loop ends early
            // once FAILED or SUCCESSFUL appears.
            for (int i = 0; i < 100 && !status.contains("FAILED") && !status.contains("SUCCESSFUL"); i++) {
                Thread.sleep(100);
                status = rpc.call("getStatus");
            }
            // If the polls time out, the last status fails this assertion and is shown as the
            // message.
            assertTrue(status, status.startsWith("//OK") && status.contains("\"SUCCESSFUL\""));
        }
    }
}
