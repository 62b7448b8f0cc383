/*
 * Lists the states in a fixed order; reordering changes each constant's ordinal and compareTo
 * result.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * State of a user that holds a Spaces licence; EMPTY when nothing is pending.
 */
public enum SpacesLicensedUserStatus {
	EMPTY, TO_BE_PROCESSED, SYNC_IN_PROGRESS, SYNC_FAILED, UPDATE_IN_PROGRESS, UPDATE_FAILED, DELETE_IN_PROGRESS, DELETE_FAILED, DEALLOCATE_FAILED;
}
