package com.jaltatia.cas.phonenumber.dao.common;

/**
 * Each data element in the system is defined by provided attributes.
 */
public class SourceDataKey {

	/** The Source key to uniquely identify data coming from this source. */
	private String key;

	/** The directory id to identify directory. */
	private String dirId;

	/** The DN to uniquely identify user data coming from this source. */
	private String dn;

	/**
	 * The dirKey argument is stored as key. No equals or hashCode is defined, so two keys with
	 * equal fields count as distinct in sets and maps.
	 */
	public SourceDataKey(String dirKey, String dirId, String dn) {
		this.key = dirKey;
		this.dirId = dirId;
		this.dn = dn;
	}

	public String getKey() {
		return key;
	}

	public String getDirId() {
		return dirId;
	}

	public String getDn() {
		return dn;
	}

}
