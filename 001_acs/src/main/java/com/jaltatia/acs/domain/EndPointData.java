/*
 * Serializable name-value pair for one endpoint address of a person; both fields start null,
 * equality is by identity only, and toString prints both.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;

/**
 * A named endpoint address of a person (from PPM).
 */
public class EndPointData implements Serializable {

	private static final long serialVersionUID = 7770377263040335245L;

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

	@Override
	public String toString() {
		return "EndPointData [name=" + name + ", value=" + value + "]";
	}
}
