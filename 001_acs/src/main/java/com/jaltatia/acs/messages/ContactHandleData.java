/*
 * Plain mutable holder for a handle as the merge compares it. Unlike the neighbouring message
 * classes, it is not Serializable and carries no Jackson inclusion annotation.
 */
package com.jaltatia.acs.messages;

import java.util.Set;

import com.jaltatia.acs.enums.ContactSource;

/**
 * A person's handle NetID in the form the merge compares: category as a decimal string,
 * subcategory, value and sources.
 */
public class ContactHandleData {

	private String handleType;
	private String handleSubType;
	private String value;
	/**
	 * Null until setSource is called; the setter stores the given set and does not copy it.
	 */
	private Set<ContactSource> source;

	public String getHandleType() {
		return handleType;
	}

	public void setHandleType(String handleType) {
		this.handleType = handleType;
	}

	public String getHandleSubType() {
		return handleSubType;
	}

	public void setHandleSubType(String handleSubType) {
		this.handleSubType = handleSubType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Set<ContactSource> getSource() {
		return source;
	}

	public void setSource(Set<ContactSource> source) {
		this.source = source;
	}

	@Override
	public String toString() {
		// Leaves out source.
		return "ContactHandleData [handleType=" + handleType + ", handleSubType=" + handleSubType + ", value=" + value
				+ "]";
	}
}
