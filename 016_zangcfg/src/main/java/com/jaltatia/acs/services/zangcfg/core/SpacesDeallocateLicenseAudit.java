/*
 * Hands pending Spaces license deallocations to a static thread pool, one company and at most one
 * segment per run. Each run sorts the pending entries, takes the company of the first entry that
 * has an id, keeps only that company's entries, trims them to the segment size and splits the
 * segment into batches. Each batch is marked STARTED through the management service and then
 * submitted as a SpacesDeallocateLicenseTask, but only while the pool has fewer active threads
 * than its maximum. Runs repeat after a fixed delay.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.task.SpacesDeallocateLicenseTask;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jersey.repackaged.com.google.common.collect.Lists;

/**
 * Audit to trigger job for deallocating a user's license on spaces for a company.
 *
 */
public class SpacesDeallocateLicenseAudit extends AbstractSingletonAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(SpacesDeallocateLicenseAudit.class.getName());

    /**
     * Integer.getInteger falls back to the default, 120 here, when the property is missing or not
     * a parseable integer.
     */
    private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesdeallocatelicense.watcherdelay",
            120);
    private static final int BATCH_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserlicensedeallocation.batchsize",
            50);
    private static final int USER_LICENSE_DEALLOCATION_THREAD_POOL_MAX_SIZE = Integer
            .getInteger("com.jaltatia.acs.spacesdeallocatelicense.threadpoolsize", 5);
    /**
     * Together with BATCH_SIZE this caps one run. A 250-entry segment cut into batches of 50 gives
     * at most five tasks, which equals the default pool maximum of 5.
     */
    private static final int USER_DEALLOCATION_SEGMENT_SIZE = Integer.getInteger(
            "com.jaltatia.acs.spacesuserdeallocation.segmentsize", 250);

    public static final String NAME = "Spaces User License Deallocation Audit";

    /**
     * Service used to read and update the pending license deallocations
     */
    private final SpacesManagementService spacesMgmtService;

    /**
     * Static, so every instance shares it. A SynchronousQueue holds no tasks, so submit either
     * hands the task to an idle thread or starts a new one up to the maximum size. Past that point
     * the default AbortPolicy throws RejectedExecutionException, and the getActiveCount checks in
     * runSingletonAudit gate submissions against that maximum. A zero keep-alive lets threads
     * above the single core thread end as soon as they are idle.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1,
            USER_LICENSE_DEALLOCATION_THREAD_POOL_MAX_SIZE, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
            new CasThreadFactory("SpacesLicenseDeallocation"));

    /**
     * Main constructor to be used by container.
     *
     * @param singletonHolder
     *            singleton holder of the cluster
     * @param auditManager
     *            auditManager instance to plug into single audit infra
     * @param spacesMgmtService
     *            user license management instance
     */
    public SpacesDeallocateLicenseAudit(SingletonHolder singletonHolder, AuditManager auditManager,
            SpacesManagementService spacesMgmtService) {
        super(NAME, singletonHolder, auditManager);
        this.spacesMgmtService = spacesMgmtService;
    }

    @Override
    protected void runSingletonAudit() {
        // When every pool thread is busy the run does nothing at all, not even the database read.
        if (executor.getActiveCount() < USER_LICENSE_DEALLOCATION_THREAD_POOL_MAX_SIZE) {
            try {
                List<SpacesUserDeallocateLicenseInfo> pendingBatches = spacesMgmtService
                        .getAllPendingUserLiceseDeallcationInfo();
                if (CommonUtils.isCollectionNotNullOrEmpty(pendingBatches)) {
                    // Example: 600 pending entries for the first company give a 250-entry segment
                    // split into five partitions of 50, and the other 350 are not touched in this
                    // run. With 120 entries the partitions are 50, 50 and 20.
                    String batchCompanyID = getFirstOrderedCompanyId(pendingBatches);
                    List<SpacesUserDeallocateLicenseInfo> firstCompany_To_Be_Processed = filterUsersBasedOnCompanyID(
                            pendingBatches, batchCompanyID);
                    if (CommonUtils.isCollectionNotNullOrEmpty(firstCompany_To_Be_Processed)) {
                        List<SpacesUserDeallocateLicenseInfo> segmentedUsers = getFirstSegmentOfUsers(
                                firstCompany_To_Be_Processed, USER_DEALLOCATION_SEGMENT_SIZE);
                        List<SpacesUserDeallocateLicenseInfo> segmentedDoneUsers = new ArrayList<>();
                        // The non-empty check above guarantees getFirstSegmentOfUsers did not
                        // return null, which Guava's Lists.partition would reject. Partitions are
                        // consecutive sublists, and only the last may be shorter.
                        List<List<SpacesUserDeallocateLicenseInfo>> partitionedUsers = Lists.partition(segmentedUsers,
                                BATCH_SIZE);
                        for (List<SpacesUserDeallocateLicenseInfo> partition : partitionedUsers) {
                            if (CommonUtils.isCollectionNotNullOrEmpty(partition)) {
                                // Checked again for each batch because every submission may take
                                // another thread. A batch skipped here is never marked STARTED.
                                if (executor.getActiveCount() < USER_LICENSE_DEALLOCATION_THREAD_POOL_MAX_SIZE) {
                                    // The status is set before submission, so the batch is already
                                    // STARTED when its task begins.
                                    spacesMgmtService.updateUserLicenseDeallocatedStatus(partition,
                                            SpacesUserOperationStatus.STARTED);
                                    initiateDeallocateUserLicenseTask(partition);
                                } else {
                                    LOGGER.finest("No thread available to process the spaces user deallocation, so skipping further processing...");
                                }
                            } else {
                                LOGGER.finest("SpacesUserDeallocateLicenseInfo partition is empty...");
                            }
                        }
                    }
                } else {
                    LOGGER.finest("No pending spaces user deallocation batches found to be processed...");
                }
            } catch (CEException e) {
                LOGGER.logBuilderError("Error encountered while running spaces user deallocation audit : ", e);
            }
        }
    }

    /**
     * The delay is the same whatever the run found or skipped.
     */
    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.info("Getting the delay to schedule Spaces User License Deallocation audit");
        return WATCHER_DELAY;
    }

    /**
     * Submits a task that deallocates the licenses of all users in pendingBatches.
     * @param pendingBatches
     */
    private void initiateDeallocateUserLicenseTask(List<SpacesUserDeallocateLicenseInfo> pendingBatches) {
        // All entries share one company because partitions come from the company filter. The list
        // must be non-empty for get(0). The Future returned by submit is dropped, so an exception
        // thrown inside the task stays in that Future and is not logged here.
        String companyId = pendingBatches.get(0).getCompany_id();
        SpacesDeallocateLicenseTask deallocateLicenseTask = new SpacesDeallocateLicenseTask(companyId, pendingBatches);
        executor.submit(deallocateLicenseTask);

    }

    /**
     * Get company id from first entry of sorted list of SpacesUserDeallocateLicenseInfo.
     * @param pendingBatches
     * @return company id
     */
    private String getFirstOrderedCompanyId(List<SpacesUserDeallocateLicenseInfo> pendingBatches) {
        String firstCompanyId = null;
        // Sorts the caller's list in place by the element type's natural ordering. The later
        // company filter keeps this order, so the segment takes the first entries in sorted order.
        Collections.sort(pendingBatches);

        // Null entries and entries with a null company id are skipped. Null is returned only when
        // no entry has an id.
        for (SpacesUserDeallocateLicenseInfo batch : pendingBatches) {
            if (null == batch) {
                continue;
            }
            firstCompanyId = batch.getCompany_id();
            if (firstCompanyId != null) {
                break;
            }
        }
        return firstCompanyId;
    }

    /**
     * Filter licenseInBatch based on status.
     * @param licenseInBatch
     * @param status
     * @return filtered user list based on status
     */
    private List<SpacesUserDeallocateLicenseInfo> filterUsersBasedOnStatus(
            List<SpacesUserDeallocateLicenseInfo> licenseInBatch, SpacesUserOperationStatus status) {
        // Uses reference equality, so an entry matches only when its status is the identical
        // object passed in.
        return licenseInBatch.stream().filter(u -> u.getStatus() == status).collect(Collectors.toList());
    }

    /**
     * Filter licenseInBatch based on company id.
     * @param licenseInBatch
     * @param company
     * @return filtered user list based on company id
     */
    private List<SpacesUserDeallocateLicenseInfo> filterUsersBasedOnCompanyID(
            List<SpacesUserDeallocateLicenseInfo> licenseInBatch, String company) {
        // Preserves input order, which after getFirstOrderedCompanyId is the sorted order.
        return licenseInBatch.stream().filter(u -> u.getCompany_id().equals(company)).collect(Collectors.toList());
    }

    /**
     * Returns at most segmentSize users from the beginning of the given list, or null if the list is empty.
     * @param usersInBatch
     * @param segmentSize
     * @return segmentedUserList
     */
    List<SpacesUserDeallocateLicenseInfo> getFirstSegmentOfUsers(List<SpacesUserDeallocateLicenseInfo> usersInBatch,
            int segmentSize) {
        List<SpacesUserDeallocateLicenseInfo> segmentedUserList = null;
        if (CommonUtils.isCollectionNotNullOrEmpty(usersInBatch)) {
            // limit keeps the first segmentSize entries in list order: 300 entries with size 250
            // give entries 1 to 250. A negative size makes limit throw IllegalArgumentException.
            segmentedUserList = usersInBatch.stream().limit(segmentSize).collect(Collectors.toList());
        }
        return segmentedUserList;
    }

}
