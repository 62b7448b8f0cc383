package com.jaltatia.cas.auth.common;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.http.HttpServletResponse;

public final class AuthUtils {

	private AuthUtils() {
	}

	/**
	 * Implementation of mapping exceptions to HTTP errors.
	 *
	 * @param exception
	 *            {@link FailedLoginException}
	 * @return HTTP error code
	 */
	public static int mapCauseToHttpErrors(Throwable exception) {
		// Stays 500 unless a mapping applies. For example, a FailedLoginException wrapping a
		// CommunicationException gives 503, one wrapping an AuthenticationException gives 401, and
		// one with no cause gives 401.
		int response = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		Throwable exceptionToMap = getMappableException(exception);

		if (exceptionToMap != null) {
			if (isCauseServiceRelated(exceptionToMap)) {
				response = HttpServletResponse.SC_SERVICE_UNAVAILABLE;
			} else if (isCauseAuthRelated(exceptionToMap)) {
				response = HttpServletResponse.SC_UNAUTHORIZED;
			}
		} else if (exception instanceof FailedLoginException) {
			response = HttpServletResponse.SC_UNAUTHORIZED;
		}

		return response;
	}

	/**
	 * Unwraps one level, and only for FailedLoginException. It returns null when that exception
	 * has no cause.
	 */
	public static Throwable getMappableException(Throwable exception) {
		return (exception instanceof FailedLoginException) ? exception.getCause() : exception;
	}

	private static boolean isCauseServiceRelated(Throwable cause) {
		return cause instanceof ServiceUnavailableException || cause instanceof CommunicationException;
	}

	private static boolean isCauseAuthRelated(Throwable cause) {
		return cause instanceof AuthenticationException;
	}

	/**
	 * Parse comma separated string of project roles and prepare the static role
	 * mapping.
	 **/
	public static void populateRoles(String roles, String appRole, Map<String, Set<String>> roleMap) {
		// roleMap is changed in place. With roles "a,b" and appRole "x", "a" and "b" both map to a
		// set holding "x". A later call with appRole "y" adds "y" to those sets.
		for (String role : CommonUtils.getListFromString(roles)) {
			if (!CommonUtils.isStringNullOrEmpty(role)) {
				Set<String> mappedAppRoles = roleMap.get(role);
				if (CommonUtils.isCollectionNullOrEmpty(mappedAppRoles)) {
					mappedAppRoles = new HashSet<>();
				}
				mappedAppRoles.add(appRole);

				roleMap.put(role, mappedAppRoles);
			}
		}
	}

	/**
	 * Returns null unless the LDAP URL, uid attribute and server type are all set, so callers must
	 * check for null. The base DN is copied even when empty.
	 */
	public static DirectoryConfig setDirectroyConfig(ServerConfigParams serverConfig,
			DirectoryAuthorizationMiscParams dirAuthParams, boolean isAdditionalAuthBaseDN) {
		DirectoryConfig dirConfig = null;
		String ldapUrl = serverConfig.getLdapUrl();
		String baseDN = serverConfig.getBaseCtxDN();
		String uidAttributeID = serverConfig.getUidAttrID();
		String directoryType = serverConfig.getServerType();
		SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();

		if (!CommonUtils.isAnyStringsNullOrEmpty(ldapUrl, uidAttributeID, directoryType)) {
			dirConfig = new DirectorySimpleConfig();
			dirConfig.setDirectoryId(directoryType);
			dirConfig.setUrl(ldapUrl);
			dirConfig.setBaseCtxDN(baseDN);
			dirConfig.setUidAttributeID(uidAttributeID);
			dirConfig.setBindDN(serverConfig.getBindDN());
			try {
				// If decrypt throws, the stored credential is used unchanged.
				dirConfig.setBindCredential(securityServiceAdapter.decrypt(serverConfig.getBindCredential()));
			} catch (SecurityServiceException e) {
				dirConfig.setBindCredential(serverConfig.getBindCredential());
			}

			dirConfig.setSearchScope(dirAuthParams.getSearchScope());
			dirConfig.setRoleFilter(dirAuthParams.getRoleFilter());
			dirConfig.setRoleAttributeID(dirAuthParams.getRoleAttributeID());
			dirConfig.setRoleAttributeIsDN(dirAuthParams.isRoleAttributeIsDN());
			dirConfig.setRoleNameAttributeID(dirAuthParams.getRoleNameAttributeID());
			// For an additional auth base DN, role searches are rooted at that server's base DN
			// instead of the configured roles context.
			if (isAdditionalAuthBaseDN) {
				dirConfig.setRolesCtxDN(serverConfig.getBaseCtxDN());
			} else {
				dirConfig.setRolesCtxDN(dirAuthParams.getRolesCtxDN());
			}
			dirConfig.setRoleRecursion(dirAuthParams.isRoleRecursion());
			dirConfig.setAllowEmptyPasswords(dirAuthParams.isAllowEmptyPasswords());
			dirConfig.setAdminRoleString(dirAuthParams.getAdminRoleString());
			dirConfig.setUsersRoleString(dirAuthParams.getUsersRoleString());
			dirConfig.setAuditorRoleString(dirAuthParams.getAuditorRoleString());
			dirConfig.setLanguageCode(dirAuthParams.getLanguageCode());
			dirConfig.setActiveUsersFilter(serverConfig.getOnlyActiveUsersFilter());
			dirConfig.setLastUpdatedTimeAttr(serverConfig.getLastUpdatedTimeAttr());
			dirConfig.setServiceAdminRoleString(dirAuthParams.getServiceAdminRoleString());
			dirConfig.setServiceMaintenanceRoleString(dirAuthParams.getServiceMaintenanceRoleString());
			dirConfig.setSecurityAdminRoleString(dirAuthParams.getSecurityAdminRoleString());
			dirConfig.setAdditionalFilter(serverConfig.getAdditionalFilter());
			dirConfig.setLdapAddress(serverConfig.getFqdn());
			dirConfig.setLdapPort(serverConfig.getServerPort());
			dirConfig.setDNSEnabled(serverConfig.isDNSEnabled());

		}

		return dirConfig;
	}
	/**
	 * This method returns all values of one attribute as strings.
	 *
	 *
	 * @param attrId
	 *            Name of the attribute
	 * @param attrs
	 *            Naming attribute values
	 * @return set of attribute values
	 * @throws NamingException 
	 */
	public static Set<String> getAllAttributeValues(String attrId, Attributes attrs) throws NamingException {
		// A null id, null attributes or an absent attribute yield an immutable empty set, so
		// callers must not add to the result.
		if (attrId == null) {
			return Collections.emptySet();
		}
		if (attrs == null) {
			return Collections.emptySet();
		}
		Attribute attr = attrs.get(attrId);
		if (attr == null) {
			return Collections.emptySet();
		}
		Set<String> attrValues = new HashSet<>();
		NamingEnumeration<?> e = attr.getAll();
		while (e.hasMore()) {
			Object value = e.next();
			if (value != null) {
				// Binary values are turned into text with the platform default charset. Equal
				// values collapse into one set entry.
				attrValues.add(value instanceof byte[] ? new String((byte[]) value) : value.toString());
			}
		}
		return attrValues;
	}

	/**
	 * add user credentials to the LDAP context to enable rebind for recursive
	 * search. If the name and credential are both {@code null}, then this
	 * method does nothing; if one of them is {@code null} and the other is not,
	 * then only the other one is added to the DirContext.
	 *
	 * @param context
	 *            an LDAP dm context
	 * @param dn
	 *            the connection name
	 * @param credentials
	 *            the connection credential
	 */
	public static void userCredentialsAdd(DirContext context, String dn, String credentials)
			throws javax.naming.NamingException {
		if (dn != null) {
			context.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
		}
		if (credentials != null) {
			context.addToEnvironment(Context.SECURITY_CREDENTIALS, credentials);
		}
	}

	/**
	 * restore the connection credentials of the LDAP context after attempting
	 * rebind for recursive search. A non-{@code null} name or password is set
	 * in the DirContext; a {@code null} one is removed from it.
	 *
	 * @param context
	 *            an LDAP directory context
	 * @param connectionName
	 *            name to add or {@code null} to remove the name
	 * @param connectionPassword
	 *            password to add or {@code null} to remove the password
	 */
	public static void userCredentialsRemove(DirContext context, String connectionName, String connectionPassword)
			throws javax.naming.NamingException {
		// Unlike userCredentialsAdd, a null here removes the entry rather than leaving the
		// previous value in place.
		if (connectionName != null) {
			context.addToEnvironment(Context.SECURITY_PRINCIPAL, connectionName);
		} else {
			context.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
		}
		if (connectionPassword != null) {
			context.addToEnvironment(Context.SECURITY_CREDENTIALS, connectionPassword);
		} else {
			context.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
		}
	}
}
