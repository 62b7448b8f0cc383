/*
 * Runs licence refreshes against a WebLM server and keeps the outcome. refreshLicense holds the
 * lock while it reloads the configuration and sends the used feature values. It turns the reply
 * into LicenseData, checks each use, and derives the mode and grace period state. It then sets the
 * alarms and, after releasing the lock, calls the handlers. The query methods read volatile fields
 * without locking; the counts are derived from the last LicenseData.
 */
package com.jaltatia.cas.licensing;

import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.licensing.data.FeatureData;
import com.jaltatia.cas.licensing.data.LicenseData;
import com.jaltatia.cas.licensing.enums.LicenseErrorCategory;
import com.jaltatia.cas.licensing.enums.LicenseErrorCode;
import com.jaltatia.cas.licensing.enums.LicenseMode;
import com.jaltatia.cas.licensing.util.LicenseError;
import com.jaltatia.cas.licensing.util.LicensingManagerException;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.weblm.LicenseException;
import com.jaltatia.weblm.ReplyMsg;
import com.jaltatia.weblm.WebLMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Licensing manager over a WebLM licence server.
 * <p>
 * A refresh sends the used features to the server. When the server grants them and every used
 * value is covered by the licensed value, the mode is Normal and a running grace period ends.
 * Otherwise the refresh records the error: the first failed refresh starts the grace period of
 * the configuration, during which the mode is Error; once it has ended the mode is Restricted.
 * Registered handlers are told after every refresh.
 */
public class LicensingManagerImpl implements LicensingManager {

    private static final Logger LOGGER = LoggerManager.getLogger(LicensingManagerImpl.class.getName());

    /**
     * Client limits can be overridden by system properties. By default each request waits 10000
     * ms, retries once, and waits 1000 ms between attempts.
     */
    private static final int TIMEOUT_MS = Integer.getInteger("com.jaltatia.cas.license.timeoutMs", 10000);
    private static final int RETRY_COUNT = Integer.getInteger("com.jaltatia.cas.license.retryCount", 1);
    private static final int RETRY_INTERVAL_MS = Integer.getInteger("com.jaltatia.cas.license.retryIntervalMs", 1000);

    private final LicenseConfigInternal config;
    /**
     * Copy-on-write, so handlers may register while a refresh is iterating the list.
     */
    private final List<LicenseRefreshCallBackHandler> handlers = new CopyOnWriteArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * status and licenseData are replaced whole, never changed in place, so lock-free readers
     * always see a complete object. Each is written separately within a refresh.
     */
    private volatile LicenseStatus status = new LicenseStatus(LicenseMode.Unknown, Collections.<LicenseError>emptyList());
    private volatile LicenseData licenseData = new LicenseData(Collections.<String, FeatureData>emptyMap());
    /**
     * Null until a reply carries a positive refresh period; it then overrides the configured
     * period.
     */
    private volatile Long serverRefreshPeriod;

    public LicensingManagerImpl(LicenseConfigInternal config) {
        this.config = config;
    }

    @Override
    public void register(LicenseRefreshCallBackHandler handler) {
        handlers.add(handler);
    }

    @Override
    public LicenseConfigInternal getConfig() {
        return config;
    }

    @Override
    public boolean executeLocked(Runnable task, int timeoutSeconds) {
        try {
            // The lock is reentrant, so a task run from a thread that already holds it, such as a
            // handler path inside a refresh, gets it at once. Otherwise this waits up to
            // timeoutSeconds for a running refresh to finish.
            if (!lock.tryLock(timeoutSeconds, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports the task as not run.
            Thread.currentThread().interrupt();
            return false;
        }
        try {
            task.run();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void refreshLicense() {
        lock.lock();
        try {
            // The configuration must be reloaded before the used features are read, so that the
            // request and the checks use current values.
            config.update();
            Map<String, String> usage = new LinkedHashMap<>();
            for (String feature : config.getUsedFeatures()) {
                usage.put(feature, config.getUsedFeatureValue(feature));
            }
            List<LicenseError> errors = new ArrayList<>();
            try {
                // A new client is built for every refresh, so a changed server URL takes effect at
                // once.
                ReplyMsg reply = new WebLMClient(config.getServerUrl(), TIMEOUT_MS, RETRY_COUNT, RETRY_INTERVAL_MS)
                        .acquireLicenses(config.getProductName(), config.getProductId(), config.getReleaseNumber(),
                                config.getAcquirerName(), usage);
                // licenseData is replaced only when the server answered. On a LicenseException or
                // runtime failure the previous data stays, which keeps counts and alarms working
                // on the last grant.
                licenseData = new LicenseData(readFeatures(reply, usage));
                serverRefreshPeriod = readRefreshPeriod(reply);
                // Runs against the licenseData just stored. An answer that grants everything but
                // fails these checks still replaces the data and yields errors.
                checkUsedValues(usage, errors);
            } catch (LicenseException e) {
                LicenseErrorCode code = LicenseErrorCode.fromServerCode(e.getErrorCode());
                LOGGER.logBuilderWarn("Licence refresh failed: ", code, " - ", e.getMessage());
                // Server failures carry no feature, so the error's feature fields end up empty.
                errors.add(new LicenseError(code.getCategory(), code, null, null));
            } catch (RuntimeException e) {
                LOGGER.logException(e, "Licence refresh failed");
                errors.add(new LicenseError(LicenseErrorCategory.INTERNAL, LicenseErrorCode.INTERNAL_ERROR, null, null));
            }
            // The mode depends only on whether any error was recorded, not on its category.
            status = new LicenseStatus(decideMode(errors.isEmpty()), errors);
            LOGGER.logBuilderInfo("Licence status: ", status);
            raiseOrClearAlarms();
        } finally {
            lock.unlock();
        }
        // Handlers run outside the lock so they can call back into the manager, or take other
        // locks, without blocking the next refresh.
        for (LicenseRefreshCallBackHandler handler : handlers) {
            handler.licenseRefreshCompleted();
        }
    }

    /**
     * Finds features by scanning the reply's keys for FEATURE_PREFIX + name + VALUE_SUFFIX and
     * takes the name from between them. The feature's other values are read under the same prefix
     * with their own suffixes. An available count that is not an integer is logged and left null,
     * so getAvailableLicenseCount falls back to computing it.
     */
    private Map<String, FeatureData> readFeatures(ReplyMsg reply, Map<String, String> usage) {
        Map<String, FeatureData> features = new LinkedHashMap<>();
        for (String key : reply.stringPropertyNames()) {
            if (key.startsWith(WebLMClient.FEATURE_PREFIX) && key.endsWith(WebLMClient.VALUE_SUFFIX)) {
                String name = key.substring(WebLMClient.FEATURE_PREFIX.length(), key.length() - WebLMClient.VALUE_SUFFIX.length());
                String prefix = WebLMClient.FEATURE_PREFIX + name;
                String available = reply.getParameter(prefix + WebLMClient.AVAILABLE_SUFFIX);
                Integer availableCount = null;
                if (available != null) {
                    try {
                        availableCount = Integer.valueOf(available.trim());
                    } catch (NumberFormatException e) {
                        LOGGER.logBuilderWarn("Ignoring available count '", available, "' of feature ", name);
                    }
                }
                features.put(name, new FeatureData(name, reply.getParameter(key),
                        reply.getParameter(prefix + WebLMClient.EXPIRATION_SUFFIX), availableCount));
            }
        }
        return features;
    }

    private Long readRefreshPeriod(ReplyMsg reply) {
        int period = reply.getIntParameter(WebLMClient.REFRESH_PERIOD);
        // Zero or a negative value counts as no server period.
        return period > 0 ? Long.valueOf(period) : null;
    }

    /** Every used feature must be licensed, and its use covered by the licensed value. */
    private void checkUsedValues(Map<String, String> usage, List<LicenseError> errors) {
        for (Map.Entry<String, String> use : usage.entrySet()) {
            FeatureData feature = licenseData.getFeatures().get(use.getKey());
            if (feature == null) {
                errors.add(new LicenseError(LicenseErrorCategory.LICENSE, LicenseErrorCode.FEATURE_NOT_FOUND, use.getKey(), ""));
            } else if (isExpired(feature)) {
                errors.add(new LicenseError(LicenseErrorCategory.LICENSE, LicenseErrorCode.LICENSE_EXPIRED, use.getKey(),
                        feature.getLicensedValue()));
            } else if (!config.isUsedFeatureValueValid(use.getKey(), feature.getLicensedValue())) {
                errors.add(new LicenseError(LicenseErrorCategory.LICENSE, LicenseErrorCode.INVALID_FEATURE_VALUE, use.getKey(),
                        feature.getLicensedValue()));
            } else if (isCountExceeded(use.getValue(), feature.getLicensedValue())) {
                errors.add(new LicenseError(LicenseErrorCategory.LICENSE, LicenseErrorCode.INVALID_FEATURE_CAPACITY,
                        use.getKey(), feature.getLicensedValue()));
            }
        }
    }

    private static boolean isExpired(FeatureData feature) {
        String expiration = feature.getExpirationDate();
        if (expiration == null || expiration.isEmpty()) {
            return false;
        }
        try {
            // An expiration at or before now counts as expired. An expiration that cannot be
            // parsed also counts as expired, so a bad date never keeps a licence alive.
            return DateTimeUtils.getUtcDateTimeFromString(expiration).getMillis() <= System.currentTimeMillis();
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static boolean isCountExceeded(String used, String licensed) {
        Integer usedCount = toInt(used);
        Integer licensedCount = toInt(licensed);
        // Counts are compared only when both values are integers. Non-numeric values such as "on"
        // never exceed, so a use of 12 against a licence of 10 fails, while "on" against "on"
        // passes.
        return usedCount != null && licensedCount != null && usedCount > licensedCount;
    }

    private static Integer toInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Normal when licensed; otherwise Error until the grace period, started by the first failed
     * refresh, has ended, then Restricted.
     */
    private LicenseMode decideMode(boolean licensed) {
        if (licensed) {
            if (config.getGracePeriodExpirationDate() != null) {
                // Only written when set, so a run of successful refreshes does not persist the
                // configuration each time.
                config.setGracePeriodExpirationDate(null);
            }
            return LicenseMode.Normal;
        }
        long now = System.currentTimeMillis();
        String graceEnd = config.getGracePeriodExpirationDate();
        long graceEndMs;
        try {
            graceEndMs = graceEnd == null ? -1L : DateTimeUtils.getUtcDateTimeFromString(graceEnd).getMillis();
        } catch (RuntimeException e) {
            LOGGER.logBuilderWarn("Unreadable licence grace period end '", graceEnd, "'; the grace period is over");
            // The unreadable end is left stored, so every later failed refresh also yields
            // Restricted until a successful refresh clears it.
            return LicenseMode.Restricted;
        }
        if (graceEndMs < 0) {
            // The first failed refresh with no stored end starts the grace period at now + grace
            // seconds. With 86400 s and now = T ms, the end is T + 86,400,000 and the mode is
            // Error until then. A grace period of 0 gives an end equal to now, so the mode is
            // Restricted at once.
            graceEndMs = now + config.getGracePeriod() * 1000L;
            config.setGracePeriodExpirationDate(DateTimeUtils.getUtcDateTimeAsString(new Date(graceEndMs)));
            LOGGER.logBuilderWarn("Licence not granted; grace period ends at ", new Date(graceEndMs));
        }
        // Later failed refreshes reuse the stored end, so repeated failures never extend it. A
        // successful refresh clears it, and only then can a new grace period start.
        return now < graceEndMs ? LicenseMode.Error : LicenseMode.Restricted;
    }

    /**
     * Raises or clears the alarms that the configuration names for counted features: one when no
     * licence is left, one when the remaining share is at or below the threshold percentage.
     */
    @SuppressWarnings("unchecked")
    private void raiseOrClearAlarms() {
        Object alarmConfig = config.getAttributeValue("ALARM");
        if (!(alarmConfig instanceof Map)) {
            return;
        }
        Object threshold = config.getAttributeValue("THRESHOLD_PERCENTAGE_REMAINING");
        // Defaults to 10 percent when the attribute is missing or not a number.
        int thresholdPercent = threshold instanceof Number ? ((Number) threshold).intValue() : 10;
        // The configuration is expected to map a feature name to its alarms keyed by type. A
        // feature without data from the server, or whose licensed value is not a count, throws and
        // is skipped, leaving its alarms as they were.
        for (Map.Entry<String, Map<String, Alarm>> entry : ((Map<String, Map<String, Alarm>>) alarmConfig).entrySet()) {
            String feature = entry.getKey();
            Alarm maximum = entry.getValue().get("MAXIMUM_REACHED");
            Alarm thresholdAlarm = entry.getValue().get("THRESHOLD_REACHED");
            int total;
            int available;
            try {
                total = getTotalLicenses(feature);
                available = getAvailableLicenseCount(feature);
            } catch (LicensingManagerException e) {
                continue;
            }
            if (maximum != null) {
                if (available <= 0) {
                    maximum.raise(feature, total);
                } else {
                    maximum.clear(feature, total);
                }
            }
            if (thresholdAlarm != null) {
                // Compared in long to avoid overflow and integer division. With total 50 and 10
                // percent, available 5 gives 500 <= 500 and raises, while 6 clears. A total of 0
                // never raises here, although the maximum alarm does.
                if (total > 0 && available * 100L <= (long) total * thresholdPercent) {
                    thresholdAlarm.raise(feature, available, total);
                } else {
                    thresholdAlarm.clear(feature, available, total);
                }
            }
        }
    }

    @Override
    public long getRefreshPeriod() {
        Long fromServer = serverRefreshPeriod;
        // Callers use this to schedule the next refresh, so a server period takes over from the
        // configured one as soon as any reply carries one.
        return fromServer != null ? fromServer : config.getRefreshPeriod();
    }

    @Override
    public LicenseStatus getStatus() {
        return status;
    }

    @Override
    public LicenseData getLicenseData() {
        return licenseData;
    }

    @Override
    public int getTotalLicenses(String featureName) throws LicensingManagerException {
        // Only features whose licensed value parses as an integer have a total. A value such as
        // "on" throws.
        Integer total = toInt(licensedFeature(featureName).getLicensedValue());
        if (total == null) {
            throw new LicensingManagerException("Feature " + featureName + " is not a counted feature");
        }
        return total;
    }

    @Override
    public int getAvailableLicenseCount(String featureName) throws LicensingManagerException {
        FeatureData feature = licensedFeature(featureName);
        // A count sent by the server wins. Otherwise it is the total minus this product's used
        // value: total 100 with used "30" gives 70. A used value that is missing or not numeric
        // counts as 0, and the result can be negative.
        if (feature.getAvailable() != null) {
            return feature.getAvailable();
        }
        Integer used = toInt(config.getUsedFeatureValue(featureName));
        return getTotalLicenses(featureName) - (used == null ? 0 : used);
    }

    private FeatureData licensedFeature(String featureName) throws LicensingManagerException {
        FeatureData feature = licenseData.getFeatures().get(featureName);
        if (feature == null) {
            throw new LicensingManagerException("No licence data for feature " + featureName);
        }
        return feature;
    }
}
