/*
 * Holds the Log4j2 level constants of the common logging format and converts any level to a syslog
 * severity number by comparing integer weights, where a lower intLevel is more severe.
 */
package com.jaltatia.cas.logger.client;

import org.apache.logging.log4j.Level;

/**
 * The Log4j2 levels of the common logging format. FATAL, ERROR, WARN and INFO are the standard
 * Log4j2 levels; FINE, FINER and FINEST are custom levels between INFO and ALL, so a Log4j2
 * configuration can name them ("FINE", "FINER", "FINEST") like any other level.
 */
public final class LogLevel {

    public static final Level FATAL = Level.FATAL;
    public static final Level ERROR = Level.ERROR;
    public static final Level WARN = Level.WARN;
    public static final Level INFO = Level.INFO;
    /** Same weight as DEBUG. */
    public static final Level FINE = Level.forName("FINE", Level.DEBUG.intLevel());
    /**
     * Example: DEBUG weighs 500 and TRACE 600, so FINER sits at 550, between FINE and FINEST.
     */
    public static final Level FINER = Level.forName("FINER", Level.DEBUG.intLevel() + 50);
    /** Same weight as TRACE. */
    public static final Level FINEST = Level.forName("FINEST", Level.TRACE.intLevel());

    private LogLevel() {
    }

    /**
     * Syslog severity of a level: 2 critical, 3 error, 4 warning, 6 informational, 7 debug.
     */
    public static int toSyslogSeverity(Level level) {
        // A missing level is treated as debug.
        if (level == null) {
            return 7;
        }
        int value = level.intLevel();
        // Bands are tested from the most severe down, so a level lands in the first band its
        // weight fits. FINE, FINER and FINEST all weigh more than INFO and end at 7.
        if (value <= FATAL.intLevel()) {
            return 2;
        } else if (value <= ERROR.intLevel()) {
            return 3;
        } else if (value <= WARN.intLevel()) {
            return 4;
        } else if (value <= INFO.intLevel()) {
            return 6;
        }
        return 7;
    }
}
