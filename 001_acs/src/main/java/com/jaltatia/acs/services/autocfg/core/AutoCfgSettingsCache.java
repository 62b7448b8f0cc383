/*
 * Holds the settings handed to clients. Global settings are rebuilt from the database on refresh
 * and published as one immutable snapshot. Tenant settings live only in memory, one map per member
 * id, created on demand. Readers never block: they see either the previous global snapshot or the
 * new one, and an empty map until the first refresh.
 */
package com.jaltatia.acs.services.autocfg.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.jaltatia.acs.datalayer.dao.impl.StaticProviderDAOImpl;
import com.jaltatia.acs.domain.AutoConfigGlobalSettings;
import com.jaltatia.acs.domain.AutoConfigSetting;
import com.jaltatia.acs.enums.ConfigurationProperty;
import com.jaltatia.acs.enums.SettingScope;
import com.jaltatia.acs.exceptions.CEException;

/**
 * The auto-configuration settings the client settings service hands out: the global settings
 * (read from the global settings table, under {@value #GLOBAL_SETTINGS_FILE}) and the settings of
 * each tenant (kept in memory, by member id).
 */
public class AutoCfgSettingsCache {

	public static final String GLOBAL_SETTINGS_FILE = "globalsettings.txt";

	private final StaticProviderDAOImpl staticProviderDAO;
	/**
	 * Replaced wholesale, never mutated; volatile makes each new snapshot visible to other threads
	 * at once.
	 */
	private volatile Map<String, String> globalSettings = Collections.emptyMap();
	private final ConcurrentMap<String, Map<String, String>> tenantSettings = new ConcurrentHashMap<>();

	public AutoCfgSettingsCache(StaticProviderDAOImpl staticProviderDAO) {
		this.staticProviderDAO = staticProviderDAO;
	}

	/** Reloads the settings of the scope from the database. */
	public void refresh(SettingScope scope) throws CEException {
		// Only the global scope is reloaded; any other scope returns without changing anything.
		if (scope == SettingScope.GLOBAL) {
			// Copied so the file values can be layered on top without touching the map the DAO
			// returned.
			Map<String, String> values = new HashMap<>(staticProviderDAO.getCustomSettingsFromGlobalTable());
			AutoConfigGlobalSettings settings = staticProviderDAO.getGlobalSettingsByFilename(GLOBAL_SETTINGS_FILE);
			if (settings != null) {
				// File properties win: a name present both as a custom setting and in the file
				// takes the file's value, keyed by the enum constant name.
				for (Map.Entry<ConfigurationProperty, AutoConfigSetting> e : settings.getProperties().entrySet()) {
					values.put(e.getKey().name(), e.getValue().getValue());
				}
			}
			// Published only once fully built, so a CEException from either read leaves the old
			// snapshot in place.
			globalSettings = Collections.unmodifiableMap(values);
		}
	}

	/** The global settings as last refreshed (setting name to value). */
	public Map<String, String> getGlobalSettings() {
		return globalSettings;
	}

	/** The (modifiable) settings of the tenant, created empty on first use. */
	public Map<String, String> getTenantSettings(String memberId) {
		// computeIfAbsent on the concurrent map makes concurrent first callers share one map.
		// Callers iterating it must synchronize on it, and entries are never removed.
		return tenantSettings.computeIfAbsent(memberId, m -> Collections.synchronizedMap(new HashMap<String, String>()));
	}
}
