/*
 * Runs LDAP searches against the directory services registered in the shared
 * DirectoryInfraProvider and turns the raw DirectoryResults into LdapGroupData, LdapUserData or
 * plain lists of group DNs. Several public methods walk the provider's map of server id to
 * DirectoryService, read each server's type and attribute-name mapping, build a filter string with
 * DirectoryUtils, search, and collect the parsed list into a map keyed by the server's directory
 * name. Looking up a user's groups is a chain: getAllGroupsForUser resolves an email,
 * searchGroupsUsingEmail visits each directory, and searchGroupsList finds the user entry and
 * builds a membership filter. After that, fetchGroupValues, doPrimaryGroupSearch and
 * handleRoleRecursion merge group DNs into one shared map through extractGroupDetails. Two system
 * properties, read once at class load, switch the primary-group step and the recursive group step
 * on or off.
 */
package com.jaltatia.cas.directory.search;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.DirectoryUtils;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.common.LdapGroupData;
import com.jaltatia.cas.directory.common.LdapUserData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Directory Data Provider class for various search operations for Groups & Users based on a passed parameter.
 */
public class DirectoryDataProvider {

    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryDataProvider.class.getName());

    /**
     * Read once at class load. Left at its default "false", searchGroupsList runs
     * doPrimaryGroupSearch for each user entry it finds; setting the property to "true" (in any
     * case) skips that step, and any other value parses as false.
     */
    private static final Boolean DISABLE_DEFAULT_GROUP = Boolean.parseBoolean(System.getProperty("com.jaltatia.cas.directory.search.DisableDefaultGroup", "false"));
    /**
     * Defaults to "true", so fetchGroupValues skips handleRoleRecursion unless the property is set
     * to some value other than "true", such as "false".
     */
    private static final Boolean DISABLE_RECURSIVE_GROUP_SEARCH = Boolean.parseBoolean(System.getProperty("com.jaltatia.cas.directory.search.disable.recursive.groups.dc", "true"));
    /**
     * Immutable empty list whose stream stands in for a null or empty side in extractGroupDetails,
     * so Stream.concat there gets two streams in every case.
     */
    private static final List<String> EMPTY_LIST = Collections.emptyList();

    /**
     * Appended after escaping so a search term matches as a prefix. For example, escaped "ann"
     * becomes "ann*". Because the star is added after the escape call, it is never passed through
     * escaping itself.
     */
    private static final String WILDCARD_CHAR = "*";

    /**
     * Group object class names OR-ed into the group filters. Together with the literal "group",
     * they decide which entries count as groups in getAllDirectoryLdapGroups, isGroupPresent and
     * findCurrentTimeStampForGroup.
     */
    private static String GROUP_OF_NAMES = "groupOfNames";
    private static String GROUP = "group";
    private static String GROUP_OF_UNIQUE_NAMES = "groupOfUniqueNames";
    private static String POSIXGROUP = "posixGroup";
    private static final String USER_PRINCIPAL_NAME="userPrincipalName";
    private static final String ACTIVE_DIRECTORY="activedirectory";
    /**
     * Singleton that supplies the server-id to DirectoryService map, the per-server configuration,
     * the directory names and the attribute mappings. This class looks these up on every call
     * rather than holding copies of them.
     */
    private final DirectoryInfraProvider infraProvider;

    /**
     * Binds the instance to the provider singleton once. The class keeps no other instance state,
     * so one instance can serve repeated searches.
     */
    public DirectoryDataProvider() {
        super();
        this.infraProvider = DirectoryInfraProvider.getInstance();
    }

    public DirectoryInfraProvider getInfraProvider() {
        return infraProvider;
    }

    /**
     * Fetches groups from every configured server with no name filter, passing a result limit of
     * 0L through to DirectoryService.search.
     */
    public Map<String, List<LdapGroupData>> getAllDirectoryLdapGroups() throws DirectoryException {
        return getAllDirectoryLdapGroups(null, 0L);
    }

    /**
     * Call this to fetch the LDAP groups
     *
     * @param resultCountLimit
     * @return the LDAP groups of all configured directory services, keyed by directory name
     * @throws DirectoryException
     */
    public Map<String, List<LdapGroupData>> getAllDirectoryLdapGroups(String cnGroup, long resultCountLimit)
            throws DirectoryException {
        // Passes a null DN, so the three-argument overload takes its per-server loop and narrows
        // by cnGroup only when that is non-empty.
        return getAllDirectoryLdapGroups(cnGroup, null, resultCountLimit);
    }

    /**
     * Returns groups per directory name. A non-empty dnGroup takes precedence: it is resolved by
     * searchGroupByDN and cnGroup is ignored. Otherwise each server is searched with the group
     * object-class filter, narrowed to a name prefix when cnGroup is set. An empty result,
     * including the case of no configured servers, comes back as an immutable empty map, so
     * callers must not add to it.
     */
    public Map<String, List<LdapGroupData>> getAllDirectoryLdapGroups(String cnGroup, String dnGroup, long resultCountLimit) throws DirectoryException {

        Map<String, List<LdapGroupData>> ldapGroupDetails = Collections.emptyMap();
        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

            ldapGroupDetails = new HashMap<>();

            if (!CommonUtils.isStringNullOrEmpty(dnGroup)) {
                // search for group based on DN
                searchGroupByDN(ldapGroupDetails, directoryServiceMap, dnGroup, resultCountLimit);
            } else {
                for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {

                    LOGGER.logBuilderFinest("Server Id : ", entry.getKey());

                    ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
                    String serverType = serverParams.getServerType();
                    String serverKey = getInfraProvider().getServerDirNameForId(entry.getKey());

                    try {
                        // Matches any entry whose objectClass is one of the four group classes;
                        // the same OR clause is built again in isGroupPresent.
                        String defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
                                DirectoryUtils.buildSimpleFilter("objectClass", "=", "group"),
                                DirectoryUtils.buildSimpleFilter("objectClass", "=", GROUP_OF_NAMES),
                                DirectoryUtils.buildSimpleFilter("objectClass", "=",GROUP_OF_UNIQUE_NAMES),
                                DirectoryUtils.buildSimpleFilter("objectClass", "=", POSIXGROUP));

                        // Return attributes come from a table keyed by server type. The first
                        // element doubles as the naming attribute for the prefix filter below, so
                        // the order of the table's entries matters here.
                        String[] retAttributes = LDAPConstants.LDAP_GROUP_RETURN_ATTRIBUTES_MAP.get(serverType);
                        DirectoryResults results;
                        if (!CommonUtils.isStringNullOrEmpty(cnGroup)) {
                            // For example, cnGroup "dev" is escaped and suffixed to give (<first
                            // attribute>=dev*). That clause is AND-ed with the object-class OR, so
                            // only groups whose name starts with "dev" match.
                            String cnFilter = DirectoryUtils.buildSimpleFilter(retAttributes[0], "=",
                                    DirectoryUtils.addEscapeForLDAPFilter(cnGroup, true) + WILDCARD_CHAR);
                            String filter = DirectoryUtils.buildAndOrFilter(true, defaultObjectClassFilter, cnFilter);
                            LOGGER.logBuilderFinest("Search filter - ", filter);
                            results = entry.getValue().search(filter, null, retAttributes, resultCountLimit);
                        } else {
                            LOGGER.logBuilderFinest("Search filter - ", defaultObjectClassFilter);
                            results = entry.getValue().search(defaultObjectClassFilter, null, retAttributes, resultCountLimit);
                        }
                        List<LdapGroupData> ldapGroups = fetchGroupsList(results, entry.getKey(), serverType, serverParams.getProvenance());

                        // Keyed by directory name, not server id. If two servers share a directory
                        // name, only the list from the later server remains in the map.
                        ldapGroupDetails.put(serverKey, ldapGroups);
                    } catch (NamingException | IOException e) {
                        // A NamingException or IOException from any one server aborts the whole
                        // call with a DirectoryException, and groups already gathered from other
                        // servers are discarded.
                        LOGGER.logException(e, "Exception while fetching the Ldap Groups for Server Id ", serverParams.getServerType(), e);
                        throw new DirectoryException("Exception while fetching the Ldap Groups for Server Id "
                                + serverParams.getServerType(), e);
                    }
                }
            }
        }

        // A map that holds only empty lists is not empty, so it is returned as is; only a map with
        // no keys becomes the immutable empty map.
        if (ldapGroupDetails.isEmpty()) {
            LOGGER.logBuilderFinest("No Ldap Group Details present.");
            return Collections.emptyMap();
        }

        return ldapGroupDetails;
    }

        /**
         * Returns the group's last-updated time as a long, read from the attribute each server
         * maps as "LastUpdatedTime". Servers are visited in map order and the first usable value
         * wins. When groupDN is empty or no value qualifies, the current wall-clock time is
         * returned. NumberFormatException from the parses and the checked exceptions of the search
         * propagate to the caller.
         */
        public long findCurrentTimeStampForGroup(String groupDN) throws DirectoryException, NamingException, IOException, ParseException {

        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {


            ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
            LOGGER.logBuilderFinest("Server Id and type : ", entry.getKey().toString(), ", ", serverParams.getServerType());
            serverParams.getServerType();
            getInfraProvider().getServerDirNameForId(entry.getKey());

            Map<String, String> attrsMap = getInfraProvider().getResultAttributesMapForADirectory(entry.getKey());
            DirectoryResults results = null;
            // Requests only the mapped timestamp attribute; the same mapped name is used below to
            // read the value back from each result.
            String[] retAttributes = {attrsMap.get("LastUpdatedTime")};
            LOGGER.logBuilderFinest("ret attributes ", Arrays.toString(retAttributes));

            if (!CommonUtils.isStringNullOrEmpty(groupDN)) {

                String defaultObjectClassFilter = null;
               
                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
               DirectoryUtils.buildSimpleFilter("objectClass", "=", GROUP_OF_NAMES),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", GROUP_OF_UNIQUE_NAMES),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", POSIXGROUP),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", GROUP_OF_NAMES),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", GROUP));


                DirectoryService directoryService = entry.getValue();

                // AND-ing the object-class OR with an equality on distinguishedName turns the
                // search into a lookup of that one group. The DN is escaped before it is placed in
                // the filter.
                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                        defaultObjectClassFilter,
                        DirectoryUtils.buildSimpleFilter("distinguishedName", "=", DirectoryUtils.addEscapeForLDAPFilter(groupDN, false)));

                LOGGER.logBuilderWarn("Search filter for group member search - ", defaultObjectClassFilter);

                results = directoryService.search(defaultObjectClassFilter, null, retAttributes, 0L);

                for (Iterator<ResultObject> iterator = results.iterator(); iterator.hasNext(); ) {


                    ResultObject rObj = iterator.next();
                    List<String> existingtimestamp = rObj.getAttributeValues(attrsMap.get("LastUpdatedTime"));
                    if (!existingtimestamp.isEmpty()) {
                        String tsFromDir = existingtimestamp.get(0);
                        // Only values containing ".0Z" are used. The text before it is parsed as a
                        // long and passed to CommonUtils.getUTCTime, and the returned string is
                        // parsed again as a long. For example, "12345.0Z" is cut to "12345", which
                        // parses to 12345 before the conversion. A value without ".0Z" is skipped
                        // and the loop moves on.
                        if (tsFromDir.contains(".0Z")) {
                                tsFromDir = tsFromDir.substring(0, tsFromDir.indexOf(".0Z"));
                                String longTsFromDir = CommonUtils.getUTCTime(Long.parseLong(tsFromDir));

                                LOGGER.logBuilderWarn("Time from directory- ", Long.parseLong(longTsFromDir));
                                return Long.parseLong(longTsFromDir);
                            }

                    }
                }

            }
        }

     // Reached when no server returned a qualifying value, including for an empty groupDN or an
     // empty service map.
     return System.currentTimeMillis();
    }


    /**
     * Lists the members of the group distinguishedName on every server, keyed by directory name.
     * Each server type gets its own strategy: either read the group entry and resolve each member
     * value, or search for user entries that point back at the group. retAtt maps a server type to
     * the attribute placed first in the return list. The first server failure throws
     * DirectoryException.
     */
    public Map<String, List<LdapUserData>> getDirectoryLdapGroupUsers(String distinguishedName, long resultCountLimit, Map<String, String> retAtt)
            throws DirectoryException {

        Map<String, List<LdapUserData>> ldapGroupUsersDetails = Collections.emptyMap();
        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

            ldapGroupUsersDetails = new HashMap<>();

            for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {


                ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
                LOGGER.logBuilderFinest("Server Id and type : ", entry.getKey().toString(), ", ", serverParams.getServerType());

                String serverType = serverParams.getServerType();
                String serverKey = getInfraProvider().getServerDirNameForId(entry.getKey());

                Map<String, String> attrsMap = DirectoryInfraProvider.getInstance().getResultAttributesMapForADirectory(entry.getKey());

                try {
                    DirectoryResults results = null;
                    String groupdn = retAtt.get(serverType);
                    LOGGER.logBuilderFinest("Group dn : ", groupdn);
                    // "uniquemember" is requested so that, when the group entry itself is read,
                    // its member DNs come back for fetchOpenLdapUsersList to resolve.
                    String[] retAttributes = {groupdn, attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone"),"uniquemember"};
                    LOGGER.logBuilderFinest("returned attributes ", Arrays.toString(retAttributes));

                    List<LdapUserData> ldapGroupUsers = null;

                    if (!CommonUtils.isStringNullOrEmpty(distinguishedName)) {
                        // For type strings containing "openldap" or "oracledirectoryserver", the
                        // group entry is read by its DN, and its member or uniquemember values are
                        // then looked up one by one as user entries.
                        if (serverType.toLowerCase().contains("openldap")
                                || serverType.toLowerCase().contains("oracledirectoryserver")) {

                            LOGGER.logBuilderFinest("getting group members by dn ");
                            results = entry.getValue().searchByDn(distinguishedName, null, null, retAttributes, resultCountLimit);
                            ldapGroupUsers = fetchOpenLdapUsersList(results, retAttributes, resultCountLimit, entry.getValue());

                        } else {

                            String defaultObjectClassFilter = null;

                            // Finds users whose memberOf equals the escaped group DN. The
                            // userAccountControl clause is negated, so entries matched with value
                            // 2 are left out.
                            if (serverType.toLowerCase().contains(ACTIVE_DIRECTORY)) {

                                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
                                        DirectoryUtils.buildSimpleFilter("memberOf", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)),
                                        DirectoryUtils.buildNotFilter(DirectoryUtils.buildSimpleFilter("userAccountControl:1.2.840.113556.1.4.803:", "=", "2"))); // 2 is disabled
                            } else if (serverType.toLowerCase().contains("novell")) {

                                // For type strings containing "novell", finds person, orgPerson or
                                // inetOrgPerson entries whose groupMembership equals the group DN.
                                String buildMemberFilter = DirectoryUtils.buildAndOrFilter(false,
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "person"),
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "orgPerson"),
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "inetOrgPerson"));

                                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                        buildMemberFilter,
                                        DirectoryUtils.buildSimpleFilter("groupMembership", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)));

                            } else if (serverType.toLowerCase().equalsIgnoreCase("domino")) {

                                // Only the exact type "domino" (any case) reaches here; other
                                // branches test with contains. The return list is replaced,
                                // swapping "uniquemember" for "member", and the group entry is
                                // matched by its leading RDN through buildRdnFilter rather than by
                                // its full DN.
                                retAttributes = new String[]{groupdn, "member", attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone")};

                                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "dominoGroup"),
                                        buildRdnFilter(distinguishedName));
                            } else {

                                // Any other type falls back to users whose memberOf equals the
                                // group DN, without the account-state clause added for
                                // "activedirectory".
                                defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
                                        DirectoryUtils.buildSimpleFilter("memberOf", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)));
                            }

                            LOGGER.logBuilderFinest("Search filter for group member search - ", defaultObjectClassFilter);

                            results = entry.getValue().search(defaultObjectClassFilter, null, retAttributes, resultCountLimit);
                            // Only the domino search returns group entries, so only it needs
                            // member resolution. The other branches already return user entries,
                            // which fetchLdapUsersList copies attribute by attribute.
                            if (serverType.toLowerCase().equalsIgnoreCase("domino")) {
                                ldapGroupUsers = fetchOpenLdapUsersList(results, retAttributes, resultCountLimit, entry.getValue());
                            } else {
                                ldapGroupUsers = fetchLdapUsersList(results);
                            }
                        }
                        ldapGroupUsersDetails.put(serverKey, ldapGroupUsers);

                    } else {
                        // Thrown inside the try, but DirectoryException is not one of the caught
                        // types, so it leaves the method unchanged. With a non-empty service map,
                        // the empty-DN check runs per server and fails on the first one. With an
                        // empty map, nothing is thrown and an empty map is returned.
                        LOGGER.logException(new DirectoryException("Distinguished Name can't be null or empty"), "Distinguished Name can't be null or empty");
                        throw new DirectoryException("Distinguished Name can't be null or empty ");
                    }
                } catch (NamingException | IOException e) {
                    LOGGER.logException(e, "Exception while fetching the Ldap Group User Details for Server Id ", serverType, e);
                    throw new DirectoryException("Exception while fetching the Ldap Group Users Details for Server Id "
                            + serverType, e);
                }
            }
        }

        if (ldapGroupUsersDetails.isEmpty()) {
            LOGGER.logBuilderFinest("No Ldap Group Users Details present.");
        }

        return ldapGroupUsersDetails;
    }

    /**
     * Runs the same member lookup as the overload above, restricted to the one server serverId.
     * Unlike that overload, the result is keyed by serverId rather than by directory name, so
     * callers of the two must read different keys. serverId must be a key of the service map;
     * otherwise dirService is null and the search call throws NullPointerException.
     */
    public Map<String, List<LdapUserData>> getDirectoryLdapGroupUsers(String distinguishedName, long resultCountLimit, Map<String, String> retAtt , String serverId)
            throws DirectoryException {

        Map<String, List<LdapUserData>> ldapGroupUsersDetails = Collections.emptyMap();
        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

            ldapGroupUsersDetails = new HashMap<>();
            ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(serverId);
            DirectoryService dirService = directoryServiceMap.get(serverId);
            LOGGER.logBuilderFinest("Server Id and type : ", serverId.toString(), ", ", serverParams.getServerType());

            String serverType = serverParams.getServerType();
            getInfraProvider().getServerDirNameForId(serverId);

            Map<String, String> attrsMap = DirectoryInfraProvider.getInstance().getResultAttributesMapForADirectory(serverId);

            try {
                DirectoryResults results = null;
                String groupdn = retAtt.get(serverType);
                LOGGER.logBuilderFinest("Group dn : ", groupdn);
                String[] retAttributes = {groupdn, attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone"),"uniquemember"};
                LOGGER.logBuilderFinest("ret attributes ", Arrays.toString(retAttributes));

                List<LdapUserData> ldapGroupUsers = null;

                if (!CommonUtils.isStringNullOrEmpty(distinguishedName)) {

                    if (serverType.toLowerCase().contains("openldap") || serverType.toLowerCase().contains("oracledirectoryserver")) {

                        LOGGER.logBuilderFinest("getting group members by dn ");
                        results = dirService.searchByDn(distinguishedName, null, null, retAttributes, resultCountLimit);
                        ldapGroupUsers = fetchOpenLdapUsersList(results, retAttributes, resultCountLimit, dirService);
                    } else {

                        String defaultObjectClassFilter = null;

                        if (serverType.toLowerCase().contains(ACTIVE_DIRECTORY)) {

                            defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
                                    DirectoryUtils.buildSimpleFilter("memberOf", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)),
                                    DirectoryUtils.buildNotFilter(DirectoryUtils.buildSimpleFilter("userAccountControl:1.2.840.113556.1.4.803:", "=", "2"))); // 2 is disabled
                        } else if (serverType.toLowerCase().contains("novell")) {

                            String buildMemberFilter = DirectoryUtils.buildAndOrFilter(false,
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "person"),
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "orgPerson"),
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "inetOrgPerson"));

                            defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                    buildMemberFilter,
                                    DirectoryUtils.buildSimpleFilter("groupMembership", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)));

                        } else if (serverType.toLowerCase().equalsIgnoreCase("domino")) {

                            retAttributes = new String[]{groupdn, "member", attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone")};

                            defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "dominoGroup"),
                                    buildRdnFilter(distinguishedName));
                        } else {

                            defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(true,
                                    DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
                                    DirectoryUtils.buildSimpleFilter("memberOf", "=", DirectoryUtils.addEscapeForLDAPFilter(distinguishedName, false)));
                        }

                        LOGGER.logBuilderFinest("Search filter for group member search - ", defaultObjectClassFilter);

                        results = dirService.search(defaultObjectClassFilter, null, retAttributes, resultCountLimit);

                        if (serverType.toLowerCase().equalsIgnoreCase("domino")) {

                            ldapGroupUsers = fetchOpenLdapUsersList(results, retAttributes, resultCountLimit, dirService);
                        } else {
                            ldapGroupUsers = fetchLdapUsersList(results);
                        }
                    }
                    ldapGroupUsersDetails.put(serverId, ldapGroupUsers);
                } else {
                    LOGGER.logException(new DirectoryException("Distinguished Name can't be null or empty"), "Distinguished Name can't be null or empty");
                    throw new DirectoryException("Distinguished Name can't be null or empty ");
                }

            } catch (NamingException | IOException e) {
                LOGGER.logException(e, "Exception while fetching the Ldap Group User Details for Server Id ", serverType, e);
                throw new DirectoryException("Exception while fetching the Ldap Group Users Details for Server Id "
                        + serverType, e);
            }
        }

        if (ldapGroupUsersDetails.isEmpty()) {
            LOGGER.logBuilderFinest("No Ldap Group Users Details present.");
        }

        return ldapGroupUsersDetails;
    }

    /**
     * Reports whether dnGroup, lowercased, appears among the DNs and first attribute values of all
     * group entries on server serverId. The entry being iterated is not used: the single search
     * targets serverId, and its answer is returned on the first pass. The loop therefore only
     * determines whether any search happens, because an empty or null map returns false.
     */
    public boolean isGroupPresent(String dnGroup, String serverId) throws DirectoryException {

        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();
        LOGGER.logBuilderFinest("Size of the directory servuce mao : ", directoryServiceMap);

        if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

            for (Iterator<Map.Entry<String, DirectoryService>> iterator = directoryServiceMap.entrySet().iterator(); iterator.hasNext(); ) {

                Map.Entry<String, DirectoryService> entry = iterator.next();

                LOGGER.logBuilderFinest("Server Id : ", serverId);

                ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(serverId);
                String serverType = serverParams.getServerType();

                DirectoryService dirService = getInfraProvider().getDirectoryServiceMap().get(serverId);

                try {
                    String defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", "group"),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=",GROUP_OF_NAMES),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=",GROUP_OF_UNIQUE_NAMES),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", POSIXGROUP));

                    String[] retAttributes = LDAPConstants.LDAP_GROUP_RETURN_ATTRIBUTES_MAP.get(serverType);
                    LOGGER.logBuilderFinest("Search filter - ", defaultObjectClassFilter);


                    // Fetches every group on the server and matches in memory rather than
                    // filtering by DN in the query, so the cost grows with the number of groups.
                    DirectoryResults results = dirService.search(defaultObjectClassFilter, null, retAttributes, 0L);

                    List<String> ldapGroups = fetchDNList(results);

                    // The comparison is exact on the lowercased input. fetchDNList lowercases
                    // entry DNs, but it keeps attribute values as returned, so such a value
                    // matches only if it is already lowercase.
                    return ldapGroups.contains(dnGroup.toLowerCase());

                } catch (NamingException | IOException e) {
                    LOGGER.logException(e, "Exception while fetching the Ldap Groups for Server Id ",
                            serverParams.getServerType(), e);
                    throw new DirectoryException("Exception while fetching the Ldap Groups for Server Id "
                            + serverParams.getServerType(), e);

                }
            }
        }
        return false;
    }


    private List<String> findListOfDns(DirectoryResults results) {
        List<String> ldapUsers = new ArrayList<>();

        LOGGER.logBuilderWarn("DN list : ", results);

        for (ResultObject result : results) {
            result.forEach(r -> {
                String attribute = r.getKey();
                List<String> attributeValues = r.getValue();
                if (!CommonUtils.isCollectionNullOrEmpty(attributeValues)) {
                    ldapUsers.add(attributeValues.get(0));
                }
            });
        }
        return ldapUsers;
    }

    /**
     * Finds users on every server by testing searchText for equality against the mapped display
     * name, given name or email attribute, and keys the results by directory name. searchText goes
     * into the filter verbatim, so any escaping or wildcard must already be in it;
     * searchUsersInLdap supplies both. An empty searchText lists all entries of the user object
     * classes, up to resultCountLimit.
     */
    public Map<String, List<LdapUserData>> searchUsersInLdapWithoutWildcard(String searchText, long resultCountLimit, Map<String, String> retAtt)
            throws DirectoryException {

        Map<String, List<LdapUserData>> ldapUsersDetails = new HashMap<>();

        LOGGER.logBuilderFinest("Search filter searchText- ", searchText);
        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {

            ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
            LOGGER.logBuilderFinest("Server Id and type : ", entry.getKey(), ", ", serverParams.getServerType());
            LOGGER.logBuilderFinest("Server Id and type entry.getValue(): ", entry.getValue());

            String serverType = serverParams.getServerType();
            String serverKey = getInfraProvider().getServerDirNameForId(entry.getKey());
            Map<String, String> attrsMap = getInfraProvider().getResultAttributesMapForADirectory(entry.getKey());

            try {

                if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

                    // An entry qualifies as a user if its objectClass is user or inetOrgPerson, or
                    // its objectcategory is person. This OR is AND-ed with the text filter when
                    // searchText is non-empty.
                    String defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
                            DirectoryUtils.buildSimpleFilter("objectcategory", "=", "person"),
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", "inetOrgPerson"));

                    String groupdn = retAtt.get(serverType);

                    String[] retAttributes = {groupdn, attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("Displayname"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone")};

                    DirectoryResults results;

                    if (!CommonUtils.isStringNullOrEmpty(searchText)) {
                        LOGGER.logBuilderFinest("Search filter searchText1- ", searchText);
                        // For example, searchText "ann*" gives
                        // (|(<display>=ann*)(<given>=ann*)(<email>=ann*)), so a match on any one
                        // of the three mapped attributes is enough.
                        String buildUserFilterAll = DirectoryUtils.buildAndOrFilter(false,
                                DirectoryUtils.buildSimpleFilter(attrsMap.get("Displayname"), "=", searchText),
                                DirectoryUtils.buildSimpleFilter(attrsMap.get("NativeGivenname"), "=", searchText),
                                DirectoryUtils.buildSimpleFilter(attrsMap.get("EmailAddress"), "=", searchText));

                        String buildUserFilter = null;

                        // For "activedirectory" types, the text match is AND-ed with the negated
                        // userAccountControl clause, so the accounts that clause matches are
                        // excluded. Other types use the text match alone.
                        if (serverType.toLowerCase().contains(ACTIVE_DIRECTORY)) {
                            buildUserFilter = DirectoryUtils.buildAndOrFilter(true,
                                    buildUserFilterAll,
                                    DirectoryUtils.buildNotFilter(DirectoryUtils.buildSimpleFilter("userAccountControl:1.2.840.113556.1.4.803:", "=", "2"))); // 2 is disabled
                        }
                        else
                        {

                            buildUserFilter = buildUserFilterAll;
                        }

                        String filter = DirectoryUtils.buildAndOrFilter(true,
                                defaultObjectClassFilter,
                                buildUserFilter);

                        LOGGER.logBuilderFinest("Search filter for User search- ", filter);
                        LOGGER.logBuilderFinest("Search filter for User search-  entry.getValue(): ", entry.getValue());
                        results = entry.getValue().search(filter, null, retAttributes, resultCountLimit);
                    } else {
                        LOGGER.logBuilderFinest("Default Search filter for User search- ", defaultObjectClassFilter);
                        LOGGER.logBuilderFinest("Search filter for User search-  entry.getValue(): ", entry.getValue());
                        results = entry.getValue().search(defaultObjectClassFilter, null, retAttributes, resultCountLimit);
                    }
                    List<LdapUserData> ldapUsers = fetchLdapUsersList(results);
                    ldapUsersDetails.put(serverKey, ldapUsers);

                }
            } catch (NamingException | IOException e) {
                // The exception stops the loop, so results from servers already searched are
                // dropped along with this one.
                LOGGER.logException(e, "Exception while fetching the Ldap Users Details for Server Id ", entry.getValue(), e);
                throw new DirectoryException("Exception while fetching the Ldap Users Details for Server Id "
                        + entry.getKey(), e);
            }
        }

        if (ldapUsersDetails.isEmpty()) {
            LOGGER.logBuilderFinest("No Ldap Users Details present.");
        }

        return ldapUsersDetails;
    }


    /**
     * Escapes searchText and appends * before delegating, which turns the user's text into a
     * prefix search. For example, "ann" matches "annabel" in any of the three mapped attributes.
     */
    public Map<String, List<LdapUserData>> searchUsersInLdap(String searchText, long resultCountLimit, Map<String, String> retAtt)
            throws DirectoryException {

        String searchTextfinal = DirectoryUtils.addEscapeForLDAPFilter(searchText, true);

        searchTextfinal = searchTextfinal + WILDCARD_CHAR;
        return searchUsersInLdapWithoutWildcard(searchTextfinal,  resultCountLimit, retAtt);
    }

    /**
     * Looks up the value of each server's UidAttrID for users matched by searchText. When
     * isSmgrLoginName is true, the match is on the attribute mapped as "SMGRLoginname". Otherwise
     * it is on the mapped email attribute and userPrincipalName, plus the attribute mapped as
     * "EmailAddress-1" when that mapping is non-empty. searchText is escaped but gets no wildcard,
     * so matches are by exact equality. An empty searchText or service map returns an empty map
     * without searching.
     */
    public Map<String, List<LdapUserData>> getUidAttrIDValueFromLdap(String searchText, long resultCountLimit, boolean isSmgrLoginName)
            throws DirectoryException{
             LOGGER.logBuilderFinest("Search filter searchText- ", searchText);
		Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();
		Map<String, List<LdapUserData>> ldapUsersDetails = new HashMap<>();

		if (!CommonUtils.isStringNullOrEmpty(searchText) && !CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {
			for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {
				ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
				LOGGER.logBuilderFinest("Server Id and type : ", entry.getKey(), ", ",
						serverParams.getServerType());
				String serverType = serverParams.getServerType();
				String serverKey = getInfraProvider().getServerDirNameForId(entry.getKey());
				Map<String, String> attrsMap = getInfraProvider().getResultAttributesMapForADirectory(entry.getKey());
                                

				try{
					// A server whose attribute mapping is empty is skipped and gets no entry in
					// the result.
					if (!CommonUtils.isMapNullOrEmpty(attrsMap)) {
						String defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
								DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
								DirectoryUtils.buildSimpleFilter("objectcategory", "=", "person"),
								DirectoryUtils.buildSimpleFilter("objectClass", "=", "inetOrgPerson"));


						DirectoryResults results = null;
						// Only the server's uid attribute is requested, so each LdapUserData
						// returned carries just that value.
						String uid = serverParams.getUidAttrID();
						String[] retAttributes = {uid};
						String searchTextfinal = DirectoryUtils.addEscapeForLDAPFilter(searchText, true);
						LOGGER.logBuilderFinest("Search filter searchTextfinal- ", searchTextfinal);
						String buildUserFilterAll = "";
                       
                       if(isSmgrLoginName){
                      buildUserFilterAll = DirectoryUtils.buildAndOrFilter(false,
                                DirectoryUtils.buildSimpleFilter(attrsMap.get("SMGRLoginname"), "=", searchTextfinal));

                        }
              else {
								buildUserFilterAll = DirectoryUtils.buildAndOrFilter(false,
										DirectoryUtils.buildSimpleFilter(attrsMap.get("EmailAddress"), "=", searchTextfinal),
										DirectoryUtils.buildSimpleFilter(USER_PRINCIPAL_NAME, "=", searchTextfinal));

										// The OR is rebuilt with a third clause only when a
										// secondary email attribute is mapped, so the filter never
										// names an unmapped attribute.
										if(!CommonUtils.isStringNullOrEmpty(attrsMap.get("EmailAddress-1"))){
											buildUserFilterAll = DirectoryUtils.buildAndOrFilter(false,
													DirectoryUtils.buildSimpleFilter(attrsMap.get("EmailAddress"), "=", searchTextfinal),
													DirectoryUtils.buildSimpleFilter(USER_PRINCIPAL_NAME, "=", searchTextfinal),
													DirectoryUtils.buildSimpleFilter(attrsMap.get("EmailAddress-1"), "=", searchTextfinal));
										}
							}
						String buildUserFilter;
						if (serverType.toLowerCase().contains(ACTIVE_DIRECTORY)){
							buildUserFilter = DirectoryUtils.buildAndOrFilter(true,
									buildUserFilterAll,
									DirectoryUtils.buildNotFilter(DirectoryUtils.buildSimpleFilter("userAccountControl:1.2.840.113556.1.4.803:", "=", "2")));
						}
						else {

							buildUserFilter = buildUserFilterAll;
						}

						String filter = DirectoryUtils.buildAndOrFilter(true,
								defaultObjectClassFilter,
								buildUserFilter);
						LOGGER.logBuilderFinest("Search filter for User search- ", filter);
						results = entry.getValue().search(filter, null, retAttributes, resultCountLimit);

						// A null result set leaves this server out of the map entirely, while an
						// empty result set still stores an empty list under the server's directory
						// name.
						if (results != null) {
							List<LdapUserData> ldapUsers = fetchLdapUsersList(results);
							ldapUsersDetails.put(serverKey, ldapUsers);
						}

					}
				}
				catch(NamingException | IOException e){
					LOGGER.logException(e, "Exception while fetching the Ldap Users Details for Server Id ", entry.getValue(), e);
					throw new DirectoryException("Exception while fetching the Ldap Users Details for Server Id "
							+ entry.getKey(), e);
				}
			}
		}

		if (ldapUsersDetails.isEmpty()) {
			LOGGER.logBuilderFinest("No Ldap Users Details present for ", searchText);
		}

		return ldapUsersDetails;

    }


    /**
     * Finds users whose mapped email attribute equals the escaped searchText, on every server with
     * a non-empty attribute mapping. It returns name, email, display name and phone attributes,
     * keyed by directory name. No wildcard is added, so only exact addresses match. Empty input or
     * no servers gives an empty map.
     */
    public Map<String, List<LdapUserData>> searchUserByPrimaryEmailinLdap(String searchText, long resultCountLimit)
            throws DirectoryException{
		LOGGER.logBuilderFinest("Search filter searchText- ", searchText);
		Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();
		Map<String, List<LdapUserData>> ldapUsersDetails = new HashMap<>();

		if (!CommonUtils.isStringNullOrEmpty(searchText) && !CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {
			for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {
				ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(entry.getKey());
				LOGGER.logBuilderFinest("Server Id and type : ", entry.getKey(), ", ",
						serverParams.getServerType());
				String serverType = serverParams.getServerType();
				String serverKey = getInfraProvider().getServerDirNameForId(entry.getKey());
				Map<String, String> attrsMap = getInfraProvider().getResultAttributesMapForADirectory(entry.getKey());

				try{
					if (!CommonUtils.isMapNullOrEmpty(attrsMap)) {
						String defaultObjectClassFilter = DirectoryUtils.buildAndOrFilter(false,
								DirectoryUtils.buildSimpleFilter("objectClass", "=", "user"),
								DirectoryUtils.buildSimpleFilter("objectcategory", "=", "person"),
								DirectoryUtils.buildSimpleFilter("objectClass", "=", "inetOrgPerson"));


						DirectoryResults results = null;
						String[] retAttributes = {attrsMap.get("NativeGivenname"), attrsMap.get("NativeSurname"), attrsMap.get("EmailAddress"), attrsMap.get("Displayname"), attrsMap.get("BusinessPhone"), attrsMap.get("MobilePhone")};

						String searchTextfinal = DirectoryUtils.addEscapeForLDAPFilter(searchText, true);
						LOGGER.logBuilderFinest("Search filter searchTextfinal- ", searchTextfinal);
						// A one-clause OR around the email equality keeps the same filter shape as
						// the other user searches before the AND with the object-class filter.
						String buildUserFilterAll = DirectoryUtils.buildAndOrFilter(false,
								DirectoryUtils.buildSimpleFilter(attrsMap.get("EmailAddress"), "=", searchTextfinal));

						String buildUserFilter;
						if (serverType.toLowerCase().contains(ACTIVE_DIRECTORY)){
							buildUserFilter = DirectoryUtils.buildAndOrFilter(true,
									buildUserFilterAll,
									DirectoryUtils.buildNotFilter(DirectoryUtils.buildSimpleFilter("userAccountControl:1.2.840.113556.1.4.803:", "=", "2")));
						}
						else {

							buildUserFilter = buildUserFilterAll;
						}

						String filter = DirectoryUtils.buildAndOrFilter(true,
								defaultObjectClassFilter,
								buildUserFilter);
						LOGGER.logBuilderFinest("Search filter for User search- ", filter);
						results = entry.getValue().search(filter, null, retAttributes, resultCountLimit);

						if (results != null) {
							List<LdapUserData> ldapUsers = fetchLdapUsersList(results);
							ldapUsersDetails.put(serverKey, ldapUsers);
						}

					}
				}
				catch(NamingException | IOException e){
					LOGGER.logException(e, "Exception while fetching the Ldap User Details for Server Id ", entry.getValue(), e);
					throw new DirectoryException("Exception while fetching the Ldap User Details for Server Id "
							+ entry.getKey(), e);
				}
			}
		}

		if (ldapUsersDetails.isEmpty()) {
			LOGGER.logBuilderFinest("No Ldap Users Details present for ", searchText);
		}

		return ldapUsersDetails;

	}

    /**
     * Fills ldapGroupDetails with the single group entry at dnGroup from each candidate server.
     * Candidates are narrowed by the DN's domain when the auth domain map has more than one entry;
     * otherwise all server configurations are tried. A CommunicationException from one server is
     * logged and skipped so the remaining servers are still tried. Any other NamingException, or
     * an IOException, aborts with DirectoryException.
     */
    private void searchGroupByDN(Map<String, List<LdapGroupData>> ldapGroupDetails,
                                 Map<String, DirectoryService> directoryServiceMap,
                                 String dnGroup, long resultCountLimit) throws DirectoryException {

        // get the group domain and try to fetch corresponding server details based on domain name

        Map<String, List<ServerConfigParams>> serverConfigToDomainMap = getInfraProvider().getAuthServerConfigToDomainMap(true);
        List<ServerConfigParams> serverConfigParams = null;

        if (serverConfigToDomainMap.size() > 1) {
            // Joins the dc= components in order, so "cn=g,ou=x,dc=a,dc=b" yields "a.b". A DN with
            // no dc= parts yields an empty string.
            String domain = Stream.of(dnGroup.split(","))
                    .filter(s -> s.toLowerCase().trim().startsWith("dc="))
                    .map(s -> s.trim().substring(3))
                    .collect(Collectors.joining("."));

            LOGGER.logBuilderFinest("Domain extracted from Group's DN - ", domain);

            // If the extracted domain is not a key, the lookup falls back to the list stored under
            // the empty-string key. When that is also absent, serverConfigParams stays null and
            // only the "No server configuration" log line results.
            serverConfigParams = serverConfigToDomainMap.getOrDefault(domain, serverConfigToDomainMap.get(""));

            LOGGER.logBuilderFinest("Server config obtained after filtering - ", serverConfigParams);

        } else {

            // With one domain entry or none, every configured server is a candidate.
            serverConfigParams = getInfraProvider().getServerConfigurations();

            LOGGER.logBuilderFinest("Server config obtained from Infra Provider - ", serverConfigParams);
        }

        if (!CommonUtils.isCollectionNullOrEmpty(serverConfigParams)) {

            for (ServerConfigParams configParams : serverConfigParams) {

                try {
                    LOGGER.logBuilderFinest("Server Id for group search - ", configParams.getServerType());
                    // A configuration with no DirectoryService in the map is skipped silently.
                    DirectoryService dirService = directoryServiceMap.get(configParams.getServerId());

                    if (dirService != null) {
                        // search request does not have group DN Filter as block but is passed as an
                        // argument in LDAP context search - search base

                        String[] retAttributes = LDAPConstants.LDAP_GROUP_RETURN_ATTRIBUTES_MAP.get(configParams.getServerType());
                        String serverKey = getInfraProvider().getServerDirNameForId(configParams.getServerId());

                        String defaultDNFilter = DirectoryUtils.buildSimpleFilter("objectClass", "=", "*");
                        LOGGER.logBuilderFinest("Search filter - ", defaultDNFilter);

                        LOGGER.logBuilderFinest("Group DN to be used as context for search - ", dnGroup);

                        // dnGroup is the search base with OBJECT_SCOPE, so only that one entry is
                        // examined, and (objectClass=*) matches it whatever its class.
                        DirectoryResults results = dirService.search(defaultDNFilter,
                                dnGroup, SearchControls.OBJECT_SCOPE, null, retAttributes, resultCountLimit);

                        List<LdapGroupData> ldapGroups = fetchGroupsList(results, configParams.getServerId(),
                                configParams.getServerType(), configParams.getProvenance());

                        ldapGroupDetails.put(serverKey, ldapGroups);
                    }

                } catch (NamingException e) {
                    LOGGER.logException(e, "Exception while fetching the Ldap Group Details for Server Id ",
                            configParams.getServerType(), e);
                    if (!(e instanceof CommunicationException)) {
                        // don't throw exception for CommunicationException - keep attempting for
                        // available servers
                        throw new DirectoryException("Exception while fetching the Ldap Group Details for Server Id "
                                + configParams.getServerType(), e);
                    }
                } catch (IOException e) {
                    LOGGER.logException(e, "Exception while fetching the Ldap Group Details for Server Id ",
                            configParams.getServerType(), e);
                    throw new DirectoryException("Exception while fetching the Ldap Group Details for Server Id "
                            + configParams.getServerType(), e);
                }
            }
        } else {
            LOGGER.logBuilderFinest("No server configuration found based on the group DN - ", dnGroup);
        }
    }

    /**
     * Turns the leading RDN of a DN into an equality filter. For example, "cn=Sales,o=Org" gives
     * the RDN "cn=Sales" and a filter on attribute "cn" with the escaped value "Sales". An RDN
     * without '=' is escaped whole and wrapped in parentheses. The DN must contain a comma: with
     * none, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String buildRdnFilter(String distinguishedName) {
        String rdn = distinguishedName.substring(0, distinguishedName.indexOf(","));
        int separator = rdn.indexOf('=');
        if (separator < 0) {
            return "(" + DirectoryUtils.addEscapeForLDAPFilter(rdn, false) + ")";
        }
        return DirectoryUtils.buildSimpleFilter(rdn.substring(0, separator), "=",
                DirectoryUtils.addEscapeForLDAPFilter(rdn.substring(separator + 1), false));
    }

    /**
     * Copies every attribute of every result into a fresh LdapUserData, including attributes whose
     * value lists are null or empty, which are only logged. Users are kept in result iteration
     * order.
     */
    private List<LdapUserData> fetchLdapUsersList(DirectoryResults results) {

        List<LdapUserData> ldapUsers = new ArrayList<>();
        LOGGER.logBuilderFinest("fetchLdapUsersList parses the list : ", results);

        for (ResultObject result : results) {
            LdapUserData ldapUserData = new LdapUserData();

            result.forEach(r -> {
                String attribute = r.getKey();
                List<String> attributeValues = r.getValue();

                if (CommonUtils.isCollectionNullOrEmpty(attributeValues)) {
                    LOGGER.logBuilderFinest("No values present for the attribute : ", attribute);
                }

                ldapUserData.setAttribute(attribute, attributeValues);
            });

            LOGGER.logBuilderFinest("LdapUserData : ", ldapUserData);
            ldapUsers.add(ldapUserData);
        }
        return ldapUsers;
    }

    /**
     * Expands group entries into their members. For each member or uniquemember value (attribute
     * name matched ignoring case), the member's own entry is read by DN with the same return
     * attributes and limit, and the users found are appended. The limit applies to each member
     * lookup separately, so the total list can be longer than it. Duplicates across attributes or
     * groups are not removed.
     */
    private List<LdapUserData> fetchOpenLdapUsersList(DirectoryResults results, String[] retAttributes, long resultCountLimit,
                                                      DirectoryService directoryService)
            throws IOException, NamingException {

        List<LdapUserData> ldapUsersInfo = new ArrayList<>();

        for (ResultObject result : results) {

            Set<String> attributeKeys = result.getAttributeKeys();

            for (String key : attributeKeys) {

                if (key.equalsIgnoreCase("member") || key.equalsIgnoreCase("uniquemember")) {

                    List<String> attributeValues = result.getAttributeValues(key);

                    for (String value : attributeValues) {
                        LOGGER.logBuilderFinest("In Getting details of : member : ", value);
                        DirectoryResults userResults = directoryService.searchByDn(value, null, null, retAttributes, resultCountLimit);

                        List<LdapUserData> users = fetchLdapUsersList(userResults);

                        ldapUsersInfo.addAll(users);
                    }
                }
            }
        }

        return ldapUsersInfo;
    }

    /**
     * Builds one LdapGroupData per result, stamped with the server id, the server type and a
     * provenance tag. Attributes that have values are copied, and empty ones are skipped.
     */
    private List<LdapGroupData> fetchGroupsList(DirectoryResults results, String ldapServerKey,
                                                String ldapServerType, int provenance) {

        List<LdapGroupData> ldapGroups = new ArrayList<>();
        LOGGER.logBuilderFinest("fetchGroupsList parses the list : ", results);

        for (ResultObject result : results) {
            LdapGroupData ldapGroupData = new LdapGroupData();
            ldapGroupData.setLdapServerId(ldapServerKey);
            ldapGroupData.setLdapServerType(ldapServerType);
            // The tag is the provenance number prefixed with "PP-"; for example, 3 becomes "PP-3".
            ldapGroupData.setProvenancePriority("PP-" + provenance);

            result.forEach(r -> {
                String attribute = r.getKey();
                List<String> attributeValues = r.getValue();

                if (!CommonUtils.isCollectionNullOrEmpty(attributeValues)) {
                    ldapGroupData.setValue(attribute, attributeValues);
                } else {
                    LOGGER.logBuilderFinest("No values present for the attribute : ", attribute);
                }
            });

            // Uses the result's own DN only when the group still has no distinguished name after
            // the attributes are copied.
            if (ldapGroupData.getDistinguishedName() == null && result.getDn() != null) {
                ldapGroupData.setDistinguishedName(result.getDn());
            }

            LOGGER.logBuilderFinest("LdapGroupData : ", ldapGroupData);
            ldapGroups.add(ldapGroupData);
        }
        return ldapGroups;
    }

    /**
     * Collects candidate strings for isGroupPresent: the first value of every non-empty attribute
     * of each result, kept as returned, plus each result's DN lowercased. The list can therefore
     * hold values that are not DNs, as well as duplicates.
     */
    private List<String> fetchDNList(DirectoryResults results) {

        List<String> ldapDn = new ArrayList<>();
        LOGGER.logBuilderFinest("fetchGroupsList parses the list : ", results);

        for (ResultObject result : results) {
            LdapGroupData ldapGroupData = new LdapGroupData();

            result.forEach(r -> {
                String attribute = r.getKey();
                List<String> attributeValues = r.getValue();
                if (!CommonUtils.isCollectionNullOrEmpty(attributeValues)) {
                    ldapGroupData.setValue(attribute, attributeValues);
                    ldapDn.add(attributeValues.get(0));
                } else {
                    LOGGER.logBuilderFinest("No values present for the attribute : ", attribute);
                }
            });


            if (result.getDn() != null) {
                ldapDn.add(result.getDn().toLowerCase());
            }
        }
        return ldapDn;
    }


    /**
     * Resolves all groups of the user identified by userUid into a map from directory name to
     * group DNs. It picks the authentication server configurations for the domain taken from the
     * uid, or all of them when that domain is not a key. It then uses the first configuration that
     * yields an email: the uid itself when the email attribute equals the uid attribute, otherwise
     * the email read from the user's entry. That email drives searchGroupsUsingEmail across the
     * directories, and an immutable empty map is returned when nothing is found.
     */
    public Map<String, List<String>> getAllGroupsForUser(String userUid) throws DirectoryException {

        LOGGER.logBuilderFine("Fetching all groups for user where uid : ", userUid);

        Map<String, List<String>> userGroupDetails = new HashMap<>();

        Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();

        if (!CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {

            try {

                List<ServerConfigParams> authDirectoryServerConfigParams = getInfraProvider().getAuthServerConfigurationWithChildConfig();

                String userDomain = getInfraProvider().getDomainFromUserInput(userUid);
                LOGGER.logBuilderFinest("User domain - ", userDomain);

                Map<String, List<ServerConfigParams>> domainToServerConfigMap = getInfraProvider().getAuthServerConfigToDomainMap(false);

                // getOrDefault falls back to the full auth list only when the domain key is
                // absent; a key mapped to an empty list yields no iterations.
                List<ServerConfigParams> serverConfig = domainToServerConfigMap.getOrDefault(userDomain, authDirectoryServerConfigParams);
                LOGGER.logBuilderFinest("Auth server configuration filtered based on domain - ", serverConfig);

                if (CommonUtils.isCollectionNotNullOrEmpty(authDirectoryServerConfigParams)) {

                    for (ServerConfigParams authServerConfigParams : serverConfig) {

                        DirectoryService authDirectoryService = directoryServiceMap.get(authServerConfigParams.getServerId());
                        Map<String, String> map = getInfraProvider().getResultAttributesMapForADirectory(authServerConfigParams.getServerId());

                        if (CommonUtils.isMapNotNullOrEmpty(map)) {

                            String emailAttribute = map.get("EmailAddress");
                            LOGGER.logBuilderFinest("EmailAttribute for authentication directory : ", emailAttribute);

                            if (!CommonUtils.isStringNullOrEmpty(emailAttribute)) {

                                // The attribute names are compared ignoring case. When they are
                                // equal, userUid already holds the value the group search keys on,
                                // so the extra lookup in the authentication directory is skipped.
                                if (emailAttribute.equalsIgnoreCase(authServerConfigParams.getUidAttrID())) {

                                    LOGGER.logBuilderFine("Email attribute mapping is same as user Uid attribute, " +
                                            "so directly start searching groups in directory : ", userUid);
                                    searchGroupsUsingEmail(userUid, directoryServiceMap, userGroupDetails);
                                    // break ends the loop after the first configuration that
                                    // reaches a group search, so later auth servers are not
                                    // consulted even if this one found no groups.
                                    break;
                                } else {
                                    LOGGER.logBuilderFine("Email attribute mapping is NOT same as user Uid attribute, " +
                                            "so first search authentication directory ", userUid);

                                    DirectoryResults results = authDirectoryService.search(DirectoryUtils.buildSimpleFilter(authServerConfigParams.getUidAttrID(),
                                            "=", DirectoryUtils.addEscapeForLDAPFilter(userUid, true)), null,
                                            new String[]{emailAttribute});

                                    if (results != null && results.size() > 0) {

                                        String email = null;
                                        // If several entries match the uid, the loop keeps going,
                                        // and the email of the last entry that has a value wins.
                                        for (ResultObject result : results) {

                                            List<String> attributeValues = result.getAttributeValues(emailAttribute);
                                            if (CommonUtils.isCollectionNotNullOrEmpty(attributeValues)) {
                                                // single value expected to be retrieved from LDAP Results
                                                email = attributeValues.get(0);
                                            }
                                        }

                                        if (!CommonUtils.isStringNullOrEmpty(email)) {
                                            searchGroupsUsingEmail(email, directoryServiceMap, userGroupDetails);
                                            break;
                                        } else {
                                            LOGGER.logBuilderWarn("Email is found as empty or null in authentication directoryId : ", authServerConfigParams.getServerId());
                                        }
                                    } else {
                                        LOGGER.logBuilderWarn("No results found in LDAP based on uid - ", userUid, " in directory: ", authServerConfigParams.getServerId());
                                    }
                                }
                            } else {
                                LOGGER.logBuilderWarn("Email attribute is not found in the ldap mappings of authentication directory : ", authServerConfigParams.getServerId());
                            }
                        } else {
                            LOGGER.logBuilderWarn("LDAP Attribute map found as null or empty for directoryId : ", authServerConfigParams.getServerId());
                        }
                    }
                } else {
                    LOGGER.warn("No server config params found for the authentication directory");
                }
            } catch (IOException | NamingException e) {
                LOGGER.logException(e, "Exception while searching all groups for uId : ", userUid, e.getMessage(), e);
                throw new DirectoryException(e.getMessage(), e);
            }

        } else {
            LOGGER.warn("Directory service map is null or empty...");
        }

        if (userGroupDetails.isEmpty()) {
            LOGGER.logBuilderFinest("No Ldap Group Details present for ", userUid);
            return Collections.emptyMap();
        }

        LOGGER.logBuilderFinest("All user group details : ", userGroupDetails);
        return userGroupDetails;
    }

    /**
     * Finds the user on one directory by ldapKey=value, then searches for groups that list that
     * user, merging group DNs into userGroupDetails under each group-search server's directory
     * name. The group-search servers come from getServerConfigForDynamicConfigGroupSearch for
     * directoryId, so groups can be found on servers other than the one holding the user. When the
     * user is not found, nothing is added.
     */
    private void searchGroupsList(String value, Map<String, List<String>> userGroupDetails, DirectoryService directoryService,
                                  String directoryType, String directoryKey, String ldapKey, String directoryId)
            throws NamingException, IOException {

        String[] returnAttributes = LDAPConstants.LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.get(directoryType);
        // "uid" is appended so the memberUid clause below has a value to match. ArrayUtils.addAll
        // also accepts a null table entry, in which case the result holds just "uid".
        String[] mergedArray = ArrayUtils.addAll(returnAttributes, new String[]{"uid"}); // adding uid to the return attributes

        // first search the user based on email and get it's DN

        String userDN = "";
        String memberUid = "";

        // The limit of 1 keeps at most one entry, so only the first match is used even when
        // ldapKey is not unique.
        DirectoryResults results = directoryService.search(DirectoryUtils.buildSimpleFilter(ldapKey,
                "=", DirectoryUtils.addEscapeForLDAPFilter(value, true)), null, mergedArray, 1L);

        if (!results.isEmpty()) {
            // result should have only 0 or 1 entries
            ResultObject object = results.iterator().next();
            if (object != null) {
                userDN = object.getDn();
                List<String> values = object.getAttributeValues("uid");
                // Null when the entry carries no uid value.
                memberUid = !CommonUtils.isCollectionNullOrEmpty(values) ? values.get(0) : null;
                LOGGER.logBuilderFinest("DN value found - ", userDN);
                LOGGER.logBuilderFinest("Member UID value found - ", memberUid);

                // Runs before the membership search, so the primary group's DN is stored under
                // directoryKey, the user's own directory, ahead of any groups later merged under
                // that same name.
                if (!DISABLE_DEFAULT_GROUP) {
                    // For Active Directory only - when groups other than primary group are
                    // fetched, primary/default group details are not fetched.
                    // So the primary group is fetched manually from the directory by associating
                    // Object ID of the group with primary group ID of the user
                    doPrimaryGroupSearch(directoryService, directoryType, object, directoryKey, userGroupDetails);
                }

                // search all groups for user DN

                String buildMemberFilter = DirectoryUtils.buildAndOrFilter(false,
                        DirectoryUtils.buildSimpleFilter("member", "=", DirectoryUtils.addEscapeForLDAPFilter(userDN, false)),
                        DirectoryUtils.buildSimpleFilter("uniqueMember", "=", DirectoryUtils.addEscapeForLDAPFilter(userDN, false)),
                        DirectoryUtils.buildSimpleFilter("memberUid", "=", DirectoryUtils.addEscapeForLDAPFilter(memberUid, true)));


                // A group matches when its member or uniqueMember equals the user's DN, or its
                // memberUid equals the uid; the (objectClass=*) term in the AND does not narrow
                // the match. The resulting shape is
                // (&(objectClass=*)(|(member=<dn>)(uniqueMember=<dn>)(memberUid=<uid>))).
                String filter = DirectoryUtils.buildAndOrFilter(true,
                        DirectoryUtils.buildSimpleFilter("objectClass", "=", "*"),
                        buildMemberFilter);


                LOGGER.logBuilderFinest("Filter to find groups - ", filter);


                /*
                 * Get all the server configurations to be used for this Group Search
                 */
                Map<String, DirectoryService> directoryServiceMap = getInfraProvider().getDirectoryServiceMap();
                Set<ServerConfigParams> serverConfigForGroupSearch = getInfraProvider().getServerConfigForDynamicConfigGroupSearch(directoryId);
                LOGGER.logBuilderFinest("Server configurations for user group search - ", serverConfigForGroupSearch);

                if (!CommonUtils.isCollectionNullOrEmpty(serverConfigForGroupSearch)) {
                    for (ServerConfigParams config : serverConfigForGroupSearch) {
                        String dirKey = getInfraProvider().getServerDirNameForId(config.getServerId());
                        DirectoryService service = directoryServiceMap.get(config.getServerId());

                        if (service != null) {

                            fetchGroupValues(value, userGroupDetails, filter, dirKey, service);
                        }
                    }
                } else {
                    LOGGER.logBuilderFinest("No server configuration found to search user's groups based on server ID - ", directoryId);
                }
            }
        } else {
            LOGGER.logBuilderFinest("Result not found for user - ", value, " in directory ", directoryKey, ". Groups will not be fetched for the user.");
        }
    }

    /**
     * Runs the membership filter on one service with an empty return-attribute array, so only each
     * entry's DN is used, and merges those DNs under dirKey. It then expands nested groups through
     * handleRoleRecursion, but only when DISABLE_RECURSIVE_GROUP_SEARCH is false and dirKey
     * already has at least one group.
     */
    private void fetchGroupValues(String value, Map<String, List<String>> userGroupDetails, String filter, String dirKey, DirectoryService service) throws NamingException, IOException {
        DirectoryResults results = service.search(filter, null, new String[]{});
        for (ResultObject result : results) {
            List<String> attributeValues = Collections.singletonList(result.getDn());
            if (!CommonUtils.isCollectionNullOrEmpty(attributeValues)) {
                extractGroupDetails(userGroupDetails, dirKey, attributeValues);
            } else {
                LOGGER.logBuilderFine("No Member details found for the value ", value);
            }
        }

        if (!DISABLE_RECURSIVE_GROUP_SEARCH && !CommonUtils.isCollectionNullOrEmpty(userGroupDetails.get(dirKey))) {
            handleRoleRecursion(service, userGroupDetails, dirKey);
        } else {
            LOGGER.logBuilderFinest("Role recursion is disabled or no roles found.");
        }
    }

    /**
     * Runs searchGroupsList for the email on every directory that has a non-empty attribute
     * mapping, using that directory's mapped email attribute as the search key, and accumulates
     * the results in one map. A null map argument is replaced by a new map that only the return
     * value carries. The first NamingException or IOException is wrapped in DirectoryException,
     * which stops the remaining directories.
     */
    private Map<String, List<String>> searchGroupsUsingEmail(String email,
                                                             Map<String, DirectoryService> directoryServiceMap,
                                                             Map<String, List<String>> userGroupDetails)
            throws DirectoryException {

        LOGGER.logBuilderFine("Searching groups in directories based on email : ", email);

        if (userGroupDetails == null) {
            userGroupDetails = new HashMap<>();
        }

        for (Map.Entry<String, DirectoryService> directoryService : directoryServiceMap.entrySet()) {

            String directoryId = directoryService.getKey();
            ServerConfigParams serverParams = getInfraProvider().getServerConfigurationWithKey(directoryId);
            String directoryType = serverParams.getServerType();
            String directoryKey = getInfraProvider().getServerDirNameForId(directoryId);

            Map<String, String> ldapAttributeMap = getInfraProvider().getResultAttributesMapForADirectory(directoryId);

            if (CommonUtils.isMapNotNullOrEmpty(ldapAttributeMap)) {

                String dirEmailAttribute = ldapAttributeMap.get("EmailAddress");
                LOGGER.logBuilderFinest("Email attribute : ", dirEmailAttribute, " for directoryId : ", directoryId);

                try {
                    searchGroupsList(email, userGroupDetails, directoryService.getValue(),
                            directoryType, directoryKey, dirEmailAttribute, directoryId);
                } catch (NamingException | IOException e) {
                    throw new DirectoryException("Exception in getting LdapAttributes for dir Id : " + directoryId, e);
                }
            }
        }
        LOGGER.fine("Returning user group details...");

        return userGroupDetails;
    }

    /**
     * Adds the user's primary group DN under directoryKey by building the primary group SID from
     * the user entry and searching objectSid for it. Nothing is searched when the entry lacks
     * objectSid or primaryGroupID, or when the two cannot be combined.
     */
    private void doPrimaryGroupSearch(DirectoryService directoryService, String directoryType, ResultObject result,
                                      String directoryKey, Map<String, List<String>> userGroupDetails) throws NamingException, IOException {

        String primaryGroupSID = getPrimaryGroupSid(result);

        if (!CommonUtils.isStringNullOrEmpty(primaryGroupSID)) {

            String filter = DirectoryUtils.buildSimpleFilter("objectSid", "=", primaryGroupSID);
            String[] primarySidReturnAttributes = LDAPConstants.LDAP_GROUP_RETURN_ATTRIBUTES_MAP.get(directoryType);
            DirectoryResults primaryGroupResult = directoryService.search(filter, null, primarySidReturnAttributes);
            primaryGroupResult.forEach((primarySidResult) -> {

                List<String> dnList = Collections.singletonList(primarySidResult.getDn());
                if (!CommonUtils.isCollectionNullOrEmpty(dnList)) {
                    extractGroupDetails(userGroupDetails, directoryKey, dnList);
                }
            });
        }
    }

    /**
     * Expands nested groups breadth-first. Each round searches for entries whose member or
     * uniqueMember equals a group DN found in the previous round, and any DN not yet listed under
     * directoryKey is merged and becomes input to the next round. The loop ends when a round adds
     * nothing; because a DN is added at most once, membership cycles cannot loop forever. One
     * LdapContext is reused for every search and closed in finally, even when a search throws.
     */
    private void handleRoleRecursion(DirectoryService directoryService, Map<String, List<String>> userGroupDetails, String directoryKey)
            throws NamingException, IOException {

        LOGGER.logBuilderFinest("Role recursion is enabled.");

        long time = System.currentTimeMillis();
        // Holds the list object stored before the loop. extractGroupDetails puts a new list into
        // the map rather than changing this one, so iterating this list while groups are being
        // added is not disturbed.
        List<String> newGroups = userGroupDetails.get(directoryKey);
        List<String> newThisRound;
        LdapContext ctx = directoryService.getInitialContext(null);
        try {
            // newGroups must be non-null; fetchGroupValues calls this method only when the list
            // for directoryKey is non-empty.
            while (!newGroups.isEmpty()) {
                newThisRound = new ArrayList<>();
                for (String group : newGroups) {
                    String buildMemberFilter = DirectoryUtils.buildAndOrFilter(false,
                            DirectoryUtils.buildSimpleFilter("member", "=", DirectoryUtils.addEscapeForLDAPFilter(group, true)),
                            DirectoryUtils.buildSimpleFilter("uniqueMember", "=", DirectoryUtils.addEscapeForLDAPFilter(group, true)));

                    String filter = DirectoryUtils.buildAndOrFilter(true,
                            DirectoryUtils.buildSimpleFilter("objectClass", "=", "*"),
                            buildMemberFilter);

                    DirectoryResults results;
                    try {
                        LOGGER.logBuilderFinest("Filter in role recursion: " + filter);
                        results = directoryService.searchForGroupRecursion(filter, ctx);
                    } catch (NameNotFoundException e) {
                        // A group whose search reports NameNotFoundException is logged and
                        // skipped. Any other exception ends the recursion and propagates after the
                        // context is closed.
                        LOGGER.logException(e, "No object found using filter [" + filter + "] in directory ", directoryKey, e);
                        continue;
                    }

                    Iterator<ResultObject> objectIterator = results.iterator();
                    iterateAndExtractGroup(userGroupDetails, directoryKey, newThisRound, objectIterator);
                }
                newGroups = newThisRound;
                LOGGER.logBuilderFinest("newThisRound: " + newThisRound);
            }
        } finally {
            LOGGER.logBuilderFinest("Closing the LDAP context for group recursion");
            closeLdapContext(ctx);
        }
        LOGGER.logBuilderFinest("Performed auto config group recursion in ", System.currentTimeMillis() - time, " milliseconds.");
    }

    /**
     * Close failures are logged and swallowed, so they never replace an exception already leaving
     * handleRoleRecursion's try block.
     */
    private void closeLdapContext(LdapContext ctx) {
        try {
            if (ctx != null) {
                ctx.close();
            }
        } catch (NamingException e) {
            LOGGER.logException(e, "Error closing ldap context for LDAP s ", e);
        }
    }

    /**
     * Adds each result DN that is non-empty and not yet in the list for directoryKey, and records
     * it in newThisRound for the next round. The map must already hold a list for directoryKey, or
     * the contains call throws NullPointerException. handleRoleRecursion ensures this because it
     * starts from a non-empty list.
     */
    private void iterateAndExtractGroup(Map<String, List<String>> userGroupDetails, String directoryKey, List<String> newThisRound, Iterator<ResultObject> objectIterator) {
        while (objectIterator.hasNext()) {
            ResultObject result = objectIterator.next();
            if (!CommonUtils.isStringNullOrEmpty(result.getDn()) &&
                    !userGroupDetails.get(directoryKey).contains(result.getDn())) {
                LOGGER.logBuilderFinest("Adding group ", result.getDn(), " to the group map.");

                List<String> newGroupList = Collections.singletonList(result.getDn());
                extractGroupDetails(userGroupDetails, directoryKey, newGroupList);
                newThisRound.addAll(newGroupList);
            } else {
                LOGGER.logBuilderFinest("Group ", result.getDn(), " already exists in the map.");
            }
        }
    }

    /**
     * Merges by concatenating the stored list with the new values, removing duplicates while
     * keeping first-occurrence order, and storing a fresh list. For example, stored [g1, g2] plus
     * new [g2, g3] becomes [g1, g2, g3]. A missing or empty side contributes nothing.
     */
    private void extractGroupDetails(Map<String, List<String>> userGroupDetails, String directoryKey, List<String> newAttributeValues) {
        List<String> currentAttributeValues = userGroupDetails.get(directoryKey);

        try (
                Stream<String> stream1 = (CommonUtils.isCollectionNullOrEmpty(currentAttributeValues)) ? EMPTY_LIST.stream() : currentAttributeValues.stream();
                Stream<String> stream2 = (CommonUtils.isCollectionNullOrEmpty(newAttributeValues)) ? EMPTY_LIST.stream() : newAttributeValues.stream();
                Stream<String> concat = Stream.concat(stream1, stream2)) {
            userGroupDetails.put(directoryKey, concat.distinct().collect(Collectors.toList()));
        }
    }

    /**
     * Builds the primary group's SID by keeping the user's decoded SID up to and including its
     * last '-' and appending primaryGroupID. For example, decoded "S-1-2-3-4" with primaryGroupID
     * "9" gives "S-1-2-3-9". Returns null if either attribute is missing, the ID is empty, the SID
     * value is not a byte array, or decoding yields an empty string.
     */
    private String getPrimaryGroupSid(ResultObject result) {
        String primaryGroupSID = null;
        List<Object> sidsList = result.getAttributeValues("objectSid");
        List<Object> primaryIdsList = result.getAttributeValues("primaryGroupID");

        if (!CommonUtils.isCollectionNullOrEmpty(sidsList) && !CommonUtils.isCollectionNullOrEmpty(primaryIdsList)) {
            // only the first value of the SID list and of the primary group ID list is used

            String primaryGroupId = (String) primaryIdsList.get(0);

            if (!CommonUtils.isStringNullOrEmpty(primaryGroupId) && sidsList.get(0) instanceof byte[]) {

                String objectSid = DirectoryUtils.decodeSID((byte[]) sidsList.get(0));

                if (!CommonUtils.isStringNullOrEmpty(objectSid)) {

                    primaryGroupSID = objectSid.substring(0, objectSid.lastIndexOf('-') + 1) + primaryGroupId;

                }
            }
        }

        LOGGER.logBuilderFine("primaryGroupSID is ", primaryGroupSID);

        return primaryGroupSID;
    }
}
