/*
 * Captures what the Alarm and AuditEvent log4j loggers emit by attaching an in-memory appender in
 * @Before and removing those loggers in @After. The test raises an Alarm twice and clears it
 * twice, expecting one event per state change at the level of its EventCode. It then sends one
 * audit event through LoggerManager's audit logger. eventMessage unpacks each captured event's
 * first message parameter, a LogRecordJDO, into the EventMsg whose code and arguments are
 * compared.
 */
package com.jaltatia.cas.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jaltatia.cas.logger.client.LogLevel;
import com.jaltatia.cas.logger.helper.EventCode;
import com.jaltatia.cas.logger.helper.EventMsg;
import com.jaltatia.cas.logger.helper.LogRecordJDO;

/**
 * An alarm is written to the "Alarm" log once per state change, at the level of its event code,
 * and the audit logger writes events to "AuditEvent".
 */
public class AlarmTest {

    /**
     * A copy-on-write list, because events may be appended from a logging thread while the test
     * reads them.
     */
    private final List<LogEvent> events = new CopyOnWriteArrayList<>();
    private AbstractAppender appender;
    private Configuration configuration;

    @Before
    public void captureEventLoggers() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        configuration = context.getConfiguration();
        // Filter and layout are null. The fourth argument, true, makes the appender ignore
        // exceptions raised while appending.
        appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // toImmutable() keeps a snapshot, because log4j may reuse the mutable event object
                // after append returns.
                events.add(event.toImmutable());
            }
        };
        appender.start();
        configuration.addAppender(appender);
        for (String name : new String[] { "Alarm", "AuditEvent" }) {
            // Level.ALL lets every event through, and additivity false keeps these events from
            // also reaching parent loggers.
            LoggerConfig loggerConfig = new LoggerConfig(name, Level.ALL, false);
            loggerConfig.addAppender(appender, null, null);
            configuration.addLogger(name, loggerConfig);
        }
        // Existing Logger objects pick up the added logger configs only after updateLoggers(), so
        // without it nothing would reach the capture.
        context.updateLoggers();
    }

    @After
    public void release() {
        configuration.removeLogger("Alarm");
        configuration.removeLogger("AuditEvent");
        ((LoggerContext) LogManager.getContext(false)).updateLoggers();
        appender.stop();
    }

    private static EventMsg eventMessage(LogEvent event) {
        // Expects the event's first parameter to be a LogRecordJDO holding an EventMsg; any other
        // shape throws ClassCastException.
        LogRecordJDO record = (LogRecordJDO) event.getMessage().getParameters()[0];
        return (EventMsg) record.getLogMessage();
    }

    @Test
    public void alarmLogsOncePerStateChangeAndAuditEventsCarryTheirFields() {
        EventCode raiseCode = new EventCode("OP_TEST-00001", "com.jaltatia.cas", LogLevel.WARN);
        EventCode clearCode = new EventCode("OP_TEST-00002", "com.jaltatia.cas", LogLevel.INFO);
        Alarm alarm = new Alarm(raiseCode, clearCode);

        alarm.raise("disk full");
        // A second raise while the alarm is already raised logs nothing, and the same holds for
        // the second clear.
        alarm.raise("disk still full");
        assertTrue(alarm.isAlarmRaised());
        alarm.clear("disk ok");
        alarm.clear("disk still ok");
        assertFalse(alarm.isAlarmRaised());

        // Two events: the first raise and the first clear.
        assertEquals(2, events.size());
        assertEquals(LogLevel.WARN, events.get(0).getLevel());
        assertEquals(raiseCode, eventMessage(events.get(0)).getEventCode());
        // The text of the first raise becomes the first argument of the event message.
        assertEquals("disk full", eventMessage(events.get(0)).getArguments()[0]);
        assertEquals(LogLevel.INFO, events.get(1).getLevel());
        assertEquals(clearCode, eventMessage(events.get(1)).getEventCode());

        // Emptied so that the audit event is counted on its own.
        events.clear();
        EventCode auditCode = new EventCode("AUD_TEST-00001", "com.jaltatia.cas", LogLevel.INFO);
        LoggerManager.getAuditLogger().logEvent(
                new com.jaltatia.cas.logger.LogEvent(auditCode, "admin", "backup", "start", null, null, null));
        assertEquals(1, events.size());
        // The logger name shows the event went through AuditEvent, not Alarm.
        assertEquals("AuditEvent", events.get(0).getLoggerName());
        EventMsg audit = eventMessage(events.get(0));
        assertEquals(auditCode, audit.getEventCode());
        // The LogEvent's leading constructor values, admin and backup, become the first two
        // arguments.
        assertEquals("admin", audit.getArguments()[0]);
        assertEquals("backup", audit.getArguments()[1]);
    }
}
