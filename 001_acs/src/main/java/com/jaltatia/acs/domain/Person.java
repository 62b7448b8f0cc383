/*
 * One contact record of a user as one source sees it: flat profile fields plus an
 * insertion-ordered set of NetIDs for phones, emails and handles, serializable for Java and mapped
 * by Jackson, which skips unknown JSON properties and the derived getters marked JsonIgnore. The
 * constructor draws a random non-negative person id, creates an empty NetID set and sets rank to
 * -1. addNetID is the write path for identities, either replacing every NetID of a category and
 * type or merging sources into an equal one, and the category, type and email lookups all read
 * that set in its order. Raw per-source phone and endpoint details sit beside it in two lists.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jaltatia.acs.enums.ContactSource;

/**
 * One person record of a user's contact data, as one source (a directory, SM/PPM, Exchange,
 * iView or the user) sees it. Phones, emails and handles are kept as {@link NetID}s: category 1
 * phone (type 4 office, 5 mobile, 6 home), category 2 email (type 2), categories 4-8 handles
 * (type 14).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Person implements Serializable {

	private static final long serialVersionUID = 2861367373021412456L;

	/**
	 * Email lookup needs both this category and this type; the phone types below are matched on
	 * type alone by getNetIDByType, without checking the phone category.
	 */
	private static final byte EMAIL_CATEGORY = 2;
	private static final int EMAIL_TYPE = 2;
	private static final int OFFICE_PHONE_TYPE = 4;
	private static final int MOBILE_PHONE_TYPE = 5;
	private static final int HOME_PHONE_TYPE = 6;

	/**
	 * Random and non-negative after construction unless a setter or JSON input replaces it.
	 */
	private long personID;
	private long ownerUserID;
	private String contactSrc;
	private String contactIdentifier;
	private String csContactId;
	private String dn;
	private String uid;
	private String smgrLoginName;
	private String firstName;
	private String lastName;
	private String firstNameNative;
	private String lastNameNative;
	private String aliasGivenName;
	private String aliasSurName;
	private String asciiGivenName;
	private String asciiSurName;
	private String asciiDisplayName;
	private String displayName;
	private String endpointDisplayName;
	private String companyName;
	private String department;
	private String managerName;
	private String employeeId;
	private String streetAddress;
	private String workAddress;
	private String location;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	private String workRoomNo;
	private String preferredLanguage;
	private String notes;
	private String photoURL;
	/**
	 * The getter and setter pass the same array reference, so changes to the array through either
	 * side show in this person.
	 */
	private byte[] photoObject;
	private String imHandle;
	private String iMGateway;
	private String lyncAddress;
	private boolean msRTCSIP_UserEnabled;
	private String agentName;
	private String agentExtension;
	private String ppmAddress;
	private String ppmAlias;
	private String ppmNotes;
	private String ppmGroup;
	private String ppmParentGroup;
	private boolean ppmVideoCapable;
	private String scopiaUserId;
	private String terminalId;
	private String terminalName;
	private String terminalNumber;
	private boolean iViewTerminal;
	private String custom1;
	private String custom2;
	private String custom3;
	/**
	 * Read through getIsBuddy rather than isIsBuddy; with Jackson's default naming both accessors
	 * map to the JSON property "isBuddy".
	 */
	private boolean isBuddy;
	private boolean favourite;
	private boolean instantConnection;
	/**
	 * Accessed as isPrivate and setPrivate, so under Jackson's default naming the JSON property is
	 * "private", not "privateValue".
	 */
	private boolean privateValue;
	/**
	 * Set to -1 by the constructor instead of the field default 0.
	 */
	private double rank;
	private Timestamp lastModifiedTime;
	/**
	 * Created by the constructor but replaceable through setNetIDs, also with null; addNetID and
	 * the lookup methods check for null.
	 */
	private Set<NetID> netIDs;
	/**
	 * Starts as an empty list, while endPointDataList starts null.
	 */
	private List<ContactPhoneData> contactPhoneData = new ArrayList<ContactPhoneData>();
	private List<EndPointData> endPointDataList;

	public long getPersonID() {
		return personID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	public long getOwnerUserID() {
		return ownerUserID;
	}

	public void setOwnerUserID(long ownerUserID) {
		this.ownerUserID = ownerUserID;
	}

	public String getContactSrc() {
		return contactSrc;
	}

	public void setContactSrc(String contactSrc) {
		this.contactSrc = contactSrc;
	}

	public String getContactIdentifier() {
		return contactIdentifier;
	}

	public void setContactIdentifier(String contactIdentifier) {
		this.contactIdentifier = contactIdentifier;
	}

	public String getCsContactId() {
		return csContactId;
	}

	public void setCsContactId(String csContactId) {
		this.csContactId = csContactId;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSmgrLoginName() {
		return smgrLoginName;
	}

	public void setSmgrLoginName(String smgrLoginName) {
		this.smgrLoginName = smgrLoginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstNameNative() {
		return firstNameNative;
	}

	public void setFirstNameNative(String firstNameNative) {
		this.firstNameNative = firstNameNative;
	}

	public String getLastNameNative() {
		return lastNameNative;
	}

	public void setLastNameNative(String lastNameNative) {
		this.lastNameNative = lastNameNative;
	}

	public String getAliasGivenName() {
		return aliasGivenName;
	}

	public void setAliasGivenName(String aliasGivenName) {
		this.aliasGivenName = aliasGivenName;
	}

	public String getAliasSurName() {
		return aliasSurName;
	}

	public void setAliasSurName(String aliasSurName) {
		this.aliasSurName = aliasSurName;
	}

	public String getAsciiGivenName() {
		return asciiGivenName;
	}

	public void setAsciiGivenName(String asciiGivenName) {
		this.asciiGivenName = asciiGivenName;
	}

	public String getAsciiSurName() {
		return asciiSurName;
	}

	public void setAsciiSurName(String asciiSurName) {
		this.asciiSurName = asciiSurName;
	}

	public String getAsciiDisplayName() {
		return asciiDisplayName;
	}

	public void setAsciiDisplayName(String asciiDisplayName) {
		this.asciiDisplayName = asciiDisplayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEndpointDisplayName() {
		return endpointDisplayName;
	}

	public void setEndpointDisplayName(String endpointDisplayName) {
		this.endpointDisplayName = endpointDisplayName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getWorkRoomNo() {
		return workRoomNo;
	}

	public void setWorkRoomNo(String workRoomNo) {
		this.workRoomNo = workRoomNo;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public byte[] getPhotoObject() {
		return photoObject;
	}

	public void setPhotoObject(byte[] photoObject) {
		this.photoObject = photoObject;
	}

	public String getImHandle() {
		return imHandle;
	}

	public void setImHandle(String imHandle) {
		this.imHandle = imHandle;
	}

	public String getIMGateway() {
		return iMGateway;
	}

	public void setIMGateway(String iMGateway) {
		this.iMGateway = iMGateway;
	}

	public String getLyncAddress() {
		return lyncAddress;
	}

	public void setLyncAddress(String lyncAddress) {
		this.lyncAddress = lyncAddress;
	}

	public boolean isMsRTCSIP_UserEnabled() {
		return msRTCSIP_UserEnabled;
	}

	public void setMsRTCSIP_UserEnabled(boolean msRTCSIP_UserEnabled) {
		this.msRTCSIP_UserEnabled = msRTCSIP_UserEnabled;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentExtension() {
		return agentExtension;
	}

	public void setAgentExtension(String agentExtension) {
		this.agentExtension = agentExtension;
	}

	public String getPpmAddress() {
		return ppmAddress;
	}

	public void setPpmAddress(String ppmAddress) {
		this.ppmAddress = ppmAddress;
	}

	public String getPpmAlias() {
		return ppmAlias;
	}

	public void setPpmAlias(String ppmAlias) {
		this.ppmAlias = ppmAlias;
	}

	public String getPpmNotes() {
		return ppmNotes;
	}

	public void setPpmNotes(String ppmNotes) {
		this.ppmNotes = ppmNotes;
	}

	public String getPpmGroup() {
		return ppmGroup;
	}

	public void setPpmGroup(String ppmGroup) {
		this.ppmGroup = ppmGroup;
	}

	public String getPpmParentGroup() {
		return ppmParentGroup;
	}

	public void setPpmParentGroup(String ppmParentGroup) {
		this.ppmParentGroup = ppmParentGroup;
	}

	public boolean isPpmVideoCapable() {
		return ppmVideoCapable;
	}

	public void setPpmVideoCapable(boolean ppmVideoCapable) {
		this.ppmVideoCapable = ppmVideoCapable;
	}

	public String getScopiaUserId() {
		return scopiaUserId;
	}

	public void setScopiaUserId(String scopiaUserId) {
		this.scopiaUserId = scopiaUserId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public boolean isIViewTerminal() {
		return iViewTerminal;
	}

	public void setIViewTerminal(boolean iViewTerminal) {
		this.iViewTerminal = iViewTerminal;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public boolean getIsBuddy() {
		return isBuddy;
	}

	public void setIsBuddy(boolean isBuddy) {
		this.isBuddy = isBuddy;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public boolean isInstantConnection() {
		return instantConnection;
	}

	public void setInstantConnection(boolean instantConnection) {
		this.instantConnection = instantConnection;
	}

	public boolean isPrivate() {
		return privateValue;
	}

	public void setPrivate(boolean privateValue) {
		this.privateValue = privateValue;
	}

	public double getRank() {
		return rank;
	}

	public void setRank(double rank) {
		this.rank = rank;
	}

	public Timestamp getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Timestamp lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Returns the held set itself, so adding through it bypasses the replace and merge rules of
	 * addNetID.
	 */
	public Set<NetID> getNetIDs() {
		return netIDs;
	}

	public void setNetIDs(Set<NetID> netIDs) {
		this.netIDs = netIDs;
	}

	public List<ContactPhoneData> getContactPhoneData() {
		return contactPhoneData;
	}

	public void setContactPhoneData(List<ContactPhoneData> contactPhoneData) {
		this.contactPhoneData = contactPhoneData;
	}

	public List<EndPointData> getEndPointDataList() {
		return endPointDataList;
	}

	public void setEndPointDataList(List<EndPointData> endPointDataList) {
		this.endPointDataList = endPointDataList;
	}

	/** A new person gets a fresh person id (callers record it before the person is first saved). */
	public Person() {
		// Takes the top 64 bits of a random UUID and clears the sign bit, so the id falls in
		// 0..Long.MAX_VALUE: bits 0xF000000000000001 become 0x7000000000000001. Ids are random
		// rather than sequential, and uniqueness rests only on the low chance of two equal draws.
		// Jackson also builds persons through this constructor, so a fresh id is drawn and then
		// overwritten when the JSON carries personID.
		personID = java.util.UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
		netIDs = new LinkedHashSet<NetID>();
		rank = -1;
	}

	/** Sources of all the person's NetIDs. */
	@JsonIgnore
	public Set<ContactSource> getContactSources() {
		// A LinkedHashSet keeps each source once in first-seen order: NetIDs with sources [A] and
		// [B, A] give [A, B]. The result is a new set, so changing it leaves the NetIDs alone.
		Set<ContactSource> sources = new LinkedHashSet<ContactSource>();
		for (NetID netId : netIDs) {
			// NetIDs whose source set was set to null are skipped.
			if (netId.getSources() != null) {
				sources.addAll(netId.getSources());
			}
		}
		return sources;
	}

	/**
	 * Adds a NetID. With replace set, NetIDs of the same category and type are dropped first;
	 * otherwise an equal NetID already held only gains the new sources.
	 */
	public void addNetID(NetID netId, boolean replace) {
		// A null NetID is ignored and the set is left unchanged.
		if (netId == null) {
			return;
		}
		// Recreates the set after setNetIDs(null) so the add below has a target.
		if (netIDs == null) {
			netIDs = new LinkedHashSet<NetID>();
		}
		if (replace) {
			// Removes every NetID sharing category and type, whatever its value or subcategory:
			// with office phones 555-1 and 555-2 held, adding 555-3 with replace leaves only 555-3
			// of type 4.
			netIDs.removeIf(n -> n.getCategory() == netId.getCategory() && n.getType() == netId.getType());
		} else {
			// Loops instead of calling contains because the held instance is needed: on a match it
			// keeps its place in the order and gains the new sources, and the incoming object is
			// dropped.
			for (NetID held : netIDs) {
				if (held.equals(netId)) {
					if (netId.getSources() != null) {
						for (ContactSource source : netId.getSources()) {
							held.addSource(source);
						}
					}
					return;
				}
			}
		}
		// After the replace removal no equal NetID can remain, since equality needs the same
		// category and type, so the new one always joins at the end of the order; in the merge
		// case this is reached only when no equal NetID was found.
		netIDs.add(netId);
	}

	public void addNetID(byte category, int type, String value, boolean replace) {
		// Builds a NetID with no subcategory, source or properties, so it merges with a held NetID
		// only if that one also has a null subcategory.
		addNetID(new NetID(category, null, type, value, null, null), replace);
	}

	public void addNetID(byte category, int type, String value, boolean replace, ContactSource source) {
		// Same as above but the NetID carries one source, which a merge adds to the equal held
		// NetID; a null source adds nothing.
		addNetID(new NetID(category, null, type, value, source, null), replace);
	}

	/** Value of the first NetID of the category, or null. */
	public String getNetIDByCategory(byte category) {
		if (netIDs != null) {
			// Returns the first match in set order, so with two emails the earlier-added one wins;
			// a NetID added with replace moves to the end.
			for (NetID netId : netIDs) {
				if (netId.getCategory() == category) {
					return netId.getValue();
				}
			}
		}
		return null;
	}

	/** Values of all NetIDs of the category. */
	public String[] getNetIDsByCategory(byte category) {
		// A null or empty NetID set gives an empty array, never null; null values are kept as null
		// elements.
		List<String> values = new ArrayList<String>();
		if (netIDs != null) {
			for (NetID netId : netIDs) {
				if (netId.getCategory() == category) {
					values.add(netId.getValue());
				}
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/** Value of the first NetID of the type, or null. */
	public String getNetIDByType(int type) {
		if (netIDs != null) {
			// Compares type only, across all categories, and returns the first match in set order.
			for (NetID netId : netIDs) {
				if (netId.getType() == type) {
					return netId.getValue();
				}
			}
		}
		return null;
	}

	/** Values of all NetIDs. */
	@JsonIgnore
	public Collection<String> getNetIDValues() {
		// A HashSet drops duplicate texts and skips nulls, and its order is unspecified; a phone
		// and a handle with the same text give one entry.
		Set<String> values = new HashSet<String>();
		if (netIDs != null) {
			for (NetID netId : netIDs) {
				if (netId.getValue() != null) {
					values.add(netId.getValue());
				}
			}
		}
		return values;
	}

	/**
	 * JsonIgnore keeps this and the phone getters out of JSON output; the same data already
	 * travels inside netIDs.
	 */
	@JsonIgnore
	public String getEmail() {
		if (netIDs != null) {
			for (NetID netId : netIDs) {
				// Both category and type must match; an email-category NetID of another type is
				// skipped, and the first match in set order wins.
				if (netId.getCategory() == EMAIL_CATEGORY && netId.getType() == EMAIL_TYPE) {
					return netId.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Each phone getter returns one value, so a second office phone held in netIDs is reachable
	 * only through getNetIDsByCategory or getNetIDs.
	 */
	@JsonIgnore
	public String getOfficePhone() {
		return getNetIDByType(OFFICE_PHONE_TYPE);
	}

	@JsonIgnore
	public String getCellPhone() {
		return getNetIDByType(MOBILE_PHONE_TYPE);
	}

	@JsonIgnore
	public String getHomePhone() {
		return getNetIDByType(HOME_PHONE_TYPE);
	}

	@Override
	public String toString() {
		// Prints only ids, source, names and netIDs with their sources; other profile fields and
		// the photo bytes stay out of log lines.
		return "Person [personID=" + personID + ", ownerUserID=" + ownerUserID + ", contactSrc=" + contactSrc
				+ ", contactIdentifier=" + contactIdentifier + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", netIDs=" + netIDs + "]";
	}
}
