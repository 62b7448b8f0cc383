/*
 * Declaration order fixes ordinals: TO_BE_PROCESSED 0, STARTED 1, IN_PROGRESS 2.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * Processing state of a stored Spaces user operation (licence allocation or deallocation).
 */
public enum SpacesUserOperationStatus {
	TO_BE_PROCESSED, STARTED, IN_PROGRESS;
}
