/*
 * STAND-IN for the iView (video conferencing management) XML API binding "UserType" of the
 * sd.bindings schema, a vendor library no registry serves. Written from its callers: an iView user
 * with its ids, names, e-mail address and phone numbers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class UserType {

    protected String userId;
    protected String memberId;
    protected String loginID;
    protected String firstName;
    protected String lastName;
    protected String eMailAddress;
    protected String telephoneOffice;
    protected String telephoneMobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    /** The iView entity id of the user: the same value as getUserId(). */
    public String getEntityID() {
        return userId;
    }

    public void setEntityID(String value) {
        this.userId = value;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String value) {
        this.loginID = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public String getEMailAddress() {
        return eMailAddress;
    }

    public void setEMailAddress(String value) {
        this.eMailAddress = value;
    }

    public String getTelephoneOffice() {
        return telephoneOffice;
    }

    public void setTelephoneOffice(String value) {
        this.telephoneOffice = value;
    }

    public String getTelephoneMobile() {
        return telephoneMobile;
    }

    public void setTelephoneMobile(String value) {
        this.telephoneMobile = value;
    }
}
