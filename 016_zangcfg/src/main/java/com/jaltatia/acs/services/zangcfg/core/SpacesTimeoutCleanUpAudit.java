package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationType;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This spaces audit looks for operations that have timed out, and fails the operations.
 */
public class SpacesTimeoutCleanUpAudit extends SpacesCleanUpAudit {
    /**
     * Each timeout below is 60*60*1000 = 3,600,000 ms (one hour) unless its system property holds
     * a valid long. The values are read once, when the class loads.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(SpacesTimeoutCleanUpAudit.class.getName());
    
    public static final String NAME = "Spaces Timeout Clean Up Audit";
    
    /**
     * The timeout for update operations, read from a system property
     */
    private static final long UPDATE_TIMEOUT = Long.getLong(
            "com.jaltatia.acs.spacesdefaultcleanup.timeout.update", 60*60*1000);
    
    /**
     * The timeout for deallocation operations, read from a system property
     */
    private static final long DEALLOCATE_TIMEOUT = Long.getLong(
            "com.jaltatia.acs.spacesdefaultcleanup.timeout.deallocate", 60*60*1000);
    
    /**
     * The timeout for deletion operations, read from a system property
     */
    private static final long DELETE_TIMEOUT = Long.getLong(
            "com.jaltatia.acs.spacesdefaultcleanup.timeout.delete", 60*60*1000);
    
    private static final String SETTING_TO_FAILED_LOG = ", setting to failed.";
    private static final String TIMEOUT_ERROR = "Operation took too long to complete.";


    /**
     * Constructs this Spaces Time Out  Clean Up Audit. This sets Spaces Management Service object.
     * @param singletonHolder Holds singleton service.
     * @param auditManager The audit manager.
     * @param spacesMgmtService the spaces management service
     */
    public SpacesTimeoutCleanUpAudit(final SingletonHolder singletonHolder,
            final AuditManager auditManager, final SpacesManagementService spacesMgmtService) {
        super(NAME, singletonHolder, auditManager,
                spacesMgmtService);
    }
    
    /**
     * Checks run in a fixed order. A CEException from one check propagates and skips the later
     * checks until the next audit run.
     */
    @Override
    public void cleanUp() throws CEException {
        // One timestamp serves all three checks, so every cutoff is measured from the same moment.
        long currentTime = System.currentTimeMillis();
        checkTimeoutsForUpdates(currentTime);
        checkTimeoutsForDeallocates(currentTime);
        checkTimeoutsForDeletes(currentTime);
    }
    
    /**
     * This audit has no post-clean-up work; every change happens inside cleanUp.
     */
    @Override
    public void postCleanUp() {
        // Do nothing;
    }
    
    /**
     * Get all of the pending transactions in the DB and look for delete operations based on the timeout.  Fails
     * the pending batch of any operations that have timed out.
     * 
     * @param currentTime The current system time.
     * @throws CEException 
     */
    protected void checkTimeoutsForDeletes(long currentTime) 
            throws CEException {
        // Example with the default: now = 10,000,000 gives cutoff 6,400,000. A row updated at
        // 6,399,999 times out; one updated at exactly 6,400,000 does not, because the comparison
        // is strict.
        long cutoff = currentTime - DELETE_TIMEOUT;
        List<SpacesDeleteUserData> allDeletedUsers = null;
        List<SpacesTransactionData> pendingTransactions = 
                getSpacesMgmtService().getAllPendingTransactions();
        for (SpacesTransactionData transaction : pendingTransactions) {
            if (transaction.getOperationType() == SpacesUserOperationType.DELETE 
                    && transaction.getUpdatedTimestamp() < cutoff) {
                LOGGER.logBuilderWarn("Timeout on pending transaction ",
                        transaction.getTransactionId(),
                        SETTING_TO_FAILED_LOG);
                // Loaded lazily and only once. A run with no timed-out DELETE transaction never
                // queries deleted users.
                if (allDeletedUsers == null) {
                    allDeletedUsers = getSpacesMgmtService().getAllUsersFlaggedDeleted();
                }
                long batchId = transaction.getBatchId();
                List<SpacesUserInfo> batchUsers = getDeletedUsersMatchingBatch(
                        allDeletedUsers, batchId);
                // The batch is marked failed before its transaction is removed. If marking throws,
                // the transaction stays and is picked up again on the next run.
                getSpacesMgmtService().markDeleteAsFailed(batchUsers, batchId, TIMEOUT_ERROR);
                getSpacesMgmtService().deletePendingTransaction(transaction.getTransactionId());
            }
        }
    }
    
    /**
     * Filters the list of the deleted users by batch id.
     * 
     * @param allDeletedUsers The list of all deleted users.
     * @param batchId The batch ID to filter by.
     * @return The list of users matching the batch id. 
     */
    private List<SpacesUserInfo> getDeletedUsersMatchingBatch(List<SpacesDeleteUserData> allDeletedUsers, 
            long batchId) {
        List<SpacesUserInfo> batchUsers = new ArrayList<SpacesUserInfo>();
        for (SpacesDeleteUserData deletedUser : allDeletedUsers) {
            if (deletedUser.getBatchId() == batchId) {
                // Only user id and company id are copied, which is all markDeleteAsFailed receives
                // about each user.
                SpacesUserInfo userInfo = new SpacesUserInfo();
                userInfo.setZangUserId(deletedUser.getZang_User_Id());
                userInfo.setCompanyId(deletedUser.getCompany_Id());
                batchUsers.add(userInfo);
            }
        }
        return batchUsers;
    }

    /**
     * Gets all pending deallocation information and checks the timeout condition. Marks any deallocations
     * that have timed out as failed.
     * 
     * @param currentTime The current system time.
     * @throws CEException 
     */
    protected void checkTimeoutsForDeallocates(long currentTime) throws CEException {
        long cutoff = currentTime - DEALLOCATE_TIMEOUT;
        List<SpacesUserDeallocateLicenseInfo> pendingDeallocates = 
                getSpacesMgmtService().getAllUserLicenseDeallocationInfo();
        List<SpacesUserDeallocateLicenseInfo> failedUsers = new ArrayList<SpacesUserDeallocateLicenseInfo>();
        for (SpacesUserDeallocateLicenseInfo deallocate : pendingDeallocates) {
            // Entries in any status other than IN_PROGRESS are ignored, however old they are.
            if (deallocate.getStatus() == SpacesUserOperationStatus.IN_PROGRESS 
                    && deallocate.getUpdatedTimestamp() < cutoff) {
                LOGGER.logBuilderWarn("Timeout on pending deallocation ",
                        deallocate.getUser_id(),
                        SETTING_TO_FAILED_LOG);
                failedUsers.add(deallocate);
            }
        }
        // An empty result makes no service call.
        if (!failedUsers.isEmpty()) {
            getSpacesMgmtService().markDeallocateAsFailed(failedUsers, TIMEOUT_ERROR);       
        }
    }
    
    /**
     * Gets all updated user licenses and checks for the timeout condition. Marks any updates
     * that have timed out as failed.
     * 
     * @param currentTime The current system time.
     * @throws CEException 
     */
    protected void checkTimeoutsForUpdates(long currentTime) throws CEException {
        long cutoff = currentTime - UPDATE_TIMEOUT;
        List<SpacesUserLicenseUpdateInfo> pendingUpdates = 
                getSpacesMgmtService().getAllUsersWithUpdatedLicense();
        List<SpacesUserLicenseUpdateInfo> failedUsers = new ArrayList<SpacesUserLicenseUpdateInfo>();
        for (SpacesUserLicenseUpdateInfo update : pendingUpdates) {
            if (update.getStatus() == SpacesUserOperationStatus.IN_PROGRESS 
                    && update.getUpdatedTimestamp() < cutoff) {
                LOGGER.logBuilderWarn("Timeout on pending update ",
                        update.getUserId(),
                        SETTING_TO_FAILED_LOG);
                failedUsers.add(update);
            }
        }
        if (!failedUsers.isEmpty()) {
            getSpacesMgmtService().markUpdateAsFailed(failedUsers, TIMEOUT_ERROR);
        }   
    }
    
}
