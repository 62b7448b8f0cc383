/*
 * Deallocates Spaces licenses for a list of one company's users, one user at a time, against the
 * company's Zang configuration. call marks the whole list IN_PROGRESS, then for each entry makes
 * the remote deallocation, retrying on ERROR_CE_6000004. After a success it deletes that entry's
 * local record and resets the user's AADS license flag. The first entry that fails marks the whole
 * list as failed and returns false, so later entries are not attempted.
 */
package com.jaltatia.acs.services.zangcfg.core.task;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public class SpacesDeallocateLicenseTask implements Callable<Boolean> {

  private static final Logger LOGGER = LoggerManager.getLogger(SpacesDeallocateLicenseTask.class.getName());
  private final String companyId;
  private final List<SpacesUserDeallocateLicenseInfo> userDeallocateLicenseInfos;
  private final SpacesManagementService spacesMgmtService;
  private static final String USER_DEALLOCATION_ERROR = "Error while deallocating user license in spaces.";


  public SpacesDeallocateLicenseTask(String companyId, List<SpacesUserDeallocateLicenseInfo> userDeallocateLicenseInfos) {
    // defensive copy of the passed list
    this.spacesMgmtService = SpacesCfgServiceContext.getSpacesManagementService();
    this.companyId = companyId;
    this.userDeallocateLicenseInfos = userDeallocateLicenseInfos.stream().collect(Collectors.toList());

  }

  protected SpacesManagementService getSpacesMgmtService() {
    return spacesMgmtService;
  }

  @Override
  public Boolean call() throws CEException {

    // The whole list is marked before the loop, so entries not yet reached also show IN_PROGRESS
    // while earlier ones are handled.
    spacesMgmtService.updateUserLicenseDeallocatedStatus(userDeallocateLicenseInfos, SpacesUserOperationStatus.IN_PROGRESS);

    ZangConfiguration zangConfiguration = spacesMgmtService.getZangDetailsForCompany(companyId);

    List<SpacesUserDeallocateLicenseInfo> user = null;

    for (SpacesUserDeallocateLicenseInfo licenseInfo : userDeallocateLicenseInfos) {

      try {
        int retryCount = 0;

        // The counter is raised before each attempt, and the loop ends only through the break or a
        // throw. Once the count reaches MAX_TRIES a failure is rethrown, so there are at most
        // MAX_TRIES calls, but always at least one.
        while (retryCount <= SpacesConstants.MAX_TRIES) {
          try {
            retryCount++;
            LOGGER.logBuilderFinest("Retry deallocation user license : ", retryCount);
            spacesMgmtService.deallocateUserLicense(zangConfiguration, licenseInfo);
            break;
          } catch (CEException e) {
            LOGGER.logException(e, "Exception in deallocation ", e.getErrorDetail());
            if (e.getErrorCe().equals(Error_CE.ERROR_CE_6000004) && retryCount < SpacesConstants.MAX_TRIES) {
              try {
                Thread.sleep(SpacesConstants.RETRY_INTERVAL);
              } catch (InterruptedException ie) {
                LOGGER.logException(ie, "Thread interrupt encountered while deallocating spaces users for companyId: ", companyId);
                // An interrupt becomes ERROR_CE_6000001, which is not retried and falls to the
                // outer catch, failing the list.
                throw new CEException(Error_CE.ERROR_CE_6000001, ie.getMessage());
              }
            } else {
              throw e;
            }

          }

        }
        // Local cleanup runs only after the remote call succeeds; an exception here or in the flag
        // reset goes to the same failure path.
        spacesMgmtService.deleteDeallocatedLicenseInfoFromDB(licenseInfo);

        getSpacesMgmtService().updateSpacesLicensedUserAADSUpdatedLicense(companyId, licenseInfo.getUser_id(), true); // reset the AADS user license deallocation info.
      } catch (CEException e) {
        LOGGER.logException(e, new Object[] { "Error encountered while deallocated licenses info spaces users for companyId: ", companyId, e });
        user = new ArrayList<>();
        user.add(licenseInfo);
        // The full list passed in is marked as failed, including entries already deallocated and
        // cleaned up earlier in the loop.
        spacesMgmtService.markDeallocateAsFailed(userDeallocateLicenseInfos, USER_DEALLOCATION_ERROR);
        return false;
      }
    }


    return true;
  }
}
