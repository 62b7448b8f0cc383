/*
 * Polls every pending Spaces transaction on a timer and, once the remote service reports all of a
 * transaction's users as finished, reconciles local records with the result. For ADD transactions,
 * each staged user becomes a licensed user with license rows, or its staging row is marked FAILED
 * with a message built from the error code. For DELETE transactions, it removes the licensed user,
 * aura settings, LDAP group membership and matching rows in pending staging batches. After a
 * transaction's users are handled, the pending transaction row is deleted; an unfinished
 * transaction is left as it is. All persistence and remote calls go through the injected
 * SpacesManagementService, and the audit keeps no state between runs.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesCompanyPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLanguageData;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPhoneData;
import com.jaltatia.acs.datalayer.common.SpacesStagingLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUserStatus;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersStatusByTransId;
import com.jaltatia.acs.services.zangcfg.util.ZangCfgUtils;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs as a cluster singleton audit: runSingletonAudit does the work and getNextAuditDelay
 * supplies the fixed interval to the base class.
 */
public class SpacesTransactionProcessingAudit extends AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager
            .getLogger(SpacesTransactionProcessingAudit.class.getName());

    /**
     * Read once from a system property with a default of 120. Integer.getInteger falls back to the
     * default when the property is missing or not a valid integer. getNextAuditDelay returns it
     * unchanged.
     */
    private static final int WATCHER_DELAY = Integer.getInteger(
            "com.jaltatia.acs.spacesusercreation.watcherdelay", 120);

    public static final String NAME = "Spaces Transaction Processing Audit";
    private static final String USER_PROCESSING_ERROR = "Error while creating users in spaces.";
    /**
     * Prefix for every fallback failure message that updateStagingUsersAsFailed builds when the
     * caller passes no message and the error code has no mapped text.
     */
    private static final String USER_PROCESSING_INVALID_RESP = "Error while creating users in spaces. Invalid response.";
    private static final String USER_DELETION_ERROR = "Error while deleting users from spaces.";

    /**
     * The only collaborator. Every lookup, save, delete and remote status query in this class goes
     * through it.
     */
    private final SpacesManagementService spacesMgmtService;

    public SpacesTransactionProcessingAudit(
            SingletonHolder singletonHolder, AuditManager auditManager,
            SpacesManagementService spacesMgmtService) {
        super(NAME, singletonHolder, auditManager);
        this.spacesMgmtService = spacesMgmtService;
    }

    @Override
    protected void runSingletonAudit() {
        List<SpacesTransactionData> spacesTranDataList;
        // The single catch wraps the whole loop. A CEException from one transaction therefore also
        // skips every transaction after it in this run.
        try {
            spacesTranDataList = spacesMgmtService.getAllPendingTransactions();
            if (CommonUtils.isCollectionNotNullOrEmpty(spacesTranDataList)) {
                for (SpacesTransactionData spaceTransData : spacesTranDataList) {
                    ZangConfiguration zangConfiguration = spacesMgmtService
                            .getZangDetailsForCompany(spaceTransData
                                    .getCompanyId());
                    SpacesSyncUsersStatusByTransId transactionInfo = spacesMgmtService
                            .getSyncUsersStatusByTransId(zangConfiguration,
                                    spaceTransData.getTransactionId());
                    // Only fully finished transactions are acted on. Otherwise nothing is written,
                    // and the pending row stays for a later run to check again.
                    if (transactionInfo.getCompleted() == transactionInfo
                            .getTotal()) {
                        // Operation types other than ADD and DELETE match no case, so such
                        // transactions are neither processed nor removed from the pending list.
                        switch (spaceTransData.getOperationType()) {
                        case ADD:
                            processCompletedTransUsers(
                                    spaceTransData.getBatchId(),
                                    spaceTransData.getTransactionId(),
                                    transactionInfo);
                            LOGGER.logBuilderFinest("Transaction ADD operation completed for Batch Id:",
                                            spaceTransData.getBatchId(),
                                            " Transaction Id:",
                                            spaceTransData.getTransactionId());
                            break;
                        case DELETE:
                            processCompletedTransDeletedUsers(
                                    spaceTransData.getBatchId(),
                                    spaceTransData.getTransactionId(),
                                    transactionInfo);
                            LOGGER.logBuilderFinest("Transaction DELETE operation completed for Batch Id:",
                                            spaceTransData.getBatchId(),
                                            " Transaction Id:",
                                            spaceTransData.getTransactionId());
                            break;
                        }
                    }
                }
            }
        } catch (CEException e) {
            // The error is only logged. The next scheduled run fetches the pending list again from
            // the start.
            LOGGER.error(
                    "Error encountered while running spaces transaction process audit : ",
                    e);
        }
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.info("Getting the delay to schedule Spaces User Creation audit");
        // The delay does not depend on the date passed in. It is always the configured constant.
        return WATCHER_DELAY;
    }

    /**
     * Reconciles each user of a completed ADD transaction. The user must carry a non-empty email
     * and a live staging row in this batch. The allocation result then decides between a full
     * save, a partial save, a license-update failure, or a FAILED staging row. Users whose
     * allocation is neither "succeeded" nor "failed" are left untouched.
     */
    private void processCompletedTransUsers(long batchId, String transId,
            SpacesSyncUsersStatusByTransId transactionInfo) throws CEException {
        List<SpacesSyncUserStatus> spaceSyncUserStatus = transactionInfo
                .getUsersStatus();
        // Declared outside the loop but reassigned before every use, because a user without an
        // email leaves the iteration before the try block.
        SpacesStagingUsersInfo stagingUserInfo = null;
        for (SpacesSyncUserStatus spaceSyncUser : spaceSyncUserStatus) {
            if (spaceSyncUser.getSyncUsersInfo() != null) {
                if (!CommonUtils.isStringNullOrEmpty(spaceSyncUser
                        .getSyncUsersInfo().getEmail())) {
                    // This lookup sits outside the per-user try. A CEException here escapes the
                    // method, so the pending transaction is not deleted.
                    stagingUserInfo = spacesMgmtService
                            .getStagingUserInfoByBatchAndEmail(batchId,
                                    spaceSyncUser.getSyncUsersInfo().getEmail());
                    // Missing rows, rows without status and CANCELLED rows are skipped and only
                    // logged. Cancellation thus wins over whatever the remote side reports.
                    if ((stagingUserInfo == null)
                            || (stagingUserInfo.getStatus() == null)
                            || (stagingUserInfo
                                    .getStatus()
                                    .equals(SpacesStagingUserStatus.CANCELLED
                                            .name()))) {
                        LOGGER.logBuilderError("Couldn't find the user in the zang user staging table for email: ",
                                        spaceSyncUser.getSyncUsersInfo()
                                                .getEmail());
                        continue;
                    }
                } else {
                    continue;
                }

                // Each user has its own try, so a failure marks only that staging row FAILED and
                // the loop goes on with the other users.
                try {
                    // A successful allocation counts as complete only if a user id came back.
                    // Without one, the user cannot be saved and the staging row is marked failed.
                    if ((spaceSyncUser.getAllocated() != null)
                            && (spaceSyncUser.getAllocated().equals("succeeded"))) {
                        if (!CommonUtils.isStringNullOrEmpty(spaceSyncUser
                                .getSyncUsersInfo().getUserId())) {
                            saveUserWithLicense(batchId, spaceSyncUser,
                                    stagingUserInfo, false);
                        } else {
                            LOGGER.logBuilderFinest("License allocated succeeded but invalid response User Id: ",
                                            spaceSyncUser.getSyncUsersInfo()
                                                    .getUserId(),
                                            " License Id:",
                                            spaceSyncUser
                                                    .getPurchasedLicenseId());
                            updateStagingUsersAsFailed(stagingUserInfo,
                                    spaceSyncUser, null);
                        }
                    } else if ((spaceSyncUser.getAllocated() != null)
                            && (spaceSyncUser.getAllocated().equals("failed"))) {
                        if (!CommonUtils.isStringNullOrEmpty(spaceSyncUser
                                .getSyncUsersInfo().getUserId())) {
                            // Three flags track the outcome. Insert-succeeded means the user was
                            // created without its license. Update-failed means a license change
                            // was refused. Deleted-from-staging stops the final FAILED update from
                            // touching a row that is already gone.
                            boolean isUserInsertSuccessAndFailed = false;
                            boolean isUserUpdateLicenseFailed = false;
                            boolean isDeletedFromStaging = false;
                            String statusMessage = null;
                            // Only these two error codes get special handling. Any other code, or
                            // none, falls through to a plain FAILED staging row with a message
                            // derived from the code.
                            if (spaceSyncUser.getSyncUsersInfo().getErrorCode() != null) {
                                isUserInsertSuccessAndFailed = spaceSyncUser
                                        .getSyncUsersInfo().getErrorCode()
                                        .equals("no_enough_license_insert");
                                isUserUpdateLicenseFailed = spaceSyncUser
                                        .getSyncUsersInfo().getErrorCode()
                                        .equals("no_enough_license_update");
                            }
                            // "no_enough_license_insert": the user exists remotely, so it is saved
                            // locally with the partial flag. saveUserWithLicense then keeps the
                            // staging row, which is afterwards marked FAILED.
                            if (isUserInsertSuccessAndFailed) {
                                saveUserWithLicense(batchId, spaceSyncUser,
                                        stagingUserInfo, true);
                            } else if (isUserUpdateLicenseFailed) {
                                boolean isUserAlreadExist = spacesMgmtService
                                        .isUserAlreadyExistLicensedUser(
                                                spaceSyncUser.getCompanyId(),
                                                spaceSyncUser.getSyncUsersInfo()
                                                        .getUserId());
                                // Not yet a local licensed user: it is saved like a partial
                                // insert, and the explanatory text becomes the FAILED message on
                                // the staging row that is kept.
                                if (!isUserAlreadExist) {

                                    saveUserWithLicense(batchId, spaceSyncUser,
                                            stagingUserInfo, true);
                                    statusMessage = "Due to insufficient requested License, added user with Essential License.";
                                } else {
                                    SpacesUserInfo spacesUserInfo = spacesMgmtService
                                            .getLicensedUserInformation(
                                                    stagingUserInfo
                                                            .getCompanyId(),
                                                    spaceSyncUser
                                                            .getSyncUsersInfo()
                                                            .getUserId());
                                    // An existing user counts only if its update is still marked
                                    // UPDATE_IN_PROGRESS. That update is closed as UPDATE_FAILED
                                    // and the staging row is removed. An existing user in any
                                    // other state just gets a FAILED staging row whose message
                                    // comes from the error code.
                                    if ((spacesUserInfo != null)
                                            && (spacesUserInfo.getStatus() != null)
                                            && (spacesUserInfo
                                                    .getStatus()
                                                    .equals(SpacesLicensedUserStatus.UPDATE_IN_PROGRESS
                                                            .name()))) {
                                        spacesMgmtService
                                                .updateLicensedUserStatus(
                                                        stagingUserInfo
                                                                .getCompanyId(),
                                                        spaceSyncUser
                                                                .getSyncUsersInfo()
                                                                .getUserId(),
                                                        SpacesLicensedUserStatus.UPDATE_FAILED,
                                                        "Due to insufficient License, can not update the requested License.");
                                        spacesMgmtService
                                                .deleteStagingUserByBatchIdAndEmail(
                                                        batchId,
                                                        spaceSyncUser
                                                                .getSyncUsersInfo()
                                                                .getEmail());
                                        isDeletedFromStaging = true;
                                    }
                                }
                            }
                            // Skipped only when the staging row was already deleted above. Every
                            // other failed outcome, including the partial saves, ends with the row
                            // marked FAILED.
                            if (!isDeletedFromStaging) {
                                updateStagingUsersAsFailed(stagingUserInfo,
                                        spaceSyncUser, statusMessage);
                            }
                        } else {
                            // A failure without a user id means nothing was created remotely, so
                            // only the staging row is marked failed.
                            updateStagingUsersAsFailed(stagingUserInfo,
                                    spaceSyncUser, null);
                        }
                    }
                } catch (CEException e) {
                    LOGGER.logException(
                            e,
                            "Error encountered while processing transaction id response: ",
                            e);
                    // Marks only the current user's staging row. If this update itself throws, the
                    // exception escapes and the transaction stays pending.
                    List<SpacesStagingUsersInfo> userInfos = new ArrayList<SpacesStagingUsersInfo>();
                    userInfos.add(stagingUserInfo);
                    spacesMgmtService.updateStagingUserStatus(userInfos,
                            SpacesStagingUserStatus.FAILED,
                            USER_PROCESSING_ERROR);
                }
            }
        }

        // Runs after all users are handled, even when some were marked FAILED. Only an exception
        // escaping the loop keeps the transaction pending.
        spacesMgmtService.deletePendingTransaction(transId);
    }

    /**
     * The last flag is true when the user was created remotely but its requested license was not
     * allocated. In that case the user is saved without its staged licenses and the staging row is
     * kept for the caller to mark FAILED. When false, the licenses are stored and the staging row
     * is deleted.
     */
    private void saveUserWithLicense(long batchId,
            SpacesSyncUserStatus spaceSyncUser,
            SpacesStagingUsersInfo stagingUserInfo,
            boolean isUsrInsSuccLiceAllocFail) throws CEException {
        SpacesUserInfo spacesUserInfo = convertStagingUsersInfoToSpacesUserInfo(
                spaceSyncUser.getSyncUsersInfo().getUserId(), stagingUserInfo);
        // The result is true only for an LDAP user on a full success. An LDAP user with a partial
        // result, or any non-LDAP user, gets false.
        if (spacesUserInfo.isExistsInLdap()) {
            spacesUserInfo.setAadsUpdatedLicense(!isUsrInsSuccLiceAllocFail);
        } else {
            spacesUserInfo.setAadsUpdatedLicense(false);
        }
        spacesMgmtService.saveLicensedUser(spacesUserInfo);
        boolean isZangSpacesEssential = false;

        List<SpacesStagingLicenseInfo> stagingLicenseInfoList = stagingUserInfo
                .getStagingLicenseInfo();
        // A null or empty staged license list counts as the essential tier. So does any staged
        // license with product "zangspaces" and service "zangspaces_free".
        if (!CommonUtils.isCollectionNullOrEmpty(stagingLicenseInfoList)) {
            for (SpacesStagingLicenseInfo spacesStageLicense : stagingUserInfo
                    .getStagingLicenseInfo()) {
                if (spacesStageLicense.getProductType().equals("zangspaces")
                        && spacesStageLicense.getServiceType().equals(
                                "zangspaces_free")) {
                    isZangSpacesEssential = true;
                    break;
                }
            }
        } else {
            isZangSpacesEssential = true;
        }
        List<SpacesLicenseInfo> spacesLicenseInfos = spacesMgmtService
                .getAllLicensesForUser(spaceSyncUser.getSyncUsersInfo()
                        .getUserId());
        boolean isNeedToDeleteLicenseInfo = false;
        // The loop breaks on the first match, so at most one existing license row is deleted per
        // call. Example: an essential user with rows [other, zangspaces] loses the zangspaces row.
        // A non-essential user loses a zangspaces row only if it is a trial.
        for (SpacesLicenseInfo spacesUserLicenseInfo : spacesLicenseInfos) {

            if (spacesUserLicenseInfo.getProductType().equals("zangspaces")
                    && isZangSpacesEssential) {
                isNeedToDeleteLicenseInfo = true;
            } else if (spacesUserLicenseInfo.getProductType().equals("zangspaces")
                    && spacesUserLicenseInfo.isTrialLicense()) {
                isNeedToDeleteLicenseInfo = true;
            }
            if (isNeedToDeleteLicenseInfo) {
                deleteUserLicenseInformation(spaceSyncUser.getSyncUsersInfo()
                        .getUserId(), stagingUserInfo.getCompanyId(),
                        spacesUserLicenseInfo.getAllocatedLicenseId());
                break;
            }
        }
        // Essential users and partial saves get no new license rows. Otherwise every staged
        // license is saved with the same allocated id, taken from the purchased license id in the
        // sync response.
        if ((!isUsrInsSuccLiceAllocFail) && (!isZangSpacesEssential)) {
            List<SpacesStagingLicenseInfo> stagingLicenseInfos = stagingUserInfo
                    .getStagingLicenseInfo();
            if (!CommonUtils.isCollectionNullOrEmpty(stagingLicenseInfos)) {
                for (SpacesStagingLicenseInfo spacesStageLicense : stagingLicenseInfos) {
                    SpacesLicenseInfo spaceLicenseInfo = new SpacesLicenseInfo();
                    spaceLicenseInfo.setAllocatedLicenseId(spaceSyncUser
                            .getPurchasedLicenseId());
                    spaceLicenseInfo.setProductType(spacesStageLicense
                            .getProductType());
                    spaceLicenseInfo.setServiceType(spacesStageLicense
                            .getServiceType());
                    spaceLicenseInfo.setExpiration(spacesStageLicense
                            .getExpiration());
                    spacesMgmtService.saveUserLicenseInfo(spaceSyncUser
                            .getSyncUsersInfo().getUserId(), stagingUserInfo
                            .getCompanyId(), spaceLicenseInfo);
                }
            }
        }
        // On a partial save the staging row must survive, because the caller writes the FAILED
        // status and message onto it next.
        if (!isUsrInsSuccLiceAllocFail) {
            spacesMgmtService.deleteStagingUserByBatchIdAndEmail(batchId,
                    spaceSyncUser.getSyncUsersInfo().getEmail());
        }
        // Runs for both full and partial saves, so the LDAP-updated entry is cleared whenever the
        // licensed user was saved.
        deleteLDAPUpdatedUserEntry(stagingUserInfo, spaceSyncUser
                .getSyncUsersInfo().getUserId());
    }

    private void deleteUserLicenseInformation(String userId, String companyId,
            String allocatedLicenseId) throws CEException {
        spacesMgmtService
                .deleteUserLicenseInfo(userId, companyId, allocatedLicenseId);
    }

    /**
     * The status message is chosen in order: the caller's message, then the text mapped from the
     * error code in SPACES_SYNC_USER_ERROR_CODES, then the invalid-response prefix with whichever
     * of error code and message exist. Example: code "x" with message "m" and no mapping gives
     * "Error while creating users in spaces. Invalid response. x m".
     */
    private void updateStagingUsersAsFailed(
            SpacesStagingUsersInfo stagingUserInfo,
            SpacesSyncUserStatus spaceSyncUser, String statusMessage)
            throws CEException {
        List<SpacesStagingUsersInfo> userInfos = new ArrayList<SpacesStagingUsersInfo>();
        userInfos.add(stagingUserInfo);
        if ((statusMessage == null) && (spaceSyncUser.getSyncUsersInfo() != null)
                && (spaceSyncUser.getSyncUsersInfo().getErrorCode() != null)) {
            statusMessage = (String) SpacesConstants.SPACES_SYNC_USER_ERROR_CODES
                    .get(spaceSyncUser.getSyncUsersInfo().getErrorCode());
        }
        if (statusMessage == null) {
            if ((spaceSyncUser.getSyncUsersInfo() != null)
                    && (spaceSyncUser.getSyncUsersInfo().getErrorCode() != null)
                    && (spaceSyncUser.getSyncUsersInfo().getMessage() != null)) {

                statusMessage = USER_PROCESSING_INVALID_RESP
                        + " "
                        + spaceSyncUser.getSyncUsersInfo().getErrorCode()
                        + " "
                        + spaceSyncUser.getSyncUsersInfo().getMessage();
            } else if ((spaceSyncUser.getSyncUsersInfo() != null)
                    && (spaceSyncUser.getSyncUsersInfo().getMessage() != null)) {
                statusMessage = USER_PROCESSING_INVALID_RESP
                        + " "
                        + spaceSyncUser.getSyncUsersInfo().getMessage();
            } else if ((spaceSyncUser.getSyncUsersInfo() != null)
                    && (spaceSyncUser.getSyncUsersInfo().getErrorCode() != null)) {
                statusMessage = USER_PROCESSING_INVALID_RESP
                        + " "
                        + spaceSyncUser.getSyncUsersInfo().getErrorCode();
            } else {
                statusMessage = USER_PROCESSING_INVALID_RESP;
            }
        }

        spacesMgmtService.updateStagingUserStatus(userInfos,
                SpacesStagingUserStatus.FAILED, statusMessage);

    }

    /**
     * Acts only when the staging row is flagged as LDAP-updated. A failed delete is logged and
     * swallowed, so the licensed user save is not undone.
     */
    private void deleteLDAPUpdatedUserEntry(
            SpacesStagingUsersInfo stagingUserInfo, String userId) {
        if (stagingUserInfo.isLdapUpdated()) {
            try {
                spacesMgmtService.deleteLDAPUpdatedUser(userId);
            } catch (CEException e) {
                LOGGER.logException(e,
                        "Could not delete ldap updated user entry for userId : ",
                        userId, e);
            }
        }
    }

    /**
     * Reconciles a completed DELETE transaction. The company id of the first status entry is used
     * to load the company's auto-assign LDAP groups once, and all companies' pending batches are
     * loaded once. Both lists are reused for every user. Unlike the ADD path, the first failure is
     * rethrown, so the remaining users are skipped and the pending transaction is kept.
     */
    private void processCompletedTransDeletedUsers(long batchId, String transId,
            SpacesSyncUsersStatusByTransId transactionInfo) throws CEException {
        List<SpacesSyncUserStatus> spaceSyncUserStatus = transactionInfo
                .getUsersStatus();
        SpacesUserInfo userInfo = null;
        List<SpacesUserInfo> userInfos = null;
        List<SpacesAutoAssignLDAPGrpLicenseInfo> ldapGroupInfo = null;
        List<SpacesCompanyPendingBatch> companyPendingBatches = null;
        
        if (CommonUtils.isCollectionNotNullOrEmpty(spaceSyncUserStatus)) {
            String companyId = spaceSyncUserStatus.get(0).getCompanyId();
            ldapGroupInfo = spacesMgmtService.getAutoAssignLdapGroupsLicense(companyId);
            companyPendingBatches = spacesMgmtService.getAllCompaniesPendingBatches();
        }
        for (SpacesSyncUserStatus spaceSyncUser : spaceSyncUserStatus) {
            try {
                // Entries without a user id are skipped silently and do not block removal of the
                // transaction.
                if (spaceSyncUser.getSyncUsersInfo().getUserId() != null) {
                    LOGGER.logBuilderFinest("processing delete transaction for : ", spaceSyncUser
                            .getSyncUsersInfo().getUserId());
                    // Rebuilt for each user, so the failure handler marks only the user being
                    // processed.
                    userInfos = new ArrayList<SpacesUserInfo>();
                    userInfo = new SpacesUserInfo();
                    userInfo.setZangUserId(spaceSyncUser.getSyncUsersInfo()
                            .getUserId());
                    userInfo.setCompanyId(spaceSyncUser.getCompanyId());
                    userInfos.add(userInfo);
                    spacesMgmtService.deleteLicensedUser(spaceSyncUser
                            .getSyncUsersInfo().getUserId(), spaceSyncUser
                            .getCompanyId());
                    spacesMgmtService.deleteSpacesUserAuraSettings(spaceSyncUser
                            .getCompanyId(), spaceSyncUser.getSyncUsersInfo()
                            .getUserId());
                    
                    //Check if user is part of any auto assigned ldap group.
                    if (CommonUtils.isCollectionNotNullOrEmpty(ldapGroupInfo)) {
                        String primaryEmail = spaceSyncUser.getSyncUsersInfo().getEmail();
                        // For each group, the email is removed from that group's membership. Then
                        // the pending batches are scanned, and the first batch that holds a
                        // staging row for the email has that row deleted. Each group pass removes
                        // at most one staging row.
                        for (SpacesAutoAssignLDAPGrpLicenseInfo groupInfo :ldapGroupInfo) {
                            //If user is part of ldap group then deleting user from ldap group table
                            LOGGER.logBuilderFinest("If user is part of ldap group then deleting user from ldap group table ", 
                                    primaryEmail, groupInfo.getLdapGrpdn());
                            spacesMgmtService.deleteLdapGroupUser(groupInfo.getCompanyId(), 
                                    groupInfo.getLdapGrpdn(), primaryEmail, groupInfo.getLdapServerId());
                            
                            //Now check if user is part of any pending batch if yes then check its in the staging table.
                            if (CommonUtils.isCollectionNotNullOrEmpty(companyPendingBatches)) {
                                for(SpacesCompanyPendingBatch batch : companyPendingBatches) {
                                    SpacesStagingUsersInfo stagingUser = spacesMgmtService.getStagingUserInfoByBatchAndEmail(batch.getBatchId(), primaryEmail);   
                                    if(stagingUser != null) {
                                        //If user is present in staging table, so deleteing the user from staging table
                                        LOGGER.logBuilderFinest("User is present in staging table, so deleteing the user from staging table ", primaryEmail);
                                        spacesMgmtService.deleteStagingUserByBatchIdAndEmail(stagingUser.getBatchId(), primaryEmail);
                                        break;
                                    }
                                }
                            }
                            
                        }
                    } else {
                        LOGGER.logBuilderFinest("No auto assigned LDAP group found for companyId ", spaceSyncUser.getCompanyId());
                    }
                }
            } catch (CEException e) {
                LOGGER.logException(e,
                        "Error encountered while processing transaction id: ",
                        e);
                // Records the failure for this user before rethrowing. The rethrow reaches
                // runSingletonAudit, which ends the run.
                spacesMgmtService.markDeleteAsFailed(userInfos, 0L,
                        USER_DELETION_ERROR);
                throw e;
            }
        }

        spacesMgmtService.deletePendingTransaction(transId);
    }

    /**
     * Builds the licensed-user record from a staging row. The email becomes a single primary
     * address, and an LDAP lookup on it sets the LDAP flag; a DirectoryException is logged and
     * treated as not in LDAP. The language becomes a one-element set. The phone list is parsed
     * from the staging JSON. A JSON parse error becomes CEException Error_CE_9002.
     */
    private SpacesUserInfo convertStagingUsersInfoToSpacesUserInfo(
            String zangUserId, SpacesStagingUsersInfo stagingUserInfo)
            throws CEException {
        List<SpacesEmailAddress> emailAddressList = null;
        boolean existsInLdap = false;
        if (stagingUserInfo.getEmail() != null) {
            emailAddressList = new ArrayList<SpacesEmailAddress>();
            SpacesEmailAddress emailAddress = new SpacesEmailAddress();
            emailAddress.setEmail(stagingUserInfo.getEmail());
            emailAddress.setPrimary(true);
            emailAddressList.add(emailAddress);
            try {
                LOGGER.logBuilderFinest("Search ldap user for email id", stagingUserInfo.getEmail());
                existsInLdap = ZangCfgUtils.isLdapUser(stagingUserInfo.getEmail());
            } catch (DirectoryException e) {
                LOGGER.logBuilderError("Error while searching ldap user", e);
            }
        }
        Set<String> langSet = null;
        SpacesLanguageData languages = null;
        if (stagingUserInfo.getLanguage() != null) {
            langSet = new HashSet<String>();
            langSet.add(stagingUserInfo.getLanguage());
            languages = new SpacesLanguageData(langSet);
        }
        List<SpacesPhoneData> phoneDataList = new ArrayList<SpacesPhoneData>();
        try {
            phoneDataList = PojoMapper.fromJson(
                    stagingUserInfo.getPhoneData(), TYPE_REF);
            List<SpacesPhoneData> removablePhoneDataList = new ArrayList<SpacesPhoneData>();
            // Entries with an empty number are dropped, and the old number is cleared on the rest.
            // Example: [{"" }, {"123", old "456"}] becomes [{"123", old null}].
            for (SpacesPhoneData phoneData : phoneDataList) {
                if (CommonUtils.isStringNullOrEmpty(phoneData.getPhoneNumber())) {
                    removablePhoneDataList.add(phoneData);
                    continue;
                }
                phoneData.setOldPhoneNumber(null);
            }
            // The empty entries are collected first and removed after the loop, because removing
            // from the list while iterating it would throw ConcurrentModificationException.
            phoneDataList.removeAll(removablePhoneDataList);
        } catch (IOException e1) {
            LOGGER.logException(e1, "Failed to save updated users info ", e1);
            throw new CEException(Error_CE.Error_CE_9002,
                    "Failed to save updated users info ", e1);
        }

        SpacesUserInfo userInfo = new SpacesUserInfo(zangUserId,
                stagingUserInfo.getCompanyId(), emailAddressList, null,
                phoneDataList, languages, stagingUserInfo.getTimezone(),
                stagingUserInfo.getFirstName(), stagingUserInfo.getLastName(),
                stagingUserInfo.getDisplayName(), null, false, 0L, 0L,
                stagingUserInfo.getGroupDn(),
                stagingUserInfo.getLdapServerId());
        userInfo.setExistsInLdap(existsInLdap);
        return userInfo;
    }

    /**
     * A TypeReference keeps the element type at runtime, so Jackson builds SpacesPhoneData objects
     * instead of generic maps.
     */
    private static final TypeReference<List<SpacesPhoneData>> TYPE_REF = new TypeReference<List<SpacesPhoneData>>() {
    };
}
