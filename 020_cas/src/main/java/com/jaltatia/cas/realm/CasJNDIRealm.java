/*
 * Turns a ServerConfigParams into JNDIRealm settings through AuthUtils.setDirectroyConfig.
 * configure re-runs whenever the base DN override or the additional-auth flag changes, so it
 * always reflects the latest setter values. authenticate and open share
 * ThreadLocalAuthExceptionStore: open records why a connection failed, and authenticate clears it
 * first, then reads it to tell an unreachable server from a wrong password. getRoles maps the
 * groups JNDIRealm finds to application roles through roleMap, which configure rebuilds on each
 * run.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.auth.common.AuthUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConnectionNotAvailableException;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.realm.JNDIRealm;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * A JNDI realm for one configured directory (or one additional base DN of it). Users are found by
 * the directory's uid attribute under its base DN (and its active-users filter), their password is
 * checked by binding as them, and the directory groups they belong to are mapped to the
 * application roles (ADMIN, AUDITOR, USERS, SERVICEADMIN, SERVICEMAINTENANCE, SECURITYADMIN)
 * through the group names configured for each role. Connection failures are kept in
 * {@link ThreadLocalAuthExceptionStore} and reported as {@link LDAPConnectionNotAvailableException}.
 * Made with no arguments (e.g. from server.xml) it is a plain JNDIRealm whose role names are the
 * group names.
 */
public class CasJNDIRealm extends JNDIRealm {

    /**
     * Null only for the no-argument constructor; configure then does nothing and the realm keeps
     * the settings given by its setters.
     */
    private ServerConfigParams serverConfig;
    private boolean openLdap;
    /**
     * When non-empty, this replaces the directory's base DN in the parameters configure passes on.
     */
    private String dcForMap;
    private boolean additionalAuthBaseDN;
    /**
     * Keyed by group name or DN as getRoles compares them (ignoring case); each value is the set
     * of application roles that group grants.
     */
    private final Map<String, Set<String>> roleMap = new HashMap<>();

    public CasJNDIRealm() {
        super();
        this.containerLog = LogFactory.getLog(CasJNDIRealm.class);
    }

    public CasJNDIRealm(ServerConfigParams serverConfig, Log log) {
        this(serverConfig, log, false);
    }

    public CasJNDIRealm(ServerConfigParams serverConfig, Log log, boolean openLdap) {
        super();
        this.containerLog = log != null ? log : LogFactory.getLog(CasJNDIRealm.class);
        this.serverConfig = serverConfig;
        this.openLdap = openLdap;
        // The setters call configure again, so settings made here are recomputed from serverConfig
        // each time.
        configure();
    }

    /**
     * Makes this realm search users under the given base DN instead of the directory's own.
     */
    public void setDCforMap(String baseDn) {
        this.dcForMap = baseDn;
        configure();
    }

    public void setIsAdditionalAuthBaseDN(boolean additionalAuthBaseDN) {
        this.additionalAuthBaseDN = additionalAuthBaseDN;
        configure();
    }

    private void configure() {
        if (serverConfig == null) {
            return;
        }
        ServerConfigParams params = serverConfig;
        // The override goes into a new ServerConfigParams built from serverConfig, and
        // setBaseCtxDN is called on that object, not on serverConfig.
        if (!CommonUtils.isStringNullOrEmpty(dcForMap)) {
            params = new ServerConfigParams(serverConfig.getServerId(), serverConfig);
            params.setBaseCtxDN(dcForMap);
        }
        // Falls back to an empty DirectoryAuthorizationMiscParams when the additional auth
        // parameters or their misc parameters are absent.
        DirectoryAuthorizationMiscParams authParams = params.getAdditionalAuthParams() != null
                && params.getAdditionalAuthParams().getDirAuthMiscParams() != null
                        ? params.getAdditionalAuthParams().getDirAuthMiscParams()
                        : new DirectoryAuthorizationMiscParams();
        DirectoryConfig dirConfig = AuthUtils.setDirectroyConfig(params, authParams, additionalAuthBaseDN);
        if (dirConfig == null) {
            containerLog.warn("Directory " + params.getServerId() + " lacks URL, uid attribute or type");
            // On this early return the connection settings and roleMap keep whatever an earlier
            // configure call set, or stay empty.
            return;
        }
        setConnectionURL(dirConfig.getUrl());
        // Empty bind DN and credential are passed as null rather than as empty strings.
        setConnectionName(CommonUtils.isStringNullOrEmpty(dirConfig.getBindDN()) ? null : dirConfig.getBindDN());
        setConnectionPassword(
                CommonUtils.isStringNullOrEmpty(dirConfig.getBindCredential()) ? null : dirConfig.getBindCredential());
        setUserBase(dirConfig.getBaseCtxDN());
        // JNDIRealm substitutes the user name for {0}. For uid attribute "uid" and active filter
        // "status=active" the search becomes "(&(uid={0})(status=active))"; an active filter that
        // already starts with "(" is used as it is.
        String filter = "(" + dirConfig.getUidAttributeID() + "={0})";
        String active = dirConfig.getActiveUsersFilter();
        if (!CommonUtils.isStringNullOrEmpty(active)) {
            filter = "(&" + filter + (active.startsWith("(") ? active : "(" + active + ")") + ")";
        }
        setUserSearch(filter);
        // Any scope other than SUBTREE_SCOPE leaves the user search non-recursive.
        setUserSubtree(dirConfig.getSearchScope() == SearchControls.SUBTREE_SCOPE);
        // Role searching is set up only when a role filter exists. The role base falls back to the
        // user base DN and the role name attribute falls back to "cn".
        if (!CommonUtils.isStringNullOrEmpty(dirConfig.getRoleFilter())) {
            setRoleBase(CommonUtils.isStringNullOrEmpty(dirConfig.getRolesCtxDN()) ? dirConfig.getBaseCtxDN()
                    : dirConfig.getRolesCtxDN());
            setRoleSearch(dirConfig.getRoleFilter());
            setRoleName(CommonUtils.isStringNullOrEmpty(dirConfig.getRoleNameAttributeID()) ? "cn"
                    : dirConfig.getRoleNameAttributeID());
            setRoleSubtree(true);
            setRoleNested(dirConfig.isRoleRecursion());
        }
        if (!CommonUtils.isStringNullOrEmpty(dirConfig.getRoleAttributeID())) {
            setUserRoleName(dirConfig.getRoleAttributeID());
        }
        // Cleared first so a reconfiguration drops mappings of role strings that are no longer
        // set.
        roleMap.clear();
        AuthUtils.populateRoles(dirConfig.getAdminRoleString(), "ADMIN", roleMap);
        AuthUtils.populateRoles(dirConfig.getAuditorRoleString(), "AUDITOR", roleMap);
        AuthUtils.populateRoles(dirConfig.getUsersRoleString(), "USERS", roleMap);
        AuthUtils.populateRoles(dirConfig.getServiceAdminRoleString(), "SERVICEADMIN", roleMap);
        AuthUtils.populateRoles(dirConfig.getServiceMaintenanceRoleString(), "SERVICEMAINTENANCE", roleMap);
        AuthUtils.populateRoles(dirConfig.getSecurityAdminRoleString(), "SECURITYADMIN", roleMap);
    }

    public boolean isOpenLdap() {
        return openLdap;
    }

    /**
     * Checks the password by binding as the user. A wrong password gives null; an unreachable
     * directory gives {@link LDAPConnectionNotAvailableException}.
     */
    @Override
    public Principal authenticate(String username, String credentials) {
        // Cleared first so a failure recorded on this pooled thread by an earlier request cannot
        // be blamed on this one.
        ThreadLocalAuthExceptionStore.clear();
        Principal principal = super.authenticate(username, credentials);
        Throwable cause = ThreadLocalAuthExceptionStore.getException();
        // A wrong password leaves no connection failure in the cause chain, so the null principal
        // is returned; only null together with a communication or availability failure becomes the
        // 503 exception.
        if (principal == null && isConnectionFailure(cause)) {
            throw new LDAPConnectionNotAvailableException("LDAP server " + getConnectionURL() + " is not available: "
                    + cause.getMessage(), HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
        return principal;
    }

    @Override
    protected void open(JNDIConnection connection) throws NamingException {
        try {
            super.open(connection);
        } catch (NamingException | RuntimeException e) {
            // Recorded before rethrowing, because the caller of authenticate only gets a null
            // principal and never sees this exception.
            ThreadLocalAuthExceptionStore.setException(e);
            throw e;
        }
    }

    private static boolean isConnectionFailure(Throwable t) {
        // Walks the whole cause chain; a NamingException caused by a CommunicationException
        // counts, and a null throwable gives false.
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof CommunicationException || c instanceof ServiceUnavailableException) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the application roles of the user (a new, modifiable list), empty when the user is
     *         not in this directory.
     */
    public List<String> findRolesOfUser(String username) throws NamingException, CommonDataStoreException {
        // The pooled connection from get() is handed back in finally, even when the lookup throws.
        JNDIConnection connection = get();
        try {
            User user = getUser(connection, username);
            List<String> roles = user == null ? null : getRoles(connection, user);
            // A user not found here gives an empty list; the copy lets callers modify the result
            // without touching the realm's list.
            return roles == null ? new ArrayList<>() : new ArrayList<>(roles);
        } finally {
            release(connection);
        }
    }

    /**
     * Maps the directory groups to application roles when role strings are configured.
     */
    @Override
    protected List<String> getRoles(JNDIConnection connection, User user) throws NamingException {
        List<String> groups = super.getRoles(connection, user);
        // With no role strings configured the raw group names are the roles, which is how the
        // no-argument realm behaves.
        if (groups == null || roleMap.isEmpty()) {
            return groups;
        }
        // The LinkedHashSet drops a role granted by several groups while keeping first-seen order.
        // Groups matching no key add nothing.
        Set<String> roles = new LinkedHashSet<>();
        for (String group : groups) {
            String name = groupName(group);
            for (Map.Entry<String, Set<String>> e : roleMap.entrySet()) {
                // For example, group "cn=Admins,ou=groups,dc=ex" has the name "Admins", so key
                // "admins" matches it and grants that key's roles; a key equal to the full DN
                // matches too.
                if (e.getKey().equalsIgnoreCase(name) || e.getKey().equalsIgnoreCase(group)) {
                    roles.addAll(e.getValue());
                }
            }
        }
        return new ArrayList<>(roles);
    }

    private static String groupName(String group) {
        try {
            // LdapName lists RDNs from the rightmost one, so the last index is the leftmost RDN,
            // "cn=Admins" in "cn=Admins,ou=groups,dc=ex", and its value is "Admins".
            List<Rdn> rdns = new LdapName(group).getRdns();
            if (!rdns.isEmpty() && group.contains("=")) {
                return String.valueOf(rdns.get(rdns.size() - 1).getValue());
            }
        } catch (NamingException | IllegalArgumentException e) {
            // not a DN: the group is its own name
        }
        // A string that does not parse, parses to no RDNs, or has no "=" is returned whole, e.g.
        // "Admins".
        return group;
    }

    @Override
    public String toString() {
        return "CasJNDIRealm [url=" + getConnectionURL() + ", userBase=" + getUserBase() + ", additionalAuthBaseDN="
                + additionalAuthBaseDN + ", roles=" + roleMap + "]";
    }
}
