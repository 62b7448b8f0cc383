/*
 * Each run lists the rolled logs, derives one key for the run from the global symmetric key, and
 * encrypts each file into a .part file. That file is renamed onto the .enc name before the plain
 * file is deleted. logKey and decrypt are public static so a reader of an .enc file can rebuild
 * its content with decrypt(bytes, logKey(globalKey)). A failure on one file is logged and the loop
 * goes on; its plain file stays and is tried again next run.
 */
package com.jaltatia.acs.gdpr.audit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

/**
 * GDPR: the rolled-over log files (name ending in .log.gz in the log folder,
 * com.jaltatia.cas.log.dir) hold personal data, so they are kept only encrypted: each is
 * encrypted (AES-GCM with a key derived from the system's global symmetric key; the file holds
 * the 12-byte IV, then the cipher text) into a file of the same name ending in .enc, and the plain
 * file is deleted. Nothing is done while system encryption is off (no global key). Runs every
 * com.jaltatia.acs.gdpr.logEncryption.interval seconds (default one hour); stopped altogether with
 * -Dcom.jaltatia.acs.gdpr.encryption.stop=true.
 */
public class LogEncryptionAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(LogEncryptionAudit.class.getName());
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.gdpr.logEncryption.interval", 3600L);
	static final String ROLLED_LOG_SUFFIX = ".log.gz";
	public static final String ENCRYPTED_SUFFIX = ".enc";
	/**
	 * A fresh random 12-byte IV per file; under one GCM key an IV must never be reused.
	 */
	private static final int IV_LENGTH = 12;
	/**
	 * GCM appends this 128-bit tag to the cipher text; decrypt throws if the file was changed or
	 * the key differs.
	 */
	private static final int TAG_BITS = 128;

	private final SecurityServiceAdapter securityService;
	/**
	 * One SecureRandom per audit, reused for every IV.
	 */
	private final SecureRandom random = new SecureRandom();

	public LogEncryptionAudit(String name, AuditManager auditManager) {
		this(name, auditManager, new SecurityServiceAdapter());
	}

	public LogEncryptionAudit(String name, AuditManager auditManager, SecurityServiceAdapter securityService) {
		super(name, auditManager);
		this.securityService = securityService;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		// The default logs is relative to the working directory. Only direct entries are listed,
		// not subfolders, and listFiles gives null when the path is not a readable directory.
		File[] rolledLogs = new File(System.getProperty("com.jaltatia.cas.log.dir", "logs"))
				.listFiles((dir, fileName) -> fileName.endsWith(ROLLED_LOG_SUFFIX));
		// With nothing to encrypt the global key is not even read.
		if (rolledLogs == null || rolledLogs.length == 0) {
			return;
		}
		SecretKeySpec key;
		try {
			byte[] globalKey = securityService.getGlobalSymmKey();
			// A null key means system encryption is off.
			if (globalKey == null) {
				LOGGER.fine("System encryption is off, rolled logs stay as they are");
				return;
			}
			// A key failure ends the whole run before any file is touched.
			key = logKey(globalKey);
		} catch (SecurityServiceException | GeneralSecurityException e) {
			LOGGER.logException(e, "No key to encrypt the rolled logs: ", e.getMessage());
			return;
		}
		int encrypted = 0;
		for (File rolledLog : rolledLogs) {
			try {
				// app.log.gz becomes app.log.gz.enc. Names ending in .enc never end in .log.gz, so
				// encrypted files are never picked up again.
				encrypt(rolledLog, new File(rolledLog.getPath() + ENCRYPTED_SUFFIX), key);
				// Deleted only after encrypt has moved the finished file into place. If deletion
				// fails, the next run encrypts the file again and replaces the .enc.
				Files.delete(rolledLog.toPath());
				encrypted++;
			} catch (IOException | GeneralSecurityException e) {
				LOGGER.logException(e, "Could not encrypt the log ", rolledLog, ": ", e.getMessage());
			}
		}
		LOGGER.logBuilderInfo("Encrypted ", encrypted, " rolled log files");
	}

	/** The key of the rolled logs: AES with the SHA-256 of the global symmetric key. */
	public static SecretKeySpec logKey(byte[] globalKey) throws GeneralSecurityException {
		// SHA-256 always yields 32 bytes, so the key is AES-256 whatever the global key's length.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(globalKey), "AES");
	}

	/** The plain content of an encrypted rolled log (the IV, then the cipher text). */
	public static byte[] decrypt(byte[] encrypted, SecretKeySpec key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The IV is read from the first 12 bytes; the input must hold at least those plus the 16
		// tag bytes.
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
		return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
	}

	private void encrypt(File plain, File target, SecretKeySpec key) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
		// Writing under a .part name keeps a half-written file from carrying the .enc name. A
		// leftover .part is truncated and rewritten on the next try.
		File partial = new File(target.getPath() + ".part");
		try (InputStream in = Files.newInputStream(plain.toPath());
				OutputStream out = Files.newOutputStream(partial.toPath())) {
			// The IV goes out in plain before the cipher stream starts, the layout decrypt
			// expects.
			out.write(iv);
			// Closing the cipher stream finishes the cipher and writes the tag, which must happen
			// before the move below.
			try (OutputStream cipherOut = new CipherOutputStream(out, cipher)) {
				in.transferTo(cipherOut);
			}
		}
		// REPLACE_EXISTING lets a new encryption overwrite an .enc left by an earlier run whose
		// delete failed.
		Files.move(partial.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
