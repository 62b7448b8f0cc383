/*
 * Serializable value holder for one additional base context: a parent directory id, a provenance
 * number, a baseContextDn, a server id, two auth-related flags, a domain and a contact-search
 * flag. It has no behaviour beyond getters, setters, a field-by-field copy constructor and
 * toString, so whatever reads or sets these values lives elsewhere.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

public class AdditionalBaseContextsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The four leading fields start non-null (empty strings, and provenance 1 rather than 0),
     * whereas domain below starts null. A default-constructed instance therefore returns an empty
     * baseContextDn but a null domain.
     */
    private String parentDirId = "";
    private int provenance = 1;
    private String baseContextDn = "";
    private String serverId = "";

    /**
     * The three flags start false until their setters run.
     */
    private boolean isAuth;
    private boolean enableAuthCheckBox;
    private String domain;
    private boolean isContactSearch;

    public AdditionalBaseContextsDto() {
    }

    /**
     * Copies all eight fields one by one. The strings are immutable, so the copy and the source
     * can be changed independently afterwards. A null argument throws NullPointerException on the
     * first field read. Any field added later must be copied here, or copies will quietly fall
     * back to its default.
     */
    public AdditionalBaseContextsDto(AdditionalBaseContextsDto o) {
        this.parentDirId = o.parentDirId;
        this.provenance = o.provenance;
        this.baseContextDn = o.baseContextDn;
        this.serverId = o.serverId;
        this.isAuth = o.isAuth;
        this.enableAuthCheckBox = o.enableAuthCheckBox;
        this.domain = o.domain;
        this.isContactSearch = o.isContactSearch;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(final String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public boolean isEnableAuthCheckBox() {
        return enableAuthCheckBox;
    }

    public void setEnableAuthCheckBox(boolean enableAuthCheckBox) {
        this.enableAuthCheckBox = enableAuthCheckBox;
    }

    public int getProvenance() {
        return provenance;
    }

    public void setProvenance(int provenance) {
        this.provenance = provenance;
    }

    public String getBaseContextDn() {
        return baseContextDn;
    }

    public void setBaseContextDn(final String baseContextDn) {
        this.baseContextDn = baseContextDn;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(final boolean isAuth) {
        this.isAuth = isAuth;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isContactSearch() {
        return isContactSearch;
    }

    public void setContactSearch(final boolean isContactSearch) {
        this.isContactSearch = isContactSearch;
    }

    @Override
    public String toString() {
        // All eight fields are printed, and an unset domain shows as the text null.
        return "AdditionalBaseContextsDto [parentDirId=" + parentDirId + ", provenance=" + provenance + ", baseContextDn=" + baseContextDn
                + ", serverId=" + serverId + ", isAuth=" + isAuth + ", enableAuthCheckBox=" + enableAuthCheckBox
                + ", domain=" + domain + ", isContactSearch=" + isContactSearch + "]";
    }
}
