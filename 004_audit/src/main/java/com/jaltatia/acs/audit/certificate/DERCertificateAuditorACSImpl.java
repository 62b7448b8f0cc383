/*
 * Checks the certificates read from one DER file against the current date and the warning date,
 * raising or clearing two alarms and keeping one record per interface in the expired-certificate
 * store. The log string given to the constructor names the interface and serves as the store key,
 * the alarm context and the audit event text. For each certificate, testCertificateDate signals
 * expiry or near-expiry by throwing; a pass deletes any stored record for the interface, while a
 * failure raises the matching alarm and saves a record when that alarm is set, and always logs an
 * audit event. After the loop each alarm is cleared when no certificate tripped it.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.certificate.CertificateAuditException;
import com.jaltatia.cas.audit.certificate.CertificateGotExpiredException;
import com.jaltatia.cas.audit.certificate.CertificateToBeExpiredException;
import com.jaltatia.cas.audit.certificate.DERCertificateAuditor;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ExpiredCertDetails;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

/**
 * Audits the certificates of a DER certificate file.
 */
public class DERCertificateAuditorACSImpl extends DERCertificateAuditor {
    private static final Logger LOGGER = LoggerManager.getLogger( DERCertificateAuditorACSImpl.class.getName());
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
    private static final String SYSADMIN = "sysAdmin";

    /**
     * Only toBeExpired is passed to the parent and hasExpired is held just here, so both are kept
     * as fields for the raise and clear calls below. Either may be null, which turns off its
     * raise, clear and stored record.
     */
    private final Alarm hasExpired;
    private final Alarm toBeExpired;

    public DERCertificateAuditorACSImpl(String logString, Alarm toBeExpired, Alarm hasExpired, String certificateFilename) {
    	super(logString, toBeExpired, certificateFilename);
        this.hasExpired = hasExpired;
        this.toBeExpired = toBeExpired;
    }

    /**
     * The certificate audit for ACS. Also saves or deletes the ExpiredCertDetails
     * of the interface in the data store.
     */
    @Override
    public void auditCertificate( Date currentDate, Date expirationWarningDate) {
        LOGGER.logBuilderInfo( "Auditing certificate Store: ", getLogString());
        try {
            List<X509Certificate> certificates = retrieveCertificate();
            // Each flag becomes true if any certificate in the file trips it and is never reset,
            // so one failing certificate keeps its alarm from being cleared.
            boolean hasExpiredFlag = false;
            boolean toBeExpiredFlag = false;
            for( X509Certificate certificate: certificates) {
                try {
                    LOGGER.logBuilderFinest( "Certificate contents: ", certificate);
                    // Throws CertificateGotExpiredException or CertificateToBeExpiredException to
                    // pick the branch; the lines after it run only for a certificate that passed.
                    testCertificateDate( certificate, currentDate, expirationWarningDate);
                    String subjectDN = null;
                    String issuerDN = null;                    
                    if( certificate.getSubjectDN() != null) {
                        subjectDN = certificate.getSubjectDN().getName(); 
                    }
                    if( certificate.getIssuerDN() != null) {
                        issuerDN = certificate.getIssuerDN().getName(); 
                    }
                    // A non-empty stored status for this interface triggers deletion of its
                    // record, so a passing certificate removes what a failing one saved. A null or
                    // empty status skips the delete.
                    if(!CommonUtils.isStringNullOrEmpty( StoresHolder.getExpiredCertificateDao().getSpecificInterfaceExpiryStatus(getLogString()))){
                        StoresHolder.getExpiredCertificateDao().deleteCertDetailsByInterface(getLogString());
                    }
                    LOGGER.logBuilderInfo( "Certificate store ", getLogString(), " and certificate subject ", subjectDN, 
                            " and certificate issuer ", issuerDN, " passed audit.");
                }
                catch( CertificateGotExpiredException cgee) { // Certificate expired
                    final String message = "Certificate " + getLogString() + " failed audit: " + cgee.getMessage(); 
                    LOGGER.logException( cgee, message);
                    hasExpiredFlag = true;
                    // With no hasExpired alarm nothing is raised or saved, but the audit event
                    // below is still logged.
                    if( this.hasExpired != null) {
                        this.hasExpired.raise( cgee, cgee.getMessage());
                        
                        // The record is keyed by interface name with status "expired"; a save
                        // failure is logged and the loop goes on to the next certificate.
                        ExpiredCertDetails expiredCertDetails = new ExpiredCertDetails();
                        expiredCertDetails.setInterfaceName(getLogString());  
                        expiredCertDetails.setExpiryStatus("expired"); 
                        expiredCertDetails.setIssuer(certificate.getIssuerDN().getName());
                        expiredCertDetails.setSubject(certificate.getSubjectDN().getName());
                        expiredCertDetails.setExpiryDate(certificate.getNotAfter().toString());
                        try {
                            StoresHolder.getExpiredCertificateDao().saveCertDetails(expiredCertDetails);
                        } catch (CommonDataStoreException cde) {
                            LOGGER.logException( cde,"Failed to update cert details with Interface " + getLogString()
                                                            + " in Expired Certificate Details table", cde);
                        }
                    }
                    //Raise audit
                    AUDIT_LOGGER.logEvent(new LogEvent( EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_RAISE,
                    		"sysAdmin", 
                    		getLogString(),
                    		certificate.getSubjectDN().getName(),
                    		certificate.getIssuerDN().getName(),
                    		null,
                    		null
                    ) );
                }
                catch( CertificateToBeExpiredException cee) { // Certificate about to expire
                    // Mirrors the expired branch: the flag is set, the alarm raised and a record
                    // saved when toBeExpired is set, and the audit event is always logged.
                    final String message = "Certificate " + getLogString() + " failed audit: " + cee.getMessage(); 
                    LOGGER.logException( cee, message);
                    toBeExpiredFlag = true;
                    if( this.toBeExpired != null) {
                        this.toBeExpired.raise( cee, cee.getMessage());
                        
                        ExpiredCertDetails expiredCertDetails = new ExpiredCertDetails();
                        expiredCertDetails.setInterfaceName(getLogString());  
                        // Same record layout as the expired branch, told apart only by this status
                        // value.
                        expiredCertDetails.setExpiryStatus("to_be_expired");   
                        expiredCertDetails.setIssuer(certificate.getIssuerDN().getName());
                        expiredCertDetails.setSubject(certificate.getSubjectDN().getName());
                        expiredCertDetails.setExpiryDate(certificate.getNotAfter().toString());
                        try {
                            StoresHolder.getExpiredCertificateDao().saveCertDetails(expiredCertDetails);
                        } catch (CommonDataStoreException cde) {
                            LOGGER.logException( cde,"Failed to update cert details with Interface " + getLogString()
                                                            + " in Expired Certificate Details table", cde);
                        }
                    }
                    //Raise audit
                    AUDIT_LOGGER.logEvent(new LogEvent( EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_RAISE,
                    		"sysAdmin", 
                    		cee.getMessage(),
                    		getLogString(),
                    		certificate.getSubjectDN().getName(),
                    		certificate.getIssuerDN().getName(),
                    		null
                    ) );
                }
            }
            // Example: a file with one expired and one valid certificate sets only hasExpiredFlag,
            // so hasExpired stays raised while toBeExpired is cleared.
            if( this.hasExpired != null && hasExpiredFlag == false ) {
                this.hasExpired.clear( "Clear certificate has_expired alarm");
            }
            if( this.toBeExpired != null && toBeExpiredFlag == false ) {
                this.toBeExpired.clear( "Clear certificate to_be_expired alarm");
            }
            // The combined clear event is logged only when both alarms exist and neither flag is
            // set; with either alarm null no clear event is written.
            if( (this.hasExpired != null) && (hasExpiredFlag == false) && (this.toBeExpired != null) && (toBeExpiredFlag == false)) {
            	//Raise audit
                AUDIT_LOGGER.logEvent(new LogEvent( EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_CLEAR,
	            		"sysAdmin", 
	            		getLogString(),
	            		null,
	            		null,
	            		null,
	            		null
	            ) );
            }
        }
        catch( CertificateAuditException cae) { 
            // Reaching here skips the remaining certificates and both alarm clears, leaving the
            // alarms as they were.
            LOGGER.logException( cae, "Certificate ", getLogString(), " failed audit: ", cae.getMessage());
        } catch (CommonDataStoreException cde) {        
            // This catch sits outside the loop. A data store failure while checking or deleting a
            // record skips the remaining certificates and the alarm clears.
            LOGGER.logException( cde,"Failed to update cert details with Interface " + getLogString() 
                                            + "in Expired Certificate Details table", cde);
        }
    }    
}
