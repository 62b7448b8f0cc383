/*
 * Ties each kind of console value to a regular-expression rule and to a localized error message.
 * The rule is built once per constant in the constructor, and the message is chosen in
 * getErrorMessage. The patterns are assembled from string pieces in the nested Patterns class.
 */
package com.jaltatia.cas.ac.client.validation;

import com.jaltatia.cas.ac.client.validation.rule.RegularExpressionValidationRule;
import com.jaltatia.cas.ac.client.validation.rule.ValidationRule;

/**
 * The kinds of value the console checks before it saves them, each with its rule and the message
 * shown when the rule refuses a value.
 */
public enum ValidationType
{
    /** A host name (one or more labels); the last label must not be all digits. */
    HOSTNAME( Patterns.HOSTNAME ),
    /** An IPv4 address, an IPv6 address or a host name. */
    IP_HOST( Patterns.IP_HOST ),
    /** The address of an LDAP server: an IPv4 address, an IPv6 address or a host name. */
    LDAP_ADDRESS( Patterns.IP_HOST ),
    /** A DNS domain or Kerberos realm: two or more labels. */
    SUBDOMAIN( Patterns.SUBDOMAIN );

    private final ValidationRule rule;

    ValidationType( String regularExpression )
    {
        this.rule = new RegularExpressionValidationRule( regularExpression );
    }

    public ValidationRule getRule()
    {
        return rule;
    }

    public String getErrorMessage()
    {
        // IP_HOST and LDAP_ADDRESS share the default branch, so both show the IP address or host
        // name message.
        switch( this )
        {
            case HOSTNAME:
                return ValidationStrings.INSTANCE.hostnameFormatValidationErrorMessage();
            case SUBDOMAIN:
                return ValidationStrings.INSTANCE.subdomainFormatValidationErrorMessage();
            default:
                return ValidationStrings.INSTANCE.ipaddHostNameFormatValidationErrorMessage();
        }
    }

    private static final class Patterns
    {
        /**
         * One label: 1 to 63 letters, digits or hyphens, starting and ending with a letter or
         * digit.
         */
        private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
        /**
         * The lookahead cannot pass a dot and needs a letter or hyphen in this label, so an
         * all-digit label such as 123 cannot be the last label.
         */
        private static final String LAST_LABEL = "(?=[A-Za-z0-9-]*[A-Za-z-])" + LABEL;
        private static final String HOSTNAME = "(" + LABEL + "\\.)*" + LAST_LABEL + "\\.?";
        /**
         * Matches 0 to 255: 250 to 255, 200 to 249, 100 to 199, or one or two digits whose first
         * digit is not 0.
         */
        private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
        private static final String IPV4 = "(" + OCTET + "\\.){3}" + OCTET;
        private static final String IPV6 = "(?=.*:)([0-9A-Fa-f]{0,4}:){2,7}([0-9A-Fa-f]{0,4}|" + IPV4 + ")";
        /**
         * The alternatives are tried in order: IPv4, then IPv6, then host name.
         */
        private static final String IP_HOST = IPV4 + "|" + IPV6 + "|" + HOSTNAME;
        /**
         * Like HOSTNAME but requires at least one label and dot before the last label, so "corp"
         * is refused and "corp.local" is accepted.
         */
        private static final String SUBDOMAIN = "(" + LABEL + "\\.)+" + LAST_LABEL + "\\.?";
    }
}
