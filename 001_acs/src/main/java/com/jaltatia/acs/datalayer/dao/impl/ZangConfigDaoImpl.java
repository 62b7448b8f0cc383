/*
 * Stores the Spaces integration data in Cassandra: one JSON configuration per company in its own
 * table, and every other kind of data as records of the shared SpacesDataStore. Each such record
 * is addressed by a kind constant, a company value and a key, and the company value is reused for
 * other ids (user, batch) or left "" for global records. The update methods read a record, change
 * it and put it back under the same address. Several kinds are written together and read together:
 * a staged user adds batch records, and LDAP-updated users feed getLicensedUsersDetails. User-sync
 * settings are wrapped into CommonDataStoreException to match the interface, while everything else
 * surfaces as CEException.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.ZANG_CONFIGURATION;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.datalayer.common.SpacesCompanyPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SpacesStatus;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.cas.common.SpacesSyncForceStopStatus;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the Spaces configurations (keyspace acs, table zang_configuration), one
 * JSON document per company; the other Spaces data are records of table spaces_data
 * (SpacesDataStore), one kind each.
 */
public class ZangConfigDaoImpl extends AbstractCassandraDataStoreBase implements ZangConfigDAO {

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement selectAll;
	private final CassandraPreparedStatement selectOne;
	private final CassandraPreparedStatement deleteOne;
	/**
	 * Shared store for every kind of record except the per-company configuration row.
	 */
	private final SpacesDataStore data;

	/**
	 * Keyed by company id and Spaces user id; holds the SpacesUserInfo of each licensed user.
	 */
	private static final String LICENSED_USER = "licensed_user";
	/** Keyed by user id (in the company column) and licence id. */
	private static final String USER_LICENSE = "user_license";
	private static final String COMPANY_LICENSE = "company_license";
	private static final String LDAP_UPDATED_USER = "ldap_updated_user";
	/** Keyed by batch id (in the company column) and email. */
	private static final String STAGING_USER = "staging_user";
	/**
	 * A global kind (company value "") keyed by batch id, so every pending batch can be listed in
	 * one call.
	 */
	private static final String PENDING_BATCH = "pending_batch";
	/**
	 * Keyed by company id and batch id, the per-company counterpart of PENDING_BATCH.
	 */
	private static final String COMPANY_PENDING_BATCH = "company_pending_batch";
	private static final String TRANSACTION = "transaction";
	private static final String DELETED_USER = "deleted_user";
	/**
	 * Keyed by company id and licenseKey(user id, old licence id).
	 */
	private static final String LICENSE_DEALLOCATION = "license_deallocation";
	/**
	 * Uses the same company and licenseKey addressing as LICENSE_DEALLOCATION.
	 */
	private static final String LICENSE_UPDATE = "license_update";
	private static final String LANGUAGE = "language";
	private static final String TIME_ZONE = "time_zone";
	/**
	 * A global kind (company value "") whose keys are the setting names "interval", "start_date"
	 * and "last_status".
	 */
	private static final String SYNC_SETTING = "user_sync_setting";
	/**
	 * Returned when no interval has been stored yet.
	 */
	private static final int DEFAULT_SYNC_INTERVAL_HOURS = 24;

	public ZangConfigDaoImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		data = new SpacesDataStore(sessionFactory);
		// company_id is the only column in the where clauses, so one configuration row exists per
		// company and inserting an existing id overwrites it.
		deleteOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, ZANG_CONFIGURATION)
				.where(QueryBuilder.eq("company_id", QueryBuilder.bindMarker())));
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, ZANG_CONFIGURATION)
				.value("company_id", QueryBuilder.bindMarker()).value("company_name", QueryBuilder.bindMarker())
				.value("data", QueryBuilder.bindMarker()));
		selectAll = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select("company_id", "company_name").from(KEYSPACE, ZANG_CONFIGURATION));
		selectOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("data")
				.from(KEYSPACE, ZANG_CONFIGURATION).where(QueryBuilder.eq("company_id", QueryBuilder.bindMarker())));
	}

	@Override
	public ZangConfiguration save(ZangConfiguration configuration) throws CEException {
		if (configuration.getStatus() == null) {
			// A configuration saved without a status keeps the stored one; a new company is saved
			// once Spaces has answered for it, so it starts connected.
			ZangConfiguration stored = getZangDetails(configuration.getCompanyId());
			// The fallback status is read before the insert because the insert rewrites the whole
			// JSON document; without it, a save lacking a status would erase the stored one.
			configuration.setStatus(stored == null ? SpacesStatus.ONLINE : stored.getStatus());
			configuration.setStatusMessage(stored == null ? "CONNECTED" : stored.getStatusMessage());
		}
		try {
			// The name is also written to its own column so that getAllCompanies can list
			// companies without parsing every JSON document.
			executeBase(insert, configuration.getCompanyId(), configuration.getCompanyName(),
					PojoMapper.toJson(configuration, false));
			// Returns the same object it was given, which the null-status branch may have changed.
			return configuration;
		} catch (CommonDataStoreException | IOException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save the Spaces configuration", e);
		}
	}

	@Override
	public Map<String, String> getAllCompanies() throws CEException {
		// A LinkedHashMap keeps the order in which Cassandra returned the rows, and
		// getFirstCompanyID relies on that order.
		Map<String, String> companies = new LinkedHashMap<String, String>();
		try {
			for (Row row : executeBase(selectAll)) {
				companies.put(row.getString("company_id"), row.getString("company_name"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the Spaces companies", e);
		}
		return companies;
	}

	@Override
	public ZangConfiguration getZangDetails(String companyId) throws CEException {
		try {
			// A missing row is read as a null JSON value, which gives null instead of an
			// exception.
			String json = getStringColumnValue(getSingleRowBase(executeBase(selectOne, companyId)), "data");
			return json == null ? null : PojoMapper.fromJson(json, ZangConfiguration.class);
		} catch (CommonDataStoreException | IOException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the Spaces configuration of " + companyId, e);
		}
	}

	@Override
	public String getFirstCompanyID() throws CEException {
		Map<String, String> companies = getAllCompanies();
		// Returns null when no company is stored; otherwise the first id in query order, which is
		// not sorted by name or by time.
		return companies.isEmpty() ? null : companies.keySet().iterator().next();
	}

	@Override
	public void deleteZangConfiguration() throws CEException {
		try {
			// Collects the ids first and then deletes them one by one; a failure midway leaves the
			// remaining companies stored.
			for (String companyId : getAllCompanies().keySet()) {
				executeBase(deleteOne, companyId);
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete the Spaces configuration", e);
		}
	}

	@Override
	public void updateSpacesCompanyInfo(String companyName, List<String> domains, String companyId) throws CEException {
		// Does nothing for a company with no stored configuration, so this call never creates one.
		ZangConfiguration configuration = getZangDetails(companyId);
		if (configuration != null) {
			configuration.setCompanyName(companyName);
			// A null list clears the stored domains rather than keeping them.
			configuration.setDomains(domains == null ? null : domains.toArray(new String[0]));
			save(configuration);
		}
	}

	@Override
	public void setSpacesConnectionStatus(String companyId, SpacesStatus status, String statusMessage) throws CEException {
		// Spaces is also asked before a company is saved (no id yet): nothing to record then.
		ZangConfiguration configuration = companyId == null ? null : getZangDetails(companyId);
		if (configuration != null) {
			configuration.setStatus(status);
			configuration.setStatusMessage(statusMessage);
			// The status is set before saving, so save keeps it instead of copying it from the
			// stored record.
			save(configuration);
		}
	}

	@Override
	public void saveCompanyLicenseDetails(SpacesConfLicenseInfo licenseInfo) throws CEException {
		// Stored with an empty key, so each company holds exactly one licence record and a new
		// save replaces it.
		data.put(COMPANY_LICENSE, licenseInfo.getCompanyId(), "", licenseInfo);
	}

	@Override
	public SpacesConfLicenseInfo getCompanyLicenseDetails(String companyId) throws CEException {
		return data.get(COMPANY_LICENSE, companyId, "", SpacesConfLicenseInfo.class);
	}

	@Override
	public Map<String, String> getLanguageORTimeZone(boolean languages) throws CEException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		// Each stored entry is a pair of strings; element 0 becomes the map key and element 1 its
		// value, in the order listSll returns them.
		for (String[] entry : data.listAll(languages ? LANGUAGE : TIME_ZONE, String[].class)) {
			result.put(entry[0], entry[1]);
		}
		return result;
	}

	/**
	 * Converts CEException into CommonDataStoreException because the sync-setting methods of the
	 * interface declare only the latter.
	 */
	private <T extends Serializable> T setting(String name, Class<T> type) throws CommonDataStoreException {
		try {
			return data.get(SYNC_SETTING, "", name, type);
		} catch (CEException e) {
			throw new CommonDataStoreException("Failed to read the Spaces user sync setting " + name, e);
		}
	}

	private void setSetting(String name, Serializable value) throws CommonDataStoreException {
		try {
			data.put(SYNC_SETTING, "", name, value);
		} catch (CEException e) {
			throw new CommonDataStoreException("Failed to save the Spaces user sync setting " + name, e);
		}
	}

	@Override
	public int getUserSyncAuditInterval() throws CommonDataStoreException {
		Integer hours = setting("interval", Integer.class);
		// For example, before any setUserSyncAuditInterval call the stored value is null and 24 is
		// returned.
		return hours == null ? DEFAULT_SYNC_INTERVAL_HOURS : hours;
	}

	@Override
	public void setUserSyncAuditInterval(int hours) throws CommonDataStoreException {
		setSetting("interval", hours);
	}

	@Override
	public long getUserSyncStartDate() throws CommonDataStoreException {
		Long start = setting("start_date", Long.class);
		// 0 means that no start date has been stored.
		return start == null ? 0L : start;
	}

	@Override
	public void setUserSyncStartDate(long startDate) throws CommonDataStoreException {
		setSetting("start_date", startDate);
	}

	@Override
	public String getUserLastSyncStatus() throws CommonDataStoreException {
		String status = setting("last_status", String.class);
		// Stored as the enum constant's name, so an unset status reads as the name of NOT_STARTED.
		return status == null ? SpacesSyncStatus.NOT_STARTED.name() : status;
	}

	@Override
	public void setUserLastSyncStatus(SpacesSyncStatus status) throws CommonDataStoreException {
		setSetting("last_status", status.name());
	}

	@Override
	public void saveLicensedUser(SpacesUserInfo user) throws CEException {
		data.put(LICENSED_USER, user.getCompanyId(), user.getZangUserId(), user);
	}

	@Override
	public void updateLicensedUser(SpacesUserInfo user) throws CEException {
		// Updating has the same effect as saving: the whole record is rewritten under its company
		// and user id.
		saveLicensedUser(user);
	}

	@Override
	public SpacesUserInfo getLicensedUserInformation(String companyId, String zangUserId) throws CEException {
		return data.get(LICENSED_USER, companyId, zangUserId, SpacesUserInfo.class);
	}

	@Override
	public boolean isUserAlreadyExistLicensedUser(String companyId, String zangUserId) throws CEException {
		// Loads the full record only to test whether it is there.
		return getLicensedUserInformation(companyId, zangUserId) != null;
	}

	@Override
	public List<SpacesUserInfo> getAllUsersWithBasicInfoForCompany(String companyId) throws CEException {
		return data.list(LICENSED_USER, companyId, SpacesUserInfo.class);
	}

	@Override
	public List<SpacesLicensedUserInfo> getZangLicensedUsers(String companyId) throws CEException, SpacesSyncStopException {
		List<SpacesLicensedUserInfo> users = new ArrayList<SpacesLicensedUserInfo>();
		for (SpacesUserInfo user : getAllUsersWithBasicInfoForCompany(companyId)) {
			// The force-stop flag is checked before each user, so a stop request aborts mid-list
			// by throwing, and the users collected so far are discarded.
			if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
				throw new SpacesSyncStopException();
			}
			// Each user's licences are read with a separate query, one per user.
			users.add(new SpacesLicensedUserInfo(user.getZangUserId(), user, getAllLicensesForUser(user.getZangUserId())));
		}
		return users;
	}

	@Override
	public List<SpacesLicensedUserInfo> getLicensedUsersDetails(HashMap<String, String> users) throws CEException {
		List<SpacesLicensedUserInfo> result = new ArrayList<SpacesLicensedUserInfo>();
		// Map keys are Spaces user ids and values are company ids, the same shape that
		// getLDAPUpdatedUsers returns; users without a licensed record are skipped.
		for (Map.Entry<String, String> entry : users.entrySet()) {
			SpacesUserInfo user = getLicensedUserInformation(entry.getValue(), entry.getKey());
			if (user != null) {
				result.add(new SpacesLicensedUserInfo(entry.getKey(), user, getAllLicensesForUser(entry.getKey())));
			}
		}
		return result;
	}

	@Override
	public Map<String, String> spacesUserEmailToIdMap(String companyId) throws CEException {
		Map<String, String> map = new HashMap<String, String>();
		for (SpacesUserInfo user : getAllUsersWithBasicInfoForCompany(companyId)) {
			if (user.getEmails() != null) {
				for (SpacesEmailAddress email : user.getEmails()) {
					// Only primary addresses are mapped; if two users share a primary address, the
					// user read later overwrites the earlier one in the map.
					if (email.isPrimary()) {
						map.put(email.getEmail(), user.getZangUserId());
					}
				}
			}
		}
		return map;
	}

	@Override
	public void updateLicensedUserStatus(String companyId, String zangUserId, SpacesLicensedUserStatus status,
			String statusMessage) throws CEException {
		SpacesUserInfo user = getLicensedUserInformation(companyId, zangUserId);
		// An unknown user is ignored silently; the status is kept as the enum constant's name.
		if (user != null) {
			user.setStatus(status.name());
			user.setStatusMessage(statusMessage);
			saveLicensedUser(user);
		}
	}

	@Override
	public void updateLicensedUserStatus(List<SpacesUserInfo> users, SpacesLicensedUserStatus status,
			String statusMessage) throws CEException {
		for (SpacesUserInfo user : users) {
			// Each user is re-read from the store by company and id, so changes made to the
			// objects passed in are not saved.
			updateLicensedUserStatus(user.getCompanyId(), user.getZangUserId(), status, statusMessage);
		}
	}

	@Override
	public void updateSpacesLicensedUserAADSUpdatedLicense(String companyId, String zangUserId,
			boolean aadsUpdatedLicense) throws CEException {
		SpacesUserInfo user = getLicensedUserInformation(companyId, zangUserId);
		if (user != null) {
			user.setAadsUpdatedLicense(aadsUpdatedLicense);
			saveLicensedUser(user);
		}
	}

	@Override
	public void updateGroupDnToEmpty(String companyId, String zangUserId) throws CEException {
		SpacesUserInfo user = getLicensedUserInformation(companyId, zangUserId);
		if (user != null) {
			user.setGroupDn("");
			saveLicensedUser(user);
		}
	}

	@Override
	public void deleteUserByUserID(String zangUserId, String companyId) throws CEException {
		// Removes the user's record, then every licence stored under the user's id; USER_LICENSE
		// puts the user id in the company column, which is why deleteCompany is used.
		data.delete(LICENSED_USER, companyId, zangUserId);
		data.deleteCompany(USER_LICENSE, zangUserId);
	}

	@Override
	public void deleteLicensedUser(String zangUserId, String companyId) throws CEException {
		deleteUserByUserID(zangUserId, companyId);
	}

	@Override
	public void saveUserLicenseInfo(String zangUserId, String companyId, SpacesLicenseInfo licenseInfo) throws CEException {
		// The allocated licence id is the key, so saving the same licence again replaces its
		// record.
		data.put(USER_LICENSE, zangUserId, licenseInfo.getAllocatedLicenseId(), licenseInfo);
	}

	@Override
	public List<SpacesLicenseInfo> getAllLicensesForUser(String zangUserId) throws CEException {
		return data.list(USER_LICENSE, zangUserId, SpacesLicenseInfo.class);
	}

	@Override
	public void deleteUserLicenseInfo(String zangUserId, String companyId, String licenseId) throws CEException {
		data.delete(USER_LICENSE, zangUserId, licenseId);
	}

	@Override
	public void saveUpdatedLDAPUserInfo(String zangUserId, String companyId, long updatedTime, String status)
			throws CEException {
		// Stored as the array {user id, company id, updated time as decimal text, status} under
		// the global company value, keyed by user id, so a newer update of the same user replaces
		// the older one.
		data.put(LDAP_UPDATED_USER, "", zangUserId, new String[] { zangUserId, companyId, Long.toString(updatedTime), status });
	}

	@Override
	public HashMap<String, String> getLDAPUpdatedUsers() throws CEException {
		HashMap<String, String> users = new HashMap<String, String>();
		for (String[] entry : data.listAll(LDAP_UPDATED_USER, String[].class)) {
			// Keeps only user id to company id; the stored time and status are dropped here.
			users.put(entry[0], entry[1]);
		}
		return users;
	}

	@Override
	public void deleteLDAPUpdatedUser(String zangUserId) throws CEException {
		data.delete(LDAP_UPDATED_USER, "", zangUserId);
	}

	@Override
	public void saveUsersInfoToStaging(SpacesStagingUsersInfo user) throws CEException {
		// Writes three records: the user under its batch, the batch in the global pending list,
		// and the batch under the company. Staging several users of one batch rewrites the two
		// batch records with the same content each time.
		data.put(STAGING_USER, Long.toString(user.getBatchId()), user.getEmail(), user);
		data.put(PENDING_BATCH, "", Long.toString(user.getBatchId()), new SpacesPendingBatch(user.getBatchId()));
		data.put(COMPANY_PENDING_BATCH, user.getCompanyId(), Long.toString(user.getBatchId()),
				new SpacesCompanyPendingBatch(user.getCompanyId(), user.getBatchId()));
	}

	@Override
	public List<SpacesStagingUsersInfo> getUsersInfoFromStagingTable(String companyId) throws CEException {
		List<SpacesStagingUsersInfo> users = new ArrayList<SpacesStagingUsersInfo>();
		for (SpacesStagingUsersInfo user : data.listAll(STAGING_USER, SpacesStagingUsersInfo.class)) {
			// Reads every staged user of every batch and filters in memory; a null companyId
			// returns them all.
			if (companyId == null || companyId.equals(user.getCompanyId())) {
				users.add(user);
			}
		}
		return users;
	}

	@Override
	public List<SpacesStagingUsersInfo> getAllStagingUserInfoForBatch(long batchId) throws CEException {
		return data.list(STAGING_USER, Long.toString(batchId), SpacesStagingUsersInfo.class);
	}

	@Override
	public SpacesStagingUsersInfo getStagingUserInfoByBatchAndEmail(long batchId, String email) throws CEException {
		return data.get(STAGING_USER, Long.toString(batchId), email, SpacesStagingUsersInfo.class);
	}

	@Override
	public void deleteStagingUserByBatchIdAndEmail(long batchId, String email) throws CEException {
		data.delete(STAGING_USER, Long.toString(batchId), email);
	}

	@Override
	public void updateStagingUserStatus(List<SpacesStagingUsersInfo> users, SpacesStagingUserStatus status,
			String statusMessage) throws CEException {
		for (SpacesStagingUsersInfo u : users) {
			// Builds a copy carrying the new status, the message and the current time as its
			// timestamp, with all other fields taken from the old object.
			SpacesStagingUsersInfo updated = new SpacesStagingUsersInfo(u.getBatchId(), u.getEmail(), u.getCompanyId(),
					u.getFirstName(), u.getLastName(), u.getDisplayName(), u.getPhoneData(), u.getLanguage(),
					u.getTimezone(), u.getGroupDn(), u.isLdapUpdated(), status.name(), statusMessage,
					System.currentTimeMillis(), u.isDeleted(), u.getZangUserId(), u.getLdapServerId());
			// These two values are not constructor arguments, so they are copied separately;
			// without them the rewritten record would lose them.
			updated.setAddedFromMain(u.isAddedFromMain());
			updated.setStagingLicenseInfo(u.getStagingLicenseInfo());
			// Written under the original batch and email, so it overwrites the staged record.
			data.put(STAGING_USER, Long.toString(u.getBatchId()), u.getEmail(), updated);
		}
	}

	@Override
	public List<SpacesPendingBatch> getAllPendingBatches() throws CEException {
		return data.listAll(PENDING_BATCH, SpacesPendingBatch.class);
	}

	@Override
	public List<SpacesCompanyPendingBatch> getAllCompaniesPendingBatches() throws CEException {
		return data.listAll(COMPANY_PENDING_BATCH, SpacesCompanyPendingBatch.class);
	}

	@Override
	public void deletePendingBatch(long batchId) throws CEException {
		data.delete(PENDING_BATCH, "", Long.toString(batchId));
	}

	@Override
	public void deleteCompanyPendingBatch(String companyId, long batchId) throws CEException {
		data.delete(COMPANY_PENDING_BATCH, companyId, Long.toString(batchId));
	}

	@Override
	public void savePendingTransactionData(SpacesTransactionData transaction) throws CEException {
		data.put(TRANSACTION, "", transaction.getTransactionId(), transaction);
	}

	@Override
	public List<SpacesTransactionData> getAllPendingTransactions() throws CEException {
		return data.listAll(TRANSACTION, SpacesTransactionData.class);
	}

	@Override
	public void deletePendingTransaction(String transactionId) throws CEException {
		data.delete(TRANSACTION, "", transactionId);
	}

	@Override
	public void saveDeletedUsersInfo(String companyId, String zangUserId, SpacesLicensedUserStatus status)
			throws CEException {
		// The deletion starts in the operation state of the same name (TO_BE_PROCESSED).
		data.put(DELETED_USER, companyId, zangUserId, new SpacesDeleteUserData(companyId, zangUserId, 0L,
				SpacesUserOperationStatus.valueOf(status.name()), System.currentTimeMillis()));
	}

	@Override
	public List<SpacesDeleteUserData> getAllDeletedUsers() throws CEException {
		return data.listAll(DELETED_USER, SpacesDeleteUserData.class);
	}

	@Override
	public List<SpacesDeleteUserData> getAllUsersFlaggedDeleted() throws CEException {
		List<SpacesDeleteUserData> users = new ArrayList<SpacesDeleteUserData>();
		for (SpacesDeleteUserData user : getAllDeletedUsers()) {
			if (user.getStatus() == SpacesUserOperationStatus.TO_BE_PROCESSED) {
				users.add(user);
			}
		}
		return users;
	}

	@Override
	public List<SpacesUserInfo> getAllDeletedUsersForCompany(String companyId) throws CEException {
		List<SpacesUserInfo> users = new ArrayList<SpacesUserInfo>();
		for (SpacesDeleteUserData deleted : data.list(DELETED_USER, companyId, SpacesDeleteUserData.class)) {
			if (deleted.getStatus() == SpacesUserOperationStatus.TO_BE_PROCESSED) {
				// Only deletions still waiting (TO_BE_PROCESSED) whose user record still exists
				// are returned, as the stored SpacesUserInfo.
				SpacesUserInfo user = getLicensedUserInformation(companyId, deleted.getZang_User_Id());
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	@Override
	public void updateDeletingUserStatus(List<SpacesUserInfo> users, long batchId, SpacesUserOperationStatus status)
			throws CEException {
		for (SpacesUserInfo user : users) {
			// Replaces the whole deletion record: the batch id and status are the given values and
			// the timestamp is the current time.
			data.put(DELETED_USER, user.getCompanyId(), user.getZangUserId(), new SpacesDeleteUserData(
					user.getCompanyId(), user.getZangUserId(), batchId, status, System.currentTimeMillis()));
		}
	}

	@Override
	public void deleteUserFromDeletedUserData(String zangUserId, String companyId) throws CEException {
		data.delete(DELETED_USER, companyId, zangUserId);
	}

	private static String licenseKey(String zangUserId, String licenseId) {
		// Combines user id and licence id into one key, for example "u1" and "L7" give "u1/L7".
		return zangUserId + "/" + licenseId;
	}

	@Override
	public List<SpacesUserDeallocateLicenseInfo> getAllUserLicenseDeallocationInfo() throws CEException {
		return data.listAll(LICENSE_DEALLOCATION, SpacesUserDeallocateLicenseInfo.class);
	}

	@Override
	public List<SpacesUserDeallocateLicenseInfo> getAllPendingUserLiceseDeallcationInfo() throws CEException {
		List<SpacesUserDeallocateLicenseInfo> pending = new ArrayList<SpacesUserDeallocateLicenseInfo>();
		for (SpacesUserDeallocateLicenseInfo info : getAllUserLicenseDeallocationInfo()) {
			// Filters all deallocation records in memory and keeps only those still
			// TO_BE_PROCESSED.
			if (info.getStatus() == SpacesUserOperationStatus.TO_BE_PROCESSED) {
				pending.add(info);
			}
		}
		return pending;
	}

	@Override
	public void updateUserLicenseDeallocatedStatus(List<SpacesUserDeallocateLicenseInfo> infos,
			SpacesUserOperationStatus status) throws CEException {
		for (SpacesUserDeallocateLicenseInfo info : infos) {
			info.setStatus(status);
			info.setUpdatedTimestamp(System.currentTimeMillis());
			// Each object passed in is changed in place before it is saved, so callers see the new
			// status and timestamp.
			data.put(LICENSE_DEALLOCATION, info.getCompany_id(), licenseKey(info.getUser_id(), info.getOld_license_id()), info);
		}
	}

	@Override
	public boolean updateDeallocatedLicenseInfo(SpacesUserDeallocateLicenseInfo info) throws CEException {
		String key = licenseKey(info.getUser_id(), info.getOld_license_id());
		// Reports whether a record was present before removing it; the delete runs in either case.
		boolean existed = data.get(LICENSE_DEALLOCATION, info.getCompany_id(), key, SpacesUserDeallocateLicenseInfo.class) != null;
		data.delete(LICENSE_DEALLOCATION, info.getCompany_id(), key);
		return existed;
	}

	@Override
	public List<SpacesUserLicenseUpdateInfo> getAllUsersWithUpdatedLicense() throws CEException {
		return data.listAll(LICENSE_UPDATE, SpacesUserLicenseUpdateInfo.class);
	}

	@Override
	public void updateChangedLicenseDataStatus(String companyId, String zangUserId, String oldLicenseId,
			SpacesUserOperationStatus status) throws CEException {
		SpacesUserLicenseUpdateInfo info = data.get(LICENSE_UPDATE, companyId, licenseKey(zangUserId, oldLicenseId),
				SpacesUserLicenseUpdateInfo.class);
		// A licence change with no stored record is ignored instead of created.
		if (info != null) {
			info.setStatus(status);
			info.setUpdatedTimestamp(System.currentTimeMillis());
			// Written back under the same company and key, so the record is replaced and never
			// duplicated.
			data.put(LICENSE_UPDATE, companyId, licenseKey(zangUserId, oldLicenseId), info);
		}
	}

	@Override
	public void deleteChangedLicenseData(String companyId, String zangUserId, String oldLicenseId) throws CEException {
		data.delete(LICENSE_UPDATE, companyId, licenseKey(zangUserId, oldLicenseId));
	}
}
