/*
 * Holds the settings used to find a user's roles as a mutable, Serializable bean. Every field is
 * read and written through a plain getter and setter, and neither these nor the constructors check
 * or copy anything, so null and empty strings are stored as given. Its fifteen properties have the
 * same names and types as the role part of DirectoryConfig, so values can be carried across
 * property by property. Nothing here shares state or needs a call order, and nothing guards one
 * instance for use by several threads.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;

/**
 * Role and authorization settings of an auth directory (how the roles of a user are found).
 */
public class DirectoryAuthorizationMiscParams implements Serializable {
    /**
     * Fixed at 1, so Java serialization still accepts streams of this class after fields are added
     * or removed: a removed field is dropped, and a new one gets 0, false or null because field
     * initializers do not run on deserialization.
     */
    private static final long serialVersionUID = 1L;

    private String roleFilter;
    private String rolesCtxDN;
    private String roleAttributeID;
    private boolean roleAttributeIsDN;
    private String roleNameAttributeID;
    private boolean roleRecursion;
    private boolean allowEmptyPasswords;
    /**
     * The six role strings and languageCode are free text, and nothing here checks their format.
     */
    private String adminRoleString;
    private String usersRoleString;
    private String auditorRoleString;
    private String languageCode;
    private String serviceAdminRoleString;
    private String serviceMaintenanceRoleString;
    private String securityAdminRoleString;
    /**
     * Starts at 2 for an instance made by the no-argument constructor. The full constructor
     * overwrites it with whatever int it gets, so a caller passing 0 there loses the default.
     */
    private int searchScope = 2;

    /**
     * Leaves every String null, every boolean false and searchScope at 2; the setters fill in the
     * rest.
     */
    public DirectoryAuthorizationMiscParams() {
    }

    /**
     * Takes all fifteen values by position, and many neighbours share the type String or boolean.
     * Swapping two of them still compiles and stores each value in the other's field.
     */
    public DirectoryAuthorizationMiscParams(String roleFilter, String rolesCtxDN, String roleAttributeID,
            boolean roleAttributeIsDN, String roleNameAttributeID, boolean roleRecursion, boolean allowEmptyPasswords,
            String adminRoleString, String usersRoleString, String auditorRoleString, String languageCode,
            String serviceAdminRoleString, String serviceMaintenanceRoleString, String securityAdminRoleString,
            int searchScope) {
        this.roleFilter = roleFilter;
        this.rolesCtxDN = rolesCtxDN;
        this.roleAttributeID = roleAttributeID;
        this.roleAttributeIsDN = roleAttributeIsDN;
        this.roleNameAttributeID = roleNameAttributeID;
        this.roleRecursion = roleRecursion;
        this.allowEmptyPasswords = allowEmptyPasswords;
        this.adminRoleString = adminRoleString;
        this.usersRoleString = usersRoleString;
        this.auditorRoleString = auditorRoleString;
        this.languageCode = languageCode;
        this.serviceAdminRoleString = serviceAdminRoleString;
        this.serviceMaintenanceRoleString = serviceMaintenanceRoleString;
        this.securityAdminRoleString = securityAdminRoleString;
        this.searchScope = searchScope;
    }

    public String getRoleFilter() { return roleFilter; }
    public void setRoleFilter(String roleFilter) { this.roleFilter = roleFilter; }
    public String getRolesCtxDN() { return rolesCtxDN; }
    public void setRolesCtxDN(String rolesCtxDN) { this.rolesCtxDN = rolesCtxDN; }
    public String getRoleAttributeID() { return roleAttributeID; }
    public void setRoleAttributeID(String roleAttributeID) { this.roleAttributeID = roleAttributeID; }
    public boolean isRoleAttributeIsDN() { return roleAttributeIsDN; }
    public void setRoleAttributeIsDN(boolean roleAttributeIsDN) { this.roleAttributeIsDN = roleAttributeIsDN; }
    public String getRoleNameAttributeID() { return roleNameAttributeID; }
    public void setRoleNameAttributeID(String roleNameAttributeID) { this.roleNameAttributeID = roleNameAttributeID; }
    public boolean isRoleRecursion() { return roleRecursion; }
    public void setRoleRecursion(boolean roleRecursion) { this.roleRecursion = roleRecursion; }
    public boolean isAllowEmptyPasswords() { return allowEmptyPasswords; }
    public void setAllowEmptyPasswords(boolean allowEmptyPasswords) { this.allowEmptyPasswords = allowEmptyPasswords; }
    public String getAdminRoleString() { return adminRoleString; }
    public void setAdminRoleString(String adminRoleString) { this.adminRoleString = adminRoleString; }
    public String getUsersRoleString() { return usersRoleString; }
    public void setUsersRoleString(String usersRoleString) { this.usersRoleString = usersRoleString; }
    public String getAuditorRoleString() { return auditorRoleString; }
    public void setAuditorRoleString(String auditorRoleString) { this.auditorRoleString = auditorRoleString; }
    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }
    public String getServiceAdminRoleString() { return serviceAdminRoleString; }
    public void setServiceAdminRoleString(String s) { this.serviceAdminRoleString = s; }
    public String getServiceMaintenanceRoleString() { return serviceMaintenanceRoleString; }
    public void setServiceMaintenanceRoleString(String s) { this.serviceMaintenanceRoleString = s; }
    public String getSecurityAdminRoleString() { return securityAdminRoleString; }
    public void setSecurityAdminRoleString(String s) { this.securityAdminRoleString = s; }
    public int getSearchScope() { return searchScope; }
    public void setSearchScope(int searchScope) { this.searchScope = searchScope; }

    @Override
    public String toString() {
        // Lists only the role search settings and searchScope. The flags allowEmptyPasswords and
        // roleAttributeIsDN, the role strings and languageCode are left out.
        return "DirectoryAuthorizationMiscParams [roleFilter=" + roleFilter + ", rolesCtxDN=" + rolesCtxDN
                + ", roleAttributeID=" + roleAttributeID + ", roleNameAttributeID=" + roleNameAttributeID
                + ", roleRecursion=" + roleRecursion + ", searchScope=" + searchScope + "]";
    }
}
