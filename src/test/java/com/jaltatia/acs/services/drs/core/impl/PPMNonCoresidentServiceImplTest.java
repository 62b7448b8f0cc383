/*
 * Starts a local PpmSoapServer holding one SIP user with two contacts. It routes
 * commons-httpclient's https protocol to that server, with a trust store holding the server's
 * certificate. It also writes the System Manager rows and an ACS user. The test fetches contacts
 * through the non-coresident service bean and checks one of them. The https registration applies
 * to every commons-httpclient user in the JVM, so class teardown removes it before stopping the
 * server.
 */
package com.jaltatia.acs.services.drs.core.impl;

import static com.jaltatia.acs.services.drs.core.PPMDrsSyncServiceTest.sql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.services.drs.core.PPMService;

import standin.ppm.PpmSoapServer;

/**
 * The non-coresident PPM source: a user's contacts fetched over the PPM SOAP service of its
 * primary Session Manager (the local stand-in), with the SIP credentials and the Session Manager
 * taken from the System Manager tables.
 */
public class PPMNonCoresidentServiceImplTest {

	/**
	 * 920000000 plus an offset below 1,000,000 never overlaps the coresident test's range, which
	 * ends at 900999999.
	 */
	private static final long CS_USER_ID = 920000000L + ThreadLocalRandom.current().nextInt(1000000);
	private static final long USER_ID = CS_USER_ID + 7;
	private static final String LOGIN = "soap" + CS_USER_ID + "@sm.test";
	private static final String EMAIL = "soap" + CS_USER_ID + "@acs.test";
	private static final String HANDLE = "8" + CS_USER_ID;

	private static PpmSoapServer server;

	@BeforeClass
	public static void startStandInAndMakeUser() throws Exception {
		// Port 0 lets the server take any free port; getPort reports it later.
		server = new PpmSoapServer(0, new File("target/ppm-stub"));
		// The same ha1 value is stored as the user's commpassword, so the credentials the service
		// reads from PostgreSQL match what the server was given.
		String ha1 = PpmSoapServer.ha1(HANDLE, "sip-secret");
		// Two contact items; 21 has names and e-mail, 22 only a first name.
		server.addUser(HANDLE, ha1, "<item><ContactId>21</ContactId><Address>dora@example.com</Address><FirstName>Dora</FirstName>"
				+ "<LastName>Diaz</LastName><Email>dora@example.com</Email></item>"
				+ "<item><ContactId>22</ContactId><Address>ed@example.com</Address><FirstName>Ed</FirstName></item>");
		// The appliance trusts its Session Manager's certificate; the Session Manager is always called
		// on port 443, which here leads to the stand-in's port.
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		// A KeyStore must be loaded before use; loading from null yields an empty store.
		trust.load(null, null);
		trust.setCertificateEntry("sm", server.getCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No key managers, so no client certificate is offered; only the server's certificate is
		// trusted.
		ssl.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory factory = ssl.getSocketFactory();
		int port = server.getPort();
		// Every createSocket ignores the requested port and connects to the server's port on the
		// requested host, so a call to https on 443 reaches the server as long as the host is
		// local.
		Protocol.registerProtocol("https", new Protocol("https", new ProtocolSocketFactory() {
			public Socket createSocket(String host, int p, InetAddress local, int localPort) throws java.io.IOException {
				return factory.createSocket(host, port);
			}

			public Socket createSocket(String host, int p, InetAddress local, int localPort, HttpConnectionParams params)
					throws java.io.IOException {
				return factory.createSocket(host, port);
			}

			public Socket createSocket(String host, int p) throws java.io.IOException {
				return factory.createSocket(host, port);
			}
		}, 443));

		// The row's cs user id ties it to the handle and comm profile rows by login name.
		sql("INSERT INTO aads_user (loginname, csuserid, givenname, surname) VALUES (?, ?, 'Sam', 'Soap')", LOGIN, CS_USER_ID);
		sql("INSERT INTO aads_user_handle (loginname, handle, handletype, handlesubtype) VALUES (?, ?, 'smtp', NULL), "
				+ "(?, ?, 'sip', 'username')", LOGIN, EMAIL, LOGIN, HANDLE + "@sm.test");
		// Session Manager 1 is at 127.0.0.1.
		sql("INSERT INTO aads_user_comm_profile (loginname, primaryasmid, commpassword) VALUES (?, 1, ?)", LOGIN, ha1);
		// The ACS user shares only its e-mail with the System Manager rows; its id is USER_ID, not
		// the cs user id.
		User user = new User();
		user.setUserID(USER_ID);
		user.setEmail(EMAIL);
		((UserDAO) AcsContext.getBean("userDAO")).saveUser(user, true);
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		// Removing the registration keeps later tests in the same JVM from being routed to a
		// stopped server.
		Protocol.unregisterProtocol("https");
		server.stop();
		sql("DELETE FROM aads_user WHERE loginname = ?", LOGIN);
	}

	@Test
	public void fetchesTheUsersContactsFromItsSessionManager() throws Exception {
		PPMService service = (PPMService) AcsContext.getBean("ppmNonCoresidentServiceImpl");

		List<Person> persons = service.getPPMContacts(Collections.singletonList(USER_ID)).get(USER_ID).getListOfPersons();

		assertEquals(2, persons.size());
		// The order of the returned list is not fixed, so contact 21 is picked by id.
		Person dora = "21".equals(persons.get(0).getCsContactId()) ? persons.get(0) : persons.get(1);
		assertEquals("Dora", dora.getFirstName());
		assertEquals("dora@example.com", dora.getEmail());
		// The owner id is the ACS user id the service was asked for.
		assertEquals(USER_ID, dora.getOwnerUserID());
	}
}
