/*
 * Extends the base contact record with a set of category names, which drives the category array,
 * the importance lookup and the joined category text. copyContact_WSI and SetContact fill the
 * fields from another contact, rebuild the set, and then regenerate the inherited Categories field
 * from it, so after either call the field and the set agree. getImportance reduces the categories
 * to one of the CategoryRules names, and getPreferredName picks a name out of the suffix when it
 * holds one in brackets.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represent a Contact Entry.
 */
public class Contact extends Contact_WSI {
    private static final long serialVersionUID = 8537475107102940528L;

    /**
     * Duplicate names collapse, and iteration order is the HashSet's, not the order in which the
     * categories were supplied.
     */
    private java.util.Set<String> CategoriesSet = null;

    public Contact() {
        super();
        CategoriesSet = new HashSet<String>();
    }

    /**
     * super() runs first and gives Categories three null slots; copyContact_WSI then overwrites
     * each copied field.
     */
    public Contact(Contact_WSI contact) {
        copyContact_WSI(contact);
    }

    /**
     * Writes straight into the fields, skipping the trimming setters. Only the phones are
     * reworked, through strippedNumber, so a null phone becomes "". id and middleName are not
     * copied.
     */
    public void copyContact_WSI(Contact_WSI con) {
        this.EntryID = con.EntryID;
        this.FirstName = con.FirstName;
        this.LastName = con.LastName;
        this.BizPhone = strippedNumber(con.BizPhone);
        this.HomePhone = strippedNumber(con.HomePhone);
        this.MobilePhone = strippedNumber(con.MobilePhone);
        this.EmailAddress = con.EmailAddress;
        this.Address = con.Address;
        this.CompanyName = con.CompanyName;
        this.SIPAor = con.SIPAor;
        this.Suffix = con.Suffix;

        // A null element in the source array becomes a null member of the set, and a missing array
        // leaves the set empty.
        CategoriesSet = new HashSet<String>();
        try {
            if (con.Categories != null)
                CategoriesSet.addAll(Arrays.asList(con.Categories));
        } catch (Exception e) {
            System.out.println("Exception in Contact::copyContact_WSI():\n" + e.getMessage());
        }
        // With an empty set, getCategories returns null, so the three-slot array from construction
        // is replaced by null.
        this.Categories = getCategories();
    }
    
    /**
     * Drops brackets, dashes, spaces, plus signs and dots, removes every "+1" and one leading 1,
     * then keeps the run of digits at the start. Example: "1-555-123-4567 x89" becomes
     * "15551234567x89", then "5551234567x89", and the digit match leaves "5551234567". If the
     * cleaned text starts with a non-digit, \d* matches empty at position 0 and the result is "".
     */
    private String strippedNumber(String phoneNumberWithDashesAndChars) {
	String result = "";
	if(phoneNumberWithDashesAndChars != null){
	    result = phoneNumberWithDashesAndChars.replace("(", "");
	    result = result.replace(")", "");
	    result = result.replace("-", "");
	    result = result.replace(" ", "");
	    result = result.replace("+1", "");
	    if(result.startsWith("1") && result.length() > 1){
		result = result.replaceFirst("1", "");	
	    }
	    result = result.replace("+", "");
	    result = result.replace(".", "");
	    Pattern pattern = Pattern.compile("\\d*");
	    Matcher matcher = pattern.matcher(result);
	    if (matcher.find())
		result = matcher.group();
	}
	return result;
    }

    @Override
    public void Print() {
        System.out.println(toString());
    }

    @Override
    public String toString() {
        return "Contact: " + getFirstName() + ":" + getLastName() + ":" + getEmailAddress() + ":" + getBizPhone();
    }

    /**
     * Builds a new array in set order on each call. An empty or null set gives null, not an empty
     * array. The Categories field itself is only refreshed by the two copy methods.
     */
    public String[] getCategories() {
        if (CategoriesSet != null && CategoriesSet.size() > 0) {
            String[] ids = new String[CategoriesSet.size()];
            int k = 0;
            for (Iterator i = CategoriesSet.iterator(); i.hasNext();) {
                ids[k++] = (String) i.next();
            }
            return ids;
        } else
            return null;
    }

    /**
     * Set Contact Object attributes from another Object.
     * 
     * @param source
     *            Set source.
     * 
     */
    public void SetContact(Contact source) {
        // Unlike copyContact_WSI, phones are copied unchanged and the categories come from the
        // source's set, not its array.
        this.EntryID = source.EntryID;
        this.FirstName = source.FirstName;
        this.LastName = source.LastName;
        this.BizPhone = source.BizPhone;
        this.HomePhone = source.HomePhone;
        this.MobilePhone = source.MobilePhone;
        this.EmailAddress = source.EmailAddress;
        this.Address = source.Address;
        this.CompanyName = source.CompanyName;
        this.SIPAor = source.SIPAor;
        this.Suffix = source.Suffix;

        CategoriesSet = new HashSet<String>();
        if (source.CategoriesSet != null)
            CategoriesSet.addAll(source.CategoriesSet);

        this.Categories = getCategories();
    }

    /**
     * Returns the live set, so edits made through it change getCategories but not the Categories
     * field until the next copy.
     */
    public Set getCategoriesSet() {
        return CategoriesSet;
    }

    public void setCategoriesSet(Set<String> categoriesSet) {
        this.CategoriesSet = categoriesSet;
    }

    /**
     * Joins the non-null names, lowercases them and tests for substrings in the priority order
     * VIP, Personal, BlackList. A match anywhere in the text wins, so {"Personal", "vip-clients"}
     * gives VIP. No categories gives OTHER.
     */
    public String getImportance() {
        String result = CategoryRules.OTHER;
        String concatString = "";
        String[] cats = getCategories();
        if (cats != null) {
            for (int i = 0; i < cats.length; i++) {
                if (cats[i] != null)
                    concatString += cats[i];
                if (cats[i] != null && i != cats.length - 1)
                    concatString += " ,";
            }

            concatString = concatString.toLowerCase();
            if (concatString.indexOf(CategoryRules.VIP.toLowerCase()) > -1)
                result = CategoryRules.VIP;
            else if (concatString.indexOf(CategoryRules.PERSONAL.toLowerCase()) > -1)
                result = CategoryRules.PERSONAL;
            else if (concatString.indexOf(CategoryRules.BLACKLIST.toLowerCase()) > -1)
                result = CategoryRules.BLACKLIST;
            else
                result = CategoryRules.OTHER;
        }

        return result;
    }

    /**
     * Returns the names as given, joined with " ,", such as "VIP ,Personal" in set order, or OTHER
     * when there are none.
     */
    public String getAllImportance() {
        String result = CategoryRules.OTHER;
        String concatString = "";
        String[] cats = getCategories();
        if (cats != null) {
            for (int i = 0; i < cats.length; i++) {
                if (cats[i] != null)
                    concatString += cats[i];
                if (cats[i] != null && i != cats.length - 1)
                    concatString += " ,";
            }

            result = concatString;
        }

        return result;
    }

    /**
     * Uses the text between the first '(' and the first ')' of Suffix when both exist, so "Jr.
     * (Bob)" gives "Bob"; otherwise it falls back to the first name. A ')' that comes before the
     * '(' makes substring throw.
     */
    public String getPreferredName() {
        String result = this.getFirstName();
        if (Suffix != null) {
            int startPos = Suffix.indexOf('(');
            int endPos = Suffix.indexOf(')');
            if ((Suffix != null) && (startPos > -1) && (endPos > -1)) {
                result = Suffix.substring(startPos + 1, endPos);
            }
        }
        return result;
    }
}
