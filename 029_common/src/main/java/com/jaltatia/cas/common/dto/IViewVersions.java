/*
 * Supported iView versions. toString gives the number, e.g. "9.0", not the constant name.
 */
package com.jaltatia.cas.common.dto;

public enum IViewVersions {
    VERSION_8_3("8.3"),
    VERSION_9_0("9.0");
    
    private String version;
    
    private IViewVersions(String version) {
        this.version = version;
    }
    
    @Override
    public String toString() {
        return this.version;
    }
}
