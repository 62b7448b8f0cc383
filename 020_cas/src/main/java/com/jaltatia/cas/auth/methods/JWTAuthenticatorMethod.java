/*
 * Authenticates HTTP requests that carry a signed JWT, taken from an Authorization header of the
 * form "Bearer <token>" or, for requests ending in the notification websocket path, from the last
 * comma-separated entry of the sub-protocol header. authenticate finds the OAuth client settings
 * by the token's issuer, and validateToken then checks audience, scope, signature and expiry in
 * that order before building a GenericPrincipal from a username claim and roles. Roles come from
 * token claims mapped through roleMap, or from directory realms when a system parameter enables
 * that. A self-rescheduling background task refreshes the frontend address fields, which are used
 * only for the Location header of failure and not-applicable results. validateTokenForTestRequest
 * runs the same checks but collects messages instead of stopping.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.common.AuthServerMap;
import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultFailure;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.oauth.dao.impl.ClientOAuthConfigDAOImpl;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.jaltatia.cas.realm.CasJNDIRealm;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.shaded.json.JSONArray;
import com.nimbusds.jose.shaded.json.JSONObject;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.servlet.http.Cookie;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.commons.codec.binary.Base64;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * JWT the authentication method in which a JWT token is included in the HTTP header. Checks JWT token signature, expiration, scope claims.
 * Looks for user name and user roles in JWT claims.
 */
public class JWTAuthenticatorMethod implements AuthenticatorMethod
{
    private static final Log LOGGER = LogFactory.getLog( JWTAuthenticatorMethod.class );
    private static final String TOKEN_AUTH = "Bearer";
    /**
     * Computed once when the class loads. validateScope upper-cases the token's scopes and
     * requires this value among them. For example, application type "portal" gives "PORTAL", so a
     * token scope of "openid portal" passes.
     */
    private static final String APP_SCOPE = getAppScope();
    /**
     * Names the claim read as the username when the client settings give no email attribute.
     */
    private static final String DEFAULT_USERID_CLAIM = System.getProperty( "com.jaltatia.cas.oauth.token.username", "email" );
    private static final String SCOPE_CLAIM = System.getProperty( "com.jaltatia.cas.oauth.token.scopename", "scope" );
    private static final String SCOPE_SEPARATOR = " ";
    private static final String REALM_NAME = "SolutionRealm";
    private static final String CLAIM_RESOURCE_ACCESS = "resource_access";
    private static final String CLAIM_REALM_ACCESS = "realm_access";
    /**
     * Used as the client id when settings have no client name. It selects the entry under
     * resource_access and is one of the accepted audiences.
     */
    private static final String DEFAULT_CLAIM_CLIENT_ID = System.getProperty( "com.jaltatia.cas.oauth.client", "aads" );
    private static final String CLAIM_ROLES = "roles";
    private static final String CLAIM_IDP_NAME = "idp";
    private static final String FLEX_IDP = "flex";
    private static final String ROLE_AGENT = "Agent";
    /**
     * The token role names for admin and user. The constructor maps them to the container roles
     * ADMIN and USERS through roleMap. If both properties hold the same string, the second put
     * wins and that role maps to USERS.
     */
    private static final String ROLE_ADMIN = System.getProperty( "com.jaltatia.cas.oauth.roles.admin", "admin" );
    private static final String ROLE_USER = System.getProperty( "com.jaltatia.cas.oauth.roles.user", "user" );
    
    private static final String AUD_OAUTH_RESOURCE = "oauth2-resource";
    private static final String ERROR_INVALID_TOKEN = "Authentication token is invalid or expired";
    private static final String ERROR_CONTENT_TYPE = "text/plain";
    private static final String ENCODING = "UTF-8";
    /**
     * Name of the system parameter whose value "true", in any case, makes validateUsername look up
     * roles in the directory realms when the token maps to none.
     */
    private static final String FETCH_ROLES_FROM_LDAP = "FETCH_ROLE_FROM_LDAP";
    private static final String NOTIFICATION_CHANNEL_WEBSOCKET_SUBPATH ="/notificationChannel/websocket";
    private static final String SUB_PROTOCOLS_SEPARATOR =",";
    private static final String WEBSOCKET_SUB_PROTOCOLS_HEADER ="sec-websocket-protocol";
    /**
     * Read only when the realm map has to be built on first use in validateUsername.
     */
    private final ConfigurationCache configCache = StoresHolder.getConfigurationCache();
    private final ClientOAuthConfigDAOImpl configDao;
    private ConfigurationStore configurationStore;
    /**
     * Token role name to container role. Any role without an entry is dropped by mapRole.
     */
    private final Map<String, String> roleMap = new HashMap<>();
    
    /**
     * Single thread that runs the refresh task. The thread factory comes from
     * BearerAuthenticatorMethod.
     */
    private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, BearerAuthenticatorMethod.DAEMON_THREADS);
    /**
     * These four fields are written by the refresh task on the executor thread and read by
     * fillLocationHeader on request threads.
     */
    private String restFrontendScheme;
    private String restFrontendHost;
    private int restFrontendPort;
    private String authEndpointURL;

    public JWTAuthenticatorMethod()
    {
        // Builds the DAO on a new SessionFactory. The DAO is used for the client-configured check
        // and the lookup by issuer.
        this( new ClientOAuthConfigDAOImpl( new SessionFactory() ) );
    }

    public JWTAuthenticatorMethod( ClientOAuthConfigDAOImpl configDao )
    {
    	// The store must exist before the refresh task is scheduled, because the first run, with
    	// zero delay, reads from it.
    	configurationStore = new ConfigurationStore();
    	// The refresh task reschedules itself: 120 seconds after a successful read, 30 seconds
    	// after a failure, so it keeps running until this instance has been collected. Until the
    	// first run completes, the frontend fields are null and the port is 0.
    	executor.schedule(refreshTask(new WeakReference<>(this), executor), 0, TimeUnit.SECONDS);
    	
        this.configDao = configDao;
        // Keys are the configurable token role names, and values are the roles the principal
        // receives.
        roleMap.put( ROLE_ADMIN, "ADMIN" );
        roleMap.put( ROLE_USER, "USERS" );
    }

    /**
     * The task holds the instance weakly and shuts the executor down once it has been collected.
     */
    private static Runnable refreshTask( final WeakReference<JWTAuthenticatorMethod> owner, final ScheduledExecutorService executor )
    {
        return new Runnable() {
            public void run() {
                // The task holds the authenticator only weakly, so a queued run does not keep a
                // discarded authenticator alive.
                JWTAuthenticatorMethod method = owner.get();
                if (method == null) {
                    executor.shutdown();
                    return;
                }
                try {
                	// The getters run in sequence. If a later one throws, the fields already
                	// assigned keep their new values and the rest keep their old ones until the
                	// retry.
                	method.restFrontendScheme = method.configurationStore.getRestFrontendScheme();
                	method.restFrontendHost = method.configurationStore.getRestFrontendHost();
                	method.restFrontendPort = method.configurationStore.getRestFrontendPort();
                	method.authEndpointURL = method.configurationStore.getAuthEndpointURL();
                    executor.schedule(this, 120, TimeUnit.SECONDS);
                } catch (CommonDataStoreException | RuntimeException e) {
                    LOGGER.warn("Failed to instantiate due to " + e, e);
                    executor.schedule(this, 30, TimeUnit.SECONDS);
                }
            }
        };
    }

    /**
     * Runs the checks in the order audience, scope, signature, expiry, then username and roles.
     * The first failure logs and returns null, which authenticate turns into a failure result. A
     * missing or empty audience list passes. Otherwise one entry must equal "oauth2-resource" or
     * claimClientId: for example, ["other","aads"] with client id "aads" passes. An
     * InvalidKeyException from a key id that matches no stored key is not caught here and reaches
     * authenticate.
     */
    private Principal validateToken( SignedJWT signedJWT, OAuthClientSettings settings, String claimClientId ) throws ParseException, InvalidKeyException
    {
        List<String> audiences = signedJWT.getJWTClaimsSet().getAudience();

        if ( CommonUtils.isCollectionNotNullOrEmpty( audiences )
                && !audiences.stream().anyMatch( aud -> AUD_OAUTH_RESOURCE.equals( aud ) || claimClientId.equals( aud ) ) )
        {
            LOGGER.info( "Not found an accepted audience in " + audiences );
            return null;
        }
        if ( !validateScope( signedJWT ) )
        {
            LOGGER.info( "Scope validation failed" );
            return null;
        }
        if ( !validateSignature(signedJWT, settings) )
        {
            LOGGER.info( "Signature validation failed" );
            return null;
        }
        if ( !validateExpiration( signedJWT ) )
        {
            LOGGER.info( "Expiration validation failed" );
            return null;
        }
        return validateUsername( signedJWT, settings.getEmailAttribute(), claimClientId );
    }
    
    /**
     * Runs every check without stopping and collects one message per failure. An empty list means
     * the token passed. Audience is matched against the client name from settings, or the default
     * client id when it has none.
     */
    public List<String> validateTokenForTestRequest( SignedJWT signedJWT, OAuthClientSettings settings, String claimClientId ) throws ParseException, InvalidKeyException 
    {
         // Exceptions still abort instead of becoming messages. A token that cannot be parsed, or
         // a key id that matches no stored key, is thrown to the caller.
         List<String> errors = new ArrayList<>(); 
    	 List<String> audiences = signedJWT.getJWTClaimsSet().getAudience();
         String clientId = CommonUtils.isStringNullOrEmpty( settings.getClientName() ) ? DEFAULT_CLAIM_CLIENT_ID : settings.getClientName();

         if ( CommonUtils.isCollectionNotNullOrEmpty( audiences )
                 && !audiences.stream().anyMatch( aud -> AUD_OAUTH_RESOURCE.equals( aud ) || clientId.equals( aud ) ) )
         {
             errors.add( "Accepted audience not found in " + audiences );
         }
         if ( !validateScope( signedJWT ) )
         {
             errors.add( "Scope is empty, Scope validation failed" );
         }
         if ( !validateSignature(signedJWT, settings) )
         {
             errors.add( "JWT Signature validation failed" );
         }
         if ( !validateExpiration( signedJWT ) )
         {
             errors.add( "JWT Token is expired" );
         }

         // The username and roles check runs even when earlier checks failed, so one bad token can
         // produce several messages. A missing principal adds two.
         Principal principal = validateUsername( signedJWT, settings.getEmailAttribute(), claimClientId );
         if ( principal == null )
         {
             errors.add( "No supported roles/No username provided in token"); 
             errors.add( "Please verify IDP roles mapping");
         }
         
         return errors;
    }

    /**
     * A token without an exp claim counts as expired. The check uses the local clock with no skew
     * allowance. With exp 10:00, a request at 09:59 passes, but one at exactly 10:00 fails because
     * before() is strict.
     */
    boolean validateExpiration( SignedJWT jwtToken ) throws ParseException
    {
        if ( jwtToken == null )
        {
            return false;
        }
        Date expires = jwtToken.getJWTClaimsSet().getExpirationTime();
        if ( expires != null && new Date().before( expires ) )
        {
            return true;
        }
        LOGGER.warn( "JWT token expired at " + expires );
        return false;
    }

    private Principal validateUsername( SignedJWT jwtToken, String attr, String claimClientId ) throws ParseException
    {
        // Uses the client's configured email attribute as the claim name, falling back to the
        // property-driven default, which is "email" unless overridden.
        String claim = CommonUtils.isStringNullOrEmpty( attr ) ? DEFAULT_USERID_CLAIM : attr;
        
        String username = (String) jwtToken.getJWTClaimsSet().getClaim( claim );
        LOGGER.trace( "JWT token username is: " + username );
        java.security.Principal principal = null; 

        if ( !CommonUtils.isStringNullOrEmpty( username ) )
        {
            List<String> roles = extractRoles( jwtToken, username, claimClientId );
            // A principal is built only when at least one role is found. A username with no roles
            // yields null, just as a missing username does.
            if ( !roles.isEmpty() )
            {
                // Every principal built here carries AUTHENTICATED alongside its mapped roles.
                roles.add( "AUTHENTICATED" );
                principal = new GenericPrincipal( username, null, roles );
            }
            else
            {
            	try {
					// The directory fallback runs only when this parameter reads "true", ignoring
					// case. A failure to read it is logged and leaves the principal null.
					String value = StoresHolder.getSystemPropertyDAO().getSpecificParameterValue(FETCH_ROLES_FROM_LDAP);
					if( !CommonUtils.isStringNullOrEmpty(value) && value.equalsIgnoreCase("true") ){
		            		Map<String, List<CasJNDIRealm>> casJNDIMap = AuthServerMap.getInstance().getCasJNDIMap();
		            		// The realm map is built from the cached server configuration when it
		            		// is first found empty, then read again from the singleton.
		            		if ( CommonUtils.isMapNullOrEmpty(casJNDIMap)) {
		        	            List<ServerConfigParams>  serverList =  configCache.getAuthServerConfigList();
		        	            AuthServerMap.getInstance().createAuthServerMap(serverList);
		        	            casJNDIMap = AuthServerMap.getInstance().getCasJNDIMap();
		                }
		                
		                String userDomain = getUserDomain(username);
		                List<CasJNDIRealm> casJndiRealmList = casJNDIMap.get(userDomain);
	
		                if ( CommonUtils.isCollectionNotNullOrEmpty(casJndiRealmList) ) {                
		                    // Realms are tried in list order. The first one that returns a
		                    // non-empty role list wins, and a realm that throws is logged and
		                    // skipped.
		                    for ( CasJNDIRealm jndiService : casJndiRealmList )
		                    {
		                    	try {
		                    		List<String> ldapRoles = jndiService.findRolesOfUser( username );
		                    		if ( ldapRoles != null && ldapRoles.size() > 0 ){
		                    			ldapRoles.add("AUTHENTICATED");
		                            	principal = new GenericPrincipal ( username,null, ldapRoles );
		                            	break;
		                    		}
		        		        } catch (NamingException | CommonDataStoreException e) {
		        		            LOGGER.error( "Failed to get roles for the user ", e);
		        		        }
		                    }
		                }
					}else
					{
						LOGGER.warn( "No supported roles provided in JWT for " + username + ". Supported roles are " + roleMap );
					}
				} catch (CommonDataStoreException | UnknownHostException e) {
					LOGGER.error( "Failed to get fetch_roles_from_ldap property from DB ", e);
				}
            }
        } else
        {
            LOGGER.warn( "No username provided in JWT attribute " + claim );
        }
        return principal;
    }
    
    /**
     * Takes the second "@"-separated segment, trimmed and upper-cased. "a@b@c" gives "B", and a
     * name without "@" gives "".
     */
    private String getUserDomain( String username ) {
        String strDomain = "";
        String[] tokens = username.split("@");

        if( tokens.length > 1 )
            strDomain = tokens[1].trim().toUpperCase();

        return strDomain;
    }

    /**
     * Parses the payload into a fresh claims set and builds a mutable list that validateUsername
     * later appends AUTHENTICATED to. The entries go in this order: USERS for csa deployments,
     * then mapped realm_access roles for flex tokens, then either the mapped
     * resource_access[claimClientId].roles or, when resource_access is absent, the top-level roles
     * claim. With default properties, resource_access {"aads":{"roles":["admin","viewer"]}} and
     * client "aads" yields ["ADMIN"].
     */
    private List<String> extractRoles( SignedJWT jwtToken, String username, String claimClientId ) throws ParseException
    {
        JWTClaimsSet claimsSet = JWTClaimsSet.parse( jwtToken.getPayload().toJSONObject() );
        JSONObject resourceAccess = (JSONObject) claimsSet.getClaim( CLAIM_RESOURCE_ACCESS );
        List<String> result = new ArrayList<>();
        // Every token gets USERS in a csa deployment, before any claim is read, so the role list
        // is never empty there.
        if (isAawgDeployment()) {
            result.add("USERS");
        }
        // For flex tokens an "Agent" role in the token is kept rather than dropped.
        boolean cspIdp = isCspIDP(jwtToken);
        if ( cspIdp ) {
            JSONObject realmAccess = (JSONObject)claimsSet.getClaim( CLAIM_REALM_ACCESS);
            if (null != realmAccess) {
                JSONArray rolesArray = (JSONArray) realmAccess.get( CLAIM_ROLES );
                if (rolesArray != null) {
                    // Unknown realm roles map to null and are filtered out. Only configured admin
                    // and user names, and "Agent" for flex tokens, survive.
                    result.addAll(rolesArray.stream().map(role -> mapRole(role, cspIdp)).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new)));
                }
                LOGGER.warn( "ROLES:" + result );
            }
        }
       
        if ( resourceAccess == null )
        {
            LOGGER.warn( "Claim " + JWTAuthenticatorMethod.CLAIM_RESOURCE_ACCESS + " is not provided in JWT for " + username );
            // Without resource_access, roles are taken from a top-level "roles" array instead.
            result.addAll(getClaimRoles(claimsSet, username, result));
            return result;
        }
        JSONObject clientObject = (JSONObject) resourceAccess.get( claimClientId );
        if ( clientObject == null )
        {
            LOGGER.warn( "Client claim " + claimClientId + " is not provided in JWT for " + username );
            // A resource_access object with no entry for this client adds nothing beyond the roles
            // already collected.
            return result;
        }
        JSONArray rolesArray = (JSONArray) clientObject.get( CLAIM_ROLES );
        if ( rolesArray == null )
        {
            LOGGER.warn( "Roles claim is not provided in JWT for " + username );
            return result;
        }
        
        result.addAll( rolesArray.stream().map( role -> mapRole( role, cspIdp ) ).filter( Objects::nonNull )
        		.collect( Collectors.toCollection( ArrayList::new ) ));
        return result;
    }
    
    /**
     * Reads the top-level "roles" array and works out the flex check again straight from the idp
     * claim. When the array is present, it returns a new list of the mapped, non-null roles.
     */
    private List<String> getClaimRoles( JWTClaimsSet claimsSet, String username, List<String> result ) {
        JSONArray rolesArray = (JSONArray)claimsSet.getClaim( "roles" );
        if ( rolesArray == null )
        {
            LOGGER.warn( "Roles claim is not provided in JWT for " + username );
            return result;
        }
        boolean cspIdp = FLEX_IDP.equalsIgnoreCase( (String) claimsSet.getClaim( CLAIM_IDP_NAME ) );
        return rolesArray.stream().map( role -> mapRole( role, cspIdp ) ).filter( Objects::nonNull ).collect( Collectors.toCollection( ArrayList::new ));
    }

    private String mapRole( Object role, boolean cspIdp ) {
        // "Agent" passes through unchanged only for flex tokens. Every other value goes through
        // roleMap, and an unknown value gives null, which callers filter out. For example, "Agent"
        // from a non-flex token maps to null unless a role property is set to "Agent".
        return cspIdp && ROLE_AGENT.equals( role ) ? ROLE_AGENT : roleMap.get( role );
    }

    private boolean validateScope( SignedJWT jwtToken ) throws ParseException
    {
        // A missing or empty scope claim fails for every issuer.
        String scopes = (String) jwtToken.getJWTClaimsSet().getClaim( SCOPE_CLAIM );
        LOGGER.trace( "JWT token scope is: " + scopes );
        if ( CommonUtils.isStringNullOrEmpty( scopes ) )
        {
            return false;
        }

        // Flex IDP tokens only need a non-empty scope claim.
        if (isCspIDP(jwtToken)) {
            LOGGER.warn( "CSP flex IDP do not provide \"aads\" scope claim, so skipping scope validation." );
            return true;
        }

        // Scopes are split on single spaces after upper-casing, so the match ignores case.
        // Repeated spaces only add empty entries, which never match.
        List<String> scopesList = Arrays.asList( scopes.toUpperCase().split( SCOPE_SEPARATOR ) );
        return scopesList.contains( APP_SCOPE );
    }

    /**
     * Chooses a verifier from the header's algorithm name: names containing "RS", such as RS256,
     * use RSA, names containing "ES" use EC, and any other name, such as HS256, is rejected. The
     * key is looked up by the token's key id. Missing key JSON or an unreadable key gives false,
     * and a key id absent from the stored keys throws InvalidKeyException to the caller.
     */
    boolean validateSignature( SignedJWT jwtToken, OAuthClientSettings settings ) throws InvalidKeyException
    {
        if ( jwtToken == null )
        {
            return false;
        }
        // A token with no signature is rejected before any key is loaded.
        if ( jwtToken.getSignature() != null )
        {
            try
            {
                String tokenAlgorithm = jwtToken.getHeader().getAlgorithm().getName();
                if ( tokenAlgorithm.contains( "RS" ) )
                {
                    RSAPublicKey rsapublicKey = getRSAPublicKey(jwtToken, settings.getKeyInfo());
                    if (rsapublicKey == null || !jwtToken.verify( new RSASSAVerifier( rsapublicKey ) ) )
                    {
                        return false;
                    }
                }
                else if ( tokenAlgorithm.contains( "ES" ) )
                {
                  ECPublicKey ecpublicKey=getECPublicKey(jwtToken, settings.getKeyInfo());
                  if (ecpublicKey == null || !jwtToken.verify( new ECDSAVerifier (ecpublicKey) ) ) 
                  {
                	  return false;
                  }   
                }
                else {
                	return false;
                }
            } catch (JOSEException | JsonProcessingException e )
            {
                LOGGER.warn( "Exception while validating signature", e );
                return false;
            }
        }
        else
            return false;
        return true;
    }

    @Override
    public Result authenticate( Context context, Request request )
    {
        // Returns a plain not-applicable result, without a Location header, while OAuth is off or
        // no client is configured, so other authenticators can handle the request.
        if ( !OAuthUtils.isOAuthEnabled() || !configDao.hasClientConfigured() )
        {
            return new ResultNotApplicable();
        }
        try
        {
            SignedJWT token=null;
            token = getToken( request.getHeader( "Authorization" ) );
            // The header fallback is tried only when the Authorization header gave no token, the
            // URI ends with the notification websocket path, and the sub-protocol header is
            // present.
            if ( token == null && 
            		request.getRequestURI() != null &&
            		request.getRequestURI().endsWith(NOTIFICATION_CHANNEL_WEBSOCKET_SUBPATH) && 
            		request.getHeader(WEBSOCKET_SUB_PROTOCOLS_HEADER) != null ) { //check token from subprotocol  header for websocket connection
            	LOGGER.debug( "Check token from subprotocol  header for websocket connection: " + request.getRequestURI() );
            	String protocols= request.getHeader(WEBSOCKET_SUB_PROTOCOLS_HEADER);
            	token = getTokenFromHeader( protocols );
            }
            if ( token != null )
            {

            	// The issuer selects the client settings, so a token without one is refused
            	// outright instead of being passed on.
            	String issuer = token.getJWTClaimsSet().getIssuer();
                if ( CommonUtils.isStringNullOrEmpty( issuer ) )
                {
                    LOGGER.warn( "Issuer missing in JWT token" );
                    return new ResultFailure( true, TOKEN_AUTH, true,
                            getResponseExtension(ERROR_INVALID_TOKEN), REALM_NAME );
                }
                OAuthClientSettings settings = configDao.findByIssuer( issuer );
                if ( settings != null )
                {
                    // The same client id is used for the audience check and for the
                    // resource_access lookup.
                    String claimClientId = CommonUtils.isStringNullOrEmpty( settings.getClientName() ) ? DEFAULT_CLAIM_CLIENT_ID : settings.getClientName();
                    Principal user = validateToken( token, settings, claimClientId );
                    if ( user != null )
                    {
                        String shouldPreventCacheAuth = null;
                        if( request.getCookies() != null)
                        {
                        	Cookie[] cookies = request.getCookies();
                            for (Cookie cookie : cookies) {
                                // Only the first cookie with this name counts. A value of exactly
                                // "true" picks the ResultSuccess constructor with a trailing true
                                // flag, and any other value or no cookie picks the four-argument
                                // one.
                                if("skipCacheAuthentication".equals(cookie.getName())) {
                                    shouldPreventCacheAuth=cookie.getValue();
                                    break;
                                }
                            }
                        }
                            
                        LOGGER.debug( "BrowserSession shouldPreventCacheAuth " + shouldPreventCacheAuth );
                        if("true".equals(shouldPreventCacheAuth)) {
                            return new ResultSuccess( user, user.getName(), null, TOKEN_AUTH, true );
                        } else {
                            return new ResultSuccess( user, user.getName(), null, TOKEN_AUTH );
                        }
                    } else
                    {
                        return new ResultFailure( true, TOKEN_AUTH, true,
                                getResponseExtension(ERROR_INVALID_TOKEN), REALM_NAME );
                    }
                } else
                {
                    // An unknown issuer is not a failure. Control falls through to the
                    // not-applicable result at the end.
                    LOGGER.info( "No configuration for issuer defined: " + issuer );
                }
            }
        } catch (ParseException e)
        {
            // A token that cannot be parsed also ends in the not-applicable result, not a failure.
            LOGGER.error( "Failed to parse JWT token", e );
        } 
        catch ( InvalidKeyException e ) {
        	LOGGER.warn("Token Key id  doesn't match the stored keys in AADS. ", e);                   
        	// A key id that matches no stored key gives a failure with its own error text, unlike
        	// the generic invalid-token message.
        	return new ResultFailure( true, TOKEN_AUTH, true,
                    getResponseExtension("Invalid token signature"),REALM_NAME);
        }
        
        // Reached when there is no token, the issuer is unknown, or the token cannot be parsed.
        // The result still carries the Location header if one can be built, but no error body.
        return new ResultNotApplicable( TOKEN_AUTH, REALM_NAME, getResponseExtension(null) );
    }

    /**
     * Splits on single spaces and compares the scheme without regard to case. "bearer a.b.c"
     * parses "a.b.c", and entries after the second are ignored. A header without a space, or with
     * another scheme, gives null.
     */
    private SignedJWT getToken( String header ) throws ParseException
    {
        if ( header != null )
        {
            String[] parts = header.split( " " );
            if ( parts.length >= 2 )
            {
                if ( TOKEN_AUTH.equalsIgnoreCase( parts[0] ) )
                {
                    return SignedJWT.parse( parts[1] );
                }
            }
        }
        return null;
    }
    
    /**
     * Needs at least two comma-separated entries and parses the last one as given. "chat,a.b.c"
     * parses "a.b.c", while a single entry gives null.
     */
    private  SignedJWT getTokenFromHeader( String header ) throws ParseException
    {
        if ( header != null )
        {
        	String[] subProtocols =header.split(SUB_PROTOCOLS_SEPARATOR);
        	if (subProtocols.length>1) {
        		LOGGER.info( "Got token from subprotocol  header for websocket connection " );
        		return SignedJWT.parse(subProtocols[subProtocols.length-1]);
        	}
        }
        return null;
    }

    /**
     * The key JSON is an object mapping key id to a Base64 X.509-encoded public key. Empty key
     * JSON gives null, which validateSignature treats as failure. A key id with no entry throws
     * InvalidKeyException. Key bytes the RSA factory rejects are logged and give null.
     */
    private RSAPublicKey getRSAPublicKey( SignedJWT jwtToken, String keyJson ) throws JsonProcessingException, InvalidKeyException
    {
        if( !CommonUtils.isStringNullOrEmpty( keyJson ) ) {
            ObjectMapper mapper = new ObjectMapper();
            Map<String, String> keyMap = mapper.readValue( keyJson,
                    new TypeReference<Map<String, String>>() {} );
            
            String keyAsStr = keyMap.get( jwtToken.getHeader().getKeyID() );
            if ( !CommonUtils.isStringNullOrEmpty( keyAsStr ) )
            {
                byte[] decoded = Base64.decodeBase64( keyAsStr );
                KeyFactory kf;
                try
                {
                    kf = KeyFactory.getInstance( "RSA" );
                    return (RSAPublicKey) kf.generatePublic( new X509EncodedKeySpec( decoded ) );
                } catch ( NoSuchAlgorithmException | InvalidKeySpecException e )
                {
                    LOGGER.warn( "Failed to fetch key from settings", e );
                }
            } else {
            	throw new InvalidKeyException("Could not match token kid with existing keys");
            }
        }
        
        return null;
    }
    
    /**
     * Works like getRSAPublicKey, but builds an EC key for ES-family tokens, with the same results
     * for empty JSON, an unknown key id and rejected key bytes.
     */
    private ECPublicKey getECPublicKey( SignedJWT jwtToken, String keyJson ) throws JsonProcessingException, InvalidKeyException
    {
        if( !CommonUtils.isStringNullOrEmpty( keyJson ) ) {
            ObjectMapper mapper = new ObjectMapper();
            Map<String, String> keyMap = mapper.readValue( keyJson,
                    new TypeReference<Map<String, String>>() {} );
            
            String keyAsStr = keyMap.get( jwtToken.getHeader().getKeyID() );
            if ( !CommonUtils.isStringNullOrEmpty( keyAsStr ) )
            {
                byte[] decoded = Base64.decodeBase64( keyAsStr );
                KeyFactory kf;
                try
                {
                    kf = KeyFactory.getInstance( "EC" );
                    return (ECPublicKey) kf.generatePublic( new X509EncodedKeySpec( decoded ) );
                } catch ( NoSuchAlgorithmException | InvalidKeySpecException e )
                {
                    LOGGER.warn( "Failed to fetch key from settings", e );
                }
            } else {
            	throw new InvalidKeyException("Could not match token kid with existing keys");
            }
        }
        
        return null;
    }

    @Override
    public String getAuthenticationMethod()
    {
        // The scheme name also used as the prefix of the Authorization header and passed into
        // every result.
        return TOKEN_AUTH;
    }

    /**
     * Called while static fields are initialised, so the value is fixed for the life of the class.
     * Type "csa" always selects a fixed scope, any other type is upper-cased, and an unset
     * property gives an empty scope.
     */
    private static String getAppScope()
    {
        String scope = System.getProperty( "com.jaltatia.cas.application.type", "" ).toUpperCase();
        if ( isAawgDeployment() ) {
            scope = "AAWG";
        }
        return scope;
    }

    private static boolean isAawgDeployment() {
        // The type is compared ignoring case, so "CSA" also counts.
        return "csa".equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type", ""));
    }

    /**
     * Checks three sources in order. If the OAuth API is provided, the authorize endpoint is built
     * from the refreshed frontend fields. Otherwise the configured auth endpoint URL is used if it
     * is set. With neither, null is returned and no Location header is sent.
     */
    private Map<String, String> fillLocationHeader() {
        if ( OAuthUtils.isOAuthAPIProvided() ) {
        	return Collections.singletonMap( "Location" , OAuthUtils.buildAuthorizeEndpoint(restFrontendScheme,restFrontendHost,restFrontendPort) );
        } 
        else if(CommonUtils.isStringNullOrEmpty(authEndpointURL)) {
        	return null;
        }else {
        	return Collections.singletonMap( "Location", authEndpointURL);
        }
    }
    
    /**
     * With an error, the extension carries a plain-text UTF-8 body. Without one, it carries only
     * the Location header, with no body, encoding or content type.
     */
    private Result.ResponseExtension getResponseExtension(String error)
    {
    	if (!CommonUtils.isStringNullOrEmpty(error))
    	{
    		return new Result.ResponseExtension(fillLocationHeader(), error, ENCODING, ERROR_CONTENT_TYPE);
    	} 
    	else 
    	{
    		return new Result.ResponseExtension(fillLocationHeader(), null , null, null);
    	}
    }
    /**
     * Matches the idp claim against "flex" ignoring case.
     */
    private boolean isCspIDP( SignedJWT jwtToken ) throws ParseException {
        // A missing or empty idp claim counts as not flex. The claims are read again on each call,
        // from both validateScope and extractRoles.
        String cspIdpNameClaim = (String) jwtToken.getJWTClaimsSet().getClaim( CLAIM_IDP_NAME );
        if ( !CommonUtils.isStringNullOrEmpty( cspIdpNameClaim ) && cspIdpNameClaim.equalsIgnoreCase( FLEX_IDP) ) {
            LOGGER.info( "JWT token generated by CSP flex IDP, name: " + cspIdpNameClaim );
            return true;
        }
        return false;
    }
}
