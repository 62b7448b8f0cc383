/*
 * Mutable holder for one handle value and its type string, with provenance, an editable flag and a
 * timestamp; it has the same shape as ContactAttribute with a type added. NON_NULL makes Jackson
 * skip a null value, type, provenance or timestamp, while editable is always written.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An email address, IM address or presence handle of a merged contact.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContactPrimaryHandle implements Serializable {

	private static final long serialVersionUID = -5806346137990425734L;

	private String value;
	private String type;
	/**
	 * Null until set; the list is kept exactly as passed in.
	 */
	private List<Provenance> provenance;
	private boolean editable;
	private String timestamp;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
		// Leaves out editable and timestamp.
		return "ContactPrimaryHandle [value=" + value + ", type=" + type + ", provenance=" + provenance + "]";
	}
}
