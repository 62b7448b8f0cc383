/*
 * Exercises SecurityServiceImpl's key-file encryption and SecurityServiceUtil's decryption at
 * startup. The static block creates a temporary install directory with the symmkey and masterkey
 * folders, and sets the install dir and encryption flag before any test runs. The first test
 * round-trips a value with one key set and expects a second key set to fail. The second test
 * generates the adapter's keys, stores encrypted keystore passwords in system properties and
 * expects setSecuritySystemProperties to replace them with plain text.
 */
package com.jaltatia.cas.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.security.impl.SecurityServiceImpl;

/**
 * Config secrets are encrypted with the node's split global key and master key, and the keystore
 * passwords in the system properties are decrypted in place at start.
 */
public class SecurityServiceUtilTest {

    private static final File INSTALL_DIR;

    static {
        try {
            // A checked IOException cannot escape a static initializer, so it is rethrown
            // unchecked, which fails class initialization.
            INSTALL_DIR = Files.createTempDirectory("cas-install").toFile();
            // the key folders exist on an installed node
            new File(INSTALL_DIR, "security/symmkey").mkdirs();
            new File(INSTALL_DIR, "security/masterkey").mkdirs();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // read once when SecurityServiceAdapter is loaded
        System.setProperty("com.jaltatia.aem.install.dir", INSTALL_DIR.getPath());
        System.setProperty("com.jaltatia.encryption.enabled", "Yes");
    }

    @Test
    public void secretsRoundTripAndOnlyTheRightKeysDecrypt() throws Exception {
        File dir = Files.createTempDirectory("keys").toFile();
        String k1 = new File(dir, ".rey").getPath();
        String k2 = new File(dir, ".xwt").getPath();
        String master = new File(dir, "master.rey").getPath();
        SecurityServiceImpl service = new SecurityServiceImpl();
        // Three paths receive the two key parts and the master key; the same three are passed
        // again to encrypt and decrypt.
        service.generateKeys(k1, k2, master);

        String encrypted = service.encrypt(master, "s3cret", k1, k2, "Encryption");
        assertNotEquals("s3cret", encrypted);
        assertTrue(service.isEncrypted(encrypted));
        // Encrypting a value that isEncrypted already recognises returns it unchanged, so repeated
        // calls never encrypt twice.
        assertEquals(encrypted, service.encrypt(master, encrypted, k1, k2, "Encryption"));
        assertEquals("s3cret", service.decrypt(master, encrypted, k1, k2, "Encryption"));

        File otherDir = Files.createTempDirectory("keys").toFile();
        String o1 = new File(otherDir, ".rey").getPath();
        String o2 = new File(otherDir, ".xwt").getPath();
        String otherMaster = new File(otherDir, "master.rey").getPath();
        // A second, independent key set, generated in its own directory.
        service.generateKeys(o1, o2, otherMaster);
        try {
            service.decrypt(otherMaster, encrypted, o1, o2, "Encryption");
            fail("a secret must not decrypt with another node's keys");
        } catch (SecurityServiceException expected) {
            // authentication tag mismatch
        }
    }

    @Test
    public void startDecryptsKeystorePasswordsInSystemProperties() throws Exception {
        SecurityServiceAdapter adapter = new SecurityServiceAdapter();
        // the adapter reads its settings once per JVM; skip if another test loaded it first
        try {
            adapter.generateKeys();
        } catch (SecurityServiceException e) {
            // assumeNoException marks the test as skipped rather than failed when the keys cannot
            // be generated.
            Assume.assumeNoException(e);
        }
        // The key file appears under INSTALL_DIR only when the adapter picked up this class's
        // install dir; otherwise the test is skipped.
        Assume.assumeTrue(new File(INSTALL_DIR, "security/masterkey/.rey").exists());

        System.setProperty("javax.net.ssl.trustStorePassword", adapter.encrypt("trust-pw"));
        System.setProperty("javax.net.ssl.keyStorePassword", adapter.encrypt("key-pw"));
        System.setProperty("com.jaltatia.aem.serverAuth.keyStorePassword", adapter.encrypt("auth-pw"));
        try {
            SecurityServiceUtil.setSecuritySystemProperties();
            assertEquals("trust-pw", System.getProperty("javax.net.ssl.trustStorePassword"));
            assertEquals("key-pw", System.getProperty("javax.net.ssl.keyStorePassword"));
            assertEquals("auth-pw", System.getProperty("com.jaltatia.aem.serverAuth.keyStorePassword"));
        } finally {
            // Cleared even after a failed assertion, so these passwords do not carry over into
            // other tests.
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.keyStorePassword");
            System.clearProperty("com.jaltatia.aem.serverAuth.keyStorePassword");
        }
    }
}
