package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.SharedConstants.FeatureValidity;
import com.jaltatia.cas.ac.common.dto.FeatureDto;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.FeatureCode;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.LicenseStatusInfo;
import com.jaltatia.cas.licensing.enums.LicenseErrorCategory;
import com.jaltatia.cas.licensing.enums.LicenseErrorCode;
import com.jaltatia.cas.licensing.enums.LicenseMode;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.List;

/*
 * Component for retrieving license feature information stored in database
 */
public class LicenseFeatureMgmt {

  private static final Logger LOGGER = LoggerManager.getLogger(LicenseFeatureMgmt.class.getName());

  /*
   * Connection to the configuration database
   */
  private final ConfigurationStore configStore;

  /**
   * Default Constructor.
   * 
   * @param configStore : a valid DB connection instance
   */
  public LicenseFeatureMgmt(ConfigurationStore configStore) {
    this.configStore = configStore;
  }

  /**
   * Get the status of the licensed features. Data is fetched from database.
   * 
   * @return List of FeatureDto objects built from database data; currently holds the server node
   *         license feature only.
   * @throws CommonDataStoreException Exception occurs when a database error happens.
   */
  public List<FeatureDto> getAllFeatureStatus() throws CommonDataStoreException {

    List<FeatureDto> enabledFeatures = new ArrayList<FeatureDto>();
    // -1 means no expiration date is stored.
    long dateMs = -1;
    FeatureValidity featureValidity = null;

    /*
     * Retrieve license expiration date time  and feature validity mode from DB.
     */
    try {

      // The license status is read here and read again in getFeatureValidity, so the two values
      // come from separate reads.
      String expiry = configStore.getLicenseStatus().getExpirationDate();
      if (!CommonUtils.isStringNullOrEmpty(expiry)) {
        dateMs = DateTimeUtils.getUtcDateTimeFromString(expiry).getMillis();
      } else {
        LOGGER.info("Expiration has not been set");
      }
      featureValidity = getFeatureValidity();

    } catch (CommonDataStoreException e) {
      LOGGER.logException(e, "Exception when retrieving licence status: ", e.getMessage());
      throw e;
    }

    try {
      FeatureDto serverNodeLicense = getServerNodeLicenseFeatureData(featureValidity, dateMs);
      enabledFeatures.add(serverNodeLicense);
    } catch (NumberFormatException e) {
      LOGGER.logException(e, "Database does not contain valid data. ", e.getMessage());
      throw new CommonDataStoreException(e);
    }

    return enabledFeatures;
  }

  /*
   * Retrieve license feature information of "server node"
   * 
   * Feature information includes: 1. License validity 2. Feature availability, such as: available
   * (total); remaining (available and unused) 3. Feature usage, such as: allocated
   * 
   * The data is fetched from the configuration and cluster stores.
   */
  private FeatureDto getServerNodeLicenseFeatureData(FeatureValidity validity,
      long expirationDateInUTC) {

    String displayName =
        FeatureCode.ServerNodeLicense.getDataName() + " ["
            + FeatureCode.ServerNodeLicense.getLicenseName() + "]";

    // -1 marks a count that could not be read. If total parses but availability does not, the
    // result is total=N, available=-1, allocated=-1.
    int numTotal = -1;
    int numLicensesAvailable = -1;
    int numAllocated = -1;

    try {
      // Integer.valueOf also throws NumberFormatException on a null string, so a missing value
      // leaves -1 as well.
      numTotal = Integer.valueOf(configStore.getLicenseTotalForServerNodeFeature());
      numLicensesAvailable =
          Integer.valueOf(configStore.getLicenseAvailabilityForServerNodeFeature());
      // Store errors are swallowed here; any counts read before the failure are kept and the rest
      // stay -1.
      numAllocated = getServerNodeUsageCount();
      LOGGER.logBuilderFine("Total: ", numTotal, ":: Remain: ", numLicensesAvailable,
          ":: Allocated: ", numAllocated);
    } catch (NumberFormatException e) {
      LOGGER.logBuilderWarn("Database does not contain valid data for LicenseAvailabilityForServerNodeFeature", e);
    } catch (CommonDataStoreException e) {
      LOGGER.logException(e, "Exception occurred while retrieve data. ", e);
    }

    return new FeatureDto(null, displayName, validity, expirationDateInUTC, numTotal,
        numLicensesAvailable, numAllocated);
  }

  /*
   * Get the number of server nodes that are currently LIVE in the CAS database. (i.e. all of them
   * are Acs servers).
   */
  private int getServerNodeUsageCount() {

    int liveServerCount = 0;
    ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
    try {
      // Counts only live servers registered under "ACS". On a store error the result is 0 rather
      // than -1.
      liveServerCount = clusterStore.getLiveServers("ACS").size();
    } catch (CommonDataStoreException e) {
      LOGGER.logException(e, "Error in retrieving count of live server for AADS.", e);
    }

    return liveServerCount;
  }

  /*
   * Retrieve License status from the CAS database tables and check the status of validity for
   *  Its features based on the retrieved status info. Following statuses are returned:
   * 
   * VALID - feature is valid UNKNOWN: status cannot be determined SERVER_UNAVAILABLE : license
   * server is not available NO_LICENCE : no license file found INVALID : feature is invalid. May be
   * in the expired license or license does not include the feature EXPIRED : feature expired.
   * 
   * Any other status will be treated and defaulted to UNKNOWN state.
   */
  private FeatureValidity getFeatureValidity() throws CommonDataStoreException {
    FeatureValidity validity = FeatureValidity.UNKNOWN;

    LicenseStatusInfo status = configStore.getLicenseStatus();
    // An empty or null mode stays UNKNOWN. Normal mode is VALID whatever the error category says.
    if (!CommonUtils.isStringNullOrEmpty(status.getMode())) {
      if (status.getMode().equals(LicenseMode.Normal.toString())) {
        validity = FeatureValidity.VALID;
      } else if (status.getErrorCategory().equals(LicenseErrorCategory.CONNECTION.toString())) {
        validity = FeatureValidity.SERVER_UNAVAILABLE;
      } else if (status.getErrorCategory().equals(LicenseErrorCategory.LICENSE.toString())) {
        validity = getValidityWhenErrorCategoryIsLicense(status);
      }
    }
    return validity;
  }

  /*
   * Get Feature validity when error category is LICENSE
   */
  private FeatureValidity getValidityWhenErrorCategoryIsLicense(LicenseStatusInfo status) {

    FeatureValidity validity = FeatureValidity.UNKNOWN;

    try {
      // valueOf needs the exact enum constant name. Any other text throws IllegalArgumentException
      // and yields UNKNOWN.
      LicenseErrorCode errCode = LicenseErrorCode.valueOf(status.getErrorCode());
      validity = mapLicenseErrorToFeatureValidity(errCode);

    } catch (IllegalArgumentException e) {
      LOGGER.logException(e, "Invalid data retrieved for license error category : ",
          status.getErrorCode());
    }
    return validity;
  }

  /*
   * Converts the given error code to Feature validity status. If null then code assumes everything
   * is ok and returns VALID. Unexpected codes are logged and mapped to UNKNOWN.
   */
  private FeatureValidity mapLicenseErrorToFeatureValidity(LicenseErrorCode errCode) {
    FeatureValidity result = null;
    // A null code is treated as no error.
    if (errCode == null) {
      result = FeatureValidity.VALID;
    } else {
      switch (errCode) {
        case NO_LICENSES_FOUND:
          result = FeatureValidity.NO_LICENCE;
          break;
        case LICENSE_EXPIRED:
          result = FeatureValidity.EXPIRED;

          break;
        case FEATURE_NOT_FOUND:
        case INCOMPATIBLE_SOFTWARE_VERSION:
        case INVALID_FEATURE_CAPACITY:
        case INVALID_FEATURE_VALUE:
        case PRODUCT_NOT_FOUND:
          result = FeatureValidity.INVALID;
          break;
        // Codes not listed above, including ones added to the enum later, map to UNKNOWN.
        default:
          LOGGER.error("Unexcepted license error code found in database: " + errCode);
          result = FeatureValidity.UNKNOWN;
      }
    }
    return result;
  }

}
