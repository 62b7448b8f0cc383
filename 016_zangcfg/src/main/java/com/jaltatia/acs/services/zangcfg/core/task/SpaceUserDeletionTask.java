/*
 * Deletes a batch of one company's Spaces users by sending a single sync request made of delete
 * operations, then records the returned transaction so it can be followed up later. call marks the
 * users IN_PROGRESS under the batch id, loads the company's Zang configuration, builds the payload
 * from each user's primary email and sends it, retrying only on ERROR_CE_6000004 with a pause
 * between tries. A non-empty transaction id is stored as pending DELETE transaction data for the
 * batch. A missing id, a payload parse error or any other CEException marks the whole batch as
 * failed and returns false.
 */
package com.jaltatia.acs.services.zangcfg.core.task;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLanguageData;
import com.jaltatia.acs.datalayer.common.SpacesPhoneData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationType;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUserReqPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUsersReqPayload;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersTransIdInfo;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public class SpaceUserDeletionTask implements Callable<Boolean> {

  private static final Logger LOGGER = LoggerManager.getLogger(SpaceUserDeletionTask.class.getName());
  private final String companyId;
  /**
   * Passed to every status update and stored with the pending transaction, so the later outcome
   * can be traced back to this batch.
   */
  private final long batchId;
  private final List<SpacesUserInfo> users;
  private SpacesManagementService spacesMgmtService;
  private static final String PARSING_ERROR = "Error while parsing Deletion JSON data.";
  private static final String USER_DELETION_ERROR = "Error while deleting users in spaces.";
  private static final TypeReference<List<SpacesPhoneData>> TYPE_REF = new TypeReference<List<SpacesPhoneData>>() {};
  private static final TypeReference<List<SpacesEmailAddress>> TYPE_REF_EMAIL = new TypeReference<List<SpacesEmailAddress>>() {};
  private static final TypeReference<List<SpacesLanguageData>> TYPE_REF_LANG = new TypeReference<List<SpacesLanguageData>>() {};

  public SpaceUserDeletionTask(String companyId, long batchId, List<SpacesUserInfo> users) {
    // Defensive copy of the passed list
    this.companyId = companyId;
    this.batchId = batchId;
    this.users = users.stream().collect(Collectors.toList());
    init();
  }

  /**
   * The service is read from the static context when the task is built, not when it runs, so the
   * context must already hold it by then.
   */
  private void init() {
    this.spacesMgmtService = SpacesCfgServiceContext.getSpacesManagementService();

  }

  @Override
  public Boolean call() throws CEException, IOException {

    try {
      LOGGER.logBuilderFinest("Executing Thread for SpaceUserDeletionTask", users.size());

      // Users are marked IN_PROGRESS before any remote call, so each failure path below has a
      // started batch to mark as failed.
      getSpacesMgmtService().updateDeletingUserStatus(users, batchId, SpacesUserOperationStatus.IN_PROGRESS);

      ZangConfiguration zangConfiguration = getSpacesMgmtService().getZangDetailsForCompany(companyId);

      SpacesSyncUsersTransIdInfo transactionInfo = null;
      // Counts failed attempts; the loop ends through the break on success or through a rethrow,
      // so the sync is attempted at most MAX_TRIES times, and not at all if MAX_TRIES is 0, which
      // leaves transactionInfo null.
      int tryCount = 0;
      while (tryCount != SpacesConstants.MAX_TRIES) {
        try {
          LOGGER.logBuilderFinest("syncUsersWithSpaces for SpaceUserDeletionTask Try: ", tryCount);
          transactionInfo = getSpacesMgmtService().syncUsersWithSpaces(zangConfiguration,
              convertdeletingUsersToPayload(users));
          break;
        } catch (CEException e) {
          if (e.getErrorCe().equals(Error_CE.ERROR_CE_6000004)) {
            // Worked case with MAX_TRIES of 3: the first two ERROR_CE_6000004 failures raise the
            // count to 1 and 2 and sleep, and the third raises it to 3 and rethrows into the
            // CEException handler below.
            if (++tryCount == SpacesConstants.MAX_TRIES) {
              throw e;
            }
            try {
              Thread.sleep(SpacesConstants.RETRY_INTERVAL);
            } catch (InterruptedException ie) {
              throw new RuntimeException("Unexpected interrupt in spaces user deletion ", e);
            }
          } else {
            // Re-throw the exception to fail updates if not a latency issue
            throw e;
          }
        }
      }

      // Check if the transaction Id is found. If not, log error.
      if ((transactionInfo == null) || CommonUtils.isStringNullOrEmpty(transactionInfo.getTransactionId())) {
        // A sync that returns no usable transaction id counts as a failed deletion, because
        // nothing could later confirm the result.
        LOGGER.logBuilderError("No transaction Id found for spaces user deletion request for companyId ", companyId);
        getSpacesMgmtService().markDeleteAsFailed(users, batchId, USER_DELETION_ERROR);
        return false;
      }

      LOGGER.logBuilderFinest("inserting transactionInfo into pending transaction table");
      // On success the users keep their IN_PROGRESS status; this task sets no final status and
      // only stores the transaction as pending.
      getSpacesMgmtService().insertPendingTransactionData(
          createSpacesTransactionData(transactionInfo.getTransactionId(), companyId, batchId));


    } catch (IOException e) {
      LOGGER.logException(e, new Object[] { "Error encountered while parsing spaces user data for companyId : ", companyId, e });
      // IOException comes from building the payload, before any request is sent.
      getSpacesMgmtService().markDeleteAsFailed(users, batchId, PARSING_ERROR);
      return false;
    } catch (CEException e) {
      LOGGER.logException(e, new Object[] { "Error encountered while creating spaces users for companyId: ", companyId, e });
      // Ends here: CEExceptions from the status update, the configuration lookup, the sync after
      // its retries and the pending-transaction insert. Each one fails the whole batch with the
      // same message.
      getSpacesMgmtService().markDeleteAsFailed(users, batchId, USER_DELETION_ERROR);
      return false;
    }


    return true;
  }

  /**
   * call reaches the service only through this getter, so a subclass overriding it replaces the
   * service for the whole task.
   */
  protected SpacesManagementService getSpacesMgmtService() {
    return this.spacesMgmtService;
  }

  /**
   * Null entries are skipped, so the payload can hold fewer users than the list; an empty list
   * still yields a payload with an empty users list, and that payload is sent.
   */
  protected SpacesSyncUsersReqPayload convertdeletingUsersToPayload(List<SpacesUserInfo> userInfos) throws IOException {
    SpacesSyncUsersReqPayload payload = new SpacesSyncUsersReqPayload();
    List<SpacesSyncUserReqPayload> users = new ArrayList<SpacesSyncUserReqPayload>();

    for (SpacesUserInfo user : userInfos) {
      if (null == user) {
        continue;
      }
      users.add(convertDeletingObjectToPayloadData(user));
    }
    payload.setUsers(users);

    return payload;
  }

  // Converting a user object which needs to be deleted to user payload object.
  private SpacesSyncUserReqPayload convertDeletingObjectToPayloadData(SpacesUserInfo user) throws IOException {

    SpacesSyncUserReqPayload userPayload = null;

    if (null != user) {

      userPayload = new SpacesSyncUserReqPayload();


      if (user.getEmails() != null) {
        LOGGER.logBuilderFinest("Setting Email address ", user.getEmails());
        // Only the first address flagged primary is used; if none is primary, or the list is null,
        // the email stays unset and the entry carries only the delete operation.
        for (SpacesEmailAddress emailAddress : user.getEmails()) {

          if (emailAddress.isPrimary()) {

            LOGGER.logBuilderFinest("Setting Email  ", emailAddress.getEmail());
            userPayload.setEmail(emailAddress.getEmail());
            break;
          }
        }
      }


      userPayload.setOp(SpacesSyncUserReqPayload.Operation.delete.name());

      LOGGER.logBuilderFinest("payload for Space user deletion: ", userPayload.toString());
    }

    return userPayload;
  }

  /**
   * The record is typed DELETE and starts as TO_BE_PROCESSED, keyed by the remote transaction id
   * together with company and batch.
   */
  protected SpacesTransactionData createSpacesTransactionData(String transactionId, String companyId, long batchId) {
    return new SpacesTransactionData(transactionId, SpacesUserOperationType.DELETE, companyId, batchId,
        SpacesTransactionStatus.TO_BE_PROCESSED);
  }
}
