/*
 * Serializable value holder for one network interface, made of a name, an IPv4 address, a mask and
 * a main flag. The presenter receives lists of these from the server and matches their names
 * against the view's selected text.
 */
package com.jaltatia.cas.oamp.client.oob;

import java.io.Serializable;

public class OOBNetworkInterface implements Serializable{
    private static final long serialVersionUID = 1L;
    private String inter;
    private String ip4Address;
    private String mask;
    private boolean main;

    /**
     * GWT RPC needs a no-argument constructor to rebuild the object on arrival.
     */
    public OOBNetworkInterface() {
    }

    public OOBNetworkInterface(String inter, String ip4Address, String mask, boolean main) {
        this.inter = inter;
        this.ip4Address = ip4Address;
        this.mask = mask;
        this.main = main;
    }


    public String getInter() {
        return inter;
    }

    public void setInter(String inter) {
        this.inter = inter;
    }

    public String getIp4Address() {
        return ip4Address;
    }

    public void setIp4Address(String ip4Address) {
        this.ip4Address = ip4Address;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public String toString() {
        return inter + ": IPv4: " + ip4Address + "; MASK: " + mask;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
