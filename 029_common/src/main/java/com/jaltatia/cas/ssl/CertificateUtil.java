/*
 * Helpers on X.509 certificates: parsing PEM text (optionally URL encoded), checking validity
 * dates, critical extensions and key usages, reading host names, adding a PEM bundle to a key
 * store, and building display DTOs. The parsing methods log a warning and return null on bad
 * input, while the verify and include methods throw CASCertificateException. The key usage checks
 * fill a set passed in by the caller as a side effect and return whether any allowed usage is
 * present. No method keeps state between calls apart from the shared logger.
 */
package com.jaltatia.cas.ssl;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.jaltatia.cas.common.dto.CertificateDetailsDto;
import com.jaltatia.cas.common.dto.KeyDetailsDto;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Reading and checking of X.509 certificates: PEM parsing, validity and critical extension
 * checks, key usage checks, host names and display details.
 */
public class CertificateUtil {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateUtil.class.getName());

    /**
     * General name tags for dNSName and iPAddress entries in the lists returned by the alternative
     * name getters; all other kinds are ignored.
     */
    private static final int SAN_DNS = 2;
    private static final int SAN_IP = 7;

    /**
     * A new CertificateFactory is fetched for each parse.
     */
    private static CertificateFactory factory() throws CertificateException {
        return CertificateFactory.getInstance("X.509");
    }

    /**
     * Parses a client certificate passed on by the front end in a header: PEM text, possibly URL
     * encoded.
     *
     * @return the certificate, or null when the text is not a certificate
     */
    public X509Certificate process(String clientCert) {
        if (clientCert == null) {
            return null;
        }
        String pem = clientCert;
        // Decoding only happens when a '%' is present, so plain PEM text is passed on untouched.
        if (pem.contains("%")) {
            try {
                pem = URLDecoder.decode(pem, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                LOGGER.logBuilderWarn("Client certificate is not correctly URL encoded: ", e.getMessage());
                return null;
            }
        }
        return processCertificate(pem, StandardCharsets.UTF_8.name());
    }

    /**
     * Parses one certificate given as PEM (or DER) text in the given encoding.
     *
     * @return the certificate, or null when the text is not a certificate
     */
    public X509Certificate processCertificate(String certificate, String encoding) {
        if (certificate == null) {
            return null;
        }
        // Surrounding whitespace is trimmed. An unknown encoding name throws
        // UnsupportedEncodingException, which is an IOException, and so ends in null like a parse
        // error.
        try (InputStream in = new ByteArrayInputStream(certificate.trim().getBytes(encoding))) {
            // Only the first certificate in the text is returned.
            return (X509Certificate) factory().generateCertificate(in);
        } catch (CertificateException | IOException | ClassCastException e) {
            LOGGER.logBuilderWarn("Cannot parse the certificate: ", e.getMessage());
            return null;
        }
    }

    /**
     * @throws CASCertificateException when there is no certificate, or it has expired or is not
     *             valid yet
     */
    public void verifyCertificateValidity(X509Certificate certificate) throws CASCertificateException {
        if (certificate == null) {
            throw new CASCertificateException("The certificate could not be read");
        }
        try {
            // Checks against the current system time.
            certificate.checkValidity();
        } catch (CertificateExpiredException e) {
            throw new CASCertificateException("The certificate expired on " + certificate.getNotAfter(), e);
        } catch (CertificateNotYetValidException e) {
            throw new CASCertificateException("The certificate is not valid before " + certificate.getNotBefore(), e);
        }
    }

    /**
     * @throws CASCertificateException when the certificate marks an extension critical that is not
     *             supported
     */
    public void verifyUnsupportedCriticalExtension(X509Certificate certificate) throws CASCertificateException {
        if (certificate == null) {
            throw new CASCertificateException("The certificate could not be read");
        }
        if (certificate.hasUnsupportedCriticalExtension()) {
            throw new CASCertificateException("The certificate has unsupported critical extensions: "
                    + certificate.getCriticalExtensionOIDs());
        }
    }

    /**
     * Puts the key usages of the certificate into certKeyUsages and tells whether it may be used
     * for one of the allowed usages: a certificate without the KeyUsage extension is not limited.
     */
    public boolean validateKeyUsage(X509Certificate certificate, Set<KeyUsage> allowed, Set<KeyUsage> certKeyUsages) {
        // getKeyUsage returns null when the certificate has no KeyUsage extension; that counts as
        // unrestricted and leaves certKeyUsages unchanged.
        boolean[] bits = certificate.getKeyUsage();
        if (bits == null) {
            return true;
        }
        for (int i = 0; i < bits.length; i++) {
            // Bits beyond the nine known ones are skipped. For bits [true, false, true] the set
            // gets DIGITAL_SIGNATURE and KEY_ENCIPHERMENT, and an allowed set of
            // {KEY_ENCIPHERMENT} gives true.
            if (bits[i] && KeyUsage.fromBit(i) != null) {
                certKeyUsages.add(KeyUsage.fromBit(i));
            }
        }
        // The match runs over the whole set passed in, so entries it held before the call also
        // count.
        return certKeyUsages.stream().anyMatch(allowed::contains);
    }

    /**
     * Puts the extended key usages of the certificate into certUsages and tells whether it may be
     * used for one of the allowed usages: a certificate without the extension, or with
     * anyExtendedKeyUsage, is not limited.
     */
    public boolean validateExtendedKeyUsage(X509Certificate certificate, Set<ExtendedKeyUsage> allowed,
            Set<ExtendedKeyUsage> certUsages) {
        List<String> oids;
        try {
            oids = certificate.getExtendedKeyUsage();
        } catch (CertificateParsingException e) {
            LOGGER.logBuilderWarn("Cannot read the extended key usage: ", e.getMessage());
            // An extension that cannot be parsed rejects the certificate rather than treating it
            // as unrestricted.
            return false;
        }
        if (oids == null) {
            return true;
        }
        for (String oid : oids) {
            ExtendedKeyUsage usage = ExtendedKeyUsage.fromOid(oid);
            if (usage != null) {
                certUsages.add(usage);
            }
        }
        // anyExtendedKeyUsage allows every usage, even when the allowed set is empty.
        return certUsages.contains(ExtendedKeyUsage.ANY_EXTENDED_KEY_USAGE) || certUsages.stream().anyMatch(allowed::contains);
    }

    /**
     * @return the common name of the certificate's subject, null when there is none
     */
    public String getCommonName(X509Certificate certificate) {
        if (certificate == null) {
            return null;
        }
        try {
            // LdapName lists RDNs starting from the right end of the name, so walking backwards
            // finds the leftmost CN first: for CN=web,O=Org the list is [O=Org, CN=web] and web is
            // returned.
            List<Rdn> rdns = new LdapName(certificate.getSubjectX500Principal().getName()).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--) {
                if ("CN".equalsIgnoreCase(rdns.get(i).getType())) {
                    return rdns.get(i).getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            LOGGER.logBuilderWarn("Cannot read the certificate subject: ", e.getMessage());
        }
        return null;
    }

    /**
     * @return the host names and addresses the certificate is issued for: its DNS and IP subject
     *         alternative names and its common name
     */
    public Set<String> getHosts(X509Certificate certificate) {
        // The LinkedHashSet keeps the alternative names in certificate order and adds the common
        // name last, dropping it when it already appears as a DNS name.
        Set<String> hosts = new LinkedHashSet<>();
        if (certificate == null) {
            return hosts;
        }
        hosts.addAll(alternativeNames(certificate, true));
        String commonName = getCommonName(certificate);
        if (commonName != null) {
            hosts.add(commonName);
        }
        return hosts;
    }

    private static List<String> alternativeNames(X509Certificate certificate, boolean subject) {
        List<String> names = new ArrayList<>();
        try {
            Collection<List<?>> entries = subject ? certificate.getSubjectAlternativeNames()
                    : certificate.getIssuerAlternativeNames();
            if (entries != null) {
                for (List<?> entry : entries) {
                    // Each entry holds the tag as an Integer, then the value; DNS and IP values
                    // are taken only when they are strings.
                    int type = (Integer) entry.get(0);
                    if ((type == SAN_DNS || type == SAN_IP) && entry.get(1) instanceof String) {
                        names.add((String) entry.get(1));
                    }
                }
            }
        } catch (CertificateParsingException e) {
            LOGGER.logBuilderWarn("Cannot read the alternative names: ", e.getMessage());
        }
        return names;
    }

    /**
     * Adds every certificate of a PEM bundle file to the key store as a trusted entry.
     *
     * @param skipUnreadable true to leave out entries that cannot be parsed instead of failing
     * @throws CASCertificateException when the file cannot be read or an entry cannot be added
     */
    public void includeCertsFromPem(KeyStore keyStore, String pemFile, boolean skipUnreadable)
            throws CASCertificateException {
        List<Certificate> certificates = new ArrayList<>();
        try (InputStream in = new FileInputStream(pemFile)) {
            // ISO-8859-1 maps every byte to one char, so the bytes survive the round trip through
            // a string whatever they hold.
            String bundle = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            String endMarker = "-----END CERTIFICATE-----";
            int start = bundle.indexOf("-----BEGIN CERTIFICATE-----");
            while (start >= 0) {
                int end = bundle.indexOf(endMarker, start);
                // A BEGIN marker without a later END marker ends the scan, and the rest of the
                // file is ignored.
                if (end < 0) {
                    break;
                }
                String pem = bundle.substring(start, end + endMarker.length());
                X509Certificate certificate = processCertificate(pem, StandardCharsets.ISO_8859_1.name());
                if (certificate != null) {
                    certificates.add(certificate);
                } else if (!skipUnreadable) {
                    throw new CASCertificateException("Unreadable certificate in " + pemFile);
                }
                // The next search starts at the END marker just found.
                start = bundle.indexOf("-----BEGIN CERTIFICATE-----", end);
            }
        } catch (IOException e) {
            throw new CASCertificateException("Cannot read " + pemFile, e);
        }
        // Entries are only added after the whole file has been parsed, so a failure while reading
        // leaves the key store unchanged.
        try {
            int i = 0;
            for (Certificate certificate : certificates) {
                String alias;
                // The counter runs on across certificates and skips aliases already in use: with
                // pem-ca-0 and pem-ca-1 present, the first certificate becomes pem-ca-2 and the
                // next pem-ca-3.
                do {
                    alias = "pem-ca-" + i++;
                } while (keyStore.containsAlias(alias));
                keyStore.setCertificateEntry(alias, certificate);
            }
        } catch (KeyStoreException e) {
            throw new CASCertificateException("Cannot add the certificates of " + pemFile, e);
        }
    }

    /**
     * @return the displayed details of the certificate
     */
    public CertificateDetailsDto getCertificateDetails(X509Certificate certificate) {
        CertificateDetailsDto details = new CertificateDetailsDto();
        details.setSerialNumber(certificate.getSerialNumber());
        details.setIssuer(certificate.getIssuerX500Principal().getName());
        details.setSubject(certificate.getSubjectX500Principal().getName());
        details.setNotBefore(certificate.getNotBefore());
        details.setNotAfter(certificate.getNotAfter());
        details.setSignAlgorithm(certificate.getSigAlgName());
        // getBasicConstraints returns -1 for a certificate that is not a CA; for a CA it returns
        // the path length limit, which is 0 or more.
        details.setCA(certificate.getBasicConstraints() >= 0);
        // The issuer and subject lists use the same DNS and IP filter as getHosts.
        details.setIssuerAlernativeNames(alternativeNames(certificate, false));
        details.setSubjectAlernativeNames(alternativeNames(certificate, true));
        details.setFingerprint(fingerprint(certificate));
        return details;
    }

    private static String fingerprint(X509Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder text = new StringBuilder("SHA-256 ");
            for (int i = 0; i < digest.length; i++) {
                // Digest bytes become upper-case hex pairs joined by colons after the prefix, as
                // in "SHA-256 AB:0C:...".
                text.append(i == 0 ? "" : ":").append(String.format("%02X", digest[i]));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            // An empty string means the fingerprint could not be computed.
            return "";
        }
    }

    /**
     * @return the displayed details (algorithm and encoding format) of the key
     */
    public KeyDetailsDto getKeyDetails(Key key) {
        return new KeyDetailsDto(key.getAlgorithm(), key.getFormat());
    }
}
