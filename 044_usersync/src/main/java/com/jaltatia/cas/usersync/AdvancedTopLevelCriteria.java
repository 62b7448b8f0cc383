/*
 * Builds search conditions as an immutable binary tree. The public constructor makes leaves, and
 * mergeTwoCriteria joins trees under AND or OR. Both renderers walk the tree recursively: an inner
 * node combines its children's output, and a leaf renders from its attribute name, value and match
 * mode. A leaf's name may be a group such as EmailAddressGroup. The directory filter expands a
 * group to several application attributes, while the SMGR filter resolves the name through
 * Constants.COLUMN_MAPPER.
 */
package com.jaltatia.cas.usersync;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.directory.DirectoryUtils;

/**
 * A search condition tree: a leaf is one attribute and value (matched as a prefix when partial,
 * else exactly), an inner node joins two trees with AND or OR. It renders itself as an LDAP
 * filter for a directory (through that directory's attribute mappings) and as a WHERE fragment
 * over the SMGR user columns.
 */
public class AdvancedTopLevelCriteria {

    private static final String AND = "AND";

    private final String attributeName;
    private final String attributeValue;
    private final boolean partialMatch;
    private final String operator;
    private final AdvancedTopLevelCriteria left;
    private final AdvancedTopLevelCriteria right;

    public AdvancedTopLevelCriteria(String attributeName, String attributeValue, boolean partialMatch) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
        this.partialMatch = partialMatch;
        this.operator = null;
        this.left = null;
        this.right = null;
    }

    private AdvancedTopLevelCriteria(String operator, AdvancedTopLevelCriteria left, AdvancedTopLevelCriteria right) {
        this.attributeName = null;
        this.attributeValue = null;
        this.partialMatch = false;
        // Any operator other than a case-insensitive "and" becomes OR. So "And" gives AND, while
        // "or" or any other word gives OR.
        this.operator = AND.equalsIgnoreCase(operator) ? AND : "OR";
        this.left = left;
        this.right = right;
    }

    /** first OPERATOR second ("AND" or "OR"); a null side yields the other side. */
    public static AdvancedTopLevelCriteria mergeTwoCriteria(String operator, AdvancedTopLevelCriteria first,
            AdvancedTopLevelCriteria second) {
        // Null operands are absorbed, so callers can fold conditions one by one starting from null
        // without creating null children.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new AdvancedTopLevelCriteria(operator, first, second);
    }

    /**
     * The LDAP filter for a directory whose application attribute names map to LDAP attribute
     * names as given. Conditions on attributes the directory does not map are left out.
     */
    public String getDirectoryFilter(Map<String, String> attributes, boolean enhancedSearch) {
        if (operator != null) {
            return DirectoryUtils.buildAndOrFilter(AND.equals(operator), left.getDirectoryFilter(attributes, enhancedSearch),
                    right.getDirectoryFilter(attributes, enhancedSearch));
        }
        // The value is escaped before the * is appended, so characters in the user's value match
        // literally while the added * stays a wildcard. A partial Smi becomes Smi*.
        String value = DirectoryUtils.addEscapeForLDAPFilter(attributeValue, true);
        if (partialMatch) {
            value = value + "*";
        }
        List<String> filters = new ArrayList<String>();
        // Each application name the directory maps adds one equality filter, and the filters are
        // ORed. A group such as EmailAddressGroup therefore matches if any of its mapped
        // attributes does.
        for (String name : applicationNames()) {
            String ldapAttribute = attributes.get(name);
            if (!CommonUtils.isStringNullOrEmpty(ldapAttribute)) {
                filters.add(DirectoryUtils.buildSimpleFilter(ldapAttribute, "=", value));
            }
        }
        return DirectoryUtils.buildAndOrFilter(false, filters);
    }

    /** The condition as a WHERE fragment over the SMGR user columns ("" when none applies). */
    public String getSMGRFilter() {
        if (operator != null) {
            String l = left.getSMGRFilter();
            String r = right.getSMGRFilter();
            // An empty side is dropped instead of producing an empty operand, so "" AND (x)
            // renders as (x).
            if (CommonUtils.isStringNullOrEmpty(l)) {
                return r;
            }
            if (CommonUtils.isStringNullOrEmpty(r)) {
                return l;
            }
            return "(" + l + " " + operator.toLowerCase(Locale.ROOT) + " " + r + ")";
        }
        List<String> columns = Constants.COLUMN_MAPPER.get(attributeName);
        // An attribute with no SMGR columns, or a null value, gives "", which an enclosing inner
        // node then drops.
        if (columns == null || attributeValue == null) {
            return "";
        }
        String value = CommonUtils.escapePostgresCharacters(attributeValue.toLowerCase(Locale.ROOT));
        String handleType = "";
        // Email and IM conditions also restrict the handle type. Single names are compared
        // case-insensitively, group names exactly.
        if ("EmailAddress".equalsIgnoreCase(attributeName) || "EmailAddressGroup".equals(attributeName)) {
            handleType = " and handletype='smtp'";
        } else if ("IMHandle".equalsIgnoreCase(attributeName) || "IMAddressGroup".equals(attributeName)) {
            handleType = " and handletype='xmpp' and handlesubtype='jabber'";
        }
        List<String> conditions = new ArrayList<String>();
        for (String column : columns) {
            // Both column and value are lowercased, so the comparison ignores case. Partial
            // matching escapes % and _ so they match literally, then appends % as the prefix
            // wildcard. With columns c1 and c2 and the partial value Smith, the result is
            // (LOWER(c1) like 'smith%' or LOWER(c2) like 'smith%').
            conditions.add((partialMatch ? "LOWER(" + column + ") like '" + value.replace("%", "\\%").replace("_", "\\_") + "%'"
                    : "LOWER(" + column + ")='" + value + "'") + handleType);
        }
        return "(" + String.join(" or ", conditions) + ")";
    }

    private List<String> applicationNames() {
        // Switching on a String throws NullPointerException for a null name, so a leaf used in
        // getDirectoryFilter needs a name. Unlisted names map to themselves.
        switch (attributeName) {
        case "EmailAddressGroup":
            return Constants.EMAIL_LIST;
        case "IMAddressGroup":
            return Constants.IM_LIST;
        case "PhoneNumberGroup":
            return Constants.PHONE_LIST;
        case "BusinessPhoneGroup":
            return Constants.BUSINESS_PHONE_LIST;
        default:
            List<String> single = new ArrayList<String>(1);
            single.add(attributeName);
            return single;
        }
    }

    @Override
    public String toString() {
        if (operator != null) {
            return "(" + left + " " + operator + " " + right + ")";
        }
        // ~= marks a partial match and = an exact one.
        return attributeName + (partialMatch ? "~=" : "=") + attributeValue;
    }
}
