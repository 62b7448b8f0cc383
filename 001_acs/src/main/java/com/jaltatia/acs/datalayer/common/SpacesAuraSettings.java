/*
 * A serializable holder of a sorted name-to-value map that Jackson writes and reads as flat JSON
 * properties through the any-getter and any-setter.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * A user's Aura client settings (setting name to value) as given to Spaces. Kept sorted, so the
 * same settings always give the same JSON (and hash).
 */
public class SpacesAuraSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> settings = new TreeMap<String, String>();

	public SpacesAuraSettings() {
	}

	/**
	 * Copies the entries into this object's own TreeMap; a null map or a null key throws
	 * NullPointerException.
	 */
	public SpacesAuraSettings(Map<String, String> settings) {
		this.settings.putAll(settings);
	}

	@JsonAnyGetter
	public Map<String, String> getSettings() {
		// Returns the live map, so a caller's changes alter these settings.
		return settings;
	}

	@JsonAnySetter
	public void setSetting(String name, String value) {
		settings.put(name, value);
	}

	@Override
	public String toString() {
		return "SpacesAuraSettings " + settings;
	}
}
