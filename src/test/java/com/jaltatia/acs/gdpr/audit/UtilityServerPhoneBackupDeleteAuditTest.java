/*
 * Creates phone backup files in a temporary directory, named through
 * com.jaltatia.acs.gdpr.phoneBackup.dir, and records two deleted extensions for a fresh node id.
 * UtilityServerPhoneBackupDeleteAudit must then remove the files and the record of the older
 * extension only. Next, with the restore flag set, UtilityServerPhoneBackupDeleteOnRestoreAudit
 * must remove the files of the recent extension but keep its record. 47111_96x1.txt survives both
 * runs, so a file matches an extension only as a whole, not as a prefix. The finally block clears
 * the property and the remaining 4712 record.
 */
package com.jaltatia.acs.gdpr.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * GDPR with the utility server on the node: the phone backups of a CM extension deleted with its
 * user are deleted once the record is due, and the record with them; after a restore they are
 * deleted at once, the record staying for the regular audit.
 */
public class UtilityServerPhoneBackupDeleteAuditTest {

	@Test
	public void deletesThePhoneBackupsOfDeletedExtensions() throws Exception {
		File backups = Files.createTempDirectory("phonebackup").toFile();
		String node = "node-" + System.nanoTime();
		File due = touch(backups, "4711_96x1.txt");
		File dueToo = touch(backups, "4711.cfg");
		File recent = touch(backups, "4712_96x1.txt");
		File kept = touch(backups, "47111_96x1.txt");
		DeletedUserStore store = StoresHolder.getDeletedUserStore();
		// 2 * 3600_000L is 7,200,000 ms, so 4711 is stamped two hours back while 4712 is stamped
		// now; the test expects only 4711 to count as due.
		store.insertDeletedCmExtensionMapping("4711", node, System.currentTimeMillis() - 2 * 3600_000L);
		store.insertDeletedCmExtensionMapping("4712", node, System.currentTimeMillis());

		System.setProperty("com.jaltatia.acs.gdpr.phoneBackup.dir", backups.getPath());
		try {
			new UtilityServerPhoneBackupDeleteAudit("GDPR Utility server phone backup delete audit", null, store, node).run();
			assertFalse(due.exists() || dueToo.exists());
			assertTrue(recent.exists() && kept.exists());
			// The single remaining record is 4712's; the 4711 record went with its files.
			assertEquals(1, store.getDeletedExtensonTime(node).size());

			GdprDAOImpl gdpr = new GdprDAOImpl(new SessionFactory("cas_common_data"));
			// The flag is reset in an inner finally, so a failing restore run still leaves it
			// false for other tests.
			gdpr.setRestoreInProgressFlag(true);
			try {
				new UtilityServerPhoneBackupDeleteOnRestoreAudit("GDPR Utility server phone backup audit on restore", null,
						store, node, gdpr).run();
			} finally {
				gdpr.setRestoreInProgressFlag(false);
			}
			assertFalse(recent.exists());
			assertTrue(kept.exists());
			assertTrue(store.getDeletedExtensonTime(node).containsKey("4712"));
		} finally {
			System.clearProperty("com.jaltatia.acs.gdpr.phoneBackup.dir");
			store.deleteCmExtensionEntry(node, "4712");
		}
	}

	/**
	 * Writes a single byte, so the file exists with content; Files.write replaces any earlier file
	 * of the same name.
	 */
	private static File touch(File dir, String name) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[] { 1 });
		return file;
	}
}
