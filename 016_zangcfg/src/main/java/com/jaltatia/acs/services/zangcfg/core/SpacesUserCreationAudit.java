/*
 * Creates staged spaces users in the background, one pending batch at a time. Each cycle sorts the
 * pending batches and loads the first one's staged users. It keeps those still TO_BE_PROCESSED,
 * caps them at the segment size, and splits them into partitions; each partition is marked STARTED
 * and submitted as a SpacesUserCreationTask to a static pool shared by all instances. Once a batch
 * has no TO_BE_PROCESSED users, its pending row is removed, and the company pending row is removed
 * too unless some user is STARTED, IN_PROGRESS, FAILED or CANCELLED.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.task.SpacesUserCreationTask;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jersey.repackaged.com.google.common.collect.Lists;

/**
 * Audit that takes the first pending batch of staged spaces users and submits user creation tasks for it
 *
 */
public class SpacesUserCreationAudit extends AbstractSingletonAudit{
	
	private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserCreationAudit.class.getName());
	
	private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesusercreation.watcherdelay", 2 * 60);
	
	private static final int USER_CREATION_BATCH_SIZE = Integer.getInteger("com.jaltatia.acs.spacesusercreation.batchsize", 50);
	
	private static final int USER_CREATION_THREAD_POOL_MAX_SIZE = Integer.getInteger("com.jaltatia.acs.spacesusercreation.threadpoolsize", 5);

	/**
	 * With the defaults, one cycle submits at most 250 users, in up to 250 / 50 = 5 partitions,
	 * which matches the default pool maximum of 5 threads.
	 */
	private static final int USER_CREATION_SEGMENT_SIZE = Integer.getInteger("com.jaltatia.acs.spacesusercreation.segmentsize", 250);

	
	public static final String NAME = "Spaces User Creation Audit";
	
	private final SpacesManagementService spacesMgmtService;
	
	/**
	 * A SynchronousQueue holds no waiting tasks, so each submit needs an idle or new thread. Once
	 * all maximum threads are busy, the default AbortPolicy throws RejectedExecutionException,
	 * which is why getActiveCount is checked before each submit. A zero keep-alive lets threads
	 * above the single core thread end as soon as they are idle.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, USER_CREATION_THREAD_POOL_MAX_SIZE, 0L,
			TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new CasThreadFactory("SpacesUserCreation"));

	/**
	 * needed to setup the audit to run periodically
	 * @param singletonHolder
	 * @param auditManager
	 * @param spacesMgmtService
	 */
	public SpacesUserCreationAudit(SingletonHolder singletonHolder, AuditManager auditManager, SpacesManagementService spacesMgmtService) {
		super(NAME, singletonHolder, auditManager);
		this.spacesMgmtService = spacesMgmtService;
	}

	@Override
	protected void runSingletonAudit() {
		try {
			// The whole cycle, batch cleanup included, is skipped while every pool thread is busy.
			if (executor.getActiveCount() < USER_CREATION_THREAD_POOL_MAX_SIZE) {			
				List<SpacesPendingBatch> pendingBatches = spacesMgmtService.getAllPendingBatches();
				
				if (CommonUtils.isCollectionNotNullOrEmpty(pendingBatches)) {
					long firstBatchId = getFirstOrderedBatchId(pendingBatches);
					List<SpacesStagingUsersInfo> usersInBatch = spacesMgmtService.getAllStagingUserInfoForBatch(firstBatchId);
					
					if (CommonUtils.isCollectionNotNullOrEmpty(usersInBatch)) {
						List<SpacesStagingUsersInfo> toBeProcessedUsersForBatch = filterUsersBasedOnStatus(usersInBatch, SpacesStagingUserStatus.TO_BE_PROCESSED); 
						
						if (CommonUtils.isCollectionNotNullOrEmpty(toBeProcessedUsersForBatch)) {
							List<SpacesStagingUsersInfo> segmentedUsers = getFirstSegmentOfUsers(toBeProcessedUsersForBatch, USER_CREATION_SEGMENT_SIZE);
							// Lists.partition yields consecutive sublists of at most 50 users; for
							// example, 130 users give partitions of 50, 50 and 30.
							List<List<SpacesStagingUsersInfo>> partitionedUsers = Lists.partition(segmentedUsers, USER_CREATION_BATCH_SIZE);
							
							for (List<SpacesStagingUsersInfo> partition : partitionedUsers) {
								if (CommonUtils.isCollectionNotNullOrEmpty(partition)) {
									if (executor.getActiveCount() < USER_CREATION_THREAD_POOL_MAX_SIZE) {
										// Marking the partition STARTED before submitting keeps
										// the next cycle's TO_BE_PROCESSED filter from picking
										// these users again. A partition skipped for lack of a
										// thread keeps its status and is retried later.
										spacesMgmtService.updateStagingUserStatus(partition, SpacesStagingUserStatus.STARTED, "");
										initiateUserCreationTask(partition);
									} else {
										LOGGER.finest("No thread available to process the spaces user creation, so skipping further processing...");
									}
								} else {
									LOGGER.finest("User partition is empty...");
								}
							}
						} else {
							// Reached when the batch has users but none of them is in
							// TO_BE_PROCESSED.
							LOGGER.logBuilderFinest("No rows found in to be processed status for batch ", firstBatchId);
							spacesMgmtService.deletePendingBatch(firstBatchId);
							if (!checkIfCompanyPendingBatchNotCompleted(usersInBatch)) {
								// usersInBatch is non-empty here, so get(0) cannot fail; the first
								// user's company id stands for the whole batch.
								String companyId = usersInBatch.get(0).getCompanyId();
								LOGGER.logBuilderFinest("Batch is not in process currently, so delete the company pending batch row: companyId : ", companyId, " batchId : ", firstBatchId);
								spacesMgmtService.deleteCompanyPendingBatch(companyId, firstBatchId);
							}
						}
					} else {
						LOGGER.logBuilderFinest("No rows found for the spaces batch ", firstBatchId);
						spacesMgmtService.deletePendingBatch(firstBatchId);
					}
				} else {
					LOGGER.finest("No pending spaces user creation batches found to be processed...");
				}
			} else {
				LOGGER.logBuilderFine("No thread available for spaces user creation, so skipping the audit cycle.");
			}
		} catch (CEException e) {
			LOGGER.error("Error encountered while running spaces user creation audit : ", e);
		}
	}

	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		LOGGER.info("Getting the delay to schedule Spaces User Creation audit");
		return WATCHER_DELAY;
	}

	private void initiateUserCreationTask(List<SpacesStagingUsersInfo> segmentedUsers) {
		// Company and batch id come from the first user; callers pass only non-empty partitions.
		SpacesStagingUsersInfo firstElement = segmentedUsers.get(0);
		SpacesUserCreationTask userCreationTask = new SpacesUserCreationTask(firstElement.getCompanyId(), 
																			firstElement.getBatchId(),
																			segmentedUsers);
		executor.submit(userCreationTask);
	}
	
	private List<SpacesStagingUsersInfo> filterUsersBasedOnStatus(List<SpacesStagingUsersInfo> usersInBatch, SpacesStagingUserStatus status) {
		// Compares each user's status string with the enum constant's name.
		return usersInBatch.stream()
				  .filter(u -> u.getStatus().equals(status.name()))
				  .collect(Collectors.toList());
	}
	
	/**
	 * Returns true if any user is STARTED, IN_PROGRESS, FAILED or CANCELLED, which keeps the
	 * company pending batch row in place.
	 */
	private boolean checkIfCompanyPendingBatchNotCompleted(List<SpacesStagingUsersInfo> usersInBatch) {
		return usersInBatch.stream()
				.anyMatch(u -> (u.getStatus().equals(SpacesStagingUserStatus.STARTED.name()) 
								|| u.getStatus().equals(SpacesStagingUserStatus.IN_PROGRESS.name())
								|| u.getStatus().equals(SpacesStagingUserStatus.FAILED.name())
								|| u.getStatus().equals(SpacesStagingUserStatus.CANCELLED.name())			
								));
	}
	
	/**
	 * Returns the first segmentSize users in list order, or null for a null or empty list. A
	 * negative segmentSize makes Stream.limit throw IllegalArgumentException.
	 */
	List<SpacesStagingUsersInfo> getFirstSegmentOfUsers(List<SpacesStagingUsersInfo> usersInBatch, int segmentSize) {
		List<SpacesStagingUsersInfo> segmentedUserList = null;
		if (CommonUtils.isCollectionNotNullOrEmpty(usersInBatch)) {			
			segmentedUserList = usersInBatch.stream().limit(segmentSize).collect(Collectors.toList());
		}
		return segmentedUserList;
	}
	
	/**
	 * Sorts the caller's list in place by SpacesPendingBatch's natural order, skips null entries,
	 * and returns the first nonzero batch id, or 0 when none exists.
	 */
	private long getFirstOrderedBatchId(List<SpacesPendingBatch> pendingBatches) {
		long firstBatchId = 0;
		Collections.sort(pendingBatches);
		
		for(SpacesPendingBatch batch : pendingBatches) {
			if(null == batch) {
				continue;
			}
						
			firstBatchId = batch.getBatchId();
			if(firstBatchId != 0) {
				break;
			}
		}
			
		return firstBatchId;
	}
}
