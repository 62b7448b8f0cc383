/*
 * Holds static helpers shared by the OAuth resources. One fills in a default redirect URI when a
 * caller supplies none. The other picks the name that TokenResource puts before the secret in its
 * Basic credentials, falling back to "aads".
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.utils.RESTUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

public class OAuthResourcesUtils {
    private static final Logger LOGGER = LoggerManager.getLogger(OAuthResourcesUtils.class.getName());

    /**
     * Relative path that getRedirectURI resolves through the configuration cache when no
     * redirect_uri is supplied.
     */
    public static final String REDIRECT_URI_DEFAULT = "acs/resources/code";

    private OAuthResourcesUtils(){
    }

    /**
     * A non-empty redirectUri is returned unchanged. A null or empty one is replaced with
     * REDIRECT_URI_DEFAULT resolved through RESTUtils.getResourceUri. A datastore failure becomes
     * INTERNAL_SERVER_ERROR, keeping only the exception message and not the cause.
     */
    static String getRedirectURI(ConfigurationCache configurationCache, String redirectUri) throws WSException {
        if (CommonUtils.isStringNullOrEmpty(redirectUri)) {
            try {
                redirectUri = RESTUtils.getResourceUri(configurationCache, REDIRECT_URI_DEFAULT);
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e,"Failed to retrieve data: ", e);
                throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage());
            }
        }
        return redirectUri;
    }
    
    /**
     * Returns the client name from the settings, or "aads" when no client name is set.
     */
    public static String getClientId(OAuthClientSettings settings) {
        // StringUtils.isEmpty treats both null and "" as empty, so either case yields the fallback
        // name.
        if (StringUtils.isEmpty(settings.getClientName())) {
            return "aads";
        }

        return settings.getClientName();
    }
}
