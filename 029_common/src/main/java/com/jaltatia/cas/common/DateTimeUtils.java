package com.jaltatia.cas.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Provides conversion between string, {@link java.util.Date}, and {@link org.joda.time.DateTime} instances adhering to
 * the ISO-8601 format.
 */
public final class DateTimeUtils {

    /** The ISO date/time formatter that provides output representations of date/times. */
    private static final org.joda.time.format.DateTimeFormatter DATETIME_FORMATTER =
            ISODateTimeFormat.dateTime().withZoneUTC();

    /** The ISO date/time formatter that provides strict parsing of date/time representations. */
    private static final org.joda.time.format.DateTimeFormatter DATETIME_FORMATTER_PARSER =
            ISODateTimeFormat.dateTimeParser().withZoneUTC();

    /** The ISO date formatter that provides output representations of dates. */
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMATTER =
            ISODateTimeFormat.date()
            .withZoneUTC();

    /** The ISO date formatter that provides strict parsing of date representations. */
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMATTER_PARSER =
            ISODateTimeFormat.dateParser().withZoneUTC();

    /** The pattern that filters out unsupported ISO-8601 representations. */
    private static final Pattern PATTERN =
            java.util.regex.Pattern.compile(
                    "^\\d{4}(?:-\\d{2}){0,2}(?:T\\d{2}(?::\\d{2}(?:\\.\\d{3})?){0,2}(?:\\.\\d{3})?)?(?:(?:z|Z)|(?:(?:\\+|-)\\d{2}(?::\\d{2})?))?");

    /**
     * The zero instant representation under UTC. This value is provided for convenience and may be used to provide a
     * representation for zero unix time.
     */
    public static final DateTime ZERO_DATETIME =
            new DateTime(0, DateTimeZone.UTC);

    /**
     * The zero instant date representation under UTC. This value is provided for convenience and may be used to provide
     * a representation for zero unix time.
     */
    public static final Date ZERO_DATE = ZERO_DATETIME.toDate();
    
    /** The zero instant {@code String} representation under UTC. */
    public static final String ZERO_DATETIME_STRING = getUtcDateTimeAsString(ZERO_DATETIME);

    /**
     * Constructor for utility class.
     */
    protected DateTimeUtils() {
    }

    /**
     * Returns an ISO formatted string representing the current UTC date and time.
     *
     * @return a non-null {@link String} representing UTC
     */
    public static String getUtcDateTimeAsString() {
        // Takes the current instant in UTC. The output ends in "Z", as in ZERO_DATETIME_STRING
        // "1970-01-01T00:00:00.000Z".
        return getUtcDateTimeAsString(new DateTime(DateTimeZone.UTC));
    }
    
    /**
     * Returns an ISO formatted string representing the current UTC date.
     *
     * @return a non-null {@link String} representing UTC
     */
    public static String getUtcDateAsString() {
        return getUtcDateAsString(new DateTime(DateTimeZone.UTC));        
    }

    /**
     * Returns an ISO formatted string representing the date time as per UTC.
     *
     * @param dateTime the date / time, converted to UTC, to be formatted. Must not be null
     * @return a non-null {@link String}
     */
    public static String getUtcDateTimeAsString(final DateTime dateTime) {
        // The formatter is fixed to UTC, so a DateTime in any zone prints as its UTC equivalent.
        return DATETIME_FORMATTER.print(dateTime);
    }
    
    /**
     * Returns an ISO formatted string representing the date as per UTC.
     *
     * @param dateTime the date / time, converted to UTC, to be formatted. Must not be null
     * @return a non-null {@link String}
     */
    public static String getUtcDateAsString(final DateTime dateTime) {
        // Prints only the UTC calendar date, e.g. "1970-01-01" for ZERO_DATETIME.
        return DATE_FORMATTER.print(dateTime);
    }

    /**
     * Returns an ISO formatted string representing the date time as per UTC.
     *
     * @param date the date, converted to UTC, to be formatted. Must not be null
     * @return a non-null {@link String}
     */
    public static String getUtcDateTimeAsString(final Date date) {
        // A Date holds no zone; the UTC formatter decides which calendar fields are printed.
        return getUtcDateTimeAsString(new DateTime(date));
    }
    
    /**
     * Returns an ISO formatted string representing the date as per UTC.
     *
     * @param date the date, converted to UTC, to be formatted. Must not be null
     * @return a non-null {@link String}
     */
    public static String getUtcDateAsString(final Date date) {
        return getUtcDateAsString(new DateTime(date));
    }

    /**
     * Returns a {@code DateTime} instance representation of the provided ISO formatted string.
     *
     * @param dateString a non-null date string in ISO format. Must not be null
     * @return a non-null {@code DateTime} instance
     * @throws IllegalArgumentException if dateString is not valid
     */
    public static DateTime getUtcDateTimeFromString(final String dateString) {
        // Uses the printing formatter, so only the full form that getUtcDateTimeAsString produces
        // is accepted. Failures throw the unchecked IllegalArgumentException, not
        // DateTimeFormatException.
        return DATETIME_FORMATTER.parseDateTime(dateString);
    }
    
    /**
     * Returns a {@code DateTime} instance representation of the provided ISO formatted string.
     *
     * @param dateString a non-null date string in ISO format. Must not be null
     * @return a non-null {@code DateTime} instance
     * @throws IllegalArgumentException if dateString is not valid
     */
    public static DateTime getUtcDateFromString(final String dateString) {
        // Accepts only the "yyyy-MM-dd" form; other input throws IllegalArgumentException.
        return DATE_FORMATTER.parseDateTime(dateString);
    }

    /**
     * Returns a {@code DateTime} instance representation of the provided ISO formatted string, with strict parsing
     * rules imposed.
     *
     * @param dateString a non-null date string in ISO format. Must not be null
     * @return a non-null {@code DateTime} instance
     * @throws DateTimeFormatException on parse error
     */
    public static DateTime parseUtcDateTimeFromString(final String dateString) throws DateTimeFormatException {
        // The regex check runs first, so ISO forms the lenient Joda parser would take, such as the
        // week date "2020-W01", are rejected before parsing.
        validateDateString(dateString);
        try {
            return DATETIME_FORMATTER_PARSER.parseDateTime(dateString);
        } catch (final IllegalArgumentException ex) {
            // Catches values that pass the regex but are not real dates, e.g. "2020-13-01", and
            // rethrows them as the checked exception.
            throw new DateTimeFormatException("Invalid timestamp",ex);
        }
    }

    /**
     * Returns a {@code DateTime} instance representation of the provided ISO formatted date string, with strict parsing
     * rules imposed.
     *
     * @param dateString a non-null date string in ISO format. Must not be null
     * @return a non-null {@code DateTime} instance
     * @throws DateTimeFormatException on parse error
     */
    public static DateTime parseUtcDateFromString(final String dateString) throws DateTimeFormatException {
        validateDateString(dateString);
        try {
            return DATE_FORMATTER_PARSER.parseDateTime(dateString);
        } catch (final IllegalArgumentException ex) {
            throw new DateTimeFormatException("Invalid timestamp",ex);
        }
    }

    /**
     * Validates and filters ISO-8601 date/time/date-time representations.
     *
     * @param dateString a non-null date string in ISO format. Must not be null
     * @throws DateTimeFormatException iff {@code dateString} does not represent a valid ISO-8601 representation
     */
    private static void validateDateString(final String dateString) throws DateTimeFormatException {
        // matches() requires the whole string to fit the pattern. A null dateString throws
        // NullPointerException here.
        if (!PATTERN.matcher(dateString).matches()) {
            throw new DateTimeFormatException("Invalid timestamp format");
        }
    }

    /**
     * Returns the ISO-formatted date (excluding time) representation of the given UTC timestamp.
     *
     * @param dateString the UTC timestamp. Must not be null.
     * @return the ISO-formatted date representing the given date/time
     * @throws DateTimeFormatException on parse error
     */
    public static String utcDateTimeToDate(final String dateString) throws DateTimeFormatException {
        validateDateString(dateString);
        try {
            // The date is taken after conversion to UTC. Example: "2020-01-01T23:30-02:00" is
            // 01:30 UTC on the next day and yields "2020-01-02".
            return DATE_FORMATTER.print(DATETIME_FORMATTER_PARSER.parseDateTime(dateString));
        } catch (final IllegalArgumentException ex) {
            throw new DateTimeFormatException("Invalid timestamp " + dateString, ex);
        }
    }

    /**
     * Will compute a date for the specified number of days in the past and return its ISO-formatted
     * equivalent.
     *
     * @param daysAgo the number of days over which to move back from now
     * @return a calculated date, eg, 90 days ago
     */
    public static String getUtcDateAsStringDaysAgo(final int daysAgo) {
        return DATE_FORMATTER.print(getUtcDateDaysAgo(daysAgo));
    }
    
    /**
     * Will compute the UTC date/time for the specified number of days in the past.
     *
     * @param daysAgo the number of days over which to move back from now
     * @return a calculated date, eg, 90 days ago
     */
    public static DateTime getUtcDateDaysAgo(final int daysAgo) {
        // A negative daysAgo moves the date forward.
        return new DateTime(DateTimeZone.UTC).minusDays(daysAgo);
    }

	/**
	 * Compact form with no separators, e.g. "20200101120000Z"; optional fraction after ',' or '.',
	 * offset as Z, +01 or +0100.
	 */
	private static final String PATTERN_FOR_ZULU_FORMAT = "uuuuMMddHHmmss[,S][.S]X";

	private static final DateTimeFormatter ZULU_FORMATTER = DateTimeFormatter.ofPattern(PATTERN_FOR_ZULU_FORMAT);

	/** Parses a compact zulu timestamp and returns its epoch milliseconds. */
	public static long getDateWithZulu(final String timestamp) throws ParseException
	{

		// Bad input throws the unchecked DateTimeParseException, not the declared ParseException.
		// Example: "20200101120000Z" returns 1577880000000.
		final OffsetDateTime odt = OffsetDateTime.parse(timestamp, ZULU_FORMATTER);
		
		Instant instant = odt.toInstant();
		
		return instant.toEpochMilli();

	}

	 public static String getUtcDate(long timeStamp, final String datePattern) throws ParseException {

	        final Date d = new Date(timeStamp);
	        // SimpleDateFormat is not thread-safe, so a new instance is built per call. The zone
	        // is set before formatting so output is in UTC.
	        final SimpleDateFormat format = new SimpleDateFormat();
	        format.setTimeZone(TimeZone.getTimeZone("UTC"));
	        format.applyPattern(datePattern);
	        return  format.format(d);
	    }
	
	 /**
	  * Uses the JVM default zone, so the same milliseconds give different wall times on hosts with
	  * different zones.
	  */
	 public static LocalDateTime getLocalDateTime(long milliseconds){
		 Instant instant = Instant.ofEpochMilli(milliseconds);
		 return instant.atZone(ZoneId.systemDefault()).toLocalDateTime();  
	 }
	
	public static String getLocalDateTimeAsString(LocalDateTime localDateTime,String format){
		// Built per call; an invalid pattern throws IllegalArgumentException.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);  
		return localDateTime.format(formatter);
	}	
}
