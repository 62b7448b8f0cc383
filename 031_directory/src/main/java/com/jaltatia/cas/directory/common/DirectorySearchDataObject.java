/*
 * Holds one directory search hit: an identifier plus a map from each attribute name to its list of
 * values, kept case-insensitively so a lookup with any casing of a name finds the same entry.
 */
package com.jaltatia.cas.directory.common;

import com.jaltatia.cas.common.DirectoryDataObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class DirectorySearchDataObject implements DirectoryDataObject
{
	private final Map<String, List<String>> attributes;
	/** Distinguished Name or a unique identifier regardless of repository types */
	private final String dn;

	public DirectorySearchDataObject(String dn) {
		this.dn = dn;
		// Apache's CaseInsensitiveMap folds keys to lower case, so setting "mail" and then "MAIL"
		// leaves one entry holding the later list.
		this.attributes = new CaseInsensitiveMap();
	}

	public Map<String, List<String>> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttribute(String attributeName, List<String> attributeValues) {
		attributes.put(attributeName, attributeValues);
	}

	public List<String> getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	public final String getDn() {
		return dn;
	}

	@Override
	public String toString() {
		return "DirectoryDataObject dn=" + dn + ",  attributes=" + attributes
				+ "]";
	}
}
