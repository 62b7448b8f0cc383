/*
 * Holds the parameters of a licence server reply as Properties and gives typed access to them:
 * text as stored, numbers parsed leniently, and the error code with a fallback. getProperty
 * returns null for an absent key, which the accessors turn into -1 or a default code.
 */
package com.jaltatia.weblm;

import java.util.Properties;

/**
 * A reply of the licence server: URL parameters, among them {@code reply} (the request type
 * answered, or "error"), {@code errorcode} for errors and {@code xni}, the answer to the
 * request's nonce.
 */
public class ReplyMsg extends Properties {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "reply";
    public static final String ERROR_TYPE = "error";
    public static final String ERROR_CODE = "errorcode";

    /** The type of the reply: the request type it answers, or "error". */
    public String getType() {
        return getProperty(TYPE);
    }

    /** The LicenseException code of an error reply; INVALID_RESPONSE_FROM_SERVER if absent. */
    public int getErrorCode() {
        // Zero and negative codes count as missing. "errorcode=0" and "errorcode=x" both give
        // INVALID_RESPONSE_FROM_SERVER, while "errorcode=12" gives 12.
        int code = getIntParameter(ERROR_CODE);
        return code > 0 ? code : LicenseException.INVALID_RESPONSE_FROM_SERVER;
    }

    /** The parameter as a number; -1 if it is missing or not a number. */
    public int getIntParameter(String name) {
        String value = getProperty(name);
        if (value == null) {
            return -1;
        }
        try {
            // Surrounding blanks are trimmed, so " 30 " parses as 30; text outside the int range
            // also ends in -1.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The parameter as text; null if it is missing. */
    public String getParameter(String name) {
        return getProperty(name);
    }
}
