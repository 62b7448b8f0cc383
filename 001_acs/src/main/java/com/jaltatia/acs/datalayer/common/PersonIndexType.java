/*
 * Names the two person attributes that get index entries.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * Attributes of a person that are kept in the person attribute index for local search.
 */
public enum PersonIndexType {
	CITY, DEPARTMENT
}
