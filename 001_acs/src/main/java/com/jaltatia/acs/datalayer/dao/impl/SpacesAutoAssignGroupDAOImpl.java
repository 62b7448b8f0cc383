/*
 * Keeps auto-assign LDAP group configuration in SpacesDataStore under three kinds. They hold one
 * record per group and LDAP server with its settings and licence list, one record per group
 * member, and one page-state record per company. Every change is read-modify-write: the group or
 * page record is loaded or built when missing, altered, then written back whole. Members are
 * stored apart from their group, so deleting a group leaves them until the three-argument
 * deleteUser removes them. Lookups by DN or server scan all records of the company.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpCfgDet;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.datalayer.common.SpacesGroupUser;
import com.jaltatia.acs.datalayer.dao.SpacesAutoAssignGroupDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the auto-assign LDAP groups (records of table spaces_data): a group with its
 * licences keyed by group DN and LDAP server, its members keyed by group, server and email, and
 * one page state per company.
 */
public class SpacesAutoAssignGroupDAOImpl implements SpacesAutoAssignGroupDAO {

	/**
	 * Kind names within SpacesDataStore; each kind is read and deleted only under the same name.
	 */
	private static final String GROUP = "autoassign_group";
	private static final String GROUP_USER = "autoassign_group_user";
	private static final String PAGE = "autoassign_page";

	private final SpacesDataStore data;

	public SpacesAutoAssignGroupDAOImpl(SessionFactory sessionFactory) {
		data = new SpacesDataStore(sessionFactory);
	}

	/**
	 * The line break keeps DN and server ID apart in the key: DN "cn=a" and server "7" become
	 * "cn=a", a line break, "7". userKey adds the email as a third part, so a member is stored
	 * once per group and server.
	 */
	private static String groupKey(String groupDn, String ldapServerId) {
		return groupDn + "\n" + ldapServerId;
	}

	private static String userKey(String groupDn, String ldapServerId, String email) {
		return groupKey(groupDn, ldapServerId) + "\n" + email;
	}

	/**
	 * null when the group and server have no record.
	 */
	private SpacesAutoAssignLDAPGrpLicenseInfo group(String companyId, String groupDn, String ldapServerId)
			throws CEException {
		return data.get(GROUP, companyId, groupKey(groupDn, ldapServerId), SpacesAutoAssignLDAPGrpLicenseInfo.class);
	}

	@Override
	public List<SpacesAutoAssignLDAPGrpLicenseInfo> getAutoAssignLdapGroupsLicense(String companyId) throws CEException {
		return data.list(GROUP, companyId, SpacesAutoAssignLDAPGrpLicenseInfo.class);
	}

	@Override
	public void insertLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet det) throws CEException {
		// A group without a record is created here with an empty licence list.
		SpacesAutoAssignLDAPGrpLicenseInfo group = group(det.getCompanyId(), det.getLdapGrpdn(), det.getLdapServerId());
		if (group == null) {
			group = new SpacesAutoAssignLDAPGrpLicenseInfo();
			group.setCompanyId(det.getCompanyId());
			group.setLdapGrpdn(det.getLdapGrpdn());
			group.setLdapServerId(det.getLdapServerId());
			group.setLdapGrpLicenseInfo(new ArrayList<SpacesAutoAssignLicenseInfo>());
		}
		// Settings left null in the request keep their stored values. Status and status message
		// below are always replaced, even by null, and the update time is set to now on every
		// call.
		if (det.getLdapGrpInfo() != null) {
			group.setLdapGrpInfo(det.getLdapGrpInfo());
		}
		if (det.getTimezone() != null) {
			group.setTimezone(det.getTimezone());
		}
		if (det.getLanguages() != null) {
			group.setLanguages(det.getLanguages());
		}
		group.setStatus(det.getStatus());
		group.setStatusMessage(det.getStatusMessage());
		group.setUpdatedTS(System.currentTimeMillis());
		insertLDAPGrpSpacesCfgDet(group);
	}

	@Override
	public void insertLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpLicenseInfo group) throws CEException {
		// Overwrites the whole record, licence list included.
		data.put(GROUP, group.getCompanyId(), groupKey(group.getLdapGrpdn(), group.getLdapServerId()), group);
	}

	@Override
	public void updateLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet det) throws CEException {
		// Same path as insertion, so updating a group that has no record creates it.
		insertLDAPGrpSpacesCfgDet(det);
	}

	@Override
	public void unregisterLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet det) throws CEException {
		// A group without a record is not created; its licences and settings stay, and only
		// status, message and time change.
		SpacesAutoAssignLDAPGrpLicenseInfo group = group(det.getCompanyId(), det.getLdapGrpdn(), det.getLdapServerId());
		if (group != null) {
			group.setStatus(det.getStatus());
			group.setStatusMessage(det.getStatusMessage());
			group.setUpdatedTS(System.currentTimeMillis());
			insertLDAPGrpSpacesCfgDet(group);
		}
	}

	@Override
	public void deleteLDAPGrpAndLicenseDet(String companyId, String groupDn, String ldapServerId) throws CEException {
		// Licences live inside the group record and go with it; member records under GROUP_USER
		// are kept.
		data.delete(GROUP, companyId, groupKey(groupDn, ldapServerId));
	}

	@Override
	public void insertLDAPGrpSpacesCfgLicenseDet(String groupDn, String ldapServerId, String companyId,
			SpacesAutoAssignLicenseInfo license) throws CEException {
		SpacesAutoAssignLDAPGrpLicenseInfo group = group(companyId, groupDn, ldapServerId);
		if (group == null) {
			// Registration stores the licences before the group row, which then keeps them.
			group = new SpacesAutoAssignLDAPGrpLicenseInfo();
			group.setCompanyId(companyId);
			group.setLdapGrpdn(groupDn);
			group.setLdapServerId(ldapServerId);
		}
		// A stored licence with the same product type ID and product type is dropped before the
		// new one is appended, so each pair appears at most once. Holding (p1, A) and (p2, B) and
		// adding (p1, A) gives (p2, B), (p1, A).
		List<SpacesAutoAssignLicenseInfo> licenses = withoutLicense(group, license.getProductTypeId(),
				license.getProductType());
		licenses.add(license);
		group.setLdapGrpLicenseInfo(licenses);
		insertLDAPGrpSpacesCfgDet(group);
	}

	private static List<SpacesAutoAssignLicenseInfo> withoutLicense(SpacesAutoAssignLDAPGrpLicenseInfo group,
			String productTypeId, String productType) {
		// Builds a new list instead of editing the stored one, and treats a null list as empty; eq
		// matches nulls, so a null product type matches only another null.
		List<SpacesAutoAssignLicenseInfo> licenses = new ArrayList<SpacesAutoAssignLicenseInfo>();
		if (group.getLdapGrpLicenseInfo() != null) {
			for (SpacesAutoAssignLicenseInfo license : group.getLdapGrpLicenseInfo()) {
				if (!(eq(productTypeId, license.getProductTypeId()) && eq(productType, license.getProductType()))) {
					licenses.add(license);
				}
			}
		}
		return licenses;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public void deleteLDAPGrpSpacesCfgLicenseDet(String groupDn, String ldapServerId, String companyId,
			String productTypeId, String productType) throws CEException {
		SpacesAutoAssignLDAPGrpLicenseInfo group = group(companyId, groupDn, ldapServerId);
		if (group != null) {
			group.setLdapGrpLicenseInfo(withoutLicense(group, productTypeId, productType));
			insertLDAPGrpSpacesCfgDet(group);
		}
	}

	@Override
	public void updateLicenseExpiration(String expiration, String companyId, String groupDn, String ldapServerId,
			String productTypeId, String productType) throws CEException {
		SpacesAutoAssignLDAPGrpLicenseInfo group = group(companyId, groupDn, ldapServerId);
		if (group != null && group.getLdapGrpLicenseInfo() != null) {
			// Each matching licence is replaced by a new one built from its product type ID,
			// product type and service type plus the new expiration. Order is kept and nothing is
			// added when none matches. A group without a record or licence list is left untouched.
			List<SpacesAutoAssignLicenseInfo> licenses = new ArrayList<SpacesAutoAssignLicenseInfo>();
			for (SpacesAutoAssignLicenseInfo l : group.getLdapGrpLicenseInfo()) {
				boolean match = eq(productTypeId, l.getProductTypeId()) && eq(productType, l.getProductType());
				licenses.add(match ? new SpacesAutoAssignLicenseInfo(l.getProductTypeId(), l.getProductType(),
						l.getServiceType(), expiration) : l);
			}
			group.setLdapGrpLicenseInfo(licenses);
			insertLDAPGrpSpacesCfgDet(group);
		}
	}

	@Override
	public boolean checkIfGroupIsRegistered(String companyId, String groupDn) throws CEException {
		// The DN is compared without case and regardless of LDAP server, unlike
		// findAllUsersForGroupDN, which matches exactly; a null DN always gives false.
		for (SpacesAutoAssignLDAPGrpLicenseInfo group : getAutoAssignLdapGroupsLicense(companyId)) {
			if (groupDn != null && groupDn.equalsIgnoreCase(group.getLdapGrpdn())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public SpacesAutoAssignPageInfo getAutoAssignPageInfo(String companyId) throws CEException {
		// The page state is one record per company under a fixed key.
		return data.get(PAGE, companyId, "", SpacesAutoAssignPageInfo.class);
	}

	private SpacesAutoAssignPageInfo page(String companyId) throws CEException {
		// Loading the stored record before changing it lets each save below alter only its own
		// fields and keep the rest.
		SpacesAutoAssignPageInfo page = getAutoAssignPageInfo(companyId);
		if (page == null) {
			page = new SpacesAutoAssignPageInfo();
			page.setCompanyId(companyId);
		}
		return page;
	}

	@Override
	public void saveAutoAssignPageInfoDelete(String companyId, boolean delGroupUsersRemoved) throws CEException {
		SpacesAutoAssignPageInfo page = page(companyId);
		page.setDelLdapGrpUsersRemoved(delGroupUsersRemoved);
		data.put(PAGE, companyId, "", page);
	}

	@Override
	public void updateAutoAssignPageDeleteField(String companyId, boolean delGroupUsersRemoved) throws CEException {
		saveAutoAssignPageInfoDelete(companyId, delGroupUsersRemoved);
	}

	@Override
	public void updateAutoAssignPageStatus(String companyId, String status, String statusMessage) throws CEException {
		SpacesAutoAssignPageInfo page = page(companyId);
		page.setStatus(status);
		page.setStatusMessage(statusMessage);
		// The last sync time is set to now whenever the status is written.
		page.setLastSyncTimestamp(System.currentTimeMillis());
		data.put(PAGE, companyId, "", page);
	}

	@Override
	public Map<String, String> getAutoAssignUserGroupMap(String companyId) throws CEException {
		Map<String, String> map = new HashMap<String, String>();
		// Maps each member email to its group DN; when one email is in several groups, the one
		// listed last in key order wins.
		for (SpacesGroupUser user : getLdapGrpAllUsers(companyId)) {
			map.put(user.getEmail(), user.getGroupDn());
		}
		return map;
	}

	@Override
	public List<SpacesGroupUser> getLdapGrpAllUsers(String companyId) throws CEException {
		return data.list(GROUP_USER, companyId, SpacesGroupUser.class);
	}

	@Override
	public void saveUser(SpacesGroupUser user) throws CommonDataStoreException {
		// data reports CEException, which this signature does not allow, so it is wrapped with the
		// cause kept.
		try {
			data.put(GROUP_USER, user.getCompanyId(), userKey(user.getGroupDn(), user.getLdapServerId(), user.getEmail()),
					user);
		} catch (CEException e) {
			throw new CommonDataStoreException("Failed to save the LDAP group user", e);
		}
	}

	@Override
	public void deleteUser(String companyId, String groupDn, String email, String ldapServerId)
			throws CommonDataStoreException {
		try {
			data.delete(GROUP_USER, companyId, userKey(groupDn, ldapServerId, email));
		} catch (CEException e) {
			throw new CommonDataStoreException("Failed to delete the LDAP group user", e);
		}
	}

	@Override
	public void deleteUser(String companyId, String groupDn, String ldapServerId) throws CommonDataStoreException {
		// Lists the group's member emails and deletes them one by one, so a failure part way
		// leaves the remaining members stored.
		for (String email : findAllUsersForGroupDN(groupDn, companyId, ldapServerId)) {
			deleteUser(companyId, groupDn, email, ldapServerId);
		}
	}

	@Override
	public List<String> findAllUsersForGroupDN(String groupDn, String companyId, String ldapServerId)
			throws CommonDataStoreException {
		List<String> emails = new ArrayList<String>();
		try {
			// Scans every member of the company; DN and server ID must match exactly, case
			// included.
			for (SpacesGroupUser user : getLdapGrpAllUsers(companyId)) {
				if (eq(groupDn, user.getGroupDn()) && eq(ldapServerId, user.getLdapServerId())) {
					emails.add(user.getEmail());
				}
			}
		} catch (CEException e) {
			throw new CommonDataStoreException("Failed to read the LDAP group users", e);
		}
		return emails;
	}

	@Override
	public int getUserSyncAuditInterval() throws CommonDataStoreException {
		// Delegates to a new ZangConfigDaoImpl built on the same session factory on each call.
		return new ZangConfigDaoImpl(data.getSessionFactory()).getUserSyncAuditInterval();
	}
}
