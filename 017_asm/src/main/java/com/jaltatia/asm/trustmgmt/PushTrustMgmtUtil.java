/*
 * Variant of IBMTrustMgmtUtil that keeps the inherited store lookups from the node default SSL
 * settings. Its SSL context comes from the superclass's createSSLContext(true) rather than the
 * provider-based one. It also copies the JVM's CRL distribution point setting onto the IBM
 * property, and it has its own singleton, separate from IBMTrustMgmtUtil's.
 */
package com.jaltatia.asm.trustmgmt;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.common.logging.client.Logger;

import javax.net.ssl.SSLContext;

/**
 * This class contains utility methods for supporting security
 * 
 */
public class PushTrustMgmtUtil extends IBMTrustMgmtUtil {
	 
	private static Logger log = AsmLogger.getLogger(PushTrustMgmtUtil.class);
	
	private static volatile PushTrustMgmtUtil instance = null;
	
	protected static final String IBM_SYSTEM_PARAM_ENABLE_CRLDP="com.ibm.security.enableCRLDP";
	protected static final String SYSTEM_PARAM_ASM_PUSH_HOSTNAME_VERIFIER= "com.jaltatia.asm.trustmgmt.pushHostnameVerifier";

	/**
	 * Creates a new instance of PushTrustMgmtUtil
	 */
	private PushTrustMgmtUtil() {
		final String functionName = "PushTrustMgmtUtil";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		// This runs after the IBMTrustMgmtUtil constructor, so the value set here replaces the one
		// that constructor set.
		String hostnameVerifier = System.getProperty(SYSTEM_PARAM_ASM_PUSH_HOSTNAME_VERIFIER, "DEFAULT");
		setHostnameVerifier(hostnameVerifier);
		
		if (isFinerEnabled) {
			log.finer(functionName + ": leave. instantiated.");
		}
	}
	
	public static synchronized PushTrustMgmtUtil getInstance() {
	    if (instance == null) {
	    	instance = new PushTrustMgmtUtil();
	    }
	    return instance;
	}
	
	@Override
	protected void initSystemParameters() {

		final String functionName = "initSystemParameters";
		boolean isFinerEnabled = log.isFinerEnabled();
		
		if (isFinerEnabled) {
			log.finer(functionName + ": entered.");
		}
		
		super.initSystemParameters();
		
		// mirror the Sun CRL distribution point setting onto the IBM one
		String enableCRLDP = System.getProperty("com.sun.security.enableCRLDP", "true");
        if(enableCRLDP != null)
           setSystemProperty(IBM_SYSTEM_PARAM_ENABLE_CRLDP, enableCRLDP); 
		
		
		if (isFinerEnabled) {
			log.finer(functionName + ": leave.");
		}
	}
	
	@Override
	public SSLContext getSSLContext() {
		boolean useRevocationAwareSSLContext = true;
		return createSSLContext(useRevocationAwareSSLContext);
	}

	@Override
	public String getSecuritySystemParametersAsString() {
		// The IBM CRL setting comes first, followed by the inherited list.
		return getSystemParameterAsString(IBM_SYSTEM_PARAM_ENABLE_CRLDP) + ", " + super.getSecuritySystemParametersAsString();
	}
}
