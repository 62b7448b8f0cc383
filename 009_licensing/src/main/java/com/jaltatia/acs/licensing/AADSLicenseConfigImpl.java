/*
 * Registers the base license for the ACS server type by passing fixed product constants and the
 * "AADS" acquirer name to the superclass, then storing attributes on it. The constructor sets the
 * server-node usage key and server type first, then calls setAlarmParameters to attach the alarm
 * pairs and threshold percentage.
 */
package com.jaltatia.acs.licensing;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.FeatureCode;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.license.LicenseConfigImpl;
import com.jaltatia.cas.logger.Alarm;

import java.util.HashMap;
import java.util.Map;

public class AADSLicenseConfigImpl extends LicenseConfigImpl {
	private static final String AADS_SERVER_USAGE_LICENSE_KEY = "VALUE_AADS_SERVER";	  
	private static final String DEFAULT_ACQUIRER_NAME = "AADS";
	private static final String SERVER_TYPE_NAME = "ACS";
	private final Alarm aadsServerNodeMaxLicenseAlarm = 
	    new Alarm(EventCodes.AADS_SERVER_NODE_MAX_REACHED_RAISED, EventCodes.AADS_SERVER_NODE_MAX_REACHED_CLEARED);
	/**
	 * Unlike the max alarm, this one is static, so every instance puts the same Alarm object into
	 * its map.
	 */
	private static Alarm aadsServerNodeThresholdLicenseAlarm = 
	    new Alarm(EventCodes.AADS_SERVER_NODE_CRITICAL_THRESHOLD_RAISED, EventCodes.AADS_SERVER_NODE_CRITICAL_THRESHOLD_CLEARED);
	
	// System property to configure threshold
	private static final int AADS_SERVER_NODE_THRESHOLD_LICENSE_PERCENTAGE = Integer.getInteger("com.jaltatia.acs.servernode.licensing.warning.threshold.percentage", 10);
	
	public AADSLicenseConfigImpl(ConfigurationStore configurationStore, ClusterStore clusterStore) {
		super(configurationStore, FeatureCode.Base.getLicenseName(), LicenseConstants.PRODUCT_NAME, LicenseConstants.PRODUCT_ID, LicenseConstants.PRODUCT_VERSION, DEFAULT_ACQUIRER_NAME, clusterStore);
		setAttributeValue("FEAT_SERVER_NODE_USAGE", AADS_SERVER_USAGE_LICENSE_KEY);
		setAttributeValue("SERVER_TYPE", SERVER_TYPE_NAME);
  
        // Set up the alarm parameters
        setAlarmParameters();
	}
	
	/**
	 * Uses a new ClusterStore when the caller supplies none.
	 */
	public AADSLicenseConfigImpl(ConfigurationStore configStore) {
		this (configStore, new ClusterStore());
	}

	private void setAlarmParameters() {
		Map<String, Alarm> serverNodeAlaramMap = new HashMap<String, Alarm>();
	    serverNodeAlaramMap.put("MAXIMUM_REACHED", aadsServerNodeMaxLicenseAlarm);
	    serverNodeAlaramMap.put("THRESHOLD_REACHED", aadsServerNodeThresholdLicenseAlarm);
		
		Map<String, Map<String, Alarm>> alarmMap = new HashMap<String, Map<String, Alarm>>();
		// The outer key is the same constant stored under FEAT_SERVER_NODE_USAGE, which ties these
		// alarms to that usage attribute; inner keys select the max or threshold alarm.
		alarmMap.put(AADS_SERVER_USAGE_LICENSE_KEY, serverNodeAlaramMap);
		
		setAttributeValue("ALARM", alarmMap);
	    
	    // Threshold level: defaults to 10%
	    setAttributeValue("THRESHOLD_PERCENTAGE_REMAINING", AADS_SERVER_NODE_THRESHOLD_LICENSE_PERCENTAGE);


	}		
}
