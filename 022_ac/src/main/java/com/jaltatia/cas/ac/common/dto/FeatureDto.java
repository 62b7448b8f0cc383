/*
 * Serializable value object describing one licensed feature: its enum name, display text,
 * validity, expiry and three license counts. The seven-argument constructor fills every field. The
 * no-argument constructor leaves references null and numbers zero. After that only the display
 * name, validity, expiry and counts can be set, because the enum featureName has no setter.
 */
package com.jaltatia.cas.ac.common.dto;

import com.jaltatia.cas.ac.common.SharedConstants;

import java.io.Serializable;

public class FeatureDto implements Serializable
{
    /**
     * Fixed at 1 so serialized forms stay compatible between builds; change it only when the field
     * layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String featureDisplayName;
    private SharedConstants.FeatureName featureName;
    private SharedConstants.FeatureValidity validity;
    /**
     * Stored exactly as given; no unit or conversion is applied anywhere in this class.
     */
    private long expiry;
    /**
     * The three counts are independent: neither the constructor nor the setters check that, for
     * example, allocated plus available equals totalLicenses.
     */
    private int totalLicenses;
    private int available;
    private int allocated;

    public FeatureDto()
    {
    }
    
    public FeatureDto(SharedConstants.FeatureName featureName, String featureDisplayName, SharedConstants.FeatureValidity validity,
                            long expiry, int totalLicenses, int available, int allocated)
    {
        this.featureName = featureName;
        this.featureDisplayName = featureDisplayName;
        this.validity = validity;
        this.expiry = expiry;
        this.totalLicenses = totalLicenses;
        this.available = available;
        this.allocated = allocated;
    }
    
    public String getFeatureDisplayName()
    {
        return featureDisplayName;
    }
    
    /**
     * Writes featureDisplayName, not the enum featureName, so getFeatureName keeps whatever the
     * constructor set, or null after the no-argument constructor.
     */
    public void setFeatureName(String featureName)
    {
        featureDisplayName = featureName;
    }

    public SharedConstants.FeatureValidity getValidity()
    {
        return validity;
    }
    
    public void setValidity(SharedConstants.FeatureValidity validity)
    {
        this.validity = validity;
    }
    
    public long getExpiry()
    {
        return expiry;
    }
    
    public void setExpiry(long expiry)
    {
        this.expiry = expiry;
    }
    
    public int getTotalLicenses()
    {
        return totalLicenses;
    }
    
    public void setTotalLicenses(int totalLicenses)
    {
        this.totalLicenses = totalLicenses;
    }
    
    public int getAllocated()
    {
        return allocated;
    }
    
    public void setAllocated(int allocated)
    {
        this.allocated = allocated;
    }

    public SharedConstants.FeatureName getFeatureName()
    {
        return featureName;
    }

    public int getAvailable()
    {
        return available;
    }

    public void setAvailable(int available)
    {
        this.available = available;
    }

    @Override
    public String toString()
    {
        return "FeatureDto [featureDisplayName=" + featureDisplayName + ", featureName=" + featureName + ", validity=" + validity
                        + ", expiry=" + expiry + ", totalLicenses=" + totalLicenses + ", available=" + available + ", allocated=" + allocated + "]";
    }
}
