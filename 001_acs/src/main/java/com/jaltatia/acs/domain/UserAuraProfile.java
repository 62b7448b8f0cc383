/*
 * Immutable value pairing a user's email with its primary and secondary addresses. The fields are
 * set once in the constructor, and toString prints all three, the email included.
 */
package com.jaltatia.acs.domain;

/**
 * The Session Managers a user registers with: the addresses of its primary and secondary SM
 * (either may be null).
 */
public class UserAuraProfile {

	private final String email;
	private final String primarySmAddress;
	/**
	 * Not checked in the constructor, and neither is the primary address, so callers reading
	 * either must handle null.
	 */
	private final String secondarySmAddress;

	public UserAuraProfile(String email, String primarySmAddress, String secondarySmAddress) {
		this.email = email;
		this.primarySmAddress = primarySmAddress;
		this.secondarySmAddress = secondarySmAddress;
	}

	public String getEmail() {
		return email;
	}

	public String getPrimarySmAddress() {
		return primarySmAddress;
	}

	public String getSecondarySmAddress() {
		return secondarySmAddress;
	}

	@Override
	public String toString() {
		return "UserAuraProfile [email=" + email + ", primarySmAddress=" + primarySmAddress + ", secondarySmAddress="
				+ secondarySmAddress + "]";
	}
}
