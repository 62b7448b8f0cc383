/*
 * Each constant pairs a settings key with the value to assume when that key has no setting. The
 * enum only holds these pairs and leaves reading the settings to its callers.
 */
package com.jaltatia.acs.enums;

/**
 * ACS services that can be switched on or off, or checked for overload. The property name is the
 * key under which the service's switch is kept in the ACS settings.
 */
public enum AcsServices {
	PPM_SERVICE("com.jaltatia.acs.service.ppm.enabled", false),
	EXCHANGE_SERVICE("com.jaltatia.acs.service.exchange.enabled", false),
	DIRECTORY_SERVICE_SEARCH_DIR("com.jaltatia.acs.service.directory.search.enabled", true),
	AUTHORIZE_SERVICE("com.jaltatia.acs.service.oauth.authorize.enabled", true),
	CODE_SERVICE("com.jaltatia.acs.service.oauth.code.enabled", true),
	TOKEN_SERVICE("com.jaltatia.acs.service.oauth.token.enabled", true);

	private final String propertyName;
	/**
	 * PPM and Exchange start switched off; the directory search and the three OAuth services start
	 * switched on.
	 */
	private final boolean enabledByDefault;

	AcsServices(String propertyName, boolean enabledByDefault) {
		this.propertyName = propertyName;
		this.enabledByDefault = enabledByDefault;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isEnabledByDefault() {
		return enabledByDefault;
	}
}
