/*
 * Bean for one user's phone numbers, filled either by Jackson through its setters or by code.
 * getAllPhoneNumber collects the non-blank numbers into a map keyed by label. That method is
 * marked JsonIgnore so Jackson does not write it out as an extra property. cmExtension is kept out
 * of the map, and toString shows it separately.
 */
package com.jaltatia.cas.drs.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The phone numbers of an SMGR user, as held in the replicated phone JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmgrPhoneNumbersObject {

    private String workPhone;
    private String homePhone;
    private String mobilePhone;
    private String faxNumber;
    private String pager;
    private String otherBusinessPhone;
    private String otherHomePhone;
    private String otherMobilephone;
    private String otherPager;
    private String cmExtension;

    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String s) { this.workPhone = s; }
    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String s) { this.homePhone = s; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String s) { this.mobilePhone = s; }
    public String getFaxNumber() { return faxNumber; }
    public void setFaxNumber(String s) { this.faxNumber = s; }
    public String getPager() { return pager; }
    public void setPager(String s) { this.pager = s; }
    public String getOtherBusinessPhone() { return otherBusinessPhone; }
    public void setOtherBusinessPhone(String s) { this.otherBusinessPhone = s; }
    public String getOtherHomePhone() { return otherHomePhone; }
    public void setOtherHomePhone(String s) { this.otherHomePhone = s; }
    public String getOtherMobilephone() { return otherMobilephone; }
    public void setOtherMobilephone(String s) { this.otherMobilephone = s; }
    public String getOtherPager() { return otherPager; }
    public void setOtherPager(String s) { this.otherPager = s; }
    public String getCmExtension() { return cmExtension; }
    public void setCmExtension(String s) { this.cmExtension = s; }

    /** Every number that is set, by its label (WorkPhone, HomePhone, ...). */
    @JsonIgnore
    public Map<String, String> getAllPhoneNumber() {
        // A LinkedHashMap keeps the labels in the order added here, starting with WorkPhone, so
        // callers and toString see a fixed order.
        Map<String, String> all = new LinkedHashMap<String, String>();
        putIfSet(all, "WorkPhone", workPhone);
        putIfSet(all, "HomePhone", homePhone);
        putIfSet(all, "MobilePhone", mobilePhone);
        putIfSet(all, "FaxNumber", faxNumber);
        putIfSet(all, "Pager", pager);
        putIfSet(all, "OtherBusinessPhone", otherBusinessPhone);
        putIfSet(all, "OtherHomePhone", otherHomePhone);
        // Labels are chosen here independently of the field names, so this one reads
        // OtherMobilePhone while the property is otherMobilephone.
        putIfSet(all, "OtherMobilePhone", otherMobilephone);
        putIfSet(all, "OtherPager", otherPager);
        return all;
    }

    private static void putIfSet(Map<String, String> map, String label, String value) {
        // Null, empty and whitespace-only numbers are left out, but a kept number is stored
        // untrimmed, so " 123 " keeps its spaces.
        if (value != null && !value.trim().isEmpty()) {
            map.put(label, value);
        }
    }

    @Override
    public String toString() {
        // The map's own toString gives {WorkPhone=..., ...}, so an object with no numbers prints
        // as {} followed by the extension.
        return "SmgrPhoneNumbersObject " + getAllPhoneNumber() + ", cmExtension=" + cmExtension;
    }
}
