/*
 * Immutable value of one licence service type with its total and used counts and an expiration
 * string, plus a helper that turns the raw service type into a display name.
 */
package com.jaltatia.acs.messages;

import com.jaltatia.acs.constants.SpacesConstants;

/**
 * One service type (e.g. zangspaces_business) of a company's stored Spaces licence: how many
 * licences the company has, how many are used, and until when.
 */
public class SpacesConfLicenseServiceType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SERVICE_TYPE_PREFIX = "zangspaces_";

	private final String serviceType;
	private final int quantity;
	private final int used;
	private final String expiration;

	public SpacesConfLicenseServiceType(String serviceType, int quantity, int used, String expiration) {
		this.serviceType = serviceType;
		this.quantity = quantity;
		this.used = used;
		this.expiration = expiration;
	}

	public String getServiceType() {
		return serviceType;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getUsed() {
		return used;
	}

	public String getExpiration() {
		return expiration;
	}

	/**
	 * The licence name the admin sees (SpacesConstants.LICENSE_SERVICE_TYPES, e.g. zangspaces_power
	 * is "Power"); an unknown service type without "zangspaces_", capitalised.
	 */
	public String getFriendlyName() {
		if (serviceType == null) {
			return "";
		}
		// Lower-cases the key before the lookup, so any casing of a service type reaches the same
		// map entry.
		String known = SpacesConstants.LICENSE_SERVICE_TYPES.get(serviceType.toLowerCase());
		if (known != null) {
			return known;
		}
		// The prefix test ignores case, but the substring keeps the original characters. The
		// fallback then capitalises: if not a map key, "zangspaces_GOLD" gives "GOLD" and then
		// "Gold", and "custom" gives "Custom".
		String name = serviceType.toLowerCase().startsWith(SERVICE_TYPE_PREFIX)
				? serviceType.substring(SERVICE_TYPE_PREFIX.length()) : serviceType;
		// A bare "zangspaces_" leaves an empty name, which is returned as "" instead of failing on
		// charAt(0).
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase();
	}

	@Override
	public String toString() {
		return "SpacesConfLicenseServiceType [serviceType=" + serviceType + ", quantity=" + quantity + ", used=" + used
				+ ", expiration=" + expiration + "]";
	}
}
