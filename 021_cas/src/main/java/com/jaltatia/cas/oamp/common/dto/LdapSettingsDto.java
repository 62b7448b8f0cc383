/*
 * Holds one LDAP directory's connection, bind, search and role-mapping settings, together with
 * checkbox-state flags, as a serializable bean. Most members are plain accessors over fields that
 * start as empty strings or false. latinScriptLanguages, additionalBaseContexts, dirId and
 * selectedDirProvenance start as null. The connection target is kept as three parts: an address, a
 * port and a secure flag. setUrl splits a full URL into those three parts, and getProtocol and
 * toString rebuild the scheme from the flag.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class LdapSettingsDto implements Serializable {
	/**
	 * With the id fixed, Java serialization matches the class by this value rather than by a
	 * computed hash, so adding or removing fields alone does not make older streams unreadable;
	 * fields missing from a stream take their Java defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * getProtocol chooses between these two prefixes, and setUrl also looks for
	 * SECURE_LDAP_PROTOCOL in the URL to set the secure flag.
	 */
	private static final String LDAP_PROTOCOL = "ldap://";
	private static final String SECURE_LDAP_PROTOCOL = "ldaps://";
	/**
	 * This flag is the only thing that selects the scheme; it is set directly by enableSecureLdap
	 * or derived by setUrl from the URL text.
	 */
	private boolean useSecureLdap = false;
	private String fqdn = "";
	/**
	 * Holds the host without scheme or port; an IPv6 address keeps its brackets, e.g. "[::1]", so
	 * toString can append ":" and the port unambiguously.
	 */
	private String ldapAddress = "";
	/**
	 * Kept as text and never parsed; setUrl leaves it empty when the URL has no port part.
	 */
	private String port = "";
	private String bindDN = "";
	/**
	 * Unlike bindDN, this value is not written by toString.
	 */
	private String bindCredential = "";
	private String baseCtxDn = "";
	/**
	 * setSearchScope checks no range, so any int is kept and printed as is.
	 */
	private int searchScope = 2; //Default SUBTREE_SCOPE
	private String roleFilter = "";
	private String rolesCtxDN = "";
	private String roleAttributeID = "";
	private String roleNameAttributeID = "";
	private boolean roleAttributeIsDn = false;
	private String uidAttributeID = "";
	private boolean needRoleRecursion = false;
	private boolean allowEmptyPasswords = false;
	private String adminRole = "";
	private String usersRole = "";
	private String auditorRole = "";
	/**
	 * The only string setting here that starts with a non-empty value.
	 */
	private String language = "en";
	/**
	 * Stays null until set, so toString prints "null"; the getter returns the stored list itself,
	 * so changes a caller makes to that list show up here.
	 */
	private List<String> latinScriptLanguages = null;
	private String activeUsersFilter = "";
	private String lastUpdatedTimeAttr = "";
	private String selectedDirName = "";
	private String selectedDirProvenance;
	/**
	 * Read and written through isAuthDirectory and setAuthDirectory, and not written by toString.
	 */
	private boolean isAuth = false;
	private String dirId;
	
	private boolean iwaSupport;
	/**
	 * Starts as a new instance, so getIwaConfig returns non-null unless setIwaConfig is given
	 * null; toString appends it through that object's own toString.
	 */
	private IWAConfigDto iwaConfig = new IWAConfigDto();
	
	private String serviceAdminRole = "";
	private String serviceMaintenanceRole = "";
	private String securityAdminRole = "";
	
	/**
	 * Null until set; it is stored independently of useAdditionalBaseContextConfig, and setting
	 * one does not change the other.
	 */
	private List <AdditionalBaseContextsDto> additionalBaseContexts;
	private String groupContextDn = "";
	
	private boolean useAdditionalBaseContextConfig;
	private String usersSearchAdditionalFilter = "";
	private String domain = "";

	private boolean disableAuthCheckbox = false;
	private boolean disableIWACheckbox = false;
	private boolean isIWA = false;

	private boolean isContactSearch = false;
	private boolean disableContactSearchCheckbox = false;

	private boolean isDNSEnabled = false;
	private boolean disableDNSEnabledCheckbox = false;
	
	public List<String> getLatinScriptLanguages() {
		return latinScriptLanguages;
	}

	public void setLatinScriptLanguages(List<String> latinScriptLanguages) {
		this.latinScriptLanguages = latinScriptLanguages;
	}

	public boolean isRoleAttributeDn() {
		return roleAttributeIsDn;
	}

	public void setRoleAttributeIsDn(boolean b) {
		roleAttributeIsDn = b;
	}

	public String getAdminRole() {
		return adminRole;
	}

	public void setAdminRole(String adminRole) {
		this.adminRole = adminRole;
	}

	public String getBindCredential() {
		return bindCredential;
	}

	public void setBindCredential(String credential) {
		bindCredential = credential;
	}

	public String getRolesCtxDN() {
		return rolesCtxDN;
	}

	public void setRolesCtxDN(String rolesCtxDN) {
		this.rolesCtxDN = rolesCtxDN;
	}

	public String getRoleAttributeID() {
		return roleAttributeID;
	}

	public void setRoleAttributeID(String id) {
		roleAttributeID = id;
	}

	public String getRoleNameAttributeID() {
		return roleNameAttributeID;
	}

	public void setRoleNameAttributeID(String id) {
		roleNameAttributeID = id;
	}

	public String getUidAttributeID() {
		return uidAttributeID;
	}

	public void setUidAttributeID(String id) {
		uidAttributeID = id;
	}

	public String getRoleFilter() {
		return roleFilter;
	}

	public void setRoleFilter(String filter) {
		roleFilter = filter;
	}

	public boolean getRoleRecursion() {
		return needRoleRecursion;
	}

	public void setRoleRecursion(boolean enableRecursion) {
		needRoleRecursion = enableRecursion;
	}

	public boolean isAllowEmptyPasswords() {
		return allowEmptyPasswords;
	}

	public void setAllowEmptyPasswords(boolean allowEmptyPasswords) {
		this.allowEmptyPasswords = allowEmptyPasswords;
	}

	public int getSearchScope() {
		return searchScope;
	}

	public void setSearchScope(int searchScope) {
		this.searchScope = searchScope;
	}

	public String getUsersRole() {
		return usersRole;
	}

	public void setUsersRole(String usersRole) {
		this.usersRole = usersRole;
	}

	public void setBaseCtxDN(String dn) {
		baseCtxDn = dn;
	}

	public String getBaseCtxDN() {
		return baseCtxDn;
	}

	public void setAddress(String address) {
		ldapAddress = address;
	}

	public String getAddress() {
		return ldapAddress;
	}

	public void setPort(String portVal) {
		port = portVal;
	}

	public String getPort() {
		return port;
	}

	public String getBindDN() {
		return bindDN;
	}

	public void setBindDN(String username) {
		bindDN = username;
	}

	/**
	 * Sets the flag directly, but a later setUrl call overwrites it from the URL's scheme, so a
	 * manual override has to come after setUrl.
	 */
	public void enableSecureLdap(boolean secure) {
		useSecureLdap = secure;
	}

	public boolean isSecureLdapEnabled() {
		return useSecureLdap;
	}

	public void setLanguage(String languageCode) {
		language = languageCode;
	}

	public String getLanguage() {
		return language;
	}

	public String getProtocol() {
		return useSecureLdap ? SECURE_LDAP_PROTOCOL : LDAP_PROTOCOL;
	}

	public void setUrl(String url) {
	    String tempUrl = url.substring(url.indexOf("//") + "//".length());
	    // A host with a port has one colon and gives two parts, e.g. "host:389" gives "host" and
	    // "389". An IPv6 address has several colons, and a host with no port gives one part; both
	    // cases go to the else branch.
	    String[] urlParts = tempUrl.split(":");
	    if(urlParts.length == 2) {
	    	setAddress(urlParts[0]);
	    	setPort(urlParts[1]);
	    } else {
	    	// bracketed IPv6 address, e.g. [::1]:389
	    	String[] ipv6Parts = tempUrl.split("]:");
	    	// Splitting on "]:" separates a bracketed address from its port, e.g. "[::1]:636"
	    	// gives "[::1" and "636". A bare "host" gives only "host".
	    	if (ipv6Parts.length < 2) {
	    		// no port part: the whole remainder is the address
	    		setAddress(tempUrl);
	    		// The port is cleared explicitly, so a value from an earlier call does not remain.
	    		setPort("");
	    	} else {
	    		// split removed the "]", so it is appended back, giving address "[::1]" and port
	    		// "636".
	    		StringBuilder ipv6address = new StringBuilder(ipv6Parts[0]);
	    		ipv6address.append("]");
	    		setAddress(ipv6address.toString());
	    		setPort(ipv6Parts[1]);
	    	}
	    }
	    enableSecureLdap(url.contains(SECURE_LDAP_PROTOCOL));
	}

	/**
	 * Despite the plural name, this reads the single auditorRole field, which toString labels
	 * AuditorsRole.
	 */
	public String getAuditorRoles() {
		return auditorRole;
	}

	public void setAuditorRoles(String auditorRoles) {
		auditorRole = auditorRoles;
	}

	public String getActiveUsersFilter() {
		return activeUsersFilter;
	}

	public void setActiveUsersFilter(String activeUsersFilter) {
		this.activeUsersFilter = activeUsersFilter;
	}

	public String getLastUpdatedTimeAttr() {
		return lastUpdatedTimeAttr;
	}

	public void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr) {
		this.lastUpdatedTimeAttr = lastUpdatedTimeAttr;
	}
	
	public String getSelectedDirName() {
		return selectedDirName;
	}

	public void setSelectedDirName(String selectedDirName) {
		this.selectedDirName = selectedDirName;
	}

	public String getSelectedDirProvenance() {
		return selectedDirProvenance;
	}

	public void setSelectedDirProvenance(String selectedDirProvenance) {
		this.selectedDirProvenance = selectedDirProvenance;
	}

	public boolean isAuthDirectory() {
		return isAuth;
	}

	public void setAuthDirectory(boolean isAuth) {
		this.isAuth = isAuth;
	}
	
	public boolean isContactSearchDirectory() {
		return isContactSearch;
	}

	public void setContactSearchDirectory(boolean isContactSearch) {
		this.isContactSearch = isContactSearch;
	}

	public boolean isDNSEnabled() { return isDNSEnabled; }

	public void setDNSEnabled(boolean isDNSEnabled) { this.isDNSEnabled = isDNSEnabled; }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[DirId=");
		sb.append(dirId);
		sb.append("] ");
		sb.append("[Address=");
		// The scheme comes from the secure flag, not from any stored URL, so it reflects the most
		// recent enableSecureLdap or setUrl call.
		sb.append(getProtocol());
		sb.append(ldapAddress);
		sb.append(":");
		sb.append(port);
		sb.append("] ");
		sb.append("[BindDN=");
		sb.append(bindDN);
		sb.append("] ");
		sb.append("[BaseCtxDN=");
		sb.append(baseCtxDn);
		sb.append("] ");
		sb.append("[roleFilter=");
		sb.append(roleFilter);
		sb.append("] ");
		sb.append("[RolesCtxDN=");
		sb.append(rolesCtxDN);
		sb.append("] ");
		sb.append("[RoleAttributeID=");
		sb.append(roleAttributeID);
		sb.append("] ");
		sb.append("[RoleAttributeIsDn=");
		sb.append(roleAttributeIsDn);
		sb.append("] ");
		sb.append("[RoleNameAttributeID=");
		sb.append(roleNameAttributeID);
		sb.append("] ");
		sb.append("[UidAttributeID=");
		sb.append(uidAttributeID);
		sb.append("] ");
		sb.append("[roleRecursion=");
		sb.append(needRoleRecursion);
		sb.append("] ");
		sb.append("[allowEmptyPasswords=");
		sb.append(allowEmptyPasswords);
		sb.append("] ");
		sb.append("[searchScope=");
		sb.append(searchScope);
		sb.append("] ");
		sb.append("[AdminRole=");
		sb.append(adminRole);
		sb.append("] ");
		sb.append("[UsersRole=");
		sb.append(usersRole);
		sb.append("] ");
		sb.append("[AuditorsRole=");
		sb.append(auditorRole);
		sb.append("] ");
		sb.append("[language=");
		sb.append(language);
		sb.append("] ");
		sb.append("[latinScriptLanguages=");
		// Appended through List.toString, e.g. "[en, fr]", or as "null" while unset.
		sb.append(latinScriptLanguages);
		sb.append("] ");
		sb.append("[iwaConfig=");
		sb.append(iwaConfig);
		sb.append("] ");
		sb.append("[iwaSupport=");
		sb.append(iwaSupport);
		sb.append("] ");	
		sb.append("[ServiceAdminRole=");
		sb.append(serviceAdminRole);
		sb.append("] ");	
		sb.append("[ServiceMaintenanceRole=");
		sb.append(serviceMaintenanceRole);
		sb.append("] ");
		sb.append("[SecurityAdminRole=");
		sb.append(securityAdminRole);
		sb.append("] ");
		sb.append("[useAdditionalBaseContextConfig=");
		sb.append(useAdditionalBaseContextConfig);
		sb.append("] ");
		sb.append("[AdditionalBaseContextConfig=");
		// Printed even when useAdditionalBaseContextConfig is false, so the list shows up whether
		// or not the flag is on.
		sb.append(additionalBaseContexts);
		sb.append("] ");
		sb.append("[Domain=");
		sb.append(domain);
		sb.append("] ");
		sb.append("[Disable Auth checkbox=");
        sb.append(disableAuthCheckbox);
        sb.append("] ");
        sb.append("[Disable IWA checkbox=");
        sb.append(disableIWACheckbox);
        sb.append("] ");
        sb.append("[isIWA=");
        sb.append(isIWA);
        sb.append("] ");
		sb.append("[Disable Contact Search checkbox=");
		sb.append(disableContactSearchCheckbox);
		sb.append("] ");
		sb.append("[isDNSEnabled=");
		sb.append(isDNSEnabled);
		sb.append("] ");
		sb.append("[Disable DNS Enable checkbox=");
		sb.append(disableDNSEnabledCheckbox);
		sb.append("]");

		return sb.toString();
	}

	public String getFqdn() {
		return fqdn;
	}

	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	/**
	 * iwaSupport and isIWA are separate fields with separate accessors, and setting one leaves the
	 * other unchanged.
	 */
	public boolean isIWASupport() {
		return iwaSupport;
	}

	public void setIWASupport(boolean iwaSupport) {
		this.iwaSupport = iwaSupport;
	}
	
	public IWAConfigDto getIwaConfig() {
		return iwaConfig;
	}
	
	/**
	 * The reference is stored as given; a null here makes getIwaConfig return null and makes
	 * toString print "null".
	 */
	public void setIwaConfig(IWAConfigDto iwaConfig) {
		this.iwaConfig = iwaConfig;
	}

	public String getServiceAdminRole() {
		return serviceAdminRole;
	}

	public void setServiceAdminRole(String serviceAdminRole) {
		this.serviceAdminRole = serviceAdminRole;
	}

	public String getServiceMaintenanceRole() {
		return serviceMaintenanceRole;
	}

	public void setServiceMaintenanceRole(String serviceMaintenanceRole) {
		this.serviceMaintenanceRole = serviceMaintenanceRole;
	}

	public String getSecurityAdminRole() {
		return securityAdminRole;
	}

	public void setSecurityAdminRole(String securityAdminRole) {
		this.securityAdminRole = securityAdminRole;
	}

	public List<AdditionalBaseContextsDto> getAdditionalBaseContexts() {
		return additionalBaseContexts;
	}

	public void setAdditionalBaseContexts(List<AdditionalBaseContextsDto> additionalBaseContexts) {
		this.additionalBaseContexts = additionalBaseContexts;
	}

	public String getGroupContextDn() {
		return groupContextDn;
	}

	public void setGroupContextDn(String groupContextDn) {
		this.groupContextDn = groupContextDn;
	}

	public boolean isUseAdditionalBaseContextConfig() {
		return useAdditionalBaseContextConfig;
	}

	public void setUseAdditionalBaseContextConfig(boolean useAdditionalBaseContextConfig) {
		this.useAdditionalBaseContextConfig = useAdditionalBaseContextConfig;
	}

	public String getUsersSearchAdditionalFilter() {
		return usersSearchAdditionalFilter;
	}

	public void setUsersSearchAdditionalFilter(String usersSearchAdditionalFilter) {
		this.usersSearchAdditionalFilter = usersSearchAdditionalFilter;
	}
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isDisableAuthCheckbox() {
		return disableAuthCheckbox;
	}

	public void setDisableAuthCheckbox(boolean value) {
		disableAuthCheckbox = value;
	}
	
	public boolean isDisableIWACheckbox() {
        return disableIWACheckbox;
    }

    public void setDisableIWACheckbox(boolean value) {
        disableIWACheckbox = value;
    }
	
	public boolean isIWA(){
	    return isIWA;
	}
	
	public void setIWA(boolean value) {
	    isIWA = value;
	}

	public boolean isDisableContactSearchCheckbox() {
		return disableContactSearchCheckbox;
	}

	public void setDisableContactSearchCheckbox(boolean value) {
		disableContactSearchCheckbox = value;
	}

	public boolean isDisableDNSEnabledCheckbox() {
		return disableDNSEnabledCheckbox;
	}

	public void setDisableDNSEnabledCheckbox(boolean value) {
		disableDNSEnabledCheckbox = value;
	}
}
