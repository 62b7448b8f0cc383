/*
 * Looks up per-application OAuth client settings through a DAO and tracks whether each configured
 * authorization server answers. The constructor starts a single-thread scheduled executor that
 * runs ConnectionAudit at once and then 60 seconds after each run ends. Each run loads all
 * settings and records, per client id, whether an HTTP OPTIONS request to the authorization URL
 * returned a status below 500. isAuthServerConfigured and isAuthServerAvailable read that shared
 * concurrent map, so they reflect the last audit, and a client id has no entry until its first
 * audit has completed.
 */
package com.jaltatia.acs.services.oauth.core;

import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.ssl.CustomHttpClientBuilderUtil;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.impl.client.CloseableHttpClient;

public class OAuthServiceImpl implements OAuthService {

    private static final Logger LOGGER = LoggerManager.getLogger(OAuthServiceImpl.class.getName());

    private final ClientOAuthConfigDAO clientOAuthConfigDAO;

    private final ScheduledThreadPoolExecutor connectionAuditExecutor;

    /**
     * Written by the audit thread and read by request threads, and ConcurrentHashMap makes the
     * puts visible without further locking. Entries are never removed, so a client that has been
     * deleted from the store keeps its last status.
     */
    private final Map<String, Boolean> connectionStatusMap = new ConcurrentHashMap<>();

    /**
     * OAuth service constructor
     *
     * @param clientOAuthConfigDAO DAO for client OAuth settings
     */
    public OAuthServiceImpl(ClientOAuthConfigDAO clientOAuthConfigDAO) {
        this.clientOAuthConfigDAO = clientOAuthConfigDAO;
        connectionAuditExecutor = new ScheduledThreadPoolExecutor(1, new CasThreadFactory("AAS-Audit"));
        ConnectionAudit connectionAudit = new ConnectionAudit();
        // With a fixed delay, the next run starts 60 seconds after the previous one finishes, so
        // slow checks never overlap; a run that throws would stop all later runs.
        connectionAuditExecutor.scheduleWithFixedDelay(connectionAudit, 0, 60, TimeUnit.SECONDS);
    }

    @Override
    public URI getUriForApp(String appName) throws OAuthServiceException {
        try {
            OAuthClientSettings oAuthConfigBean = clientOAuthConfigDAO.findByClientId(appName);
            if (oAuthConfigBean == null) {
                throw new OAuthServiceException(OAuthServiceConstants.FIND_URI_APP_ERROR + appName);
            }
            // Device authentication takes precedence: when it is enabled, an empty device URL is
            // an error even if an authorization URL is set.
            if (OAuthServiceConstants.DEVICE_AUTH_ENABLED.equals(oAuthConfigBean.getDeviceAuthEnabled())) {
                if (CommonUtils.isStringNullOrEmpty(oAuthConfigBean.getDeviceAuthURL())) {
                    throw new OAuthServiceException(OAuthServiceConstants.FIND_URI_APP_ERROR + appName);
                }
                return new URI(oAuthConfigBean.getDeviceAuthURL());
            }
            if (CommonUtils.isStringNullOrEmpty(oAuthConfigBean.getAuthorizationURL())) {
                throw new OAuthServiceException(OAuthServiceConstants.FIND_URI_APP_ERROR + appName);
            }
            return new URI(oAuthConfigBean.getAuthorizationURL());
        } catch (URISyntaxException e) {
            // Both the device URL and the authorization URL pass through new URI, so either one
            // can raise this wrapped error.
            throw new OAuthServiceException("Invalid URI for app " + appName, e);
        }
    }

    @Override
    public OAuthClientSettings getClientSettings(String appName) throws OAuthServiceException {
        OAuthClientSettings oAuthConfigBean = clientOAuthConfigDAO.findByClientId(appName);
        // A setting is returned only if it has both a token URL and a client secret; a missing
        // record raises the same exception.
        if (oAuthConfigBean == null || CommonUtils.isStringNullOrEmpty(oAuthConfigBean.getTokenURL())
                || CommonUtils.isStringNullOrEmpty(oAuthConfigBean.getClientSecret())) {
            throw new OAuthServiceException("Failed to find oauth settings for app " + appName);
        }
        return oAuthConfigBean;
    }

    @Override
    public boolean isAuthServerConfigured(String clientId) {
        // True once the audit has checked this client at least once, whatever the result was.
        return this.connectionStatusMap.containsKey(clientId);
    }

    @Override
    public boolean isAuthServerAvailable(String clientId) {
        return this.connectionStatusMap.get(clientId);
    }

    @Override
    public OAuthClientSettings findClientSettingByIssuer(String issuer) {
        return clientOAuthConfigDAO.findByIssuer(issuer);
    }

    /**
     * Periodically fetches the oauth configurations and checks authorization url for availability.
     */
    private class ConnectionAudit implements Runnable {

        @Override
        public void run() {
            try {
                List<OAuthClientSettings> oauthConfigBeans = clientOAuthConfigDAO.getAll();
                for (OAuthClientSettings configBean : oauthConfigBeans) {
                    // Keyed by client id, so a later setting with the same id overwrites an
                    // earlier one; checks run one after another on the single audit thread.
                    OAuthServiceImpl.this.connectionStatusMap.put(configBean.getClientId(), checkConnection(configBean));
                }
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Failed to fetch oauth configuration: ", e);
            }
        }

        private boolean checkConnection(OAuthClientSettings oauthConfigBean) {
            CloseableHttpClient httpClient = CustomHttpClientBuilderUtil.getHttpClient();
            // Replaces the authorization URL's host and port with the proxy address; if that
            // yields null or an empty string, the original URL is used instead.
            String authUrl = CommonUtils.replaceURLHostnamePort(oauthConfigBean.getAuthorizationURL(),
                    oauthConfigBean.getProxyAddress());
            try {
                if (CommonUtils.isStringNullOrEmpty(authUrl)) {
                    authUrl = oauthConfigBean.getAuthorizationURL();
                }
                HttpOptions authServerRequest = new HttpOptions(authUrl);
                CloseableHttpResponse response = httpClient.execute(authServerRequest);
                int status = response.getStatusLine().getStatusCode();
                LOGGER.logBuilderFinest("Check auth server request: ", authUrl, ", Status:", status);
                // Any status below 500 counts as available, 4xx included, because it shows that
                // the server answered; for example 404 gives true and 503 gives false.
                return status < Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
            } catch (Exception e) {
                // Any failure, such as a refused connection or a malformed URL, is logged, and the
                // method then falls through to return false.
                LOGGER.logException(e, "Failed to send check status request: ", authUrl);
            } finally {
                CommonUtils.closeSafely(httpClient);
            }
            return false;
        }
    }
}
