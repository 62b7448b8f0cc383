/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class TenantLevelSettingsType {

    protected List<TenantLevelSettingType> tenantLevelSettings;

    public List<TenantLevelSettingType> getTenantLevelSettings() {
        if (tenantLevelSettings == null) {
            tenantLevelSettings = new ArrayList<>();
        }
        return tenantLevelSettings;
    }
}
