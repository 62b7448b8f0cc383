/*
 * Tomcat realm that turns a login name into roles by looking up the account's Unix groups and
 * matching them against comma-separated group lists read from system properties at class load,
 * then confirms the secret. A plain name is checked by a password login over SSH to localhost. A
 * name of the form user:sessionid is checked by writing the secret to a Unix socket under /tmp
 * named by the session id and looking for a success token in the reply. Role results sit in a
 * static cache shared by every instance, and role lookup always runs first, so a user with no
 * matching role is rejected without any SSH or socket traffic.
 */
package com.jaltatia.cas.realm;

import ch.ethz.ssh2.Connection;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.util.SocketUtil;
import com.jaltatia.cas.util.SocketUtilFactory;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Authenticates users based on linux user's groups and the groups configured through system properties
 * for the following roles:
 * System property key                              Role
 * com.jaltatia.cas.access.groups.admin	            ADMIN
 * com.jaltatia.cas.access.groups.securityadmin	    SECURITYADMIN
 * com.jaltatia.cas.access.groups.auditor	            AUDITOR
 * com.jaltatia.cas.access.groups.servicemaintenance	SERVICEMAINTENANCE
 * com.jaltatia.cas.access.groups.serviceadmin         SERVICEADMIN
 */
public class LocalAuthenticationRealm extends RealmBase {

    private static final Log LOGGER = LogFactory.getLog(LocalAuthenticationRealm.class);

    private static final String REALM_NAME = "CASLocalAuthentication";
    private static final String HOST = "localhost";
    private static final String GROUPS_COMMAND = "groups";
    private static final String ALLOWED_GROUPS_PROPERY_PREFIX = "com.jaltatia.cas.access.groups.";
    private static final String USERNAME_SEPARATOR = ":";
    private static final String GROUPS_SEPARATOR = " ";
    /**
     * One leading letter, digit, underscore or dot, then up to 31 of those or hyphens, then an
     * optional trailing dollar sign, so names are 1 to 33 characters; "-root" fails because a
     * hyphen cannot come first.
     */
    private static final String ACCOUNTNAME_PATTERN = "[a-zA-Z0-9_.][-a-zA-Z0-9_.]{0,31}[$]?";
    private static final String SSH_CONNECTION_ERROR = "Could not authenticate through SSH server: ";
    /**
     * Read once at class load; with no property set, cached roles live 30 minutes after they are
     * written.
     */
    private static final long CACHE_TTL_MINUTES = Long.getLong("com.jaltatia.cas.access.cache.timeout", 30);
    private static final String [] ROLES = {"ADMIN", "SECURITYADMIN", "AUDITOR", "SERVICEMAINTENANCE", "SERVICEADMIN"};

    /**
     * Filled only by the static block; a role whose property is unset or empty has no entry, and
     * when no role has an entry both authenticate paths return null.
     */
    private static final Map<String, List<String>> ROLES_GROUPS_PROPERTIES = new HashMap<>();
    /**
     * Static, so every realm instance and every injected group map share one username-to-roles
     * cache.
     */
    private static final Cache<String, List<String>> CACHE;

    private final ObjectFactory objectFactory;
    /**
     * Role name to the group names that grant it; the public constructor passes
     * ROLES_GROUPS_PROPERTIES, the package-private one accepts any map.
     */
    private final Map<String, List<String>> groupsForRoles;

    static {
        for (String role : ROLES) {
            // The key is the prefix plus the lower-cased role, e.g.
            // com.jaltatia.cas.access.groups.serviceadmin for SERVICEADMIN.
            String roleGroups = System.getProperty(ALLOWED_GROUPS_PROPERY_PREFIX + role.toLowerCase());
            if (!CommonUtils.isStringNullOrEmpty(roleGroups)) {
                // Entries are not trimmed, so "wheel, adm" yields "wheel" and " adm", and the
                // second never equals a group name split from the groups output.
                String[] allowedGroupsArray = roleGroups.split(",");
                ROLES_GROUPS_PROPERTIES.put(role, Arrays.asList(allowedGroupsArray));
            }
        }
        CACHE = CacheBuilder.newBuilder().
                expireAfterWrite(CACHE_TTL_MINUTES, TimeUnit.MINUTES).
                build();
    }

    public LocalAuthenticationRealm() {
        this(new ObjectFactory(), ROLES_GROUPS_PROPERTIES);
    }

    /**
     * Takes the factory for SSH connections and groups commands plus the role map, so both can be
     * replaced without touching the system.
     */
    LocalAuthenticationRealm(final ObjectFactory objectFactory, final Map<String, List<String>> groupsForRoles) {
        this.objectFactory = objectFactory;
        this.groupsForRoles = groupsForRoles;
    }

    protected String getName() {
        return REALM_NAME;
    }

    @Override
    protected String getPassword(final String username) {
        // No stored password is exposed; credentials are only checked by the authenticate methods
        // through SSH or the session socket.
        return null;
    }

    @Override
    protected Principal getPrincipal(final String username) {
        // Roles come from the same cache the authenticate methods fill, so this may run the groups
        // command if the entry has expired.
        return getPrincipal(username, getCachedUserRoles(username));
    }

    protected Principal getPrincipal(final String username, final List<String> roles) {
        // The principal carries no password; only the name and role list are kept.
        return new GenericPrincipal(username, null, roles);
    }

    @Override
    public Principal authenticate(final String username, final String password) {

        if(CommonUtils.isStringNullOrEmpty(username)) {
            LOGGER.warn("Username should be specified");
            return null;
        }

        // The colon split picks the path: "alice:ab12" gives ASG user alice with session id ab12,
        // "alice" gives a Linux user, and "a:b:c" has three parts so it falls to the Linux path
        // with name "a".
        String[] parts = username.split( USERNAME_SEPARATOR );
        if (parts.length == 2) { // ASG User
            return authenticateASGUser(parts[0], password, parts[1]);
        }

        return authenticateLinuxUser(parts[0], password);
    }
    //authenticateLinuxUser() assigns the different roles to the linux user based on their groups membership
    public Principal authenticateLinuxUser(final String username, final String password) {

        // An empty role map means no group can grant a role, so the request is refused before any
        // command or SSH work.
        if(!validateParameters(username, password) || groupsForRoles.isEmpty()) {
            return null;
        }
        // An empty list may come from a failed groups command as well as from an account outside
        // the allowed groups; either way it stays cached for the full period.
        List<String> assignedRoles = getCachedUserRoles(username);
        if (assignedRoles.isEmpty()) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(username + " does not belong to allowed groups");
          }
            return null;
        }

        // Only now is the password tested, by a real SSH login as this account on localhost.
        if (checkSSHConnection(username, password)) {
            return getPrincipal(username, assignedRoles);
        } else {
            return null;
        }
    }
    // authenticateASGUser() assigns the different roles to the ASG user based on their group membership
    public Principal authenticateASGUser(String userName, String password, String sessionid) {
        LOGGER.debug ("authenticateASGUser userName = "+userName + "HTTP session-ID=" + sessionid);
        // The session id becomes a file name, so it must be present before the path check below.
        if( !validateParameters(userName, password) || groupsForRoles.isEmpty() || sessionid == null ) {
            return null;
        }
        String socketPath = "/tmp/";
        // Rejects ids such as "../x", which normalizes to /x outside /tmp, and ids like "." that
        // resolve to /tmp itself.
        if (!isWithinFolder(socketPath, sessionid)) {
            LOGGER.warn("Invalid session id for user: " + userName);
            return null;
        }
        List<String> assignedRoles = getCachedUserRoles(userName);
        if (assignedRoles.isEmpty()) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(userName + " does not belong to allowed groups");
          }
            return null;
        }
        // The password argument is the ASG response, sent as-is over the socket named /tmp/ plus
        // the session id.
        if (checkSSHConnectionForASGUser(userName, password, socketPath+sessionid)) {
            LOGGER.info ("Get Principal for  username = "+userName+" role "+assignedRoles);
            return getPrincipal(userName, assignedRoles);
        } else {
            return null;
        }
    }
    // checkSSHConnection() opens an ssh session to verify the credentials for a linux users
    private boolean checkSSHConnection(final String username, final String password) {
        Connection sshConnection = null;
        try {
            // A new connection per call, closed in the finally block whether login succeeded,
            // failed or threw.
            sshConnection = objectFactory.getConnection();
            sshConnection.connect();
            if(sshConnection.authenticateWithPassword(username, password)) {
                return true;
            } else {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(SSH_CONNECTION_ERROR + username);
              }
                return false;
            }
        } catch (IOException e) {
            // Connection and I/O failures count as a rejected login instead of being propagated.
            LOGGER.warn(SSH_CONNECTION_ERROR + username, e);
            return false;
        } finally {
            if(sshConnection != null) {
                sshConnection.close();
            }
        }
    }
    // checkSSHConnectionForASGUser() sends the ASG response over the session socket and checks for success
    public boolean checkSSHConnectionForASGUser(String userName, String asgResponse , String socketName) {
        boolean returnValue = false;
        SocketUtil socket = null;

        try{
            // Writes the response, then reads one reply; success means the reply contains the text
            // of ASGPam.AsgTokens.AuthSuccess anywhere in it.
            socket = SocketUtilFactory.getSocketUtil();
            LOGGER.debug ("open socket: " +socketName);
            socket.connect(socketName);
            // Now write the message ASG response
            socket.write(asgResponse);
            LOGGER.debug( "Sending ASG response" );
            String readText = socket.read();
            LOGGER.debug( "validate: The text I read was: -" + readText + "-" );
            if (readText.indexOf(ASGPam.AsgTokens.AuthSuccess.toString()) >=0) {
                returnValue=true;
            }
        }catch(Exception e){
            // Any failure while connecting, writing or reading leaves returnValue false, so the
            // caller denies the login.
            LOGGER.warn(e.getMessage());
            e.printStackTrace();
        }finally {
            // The socket is closed even after a failure, and a close error is only logged so it
            // cannot change the result.
            if (socket != null) {
              try{
                  socket.close();
              }catch(Exception e){
                  LOGGER.warn("Unable to close socket" + e.getMessage());
              }
            }
        } // End finally
        return returnValue;
    }
    // isWithinFolder() checks that the file name resolves to an entry inside the given folder
    private static boolean isWithinFolder(final String folder, final String fileName) {
        try {
            // Both paths are normalized so "." and ".." segments collapse before the prefix
            // comparison.
            Path base = Paths.get(folder).normalize();
            Path resolved = base.resolve(fileName).normalize();
            // startsWith compares whole path elements, so /tmpx does not count as inside /tmp.
            return resolved.startsWith(base) && !resolved.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }
    // validateParameters() validates the format of username/password credentials
    private boolean validateParameters(final String username, final String password) {
        if(CommonUtils.isStringNullOrEmpty(username)) {
            LOGGER.warn("Username should be specified");
            return false;
        }

        if(CommonUtils.isStringNullOrEmpty(password)) {
            LOGGER.warn("Password should be specified");
            return false;
        }

        // Checked last, after the null and empty tests, because matches cannot run on a null name.
        if(!username.matches(ACCOUNTNAME_PATTERN)) {
            LOGGER.warn("User name does not match linux account name pattern: " + username);
            return false;
        }

        return true;
    }
    // getCachedUserRoles() looks for the user in cache; if absent the roles are computed and cached.
    private List<String> getCachedUserRoles(final String username) {
        // A miss, including an expired entry, recomputes the roles and stores them even when the
        // list is empty.
        List<String> assignedRoles = CACHE.getIfPresent(username);

        if (assignedRoles == null) {
            assignedRoles = getUserRoles(username);
            CACHE.put(username, assignedRoles);
        }

        return assignedRoles;
    }
     // getUserRoles() does a mapping from different groups to obtain the role.
    private List<String> getUserRoles(final String username) {
        List<String> result = new ArrayList<>();
        List<String> assignedGroups = getUserGroups(username);
        // Each group is tested against every role, so one group listed under two roles grants
        // both, and two groups under one role add it twice: groups [acs, cas] with ADMIN=acs,cas
        // gives [ADMIN, ADMIN].
        for(String assignedGroup : assignedGroups) {
            for (Map.Entry<String, List<String>> mapEntry : groupsForRoles.entrySet()) {
                if(mapEntry.getValue().contains(assignedGroup)) {
                    result.add(mapEntry.getKey());
                }
            }
        }
        return result;
    }
     // getUserGroups() queries the linux system to obtain groups for users
    private List<String> getUserGroups(final String username) {
        try {
            // The executor runs the groups command with the username as its single argument.
            ShellCommandExecutor cmd = objectFactory.getCommandExecutor(username);


            if(cmd.execute() == 0) {


                /*
                Success result examples:
                root : dbus ntp acs cas
                csadmin : maintenance
                 */
                String response = cmd.getCommandOutput().get(0);
                // The text up to the colon is dropped: "root : dbus ntp acs cas" becomes "dbus ntp
                // acs cas", which splits into [dbus, ntp, acs, cas]; output without a colon is
                // split whole.
                int colonIndex = response.indexOf(USERNAME_SEPARATOR);
                if (colonIndex >= 0) {
                    response = response.substring(colonIndex + 1).trim();
                }

                return Arrays.asList(response.split(GROUPS_SEPARATOR));
            } else {
                // A nonzero exit status ends with an empty list and so no roles.
                LOGGER.warn("Failed to define user groups.");
            }
        } catch (IOException e) {
            LOGGER.error("Exception while che\u0441king user groups: " + username, e);
        }

        return new ArrayList<>();
    }
    /**
     * All external calls wrapped in single class (should be easier "to mockup")
     */
    static class ObjectFactory {

        public Connection getConnection() {
            // Every SSH check targets the local host.
            return new Connection(HOST);
        }

        public ShellCommandExecutor getCommandExecutor(final String username) {
            return new ShellCommandExecutor(GROUPS_COMMAND, new String[]{username});
        }
    }

}
