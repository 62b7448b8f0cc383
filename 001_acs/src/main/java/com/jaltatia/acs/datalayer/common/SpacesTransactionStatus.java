/*
 * Declares a single constant, so TO_BE_PROCESSED is the only status this enum can hold.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * State of a Spaces user-sync transaction (one batch sent to Spaces).
 */
public enum SpacesTransactionStatus {
	TO_BE_PROCESSED;
}
