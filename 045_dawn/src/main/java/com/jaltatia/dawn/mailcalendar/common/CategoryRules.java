/*
 * Holds a named contact category with four per-instance flags that say whether a caller in that
 * category may reach the user in a given presence state. A fifth flag, for the Available state, is
 * static and shared by every instance. GetReachability maps a presence string onto one of these
 * flags. The constructors and copy methods fill only the instance flags. The static flag is never
 * copied and, being static, is not part of serialized state. The string constants are the category
 * names that Contact.getImportance chooses between.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * Represent the Category Entry which has 4 boolean flags describe the action
 * rule based on the caller's presence status
 */
public class CategoryRules implements Serializable {

    private static final long serialVersionUID = -1788167666144345943L;
    /**
     * id has only a getter and setter; the copy methods leave it alone and toString omits it.
     */
    private Long id;

    public String CategoryName = "OTHER";
    public boolean ReachWhileAway = false;
    public boolean ReachWhileAtMobile = false;
    public boolean ReachWhileInMeeting = false;
    public boolean ReachWhileOnThePhone = false;
    /**
     * Because this flag is static, assigning it through any object changes the Available answer
     * for all of them.
     */
    public static boolean ReachWhileAvailable = true;

    public static final String VIP = "VIP";
    public static final String PERSONAL = "Personal";
    public static final String BLACKLIST = "BlackList";
    public static final String OTHER = "OTHER";

    public CategoryRules() {

    }

    /**
     * Copies the name and the four instance flags through the source's getters. A null source
     * throws NullPointerException.
     */
    public void copyCategoryRules(CategoryRules categoryRules) {
    
	CategoryName = categoryRules.getCategoryName();
	ReachWhileAway = categoryRules.isReachWhileAway();
	ReachWhileAtMobile = categoryRules.isReachWhileAtMobile();
	ReachWhileInMeeting = categoryRules.isReachWhileInMeeting();
	ReachWhileOnThePhone = categoryRules.isReachWhileOnThePhone();
	
    }

    public CategoryRules(String name) {
	CategoryName = name;
    }

    public CategoryRules(String name, boolean reachWhileAway, boolean reachWhileAtMobile, boolean reachWhileInMeeting, boolean reachWhileOnThePhone) {
	CategoryName = name;
	ReachWhileAway = reachWhileAway;
	ReachWhileAtMobile = reachWhileAtMobile;
	ReachWhileInMeeting = reachWhileInMeeting;
	ReachWhileOnThePhone = reachWhileOnThePhone;
    }

    public void SetCategoryRules(boolean reachWhileAway, boolean reachWhileAtMobile, boolean reachWhileInMeeting, boolean reachWhileOnThePhone) {
	ReachWhileAway = reachWhileAway;
	ReachWhileAtMobile = reachWhileAtMobile;
	ReachWhileInMeeting = reachWhileInMeeting;
	ReachWhileOnThePhone = reachWhileOnThePhone;
    }

    /**
     * Unlike copyCategoryRules, this copies only the four flags and keeps this object's name.
     */
    public void SetCategoryRules(CategoryRules src) {
	ReachWhileAway = src.ReachWhileAway;
	ReachWhileAtMobile = src.ReachWhileAtMobile;
	ReachWhileInMeeting = src.ReachWhileInMeeting;
	ReachWhileOnThePhone = src.ReachWhileOnThePhone;
    }

    public void Print() {
	System.out.println(toString());
    }

    @Override
    public String toString() {
	// Each entry goes on its own line using the platform line separator; ReachWhileAvailable and
	// id are not listed.
	String result = new String();
	String newLine = System.getProperty("line.separator");
	result += "Category:" + newLine;
	result += "    Name: " + CategoryName + newLine;
	result += "    ReachWhileAway: " + ReachWhileAway + newLine;
	result += "    ReachWhileAtMobile: " + ReachWhileAtMobile + newLine;
	result += "    ReachWhileInMeeting: " + ReachWhileInMeeting + newLine;
	result += "    ReachWhileOnThePhone: " + ReachWhileOnThePhone + newLine;
	return result;
    }

    public String getCategoryName() {
	return CategoryName;
    }

    public void setCategoryName(String categoryName) {
	CategoryName = categoryName;
    }

    public boolean isReachWhileAtMobile() {
	return ReachWhileAtMobile;
    }

    public void setReachWhileAtMobile(boolean reachWhileAtMobile) {
	ReachWhileAtMobile = reachWhileAtMobile;
    }

    public boolean isReachWhileAway() {
	return ReachWhileAway;
    }

    public void setReachWhileAway(boolean reachWhileAway) {
	ReachWhileAway = reachWhileAway;
    }

    public boolean isReachWhileInMeeting() {
	return ReachWhileInMeeting;
    }

    public void setReachWhileInMeeting(boolean reachWhileInMeeting) {
	ReachWhileInMeeting = reachWhileInMeeting;
    }

    public boolean isReachWhileOnThePhone() {
	return ReachWhileOnThePhone;
    }

    public void setReachWhileOnThePhone(boolean reachWhileOnThePhone) {
	ReachWhileOnThePhone = reachWhileOnThePhone;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    /**
     * Based on the caller's presence status return reachability
     * 
     * @param presenceStateOfUser
     *            The caller's presence state
     * @return Reachability Status
     */
    public boolean GetReachability(String presenceStateOfUser) {
	// Matching is exact and case-sensitive, so any other value, for example "away", falls through
	// to false, and a null state throws NullPointerException. "Busy" is answered by the
	// on-the-phone flag. Example: with away=true and phone=false, "Away" gives true and "Busy"
	// gives false.
	boolean result = false;
	if (presenceStateOfUser.equals("Away")) {
	    result = ReachWhileAway;
	} else if (presenceStateOfUser.equals("AtMobile")) {
	    result = ReachWhileAtMobile;
	} else if (presenceStateOfUser.equals("Busy")) {
	    result = ReachWhileOnThePhone;
	} else if (presenceStateOfUser.equals("InMeeting")) {
	    result = ReachWhileInMeeting;
	} else if (presenceStateOfUser.equals("Available")) {
	    result = ReachWhileAvailable;
	}
	return result;
    }

}
