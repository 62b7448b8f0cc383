/*
 * Static helpers for the admin client. They format dates with three fixed GWT patterns, check for
 * blank strings and integer ranges, enable or disable widget trees recursively, compare string
 * collections without regard to order, check domain syntax with a regular expression and list time
 * zone identifiers. The only shared mutable state is the time zone array, which getTimeZones sorts
 * in place and hands out directly. The string range check parses its input and then defers to the
 * int overload. Both widget methods recurse only into containers that cannot themselves be
 * enabled.
 */
package com.jaltatia.cas.ac.client;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Class contains common utils
 * 
 */
public final class ClientUtils {

    /**
     * Pattern gives abbreviated weekday and month, two-digit day, four-digit year, 24-hour time
     * with seconds, and the full time zone name in parentheses.
     */
    private static final DateTimeFormat LONG_DATE_FORMAT = DateTimeFormat.getFormat("EEE, MMM dd, yyyy HH:mm:ss (zzzz)");
    /**
     * Same leading date fields as the long format, but with no time of day or zone.
     */
    private static final DateTimeFormat SHORT_DATE_FORMAT = DateTimeFormat.getFormat("EEE, MMM dd, yyyy");
    /**
     * hh is a 12-hour clock and the pattern ends with an AM/PM marker. The quoted 'at' is printed
     * literally.
     */
    private static final DateTimeFormat DATE_TIME = DateTimeFormat.getFormat("EEEE MMMM dd, yyyy 'at' hh:mm a");
    /**
     * Anchored pattern with one or more labels, each followed by a dot, that start and end with a
     * letter or digit and may hold hyphens inside. A final run of letters or digits follows,
     * optionally trailed by groups of hyphens plus letters or digits. Traced: "a-b.c" and "a.b-c"
     * match. "abc" fails because no dotted label precedes the end, "-a.c" fails on the leading
     * hyphen, and "a.-b" fails because the final run must start with a letter or digit.
     */
    private static final String VALID_DOMAIN_CHAR = "^(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]+"
            + "(([-]+[0-9A-Za-z]{1,})+)?$";
    
    /**
     * Time zone identifiers in area/location form. The array is neither final nor copied, and
     * getTimeZones sorts it in place.
     */
    private static String[] spacesTimeZones = {
        "Asia/Kabul", "Europe/Mariehamn", "Europe/Tirane", "Africa/Algiers", "Pacific/Pago_Pago", "Europe/Andorra",
        "Africa/Luanda", "America/Anguilla", "Antarctica/Casey", "Antarctica/Davis", "Antarctica/DumontDUrville",
        "Antarctica/Mawson", "Antarctica/McMurdo", "Antarctica/Palmer", "Antarctica/Rothera", "Antarctica/Syowa",
        "Antarctica/Troll", "Antarctica/Vostok", "America/Antigua", "America/Argentina/Buenos_Aires",
        "America/Argentina/Catamarca", "America/Argentina/Cordoba", "America/Argentina/Jujuy", "America/Argentina/La_Rioja",
        "America/Argentina/Mendoza", "America/Argentina/Rio_Gallegos", "America/Argentina/Salta",
        "America/Argentina/San_Juan", "America/Argentina/San_Luis", "America/Argentina/Tucuman",
        "America/Argentina/Ushuaia", "Asia/Yerevan", "America/Aruba", "Antarctica/Macquarie", "Australia/Adelaide",
        "Australia/Brisbane", "Australia/Broken_Hill", "Australia/Currie", "Australia/Darwin", "Australia/Eucla",
        "Australia/Hobart", "Australia/Lindeman", "Australia/Lord_Howe", "Australia/Melbourne", "Australia/Perth",
        "Australia/Sydney", "Europe/Vienna", "Asia/Baku", "America/Nassau", "Asia/Bahrain", "Asia/Dhaka",
        "America/Barbados", "Europe/Minsk", "Europe/Brussels", "America/Belize", "Africa/Porto-Novo",
        "Atlantic/Bermuda", "Asia/Thimphu", "America/La_Paz", "Europe/Sarajevo", "Africa/Gaborone",
        "America/Araguaina", "America/Bahia", "America/Belem", "America/Boa_Vista", "America/Campo_Grande",
        "America/Cuiaba", "America/Eirunepe", "America/Fortaleza", "America/Maceio", "America/Manaus",
        "America/Noronha", "America/Porto_Velho", "America/Recife", "America/Rio_Branco", "America/Santarem",
        "America/Sao_Paulo", "Indian/Chagos", "Asia/Brunei", "Europe/Sofia", "Africa/Ouagadougou",
        "Africa/Bujumbura", "Asia/Phnom_Penh", "Africa/Douala", "America/Atikokan", "America/Blanc-Sablon",
        "America/Cambridge_Bay", "America/Creston", "America/Dawson", "America/Dawson_Creek", "America/Edmonton",
        "America/Glace_Bay", "America/Goose_Bay", "America/Halifax", "America/Inuvik", "America/Iqaluit",
        "America/Moncton", "America/Nipigon", "America/Pangnirtung", "America/Rainy_River", "America/Rankin_Inlet",
        "America/Regina", "America/Resolute", "America/St_Johns", "America/Swift_Current", "America/Thunder_Bay",
        "America/Toronto", "America/Vancouver", "America/Whitehorse", "America/Winnipeg", "America/Yellowknife",
        "Atlantic/Cape_Verde", "America/Cayman", "Africa/Bangui", "Africa/Ndjamena", "America/Santiago",
        "Pacific/Easter", "Asia/Chongqing", "Asia/Harbin", "Asia/Kashgar", "Asia/Shanghai", "Asia/Urumqi",
        "Indian/Christmas", "Indian/Cocos", "America/Bogota", "Indian/Comoro", "Africa/Kinshasa",
        "Africa/Lubumbashi", "Africa/Brazzaville", "Pacific/Rarotonga", "America/Costa_Rica", "Africa/Abidjan",
        "Europe/Zagreb", "America/Havana", "Asia/Nicosia", "Europe/Prague", "Europe/Copenhagen",
        "Africa/Djibouti", "America/Dominica", "America/Santo_Domingo", "America/Guayaquil",
        "Pacific/Galapagos", "Africa/Cairo", "America/El_Salvador", "Africa/Malabo", "Africa/Asmara",
        "Europe/Tallinn", "Africa/Addis_Ababa", "Atlantic/Stanley", "Atlantic/Faroe", "Pacific/Fiji",
        "Europe/Helsinki", "Europe/Paris", "America/Cayenne", "Pacific/Gambier", "Pacific/Marquesas",
        "Pacific/Tahiti", "Indian/Kerguelen", "Africa/Libreville", "Africa/Banjul", "Asia/Tbilisi",
        "Europe/Berlin", "Europe/Busingen", "Africa/Accra", "Europe/Gibraltar", "Europe/Athens",
        "America/Danmarkshavn", "America/Godthab", "America/Scoresbysund", "America/Thule",
        "America/Grenada", "America/Guadeloupe", "Pacific/Guam", "America/Guatemala", "Europe/Guernsey",
        "Africa/Bissau", "Africa/Conakry", "America/Guyana", "America/Port-au-Prince", "Europe/Vatican",
        "America/Tegucigalpa", "Asia/Hong_Kong", "Europe/Budapest", "Atlantic/Reykjavik", "Asia/Kolkata",
        "Asia/Jakarta", "Asia/Jayapura", "Asia/Makassar", "Asia/Pontianak", "Asia/Tehran",
        "Asia/Baghdad", "Europe/Dublin", "Europe/Isle_of_Man", "Asia/Jerusalem", "Europe/Rome",
        "America/Jamaica", "Asia/Tokyo", "Europe/Jersey", "Asia/Amman", "Asia/Almaty", "Asia/Aqtau",
        "Asia/Aqtobe", "Asia/Oral", "Asia/Qyzylorda", "Africa/Nairobi", "Pacific/Enderbury",
        "Pacific/Kiritimati", "Pacific/Tarawa", "Asia/Seoul", "Asia/Kuwait", "Asia/Bishkek",
        "Asia/Vientiane", "Europe/Riga", "Asia/Beirut", "Africa/Maseru", "Africa/Monrovia",
        "Africa/Tripoli", "Europe/Vaduz", "Europe/Vilnius", "Europe/Luxembourg", "Asia/Macau",
        "Europe/Skopje", "Indian/Antananarivo", "Africa/Blantyre", "Asia/Kuala_Lumpur",
        "Asia/Kuching", "Indian/Maldives", "Africa/Bamako", "Europe/Malta", "Pacific/Kwajalein",
        "Pacific/Majuro", "America/Martinique", "Africa/Nouakchott", "Indian/Mauritius", "Indian/Mayotte",
        "America/Bahia_Banderas", "America/Cancun", "America/Chihuahua", "America/Hermosillo",
        "America/Matamoros", "America/Mazatlan", "America/Merida", "America/Mexico_City",
        "America/Monterrey", "America/Ojinaga", "America/Santa_Isabel", "America/Tijuana",
        "Pacific/Chuuk", "Pacific/Kosrae", "Pacific/Pohnpei", "Europe/Chisinau", "Europe/Monaco",
        "Asia/Choibalsan", "Asia/Hovd", "Asia/Ulaanbaatar", "Europe/Podgorica", "America/Montserrat",
        "Africa/Casablanca", "Africa/Maputo", "Asia/Rangoon", "Africa/Windhoek", "Pacific/Nauru",
        "Asia/Kathmandu", "Europe/Amsterdam", "Pacific/Noumea", "Pacific/Auckland", "Pacific/Chatham",
        "America/Managua", "Africa/Niamey", "Africa/Lagos", "Pacific/Niue", "Pacific/Norfolk",
        "Pacific/Saipan", "Europe/Oslo", "Asia/Muscat", "Asia/Karachi", "Pacific/Palau", "Asia/Gaza",
        "Asia/Hebron", "America/Panama", "Pacific/Port_Moresby", "America/Asuncion", "America/Lima",
        "Asia/Manila", "Pacific/Pitcairn", "Europe/Warsaw", "Atlantic/Azores", "Atlantic/Madeira", "Europe/Lisbon",
        "America/Puerto_Rico", "Asia/Qatar", "Indian/Reunion", "Europe/Bucharest", "Asia/Anadyr", "Asia/Irkutsk",
        "Asia/Kamchatka", "Asia/Khandyga", "Asia/Krasnoyarsk", "Asia/Magadan", "Asia/Novokuznetsk",
        "Asia/Novosibirsk", "Asia/Omsk", "Asia/Sakhalin", "Asia/Ust-Nera", "Asia/Vladivostok",
        "Asia/Yakutsk", "Asia/Yekaterinburg", "Europe/Kaliningrad", "Europe/Moscow", "Europe/Samara",
        "Europe/Simferopol", "Europe/Volgograd", "Africa/Kigali", "America/St_Barthelemy", "Atlantic/St_Helena",
        "America/St_Kitts", "America/St_Lucia", "America/Marigot", "America/Miquelon", "America/St_Vincent",
        "Pacific/Apia", "Europe/San_Marino", "Africa/Sao_Tome", "Asia/Riyadh", "Africa/Dakar", "Europe/Belgrade",
        "Indian/Mahe", "Africa/Freetown", "Asia/Singapore", "Europe/Bratislava", "Europe/Ljubljana",
        "Pacific/Guadalcanal", "Africa/Mogadishu", "Africa/Johannesburg", "Atlantic/South_Georgia",
        "Africa/Ceuta", "Atlantic/Canary", "Europe/Madrid", "Asia/Colombo", "Africa/Khartoum",
        "America/Paramaribo", "Arctic/Longyearbyen", "Africa/Mbabane", "Europe/Stockholm", "Europe/Zurich",
        "Asia/Damascus", "Asia/Taipei", "Asia/Dushanbe", "Africa/Dar_es_Salaam", "Asia/Bangkok", "Asia/Dili",
        "Africa/Lome", "Pacific/Fakaofo", "Pacific/Tongatapu", "America/Port_of_Spain", "Africa/Tunis",
        "Europe/Istanbul", "Asia/Ashgabat", "America/Grand_Turk", "Pacific/Funafuti", "Africa/Kampala",
        "Europe/Kiev", "Europe/Uzhgorod", "Europe/Zaporozhye", "Asia/Dubai", "Europe/London", "Pacific/Johnston",
        "Pacific/Midway", "Pacific/Wake", "America/Adak", "America/Anchorage", "America/Boise", "America/Chicago",
        "America/Denver", "America/Detroit", "America/Indiana/Indianapolis", "America/Indiana/Knox",
        "America/Indiana/Marengo", "America/Indiana/Petersburg", "America/Indiana/Tell_City",
        "America/Indiana/Vevay", "America/Indiana/Vincennes", "America/Indiana/Winamac", "America/Juneau",
        "America/Kentucky/Louisville", "America/Kentucky/Monticello", "America/Los_Angeles", "America/Menominee",
        "America/Metlakatla", "America/New_York", "America/Nome", "America/North_Dakota/Beulah",
        "America/North_Dakota/Center", "America/North_Dakota/New_Salem", "America/Phoenix", "America/Sitka",
        "America/Yakutat", "Pacific/Honolulu", "America/Montevideo", "Asia/Samarkand", "Asia/Tashkent",
        "Pacific/Efate", "America/Caracas", "Asia/Ho_Chi_Minh", "America/Tortola", "America/St_Thomas",
        "Pacific/Wallis", "Africa/El_Aaiun", "Asia/Aden", "Africa/Lusaka", "Africa/Harare", "Africa/Juba",
        "America/Curacao", "America/Kralendijk", "America/Lower_Princes", "Asia/Pyongyang" };

    /**
     * Private constructor on a final class, so the helpers are reached only statically.
     */
    private ClientUtils() {
        // Hide constructor
    }

    /**
     * Formats given date to long format.
     * 
     * @param date
     *            to format
     * @return formatted date string
     */
    public static String getLongFormatDateTime(Date date) {
        // Formats the given Date with LONG_DATE_FORMAT.
        return LONG_DATE_FORMAT.format(date);
    }

    /**
     * Unlike getLongFormatDateTime, this spells out weekday and month in full and shows neither
     * seconds nor the zone.
     */
    public static String getLongDateTime(Date date) {
        return DATE_TIME.format(date);
    }

    /**
     * Formats given date to short format.
     * 
     * @param date
     *            to format
     * @return formatted date string
     */
    public static String getShortFormatDate(Date date) {
        return SHORT_DATE_FORMAT.format(date);
    }

    /**
     * Formats given date to short format.
     * 
     * @param date
     *            to format
     * @return formatted date string
     */
    public static String getShortFormatDate(Long date) {
        // The Long is unboxed to build the Date, so a null argument throws NullPointerException
        // before any formatting.
        return getShortFormatDate(new Date(date));
    }

    /**
     * Returns true if string is null or empty.
     * 
     * @param value
     *            to check
     * @return true if string value can be considered empty
     */
    public static boolean isStringNullOrEmpty(String value) {
        // Trimming first means a whitespace-only value such as "   " counts as empty, the same as
        // null or "".
        return value == null || value.trim().isEmpty();
    }

    /**
     * Checks if given String value can be converted to an Integer and is within the minimum and maximum values. Returns false if value does not parse
     * to an Integer.
     * 
     * @param value
     *            to be checked.
     * @param min
     *            minimum value.
     * @param max
     *            maximum value.
     * @return true if the given number is within the minimum and maximum value.
     */
    public static boolean isInRange(String value, int min, int max) {
        boolean inRangeValue = false;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty, non-numeric, padded or
            // out-of-int input such as "abc", " 5" or "3000000000". The parsed value is unboxed
            // into the int overload, so "5" with bounds 1 and 10 returns true.
            inRangeValue = isInRange(Integer.valueOf(value), min, max);
        } catch (NumberFormatException nfe) {
            // Any unparsable input is reported as out of range rather than passed on as an
            // exception.
            inRangeValue = false;
        }
        return inRangeValue;
    }

    /**
     * Gets an Iterator for all the widgets. Calls setEnabled(false) for all widgets.
     */
    public static void disableWidgets(Iterator<Widget> widgets) {
        // Drains the iterator into a list before changing any widget, so the loop walks a fixed
        // snapshot of the children and the caller's iterator is used up.
        List<Widget> widgetList = new ArrayList<Widget>();
        while (widgets.hasNext()) {
            widgetList.add(widgets.next());
        }
        for (Widget w : widgetList) {
            // Null entries are skipped instead of causing a NullPointerException.
            if (w != null) {
                // A widget that can be disabled is disabled as a whole and its children are not
                // visited; only containers that lack setEnabled are descended into.
                if (w instanceof HasEnabled) {
                    ((HasEnabled) w).setEnabled(false);
                    if (w instanceof PushButton || w instanceof Button) {
                        ((HasEnabled) w).setEnabled(false);
                    }
                } else if (w instanceof HasWidgets) {
                    Iterator<Widget> subwidgets = ((HasWidgets) w).iterator();
                    // Recursion follows the container tree, so nested panels at any depth have
                    // their enableable leaves disabled.
                    disableWidgets(subwidgets);
                }
            }
        }
    }

    /**
     * Gets an Iterator for all the widgets. Calls setEnabled(true) for all widgets.
     */
    public static void enableWidgets(Iterator<Widget> widgets) {
        // Mirror of disableWidgets. It snapshots the children first, skips nulls, enables whatever
        // supports setEnabled and recurses only into containers that do not.
        List<Widget> widgetList = new ArrayList<Widget>();
        while (widgets.hasNext()) {
            widgetList.add(widgets.next());
        }
        for (Widget w : widgetList) {
            if (w != null) {
                if (w instanceof HasEnabled) {
                    ((HasEnabled) w).setEnabled(true);
                    if (w instanceof PushButton || w instanceof Button) {
                        ((HasEnabled) w).setEnabled(true);
                    }
                } else if (w instanceof HasWidgets) {
                    Iterator<Widget> subwidgets = ((HasWidgets) w).iterator();
                    enableWidgets(subwidgets);
                }
            }
        }
    }

    /**
     * Checks if the integer value is within the minimum and maximum values.
     * 
     * @param value
     *            to be checked.
     * @param min
     *            minimum value.
     * @param max
     *            maximum value.
     * @return true if the given number is within the minimum and maximum value.
     */
    public static boolean isInRange(int value, int min, int max) {
        // Both bounds are inclusive: with bounds 1 and 10, a value of 10 gives true and 11 gives
        // false. If min exceeds max, no value passes.
        return value <= max && value >= min;
    }

    /**
     * Treats the two collections as equal when they have the same size and every element of the
     * first is contained in the second, ignoring order. Either argument being null throws
     * NullPointerException.
     */
    public static boolean compareListValues(Collection<String> firstList, Collection<String> secondList) {
        // The size check comes first, so collections of different lengths return false without any
        // lookups.
        if (firstList.size() != secondList.size()) {
            return false;
        }
        
        boolean equals = true;
        
        Iterator<String> it = firstList.iterator();
        while (it.hasNext()) {
            String value = it.next();
            // Once a lookup fails, the && short-circuits further contains calls, though the loop
            // keeps iterating. Duplicates are not counted, so ["a","a"] against ["a","b"] returns
            // true because sizes match and "a" is found each time.
            equals = equals && secondList.contains(value);
        }
        
        return equals;
    }
    
    public static boolean isValidDomainSyntax(String subdomain) {
        // Null or blank input is rejected before the pattern is compiled.
        if (isStringNullOrEmpty(subdomain)) {
            return false;
        }
        
        // The pattern is compiled again on every call.
        RegExp regExp = RegExp.compile(VALID_DOMAIN_CHAR);
        
        MatchResult matcher = regExp.exec(subdomain);
        
        // exec returns null when there is no match; because the pattern is anchored at both ends,
        // a non-null result means the whole string matched.
        return matcher != null;
    }
    
    /**
     * Sorts the list of time zones and returns it.
     *
     * @return the list of time zones
     */
    public static String [] getTimeZones() {
        // Sorts the shared array in place by natural String order, so "Africa/..." entries come
        // first. Repeat calls re-sort an array that is already sorted.
        Arrays.sort(spacesTimeZones);
        // Returns the static array itself, not a copy, so changes a caller makes to it appear in
        // every later call.
        return spacesTimeZones;
    }
}
