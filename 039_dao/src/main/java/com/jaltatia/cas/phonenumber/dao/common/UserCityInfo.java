/*
 * Holds one user's cities, keyed by dn, directory key and directory id, with an optional
 * normalized value; the five-argument constructor delegates to the four-argument one, then sets
 * that value.
 */
package com.jaltatia.cas.phonenumber.dao.common;

import java.util.Collections;
import java.util.Set;

public class UserCityInfo {

	private final String dn;
	private final String dirKey;
	private final String dirId;
	private final Set<String> cities;
	private String normalizedValue;

	public UserCityInfo(String dn, String dirKey, String dirId, Set<String> cities) {
		this.dn = dn;
		this.dirKey = dirKey;
		this.dirId = dirId;
		// The set is stored as given, so later changes by the caller show through getCities.
		this.cities = cities;
	}
	
	
	
	public UserCityInfo(String dn, String dirKey, String dirId, String city, String normalizedValue) {
		// Collections.singleton gives an unmodifiable one-element set, so adding to getCities()
		// throws UnsupportedOperationException.
		this(dn, dirKey, dirId,Collections.singleton(city));
		this.normalizedValue = normalizedValue;
	}



	/**
	 * @return the dn
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * @return the dirKey
	 */
	public String getDirKey() {
		return dirKey;
	}

	/**
	 * @return the dirId
	 */
	public String getDirId() {
		return dirId;
	}

	/**
	 * @return the cities
	 */
	public Set<String> getCities() {
		return cities;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UserDepartmentInfo [dn=" + dn + ", dirKey=" + dirKey + ", dirId=" + dirId + ", cities=" + cities + ", normalizedValue="
				+ normalizedValue + "]";
	}

	/**
	 * @return normalized field value
	 */
	public String getNormalizedValue() {
		// Null when the four-argument constructor was used.
		return normalizedValue;
	}

	

}
