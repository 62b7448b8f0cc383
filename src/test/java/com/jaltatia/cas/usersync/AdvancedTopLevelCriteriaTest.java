/*
 * Checks how AdvancedTopLevelCriteria renders criteria and their merges as LDAP filters through an
 * attribute mapping and as SMGR SQL conditions.
 */
package com.jaltatia.cas.usersync;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The fuzzy-search criteria as LDAP filters and SMGR conditions. */
public class AdvancedTopLevelCriteriaTest {

    @Test
    public void rendersMergedCriteriaForLdapAndSmgr() {
        // Console attribute names mapped to directory attributes; Department is left unmapped on
        // purpose.
        Map<String, String> mappings = new HashMap<String, String>();
        mappings.put("Surname", "sn");
        mappings.put("EmailAddress", "mail");
        // A fuzzy and an exact Surname criterion joined by OR.
        AdvancedTopLevelCriteria name = AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                new AdvancedTopLevelCriteria("Surname", "o'neil*", true), new AdvancedTopLevelCriteria("Surname", "oneil", false));
        AdvancedTopLevelCriteria both = AdvancedTopLevelCriteria.mergeTwoCriteria("AND", name,
                new AdvancedTopLevelCriteria("EmailAddressGroup", "x@y", true));

        // LDAP: the literal * in the value is escaped as \2a, and a fuzzy match adds a trailing *.
        // EmailAddressGroup renders with the mail attribute, and AND and OR become & and |.
        assertEquals("(&(|(sn=o'neil\\2a*)(sn=oneil))(mail=x@y*))", both.getDirectoryFilter(mappings, false));
        // SQL: values are compared lowercased, the quote is doubled to '', a fuzzy match uses like
        // with a trailing %, and an exact one uses =.
        assertEquals("((LOWER(surname) like 'o''neil*%') or (LOWER(surname)='oneil'))",
                name.getSMGRFilter());
        // An email group criterion searches handle with handletype 'smtp'.
        assertEquals("(LOWER(handle) like 'x@y%' and handletype='smtp')",
                new AdvancedTopLevelCriteria("EmailAddressGroup", "x@y", true).getSMGRFilter());
        // an attribute the directory does not map drops out of its filter
        assertEquals("(sn=a*)", AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                new AdvancedTopLevelCriteria("Surname", "a", true), new AdvancedTopLevelCriteria("Department", "b", true))
                .getDirectoryFilter(mappings, false));
    }
}
