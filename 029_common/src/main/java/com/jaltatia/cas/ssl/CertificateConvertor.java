package com.jaltatia.cas.ssl;

import java.io.IOException;
import java.io.Reader;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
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
        try (PEMParser parser = new PEMParser(pem)) {
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            throw new CASCertificateException("No unencrypted private key found in the PEM data");
        } catch (IOException e) {
            throw new CASCertificateException("Cannot read the private key: " + e.getMessage(), e);
        }
    }
}
