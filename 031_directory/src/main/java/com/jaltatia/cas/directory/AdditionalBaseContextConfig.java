/*
 * A serializable bean for one extra search base of a directory. DirectoryInfraProvider turns each
 * one into a child ServerConfigParams under its own id, using the base DNs, domain, auth and
 * contact-search flags and provenance from here.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;
import java.util.UUID;

/**
 * An additional base context (search base) of a configured directory. It gets its own server id
 * and points at the directory it belongs to through the parent id.
 */
public class AdditionalBaseContextConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Used as the child entry's server id, and therefore as its key for lookups and services.
     */
    private String serverIdForAdditionalDn;
    private String parentDirId;
    private String baseContextDns;
    private String domain;
    /**
     * Orders this context among the search sources, like the provenance of a directory.
     */
    private int provenance;
    private boolean auth;
    private boolean contactSearch;

    /** A new additional base context, with a fresh server id. */
    public AdditionalBaseContextConfig() {
        // Each instance built this way gets a distinct random UUID string; deserialization does
        // not run this constructor, so a deserialized instance keeps the id it was saved with.
        this(UUID.randomUUID().toString());
    }

    /**
     * The id is kept exactly as given, with no check for null or uniqueness.
     */
    public AdditionalBaseContextConfig(String serverIdForAdditionalDn) {
        this.serverIdForAdditionalDn = serverIdForAdditionalDn;
    }

    public String getServerIdForAdditionalDn() { return serverIdForAdditionalDn; }
    public void setServerIdForAdditionalDn(String id) { this.serverIdForAdditionalDn = id; }
    public String getParentDirId() { return parentDirId; }
    public void setParentDirId(String parentDirId) { this.parentDirId = parentDirId; }
    public String getBaseContextDns() { return baseContextDns; }
    public void setBaseContextDns(String baseContextDns) { this.baseContextDns = baseContextDns; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public int getProvenance() { return provenance; }
    public void setProvenance(int provenance) { this.provenance = provenance; }
    public boolean isAuth() { return auth; }
    public void setAuth(boolean auth) { this.auth = auth; }
    public boolean isContactSearch() { return contactSearch; }
    public void setContactSearch(boolean contactSearch) { this.contactSearch = contactSearch; }

    @Override
    public String toString() {
        return "AdditionalBaseContextConfig [serverIdForAdditionalDn=" + serverIdForAdditionalDn + ", parentDirId="
                + parentDirId + ", baseContextDns=" + baseContextDns + ", domain=" + domain + ", provenance="
                + provenance + ", auth=" + auth + ", contactSearch=" + contactSearch + "]";
    }
}
