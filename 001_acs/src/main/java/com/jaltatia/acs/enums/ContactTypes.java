/*
 * Two data-free constants telling a person contact from a room terminal.
 */
package com.jaltatia.acs.enums;

/**
 * Kind of a merged contact: a person, or a room terminal.
 */
public enum ContactTypes {
	CONTACT, TERMINAL
}
