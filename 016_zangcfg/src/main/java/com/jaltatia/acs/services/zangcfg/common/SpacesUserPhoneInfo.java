/*
 * Immutable phone entry whose three values are fixed at construction. Jackson writes it under the
 * keys type, phoneNumber and primary through the annotated getters, which lets SpacesPhoneData
 * read the same keys back.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonGetter;

/**
 * A phone number of a user to be created in Spaces (type work or mobile). Written to the staging
 * data as JSON with the same keys as SpacesPhoneData, which reads it back.
 */
public class SpacesUserPhoneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final String phoneNumber;
	/**
	 * A primitive, so it is always written as true or false and never as null.
	 */
	private final boolean primary;

	public SpacesUserPhoneInfo(String type, String phoneNumber, boolean primary) {
		this.type = type;
		this.phoneNumber = phoneNumber;
		this.primary = primary;
	}

	@JsonGetter("type")
	public String getType() {
		return type;
	}

	@JsonGetter("phoneNumber")
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * The annotation fixes the key as primary; the getter is named isPrimary, so the key must not
	 * be taken from its name.
	 */
	@JsonGetter("primary")
	public boolean isPrimary() {
		return primary;
	}

	@Override
	public String toString() {
		return "SpacesUserPhoneInfo [type=" + type + ", phoneNumber=" + phoneNumber + ", primary=" + primary + "]";
	}
}
