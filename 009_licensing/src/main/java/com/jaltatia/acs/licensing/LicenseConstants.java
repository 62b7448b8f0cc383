/*
 * Holds the product name, version and ID passed to the license superclass; the private constructor
 * blocks instantiation.
 */
package com.jaltatia.acs.licensing;

public class LicenseConstants {

    public static final String PRODUCT_NAME = "Device_Services";		
    public static final String PRODUCT_VERSION = "7";
    public static final String PRODUCT_ID = "51913000";

    private LicenseConstants(){

    }
	
}
