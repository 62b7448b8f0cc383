/*
 * Deletes the phone backups of every extension recorded as deleted for this node, but only while
 * the GDPR restore flag is set. It reuses the parent's store, node address and deletePhoneBackups,
 * and replaces only runAudit. Record times are ignored and records are never removed here, so the
 * parent's run still deletes them once due. The interval is inherited from the parent.
 */
package com.jaltatia.acs.gdpr.audit;

import com.jaltatia.acs.datalayer.dao.GdprDAO;
import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * GDPR after a restore, with the utility server installed on the node: a restored backup brings
 * back phone backup files of extensions deleted since. While the GDPR restore flag is set, the
 * phone backups of every CM extension recorded as deleted for this node are deleted at once,
 * without waiting for the record to come due; the records stay for
 * {@link UtilityServerPhoneBackupDeleteAudit}. Checked as often as that audit.
 */
public class UtilityServerPhoneBackupDeleteOnRestoreAudit extends UtilityServerPhoneBackupDeleteAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(UtilityServerPhoneBackupDeleteOnRestoreAudit.class.getName());
	/**
	 * Name of the keyspace handed to the SessionFactory behind the default GdprDAO.
	 */
	private static final String COMMON_DATA_KEYSPACE = "cas_common_data";

	private final GdprDAO gdprDao;

	public UtilityServerPhoneBackupDeleteOnRestoreAudit(String name, AuditManager auditManager) {
		// The default constructor wires the shared deleted-user store, the local node address and
		// a GdprDAOImpl on the common data keyspace; the five-argument constructor lets these be
		// supplied directly.
		this(name, auditManager, StoresHolder.getDeletedUserStore(), ClusterConstants.LOCAL_IP_ADDRESS,
				new GdprDAOImpl(new SessionFactory(COMMON_DATA_KEYSPACE)));
	}

	public UtilityServerPhoneBackupDeleteOnRestoreAudit(String name, AuditManager auditManager,
			DeletedUserStore deletedUserStore, String nodeIp, GdprDAO gdprDao) {
		super(name, auditManager, deletedUserStore, nodeIp);
		this.gdprDao = gdprDao;
	}

	@Override
	protected void runAudit() {
		try {
			// When the flag is not set, the run only reads the flag and touches no files.
			if (!gdprDao.getRestoreInProgressFlag()) {
				return;
			}
			// Only the keys are used, so every record counts, due or not. The same files are
			// deleted again on each run while the flag stays set, which finds nothing once they
			// are gone.
			for (String cmExtension : getDeletedUserStore().getDeletedExtensonTime(getNodeIp()).keySet()) {
				deletePhoneBackups(cmExtension);
			}
		} catch (CommonDataStoreException e) {
			// Both a failure to read the flag and a failure to read the records end the run here.
			LOGGER.logException(e, "GDPR: could not delete the restored phone backups: ", e.getMessage());
		}
	}
}
