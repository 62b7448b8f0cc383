/*
 * Holds the fields of one log record: severity, host, process name and id, product type, database
 * type, time zone and message. Setters replace null or empty input with defaults. A missing
 * hostname falls back to the local host name, which is looked up once and cached in the static
 * inetHost shared by all instances. clone copies field by field, so the copy shares the message
 * and time zone objects, and toString shows only the message.
 */
package com.jaltatia.cas.logger.helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

/**
 * This class is the Java Data Object (JDO) that holds the data elements of a
 * log record.
 */
public class LogRecordJDO {

    public enum Database {NONE, ORACLE, POSTGRES};

    /**
     * Set on the first successful host lookup and reused by every later instance instead of
     * querying the network again.
     */
    public static String inetHost = null;

    private Database databaseType = Database.NONE;
    /**
     * setSeverity stores any int unchecked.
     */
    private int severity = 7; // default value of severity = DEBUG (7)
    private String hostname = "noHostname";
    private String processName = "NoProcessName";
    private String processId = null;
    private String logProductType = "noProdType";
    private Object logMessage = "";
    private TimeZone timeZone = null;

    /**
     * Calls setHostname(null) so even a default record gets the local host name; the other fields
     * keep their initializer values.
     */
    public LogRecordJDO() {
        setHostname(null);
    }

    /**
     * Each field goes through its setter so the defaults apply; databaseType and severity keep
     * their initial values.
     */
    public LogRecordJDO(String hostname, String processName, String processId,
                     String logProductType, TimeZone timeZone, Object logMessage)
    {
        setHostname(hostname);
        setProcessName(processName);
        setProcessId(processId);
        setLogProductType(logProductType);
        setTimeZone(timeZone);
        setLogMessage(logMessage);
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public Database getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(Database databaseType) {
        if (databaseType == null) databaseType = Database.NONE;
        this.databaseType = databaseType;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Order: a non-empty argument, then the cached inetHost, then a live lookup; a failed lookup
     * stores "NoHostname" without caching, so the next call retries.
     */
    public void setHostname(String hostname) {
        if ((hostname != null) && (hostname.length() > 0)) {
            this.hostname = hostname;
        } else {
            if (inetHost != null) {
                this.hostname = inetHost;
            } else {
                try {
                    this.hostname = InetAddress.getLocalHost().getHostName();
                    inetHost = this.hostname;
                } catch (UnknownHostException uhe) {
                    // ignore any error but default to NoHostname
                    this.hostname = "NoHostname";
                }
            }
        }
    }

    public String getProcessId() {
        return processId;
    }

    /**
     * An empty string is stored as null, the same as no id.
     */
    public void setProcessId(String processId) {
        if ((processId != null) && (processId.length() > 0)) {
            this.processId = processId;
        } else {
            this.processId = null;
        }
    }

    public String getLogProductType() {
        return logProductType;
    }

    public void setLogProductType(String logProductType) {
        if ((logProductType != null) && (logProductType.length() > 0)) {
            this.logProductType = logProductType;
        } else {
            this.logProductType = "noProdType";
       }
    }

    public Object getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(Object logMessage) {
        this.logMessage = logMessage;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Only null is replaced here; an empty name is kept as given, unlike the other string setters.
     */
    public void setProcessName(String processName) {
        if (processName == null) processName = "NoProcessName";
        this.processName = processName;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        // just return the contained log message
        return logMessage.toString();
    }

    @Override
    public LogRecordJDO clone() {
        // Built through the default constructor, so setHostname runs (possibly a host lookup)
        // before every field is overwritten.
        LogRecordJDO clone = new LogRecordJDO();
        clone.databaseType = databaseType;
        clone.severity = severity;
        clone.hostname = hostname;
        clone.processName = processName;
        clone.processId = processId;
        clone.logProductType = logProductType;
        clone.logMessage = logMessage;
        clone.timeZone = timeZone;
        return(clone);
    }
}
