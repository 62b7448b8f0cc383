/*
 * Turns a CIDR prefix length into a dotted netmask using commons-net SubnetUtils.
 */
package com.jaltatia.cas.common;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.net.util.SubnetUtils.SubnetInfo;

public class NetworkUtils {
	
	private static final String DUMMY_HOST = "0.0.0.0/";

	public static String getSubNetMaskFromCIDRPrefix(short mask) {
		SubnetUtils cidr = new SubnetUtils(DUMMY_HOST + mask);
		SubnetInfo inf = cidr.getInfo();
		return inf.getNetmask();
	}

}
