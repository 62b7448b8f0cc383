/*
 * Manages the stored OAuth client configurations through a GWT RPC servlet, with the store reached
 * via the DAO from StoresHolder. Adding or syncing a client fetches its OpenID discovery document
 * over HTTP and reads the endpoints from it. It then fetches the JWKS key set and turns each RSA
 * or EC key into a Base64 X.509-encoded public key, saved as a JSON map from key ID to key. Hosts
 * can be rerouted through an optional proxy URL. Updates and deletes go straight to the DAO with
 * no network call, and listing maps stored entries back to DTOs.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.client.requests.OAuthSettingsService;
import com.jaltatia.cas.oamp.common.HttpClientBuilderUtil;
import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth Settings Service implementation.
 */
public class OAuthSettingsServiceImpl extends RemoteServiceServlet implements OAuthSettingsService {

    private static final long serialVersionUID = 4564651831008064202L;

    // Logger
    private static final Logger LOGGER = LoggerManager.getLogger(OAuthSettingsServiceImpl.class.getName());
    /**
     * JWK "kty" values matched in getPublicKey; RSA_ALGORITHM and EC_ALGORITHM are also the JCA
     * algorithm names passed to KeyFactory and AlgorithmParameters.
     */
    private static final String RSA_ALGORITHM = "RSA";
    private static final String EC_ALGORITHM = "EC";
    /**
     * JWK "crv" names accepted by getECPublicKey; any other curve makes that key be skipped.
     */
    private static final String CURVE_TYPE_P256 = "P-256";
    private static final String CURVE_TYPE_P384 = "P-384";
    private static final String CURVE_TYPE_P521 = "P-521";
    private static final String CRV = "crv";
    /**
     * Read once when the class loads, defaulting to "email" when the system property is unset;
     * used for newly discovered settings and for listed entries that have no email attribute
     * stored.
     */
    private static final String DEFAULT_EMAIL_ATTRIBUTE = System.getProperty("com.jaltatia.cas.oauth.token.username", "email");

    /**
     * The clientId must not already be stored; the check runs before any network call, so a
     * duplicate fails fast.
     */
    @Override
    public void addClientConfig(String clientId, String discoveryURL, String clientSecret, String deviceAuthEnabled,
                                String clientName, String proxyURL) throws CommonServerException {
        try {
            ClientOAuthConfigDAO clientOAuthConfigDAO = StoresHolder.getClientOAuthConfigDAO();
            OAuthClientSettings existingSettings = clientOAuthConfigDAO.findByClientId(clientId);
            // Any existing mapping is rejected here; syncClientConfig has no such check and is the
            // path for refreshing an existing client.
            if (null != existingSettings) {
                String errMsg = "Mapping for Client ID already defined";
                LOGGER.warn(errMsg);
                throw new CommonServerException(errMsg);
            }

            // Replace host and port of the discovery URL with the proxy's; fall back to the original URL.
            String discoveryURLWithProxy = CommonUtils.replaceURLHostnamePort(discoveryURL, proxyURL);
            // replaceURLHostnamePort yields null or empty when no usable proxy is given, in which
            // case the discovery URL is fetched directly.
            if (CommonUtils.isStringNullOrEmpty(discoveryURLWithProxy)) {
                discoveryURLWithProxy = discoveryURL;
            }

            // executeGetRequest swallows connection and I/O errors and returns null, so every
            // network failure arrives here as an empty result.
            String discover = executeGetRequest(discoveryURLWithProxy);
            if (CommonUtils.isStringNullOrEmpty(discover)) {
                String errMsg = "Failed to discover OAuth information";
                LOGGER.warn(errMsg);
                throw new CommonServerException(errMsg);
            }

            // The unproxied discoveryURL is passed on, so the stored settings keep the caller's
            // URL and the proxy is applied again on each later fetch.
            OAuthClientSettings settings = fillClientSettings(clientId, discoveryURL, clientSecret, discover, deviceAuthEnabled, clientName, proxyURL);
            // A null here covers malformed discovery JSON, a missing required field, a failed JWKS
            // fetch or an unparsable key set.
            if (null == settings) {
                String errMsg = "Failed to parse discover OAuth information";
                LOGGER.warn(errMsg);
                throw new CommonServerException(errMsg);
            }

            clientOAuthConfigDAO.save(settings);

            LOGGER.logBuilderInfo("Client OAuth settings succesfully saved for ", clientId);

        } catch (RuntimeException | CommonDataStoreException e) {
            // Store errors and runtime errors, such as org.json parsing errors raised outside
            // fillClientSettings, are rethrown as CommonServerException carrying the original
            // message.
            LOGGER.logBuilderWarn("Failed to save client OAuth settings ", e);
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Saves the DTO fields exactly as given, including keyInfo, without re-running discovery or
     * fetching keys, so stale or edited key data is stored unchanged. Only store errors are
     * wrapped here; runtime errors propagate as thrown.
     */
    @Override
    public void updateClientConfig(ClientConfigurationDto settings) throws CommonServerException {
        try {
            OAuthClientSettings clientSettings = new OAuthClientSettings(settings.getClientId(),
                    settings.getDiscoveryURL(), settings.getIssuer(),
                    settings.getAuthURL(), settings.getTokenURL(),
                    settings.getKeyInfo(), settings.getEmailAttribute(),
                    settings.getClientSecret(), settings.getDeviceAuthEnabled(), settings.getDeviceAuthURL(),
                    settings.getJwksURL(), settings.getClientName(), settings.getProxyURL());
            ClientOAuthConfigDAO clientOAuthConfigDAO = StoresHolder.getClientOAuthConfigDAO();
            clientOAuthConfigDAO.save(clientSettings);
            LOGGER.logBuilderInfo("Client OAuth settings succesfully updated for ", settings.getClientId());
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderWarn("Failed to update client OAuth settings ", e);
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Deletes by clientId alone; what happens for an unknown id is decided by the DAO.
     */
    @Override
    public void deleteClientConfig(String clientId) throws CommonServerException {
        try {
            ClientOAuthConfigDAO clientOAuthConfigDAO = StoresHolder.getClientOAuthConfigDAO();
            clientOAuthConfigDAO.delete(clientId);
            LOGGER.logBuilderInfo("Client OAuth settings removed saved for ", clientId);
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderWarn("Failed to delete client OAuth settings ", e);
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Returns an empty list when the store has no entries.
     */
    @Override
    public List<ClientConfigurationDto> getClientsConfig() throws CommonServerException {
        try {
            List<ClientConfigurationDto> result = new ArrayList<>();
            ClientOAuthConfigDAO clientOAuthConfigDAO = StoresHolder.getClientOAuthConfigDAO();
            List<OAuthClientSettings> entries = clientOAuthConfigDAO.getAll();
            for (OAuthClientSettings entry : entries) {
                result.add(new ClientConfigurationDto(
                        entry.getClientId(), entry.getDiscoveryURL(),
                        entry.getIssuer(), entry.getAuthorizationURL(),
                        entry.getTokenURL(),
                        entry.getKeyInfo(),
                        CommonUtils.isStringNullOrEmpty(entry.getEmailAttribute()) ? DEFAULT_EMAIL_ATTRIBUTE : entry.getEmailAttribute(),
                        entry.getClientSecret(), OAuthUtils.getDefaultCustomCallback(entry.getClientId()),
                        getAuthorizationEndpoint(), entry.getDeviceAuthEnabled(),
                        entry.getDeviceAuthURL(), entry.getJwksURL(), entry.getClientName(), entry.getProxyAddress()));
            }
            return result;
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderWarn("Failed to fetch client OAuth settings ", e);
            throw new CommonServerException("Failed to fetch client OAuth settings", e);
        }
    }

    /**
     * Refreshes an existing client: repeats the discovery and key fetch as addClientConfig does,
     * but overwrites whatever is stored for that clientId.
     */
    @Override
    public void syncClientConfig(ClientConfigurationDto clientConfigurationDto) throws CommonServerException {
        try {
            ClientOAuthConfigDAO clientOAuthConfigDAO = StoresHolder.getClientOAuthConfigDAO();

            // Replace host and port of the discovery URL with the proxy's; fall back to the original URL.
            String discoveryURLWithProxy = CommonUtils.replaceURLHostnamePort(clientConfigurationDto.getDiscoveryURL(),
                    clientConfigurationDto.getProxyURL());
            if (CommonUtils.isStringNullOrEmpty(discoveryURLWithProxy)) {
                discoveryURLWithProxy = clientConfigurationDto.getDiscoveryURL();
            }

            // A null or empty body means the GET failed or returned nothing; the stored
            // configuration is left untouched in that case.
            String discover = executeGetRequest(discoveryURLWithProxy);
            if (CommonUtils.isStringNullOrEmpty(discover)) {
                String errMsg = "Failed to discover OAuth information";
                LOGGER.warn(errMsg);
                throw new CommonServerException(errMsg);
            }

            OAuthClientSettings settings = fillClientSettings(clientConfigurationDto.getClientId(),
                    clientConfigurationDto.getDiscoveryURL(), clientConfigurationDto.getClientSecret(), discover,
                    clientConfigurationDto.getDeviceAuthEnabled(), clientConfigurationDto.getClientName(),
                    clientConfigurationDto.getProxyURL());

            if (null == settings) {
                String errMsg = "Failed to parse discover OAuth information";
                LOGGER.warn(errMsg);
                throw new CommonServerException(errMsg);
            }

            // fillClientSettings always sets DEFAULT_EMAIL_ATTRIBUTE, so the caller's chosen
            // attribute has to be restored before saving.
            settings.setEmailAttribute(clientConfigurationDto.getEmailAttribute());
            clientOAuthConfigDAO.save(settings);

            LOGGER.logBuilderInfo("Client OAuth settings succesfully saved for ", clientConfigurationDto.getClientId());
        } catch (RuntimeException | CommonDataStoreException e) {
            LOGGER.logBuilderWarn("Failed to save client OAuth settings ", e);
            throw new CommonServerException(e.getMessage(), e);
        }
    }

    /**
     * Executes HTTP GET request using URL and expects JSON string in response
     * @param url from where to retrieve JSON object
     * @return JSON or null if any failure occurred
     */
    private String executeGetRequest(String url) {

        LOGGER.logBuilderFine("Discovering OAuth resources. Executing GET: ", url);
        String response = null;

		// The client from HttpClientBuilderUtil may be null, in which case nothing is requested
		// and null is returned.
		try (CloseableHttpClient client = HttpClientBuilderUtil.getHttpClient(true);  ) {

            if (null != client) {

                HttpGet request = new HttpGet(url);

                // The status code is not checked: any body, including an error page, is returned,
                // and a non-JSON body is then rejected by JSON parsing in fillClientSettings.
                try (CloseableHttpResponse resp = client.execute(request); ) {
                    LOGGER.logBuilderInfo(resp.getStatusLine().toString());

                    HttpEntity entity = resp.getEntity();
                    if (entity != null) {
                        response = EntityUtils.toString(entity);
                        LOGGER.logBuilderInfo("HTTP Response: " + response);
                        // toString has already read the whole body; consume releases the entity's
                        // resources before the response is closed.
                        EntityUtils.consume(entity);
                    } else {
                        LOGGER.logBuilderWarn("URL:" + url + "Http Response :" + resp.getStatusLine().toString());
                    }
                }
            }

		} catch (Exception e) {
            LOGGER.logBuilderError("Exception in executeGetRequest: " + e.getLocalizedMessage(), e);
            LOGGER.logException(e, "Failed to discover OAuth resources Test ", e);
        }

        return response;
    }

    /**
     * Retrieves OAuth settings from OpenID JSON document
     * @param clientId OAuth client ID
     * @param discoveryURL discovery URL
     * @param clientSecret secret string associated with the client ID
     * @param discoveryResponse JSON response of the discovery URL
     * @return OAuth client settings
     */
    private OAuthClientSettings fillClientSettings(String clientId, String discoveryURL,
                                                   String clientSecret, String discoveryResponse,
                                                   String deviceAuthEnabled, String clientName, String proxyURL) {
        try {
            // A body that is not a JSON object throws JSONException, which is caught below and
            // turned into null.
            JSONObject jsonObject = new JSONObject(discoveryResponse);

            // getString throws JSONException when issuer, authorization_endpoint, token_endpoint
            // or jwks_uri is missing, so all four are required, while optString returns an empty
            // string for a missing device endpoint.
            String issuer = jsonObject.getString("issuer");
            String authURL = jsonObject.getString("authorization_endpoint");
            String tokenURL = jsonObject.getString("token_endpoint");
            String certURL = jsonObject.getString("jwks_uri");
            String deviceAuthUrl = jsonObject.optString("device_authorization_endpoint");

            // The jwks_uri host and port are swapped for the proxy's the same way as the discovery
            // URL; without a usable proxy the key set is fetched from jwks_uri as published.
            String certURLWithProxy = CommonUtils.replaceURLHostnamePort(certURL, proxyURL);
            if (CommonUtils.isStringNullOrEmpty(certURLWithProxy)) {
                certURLWithProxy = certURL;
            }

            String keyInfo = executeGetRequest(certURLWithProxy);
            if (CommonUtils.isStringNullOrEmpty(keyInfo)) {
                LOGGER.logBuilderWarn("Failed to fetch key information by ", certURL);
                return null;
            }

            // This is null when the key set cannot be parsed, and then no settings are built.
            String publicKeys = getPublicKey(keyInfo);
            if (null == publicKeys) {
                LOGGER.logBuilderWarn("Failed to parse key information from ", certURL);
                return null;
            }
            // certURL, not the proxied form, is stored as the JWKS URL, matching how discoveryURL
            // is stored.
            return  new OAuthClientSettings(
                    clientId, discoveryURL, issuer,
                    authURL, tokenURL, publicKeys,
                    DEFAULT_EMAIL_ATTRIBUTE, clientSecret, deviceAuthEnabled, deviceAuthUrl, certURL,
                    clientName, proxyURL);
        } catch (JSONException e) {
            LOGGER.logException(e, "Failed to parse JSON response ", e);
            return null;
        }
    }
    /**
     * Retrieves public key data from JWK JSON string
     * @param keyInfo JSON string representing key information
     * @return public key or null if any failure occurred
     */
    private String getPublicKey(String keyInfo) {

    	// Stays null unless the whole key set is processed without a caught exception; a single
    	// bad RSA or EC key therefore discards all keys.
    	String result = null;

        try {
            JSONObject jsonObject = new JSONObject(keyInfo);

            // getJSONArray throws JSONException when "keys" is missing or not an array.
            JSONArray keys = jsonObject.getJSONArray("keys");
            // An empty array is rejected, but a set whose keys are all skipped still yields the
            // non-null string "{}", which fillClientSettings accepts.
            if (keys.length() == 0) {
                LOGGER.logBuilderWarn("No keys provided: ", keyInfo);
                return null;
            }
            Map<String, String> publicKeysMap = new HashMap<String, String>();
            // Reassigned for every key, including to null in the default branch, so a key never
            // inherits the previous key's value.
            PublicKey publicKey = null;
            for(int i = 0; i < keys.length(); i++)
            {
               JSONObject jsonKey = keys.getJSONObject(i);

               String type = jsonKey.getString("kty");
               // Every key must carry "kid" or the whole set fails; keys sharing a kid overwrite
               // one another, the last one winning.
               String kid = jsonKey.getString("kid");

                switch (type) {
                    case RSA_ALGORITHM:
                        publicKey = getRSAPublicKey(jsonKey);
                        break;
                    case EC_ALGORITHM:
                        publicKey = getECPublicKey(jsonKey);
                        break;
                    // Key types other than RSA and EC are skipped with a warning instead of
                    // failing the set.
                    default: publicKey = null;
                }
                if(publicKey != null) {
                    byte[] data = publicKey.getEncoded();

                    // A line length of 64 makes the encoder insert a line separator after every 64
                    // output characters, so long keys are stored as multi-line text.
                    Base64 base64 = new Base64(64);
                    String publicKeyEncoded = new String(base64.encode(data));

                    publicKeysMap.put(kid, publicKeyEncoded);
                }else {
                    LOGGER.warn("Public Key is invalid not adding in the map");
                }
            }

            // Jackson writes the kid-to-key map as a flat JSON object; HashMap gives no fixed key
            // order.
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(publicKeysMap);

        } catch (JSONException | JsonProcessingException e) {
            LOGGER.logException(e, "Failed to parse JSON key data ", e);
        } catch (InvalidKeySpecException | InvalidParameterSpecException e) {
            // Raised by the KeyFactory or curve setup in getRSAPublicKey or getECPublicKey.
            LOGGER.warn("Public Key is invalid");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.warn("Algorithm for key is invalid");
        }

        return result;
    }

    /**
     * Builds the key from the JWK modulus "n" and exponent "e", both Base64url strings;
     * decodeBase64 accepts URL-safe and standard alphabets alike.
     */
    private PublicKey getRSAPublicKey(JSONObject jsonKey) throws JSONException, NoSuchAlgorithmException, InvalidKeySpecException {
        String modulusString = jsonKey.getString("n");
        String exponentString = jsonKey.getString("e");
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);

        // Signum 1 treats the bytes as unsigned big-endian; without it a modulus whose first byte
        // is 0x80 or more would become negative, and the common exponent "AQAB" decodes to bytes
        // 01 00 01, giving 65537.
        BigInteger modulus = new BigInteger(1, Base64.decodeBase64(modulusString));
        BigInteger exponent = new BigInteger(1, Base64.decodeBase64(exponentString));
        return keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * Returns null for a curve other than P-256, P-384 or P-521, which getPublicKey treats as a
     * skipped key; missing x, y or crv throws JSONException and fails the whole set.
     */
    private PublicKey getECPublicKey(JSONObject jsonKey) throws NoSuchAlgorithmException, JSONException, InvalidParameterSpecException, InvalidKeySpecException {

        KeyFactory keyFactory = KeyFactory.getInstance(EC_ALGORITHM);
        String xString = jsonKey.getString("x");
        String yString = jsonKey.getString("y");
        // Coordinates are unsigned big-endian values
        ECPoint ecPoint = new ECPoint(new BigInteger(1, Base64.decodeBase64(xString)), new BigInteger(1, Base64.decodeBase64(yString)));

        AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(EC_ALGORITHM);
        String crv = jsonKey.getString(CRV);
        switch (crv) {
            // JWK curve names map to the equivalent standard names known to the JCA provider, e.g.
            // P-256 to secp256r1.
            case CURVE_TYPE_P256 : algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
                break;
            case CURVE_TYPE_P384 : algorithmParameters.init(new ECGenParameterSpec("secp384r1"));
                break;
            case CURVE_TYPE_P521 : algorithmParameters.init(new ECGenParameterSpec("secp521r1"));
                break;
            default : return null;
        }
        // Expands the named curve into its full domain parameters, which ECPublicKeySpec needs
        // next to the point.
        ECParameterSpec ecParameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);

        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);

        // generatePublic can throw InvalidKeySpecException for a point the provider rejects, which
        // aborts the whole key set in getPublicKey.
        return  keyFactory.generatePublic(ecPublicKeySpec);
    }

    /**
     * Get authorization endpoint to be used by Web Server application
     * @return URL for authorization endpoint
     */
	private String getAuthorizationEndpoint() {
		// Returns null when the OAuth API is not provided or the front-end scheme, host and port
		// cannot be read; in the second case the error is only logged.
		ConfigurationCache configCache = StoresHolder.getConfigurationCache();
		if (OAuthUtils.isOAuthAPIProvided()) {
			try {
				return OAuthUtils.buildAuthorizeEndpoint(configCache.getRestFrontendScheme(), configCache.getRestFrontendHost(), configCache.getRestFrontendPort());
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Failed to fetch the system configuration: ", e);
			}
		}
		return null;
	}

}
