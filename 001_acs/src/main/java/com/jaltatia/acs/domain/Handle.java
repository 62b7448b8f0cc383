/*
 * Serializable name-value pair for one messaging handle, compared by both fields so equal handles
 * collapse in hash sets and maps.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named messaging handle of a directory contact, e.g. ("Jaltatia SIP", "a@b.com").
 */
public class Handle implements Serializable {

	private static final long serialVersionUID = 3172003981745117441L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Handle() {
	}

	public Handle(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof Handle)) {
			return false;
		}
		Handle other = (Handle) obj;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Hashes the two fields equals compares; Objects.hash accepts nulls.
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return "Handle [name=" + name + ", value=" + value + "]";
	}
}
