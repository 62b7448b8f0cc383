package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.task.SpacesUserLicenseUpdateTask;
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
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jersey.repackaged.com.google.common.collect.Lists;

/**
 * Each run handles one company, the first after sorting its TO_BE_PROCESSED users. Its users are
 * grouped by old license and service type, and each group is capped at UPDATE_SEGMENT_SIZE users.
 * Each capped group is split into batches of UPDATE_BATCH_SIZE, and each batch is marked STARTED
 * and submitted as one task. Users left over stay TO_BE_PROCESSED for later runs.
 */
public class SpacesUserLicenseUpdateAudit extends AbstractSingletonAudit {

  private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserLicenseUpdateAudit.class.getName());
  /**
   * Returned as the audit delay on every run; overridable by system property, default 120.
   */
  private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesuserupdatelicense.watcherdelay", 120);
  private static final int UPDATE_BATCH_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserupdatelicense.batchsize", 10);
  private static final int UPDATE_THREAD_POOL_MAX_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserupdatelicense.threadpoolsize", 5);
  private static final int UPDATE_SEGMENT_SIZE = Integer.getInteger("com.jaltatia.acs.spacesuserupdatelicense.segmentsize", 250);
  public static final String NAME = "Spaces User Update License Audit";
  private final SpacesManagementService spacesMgmtService;
  /**
   * The SynchronousQueue holds no tasks, so a batch runs only if one of at most
   * UPDATE_THREAD_POOL_MAX_SIZE threads takes it. Threads above the single core thread end as soon
   * as they are idle. Static, so every instance shares the pool.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, UPDATE_THREAD_POOL_MAX_SIZE, 0L,
      TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new CasThreadFactory("SpacesUserUpdateLicenseAudit"));


  public SpacesUserLicenseUpdateAudit(SingletonHolder singletonHolder, AuditManager auditManager,
      SpacesManagementService spacesMgmtService) {
    super(NAME, singletonHolder, auditManager);
    this.spacesMgmtService = spacesMgmtService;
  }

  @Override
  protected void runSingletonAudit() {
    try {
      // A saturated pool skips the whole run, before any database read.
      if (executor.getActiveCount() < UPDATE_THREAD_POOL_MAX_SIZE) {
        // get list of users whose license was updated
        List<SpacesUserLicenseUpdateInfo> updatedUsers = spacesMgmtService.getAllUsersWithUpdatedLicense();

        if (CommonUtils.isCollectionNotNullOrEmpty(updatedUsers)) {
          // filter users based on status 'TO_BE_PROCESSED'
          List<SpacesUserLicenseUpdateInfo> toBeProcessedUsers = filterUsersBasedOnStatus(updatedUsers,
              SpacesUserOperationStatus.TO_BE_PROCESSED);

          // Only this company is handled per run. When no users are TO_BE_PROCESSED this is null,
          // and the filter below then returns no users.
          String companyId = getFirstOrderedCompanyId(toBeProcessedUsers);

          List<SpacesUserLicenseUpdateInfo> companyUsersToBeProcessed = filterUsersBasedOnCompanyId(toBeProcessedUsers,
              companyId);

          if (CommonUtils.isCollectionNotNullOrEmpty(companyUsersToBeProcessed)) {

            //Group users based on old licenseId

            Map<String, List<SpacesUserLicenseUpdateInfo>> groupedUsers
                = companyUsersToBeProcessed.stream().collect(Collectors.groupingBy(
                    user -> user.getOldLicenseId()));

            // groupingBy throws NullPointerException on a null key, so every user here needs a
            // non-null old license id and, below, a non-null service type.
            for (String licenseId : groupedUsers.keySet()) {
              List<SpacesUserLicenseUpdateInfo> groupedLicenseUsers = groupedUsers.get(licenseId);

              //Group users based on allocated service type

              Map<String, List<SpacesUserLicenseUpdateInfo>> serviceTypeGroupedUsers
                  = groupedLicenseUsers.stream().collect(Collectors.groupingBy(
                      user -> user.getAllocatedServiceType()));

              for (String serviceType : serviceTypeGroupedUsers.keySet()) {
                List<SpacesUserLicenseUpdateInfo> groupedServiceTypeUsers = serviceTypeGroupedUsers.get(serviceType);
                //Take the first segment size of Users(or less) and split into batches for further processing
                List<SpacesUserLicenseUpdateInfo> segmentedUsers = getFirstSegmentOfUsers(groupedServiceTypeUsers,
                    UPDATE_SEGMENT_SIZE);

                // Consecutive sublists in sorted order; only the last may be short, e.g. 23 users
                // give 10, 10, 3.
                List<List<SpacesUserLicenseUpdateInfo>> partitionedUsers = Lists.partition(segmentedUsers,
                    UPDATE_BATCH_SIZE);

                for (List<SpacesUserLicenseUpdateInfo> partition : partitionedUsers) {

                  if (CommonUtils.isCollectionNotNullOrEmpty(partition)) {
                    // Checked again per batch, because earlier batches of this run may have used
                    // up the pool. With 25 batches and an idle pool of 5, about 5 are submitted
                    // and the rest stay TO_BE_PROCESSED.
                    if (executor.getActiveCount() < UPDATE_THREAD_POOL_MAX_SIZE) {
                      // update the users status to start so that it doesn't run again
                      spacesMgmtService.updateChangedLicenseDataStatus(partition, SpacesUserOperationStatus.STARTED);

                      initiateUserLicenseUpdateTask(companyId, licenseId, serviceType, partition);
                    } else {
                      LOGGER.logBuilderFinest("No thread available to process the spaces user license updation, so skipping further processing for companyId : ", companyId);
                    }
                  } else {
                    LOGGER.finest("User partition for updating licenses is empty...");
                  }
                }
              }
            }

          } else {
            LOGGER.logBuilderFinest("Found no users to be processed for updating license for companyId : ", companyId);
          }
        } else {
          LOGGER.finest("No users found with updated license information...");
        }
      }
    } catch (CEException e) {
      // Only CEException is caught; runtime exceptions leave this method.
      LOGGER.error("Error encountered while running spaces user update license audit : ", e);
    }
  }

  @Override
  protected long getNextAuditDelay(Date date) throws AuditDelayException {
    LOGGER.info("Getting the delay to schedule Spaces User Update license audit");
    return WATCHER_DELAY;
  }

  /**
   * Filter user license info based on operation status
   *
   * @param users the user license info objects
   * @param status the operation status to match
   * @return the users with the given status
   */
  private List<SpacesUserLicenseUpdateInfo> filterUsersBasedOnStatus(List<SpacesUserLicenseUpdateInfo> users,
      SpacesUserOperationStatus status) {
    // Enum constants, so identity comparison is enough.
    return users.stream().filter(u -> status == u.getStatus()).collect(Collectors.toList());
  }

  /**
   * Filter users based on company id
   *
   * @param users the object containing spaces user details
   * @param companyId the company id
   * @return the users of the given company
   */
  private List<SpacesUserLicenseUpdateInfo> filterUsersBasedOnCompanyId(List<SpacesUserLicenseUpdateInfo> users,
      String companyId) {
    // A null companyId matches no user.
    return users.stream().filter(u -> u.getCompanyId().equals(companyId)).collect(Collectors.toList());
  }

  /**
   * Get the first non-empty company id after sorting the users
   *
   * @return Company Id
   */
  private String getFirstOrderedCompanyId(List<SpacesUserLicenseUpdateInfo> updatedUsers) {

    String firstCompanyId = null;
    // Sorts the caller's list in place. The company filter keeps this order, so it decides which
    // users fall into the first segment.
    Collections.sort(updatedUsers);
    for (SpacesUserLicenseUpdateInfo userInfo : updatedUsers) {
      if (null == userInfo) {
        continue;
      }
      firstCompanyId = userInfo.getCompanyId();
      // Null entries and entries with a null or empty company id are passed over. If none has a
      // company id, the result is the last value read, possibly null or empty, or null for an
      // empty list.
      if (!CommonUtils.isStringNullOrEmpty(firstCompanyId)) {
        break;
      }
    }
    return firstCompanyId;
  }

  /**
   * Fetch a segment of users from a given list
   *
   * @param companyUsersToBeProcessed the users to take the segment from
   * @param segmentSize the maximum number of users in the segment
   * @return the first segment of users, or null if the list is null or empty
   */

  List<SpacesUserLicenseUpdateInfo> getFirstSegmentOfUsers(List<SpacesUserLicenseUpdateInfo> companyUsersToBeProcessed, int segmentSize) {
    // Null or empty input gives null, not an empty list. Groups from groupingBy are never empty,
    // so the audit never gets null here.
    List<SpacesUserLicenseUpdateInfo> segmentedUserList = null;
    if (CommonUtils.isCollectionNotNullOrEmpty(companyUsersToBeProcessed)) {

      // A segment size of 0 gives an empty list; a negative one makes limit throw
      // IllegalArgumentException.
      segmentedUserList = companyUsersToBeProcessed.stream().limit(segmentSize).collect(Collectors.toList());

    }
    return segmentedUserList;
  }

  /**
   * Create and initiate a task to update the licenses of a list of users in Spaces
   *
   * @param companyId company Id
   * @param licenseId old license id of the users
   * @param serviceType allocated service type of the users
   * @param users list of users
   */
  private void initiateUserLicenseUpdateTask(String companyId, String licenseId, String serviceType, List<SpacesUserLicenseUpdateInfo> users) {

    // Product type and expiration come from the first user only, so every user in the batch is
    // taken to share them. The caller never passes an empty batch.
    String productType = users.get(0).getAllocatedProductType();
    String serviceTypeExpiration = users.get(0).getServiceTypeExpiration();
    SpacesUserLicenseUpdateTask licenseUpdateTask = new SpacesUserLicenseUpdateTask(companyId,licenseId,productType,serviceType,serviceTypeExpiration,users);
    // The Future is not kept, so this class never sees the task's result or its exceptions.
    executor.submit(licenseUpdateTask);
  }
}
