/*
 * Holds the auto-configuration settings read under one file name, one AutoConfigSetting per
 * ConfigurationProperty.
 */
package com.jaltatia.acs.domain;

import java.util.EnumMap;
import java.util.Map;

import com.jaltatia.acs.enums.ConfigurationProperty;

/**
 * The global auto-configuration settings stored under one settings file name.
 */
public class AutoConfigGlobalSettings {

	private String filename;
	/**
	 * An EnumMap keeps one entry per property in enum declaration order; getProperties returns
	 * this map itself, so callers' changes reach this object.
	 */
	private final Map<ConfigurationProperty, AutoConfigSetting> properties = new EnumMap<>(ConfigurationProperty.class);

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** Sets (or replaces) the value of the property. */
	public void addProperty(ConfigurationProperty property, AutoConfigSetting setting) {
		properties.put(property, setting);
	}

	public Map<ConfigurationProperty, AutoConfigSetting> getProperties() {
		return properties;
	}
}
