/*
 * Holds one interface's CORS settings as a mutable bean, with a nested enum that turns SameSite
 * text into constants and back. The store reads these fields when it writes a row and fills them
 * when it reads one; equality and hashing use all five fields.
 */
package com.jaltatia.cas.cors.dao;

import java.util.Objects;

/**
 * The CORS configuration of one interface: whether CORS is on, whether any origin may call it
 * or only the listed domains (comma separated), and the SameSite attribute of its cookies.
 */
public class CorsConfigDO {

    /** Values of the SameSite cookie attribute; {@code value} is the text written to cookies. */
    public enum SameSite {
        /**
         * Each value string is what fromValue matches and what the store writes to the same_site
         * column.
         */
        NONE("None"), LAX("Lax"), STRICT("Strict");

        public final String value;

        SameSite(String value) {
            this.value = value;
        }

        /** The constant whose value or name matches the text, ignoring case; null if none. */
        public static SameSite fromValue(String text) {
            if (text != null) {
                for (SameSite s : values()) {
                    // The text is trimmed and compared without case against the cookie text and
                    // the constant name, so " lax ", "Lax" and "LAX" all give LAX.
                    if (s.value.equalsIgnoreCase(text.trim()) || s.name().equalsIgnoreCase(text.trim())) {
                        return s;
                    }
                }
            }
            // Null and unknown text both give null; callers choose the default, and the store uses
            // NONE.
            return null;
        }
    }

    private CorsType corsType;
    private boolean enable;
    private boolean anyOriginAccess;
    private String domains;
    /**
     * Null here tells saveCorsConfiguration to keep the SameSite already stored for the interface.
     */
    private SameSite sameSite;

    public CorsConfigDO() {
    }

    public CorsConfigDO(CorsType corsType, boolean enable, boolean anyOriginAccess, String domains, SameSite sameSite) {
        this.corsType = corsType;
        this.enable = enable;
        this.anyOriginAccess = anyOriginAccess;
        this.domains = domains;
        this.sameSite = sameSite;
    }

    public CorsType getCorsType() {
        return corsType;
    }

    public void setCorsType(CorsType corsType) {
        this.corsType = corsType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isAnyOriginAccess() {
        return anyOriginAccess;
    }

    public void setAnyOriginAccess(boolean anyOriginAccess) {
        this.anyOriginAccess = anyOriginAccess;
    }

    public String getDomains() {
        return domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
    }

    public SameSite getSameSite() {
        return sameSite;
    }

    public void setSameSite(SameSite sameSite) {
        this.sameSite = sameSite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CorsConfigDO)) {
            return false;
        }
        CorsConfigDO other = (CorsConfigDO) o;
        // The enums compare by identity and domains as exact text, so "a.com,b.com" and
        // "b.com,a.com" are different configurations.
        return enable == other.enable && anyOriginAccess == other.anyOriginAccess && corsType == other.corsType
                && Objects.equals(domains, other.domains) && sameSite == other.sameSite;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal configurations hash alike.
        return Objects.hash(corsType, enable, anyOriginAccess, domains, sameSite);
    }

    @Override
    public String toString() {
        // SameSite is printed as its cookie text, such as "Lax", or null when unset.
        return "CorsConfigDO[type=" + corsType + ", enable=" + enable + ", anyOriginAccess=" + anyOriginAccess
                + ", domains=" + domains + ", sameSite=" + (sameSite == null ? null : sameSite.value) + "]";
    }
}
