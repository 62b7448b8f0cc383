/*
 * Records when this node's web context started by storing the current time under the local IP
 * address in the configuration store. Shutdown does nothing. A store failure is logged and does
 * not stop the application from starting.
 */
package com.jaltatia.cas.oamp.server;

import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The StartupListener class runs some bookkeeping initialization operations upon start.
 */
public class StartupListener implements ServletContextListener {

	private static final Logger LOGGER = LoggerManager.getLogger(StartupListener.class.getName());

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		LOGGER.info("ContextInit");
		try {
			// The time is stored in epoch milliseconds and keyed by the local IP address, so each
			// cluster node keeps its own start time.
			CasOAMStoresHolder.getConfigurationStore().setLastStartTime(ClusterConstants.LOCAL_IP_ADDRESS, System.currentTimeMillis());
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "CommonDataStoreException while storing startup time - ", e.getMessage());
		}
	}

	/**
	 * Nothing needs undoing on shutdown, since startup only writes one record.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
	}

}
