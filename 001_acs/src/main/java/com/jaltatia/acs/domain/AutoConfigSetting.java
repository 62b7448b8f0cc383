/*
 * Immutable wrapper for one setting value, fixed when constructed and never changed.
 */
package com.jaltatia.acs.domain;

/**
 * The value of one auto-configuration setting; null means the setting is not set.
 */
public class AutoConfigSetting {

	private final String value;

	public AutoConfigSetting(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
