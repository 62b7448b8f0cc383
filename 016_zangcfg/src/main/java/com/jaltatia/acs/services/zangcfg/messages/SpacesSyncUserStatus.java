/*
 * Gives the sync status of one user under a company: the company id, the purchased license id, an
 * allocated value kept as a string, and per-user details.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesSyncUserStatus {
	
	private final static String COMPANY_ID = "company_id";
	private final static String PURCHASED_LICENSE_ID = "purchased_license_id";
	private final static String ALLOCATED = "allocated";
	private final static String MESSAGE = "msg";

	private String companyId;
	private String purchasedLicenseId;
	/**
	 * Held as text, so any true/false or numeric meaning is left to the caller.
	 */
	private String allocated;
	private SpacesSyncUserInfo syncUsersInfo;

	@JsonGetter(COMPANY_ID)
	public String getCompanyId() {
		return companyId;
	}

	@JsonGetter(PURCHASED_LICENSE_ID)
	public String getPurchasedLicenseId() {
		return purchasedLicenseId;
	}

	@JsonGetter(ALLOCATED)
	public String getAllocated() {
		return allocated;
	}

	/**
	 * The per-user details object is serialized under the key "msg", not under a name matching the
	 * field.
	 */
	@JsonGetter(MESSAGE)
	public SpacesSyncUserInfo getSyncUsersInfo() {
		return syncUsersInfo;
	}

	@Override
	public String toString() {
		return "SpacesSyncUserStatus [companyId=" + companyId + ", allocated=" + allocated
				+ ", syncUsersInfo=" + syncUsersInfo +"]";
	}
}
