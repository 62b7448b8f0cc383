/*
 * Mutable bean holding one user's names, department, language, agent details and update time, with
 * lists of handles, phone numbers, addresses and matched attribute labels. Each list starts empty,
 * so a new object never returns null from a list getter unless a setter stored null. The getters
 * hand out the stored lists themselves, so callers can add to them in place. toString shows only
 * the login name, names, department, handles and phones, using the element types' own toString.
 */
package com.jaltatia.cas.drs.common;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One user of the replicated System Manager data, as the contact search returns it.
 */
public class SMGRDataObject {

    private String smgrLoginName;
    private String firstName;
    private String lastName;
    /**
     * The ASCII forms of the names are held beside the original ones; nothing here derives one
     * from the other.
     */
    private String firstNameASCII;
    private String lastNameASCII;
    private String displayName;
    private String department;
    private String preferredLanguage;
    private String imGateway;
    private String agentName;
    private String agentExtension;
    private Timestamp lastUpdatedTime;
    /**
     * Initialised at declaration so a new object starts with empty, modifiable lists rather than
     * null.
     */
    private List<SMGRHandleData> handleData = new ArrayList<SMGRHandleData>();
    private List<SmgrPhoneNumbersObject> phoneNumberList = new ArrayList<SmgrPhoneNumbersObject>();
    private List<SmgrAddressObject> addressList = new ArrayList<SmgrAddressObject>();
    private List<String> attributeLabels = new ArrayList<String>();

    public String getSmgrLoginName() { return smgrLoginName; }
    public void setSmgrLoginName(String s) { this.smgrLoginName = s; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String s) { this.firstName = s; }
    public String getLastName() { return lastName; }
    public void setLastName(String s) { this.lastName = s; }
    public String getFirstNameASCII() { return firstNameASCII; }
    public void setFirstNameASCII(String s) { this.firstNameASCII = s; }
    public String getLastNameASCII() { return lastNameASCII; }
    public void setLastNameASCII(String s) { this.lastNameASCII = s; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String s) { this.displayName = s; }
    public String getDepartment() { return department; }
    public void setDepartment(String s) { this.department = s; }
    public String getPreferredLanguage() { return preferredLanguage; }
    public void setPreferredLanguage(String s) { this.preferredLanguage = s; }
    public String getImGateway() { return imGateway; }
    public void setImGateway(String s) { this.imGateway = s; }
    public String getAgentName() { return agentName; }
    public void setAgentName(String s) { this.agentName = s; }
    public String getAgentExtension() { return agentExtension; }
    public void setAgentExtension(String s) { this.agentExtension = s; }
    public Timestamp getLastUpdatedTime() { return lastUpdatedTime; }
    public void setLastUpdatedTime(Timestamp t) { this.lastUpdatedTime = t; }
    public List<SMGRHandleData> getHandleData() { return handleData; }
    /**
     * Replaces the whole list; passing null makes getHandleData return null afterwards. The other
     * list setters behave the same way.
     */
    public void setHandleData(List<SMGRHandleData> l) { this.handleData = l; }
    public List<SmgrPhoneNumbersObject> getPhoneNumberList() { return phoneNumberList; }
    public void setPhoneNumberList(List<SmgrPhoneNumbersObject> l) { this.phoneNumberList = l; }
    public List<SmgrAddressObject> getAddressList() { return addressList; }
    public void setAddressList(List<SmgrAddressObject> l) { this.addressList = l; }
    /** The names of the attributes that matched the search. */
    public List<String> getAttributeLabels() { return attributeLabels; }
    public void setAttributeLabels(List<String> l) { this.attributeLabels = l; }

    @Override
    public String toString() {
        // Leaves out the ASCII names, language, IM gateway, agent fields, update time, addresses
        // and labels.
        return "SMGRDataObject [smgrLoginName=" + smgrLoginName + ", firstName=" + firstName + ", lastName="
                + lastName + ", displayName=" + displayName + ", department=" + department + ", handles="
                + handleData + ", phones=" + phoneNumberList + "]";
    }
}
