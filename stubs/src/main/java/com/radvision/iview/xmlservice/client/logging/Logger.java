// Stand-in for the iView XML API client's logger (no registry serves that library); only the
// members this project calls. It keeps the client's log level and applies it to the
// java.util.logging logger of the client package.
package com.radvision.iview.xmlservice.client.logging;

import java.util.logging.Level;

public final class Logger {

    public enum LogLEVEL {
        DEBUG(Level.FINE), INFO(Level.INFO), WARN(Level.WARNING), ERROR(Level.SEVERE);

        private final Level julLevel;

        LogLEVEL(Level julLevel) {
            this.julLevel = julLevel;
        }
    }

    private static final java.util.logging.Logger CLIENT_LOGGER =
            java.util.logging.Logger.getLogger("com.radvision.iview.xmlservice.client");
    private static volatile LogLEVEL level = LogLEVEL.WARN;

    private Logger() {
    }

    public static void setLogLevel(LogLEVEL newLevel) {
        level = newLevel;
        CLIENT_LOGGER.setLevel(newLevel.julLevel);
    }

    public static LogLEVEL getLogLevel() {
        return level;
    }
}
