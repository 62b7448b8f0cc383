/*
 * Periodically removes cluster registry entries that carry this node's IP address but whose server
 * id is outside a fixed set of ids known to the node. The constructor builds that set once. Each
 * runAudit call scans every registered server through the cluster store, unregisters the
 * mismatches, and then increments a run counter. getNextAuditDelay reads that counter to choose
 * the wait before the following run: the short initial delay for the first runs, the longer
 * interval afterwards.
 */
package com.jaltatia.acs.audit.cluster;

import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry clean up audit, removes registry entries of the local IP address whose
 * server id is not one of the known server ids
 * 
 */
public class ClusterRegistryCleanAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(ClusterRegistryCleanAudit.class.getName());

	/**
	 * The delay between audit runs once the initial runs are done
	 */
	private static final long AUDIT_INTERVAL = Long.getLong("com.jaltatia.acs.cluster.registry.cleanup.audit.interval", 300);

	/**
	 * The delay between the first five audit runs
	 */
	private static final long INITIAL_DELAY= Long.getLong("com.jaltatia.acs.cluster.registry.cleanup.initial.delay", 60);

	private final ClusterStore clusterStore;
	private final Set<String> registeredServerIds;
	private final String LOCAL_IP_ADDRESS;
	/**
	 * Number of runAudit calls so far; it is only compared against five in getNextAuditDelay.
	 */
	private int counter=0;

	/**
	 * Unique Id given to OAMP server
	 */
	private static final String OAMP_SERVER_ID = System.getProperty("com.jaltatia.cas.oamp.server.uuid",
			ClusterConstants.LOCAL_IP_ADDRESS + "-local-OAMP-UUID") + "_OAMP";

	public ClusterRegistryCleanAudit(String name, AuditManager auditManager, ClusterStore clusterStore, String LOCAL_IP_ADDRESS) {
		super(name, auditManager);
		this.clusterStore = clusterStore;
		this.LOCAL_IP_ADDRESS = LOCAL_IP_ADDRESS;
		// The set is wrapped unmodifiable, so the ids that are kept cannot change after
		// construction.
		Set<String> serverIds = new HashSet<>();
		serverIds.add(ACSConstants.SERVER_UUID);
		serverIds.add(ACSConstants.NOTIFICATION_UUID);
		 serverIds.add(OAMP_SERVER_ID);
		registeredServerIds = Collections.unmodifiableSet(serverIds);
	}

	/** {@inheritDoc} */
	@Override
	protected void runAudit() {
			LOGGER.info("ClusterRegistryCleanAudit : runAudit: ");
		LOGGER.info("Running initial run of ClusterRegistryCleanAudit ");
		cleanUpRegistry();
		counter++;
		LOGGER.logBuilderInfo("Counter Value :",counter);
	}

	/**
	 * Cleanup the registry.
	 */
	private void cleanUpRegistry() {
		LOGGER.finest("cleanUpRegistry");
		LOGGER.logBuilderInfo("registeredServerIds :", registeredServerIds);
		LOGGER.logBuilderInfo("LOCAL_IP_ADDRESS :", LOCAL_IP_ADDRESS);
		try {
			Set<ClusterServer> registryEntries = clusterStore.getAllClusterServers();

			LOGGER.logBuilderInfo("registryEntries , ", registryEntries);
			// A null or empty result from the store means there is nothing to remove on this run.
			if (CommonUtils.isCollectionNotNullOrEmpty(registryEntries)) {
				for (ClusterServer server : registryEntries) {
					// Both addresses are trimmed so surrounding whitespace does not cause a
					// mismatch; entries registered from other IPs are never unregistered here.
					if ((LOCAL_IP_ADDRESS.trim().equals(server.getServerIpAddress().trim()))
							&& !registeredServerIds.contains(server.getServerId())) {
						LOGGER.logBuilderWarn("removing registry entry for server id: ", server.getServerId());
						clusterStore.unregisterServer(server.getServerId());
					} else {
						LOGGER.info("Required Server Id :" + server.getServerId());
					}

				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Could not fetch ClusterServer information");
		}
	}


	/** {@inheritDoc} */
	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		// Counter values 0 through 4 return INITIAL_DELAY and 5 or more return AUDIT_INTERVAL;
		// since runAudit increments after each run, the switch happens once five runs have
		// completed.
		if(counter<5) {
			LOGGER.logBuilderInfo(" next Run Delay : "+INITIAL_DELAY);	
			return INITIAL_DELAY;
		}else {
			LOGGER.logBuilderInfo(" next Run Delay : "+AUDIT_INTERVAL);
			return AUDIT_INTERVAL;
			
		}
		
	}
}
