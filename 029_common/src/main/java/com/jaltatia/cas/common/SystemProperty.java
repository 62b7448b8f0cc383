/*
 * Mutable bean with a no-argument constructor and setters for every field, as bean-style JSON
 * binding uses; it defines no equals or hashCode, so two instances with equal values are not
 * equal.
 */
package com.jaltatia.cas.common;

/**
 * One database-backed system property (feature parameter): name, value and a description, as
 * exchanged in JSON by the system-properties service.
 */
public class SystemProperty {

	private String name;
	private String value;
	private String description;

	public SystemProperty() {
	}

	/**
	 * All three values are stored as given; none is checked.
	 */
	public SystemProperty(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// description is not printed.
		return "SystemProperty [name=" + name + ", value=" + value + "]";
	}
}
