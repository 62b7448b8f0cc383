/*
 * Registers five servers with a certificate revocation verification service, each paired with a
 * revoked alarm, a network-error alarm and a loaded truststore. The constructor hands the service
 * to the parent audit, keeps its own reference and then registers the servers at once, so building
 * this object also decrypts the password and reads truststore files from disk. The truststore
 * password is decrypted once and used for both the JVM truststore and the public CA truststore,
 * each loaded by getTrustStore. Failures in decryption or loading are logged rather than thrown,
 * which leaves the audit built with no servers registered.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationServiceAudit;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationVerificationException;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationVerificationService;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class CertificateRevocationServiceACSAudit extends CertificateRevocationServiceAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateRevocationServiceACSAudit.class.getName());
    
    /**
     * Kept here as well as in the parent because addServerToVerifyCertRevocation calls the service
     * through this field.
     */
    private CertificateRevocationVerificationService certRevocationVerifyService;

    private static final String JAVA_TRUST_STORE_FILE = System.getProperty("javax.net.ssl.trustStore");
    private static final String PUBLIC_TRUSTSTORE_FILE ; 
    /**
     * Not final and read once at class load; its value becomes the file extension of the public
     * truststore path.
     */
    private static String TRUSTSTORE_TYPE = System.getProperty("javax.net.ssl.trustStoreType");
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String JAVA_TRUST_STORE_PASSWORD;
    static {
        // With the default install dir and a type of "jks", this gives
        // "/opt/Jaltatia/cert/publicCA-ts.jks".
        PUBLIC_TRUSTSTORE_FILE = INSTALL_DIR + File.separator + "cert" +  File.separator + "publicCA-ts." + TRUSTSTORE_TYPE ;
        JAVA_TRUST_STORE_PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");
    }

    public CertificateRevocationServiceACSAudit(
            SingletonHolder singletonHolder, AuditManager auditManager,
            CertificateRevocationVerificationService certRevocationVerifyService) {
        super(singletonHolder, auditManager, certRevocationVerifyService);
        LOGGER.logBuilderInfo("CertificateRevocationServiceACSAudit constructor");
        // Must come before addServerToVerifyCertRevocation, which calls
        // certRevocationVerifyService and would find the field still null otherwise.
        this.certRevocationVerifyService = certRevocationVerifyService;
        addServerToVerifyCertRevocation();
    }


    private void addServerToVerifyCertRevocation() {
        /*
         * SPACES,LDAP,iView,SM,SMGR
         */
        LOGGER.logBuilderInfo("Add server to verify certificate revocation");
        // Ten alarms are built, one revoked alarm and one network-error alarm for each of the five
        // servers, and each is raised and cleared with its own pair of event codes.
        final Alarm isSpacesCertRevoked = new Alarm( EventCodes.SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE,
                EventCodes.SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR);
        
        final Alarm isSpacesCertRevokeNetworkError = new Alarm( EventCodes.SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
                EventCodes.SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR);
        
        final Alarm isIVIEWCertRevoked = new Alarm( EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE,
                EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR);
        
        final Alarm isIVIEWCertRevokeNetworkError = new Alarm( EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
                EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR);
        
        final Alarm isSMCertRevoked = new Alarm( EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE,
                EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR);
        
        final Alarm isSMCertRevokeNetworkError = new Alarm( EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
                EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR);
        
        final Alarm isSMGRCertRevoked = new Alarm( EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE,
                EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR);
        
        final Alarm isSMGRCertRevokeNetworkError = new Alarm( EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
                EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR);
        
        final Alarm isLDAPCertRevoked = new Alarm( EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE,
                EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR);
        
        final Alarm isLDAPCertRevokeNetworkError = new Alarm( EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
                EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR);

        SecurityServiceAdapter serviceAdapter = new SecurityServiceAdapter();
        String trustStorePassword = null;
        // Decryption and both loads finish before the first registration, so a failure in any of
        // them registers no server. A CertificateRevocationVerificationException from a later
        // registration leaves the servers already added in place.
        try {
            trustStorePassword = serviceAdapter.decrypt(JAVA_TRUST_STORE_PASSWORD);
            KeyStore mainAADSTrustore = getTrustStore(JAVA_TRUST_STORE_FILE, trustStorePassword);
            // Opened with the same decrypted password as the main truststore.
            KeyStore publicTrustore = getTrustStore(PUBLIC_TRUSTSTORE_FILE, trustStorePassword);
            
            // spaces use public truststore file
            certRevocationVerifyService.addServerForCertRevocationCheck(new SpacesServer(isSpacesCertRevoked, isSpacesCertRevokeNetworkError, publicTrustore));
            // below services use main AADS trustore file
            certRevocationVerifyService.addServerForCertRevocationCheck(new LDAPServer(isLDAPCertRevoked, isLDAPCertRevokeNetworkError, mainAADSTrustore));
            certRevocationVerifyService.addServerForCertRevocationCheck(new IViewServer(isIVIEWCertRevoked, isIVIEWCertRevokeNetworkError, mainAADSTrustore));
            certRevocationVerifyService.addServerForCertRevocationCheck(new SMServer(isSMCertRevoked, isSMCertRevokeNetworkError, mainAADSTrustore));
            certRevocationVerifyService.addServerForCertRevocationCheck(new SMGRServer(isSMGRCertRevoked, isSMGRCertRevokeNetworkError, mainAADSTrustore));
        } catch (SecurityServiceException e) {
            LOGGER.logException(e, "Error encountered while decrypt the key store and trust store password",e);
        } catch (CertificateRevocationVerificationException e) {
            LOGGER.error("Could not add the servers for verifying certification revocation checks ",e);
        }
    }

    /**
     * Opens the file in try-with-resources so the stream closes on every path, and loads it as the
     * JVM default keystore type. A missing file raises FileNotFoundException, which is an
     * IOException, so it is logged and rethrown as CertificateRevocationVerificationException with
     * the cause kept, as are type, algorithm and certificate errors.
     */
    public KeyStore getTrustStore(String trustStoreFile, String trustStorePassword) throws CertificateRevocationVerificationException {
        LOGGER.logBuilderFinest("Trust store file:", trustStoreFile);
        try (FileInputStream truststoreFile = new FileInputStream(trustStoreFile);) {
            KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null password throws NullPointerException here, which the catch below does not
            // cover, so it propagates to the caller.
            final char[] password = trustStorePassword.toCharArray();
            if (ts != null) {
                ts.load(truststoreFile, password);
            }
            return ts;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            // The failure is logged here and again by addServerToVerifyCertRevocation when the
            // wrapped exception reaches it.
            LOGGER.logException(e,"Could not load the keystore ",e);
            throw new CertificateRevocationVerificationException("Could not load the keystore",e);
        }
    }


}
