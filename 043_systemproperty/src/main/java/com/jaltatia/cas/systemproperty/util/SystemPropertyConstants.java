package com.jaltatia.cas.systemproperty.util;

/**
 * SYSTEM_PROPERTIES_PATH matches the resource's path segment without its slashes.
 */
public class SystemPropertyConstants {

	/** property to hold system properties path name**/
	public static final String SYSTEM_PROPERTIES_PATH = "systemproperties";
	
	/** property to hold path separator **/
	public static final String PATH_DELIMITER = "/";
}
