package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesAuraSettingsSource;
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
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.messages.ZangConfCompanyData;
import com.jaltatia.acs.services.zangcfg.common.SpacesAllocateLicenseUserPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUsersReqPayload;
import com.jaltatia.acs.services.zangcfg.messages.SpacesAllocateLicenseResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersStatusByTransId;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersTransIdInfo;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUsersAuraSettingsResDTO;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.usersync.UserSyncResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Service the Spaces clean-up audits reach through getSpacesMgmtService(). The timeout audit reads
 * pending transactions, deallocations and license updates from it and fails stale ones through the
 * markXxxAsFailed methods.
 */
public interface SpacesManagementService {
    public ZangConfCompanyData getSpacesConfCompanyInfo(ZangConfiguration zangConfiguration) throws CEException;
    public void getSpacesCompanyInfoUpdateDB(ZangConfiguration zangConfiguration) throws CEException;
    public SpacesCompanyLicenseData getCompanyLicensesInfoFromSpaces(ZangConfiguration zangConfiguration) throws CEException;
    public SpacesConfLicenseInfo getCompanyLicenseInfoFromDB(String zangCompanyId) throws CEException;
    public ZangConfiguration getZangDetailsForCompany(String zangCompanyId) throws CEException;
    /**
     * The final modifiers on these parameters bind nothing on implementations; Java does not carry
     * them into the method contract.
     */
    public SpacesSyncUsersTransIdInfo syncUsersWithSpaces(final ZangConfiguration zangConfiguration, final SpacesSyncUsersReqPayload spacesSyncUserPayload) throws CEException;
    public SpacesSyncUsersStatusByTransId getSyncUsersStatusByTransId(ZangConfiguration zangConfiguration, String transId)throws CEException;
    /**
     * Callers must handle SpacesSyncStopException as well as CEException; no other method here
     * declares it.
     */
    public List<SpacesGetUserData> getAllUsersFromCompany(ZangConfiguration zangConfiguration) throws CEException, SpacesSyncStopException;
    public SpacesGetUserData getUserInformationByUserId(String zangUserId, ZangConfiguration zangConfiguration) throws CEException;
    /**
     * @param zangUserId Zang User Id
     * @param companyId Company Id
     * @return SpacesGetUserData details of single user based on input zangUserId
     * @throws CEException any error condition
     */
    SpacesGetUserData getSpacesUserInformationAndUpdateDB(String zangUserId, String companyId) throws CEException;
    
    /**
     * Batches can be listed and deleted by batch id alone (here and deletePendingBatch) or per
     * company (the next method and deleteCompanyPendingBatch).
     */
    public List<SpacesPendingBatch> getAllPendingBatches() throws CEException;
    public List<SpacesCompanyPendingBatch> getAllCompaniesPendingBatches() throws CEException;
    public List<SpacesStagingUsersInfo> getAllStagingUserInfoForBatch(long batchId) throws CEException;
    public SpacesStagingUsersInfo getStagingUserInfoByBatchAndEmail(long batchId, String email) throws CEException;
    public void deleteStagingUserByBatchIdAndEmail(long batchId, String email) throws CEException;
    /**
     * The one status and failReason are applied to every user in the list.
     */
    public void updateStagingUserStatus(List<SpacesStagingUsersInfo> users, SpacesStagingUserStatus status, String failReason) throws CEException;
    /**
     * Rows stored here are what getAllPendingTransactions returns. The timeout audit fails DELETE
     * rows whose updated timestamp is older than its cutoff, then removes them with
     * deletePendingTransaction.
     */
    public void insertPendingTransactionData(SpacesTransactionData transactionData) throws CEException;
    public void deletePendingBatch(long batchId) throws CEException;
    public void deleteCompanyPendingBatch(String companyId, long batchId) throws CEException;
    public void updateUserLicenseDeallocatedStatus(List<SpacesUserDeallocateLicenseInfo> userDetailsList, SpacesUserOperationStatus status) 
            throws CEException;
    /**
     * The boolean reports the outcome of the Spaces call; the DB row is removed separately through
     * deleteDeallocatedLicenseInfoFromDB.
     */
    public boolean deallocateUserLicense(ZangConfiguration zangConfiguration, SpacesUserDeallocateLicenseInfo userInfo) throws CEException;
    boolean deleteDeallocatedLicenseInfoFromDB(SpacesUserDeallocateLicenseInfo deallocateInfo) throws CEException;
    /**
     * The timeout audit reads each row's operation type, updated timestamp, batch id and
     * transaction id.
     */
    public List<SpacesTransactionData> getAllPendingTransactions() throws CEException;
    public void deletePendingTransaction(String transactionId) throws CEException;
    /**
     * Two listings exist: a pending one and the full one below. The timeout audit uses the full
     * one and checks for IN_PROGRESS itself, so it does not depend on this one.
     */
    public List<SpacesUserDeallocateLicenseInfo> getAllPendingUserLiceseDeallcationInfo() throws CEException;
    /**
     * The timeout audit reads status, updated timestamp and user id from each entry.
     */
    public List<SpacesUserDeallocateLicenseInfo> getAllUserLicenseDeallocationInfo() throws CEException;
    public void saveLicensedUser(SpacesUserInfo user) throws CEException;
    
    public void saveUserLicenseInfo(String zangUserId, String companyId, SpacesLicenseInfo licenseInfo) throws CEException; 
    
    /**
     * The timeout audit loads this list at most once per run and matches entries to timed-out
     * transactions by batch id.
     */
    public List<SpacesDeleteUserData> getAllUsersFlaggedDeleted() throws CEException;
    public List<SpacesDeleteUserData> getAllDeletedUsers() throws CEException;
    /**
     * 
     * @param companyId Zang Company Id
     * @return List of all deleted users.
     * @throws CEException any error condition
     */
    public List<SpacesUserInfo> getAllDeletedUsersForCompany(String companyId) throws CEException;
    /**
     * batchId ties the status change to one delete batch; the same id is passed to
     * markDeleteAsFailed.
     */
    public void updateDeletingUserStatus(List<SpacesUserInfo> userList, long batchId, SpacesUserOperationStatus status) throws CEException;
    void deleteLicensedUser(String zangUserId, String companyId) throws CEException;
    public SpacesUserInfo getLicensedUserInformation(String companyId, String zangUserId) throws CEException;
    /**
     * 
     * @param companyId Zang Company Id
     * @param userId Zang User Id
     * @param status SpacesLicensedUserStatus update status
     * @param failReason Failure reason if any. If not falure Use ""
     * @throws CEException Any error condition
     */
    public void updateLicensedUserStatus(String companyId, String userId, SpacesLicensedUserStatus status, String failReason) 
            throws CEException;
    /**
     * 
     * @param deallocateUserList List of SpacesUserInfo 
     * @param status SpacesLicensedUserStatus update status
     * @param failReason Failure reason if any
     * @throws CEException Any error condition
     */
    public void updateLicensedUserStatus(List<SpacesUserInfo> deallocateUserList, SpacesLicensedUserStatus status, String failReason) 
            throws CEException;
    
    /**
     * The timeout audit fails entries whose status is IN_PROGRESS and whose updated timestamp is
     * older than its cutoff.
     */
    List<SpacesUserLicenseUpdateInfo> getAllUsersWithUpdatedLicense() throws CEException;
    void updateChangedLicenseDataStatus(List<SpacesUserLicenseUpdateInfo> userList, SpacesUserOperationStatus status) throws CEException;
    public SpacesAllocateLicenseResponse updateUserLicensesInSpaces(ZangConfiguration zangConfiguration, String companyId, String licenseId, 
            String serviceType, List<SpacesAllocateLicenseUserPayload> users) throws CEException;
    void deleteChangedLicenseData(String companyId, String zangUserId, String licenseId) throws CEException;
    /**
     * Declared with the concrete HashMap type, so callers cannot pass any other Map.
     */
    List<SpacesLicensedUserInfo> getLDAPUpdatedLicensedUsersDetails(HashMap<String, String> userLoginIdAndDNMap)
            throws CEException;
    public void deleteLDAPUpdatedUser(String zangUserId) throws CEException;
    /**
     * @param userId userId/User_Hash
     * @return List of all licenses available
     * @throws CEException any error condition
     */
    public List<SpacesLicenseInfo> getAllLicensesForUser(String userId)throws CEException;
    /**
     * @param companyId Company Id
     * @param userId User_Hash
     * @return true if user present else false
     * @throws CEException any error condition
     */
    public boolean isUserAlreadyExistLicensedUser(String companyId, String userId)throws CEException;
    
    void deleteUserLicenseInfo(String zangUserId, String companyId, String licenseId)throws CEException;
    
    /**
     * The timeout audit passes users carrying only zang user id and company id, plus the batch id.
     * The list is empty when no flagged-deleted user belongs to the batch.
     */
    void markDeleteAsFailed(List<SpacesUserInfo> deleteUserList, long batchId, String failureMessage) throws CEException;
    
    /**
     * The timeout audit calls this only with a non-empty list.
     */
    void markDeallocateAsFailed(List<SpacesUserDeallocateLicenseInfo> deallocateUserList, String failureMessage)
            throws CEException;
    
    /**
     * The timeout audit calls this only with a non-empty list.
     */
    void markUpdateAsFailed(List<SpacesUserLicenseUpdateInfo> updateList, String failureMessage) throws CEException;
    
    Map<String, String> getSpacesLanguagesfromDB()throws CEException;
    
    Map<String, String> getSpacesTimeZonesfromDB()throws CEException;
    Map<String, String> getConfiguredCompanies()throws CEException;
    public SpacesAutoAssignPageInfo getSpacesAutoAssignPageInfo(String companyId)throws CEException;
    public void saveAutoAssignPageInfoDelete(String companyId,boolean deleteUserInfo)throws CEException;
    public void updateAutoAssignPageDelete(String companyId,boolean deletedUser)throws CEException;
    void updateAutoAssignPageStatus(String companyId, String status, String successMsg)throws CEException;
    List<SpacesAutoAssignLDAPGrpLicenseInfo> getAutoAssignLdapGroupsLicense(String companyId)throws CEException;
    void insertLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet spacesAutoAssignLDAPGrpCfgDet) throws CEException;
    void updateLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet spacesAutoAssignLDAPGrpCfgDet) throws CEException;
    void unregisterLDAPGrpSpacesCfgDet(SpacesAutoAssignLDAPGrpCfgDet spacesAutoAssignLDAPGrpCfgDet) throws CEException;
    void deleteLDAPGrpAndLicenseDet(String companyId, String ldapGrpDN, String ldapServerId)throws CEException;
    void insertLDAPGrpSpacesCfgLicenseDet(String ldapGrpDN, String ldapServerId, String companyId,SpacesAutoAssignLicenseInfo spacesAutoAssignLicenseInfo)throws CEException;
    void deleteLDAPGrpSpacesCfgLicenseDet(String ldapGrpDN, String ldapServerId, String companyId, String prodTypeId,String prodType)throws CEException;
    /**
     * The only lookup here that declares no checked exception, so callers need no CEException
     * handling for it.
     */
    public String getLDAPServerTypeWithProvenance(String serverId);
    int getUserSyncAuditInterval() throws CEException;
    boolean checkIfGroupIsRegistered(String companyId, String groupDn)throws CEException;
    /**
     * 
     * @return {@code true} if LDAP sync is in progress {@code false} otherwise.
     * @throws CEException if there is an exception during operation.
     */
    boolean isLDAPSyncInProgress() throws CEException;
    /**
     * 
     * @return {@code true} if spaces sync is in progress {@code false} otherwise.
     * @throws CEException if there is an exception during operation.
     */
    boolean isSpacesSyncInProgress() throws CEException;
    /**
     * 
     * @return {@code true} if spaces pending batches SpacesStagingUsersInfo records present  {@code false} otherwise.
     * @throws CEException if there is an exception during operation.
     */
    boolean areAssignLicenseRecordsInProgress() throws CEException;
    
    /**
     * 
     * @return {@code true} if view/manage records are in progress {@code false} otherwise.
     * @throws CEException if there is an exception during operation.
     */
    boolean areViewManageRecordsInProgress() throws CEException;
    
    /**
     * Process the auraSettings request
     * @param source sourceID of the request
     * @param lastUserId key for request
     * @param lastUpdatedTimeUUID UUID of the request
     * @return SpacesUsersAuraSettingsResDTO for auraSettings response
     * @throws CEException
     */
    SpacesUsersAuraSettingsResDTO processSpacesAuraSettingRequest(String source, String lastUserId, UUID lastUpdatedTimeUUID)
            throws CEException;
    
    /**
     * Invoke the aura settings audit method based on whether this is an intermediate update
     * @param intermediateUpdate true if update is intermediate else false
     * @throws CEException
     */
    void invokeAuraSettingsAuditWithCond(boolean intermediateUpdate) throws CEException;
    
    /**
     * Get the List of all Aura Settings Sources
     * @return List of all Aura Settings Sources
     */
    List<SpacesAuraSettingsSource> getSpacesAuraSettingsSources() throws CEException;
    
    /**
     * Remove old update data
     * @throws CEException
     */
    void removeOldUpdateData() throws CEException;
    
    /**
     * Get list of aura settings updates based on company id
     * @param companyId companyId
     * @param limit limit of data
     * @return List of list of aura settings updates
     * @throws CEException
     */
    List<SpacesUpdatedUserAuraSettings> getSpacesUsersAuraSettingsUpdatesByCompanyID(String companyId, int limit)
            throws CEException;
    
    /**
     * Get list of aura settings updates based on company id and update time
     * @param companyId companyId
     * @param updatedTime updated time
     * @param limit limit of data
     * @return List of list of aura settings updates
     * @throws CEException
     */
    List<SpacesUpdatedUserAuraSettings> getSpacesAuraSettingsUpdateByCompanyIdAndUpdatedTimeUUID(String companyId,
            UUID updatedTime, int limit) throws CEException;
    
    /**
     * Get the settings based on companyID
     * @param companyId companyId
     * @param limit limit of data
     * @return List of List of settings data
     * @throws CEException
     */
    List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyID(String companyId, int limit)
            throws CEException;
    
    /**
     * Get the aura settings based on companyID and userId
     * @param companyId companyId
     * @param userId  zang userId
     * @param limit limit of data
     * @return List of List of settings data
     * @throws CEException
     */
    List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyAndUserID(String companyId,
            String userId, int limit) throws CEException;
    
    /**
     * Get all users with basic information
     * @param companyId companyId
     * @return List of userInfo
     * @throws CEException
     */
    List<SpacesUserInfo> getAllUsersWithBasicInfoForCompany(String companyId) throws CEException;
    
    /**
     * @param companyId companyId
     * @param userId userId
     * @return Main aura setting row for user
     * @throws CEException
     */
    SpacesUserAuraSettings getSpacesAuraSettingMain(String companyId, String userId) throws CEException;

    /**
     * Save main userSettings
     * @param userAuraSettings Main table aura settings
     * @throws CEException
     */
    void saveSpacesAuraSettingsMain(SpacesUserAuraSettings userAuraSettings) throws CEException;
    
    /**
     * @param sourceName sourceName
     * @param companyID companyID
     * @return get the source related to the ID
     * @throws CEException
     */
    SpacesAuraSettingsSource getSpacesAuraSettingsSourceByID(String sourceName, String companyID) throws CEException;
    
    /**
     * Update last sent UUID for source
     * @param sourceName sourceID for which UUID need to changed
     * @param companyId companyId
     * @throws CEException
     */
    void updateSpacesASSourceLastSentUUID(String sourceName, String companyId) throws CEException;
    
    /**
     * Delete user related aura settings
     * @param companyID companyID
     * @param userID userID
     * @throws CEException
     */
    void deleteSpacesUserAuraSettings(String companyID, String userID) throws CEException;
    
    /**
     * Remove user aura settings updates of a company
     * @param company companyId
     * @throws CEException
     */
    void removeAllUserAuraSettingsUpdate(String company) throws CEException;
    
    /**
     * @return the first company present in database
     * @throws CEException
     */
    String getFirstCompanyID() throws CEException;
    
    /**
     * save and update the spaces configuration information
     * @param spacesConfiguration zangConfiguration
     * @return saved zgn configuration row
     * @throws CEException
     */
    public ZangConfiguration saveSpacesConfiguration(ZangConfiguration spacesConfiguration) throws CEException;
    
    /**
     * Get the autoAssign UserGroup map
     * @param userCompanyId company id for which value need to be taken
     * @return return the auto assign user group map
     * @throws CEException 
     */
    Map<String, String> getAutoAssignUserGroupMap(String userCompanyId) throws CEException;

    /**
     * Update the spaces licensed user aads licenseUpdated field
     * @param companyId companyId
     * @param zangUserId zangId
     * @param aadsLicenseUpdated newState
     * @throws CEException
     */
    void updateSpacesLicensedUserAADSUpdatedLicense(String companyId, String zangUserId,
            boolean aadsLicenseUpdated) throws CEException;
    
    /**
     * The user is identified by email within the group DN of the given LDAP server.
     */
    public void deleteLdapGroupUser(String companyId, String groupDN, String email, String serverId) throws CEException;
    
    
    /**
     * Takes no company argument and hands the sync result back as a UserSyncResponse.
     */
    UserSyncResponse invokeSpacesUsersForceSync() throws CEException;

    void setSpacesAuditSettings(LdapAuditDto spacesAuditDto)throws CEException;
    
    /**
     * Takes no company id, unlike the per-company lookups above.
     */
    public void deleteSpacesConfiguration()throws CEException;

    void updateLicenseExpirationForLdapGroupDn(String expiration, String companyId, String productTypeId,
            String productType) throws CEException;
    
    /**
     * This operation retrieves the LDAP group users of the company
     * @param companyId
     * @return list of all users details
     * @throws CEException
     */
    List<SpacesGroupUser> getLdapGrpAllUsers(String companyId) throws CEException;
}
