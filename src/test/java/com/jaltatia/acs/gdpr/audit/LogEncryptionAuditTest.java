/*
 * Generates key files in a temporary directory and wraps SecurityServiceImpl in a
 * SecurityServiceAdapter that reads the global symmetric key from those files. It then runs
 * LogEncryptionAudit over a temporary log directory, named through the com.jaltatia.cas.log.dir
 * property. application-1.log.gz must be replaced by application-1.log.gz.enc, while
 * application.log is left in place. Decrypting the .enc file by hand pins its format: a 12-byte
 * GCM nonce, then AES-GCM ciphertext with a 128-bit tag, under the SHA-256 digest of the global
 * key.
 */
package com.jaltatia.acs.gdpr.audit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.security.impl.SecurityServiceImpl;

/**
 * GDPR: with system encryption on, a rolled-over log is replaced by its encryption under the
 * global symmetric key (readable again with that key); the log being written stays as it is.
 */
public class LogEncryptionAuditTest {

	@Test
	public void encryptsTheRolledLogs() throws Exception {
		File keys = Files.createTempDirectory("keys").toFile();
		String part1 = new File(keys, "part1").getPath();
		String part2 = new File(keys, "part2").getPath();
		SecurityServiceImpl security = new SecurityServiceImpl();
		// generateKeys writes the two key parts and the master file; the global key is read back
		// later from the two part paths alone.
		security.generateKeys(part1, part2, new File(keys, "master").getPath());
		// The adapter reads its key files from the install directory; here they are in a temporary one.
		SecurityServiceAdapter adapter = new SecurityServiceAdapter(security) {
			@Override
			public byte[] getGlobalSymmKey() throws SecurityServiceException {
				return security.getGlobalSymmKey(part1, part2);
			}
		};
		File logs = Files.createTempDirectory("logs").toFile();
		byte[] content = "2026-12-14 INFO user alice@acs.test logged in".getBytes(StandardCharsets.UTF_8);
		File rolled = new File(logs, "application-1.log.gz");
		File current = new File(logs, "application.log");
		// Both files hold identical bytes, so only the file names can decide which one the audit
		// encrypts.
		Files.write(rolled.toPath(), content);
		Files.write(current.toPath(), content);

		// The property is cleared in finally, so later tests never see this temporary directory as
		// the log directory.
		System.setProperty("com.jaltatia.cas.log.dir", logs.getPath());
		try {
			new LogEncryptionAudit("ACS Log encryption audit", null, adapter).run();
		} finally {
			System.clearProperty("com.jaltatia.cas.log.dir");
		}

		assertFalse(rolled.exists());
		assertTrue(current.exists());
		byte[] encrypted = Files.readAllBytes(new File(logs, "application-1.log.gz.enc").toPath());
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The AES key is the 32-byte SHA-256 digest of the global key, which makes it an AES-256
		// key whatever the global key's own length.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
				.digest(security.getGlobalSymmKey(part1, part2)), "AES"), new GCMParameterSpec(128, encrypted, 0, 12));
		// The ciphertext begins after the 12-byte IV. doFinal checks the tag and throws
		// AEADBadTagException if the key, the IV or any byte does not match.
		assertArrayEquals(content, cipher.doFinal(Arrays.copyOfRange(encrypted, 12, encrypted.length)));
	}
}
