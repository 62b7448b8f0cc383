/*
 * A timer task that rewrites the port in stored URLs to match the REST frontend port from the
 * configuration store. It first scans every redirect_uris row in the local keycloak Postgres
 * database and updates each row that contains acs/resources/code and has a different port. It then
 * loads all OAuth client settings through the DAO, passes their authorization, discovery, token
 * and issuer URLs through updatePort, and saves each setting. Both phases share one try, so a
 * failure in the database phase skips the settings phase; the JDBC resources are closed in
 * finally.
 */
package com.jaltatia.acs.services.oauth.core;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

public class UpdateRestPort extends TimerTask{

	private static final Logger LOGGER = LoggerManager.getLogger(UpdateRestPort.class.getName());
	
	private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");

	private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + "/config/install.properties";

	private static final String SEED_NODE = "SEED_NODE";

	private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);

	private static final String SEED_NODE_IP = properties.getProperty(SEED_NODE);
	
	private final static String SELECT_PORT = "select * from redirect_uris";
	
	/**
	 * The stores are fetched once at class load, so StoresHolder must be ready before this class
	 * is first used.
	 */
	private static final ConfigurationStore configStore = StoresHolder.getConfigurationStore();
	
	private static final ClientOAuthConfigDAO oauthDAO = StoresHolder.getClientOAuthConfigDAO();
	
	private static final String AUTH = "/auth/";
	
	private static final String COLON = ":";
	
	@Override
	public void run() {
		
		Statement select = null;
		PreparedStatement update = null;
		Connection con = null;
		ResultSet rs = null;
		
		
		try {
			int port = configStore.getRestFrontendPort();
			LOGGER.logBuilderInfo("Found rest front end port", port);
			
			 con = buildDBConnection();
			 select = con.createStatement();
			 // Prepared once and re-bound for each matching row.
			 update = con.prepareStatement("UPDATE redirect_uris set value = ? where client_id = ? and value = ?");
			 
			 rs = select.executeQuery(SELECT_PORT);
			 while (rs.next()) {
				 String value = rs.getString("value");
				 LOGGER.logBuilderFinest("Value of redirect url ", value);
				 // Only redirect URIs containing acs/resources/code are rewritten; all other rows
				 // are left unchanged.
				 if (!CommonUtils.isStringNullOrEmpty(value) && value.contains("acs/resources/code")) {
					 String clientId = rs.getString("client_id");
					 // For redirect URIs, /acs/ marks the end of the port, while the OAuth
					 // settings below use /auth/.
					 String newValue = updatePort(port, value, "/acs/");
					 LOGGER.logBuilderInfo("New Value of redirect url ", newValue);
					 // An already-correct URI is skipped; the remaining rows and the OAuth
					 // settings loop below still run.
					 if (value.equals(newValue)) {
						 LOGGER.logBuilderInfo("No need to update the port ");
						 continue;
					 }
					 update.setString(1, newValue);
					 // The update is keyed on client_id and the old value, so only this
					 // redirect URI receives newValue.
					 update.setString(2, clientId);
					 update.setString(3, value);
					 update.execute();
					 LOGGER.logBuilderInfo("Update to postgre complete for redirect url  ",newValue);
				 }
			 }
			 
			List<OAuthClientSettings> settings = oauthDAO.getAll();
			for (OAuthClientSettings setting : settings) {
				String url = setting.getAuthorizationURL();
				url = updatePort(port, url, AUTH);
				setting.setAuthorizationURL(url);
				
				url = setting.getDiscoveryURL();
				url = updatePort(port, url, AUTH);
				setting.setDiscoveryURL(url);
				
				url = setting.getTokenURL();
				url = updatePort(port, url, AUTH);
				setting.setTokenURL(url);
				
				url = setting.getIssuer();
				url = updatePort(port, url, AUTH);
				setting.setIssuer(url);
				
				// Every setting is saved, even when updatePort returned all four URLs unchanged.
				oauthDAO.save(setting);
				LOGGER.logBuilderInfo("Updatting the setting in cassandra for oauth", setting);
				
			}
			 
		} catch (ClassNotFoundException | IOException | SQLException | CommonDataStoreException e) {
			// Failures are logged and run returns normally, which keeps the Timer thread running.
			LOGGER.logException(e,"Error in updating port ",e);
		}finally {
			CommonUtils.closeSafely(rs);
			CommonUtils.closeSafely(select);
			CommonUtils.closeSafely(update);
			CommonUtils.closeSafely(con);
		}
		
	}
	
	private String updatePort(int port, String url, String contextString) {
		String originalUrl = url;
		if (url == null) {
			return originalUrl;
		}
		url = url.substring(url.indexOf(COLON)+1);
		if (url.contains(COLON)) {
			url = url.substring(url.indexOf(COLON)+1);
			// Once the port's colon has been cut off, no colon is left, so indexOf gives -1 and
			// the start is 0; existingPort is then the text before contextString, e.g. 8443.
			String existingPort = url.substring(url.indexOf(COLON)+1, url.indexOf(contextString));
			String newPort = String.valueOf(port);
			if (existingPort.equals(newPort)) {
				return originalUrl;
			} 
			// The default https port is dropped from the url
			if (newPort.equals("443")) {
				newPort = "";
				
			} else {
				newPort = COLON + newPort;
			}
			// Replaces every occurrence of :existingPort, e.g. :8443 with :9443, or with an empty
			// string when the new port is 443.
			originalUrl = originalUrl.replace(COLON+existingPort, newPort);
		}else {
			// A URL with no port is taken to be on 443 here, so nothing changes.
			if (port == 443) {
				return originalUrl;
			}
			String portString = COLON+port+contextString;
			originalUrl = originalUrl.replace(contextString, portString);
		}
		
		return originalUrl;
	}
	
	
	private Connection buildDBConnection () throws IOException, SQLException, ClassNotFoundException {
		
		Connection conn = null;
		try {
			// Loads the PostgreSQL driver by name, which is where the declared
			// ClassNotFoundException comes from.
			Class.forName("org.postgresql.Driver");
			String urlssl = "?ssl=true&sslmode=verify-ca&sslrootcert="+INSTALL_DIR+ "/nginx/certs/auth_ca.crt";
			conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/keycloak"+ urlssl, "keycloak",
					"");
			LOGGER.finest("Keycloak postgres connected");

		} catch (SQLException e) {
			LOGGER.logException(e, "Exception building postgres connection ",e);
			// The exception is logged here and then rethrown, so run logs it a second time.
			throw e;
		} 

		return conn;

	}

}
