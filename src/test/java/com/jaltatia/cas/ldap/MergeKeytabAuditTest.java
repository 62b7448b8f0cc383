/*
 * Saves two keytab files to the KeytabStore under two realm names, runs MergeKeytabAudit once and
 * reads the tomcat.keytab it leaves in the conf directory. First it builds a temporary install
 * layout: an install.properties file naming the install directory, plus system properties for the
 * conf directory, the executables directory and the install directory. The stored keytabs are
 * removed from the store in a finally block, so later runs start clean.
 */
package com.jaltatia.cas.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.jaltatia.cas.datastore.KeytabStore;

/**
 * The keytab merge audit: keytabs stored in Cassandra are written to the node and merged into
 * tomcat.keytab by the merge script (stand-in in stubs/scripts).
 */
public class MergeKeytabAuditTest {

    @Test
    public void storedKeytabsAreMergedIntoTheTomcatKeytab() throws Exception {
        File work = Files.createTempDirectory("keytab").toFile();
        File conf = new File(work, "conf");
        File config = new File(work, "config");
        conf.mkdirs();
        config.mkdirs();
        // The file holds a single INSTALL_DIR line pointing at the temporary directory.
        Files.write(new File(config, "install.properties").toPath(), ("INSTALL_DIR=" + work.getPath() + "\n").getBytes());
        System.setProperty("tomcat.conf.dir", conf.getPath());
        System.setProperty("executables.dir", new File("stubs/scripts").getAbsolutePath());
        System.setProperty("com.jaltatia.aem.install.dir", work.getPath());

        byte[] first = { 5, 2, 0, 0, 0, 1, 'A' };
        byte[] second = { 5, 2, 0, 0, 0, 1, 'B' };
        File source = new File(work, "source.keytab");
        KeytabStore store = new KeytabStore();
        try {
            Files.write(source.toPath(), first);
            store.saveKeytabFile(source, "EXAMPLE_COM");
            // The same source file is rewritten before the second save, so each realm stores its
            // own bytes.
            Files.write(source.toPath(), second);
            store.saveKeytabFile(source, "OTHER_COM");

            new MergeKeytabAudit("Merge keytab audit", null).run();

            byte[] merged = Files.readAllBytes(new File(conf, "tomcat.keytab").toPath());
            byte[] aThenB = { 5, 2, 0, 0, 0, 1, 'A', 0, 0, 0, 1, 'B' };
            byte[] bThenA = { 5, 2, 0, 0, 0, 1, 'B', 0, 0, 0, 1, 'A' };
            // The order of the two entries in the merged file is not fixed, so either order
            // passes. Both expected arrays keep the shared leading two bytes once, then the five
            // remaining bytes of each file.
            if (!Arrays.equals(merged, bThenA)) {
                assertArrayEquals(aThenB, merged);
            }
            // No per-realm file for EXAMPLE_COM may remain in conf after the merge.
            assertFalse(new File(conf, "tomcat_example_com.keytab").exists());
        } finally {
            store.removeKeytabFile("EXAMPLE_COM");
            store.removeKeytabFile("OTHER_COM");
        }
    }
}
