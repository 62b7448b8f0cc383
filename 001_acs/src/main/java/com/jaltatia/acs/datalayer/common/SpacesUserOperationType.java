/*
 * Two kinds only: ADD has ordinal 0 and DELETE has ordinal 1.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * Kind of a Spaces user operation.
 */
public enum SpacesUserOperationType {
	ADD, DELETE;
}
