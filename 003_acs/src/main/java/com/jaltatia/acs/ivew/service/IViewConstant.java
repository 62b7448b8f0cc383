package com.jaltatia.acs.ivew.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jersey.repackaged.com.google.common.collect.Lists;

/**
 * Holds constants for iView services.
 */
public class IViewConstant {
    public static final String GET_ALL_WILDCARD = "*";

    public static final String EMAIL = "Email";

    public static final String TELEPHONE_OFFICE = "TelephoneOffice";

    public static final String TERMINAL_ID = "TerminalId";

    public static final String LOGIN_ID = "LoginID";

    public static final String FIRST_NAME = "FirstName";

    public static final String LAST_NAME = "LastName";

    public static final String DISPLAY_NAME = "Displayname";

    public static final String NAME = "Name";

    public static final String PHONE_NUMBER = "PhoneNumber";

    public static final String EMAIL_ADDRES = "EmailAddress";

    public static final String TERMINAL = "Terminal";

    //List of supported criteria
    public static final List<String> userSearchFields = Lists.newArrayList(
            PHONE_NUMBER,
            DISPLAY_NAME,
            FIRST_NAME,
            LAST_NAME,
            EMAIL_ADDRES,
            LOGIN_ID,
            "ALL",
            NAME);

    public static final List<String> terminalSearchFields = Lists.newArrayList(TERMINAL);

    //Allows searching for a user by some typical criteria
    //and use mapping. Key is a 'search query' and entries are
    //document's fields that should be matched.
    public static final Map<String, List<String>> CRITERIA_MAPPER;

    static {
        // Every name in userSearchFields and terminalSearchFields is a key here, so a new search
        // field needs an entry or CRITERIA_MAPPER.get returns null for it.
        Map<String, List<String>> internalCriteriaMap = new HashMap<>(5);
        internalCriteriaMap.put(PHONE_NUMBER, Collections.singletonList(TELEPHONE_OFFICE)); //search only on Office number field
        internalCriteriaMap.put(FIRST_NAME, Collections.singletonList(FIRST_NAME));
        internalCriteriaMap.put(LAST_NAME, Collections.singletonList(LAST_NAME));
        internalCriteriaMap.put(EMAIL_ADDRES, Collections.singletonList(EMAIL));
        internalCriteriaMap.put(LOGIN_ID, Collections.singletonList(LOGIN_ID));
        internalCriteriaMap.put(TERMINAL, Collections.singletonList(TERMINAL_ID));
        internalCriteriaMap.put(DISPLAY_NAME, Collections.unmodifiableList(Lists.newArrayList(FIRST_NAME, LAST_NAME))); //searches on first&last names
        // Name also matches the stored Displayname field, unlike the Displayname key, which
        // searches first and last names only.
        internalCriteriaMap.put(NAME, Collections.unmodifiableList(Lists.newArrayList(FIRST_NAME, LAST_NAME, DISPLAY_NAME)));
        // ALL covers five fields, so Displayname and TerminalId are not searched by it.
        internalCriteriaMap.put("ALL", Collections.unmodifiableList(Lists.newArrayList(TELEPHONE_OFFICE, FIRST_NAME, LAST_NAME, EMAIL, LOGIN_ID))); //search on all fields

        // The map is read-only and every value list is a singleton or unmodifiable, so the mapping
        // is fixed once the class is loaded.
        CRITERIA_MAPPER = Collections.unmodifiableMap(internalCriteriaMap);
    }

    /**
     * Indicates if proposition number should be used during synchronization
     */
    public static final boolean PROCESS_PROPOSITION_NUMBER = Boolean.getBoolean("com.jaltatia.acs.iview.sync.proposition");

    /**
     * A hidden declaration for using in utility class  (i.e. to hide an implicit public one)
     */
    private IViewConstant() {
    }

    /**
     * List of searchfields supported to search based on User
     *
     * @return the list of user search fields
     */
    public static List<String> getUsersearchfields() {
        // Returns the shared list itself, so any change made through it is seen by every caller.
        return userSearchFields;
    }

    /**
     * List of searchfields supported to search based on Terminal
     *
     * @return the list of terminal search fields
     */
    public static List<String> getTerminalsearchfields() {
        return terminalSearchFields;
    }

}
