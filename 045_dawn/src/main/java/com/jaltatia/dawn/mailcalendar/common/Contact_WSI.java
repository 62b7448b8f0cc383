/*
 * Base contact record with accessors for names, phones, email, address, company, SIP address,
 * suffix and a fixed number of category slots. Most setters trim their input and store null for
 * blank text. The three phone setters also pass non-blank input through
 * PhoneNumberUtil.normalizePhoneNumber. The fields are protected, and Contact writes them
 * directly, which skips this trimming and normalizing.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * Represent a Contact Entry.
 */
public class Contact_WSI implements Serializable {
    private static final long serialVersionUID = 8537475107102940527L;

    public Contact_WSI() {
	super();
	Init();
    }

    /**
     * The array starts with MAX_NUM_CATEGORIES slots, all null. setCategories can later replace it
     * with an array of any length, or with null.
     */
    private void Init() {
	Categories = new String[MAX_NUM_CATEGORIES];
	for (int i = 0; i < Categories.length; i++)
	    Categories[i] = null;
    }

    public void Print() {
	System.out.println("Contact_WSI:");
    }

    public final static int MAX_NUM_CATEGORIES = 3;

    protected Long id;
    protected String EntryID = null;
    protected String FirstName = null;
    protected String LastName = null;
    protected String BizPhone = null;
    protected String HomePhone = null;
    protected String MobilePhone = null;
    protected String EmailAddress = null;
    protected String Address = null;
    protected String CompanyName = null;
    protected String[] Categories = null;
    protected String SIPAor = null;
    protected String Suffix = null;
    protected String middleName = null;

    /**
     * Compares the caller text, ignoring case, with the first and last name joined by one space. A
     * null name part shows up as "null" in that string, and a null caller throws
     * NullPointerException. Example: "jane roe" matches FirstName "Jane" and LastName "Roe".
     */
    public boolean IsMatch(String caller) {
	boolean result = false;
	String fullName = FirstName + " " + LastName;
	if (caller.equalsIgnoreCase(fullName)) {
	    result = true;
	}
	return result;
    }

    public String getAddress() {
	return Address;
    }

    /**
     * For example, "  Main St " is stored as "Main St" and "   " as null.
     */
    public void setAddress(String address) {
	if (address != null) {
	    Address = address.trim();
	    if (Address.length() == 0)
		Address = null;
	} else
	    Address = address;
    }

    public String getBizPhone() {
	return BizPhone;
    }

    /**
     * Non-blank input is trimmed and then normalized, and blank input becomes null without
     * normalizing. A null argument is itself handed to normalizePhoneNumber, and whatever that
     * returns is stored.
     */
    public void setBizPhone(String bizPhone) {
	if (bizPhone != null) {
	    BizPhone = bizPhone.trim();
	    if (BizPhone.length() == 0)
		BizPhone = null;
	    else
		BizPhone = PhoneNumberUtil.normalizePhoneNumber(BizPhone);
	} else
	    BizPhone = PhoneNumberUtil.normalizePhoneNumber(bizPhone);
    }

    public String[] getCategories() {
	return Categories;
    }

    /**
     * Stores the caller's array reference as given.
     */
    public void setCategories(String[] categories) {
	Categories = categories;
    }

    public String getCompanyName() {
	return CompanyName;
    }

    public void setCompanyName(String companyName) {
	if (companyName != null) {
	    CompanyName = companyName.trim();
	    if (CompanyName.length() == 0)
		CompanyName = null;
	} else
	    CompanyName = companyName;
    }

    public String getEmailAddress() {
	return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
	if (emailAddress != null) {
	    EmailAddress = emailAddress.trim();
	    if (EmailAddress.length() == 0)
		EmailAddress = null;
	} else
	    EmailAddress = emailAddress;
    }

    public String getFirstName() {
	return FirstName;
    }

    public void setFirstName(String firstName) {
	if (firstName != null) {
	    FirstName = firstName.trim();
	    if (FirstName.length() == 0)
		FirstName = null;
	} else
	    FirstName = firstName;
    }

    public String getHomePhone() {
	return HomePhone;
    }

    /**
     * Follows the same blank, trim and normalize rule as setBizPhone.
     */
    public void setHomePhone(String homePhone) {
	if (homePhone != null) {
	    HomePhone = homePhone.trim();
	    if (HomePhone.length() == 0)
		HomePhone = null;
	    else
		HomePhone = PhoneNumberUtil.normalizePhoneNumber(HomePhone);
	} else
	    HomePhone = PhoneNumberUtil.normalizePhoneNumber(homePhone);
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public String getLastName() {
	return LastName;
    }

    public void setLastName(String lastName) {
	if (lastName != null) {
	    LastName = lastName.trim();
	    if (LastName.length() == 0)
		LastName = null;
	} else
	    LastName = lastName;
    }

    public String getMobilePhone() {
	return MobilePhone;
    }

    /**
     * Follows the same blank, trim and normalize rule as setBizPhone.
     */
    public void setMobilePhone(String mobilePhone) {
	if (mobilePhone != null) {
	    MobilePhone = mobilePhone.trim();
	    if (MobilePhone.length() == 0)
		MobilePhone = null;
	    else
		MobilePhone = PhoneNumberUtil.normalizePhoneNumber(MobilePhone);
	} else
	    MobilePhone = PhoneNumberUtil.normalizePhoneNumber(mobilePhone);
    }

    /**
     * Returns "" rather than null when unset; getSuffix does the same.
     */
    public String getSIPAor() {
	String result = "";
	if (SIPAor != null) {
	    result = SIPAor;
	}
	return result;
    }

    public void setSIPAor(String aor) {
	if (aor != null) {
	    SIPAor = aor.trim();
	    if (SIPAor.length() == 0)
		SIPAor = null;
	} else
	    SIPAor = aor;
    }

    public String getEntryID() {
	return EntryID;
    }

    public void setEntryID(String entryID) {
	if (entryID != null) {
	    EntryID = entryID.trim();
	    if (EntryID.length() == 0)
		EntryID = null;
	} else
	    EntryID = entryID;
    }

    public String getSuffix() {
	String result = "";
	if (Suffix != null) {
	    result = Suffix;
	}
	return result;
    }

    public void setSuffix(String suffix) {
	if (suffix != null) {
	    Suffix = suffix.trim();
	    if (Suffix.length() == 0)
		Suffix = null;
	} else
	    Suffix = suffix;
    }

    public String getMiddleName() {
        return middleName;
    }

    /**
     * Stored as given, without the trim-to-null rule that the other name setters apply.
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

}
