/*
 * Immutable phone entry, built either from a stored phone value of a contact or from a user's
 * business, home or mobile number.
 */
package com.jaltatia.ustore.client.objectapi;

/**
 * A phone number of a contact, with its type (work, home, mobile, Handle ...), category, two
 * labels and whether it is on speed dial.
 */
public class ContactPhoneData
{
    private final String phoneNumber;
    private final String type;
    private final String category;
    private final String label1;
    private final String label2;
    private final boolean speedDialEnabled;

    /**
     * Arguments are kept as given without checks. The user-table path passes type "work", "home"
     * or "mobile", with null category and labels and speed dial off.
     */
    public ContactPhoneData(String phoneNumber, String type, String category, String label1, String label2, boolean speedDialEnabled)
    {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.category = category;
        this.label1 = label1;
        this.label2 = label2;
        this.speedDialEnabled = speedDialEnabled;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getType()
    {
        return type;
    }

    public String getCategory()
    {
        return category;
    }

    public String getLabel1()
    {
        return label1;
    }

    public String getLabel2()
    {
        return label2;
    }

    public boolean isSpeedDialEnabled()
    {
        return speedDialEnabled;
    }

    /**
     * Labels and speed dial are left out of the printed form.
     */
    @Override
    public String toString()
    {
        return "ContactPhoneData [phoneNumber=" + phoneNumber + ", type=" + type + ", category=" + category + "]";
    }
}
