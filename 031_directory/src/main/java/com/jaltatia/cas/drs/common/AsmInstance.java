/*
 * Immutable record of an ASM instance, holding its numeric id, asset address and management access
 * point host name. All three are set once by the constructor and read through getters.
 */
package com.jaltatia.cas.drs.common;

/**
 * A Session Manager instance (ASM) of the replicated System Manager data.
 */
public class AsmInstance {

    private final long id;
    private final String assetIp;
    private final String mgmtAccessPointHostName;

    public AsmInstance(long id, String assetIp, String mgmtAccessPointHostName) {
        this.id = id;
        this.assetIp = assetIp;
        this.mgmtAccessPointHostName = mgmtAccessPointHostName;
    }

    public long getId() { return id; }
    /** The address of the instance's asset (data) interface. */
    public String getAssetIp() { return assetIp; }
    /** The host name of its management access point. */
    public String getMgmtAccessPointHostName() { return mgmtAccessPointHostName; }

    @Override
    public String toString() {
        return "AsmInstance [id=" + id + ", assetIp=" + assetIp + ", mgmtAccessPointHostName=" + mgmtAccessPointHostName + "]";
    }
}
