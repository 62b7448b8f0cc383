/*
 * Three kinds of change a user's settings can carry when offered.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * Change of a user's Aura settings as offered to Spaces.
 */
public enum SpacesAuraUserStatus {
	ADDED, UPDATED, DELETED;
}
