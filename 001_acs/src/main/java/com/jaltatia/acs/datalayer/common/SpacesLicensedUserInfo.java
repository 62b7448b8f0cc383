/*
 * Groups a user id, the user's details and the list of its licences; the three are set once in the
 * constructor and returned as the same references.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.List;

/**
 * A Spaces user holding licences: its Spaces id, the user and its licences.
 */
public class SpacesLicensedUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from spacesUserInfo; nothing here keeps it equal to that object's own zangUserId.
	 */
	private String user_id;
	private SpacesUserInfo spacesUserInfo;
	private List<SpacesLicenseInfo> spacesLicensesInfo;

	public SpacesLicensedUserInfo(String user_id, SpacesUserInfo spacesUserInfo, List<SpacesLicenseInfo> spacesLicensesInfo) {
		this.user_id = user_id;
		this.spacesUserInfo = spacesUserInfo;
		this.spacesLicensesInfo = spacesLicensesInfo;
	}

	public String getUser_id() {
		return user_id;
	}

	public SpacesUserInfo getSpacesUserInfo() {
		return spacesUserInfo;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this object.
	 */
	public List<SpacesLicenseInfo> getSpacesLicensesInfo() {
		return spacesLicensesInfo;
	}

	@Override
	public String toString() {
		return "SpacesLicensedUserInfo [" + "user_id=" + user_id + ", " + "spacesUserInfo=" + spacesUserInfo + ", " + "spacesLicensesInfo=" + spacesLicensesInfo + "]";
	}
}
