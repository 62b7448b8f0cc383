/*
 * Runs FileSystemContentStore end to end in temporary directories. It stores a small picture,
 * reads it back with its key, deletes it, refuses an oversized upload, and checks the mount test
 * against a mounts file that the test writes. The static block has to run before the store class
 * loads, because it uses system properties to point the base directory, the mounts file and the
 * scripts directory at test locations. The test walks BASE_DIR with Files.walk to see what the
 * store actually wrote.
 */
package com.jaltatia.cas.contentstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.jaltatia.cas.contentstore.common.ContentSizeException;
import com.jaltatia.cas.contentstore.common.ContentStoreException;
import com.jaltatia.cas.contentstore.common.ContentStoreable;

/**
 * Pictures are kept encrypted on the shared content mount, each with its own key, and the store
 * reports the mount healthy only when the volume's bricks are up and the mount is where expected.
 */
public class FileSystemContentStoreTest {

    private static final File BASE_DIR;
    private static final File MOUNTS_FILE;

    static {
        try {
            BASE_DIR = Files.createTempDirectory("jaltatia-base").toFile();
            // This file takes the place of the system mounts table, and the test rewrites it to
            // move the volume's mount point.
            MOUNTS_FILE = File.createTempFile("mounts", ".txt");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // read once when FileSystemContentStore is loaded
        System.setProperty("jaltatia.base.dir", BASE_DIR.getPath());
        System.setProperty("proc_mounts.dir", MOUNTS_FILE.getPath());
        // A scripts.dir given on the command line is kept; otherwise stubs/scripts under the
        // working directory is used.
        if (System.getProperty("scripts.dir") == null) {
            System.setProperty("scripts.dir", new File("stubs/scripts").getAbsolutePath());
        }
    }

    @Test
    public void storesEncryptedReadsBackEnforcesSizeAndChecksTheMount() throws Exception {
        FileSystemContentStore store = new FileSystemContentStore("node-uuid-0001");
        byte[] picture = "a small picture".getBytes(StandardCharsets.UTF_8);

        // 1024 is the maximum size, and the picture is 15 bytes, well under it.
        ContentStoreable stored = store.storeContentFile(new ByteArrayInputStream(picture), 1024);
        assertEquals(picture.length, stored.getSize());
        File[] onDisk = { null };
        // The single array slot lets the lambda record the file it found. With several files the
        // last one walked would win, so the test expects only this one.
        Files.walk(BASE_DIR.toPath()).filter(Files::isRegularFile)
                .forEach(p -> onDisk[0] = p.toFile());
        assertEquals(stored.getFileName(), onDisk[0].getName());
        assertFalse("content must be encrypted on the mount",
                java.util.Arrays.equals(picture, Files.readAllBytes(onDisk[0].toPath())));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The key returned at store time is needed to decrypt the file, since each file has its
        // own key.
        store.retrieveContentFile(stored.getFileName(), out, stored.getKey());
        assertArrayEquals(picture, out.toByteArray());

        store.deleteContentFile(stored.getFileName());
        assertFalse(onDisk[0].exists());

        try {
            store.storeContentFile(new ByteArrayInputStream(new byte[2048]), 1024);
            fail("content over the maximum size must be refused");
        } catch (ContentSizeException expected) {
            // The refused upload must leave no partial file in the base directory.
            assertEquals(0, Files.walk(BASE_DIR.toPath()).filter(Files::isRegularFile).count());
        }

        File root = new File(BASE_DIR, "content_mount");
        root.mkdirs();
        // The line follows the mounts-table format: device, mount point, type, options and two
        // counters. Here the volume is mounted at the expected content_mount directory, so the
        // check passes.
        Files.write(MOUNTS_FILE.toPath(), ("127.0.0.1:cs_volume " + root.getPath() + " fuse.glusterfs rw 0 0\n")
                .getBytes(StandardCharsets.UTF_8));
        store.testConnectivity();

        Files.write(MOUNTS_FILE.toPath(), "127.0.0.1:cs_volume /elsewhere fuse.glusterfs rw 0 0\n"
                .getBytes(StandardCharsets.UTF_8));
        try {
            store.testConnectivity();
            fail("a volume mounted elsewhere must be reported");
        } catch (ContentStoreException expected) {
            // The error message must name the mount point that was actually found.
            assertTrue(expected.getMessage().contains("/elsewhere"));
        }
    }
}
