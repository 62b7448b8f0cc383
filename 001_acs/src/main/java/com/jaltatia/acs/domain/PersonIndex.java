/*
 * Immutable value for one row of the per-owner person index, holding the owning user's id, a
 * person id and that person's source string. All three are set once in the constructor and only
 * read afterwards.
 */
package com.jaltatia.acs.domain;

/**
 * A row of the per-user person index (persons_by_owner): the user owns a person record of this
 * id and source.
 */
public class PersonIndex {

	private final long ownerUserId;
	private final long personId;
	private final String contactSrc;

	public PersonIndex(long ownerUserId, long personId, String contactSrc) {
		this.ownerUserId = ownerUserId;
		this.personId = personId;
		this.contactSrc = contactSrc;
	}

	public long getOwnerUserId() {
		return ownerUserId;
	}

	public long getPersonId() {
		return personId;
	}

	public String getContactSrc() {
		return contactSrc;
	}

	@Override
	public String toString() {
		return "PersonIndex [ownerUserId=" + ownerUserId + ", personId=" + personId + ", contactSrc=" + contactSrc + "]";
	}
}
