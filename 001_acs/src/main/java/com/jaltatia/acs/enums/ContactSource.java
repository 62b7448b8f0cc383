/*
 * Plain constants whose names are the non-directory values a contact source string can hold.
 */
package com.jaltatia.acs.enums;

/**
 * Sources a person or a contact handle can come from, besides the directories (a directory
 * source is the directory ID itself, kept as a plain string).
 */
public enum ContactSource {
	AURA, USER, EXCHANGE, IVIEW
}
