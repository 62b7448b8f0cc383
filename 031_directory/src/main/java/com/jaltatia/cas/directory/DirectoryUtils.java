package com.jaltatia.cas.directory;

import java.util.Arrays;
import java.util.List;

/**
 * Builds LDAP search filters (RFC 4515) and decodes Active Directory SIDs.
 */
public final class DirectoryUtils {

    private DirectoryUtils() {
    }

    /** (attribute operator value), e.g. (mail=a@b.c); the value must already be escaped. */
    public static String buildSimpleFilter(String attributeName, String operator, String value) {
        return "(" + attributeName + operator + (value == null ? "" : value) + ")";
    }

    /** (&f1f2...) or (|f1f2...); a single filter is returned as it is, no filter gives "". */
    public static String buildAndOrFilter(boolean and, List<String> filters) {
        StringBuilder inner = new StringBuilder();
        int count = 0;
        String single = "";
        if (filters != null) {
            for (String filter : filters) {
                if (filter == null || filter.trim().isEmpty()) {
                    continue;
                }
                String wrapped = filter.trim().startsWith("(") ? filter.trim() : "(" + filter.trim() + ")";
                inner.append(wrapped);
                single = wrapped;
                count++;
            }
        }
        if (count <= 1) {
            return single;
        }
        return "(" + (and ? "&" : "|") + inner + ")";
    }

    public static String buildAndOrFilter(boolean and, String... filters) {
        return buildAndOrFilter(and, filters == null ? null : Arrays.asList(filters));
    }

    /** (!filter) */
    public static String buildNotFilter(String filter) {
        String wrapped = filter.trim().startsWith("(") ? filter.trim() : "(" + filter.trim() + ")";
        return "(!" + wrapped + ")";
    }

    /**
     * Escapes the characters that have a meaning in a filter value: backslash, parentheses and
     * NUL, and the asterisk too when escapeWildcard is set (a literal value rather than a
     * pattern).
     */
    public static String addEscapeForLDAPFilter(String value, boolean escapeWildcard) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\u0000':
                sb.append("\\00");
                break;
            case '*':
                sb.append(escapeWildcard ? "\\2a" : "*");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text form (S-1-5-21-...) of a binary Windows security identifier: revision, 48-bit
     * big-endian authority, then the little-endian 32-bit sub-authorities. Null for a malformed
     * value.
     */
    public static String decodeSID(byte[] sid) {
        if (sid == null || sid.length < 8) {
            return null;
        }
        int subAuthorities = sid[1] & 0xFF;
        if (sid.length < 8 + 4 * subAuthorities) {
            return null;
        }
        StringBuilder sb = new StringBuilder("S-").append(sid[0] & 0xFF);
        long authority = 0;
        for (int i = 2; i < 8; i++) {
            authority = (authority << 8) | (sid[i] & 0xFF);
        }
        sb.append('-').append(authority);
        for (int i = 0; i < subAuthorities; i++) {
            int offset = 8 + 4 * i;
            long sub = (sid[offset] & 0xFFL) | (sid[offset + 1] & 0xFFL) << 8 | (sid[offset + 2] & 0xFFL) << 16
                    | (sid[offset + 3] & 0xFFL) << 24;
            sb.append('-').append(sub);
        }
        return sb.toString();
    }
}
