/*
 * Collects one directory hit as flat string fields, an ordered set of handles, and a per-field map
 * of the directories that supplied each value. The constructor creates both collections, so
 * addHandle, addSource, getHandle and the lookup helpers work at once on a new instance. The
 * helpers compare in different ways: handle names match exactly, handle values ignore case, and
 * phone numbers must equal one of the three phone fields character for character.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.jaltatia.acs.domain.Handle;

/**
 * A directory search hit as returned to the client: plain values, handles, and for every field
 * the set of directories that supplied it.
 */
public class DirectoryContact implements Serializable {

	private static final long serialVersionUID = 4386011546219372163L;

	private String id;
	private String uID;
	private String givenName;
	private String surName;
	private String asciiGivenName;
	private String asciiSurName;
	private String nativeGivenName;
	private String nativeSurName;
	private String nativeManagerName;
	private String businessPhone;
	private String mobilePhone;
	private String homePhone;
	private String companyName;
	private String managerName;
	private String address;
	private String department;
	private String workRoomNo;
	private String language;
	private String pictureURL;
	private String photo;
	private String emailAddress;
	private String contactURL;
	private String imGateway;
	private String msRTCSIP_UserEnabled;
	/**
	 * Kept as a string; nothing here parses or checks its format.
	 */
	private String lastUpdatedTime;
	private String mappingValues;
	/**
	 * A LinkedHashSet from the constructor, so iteration follows insertion order and a handle
	 * equal to one already held is not added twice.
	 */
	private Set<Handle> handles;
	/**
	 * Keys are field names; each value is the set of source names that addSource recorded for that
	 * field.
	 */
	private Map<String,Set<String>> sources;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUID() {
		return uID;
	}

	public void setUID(String uID) {
		this.uID = uID;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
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

	public String getNativeGivenName() {
		return nativeGivenName;
	}

	public void setNativeGivenName(String nativeGivenName) {
		this.nativeGivenName = nativeGivenName;
	}

	public String getNativeSurName() {
		return nativeSurName;
	}

	public void setNativeSurName(String nativeSurName) {
		this.nativeSurName = nativeSurName;
	}

	public String getNativeManagerName() {
		return nativeManagerName;
	}

	public void setNativeManagerName(String nativeManagerName) {
		this.nativeManagerName = nativeManagerName;
	}

	public String getBusinessPhone() {
		return businessPhone;
	}

	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getWorkRoomNo() {
		return workRoomNo;
	}

	public void setWorkRoomNo(String workRoomNo) {
		this.workRoomNo = workRoomNo;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getContactURL() {
		return contactURL;
	}

	public void setContactURL(String contactURL) {
		this.contactURL = contactURL;
	}

	public String getImGateway() {
		return imGateway;
	}

	public void setImGateway(String imGateway) {
		this.imGateway = imGateway;
	}

	public String getMsRTCSIP_UserEnabled() {
		return msRTCSIP_UserEnabled;
	}

	public void setMsRTCSIP_UserEnabled(String msRTCSIP_UserEnabled) {
		this.msRTCSIP_UserEnabled = msRTCSIP_UserEnabled;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public String getMappingValues() {
		return mappingValues;
	}

	public void setMappingValues(String mappingValues) {
		this.mappingValues = mappingValues;
	}

	public Set<Handle> getHandles() {
		return handles;
	}

	/**
	 * Replaces the set wholesale. It must not be null, because addHandle, getHandle and
	 * containsHandleValue use it without a null check.
	 */
	public void setHandles(Set<Handle> handles) {
		this.handles = handles;
	}

	public Map<String,Set<String>> getSources() {
		return sources;
	}

	/**
	 * Must not be null, since addSource calls computeIfAbsent on it directly.
	 */
	public void setSources(Map<String,Set<String>> sources) {
		this.sources = sources;
	}

	public DirectoryContact() {
		handles = new LinkedHashSet<Handle>();
		// A HashMap, so the order of fields in sources is not defined.
		sources = new HashMap<String, Set<String>>();
	}

	public void addHandle(Handle handle) {
		// A null handle is ignored rather than stored.
		if (handle != null) {
			handles.add(handle);
		}
	}

	public void removeHandle(Handle handle) {
		// Null is ignored; removing a handle that is not held leaves the set unchanged.
		if (handle != null) {
			handles.remove(handle);
		}
	}

	/** The first handle with this name, or null. */
	public Handle getHandle(String name) {
		// Walks the handles in insertion order, so with two handles named "sip" the one added
		// first wins. The name test is case-sensitive, and a null name never matches, giving null.
		for (Handle handle : handles) {
			if (name != null && name.equals(handle.getName())) {
				return handle;
			}
		}
		return null;
	}

	/** Records that the field's value came from the given source. */
	public void addSource(String field, String source) {
		// The first call for a field creates its HashSet and later calls add to it, so repeated
		// sources collapse: addSource("givenName","d1") twice leaves {givenName=[d1]}.
		sources.computeIfAbsent(field, k -> new HashSet<String>()).add(source);
	}

	public boolean containsHandleValue(String value) {
		for (Handle handle : handles) {
			if (value != null && value.equalsIgnoreCase(handle.getValue())) {
				return true;
			}
		}
		return false;
	}

	public boolean isOneOfThePhoneNumbers(String number) {
		// Plain equals on the raw strings with no normalisation: "+1 555 0100" does not match
		// "15550100". A null number gives false even when all three phone fields are null.
		return number != null && (number.equals(businessPhone) || number.equals(mobilePhone) || number.equals(homePhone));
	}

	@Override
	public String toString() {
		// Prints only uID, names, email address and handles.
		return "DirectoryContact [uID=" + uID + ", givenName=" + givenName + ", surName=" + surName + ", emailAddress="
				+ emailAddress + ", handles=" + handles + "]";
	}
}
