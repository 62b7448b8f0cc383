/*
 * Single constant, so every cached setting has global scope.
 */
package com.jaltatia.acs.enums;

/**
 * The scope of auto-configuration (client) settings held by the settings cache.
 */
public enum SettingScope {
	GLOBAL
}
