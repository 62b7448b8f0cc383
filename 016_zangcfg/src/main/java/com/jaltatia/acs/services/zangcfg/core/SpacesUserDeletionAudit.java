/*
 * Deletes spaces users in the background, one company per cycle. runSingletonAudit sorts the
 * deleted-user records to pick the first company and loads that company's deleting users and
 * configuration. It then fetches every user of the company from Spaces, so that deleting users
 * with no stored emails can take the emails of the Spaces user with the same id. The first segment
 * of those users is cut into batches; each batch gets a fresh id, is marked STARTED and is
 * submitted as a SpaceUserDeletionTask to a static pool, as long as a thread is free.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.common.UUIDUtils;
import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.task.SpaceUserDeletionTask;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserData;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Audit that takes the deleted users of the first company and submits spaces user deletion tasks for them
 *
 */
public class SpacesUserDeletionAudit extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserDeletionAudit.class.getName());

	private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesuserdeletion.watcherdelay", 2 * 60);

	private static final int USER_DELETION_BATCH_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserdeletion.batchsize", 50);

	private static final int USER_DELETION_THREAD_POOL_MAX_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserdeletion.threadpoolsize", 5);

	private static final int USER_DELETION_SEGMENT_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserdeletion.segmentsize", 250);

	public static final String NAME = "Spaces User Deletion Audit";

	private final SpacesManagementService spacesMgmtService;

	/**
	 * The SynchronousQueue has no capacity, so a submit made while every maximum thread is busy is
	 * rejected by the default AbortPolicy with RejectedExecutionException. This is why
	 * getActiveCount is checked before each submit.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, USER_DELETION_THREAD_POOL_MAX_SIZE, 0L,
			TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new CasThreadFactory("SpaceUserDeletion"));

	/**
	 * needed to setup the audit to run periodically
	 * @param singletonHolder
	 * @param auditManager
	 */
	public SpacesUserDeletionAudit(SingletonHolder singletonHolder, AuditManager auditManager, SpacesManagementService spacesMgmtService) {
		super(NAME, singletonHolder, auditManager);
		this.spacesMgmtService = spacesMgmtService;
	}

	@Override
	protected void runSingletonAudit() {
		try {
			// The whole cycle is skipped while every pool thread is busy.
			if (executor.getActiveCount() < USER_DELETION_THREAD_POOL_MAX_SIZE) {
				List<SpacesDeleteUserData> pendingBatches = spacesMgmtService.getAllDeletedUsers();
				if (CommonUtils.isCollectionNotNullOrEmpty(pendingBatches)) {
					LOGGER.logBuilderFinest("All deleted users list size is ", pendingBatches.size());

					String batchCompanyID = getFirstOrderedCompanyId(pendingBatches);
					LOGGER.logBuilderFinest("First batch company ", batchCompanyID);
					List<SpacesUserInfo> firstCompanyDeletingUsers = spacesMgmtService.getAllDeletedUsersForCompany(batchCompanyID);

					ZangConfiguration zangConfiguration = spacesMgmtService.getZangDetailsForCompany(batchCompanyID);
					List<SpacesGetUserData> allUsersFromSpaces;
					try {
						allUsersFromSpaces =  spacesMgmtService.getAllUsersFromCompany(zangConfiguration);
					} catch (SpacesSyncStopException e1) {
						// Wrapping the stop signal in a CEException sends it to the catch at the
						// end of the method, which logs it and ends the cycle before any user is
						// marked or submitted.
						throw new CEException("SPACES sync stop is triggered", e1);
					}

					// Keys are Spaces user ids. Collectors.toMap throws IllegalStateException if
					// two Spaces users share an id.
					Map<String, SpacesGetUserData> spacesUserMap = allUsersFromSpaces.stream().collect(Collectors.toMap(SpacesGetUserData::getUserId, Function.identity()));
					firstCompanyDeletingUsers.forEach(aadsUser ->{
						// Emails are filled in only for users with none stored who have a Spaces
						// match by zang user id. The second field of each address is left null and
						// the primary flag is copied.
						if((aadsUser.getEmails()== null || aadsUser.getEmails().size() == 0) && spacesUserMap.containsKey(aadsUser.getZangUserId())){
							List<SpacesEmailAddress> emailAddresses = new ArrayList<>();
							spacesUserMap.get(aadsUser.getZangUserId()).getEmails().stream().forEach(
									email-> emailAddresses.add(
											new SpacesEmailAddress(email.getEmailId(), null, email.isPrimary()))
							);
							aadsUser.setEmails(emailAddresses);
						}
					});

					if (CommonUtils.isCollectionNotNullOrEmpty(firstCompanyDeletingUsers)) {
						LOGGER.logBuilderFinest("Size of deleting users for a company ", firstCompanyDeletingUsers.size());
						List<SpacesUserInfo> segmentedUsers = getFirstSegmentOfUsers(firstCompanyDeletingUsers, USER_DELETION_SEGMENT_SIZE);
						List<SpacesUserInfo> batch = new ArrayList<>();
						// count is the size of the current batch. Trace for 120 users with a batch
						// size of 50: users 1 to 50 fill the first batch. User 51 finds count at
						// 50, starts that batch, opens a new one and resets count to 1, and user
						// 101 does the same. The last 20 users are started after the loop, giving
						// batches of 50, 50 and 20.
						int count = 0;
						for (SpacesUserInfo licenseInfo : segmentedUsers) {
							LOGGER.logBuilderFinest("SpacesUserInfo to process ", licenseInfo.toString());
							if (count < USER_DELETION_BATCH_SIZE) {
								count++;
							} else {
								if (CommonUtils.isCollectionNotNullOrEmpty(batch)) {
									startBatch(batch);
								} else {
									LOGGER.logBuilderFinest("SpaceUserInfo is empty...");
								}
								batch = new ArrayList<>();
								count = 1;
							}
							batch.add(licenseInfo);
						}
						// count stays 0 only when the segment is empty, so no empty batch is
						// started.
						if (count > 0) {
							startBatch(batch);
						}
					}
				}
			} else {
				LOGGER.logBuilderFine("No thread available for spaces user deletion, so skipping the audit cycle.");
			}
		} catch (CEException e) {
			LOGGER.error("Error encountered while running spaces user deletion audit : ", e);
		}
	}

	private void startBatch(List<SpacesUserInfo> batch) throws CEException {
		// A new id is drawn for each batch, even when no thread turns out to be free.
		long batchId = UUIDUtils.getUUID();
		// When no thread is free, the batch is neither marked nor submitted, and the loop in
		// runSingletonAudit moves on to the next batch.
		if (executor.getActiveCount() < USER_DELETION_THREAD_POOL_MAX_SIZE) {
			spacesMgmtService.updateDeletingUserStatus(batch, batchId, SpacesUserOperationStatus.STARTED);
			LOGGER.logBuilderFinest("Starting delete user task for batch size ", batch.size());
			initiateDeleteUsersTask(batch, batchId);
		}
	}

	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		LOGGER.info("Getting the delay to schedule Spaces User Deletion audit");
		return WATCHER_DELAY;
	}

	private void initiateDeleteUsersTask(List<SpacesUserInfo> pendingBatches, long batchId) {
		// The company id comes from the first user; startBatch is only called with non-empty
		// batches.
		String companyId = pendingBatches.get(0).getCompanyId();
		SpaceUserDeletionTask userDeletionTask = new SpaceUserDeletionTask(companyId, batchId, pendingBatches);
		executor.submit(userDeletionTask);
	}

	/**
	 * Sorts the caller's list in place by SpacesDeleteUserData's natural order, skips null
	 * entries, and returns the first non-null company id, or null when there is none.
	 */
	private String getFirstOrderedCompanyId(List<SpacesDeleteUserData> pendingBatches) {
		String firstCompanyId = null;
		Collections.sort(pendingBatches);

		for(SpacesDeleteUserData batch : pendingBatches) {
			if(null == batch) {
				continue;
			}

			firstCompanyId = batch.getCompany_Id();
			if(firstCompanyId != null) {
				break;
			}
		}

		return firstCompanyId;
	}

	/**
	 * Returns the first segmentSize users in list order, or null for a null or empty list.
	 */
	List<SpacesUserInfo> getFirstSegmentOfUsers(List<SpacesUserInfo> usersInBatch, int segmentSize) {
		List<SpacesUserInfo> segmentedUserList = null;
		if (CommonUtils.isCollectionNotNullOrEmpty(usersInBatch)) {
			segmentedUserList = usersInBatch.stream().limit(segmentSize).collect(Collectors.toList());
		}
		return segmentedUserList;
	}


}
