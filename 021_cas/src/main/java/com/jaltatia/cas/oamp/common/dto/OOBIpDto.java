/*
 * Pairs a local FQDN with an OAM IP as a serializable value. equals, hashCode and toString all use
 * both fields, and Objects.equals and Objects.hash handle null fields.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("serial")
public class OOBIpDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private String localFQDN;
    private String OAMIP;

    public OOBIpDto() {
    }

    public String getLocalFQDN() {
        return localFQDN;
    }

    public void setLocalFQDN(String localFQDN) {
        this.localFQDN = localFQDN;
    }

    public String getOAMIP() {
        return OAMIP;
    }

    public void setOAMIP(String OAMIP) {
        this.OAMIP = OAMIP;
    }

    /**
     * Delegates to the one-argument constructor to set OAMIP, then sets localFQDN. Used alone,
     * that constructor leaves localFQDN null.
     */
    public OOBIpDto(String localFQDN, String OAMIP) {
        this(OAMIP);
        this.localFQDN = localFQDN;
    }
    
    public OOBIpDto(String OAMIP) {
        this.OAMIP = OAMIP;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OOBIpDto that = (OOBIpDto) o;
        return Objects.equals(OAMIP, that.OAMIP) &&
                Objects.equals(localFQDN, that.localFQDN);
    }

    @Override
    public int hashCode() {

        // Uses the same two fields as equals, so equal objects get equal hashes.
        return Objects.hash(OAMIP, localFQDN);
    }

    @Override
    public String toString() {
        return "OOBIpDto [localFQDN=" + localFQDN + ", OAMIP=" + OAMIP + "]";
    }
}
