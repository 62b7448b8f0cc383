/*
 * A timer task that, on each run, opens a JDBC connection over SSL to the local keycloak Postgres
 * database and makes two checks in order, inserting only what is missing. First, if no
 * client_scope row is named "ups", it looks up the id of the realm named SolutionRealm and inserts
 * that scope with a random six-letter id. Second, it finds the client row whose client_id is
 * "aads" and inserts each of the two fixed redirect URIs that is not already among that client's
 * redirect_uris rows. Both steps share one connection and one catch, so an SQLException in the
 * first step skips the second.
 */
package com.jaltatia.acs.services.oauth.core;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TimerTask;

import org.apache.commons.lang.RandomStringUtils;

public class AADSupsRoleTimerTask extends TimerTask{

	private static final Logger LOGGER = LoggerManager.getLogger(AADSupsRoleTimerTask.class.getName());
	
	private  static final  String URL = "jdbc:postgresql://localhost:5432/keycloak";

	private static final String USER_NAME = "keycloak";

	private static final String POSTGRESPAS = null;

	private static final String UPS = "ups";

	private static final String ROLE_DESC = "UPS role";

	private static final String OPN_ID_CONNECT = "openid-connect";
	
	/**
	 * Length of the random alphabetic id generated for a new client scope.
	 */
	private static final int SIX = 6;
	
	private static final String SOLUTION_REALM ="SolutionRealm";
	
	private static final String CLIENT = "aads";
	
	private final static String REDIRECT_URI_1 = "https://sso.apps.vendor.example/clients/scheduler/token.redirect";

	private final static String REDIRECT_URI_2 = "https://manage1.partner.example/equinox.mso/token.redirect";
	
	/**
	 * Install root read from a system property, defaulting when unset; the CA certificate used to
	 * verify the database server is read from nginx/certs under it.
	 */
	private static final String INSTALL_DIR =  System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
	
	@Override
	public void run(){
		
		LOGGER.logBuilderWarn("Checking and Inserting UPS role in Porstgres ");

		// All handles start null so the finally block can close whichever ones were opened before
		// a failure.
		PreparedStatement prest = null;
		PreparedStatement prestNew = null;
		PreparedStatement prestReal = null;
		Statement s = null;
		ResultSet rs = null;
		ResultSet rsReal = null;
		ResultSet clientIdRs = null;
		ResultSet clientNameRs = null;
		ResultSet redirecUri = null;
		Connection con = null;
		
		try {

			// With sslmode=verify-ca, the PostgreSQL driver checks the server certificate against
			// this CA file but does not check the host name.
			String urlssl = "?ssl=true&sslmode=verify-ca&sslrootcert="+INSTALL_DIR+ "/nginx/certs/auth_ca.crt";
			
			con = DriverManager.getConnection(URL+ urlssl, USER_NAME, POSTGRESPAS);
			prest = con.prepareStatement("select * from client_scope where name = ?");
			prest.setString(1,UPS);
			LOGGER.logBuilderFiner("Built statement to get login names: ",prest);
			rs = prest.executeQuery();
			// An empty result means the scope is absent; if any matching row exists, nothing is
			// inserted.
			if (!rs.next()) {
				String realmID = null;
				String id = RandomStringUtils.randomAlphabetic(SIX);
				prestReal = con.prepareStatement("select id from realm where name = ?");
				prestReal.setString(1,SOLUTION_REALM);
				LOGGER.logBuilderFiner("Built statement to get SolutionRealm names: ",prestReal);
				rsReal = prestReal.executeQuery();
				// If several realms match the name, the last row's id is kept; if none match,
				// realmID stays null and the insert is skipped.
				while (rsReal.next()) {
					realmID = rsReal.getString("id");
					LOGGER.info(" Current Realm ID is   "+realmID);
				}

				if (null != realmID) {
					s = con.createStatement();
					// Each value is a quoted literal built from the constants, the realm id and
					// the generated id, giving for example VALUES ('abcdef','ups',<realm id>,'UPS
					// role','openid-connect').
					StringBuilder query = new StringBuilder("INSERT INTO client_scope (id,name,realm_id,description,protocol) VALUES ").append(" (").append("\'").append(id).append("\',")
							.append("\'").append(UPS).append("\',").append("\'").append(realmID)
							.append("\',").append("\'").append(ROLE_DESC).append("\',").append("\'").append(OPN_ID_CONNECT)
							.append("\'").append(")");
					LOGGER.logBuilderFiner("Built statement to Insert UPS Role: ",s);
					s.executeUpdate(query.toString());
				}
			}
			// This is logged even when the scope already existed or no realm was found.
			LOGGER.logBuilderFine("Done with Inserting UPS role in Porstgres ");
			
			
			/*
			 * Update for Redirect URI start
			 */
			
			
			
			prestNew = con.prepareStatement("select id from client where client_id = ?");
			prestNew.setString(1,CLIENT);
			 clientIdRs = prestNew.executeQuery();
			// Stays null if no client has client_id aads; the redirect lookup still runs, and the
			// id check below then skips both inserts.
			String id =null;
			/**
			 * Get current client id for this app
			 */
			while (clientIdRs.next()) {
				 // As with the realm lookup, the last matching row wins.
				 id = clientIdRs.getString("id");
				LOGGER.info("Client ID for aads is   "+id);
			}
			
			prest = con.prepareStatement("select value from redirect_uris where client_id = ?");
			prest.setString(1,id);
			
			redirecUri= prest.executeQuery();
			boolean uri1_exists =false;
			boolean uri2_exists =false;
			while (redirecUri.next()) {
				String uri = redirecUri.getString("value");
				// Matching ignores case, and rows equal to neither URI are left as they are, so
				// other redirect URIs of the client are kept.
				if (!CommonUtils.isStringNullOrEmpty(uri) && uri.equalsIgnoreCase(REDIRECT_URI_1)) {
					uri1_exists = true;
				} else if (!CommonUtils.isStringNullOrEmpty(uri) && uri.equalsIgnoreCase(REDIRECT_URI_2)){
					uri2_exists = true;
				}
			}
			
			if (id != null) {
				if (!uri1_exists) {
					s = con.createStatement();
					String query = new StringBuilder().append("INSERT INTO redirect_uris(client_id,value) VALUES (\'").append(id).append("\',\'").append(REDIRECT_URI_1).append("\')").toString();
					s.execute(query);
					LOGGER.logBuilderInfo("Inserted the redirect uri ",REDIRECT_URI_1);
				}
				if (!uri2_exists) {
					// The statement is created only if needed; it may already exist from the scope
					// insert or the first URI insert, in which case it is reused.
					if (s == null) {
						s = con.createStatement();
					}
					String query = new StringBuilder().append("INSERT INTO redirect_uris(client_id,value) VALUES (\'").append(id).append("\',\'").append(REDIRECT_URI_2).append("\')").toString();
					s.execute(query);
					LOGGER.logBuilderInfo("Inserted the redirect uri ",REDIRECT_URI_2);
				}
			}
			/*
			 * Update for Redirect URI finished
			 */
			
			
		} catch (SQLException ex) {
			// SQL errors are only logged and run returns normally, so such a failure does not end
			// the Timer thread that schedules this task.
			LOGGER.logException(ex);

		} finally {
			
			CommonUtils.closeSafely(rs);
			CommonUtils.closeSafely(clientIdRs);
			CommonUtils.closeSafely(con);
			CommonUtils.closeSafely(rsReal);
			CommonUtils.closeSafely(clientNameRs);
			CommonUtils.closeSafely(prestNew);
			CommonUtils.closeSafely(prest);
			CommonUtils.closeSafely(prestReal);
			CommonUtils.closeSafely(s);
			CommonUtils.closeSafely(redirecUri);
		}
		
	}
}
