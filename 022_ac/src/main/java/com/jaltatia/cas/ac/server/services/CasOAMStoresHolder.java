/*
 * Gives out one shared cluster, configuration and user sync store. Each store is built only when
 * its getter is first called, because the JVM initializes each nested holder class once, on first
 * use, and thread-safely.
 */
package com.jaltatia.cas.ac.server.services;

import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.usersync.UserSyncDataStore;

public class CasOAMStoresHolder {



	private static final class ClusterStoreInit {
		private static final ClusterStore INSTANCE = new ClusterStore();

		private ClusterStoreInit() {
		}
	}
	private static final class ConfigurationStoreInit {
		private static final ConfigurationStore INSTANCE = new ConfigurationStore();

		private ConfigurationStoreInit() {
		}
	}

	private static final class UserSyncDataStoreInit {
		/**
		 * Built with the fixed name "CAS"; every caller of getUserSyncDataStore shares this one
		 * instance.
		 */
		private static final UserSyncDataStore INSTANCE = new UserSyncDataStore("CAS");

		private UserSyncDataStoreInit() {
		}
	}

	public static ClusterStore getClusterStore() {
		return ClusterStoreInit.INSTANCE;
	}

	public static ConfigurationStore getConfigurationStore() {
		return ConfigurationStoreInit.INSTANCE;
	}

	public static UserSyncDataStore getUserSyncDataStore() {
		return UserSyncDataStoreInit.INSTANCE;
	}

	/**
	 * Protected rather than public, so callers go through the static getters, while subclasses can
	 * still call it.
	 */
	protected CasOAMStoresHolder(){

	}

}
