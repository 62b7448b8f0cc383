package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.servercommunication.ServerCommunicationDeleter;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.ServerCommunicationGetter;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;
import com.jaltatia.cas.servercommunication.ServerCommunicationPutter;
import com.jaltatia.cas.servercommunication.ServerCommunicationSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Creates a Jersey 2-based ServerCommunicationFactory for particular server URIs
 */
public class HTTPServerCommunicationFactory implements ServerCommunicationFactory {
	private static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationFactory.class.getName());

	/** File name of authentication keystore, default should not be used */
	private static final String KEYSTORE_FILE = System.getProperty("com.jaltatia.aem.serverAuth.keyStore", "jboss-serverAuth." + "jks");
	/** Password of authentication keystore, default should not be used */
	private static final String KEYSTORE_PASSWORD = System.getProperty("com.jaltatia.aem.serverAuth.keyStorePassword", "UNSET");

	/** Type of authentication keystore, default should not be used */
	private static final String KEYSTORE_TYPE = System.getProperty("com.jaltatia.aem.serverAuth.keyStoreType", "JKS");

	private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
	/**
	 * With the default install dir and type JKS, this is /opt/Jaltatia/cert/publicCA-ts.JKS where the
	 * separator is '/'. The same type also drives KeyStore.getInstance.
	 */
	private static final String PUBLIC_CA_TRUSTSTORE_FILE = INSTALL_DIR + File.separator + "cert" + File.separator + "publicCA-ts" + "."
	        + KEYSTORE_TYPE;
	private static final String PUBLIC_CA_TRUSTSTORE_PASSWORD;

	static {
		// Runs once at class load; the password stays null when the properties lack
		// JAVA_TRUSTSTORE_PASSWORD.
		Properties keystoreProperties = PropertiesUtils
		        .loadProperties(INSTALL_DIR + File.separator + "config" + File.separator + "keystores.properties");
		PUBLIC_CA_TRUSTSTORE_PASSWORD = keystoreProperties.getProperty("JAVA_TRUSTSTORE_PASSWORD");
	}

	private final String localHost;

	private final String authenticationToken;

	private final Client client;

	/**
	 * @param localHost local host
	 * @param authenticationToken authentication token
	 * @param hostnameVerifier verifier to use for connection identity validation
	 */
	public HTTPServerCommunicationFactory(String localHost, String authenticationToken, HostnameVerifier hostnameVerifier) {
		// Delegates with useBasicAuth false, so the client gets neither basic auth nor the
		// Authorization filter; the handlers' token headers still apply.
		this(localHost, authenticationToken, hostnameVerifier, false);
	}

	public HTTPServerCommunicationFactory(HostnameVerifier hostnameVerifier, String oAuthString, boolean authHeader) {
		// Uses the public CA truststore, not the client keystore, so the six-argument makeClient
		// overload is selected. The oAuthString becomes the Authorization header value only when
		// authHeader is true. The factory keeps null localHost and token, so its handlers add no
		// token headers.
		this(HTTPServerCommunicationFactory.makeClient(hostnameVerifier,
		        getKeyStore(PUBLIC_CA_TRUSTSTORE_FILE, getDecryptedPassword(PUBLIC_CA_TRUSTSTORE_PASSWORD)), null, oAuthString, false, authHeader),
		        null, null);
	}

	/**
	 * Decrypts the truststore's password
	 *
	 * @param truststorePassword
	 *            the truststorePassword parameter
	 *
	 * @return the decrypted password
	 */
	private static String getDecryptedPassword(final String truststorePassword) {
		SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
		String password = null;
		try {
			// Any SecurityServiceException is logged and null is returned in place of a password.
			password = securityServiceAdapter.decrypt(truststorePassword);
		} catch (SecurityServiceException ssex) {
			LOGGER.logException(ssex, "Error decryptiong the password for  publicCA truststore ", ssex.getMessage());
		}
		return password;
	}

	/**
	 * @param localHost local host
	 * @param authenticationToken authentication token
	 * @param hostnameVerifier verifier to use for connection identity validation
	 * @param useBasicAuth true to use basic authentication using authentication token / local host
	 */
	public HTTPServerCommunicationFactory(String localHost, String authenticationToken, HostnameVerifier hostnameVerifier, boolean useBasicAuth) {
		// Loads the client keystore named by the system properties, and keeps localHost and token
		// so every handler also sends them as headers.
		this(HTTPServerCommunicationFactory.makeClient(hostnameVerifier, getKeyStore(KEYSTORE_FILE, KEYSTORE_PASSWORD), KEYSTORE_PASSWORD, localHost,
		        authenticationToken, useBasicAuth, false), localHost, authenticationToken);
	}

	/**
	 * @param client the pre-built client
	 * @param localHost local host
	 * @param authenticationToken authentication token
	 */
	protected HTTPServerCommunicationFactory(Client client, String localHost, String authenticationToken) {
		this.client = client;
		this.localHost = localHost;
		this.authenticationToken = authenticationToken;
	}

	@Override
	public <M> ServerCommunicationSender<M> getSender(String serverURI, Class<M> messageClass) {
		// Each call builds a new handler over the one shared client, so media types and timeouts
		// set on one handler never reach another.
		return new HTTPServerCommunicationSender<M>(client, serverURI, localHost, authenticationToken, messageClass);
	}

	@Override
	public <R> ServerCommunicationGetter<R> getGetter(String serverURI, Class<R> resourceClass) {
		return new HTTPServerCommunicationGetter<R>(client, serverURI, localHost, authenticationToken, resourceClass);
	}

	@Override
	public <M, R> ServerCommunicationPoster<M, R> getPoster(String serverURI, Class<M> messageClass, Class<R> resourceClass) {
		return new HTTPServerCommunicationPoster<M, R>(client, serverURI, localHost, authenticationToken, messageClass, resourceClass);
	}

	@Override
	public <M, R> ServerCommunicationPutter<M, R> getPutter(String serverURI, Class<M> messageClass, Class<R> resourceClass) {
		return new HTTPServerCommunicationPutter<M, R>(client, serverURI, localHost, authenticationToken, resourceClass);
	}

	@Override
	public ServerCommunicationDeleter getDeleter(String serverURI) {
		return new HTTPServerCommunicationDeleter(client, serverURI, localHost, authenticationToken);
	}

	/**
	 * Get the certificate keystore to use to authenticate the client to the server
	 *
	 * @return keystore
	 */
	protected static KeyStore getKeyStore(String keyStoreFile, String keyStorePassword) {
		try {
			// Any failure is logged and null is returned; makeClient then builds the client
			// without a keystore or truststore.
			return loadKeyStore(keyStoreFile, keyStorePassword);
		} catch (KeyStoreException kse) {
			LOGGER.logException(kse, "Error reading server authentication keystore ", keyStoreFile);
		} catch (CertificateException ce) {
			LOGGER.logException(ce, "Certificate error reading authentication keystore file ", keyStoreFile);

		} catch (FileNotFoundException fnfe) {
			// Caught before IOException, its superclass; reversing the two catches would not
			// compile.
			LOGGER.logException(fnfe, "Could not find authentication keystore file ", keyStoreFile);

		} catch (IOException ioe) {
			LOGGER.logException(ioe, "Error reading authentication keystore ", keyStoreFile);

		} catch (NoSuchAlgorithmException nsae) {
			LOGGER.logException(nsae, "Could not create Key Managers; no such algorithm");

		}
		return null;
	}

	/**
	 * Load keystore from keyStoreFile to use to authenticate the client to the server
	 *
	 * @param keyStoreFile the name of the keystore file
	 * @param keyStorePassword the encrypted password of the keystore
	 * @return keystore
	 * @throws KeyStoreException error reading in keystore; check logs
	 * @throws NoSuchAlgorithmException error reading the keystore; no such algorithm; check logs
	 * @throws CertificateException error reading authentication keystore file; check logs
	 * @throws FileNotFoundException error finding keystore file; check logs
	 * @throws IOException error reading authentication keystore; check logs
	 */
	public static KeyStore loadKeyStore(String keyStoreFile, String keyStorePassword)
	        throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {

		FileInputStream inputStream = null;
		try {
			// The type always comes from KEYSTORE_TYPE, whatever the file holds; keyStorePassword
			// must be non-null.
			KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
			inputStream = new FileInputStream(keyStoreFile);
			keyStore.load(inputStream, keyStorePassword.toCharArray());
			return keyStore;
		} finally {
			// Closes the stream whether or not loading succeeded.
			CommonUtils.closeSafely(inputStream);
		}
	}

	public static Client makeClient(HostnameVerifier hostnameVerifier, String localHost, String authenticationToken) {
		// This public variant always turns basic auth on and the Authorization filter off.
		return makeClient(hostnameVerifier, getKeyStore(KEYSTORE_FILE, KEYSTORE_PASSWORD), KEYSTORE_PASSWORD, localHost, authenticationToken, true, false);
	}

	/**
	 * @param hostnameVerifier verifier to use for connection identity validation
	 * @param keyStore keystore to use; use null for no keystore
	 * @param keyStorePassword password to keystore
	 * @param localHost local host
	 * @param authenticationToken authentication token
	 * @param useBasicAuth true to use basic authentication using authentication token / local host
	 * @return client to create the factory with
	 */
	protected static Client makeClient(HostnameVerifier hostnameVerifier, KeyStore keyStore, String keyStorePassword, String localHost,
	        String authenticationToken, boolean useBasicAuth, boolean authHeader) {
		ClientBuilder clientBuilder = ClientBuilder.newBuilder();
		clientBuilder.register(JSONProvider.class);
		clientBuilder.register(MultiPartFeature.class);
		// A null keystore leaves the client with no client key store.
		if (keyStore != null) {
			clientBuilder.keyStore(keyStore, keyStorePassword);
		}

		clientBuilder.hostnameVerifier(hostnameVerifier);
		return getClient(clientBuilder, authenticationToken, localHost, useBasicAuth, authHeader);
	}

	protected static Client makeClient(HostnameVerifier hostnameVerifier, KeyStore trustStore, String localHost, String authenticationToken,
	        boolean useBasicAuth, boolean authHeader) {
		ClientBuilder clientBuilder = ClientBuilder.newBuilder();
		clientBuilder.register(JSONProvider.class);
		clientBuilder.register(MultiPartFeature.class);
		// A null truststore means none is set on the builder.
		if (trustStore != null) {
			clientBuilder.trustStore(trustStore);
		}

		clientBuilder.hostnameVerifier(hostnameVerifier);
		return getClient(clientBuilder, authenticationToken, localHost, useBasicAuth, authHeader);
	}

	protected static Client getClient(ClientBuilder clientBuilder, String authenticationToken, String localHost, boolean useBasicAuth,
	        boolean authHeader) {
		Client theClient = clientBuilder.build();
		// Basic auth wins over authHeader, and with both false no credentials are registered. The
		// basic username is the SERVER_TO_SERVER_AUTH prefix followed by localHost, and the
		// password is the token.
		if (useBasicAuth) {
			// this token will be used as simple basic auth
			theClient.register(HttpAuthenticationFeature.basic(Constants.SERVER_TO_SERVER_AUTH + localHost, authenticationToken));
		} else if (authHeader) {

			// The filter runs on every request made through this client and adds the raw token as
			// Authorization, alongside any value already present.
			theClient.register((ClientRequestFilter) requestContext -> {

				MultivaluedMap<String, Object> headers = requestContext.getHeaders();
				headers.add(HttpHeaders.AUTHORIZATION, authenticationToken);

			});
		}
		return theClient;
	}

}
