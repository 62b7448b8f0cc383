/*
 * Checks that the SM association audit logs a clear event when its Cassandra session can connect
 * and a raise event when it cannot, by capturing what reaches the "Alarm" Log4j logger. A
 * capturing appender is attached to that logger before the two audits run and detached in a
 * finally block, so the logger setup is undone even if an audit throws. The captured event codes
 * are then filtered to the two association codes and compared in order.
 */
package com.jaltatia.acs.services.drs.core;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.Test;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.helper.EventMsg;
import com.jaltatia.cas.logger.helper.LogRecordJDO;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The SM association check: the Cassandra node answering clears the SM association alarm, a node
 * that cannot be reached raises it.
 */
public class SMConnectionCheckAuditTest {

    @Test
    public void alarmFollowsTheReachabilityOfCassandra() throws Exception {
        // The appender adds from whichever thread logs the event, so the list has to accept
        // concurrent adds.
        List<String> codes = new CopyOnWriteArrayList<>();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        AbstractAppender appender = new AbstractAppender("sm-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // Every event reaching the Alarm logger must carry a LogRecordJDO as its first
                // parameter whose log message is an EventMsg; only the event code string is kept.
                LogRecordJDO record = (LogRecordJDO) event.getMessage().getParameters()[0];
                codes.add(((EventMsg) record.getLogMessage()).getEventCode().getCode());
            }
        };
        appender.start();
        // Level.ALL lets every event through, and additivity false keeps these events out of
        // parent loggers and their appenders.
        LoggerConfig loggerConfig = new LoggerConfig("Alarm", Level.ALL, false);
        loggerConfig.addAppender(appender, null, null);
        configuration.addLogger("Alarm", loggerConfig);
        // Without updateLoggers, existing Logger instances keep the old configuration and nothing
        // would reach the appender.
        context.updateLoggers();
        int closedPort;
        // Binding port 0 takes a free port; closing the socket right away leaves that port with
        // nothing listening, so the second audit's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AuditManager auditManager = new AuditManager();
        try {
            new SMConnectionCheckAudit("sm-up", auditManager, new SessionFactory()).runAudit();
            new SMConnectionCheckAudit("sm-down", auditManager,
                    new SessionFactory("127.0.0.1", closedPort, null, null, null)).runAudit();
        } finally {
            configuration.removeLogger("Alarm");
            context.updateLoggers();
            appender.stop();
        }
        // Other codes may also be logged on Alarm during the audits, so only the two association
        // codes are kept, in arrival order; the expected sequence is clear then raise.
        List<String> smCodes = codes.stream().filter(c -> c.equals(EventCodes.SM_ASSOCIATION_ALARM_CLEAR.getCode())
                || c.equals(EventCodes.SM_ASSOCIATION_ALARM_RAISE.getCode())).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList(EventCodes.SM_ASSOCIATION_ALARM_CLEAR.getCode(),
                EventCodes.SM_ASSOCIATION_ALARM_RAISE.getCode()), smCodes);
    }
}
