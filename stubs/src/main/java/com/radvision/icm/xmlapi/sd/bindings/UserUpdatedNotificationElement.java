/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class UserUpdatedNotificationElement {

    protected String organization;
    protected boolean allUser;
    protected List<UserType> users;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    public boolean isAllUser() {
        return allUser;
    }

    public void setAllUser(boolean value) {
        this.allUser = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<UserType> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }
}
