/*
 * Data-free constants for each stage of a company's Spaces user sync, stopping included.
 */
package com.jaltatia.acs.enums;

/**
 * State of the Spaces user synchronisation of a company.
 */
public enum SpacesSyncStatus {
	NOT_STARTED, IN_PROGRESS, STOPPING, STOPPED, SUCCESSFUL, FAILED;
}
