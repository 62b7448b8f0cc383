/*
 * Acts as a Tomcat valve that checks a client certificate passed in the X-Client-Cert request
 * header before the request moves on down the pipeline. The constructor builds the allowed key
 * usage and extended key usage sets for each kind of caller from system properties, or from
 * defaults when a property is absent. invoke parses the header with CertificateUtil and stores the
 * certificate and caller type as request attributes. It then checks validity and critical
 * extensions, and finally checks usages against the set chosen by the REQUEST-ORIGIN header. Any
 * failure ends the request with 400; a request without the header passes through unchecked.
 */
package com.jaltatia.cas.ssl.valves;

import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateUtil;
import com.jaltatia.cas.ssl.ExtendedKeyUsage;
import com.jaltatia.cas.ssl.KeyUsage;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * {@link Valve} class to intercept and verify client certificate sent by client. It will also parse the certificate for
 * further processing by Authentication {@link Valve}
 *
 */
public class SSLValve extends ValveBase {
    private static final Log LOGGER = LogFactory.getLog(SSLValve.class);

    private static final Log SECURITY_LOGGER = LogFactory.getLog("SECURITY");

    /**
     * Boolean.getBoolean reads the system property once, at class load, and is true only when the
     * property equals "true" ignoring case; when true, key usage checks are skipped for both REST
     * and server-to-server callers.
     */
    private final static boolean IS_KEY_USAGE_VALIDATION_DISABLED = Boolean
            .getBoolean("com.jaltatia.cas.ssl.cert.key.usage.disable");
    /**
     * Same rule as above, but it switches off the extended key usage check independently of the
     * key usage check.
     */
    private final static boolean IS_EXTENDED_KEY_USAGE_VALIDATION_DISABLED = Boolean
            .getBoolean("com.jaltatia.cas.ssl.cert.extended.key.usage.disable");

    /**
     * Fixed at construction, so changing the system properties later has no effect on an existing
     * valve; the S2S sets serve both APS and MULTI_SITE origins.
     */
    private final Set<KeyUsage> keyUsagesForS2SCert;
    private final Set<KeyUsage> keyUsagesForClientCert;
    private final Set<ExtendedKeyUsage> extendedKeyUsagesForS2SCert;
    private final Set<ExtendedKeyUsage> extendedKeyUsagesForClientCert;

    /**
     * A single instance is shared by every request this valve handles.
     */
    private final CertificateUtil certificateUtil = new CertificateUtil();

    public SSLValve() {
        // The true argument declares the valve as supporting asynchronous requests.
        super(true);
        // A property value such as "KEY_AGREEMENT,DIGITAL_SIGNATURE" replaces the default entirely
        // rather than adding to it.
        keyUsagesForClientCert = getValidKeyUsages("com.jaltatia.cas.ssl.cert.client.key.usages",
                KeyUsage.DIGITAL_SIGNATURE);
        keyUsagesForS2SCert = getValidKeyUsages("com.jaltatia.cas.ssl.cert.s2s.key.usages", KeyUsage.KEY_AGREEMENT,
                KeyUsage.DIGITAL_SIGNATURE);
        extendedKeyUsagesForClientCert = getValidExtendedKeyUsages("com.jaltatia.cas.ssl.cert.client.ext.key.usages",
                ExtendedKeyUsage.CLIENT_AUTH);
        extendedKeyUsagesForS2SCert = getValidExtendedKeyUsages("com.jaltatia.cas.ssl.cert.s2s.ext.key.usages",
                ExtendedKeyUsage.CLIENT_AUTH, ExtendedKeyUsage.SERVER_AUTH);

    }

    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException {
        String clientCert = request.getHeader("X-Client-Cert");
        // A missing or unrecognised origin becomes OTHERS, which skips the usage checks, so
        // requestType is never null in the switch below.
        ClientCertificateInterfaces requestType = getRequestOrigin(request.getHeader("REQUEST-ORIGIN"));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Request details- [Is certificate string empty: "
                    + CommonUtils.isStringNullOrEmpty(clientCert) + ", request type: " + requestType);
        }

        if (!CommonUtils.isStringNullOrEmpty(clientCert)) {
            // The attributes are set before any check runs, but every failure below sends an error
            // and returns, so later valves see them only for accepted certificates.
            X509Certificate clientCertObj = certificateUtil.process(clientCert);

            // Set client certificate object and request type as attribute in request
            request.setAttribute("CLIENT-CERT", clientCertObj);
            request.setAttribute("REQUEST-TYPE-ATTR", requestType);

            // Validate certificate properties
            try {
                // A CASCertificateException from either check becomes a 400 carrying the exception
                // message, and returning here stops the chain.
                certificateUtil.verifyCertificateValidity(clientCertObj);
                certificateUtil.verifyUnsupportedCriticalExtension(clientCertObj);
            } catch (CASCertificateException e) {
                LOGGER.error("Certificate is not valid:" + e.getMessage());
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                return;
            }

            // A usage failure sends a bare 400; the supplied and expected usages appear only in
            // the security log.
            if (!validateCertificate(clientCertObj, requestType)) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
        }

        // Reached when the header is empty or all checks passed.
        getNext().invoke(request, response);
    }

    /**
     * The two empty sets are handed to CertificateUtil and are later logged as the supplied
     * values, whatever they hold once the checks have run.
     */
    private boolean validateCertificate(X509Certificate clientCertObj, ClientCertificateInterfaces requestType) {
        Set<KeyUsage> certKeyUsages = new HashSet<KeyUsage>();
        Set<ExtendedKeyUsage> certExtendedKeyUsages = new HashSet<ExtendedKeyUsage>();

        // Starts as true so that origins without a case, such as OTHERS, are accepted.
        boolean validationFlag = true;
        switch (requestType) {
        case REST:
            validationFlag = validateCertificateForRest(clientCertObj, certKeyUsages, certExtendedKeyUsages);
            logValidationResult(certKeyUsages, certExtendedKeyUsages, validationFlag, keyUsagesForClientCert,
                    extendedKeyUsagesForClientCert);
            break;
        case APS:
        case MULTI_SITE:
            validationFlag = validateCertificateForS2S(clientCertObj, certKeyUsages, certExtendedKeyUsages);
            logValidationResult(certKeyUsages, certExtendedKeyUsages, validationFlag, keyUsagesForS2SCert,
                    extendedKeyUsagesForS2SCert);
            break;
        default:
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Certificate validation is not required for request type -" + requestType);
        }

        return validationFlag;
    }

    /**
     * The && short-circuits, so when key usage fails the extended check never runs and its set
     * stays as handed in. When key usage checking is disabled the result depends on the extended
     * check alone, and with both disabled it is always true.
     */
    private boolean validateCertificateForS2S(X509Certificate clientCertObj, Set<KeyUsage> certKeyUsages,
            Set<ExtendedKeyUsage> certExtendedKeyUsages) {
        return (IS_KEY_USAGE_VALIDATION_DISABLED
                || certificateUtil.validateKeyUsage(clientCertObj, keyUsagesForS2SCert, certKeyUsages))
                && (IS_EXTENDED_KEY_USAGE_VALIDATION_DISABLED || certificateUtil.validateExtendedKeyUsage(clientCertObj,
                        extendedKeyUsagesForS2SCert, certExtendedKeyUsages));
    }

    /**
     * Same logic as the S2S variant, but it checks against the client sets, whose defaults are
     * DIGITAL_SIGNATURE and CLIENT_AUTH.
     */
    private boolean validateCertificateForRest(X509Certificate clientCertObj, Set<KeyUsage> certKeyUsages,
            Set<ExtendedKeyUsage> certExtendedKeyUsages) {
        return (IS_KEY_USAGE_VALIDATION_DISABLED
                || certificateUtil.validateKeyUsage(clientCertObj, keyUsagesForClientCert, certKeyUsages))
                && (IS_EXTENDED_KEY_USAGE_VALIDATION_DISABLED || certificateUtil.validateExtendedKeyUsage(clientCertObj,
                        extendedKeyUsagesForClientCert, certExtendedKeyUsages));
    }

    private void logValidationResult(Set<KeyUsage> certKeyUsages, Set<ExtendedKeyUsage> certExtendedKeyUsages,
            boolean validationFlag, Set<KeyUsage> keyUsages, Set<ExtendedKeyUsage> extendedKeyUsages) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Certificate validation completed for [key Usages:" + certKeyUsages + ", Extended Key Usages:"
                    + certExtendedKeyUsages + "] with result - " + validationFlag);

        // Failures go to the separate SECURITY logger at warn level, whatever the debug setting.
        if (!validationFlag) {
            SECURITY_LOGGER.warn(
                    "Request access denied due to invalid key usage or Extended key usage in certificate. Supplied Values - [key Usages:"
                            + certKeyUsages + ", Extended Key Usages:" + certExtendedKeyUsages
                            + "]. Expected values were [key Usages:" + keyUsages + ", Extended Key Usages:"
                            + extendedKeyUsages + "].");
        }

    }

    /**
     * It will return set of valid key usages required for specified certificate type. System property provided via
     * argument will be checked for his purpose and if it not exists or empty then default key usages will be used
     * 
     * @param key
     *            System property key
     * @param keyUsage
     *            default key usage
     * @return Set of {@link KeyUsage}
     */
    private Set<KeyUsage> getValidKeyUsages(String key, KeyUsage... keyUsage) {
        String keyString = System.getProperty(key);
        if (CommonUtils.isStringNullOrEmpty(keyString)) {
            return Arrays.stream(keyUsage).collect(Collectors.toSet());
        }

        // StringUtils.split drops empty tokens but does not trim, so "A,,B" gives A and B, while
        // "A, B" passes " B" to valueOf, which throws IllegalArgumentException out of the
        // constructor. Duplicate names collapse in the set.
        return Arrays.stream(StringUtils.split(keyString, ",")).map(usage -> KeyUsage.valueOf(usage))
                .collect(Collectors.toSet());
    }

    /**
     * It will return set of valid extended key usages required for specified certificate type. System property provided
     * via argument will be checked for his purpose and if it not exists or empty then default extended key usages will
     * be used
     * 
     * @param key
     *            System property key
     * @param keyUsage
     *            default extended key usage
     * @return Set of {@link ExtendedKeyUsage}
     */
    private Set<ExtendedKeyUsage> getValidExtendedKeyUsages(String key, ExtendedKeyUsage... keyUsage) {
        String keyString = System.getProperty(key);
        if (CommonUtils.isStringNullOrEmpty(keyString)) {
            return Arrays.stream(keyUsage).collect(Collectors.toSet());
        }

        // Parsed like the key usages above: names must match the enum constants exactly, or
        // construction fails.
        return Arrays.stream(StringUtils.split(keyString, ",")).map(usage -> ExtendedKeyUsage.valueOf(usage))
                .collect(Collectors.toSet());
    }

    /**
     * It will return origin of the request
     * 
     * @return origin of the request
     */
    private ClientCertificateInterfaces getRequestOrigin(String requestOrigin) {
        try {
            // valueOf needs the exact, case-sensitive constant name; "rest" instead of "REST" goes
            // to the catch and becomes OTHERS.
            return CommonUtils.isStringNullOrEmpty(requestOrigin) ? ClientCertificateInterfaces.OTHERS
                    : ClientCertificateInterfaces.valueOf(requestOrigin);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Invalid request origin - " + requestOrigin, e);
            return ClientCertificateInterfaces.OTHERS;
        }

    }

}
