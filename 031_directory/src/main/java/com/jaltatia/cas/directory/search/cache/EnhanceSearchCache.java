/*
 * Pairs an attribute name with a map from normalised value to its stored spellings; the getter
 * wraps that map in an unmodifiable view rather than copying it.
 */
package com.jaltatia.cas.directory.search.cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class EnhanceSearchCache {
	
	private final Map<String, Set<String>> normalisedWithActualValueMap;
	private final String attributeName;
	
	public EnhanceSearchCache(final String attributrName, final Map<String, Set<String>> normalisedWithActualValueMap) {
		this.attributeName = attributrName;
		this.normalisedWithActualValueMap = normalisedWithActualValueMap;
	}
	
	public Map<String, Set<String>> getNormalisedWithActualValueMap() {
		return Collections.unmodifiableMap(normalisedWithActualValueMap);
	}
	
	public String getAttributeName() {
		return attributeName;
	}
}
