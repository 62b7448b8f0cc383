/*
 * Two data-free constants marking whether an asynchronous search is still active.
 */
package com.jaltatia.acs.enums;

/**
 * State of an asynchronous search.
 */
public enum SearchState {
	ACTIVE, INACTIVE
}
