/*
 * Holds one LDAP server's connection and search settings as plain fields. Jackson serializes them
 * straight from those fields, because the annotations hide every getter and setter, and it ignores
 * unknown JSON properties on reading. The copy constructor derives an additional base context that
 * points back to its source through parentServerId. getDirectoryConfig converts the fields into a
 * DirectorySimpleConfig for searching, deriving the port from the URL and adding role settings
 * when additional auth parameters carry them. compareTo sorts servers by provenance, and
 * getActiveUsersFilter combines the active-users filter with the additional filter on each read.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;
import java.net.URI;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One configured LDAP server (auth and/or contact-search directory, or an additional base
 * context of one). Stored as JSON by its fields.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerConfigParams implements Serializable, Comparable<ServerConfigParams> {
    private static final long serialVersionUID = 1L;

    /**
     * Identity of this configuration; compareTo falls back on it, and getDirectoryConfig uses it
     * as the directory id.
     */
    private String serverId;
    /**
     * Set only by the copy constructor or the setter; null for a server that was not derived from
     * another.
     */
    private String parentServerId;
    private String fqdn;
    private String ldapUrl;
    private boolean authDirectory;
    private boolean contactSearchDirectory;
    private String baseCtxDN;
    private String bindDN;
    /**
     * Written to JSON like every other field but left out of toString.
     */
    private String bindCredential;
    private String serverType;
    private boolean secure;
    /**
     * Search precedence; compareTo puts lower values first.
     */
    private int provenance;
    private String uidAttrID;
    private String activeUsersFilter;
    private String additionalFilter;
    private String lastUpdatedTimeAttr;
    private String domain;
    private boolean iwaSupport;
    private boolean dnsEnabled;
    private String ldapCertificate;
    private AdditionalAuthParams additionalAuthParams;

    /** A new server configuration with a fresh server id. */
    public ServerConfigParams() {
        // A random UUID string gives each new configuration its own id without coordinating with
        // other instances.
        this(UUID.randomUUID().toString());
    }

    public ServerConfigParams(String serverId) {
        this.serverId = serverId;
    }

    /**
     * A copy of the given configuration under another server id; the copy's parent is the
     * source's server id (used for additional base contexts of a directory).
     */
    public ServerConfigParams(String serverId, ServerConfigParams source) {
        this(serverId);
        // The copy records its origin: parentServerId becomes the source's own id, not the
        // source's parent.
        this.parentServerId = source.serverId;
        this.fqdn = source.fqdn;
        this.ldapUrl = source.ldapUrl;
        this.authDirectory = source.authDirectory;
        this.contactSearchDirectory = source.contactSearchDirectory;
        this.baseCtxDN = source.baseCtxDN;
        this.bindDN = source.bindDN;
        this.bindCredential = source.bindCredential;
        this.serverType = source.serverType;
        this.secure = source.secure;
        this.provenance = source.provenance;
        this.uidAttrID = source.uidAttrID;
        this.activeUsersFilter = source.activeUsersFilter;
        this.additionalFilter = source.additionalFilter;
        this.lastUpdatedTimeAttr = source.lastUpdatedTimeAttr;
        this.domain = source.domain;
        this.iwaSupport = source.iwaSupport;
        this.dnsEnabled = source.dnsEnabled;
        this.ldapCertificate = source.ldapCertificate;
        // Both objects now reference the same AdditionalAuthParams instance rather than separate
        // ones.
        this.additionalAuthParams = source.additionalAuthParams;
    }

    /** Orders by provenance (search precedence, lowest first), then by server id. */
    @Override
    public int compareTo(ServerConfigParams other) {
        int byProvenance = Integer.compare(provenance, other.provenance);
        if (byProvenance != 0) {
            return byProvenance;
        }
        // String.valueOf turns a null id into the text "null" instead of throwing. Provenance 1
        // comes before 2 whatever the ids, and at equal provenance id "a" comes before "b".
        return String.valueOf(serverId).compareTo(String.valueOf(other.serverId));
    }

    /** The search settings of this server as a DirectoryConfig whose directory id is the server id. */
    public DirectoryConfig getDirectoryConfig() {
        // A new config is built on every call, so edits to it never reach this server's fields.
        DirectoryConfig config = new DirectorySimpleConfig();
        config.setDirectoryId(serverId);
        config.setUrl(ldapUrl);
        config.setLdapAddress(fqdn);
        // The port is not a stored field; it is worked out from the URL and secure flag on each
        // call.
        config.setLdapPort(getServerPort());
        config.setDNSEnabled(dnsEnabled);
        config.setBindDN(bindDN);
        config.setBindCredential(bindCredential);
        config.setBaseCtxDN(baseCtxDN);
        config.setUidAttributeID(uidAttrID);
        config.setActiveUsersFilter(activeUsersFilter);
        config.setAdditionalFilter(additionalFilter);
        config.setLastUpdatedTimeAttr(lastUpdatedTimeAttr);
        // Role settings are copied only when both the auth parameters and their misc part are
        // present; otherwise they are left unset here.
        if (additionalAuthParams != null && additionalAuthParams.getDirAuthMiscParams() != null) {
            DirectoryAuthorizationMiscParams p = additionalAuthParams.getDirAuthMiscParams();
            config.setRoleFilter(p.getRoleFilter());
            config.setRolesCtxDN(p.getRolesCtxDN());
            config.setRoleAttributeID(p.getRoleAttributeID());
            config.setRoleAttributeIsDN(p.isRoleAttributeIsDN());
            config.setRoleNameAttributeID(p.getRoleNameAttributeID());
            config.setRoleRecursion(p.isRoleRecursion());
            config.setSearchScope(p.getSearchScope());
        }
        return config;
    }

    /** The port of the LDAP URL; 636 or 389 when the URL names none. */
    public String getServerPort() {
        if (ldapUrl != null) {
            try {
                // trim lets a URL with surrounding spaces still parse. URI.create throws
                // IllegalArgumentException on text it cannot parse, which the catch below absorbs.
                URI uri = URI.create(ldapUrl.trim());
                if (uri.getPort() > 0) {
                    return String.valueOf(uri.getPort());
                }
                if ("ldaps".equalsIgnoreCase(uri.getScheme())) {
                    return "636";
                }
            } catch (IllegalArgumentException e) {
                // not a URL: fall back on the secure flag
            }
        }
        // Reached for a null URL, for text that does not parse, or for a portless URL whose scheme
        // is not ldaps.
        return secure ? "636" : "389";
    }

    /** The two filters ANDed; either alone when the other is empty; null when both are. */
    static String andFilters(String first, String second) {
        // A null, empty or whitespace-only filter counts as absent.
        boolean noFirst = first == null || first.trim().isEmpty();
        boolean noSecond = second == null || second.trim().isEmpty();
        if (noFirst && noSecond) {
            return null;
        }
        if (noSecond) {
            return first.trim();
        }
        if (noFirst) {
            return second.trim();
        }
        // Each side is trimmed and wrapped in parentheses if it lacks them, so "objectClass=user"
        // and "(mail=*)" give "(&(objectClass=user)(mail=*))".
        return "(&" + wrap(first.trim()) + wrap(second.trim()) + ")";
    }

    private static String wrap(String filter) {
        // Only the first character is checked; a filter already starting with "(" is taken as
        // complete.
        return filter.startsWith("(") ? filter : "(" + filter + ")";
    }

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getParentServerId() { return parentServerId; }
    public void setParentServerId(String parentServerId) { this.parentServerId = parentServerId; }
    public String getFqdn() { return fqdn; }
    public void setFqdn(String fqdn) { this.fqdn = fqdn; }
    public String getLdapUrl() { return ldapUrl; }
    public void setLdapUrl(String ldapUrl) { this.ldapUrl = ldapUrl; }
    public boolean isAuthDirectory() { return authDirectory; }
    public void setAuthDirectory(boolean authDirectory) { this.authDirectory = authDirectory; }
    public boolean isContactSearchDirectory() { return contactSearchDirectory; }
    public void setContactSearchDirectory(boolean b) { this.contactSearchDirectory = b; }
    public String getBaseCtxDN() { return baseCtxDN; }
    public void setBaseCtxDN(String baseCtxDN) { this.baseCtxDN = baseCtxDN; }
    public String getBindDN() { return bindDN; }
    public void setBindDN(String bindDN) { this.bindDN = bindDN; }
    public String getBindCredential() { return bindCredential; }
    public void setBindCredential(String bindCredential) { this.bindCredential = bindCredential; }
    public String getServerType() { return serverType; }
    public void setServerType(String serverType) { this.serverType = serverType; }
    public boolean isSecure() { return secure; }
    public void setSecure(boolean secure) { this.secure = secure; }
    public int getProvenance() { return provenance; }
    public void setProvenance(int provenance) { this.provenance = provenance; }
    public String getUidAttrID() { return uidAttrID; }
    public void setUidAttrID(String uidAttrID) { this.uidAttrID = uidAttrID; }
    /** The active-users filter ANDed with the additional filter, as a user search uses it. */
    public String getActiveUsersFilter() { return andFilters(activeUsersFilter, additionalFilter); }
    /** The active-users filter alone, as configured. */
    public String getOnlyActiveUsersFilter() { return activeUsersFilter; }
    /**
     * Stores the filter alone. Reading it back through getActiveUsersFilter returns it ANDed with
     * any additional filter, so getOnlyActiveUsersFilter is the getter that returns exactly what
     * was set.
     */
    public void setActiveUsersFilter(String activeUsersFilter) { this.activeUsersFilter = activeUsersFilter; }
    public String getAdditionalFilter() { return additionalFilter; }
    public void setAdditionalFilter(String additionalFilter) { this.additionalFilter = additionalFilter; }
    public String getLastUpdatedTimeAttr() { return lastUpdatedTimeAttr; }
    public void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr) { this.lastUpdatedTimeAttr = lastUpdatedTimeAttr; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public boolean isIWASupport() { return iwaSupport; }
    public void setIWASupport(boolean iwaSupport) { this.iwaSupport = iwaSupport; }
    public boolean isDNSEnabled() { return dnsEnabled; }
    public void setDNSEnabled(boolean dnsEnabled) { this.dnsEnabled = dnsEnabled; }
    public String getLdapCertificate() { return ldapCertificate; }
    public void setLdapCertificate(String ldapCertificate) { this.ldapCertificate = ldapCertificate; }
    public AdditionalAuthParams getAdditionalAuthParams() { return additionalAuthParams; }
    public void setAdditionalAuthParams(AdditionalAuthParams p) { this.additionalAuthParams = p; }

    @Override
    public String toString() {
        // The bind credential, domain-independent flags such as IWA and DNS, the certificate and
        // the additional auth parameters are not part of this text.
        return "ServerConfigParams [serverId=" + serverId + ", parentServerId=" + parentServerId + ", fqdn=" + fqdn
                + ", ldapUrl=" + ldapUrl + ", authDirectory=" + authDirectory + ", contactSearchDirectory="
                + contactSearchDirectory + ", baseCtxDN=" + baseCtxDN + ", bindDN=" + bindDN + ", serverType="
                + serverType + ", secure=" + secure + ", provenance=" + provenance + ", uidAttrID=" + uidAttrID
                + ", activeUsersFilter=" + activeUsersFilter + ", additionalFilter=" + additionalFilter
                + ", lastUpdatedTimeAttr=" + lastUpdatedTimeAttr + ", domain=" + domain + "]";
    }
}
