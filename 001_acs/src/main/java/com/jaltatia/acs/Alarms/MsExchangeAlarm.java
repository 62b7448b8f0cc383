/*
 * Points the connectivity probe at the EXCHANGE_HOST and EXCHANGE_PORT settings and uses port 443
 * when no port is set.
 */
package com.jaltatia.acs.Alarms;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Alarm;

/**
 * Connectivity alarm of the Exchange web service (settings EXCHANGE_HOST, EXCHANGE_PORT).
 */
public class MsExchangeAlarm extends ConnectivityAlarm {

	public MsExchangeAlarm(Alarm alarm, AuditManager auditManager) {
		super("Exchange connectivity alarm", alarm, auditManager, "Exchange service", "EXCHANGE_HOST", "EXCHANGE_PORT", 443);
	}
}
