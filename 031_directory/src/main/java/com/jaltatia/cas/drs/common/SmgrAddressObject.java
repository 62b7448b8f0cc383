/*
 * Bean holding a user's locality name; Jackson fills it through the no-argument constructor and
 * setter and ignores unknown JSON properties.
 */
package com.jaltatia.cas.drs.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The address (locality) of an SMGR user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmgrAddressObject {

    private String localityName;

    /**
     * Lets Jackson create the object before calling setLocalityName.
     */
    public SmgrAddressObject() {
    }

    public SmgrAddressObject(String localityName) {
        this.localityName = localityName;
    }

    public String getLocalityName() { return localityName; }
    public void setLocalityName(String localityName) { this.localityName = localityName; }

    @Override
    public String toString() {
        return "SmgrAddressObject [localityName=" + localityName + "]";
    }
}
