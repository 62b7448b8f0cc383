package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface LogMgmtMessages extends Messages {

    /**
     * Shared generated instance, created once at interface initialisation.
     */
    public LogMgmtMessages INSTANCE = GWT.create(LogMgmtMessages.class);

    /**
     * Label for the top of the navigation tree with log settings as children.
     * 
     * @return logs
     */
    String navLogTopElement();

    /**
     * The header shown above the Logging panel.
     * 
     * @return Logging
     */
    String logPageHeader();

    /**
     * Error log level text
     * 
     * @param panelName
     *            log panel name
     * @return error
     */
    String errorLevel(String panelName);

    /**
     * Warning log level text
     * 
     * @param panelName
     *            log panel name
     * @return warning
     */
    String warnLevel(String panelName);

    /**
     * Info log level text
     * 
     * @param panelName
     *            log panel name
     * @return info
     */
    String infoLevel(String panelName);

    /**
     * Fine log level text
     * 
     * @param panelName
     *            log panel name
     * @return fine
     */
    String fineLevel(String panelName);

    /**
     * Trace log level text
     * 
     * @param panelName
     *            log panel name
     * @return trace
     */
    String traceLevel(String panelName);

    /**
     * Question/confirmation asked when chaning log level
     * 
     * @return text
     */
    String confirmLogLevelChange();

    /**
     * Question asked before resetting log levels. Indicates user what will
     * happen when reseting levels.
     * 
     * @return
     */
    String confirmResetLogLevels();

    /**
     * Question asked before scheduling log levels to change.
     * 
     * @return
     */
    String confirmLogScheduleChange();

    /**
     * Question asked before canceling scheduled log level
     * 
     * @return
     */
    String confirmCancelSchedule();

    /**
     * Question asked before changing log levels and canceling the schedule.
     */
    String confirmLogLevelChangeAndCancelSchedule();

    /**
     * Message asked explicitly before chaning log levels to their previous
     * values.
     * 
     * @return text
     */
    String confirmSetOriginalLogLevels();

    /**
     * Short name of the web gateway log.
     * 
     * @return short log name
     */
    String AAWGShortLogName();

    /**
     * Short name of the Secure Access Link log.
     * 
     * @return short log name
     */
    String CASLogName();

    /**
     * Short name of the system system logs.
     * 
     * @return short log name
     */
    String SystemLogName();

    /**
     * Generic Log Label text
     * 
     * @return
     */
    String logLabel();

    /** Generic Log length of time text. */
    String logRetentionLabel();

    /** Generic Log RANGE range message.length of time text. */
    String logRetentionRangeLabel();

    /**
     * Takes no arguments, so the confirmation cannot show the new retention value. The caller
     * presents that value separately.
     */
    String confirmLogRetentionChange();

    /**
     * The accepted range is not passed in here. logRetentionRangeLabel carries the range text.
     */
    String invalidRetentionPeriod();

    /**
     * Label for current log levels that is appended by log radio label (e.g.
     * fine, error,..).
     * 
     * @return title for current log level.
     */
    String currentLogLevel();

    /**
     * @return Navigation header Log Management.
     */
    String navLogMgmt();

    /**
     * Provides the title for collect logs without clear lock.
     * 
     * @return description for collect logs without clear lock.
     */
    String collectLogsTitle();

    /**
     * Provides the title for clearing the collect logs lock.
     * 
     * @return description for clearing the collect logs lock.
     */
    String clearCollectLogsLockTitle();

    /**
     * A generic title the log level.
     * 
     * @return title.
     */
    String logLevelHeader();

    /**
     * A generic title for schedule log level change.
     * 
     * @return title.
     */
    String scheduleLogLevelHeader();

    /**
     * Text for reset to default button.
     * 
     * @return reset default button.
     */
    String resetToDefault();

    /**
     * Text for tool tio for reset to default button.
     * 
     * @return reset tool to default button.
     */
    String resetToDefaultToolTip();

    /**
     * @return Title for log retention panel.
     */
    String logRetentionHeader();

    /**
     * @return Tool tip for number of Rotated logs text box.
     */
    String numOfLogsTextBoxToolTip(String archivedFileName);

    /**
     * Title for dialog asking to collect all logs from all applicable nodes.
     * 
     * @return title
     */
    String collectingLogsFromMsg(String string);

    /**
     * @return message for clear collect logs locks.
     */
    String clearCollectLogsLockMsg();

    /**
     * @return message for clear collect logs locks started.
     */
    String clearCollectLogsLockStartedMsg();

    /**
     * @return message for clear collect logs locks successfully completed.
     */
    String clearCollectLogsLockSuccessMsg();

    /**
     * @return message for clear collect logs locks failed.
     */
    String clearCollectLogsLockFailedMsg();

    /**
     * @return message for collect logs successfully completed.
     */
    String collectLogsSuccessMsg();

    /**
     * @return message for collect logs started.
     */
    String collectLogsStartedMsg();

    /**
     * @return message for collect logs failed.
     */
    String collectLogsFailedMsg();

    /**
     * @return text of number of rotated logs.
     */
    String numOfRotatedLogsLabel();

    /**
     * @return message shown in case there are no logs archive/download
     *         prescribent.
     */
    String logArchiveNotPresentMsg();

    /**
     * Same name as ClusterMessages.nodeListDescription, but keyed here separately, so the two
     * lists can carry different wording.
     */
    String nodeListDescription();

    /**
     * Node Address header.
     * 
     * @return nodeAddress
     */
    String nodeAddress();

    /**
     * @return download logs tittle.
     */
    String downLoadLogsTitle();

    /** Download log file text */
    String download();

    /** Collect logs text */
    String collect();

    /** Clear lock buttom text */
    String clearLock();

    /**
     * Text label of the button that can clear collect logs locks.
     * 
     * @return
     */
    String clearLockButtonLabel();

    /**
     * @return tool tip for clear collect logs button.
     */
    String clearCollectLogsLockToolTip();

    /**
     * Uses an English string for the period of time expressed in minutes.
     * 
     * @param number
     *            value
     * @return English string for minutes
     */
    @DefaultMessage("minutes")
    @AlternateMessage({"=1", "minute"})
    String minutes(@PluralCount @Optional int number);

    /**
     * Uses an English string for the period of time expressed in hours.
     * 
     * @param number
     *            value
     * @return English string for hours
     */
    @DefaultMessage("hours")
    @AlternateMessage({"=1", "hour"})
    String hours(@PluralCount @Optional int number);

    /**
     * Uses an English string for the period of time expressed in days.
     * 
     * @param number
     *            value
     * @return English string for days
     */
    @DefaultMessage("days")
    @AlternateMessage({"=1", "day"})
    String days(@PluralCount @Optional int number);

    /**
     * Uses an English string for the period of time expressed in weeks.
     * 
     * @param number
     *            value
     * @return English string for weeks
     */
    @DefaultMessage("weeks default")
    @AlternateMessage({"=1", "week"})
    String weeks(@PluralCount @Optional int number);

    /**
     * Shown for a rejected schedule date or time. plannedLogLevelsAreNotChanged is the companion
     * text stating that levels stay as they were.
     */
    String invalidScheduleDate();

    /**
     * Message indicating log levels will remain unchanged in case schedule
     * date/time is invalid.
     * 
     * @return
     */
    String plannedLogLevelsAreNotChanged();

    /**
     * Label for schedule button under scheduled log level change.
     * 
     * @return
     */
    String schedule();

    /**
     * Label for cancel schedule button under scheduled log level change.
     * 
     * @return
     */
    String cancelSchedule();

    /**
     * Label for cancel scheduled button's tool tip under scheduled log level
     * change.
     * 
     * @return
     */
    String cancelScheduleToolTip();

    /**
     * The title for Log Bundle column.
     * 
     * @return
     */
    String logBundleHdr();

    /**
     * The title for Planned Log Level column.
     * 
     * @return
     */
    String plannedLevelHdr();

    /**
     * The title for Original Level column.
     * 
     * @return
     */
    String originalLevelHdr();
}
