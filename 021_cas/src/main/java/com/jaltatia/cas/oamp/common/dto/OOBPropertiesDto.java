/*
 * Carries an SSH-blocking flag, a server UUID and two interface names as a serializable bean. The
 * four-argument constructor delegates to the three-argument one and then sets serverUUID. equals
 * and hashCode use blockSSH and the two interface names but not serverUUID, while toString prints
 * all four fields.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("serial")
public class OOBPropertiesDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean blockSSH;
    /**
     * Null unless the four-argument constructor or setServerUUID supplies it.
     */
    private String serverUUID;
    /**
     * The field name starts with a capital, so the constructor and setter can assign it without
     * "this", because the parameter differs in case.
     */
    private String MainServicesInterface;
    private String OAMInterface;

    public OOBPropertiesDto() {
    }
    
    public OOBPropertiesDto(boolean blockSSH, String serverUUID, String mainServicesInterface, String OAMInterface) {
        this (blockSSH, mainServicesInterface, OAMInterface);
        this.serverUUID = serverUUID;
    }
    
    public OOBPropertiesDto(boolean blockSSH, String mainServicesInterface, String OAMInterface) {
        this.blockSSH = blockSSH;
        MainServicesInterface = mainServicesInterface;
        this.OAMInterface = OAMInterface;
    }
    
    public boolean isBlockSSH() {
        return blockSSH;
    }

    public void setBlockSSH(boolean blockSSH) {
        this.blockSSH = blockSSH;
    }

    public String getMainServicesInterface() {
        return MainServicesInterface;
    }

    public void setMainServicesInterface(String mainServicesInterface) {
        MainServicesInterface = mainServicesInterface;
    }

    public String getOAMInterface() {
        return OAMInterface;
    }

    public void setOAMInterface(String OAMInterface) {
        this.OAMInterface = OAMInterface;
    }
    
    public String getServerUUID() {
        return serverUUID;
    }

    public void setServerUUID(String serverUUID) {
        this.serverUUID = serverUUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OOBPropertiesDto that = (OOBPropertiesDto) o;
        // serverUUID is not compared, so (true, "a", "eth0", "eth1") equals (true, "b", "eth0",
        // "eth1").
        return blockSSH == that.blockSSH &&
                Objects.equals(MainServicesInterface, that.MainServicesInterface) &&
                Objects.equals(OAMInterface, that.OAMInterface);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields that equals compares, so objects that differ only in
        // serverUUID hash alike.
        return Objects.hash(blockSSH, MainServicesInterface, OAMInterface);
    }

    @Override
    public String toString() {
        return "OOBPropertiesDto [serverUUID=" + serverUUID + ", MainServicesInterface=" + MainServicesInterface + ", OAMInterface=" + OAMInterface + ", blockSSH=" + blockSSH + "]";
    }
}
