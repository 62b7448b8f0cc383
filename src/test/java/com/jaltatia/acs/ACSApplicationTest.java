/*
 * Starts the application once for the class in an embedded server, with a temp install directory
 * and a set of system properties, then checks it end to end over HTTP: audits scheduled at factory
 * start, a pushed file landing in the upload directory, and successive directory searches.
 * startProgram records every property it changes in SAVED through set(), and stopProgram puts them
 * back after stopping the server. All tests share the one server and the audit lines captured
 * during startup.
 */
package com.jaltatia.acs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.catalina.startup.Tomcat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.acs.core.ACSServiceFactory;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.logger.client.LogLevel;

/**
 * The program as AcsLauncher starts it: ACSApplication at /acs in an embedded Tomcat, its service factory built
 * on a working copy of the install directory, with the settings of the exec start.
 */
public class ACSApplicationTest {

    /**
     * Written by the appender on whichever thread logs an audit and read by a test, hence a
     * copy-on-write list.
     */
    private static final List<String> AUDIT_LOG = new CopyOnWriteArrayList<>();
    /**
     * Holds the value each key had before set() changed it, with null meaning unset; a second
     * set() on the same key would overwrite the recorded original.
     */
    private static final Map<String, String> SAVED = new HashMap<>();
    private static Tomcat tomcat;
    private static String base;

    @BeforeClass
    public static void startProgram() throws Exception {
        // A fresh directory per run; the install-dir, base-dir, log and index properties below all
        // point into it.
        File install = Files.createTempDirectory("acs-install").toFile();
        set("acs.install.template", "002_acs/src/main/resources/acs-install");
        set("com.jaltatia.aem.install.dir", install.getPath());
        set("jaltatia.base.dir", install.getPath());
        set("com.jaltatia.cas.log.dir", install.getPath() + "/logs");
        set("com.jaltatia.acs.iview.index.dir", install.getPath() + "/iview-index");
        set("com.jaltatia.acs.logger.configuration", "002_acs/src/main/resources/acs-logging/log4j2-acs.xml");
        // Kept after the class: the factory's audits go on running in this JVM, and the Session Manager
        // monitoring reads these two at each run.
        System.setProperty("com.jaltatia.cas.config.dir", install.getPath() + "/config");
        System.setProperty("com.jaltatia.aads.localCassandra.enabled", "true");
        set("application.name", "Jaltatia Aura Device Services");
        set("scripts.dir", "stubs/scripts");
        set("executables.dir", "stubs/scripts");
        set("javax.net.ssl.trustStore", Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString());
        set("javax.net.ssl.trustStoreType", "jks");
        set("javax.net.ssl.trustStorePassword", "changeit");
        set("javax.net.ssl.keyStorePassword", "changeit");
        set("com.jaltatia.aem.serverAuth.keyStorePassword", "changeit");
        set("com.jaltatia.cas.spaces.emaildomains", "127.0.0.1:52235");
        set("cas.admin.webapp", null);
        set("com.jaltatia.cas.intercommunication.port", "0");

        LdapTestDirectory.configure();
        // ACSApplication's logger sets up the logging; then the audit scheduling is captured.
        Class.forName(ACSApplication.class.getName());
        Logger audits = (Logger) LogManager.getLogger("com.jaltatia.cas.audit");
        // Lowered so that audit events at FINE and above on this logger reach the appender.
        audits.setLevel(LogLevel.FINE);
        audits.addAppender(new AbstractAppender("ACSApplicationTest", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // Only the formatted text is kept; the scheduling test searches it for the
                // first-run messages.
                AUDIT_LOG.add(event.getMessage().getFormattedMessage());
            }
        });
        // a node of the cluster, signed in as the users file lets it (other nodes push with their cluster token)
        File users = new File(install, "users.xml");
        // One user with role SERVERTOSERVER; the push and search requests send this user's name
        // and password as Basic credentials.
        Files.write(users.toPath(), "<tomcat-users><user username=\"node\" password=\"pw\" roles=\"SERVERTOSERVER\"/></tomcat-users>"
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, and base is built from the port it actually
        // bound, plus the /acs/ path that the requests append to.
        tomcat = AcsLauncher.start("127.0.0.1", 0, users.getPath());
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/acs/";
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        // Null when startup failed before the server was returned, so the property restore below
        // still runs.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
        for (Map.Entry<String, String> saved : SAVED.entrySet()) {
            // A null saved value means the property was unset before, so it is cleared;
            // System.setProperty would refuse a null value.
            if (saved.getValue() == null) {
                System.clearProperty(saved.getKey());
            } else {
                System.setProperty(saved.getKey(), saved.getValue());
            }
        }
    }

    @Test
    public void factoryStartSchedulesItsAuditsWithTheLicenceAudit() {
        // Joined so that a failed assertion prints the whole captured log as its message.
        String log = String.join("\n", AUDIT_LOG);
        assertTrue(log, log.contains("License audit first run scheduled"));
        assertTrue(log, log.contains("Certificate revocation audit first run scheduled"));
        assertTrue(log, log.contains("ACS User Sync first run scheduled"));
    }

    @Test
    public void pushedFileIsStoredInTheUploadDirectory() throws Exception {
        // A random name keeps this file apart from any other file in the upload directory.
        String name = "push-" + UUID.randomUUID() + ".txt";
        String boundary = "b" + UUID.randomUUID();
        // A multipart/related body of two parts: JSON metadata naming the identifier and filename,
        // then the file content, with a closing boundary that ends in "--". The stored file must
        // hold exactly "client installer", without the CRLF that comes before the next boundary.
        String body = "--" + boundary + "\r\nContent-Type: application/json\r\n\r\n{\"identifier\":\"upload\",\"filename\":\"" + name
                + "\"}\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\n\r\nclient installer\r\n--" + boundary + "--\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "filetransfer/push/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/related; boundary=" + boundary);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("node:pw".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The file is looked up under the upload directory of the running default factory.
        File stored = new File(ACSServiceFactory.getDefaultFactory().getFileSaveService().getUploadDir(), name);
        assertEquals("client installer", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Each directory search (POST resources/directory/) runs on a directory service of its own; a wildcard search
     * also maps the System Manager users it finds (Alice Archer is in both sources).
     */
    @Test
    public void directorySearchesOneAfterTheOtherFindTheirEntries() throws Exception {
        // Each row holds a JSON prefix, the criterion field, its value, and the surName the answer
        // must contain. The first row sends
        // {"searchCriteria":[{"correlationId":"c1","criteria":{"lastName":...}}]}, and the third
        // adds "isWildCard":"true", before searchCriteria.
        String[][] searches = { { "", "lastName", "Baker", "Baker" }, { "", "lastName", "Cole", "Cole" },
                { "\"isWildCard\":\"true\",", "firstName", "A", "Archer" } };
        for (String[] search : searches) {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "resources/directory/").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // A search that hangs fails the test after 30 seconds instead of blocking it.
            c.setReadTimeout(30000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("node:pw".getBytes(StandardCharsets.UTF_8)));
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{" + search[0] + "\"searchCriteria\":[{\"correlationId\":\"c1\",\"criteria\":{\"" + search[1] + "\":\""
                        + search[2] + "\"}}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // With the \A delimiter, the Scanner returns the whole body as one token.
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                String found = s.next();
                assertTrue(found, found.contains("\"surName\":\"" + search[3] + "\""));
            }
        }
    }

    /**
     * Records the prior value before changing the property so stopProgram can restore it; a null
     * value clears the key instead of setting it.
     */
    private static void set(String key, String value) {
        SAVED.put(key, System.getProperty(key));
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
