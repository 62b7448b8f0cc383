/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class InstallerType {

    protected String title;
    protected String description;
    protected long modifiedTime;
    protected String os;
    protected String version;
    protected String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long value) {
        this.modifiedTime = value;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String value) {
        this.os = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
