/*
 * Runs the PPM client over TLS against a local PPM SOAP server. The class setup starts the server
 * with one Digest user whose contact list holds a single contact. It also swaps the JVM-wide https
 * protocol of commons-httpclient for one that trusts only that server's certificate. The tests
 * post the contacts request and parse the reply into persons, expect a 401 with a fault string for
 * a wrong ha1, and expect a ServerCommunicationException once the revocation store marks the
 * host's certificate revoked.
 */
package com.jaltatia.acs.ppm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.EnumSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.ppm.utils.PPMResponse;
import com.jaltatia.acs.ppm.utils.PPMUtils;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;

import standin.ppm.PpmSoapServer;

/**
 * The PPM client against the local stand-in of the Session Manager PPM service: a user's contact
 * list fetched with Digest authentication and turned into persons, and the refusal to talk to a
 * Session Manager whose certificate is recorded as revoked.
 */
public class PPMWsClientTest {

	private static PpmSoapServer server;
	private static String REQUEST;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The request template the PPM sync sends (ppm_getContacts.xml on the class path).
		REQUEST = new String(PPMWsClientTest.class.getClassLoader().getResourceAsStream("ppm_getContacts.xml").readAllBytes(),
				java.nio.charset.StandardCharsets.UTF_8);
		// Port 0 lets the server take a free port, read back later through getPort; its files go
		// under target/ppm-stub.
		server = new PpmSoapServer(0, new File("target/ppm-stub"));
		// The user is stored with its ha1 digest, and the client is later given the same ha1
		// rather than the password; the item XML is the one contact the first test expects back.
		server.addUser("alice", PpmSoapServer.ha1("alice", "secret"),
				"<item><ContactId>11</ContactId><Address>bob@example.com</Address><FirstName>Bob</FirstName>"
						+ "<LastName>Builder</LastName><Email>Bob@Example.com</Email><IsBuddy>true</IsBuddy>"
						+ "<ContactPhones><item><Type>work</Type><PhoneNumber>+15550100</PhoneNumber><catg>1</catg></item></ContactPhones>"
						+ "</item>");
		// The client trusts the stand-in's certificate, as an appliance trusts its Session Manager's.
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		// A KeyStore must be loaded before entries are set; loading from null makes it empty, so
		// the server certificate becomes its only trusted entry.
		trust.load(null, null);
		trust.setCertificateEntry("sm", server.getCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No key managers are given, so the client presents no certificate of its own.
		ssl.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory factory = ssl.getSocketFactory();
		// Replaces the https protocol for every commons-httpclient caller in this JVM, with 443 as
		// the default port; each createSocket overload hands host and port to the factory that
		// trusts the server.
		Protocol.registerProtocol("https", new Protocol("https", new ProtocolSocketFactory() {
			public Socket createSocket(String host, int port, InetAddress local, int localPort) throws java.io.IOException {
				return factory.createSocket(host, port, local, localPort);
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams p)
					throws java.io.IOException {
				return factory.createSocket(host, port, local, localPort);
			}

			public Socket createSocket(String host, int port) throws java.io.IOException {
				return factory.createSocket(host, port);
			}
		}, 443));
	}

	@AfterClass
	public static void stopStandIn() {
		// The protocol is unregistered before the server stops, so no later test class connects
		// through this trusting factory.
		Protocol.unregisterProtocol("https");
		server.stop();
	}

	@Test
	public void fetchesTheContactListAndBuildsPersons() throws Exception {
		PPMWsClient client = new PPMWsClient("127.0.0.1", server.getPort(), "POST", REQUEST.replace("@SIP_HANDLE@", "alice"),
				"alice", PpmSoapServer.ha1("alice", "secret"));
		PPMResponse response = client.execute();
		assertEquals(200, response.getStatus());

		// The second argument becomes the owner user id that the assertions check on the built
		// person.
		List<Person> persons = PPMUtils.getPPMContacts(response.getPpmResponseDoc(), 7L);
		assertEquals(1, persons.size());
		Person bob = persons.get(0);
		assertEquals("Bob", bob.getFirstName());
		// The expected value has the Address element's lowercase spelling, not the mixed-case
		// spelling of the Email element.
		assertEquals("bob@example.com", bob.getEmail());
		assertEquals("11", bob.getCsContactId());
		assertEquals(7L, bob.getOwnerUserID());
		assertEquals("+15550100", bob.getContactPhoneData().get(0).getPhoneNumber());
	}

	@Test
	public void wrongPasswordGetsTheServiceFault() throws Exception {
		PPMResponse response = new PPMWsClient("127.0.0.1", server.getPort(), "POST", REQUEST, "alice",
				PpmSoapServer.ha1("alice", "wrong")).execute();
		assertEquals(401, response.getStatus());
		assertNotNull(response.getFaultString());
	}

	@Test
	public void refusesASessionManagerWithRevokedCertificate() throws Exception {
		CertificateRevocationServerDto revoked = new CertificateRevocationServerDto();
		revoked.setServer("SM");
		revoked.setServerFqdn("localhost");
		// The record names the host localhost with a revoked status; this request connects by that
		// name, while the other tests connect by 127.0.0.1.
		revoked.setCertNotValid(true);
		revoked.setCertStatus(EnumSet.of(ServerCertificateRevocationStatus.REVOKED));
		// The record goes into the shared revocation store and nothing here removes it.
		CertRevocationStoreHolder.getCertificateRevocationStore().saveServerRevocationDet(revoked);
		try {
			new PPMWsClient("localhost", server.getPort(), "POST", REQUEST, "alice", PpmSoapServer.ha1("alice", "secret"))
					.execute();
			fail("a revoked Session Manager certificate must stop the request");
		} catch (ServerCommunicationException expected) {
			assertTrue(expected.getMessage().contains("revoked"));
		}
	}
}
