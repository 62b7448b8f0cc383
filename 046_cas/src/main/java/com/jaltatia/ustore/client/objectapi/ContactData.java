/*
 * Holds one contact as read from the contacts table and then possibly completed from the user
 * tables. Scalar fields are plain mutable properties. Phones, handles and endpoint data are final
 * lists created with the object and filled in place through their getters, so every caller shares
 * and changes the same list instances.
 */
package com.jaltatia.ustore.client.objectapi;

import java.util.ArrayList;
import java.util.List;

import com.jaltatia.ustore.smgr.common.NameValuePair;

/**
 * One contact of a user's contact list: its id, PPM address, the per-contact settings (alias,
 * notes, group, buddy, video), the names, and its phones, handles and endpoint data. A contact
 * that is a System Manager user names that user's login name; its names, e-mail, handles and
 * phones then come from System Manager.
 */
public class ContactData
{
    private String contactId;
    /**
     * Taken from the stored address column, then overwritten by a sip handle when the contact's
     * user has one.
     */
    private String address;
    private String alias;
    private String notes;
    /**
     * Overwritten by an xmpp handle of the contact's user, if any.
     */
    private String imAddress;
    /**
     * Overwritten by an smtp handle of the contact's user, if any.
     */
    private String emailAddress;
    /**
     * Replaced from the user's row only while it is still null.
     */
    private String preferredLanguage;
    private String contactGroup;
    /**
     * Primitive, so false when never set; a null stored column also reads as false.
     */
    private boolean videoCapable;
    private boolean buddy;
    /**
     * When non-null and non-empty, the contact is completed from the user tables under this login
     * name.
     */
    private String smgrLoginName;
    /**
     * For user-backed contacts all six name fields are overwritten from the user row; the ASCII
     * full name is built from the ASCII given name and surname, falling back to the display name.
     */
    private String firstNameLocal;
    private String firstNameAscii;
    private String lastNameLocal;
    private String lastNameAscii;
    private String fullNameLocal;
    private String fullNameAscii;
    /**
     * Created here and never reassigned, so the getters never return null. fillUser clears
     * handlesList and refills it from the database.
     */
    private final List<ContactPhoneData> contactPhonesList = new ArrayList<>();
    private final List<HandleInfo> handlesList = new ArrayList<>();
    private final List<NameValuePair> endpointDataList = new ArrayList<>();

    public String getContactId()
    {
        return contactId;
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getImAddress()
    {
        return imAddress;
    }

    public void setImAddress(String imAddress)
    {
        this.imAddress = imAddress;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public String getPreferredLanguage()
    {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage)
    {
        this.preferredLanguage = preferredLanguage;
    }

    public String getContactGroup()
    {
        return contactGroup;
    }

    public void setContactGroup(String contactGroup)
    {
        this.contactGroup = contactGroup;
    }

    public boolean isVideoCapable()
    {
        return videoCapable;
    }

    public void setVideoCapable(boolean videoCapable)
    {
        this.videoCapable = videoCapable;
    }

    public boolean isBuddy()
    {
        return buddy;
    }

    public void setBuddy(boolean buddy)
    {
        this.buddy = buddy;
    }

    public String getSmgrLoginName()
    {
        return smgrLoginName;
    }

    public void setSmgrLoginName(String smgrLoginName)
    {
        this.smgrLoginName = smgrLoginName;
    }

    public String getFirstNameLocal()
    {
        return firstNameLocal;
    }

    public void setFirstNameLocal(String firstNameLocal)
    {
        this.firstNameLocal = firstNameLocal;
    }

    public String getFirstNameAscii()
    {
        return firstNameAscii;
    }

    public void setFirstNameAscii(String firstNameAscii)
    {
        this.firstNameAscii = firstNameAscii;
    }

    public String getLastNameLocal()
    {
        return lastNameLocal;
    }

    public void setLastNameLocal(String lastNameLocal)
    {
        this.lastNameLocal = lastNameLocal;
    }

    public String getLastNameAscii()
    {
        return lastNameAscii;
    }

    public void setLastNameAscii(String lastNameAscii)
    {
        this.lastNameAscii = lastNameAscii;
    }

    public String getFullNameLocal()
    {
        return fullNameLocal;
    }

    public void setFullNameLocal(String fullNameLocal)
    {
        this.fullNameLocal = fullNameLocal;
    }

    public String getFullNameAscii()
    {
        return fullNameAscii;
    }

    public void setFullNameAscii(String fullNameAscii)
    {
        this.fullNameAscii = fullNameAscii;
    }

    /** Never null; add to it to fill the contact. */
    public List<ContactPhoneData> getContactPhonesList()
    {
        return contactPhonesList;
    }

    /** Never null; add to it to fill the contact. */
    public List<HandleInfo> getHandlesList()
    {
        return handlesList;
    }

    /** Never null; add to it to fill the contact. */
    public List<NameValuePair> getEndpointDataList()
    {
        return endpointDataList;
    }

    /**
     * Prints only the id, address, login name, ASCII full name and the three lists; the other
     * fields are left out.
     */
    @Override
    public String toString()
    {
        return "ContactData [contactId=" + contactId + ", address=" + address + ", smgrLoginName=" + smgrLoginName
                + ", fullNameAscii=" + fullNameAscii + ", phones=" + contactPhonesList + ", handles=" + handlesList
                + ", endpointData=" + endpointDataList + "]";
    }
}
