/*
 * Creates certificate signing requests and keeps their keys until a signed chain arrives.
 * createCSR generates an RSA key pair and builds a PKCS#10 request with the subject and any
 * alternative names. It then stores the private key under the alias with a self-signed placeholder
 * certificate, because a private key entry needs a chain, and writes the request as PEM.
 * processResponse checks that the chain's first certificate carries the stored public key, imports
 * key and chain into the key store manager given to the constructor, and only then deletes the
 * pending entry.
 */
package com.jaltatia.cas.security.keystore.impl;

import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.security.keystore.CSRManager;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.dto.CSRDetails;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The store of pending certificate signing requests: each key waits here, with a self-signed
 * placeholder certificate, until the CA's signed chain comes back and it moves to the key store.
 */
public class CSRManagerImpl extends FileCertificateStore implements CSRManager {

    /**
     * Placeholder lifetime: 90 days × 24 h × 3600 s × 1000 ms = 7,776,000,000 ms. The long literal
     * keeps the product from overflowing int.
     */
    private static final long PLACEHOLDER_VALIDITY_MS = 90L * 24 * 3600 * 1000;

    private final KeyStoreManager keyStore;

    public CSRManagerImpl(StoreConfiguration configuration, String transferIdentifier, KeyStoreManager keyStore) {
        super(configuration, transferIdentifier);
        this.keyStore = keyStore;
    }

    /**
     * Adds the RDNs in the order C, ST, L, O, OU, CN; empty fields leave no RDN in the name.
     */
    private static X500Name subject(CSRDetails details) {
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
        addIfSet(name, BCStyle.C, details.getCountry());
        addIfSet(name, BCStyle.ST, details.getState());
        addIfSet(name, BCStyle.L, details.getLocality());
        addIfSet(name, BCStyle.O, details.getOrganization());
        addIfSet(name, BCStyle.OU, details.getOrganizationalUnit());
        addIfSet(name, BCStyle.CN, details.getCommonName());
        return name.build();
    }

    private static void addIfSet(X500NameBuilder name, org.bouncycastle.asn1.ASN1ObjectIdentifier type, String value) {
        // Values are trimmed: " Berlin " becomes "Berlin", and a value of only spaces is dropped.
        if (value != null && !value.trim().isEmpty()) {
            name.addRDN(type, value.trim());
        }
    }

    @Override
    public synchronized void createCSR(CSRDetails details, Writer out) throws CASCertificateException {
        // A blank alias is rejected before any key is generated.
        if (details.getAlias() == null || details.getAlias().trim().isEmpty()) {
            throw new CASCertificateException("A certificate signing request needs an alias");
        }
        // The existence check and the later putEntry both run under this instance's lock, so two
        // calls on the same manager cannot both pass for one alias.
        if (getCertificate(details.getAlias()) != null) {
            throw new CASCertificateException("A request with alias " + details.getAlias() + " already exists");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The bit size comes from KeyLength; KL_3072, for example, gives a 3072-bit modulus.
            generator.initialize(details.getKeyLength().getBits(), new SecureRandom());
            KeyPair keyPair = generator.generateKeyPair();
            X500Name subject = subject(details);
            // One signer, built from the new private key, signs both the request and the
            // placeholder, so each is signed by the key it carries.
            ContentSigner signer = new JcaContentSignerBuilder(details.getAlgorithm().getJcaName()).build(keyPair.getPrivate());

            PKCS10CertificationRequestBuilder request = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic());
            // With no alternative names, the request carries no extension-request attribute.
            if (!details.getAlternativeNames().isEmpty()) {
                GeneralName[] names = new GeneralName[details.getAlternativeNames().size()];
                int i = 0;
                for (Pair<Integer, String> name : details.getAlternativeNames()) {
                    // The tag number and string go to GeneralName as given; a tag whose value
                    // cannot be built from a string can raise IllegalArgumentException, which is
                    // caught below.
                    names[i++] = new GeneralName(name.getLeft(), name.getRight());
                }
                ExtensionsGenerator extensions = new ExtensionsGenerator();
                // The subject alternative name extension is non-critical and travels as a PKCS#9
                // extensionRequest attribute, the way a PKCS#10 request asks for extensions.
                extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
                request.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
            }

            // The current millisecond time is both the serial number and the start of validity;
            // the end is that time plus PLACEHOLDER_VALIDITY_MS.
            long now = System.currentTimeMillis();
            X509Certificate placeholder = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    subject, BigInteger.valueOf(now), new Date(now), new Date(now + PLACEHOLDER_VALIDITY_MS), subject,
                    keyPair.getPublic()).build(signer));
            // The key is saved before the PEM is written, so the request reaches the caller only
            // once its key is kept.
            putEntry(details.getAlias(), new Certificate[] { placeholder }, keyPair.getPrivate());

            JcaPEMWriter pem = new JcaPEMWriter(out);
            pem.writeObject(request.build(signer));
            // Flushing pushes the PEM into the caller's Writer, which is not closed here and stays
            // the caller's to close.
            pem.flush();
        } catch (GeneralSecurityException | OperatorCreationException | IOException | IllegalArgumentException e) {
            throw new CASCertificateException("Cannot create the certificate signing request: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void processResponse(String alias, X509Certificate[] chain) throws CASCertificateException {
        Certificate[] pending = getCertificate(alias);
        Key key = getKeyEntry(alias);
        // A request is pending only when the alias holds both a certificate and a key.
        if (pending == null || key == null) {
            throw new CASCertificateException("No pending certificate signing request " + alias);
        }
        // The signed leaf must carry the same public key as the placeholder, so a chain issued for
        // another key is rejected. Only chain[0] is compared; the rest of the chain is stored as
        // given.
        if (chain == null || chain.length == 0 || !chain[0].getPublicKey().equals(pending[0].getPublicKey())) {
            throw new CASCertificateException("The signed certificate does not belong to the request " + alias);
        }
        // Import comes before delete: if the import throws, the pending key stays and the response
        // can be processed again.
        keyStore.importCertificate(alias, chain, key);
        deleteCertificate(alias);
    }
}
