package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesCompanyPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;

/**
 * Spaces cleaner audit class that removes broken batches from the system.
 * When all the users under a batch are disqualified and do not exist in the system, the batch will 
 * be cleaned up.
 */
public class SpacesBatchesCleanUpAudit extends SpacesCleanUpAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesBatchesCleanUpAudit.class.getName());
    public static final String NAME ="Spaces Batches Clean Up Audit";

	/**
	 * @param singletonHolder
	 * @param auditManager
	 * @param spacesMgmtService
	 */
	public SpacesBatchesCleanUpAudit(SingletonHolder singletonHolder, AuditManager auditManager, SpacesManagementService spacesMgmtService) {
		super(NAME, singletonHolder, auditManager, spacesMgmtService);
	}

	/**
	 * Clean up pending batches which has users earlier and now all of them no longer exist in the system.
	 * This case will happen for batches that have all the disqualified users.
	 */
	@Override
	public void cleanUp() throws CEException {
		LOGGER.fine("Fetch all the companies pending batches for clean up process...");
		List<SpacesCompanyPendingBatch> companyPendingBatches = getSpacesMgmtService().getAllCompaniesPendingBatches();
		
		// A null or empty result means there is nothing to clean.
		if(CommonUtils.isCollectionNotNullOrEmpty(companyPendingBatches)) {
			for(SpacesCompanyPendingBatch batch : companyPendingBatches) {
				String companyId = batch.getCompanyId();
				long batchId = batch.getBatchId();
				// Makes one lookup per pending batch.
				List<SpacesStagingUsersInfo> usersInBatch = getSpacesMgmtService().getAllStagingUserInfoForBatch(batchId);
				// Deletes the batch only when it has no staging users left. A batch with at least
				// one user is kept.
				if(!CommonUtils.isCollectionNotNullOrEmpty(usersInBatch)) {
					getSpacesMgmtService().deleteCompanyPendingBatch(companyId, batchId);
				}
			}
		}		
	}		
	
	/**
	 * This audit has no post-clean-up step.
	 */
	@Override
	public void postCleanUp() {
		
	}
}
