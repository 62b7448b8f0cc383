/*
 * Lists the staging states in a fixed declaration order.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * State of a user staged for creation in Spaces.
 */
public enum SpacesStagingUserStatus {
	TO_BE_PROCESSED, STARTED, IN_PROGRESS, FAILED, CANCELLED;
}
