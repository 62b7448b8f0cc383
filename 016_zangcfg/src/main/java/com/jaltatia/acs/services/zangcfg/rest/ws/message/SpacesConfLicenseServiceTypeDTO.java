/*
 * Immutable value for one licence service type. Jackson serialises it through the annotated
 * getters, so the JSON keys are service_type, quantity, used, expiration and friendly_name,
 * whatever the Java names are.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonGetter;

/**
 * One service type of a company's Spaces licence as the admin page shows it.
 */
public class SpacesConfLicenseServiceTypeDTO {

	private final String serviceType;
	private final int quantity;
	private final int used;
	/**
	 * Kept as the caller's string; nothing here parses it or checks its format.
	 */
	private final String expiration;
	private final String friendlyName;

	public SpacesConfLicenseServiceTypeDTO(String serviceType, int quantity, int used, String expiration,
			String friendlyName) {
		this.serviceType = serviceType;
		this.quantity = quantity;
		this.used = used;
		this.expiration = expiration;
		this.friendlyName = friendlyName;
	}

	/**
	 * The annotation fixes the JSON key, so renaming the method does not change the wire format.
	 */
	@JsonGetter("service_type")
	public String getServiceType() {
		return serviceType;
	}

	@JsonGetter("quantity")
	public int getQuantity() {
		return quantity;
	}

	@JsonGetter("used")
	public int getUsed() {
		return used;
	}

	@JsonGetter("expiration")
	public String getExpiration() {
		return expiration;
	}

	@JsonGetter("friendly_name")
	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public String toString() {
		return "SpacesConfLicenseServiceTypeDTO [serviceType=" + serviceType + ", quantity=" + quantity + ", used="
				+ used + ", expiration=" + expiration + ", friendlyName=" + friendlyName + "]";
	}
}
