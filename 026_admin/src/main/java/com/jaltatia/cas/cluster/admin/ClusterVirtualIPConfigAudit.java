package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps the cluster virtual IP's master and backup assignments pointing at registered servers of
 * the given type. It runs only through runSingletonAudit, so one node does this per cycle.
 */
public class ClusterVirtualIPConfigAudit extends AbstractSingletonAudit {

	/**
	 * Both delays are returned unchanged to the audit scheduler, in whatever unit it applies.
	 */
	private static final int INITIAL_AUDIT_DELAY = 60;
	private static final int NEXT_AUDIT_DELAY = 60;

	private final ConfigurationStore configStore;
	private final ClusterStore clusterStore;

	private static final String INSTALL_PROPERTIES_FILE = CommonUtils.INSTALL_DIR + File.separator
			+ "config" + File.separator + "install.properties";
	private static final Properties properties = PropertiesUtils
			.loadProperties(INSTALL_PROPERTIES_FILE);

	private static final Logger LOGGER = LoggerManager.getLogger(ClusterVirtualIPConfigAudit.class
			.getName());
	
	private String serverType;

	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	/**
	 * Main constructor
	 * 
	 * @param singletonHolder
	 *            responsible for managing Singleton role.
	 * @param auditManager
	 *            provides time periods to audits.
	 * @param configStore
	 *            configuration store {@link ConfigurationStore}
	 * @param clusterStore
	 *            cluster store {@link ClusterStore}
	 * @param serverType
	 *            type of the cluster servers to consider
	 */
	public ClusterVirtualIPConfigAudit(final SingletonHolder singletonHolder, final AuditManager auditManager,
			final ConfigurationStore configStore, final ClusterStore clusterStore, final String serverType) {
		super("ClusterVirtualIPConfig Audit", singletonHolder, auditManager);
		this.configStore = configStore;
		this.clusterStore = clusterStore;
		this.serverType = serverType;

		LOGGER.logBuilderFine("ClusterVirtualIPConfigAudit created..");
	}

	/**
	 * On each cycle, check if virtual IP is configured and whether the master
	 * node and the backup node is correct and they are registered.
	 */
	@Override
	protected void runSingletonAudit() {

		LOGGER.logBuilderFine("Running ClusterVirtualIPConfigAudit.. ");

		ClusterVirtualIPConfig virtualIPConfig = new ClusterVirtualIPConfig(
				configStore, clusterStore, serverType);

		try {

			String currentClusterVirtualIP = configStore.getClusterVirtualIp();
			if (CommonUtils.isStringNullOrEmpty(currentClusterVirtualIP)) {

				LOGGER.logBuilderFine("virtual IP is currently not set");
				// virtual IP is currently not set -> nothing to do
				return;
			}

			String currentVirtualIPPasswd = configStore.getClusterIPPassword();
			if (CommonUtils.isStringNullOrEmpty(currentVirtualIPPasswd)) {
				LOGGER.logBuilderFine("Set new virtual IP password");
				// The password is created before any role assignment, so it exists when the master
				// or backup is set below.
				configStore.generateClusterIPPassword();
			}

			String clusterVirtualIPMaster = configStore.getClusterVirtualIpMaster();
			String clusterVirtualIPBackup = configStore.getClusterVirtualIpBackup();

			// check if this node is MASTER or BACKUP
			if (CommonUtils.isStringNullOrEmpty(clusterVirtualIPMaster)
					|| !virtualIPConfig.isServerRegistered(clusterVirtualIPMaster)) {

				// master is not set or is not registered -> set this node as
				// master
				int rc = virtualIPConfig.setLocalAsVirtualMaster(currentClusterVirtualIP,
						clusterVirtualIPBackup);
				// If the master cannot be set, the backup step is skipped too. The next scheduled
				// cycle starts over.
				if (rc != SUCCESS) {
					LOGGER.logBuilderError("Unable to set Virtual IP Master");
					return;
				}
				// The local address replaces the master value instead of re-reading the store.
				// This sends the backup step below into the "this node is master" branch.
				clusterVirtualIPMaster = ClusterConstants.LOCAL_IP_ADDRESS;
			}

			// The backup is read again after the master step, so a backup stored during that step
			// is seen.
			clusterVirtualIPBackup = configStore.getClusterVirtualIpBackup();
			if (CommonUtils.isStringNullOrEmpty(clusterVirtualIPBackup)
					|| !virtualIPConfig.isServerRegistered(clusterVirtualIPBackup)) {

				LOGGER.logBuilderFine("Master is set to IP  ", clusterVirtualIPMaster,
						" and this node IP is ", ClusterConstants.LOCAL_IP_ADDRESS);

				// The master value cannot be null here: it was either non-empty or replaced with
				// the local address.
				if (clusterVirtualIPMaster.equals(ClusterConstants.LOCAL_IP_ADDRESS)) {
					// backup is not set or not registered -> choose one of the
					// other live nodes
					Set<ClusterServer> liveServers = clusterStore.getLiveServers(serverType);

					// The first live server that is not this node becomes backup, and the set's
					// iteration order decides which one. If this node is the only live server, no
					// backup is set and the next cycle tries again.
					for (ClusterServer server : liveServers) {
						if (!server.getServerIpAddress().equals(ClusterConstants.LOCAL_IP_ADDRESS)) {

							int rc = virtualIPConfig.setVirtualBackup(server.getServerIpAddress(),
									currentClusterVirtualIP);
							if (rc == FAIL) {
								LOGGER.logBuilderFine("Master is set but failed to set Virtual IP Backup to IP ",
										server.getServerIpAddress());
							}
							// Only one candidate is tried per cycle, even when setting it fails.
							break;
						}
					}

				} else {

					// another node is master -> set this node as backup
					int rc = virtualIPConfig.setVirtualBackup(ClusterConstants.LOCAL_IP_ADDRESS,
							currentClusterVirtualIP);
					if (rc == FAIL) {
						LOGGER.logBuilderFine("Master is set but failed to set this node as Backup", 
								ClusterConstants.LOCAL_IP_ADDRESS);
					}
				}
			}

		} catch (CommonDataStoreException e) {

			// A datastore error ends this cycle. Any step already done, such as password
			// generation, stays done.
			LOGGER.logException(e, "Error encountered while running ClusterVirtualIPConfig Audit: ", e);

			return;
		}
	}

	@Override
	protected long getInitialDelay(Date date) throws AuditDelayException {
		return INITIAL_AUDIT_DELAY;
	}

	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		return NEXT_AUDIT_DELAY;
	}
}
