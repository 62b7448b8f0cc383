/*
 * A network identity defined by category, subcategory, type and value, carrying the ContactSource
 * values that reported it and an optional properties map. Equality and hashing ignore sources and
 * properties, which lets Person.addNetID find a held identity and merge new sources into it rather
 * than store a duplicate. The sources set keeps insertion order.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.jaltatia.acs.enums.ContactSource;

/**
 * A network identity of a person: a phone number, an email address or a messaging handle,
 * with the sources that supplied it.
 */
public class NetID implements Serializable {

	private static final long serialVersionUID = -4410512520374071880L;

	private byte category;
	private String subCatergory;
	private int type;
	private String value;
	private Set<ContactSource> sources;
	private Map<String,String> propertiesMap;

	public byte getCategory() {
		return category;
	}

	public void setCategory(byte category) {
		this.category = category;
	}

	public String getSubCatergory() {
		return subCatergory;
	}

	public void setSubCatergory(String subCatergory) {
		this.subCatergory = subCatergory;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Set<ContactSource> getSources() {
		return sources;
	}

	public void setSources(Set<ContactSource> sources) {
		this.sources = sources;
	}

	public Map<String,String> getPropertiesMap() {
		return propertiesMap;
	}

	public void setPropertiesMap(Map<String,String> propertiesMap) {
		this.propertiesMap = propertiesMap;
	}

	public NetID() {
		// Every constructor starts with an empty insertion-ordered set; only setSources(null) can
		// leave it null, which addSource repairs.
		sources = new LinkedHashSet<ContactSource>();
	}

	public NetID(byte category, String subCatergory, int type, String value, ContactSource source,
			Map<String, String> propertiesMap) {
		this();
		this.category = category;
		this.subCatergory = subCatergory;
		this.type = type;
		this.value = value;
		// A null source leaves the set empty rather than holding a null element.
		if (source != null) {
			sources.add(source);
		}
		this.propertiesMap = propertiesMap;
	}

	public void addSource(ContactSource source) {
		// Recreates the set after setSources(null).
		if (sources == null) {
			sources = new LinkedHashSet<ContactSource>();
		}
		if (source != null) {
			sources.add(source);
		}
	}

	/** Two NetIDs are the same identity when category, type, subcategory and value match. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetID)) {
			return false;
		}
		NetID other = (NetID) obj;
		// The same number reported by two sources compares equal, since sources take no part.
		return category == other.category && type == other.type && Objects.equals(subCatergory, other.subCatergory)
				&& Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares; changing any of them on a NetID already in a
		// hash set leaves it in the wrong bucket.
		return Objects.hash(category, type, subCatergory, value);
	}

	@Override
	public String toString() {
		return "NetID [category=" + category + ", subCatergory=" + subCatergory + ", type=" + type + ", value=" + value
				+ ", sources=" + sources + "]";
	}
}
