/*
 * Supplies key store, trust store and SSL context settings on a JBoss server by querying a trust
 * management service through TMServiceQuery. Each getter has a no-argument override that passes
 * defaultServiceName. The overload it calls falls back to that default on null, asks
 * tmServiceFactory for a query against serviceLocation, and turns any exception into a logged
 * error and a null result. createSSLContext(String, boolean) gathers the six store values through
 * those overloads, adds the superclass's provider getters, and hands everything to the
 * superclass's nine-argument createSSLContext. getInstance hands out one shared object.
 */
package com.jaltatia.asm.trustmgmt;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQuery;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQueryFactory;
import com.jaltatia.ustore.CassandraSSLOptions;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * This class contains utility methods for supporting security
 * 
 */
public class JBossTrustMgmtUtil extends TrustMgmtUtil {

	private static Logger log = AsmLogger.getLogger(JBossTrustMgmtUtil.class);

	/**
	 * This system parameter controls whether certificate path checking is performed by BouncyCastle
	 */
	protected static final String SYSTEM_PARAM_BOUNCY_CASTLE_DISABLE_CERTPATH = "org.bouncycastle.pkix.disable_certpath";

	/**
	 * This system parameter controls whether BouncyCastle allows an RSA key to be used for more than one operation.
	 */
	protected static final String SYSTEM_PARAM_BOUNCY_CASTLE_RSA_ALLOW_MULTI_USE = "org.bouncycastle.rsa.allow_multi_use";

	protected static final String SYSTEM_PARAM_ASM_JBOSS_HOSTNAME_VERIFIER = "com.jaltatia.asm.trustmgmt.jbossHostnameVerifier";

	private static final String MGMT = "mgmt";
	/**
	 * Fixed user and SSH identity file used only when fetching the storage password; the other
	 * password getters use the service's own default user and passkey instead.
	 */
	private static final String JBOSS_USER = "jboss";
	private static final String JBOSS_SSHID = "/home/jboss/.ssh/id_rsa";
	/**
	 * Default configuration directory for the service, used when the tm home dir system property
	 * is unset.
	 */
	private static final String TM_SERVICE_LOCATION = "/opt/Jaltatia/wildfly-24.0.0.Final/standalone/configuration/tm/";

	/**
	 * Both values are read once when the class loads, so setting these system properties later has
	 * no effect on this class.
	 */
	private static final String defaultServiceName = System.getProperty("com.jaltatia.asm.trustmgmt.serviceName", MGMT);
	private static final String serviceLocation = System.getProperty("jaltatia.tm.home.dir", TM_SERVICE_LOCATION);

	/**
	 * The getters ask this factory for a query on every call; whether it reuses anything between
	 * calls is up to the factory.
	 */
	private TMServiceQueryFactory tmServiceFactory = new TMServiceQueryFactory();

	/**
	 * Filled by getInstance(); the private constructor leaves getInstance as the only way to
	 * create an object.
	 */
	private static volatile JBossTrustMgmtUtil instance = null;

	/**
	 * Creates a new instance of JBossTrustMgmtUtil. Instances are obtained through getInstance().
	 */
	private JBossTrustMgmtUtil() {

		final String functionName = "JBossTrustMgmtUtil";
		boolean isFinerEnabled = log.isFinerEnabled();

		// Handed to the superclass's setHostnameVerifier; without the system property, the value
		// ASM is used.
		String hostnameVerifier = System.getProperty(SYSTEM_PARAM_ASM_JBOSS_HOSTNAME_VERIFIER, "ASM");
		setHostnameVerifier(hostnameVerifier);

		if (isFinerEnabled) {
			log.finer(functionName + ": leave. instantiated.");

		}
	}

	/**
	 * This is factory method. Used Singleton design pattern to create a single instance of JBossTrustMgmtUtil.
	 */
	public static synchronized JBossTrustMgmtUtil getInstance() {
		// The synchronized method makes the null check and the creation one step, so concurrent
		// first calls still build a single object.
		if (instance == null) {
			instance = new JBossTrustMgmtUtil();
		}
		return instance;
	}

	/**
	 * This initializes the system parameters for SSL and sets the BouncyCastle system parameters if they are not already set.
	 */
	@Override
	protected void initSystemParameters() {

		final String functionName = "initSystemParameters";
		boolean isFinerEnabled = log.isFinerEnabled();

		if (isFinerEnabled) {
			log.finer(functionName + ": entered.");
		}

		// The superclass settings go first. The two BouncyCastle properties are then set only if
		// still null, so a value given on the command line or set by the superclass is kept.
		super.initSystemParameters();

		setSystemPropertyIfNull(SYSTEM_PARAM_BOUNCY_CASTLE_DISABLE_CERTPATH, "true");
		
		setSystemPropertyIfNull(SYSTEM_PARAM_BOUNCY_CASTLE_RSA_ALLOW_MULTI_USE, "true");

		if (isFinerEnabled) {
			log.finer(functionName + ": leave.");
		}
	}

	/**
	 * This returns the key store password obtained from the trust management service.
	 * 
	 * @return the password bytes, or null if it could not be retrieved
	 */
	@Override
	protected byte[] getStoragePassword() {
		// Always uses the load-time service name and location, so this path can't target another
		// service.
		return getStoragePassword(defaultServiceName, JBOSS_USER, JBOSS_SSHID, serviceLocation);
	}

	private byte[] getStoragePassword(String tmServiceName, String tmServiceUser, String sshId, String tmConfLocation) {

		final String functionName = "getStoragePassword";
		boolean isFinerEnabled = log.isFinerEnabled();

		byte[] result = null;

		try {
			// Any failure lands in the catch, including a NullPointerException from a null query.
			// result then stays null, and only the exception's text is logged, without a stack
			// trace.
			TMServiceQuery serviceQuery = tmServiceFactory.getTMServiceQuery(tmServiceName, tmConfLocation);
			String keyStorePassword = serviceQuery.getKeyStorePassword(tmServiceUser, sshId);
			if (keyStorePassword != null) {
				// The explicit UTF-8 makes the bytes independent of the platform default charset.
				result = keyStorePassword.getBytes("UTF-8");
			}
		} catch (Exception e) {
			log.error(functionName + ": Could not retrieve password." + e);
		}

		if (isFinerEnabled) {
			if (result != null) {
				log.finer(functionName + ": leave. result.length=" + result.length);
			} else {
				log.finer(functionName + ": leave. result=null");
			}
		}
		return result;

	}

	@Override
	protected String getKeyStorePassword() {
		return getKeyStorePassword(defaultServiceName);
	}

	protected String getKeyStorePassword(String serviceName) {
		final String functionName = "getKeyStorePassword";
		boolean isFinerEnabled = log.isFinerEnabled();

		// A null service name falls back to the default; every per-service overload below applies
		// the same rule.
		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String result = null;
		try { 
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			// The credentials come from the same query and are then handed back to it to unlock
			// the key store password.
			String defaultAuthUser = query.getDefaultAuthUser();
			String defaultAuthPassKey = query.getDefaultAuthPasskey();
			result = query.getKeyStorePassword(defaultAuthUser, defaultAuthPassKey);
		} catch (Exception e) {
			// Any failure in the factory or in the three query calls yields null; the error is
			// logged with its stack trace.
			log.error(functionName + ": Can't get keyStorePassword. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			if (result != null) {
				// Only the password's length is logged, never its value.
				log.finer(functionName + ": leave. result.length()=" + result.length() + " serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
			} else {
				log.finer(functionName + ": leave. result=null serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
			}
		}
		return result;
	}

	@Override
	public String getKeyStorePath() {
		return getKeyStorePath(defaultServiceName);
	}

	protected String getKeyStorePath(String serviceName) {
		final String functionName = "getKeyStorePath";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String keyStorePath = null;
		try { 
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			keyStorePath = query.getKeyStorePath();
		} catch (Exception e) {
			log.error(functionName + ": Can't get keyStorePath. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			log.finer(functionName + ": leave. keystorePath=" + keyStorePath + " serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
		}
		return keyStorePath;
	}

	@Override
	public String getKeyStoreType() {
		return getKeyStoreType(defaultServiceName);
	}

	protected String getKeyStoreType(String serviceName) {
		final String functionName = "getKeyStoreType";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String keyStoreType = null;
		try {
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			keyStoreType = query.getKeyStoreType();
		} catch (Exception e) {
			log.error(functionName + ": Can't get keyStoreType. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			log.finer(functionName + ": leave. keyStoreType=" + keyStoreType + ", serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
		}
		return keyStoreType;
	}

	@Override
	protected String getTrustStorePassword() {
		return getTrustStorePassword(defaultServiceName);
	}

	protected String getTrustStorePassword(String serviceName) {
		final String functionName = "getTrustStorePassword";
		boolean isFinerEnabled = log.isFinerEnabled();

		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String result = null;
		try {
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			String defaultAuthUser = query.getDefaultAuthUser();
			String defaultAuthPassKey = query.getDefaultAuthPasskey();
			// Same default-user-and-passkey flow as getKeyStorePassword, but this call asks for
			// the trust store password.
			result = query.getTrustStorePassword(defaultAuthUser, defaultAuthPassKey);
		} catch (Exception e) {
			log.error(functionName + ": Can't get trustStore Password. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			if (result != null) {
				log.finer(functionName + ": leave. result.length()=" + result.length() + ", serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
			} else {
				log.finer(functionName + ": leave. result=null, serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
			}
		}
		return result;
	}

	@Override
	public String getTrustStorePath() {
		return getTrustStorePath(defaultServiceName);
	}

	public String getTrustStorePath(String serviceName) {
		final String functionName = "getTruststorePath";
		boolean isFinerEnabled = log.isFinerEnabled();
		// use the default service name if service name was null
		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String trustStorePath = null;
		try { 
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			trustStorePath = query.getTrustStorePath();
		} catch (Exception e) {
			log.error(functionName + ": Can't get trustStore Path. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			log.finer(functionName + ": leave. trustStorePath=" + trustStorePath + " serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
		}
		return trustStorePath;
	}

	@Override
	public String getTrustStoreType() {
		return getTrustStoreType(defaultServiceName);
	}

	public String getTrustStoreType(String serviceName) {
		final String functionName = "getTrustStoreType";
		boolean isFinerEnabled = log.isFinerEnabled();

		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		String trustStoreType = null;
		try {
			TMServiceQuery query = tmServiceFactory.getTMServiceQuery(serviceName, serviceLocation);
			trustStoreType = query.getTrustStoreType();
		} catch (Exception e) {
			log.error(functionName + ": Can't get trustStoreType. serviceLocation=" + serviceLocation + ", serviceName=" + serviceName, e);
		}

		if (isFinerEnabled) {
			log.finer(functionName + ": leave. trustStoreType=" + trustStoreType + " serviceLocation=" + serviceLocation + ", serviceName=" + serviceName);
		}
		return trustStoreType;
	}

	@Override
	protected SSLContext getSSLContext() {

		final String functionName = "getSSLContext";
		boolean isFinerEnabled = log.isFinerEnabled();
		if (isFinerEnabled) {
			log.finer(functionName + ": entered.");
		}

		// Always revocation-aware and always for the default service; call createSSLContext
		// directly to choose otherwise or to target another service.
		return createSSLContext(defaultServiceName, true);
	}

	@Override
	public CassandraSSLOptions getSSLOptions() {
		final String functionName = "getSSLOptions";
		boolean isFinerEnabled = log.isFinerEnabled();
		if (isFinerEnabled) {
			log.finer(functionName + ": entered.");
		}

		// Delegates to the superclass's getSSLOptions(boolean) and asks for revocation checking.
		return getSSLOptions(true);
	}

	public SSLContext createSSLContext(String serviceName, boolean useRevocationAwareSSLContext) {
		final String functionName = "createSSLContext";
		boolean isFinerEnabled = log.isFinerEnabled();

		if (isFinerEnabled) {
			log.finer(functionName + ": entered. serviceName=" + serviceName + ", useRevocationAwareSSLContext=" + useRevocationAwareSSLContext);
		}

		// Resolving null once here means all six getters below see the same name. Each of them
		// asks the factory for its own query, so one context costs six queries. A value whose
		// lookup failed is passed on as null; it does not stop the build.
		if (serviceName == null) {
			serviceName = defaultServiceName;
		}

		// 1) Get the trust store path.
		String trustStorePath = getTrustStorePath(serviceName);

		// 2) Get the trust store type.
		String trustStoreType = getTrustStoreType(serviceName);

		// 3) Get the trust store provider, if any.
		String trustStoreProvider = getTrustStoreProvider();

		// 4) Get the password to the trust store.
		String trustStorePassword = getTrustStorePassword(serviceName);

		// 5) Get the key store path.
		String keyStorePath = getKeyStorePath(serviceName);

		// 6) Get the key store type.
		String keyStoreType = getKeyStoreType(serviceName);

		// 7) Get the key store provider, if any.
		String keyStoreProvider = getKeyStoreProvider();

		// 8) Get the password to the key store.
		String keyStorePassword = getKeyStorePassword(serviceName);

		// Create the SSL context using all the parameters above.
		return createSSLContext(trustStorePath, trustStoreType, trustStoreProvider, trustStorePassword, keyStorePath, keyStoreType, keyStoreProvider, keyStorePassword,
				useRevocationAwareSSLContext);
	}

	@Override
	protected SecureRandom getSecureRandom() throws NoSuchAlgorithmException {
		// Requests a SecureRandom by the algorithm name NONCEandIV; if no installed provider
		// offers it, NoSuchAlgorithmException goes to the caller.
		return SecureRandom.getInstance("NONCEandIV");
	}

	@Override
	public String getSecuritySystemParametersAsString() {

		// The two BouncyCastle values come first, followed by the superclass's list, all joined
		// with a comma and a space.
		return getSystemParameterAsString(SYSTEM_PARAM_BOUNCY_CASTLE_DISABLE_CERTPATH) + ", " + getSystemParameterAsString(SYSTEM_PARAM_BOUNCY_CASTLE_RSA_ALLOW_MULTI_USE) + ", "
				+ super.getSecuritySystemParametersAsString();
	}

}
