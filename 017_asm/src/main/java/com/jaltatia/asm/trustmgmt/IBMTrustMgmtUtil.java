/*
 * Supplies key store, trust store and SSL context settings on a WebSphere server by reading the
 * node default SSL properties through reflection, so this class loads even where the WebSphere
 * helper class is absent. Each getter first calls init(). init() finds the helper class and its
 * getInstance and getProperties methods, then caches the returned Properties in
 * aNodeDefaultSSLSettingsProperties. While that lookup fails, the getters return null. A failed
 * lookup leaves the cache null, so the next getter call tries again from the start.
 */
package com.jaltatia.asm.trustmgmt;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.common.logging.client.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

/**
 * This class contains utility methods for supporting security
 * 
 */
public class IBMTrustMgmtUtil extends TrustMgmtUtil {
	 
	private static Logger log = AsmLogger.getLogger(IBMTrustMgmtUtil.class);
	
	/**
	 * Keys read from the cached node properties: the key store password, the trust store path, the
	 * key store path and the provider name passed to SSLContext.getInstance.
	 */
	private static final String  IBM_KEYSTORE_PWD = "com.ibm.ssl.keyStorePassword";
	private static final String IBM_TRUSTSTORE_KEY = "com.ibm.ssl.trustStore";
	private static final String  IBM_KEYSTORE_KEY = "com.ibm.ssl.keyStore";
	private static final String IBM_SSL_PROVIDER_KEY = "com.ibm.ssl.contextProvider";
	/**
	 * Loaded by name in init(), so the code compiles and loads without this class on the
	 * classpath.
	 */
	private static final String IBM_JSSEHELPER = "com.ibm.websphere.ssl.JSSEHelper";
	/**
	 * Argument passed to getProperties to choose which SSL configuration's properties come back.
	 */
	private static final String IBM_NODE_DEFAULT_SSL_SETTING ="NodeDefaultSSLSettings";
	/**
	 * Read once by the constructor; when the property is unset, DEFAULT is used.
	 */
	protected static final String SYSTEM_PARAM_ASM_IBM_HOSTNAME_VERIFIER = "com.jaltatia.asm.trustmgmt.ibmHostnameVerifier";
	private static final String GET_INSTANCE_METHOD = "getInstance";
	private static final String GET_PROPERTIES_METHOD = "getProperties";
	
	/**
	 * Filled by init(); null means not loaded yet or the last attempt failed. init() writes it
	 * inside its synchronized body, and the getters read it only after init() has returned true.
	 */
	private Properties aNodeDefaultSSLSettingsProperties = null;
	
	/**
	 * PushTrustMgmtUtil declares its own field and getInstance, so the two classes hand out
	 * separate objects, each with its own cache.
	 */
	private static volatile IBMTrustMgmtUtil instance = null;

	/**
	 * Creates a new instance of IBMTrustMgmtUtil
	 */
	protected IBMTrustMgmtUtil() {
		final String functionName = "IBMTrustMgmtUtil";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		// Handed to the superclass's setHostnameVerifier; a subclass constructor runs after this
		// one and may set the verifier again.
		String hostnameVerifier= System.getProperty(SYSTEM_PARAM_ASM_IBM_HOSTNAME_VERIFIER,"DEFAULT");
		setHostnameVerifier(hostnameVerifier);
		
		if (isFinerEnabled) {
			log.finer(functionName + ": leave. instantiated.");
		}
	}
	
	/**
	 * Returns the single shared instance, creating it on first use.
	 */
	public static synchronized IBMTrustMgmtUtil getInstance() {
	    // The synchronized method makes the null check and the creation one step, so concurrent
	    // first calls still build a single object.
	    if (instance == null) {
	    	instance = new IBMTrustMgmtUtil();
	    }
	    return instance;
	}
	
	
	/**
	 * Loads the node default SSL settings through the WebSphere JSSEHelper via reflection.
	 * 
	 * @return true if the settings are available
	 */
	private synchronized boolean init() {
	
		// Once the cache is set, every later call returns true at once and the properties are
		// never reloaded.
		if(aNodeDefaultSSLSettingsProperties == null) {
			final String functionName = "IBMTrustMgmtUtil";
			Class<?> jsseHelperClass = null;
		
			try {
				jsseHelperClass = Class.forName(IBM_JSSEHELPER);
			}
			catch (ClassNotFoundException e){
				log.error(functionName + ": Could not find class " + IBM_JSSEHELPER, e);
			}
			
			if (jsseHelperClass ==null) {
				return false;
			}
		
			Method getInstanceMethod = null;
			try {
				getInstanceMethod =  jsseHelperClass.getMethod(GET_INSTANCE_METHOD);
			}
			catch (NoSuchMethodException e ){
				log.error(functionName + ": Could not find method "+GET_INSTANCE_METHOD, e);
			}
			catch (SecurityException e){
				log.error(functionName + ": Security problem for method " +GET_INSTANCE_METHOD, e);
			}
			
			if (getInstanceMethod == null) {
				return false;
			}
			
			Object aJSSEHelperObject = null;
			try {
				// getInstance is static, so Method.invoke ignores the receiver argument; passing
				// the Class object has no effect on the call.
				aJSSEHelperObject = getInstanceMethod.invoke(jsseHelperClass);
			}
			catch (IllegalAccessException e) {
				log.error(functionName + ": bad to access to instance method", e);
			}
			catch (IllegalArgumentException e) {
				log.error(functionName + ": bad argument to instance method", e);
			}
			catch (InvocationTargetException e) {
				log.error(functionName + ": instance method threw exception", e);
			}
	
			if(aJSSEHelperObject == null) {
				return false;
			}
			
			Method getPropertiesMethod = null;
			try {
				// getDeclaredMethod finds only a one-String-argument method declared on the helper
				// class itself, unlike getMethod above, which also sees inherited public methods.
				getPropertiesMethod = jsseHelperClass.getDeclaredMethod(GET_PROPERTIES_METHOD,String.class);
			}
			catch(NoSuchMethodException e ) {
				log.error(functionName + ": Could not find method "+ GET_PROPERTIES_METHOD, e);
			}
			catch (SecurityException e) {
				log.error(functionName + ": Security problem for method " +GET_PROPERTIES_METHOD, e);
			}
			
			if (getPropertiesMethod ==null) {
				return false;
			}
			
		
			try {
				// A null result leaves the cache empty, so the check below returns false and the
				// next getter call repeats the whole lookup.
				aNodeDefaultSSLSettingsProperties = (Properties)getPropertiesMethod.invoke(aJSSEHelperObject, new String(IBM_NODE_DEFAULT_SSL_SETTING));
			}
			 catch (IllegalAccessException e) {
				log.error(functionName + ": bad to access to method " + IBM_NODE_DEFAULT_SSL_SETTING, e);
			}
			catch (IllegalArgumentException e) {
				log.error(functionName + ": bad argument to method " + IBM_NODE_DEFAULT_SSL_SETTING, e);
			}
			catch (InvocationTargetException e) {
				log.error(functionName + ": getProperties method threw exception for " + IBM_NODE_DEFAULT_SSL_SETTING, e);
			}
	
			if(aNodeDefaultSSLSettingsProperties == null) {
				return false;
			}
		}
	 	return true;
	}
	
	
	@Override
	protected byte[] getStoragePassword() {
	
		final String functionName = "getStoragePassword";
		boolean isFinerEnabled = log.isFinerEnabled();
			
		if(!init()) {
			return null;
		}
		
		byte[] result = null;
		// A missing key yields null, and the method logs an error and returns null. getBytes()
		// encodes with the platform default charset.
		String keyStorePassword = (String)aNodeDefaultSSLSettingsProperties.get(IBM_KEYSTORE_PWD);
		if (keyStorePassword != null) {
			result = keyStorePassword.getBytes();
		}
		if (result == null) {
			log.error(functionName + ": result=null");
		} else {
			if (isFinerEnabled) {
				log.finer(functionName + ": result.length=" + result.length);
			}
		}
		return result;
	}
	
	@Override
	public SSLContext getSSLContext() {
		final String functionName = "getSSLContext";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		if(!init()) {
			return null;
		}
		
		SSLContext sslContext = null;
	    String tlsMinimumVersion=null;
		
	    // The provider name comes from the node settings, while the protocol name comes from the
	    // superclass's getTlsMinimumVersion().
	    String ibmSSLProvider = (String)aNodeDefaultSSLSettingsProperties.get(IBM_SSL_PROVIDER_KEY);
	
		tlsMinimumVersion = getTlsMinimumVersion();
		try {
			// On an unknown protocol or provider, the exception is logged and null is returned.
			sslContext = SSLContext.getInstance(tlsMinimumVersion, ibmSSLProvider);
		} catch (NoSuchAlgorithmException nsae) {
			log.error(functionName + ": There is no default algorithm configured for the KeymanagerFactory. tlsMinimumVersion=" +
					tlsMinimumVersion, nsae);
		} catch(NoSuchProviderException nspe) {
			log.error(functionName + ": There is no provider for the KeymanagerFactory. tlsMinimumVersion=" +
					tlsMinimumVersion, nspe);
		} 
	
		if(isFinerEnabled) {
			log.finer(functionName + ": Created SSLContext. tlsMinimumVersion=" + tlsMinimumVersion
					+ ", ibmSSLProvider=" + ibmSSLProvider + ", sslContext=" + sslContext);
		}
		
		return sslContext; 
	}
	
	@Override
	public String getTrustStorePath() {
		if (!init()) {
			return null;
		}
		// Returns null both when init() fails and when the key is absent, so callers can't tell
		// the two cases apart.
		return (String)aNodeDefaultSSLSettingsProperties.get(IBM_TRUSTSTORE_KEY);
	}
	
	@Override
	public String getKeyStorePath() {
		if (!init()) {
			return null;
		}
		return (String)aNodeDefaultSSLSettingsProperties.get(IBM_KEYSTORE_KEY);
	}	
}
