/*
 * Creates a keystore holding a certificate valid for five days, exports it as PEM, and runs one
 * audit of that file with a 30-day warning window. The test checks that the warning alarm is
 * raised, the expired alarm is not, and the store entry for the interface reads to_be_expired,
 * then deletes that entry.
 */
package com.jaltatia.acs.audit.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Alarm;

/**
 * The certificate expiry audit of a server certificate file: a certificate that expires within
 * the warning period raises the about-to-expire alarm and is recorded as such in the expired
 * certificate store; it is not reported expired.
 */
public class DERCertificateAuditorACSImplTest {

	@Test
	public void certificateAboutToExpireRaisesTheWarning() throws Exception {
		File dir = Files.createTempDirectory("certs").toFile();
		File store = new File(dir, "ks.p12");
		File cert = new File(dir, "nginx.crt");
		// -validity 5 makes the certificate expire five days from now: inside the 30-day window
		// passed below, but not yet past.
		keytool("-genkeypair", "-alias", "rest", "-keyalg", "RSA", "-keysize", "2048", "-validity", "5", "-dname",
				"CN=rest.example.com", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit");
		keytool("-exportcert", "-rfc", "-alias", "rest", "-keystore", store.getPath(), "-storepass", "changeit", "-file",
				cert.getPath());
		// nanoTime makes the interface name unique, so the store entry read and deleted is this
		// run's own.
		String interfaceName = "REST-" + System.nanoTime();
		Alarm toBeExpired = new Alarm(EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_RAISE,
				EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_CLEAR);
		Alarm hasExpired = new Alarm(EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_RAISE,
				EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_CLEAR);

		Date now = new Date();
		new DERCertificateAuditorACSImpl(interfaceName, toBeExpired, hasExpired, cert.getPath()).auditCertificate(now,
				new Date(now.getTime() + TimeUnit.DAYS.toMillis(30)));

		assertTrue(toBeExpired.isAlarmRaised());
		assertFalse(hasExpired.isAlarmRaised());
		assertEquals("to_be_expired",
				StoresHolder.getExpiredCertificateDao().getSpecificInterfaceExpiryStatus(interfaceName));
		StoresHolder.getExpiredCertificateDao().deleteCertDetailsByInterface(interfaceName);
	}

	/**
	 * Runs the JDK's own keytool with the given arguments.
	 */
	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		// Output is merged and drained so that a full pipe can't block the process before waitFor;
		// a nonzero exit fails the test.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		assertEquals(0, process.waitFor());
	}
}
