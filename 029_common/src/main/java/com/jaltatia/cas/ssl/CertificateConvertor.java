/*
 * Turns PEM text into Java private keys and X.509 certificates with Bouncy Castle's PEMParser, and
 * turns PEM or DER bytes into a certificate with the JDK's CertificateFactory. Every failure,
 * including input with nothing usable in it, is reported as a CASCertificateException that carries
 * the underlying cause.
 */
package com.jaltatia.cas.ssl;

import java.io.IOException;
import java.io.Reader;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Conversions between PEM text and Java key objects.
 */
public final class CertificateConvertor {

    private CertificateConvertor() {
    }

    /**
     * Reads an unencrypted private key in PEM form: PKCS#8 ("PRIVATE KEY") or the traditional
     * RSA/EC/DSA forms ("RSA PRIVATE KEY" ...).
     *
     * @throws CASCertificateException when the text holds no such key
     */
    public static PrivateKey pemKeyToPrivateKey(Reader pem) throws CASCertificateException {
        // Closing the parser also closes the Reader the caller passed in.
        try (PEMParser parser = new PEMParser(pem)) {
            // Only the first PEM object is looked at, so a key that follows a certificate in the
            // same text is not found.
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // A traditional key block is read as a key pair, and only its private half is
            // returned; a PKCS#8 block arrives as PrivateKeyInfo instead.
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            // This exception is not an IOException, so it leaves the method as it is instead of
            // being wrapped by the catch below.
            throw new CASCertificateException("No unencrypted private key found in the PEM data");
        } catch (IOException e) {
            throw new CASCertificateException("Cannot read the private key: " + e.getMessage(), e);
        }
    }

    /**
     * Reads every certificate of a PEM text (a chain or bundle), in order.
     *
     * @throws CASCertificateException when the text holds no certificate or one cannot be read
     */
    public static List<X509Certificate> pemToX509Chain(Reader pem) throws CASCertificateException {
        List<X509Certificate> chain = new ArrayList<>();
        try (PEMParser parser = new PEMParser(pem)) {
            JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
            // Reads until the parser returns null at the end of the text; keys and other blocks
            // that are not certificates are skipped.
            for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
                if (object instanceof X509CertificateHolder) {
                    chain.add(converter.getCertificate((X509CertificateHolder) object));
                }
            }
        } catch (IOException | CertificateException e) {
            throw new CASCertificateException("Cannot read the certificates: " + e.getMessage(), e);
        }
        // Checked after parsing, so text holding only keys, or nothing at all, is rejected instead
        // of returning an empty chain.
        if (chain.isEmpty()) {
            throw new CASCertificateException("No certificate found in the PEM data");
        }
        return chain;
    }

    /**
     * Reads the first certificate of PEM (or DER) data.
     *
     * @throws CASCertificateException when the data holds no certificate
     */
    public static X509Certificate pemToX509(byte[] data) throws CASCertificateException {
        if (data == null) {
            throw new CASCertificateException("No certificate data");
        }
        try (java.io.InputStream in = new java.io.ByteArrayInputStream(data)) {
            return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (CertificateException | IOException | ClassCastException e) {
            throw new CASCertificateException("Cannot read the certificate: " + e.getMessage(), e);
        }
    }
}
