/*
 * Describes one service type within a company license: its name, how many seats exist, how many
 * are used and when it expires. hasSupportedLicenses checks the name against a fixed list of
 * accepted names.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpacesCompanyLicenseServiceType {
	private final static String SERVICE_TYPE = "service_type";
	private final static String QUANTITY = "quantity";
	private final static String USED = "used";
	private final static String EXPIRATION = "expiration";
	/**
	 * The two service type names that hasSupportedLicenses accepts; matching is exact and
	 * case-sensitive.
	 */
	private final static List<String> supportedLicenses = new ArrayList<String>(
			Arrays.asList("zangspaces_business", "zangspaces_team"));
	private String serviceType;
	private int quantity;
	private int used;
	private String expiration;

	@JsonGetter(SERVICE_TYPE)
	public String getServiceType() {
		return serviceType;
	}

	@JsonGetter(QUANTITY)
	public int getQuantity() {
		return quantity;
	}

	@JsonGetter(USED)
	public int getUsed() {
		return used;
	}

	@JsonGetter(EXPIRATION)
	public String getExpiration() {
		return expiration;
	}
	
	/*
	 * check if the service type is one of the supported licenses
	 */
	public boolean hasSupportedLicenses() {
		// Uses List.contains, so a null serviceType yields false rather than an exception.
		return supportedLicenses.contains(serviceType) ? true : false;
	}

	@Override
	public String toString() {
		return "CompanyLicenseServiceType [serviceType=" + serviceType + ", quantity=" + quantity + ", used=" + used
				+ ", expiration=" + expiration + "]";
	}
}
