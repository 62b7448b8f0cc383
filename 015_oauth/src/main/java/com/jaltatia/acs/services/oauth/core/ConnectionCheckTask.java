/*
 * A timer task that sends one plain HTTP GET to Keycloak's SolutionRealm OpenID Connect
 * authorization endpoint on the seed node and logs the returned status code at warn level. The
 * host comes from SEED_NODE in install.properties and the port from a system property; both are
 * read once when the class loads. An IOException is logged at finest level, and the client is
 * closed in every case.
 */
package com.jaltatia.acs.services.oauth.core;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.IOException;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class ConnectionCheckTask extends TimerTask {

	private static final Logger LOGGER = LoggerManager.getLogger(ConnectionCheckTask.class.getName());

	/**
	 * Integer.valueOf throws NumberFormatException at class load if the property is set to
	 * something that is not a number.
	 */
	private static final int KEYCLOAK_PORT_NUMBER = Integer.valueOf(System.getProperty("com.jaltatia.acs.keycloak.port", "9081"));
	
	private static final String INSTALL_DIR =  System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
	
	private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + "/config/install.properties";
	
	private static final String SEED_NODE = "SEED_NODE";
	
	/**
	 * Loaded once for the class, so every run reuses the same host, and a change to the file takes
	 * effect only after a restart.
	 */
	private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
	
	private static final String SEED_NODE_IP = properties.getProperty(SEED_NODE);
	
	@Override
	public void run() {

		LOGGER.logBuilderWarn("Connection check for keycloak logs");
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		try {
			 HttpResponse response = 	httpClient.execute(new HttpGet("http://" + SEED_NODE_IP + ":" + KEYCLOAK_PORT_NUMBER + "/auth/realms/SolutionRealm/protocol/openid-connect/auth"));
			 // The status is only logged; nothing is stored or returned, and the response body is
			 // not read.
			 int statusCode =response.getStatusLine().getStatusCode();
			 LOGGER.logBuilderWarn("Status code returned from test keycloak",statusCode);
		} catch (IOException e) {
			LOGGER.logBuilderFinest(e, "Exception in error code for connection check for keycloak logs",e);
		}finally {
			CommonUtils.closeSafely(httpClient);
		}
		
	}

}
