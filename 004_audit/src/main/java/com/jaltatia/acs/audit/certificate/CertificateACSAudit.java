package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.audit.certificate.CertificateAudit;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

import java.io.File;
import java.util.Properties;

/**
 * Audit for certificates. A certificate audit includes following
 * 
 * 1) Audit Java keystore
 * 2) Audit nginx REST certificate
 * 3) Audit nginx OAMP certificate
 * 4) Audit nginx INTERNAL certificate
 * 5) Audit SSL truststore
 */
public class CertificateACSAudit extends CertificateAudit {
	
    private static final Logger LOGGER = LoggerManager.getLogger(CertificateACSAudit.class.getName());
    

    /**
     * The store paths and passwords come from the standard JSSE system properties. They are read
     * once at class load, so a property set later is not seen, and an unset property leaves the
     * value null.
     */
    private static final String JAVA_KEY_STORE_FILE = System.getProperty("javax.net.ssl.keyStore");
    private static final String JAVA_TRUST_STORE_FILE = System.getProperty("javax.net.ssl.trustStore");
    private static final String NGINX_CERT_DIR;
    private static final String NGINX_REST_CERT_FILENAME;
    private static final String NGINX_OAMP_CERT_FILENAME;
    private static final String NGINX_INTERNAL_CERT_FILENAME;
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String JAVA_KEY_STORE_PASSWORD;
    private static final String JAVA_TRUST_STORE_PASSWORD;
    static {
        // The trailing separator lets the file names below be appended directly. With the default
        // install dir, the REST file becomes "/opt/Jaltatia/nginx/certs/nginx.crt".
        NGINX_CERT_DIR = INSTALL_DIR + File.separator + "nginx" + File.separator + "certs" + File.separator;
        NGINX_REST_CERT_FILENAME = "nginx.crt";
        NGINX_OAMP_CERT_FILENAME = "nginx-oam.crt";
        NGINX_INTERNAL_CERT_FILENAME = "nginx-s2s.crt";
        JAVA_KEY_STORE_PASSWORD = System.getProperty("javax.net.ssl.keyStorePassword");
        JAVA_TRUST_STORE_PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");
    }

    public static Properties getPropertyUtils(String fileName) {
        return PropertiesUtils.loadProperties(fileName);
    }
	
	public CertificateACSAudit( AuditManager auditManager) {
		super( auditManager, new CertificateAuditConfiguratorImpl( new ConfigurationStore()));
		try {
            // A SecurityServiceException is only logged, so the audit is still built. The failure
            // comes from decrypt, before any addAuditor call, so in that case no auditor is
            // added.
            addKeyAndTrustStoreForAudit();
        } catch (SecurityServiceException e) {
            LOGGER.logException(e, "Could not decrypt keystore or truststore password ", e.getMessage());
        }
	}

	/**
	 * Both passwords go through decrypt before any auditor is added. If either call throws,
	 * none of the five auditors is registered.
	 */
	private void addKeyAndTrustStoreForAudit() throws SecurityServiceException {
        SecurityServiceAdapter serviceAdapter = new SecurityServiceAdapter();
	    String keyStorePassword = serviceAdapter.decrypt(JAVA_KEY_STORE_PASSWORD);
	    String trustStorePassword = serviceAdapter.decrypt(JAVA_TRUST_STORE_PASSWORD);

        // These two Alarm objects are shared by the keystore auditor and all three nginx auditors.
        final Alarm hasExpired = new Alarm( EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_RAISE,
                EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_CLEAR);
        final Alarm toBeExpired = new Alarm( EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_RAISE,
                EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_CLEAR);
        LOGGER.finest("CertificateACSAudit : add keyStore, REST, OAMP, INTERNAL, AADS truststore, public truststore Auditor, ");
        addAuditor( new KeystoreCertificateAuditorACSImpl( "casserverAuthjks", toBeExpired, hasExpired, null,
                JAVA_KEY_STORE_FILE, keyStorePassword));
        addAuditor( new DERCertificateAuditorACSImpl( "REST", toBeExpired, hasExpired,
        		NGINX_CERT_DIR + NGINX_REST_CERT_FILENAME));
        addAuditor( new DERCertificateAuditorACSImpl( "OAMP", toBeExpired, hasExpired,
        		NGINX_CERT_DIR + NGINX_OAMP_CERT_FILENAME));
        addAuditor( new DERCertificateAuditorACSImpl( "INTERNAL", toBeExpired, hasExpired,
        		NGINX_CERT_DIR + NGINX_INTERNAL_CERT_FILENAME));
        /* Truststore is audited without alarms */
		addAuditor( new KeystoreCertificateAuditorACSImpl( "ssltsjks", null, null, null,
				JAVA_TRUST_STORE_FILE, trustStorePassword));
	}
}
