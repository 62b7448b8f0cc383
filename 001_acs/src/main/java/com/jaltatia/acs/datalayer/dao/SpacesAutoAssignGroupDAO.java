/*
 * A group is identified by company, group DN and LDAP server id, and holds licences keyed by
 * product type id plus product type. A group is written with insertLDAPGrpSpacesCfgDet and its
 * licences with insertLDAPGrpSpacesCfgLicenseDet. deleteLDAPGrpAndLicenseDet removes both. Members
 * are stored per group and email. The page info holds the company's status and the choice whether
 * users removed from a group are deleted.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.List;
import java.util.Map;

import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpCfgDet;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.datalayer.common.SpacesGroupUser;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * LDAP groups whose members get Spaces licences automatically: the groups and their licences, the
 * members seen in each group and the auto-assign page state of each company.
 */
public interface SpacesAutoAssignGroupDAO {

	/**
	 * The company's groups together with their licence details.
	 */
	List<SpacesAutoAssignLDAPGrpLicenseInfo> getAutoAssignLdapGroupsLicense(String companyId) throws CEException;

	void insertLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet group) throws CEException;

	/**
	 * This overload takes the licence-info form of a group instead of the config-detail form.
	 */
	void insertLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpLicenseInfo group) throws CEException;

	/**
	 * Updates a group from its config-detail form.
	 */
	void updateLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet group) throws CEException;

	/**
	 * Unlike deleteLDAPGrpAndLicenseDet, which takes bare keys and also covers licences, this
	 * takes the config-detail object.
	 */
	void unregisterLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet group) throws CEException;

	void deleteLDAPGrpAndLicenseDet(String companyId, String groupDn, String ldapServerId) throws CEException;

	/**
	 * Adds one licence to the group identified by DN, LDAP server id and company.
	 */
	void insertLDAPGrpSpacesCfgLicenseDet(String groupDn, String ldapServerId, String companyId,
			SpacesAutoAssignLicenseInfo license) throws CEException;

	/**
	 * Within a group, a licence is identified by productTypeId together with productType.
	 */
	void deleteLDAPGrpSpacesCfgLicenseDet(String groupDn, String ldapServerId, String companyId, String productTypeId,
			String productType) throws CEException;

	/**
	 * Changes the expiration of that one licence, identified the same way.
	 */
	void updateLicenseExpiration(String expiration, String companyId, String groupDn, String ldapServerId,
			String productTypeId, String productType) throws CEException;

	/**
	 * Looks up by company and DN only; the LDAP server id plays no part here.
	 */
	boolean checkIfGroupIsRegistered(String companyId, String groupDn) throws CEException;

	/**
	 * The company's auto-assign page state: its status and the choice to delete users removed from
	 * a group.
	 */
	SpacesAutoAssignPageInfo getAutoAssignPageInfo(String companyId) throws CEException;

	/**
	 * Saves the page row carrying the delete choice; updateAutoAssignPageDeleteField changes only
	 * that field later.
	 */
	void saveAutoAssignPageInfoDelete(String companyId, boolean delGroupUsersRemoved) throws CEException;

	void updateAutoAssignPageDeleteField(String companyId, boolean delGroupUsersRemoved) throws CEException;

	/**
	 * Records the page status together with its message.
	 */
	void updateAutoAssignPageStatus(String companyId, String status, String statusMessage) throws CEException;

	/** Member email to group DN of the company's groups. */
	Map<String, String> getAutoAssignUserGroupMap(String companyId) throws CEException;

	/**
	 * Every stored member of every group of the company.
	 */
	List<SpacesGroupUser> getLdapGrpAllUsers(String companyId) throws CEException;

	/**
	 * Saves one member. Failures surface as CommonDataStoreException, not the CEException of the
	 * group methods.
	 */
	void saveUser(SpacesGroupUser user) throws CommonDataStoreException;

	/**
	 * Removes one member, identified by company, group DN, email and LDAP server id.
	 */
	void deleteUser(String companyId, String groupDn, String email, String ldapServerId) throws CommonDataStoreException;

	/** Removes every member of the group. */
	void deleteUser(String companyId, String groupDn, String ldapServerId) throws CommonDataStoreException;

	/** Emails of the members of the group. */
	List<String> findAllUsersForGroupDN(String groupDn, String companyId, String ldapServerId)
			throws CommonDataStoreException;

	/** Spaces user sync interval in hours. */
	int getUserSyncAuditInterval() throws CommonDataStoreException;
}
