package com.jaltatia.acs.enums;

/**
 * ACS services that can be switched on or off, or checked for overload. The property name is the
 * key under which the service's switch is kept in the ACS settings.
 */
public enum AcsServices {
	PPM_SERVICE("com.jaltatia.acs.service.ppm.enabled"),
	EXCHANGE_SERVICE("com.jaltatia.acs.service.exchange.enabled"),
	DIRECTORY_SERVICE_SEARCH_DIR("com.jaltatia.acs.service.directory.search.enabled"),
	AUTHORIZE_SERVICE("com.jaltatia.acs.service.oauth.authorize.enabled"),
	CODE_SERVICE("com.jaltatia.acs.service.oauth.code.enabled"),
	TOKEN_SERVICE("com.jaltatia.acs.service.oauth.token.enabled");

	private final String propertyName;

	AcsServices(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
