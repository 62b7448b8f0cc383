/*
 * Immutable value for one row of the strict match index, tying an owner and an exact identifier
 * value to a person id and that person's source. The constructor is the only writer, and the
 * getters return exactly what it was given.
 */
package com.jaltatia.acs.domain;

/**
 * A row of the per-user strict match index (persons_by_email): an exact identifier value (an
 * email address, lower case) of a person record of the user.
 */
public class PersonIndexStrictMatch {

	private final long ownerUserId;
	/**
	 * Stored exactly as passed: the constructor does no lower-casing, so callers must normalise
	 * the value before building a row.
	 */
	private final String indexValue;
	private final long personId;
	private final String contactSrc;

	public PersonIndexStrictMatch(long ownerUserId, String indexValue, long personId, String contactSrc) {
		this.ownerUserId = ownerUserId;
		this.indexValue = indexValue;
		this.personId = personId;
		this.contactSrc = contactSrc;
	}

	public long getOwnerUserId() {
		return ownerUserId;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public long getPersonId() {
		return personId;
	}

	public String getContactSrc() {
		return contactSrc;
	}

	@Override
	public String toString() {
		return "PersonIndexStrictMatch [ownerUserId=" + ownerUserId + ", indexValue=" + indexValue + ", personId="
				+ personId + ", contactSrc=" + contactSrc + "]";
	}
}
