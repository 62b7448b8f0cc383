/*
 * Holds one value with the provenance entries that supplied it, an editable flag and a timestamp
 * string. The class stores only what callers set and checks nothing. Because of NON_NULL, Jackson
 * leaves out a null value, provenance or timestamp, while the primitive editable flag is always
 * written.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One single-valued field of a merged contact, with its provenance and editability.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContactAttribute implements Serializable {

	private static final long serialVersionUID = 5046425063007862542L;

	private String value;
	private List<Provenance> provenance;
	private boolean editable;
	private String timestamp;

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

	public ContactAttribute() {
	}

	/**
	 * Sets only the value; provenance and timestamp stay null and editable stays false.
	 */
	public ContactAttribute(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ContactAttribute [value=" + value + ", provenance=" + provenance + ", editable=" + editable + "]";
	}
}
