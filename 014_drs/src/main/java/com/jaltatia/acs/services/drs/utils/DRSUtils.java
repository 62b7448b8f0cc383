/*
 * Groups string-backed enums for handle types, handle subtypes and sync status. Each constant's
 * toString() returns its stored text in place of the constant name.
 */
package com.jaltatia.acs.services.drs.utils;

public final class DRSUtils {

    public enum HANDLEYPE {

        SIP("sip"),
        XMPP("xmpp"),
        SMTP("smtp"),
        E164("e164");

        private final String text;

        private HANDLEYPE(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            // Returns lowercase text, so HANDLEYPE.SIP prints "sip"; code needing "SIP" must call
            // name().
            return text;
        }
    }

    public enum HANDLESUBTYPE {

        USERNAME("username"),
        /**
         * E164 is also a constant in HANDLEYPE with the same text, but the two stay distinct
         * values of different enum types.
         */
        E164("e164"),
        MSEXCHANGE("msexchange"),
        JABBER("jabber");

        private final String text;

        private HANDLESUBTYPE(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum SYNCSTATUS {

        /**
         * Here the text matches the constant name, so toString() and name() agree.
         */
        SUCCESS("SUCCESS"),
        FAILED("FAILED");

        private final String text;

        private SYNCSTATUS(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The private constructor keeps this holder class from being instantiated.
     */
    private DRSUtils() {
    }
}
