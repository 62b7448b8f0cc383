/*
 * Declares the getter and setter pairs for everything DirectoryService needs to connect to and
 * search one directory, plus the role settings. A service can therefore be built from any
 * implementation, such as DirectorySimpleConfig.
 */
package com.jaltatia.cas.directory;

/**
 * The connection and search settings one DirectoryService works with.
 */
public interface DirectoryConfig {

    String getDirectoryId();
    void setDirectoryId(String directoryId);

    /** ldap://host:port or ldaps://host:port */
    String getUrl();
    /**
     * DirectoryService passes this value unchanged as the JNDI provider URL of every connection it
     * opens.
     */
    void setUrl(String url);

    String getLdapAddress();
    void setLdapAddress(String ldapAddress);
    String getLdapPort();
    void setLdapPort(String ldapPort);
    boolean isDNSEnabled();
    void setDNSEnabled(boolean dnsEnabled);

    /**
     * A null or whitespace-only bind DN makes DirectoryService bind anonymously. Otherwise it does
     * a simple bind with getBindCredential, sending an empty string when that is null.
     */
    String getBindDN();
    void setBindDN(String bindDN);
    String getBindCredential();
    void setBindCredential(String bindCredential);

    /**
     * The base of DirectoryService's subtree searches; a null value makes them start at the
     * context named by the provider URL.
     */
    String getBaseCtxDN();
    void setBaseCtxDN(String baseCtxDN);
    /**
     * DirectoryService.searchByUid builds its filter as (name={0}) from this value, so it must be
     * a bare attribute name.
     */
    String getUidAttributeID();
    void setUidAttributeID(String uidAttributeID);

    /** The active-users filter ANDed with the additional filter; what a user search adds. */
    String getActiveUsersFilter();
    /** The active-users filter alone, as configured. */
    String getOnlyActiveUsersFilter();
    void setActiveUsersFilter(String activeUsersFilter);
    String getAdditionalFilter();
    void setAdditionalFilter(String additionalFilter);
    String getLastUpdatedTimeAttr();
    void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr);

    String getRolesCtxDN();
    void setRolesCtxDN(String rolesCtxDN);
    String getRoleAttributeID();
    void setRoleAttributeID(String roleAttributeID);
    String getRoleNameAttributeID();
    void setRoleNameAttributeID(String roleNameAttributeID);
    boolean isRoleAttributeIsDN();
    void setRoleAttributeIsDN(boolean roleAttributeIsDN);
    String getRoleFilter();
    void setRoleFilter(String roleFilter);
    boolean isRoleRecursion();
    void setRoleRecursion(boolean roleRecursion);
    boolean isAllowEmptyPasswords();
    void setAllowEmptyPasswords(boolean allowEmptyPasswords);
    int getSearchScope();
    void setSearchScope(int searchScope);
    String getAdminRoleString();
    void setAdminRoleString(String s);
    String getUsersRoleString();
    void setUsersRoleString(String s);
    String getAuditorRoleString();
    void setAuditorRoleString(String s);
    String getLanguageCode();
    void setLanguageCode(String s);
    String getServiceAdminRoleString();
    void setServiceAdminRoleString(String s);
    String getServiceMaintenanceRoleString();
    void setServiceMaintenanceRoleString(String s);
    String getSecurityAdminRoleString();
    void setSecurityAdminRoleString(String s);
}
