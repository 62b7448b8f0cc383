/*
 * Pushes a batch of staged users to Spaces as a single sync request and records the result. call()
 * marks the batch IN_PROGRESS, loads the company's Zang configuration, and sends the payload built
 * by convertStagingUsersToPayload, retrying one error code. If a transaction id comes back, call()
 * stores it as a pending ADD transaction and returns true. If parsing fails, the request fails or
 * no id comes back, call() marks every staged user FAILED with a fixed message and returns false.
 * Each staged user becomes one request entry carrying names, language, timezone, a license choice
 * and phone-number operations parsed from stored JSON.
 */
package com.jaltatia.acs.services.zangcfg.core.task;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesPhoneData;
import com.jaltatia.acs.datalayer.common.SpacesStagingLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationType;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUserReqPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUsersReqPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesUserPhoneNumReqPayload;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersTransIdInfo;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SpacesUserCreationTask implements Callable<Boolean> {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserCreationTask.class.getName());
	/**
	 * Jackson TypeReference keeps the generic element type, so the stored phone JSON is read as a
	 * List of SpacesPhoneData.
	 */
	private static final TypeReference<List<SpacesPhoneData>> TYPE_REF = new TypeReference<List<SpacesPhoneData>>() {
	};
	private final String companyId;
	private final long batchId;
	private final List<SpacesStagingUsersInfo> stagingUsers;
	private SpacesManagementService spacesMgmtService;
	private static final String PARSING_ERROR = "Error while parsing JSON data.";
	private static final String USER_CREATION_ERROR = "Error while creating users in spaces.";
	private static final String NO_TRANSACTION_ID_RECEIVED = "No transaction id was received from spaces.";

	public SpacesUserCreationTask(String companyId, long batchId, List<SpacesStagingUsersInfo> stagingUsers) {
		this.companyId = companyId;
		this.batchId = batchId;
		// This is a read-only view of the caller's list, not a copy, so later changes the caller
		// makes to that list still show through here.
		this.stagingUsers = Collections.unmodifiableList(stagingUsers);
		init();
	}

	private void init() {
		this.spacesMgmtService = SpacesCfgServiceContext.getSpacesManagementService();
	}

	protected SpacesManagementService getSpacesMgmtService() {
		return spacesMgmtService;
	}

	@Override
	public Boolean call() throws CEException, IOException {
		try {

			// Users are marked IN_PROGRESS before any remote call; each path that returns false
			// below overwrites this with FAILED and a message.
			getSpacesMgmtService().updateStagingUserStatus(stagingUsers, SpacesStagingUserStatus.IN_PROGRESS, "");

			ZangConfiguration zangConfiguration = getSpacesMgmtService().getZangDetailsForCompany(companyId);
			SpacesSyncUsersTransIdInfo transactionInfo = null;
			int tryCount = 0;
			// A CEException with any code other than ERROR_CE_6000004 goes straight to the outer
			// handler; that code is retried with a pause until MAX_TRIES attempts have failed.
			while (tryCount != SpacesConstants.MAX_TRIES) {
				try {
					// The payload is rebuilt on every attempt. An IOException from phone parsing
					// is not caught by the inner CEException handler, so it leaves the loop at
					// once and ends in the outer IOException branch with PARSING_ERROR.
					transactionInfo = getSpacesMgmtService().syncUsersWithSpaces(zangConfiguration,
							convertStagingUsersToPayload());
					break;
				} catch (CEException e) {
					if (!e.getErrorCe().equals(Error_CE.ERROR_CE_6000004)) {
						throw e;
					}
					++tryCount;
					// For example, if MAX_TRIES were 3, the first two failures each sleep
					// RETRY_INTERVAL and the third failure is rethrown without a sleep.
					if (tryCount == SpacesConstants.MAX_TRIES) {
						throw e;
					}
					try {
						Thread.sleep(SpacesConstants.RETRY_INTERVAL);
					} catch (InterruptedException ie) {
						// This RuntimeException is not caught by either handler below, so it
						// leaves call() and the staged users keep their IN_PROGRESS status.
						throw new RuntimeException("Unexpected interrupt in spaces user creation ", e);
					}
				}
			}
			// A null response and a null or empty id are both treated as failure, and in that case
			// no transaction row is inserted.
			if (transactionInfo == null || CommonUtils.isStringNullOrEmpty(transactionInfo.getTransactionId())) {
				LOGGER.logBuilderError("No transaction Id found for spaces user creation request for companyId ",
						companyId);
				getSpacesMgmtService().updateStagingUserStatus(stagingUsers, SpacesStagingUserStatus.FAILED,
						NO_TRANSACTION_ID_RECEIVED);
				return false;
			}
			// On success the staging status is not changed here; only the pending transaction,
			// with this batch id, is saved.
			getSpacesMgmtService().insertPendingTransactionData(
					createSpacesTransactionData(transactionInfo.getTransactionId(), companyId, batchId));
		} catch (IOException e) {
			LOGGER.logException(e, "Error encountered while parsing spaces user data for companyId : ", companyId, e);
			getSpacesMgmtService().updateStagingUserStatus(stagingUsers, SpacesStagingUserStatus.FAILED, PARSING_ERROR);
			return false;
		} catch (CEException e) {
			LOGGER.logException(e, "Error encountered while creating spaces users for companyId: ", companyId, e);
			getSpacesMgmtService().updateStagingUserStatus(stagingUsers, SpacesStagingUserStatus.FAILED,
					USER_CREATION_ERROR);
			return false;
		}

		return true;
	}

	protected SpacesTransactionData createSpacesTransactionData(String transactionId, String companyId, long batchId) {
		return new SpacesTransactionData(transactionId, SpacesUserOperationType.ADD, companyId, batchId,
				SpacesTransactionStatus.TO_BE_PROCESSED);
	}

	/**
	 * Null entries are skipped, so the payload can list fewer users than stagingUsers; an empty
	 * staging list still produces a request with an empty user list.
	 */
	protected SpacesSyncUsersReqPayload convertStagingUsersToPayload() throws IOException {

		SpacesSyncUsersReqPayload payload = new SpacesSyncUsersReqPayload();
		List<SpacesSyncUserReqPayload> users = new ArrayList<>();
		for (SpacesStagingUsersInfo user : stagingUsers) {
			if (null != user) {
				users.add(convertStagingObjectToPayloadData(user));
			}
		}
		payload.setUsers(users);
		return payload;
	}

	private SpacesSyncUserReqPayload convertStagingObjectToPayloadData(SpacesStagingUsersInfo stagingUser)
			throws IOException {
		SpacesSyncUserReqPayload userPayload = null;
		if (null != stagingUser) {
			userPayload = new SpacesSyncUserReqPayload();
			userPayload.setEmail(stagingUser.getEmail());
			userPayload.setFn(stagingUser.getFirstName());
			userPayload.setLn(stagingUser.getLastName());
			userPayload.setLan(stagingUser.getLanguage());
			userPayload.setOp(SpacesSyncUserReqPayload.Operation.set.name());
			userPayload.setTz(stagingUser.getTimezone());
			List<SpacesStagingLicenseInfo> stagingLicenseInfoList = stagingUser.getStagingLicenseInfo();
			// The license is chosen in order: an LDAP-updated user sends null, a user with staged
			// licenses sends the first entry's service type, and a user with none sends the free
			// type. The last condition is always true when reached.
			if (stagingUser.isLdapUpdated()) {
				userPayload.setLic(null);
			} else if (!CommonUtils.isCollectionNullOrEmpty(stagingLicenseInfoList)) {
				final SpacesStagingLicenseInfo licenseInfo = stagingLicenseInfoList.get(0);
				userPayload.setLic(licenseInfo.getServiceType());
			} else if (CommonUtils.isCollectionNullOrEmpty(stagingLicenseInfoList)) {
				userPayload.setLic("zangspaces_free");
			}
			try {
				// When there is no phone JSON, nums is never set on the payload at all, rather
				// than being set to an empty list.
				if (stagingUser.getPhoneData() != null) {
					final List<SpacesPhoneData> phoneData = PojoMapper.fromJson(stagingUser.getPhoneData(), TYPE_REF);
					List<SpacesUserPhoneNumReqPayload> nums = new ArrayList<>();
					// Each entry yields at most one operation. A current number gives a set, for
					// example {phoneNumber "222", oldPhoneNumber "111"} becomes num 222 with numex
					// 111. Only an old number gives a delete of that number. An entry with
					// neither, or a null entry, is only logged.
					for (SpacesPhoneData phone : phoneData) {
						if (null != phone) {
							if (!CommonUtils.isStringNullOrEmpty(phone.getPhoneNumber())) {
								SpacesUserPhoneNumReqPayload phonePayLoad = new SpacesUserPhoneNumReqPayload();
								phonePayLoad.setNum(phone.getPhoneNumber());
								phonePayLoad.setType(phone.getType());
								phonePayLoad.setNumop(SpacesUserPhoneNumReqPayload.NumOperation.set.name());
								if (!CommonUtils.isStringNullOrEmpty(phone.getOldPhoneNumber())) {
									phonePayLoad.setNumex(phone.getOldPhoneNumber());
								}
								nums.add(phonePayLoad);
							} else if (!CommonUtils.isStringNullOrEmpty(phone.getOldPhoneNumber())) {
								SpacesUserPhoneNumReqPayload phonePayLoad = new SpacesUserPhoneNumReqPayload();
								phonePayLoad.setNum(phone.getOldPhoneNumber());
								phonePayLoad.setType(phone.getType());
								phonePayLoad.setNumop(SpacesUserPhoneNumReqPayload.NumOperation.delete.name());
								nums.add(phonePayLoad);
							} else {
								LOGGER.logBuilderWarn("Invalid phone number data found for user : ",
										stagingUser.getEmail(), " data: ", phone);
							}
						} else {
							LOGGER.logBuilderWarn("Null phone number data found for user : ", stagingUser.getEmail());
						}
					}
					userPayload.setNums(nums);
				}
			} catch (IOException e) {
				LOGGER.logException(e, "Phone number data could not be parsed ", stagingUser.getPhoneData(), e);
				// The exception is rethrown after logging, so one user's bad phone JSON fails the
				// whole batch.
				throw e;
			}
		}
		return userPayload;
	}
}
