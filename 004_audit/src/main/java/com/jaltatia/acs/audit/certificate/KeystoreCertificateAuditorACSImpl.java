/*
 * Audits the certificates in one keystore against two dates and records the outcome in alarms, log
 * events and an expired-certificate table keyed by the store's log string. Each certificate is
 * tested on its own, so one failure does not stop the rest. Expired and soon-to-expire results are
 * saved to the table and raise their alarm. A certificate that passes removes any saved row for
 * the interface. After the loop, each alarm whose kind of failure never occurred in this run is
 * cleared.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.audit.certificate.CertificateAuditException;
import com.jaltatia.cas.audit.certificate.CertificateGotExpiredException;
import com.jaltatia.cas.audit.certificate.CertificateToBeExpiredException;
import com.jaltatia.cas.audit.certificate.KeystoreCertificateAuditorImpl;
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

public class KeystoreCertificateAuditorACSImpl extends KeystoreCertificateAuditorImpl {
	private static final Logger LOGGER = LoggerManager.getLogger(KeystoreCertificateAuditorACSImpl.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final String SYSADMIN = "sysAdmin";

	/**
	 * Either alarm may be null. A null alarm skips saving details and raising or clearing that
	 * alarm, but the audit log events are still written.
	 */
	private final Alarm hasExpired;
	private final Alarm toBeExpired;

	/**
	 * The to-be-expired alarm goes to the parent as well as this class, while the has-expired
	 * alarm is kept only here.
	 */
	public KeystoreCertificateAuditorACSImpl(String logString, Alarm toBeExpired, Alarm hasExpired, String keyAlias,
			String storeFile, String storePassword) {
		super(logString, toBeExpired, keyAlias, storeFile, storePassword);
		this.hasExpired = hasExpired;
		this.toBeExpired = toBeExpired;
	}

	/**
	 * The flags record whether any certificate in this run hit each failure kind. They decide
	 * afterwards which alarms are cleared, so a single failing certificate keeps its alarm raised.
	 */
	@Override
	public void auditCertificate(Date currentDate, Date expirationWarningDate) {
		LOGGER.logBuilderInfo(new Object[] { "Auditing certificate Store: ", getLogString() });
		try {
			List<X509Certificate> certificates = retrieveCertificate();
			boolean hasExpiredFlag = false;
			boolean toBeExpiredFlag = false;

			for (X509Certificate certificate : certificates) {
				try {
					LOGGER.logBuilderFinest(new Object[] { "Certificate contents: ", certificate });
					testCertificateDate(certificate, currentDate, expirationWarningDate);
					String subjectDN = null;
					String issuerDN = null;
					// The subject and issuer names are null-checked only for this success log
					// line. The failure branches below read them directly.
					if(certificate.getSubjectDN() != null)
					subjectDN= certificate.getSubjectDN().getName();
					
					if(certificate.getIssuerDN() != null)
					issuerDN= certificate.getIssuerDN().getName();
					// Runs for each passing certificate. If the table holds a non-empty expiry
					// status for this interface, the whole interface row is deleted, whatever
					// certificate that row described.
					if (!CommonUtils.isStringNullOrEmpty(
							StoresHolder.getExpiredCertificateDao().getSpecificInterfaceExpiryStatus(getLogString())))
						StoresHolder.getExpiredCertificateDao().deleteCertDetailsByInterface(getLogString());
					LOGGER.logBuilderInfo(new Object[] { "Certificate store ", getLogString(),
							" and certificate subject ", subjectDN,
							" and certificate issuer ", issuerDN, " passed audit." });
				} catch (CertificateGotExpiredException e) {
					String message = "Certificate " + getLogString() + " failed audit: " + e.getMessage();
					LOGGER.logException(e, new Object[] { message });
					// Set before the null check on the alarm, so the clear step is skipped even
					// when no has-expired alarm is configured.
					hasExpiredFlag = true;
					if (hasExpired != null) {
						ExpiredCertDetails expiredCertDetails = new ExpiredCertDetails();
						expiredCertDetails.setInterfaceName(getLogString());
						expiredCertDetails.setExpiryStatus("expired");
						expiredCertDetails.setIssuer(certificate.getIssuerDN().getName());
						expiredCertDetails.setSubject(certificate.getSubjectDN().getName());
						expiredCertDetails.setExpiryDate(certificate.getNotAfter().toString());
						// The details are saved before the alarm is raised. A store failure here
						// is logged and the alarm is still raised.
						try {
							StoresHolder.getExpiredCertificateDao().saveCertDetails(expiredCertDetails);
						} catch (CommonDataStoreException storeException) {
							LOGGER.logException(storeException, new Object[] { "Failed to update cert details with Interface "
									+ getLogString() + " in Expired Certificate Details table" });
						}
						hasExpired.raise(e, new Object[] { e.getMessage() });
					}
					// Logged with the log string, subject and issuer, whether or not the alarm
					// exists.
					AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_RAISE,
							SYSADMIN, getLogString(), certificate.getSubjectDN().getName(),
							certificate.getIssuerDN().getName(), null, null));
				} catch (CertificateToBeExpiredException e) {
					String message = "Certificate " + getLogString() + " failed audit: " + e.getMessage();
					LOGGER.logException(e, new Object[] { message });
					toBeExpiredFlag = true;
					if (toBeExpired != null) {
						ExpiredCertDetails expiredCertDetails = new ExpiredCertDetails();
						expiredCertDetails.setInterfaceName(getLogString());
						expiredCertDetails.setExpiryStatus("to_be_expired");
						expiredCertDetails.setIssuer(certificate.getIssuerDN().getName());
						expiredCertDetails.setSubject(certificate.getSubjectDN().getName());
						expiredCertDetails.setExpiryDate(certificate.getNotAfter().toString());
						try {
							StoresHolder.getExpiredCertificateDao().saveCertDetails(expiredCertDetails);
						} catch (CommonDataStoreException storeException) {
							LOGGER.logException(storeException, new Object[] { "Failed to update cert details with Interface "
									+ getLogString() + " in Expired Certificate Details table" });
						}
						toBeExpired.raise(e, new Object[] { e.getMessage() });
					}
					AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_RAISE,
							SYSADMIN, e.getMessage(), getLogString(), certificate.getSubjectDN().getName(),
							certificate.getIssuerDN().getName(), null));

				}
			}
			// Example: one certificate expired and none near expiry gives hasExpiredFlag true and
			// toBeExpiredFlag false, so only the to-be-expired alarm is cleared.
			if (hasExpired != null && !hasExpiredFlag) {
				hasExpired.clear(new Object[] { "Clear certificate has_expired alarm" });
			}
			if (toBeExpired != null && !toBeExpiredFlag) {
				toBeExpired.clear(new Object[] { "Clear certificate to_be_expired alarm" });
			}

			// The combined clear event is logged only when both alarms exist and neither kind of
			// failure occurred.
			if (hasExpired != null && !hasExpiredFlag) {
				if (toBeExpired != null && !toBeExpiredFlag) {
					AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_CLEAR,
							SYSADMIN, getLogString(), null, null, null, null));
				}
			}
		} catch (CertificateAuditException e) {
			// A failure to read the keystore, or a store error while checking or deleting a row,
			// lands in the catch blocks below. Either one stops the loop and skips every alarm
			// clear for this run.
			LOGGER.logException(e, new Object[] { "Certificate ", getLogString(), " failed audit: ", e.getMessage() });
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { "Failed to update cert details with Interface " + getLogString()
					+ "in Expired Certificate Details table", e });
		}

	}

}
