/*
 * Mutable tenant configuration bean that keeps storageType non-null: the field starts as
 * DEFAULT_STORAGE, and both the constructor and the setter pass through the same null check.
 */
package com.jaltatia.cas.common;

/**
 * Configuration of one tenant: its id, name and the content storage it uses ("default" for the
 * system content store, "alternate" for a content store of its own).
 */
public class TenantInfo {

    public static final String DEFAULT_STORAGE = "default";
    public static final String ALTERNATE_STORAGE = "alternate";

    private String tenantId;
    private String tenantName;
    private String storageType = DEFAULT_STORAGE;

    public TenantInfo() {
    }

    public TenantInfo(String tenantId, String tenantName, String storageType) {
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        // Goes through the setter rather than assigning directly, so a null argument here also
        // ends up as "default".
        setStorageType(storageType);
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    /** @return the storage type, never null */
    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        // Only null is replaced and any other text is kept as given, even one matching neither
        // constant: setStorageType(null) gives "default", while setStorageType("alternate") keeps
        // "alternate".
        this.storageType = storageType == null ? DEFAULT_STORAGE : storageType;
    }

    @Override
    public String toString() {
        return "TenantInfo [tenantId=" + tenantId + ", tenantName=" + tenantName + ", storageType=" + storageType + "]";
    }
}
