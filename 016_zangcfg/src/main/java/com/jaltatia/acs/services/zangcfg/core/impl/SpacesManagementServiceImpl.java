/*
 * Implements the Spaces management service as a GWT remote servlet that keeps no instance state.
 * Each call either fetches a DAO from SpacesCfgServiceContext or builds a new SpacesRESTClient,
 * and most methods pass straight through to one of them. Company license data and per-user
 * licenses read from Spaces are written to the Zang configuration tables, and
 * processLicenseUpdates makes a user's stored licenses match the list Spaces reports. Aura
 * settings requests from external sources are served as pages of users, first from the main
 * settings table and later from a time-ordered update table. Each page is allowed only when the
 * audit status stored in SyncTime under "SpacesAuraSettingsSync" is SUCCESSFUL. Audits and forced
 * user syncs are started by posting to the cluster server that holds the singleton token, and the
 * ages of update rows and of a source's last response come from the timestamps inside time-based
 * UUIDs.
 */
package com.jaltatia.acs.services.zangcfg.core.impl;

import com.jaltatia.acs.datalayer.common.SpacesAuraSettingsSource;
import com.jaltatia.acs.datalayer.common.SpacesAuraUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpCfgDet;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.datalayer.common.SpacesCompanyPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesGroupUser;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesUpdatedUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.SpacesAuraSettingsDAO;
import com.jaltatia.acs.datalayer.dao.SpacesAutoAssignGroupDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.messages.SpacesConfLicenseServiceType;
import com.jaltatia.acs.messages.ZangConfCompanyData;
import com.jaltatia.acs.services.zangcfg.client.SpacesRESTClient;
import com.jaltatia.acs.services.zangcfg.common.SpacesAllocateLicenseUserPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesAuraSettingsSyncResponse;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUsersReqPayload;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.messages.SpacesAllocateLicenseResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseServiceType;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserLicense;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersStatusByTransId;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersTransIdInfo;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUserAuraSettingsDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUsersAuraSettingsResDTO;
import com.jaltatia.acs.services.zangcfg.util.SpacesManagementUtils;
import com.jaltatia.acs.utils.AuthenticationTokenHolder;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.service.client.ClusterServiceClient;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncResponse;
import com.datastax.driver.core.utils.UUIDs;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Core implementation for spaces functionality to interact with Spaces data.
 */
public class SpacesManagementServiceImpl extends RemoteServiceServlet implements
		SpacesManagementService {

	private static final Logger LOGGER = LoggerManager
			.getLogger(SpacesManagementServiceImpl.class.getName());
	
	/**
	 * Days of update-table history kept beyond the subsequent-request limit. removeOldUpdateData
	 * adds the two, so with the defaults, rows older than 2 + 15 = 17 days are deleted. Read once
	 * from a system property when the class loads.
	 */
	private static final long CONFIGURABLE_DAYS = Long.getLong(
			"com.jaltatia.acs.spacesupdatetable.dataretention",
			2L);

	/**
	 * Page size for aura settings responses, read from a system property at class load with a
	 * default of 500. A value of zero or less is not rejected here, but it makes every
	 * processSpacesAuraSettingRequest call fail with ERROR_CE_6000033.
	 */
	private static final int AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE = Integer.getInteger(
			"com.jaltatia.acs.spacesusersaurasettings.response.users.per.page",
			500);

	/**
	 * Number of rows read beyond the page size to learn whether another page exists. It is also
	 * the offset used to drop that extra row and to find the last kept row. With the default page
	 * size, queries ask for 501 rows.
	 */
	private static final int FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK = 1;
	
	/**
	 * Path appended to the singleton cluster server's scheme, FQDN and port when
	 * invokeAuraSettingSyncAudit posts the audit request.
	 */
	private static final String SPACES_AURA_USER_SETTINGS_SYNC_PATH_FRAGMENT = "/acs/spaces/aurausersettings/sync";

	/**
	 * Days a source may wait after its last sent response before a subsequent request is refused
	 * with ERROR_CE_6000041; the default is 15. It also forms part of the update-table retention
	 * in removeOldUpdateData.
	 */
	private static final long SUBSEQUENT_REQUEST_THRESHOLD_LIMIT = Long.getLong(
			"com.jaltatia.acs.spacesusersaurasettings.subsequent.request.delay.in.days",
			15L);
	
	/**
	 * Prefix of the next-page URL. The source name and a single last_user_id or
	 * last_updated_time_uuid query parameter are appended to it.
	 */
	private static final String NEXT_URL_BASE_PATH = "/acs/resources/spacesuseraurasettings/details/";
	
	/**
	 * Count of 100-nanosecond intervals between the version-1 UUID time origin and the Unix epoch.
	 * getTimeFromUUID subtracts it to turn a UUID timestamp into epoch milliseconds.
	 */
	private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;
	
	/**
	 * Path that invokeSpacesUsersForceSync posts to on the singleton cluster server.
	 */
	private static final String SPACES_USERSYNC_PATH_FRAGMENT = "/acs/spaces/usersync";
	
	/**
	 * Returns a new REST client for every call, so no client object is shared between requests.
	 * Every REST-backed method here goes through this factory except deallocateUserLicense, which
	 * builds its own client.
	 */
	private SpacesRESTClient getSpacesRESTClientInstance() {
		return new SpacesRESTClient();
	}

	@Override
	public ZangConfCompanyData getSpacesConfCompanyInfo(
			ZangConfiguration details) throws CEException {
		return getSpacesRESTClientInstance().getSpacesConfCompanyInfo(details);
	}

	/**
	 * The DAO accessors are package-private and look the DAO up in SpacesCfgServiceContext on
	 * every call instead of caching it, so the servlet keeps no instance fields.
	 */
	ZangConfigDAO getZangConfigDAO() {
		return SpacesCfgServiceContext.getZangConfigDAO();
	}

	SpacesAutoAssignGroupDAO getSpacesAutoAssignGroupDAO() {
		return SpacesCfgServiceContext.getSpacesAutoAssignGroupDAO();
	}

	SpacesAuraSettingsDAO getSpacesAuraSettingsDAO() {
		return SpacesCfgServiceContext.getSpacesAuraSettingsDAO();
	}

	SyncTimeDAO getSyncTimeDAO() {
		return SpacesCfgServiceContext.getSyncTimeDAO();
	}

	@Override
	public void getSpacesCompanyInfoUpdateDB(ZangConfiguration details)
			throws CEException {
		// Reads the company record from Spaces and derives its domain list with
		// SpacesManagementUtils. It then stores the name, domains and company id in one DAO
		// update; nothing is written if the REST call throws.
		ZangConfCompanyData compData = getSpacesConfCompanyInfo(details);
		List<String> domains = SpacesManagementUtils
				.getZangConfCompanyDomains(compData);
		getZangConfigDAO().updateSpacesCompanyInfo(
				compData.getCompanyName(),domains,
				compData.getCompanyId());
	}

	/**
	 * Package-private REST wrapper, called in this class only by getCompanyLicensesInfoFromSpaces.
	 */
	SpacesCompanyLicenseData getCompanyLicenseInfo(ZangConfiguration details)
			throws CEException {
		return getSpacesRESTClientInstance().getCompanyLicenseInfo(details);
	}

	@Override
	public SpacesCompanyLicenseData getCompanyLicensesInfoFromSpaces(
			ZangConfiguration zangConfDetails) throws CEException {
		LOGGER
				.logBuilderFiner("Get company licenses info from spaces");
		SpacesCompanyLicenseData compLicenseData = null;

		// A null configuration is rejected with ERROR_CE_6000009. A null result from Spaces, or
		// one with no service types, is returned unchanged and nothing is saved.
		if (zangConfDetails != null) {
			compLicenseData = getCompanyLicenseInfo(zangConfDetails);

			if (compLicenseData != null
					&& CommonUtils.isCollectionNotNullOrEmpty(compLicenseData
							.getServiceTypes())) {
				// The processed service-type list replaces the original on the same object, so
				// both the saved row and the value returned to the caller carry the processed
				// list.
				compLicenseData
						.setServiceTypes(SpacesManagementUtils
								.getCompanyLicenseServiceTypes(compLicenseData));
				saveCompanyLicensesInfoInDB(
						zangConfDetails.getCompanyId(), compLicenseData);
			}
		} else {
			String message = "The spaces configuration is missing or not configured properly.";
			LOGGER.logBuilderError(message);
			throw new CEException(Error_CE.ERROR_CE_6000009, message
					+ " Please check it out.");
		}
		return compLicenseData;
	}

	@Override
	public SpacesConfLicenseInfo getCompanyLicenseInfoFromDB(String companyId)
			throws CEException {
		LOGGER
				.logBuilderFiner("Get company licenses info from database");
		SpacesConfLicenseInfo confLicenseInfo = null;

		// Only a null company id is rejected, with ERROR_CE_6000008. An id with no stored details
		// returns whatever the DAO gives back.
		if (companyId != null) {
			confLicenseInfo = getZangConfigDAO()
					.getCompanyLicenseDetails(companyId);
		} else {
			String message = "The spaces configuration is missing or not configured properly.";
			LOGGER.logBuilderError(message);
			throw new CEException(Error_CE.ERROR_CE_6000008, message
					+ " Please check it out.");
		}
		return confLicenseInfo;
	}

	public void saveCompanyLicensesInfoInDB(String companyId,
			SpacesCompanyLicenseData compLicenseData) throws CEException {
		LOGGER
				.logBuilderFiner("save the company license information in database");

		// Copies each service type's type, quantity, used count and expiration into the stored
		// form, then stamps the record with the current time in epoch milliseconds. If either
		// argument is null, the method returns without saving or throwing.
		List<SpacesConfLicenseServiceType> listLicenseServiceType = new ArrayList<SpacesConfLicenseServiceType>();
		if (companyId != null && compLicenseData != null) {
			for (SpacesCompanyLicenseServiceType servType : compLicenseData
					.getServiceTypes()) {
				SpacesConfLicenseServiceType licenseServType = new SpacesConfLicenseServiceType(
						servType.getServiceType(), servType.getQuantity(),
						servType.getUsed(), servType.getExpiration());

				listLicenseServiceType.add(licenseServType);
			}
			SpacesConfLicenseInfo licenseInfo = new SpacesConfLicenseInfo(
					companyId, compLicenseData.getLicenseProductTypeId(),
					compLicenseData.getLicenseProductType(),
					listLicenseServiceType, 
					System.currentTimeMillis());
			getZangConfigDAO().saveCompanyLicenseDetails(licenseInfo);
		}
	}

	@Override
	public ZangConfiguration getZangDetailsForCompany(String companyId)
			throws CEException {		
		return getZangConfigDAO().getZangDetails(companyId);
	}

	@Override
	public SpacesSyncUsersTransIdInfo syncUsersWithSpaces(
			ZangConfiguration zangConfDetails,
			SpacesSyncUsersReqPayload users) throws CEException {
		return getSpacesRESTClientInstance().syncUsers(zangConfDetails, users);
	}

	@Override
	public SpacesSyncUsersStatusByTransId getSyncUsersStatusByTransId(
			ZangConfiguration zangConfDetails, String transId)
			throws CEException {
		return getSpacesRESTClientInstance().getSyncUsersStatusByTransId(
				zangConfDetails, transId);
	}

	@Override
	public List<SpacesGetUserData> getAllUsersFromCompany(
			ZangConfiguration zangConfDetails) throws CEException, SpacesSyncStopException {
		// Only the user list inside the REST response is returned; the wrapper itself is dropped.
		return getSpacesRESTClientInstance().getAllUsersFromCompany(
				zangConfDetails).getUsersData();
	}

	@Override
	public SpacesGetUserData getUserInformationByUserId(String userId,
			ZangConfiguration zangConfDetails) throws CEException {
		return getSpacesRESTClientInstance().getUserInformation(userId,
				zangConfDetails);
	}

	@Override
	public SpacesGetUserData getSpacesUserInformationAndUpdateDB(
			String zangUserId, String companyId) throws CEException {
		SpacesGetUserData userData = null;
		// The stored configuration for the company supplies the connection details for the REST
		// call. Without it the call fails with ERROR_CE_6000008, and this message has no "Please
		// check it out." suffix.
		ZangConfiguration zangConfDetails = getZangConfigDAO().getZangDetails(
				companyId);

		if (zangConfDetails != null) {
			userData = getUserInformationByUserId(zangUserId, zangConfDetails);
			// The user's stored licenses are made to match the ones Spaces reports before the data
			// is returned. A failure there propagates, and the caller gets no user data.
			processLicenseUpdates(userData, companyId);
			LOGGER.logBuilderFinest(
							"Returning the user information for userId: ",
							zangUserId, " companyId : ", companyId,
							" user data :", userData);
		} else {
			String message = "The spaces configuration is missing or not configured properly.";
			LOGGER.logBuilderError(message);
			throw new CEException(Error_CE.ERROR_CE_6000008, message);
		}
		return userData;
	}

	@Override
	public List<SpacesPendingBatch> getAllPendingBatches() throws CEException {
		return getZangConfigDAO().getAllPendingBatches();
	}

	@Override
	public List<SpacesCompanyPendingBatch> getAllCompaniesPendingBatches()
			throws CEException {
		return getZangConfigDAO().getAllCompaniesPendingBatches();
	}

	@Override
	public List<SpacesStagingUsersInfo> getAllStagingUserInfoForBatch(
			long batchId) throws CEException {
		return getZangConfigDAO().getAllStagingUserInfoForBatch(batchId);
	}

	@Override
	public SpacesStagingUsersInfo getStagingUserInfoByBatchAndEmail(
			long batchId, String emailAddress) throws CEException {
		return getZangConfigDAO().getStagingUserInfoByBatchAndEmail(batchId,
				emailAddress);
	}

	@Override
	public void deleteStagingUserByBatchIdAndEmail(long batchId,
			String emailAddress) throws CEException {
		getZangConfigDAO().deleteStagingUserByBatchIdAndEmail(batchId,
				emailAddress);

	}

	@Override
	public void updateStagingUserStatus(List<SpacesStagingUsersInfo> stagingUserList,
			SpacesStagingUserStatus status, String statusMessage)
			throws CEException {
		getZangConfigDAO().updateStagingUserStatus(
				stagingUserList,status, statusMessage);

	}

	@Override
	public void insertPendingTransactionData(SpacesTransactionData transactionData)
					throws CEException {
		getZangConfigDAO().savePendingTransactionData(transactionData);
	}

	@Override
	public void deletePendingBatch(long batchId) throws CEException {
		getZangConfigDAO().deletePendingBatch(batchId);

	}

	@Override
	public List<SpacesTransactionData> getAllPendingTransactions()
			throws CEException {
		return getZangConfigDAO().getAllPendingTransactions();
	}

	@Override
	public void deletePendingTransaction(String transId)
			throws CEException {
		getZangConfigDAO().deletePendingTransaction(transId);
	}

	@Override
	public void deleteCompanyPendingBatch(String companyId, long batchId)
			throws CEException {
		getZangConfigDAO().deleteCompanyPendingBatch(companyId, batchId);

	}

	@Override
	public void updateUserLicenseDeallocatedStatus(
			List<SpacesUserDeallocateLicenseInfo> spacesUserDeallocateLicenseInfos,
			SpacesUserOperationStatus status) throws CEException {
		getZangConfigDAO().updateUserLicenseDeallocatedStatus(
				spacesUserDeallocateLicenseInfos, status);
	}

	@Override
	public boolean deallocateUserLicense(
			ZangConfiguration zangConfDetails,
			SpacesUserDeallocateLicenseInfo deallocateLicenseInfo)
			throws CEException {

		// The client is built directly here, and the boolean result comes straight from the REST
		// call.
		SpacesRESTClient spacesRESTClient = new SpacesRESTClient();
		return spacesRESTClient.deallocateUserLicense(zangConfDetails,
				deallocateLicenseInfo);
	}

	@Override
	public boolean deleteDeallocatedLicenseInfoFromDB(
			SpacesUserDeallocateLicenseInfo licenseInfo) throws CEException {
		// Delegates to the DAO's updateDeallocatedLicenseInfo and returns its boolean.
		// markDeallocateAsFailed uses it to clear each failed record.
		return getZangConfigDAO().updateDeallocatedLicenseInfo(licenseInfo);
	}

	@Override
	public List<SpacesUserDeallocateLicenseInfo> getAllPendingUserLiceseDeallcationInfo()
			throws CEException {
		return getZangConfigDAO().getAllPendingUserLiceseDeallcationInfo();
	}

	@Override
	public List<SpacesUserDeallocateLicenseInfo> getAllUserLicenseDeallocationInfo()
			throws CEException {
		return getZangConfigDAO().getAllUserLicenseDeallocationInfo();
	}

	@Override
	public void saveLicensedUser(SpacesUserInfo userInfo) throws CEException {
		getZangConfigDAO().saveLicensedUser(userInfo);
	}

	@Override
	public void saveUserLicenseInfo(String userId, String companyId,
			SpacesLicenseInfo licenseInfo) throws CEException {

		getZangConfigDAO().saveUserLicenseInfo(userId, companyId, licenseInfo);
	}

	@Override
	public List<SpacesDeleteUserData> getAllDeletedUsers()
			throws CEException {
		return getZangConfigDAO().getAllDeletedUsers();
	}

	@Override
	public List<SpacesDeleteUserData> getAllUsersFlaggedDeleted()
			throws CEException {
		return getZangConfigDAO().getAllUsersFlaggedDeleted();
	}

	@Override
	public List<SpacesUserInfo> getAllDeletedUsersForCompany(
			String companyId) throws CEException {
		return getZangConfigDAO().getAllDeletedUsersForCompany(companyId);
	}

	@Override
	public void updateDeletingUserStatus(List<SpacesUserInfo> users, long batchId,
			SpacesUserOperationStatus status) throws CEException {
		getZangConfigDAO().updateDeletingUserStatus(users, batchId,status);
	}

	@Override
	public void deleteLicensedUser(String zang_user_id, String companyId)
			throws CEException {
		getZangConfigDAO().deleteUserByUserID(zang_user_id, companyId);
	}

	@Override
	public SpacesUserInfo getLicensedUserInformation(String companyId,
			String zangUserId) throws CEException {
		return getZangConfigDAO().getLicensedUserInformation(companyId,
				zangUserId);
	}

	@Override
	public void updateLicensedUserStatus(String companyId, String userId,
			SpacesLicensedUserStatus status, String statusMessage)
			throws CEException {
		getZangConfigDAO().updateLicensedUserStatus(companyId, userId, status,
				statusMessage);
	}

	@Override
	public void updateSpacesLicensedUserAADSUpdatedLicense(String companyId,
			String userId, boolean aadsUpdatedLicense) throws CEException {
		getZangConfigDAO().updateSpacesLicensedUserAADSUpdatedLicense(companyId, userId,
				aadsUpdatedLicense);
	}

	@Override
	public void updateLicensedUserStatus(List<SpacesUserInfo> userList,
			SpacesLicensedUserStatus status, String statusMessage)
			throws CEException {
		getZangConfigDAO().updateLicensedUserStatus(userList, status,
				statusMessage);

	}

	@Override
	public List<SpacesUserLicenseUpdateInfo> getAllUsersWithUpdatedLicense()
			throws CEException {
		return getZangConfigDAO().getAllUsersWithUpdatedLicense();
	}

	@Override
	public void updateChangedLicenseDataStatus(
			List<SpacesUserLicenseUpdateInfo> updatedUsers,
			SpacesUserOperationStatus status) throws CEException {
		// Null entries in the list are skipped. Each remaining user is updated by its own DAO
		// call, keyed by company, user and old license id.
		for (SpacesUserLicenseUpdateInfo updatedUser : updatedUsers) {
			if (null != updatedUser) {
				getZangConfigDAO().updateChangedLicenseDataStatus(
						updatedUser.getCompanyId(), updatedUser.getUserId(),
						updatedUser.getOldLicenseId(), status);
			}
		}
	}

	@Override
	public SpacesAllocateLicenseResponse updateUserLicensesInSpaces(
			ZangConfiguration zangConfDetails, String companyId, String licenseId,
			String serviceType, List<SpacesAllocateLicenseUserPayload> users)
			throws CEException {
		
		LOGGER.logBuilderFinest(
				"Sending request to Spaces for updating license information for companyId : ",
				companyId, " for users : ", users, " with licenseId : ", licenseId,
				" and service type : ", serviceType);
		// Logs the request at finest level and forwards it to the REST client; the Spaces response
		// is returned unchanged.
		return getSpacesRESTClientInstance().updateUserLicenses(zangConfDetails, companyId, licenseId, serviceType, users);
	}

	@Override
	public void deleteChangedLicenseData(String companyId, String zangUserId,
			String licenseId) throws CEException {
		getZangConfigDAO().deleteChangedLicenseData(companyId, zangUserId, licenseId);
	}

	@Override
	public void markDeleteAsFailed(List<SpacesUserInfo> users, long batchId,
																 String statusMessage) throws CEException {

		// For each user, the DELETE_FAILED status and message are written first, and then the
		// user's row in the deleted-user data is removed. An exception stops the loop, so later
		// users keep their earlier state.
		for (SpacesUserInfo userInfo : users) {

			updateLicensedUserStatus(userInfo.getCompanyId(),
					userInfo.getZangUserId(),
					SpacesLicensedUserStatus.DELETE_FAILED, statusMessage);

			getZangConfigDAO().deleteUserFromDeletedUserData(
					userInfo.getZangUserId(),
					userInfo.getCompanyId());
		}

	}

	@Override
	public void markDeallocateAsFailed(List<SpacesUserDeallocateLicenseInfo> users,
			String statusMessage) throws CEException {
		// Here the deallocation record is removed before the DEALLOCATE_FAILED status is written.
		// If that removal throws, neither this user nor any later one gets the failure status.
		for (SpacesUserDeallocateLicenseInfo userInfo : users) {
			deleteDeallocatedLicenseInfoFromDB(userInfo);
			updateLicensedUserStatus(userInfo.getCompany_id(),
					userInfo.getUser_id(),
					SpacesLicensedUserStatus.DEALLOCATE_FAILED, statusMessage);
		}

	}

	@Override
	public void markUpdateAsFailed(List<SpacesUserLicenseUpdateInfo> users,
			String statusMessage) throws CEException {
		// The UPDATE_FAILED status is written before the changed-license row, keyed by the old
		// license id, is deleted. An exception stops the loop for the remaining users.
		for(SpacesUserLicenseUpdateInfo userInfo : users){
			updateLicensedUserStatus(userInfo.getCompanyId(),
					userInfo.getUserId(),
					SpacesLicensedUserStatus.UPDATE_FAILED, statusMessage);
			deleteChangedLicenseData(userInfo.getCompanyId(),
					userInfo.getUserId(),
					userInfo.getOldLicenseId());
		}		
	}

	@Override
	public List<SpacesLicensedUserInfo> getLDAPUpdatedLicensedUsersDetails(
			HashMap<String, String> updatedLDAPUsers) throws CEException {
		return getZangConfigDAO().getLicensedUsersDetails(updatedLDAPUsers);
	}

	@Override
	public List<SpacesLicenseInfo> getAllLicensesForUser(String userId)
			throws CEException {
	
		return getZangConfigDAO().getAllLicensesForUser(userId);
	}

	@Override
	public boolean isUserAlreadyExistLicensedUser(String companyId,
			String zangUserId) throws CEException {
		return getZangConfigDAO().isUserAlreadyExistLicensedUser(companyId,zangUserId);
	}

	@Override
	public void deleteUserLicenseInfo(String zangUserId, String companyId,
			String licenseId) throws CEException {
	
		getZangConfigDAO().deleteUserLicenseInfo(zangUserId,companyId,licenseId);
	}

	@Override
	public void deleteLDAPUpdatedUser(String userId) throws CEException {
		getZangConfigDAO().deleteLDAPUpdatedUser(userId);

	}

	/**
	 * Makes one user's stored licenses match the ones Spaces returned. Stored licenses whose
	 * allocated license id is not among the reported license product type ids are deleted, and
	 * every reported license is saved. Example: stored A and B, Spaces reports B and C; C and B
	 * are saved and A is deleted. When Spaces reports no licenses, every stored license is
	 * deleted.
	 */
	private void processLicenseUpdates(SpacesGetUserData user, String companyId) throws CEException {
		try{
			LOGGER.logBuilderFinest("Processing license information for Spaces user : ", user.getUserId(),
					" companyId : ", companyId );
			
			List<SpacesLicenseInfo> existingUserLicenses = getZangConfigDAO().getAllLicensesForUser(user.getUserId());
			List<SpacesGetUserLicense> userLicensesInSpaces = user.getLicenses();
			List<SpacesLicenseInfo> toBeDeletedLicenses = null;
			
			// Stored and reported licenses are matched by comparing getAllocatedLicenseId with
			// getLicenseProductTypeId, so the two must hold the same kind of id.
			if(CommonUtils.isCollectionNotNullOrEmpty(userLicensesInSpaces)){
				//If user has > 0 licenses in company
				Set<String> spacesUserLicenseIds = userLicensesInSpaces.stream()
						.map(l -> l.getLicenseProductTypeId())
						.collect(Collectors.toSet());
				
				//The license table is updated based on the latest information obtained by user info.
				toBeDeletedLicenses = existingUserLicenses.stream()
						.filter(l -> !spacesUserLicenseIds.contains(l.getAllocatedLicenseId()))
						.collect(Collectors.toList());
				
				// Each reported license is saved with this method's company id and its trial flag,
				// whether or not it was stored before.
				for(SpacesGetUserLicense license : userLicensesInSpaces){
					SpacesLicenseInfo licenseInfo = new SpacesLicenseInfo(
							license.getLicenseProductTypeId(),
							license.getLicenseProductType(),
							license.getLicenseServiceType(),
							license.getLicenseExpiration(),
							companyId,
							license.isTrial());
					
					getZangConfigDAO().saveUserLicenseInfo(user.getUserId(), companyId, licenseInfo);	
				}
			} else {
				// With no licenses reported, every stored license of the user is queued for
				// deletion.
				toBeDeletedLicenses = existingUserLicenses;
			}	
			
			// Deletion runs after the saves, with one DAO call per license.
			if(CommonUtils.isCollectionNotNullOrEmpty(toBeDeletedLicenses)){
				for(SpacesLicenseInfo licenseInfo : toBeDeletedLicenses){
					getZangConfigDAO().deleteUserLicenseInfo(user.getUserId(), 
							companyId,
							licenseInfo.getAllocatedLicenseId());
				}
			}	
		} catch (CEException e) {
			// A CEException is logged with the user and company and then rethrown unchanged. Other
			// exception types pass through without this log entry.
			LOGGER.logException(e, 
					"Failure encountered while updating license information for the spaces user : ",
					user.getUserId(), " companyId : ", companyId);
			throw e;
		}
		
	}
	
	@Override
	public Map<String, String> getSpacesLanguagesfromDB() throws CEException {
		
		// The flag selects languages when true and time zones when false, as
		// getSpacesTimeZonesfromDB shows.
		return getZangConfigDAO().getLanguageORTimeZone(true);
	}

	@Override
	public Map<String, String> getSpacesTimeZonesfromDB() throws CEException {
		return getZangConfigDAO().getLanguageORTimeZone(false);
	}

	@Override
	public Map<String, String> getConfiguredCompanies() throws CEException {
	
		return getZangConfigDAO().getAllCompanies();
	}

	
	@Override
	public SpacesAutoAssignPageInfo getSpacesAutoAssignPageInfo(String companyId)
			throws CEException {
		
		return getSpacesAutoAssignGroupDAO().getAutoAssignPageInfo(companyId);
	}

	@Override
	public void updateAutoAssignPageDelete(String companyId, boolean isDelGrpUsersRem)
			throws CEException {
		getSpacesAutoAssignGroupDAO().updateAutoAssignPageDeleteField(companyId, isDelGrpUsersRem);
		
	}

	@Override
	public List<SpacesAutoAssignLDAPGrpLicenseInfo> getAutoAssignLdapGroupsLicense(
			String companyId) throws CEException {
		return getSpacesAutoAssignGroupDAO().getAutoAssignLdapGroupsLicense(companyId);
	}

	@Override
	public Map<String, String> getAutoAssignUserGroupMap(String companyId) throws CEException{		
		return getSpacesAutoAssignGroupDAO().getAutoAssignUserGroupMap(companyId);
	}

	@Override
	public void insertLDAPGrpSpacesCfgDet(
			SpacesAutoAssignLDAPGrpCfgDet ldapGrpDet) throws CEException {
		
		getSpacesAutoAssignGroupDAO().insertLDAPGrpSpacesCfgDet(ldapGrpDet);
	}

	@Override
	public void updateLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet ldapGrpDet)
			throws CEException {
		getSpacesAutoAssignGroupDAO().updateLDAPGrpSpacesCfgDet(ldapGrpDet);
		
	}

	@Override
	public void unregisterLDAPGrpSpacesCfgDet(
			SpacesAutoAssignLDAPGrpCfgDet ldapGrpDet) throws CEException {
		getSpacesAutoAssignGroupDAO().unregisterLDAPGrpSpacesCfgDet(ldapGrpDet);
		
	}

	@Override
	public void deleteLDAPGrpAndLicenseDet(String companyId, String ldapGrpDN, String ldapServerId)
			throws CEException {
		getSpacesAutoAssignGroupDAO().deleteLDAPGrpAndLicenseDet(companyId, ldapGrpDN, ldapServerId);
		
	}

	@Override
	public void insertLDAPGrpSpacesCfgLicenseDet(String ldapGrpDN, String ldapServerId, 
			String companyId, SpacesAutoAssignLicenseInfo ldapGrpLicenseInfo)
			throws CEException {
		
		getSpacesAutoAssignGroupDAO().insertLDAPGrpSpacesCfgLicenseDet(ldapGrpDN, ldapServerId, companyId, ldapGrpLicenseInfo);
		
	}

	/**
	 * Delete the given ldap group user.
	 */
	@Override
	public void deleteLdapGroupUser(String companyId, String groupDN,
			String email, String serverId) throws CEException {
		try {
			getSpacesAutoAssignGroupDAO().deleteUser(companyId, groupDN, email,
					serverId);
		} catch (CommonDataStoreException e) {
			// A datastore failure is logged and rethrown as a CEException with Error_CE_9001,
			// carrying the original message.
			LOGGER.logBuilderError("Exception while deleting ldap group user",
					e);
			throw new CEException(Error_CE.Error_CE_9001, e.getMessage());
		}
	}

	@Override
	public int getUserSyncAuditInterval() throws CEException {
		try {
			// The interval comes from the auto-assign group DAO. setSpacesAuditSettings reads and
			// writes its interval through the Zang config DAO instead.
			return getSpacesAutoAssignGroupDAO().getUserSyncAuditInterval();
		} catch (CommonDataStoreException e) {
			LOGGER.logBuilderError("Getting exception while User synch Audit interval");
			throw new CEException(Error_CE.Error_CE_9001, e.getMessage());
		}
	}

	@Override
	public void deleteLDAPGrpSpacesCfgLicenseDet(String ldapGrpDN, String ldapServerId,
			String companyId, String prodTypeId, String prodType)
			throws CEException {
		
		getSpacesAutoAssignGroupDAO().deleteLDAPGrpSpacesCfgLicenseDet(ldapGrpDN, ldapServerId, companyId, prodTypeId, prodType);
		
	}

	@Override
	public void saveAutoAssignPageInfoDelete(String companyId,
			boolean isDelGrpUsersRem) throws CEException {
		getSpacesAutoAssignGroupDAO().saveAutoAssignPageInfoDelete(companyId, isDelGrpUsersRem);
		
	}
	
	@Override
	public void updateAutoAssignPageStatus(String companyId, String status, String statusMessage) throws CEException {
		getSpacesAutoAssignGroupDAO().updateAutoAssignPageStatus(companyId, status, statusMessage);
		
	}

	@Override
	public String getLDAPServerTypeWithProvenance(String serverId) {
		LOGGER.logBuilderFine(
				"Getting LDAP server name for severId: ", serverId);
		// Looks the server up by id through the directory provider's infrastructure provider.
		ServerConfigParams serverParams = SpacesCfgServiceContext
				.getDirectoryProvider().getInfraProvider()
				.getServerConfigurationWithKey(serverId);
		String result="Alert - Could not find LDAP server. Please check the LDAP server Configuration";
		if(serverParams!=null){
			// A found server yields its type followed by its provenance; for example, type T with
			// provenance 2 gives "T(PP-2)". An unknown id yields the alert text rather than null
			// or an exception.
			result= serverParams.getServerType()+"(PP-"+serverParams.getProvenance()+")";
		}
		return result;
	}

	@Override
	public boolean checkIfGroupIsRegistered(String companyId, String groupDn) throws CEException {
		
		return getSpacesAutoAssignGroupDAO().checkIfGroupIsRegistered(companyId, groupDn);
	}

	@Override
	public boolean isLDAPSyncInProgress() throws CEException {
		ConfigurationStore configStore;
        configStore = StoresHolder.getConfigurationStore();
        
        try {
			// The stored status is compared with IN_PROGRESS, ignoring case.
			return configStore.getUserLastSyncStatus().equalsIgnoreCase(UserSyncStatus.IN_PROGRESS.name());
		} catch (CommonDataStoreException e) {
			// On a datastore error the exception is logged and the method falls through to return
			// true, so an unknown state is reported as a sync in progress.
			LOGGER.logException(e, "Exception while retrieving LDAP UserLastSyncStatus");
		}
        return true;//return true in case of exception will cover all cases.
	}

	@Override
	public boolean isSpacesSyncInProgress() throws CEException {

		try {
			// Follows the same rule as isLDAPSyncInProgress but reads the Spaces status from the
			// Zang config DAO. A datastore error also yields true.
			return getZangConfigDAO()
				          .getUserLastSyncStatus()
				          .equalsIgnoreCase(SpacesSyncStatus.IN_PROGRESS.name());
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception while retrieving Spaces UserLastSyncStatus");
		}
		return true;
	}

	@Override
	public boolean areAssignLicenseRecordsInProgress() throws CEException {
		// Returns true at the first pending batch that holds a staging user whose status, ignoring
		// case, is TO_BE_PROCESSED, STARTED or IN_PROGRESS; later batches are not read. With no
		// pending batches, or none holding such a user, the result is false.
		List<SpacesPendingBatch> pendingBatches = getAllPendingBatches();
			for(SpacesPendingBatch batch : pendingBatches){
				List<SpacesStagingUsersInfo> usersInBatch = getAllStagingUserInfoForBatch(batch.getBatchId());
				List<SpacesStagingUsersInfo> filteredList = usersInBatch.stream()
						.filter(u -> u.getStatus().equalsIgnoreCase("TO_BE_PROCESSED") ||
									u.getStatus().equalsIgnoreCase("STARTED") ||
									u.getStatus().equalsIgnoreCase("IN_PROGRESS"))
						.collect(Collectors.toList());
				
				if(filteredList.size()>0){
					return true;
				}
			}
		return false;
	}

	@Override
	public boolean areViewManageRecordsInProgress() throws CEException {
		// Checks three queues in turn: deletions, license updates and pending deallocations. It
		// returns true as soon as one holds a record in TO_BE_PROCESSED, STARTED or IN_PROGRESS,
		// and a later queue is read only when all earlier ones have none. Statuses here are enum
		// values compared with equals, not strings.
		List<SpacesDeleteUserData> pendingDeleteUsers = getAllDeletedUsers();
		List<SpacesDeleteUserData> filteredDeletedList = pendingDeleteUsers.stream()
				.filter(u ->	u.getStatus().equals(SpacesUserOperationStatus.TO_BE_PROCESSED) ||
								u.getStatus().equals(SpacesUserOperationStatus.STARTED) ||
								u.getStatus().equals(SpacesUserOperationStatus.IN_PROGRESS))
				.collect(Collectors.toList());
		
		if(filteredDeletedList.size()>0){
			return true;
		} else {
			List<SpacesUserLicenseUpdateInfo> updatedUsers = getAllUsersWithUpdatedLicense();
			List<SpacesUserLicenseUpdateInfo> filteredUpdatedList = updatedUsers.stream()
					.filter(u ->	u.getStatus().equals(SpacesUserOperationStatus.TO_BE_PROCESSED) ||
									u.getStatus().equals(SpacesUserOperationStatus.STARTED) ||
									u.getStatus().equals(SpacesUserOperationStatus.IN_PROGRESS))
					.collect(Collectors.toList());
			if(filteredUpdatedList.size()>0){
				return true;
			} else {
				List<SpacesUserDeallocateLicenseInfo> pendingBatches = getAllPendingUserLiceseDeallcationInfo();
				List<SpacesUserDeallocateLicenseInfo> filteredDeallocatedList = pendingBatches.stream()
						.filter(u -> 	u.getStatus().equals(SpacesUserOperationStatus.TO_BE_PROCESSED) ||
								u.getStatus().equals(SpacesUserOperationStatus.STARTED) ||
								u.getStatus().equals(SpacesUserOperationStatus.IN_PROGRESS))
						.collect(Collectors.toList());
				if(filteredDeallocatedList.size()>0){
					return true;
				}
			}	
		}
		return false;
	}
    
    @Override
    public SpacesUsersAuraSettingsResDTO processSpacesAuraSettingRequest( String source, String lastUserId, UUID lastUpdatedTimeUUID) throws CEException{
 
    	// The company id is read before any checks. It decides whether Spaces counts as
    	// configured, for both initial and subsequent requests.
    	String companyId = getZangConfigDAO().getFirstCompanyID();
    	
        LOGGER.finest("Process spaces user aura settings request");
        // The page-size property is checked on each request, so a bad value fails every request
        // with ERROR_CE_6000033 before any other work.
        if (AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE <= 0) {
        	LOGGER.logBuilderError("Invalid response maximum users per page property value. <=0 is not allowed. AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE: ", AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE);
            throw new CEException(Error_CE.ERROR_CE_6000033, "Invalid response maximum users per page property value. <=0 is not allowed, please enter > 0.");
        } 
       
        // Neither last_user_id nor last_updated_time_uuid exists, then it is an initial request.
        if ((CommonUtils.isStringNullOrEmpty(lastUserId) && null == lastUpdatedTimeUUID)) {
        	// An initial request is one with neither lastUserId nor lastUpdatedTimeUUID. It needs
        	// a configured company, else it fails with ERROR_CE_6000034.
        	if (CommonUtils.isStringNullOrEmpty(companyId)) {
                LOGGER.logBuilderError(
                		"Spaces is not configured, please check with admin. spaces company id: ", companyId);
                throw new CEException(Error_CE.ERROR_CE_6000034,
                        "Since Spaces is not configured, the request cannot be processed, please check with admin.");
            }
           
            // Retrieve the Spaces Aura Settings Sources
            List<SpacesAuraSettingsSource> sourcesList = getSpacesAuraSettingsSources();
            // Update the Spaces Aura settings source with source name, company id, last updated time UUID and current timestamp.
            getSpacesAuraSettingsDAO().updateSpacesAuraSettingsSources(source,companyId,lastUpdatedTimeUUID, System.currentTimeMillis());
            // If no sources exists, consider it as source invoked first time and invoke spaces aura settings sync audit.
            if (CommonUtils.isCollectionNullOrEmpty(sourcesList)) {
            	 // The sources list was read before this source was recorded, so it is empty only
            	 // when no source had been registered. The forced check inside
            	 // invokeAuraSettingsAuditWithCond throws ERROR_CE_6000035 unless the re-read
            	 // audit status is already SUCCESSFUL, which ends the request before any page is
            	 // built.
            	 LOGGER.finest("Invoke spaces Aura setting sync audit"); 
            	invokeAuraSettingsAuditWithCond(true);
            }
            // Check for audit status and handle the scenario based on audit status. 
            auditExecutionError(false);
            // Audit completed successfully, Retrieve final list of users and settings
           LOGGER.finest("Initial request, get response and send");
           // Reached only when the audit status is SUCCESSFUL. The page is built first and the
           // source's last sent response UUID is updated afterwards, so a failure while building
           // leaves that UUID unchanged.
           SpacesUsersAuraSettingsResDTO userAuraSettRes = getSpacesUsersAuraSettingsAsPerReq(source, companyId, lastUserId,lastUpdatedTimeUUID);
           
           // Update the last sent response uuid of the source after the response is built
           updateSpacesASSourceLastSentUUID(source, companyId);
           return userAuraSettRes;
        } 
        
        // For a subsequent request, a missing company means the configuration was removed, which
        // is reported as ERROR_CE_6000038.
        if (CommonUtils.isStringNullOrEmpty(companyId)) {
            LOGGER.logBuilderError("The Spaces configuration has been deleted. spaces companyId:", companyId, 
            		",lastUserId:",lastUserId,",lastUpdatedTimeUUID:",lastUpdatedTimeUUID);
            throw new CEException(Error_CE.ERROR_CE_6000038,
                    "Looks like, the Spaces configuration has been deleted in the system. Please delete all your existing data, configure the spaces in the system, run the force spaces sync in that system and after that try with initial request.");
        }
        
        // it is a subsequent request
        SpacesAuraSettingsSource auraSettSour = getSpacesAuraSettingsSourceByID(source,companyId);
        // The source must have been recorded by an earlier initial request for this company, else
        // the request fails with ERROR_CE_6000040.
        if (auraSettSour == null) {
           LOGGER.logBuilderError("Could not find the given source(", source, 
        		   ") in the system to get the updated information for lastUserId:", lastUserId,
        		   ",lastUpdatedTimeUUID:", lastUpdatedTimeUUID);
           throw new CEException(Error_CE.ERROR_CE_6000040,
                   "Could not find the given source in the system to get the updated information. Please try the initial request with this source, we can provide the service.");
        }
        
        // Validate the given source data which is created before modification of the Spaces configuration.
         ZangConfiguration spacesConf = getZangConfigDAO().getZangDetails(companyId);
         // A configuration created after the source was registered makes the source's data stale,
         // and the request fails with ERROR_CE_6000039. A configuration created timestamp of 0
         // skips this check.
         if (spacesConf.getCreatedTimeStamp() != 0 && spacesConf.getCreatedTimeStamp()> auraSettSour.getCreatedTimestamp()) {
       	  LOGGER.logBuilderError("The Spaces configuration has been changed. Source:", 
       			 source,",companyId:", companyId,",source created timestamp:",
          		   auraSettSour.getCreatedTimestamp());
       	  throw new CEException(Error_CE.ERROR_CE_6000039,
                  "Looks like, the Spaces configuration has been changed in the system. Please delete all your existing data and read complete fresh data by invoking initial request.");
         }
        
        // A source that has never been sent a response has no UUID and skips the age check.
        if (auraSettSour.getLastSentResponseUUID() != null) {
        	UUID lastSentResUUID = auraSettSour.getLastSentResponseUUID();
        	// The time inside the UUID plus the threshold in days is compared with now. With the
        	// default of 15, a last response sent 16 days ago fails with ERROR_CE_6000041, while
        	// one sent 14 days ago passes.
        	if (isCurrTSExceededGivenTSWithLimit(lastSentResUUID, SUBSEQUENT_REQUEST_THRESHOLD_LIMIT)) {
	       		LOGGER.logBuilderError("Subsequent audit request delay. You might get lot of updated data. Please try with initial request and read complete data. last_sent_response_uuid ", lastSentResUUID, " > ", SUBSEQUENT_REQUEST_THRESHOLD_LIMIT);
	            throw new CEException(Error_CE.ERROR_CE_6000041,
	                           "Looks like, you are sending subsequent audit request after long time. Please delete all your existing data and read complete fresh data by invoking initial request.");
        	}
        }
        // Check for audit status and handle the scenario based on audit status. 
        auditExecutionError(false);
        
        LOGGER.finest("Get response based on last_user_id and last_updated_time_uuid");
    	// Page content depends on which of lastUserId and lastUpdatedTimeUUID is set, as decided
    	// in getSpacesUsersAuraSettingsAsPerReq.
    	SpacesUsersAuraSettingsResDTO userAuraSettRes = getSpacesUsersAuraSettingsAsPerReq(source, companyId, lastUserId,lastUpdatedTimeUUID);
        // Update the last sent response uuid of the source after the response is built
    	updateSpacesASSourceLastSentUUID(source, companyId);
        return userAuraSettRes;
    }
    
    /**
     * Starts a new audit when the stored status is empty, FAILED or SUCCESSFUL, and leaves any
     * other status, such as one still running, alone so that a second audit is not started. It
     * then re-checks the status through auditExecutionError, passing forceAudit on.
     */
    @Override
    public void invokeAuraSettingsAuditWithCond(boolean forceAudit) throws CEException{
    	//Return Spaces Aura Settings audit status 
        String userAuraSettingAuditStatus = getSyncTimeDAO().findSyncStatusByType("SpacesAuraSettingsSync");
        // If no audit executed in past, or the last audit failed or completed, execute the audit to get latest data.
        if (userAuraSettingAuditStatus.isEmpty() ||
           userAuraSettingAuditStatus.equals(SpacesSyncStatus.FAILED.name()) ||
           userAuraSettingAuditStatus.equals(SpacesSyncStatus.SUCCESSFUL.name())) {
        	LOGGER.finest("Invoke spaces Aura setting sync audit"); 
        	invokeAuraSettingSyncAudit();
        } 
        // The status is re-read after a new audit is posted, so the outcome depends on what the
        // audit has recorded by then; anything other than SUCCESSFUL throws.
        auditExecutionError(forceAudit);
    }

	public void auditExecutionError(boolean forceAudit) throws CEException {
		// Reads the audit status fresh and returns normally only when it is SUCCESSFUL. FAILED
		// throws ERROR_CE_6000037 in either mode. Any other value, including an empty one, throws
		// ERROR_CE_6000035 when forceAudit is true and ERROR_CE_6000036 when it is false.
		String userAuraSettingAuditStatus = getSyncTimeDAO().findSyncStatusByType("SpacesAuraSettingsSync");	
		// If audit failed to get latest users aura settings, throw user aura settings audit failed exception
        if (userAuraSettingAuditStatus.equals(SpacesSyncStatus.FAILED.name())) {
        	LOGGER.logBuilderError("The Spaces users aura settings audit failed. Audit running status:", 
        			                 userAuraSettingAuditStatus);
        	throw new CEException(Error_CE.ERROR_CE_6000037, "The Spaces user's aura settings audit failed. Please retry after Retry-After header value or check with admin.");
        }
        // Send retry after in case of audit in progress to get the latest spaces users with aura settings.   
        if (!userAuraSettingAuditStatus.equals(SpacesSyncStatus.SUCCESSFUL.name())) { 
        	if (forceAudit) {
        		LOGGER.logBuilderError("Started the audit to get latest spaces user's aura settings and it is not yet complete. Audit running status:", 
                        userAuraSettingAuditStatus);
                throw new CEException(Error_CE.ERROR_CE_6000035, "Started the audit to get latest spaces user's aura settings and it is not yet complete. Please retry after Retry-After header value.");
        	}
        	LOGGER.logBuilderError("The Spaces user's aura settings audit is in progress. Audit running status:", 
        			                 userAuraSettingAuditStatus);
            throw new CEException(Error_CE.ERROR_CE_6000036, "The Spaces user's aura settings audit is in progress. Please retry after Retry-After header value.");
        }
	}
    
    /*
     * Builds one response page for an initial or subsequent request. One record beyond the
     * page size is read to detect whether a next page exists.
     */
    
    SpacesUsersAuraSettingsResDTO getSpacesUsersAuraSettingsAsPerReq(String source, String companyId, String lastUserId,UUID lastUpdatedTimeUUID) throws CEException {
    	// Timestamp based on timestamp from this request.
    	UUID reqBasedTimestamp = UUIDs.timeBased();
    	// Java's && binds tighter than ||, so the main table is read when both cursors are empty,
    	// or whenever lastUserId is set even if a UUID is also given. The update table is read
    	// only when lastUserId is empty and a UUID is given. The timestamp generated above goes
    	// into every response built here.
    	if (CommonUtils.isStringNullOrEmpty(lastUserId) && lastUpdatedTimeUUID == null || !CommonUtils.isStringNullOrEmpty(lastUserId)) {
             List<SpacesUserAuraSettings> userAuraSettingsList = new ArrayList<SpacesUserAuraSettings>();
             //last_user_id exists then it reads data based on company and last_user_id and limit 
             if(!CommonUtils.isStringNullOrEmpty(lastUserId)) {
            	 // Reads rows following lastUserId in the main table, up to page size plus one.
            	 userAuraSettingsList = getSpacesUsersAuraSettingsByCompanyAndUserID(companyId,lastUserId, (AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE+FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK));
            	 LOGGER.logBuilderFinest("User aura settings list by company id and last user id size:", userAuraSettingsList.size());
             } else {
            	// Read initial request Spaces Aura Settings records from spaces aura settings main table based on company.
                 userAuraSettingsList = getSpacesUsersAuraSettingsByCompanyID(companyId,(AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE+FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK));
                 LOGGER.logBuilderFinest("User aura settings list by company id size:", userAuraSettingsList.size());
             }
             /* 
               If Users Aura Settings list size is greater than response max users per page, it is next page, remove extra record( that extra records used as next page identifier)
               and construct next URL based on last_user_id and send response with next page as true
               else return all records without removal of extra record
             */
             if (userAuraSettingsList.size() > AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE) {
           	     // Example with page size 500: 501 rows come back and the row at index 500 is
           	     // removed. The next URL then carries the user id of the row now at index 499, the
           	     // last one returned. Exactly 500 rows skip this branch and give next_page false.
           	     userAuraSettingsList.remove(userAuraSettingsList.size()-FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK);
            	 // The URL has the form base path, source, then ?last_user_id= followed by that
            	 // user id.
            	 String nextURL = new StringBuilder().append(NEXT_URL_BASE_PATH)
			   		                  .append(source)
			   		                  .append("?")
			   		                  .append("last_user_id")
			   		                  .append("=")
			   		                  .append(userAuraSettingsList.get(userAuraSettingsList.size()-FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK).getSpacesUserID()).toString();
                 LOGGER.logBuilderFinest("User aura settings list greater than AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE:", userAuraSettingsList.size(),">",
                		 AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE,	" nextURL=", nextURL," and next_page=true");
                 return convertSpacesUserAuraSettingsToResDTO(userAuraSettingsList, true, nextURL, reqBasedTimestamp);
             }
             // User aura settings last page, no extra removed as it is not required
             return convertSpacesUserAuraSettingsToResDTO(userAuraSettingsList, false, null, reqBasedTimestamp);
         } else { 
        	 // Read records from spaces aura settings update table based on company and lastUpdatedTimeUUID and limit
        	 List<SpacesUpdatedUserAuraSettings> userAuraSettingsUpdateList = getSpacesAuraSettingsUpdateByCompanyIdAndUpdatedTimeUUID(companyId,lastUpdatedTimeUUID, (AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE+FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK));
        	 LOGGER.logBuilderFinest("User aura settings update list by lastUpdatedTimeUUID:", lastUpdatedTimeUUID," and user aura settings update list size", userAuraSettingsUpdateList.size());
        	 // An empty update list gives an empty page with next_page false and no next URL.
        	 if (CommonUtils.isCollectionNullOrEmpty(userAuraSettingsUpdateList)) {
        		 LOGGER.finest("User aura settings update list is empty");
            	 return convertSpacesUserAuraSettingsUpdateToResDTO(userAuraSettingsUpdateList, false, null, reqBasedTimestamp);
        	 }
        	 /* 
             If Aura Settings Update list size is greater than response max users per page, it is next page, remove extra data record(record that used as next page identifier)
             and construct next URL based on last_updated_time_uuid and send response with next page as true
             else return all records without removal of extra record
            */
        	 if (userAuraSettingsUpdateList.size() > AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE) {
        		 // Trims the extra row the same way as the main-table branch, but the next URL
        		 // carries last_updated_time_uuid of the last kept row. The caller sends that
        		 // value back to continue from there.
        		 userAuraSettingsUpdateList.remove(userAuraSettingsUpdateList.size()-FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK);
	             String nextURL = new StringBuilder().append(NEXT_URL_BASE_PATH)
	                                  .append(source)
	                                  .append("?")
	                                  .append("last_updated_time_uuid")
			   		                  .append("=")
			   		                  .append(userAuraSettingsUpdateList.get(userAuraSettingsUpdateList.size()-FOR_AURASETTINGS_RESPONSE_NEXT_PAGE_CHK).getUpdatedTimeUUID()).toString();
	                LOGGER.logBuilderFinest("User aura settings update list by lastUpdatedTimeUUID size:", userAuraSettingsUpdateList.size(),">",AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE," nextURL=", nextURL, " next_page=true");
	                return convertSpacesUserAuraSettingsUpdateToResDTO(userAuraSettingsUpdateList, true, nextURL, reqBasedTimestamp);
             }
        	 LOGGER.logBuilderFinest("User aura settings update list by lastUpdatedTimeUUID size:", userAuraSettingsUpdateList.size(),"<",AURASETTINGS_RESPONSE_MAX_USERS_PER_PAGE," next_page=false");
             return convertSpacesUserAuraSettingsUpdateToResDTO(userAuraSettingsUpdateList, false, null, reqBasedTimestamp);
         }
    }
    
    /*
     * Invoke spaces aura settings sync audit
     *
     */

    public SpacesAuraSettingsSyncResponse invokeAuraSettingSyncAudit() throws CEException {
        // Finds the server holding the "CAS singleton services" token in the cluster store and
        // posts an empty body to its audit path over the cluster service scheme and port. The post
        // authenticates with the local FQDN, the current auth token and the configuration store's
        // hostname verifier. That server's response is returned, and store or communication errors
        // are logged and wrapped in a CEException.
        SpacesAuraSettingsSyncResponse response = null;
        try {
            ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
            ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
            String serverId = clusterStore.getSingletonToken("CAS singleton services");
            ClusterServer clusterServer = clusterStore.getClusterServer(serverId);

            final String requestURL = ClusterServiceClient.CLUSTER_SERVICE_SCHEME + "://" +
                clusterServer.getServerFqdn() + ":" + ClusterServiceClient.CLUSTER_SERVICE_PORT
                + SPACES_AURA_USER_SETTINGS_SYNC_PATH_FRAGMENT;

            ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
            		AuthenticationTokenHolder.getAuthToken(), configStore.getHostnameVerifier(), true);

            ServerCommunicationPoster<Object, SpacesAuraSettingsSyncResponse> poster = factory.getPoster(requestURL, Object.class, SpacesAuraSettingsSyncResponse.class);
            response = poster.post(null);
        } catch (CommonDataStoreException|ServerCommunicationException e) {
            LOGGER.logException(e, "Exception while running force Spaces Aura Settings sync", e);
            throw new CEException("Exception while running force Spaces Aura Settings sync", e);
        }

        return response;
    }
    
    @SuppressWarnings("unused")
	private void processSyncStatus(SpacesSyncStatus status) throws CEException {
		
        try {
            SyncTime t = new SyncTime();
            t.setLastSyncStatus(status.toString());
            t.setLastSyncTime(System.currentTimeMillis());
            t.setSyncType("SpacesAuraSettingsSync");
            getSyncTimeDAO().save(t);
        
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error while setting spaces last sync status ", e);
            throw new CEException("Error while setting spaces last sync status", e);
        }
    }

    /**
     * Maps each main-table record to a DTO with company id, user id, email and current settings,
     * keeping list order. It then wraps the DTOs with the paging values and the request timestamp.
     */
    private SpacesUsersAuraSettingsResDTO convertSpacesUserAuraSettingsToResDTO(List<SpacesUserAuraSettings> userAuraSettingsList, boolean nextPage, String nextURL,UUID timestamp) {
        List<SpacesUserAuraSettingsDTO> userAuraSettingsListDTO = new ArrayList<SpacesUserAuraSettingsDTO>();
        for (SpacesUserAuraSettings userAuraSettings : userAuraSettingsList) {
        	  SpacesUserAuraSettingsDTO userAuraSettingsDTO =   new SpacesUserAuraSettingsDTO(userAuraSettings.getCompanyID(),userAuraSettings.getSpacesUserID(),userAuraSettings.getEmailAddress(),userAuraSettings.getSettings());
              userAuraSettingsListDTO.add(userAuraSettingsDTO);
        }
        return new SpacesUsersAuraSettingsResDTO(nextPage, nextURL,timestamp, userAuraSettingsListDTO);
    }
    
    /**
     * Update-table records also carry their previous settings and a status, such as the DELETED
     * entries written by deleteSpacesUserAuraSettings.
     */
    SpacesUsersAuraSettingsResDTO convertSpacesUserAuraSettingsUpdateToResDTO(List<SpacesUpdatedUserAuraSettings> updateUserASList, boolean nextPage, String nextURL, UUID timestamp) {
        List<SpacesUserAuraSettingsDTO> updateUserASListDTO = new ArrayList<SpacesUserAuraSettingsDTO>();
        for (SpacesUpdatedUserAuraSettings updateUserAS : updateUserASList) {
            SpacesUserAuraSettingsDTO updateUserASDTO = new SpacesUserAuraSettingsDTO(updateUserAS.getCompanyID(), updateUserAS.getSpacesUserID(),updateUserAS.getEmailAddress(), updateUserAS.getSettingsOld(), updateUserAS.getSettings(),updateUserAS.getStatus());
            updateUserASListDTO.add(updateUserASDTO);
        }
        return new SpacesUsersAuraSettingsResDTO(nextPage, nextURL,timestamp, updateUserASListDTO);
    }


    @Override
    public List<SpacesAuraSettingsSource> getSpacesAuraSettingsSources() throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesAuraSettingsSources();
    }
    
    /*
     * Remove old update data based on configured days and company.
     */

    @Override
    public void removeOldUpdateData() throws CEException {
    	// Retention is the sum of the two day limits, 17 with the defaults. For every configured
    	// company, each update row's UUID time is checked: a row written 20 days ago is deleted,
    	// while one written 10 days ago is kept. Rows are deleted with one DAO call each.
    	Long tableDataRetention = CONFIGURABLE_DAYS + SUBSEQUENT_REQUEST_THRESHOLD_LIMIT;
       	// Retrieve list of configured companies in system
        Map<String, String> companies = getZangConfigDAO().getAllCompanies();
        for (String companyID : companies.keySet()) {
           // Read all UUIDs present in update table.
        	List<UUID> uuidUpdateList = getSpacesAuraSettingsDAO().getUpdateTableUuids(companyID);
        	for (UUID updateUuid : uuidUpdateList) {
	              // A table row identified by UUID can be removed from update table when its timestamp succeeds the (configurable days + subsequent request threshold limit)
        		  if (isCurrTSExceededGivenTSWithLimit(updateUuid, tableDataRetention)) { 
        			 LOGGER.logBuilderFinest("removing Old Data for  ",companyID, " with uuid timestamp : ",getTimeFromUUID(updateUuid));
        			 getSpacesAuraSettingsDAO().deleteUpdateTableByUuid(companyID, updateUuid);
        		  } 
        	}
        }
    }

    @Override
    public List<SpacesUpdatedUserAuraSettings> getSpacesUsersAuraSettingsUpdatesByCompanyID(String companyID, int limit) throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesUsersAuraSettingsUpdatesByCompanyID(companyID, limit);
    }
    
    @Override
    public List<SpacesUpdatedUserAuraSettings> getSpacesAuraSettingsUpdateByCompanyIdAndUpdatedTimeUUID(String companyId, UUID lastUpdatedTimeUUID, int limit) throws CEException {
    	return getSpacesAuraSettingsDAO().getUpdatedSpacesAuraSettingsByTimeUUID(companyId, lastUpdatedTimeUUID,limit);
    }

    @Override
    public List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyID(String companyID,int limit) throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesUsersAuraSettingsByCompanyID(companyID,limit);
    }
    
    @Override
    public List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyAndUserID(String companyID,String spacesUserID,int limit) throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesUsersAuraSettingsByCompanyAndUserID(companyID,spacesUserID,limit);
    }
    
    @Override
    public List<SpacesUserInfo> getAllUsersWithBasicInfoForCompany(String companyId) throws CEException {
        return getZangConfigDAO().getAllUsersWithBasicInfoForCompany(companyId);
    }
    
    @Override
    public SpacesUserAuraSettings getSpacesAuraSettingMain(String companyID,String spacesUserID) throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesAuraSettingsMain(companyID, spacesUserID);
    }

    @Override
    public void saveSpacesAuraSettingsMain(SpacesUserAuraSettings auraSettingsMain) throws CEException {
            getSpacesAuraSettingsDAO().saveSpacesAuraSettingsMain(auraSettingsMain);
    }

    @Override
    public SpacesAuraSettingsSource getSpacesAuraSettingsSourceByID(String sourceName, String companyID) throws CEException {
        return getSpacesAuraSettingsDAO().getSpacesAuraSettingsSourceByID(sourceName, companyID);
    }
    
    /**
     * Converts the UUID to epoch milliseconds, adds thresholdLimit whole days, and returns true
     * only when now is strictly after that instant. UUID.timestamp throws
     * UnsupportedOperationException for UUIDs that are not time-based, so callers must pass
     * version-1 UUIDs.
     */
    boolean isCurrTSExceededGivenTSWithLimit(UUID uuid, long thresholdLimit) {
		 long uuid_time = getTimeFromUUID(uuid);
    	 return (Instant.now().isAfter((Instant.ofEpochMilli(uuid_time)).plus(thresholdLimit, ChronoUnit.DAYS)));	
	}

    
	@Override
	public void updateSpacesASSourceLastSentUUID(String sourceName, String companyId) throws CEException {
		getSpacesAuraSettingsDAO().updateSpacesASSourceLastSentUUID(sourceName, companyId);
	}

	@Override
	public void deleteSpacesUserAuraSettings(String companyId, String spacesUserId) throws CEException {
		 // Nothing happens when the user has no main-table row. Otherwise the row is deleted. If
		 // at least one source has a last sent response UUID, a DELETED record with the user's
		 // email and last settings is then written to the update table, which subsequent requests
		 // read.
		 SpacesUserAuraSettings spacesAuraSettingsMain = getSpacesAuraSettingsDAO()
				 .getSpacesAuraSettingsMain(companyId, spacesUserId);
		 if (null != spacesAuraSettingsMain) {
		      getSpacesAuraSettingsDAO().deleteSpacesUserAuraSettingsMain(companyId, spacesUserId);
		      UUID lastSentResponseUUID = null;
  		      List<SpacesAuraSettingsSource> sourceList = getSpacesAuraSettingsDAO().getSpacesAuraSettingsSources();
  		      // The deletion is recorded in the update table once, if any source has already received a response
  		      for (SpacesAuraSettingsSource source : sourceList) {
  		    	  lastSentResponseUUID = source.getLastSentResponseUUID();
  		    	  if (null != lastSentResponseUUID ) {
  		    		  // The user's time UUID, looked up by user id, locates any earlier row in the
  		    		  // time-keyed update table. That row and the by-user row are removed before
  		    		  // the DELETED record is written, so the user keeps a single update entry.
  		    		  UUID updatedTimeUUID = getSpacesAuraSettingsDAO()
  		    				  .getSpacesAuraUserUpdatedTime(companyId, spacesUserId);
  		    		  if (null != updatedTimeUUID) {
  		    			  getSpacesAuraSettingsDAO().deleteUpdateTableRow(companyId, updatedTimeUUID, spacesUserId);
  		    			  getSpacesAuraSettingsDAO().deleteUpdateByUserIdTableRow(companyId, spacesUserId);
  		    		  }
  		    		  SpacesUpdatedUserAuraSettings user = new SpacesUpdatedUserAuraSettings(companyId, null, spacesUserId,
  		    	                                                                                 spacesAuraSettingsMain.getEmailAddress(), 
		    	                                                                                 spacesAuraSettingsMain.getSettings(),
		    	                                                                                 null, SpacesAuraUserStatus.DELETED.toString());
		    	      getSpacesAuraSettingsDAO().saveUpdatedUserSettingsInfo(user);
  		    		  break;
  		    	  }
  		      }
		 } 
		
	}
	
	public static long getTimeFromUUID(UUID uuid){
		// Subtracts the epoch offset from the UUID's 100-nanosecond timestamp and divides by
		// 10,000 intervals per millisecond. Example: a timestamp equal to the offset plus 25,000
		// gives 2 ms, because integer division drops the remainder.
		return (uuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000;
	}
	
	
	@Override
	public void removeAllUserAuraSettingsUpdate(String companyID) throws CEException {
		LOGGER.logBuilderFinest("removeAllUserAuraSettingsUpdate before ", companyID);
        UUID uuid = getSpacesAuraSettingsDAO().getMinResponseTimeUuid();
        LOGGER.logBuilderFinest("removeAllUserAuraSettingsUpdate before uuid", uuid);
		// Update rows for the company are deleted only when the DAO returns no minimum response
		// time UUID; if one exists, nothing is removed.
		if (null == uuid) {  		
			List<UUID> uuidUpdateList = getSpacesAuraSettingsDAO().getUpdateTableUuids(companyID);
			for (UUID updateUuid : uuidUpdateList) {
				LOGGER.logBuilderFinest("removeAllUserAuraSettingsUpdate updateUuid ", updateUuid);
					getSpacesAuraSettingsDAO().deleteUpdateTableByUuid(companyID, updateUuid);
			}
		}
	}

	@Override
    public String getFirstCompanyID() throws CEException{
    	return getZangConfigDAO().getFirstCompanyID();
    }


	@Override
	public ZangConfiguration saveSpacesConfiguration(
			ZangConfiguration zangConfiguration) throws CEException {
		
		return getZangConfigDAO().save(zangConfiguration);
	}

	@Override
	public UserSyncResponse invokeSpacesUsersForceSync()
			throws CEException {
		
		   // invoke user sync request on cluster.
		   UserSyncResponse response;
	        try {
	            // Uses the same singleton lookup and post as invokeAuraSettingSyncAudit, but to
	            // the user sync path. Failures are wrapped as ERROR_CE_6000060, and the server's
	            // UserSyncResponse is returned.
	            ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
	            ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
	            String serverId = clusterStore.getSingletonToken("CAS singleton services");
	            ClusterServer clusterServer = clusterStore.getClusterServer(serverId);

	            final String requestURL = ClusterServiceClient.CLUSTER_SERVICE_SCHEME + "://" +
	                clusterServer.getServerFqdn() + ":" + ClusterServiceClient.CLUSTER_SERVICE_PORT
	                + SPACES_USERSYNC_PATH_FRAGMENT;

	            ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
	            		AuthenticationTokenHolder.getAuthToken(), configStore.getHostnameVerifier(), true);

	            ServerCommunicationPoster<Object, UserSyncResponse> poster = factory.getPoster(requestURL,
	                    Object.class, UserSyncResponse.class);
	            response = poster.post(null);
	        }catch (CommonDataStoreException|ServerCommunicationException e) {
	            LOGGER.logException(e, "Exception while trying to force a user synchronization");
	            throw new CEException(Error_CE.ERROR_CE_6000060, "Exception while trying to force a user synchronization", e);
	    	}
		
		return response;
	}

	@Override
	public void setSpacesAuditSettings(LdapAuditDto synchDetails)
			throws CEException {


	   	 LOGGER.logBuilderFine("Save Spaces sync parameters: ", synchDetails);
		
		ZangConfigDAO zangConfigDao =  getZangConfigDAO();
		LOGGER.logBuilderFine("newSettings configuration UserSyncAuditInterval=", synchDetails.getSyncInterval(), 
				" , UserSyncStartDate= ",synchDetails.getStartDate());
		try {
			// The old interval and start date are read only for this log line. The interval is
			// written before the start date, so a datastore error on the second write leaves the
			// new interval stored with the old start date. Either error becomes ERROR_CE_6000068.
			LOGGER.logBuilderFine("oldSettings configuration UserSyncAuditInterval=", zangConfigDao.getUserSyncAuditInterval(), 
					" , UserSyncStartDate= ",zangConfigDao.getUserSyncStartDate());
			zangConfigDao.setUserSyncAuditInterval(synchDetails.getSyncInterval());
			zangConfigDao.setUserSyncStartDate(synchDetails.getStartDate());
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception while trying to save Spaces sync interval: ", e.getMessage());
	    	throw new CEException(Error_CE.ERROR_CE_6000068, "Exception while trying to save Spaces sync interval", e);
		}
	}

	@Override
	public void deleteSpacesConfiguration() throws CEException {
		ZangConfigDAO zangConfigDao = getZangConfigDAO();
		SpacesAuraSettingsDAO spacesAuraSettingsDAO = getSpacesAuraSettingsDAO();
		try {
			// The configuration is deleted first, and aura settings data is removed only if the
			// aura DAO reports it configured. A CEException from either step is wrapped as
			// ERROR_CE_6000070, and a failure in the first step means the aura data is not
			// touched.
			zangConfigDao.deleteZangConfiguration();
			
			if (spacesAuraSettingsDAO.isSpacesAuraConfigured()){
				spacesAuraSettingsDAO.deleteSpacesAuraInformation();
			}
		} catch (CEException e) {
			LOGGER.logException(e, "Failed to delete Existing Spaces Configuration", e);
			throw new CEException(Error_CE.ERROR_CE_6000070, "Failed to delete Existing Spaces Configuration", e);
		}		
	}

	@Override
	public void updateLicenseExpirationForLdapGroupDn(String expiration,
			String companyId, String productTypeId, String productType) throws CEException {
		// For every LDAP group of the company that has at least one license entry, the expiration
		// for the given product type id and type is updated. The update uses the group's own
		// company id, DN and server id. Groups with no license entries, or an empty group list,
		// leave everything unchanged.
		List<SpacesAutoAssignLDAPGrpLicenseInfo> licenseInfo = getAutoAssignLdapGroupsLicense(companyId);
		if(CommonUtils.isCollectionNotNullOrEmpty(licenseInfo)){
			for(SpacesAutoAssignLDAPGrpLicenseInfo license : licenseInfo){
				if(CommonUtils.isCollectionNotNullOrEmpty(license.getLdapGrpLicenseInfo())){
					getSpacesAutoAssignGroupDAO().updateLicenseExpiration(expiration, license.getCompanyId(), 
							license.getLdapGrpdn(), license.getLdapServerId(), productTypeId, productType);
				}
			}
		}		
	}

	@Override
	public List<SpacesGroupUser> getLdapGrpAllUsers(String companyId) throws CEException {
		return getSpacesAutoAssignGroupDAO().getLdapGrpAllUsers(companyId);
		
	}
}
