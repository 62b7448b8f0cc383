/*
 * Stores a log schedule for the APPLICATION bundle that starts now and ends two seconds later. It
 * checks that LoggingUtils.applyLogSchedule switches to the planned level inside that window and
 * back to the original level after it. The stored setting is read straight from Cassandra before
 * any change, so the finally block can restore it.
 */
package com.jaltatia.cas.management.logging;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.datastax.driver.core.Row;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants.BundleName;
import com.jaltatia.cas.common.LoggerConstants.LogLevel;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * A log schedule stored in Cassandra from now for two seconds: its planned level is set, and the
 * original one comes back at its end.
 */
public class LoggingUtilsTest {

    @Test
    public void scheduledLevelIsSetAndPutBackAtTheEnd() throws Exception {
        LoggingUtils utils = new LoggingUtils();
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        LogLevel original = store.getDebugSettingsByLoggerName(BundleName.APPLICATION.name()).getLogLevel();
        // Read directly from the configuration table so that an absent value can be told apart
        // from a present one.
        Row stored = new SessionFactory(Constants.KEY_SPACE).getSession().execute("SELECT value FROM "
                + Constants.KEY_SPACE + "." + ConfigurationStore.TABLE + " WHERE name = ?", "logLevel.APPLICATION").one();
        // Aligns the live level with the stored one before scheduling, so the level after the
        // window can be compared with original.
        utils.setLoggingLevel(BundleName.APPLICATION, original);
        // The planned level always differs from the original: INFO becomes WARN, and any other
        // level becomes INFO.
        LogLevel planned = original == LogLevel.INFO ? LogLevel.WARN : LogLevel.INFO;
        LoggerInfo bundle = new LoggerInfo(BundleName.APPLICATION.name(), original);
        bundle.setOriginalLogLevel(original);
        bundle.setPlannedLogLevel(planned);
        long now = System.currentTimeMillis();
        // The schedule starts now, ends at now + 2000 ms and lasts 2000 ms, for the one bundle.
        store.setLogScheduleSettings(new LogScheduleSettings(now, now + 2000, 2000, Collections.singletonList(bundle)));
        try {
            utils.applyLogSchedule();
            assertEquals(planned, utils.getLoggingLevel(BundleName.APPLICATION));
            // Sleeping the full 2000 ms puts the next applyLogSchedule call past the window's end.
            Thread.sleep(2000);
            utils.applyLogSchedule();
            assertEquals(original, utils.getLoggingLevel(BundleName.APPLICATION));
            // A start time of 0 shows the ended schedule was cleared from the store.
            assertEquals(0, store.getLogScheduleSettings().getStartTime());
        } finally {
            utils.cancelLogSchedule(true);
            // the stored level as it was (absent stays absent): the program started later applies it
            store.saveDebugSettings(new LoggerInfo(BundleName.APPLICATION.name(), stored == null ? null : original));
        }
    }
}
