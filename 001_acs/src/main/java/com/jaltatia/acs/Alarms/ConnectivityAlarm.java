/*
 * Opens a TCP socket to a configured host and port on each audit run and drives an Alarm from the
 * outcome: a blank host or any failed connect raises it, and a successful connect clears it.
 * Subclasses supply only the names, the two setting keys and the default port. runAudit reads the
 * settings again on every run, so changed values apply at the next run.
 */
package com.jaltatia.acs.Alarms;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Audit that checks every 60 s that a server accepts connections on its service port, and
 * raises the alarm while it does not (clears it when it does again). Host and port come from a
 * JVM system property, else from the data-mining settings (datamining.properties).
 */
abstract class ConnectivityAlarm extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(ConnectivityAlarm.class.getName());
	private static final int INTERVAL_SECS = 60;
	/**
	 * Limits each connect attempt to 5 s, well inside the 60 s interval.
	 */
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final Alarm alarm;
	private final String serverName;
	private final String hostKey;
	private final String portKey;
	private final int defaultPort;

	ConnectivityAlarm(String name, Alarm alarm, AuditManager auditManager, String serverName, String hostKey,
			String portKey, int defaultPort) {
		super(name, auditManager);
		this.alarm = alarm;
		this.serverName = serverName;
		this.hostKey = hostKey;
		this.portKey = portKey;
		this.defaultPort = defaultPort;
	}

	@Override
	protected long getInitialDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		String host = setting(hostKey);
		// An unset or blank host raises the alarm at once, with no connect attempt.
		if (host == null || host.trim().isEmpty()) {
			alarm.raise(serverName + " host is not configured");
			return;
		}
		// A missing or blank port setting keeps defaultPort, which is 443 for both subclasses.
		int port = defaultPort;
		String portValue = setting(portKey);
		if (portValue != null && !portValue.trim().isEmpty()) {
			port = Integer.parseInt(portValue.trim());
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host.trim(), port), CONNECT_TIMEOUT_MS);
			alarm.clear(serverName + " " + host + ":" + port + " is reachable");
		} catch (IOException | IllegalArgumentException e) {
			LOGGER.logBuilderWarn(serverName, " ", host, ":", port, " is not reachable: ", e.getMessage());
			alarm.raise(e, serverName + " " + host + ":" + port + " is not reachable");
		}
	}

	private static String setting(String key) {
		// A system property wins over the bundle even when it is empty, and the caller then treats
		// the blank value as not configured.
		String value = System.getProperty("com.jaltatia.acs." + key);
		if (value != null) {
			return value;
		}
		try {
			return ResourceBundle.getBundle("datamining").getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
