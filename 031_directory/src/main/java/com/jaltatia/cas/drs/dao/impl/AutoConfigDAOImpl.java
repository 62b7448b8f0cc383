/*
 * Answers auto-configuration lookups with at most three fixed queries per call. findProfiles
 * returns one row per user with their Session Managers, home location, presence and AMM settings.
 * findSipHandles returns SIP handles filtered by subtype and user-part length, and
 * SELECT_LISTENERS returns the transports and ports of Session Managers by id. Each public method
 * filters and reshapes these rows into LinkedHashMaps keyed by login name (or presence domain),
 * keeping query order. Every query runs through query, which borrows one pooled connection per
 * call and wraps SQL failures in CommonDataStoreException.
 */
package com.jaltatia.cas.drs.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.cas.drs.common.SMGRHomeLocation;
import com.jaltatia.cas.drs.dao.AutoConfigDAO;
import com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl;
import com.jaltatia.cas.drs.dao.util.CommAddrHandleType;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * AutoConfigDAO over the replicated System Manager tables (see postgres/smgr.sql):
 * aads_user_comm_profile (per user: primary/secondary Session Manager, home location, presence
 * and AMM server), aads_asm_instance, aads_asm_sip_listener, aads_home_location and the SIP
 * handles of aads_user_handle. Every value is bound.
 */
public class AutoConfigDAOImpl implements AutoConfigDAO {

    /**
     * Bound by bindUser as loginName, loginName, email, email. A null parameter makes its half of
     * the condition true, and the CAST gives PostgreSQL a type for a parameter that may be null.
     * The e-mail is compared case-insensitively, the login name exactly.
     */
    private static final String USER_CONDITION = "(CAST(? AS varchar) IS NULL OR u.loginname = ?) AND "
            + "(CAST(? AS varchar) IS NULL OR EXISTS (SELECT 1 FROM aads_user_handle m WHERE m.loginname = u.loginname "
            + "AND m.handletype = 'smtp' AND LOWER(m.handle) = LOWER(?)))";
    /**
     * The inner join on the profile means a user without a communication profile yields no row. A
     * missing Session Manager or home location only leaves its columns null. The tenth column is
     * the home location's AMM server, used for auto lookup.
     */
    private static final String SELECT_PROFILES = "SELECT u.loginname, p.primaryasmid, pi.assetip, p.secondaryasmid, "
            + "si.assetip, h.name, p.presencedomain, p.presenceserver, p.ammserver, h.ammserver FROM aads_user u "
            + "JOIN aads_user_comm_profile p ON p.loginname = u.loginname "
            + "LEFT JOIN aads_asm_instance pi ON pi.asmid = p.primaryasmid "
            + "LEFT JOIN aads_asm_instance si ON si.asmid = p.secondaryasmid "
            + "LEFT JOIN aads_home_location h ON h.locationid = p.homelocationid WHERE " + USER_CONDITION
            + " ORDER BY u.loginname";
    /**
     * The length filter counts only the part before '@': with length 5, a handle whose user part
     * is 12345 passes and one with 123456 does not. Ordering by handle makes the first handle per
     * user deterministic.
     */
    private static final String SELECT_SIP_HANDLES = "SELECT u.loginname, u.handle FROM aads_user_handle u "
            + "WHERE u.handletype = 'sip' AND u.handlesubtype = ? "
            + "AND (CAST(? AS integer) IS NULL OR LENGTH(SPLIT_PART(u.handle, '@', 1)) = ?) AND " + USER_CONDITION
            + " ORDER BY u.loginname, u.handle";
    /**
     * Within one Session Manager, descending transport names put TLS before TCP in the merged
     * listener string.
     */
    private static final String SELECT_LISTENERS = "SELECT asmid, transport, port FROM aads_asm_sip_listener "
            + "WHERE asmid = ANY (?) ORDER BY asmid, transport DESC, port";
    /**
     * Matches the user part of any SIP handle, whatever its domain. When several users share that
     * user part, the alphabetically first login name wins.
     */
    private static final String SELECT_LOGIN_BY_EXTENSION = "SELECT loginname FROM aads_user_handle "
            + "WHERE handletype = 'sip' AND SPLIT_PART(handle, '@', 1) = ? ORDER BY loginname LIMIT 1";
    private static final String SELECT_HOME_LOCATIONS = "SELECT name FROM aads_home_location ORDER BY name";

    private static final String PRIMARY_SIP_CONTROLLER = "primarySipController";
    private static final String SECONDARY_SIP_CONTROLLER = "secondarySipController";
    private static final String PRESENCE_SERVER = "presenceServer";
    private static final String PRESENCE_DOMAIN = "presenceDomain";
    private static final String AMM_SERVER = "ammServer";
    private static final String HOME_LOCATION = "homeLocation";
    private static final String SIP_HANDLE = "sipHandle";

    /** A row of SELECT_PROFILES. */
    private static final class Profile {
        String loginName;
        /**
         * Long rather than long, so a user without a primary or secondary Session Manager holds
         * null instead of 0.
         */
        Long primaryAsm;
        String primaryAddress;
        Long secondaryAsm;
        String secondaryAddress;
        String homeLocation;
        String presenceDomain;
        String presenceServer;
        String ammServer;
        String homeAmmServer;

        /**
         * The user's own AMM server wins. The home location's server is used only when the user
         * has none and autoLookup is set; otherwise null passes through.
         */
        String ammServer(boolean autoLookup) {
            return ammServer == null && autoLookup ? homeAmmServer : ammServer;
        }
    }

    /**
     * Also receives the connection, because binding an array needs createArrayOf on it.
     */
    private interface Binder {
        void bind(Connection connection, PreparedStatement statement) throws SQLException;
    }

    /**
     * Called once per result row; it collects into state captured by the lambda.
     */
    private interface RowReader {
        void read(ResultSet rs) throws SQLException;
    }

    @Override
    public Map<String, Map<String, String>> getSIPDetails(String loginName, String email,
            CommAddrHandleType sipHandleType, Integer sipHandleLength) throws CommonDataStoreException {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        // Only users holding a SIP handle of the requested type get SIP details. With a null type
        // the handle map is empty, and so is the result.
        Map<String, String> handles = findSipHandles(loginName, email, sipHandleType, sipHandleLength);
        List<Profile> profiles = new ArrayList<>();
        // A set, so a Session Manager shared by many users appears once in the array parameter.
        Set<Long> asmIds = new LinkedHashSet<>();
        for (Profile profile : findProfiles(loginName, email)) {
            if (handles.containsKey(profile.loginName)) {
                profiles.add(profile);
                if (profile.primaryAsm != null) {
                    asmIds.add(profile.primaryAsm);
                }
                if (profile.secondaryAsm != null) {
                    asmIds.add(profile.secondaryAsm);
                }
            }
        }
        // Returning here also avoids sending an empty array to the listener query.
        if (profiles.isEmpty()) {
            return result;
        }
        Map<Long, String> listeners = new LinkedHashMap<>();
        // merge joins every listener of one Session Manager with commas. For example, rows (7,
        // TLS, 5061) and (7, TCP, 5060) become 7 -> TLS:5061,TCP:5060.
        query(SELECT_LISTENERS, (c, s) -> s.setArray(1, c.createArrayOf("bigint", asmIds.toArray())),
                rs -> listeners.merge(rs.getLong(1), rs.getString(2) + ":" + rs.getInt(3), (a, b) -> a + "," + b),
                "the SIP listeners of the Session Managers");
        for (Profile profile : profiles) {
            Map<String, String> details = new LinkedHashMap<>();
            // A Session Manager without listener rows is left out. The entries are keyed by
            // address, so if primary and secondary share an address, the secondary's listeners
            // replace the primary's.
            if (profile.primaryAsm != null && listeners.containsKey(profile.primaryAsm)) {
                details.put(profile.primaryAddress, listeners.get(profile.primaryAsm));
            }
            if (profile.secondaryAsm != null && listeners.containsKey(profile.secondaryAsm)) {
                details.put(profile.secondaryAddress, listeners.get(profile.secondaryAsm));
            }
            // Users none of whose Session Managers has listeners are omitted rather than mapped to
            // an empty entry.
            if (!details.isEmpty()) {
                result.put(profile.loginName, details);
            }
        }
        return result;
    }

    @Override
    public String getSmgrLoginName(String sipExtension) throws CommonDataStoreException {
        List<String> found = new ArrayList<>();
        query(SELECT_LOGIN_BY_EXTENSION, (c, s) -> s.setString(1, sipExtension), rs -> found.add(rs.getString(1)),
                "the login name of extension " + sipExtension);
        // SELECT_LOGIN_BY_EXTENSION has LIMIT 1, so the list holds at most one name.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Map<String, Map<String, String>> getPresenceServerDetails(String loginName, String email)
            throws CommonDataStoreException {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        // Keyed by presence domain, not by user. When users of one domain disagree, putIfAbsent
        // keeps the server of the first user in login-name order; users missing either value are
        // skipped.
        for (Profile profile : findProfiles(loginName, email)) {
            if (profile.presenceDomain != null && profile.presenceServer != null) {
                Map<String, String> details = new LinkedHashMap<>();
                details.put(PRESENCE_SERVER, profile.presenceServer);
                result.putIfAbsent(profile.presenceDomain, details);
            }
        }
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getAMMDetails(String loginName, String email,
            boolean isAutoAMMlookupEnabled) throws CommonDataStoreException {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Profile profile : findProfiles(loginName, email)) {
            // Users with no resulting server get no entry at all.
            String server = profile.ammServer(isAutoAMMlookupEnabled);
            if (server != null) {
                Map<String, String> details = new LinkedHashMap<>();
                details.put(AMM_SERVER, server);
                result.put(profile.loginName, details);
            }
        }
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getAllUserSmgrSettings(String loginName, String email,
            CommAddrHandleType sipHandleType, Integer sipHandleLength, boolean isEsmMultisiteEnabled,
            boolean isAutoAMMlookupEnabled) throws CommonDataStoreException {
        // Unlike getSIPDetails, users without a matching SIP handle still get their other
        // settings.
        Map<String, String> handles = findSipHandles(loginName, email, sipHandleType, sipHandleLength);
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Profile profile : findProfiles(loginName, email)) {
            Map<String, String> settings = new LinkedHashMap<>();
            String handle = handles.get(profile.loginName);
            if (handle != null) {
                // across sites the domain tells the user's network apart; on one site the user part is enough
                settings.put(SIP_HANDLE, isEsmMultisiteEnabled ? handle : handle.split("@", 2)[0]);
            }
            putIfSet(settings, PRIMARY_SIP_CONTROLLER, profile.primaryAddress);
            putIfSet(settings, SECONDARY_SIP_CONTROLLER, profile.secondaryAddress);
            putIfSet(settings, HOME_LOCATION, profile.homeLocation);
            putIfSet(settings, PRESENCE_DOMAIN, profile.presenceDomain);
            putIfSet(settings, PRESENCE_SERVER, profile.presenceServer);
            putIfSet(settings, AMM_SERVER, profile.ammServer(isAutoAMMlookupEnabled));
            // Every profiled user gets an entry, even an empty map when none of the settings is
            // set.
            result.put(profile.loginName, settings);
        }
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getSipControllerList(String loginName, String email)
            throws CommonDataStoreException {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Profile profile : findProfiles(loginName, email)) {
            Map<String, String> controllers = new LinkedHashMap<>();
            putIfSet(controllers, PRIMARY_SIP_CONTROLLER, profile.primaryAddress);
            putIfSet(controllers, SECONDARY_SIP_CONTROLLER, profile.secondaryAddress);
            // Only users with at least one controller address are returned.
            if (!controllers.isEmpty()) {
                result.put(profile.loginName, controllers);
            }
        }
        return result;
    }

    @Override
    public List<SMGRHomeLocation> getAllHomeLocations() throws CommonDataStoreException {
        List<SMGRHomeLocation> locations = new ArrayList<>();
        // The query has no parameters, so nothing is bound.
        query(SELECT_HOME_LOCATIONS, (c, s) -> { }, rs -> locations.add(new SMGRHomeLocation(rs.getString(1))),
                "the home locations");
        return locations;
    }

    @Override
    public Map<String, SMGRHomeLocation> getUserSMGRHomeLocations(String loginName, String email)
            throws CommonDataStoreException {
        Map<String, SMGRHomeLocation> result = new LinkedHashMap<>();
        for (Profile profile : findProfiles(loginName, email)) {
            if (profile.homeLocation != null) {
                result.put(profile.loginName, new SMGRHomeLocation(profile.homeLocation));
            }
        }
        return result;
    }

    private List<Profile> findProfiles(String loginName, String email) throws CommonDataStoreException {
        List<Profile> profiles = new ArrayList<>();
        query(SELECT_PROFILES, (c, s) -> bindUser(s, 1, loginName, email), rs -> {
            Profile p = new Profile();
            p.loginName = rs.getString(1);
            // getObject keeps SQL NULL as null, where getLong would turn it into 0.
            p.primaryAsm = (Long) rs.getObject(2);
            p.primaryAddress = rs.getString(3);
            p.secondaryAsm = (Long) rs.getObject(4);
            p.secondaryAddress = rs.getString(5);
            p.homeLocation = rs.getString(6);
            p.presenceDomain = rs.getString(7);
            p.presenceServer = rs.getString(8);
            p.ammServer = rs.getString(9);
            p.homeAmmServer = rs.getString(10);
            profiles.add(p);
        }, "the auto-configuration profiles");
        return profiles;
    }

    /** Per login name, the first SIP handle of the type (and user-part length, when given). */
    private Map<String, String> findSipHandles(String loginName, String email, CommAddrHandleType type,
            Integer length) throws CommonDataStoreException {
        Map<String, String> handles = new LinkedHashMap<>();
        // Without a handle type no SIP handle is wanted, so the query is skipped.
        if (type == null) {
            return handles;
        }
        query(SELECT_SIP_HANDLES, (c, s) -> {
            s.setString(1, type.getHandleSubType());
            // The length is bound twice, once for the IS NULL test and once for the comparison,
            // and both slots must agree.
            if (length == null) {
                s.setNull(2, Types.INTEGER);
                s.setNull(3, Types.INTEGER);
            } else {
                s.setInt(2, length);
                s.setInt(3, length);
            }
            // The user criteria start at parameter 4, after the subtype and the two length slots.
            bindUser(s, 4, loginName, email);
        }, rs -> handles.putIfAbsent(rs.getString(1), rs.getString(2)), "the SIP handles");
        return handles;
    }

    private static void bindUser(PreparedStatement statement, int first, String loginName, String email)
            throws SQLException {
        statement.setString(first, loginName);
        statement.setString(first + 1, loginName);
        statement.setString(first + 2, email);
        statement.setString(first + 3, email);
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Borrows one pooled connection per call. The finally releases it even when getConnection
     * failed, because releaseConnection ignores null. SQLExceptions thrown by the binder or reader
     * also end up as CommonDataStoreException naming what was being read.
     */
    private static void query(String sql, Binder binder, RowReader reader, String what)
            throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                binder.bind(connection, statement);
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        reader.read(rs);
                    }
                }
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read " + what, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }
}
