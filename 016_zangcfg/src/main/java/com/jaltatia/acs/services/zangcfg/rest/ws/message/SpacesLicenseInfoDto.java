/*
 * Holds one license entry: a service type, an expiration value kept as a long, and an available
 * count kept as text. It is the element type of the license list in SpacesConfigurationInfoResDto.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import java.io.Serializable;

public class SpacesLicenseInfoDto implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String serviceType;
	
	private long expirationDate;
    
    private String availableLicenseCount;
        
    /**
     * Leaves both strings null and expirationDate at 0, giving Jackson and other bean tools an
     * empty instance to fill through the setters.
     */
    public SpacesLicenseInfoDto() {
    	super();
    }
    
    public SpacesLicenseInfoDto(String serviceType, long expirationDate, String availableLicenseCount) {
		super();
		this.serviceType = serviceType;
		this.expirationDate = expirationDate;
		this.availableLicenseCount = availableLicenseCount;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getAvailableLicenseCount() {
		return availableLicenseCount;
	}

	public void setAvailableLicenseCount(String availableLicenseCount) {
		this.availableLicenseCount = availableLicenseCount;
	}

	/**
	 * Neither equals nor hashCode is overridden, so two entries with the same values are still
	 * distinct objects, and the parent's list comparison treats them that way.
	 */
	@Override
	public String toString() {
		return "SpacesLicenseInfoDto [serviceType=" + serviceType + ", expirationDate=" + expirationDate
				+ ", availableLicenseCount=" + availableLicenseCount + "]";
	}
	
}
