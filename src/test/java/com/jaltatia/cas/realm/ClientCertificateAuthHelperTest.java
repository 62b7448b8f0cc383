/*
 * Checks ClientCertificateAuthHelper, which takes an X509 certificate from the request's
 * CLIENT-CERT attribute and looks up its common name as a uid in the directory.
 * requestWithCertFor() mints a self-signed certificate for a given common name and attaches it to
 * a bare Catalina Request. The test creates CasJNDIRealmTest's user and group, expects that user's
 * certificate to authenticate and an unknown name to yield null, and removes the entries in
 * finally.
 */
package com.jaltatia.cas.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * A client-certificate login: the common name of the certificate the SSL valve put on the request
 * is looked up in the directory (the helper configured as in server.xml, here against the slapd
 * of ldap/start.sh).
 */
public class ClientCertificateAuthHelperTest {

    private static Request requestWithCertFor(String commonName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + commonName);
        long now = System.currentTimeMillis();
        // Issuer and subject are the same name and the key signs its own certificate. Validity
        // runs from 60000 ms (one minute) before now to 3600000 ms (one hour) after, so small
        // clock skew cannot make it not yet valid.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        Request request = new Request(new Connector());
        request.setAttribute("CLIENT-CERT", cert);
        return request;
    }

    @Test
    public void certificateCommonNameIsFoundInTheDirectory() throws Exception {
        CasJNDIRealmTest.addUserAndGroup();
        try {
            ClientCertificateAuthHelper helper = new ClientCertificateAuthHelper();
            helper.setConnectionURL(CasJNDIRealmTest.URL);
            helper.setConnectionName("cn=admin,dc=acs,dc=test");
            helper.setConnectionPassword("secret");
            helper.setUserBase("ou=people,dc=acs,dc=test");
            // {0} becomes the certificate's common name, so USER matches the uid of the entry
            // created above.
            helper.setUserSearch("(uid={0})");
            helper.setRoleBase("ou=groups,dc=acs,dc=test");
            helper.setRoleSearch("(member={0})");
            helper.setRoleName("cn");

            Principal p = helper.authenticate(requestWithCertFor(CasJNDIRealmTest.USER));
            assertNotNull(p);
            assertEquals(CasJNDIRealmTest.USER, p.getName());
            // A common name with no entry under ou=people gives null, not an exception.
            assertNull(helper.authenticate(requestWithCertFor("nobody-" + CasJNDIRealmTest.USER)));
        } finally {
            CasJNDIRealmTest.removeUserAndGroup();
        }
    }
}
