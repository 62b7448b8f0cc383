// Stand-in for the collaboration authorization library (not in any registry). A token is valid
// when it is a signed JWT whose signature verifies with the public key of one of the trusted
// certificates (RSA or EC) and whose "exp" claim, when present, is in the future.
package com.jaltatia.collaboration.authorization;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AuthorizationResourceHelper {
    private final List<JWSVerifier> verifiers;

    private AuthorizationResourceHelper(List<JWSVerifier> verifiers) {
        this.verifiers = verifiers;
    }

    public boolean isValid(String token) throws AuthorizationHelperException {
        SignedJWT jwt = parse(token);
        try {
            Date exp = jwt.getJWTClaimsSet().getExpirationTime();
            if (exp != null && !exp.after(new Date())) {
                return false;
            }
            for (JWSVerifier v : verifiers) {
                try {
                    if (jwt.verify(v)) {
                        return true;
                    }
                } catch (JOSEException e) {
                    // this key does not fit the token's algorithm: try the next one
                }
            }
            return false;
        } catch (ParseException e) {
            throw new AuthorizationHelperException("Invalid token claims", e);
        }
    }

    public AuthorizationData getAuthorizationData(String token) throws AuthorizationHelperException {
        try {
            return new AuthorizationData(parse(token).getJWTClaimsSet().getSubject());
        } catch (ParseException e) {
            throw new AuthorizationHelperException("Invalid token claims", e);
        }
    }

    private static SignedJWT parse(String token) throws AuthorizationHelperException {
        try {
            return SignedJWT.parse(token);
        } catch (ParseException | RuntimeException e) {
            throw new AuthorizationHelperException("Not a signed JWT", e);
        }
    }

    public static class Builder {
        private KeyStore trustStore;
        private List<String> aliases = new ArrayList<>();

        public Builder trustStore(KeyStore trustStore) {
            this.trustStore = trustStore;
            return this;
        }

        public Builder authorizationCertAlias(List<String> aliases) {
            this.aliases = new ArrayList<>(aliases);
            return this;
        }

        public AuthorizationResourceHelper build() throws AuthorizationHelperException {
            List<JWSVerifier> verifiers = new ArrayList<>();
            try {
                for (String alias : aliases) {
                    Certificate cert = trustStore.getCertificate(alias);
                    if (cert == null) {
                        continue;
                    }
                    PublicKey key = cert.getPublicKey();
                    if (key instanceof RSAPublicKey) {
                        verifiers.add(new RSASSAVerifier((RSAPublicKey) key));
                    } else if (key instanceof ECPublicKey) {
                        verifiers.add(new ECDSAVerifier((ECPublicKey) key));
                    }
                }
            } catch (KeyStoreException | JOSEException e) {
                throw new AuthorizationHelperException("Cannot read the trusted certificates", e);
            }
            if (verifiers.isEmpty()) {
                throw new AuthorizationHelperException("No usable trusted certificate", null);
            }
            return new AuthorizationResourceHelper(verifiers);
        }
    }
}
