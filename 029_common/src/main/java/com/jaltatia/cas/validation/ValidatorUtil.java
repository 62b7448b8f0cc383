/*
 * Static checks that return true or false for values entered by users, combining length limits,
 * regular expressions and numeric ranges. Null input gives false in every check, and
 * findDuplicates returns the values that repeat.
 */
package com.jaltatia.cas.validation;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks of user supplied values: e-mail addresses, phone numbers, ports and CORS origins.
 */
public final class ValidatorUtil {

    private static final int MAX_PORT = 65535;
    private static final int MAX_EMAIL_LENGTH = 254;
    private static final int MAX_PHONE_LENGTH = 64;

    /**
     * The local part is dot-separated runs of allowed characters; the domain is labels ending in a
     * top-level label of 2 to 63 letters.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");

    /**
     * An optional leading '+', digits with the usual separators, and an optional extension
     * ("x123", "ext123", ";ext=123").
     */
    private static final Pattern PHONE = Pattern.compile(
            "^\\+?[0-9\\s().\\-/#*]+((x|ext\\.?|;ext=)[0-9]{1,10})?$", Pattern.CASE_INSENSITIVE);

    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";

    /** [scheme://][*.]host[:port] with scheme http or https and host a DNS name or IPv4 address. */
    private static final Pattern ORIGIN = Pattern.compile(
            "^(https?://)?((\\*\\.)?" + LABEL + "(\\." + LABEL + ")*|\\d{1,3}(\\.\\d{1,3}){3})(:(\\d{1,5}))?$",
            Pattern.CASE_INSENSITIVE);

    private ValidatorUtil() {
    }

    public static boolean isValidEmail(String email) {
        // The length limit counts surrounding whitespace, while the pattern is matched against the
        // trimmed text.
        return email != null && email.length() <= MAX_EMAIL_LENGTH && EMAIL.matcher(email.trim()).matches();
    }

    /** A phone number holds at least one digit and only phone characters. */
    public static boolean isValidPhoneNumberValue(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        String value = phoneNumber.trim();
        // The digit check rejects text made only of separators, such as "()-", which the pattern
        // alone would accept.
        return !value.isEmpty() && value.length() <= MAX_PHONE_LENGTH && value.chars().anyMatch(Character::isDigit)
                && PHONE.matcher(value).matches();
    }

    public static boolean isValidPort(Integer port) {
        // Port 0 and values above 65535 are rejected.
        return port != null && port > 0 && port <= MAX_PORT;
    }

    /** A CORS origin: an http(s) host name or IPv4 address, optionally with scheme, "*." and port. */
    public static boolean isValidOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        java.util.regex.Matcher matcher = ORIGIN.matcher(origin.trim());
        if (!matcher.matches()) {
            return false;
        }
        String port = matcher.group(matcher.groupCount());
        return port == null || isValidPort(Integer.valueOf(port));
    }

    /**
     * @return the values that occur more than once, compared trimmed and ignoring case, each once
     *         in the form of its first repetition
     */
    public static Collection<String> findDuplicates(Collection<String> values) {
        Set<String> duplicates = new LinkedHashSet<>();
        if (values == null) {
            return duplicates;
        }
        Set<String> seen = new HashSet<>();
        for (String value : values) {
            // Values are compared trimmed and lower-cased in the root locale, and all null values
            // share one key: for ["Foo", "foo ", "bar"] the result is ["foo "].
            String key = value == null ? null : value.trim().toLowerCase(Locale.ROOT);
            if (!seen.add(key)) {
                duplicates.add(value);
            }
        }
        return duplicates;
    }
}
