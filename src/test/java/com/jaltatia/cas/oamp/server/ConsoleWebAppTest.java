package com.jaltatia.cas.oamp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.oamp.server.services.DownloadCsvReportServlet;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console web application's start listener, its about page and the per-user report download,
 * in embedded Tomcat.
 */
public class ConsoleWebAppTest {
    private static Tomcat tomcat;
    private static File work;
    /**
     * Taken just before the start, so any restart time the listener records must be at least this.
     */
    private static long beforeStart;

    @BeforeClass
    public static void startConsole() throws Exception {
        work = Files.createTempDirectory("h4-console").toFile();
        File components = new File(work, "component.properties");
        // Two components, each on a name:version line. The about test expects them listed in this
        // order.
        Files.write(components.toPath(), "c1=Console Core:8.1.2\nc2=Directory Sync:8.1.0\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("component.properties", components.getPath());
        new File(work, "perf").mkdirs();
        Files.write(new File(work, "perf/PerUserCsvReport.csv").toPath(),
                "user,sent\nalice@acs.test,12\n".getBytes(StandardCharsets.UTF_8));
        // Set to the work directory, where perf/PerUserCsvReport.csv was written. The download
        // test expects exactly those bytes back.
        System.setProperty("jaltatia.base.dir", work.getPath());
        beforeStart = System.currentTimeMillis();

        tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 lets Tomcat choose a free port, which get() reads back from the connector. The
        // address property binds the connector to loopback only.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/admin", work.getPath());
        // Registered by class name, so Tomcat creates the listener and calls it when the context
        // starts.
        context.addApplicationListener(StartupListener.class.getName());
        Tomcat.addServlet(context, "file", new FileResourceServlet());
        context.addServletMappingDecoded("/protected/file/*", "file");
        Tomcat.addServlet(context, "csv", new DownloadCsvReportServlet());
        context.addServletMappingDecoded("/casadmin/perUserReportCsvDownload", "csv");
        tomcat.start();
    }

    @AfterClass
    public static void stopConsole() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static HttpURLConnection get(String path) throws Exception {
        // Builds the URL from the port actually bound, since setPort(0) leaves it unknown until
        // start.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin" + path)
                .openConnection();
    }

    @Test
    public void startRecordsTheNodeStartTime() throws Exception {
        long recorded = CasOAMStoresHolder.getConfigurationStore().getLastRestartTimeOfNode(ClusterConstants.LOCAL_IP_ADDRESS);
        assertTrue("start time " + recorded + " not after " + beforeStart, recorded >= beforeStart);
    }

    @Test
    public void aboutPageListsComponentVersions() throws Exception {
        HttpURLConnection about = get("/protected/file/about");
        assertEquals(200, about.getResponseCode());
        // A \A delimiter makes the Scanner return the whole body as one token.
        try (InputStream in = about.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String text = s.next();
            // (?s) lets .* span line breaks. Each name must be followed by whitespace and its
            // version, in file order.
            assertTrue(text, text.matches("(?s)Console Core\\s+8\\.1\\.2\\s+.*Directory Sync\\s+8\\.1\\.0\\s+.*"));
        }
        // A name with no matching component gives 404.
        assertEquals(404, get("/protected/file/unknown").getResponseCode());
    }

    @Test
    public void perUserReportIsDownloadedAsAttachment() throws Exception {
        HttpURLConnection csv = get("/casadmin/perUserReportCsvDownload");
        assertEquals(200, csv.getResponseCode());
        // The file is sent as an attachment under its own name, byte for byte.
        assertEquals("attachment; filename=\"PerUserCsvReport.csv\"", csv.getHeaderField("Content-Disposition"));
        try (InputStream in = csv.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals("user,sent\nalice@acs.test,12\n", s.next());
        }
    }
}
