/*
 * Runs a periodic check that decides when to refresh the license: each run reads the license
 * server URL and an optional refresh override from the configuration store, and refreshes through
 * the callback handler when the URL has changed, the scheduled time has passed, or a new positive
 * override appears. The fields licenseUrl, nextTaskStartTimeInSecs and lastRefreshOverride carry
 * state from one run to the next. The check itself repeats every URL_WATCHER_DELAY, after a first
 * wait of INITIAL_DELAY, while actual refreshes are spaced by the handler's refresh period in
 * seconds.
 */
package com.jaltatia.cas.license;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.Utils;

import java.util.Date;
import java.util.Properties;

public class LicenseAudit extends AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(LicenseAudit.class.getName());
    private static final Properties CAS_SETTINGS = Utils.loadConfigProperties("cas-settings.properties");
    /**
     * Read once, when the class loads, from the licenseUrlWatcherDelay setting, with 10 as the
     * default.
     */
    static final int URL_WATCHER_DELAY = Utils.getIntegerConfigPropertyFromProps(
            CAS_SETTINGS, "licenseUrlWatcherDelay", 10);
    private static final int INITIAL_DELAY = 20;
    private final LicenseAuditCallbackHandler licenseAuditCallbackHandler;
    private final ConfigurationStore configStore;
    private String licenseUrl;
    /**
     * Epoch seconds at or after which the next refresh is due; starting at 0 makes the first run
     * refresh.
     */
    private long nextTaskStartTimeInSecs;
    /**
     * Remembers the last override that forced a refresh, so the same value triggers it only once.
     */
    private long lastRefreshOverride = 0L;

    public LicenseAudit(LicenseAuditCallbackHandler licenseAuditCallbackHandler, AuditManager auditManager,
                        SingletonHolder singletonHolder, ConfigurationStore configStore) {
        super("License audit", singletonHolder, auditManager);
        this.licenseAuditCallbackHandler = licenseAuditCallbackHandler;
        this.configStore = configStore;
        this.licenseUrl = null;
        this.nextTaskStartTimeInSecs = 0;
    }

    @Override
    protected void runSingletonAudit() {
        try {
            String newServerUrl = configStore.getLicenseServerUrl();
            String refreshPeriodOverrideString = configStore.getLicenseRefreshPeriodOverride();
            long refreshPeriodOverride;

            try {
                refreshPeriodOverride = CommonUtils.isStringNullOrEmpty(refreshPeriodOverrideString)
                        ? -1L : Long.parseLong(refreshPeriodOverrideString);
            } catch (NumberFormatException e) {
                // A value that cannot be parsed is treated like an absent one, so it never forces
                // a refresh.
                refreshPeriodOverride = -1L;
                LOGGER.finest("Exception getting refresh period override. Default the value to -1: ");
            }
            // checking for lastRefreshOverride will make sure that override refresh is not done repeatedly for the same value.
            if (refreshPeriodOverride > 0 && lastRefreshOverride != refreshPeriodOverride) {
                // cancel the next task and start immediately
                this.nextTaskStartTimeInSecs = getCurrentSystemTimeInSecs();
                lastRefreshOverride = refreshPeriodOverride;
                LOGGER.info("License audit override set. Will start a license audit immediately.");
            }

            // licenseUrl starts as null, so the first run always refreshes; a URL change refreshes
            // at once whatever the schedule.
            if (!newServerUrl.equals(licenseUrl) || nextTaskStartTimeInSecs <= getCurrentSystemTimeInSecs()) {

                LOGGER.info("Starting License Refresh...");
                licenseUrl = newServerUrl;
                licenseAuditCallbackHandler.refreshLicense();
                // The period is read after the refresh, so a period changed by that refresh is
                // used; e.g. now 1000 and period 540 give 1540.
                nextTaskStartTimeInSecs = getCurrentSystemTimeInSecs() + licenseAuditCallbackHandler.getRefreshPeriod();
                LOGGER.logBuilderInfo("Next audit in ", licenseAuditCallbackHandler.getRefreshPeriod(), " seconds.");
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error retrieving license server URL.", e);
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Critical runtime exception while running license audit: ", e.getMessage());
            // A failing refresh waits a full period before it is tried again; licenseUrl may
            // already hold the new URL, so a URL change alone will not retry it sooner.
            nextTaskStartTimeInSecs = getCurrentSystemTimeInSecs() + licenseAuditCallbackHandler.getRefreshPeriod();
            LOGGER.logBuilderInfo("Next audit in ", licenseAuditCallbackHandler.getRefreshPeriod(), " seconds.");
        }
    }

    protected long getCurrentSystemTimeInSecs() {
        // Integer division drops the milliseconds; a subclass can override this to supply its own
        // clock.
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }

    @Override
    public long getNextAuditDelay(Date date) {
        return URL_WATCHER_DELAY;
    }

    protected ConfigurationStore getConfiurationStore() {
        return configStore;
    }
}
