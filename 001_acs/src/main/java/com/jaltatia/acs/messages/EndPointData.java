/*
 * Mutable holder for an endpoint's name and value, with provenance, an editable flag and a
 * timestamp. Under NON_NULL, Jackson writes only the non-null name, value, provenance and
 * timestamp, and always writes editable.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A named endpoint address of a merged contact.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EndPointData implements Serializable {

	private static final long serialVersionUID = -3331452064453712440L;

	private String name;
	private String value;
	/**
	 * Null until set; stored as passed.
	 */
	private List<Provenance> provenance;
	private boolean editable;
	private String timestamp;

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

	public List<Provenance> getProvenance() {
		return provenance;
	}

	public void setProvenance(List<Provenance> provenance) {
		this.provenance = provenance;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Prints only name and value, not provenance, editable or timestamp.
		return "EndPointData [name=" + name + ", value=" + value + "]";
	}
}
