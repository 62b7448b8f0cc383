/*
 * Static helpers used across the code: null and emptiness tests, string splitting, joining and
 * search normalization, phone number cleanup, SQL condition text for SMGR queries, UTC and LDAP
 * time conversion, and host, URL and hash utilities. The SMGR helpers are composed in two stages.
 * buildQueryConditionForSMGR or buildQueryConditionForSMGRExactSearch make the conditions, and
 * returnFinalSMGRAndFilter or returnSMGRFinalFilter join them into the final filter. Column names
 * come from Constants.COLUMN_MAPPER. Each time helper builds a new SimpleDateFormat per call,
 * because that class is not thread-safe.
 */
package com.jaltatia.cas.common;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers shared by every part: null/empty checks, string joining and normalizing,
 * ISO-8601 time conversion, SMGR query fragments and quiet closing of resources.
 */
public final class CommonUtils {

    /** Installation root of the appliance. */
    public static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");

    /** URI schemes a handle may carry in front of its value; each is also searched with the value. */
    public static final List<String> PROTOCOL_TO_BE_SEARCHED =
            Collections.unmodifiableList(Arrays.asList("sip", "sips", "tel", "h323", "xmpp"));

    /** Every scheme stripped from the start of a quick-search value. */
    private static final List<String> ALL_PROTOCOLS =
            Collections.unmodifiableList(Arrays.asList("sips", "sip", "tel", "h323", "xmpp", "mailto", "smtp", "im", "pres"));

    /** Languages written in Latin script (ISO 639-1 codes); a list the console's RPC can send. */
    public static final List<String> LATIN_SCRIPT_LANGS = Arrays.asList("en", "fr", "de",
            "es", "it", "pt", "nl", "sv", "da", "no", "fi", "is", "pl", "cs", "sk", "sl", "hr", "hu", "ro", "tr", "et",
            "lv", "lt", "ga", "ca", "eu", "gl", "id", "ms", "vi");

    /**
     * The 'Z' is a quoted literal, so the output is correct only because the formatter is set to
     * UTC.
     */
    private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String LDAP_TIME_PATTERN = "yyyyMMddHHmmss";
    private static final String DEFAULT_SEPARATOR = " ";
    private static final String QUOTE = "'";
    private static final String OR = " or ";
    private static final String AND = " and ";
    private static final Pattern PHONE_SEPARATORS = Pattern.compile("[\\s\\-().]");
    /**
     * Allows at most one '+', only at the start, followed by one or more digits.
     */
    private static final Pattern PHONE_DIGITS = Pattern.compile("\\+?[0-9]+");

    /**
     * Prevents instances; every member is static.
     */
    private CommonUtils() {
    }

    // ----- null / empty checks -------------------------------------------------------------

    public static boolean isStringNullOrEmpty(String value) {
        // Whitespace-only strings count as empty because of trim.
        return value == null || value.trim().isEmpty();
    }

    /** True when at least one of the strings is null or empty. */
    public static boolean isAnyStringsNullOrEmpty(String... values) {
        // A null or empty varargs array counts as null-or-empty, so a call with no arguments
        // returns true.
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (isStringNullOrEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** True when at least one of the strings is null or empty. */
    public static boolean areStringsNullOrEmpty(String... values) {
        // Gives the same result as isAnyStringsNullOrEmpty, including true when there are no
        // arguments.
        return isAnyStringsNullOrEmpty(values);
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotNullOrEmpty(Collection<?> collection) {
        return !isCollectionNullOrEmpty(collection);
    }

    /** True when at least one of the collections is null or empty. */
    public static boolean isAnyCollectionNullOrEmpty(Collection<?>... collections) {
        if (collections == null || collections.length == 0) {
            return true;
        }
        for (Collection<?> collection : collections) {
            if (isCollectionNullOrEmpty(collection)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isMapNotNullOrEmpty(Map<?, ?> map) {
        return !isMapNullOrEmpty(map);
    }

    /** True when at least one of the maps is null or empty. */
    public static boolean isAnyMapNullOrEmpty(Map<?, ?>... maps) {
        if (maps == null || maps.length == 0) {
            return true;
        }
        for (Map<?, ?> map : maps) {
            if (isMapNullOrEmpty(map)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isArrayNullorEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean areBothNotNull(Object first, Object second) {
        return first != null && second != null;
    }

    public static boolean equalsOrBothNull(Object first, Object second) {
        // Uses first's equals, so the result follows that class's contract. Two nulls give true.
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equalsIgnoreCaseOrBothNull(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    // ----- closing --------------------------------------------------------------------------

    /** Closes the resource, ignoring null and any failure while closing. */
    public static void closeSafely(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing more can be done with a resource that fails to close
        }
    }

    // ----- strings --------------------------------------------------------------------------

    public static String getStringFromListOfStrings(Collection<String> values) {
        return getStringFromListOfStrings(values, DEFAULT_SEPARATOR);
    }

    /** Joins the values with the separator; null or empty input gives an empty string. */
    public static String getStringFromListOfStrings(Collection<String> values, String separator) {
        if (isCollectionNullOrEmpty(values)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            // The separator goes only between elements, never after the last, and a null separator
            // joins with nothing between. For example, [a, b, c] with ", " gives "a, b, c".
            if (iterator.hasNext() && separator != null) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /** Splits a comma separated string into trimmed, non-empty entries. */
    public static List<String> getListFromString(String value) {
        List<String> result = new ArrayList<>();
        if (isStringNullOrEmpty(value)) {
            return result;
        }
        // For example, " a, ,b " gives [a, b]; an item of spaces only is dropped.
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    public static String reverseString(String value) {
        return value == null ? null : new StringBuilder(value).reverse().toString();
    }

    /** Lower-cased, trimmed form used for the search index columns. */
    public static String normalizeString(String value) {
        // Locale.ROOT keeps the result independent of the default locale, so 'I' always becomes
        // 'i', even under a Turkish locale.
        return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The normalized value followed by its distinct variants without accents: combining marks
     * removed, then letters that have no decomposition (ß, æ, ø, œ, ł, đ, þ) spelled in ASCII.
     */
    public static List<String> stripAccentsAndNormalize(String value) {
        List<String> result = new ArrayList<>();
        if (value == null) {
            return result;
        }
        String normalized = normalizeString(value);
        // The normalized form always comes first, so index 0 holds the form with its accents.
        result.add(normalized);
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}+ then
        // removes. For example, "café" gives "cafe".
        String stripped = Normalizer.normalize(normalized, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        addIfAbsent(result, stripped);
        // These letters survive NFD unchanged, so they are mapped by hand; "straße" gives
        // "strasse". The input is already lower-cased, so only lower-case forms are listed.
        String ascii = stripped.replace("ß", "ss").replace("æ", "ae").replace("ø", "o").replace("œ", "oe")
                .replace("ł", "l").replace("đ", "d").replace("þ", "th").replace("ð", "d").replace("ı", "i");
        // addIfAbsent keeps out duplicates. "abc" yields just [abc], and "café" yields [café,
        // cafe].
        addIfAbsent(result, ascii);
        return result;
    }

    private static void addIfAbsent(List<String> list, String value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * Splits the value at either delimiter into at most maxTokens non-empty tokens; the tokens
     * beyond the limit are joined with a space into the last one.
     */
    public static List<String> tokenizeSearchCriteriaValue(String value, String firstDelimiter,
            String secondDelimiter, int maxTokens) {
        List<String> tokens = new ArrayList<>();
        if (isStringNullOrEmpty(value)) {
            return tokens;
        }
        // Each character of either delimiter becomes a split character, and quoting keeps regex
        // metacharacters literal. The + makes a run of delimiters a single split point.
        String regex = "[" + Pattern.quote(firstDelimiter) + Pattern.quote(secondDelimiter) + "]+";
        // Only whitespace is trimmed, so a leading delimiter still produces an empty first token,
        // which the check below skips.
        for (String token : value.trim().split(regex)) {
            if (token.isEmpty()) {
                continue;
            }
            // Once maxTokens tokens exist, later tokens are appended with a space to the last one.
            // For example, "a b c d" with delimiters ' ' and ',' and maxTokens 2 gives [a, "b c
            // d"]. A maxTokens of 0 or less means no limit.
            if (maxTokens > 0 && tokens.size() == maxTokens) {
                tokens.set(maxTokens - 1, tokens.get(maxTokens - 1) + " " + token);
            } else {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /** Removes one leading "scheme:" of PROTOCOL_TO_BE_SEARCHED, any case. */
    public static String protocolRemoverFromStart(String value) {
        if (value == null) {
            return null;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        // Only the first matching scheme in list order is removed. The colon keeps "sips:x" from
        // matching "sip:".
        for (String protocol : PROTOCOL_TO_BE_SEARCHED) {
            if (lower.startsWith(protocol + ":")) {
                // The substring is cut from the original value, so the rest keeps its case. For
                // example, "SIP:Alice@x" gives "Alice@x".
                return value.substring(protocol.length() + 1);
            }
        }
        return value;
    }

    /** Removes every leading "scheme:" of the known schemes, any case, until none is left. */
    public static String allProtocolRemoverFromStart(String value) {
        if (value == null) {
            return null;
        }
        String result = value;
        boolean removed = true;
        // Repeats until a pass removes nothing, so stacked schemes all go. For example,
        // "mailto:sip:a@b" becomes "sip:a@b" and then "a@b".
        while (removed) {
            removed = false;
            String lower = result.toLowerCase(Locale.ROOT);
            for (String protocol : ALL_PROTOCOLS) {
                if (lower.startsWith(protocol + ":")) {
                    result = result.substring(protocol.length() + 1);
                    removed = true;
                    // Restarts the scan from the top of the list with the shortened value.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The digits of a phone number (with a leading '+' kept) once the separators are removed,
     * or null when the value is not made of digits alone.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (isStringNullOrEmpty(phoneNumber)) {
            return null;
        }
        // Whitespace, hyphens, parentheses and dots are dropped. For example, "+1 (555) 123-4567"
        // becomes "+15551234567", which PHONE_DIGITS accepts.
        String digits = PHONE_SEPARATORS.matcher(phoneNumber.trim()).replaceAll("");
        // Any letter, or a '+' anywhere but first, fails the match and gives null.
        return PHONE_DIGITS.matcher(digits).matches() ? digits : null;
    }

    /**
     * A phone number with its letters turned into the keypad digits they stand for ("1-800-FLOWERS"
     * gives "18003569377") and everything but digits and a leading '+' removed; null when no
     * digit is left.
     */
    public static String convertAndNormalizeAlphaNumericPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // Indexed by c - 'A', so it must hold exactly 26 digits, one for each letter A to Z.
        String keypad = "22233344455566677778889999";
        String value = phoneNumber.trim();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // Upper-casing first lets lower-case letters map the same way as capitals.
            char c = Character.toUpperCase(value.charAt(i));
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                digits.append(keypad.charAt(c - 'A'));
            } else if (c == '+' && digits.length() == 0 && i == value.indexOf('+')) {
                digits.append(c);
            }
        }
        // A result that is only "+" counts as no number, so "+" and "()" both give null.
        return digits.length() == 0 || "+".contentEquals(digits) ? null : digits.toString();
    }

    /** True when the value holds anything but digits, phone separators and a leading '+'. */
    public static boolean isNumberContainsAlphaNumbericChar(String number) {
        // Also returns true for null or blank input, because normalizePhoneNumber gives null for
        // those.
        return normalizePhoneNumber(number) == null;
    }

    /** Doubles single quotes so the value can sit inside a quoted PostgreSQL literal. */
    public static String escapePostgresCharacters(String value) {
        // Only single quotes are changed; "O'Neil" becomes "O''Neil".
        return value == null ? null : value.replace("'", "''");
    }

    // ----- SMGR query fragments -------------------------------------------------------------

    /** (LOWER(col)='v1' or LOWER(col)='v2' ...) over the columns of the attribute. */
    public static String buildQueryConditionForSMGR(String attributeName, List<String> values) {
        // An attribute missing from COLUMN_MAPPER, or null values, gives an empty string rather
        // than empty parentheses.
        List<String> columns = Constants.COLUMN_MAPPER.get(attributeName);
        List<String> conditions = new ArrayList<>();
        if (columns != null && values != null) {
            for (String column : columns) {
                for (String value : values) {
                    // Each value is lower-cased and escaped here to match LOWER(column). Two
                    // columns with two values give four OR-ed conditions.
                    conditions.add("LOWER(" + column + ")=" + QUOTE
                            + escapePostgresCharacters(value.toLowerCase(Locale.ROOT)) + QUOTE);
                }
            }
        }
        return conditions.isEmpty() ? "" : "(" + StringUtils.join(conditions, OR) + ")";
    }

    /**
     * Adds the exact-match conditions of one attribute to the list; e-mail and IM handles are
     * limited to their handle type. The value must already be escaped.
     */
    public static void buildQueryConditionForSMGRExactSearch(List<String> queryCondition, String attributeName,
            String attributeValue, String applicationID) {
        List<String> columns = Constants.COLUMN_MAPPER.get(attributeName);
        if (columns == null || attributeValue == null) {
            return;
        }
        // Unlike buildQueryConditionForSMGR, this only lower-cases the value and does no escaping.
        String value = attributeValue.toLowerCase(Locale.ROOT);
        for (String column : columns) {
            String condition = "LOWER(" + column + ")=" + QUOTE + value + QUOTE;
            // IMHandle and EmailAddress match in any case; the Group names match only exactly.
            if ("IMHandle".equalsIgnoreCase(attributeName) || "IMAddressGroup".equals(attributeName)) {
                condition += " and handletype='xmpp' and handlesubtype='jabber'";
            } else if ("EmailAddress".equalsIgnoreCase(attributeName) || "EmailAddressGroup".equals(attributeName)) {
                condition += " and handletype='smtp'";
            }
            // Each column adds its own parenthesized entry, which returnFinalSMGRAndFilter later
            // joins with OR.
            queryCondition.add("(" + condition + ")");
        }
    }

    /** The OR of the conditions, AND-ed with the extra condition when there is one. */
    public static String returnFinalSMGRAndFilter(List<String> queryCondition, String andQuery) {
        // An empty list yields "()".
        String orPart = "(" + StringUtils.join(queryCondition, OR) + ")";
        // For example, [(a), (b)] with "c" gives "((a) or (b)) and (c)".
        return isStringNullOrEmpty(andQuery) ? orPart : orPart + AND + "(" + andQuery + ")";
    }

    /** Both conditions AND-ed; an empty one is left out. */
    public static String returnSMGRFinalFilter(String queryCondition1, String queryCondition2) {
        boolean firstEmpty = isStringNullOrEmpty(queryCondition1);
        boolean secondEmpty = isStringNullOrEmpty(queryCondition2);
        if (firstEmpty && secondEmpty) {
            return "";
        }
        if (firstEmpty) {
            return "(" + queryCondition2 + ")";
        }
        if (secondEmpty) {
            return "(" + queryCondition1 + ")";
        }
        // For example, "x" and "y" give "(x) and (y)".
        return "(" + queryCondition1 + ")" + AND + "(" + queryCondition2 + ")";
    }

    // ----- time -----------------------------------------------------------------------------

    private static SimpleDateFormat utcFormat(String pattern) {
        // A new instance on every call, because SimpleDateFormat is not thread-safe. UTC and
        // Locale.ROOT make the output independent of the machine's settings.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // over.
        format.setLenient(false);
        return format;
    }

    /** The time in ms as an ISO-8601 UTC string, read back to make sure it round-trips. */
    public static String getISO8601TimeFormat(long timeInMillis) throws ParseException {
        SimpleDateFormat format = utcFormat(ISO8601_PATTERN);
        String formatted = format.format(new Date(timeInMillis));
        format.parse(formatted);
        return formatted;
    }

    public static String getISOTimeFormat(long timeInMillis) {
        // Same output as getISO8601TimeFormat but without the parse check, so it declares no
        // exception. For example, 0 gives "1970-01-01T00:00:00.000Z".
        return utcFormat(ISO8601_PATTERN).format(new Date(timeInMillis));
    }

    /** The time of an ISO-8601 string, or null when it does not parse. */
    public static Timestamp convertISO8601TimeFormatToLong(String isoTime) {
        Date date = parseIso(isoTime);
        return date == null ? null : new Timestamp(date.getTime());
    }

    private static Date parseIso(String isoTime) {
        if (isStringNullOrEmpty(isoTime)) {
            return null;
        }
        try {
            // Parsing is delegated to DateTimeUtils, and any runtime failure there becomes null.
            return DateTimeUtils.getUtcDateTimeFromString(isoTime.trim()).toDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Compares two ISO-8601 times: negative, zero or positive as the first is earlier, equal or
     * later. A time that does not parse counts as earlier than one that does.
     */
    public static int compareISODates(String first, String second) {
        Date firstDate = parseIso(first);
        Date secondDate = parseIso(second);
        if (firstDate == null || secondDate == null) {
            // An unparsable time counts as earliest: (bad, bad) gives 0, (bad, valid) gives -1,
            // and (valid, bad) gives 1.
            return firstDate == null ? (secondDate == null ? 0 : -1) : 1;
        }
        return firstDate.compareTo(secondDate);
    }

    /**
     * The time in ms as an LDAP generalized time without fraction and zone (yyyyMMddHHmmss, UTC),
     * read back to make sure it round-trips.
     */
    public static String getUTCTime(long timeInMillis) throws ParseException {
        SimpleDateFormat format = utcFormat(LDAP_TIME_PATTERN);
        String formatted = format.format(new Date(timeInMillis));
        format.parse(formatted);
        return formatted;
    }

    private static final Pattern GENERALIZED_TIME =
            Pattern.compile("(\\d{14})(?:[.,](\\d+))?(?:([+-]\\d{2})(\\d{2})?)?");

    /**
     * The time in ms of an LDAP generalized time with a zone offset or none (then UTC), such as
     * "20240101120000.0+0100" or "20240101120000".
     */
    public static long getLastUpdatedTime(String generalizedTime) throws ParseException {
        // A null input becomes an empty string, so it fails the match with ParseException rather
        // than NullPointerException.
        java.util.regex.Matcher m = GENERALIZED_TIME.matcher(generalizedTime == null ? "" : generalizedTime.trim());
        if (!m.matches()) {
            throw new ParseException("Not a generalized time: " + generalizedTime, 0);
        }
        // Group 1 holds the 14 digits yyyyMMddHHmmss, parsed as UTC by a strict format that
        // rejects values such as hour 25.
        long millis = utcFormat(LDAP_TIME_PATTERN).parse(m.group(1)).getTime();
        if (m.group(2) != null) {
            // Group 2 is a fraction of a second. ".5" adds 500 ms and ".123" adds 123 ms; digits
            // below a millisecond are rounded.
            millis += Math.round(Double.parseDouble("0." + m.group(2)) * 1000);
        }
        if (m.group(3) != null) {
            int sign = m.group(3).startsWith("-") ? -1 : 1;
            int hours = Integer.parseInt(m.group(3).substring(1));
            int minutes = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            // The offset is subtracted to reach UTC. With "+0100", local time is an hour ahead, so
            // 3600000 ms is taken off; "-05" adds 18000000 ms.
            millis -= sign * (hours * 60L + minutes) * 60000L;
        }
        return millis;
    }

    /** Last modification time of the local truststore file, 0 when it does not exist. */
    public static long getTruststoreTimestamp() {
        // File.lastModified returns 0 for a missing file or an I/O error, so no exception is
        // raised here.
        return new File(Constants.TRUSTSTORE_PATH).lastModified();
    }

    // ----- host / url / hash ----------------------------------------------------------------

    public static String getLocalHostName() {
        try {
            // Returns null when the local host name cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The URL with its host and port replaced by those of the proxy URL; null when either is empty
     * or not a valid URL.
     */
    public static String replaceURLHostnamePort(String url, String proxyURL) {
        if (isAnyStringsNullOrEmpty(url, proxyURL)) {
            return null;
        }
        try {
            URI original = new URI(url.trim());
            String proxyText = proxyURL.trim();
            URI proxy = new URI(proxyText.contains("://") ? proxyText : "http://" + proxyText);
            if (proxy.getHost() == null) {
                return null;
            }
            return new URI(original.getScheme() != null ? original.getScheme() : proxy.getScheme(), original.getUserInfo(),
                    proxy.getHost(), proxy.getPort(), original.getPath(), original.getQuery(), original.getFragment())
                    .toString();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Hex SHA-256 of the value, as stored for authentication tokens. */
    public static String getHash(String value) {
        if (value == null) {
            return null;
        }
        try {
            // UTF-8 makes the digest independent of the platform's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps leading zeros, so the result is always 64 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256. The checked exception is rethrown
            // unchecked so callers need not handle it.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
