/*
 * Immutable holder for one home location's name, set by the constructor.
 */
package com.jaltatia.cas.drs.common;

/**
 * A home location defined in the replicated System Manager data.
 */
public class SMGRHomeLocation {

    private final String homeLocationName;

    public SMGRHomeLocation(String homeLocationName) {
        this.homeLocationName = homeLocationName;
    }

    public String getHomeLocationName() { return homeLocationName; }

    @Override
    public String toString() {
        return "SMGRHomeLocation [homeLocationName=" + homeLocationName + "]";
    }
}
