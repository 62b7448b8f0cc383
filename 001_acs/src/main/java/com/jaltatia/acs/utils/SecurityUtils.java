/*
 * Static checks run before licensed features. checkLicense reads the status from one lazily built
 * licensing manager and refreshes it when the status is missing, Unknown, or non-Normal past the
 * retry interval. It throws unless the feature is granted. checkIfServiceEnabled reads the
 * service's switch property.
 */
package com.jaltatia.acs.utils;

import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.LicenseFeature;
import com.jaltatia.acs.licensing.AADSLicenseConfigImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.licensing.LicenseStatus;
import com.jaltatia.cas.licensing.LicensingManager;
import com.jaltatia.cas.licensing.LicensingManagerImpl;
import com.jaltatia.cas.licensing.enums.LicenseMode;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Licence and service-switch checks of the ACS features.
 */
public final class SecurityUtils {

	private static final Logger LOGGER = LoggerManager.getLogger(SecurityUtils.class.getName());

	/** A refused licence is asked for again after this long (ms). */
	private static final long RETRY_MS = Long.getLong("com.jaltatia.acs.license.retryMs", 300000L);

	private static volatile LicensingManager licensingManager;
	/**
	 * Starts at 0, so the first non-Normal status seen triggers a refresh at once; it is shared by
	 * all features, so one refresh serves them all.
	 */
	private static volatile long lastRefresh;

	private SecurityUtils() {
	}

	/**
	 * Returns when the licence server has granted the feature (licence mode Normal and the
	 * feature present in the licence); otherwise throws an unchecked exception, so what the
	 * check guards does not run.
	 */
	public static void checkLicense(LicenseFeature feature) {
		LicensingManager manager = getLicensingManager();
		LicenseStatus status = manager.getStatus();
		// A missing status or Unknown mode is refreshed on every call. Any other non-Normal mode,
		// seen for example 100000 ms after the last refresh with the 300000 ms default, is reused
		// without asking again.
		if (status == null || status.getMode() == LicenseMode.Unknown
				|| (status.getMode() != LicenseMode.Normal && System.currentTimeMillis() - lastRefresh > RETRY_MS)) {
			manager.refreshLicense();
			lastRefresh = System.currentTimeMillis();
			status = manager.getStatus();
		}
		String featureName = feature.getFeatureCode().getLicenseName();
		// A grant needs Normal mode and the feature's licence name as a key in the licence
		// features map; any other state is refused.
		boolean granted = status != null && status.getMode() == LicenseMode.Normal && manager.getLicenseData() != null
				&& manager.getLicenseData().getFeatures().containsKey(featureName);
		if (!granted) {
			LOGGER.logBuilderError("License check failed for ", feature, " (", featureName, "): ", status);
			// Unchecked, so callers need no throws clause and the exception runs up to whatever
			// handler the caller has.
			throw new IllegalStateException(Error_CE.ERROR_CE_3000012.getErrorType() + ": " + featureName);
		}
	}

	/** Whether the service is switched on (JVM system property named by the service). */
	public static boolean checkIfServiceEnabled(AcsServices service) {
		String value = System.getProperty(service.getPropertyName());
		// The value is trimmed and parsed, so " TRUE " turns the service on. Any other set value,
		// even an empty one, turns it off; only an absent property uses the service default.
		return value == null ? service.isEnabledByDefault() : Boolean.parseBoolean(value.trim());
	}

	/**
	 * Double-checked locking on the volatile field builds the manager once, even under concurrent
	 * first calls.
	 */
	private static LicensingManager getLicensingManager() {
		if (licensingManager == null) {
			synchronized (SecurityUtils.class) {
				if (licensingManager == null) {
					licensingManager = new LicensingManagerImpl(
							new AADSLicenseConfigImpl(StoresHolder.getConfigurationStore()));
				}
			}
		}
		return licensingManager;
	}
}
