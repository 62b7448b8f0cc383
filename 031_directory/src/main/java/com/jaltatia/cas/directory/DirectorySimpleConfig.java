/*
 * Stores a directory's connection, search and role settings in plain fields behind the
 * DirectoryConfig accessors, with no checks on what is set. Jackson reads and writes the fields
 * themselves, not the accessors, so each JSON key is a field name, and an extra key in stored JSON
 * is skipped instead of failing the load. One value is derived: getActiveUsersFilter joins the two
 * filter fields on every call instead of storing a result. DirectoryService keeps a reference to
 * the instance and reads it on each call, so a setter change affects the next search.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Plain bean implementation of DirectoryConfig. Stored as JSON by its fields.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectorySimpleConfig implements DirectoryConfig, Serializable {
    /**
     * Static, so Jackson ignores it; it only keeps Java serialization of this class stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returned by DirectoryService.getServerId and named in its log lines.
     */
    private String directoryId;
    private String url;
    private String ldapAddress;
    /**
     * Kept as a String, so any text is accepted and no port range is checked.
     */
    private String ldapPort;
    /**
     * The JSON key is dnsEnabled, taken from the field, not the DNSEnabled that the accessor names
     * suggest.
     */
    private boolean dnsEnabled;
    private String bindDN;
    /**
     * Serialized like every other field. DirectoryService sends it in a simple bind, or an empty
     * string when it is null.
     */
    private String bindCredential;
    private String baseCtxDN;
    private String uidAttributeID;
    /**
     * Stored apart from additionalFilter. getOnlyActiveUsersFilter returns it alone, while
     * searches get both joined through getActiveUsersFilter.
     */
    private String activeUsersFilter;
    private String additionalFilter;
    private String lastUpdatedTimeAttr;
    private String rolesCtxDN;
    private String roleAttributeID;
    private String roleNameAttributeID;
    private boolean roleAttributeIsDN;
    private String roleFilter;
    private boolean roleRecursion;
    private boolean allowEmptyPasswords;
    /**
     * A JSON document without searchScope leaves 2 here, because Jackson creates the object
     * through the implicit constructor that runs this initializer. Missing booleans stay false and
     * missing strings stay null.
     */
    private int searchScope = 2;
    private String adminRoleString;
    private String usersRoleString;
    private String auditorRoleString;
    private String languageCode;
    private String serviceAdminRoleString;
    private String serviceMaintenanceRoleString;
    private String securityAdminRoleString;

    @Override public String getDirectoryId() { return directoryId; }
    @Override public void setDirectoryId(String directoryId) { this.directoryId = directoryId; }
    @Override public String getUrl() { return url; }
    @Override public void setUrl(String url) { this.url = url; }
    @Override public String getLdapAddress() { return ldapAddress; }
    @Override public void setLdapAddress(String ldapAddress) { this.ldapAddress = ldapAddress; }
    @Override public String getLdapPort() { return ldapPort; }
    @Override public void setLdapPort(String ldapPort) { this.ldapPort = ldapPort; }
    @Override public boolean isDNSEnabled() { return dnsEnabled; }
    @Override public void setDNSEnabled(boolean dnsEnabled) { this.dnsEnabled = dnsEnabled; }
    @Override public String getBindDN() { return bindDN; }
    @Override public void setBindDN(String bindDN) { this.bindDN = bindDN; }
    @Override public String getBindCredential() { return bindCredential; }
    @Override public void setBindCredential(String bindCredential) { this.bindCredential = bindCredential; }
    @Override public String getBaseCtxDN() { return baseCtxDN; }
    @Override public void setBaseCtxDN(String baseCtxDN) { this.baseCtxDN = baseCtxDN; }
    @Override public String getUidAttributeID() { return uidAttributeID; }
    @Override public void setUidAttributeID(String uidAttributeID) { this.uidAttributeID = uidAttributeID; }
    /**
     * Not a field, so it is never written to JSON. DirectoryService.searchByUid uses this joined
     * value when only active users are wanted.
     */
    @Override public String getActiveUsersFilter() { return ServerConfigParams.andFilters(activeUsersFilter, additionalFilter); }
    @Override public String getOnlyActiveUsersFilter() { return activeUsersFilter; }
    @Override public void setActiveUsersFilter(String activeUsersFilter) { this.activeUsersFilter = activeUsersFilter; }
    @Override public String getAdditionalFilter() { return additionalFilter; }
    @Override public void setAdditionalFilter(String additionalFilter) { this.additionalFilter = additionalFilter; }
    @Override public String getLastUpdatedTimeAttr() { return lastUpdatedTimeAttr; }
    @Override public void setLastUpdatedTimeAttr(String a) { this.lastUpdatedTimeAttr = a; }
    @Override public String getRolesCtxDN() { return rolesCtxDN; }
    @Override public void setRolesCtxDN(String rolesCtxDN) { this.rolesCtxDN = rolesCtxDN; }
    @Override public String getRoleAttributeID() { return roleAttributeID; }
    @Override public void setRoleAttributeID(String roleAttributeID) { this.roleAttributeID = roleAttributeID; }
    @Override public String getRoleNameAttributeID() { return roleNameAttributeID; }
    @Override public void setRoleNameAttributeID(String s) { this.roleNameAttributeID = s; }
    @Override public boolean isRoleAttributeIsDN() { return roleAttributeIsDN; }
    @Override public void setRoleAttributeIsDN(boolean b) { this.roleAttributeIsDN = b; }
    @Override public String getRoleFilter() { return roleFilter; }
    @Override public void setRoleFilter(String roleFilter) { this.roleFilter = roleFilter; }
    @Override public boolean isRoleRecursion() { return roleRecursion; }
    @Override public void setRoleRecursion(boolean roleRecursion) { this.roleRecursion = roleRecursion; }
    @Override public boolean isAllowEmptyPasswords() { return allowEmptyPasswords; }
    @Override public void setAllowEmptyPasswords(boolean b) { this.allowEmptyPasswords = b; }
    @Override public int getSearchScope() { return searchScope; }
    @Override public void setSearchScope(int searchScope) { this.searchScope = searchScope; }
    @Override public String getAdminRoleString() { return adminRoleString; }
    @Override public void setAdminRoleString(String s) { this.adminRoleString = s; }
    @Override public String getUsersRoleString() { return usersRoleString; }
    @Override public void setUsersRoleString(String s) { this.usersRoleString = s; }
    @Override public String getAuditorRoleString() { return auditorRoleString; }
    @Override public void setAuditorRoleString(String s) { this.auditorRoleString = s; }
    @Override public String getLanguageCode() { return languageCode; }
    @Override public void setLanguageCode(String s) { this.languageCode = s; }
    @Override public String getServiceAdminRoleString() { return serviceAdminRoleString; }
    @Override public void setServiceAdminRoleString(String s) { this.serviceAdminRoleString = s; }
    @Override public String getServiceMaintenanceRoleString() { return serviceMaintenanceRoleString; }
    @Override public void setServiceMaintenanceRoleString(String s) { this.serviceMaintenanceRoleString = s; }
    @Override public String getSecurityAdminRoleString() { return securityAdminRoleString; }
    @Override public void setSecurityAdminRoleString(String s) { this.securityAdminRoleString = s; }

    @Override
    public String toString() {
        // Leaves out bindCredential and all role settings.
        return "DirectorySimpleConfig [directoryId=" + directoryId + ", url=" + url + ", bindDN=" + bindDN
                + ", baseCtxDN=" + baseCtxDN + ", uidAttributeID=" + uidAttributeID + ", activeUsersFilter="
                + activeUsersFilter + ", additionalFilter=" + additionalFilter + ", lastUpdatedTimeAttr="
                + lastUpdatedTimeAttr + "]";
    }
}
