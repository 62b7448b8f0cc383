/*
 * Keeps a user's LDAP attributes as single string values in a case-insensitive map, reducing
 * multi-valued results to their first value; equality and hashing depend on the whole map.
 */
package com.jaltatia.cas.directory.common;

import com.jaltatia.cas.common.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * LDAP user data container.
 */
public class LdapUserData
{
	private final Map<String, String> attributes = new CaseInsensitiveMap();

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttribute(String attribute, List<String> values){
		// A list that CommonUtils reports as null or empty is skipped, leaving any earlier value
		// under that name untouched.
		if (!CommonUtils.isCollectionNullOrEmpty(values)) {
			String value = values.get(0);
			attributes.put(attribute, value);
		}
	}
	/**
	 * method to directly put single valued attributes in map
	 * 
	 * @param attribute
	 * @param value
	 */
	public void setSingleValueAttribute(String attribute, String value)
	{
		// A null or empty value is not stored, so a blank reading never overwrites a value already
		// held.
		if (! CommonUtils.isStringNullOrEmpty(value))
		{
			attributes.put(attribute, value);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LdapUserData settings = (LdapUserData) obj;

		return (Objects.equals(attributes, settings.getAttributes()));
	}

	@Override
	public int hashCode() {
		return Objects.hash(attributes);
	}

	@Override
	public String toString() {
		return "LdapUserData [ attributes=" + attributes + "]";
	}
}
