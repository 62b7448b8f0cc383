/*
 * Renders each log4j event as one string whose shape depends on the record's database type: a
 * syslog-like text line ending in the platform line separator, or an Oracle or Postgres insert
 * statement into LOG_STORE. toSerializable gathers a log record from the event: a LogRecordJDO
 * message, one wrapped in an ObjectMessage, an optional configured replacement class, or a coded
 * message read by reflection. It then normalises and validates host, process, time zone and
 * product fields through the private helpers before assembling the output. The flags set through
 * the constructor or setters are read on every call, and the method is synchronized so an instance
 * formats one event at a time.
 */
package com.jaltatia.cas.logger.client;

import com.jaltatia.cas.logger.helper.EventMsg;
import com.jaltatia.cas.logger.helper.LogRecordJDO;
import com.jaltatia.cas.logger.helper.ParameterCoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.ThrowableProxy;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.message.ObjectMessage;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Layout that formats a log event either as a syslog style line or,
 * depending on the database type of the LogRecordJDO, as an SQL insert
 * statement for Oracle or Postgres.
 *
 * The stack trace of a logged throwable is only included when throwable is enabled.
 * Localization only applies to EventMsg and CodedMsg messages; otherwise they
 * are written in parameterized form.
 */
public class StandardFormatter extends AbstractStringLayout{
	
	
	private static final Logger LOGGER = StatusLogger.getLogger();
	
    // Constants
    private static final int FACILITY_DEFAULT = 1;
    private static final int SEVERITY_DEFAULT = 7;
    /**
     * Syslog priority is facility times 8 plus severity, so the default is 1*8+7 = 15.
     */
    private static final int PRI_DEFAULT = (FACILITY_DEFAULT * 8) + SEVERITY_DEFAULT;
    private static final int MAX_FACILITY = 23;
    private static final int MIN_FACILITY = 0;
    private static final int MAX_SEVERITY = 7;
    private static final int MIN_SEVERITY = 0;
    /**
     * Applies only to the SQL output, where the message is cut to this many characters; the syslog
     * line is never shortened.
     */
    private static final int MAX_MESSAGE_LENGTH = 2000;
    /**
     * Number of trailing digits of the epoch-millisecond value kept by getMillis.
     */
    private static final int MAX_MILLIS_LENGTH = 3;

    private static final String HOSTNAME_DEFAULT = "noHostName";
    private static final String LOG_FORMAT_DEFAULT = "1";
    private static final String PROCESS_NAME_DEFAULT = "noProcessName";
    /**
     * A null process id means the process string is written without a bracketed id.
     */
    private static final String PROCESS_ID_DEFAULT = null;
    private static final String UTC_OFFSET_DEFAULT = "-NoSet";
    private static final String YEAR_DEFAULT = "0000";
    private static final String MILLIS_DEFAULT = "000";
    private static final String LOG_PRODUCT_TYPE_DEFAULT = "noProductType";
    private static final String EVENT_ID_DEFAULT = "";
    private static final String EMPTY_STRING = "";

    private static final String SEPARATOR = " ";
    /**
     * Separates the header fields from the payload in the syslog line.
     */
    private static final String MARKER = "|";

    // variables for configuration parameters
    private boolean throwable = false;
    private boolean localize = false;
    private boolean displayPath = false;
    private int facility = FACILITY_DEFAULT;

    /**
     * Fully qualified name of a LogRecordJDO class instantiated afresh for every event; null
     * disables the replacement.
     */
    private String jdoOverwrite = null;
    private boolean overwriteSyslogSeverity = false;
    
    /**
     * Keeps every flag at its field default and encodes with UTF-8.
     */
    protected StandardFormatter(){
    	super(StandardCharsets.UTF_8);
    }
    
    /**
     * Routes each option through its setter, so an out-of-range facility falls back to 1 here as
     * well.
     */
    protected StandardFormatter(Charset charset, boolean throwable, boolean localizedMessage, int facility, boolean overwriteSyslogSeverity, String jdoOverwrite, boolean displayPathOnDebug) {
    	super(charset);
    	setThrowable(throwable);
    	setLocalizedMessage(localizedMessage);
    	setFacility(facility);
    	setOverwriteSyslogSeverity(overwriteSyslogSeverity);
    	setJdoOverwrite(jdoOverwrite);
    	setDisplayPathOnDebug(displayPathOnDebug);
    }
    
    @Override
    public synchronized String toSerializable(LogEvent event) { 
	    // These defaults remain when no log record is found; severity 7 then gives PRI
	    // facility*8+7.
	    int severity = SEVERITY_DEFAULT;
	    int PRI = PRI_DEFAULT;
		String dateString = EMPTY_STRING;
        String hostname = HOSTNAME_DEFAULT;
        String processName = PROCESS_NAME_DEFAULT;
        String processId = PROCESS_ID_DEFAULT;
        String utcOffset = UTC_OFFSET_DEFAULT;
        String year = YEAR_DEFAULT;
        String millis = MILLIS_DEFAULT;
        String logProductType = LOG_PRODUCT_TYPE_DEFAULT;
        String logFormat = EMPTY_STRING;
        String eventId = EVENT_ID_DEFAULT;
        String message = EMPTY_STRING;
        String finalMessage = EMPTY_STRING;
        LogRecordJDO.Database database = LogRecordJDO.Database.NONE;
		String processString = PROCESS_NAME_DEFAULT;
		String nameSpace, addToPayLoad, loggingProgramName;
	    loggingProgramName = addToPayLoad = nameSpace = EMPTY_STRING;
	    String tableName = "LOG_STORE";
	    // 0 marks a plain message, 1 a localized event or coded message, 2 a parameterized one; it
	    // becomes the first token of the payload prefix.
	    int messageFormat = 0;
	    ThrowableProxy t = event.getThrownProxy();
	    // Lines of the extended stack trace split on newline, or null when the event carries no
	    // throwable; they are only written when the throwable flag is set.
	    String[] stackTrace = (t != null) ? t.getExtendedStackTraceAsString(EMPTY_STRING).split("\n") : null;				
	    // The logger's fully qualified class name, used as the fallback product type and as the
	    // prefix of the message when displayPath is set.
	    loggingProgramName = event.getLoggerFqcn();
	    boolean isCodedMsg = false;
        
        logFormat = LOG_FORMAT_DEFAULT;
        // The event's own timestamp is not used; every time field of the header comes from the
        // clock at formatting time.
        Date date = new Date();
        String month = null;
        String day = null ;
        String time = null ;			
        
	    /*
	     *  *****
	     *  * get the time components
	     *  *****
	     */
	    StringTokenizer st = new StringTokenizer(date.toString(), SEPARATOR);
	    // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so token 2 is the month, 3
	    // the day, 4 the time and 6 the year; a day with a leading zero such as "05" becomes " 5",
	    // the space-padded day of a syslog timestamp.
	    int tokenCount = 0;
	    while (st.hasMoreTokens()) {
	        tokenCount++;
	        String token = st.nextToken();
	        switch (tokenCount) {
	            case 2:
	                month = token; 
	                break;
	            case 3:
	                if (token.charAt(0) == '0') {
	                    day = " " + token.charAt(1);
	                } else {
	                    day = token;
	                }
	                break;
	            case 4:
	                time = token; 
	                break;
	            case 6:
	                year = token; 
	                break;
	            default:
	        }
	    }
	    // Month, padded day and hh:mm:ss joined by single spaces; the year is written separately
	    // later.
	    dateString = month + SEPARATOR + day + SEPARATOR + time; 
	    
	    long timestamp = date.getTime();
	    millis = getMillis(timestamp);
	    
        // find out jdo to use to hold log content. overwrite jdo runs first
		LogRecordJDO customJDO =  null;
		// A missing class, or one that cannot be instantiated through its no-arg constructor, is
		// ignored, and the record carried by the event, if any, is used instead.
		if(jdoOverwrite != null){
			try {
				customJDO = (LogRecordJDO)Class.forName(jdoOverwrite).newInstance();
			} catch (InstantiationException | IllegalAccessException
					| ClassNotFoundException e) {
				//do not use this jdo
			}
		}
		LogRecordJDO aLogRecord = null;
		Object messageObject = event.getMessage();
		// The record may be the message itself or the parameter of an ObjectMessage; any other
		// message leaves aLogRecord null at this point.
		if (messageObject instanceof LogRecordJDO) {
		    aLogRecord = (LogRecordJDO) messageObject;
		}else if(messageObject instanceof ObjectMessage){
			ObjectMessage objMessage = (ObjectMessage)messageObject;
			if(objMessage.getParameter() instanceof LogRecordJDO){
				aLogRecord = (LogRecordJDO)objMessage.getParameter();
			}
		}
		//prefills new jdo with values from old jdo
		if(customJDO != null){
			// Only the message and severity are copied; the replacement's other fields keep
			// whatever its constructor set.
			if(aLogRecord != null){
				customJDO.setLogMessage(aLogRecord.getLogMessage());
				customJDO.setSeverity(aLogRecord.getSeverity());
			} else if (messageObject != null) {
				customJDO.setLogMessage(event.getMessage().getFormattedMessage());
			}
			aLogRecord = customJDO;
		}
		
		// The class is looked up by name so the coded-message library is optional; when it is
		// absent isCodedMsg stays false. For a coded message, the message object becomes the log
		// message of the replacement record, or of a fresh LogRecordJDO when no replacement is
		// configured.
		try {
			// this check handles the code message/parameterized message 
			isCodedMsg = Class.forName("com.jaltatia.coreservice.logging.CodedMsg").isInstance(messageObject);		
			if(isCodedMsg){ // build jdo for objectmessage types.
				if(customJDO == null){
					aLogRecord = new LogRecordJDO();
				}
				aLogRecord.setLogMessage(messageObject);
			}
		} catch (ClassNotFoundException e1) { 
			//CodedMessage jar not included in path. Ignore. Log message payload will be message.toString()
		}  	
	    
	    if (aLogRecord != null) {	        
	        severity = aLogRecord.getSeverity();
	        // Out-of-range severities fall back to 7; for example facility 3 with severity 4 gives
	        // PRI 28.
	        if ((severity > MAX_SEVERITY) || (severity < MIN_SEVERITY)) {
	            severity = SEVERITY_DEFAULT;
	        }
	        PRI = (facility * 8) + severity;	       

	        // Spaces become underscores; a null or empty result falls back to the default host
	        // name.
	        hostname = removeWhiteSpace(aLogRecord.getHostname());
	        if (! validateHostname(hostname)) {
	            hostname = HOSTNAME_DEFAULT;
	        }
	        
	        // Keeps only the leading run of ASCII letters and digits, so "java.exe" becomes
	        // "java", while "-daemon" becomes empty and then the default.
	        processName = truncateAtNonAlphaCharacter(aLogRecord.getProcessName());
	        if (! validateProcessName(processName)) {
	            processName = PROCESS_NAME_DEFAULT;
	        }
	        
	        // An id of "4242" yields "name[4242]"; a null or empty id leaves just the name.
	        processId = removeWhiteSpace(aLogRecord.getProcessId());
	        if (! validateProcessID(processId)) {
	            processId = PROCESS_ID_DEFAULT;
	        }
	        
	        if (processId == null) {
	    	    processString = processName;
	        } else {
	        	processString = processName + "[" + processId + "]";
	        }
	        	        	        
	        TimeZone timeZone = aLogRecord.getTimeZone();
	        // Only a null time zone leads to the default marker, because the helper returns null
	        // only then; any other zone yields the host's current offset.
	        utcOffset = convertTimeZoneToUtcOffset(timeZone);
	        if ((utcOffset == null) || (utcOffset.length() == 0)) {
	            utcOffset = UTC_OFFSET_DEFAULT;
	        }
	        	        	        	        	        	        	        
	        logProductType = updateLogProductType(aLogRecord.getLogProductType(), loggingProgramName);
	        Object logMessage = aLogRecord.getLogMessage();
	        // For an event message the prefix carries format, namespace and event code, and the
	        // text is the decoded or the parameterized form depending on the localize flag.
	        if(logMessage instanceof EventMsg)
	        {	
				eventId = ((EventMsg)logMessage).getEventCode().getCode();
				nameSpace = ((EventMsg)logMessage).getEventCode().getNameSpace();
				if(localize){
					messageFormat = 1;
					message = ((EventMsg)logMessage).getDecodedMsg();
				}else{
					messageFormat = 2;
					message = ((EventMsg)logMessage).getParameterMsg();
				}
				addToPayLoad = messageFormat + SEPARATOR + nameSpace + SEPARATOR + eventId;
			}
	        else if (logMessage instanceof String)
	        {
	        	addToPayLoad = messageFormat+"";
				message = logMessage.toString();	
				if(displayPath){ 
		        	message = loggingProgramName + SEPARATOR + message;
		        }
	        }
	        else if(isCodedMsg)
	        { 
	        	if(logMessage != null){
					//define codedMsg classes
					try {
						Class<?> CodedMsg = Class.forName("com.jaltatia.coreservice.logging.CodedMsg");
						Class<?> MsgCode = Class.forName("com.jaltatia.coreservice.logging.MsgCode");
						//get msgCode methods
						Method getMsgCode = CodedMsg.getMethod("getMsgCode");
						Method getCode = MsgCode.getMethod("getCode");
						Method getResourceBundleName = MsgCode.getMethod("getResourceBundleName");
											
						Object msgCode = getMsgCode.invoke(logMessage);
						eventId = (String)getCode.invoke(msgCode);
						nameSpace = (String)getResourceBundleName.invoke(msgCode);
						// Drops the last dotted segment of the bundle name, so "a.b.Messages"
						// gives "a.b".
						nameSpace = nameSpace.substring(0, nameSpace.lastIndexOf('.'));
												
						if(localize){
							messageFormat = 1;
							Method getLocalizedMsg = CodedMsg.getMethod("getLocalizedMsg", Locale.class);
							// Localized text is requested in English regardless of the default
							// locale.
							message = (String)getLocalizedMsg.invoke(logMessage, Locale.ENGLISH);																											
						}else{
							messageFormat = 2;
							Method getArguments = CodedMsg.getMethod("getArguments");
							message = getParameterMsg((Object[])getArguments.invoke(logMessage));
						}				
					}
					catch (ClassNotFoundException e) { 
						//CodedMessage jar not included in path. Ignore. Log message payload will be message.toString()
					} 
					catch (Exception ex) { 
						ex.printStackTrace();
					}
					addToPayLoad = messageFormat + SEPARATOR + nameSpace + SEPARATOR + eventId;
	        	}else{
	        		message = EMPTY_STRING;
		        	addToPayLoad = messageFormat+"";			        
		        	LOGGER.debug("null CodedMsg object was recieved by StandardFormatter");
		        	if(displayPath){	
			        	message = loggingProgramName + SEPARATOR + message;
			        }
	        	}
			} else {
				// Any other message type yields an empty message with only the format prefix.
				message = EMPTY_STRING;
	        	addToPayLoad = messageFormat+"";			        
	        	LOGGER.debug("logMessage was unrecognizable in StandardFormatter");
	        	if(displayPath){	
		        	message = loggingProgramName + SEPARATOR + message;
		        }
	        }		        	            
	        // The database type chosen here decides which of the three output forms is built
	        // below.
	        database = aLogRecord.getDatabaseType();
		} else {
			// Without a record, severity stays 7 and the message is the message object's toString.
			PRI = (facility * 8) + severity;	        
	        messageFormat = 0;
			if(messageObject != null){
				message = messageObject.toString(); // == toString(event.getMessage())
			}else{
				message = EMPTY_STRING;		        
			}
			addToPayLoad = messageFormat+"";			
			LOGGER.debug("messageObject was not a LogRecordJDO type in StandardFormatter");
			if(displayPath){
	        	message = loggingProgramName + SEPARATOR + message;
	        }
	    }
	    // Appends ">" and then each stack line on its own line prefixed by "- ", followed by a
	    // closing marker line.
	    if (throwable && stackTrace != null) {
	        message = message + ">";
	    	for (int i = 0; i < stackTrace.length; i++) {
	    		message += System.getProperty("line.separator") + "- "+ stackTrace[i];
	    	}
	    	message += System.getProperty("line.separator") + "=== End of Stack Trace ===";
	    }		
		
	    try{
    		// Round-trips the text through UTF-8; characters the encoder cannot map, such as
    		// unpaired surrogates, come back as "?".
    		message = new String(message.getBytes("UTF-8"), "UTF-8");
    	}catch(UnsupportedEncodingException e){
    		LOGGER.debug("Log Message could not be converted to UTF-8 in StandardFormatter");
	    }
    	// The line reads "<PRI>month day time host process: offset year millis format product |
    	// prefix message", for example beginning "<15>" with the defaults.
    	if (database == LogRecordJDO.Database.NONE) {	        
	        finalMessage =  new StringBuilder()
	                        .append("<").append(PRI).append(">")
	                        .append(dateString).append(SEPARATOR)
	                        .append(hostname).append(SEPARATOR)
	                        .append(processString).append(":").append(SEPARATOR)
	                        .append(utcOffset).append(SEPARATOR)
	                        .append(year).append(SEPARATOR)
	                        .append(millis).append(SEPARATOR)
	                        .append(logFormat).append(SEPARATOR)
	                        .append(logProductType).append(SEPARATOR)
	                        .append(MARKER).append(SEPARATOR)
	                        .append(addToPayLoad).append(SEPARATOR)
	                        .append(message).toString();
	        return finalMessage + System.getProperty("line.separator");
        } else if (database == LogRecordJDO.Database.ORACLE) {
	        String sqlStatement = EMPTY_STRING;
	        // Truncation happens before quotes are doubled, so the escaped literal can exceed 2000
	        // characters.
	        if (message.length() > MAX_MESSAGE_LENGTH) {
	            message = message.substring(0, MAX_MESSAGE_LENGTH);
	        }
	        // All values are inlined into the statement text; the same message fills both the log
	        // and the English message columns, and the year token is parsed to a number.
	        sqlStatement = "insert into " + tableName + " ("+
	                    "PRIORITY_NUM, " +
	                    "FACILITY_NUM, " +
	                    "PRIORITY_FACILITY_NUM, " +
	                    "LOG_TIMESTAMP_NUM, " +
	                    "HOST_NAME, " +
	                    "PROCESS_NAME, " +
	                    "UTC_OFFSET_DESC, " +
	                    "LOG_YEAR_NUM, " +
	                    "LOG_MILLISECOND_TEXT, " +
	                    "LOG_FORMAT_DESC, " +
	                    "PRODUCT_LOG_TEXT, " + 
	                    "MESSAGE_FORMAT_IND, " + 
	                    "LOCAL_NAME_SPACE_TEXT, " + 
	                    "EVENT_MESSAGE_CODE, " + 
	                    " LOG_MESSAGE_TEXT, "+
	                    "ENGLISH_MESSAGE_TEXT" + 
	                ") values("+
	                    severity + "," +
	                    facility + "," +
	                    PRI + ", " +
	                    timestamp + ", '" +
	                    escapeSqlLiteral(hostname) + "', '" +
	                    escapeSqlLiteral(processString) + "', '" +
	                    escapeSqlLiteral(utcOffset) + "', " +
	    	            Integer.parseInt(year) + ", '" + 
	                    escapeSqlLiteral(millis) + "', '" +
	                    escapeSqlLiteral(logFormat) + "', '" +
	                    escapeSqlLiteral(logProductType) + "', " + 
	                    messageFormat + ", '" +
	                    escapeSqlLiteral(nameSpace) + "', '" +
	                    escapeSqlLiteral(eventId) + "', '" +
	                    escapeSqlLiteral(message) + "', '" +
	                    escapeSqlLiteral(message) + "')";
	        return sqlStatement;
		} else if (database == LogRecordJDO.Database.POSTGRES) {			
			String sqlStatement = EMPTY_STRING;
			if (message.length() > MAX_MESSAGE_LENGTH) {
				message = message.substring(0, MAX_MESSAGE_LENGTH);
		    }
			sqlStatement = "insert into " + tableName + " ("+
							"priority_num, " +
							"facility_num, " +
							"priority_facility_num, " +
							"log_timestamp_num, " +
							"host_name, " +
							"process_name, " +
							"utc_offset_desc, " +
							"log_year_num, " +
							"log_millisecond_text, " +
							"log_format_desc, " +
							"product_log_text, " + 
							"message_format_ind, " + 
							"local_name_space_text, " + 
							"event_message_code, " + 
							" log_message_text, "+
							"english_message_text " + 
						") values("+
							severity + "," +
							facility + ", " +
							PRI + ", " +
							timestamp + ", '" +
							escapeSqlLiteral(hostname) + "', '" +
							escapeSqlLiteral(processString) + "', '" +
							escapeSqlLiteral(utcOffset) + "', " +
		    	            Integer.parseInt(year) + ", '" + 
							escapeSqlLiteral(millis) + "', '" +
							escapeSqlLiteral(logFormat) + "', '" +
							escapeSqlLiteral(logProductType) + "', " + 
							messageFormat + ", '" +
							escapeSqlLiteral(nameSpace) + "', '" +
							escapeSqlLiteral(eventId) + "', '" +
							escapeSqlLiteral(message) + "', '" +
							escapeSqlLiteral(message) + "')";
			return sqlStatement;
	    }
	    // A database type other than NONE, ORACLE or POSTGRES produces null.
	    return null;
	}

    // doubles single quotes so a value can be placed inside an SQL string literal
    private String escapeSqlLiteral(String value) {
        // Null is returned as is, and the concatenation above then writes it as the letters null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
	
    /**
     * Only writes a debug message through the status logger.
     */
    public void activateOptions() {
        LOGGER.debug("FileLayout.activateOptions()");
    }

    /**
     * Reports false regardless of the throwable flag.
     */
    public boolean ignoresThrowable() {
        return false;
    }

    /**
     * Keeps the last three digits of the epoch-millisecond value, which is the millisecond within
     * the second; 1700000000123 gives "123".
     */
    private String getMillis(long timestamp) {
        String millis = new Long(timestamp).toString();
        int length = millis.length();
        millis = millis.substring(length - MAX_MILLIS_LENGTH, length);
        return millis;
    }

    private String convertTimeZoneToUtcOffset(TimeZone timeZone) {
        String sign = EMPTY_STRING;
        String strHour = EMPTY_STRING;
        String strMinute = EMPTY_STRING;
        int hour;
        int minute;

        if (timeZone == null) {
            return null;
        }

        // getOffset with era 1 and millisecond-of-day 0 gives the offset in milliseconds at
        // midnight of today, including any daylight saving then in force; dividing by 1000 turns
        // it into seconds.
        GregorianCalendar gc = new GregorianCalendar();   
        gc.setTime( new Date() ); 

        // the offset is taken from the default time zone; the given one only has to be non-null
        int offset = 
            (SimpleTimeZone.getDefault().getOffset(
                1, 
                gc.get(gc.YEAR), 
                gc.get(gc.MONTH), 
                gc.get(gc.DAY_OF_MONTH), 
                gc.get(gc.DAY_OF_WEEK), 
                0) ) / 1000;
        
        // An offset of -18000 seconds gives "-" with hour 5 and minute 0, i.e. "-05:00"; 19800
        // gives hour 5, minute (19800-18000)/60 = 30, i.e. "+05:30".
        if (offset < 0) {
            sign = "-";
            offset = offset * -1;
        } else {
            sign = "+";
        }

        hour = offset / (60 * 60);        
        strHour = (new Integer(hour)).toString();

        minute = (offset - (hour * 3600)) / 60;        
        strMinute = (new Integer(minute)).toString();

        if (hour < 10) {
            strHour = "0" + strHour;
        }
        if (minute < 10) {
            strMinute = "0" + strMinute;
        }
        return sign + strHour + ":" + strMinute;
    }

    /**
     * Replaces only the space character; tabs and other whitespace are kept.
     */
    private String removeWhiteSpace(String aString) {
        if (aString == null) {
            return null;
        }
        return aString.replace(' ', '_');
    }

    /**
     * Returns the prefix before the first character that is not an ASCII letter or digit, or the
     * whole string when there is none.
     */
    private String truncateAtNonAlphaCharacter(String aString) {
        char ch;
        if (aString == null) {
            return null;
        }
        int index = 0;
        for (index = 0; index < aString.length(); index++) {
            ch = aString.charAt(index);
            if (((ch < 'a') || (ch > 'z')) &&
                ((ch < 'A') || (ch > 'Z')) &&
                ((ch < '0') || (ch > '9'))) {
                break;
            }
        }
        return aString.substring(0, index);
    }

    /**
     * A host name is accepted when it is non-null and non-empty; no other check is made.
     */
    private boolean validateHostname(String hostname) {
        if (hostname == null) {
            return false;
        }
        return hostname.length() != 0;

    }

    private boolean validateProcessName(String processName) {
        if (processName == null) {
            return false;
        }
        return processName.length() != 0;
    }

    /**
     * Same rule as the other validators: only null or empty ids are rejected.
     */
    private boolean validateProcessID(String processId) {
        if (processId == null) {
            return false;
        }
        if (processId.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * A product type is kept only if it contains '.' and its last segment holds just letters,
     * digits and '-'. Otherwise the logger's fully qualified class name is used. ".sm" becomes
     * "com.jaltatia.sm".
     */
    private String updateLogProductType(String productType, String loggingProgramName) {
        char ch;

        productType = removeWhiteSpace(productType);
        
        if ((productType == null) || (productType.length() == 0) || (! productType.contains("."))) {
            return loggingProgramName;
        }

        // Only the part after the last '.' is checked, so "a.b c" becomes "a.b_c" and is rejected
        // for its '_', while "a." passes with an empty last segment.
        int lastIndex = productType.lastIndexOf('.');
        for (int index = lastIndex + 1; index < productType.length(); index++) {
            ch = productType.charAt(index);
            if (((ch < 'a') || (ch > 'z')) &&
                ((ch < 'A') || (ch > 'Z')) &&
                ((ch < '0') || (ch > '9')) &&
                (ch != '-')) {
                return loggingProgramName;
            }
        }
        if (productType.charAt(0) == '.') {
            productType = "com.jaltatia" + productType;
        }
        return productType;
    }

    /**
     * Returns the same text printStackTrace would print, captured in memory instead of written to
     * standard error.
     */
    public static String getExceptionString(Throwable childException) {
        StringWriter sw = new StringWriter();
        childException.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Sets whether the stack trace of a throwable in the log event
     * is appended to the log message.
     */
    public void setThrowable (boolean throwable) {
        this.throwable = throwable;
    }
    
    public boolean getThrowable() {
        return throwable;
    }
    
    /**
     * @param localize boolean value Indicates if the log message should be localized
     */
    public void setLocalizedMessage(boolean localize) {
		this.localize = localize;
	}
    
    public boolean getLocalizedMessage() {
		return this.localize;
	}
    
	public void setOverwriteSyslogSeverity(boolean overwrite){
		this.overwriteSyslogSeverity = overwrite;
	}
	
	public boolean getOverwriteSyslogSeverity(){
		return this.overwriteSyslogSeverity;
	}
    
	public void setJdoOverwrite(String jdoOverwrite){
		this.jdoOverwrite = jdoOverwrite;
	}
	public String getJdoOverwrite(){
		return this.jdoOverwrite;
	}
	public void setFacility(int facility) {
        // Values outside 0..23 become 1, so 24 or -1 both store facility 1.
        if ((facility > MAX_FACILITY) || (facility < MIN_FACILITY)) {
            facility = FACILITY_DEFAULT;
        }
        this.facility = facility;
    }
	public int getFacility(){
		return facility;
	}
	public void setDisplayPathOnDebug(boolean displayPath){
    	this.displayPath = displayPath;
    }
	public boolean getDisplayPathOnDebug(){
    	return displayPath;
	}

	/**
     * Builds the parameterized message text from the arguments of a coded message.
     *  
     * @param argumentList the arguments of the coded message
     * @return the decoded parameter string
     */
    public String getParameterMsg(Object[] argumentList){
    	// The decoding is delegated to ParameterCoder; this method adds nothing to its result.
    	return ParameterCoder.decodeParameters(argumentList);
    }
	
}
