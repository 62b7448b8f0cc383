/*
 * Points the connectivity probe at the PPM_HOST and PPM_PORT settings and falls back to port 443
 * when no port is set.
 */
package com.jaltatia.acs.Alarms;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Alarm;

/**
 * Connectivity alarm of the Session Manager PPM web service (settings PPM_HOST, PPM_PORT).
 */
public class PpmAlarm extends ConnectivityAlarm {

	public PpmAlarm(Alarm alarm, AuditManager auditManager) {
		super("PPM connectivity alarm", alarm, auditManager, "PPM service", "PPM_HOST", "PPM_PORT", 443);
	}
}
