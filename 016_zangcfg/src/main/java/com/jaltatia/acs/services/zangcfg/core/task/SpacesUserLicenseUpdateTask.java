/*
 * Asks Spaces to assign one license to a list of users, then records the outcome for each user.
 * call() marks the changed-license rows IN_PROGRESS, loads the company's Zang configuration, and
 * sends the user ids, retrying one error code. Each user id in the response is saved as success or
 * failure according to its error field. Any requested user the response leaves out is marked
 * failed. Per-user database errors are logged without stopping the rest. call() returns false only
 * when a CEException escapes the main block, and then every user is marked failed.
 */
package com.jaltatia.acs.services.zangcfg.core.task;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.common.SpacesAllocateLicenseUserPayload;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.messages.SpacesAllocateLicenseResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesAllocateLicenseUserResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesErrorInfo;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public class SpacesUserLicenseUpdateTask implements Callable<Boolean> {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserCreationTask.class.getName());
	private final String companyId;
	private final String licenseId;
	private final String productType;
	private final String serviceType;
	private final String serviceTypeExpiration;
	/**
	 * This is a read-only view of the caller's list. It is used three times: to build the payload,
	 * to mark all users failed, and to find users missing from the response.
	 */
	private final List<SpacesUserLicenseUpdateInfo> updatedUsers;
	private SpacesManagementService spacesMgmtService;
	private static final String USER_UPDATION_FAILED = "Failure while updating license for the user.";

	public SpacesUserLicenseUpdateTask(String companyId, String licenseId, String productType, String serviceType,
			String serviceTypeExpiration, List<SpacesUserLicenseUpdateInfo> updatedUsers) {
		this.companyId = companyId;
		this.licenseId = licenseId;
		this.productType = productType;
		this.serviceType = serviceType;
		this.serviceTypeExpiration = serviceTypeExpiration;
		this.updatedUsers = Collections.unmodifiableList(updatedUsers);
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
			// Any CEException from this update, the configuration lookup or the retry loop falls
			// to the outer catch, which marks every user failed.
			getSpacesMgmtService().updateChangedLicenseDataStatus(updatedUsers,
					SpacesUserOperationStatus.IN_PROGRESS);
			ZangConfiguration zangConfiguration = getSpacesMgmtService().getZangDetailsForCompany(companyId);
			int tryCount = 0;
			SpacesAllocateLicenseResponse response = null;
			// The retry rules match SpacesUserCreationTask: only ERROR_CE_6000004 is retried, with
			// RETRY_INTERVAL pauses, and the error is rethrown once MAX_TRIES attempts have
			// failed.
			while (tryCount != SpacesConstants.MAX_TRIES) {
				try {
					response = getSpacesMgmtService().updateUserLicensesInSpaces(zangConfiguration, companyId, licenseId,
							serviceType, generatePayload());
					break;
				} catch (CEException e) {
					if (!e.getErrorCe().equals(Error_CE.ERROR_CE_6000004)) {
						throw e;
					}
					++tryCount;
					if (tryCount == SpacesConstants.MAX_TRIES) {
						throw e;
					}
					try {
						Thread.sleep(SpacesConstants.RETRY_INTERVAL);
					} catch (InterruptedException ie) {
						throw new RuntimeException("Unexpected interrupt in spaces user license updation ", e);
					}
				}
			}
			Set<String> returnedUserIds = new HashSet<>();
			if (null != response) {
				SpacesAllocateLicenseUserResponse[] data = response.getData();
				if (!CommonUtils.isArrayNullorEmpty(data)) {
					// Ids are recorded and processed as they appear in the response, including any
					// id that was not in updatedUsers.
					for (SpacesAllocateLicenseUserResponse userInfo : data) {
						String userId = userInfo.getUserId();
						returnedUserIds.add(userId);
						SpacesUserLicenseUpdateInfo user = new SpacesUserLicenseUpdateInfo(companyId, userId,
								licenseId);
						SpacesErrorInfo error = userInfo.getError();
						if (error != null) {
							LOGGER.logBuilderInfo("Failed to update license information in Spaces for user id : ",
									userInfo.getUserId(), " with message : ", error.getMessage(), " error code : ",
									error.getCode());
							processFailedUser(user);
						} else {
							processSuccessfulUser(user);
						}
					}
				} else {
					LOGGER.logBuilderError(
							"No user data found in the response of update license request for companyId :", companyId,
							" users : ", updatedUsers);
					// returnedUserIds stays empty on this path, so processUnreturnedUsers below
					// also marks every user failed a second time.
					processFailureForAllUsers();
				}
			} else {
				LOGGER.logBuilderFinest("No response received from spaces while updating license for users  : ",
						updatedUsers);
				processFailureForAllUsers();
			}
			// Runs after both the success path and the all-failed paths, but not after the catch.
			processUnreturnedUsers(returnedUserIds);
		} catch (CEException e) {
			LOGGER.logException(e,
					"Error encountered while updating license info for spaces users for companyId: ", companyId, e);
			processFailedUsers(updatedUsers);
			return false;
		}

		return true;
	}

	private void processFailureForAllUsers() {
		processFailedUsers(updatedUsers);
	}

	/**
	 * A null or empty list does nothing.
	 */
	private void processFailedUsers(List<SpacesUserLicenseUpdateInfo> failedUsers) {
		if (CommonUtils.isCollectionNotNullOrEmpty(failedUsers)) {
			for (SpacesUserLicenseUpdateInfo userInfo : failedUsers) {
				processFailedUser(userInfo);
			}
		}
	}

	private void processUnreturnedUsers(Set<String> returnedUserIds) {
		// For example, requested {a, b, c} with returned {a, c} leaves {b}, which is marked failed
		// using this task's company and license ids.
		Set<String> allUpdatedUserIds = updatedUsers.stream().map(u -> u.getUserId()).collect(Collectors.toSet());
		allUpdatedUserIds.removeAll(returnedUserIds);
		// all the user that are left are failed. Do appropriate update in
		// database marking them failed.
		for (String userId : allUpdatedUserIds) {
			SpacesUserLicenseUpdateInfo failedUser = new SpacesUserLicenseUpdateInfo(companyId, userId, licenseId);
			processFailedUser(failedUser);
		}
	}

	private void processFailedUser(SpacesUserLicenseUpdateInfo userInfo) {
		try {
			// Each user is marked in its own call, and a CEException is only logged, so one
			// database error does not stop the remaining users.
			getSpacesMgmtService().markUpdateAsFailed(Collections.singletonList(userInfo), USER_UPDATION_FAILED);
		} catch (CEException e) {
			LOGGER.logException(e,
					"Error occurred while updating database for failed user license updation in spaces : ",
					userInfo.getUserId(), e);
		}
	}

	private void processSuccessfulUser(SpacesUserLicenseUpdateInfo userInfo) {
		try {
			// The four writes run in order and stop at the first CEException for this user only.
			// For example, if saveUserLicenseInfo throws, the changed-license row is not deleted.
			SpacesLicenseInfo licenseInfo = new SpacesLicenseInfo(licenseId, productType, serviceType,
					serviceTypeExpiration);
			getSpacesMgmtService().saveUserLicenseInfo(userInfo.getUserId(), companyId, licenseInfo);
			getSpacesMgmtService().updateSpacesLicensedUserAADSUpdatedLicense(companyId, userInfo.getUserId(), true);
			getSpacesMgmtService().updateLicensedUserStatus(companyId, userInfo.getUserId(),
					SpacesLicensedUserStatus.EMPTY, "");
			getSpacesMgmtService().deleteChangedLicenseData(companyId, userInfo.getUserId(), licenseId);
		} catch (CEException e) {
			LOGGER.logException(e,
					"Error occurred while updating database for sucessfully updated user license in spaces : ",
					userInfo.getUserId(), e);
		}
	}

	/**
	 * Each entry carries only a user id; the license and service type travel as separate arguments
	 * to updateUserLicensesInSpaces. Null entries are skipped.
	 */
	private List<SpacesAllocateLicenseUserPayload> generatePayload() {
		List<SpacesAllocateLicenseUserPayload> users = new ArrayList<>();
		for (SpacesUserLicenseUpdateInfo userInfo : updatedUsers) {
			if (null != userInfo) {
				SpacesAllocateLicenseUserPayload userPayload = new SpacesAllocateLicenseUserPayload();
				userPayload.setUserId(userInfo.getUserId());
				users.add(userPayload);
			}
		}
		LOGGER.logBuilderFinest("Allocate license payload : ", users);
		return users;
	}
}
