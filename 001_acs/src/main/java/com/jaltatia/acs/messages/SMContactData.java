/*
 * Mutable pair of a contact count and a set of ids. The count is not derived from the set, so
 * callers must keep the two in step; the set is null until set.
 */
package com.jaltatia.acs.messages;

import java.util.Set;

/**
 * Contact statistics of a user as Session Manager holds them: how many contacts and their CS contact ids.
 * A new instance holds 0 contacts and no id set.
 */
public class SMContactData {

	private int count;
	private Set<String> csContactIds;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Set<String> getCsContactIds() {
		return csContactIds;
	}

	public void setCsContactIds(Set<String> csContactIds) {
		this.csContactIds = csContactIds;
	}
}
