/*
 * Refreshes the stored public keys of every configured OAuth client from each client's JWKS
 * document. runSingletonAudit proceeds only when OAuth is enabled and the DAO reports a configured
 * client. updateOauthClients then runs one task per client on a fresh thread pool and waits up to
 * ten minutes. Each task resolves the JWKS URL, first finding it through the discovery document
 * when it is missing and rewriting the host through the client's proxy address. It then GETs the
 * document and hands it to updateKeys, which turns each RSA or EC JWK into a PublicKey and stores
 * a JSON map from kid to Base64 key text. A failure for one client is logged and does not stop the
 * others.
 */
package com.jaltatia.cas.application;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.CommonAbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.jaltatia.cas.ssl.CustomHttpClientBuilderUtil;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules task to fetch the public keys for the configured OAuth clients
 *
 */
public class OAuthClientKeysUpdateAudit extends CommonAbstractSingletonAudit {

    /**
     * Delay between runs, from a system property read at class load; defaults to 86400 when unset
     * or invalid.
     */
    final static long AUDIT_INTERVAL = Long.getLong("com.jaltatia.cas.oauth.keyupdate.interval", 86400);
    private static final long INITIAL_DELAY = 100;
    private static final Logger LOGGER = LoggerManager.getLogger(OAuthClientKeysUpdateAudit.class.getName());
    /**
     * These constants are matched against the JWK "kty" and "crv" members in the switches of
     * updateKeys and getECPublicKey.
     */
    private static final String RSA_ALGORITHM = "RSA";
    private static final String EC_ALGORITHM = "EC";
    private static final String CURVE_TYPE_P256 = "P-256";
    private static final String CURVE_TYPE_P384 = "P-384";
    private static final String CURVE_TYPE_P521 = "P-521";
    private static final String CRV = "crv";

    public OAuthClientKeysUpdateAudit(SingletonHolder singletonHolder, AuditManager auditManager) {
        super("OAuth Client Keys Update Audit", singletonHolder, auditManager);
    }

    private ClientOAuthConfigDAO getClientOAuthDAO() {
        return StoresHolder.getClientOAuthConfigDAO();
    }

    @Override
    protected void runSingletonAudit() {
        LOGGER.logBuilderFine("Starting OAuth Client Keys Update Audit");
        if (OAuthUtils.isOAuthEnabled() && getClientOAuthDAO().hasClientConfigured()) {
            updateOauthClients();
        } else {
            LOGGER.logBuilderInfo("Skipping OAuth Client Keys Update Audit as OAuth/Client not configured");
        }
    }

    private void updateOauthClients() {
        // A new pool is made on each run, and a cached pool may start one thread per client, so
        // every client's fetch can proceed at once.
        ExecutorService es = Executors.newCachedThreadPool(new CasThreadFactory("OAuthClientKeysUpdateAudit"));

        try {
            List<OAuthClientSettings> allClients = getClientOAuthDAO().getAll();
            // Each task captures its own clientConfig; getJwksURL may set the JWKS URL on that
            // object, so tasks never write to a shared config.
            for (final OAuthClientSettings clientConfig : allClients) {
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        // executeGetRequest returns null on a non-200 status or an IO error, and
                        // either case lands in the warning branch below.
                        String newKeyInfo = executeGetRequest(getJwksURL(clientConfig));
                        if (CommonUtils.isStringNullOrEmpty(newKeyInfo)) {
                            LOGGER.logBuilderWarn("Failed to fetch key information for clientID: ", clientConfig.getClientId());
                        } else {
                            updateKeys(clientConfig, newKeyInfo);
                        }
                    }
                });
            }
            // shutdown lets the queued tasks finish while refusing new ones; awaitTermination then
            // blocks this audit thread for at most ten minutes.
            es.shutdown();
            boolean finished = es.awaitTermination(10, TimeUnit.MINUTES);
            if (finished) {
                LOGGER.info("Completed OAuth Client Keys Update Audit Successfully");
            } else {
                // shutdownNow interrupts the tasks that are still running; clients not yet
                // finished keep their previously stored keys.
                es.shutdownNow();
                LOGGER.warn("OAuth Client Keys Update Audit processes terminated as execution timeout elapsed");
            }
        } catch (CommonDataStoreException | InterruptedException e) {
            LOGGER.logException(e, "Exception in OAuth Client Keys Update Audit ", e.getStackTrace());
        } finally {
            // This also stops the pool when getAll fails, a path on which the shutdown above is
            // never reached.
            if (!es.isTerminated()) {
                es.shutdownNow();
            }
        }
    }

    @Override
    public long getNextAuditDelay(Date date) throws AuditDelayException {
        return AUDIT_INTERVAL;
    }

    @Override
    public long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }

    private String executeGetRequest(String url) {
        LOGGER.logBuilderFine("Discovering OAuth client Keys. Executing GET: ", url);
        try {
            // Only the response is closed by try-with-resources; the client obtained here is left
            // open.
            CloseableHttpClient httpClient = CustomHttpClientBuilderUtil.getHttpClient();
            try (CloseableHttpResponse response = httpClient.execute(new HttpGet(url))) {
                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // The body is consumed before returning so that the response's connection is
                    // released even though its content is discarded.
                    EntityUtils.consume(response.getEntity());
                    LOGGER.logBuilderWarn("GET ", url, " status: ", status);
                    return null;
                }
                HttpEntity responseEntity = response.getEntity();

                // The body is decoded as UTF-8 whatever charset the response declares.
                return EntityUtils.toString(responseEntity, "UTF-8");
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Failed to discover OAuth client keys ", e);
        }
        return null;
    }

    /**
     * A missing "keys", "kty" or "kid" member throws JSONException, which aborts this client's
     * update before anything is stored.
     */
    private void updateKeys(OAuthClientSettings clientConfig, String keyInfo) {
        try {
            JSONObject jsonObject = new JSONObject(keyInfo);
            JSONArray keys = jsonObject.getJSONArray("keys");
            // An empty array leaves the client's stored keys unchanged.
            if (keys.length() == 0) {
                LOGGER.logBuilderWarn("No keys provided: ", keyInfo);
            } else {
                LOGGER.logBuilderFine("Updating public keys for OAuth client:", clientConfig.getClientId());
                Map<String, String> publicKeysMap = new HashMap<>();
                PublicKey publicKey = null;
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject jsonKey = keys.getJSONObject(i);
                    String type = jsonKey.getString("kty");
                    String kid = jsonKey.getString("kid");
                    // A "kty" other than RSA or EC gives a null key, which is logged and skipped
                    // while the remaining keys are still processed.
                    switch (type) {
                    case RSA_ALGORITHM:
                        publicKey = getRSAPublicKey(jsonKey);
                        break;
                    case EC_ALGORITHM:
                        publicKey = getECPublicKey(jsonKey);
                        break;
                    default:
                        publicKey = null;
                        break;
                    }
                    if (publicKey != null) {
                        byte[] data = publicKey.getEncoded();
                        // Commons Codec's Base64 with line length 64 wraps the encoded X.509 key
                        // into 64-character lines separated by CRLF.
                        Base64 base64 = new Base64(64);
                        String publicKeyEncoded = new String(base64.encode(data));
                        // A kid that appears twice keeps only the last valid key under that id.
                        publicKeysMap.put(kid, publicKeyEncoded);
                    } else {
                        LOGGER.warn("Public Key is invalid not adding in the map");
                    }
                }
                // If every key was skipped, the map is empty and "{}" is written, replacing the
                // keys stored earlier.
                String keyStringForDB = new ObjectMapper().writeValueAsString(publicKeysMap);
                getClientOAuthDAO().updateKeyInfo(clientConfig.getClientId(), keyStringForDB);
            }
        } catch (JSONException | JsonProcessingException | NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidParameterSpecException e) {
            LOGGER.logException(e, "Failed to parse JSON key data ", e);
        }
    }

    private String getJwksURL(OAuthClientSettings clientConfig) {
        // fetch the JWKS uri if its null
        if (CommonUtils.isStringNullOrEmpty(clientConfig.getJwksURL())) {
            clientConfig.setJwksURL(fetchJwksUri(clientConfig));
        }
        // The stored JWKS URL keeps the issuer's host; only the URL actually requested has its
        // host and port replaced by the proxy address.
        String jwksURI = CommonUtils.replaceURLHostnamePort(clientConfig.getJwksURL(), clientConfig.getProxyAddress());
        // The unrewritten URL is used when CommonUtils.areStringsNullOrEmpty holds for the proxy
        // address and the rewritten URI.
        if (CommonUtils.areStringsNullOrEmpty(clientConfig.getProxyAddress(), jwksURI)) {
            jwksURI = clientConfig.getJwksURL();
        }
        return jwksURI;
    }

    private PublicKey getRSAPublicKey(JSONObject jsonKey) throws JSONException, NoSuchAlgorithmException, InvalidKeySpecException {
        String modulusString = jsonKey.getString("n");
        String exponentString = jsonKey.getString("e");
        KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
        // Signum 1 reads the decoded bytes as an unsigned big-endian magnitude, so a leading byte
        // with its high bit set is not taken as negative. Commons Codec's decoder also accepts the
        // base64url alphabet used in JWKs.
        BigInteger modulus = new BigInteger(1, Base64.decodeBase64(modulusString));
        BigInteger exponent = new BigInteger(1, Base64.decodeBase64(exponentString));
        return kf.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    private PublicKey getECPublicKey(JSONObject jsonKey) throws NoSuchAlgorithmException, JSONException, InvalidParameterSpecException,
            InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(EC_ALGORITHM);
        String xString = jsonKey.getString("x");
        String yString = jsonKey.getString("y");
        // The x and y members are the affine coordinates of the public point, decoded the same
        // unsigned way as the RSA values.
        ECPoint ecPoint = new ECPoint(new BigInteger(1, Base64.decodeBase64(xString)), new BigInteger(1, Base64.decodeBase64(yString)));
        AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(EC_ALGORITHM);
        String crv = jsonKey.getString(CRV);
        // JWK curve names are mapped to their standard curve names
        switch (crv) {
        case CURVE_TYPE_P256:
            algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
            break;
        case CURVE_TYPE_P384:
            algorithmParameters.init(new ECGenParameterSpec("secp384r1"));
            break;
        case CURVE_TYPE_P521:
            algorithmParameters.init(new ECGenParameterSpec("secp521r1"));
            break;
        default:
            // An unrecognised curve returns null, which updateKeys logs and skips rather than
            // failing the whole client.
            return null;
        }
        // The initialised parameters yield the curve's domain parameters, which together with the
        // point form the public key spec.
        ECParameterSpec ecParameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return keyFactory.generatePublic(ecPublicKeySpec);
    }

    private String fetchJwksUri(OAuthClientSettings clientConfig) {
        try {

            // The discovery URL goes through the same proxy rewrite, falling back to the original
            // when the rewrite gives null or empty.
            String discoveryURLWithProxy = CommonUtils.replaceURLHostnamePort(clientConfig.getDiscoveryURL(),
                    clientConfig.getProxyAddress());
            if (CommonUtils.isStringNullOrEmpty(discoveryURLWithProxy)) {
                discoveryURLWithProxy = clientConfig.getDiscoveryURL();
            }
            String discover = executeGetRequest(discoveryURLWithProxy);
            if (CommonUtils.isStringNullOrEmpty(discover)) {
                LOGGER.warn("Failed to discover OAuth information for client : " + clientConfig.getClientId());
                return "";
            } else {
                JSONObject jsonObject = new JSONObject(discover);
                // A discovery document without "jwks_uri" throws JSONException, which is caught
                // below and turned into an empty result.
                return jsonObject.getString("jwks_uri");
            }
        } catch (JSONException e) {
            LOGGER.logBuilderWarn("Failed to fetch JWKS URI for client : " + clientConfig.getClientId(), e);
            return "";
        }
    }
}
