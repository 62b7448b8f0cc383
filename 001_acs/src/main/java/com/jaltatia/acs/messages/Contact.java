/*
 * Mutable bean for one merged contact, built through setters and read through getters. Every
 * scalar field is wrapped in a ContactAttribute, and the multi-valued parts are held as lists. In
 * JSON, null fields are left out on write and unknown properties are skipped on read, so clients
 * may send more or fewer fields. Setters store the given references, so lists and attributes are
 * shared with the caller, not copied.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.jaltatia.acs.enums.ContactTypes;

/**
 * A merged contact of a user: every field carries its value, provenance and editability.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {

	/**
	 * Explicit, so recompiling does not change the stream version; changing this number breaks
	 * reading copies serialised earlier.
	 */
	private static final long serialVersionUID = -2193651425212213407L;

	/**
	 * Like every ContactAttribute field, null until set and then omitted from JSON.
	 */
	private ContactAttribute id;
	/**
	 * Kept separately from id, each with its own provenance.
	 */
	private ContactAttribute csContactId;
	/**
	 * Wrapped like the other scalars, so even the user id carries provenance.
	 */
	private ContactAttribute userId;
	private ContactAttribute contactIdentifier;
	private ContactAttribute contactUrl;
	/**
	 * Name fields. The ascii variants further down are separate attributes, so setting one never
	 * updates the other.
	 */
	private ContactAttribute surName;
	private ContactAttribute givenName;
	private ContactAttribute displayName;
	/**
	 * Alias names are attributes of their own; this class never derives them from givenName or
	 * surName.
	 */
	private ContactAttribute aliasGivenName;
	private ContactAttribute aliasSurName;
	private ContactAttribute company;
	/**
	 * Postal address parts, each with its own provenance, so one contact may mix values from
	 * different sources.
	 */
	private ContactAttribute streetAddress;
	private ContactAttribute location;
	private ContactAttribute city;
	private ContactAttribute state;
	private ContactAttribute country;
	private ContactAttribute postalCode;
	private ContactAttribute manager;
	private ContactAttribute department;
	/**
	 * Set independently; nothing in this class keeps them in step with surName, givenName or
	 * displayName.
	 */
	private ContactAttribute asciiSurName;
	private ContactAttribute asciiGivenName;
	private ContactAttribute asciiDisplayName;
	private ContactAttribute pictureUrl;
	/**
	 * Flags such as isBuddy and favourite are ContactAttribute, not boolean, so they can be absent
	 * (null) as well as set.
	 */
	private ContactAttribute isBuddy;
	private ContactAttribute favourite;
	private ContactAttribute instantConnection;
	private ContactAttribute notes;
	private ContactAttribute videoCapable;
	private ContactAttribute workRoomNo;
	private ContactAttribute preferredLanguage;
	private ContactAttribute agentName;
	private ContactAttribute agentExtension;
	/**
	 * A single attribute, separate from the emailAddresses and iMAddresses lists.
	 */
	private ContactAttribute ppmAddress;
	/**
	 * Three free attributes whose meaning this class does not fix.
	 */
	private ContactAttribute custom1;
	private ContactAttribute custom2;
	private ContactAttribute custom3;
	private ContactAttribute alias;
	/**
	 * Stored like any other attribute; this class never orders contacts by it.
	 */
	private ContactAttribute rank;
	/**
	 * User id and login id are separate attributes; either may be set without the other.
	 */
	private ContactAttribute scopiaUserId;
	private ContactAttribute scopiaLoginId;
	/**
	 * Terminal name and number; this class does not check them against type.
	 */
	private ContactAttribute terminalName;
	private ContactAttribute terminalNumber;
	/**
	 * Group, parent group and an older group name are independent attributes, with no link between
	 * them checked here.
	 */
	private ContactAttribute group;
	private ContactAttribute parentGroup;
	private ContactAttribute oldGroupName;
	/**
	 * Even the update time is a ContactAttribute rather than a long, so it carries provenance like
	 * the rest.
	 */
	private ContactAttribute updatedTimestamp;
	/**
	 * Multi-valued parts: phones, email handles, IM handles and endpoints. Each list is stored as
	 * given and may be null, in which case it is left out of JSON.
	 */
	private List<ContactPhoneData> phoneNumberList;
	private List<ContactPrimaryHandle> emailAddresses;
	private List<ContactPrimaryHandle> iMAddresses;
	private List<EndPointData> endPointDataList;
	/**
	 * A single handle, separate from the email and IM lists; this class does not require it to be
	 * one of their entries.
	 */
	private ContactPrimaryHandle presenceHolder;
	/**
	 * Primitive, so it defaults to false and, never being null, is always written to JSON.
	 */
	private boolean privateContact;
	/**
	 * An enum, so JSON carries CONTACT or TERMINAL by name under default settings; null leaves it
	 * out.
	 */
	private ContactTypes type;

	public ContactAttribute getId() {
		return id;
	}

	/**
	 * Stores the reference as given, so a later change to the attribute object shows through this
	 * contact.
	 */
	public void setId(ContactAttribute id) {
		this.id = id;
	}

	public ContactAttribute getCsContactId() {
		return csContactId;
	}

	public void setCsContactId(ContactAttribute csContactId) {
		this.csContactId = csContactId;
	}

	public ContactAttribute getUserId() {
		return userId;
	}

	public void setUserId(ContactAttribute userId) {
		this.userId = userId;
	}

	public ContactAttribute getContactIdentifier() {
		return contactIdentifier;
	}

	public void setContactIdentifier(ContactAttribute contactIdentifier) {
		this.contactIdentifier = contactIdentifier;
	}

	public ContactAttribute getContactUrl() {
		return contactUrl;
	}

	public void setContactUrl(ContactAttribute contactUrl) {
		this.contactUrl = contactUrl;
	}

	public ContactAttribute getSurName() {
		return surName;
	}

	public void setSurName(ContactAttribute surName) {
		this.surName = surName;
	}

	public ContactAttribute getGivenName() {
		return givenName;
	}

	public void setGivenName(ContactAttribute givenName) {
		this.givenName = givenName;
	}

	public ContactAttribute getDisplayName() {
		return displayName;
	}

	public void setDisplayName(ContactAttribute displayName) {
		this.displayName = displayName;
	}

	public ContactAttribute getAliasGivenName() {
		return aliasGivenName;
	}

	public void setAliasGivenName(ContactAttribute aliasGivenName) {
		this.aliasGivenName = aliasGivenName;
	}

	public ContactAttribute getAliasSurName() {
		return aliasSurName;
	}

	public void setAliasSurName(ContactAttribute aliasSurName) {
		this.aliasSurName = aliasSurName;
	}

	public ContactAttribute getCompany() {
		return company;
	}

	public void setCompany(ContactAttribute company) {
		this.company = company;
	}

	public ContactAttribute getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(ContactAttribute streetAddress) {
		this.streetAddress = streetAddress;
	}

	public ContactAttribute getLocation() {
		return location;
	}

	public void setLocation(ContactAttribute location) {
		this.location = location;
	}

	public ContactAttribute getCity() {
		return city;
	}

	public void setCity(ContactAttribute city) {
		this.city = city;
	}

	public ContactAttribute getState() {
		return state;
	}

	public void setState(ContactAttribute state) {
		this.state = state;
	}

	public ContactAttribute getCountry() {
		return country;
	}

	public void setCountry(ContactAttribute country) {
		this.country = country;
	}

	public ContactAttribute getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(ContactAttribute postalCode) {
		this.postalCode = postalCode;
	}

	public ContactAttribute getManager() {
		return manager;
	}

	public void setManager(ContactAttribute manager) {
		this.manager = manager;
	}

	public ContactAttribute getDepartment() {
		return department;
	}

	public void setDepartment(ContactAttribute department) {
		this.department = department;
	}

	public ContactAttribute getAsciiSurName() {
		return asciiSurName;
	}

	public void setAsciiSurName(ContactAttribute asciiSurName) {
		this.asciiSurName = asciiSurName;
	}

	public ContactAttribute getAsciiGivenName() {
		return asciiGivenName;
	}

	public void setAsciiGivenName(ContactAttribute asciiGivenName) {
		this.asciiGivenName = asciiGivenName;
	}

	public ContactAttribute getAsciiDisplayName() {
		return asciiDisplayName;
	}

	public void setAsciiDisplayName(ContactAttribute asciiDisplayName) {
		this.asciiDisplayName = asciiDisplayName;
	}

	public ContactAttribute getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(ContactAttribute pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * Named getIsBuddy, so the JSON property is isBuddy, the same as the field name.
	 */
	public ContactAttribute getIsBuddy() {
		return isBuddy;
	}

	public void setIsBuddy(ContactAttribute isBuddy) {
		this.isBuddy = isBuddy;
	}

	public ContactAttribute getFavourite() {
		return favourite;
	}

	public void setFavourite(ContactAttribute favourite) {
		this.favourite = favourite;
	}

	public ContactAttribute getInstantConnection() {
		return instantConnection;
	}

	public void setInstantConnection(ContactAttribute instantConnection) {
		this.instantConnection = instantConnection;
	}

	public ContactAttribute getNotes() {
		return notes;
	}

	public void setNotes(ContactAttribute notes) {
		this.notes = notes;
	}

	public ContactAttribute getVideoCapable() {
		return videoCapable;
	}

	public void setVideoCapable(ContactAttribute videoCapable) {
		this.videoCapable = videoCapable;
	}

	public ContactAttribute getWorkRoomNo() {
		return workRoomNo;
	}

	public void setWorkRoomNo(ContactAttribute workRoomNo) {
		this.workRoomNo = workRoomNo;
	}

	public ContactAttribute getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(ContactAttribute preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public ContactAttribute getAgentName() {
		return agentName;
	}

	public void setAgentName(ContactAttribute agentName) {
		this.agentName = agentName;
	}

	public ContactAttribute getAgentExtension() {
		return agentExtension;
	}

	public void setAgentExtension(ContactAttribute agentExtension) {
		this.agentExtension = agentExtension;
	}

	public ContactAttribute getPpmAddress() {
		return ppmAddress;
	}

	public void setPpmAddress(ContactAttribute ppmAddress) {
		this.ppmAddress = ppmAddress;
	}

	public ContactAttribute getCustom1() {
		return custom1;
	}

	public void setCustom1(ContactAttribute custom1) {
		this.custom1 = custom1;
	}

	public ContactAttribute getCustom2() {
		return custom2;
	}

	public void setCustom2(ContactAttribute custom2) {
		this.custom2 = custom2;
	}

	public ContactAttribute getCustom3() {
		return custom3;
	}

	public void setCustom3(ContactAttribute custom3) {
		this.custom3 = custom3;
	}

	public ContactAttribute getAlias() {
		return alias;
	}

	public void setAlias(ContactAttribute alias) {
		this.alias = alias;
	}

	public ContactAttribute getRank() {
		return rank;
	}

	public void setRank(ContactAttribute rank) {
		this.rank = rank;
	}

	public ContactAttribute getScopiaUserId() {
		return scopiaUserId;
	}

	public void setScopiaUserId(ContactAttribute scopiaUserId) {
		this.scopiaUserId = scopiaUserId;
	}

	public ContactAttribute getScopiaLoginId() {
		return scopiaLoginId;
	}

	public void setScopiaLoginId(ContactAttribute scopiaLoginId) {
		this.scopiaLoginId = scopiaLoginId;
	}

	public ContactAttribute getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(ContactAttribute terminalName) {
		this.terminalName = terminalName;
	}

	public ContactAttribute getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(ContactAttribute terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public ContactAttribute getGroup() {
		return group;
	}

	public void setGroup(ContactAttribute group) {
		this.group = group;
	}

	public ContactAttribute getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(ContactAttribute parentGroup) {
		this.parentGroup = parentGroup;
	}

	public ContactAttribute getOldGroupName() {
		return oldGroupName;
	}

	public void setOldGroupName(ContactAttribute oldGroupName) {
		this.oldGroupName = oldGroupName;
	}

	public ContactAttribute getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(ContactAttribute updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	public List<ContactPhoneData> getPhoneNumberList() {
		return phoneNumberList;
	}

	/**
	 * Keeps the caller's list itself, so adding to that list later changes this contact's phone
	 * numbers.
	 */
	public void setPhoneNumberList(List<ContactPhoneData> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
	}

	public List<ContactPrimaryHandle> getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(List<ContactPrimaryHandle> emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	/**
	 * The JSON name comes from this getter, whose capitalised IM prefix differs from the field
	 * name iMAddresses.
	 */
	public List<ContactPrimaryHandle> getIMAddresses() {
		return iMAddresses;
	}

	public void setIMAddresses(List<ContactPrimaryHandle> iMAddresses) {
		this.iMAddresses = iMAddresses;
	}

	public List<EndPointData> getEndPointDataList() {
		return endPointDataList;
	}

	public void setEndPointDataList(List<EndPointData> endPointDataList) {
		this.endPointDataList = endPointDataList;
	}

	public ContactPrimaryHandle getPresenceHolder() {
		return presenceHolder;
	}

	public void setPresenceHolder(ContactPrimaryHandle presenceHolder) {
		this.presenceHolder = presenceHolder;
	}

	/**
	 * A boolean getter with the is prefix, so the JSON property is privateContact.
	 */
	public boolean isPrivateContact() {
		return privateContact;
	}

	public void setPrivateContact(boolean privateContact) {
		this.privateContact = privateContact;
	}

	public ContactTypes getType() {
		return type;
	}

	/**
	 * No check against the terminal fields, so any type may be set with any data.
	 */
	public void setType(ContactTypes type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints only a few identifying fields plus the email and phone lists, not the whole
		// contact; the lists print through their own toString.
		return "Contact [id=" + id + ", userId=" + userId + ", contactIdentifier=" + contactIdentifier + ", surName="
				+ surName + ", givenName=" + givenName + ", emailAddresses=" + emailAddresses + ", phoneNumberList="
				+ phoneNumberList + "]";
	}
}
