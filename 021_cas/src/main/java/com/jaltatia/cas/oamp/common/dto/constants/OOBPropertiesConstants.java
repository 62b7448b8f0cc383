/*
 * Holds one shared string constant so callers compare against the same literal.
 */
package com.jaltatia.cas.oamp.common.dto.constants;

public class OOBPropertiesConstants {
	public static final String ALL = "all";
}
