/*
 * A Log4j rolling-file triggering policy plugin that never requests a rollover itself; its only
 * effect is switching on empty-file renaming in the rolling file manager it is initialized with.
 */
package com.jaltatia.cas.log4j;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.rolling.AbstractTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.status.StatusLogger;

@Plugin(name = "RenameEmptyFilesTriggeringPolicy", category = "Core", printObject = true)

public class RenameEmptyFilesTriggeringPolicy extends AbstractTriggeringPolicy {
    public void initialize(final RollingFileManager rollingFileManager) {
        StatusLogger.getLogger().debug("Setting renameEmptyFiles to " + true);

        // Without this call, the manager keeps whatever renameEmptyFiles setting it already had.
        rollingFileManager.setRenameEmptyFiles(true);
    }

    /**
     * Returns false for every event, so this policy never starts a rollover on its own.
     */
    public boolean isTriggeringEvent(final LogEvent logEvent) {
        return false;
    }

    @Override
    public String toString() {
        return RenameEmptyFilesTriggeringPolicy.class.getSimpleName();
    }

    @PluginFactory
    public static RenameEmptyFilesTriggeringPolicy createPolicy() {
        return new RenameEmptyFilesTriggeringPolicy();
    }
}
