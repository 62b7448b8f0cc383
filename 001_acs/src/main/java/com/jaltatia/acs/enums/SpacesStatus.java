/*
 * Two data-free constants saying whether a Spaces configuration is connected.
 */
package com.jaltatia.acs.enums;

/**
 * Connection status of a Spaces configuration.
 */
public enum SpacesStatus {
	ONLINE, OFFLINE
}
