/*
 * Lazily built singleton that owns the data stores of the client settings service. One session
 * factory on the ACS keyspace is shared by the per-user settings store and the global settings
 * DAO, and the settings cache reads through that DAO. Every static accessor goes through
 * getInstance, so whichever is called first builds the whole context. The iView store has its own
 * holder and is created only when first asked for.
 */
package com.jaltatia.acs.services.autocfg.core;

import com.jaltatia.acs.datalayer.AcsDataStoreSchema;
import com.jaltatia.acs.datalayer.common.SpacesAuraSettings;
import com.jaltatia.acs.datalayer.dao.impl.SpacesDataStore;
import com.jaltatia.acs.datalayer.dao.impl.StaticProviderDAOImpl;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.datastore.IViewDataStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Stores shared by the auto-configuration (client settings) service.
 */
public final class AutoCfgServiceContext {

	/** Kind of the users' Aura client settings (by user id) in table acs.spaces_data. */
	public static final String USER_AURA_SETTINGS = "autocfg_user_aura_settings";

	private final SpacesDataStore settingsStore;
	private final StaticProviderDAOImpl staticProviderDAO;
	private final AutoCfgSettingsCache settingsCache;

	/**
	 * Private, so the holder class below is the only creator; a failure here surfaces as an
	 * initialization error on the first getInstance call.
	 */
	private AutoCfgServiceContext() {
		SessionFactory sessionFactory = new SessionFactory(AcsDataStoreSchema.KEYSPACE);
		settingsStore = new SpacesDataStore(sessionFactory);
		staticProviderDAO = new StaticProviderDAOImpl(sessionFactory);
		settingsCache = new AutoCfgSettingsCache(staticProviderDAO);
	}

	/**
	 * Initialization-on-demand holder: the JVM runs this class's initializer once, thread-safely,
	 * on first access, so no locking is needed.
	 */
	private static final class IViewCfgInit {
		private static final IViewDataStore INSTANCE = new IViewDataStore();
	}

	private static final class InstanceInit {
		private static final AutoCfgServiceContext INSTANCE = new AutoCfgServiceContext();
	}

	/** The iView (conferencing) configuration store. */
	public static IViewDataStore getIViewCfg() {
		return IViewCfgInit.INSTANCE;
	}

	public static AutoCfgServiceContext getInstance() {
		return InstanceInit.INSTANCE;
	}

	/** The store of the global client settings. */
	public static StaticProviderDAOImpl getStaticProviderDAO() {
		return getInstance().staticProviderDAO;
	}

	/** The client settings (global and per tenant) handed out to the clients. */
	public static AutoCfgSettingsCache getSettingsCache() {
		return getInstance().settingsCache;
	}

	/**
	 * The Aura client settings configured for the user (by its LDAP UID attribute value), or null
	 * when the user has none.
	 */
	public SpacesAuraSettings getSpacesUserAuraSettings(String userId) throws CEException {
		// The row is read under the USER_AURA_SETTINGS kind and the given user id, and mapped onto
		// SpacesAuraSettings.
		return settingsStore.get(USER_AURA_SETTINGS, "", userId, SpacesAuraSettings.class);
	}
}
