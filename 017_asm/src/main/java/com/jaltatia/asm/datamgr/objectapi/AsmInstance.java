/*
 * Immutable value of three fields, set once in the constructor and exposed through getters and
 * toString.
 */
package com.jaltatia.asm.datamgr.objectapi;

/**
 * A Session Manager instance of the data manager: its id, asset (data interface) address and the
 * host name of its management access point.
 */
public class AsmInstance
{
    /**
     * A boxed Long, so null is accepted and toString prints it as null.
     */
    private final Long id;
    private final String assetIp;
    private final String mgmtAccessPointHostName;

    public AsmInstance(Long id, String assetIp, String mgmtAccessPointHostName)
    {
        this.id = id;
        this.assetIp = assetIp;
        this.mgmtAccessPointHostName = mgmtAccessPointHostName;
    }

    public Long getId()
    {
        return id;
    }

    public String getAssetIp()
    {
        return assetIp;
    }

    public String getMgmtAccessPointHostName()
    {
        return mgmtAccessPointHostName;
    }

    @Override
    public String toString()
    {
        return "AsmInstance [id=" + id + ", assetIp=" + assetIp + ", mgmtAccessPointHostName=" + mgmtAccessPointHostName + "]";
    }
}
