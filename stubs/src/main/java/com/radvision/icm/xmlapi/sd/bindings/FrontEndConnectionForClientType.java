/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class FrontEndConnectionForClientType {

    protected String scheme;
    protected String FQDN;
    protected String port;
    protected String UPCBaseURL;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String value) {
        this.scheme = value;
    }

    public String getFQDN() {
        return FQDN;
    }

    public void setFQDN(String value) {
        this.FQDN = value;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String value) {
        this.port = value;
    }

    public String getUPCBaseURL() {
        return UPCBaseURL;
    }

    public void setUPCBaseURL(String value) {
        this.UPCBaseURL = value;
    }
}
