/*
 * Serializable snapshot of license-server state: a mode, an error category and code, a
 * grace-period expiry and an error message. The five-argument constructor fills all fields at
 * once, or setters fill them one by one. Nothing is checked or derived, and toString prints all
 * five fields.
 */
package com.jaltatia.cas.ac.common.dto;

import com.jaltatia.cas.ac.common.SharedConstants;

import java.io.Serializable;

public class LicenseStatusDto implements Serializable
{
    /**
     * Kept at 1 so instances serialized and read by different builds still match; change it only
     * for incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private SharedConstants.LicenseServerMode licenseMode;
    private SharedConstants.LicenseServerErrorCategory licenseErrorCategory;
    private SharedConstants.LicenseServerErrorCode licenseErrorCode;
    /**
     * Holds the raw long passed to the constructor or setGracePeriodExpiry, and is zero when the
     * no-argument constructor was used and nothing set it.
     */
    private long gracePeriodExpiry;
    private String licenseErrorString;

    public LicenseStatusDto()
    {
    }

    public LicenseStatusDto(SharedConstants.LicenseServerMode licenseMode, SharedConstants.LicenseServerErrorCategory licenseErrorCategory,
                    SharedConstants.LicenseServerErrorCode licenseErrorCode, long gracePeriodExpiry, String licenseErrorString)
    {
        this.licenseMode = licenseMode;
        this.licenseErrorCategory = licenseErrorCategory;
        this.licenseErrorCode = licenseErrorCode;
        this.gracePeriodExpiry = gracePeriodExpiry;
        this.licenseErrorString = licenseErrorString;
    }

    public SharedConstants.LicenseServerMode getLicenseMode()
    {
        return licenseMode;
    }

    public void setLicenseMode(SharedConstants.LicenseServerMode licenseMode)
    {
        this.licenseMode = licenseMode;
    }

    public SharedConstants.LicenseServerErrorCategory getLicenseErrorCategory()
    {
        return licenseErrorCategory;
    }

    public void setLicenseErrorCategory(SharedConstants.LicenseServerErrorCategory licenseErrorCategory)
    {
        this.licenseErrorCategory = licenseErrorCategory;
    }

    public SharedConstants.LicenseServerErrorCode getLicenseErrorCode()
    {
        return licenseErrorCode;
    }

    public void setLicenseErrorCode(SharedConstants.LicenseServerErrorCode licenseErrorCode)
    {
        this.licenseErrorCode = licenseErrorCode;
    }    

    public String getLicenseErrorString()
    {
        return licenseErrorString;
    }

    /**
     * The only writer of licenseErrorString, whose getter is getLicenseErrorString. Because no
     * setLicenseErrorString exists, bean-style tools that pair getters and setters by name see
     * licenseErrorString as read-only.
     */
    public void setLicenseStatusString(String licenseErrorString)
    {
        this.licenseErrorString = licenseErrorString;
    }

    /**
     * Copies the value unchanged with no range check, so zero or negative values are stored as
     * they are.
     */
    public void setGracePeriodExpiry(long expirationDateMs)
    {
        this.gracePeriodExpiry = expirationDateMs;
    }

    public long getGracePeriodExpiry()
    {
        return gracePeriodExpiry;
    }

    @Override
    public String toString()
    {
        return "LicenseStatusDto [licenseMode=" + licenseMode + ", licenseErrorCategory=" + licenseErrorCategory + ", licenseErrorCode="
                        + licenseErrorCode + ", gracePeriodExpiry=" + gracePeriodExpiry + ", licenseErrorString=" + licenseErrorString + "]";
    }    
}
