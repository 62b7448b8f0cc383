/*
 * Serves directory searches and the sync's bookkeeping from the replica. Each method borrows one
 * pooled connection, releases it in finally and wraps SQLException in CommonDataStoreException
 * with the subject in the message. Searches run in two steps: findUsers applies the caller's WHERE
 * fragment in a SELECT DISTINCT to get one page of login names, then loadUsers fetches those
 * users' columns and handles with an array parameter and assembles SMGRDataObjects with their
 * attribute labels. The other methods are single queries or deletes over the status, staging,
 * event, failed-user and Session Manager tables, mostly bound to arrays of ids, names or emails.
 */
package com.jaltatia.cas.drs.dao.impl;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.common.DrsStatus;
import com.jaltatia.cas.drs.common.KeySpaceInfo;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.common.UpdatedContactData;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.common.SmgrAddressObject;
import com.jaltatia.cas.drs.common.SmgrPhoneNumbersObject;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * DrsDAO over the replicated System Manager tables (see postgres/smgr.sql): aads_user (one row
 * per user), aads_user_handle (its handles), aads_all_attribute_values (every searchable value),
 * aads_staging_data (the change feed of the user sync) and aads_drs_status. The search
 * conditions come as WHERE fragments built by the filter utilities; every other value is bound.
 */
public class DrsDAOImpl implements DrsDAO {

    private static final Logger LOGGER = LoggerManager.getLogger(DrsDAOImpl.class.getName());

    /** One row per user and handle; USING keeps one unambiguous loginname column. */
    private static final String USER_ROWS = "aads_user LEFT JOIN aads_user_handle USING (loginname)";
    /**
     * Joining the attribute values yields several rows per user, which the DISTINCT in findUsers
     * collapses back to one login name.
     */
    private static final String USER_ROWS_WITH_VALUES = USER_ROWS + " JOIN aads_all_attribute_values USING (loginname)";
    /**
     * Pages over login names in ascending order. LIMIT and OFFSET are always the last two
     * parameters of a search, bound after any extension prefix.
     */
    private static final String PAGE = " ORDER BY loginname LIMIT ? OFFSET ?";

    /**
     * Runs after paging with the page's login names as an array, so each user is read once however
     * many handles or values matched.
     */
    private static final String SELECT_USERS = "SELECT loginname, givenname, surname, givennameascii, surnameascii, "
            + "displayname, department, preferredlanguage, imgateway, localityname, businessphone, homephone, "
            + "mobilephone, fax, pager, otherbusinessphone, otherhomephone, othermobilephone, otherpager, cmextension, "
            + "agentname, agentextension, lastupdatedtime FROM aads_user WHERE loginname = ANY (?) ORDER BY loginname";
    /**
     * Ordered by user, then handle, so each user's handle list comes out sorted.
     */
    private static final String SELECT_HANDLES = "SELECT loginname, handle, handletype, handlesubtype, "
            + "isdefaultcommprofile FROM aads_user_handle WHERE loginname = ANY (?) ORDER BY loginname, handle";
    /**
     * The newest status row wins; an empty table gives no row, and so null.
     */
    private static final String SELECT_STATUS = "SELECT status FROM aads_drs_status ORDER BY statustime DESC LIMIT 1";
    private static final String SELECT_HEALTH =
            "SELECT status, statustime FROM aads_drs_status ORDER BY statustime DESC LIMIT 1";
    private static final String SELECT_ONE = "SELECT 1";
    /**
     * Grouped by user with each user's events oldest first; uniqueid orders events that share a
     * time.
     */
    private static final String SELECT_COMMUNITY_EVENTS =
            "SELECT csuserid, uniqueid, eventtime, oldasminstances, newasminstances FROM aads_user_community_event "
            + "ORDER BY csuserid, eventtime, uniqueid";
    private static final String DELETE_COMMUNITY_EVENTS = "DELETE FROM aads_user_community_event WHERE uniqueid = ANY (?)";
    /**
     * max over an empty table still returns one row, holding NULL, which getLatestUpdatedTime
     * turns into 0.
     */
    private static final String SELECT_LATEST_EVENT_TIME = "SELECT max(updatetime) FROM aads_contact_event";
    /**
     * The window is open at the start and closed at the end, so consecutive windows (a, b] and (b,
     * c] read each event exactly once. Ordering by time lets later events overwrite earlier ones
     * in UpdatedContactData.
     */
    private static final String SELECT_EVENTS = "SELECT loginname, smaddress, cmaddress FROM aads_contact_event "
            + "WHERE updatetime > ? AND updatetime <= ? ORDER BY updatetime";
    /**
     * Oldest failures first, with the email breaking ties, so repeated calls with the same limit
     * return the same set.
     */
    private static final String SELECT_FAILED_USERS =
            "SELECT email FROM aads_contact_integrity_failed_users ORDER BY failedtime, email LIMIT ?";
    private static final String DELETE_FAILED_USERS = "DELETE FROM aads_contact_integrity_failed_users WHERE email = ANY (?)";
    /**
     * Rows marked deleted are ignored, so a name present only in deleted rows is not returned.
     */
    private static final String SELECT_STAGED_LOGIN_NAMES =
            "SELECT DISTINCT loginname FROM aads_staging_data WHERE isdeleted = false AND loginname = ANY (?)";
    /**
     * The newest staged row that has an extension wins, even if a newer row of the same user has
     * none.
     */
    private static final String SELECT_CM_EXTENSION = "SELECT cmextension FROM aads_staging_data WHERE loginname = ? "
            + "AND cmextension IS NOT NULL ORDER BY userupdatedatetime DESC LIMIT 1";
    /**
     * The caller lower-cases the addresses to match LOWER(aadsaddress). When several associations
     * match, the lowest asmid wins.
     */
    private static final String SELECT_ASM_FOR_AADS = "SELECT i.asmid, i.assetip, i.mgmtaccesspointhostname "
            + "FROM aads_asm_instance i JOIN aads_asm_association a ON a.asmid = i.asmid "
            + "WHERE LOWER(a.aadsaddress) = ANY (?) ORDER BY i.asmid LIMIT 1";
    /**
     * Joins each user to both its primary and its secondary instance. Ordering by the boolean
     * i.asmid = p.primaryasmid descending puts the primary (true) first. A user with the same id
     * in both slots gets one row, and a user without a profile gets none.
     */
    private static final String SELECT_USER_ASM_INSTANCES = "SELECT u.csuserid, i.asmid, i.assetip, i.mgmtaccesspointhostname "
            + "FROM aads_user u JOIN aads_user_comm_profile p ON p.loginname = u.loginname "
            + "JOIN aads_asm_instance i ON i.asmid IN (p.primaryasmid, p.secondaryasmid) "
            + "WHERE u.csuserid = ANY (?) ORDER BY u.csuserid, i.asmid = p.primaryasmid DESC";
    private static final String SELECT_UPDATED_CS_USER_IDS =
            "SELECT DISTINCT csuserid FROM aads_user WHERE csuserid IS NOT NULL AND lastupdatedtime > ?";
    /**
     * Expands the handle JSON array of each live staging row and matches each element's value
     * field case-insensitively. The most recently updated row wins.
     */
    private static final String SELECT_LOGIN_NAME_BY_STAGED_HANDLE = "SELECT s.loginname FROM aads_staging_data s, "
            + "json_array_elements(CAST(s.handlejson AS json)) h WHERE s.isdeleted = false AND s.handlejson IS NOT NULL "
            + "AND LOWER(h ->> 'value') = LOWER(?) ORDER BY s.userupdatedatetime DESC LIMIT 1";
    private static final String SELECT_COMMUNITY_KEYSPACES =
            "SELECT asmid, keyspacename FROM aads_user_community_keyspace WHERE asmid = ANY (?)";
    /**
     * Emails are matched exactly as given, with the same primary-first ordering as
     * SELECT_USER_ASM_INSTANCES.
     */
    private static final String SELECT_EMAIL_ASM_INSTANCES = "SELECT h.handle, i.asmid, i.assetip, i.mgmtaccesspointhostname "
            + "FROM aads_user_handle h JOIN aads_user_comm_profile p ON p.loginname = h.loginname "
            + "JOIN aads_asm_instance i ON i.asmid IN (p.primaryasmid, p.secondaryasmid) "
            + "WHERE h.handletype = 'smtp' AND h.handle = ANY (?) ORDER BY h.handle, i.asmid = p.primaryasmid DESC";
    /**
     * The inner join on the SIP handle drops users without one. The left join keeps users without
     * a profile, with a null password. Ordering by SIP handle makes the first handle per email
     * deterministic.
     */
    private static final String SELECT_SIP_CREDENTIALS = "SELECT e.handle, s.handle, p.commpassword "
            + "FROM aads_user_handle e JOIN aads_user_handle s ON s.loginname = e.loginname AND s.handletype = 'sip' "
            + "LEFT JOIN aads_user_comm_profile p ON p.loginname = e.loginname "
            + "WHERE e.handletype = 'smtp' AND e.handle = ANY (?) ORDER BY e.handle, s.handle";
    /**
     * Removes every staging row marked deleted in one statement, whatever the user.
     */
    private static final String DELETE_DELETED_USERS = "DELETE FROM aads_staging_data WHERE isdeleted = true";

    @Override
    public List<SMGRDataObject> retrieveSMGRData(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException {
        // A condition that mentions aads_all_attribute_values needs that table joined; a plain
        // substring test on the fragment decides this.
        return findUsers(usesAllValues(queryCondition) ? USER_ROWS_WITH_VALUES : USER_ROWS, queryCondition, null,
                maxCount, offset);
    }

    @Override
    public List<SMGRDataObject> retrieveSMGRDataForEnhancedSearchQuery(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException {
        // Runs exactly the same search as retrieveSMGRData; the enhanced fragment needs no
        // different handling.
        return retrieveSMGRData(queryCondition, maxCount, offset);
    }

    @Override
    public List<SMGRDataObject> retrieveSMGRDataForAllQuery(String queryCondition, int maxCount, int offset,
            String attributeValue, boolean searchEndpointExtensions) throws CommonDataStoreException {
        String extension = null;
        // Blank values skip the extension search. Otherwise the value is trimmed, lower-cased and
        // made a prefix pattern, e.g. ' 12 ' becomes 12%.
        if (searchEndpointExtensions && attributeValue != null && !attributeValue.trim().isEmpty()) {
            extension = attributeValue.trim().toLowerCase() + "%";
        }
        // Always joins the attribute values, which the fragment of this search refers to.
        return findUsers(USER_ROWS_WITH_VALUES, queryCondition, extension, maxCount, offset);
    }

    @Override
    public List<SMGRDataObject> retrieveSMGRAgentDetails(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException {
        // the fragment is " any(Array['v%', ...])" [and attribute_name = 'x']: it follows the value column
        String condition = "agentname IS NOT NULL AND aads_all_attribute_values.all_value like" + queryCondition;
        // agentname IS NOT NULL restricts the search to agents, and the appended fragment
        // completes the LIKE expression.
        return findUsers(USER_ROWS_WITH_VALUES, condition, null, maxCount, offset);
    }

    @Override
    public String findCurrentDRSStatus() throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_STATUS);
                    ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the DRS replication status", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Set<String> getLogInNameInStagingData(Set<String> loginNames) throws CommonDataStoreException {
        Set<String> found = new HashSet<String>();
        if (loginNames == null || loginNames.isEmpty()) {
            return found;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_STAGED_LOGIN_NAMES)) {
                // Created from the connection, as PostgreSQL arrays must be.
                Array names = connection.createArrayOf("varchar", loginNames.toArray());
                statement.setArray(1, names);
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        found.add(rs.getString(1));
                    }
                }
            }
            return found;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the login names of the staging data", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public String findCMExension(String loginName) throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_CM_EXTENSION)) {
                statement.setString(1, loginName);
                try (ResultSet rs = statement.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the CM extension of " + loginName, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public AsmInstance findAsmDetailsForAADS(List<String> aadsAddresses) throws CommonDataStoreException {
        // Drops nulls and trims and lower-cases each address to match LOWER(aadsaddress), e.g. '
        // AADS1 ' becomes aads1. An empty list simply matches nothing.
        List<String> addresses = new ArrayList<String>();
        for (String address : aadsAddresses) {
            if (address != null) {
                addresses.add(address.trim().toLowerCase());
            }
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_ASM_FOR_AADS)) {
                statement.setArray(1, connection.createArrayOf("varchar", addresses.toArray()));
                try (ResultSet rs = statement.executeQuery()) {
                    return rs.next() ? new AsmInstance(rs.getLong(1), rs.getString(2), rs.getString(3)) : null;
                }
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the Session Manager of " + aadsAddresses, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public void deleteDataForDeletedUser() throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(DELETE_DELETED_USERS)) {
                // The count is only logged; the method returns nothing.
                int count = statement.executeUpdate();
                LOGGER.logBuilderFine("Removed ", count, " staging rows of deleted users");
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to remove the staging data of deleted users", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    private static boolean usesAllValues(String condition) {
        return condition != null && condition.contains("aads_all_attribute_values");
    }

    /**
     * The login names matching the condition (a page of them), then their full data.
     */
    private List<SMGRDataObject> findUsers(String rows, String condition, String extensionPrefix, int maxCount,
            int offset) throws CommonDataStoreException {
        // DISTINCT because the joins yield one row per handle, and per attribute value when that
        // table is joined.
        StringBuilder sql = new StringBuilder("SELECT DISTINCT loginname FROM ").append(rows);
        boolean hasCondition = condition != null && !condition.trim().isEmpty();
        // With neither a condition nor a prefix, there is no WHERE clause and every user is paged.
        if (hasCondition || extensionPrefix != null) {
            sql.append(" WHERE ");
            if (hasCondition) {
                // Parenthesised so any OR inside the fragment cannot absorb the extension test
                // that follows.
                sql.append('(').append(condition).append(')');
            }
            if (extensionPrefix != null) {
                // The prefix widens the match with OR. For example, condition C with prefix 12%
                // gives WHERE (C) OR LOWER(cmextension) like ?; without a condition only the
                // extension test remains.
                sql.append(hasCondition ? " OR " : "").append("LOWER(cmextension) like ?");
            }
        }
        sql.append(PAGE);
        LOGGER.logBuilderFinest("SMGR search: ", sql);
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            List<String> loginNames = new ArrayList<String>();
            try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                // Parameters are numbered in text order: the extension prefix if present, then
                // limit and offset.
                int i = 1;
                if (extensionPrefix != null) {
                    statement.setString(i++, extensionPrefix);
                }
                // Zero or a negative maxCount means no limit. A negative offset becomes 0.
                statement.setInt(i++, maxCount <= 0 ? Integer.MAX_VALUE : maxCount);
                statement.setInt(i, Math.max(offset, 0));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        loginNames.add(rs.getString(1));
                    }
                }
            }
            // The detail queries reuse this connection before the finally releases it.
            return loadUsers(connection, loginNames);
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to search the SMGR data with " + condition, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    private List<SMGRDataObject> loadUsers(Connection connection, List<String> loginNames) throws SQLException {
        Map<String, SMGRDataObject> users = new LinkedHashMap<String, SMGRDataObject>();
        // An empty page returns without querying.
        if (loginNames.isEmpty()) {
            return new ArrayList<SMGRDataObject>();
        }
        // One array is bound to both detail queries.
        Array names = connection.createArrayOf("varchar", loginNames.toArray());
        try (PreparedStatement statement = connection.prepareStatement(SELECT_USERS)) {
            statement.setArray(1, names);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    SMGRDataObject user = toDataObject(rs);
                    users.put(user.getSmgrLoginName(), user);
                }
            }
        }
        // Runs after all users are loaded, so every handle finds its user in the map.
        try (PreparedStatement statement = connection.prepareStatement(SELECT_HANDLES)) {
            statement.setArray(1, names);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Handles of names that SELECT_USERS did not return are skipped.
                    SMGRDataObject user = users.get(rs.getString("loginname"));
                    if (user != null) {
                        user.getHandleData().add(new SMGRHandleData(rs.getString("handletype"),
                                rs.getString("handlesubtype"), rs.getString("handle"),
                                rs.getBoolean("isdefaultcommprofile")));
                    }
                }
            }
        }
        // 'Handle' goes to the front of the label list of each user with at least one handle,
        // ahead of the labels toDataObject added.
        for (SMGRDataObject user : users.values()) {
            if (!user.getHandleData().isEmpty()) {
                user.getAttributeLabels().add(0, "Handle");
            }
        }
        return new ArrayList<SMGRDataObject>(users.values());
    }

    /**
     * Each non-blank value adds its label in this fixed order. The other* phones and the CM
     * extension are stored without labels.
     */
    private static SMGRDataObject toDataObject(ResultSet rs) throws SQLException {
        SMGRDataObject user = new SMGRDataObject();
        List<String> labels = user.getAttributeLabels();
        user.setSmgrLoginName(label(labels, "SMGRLoginname", rs.getString("loginname")));
        user.setFirstName(label(labels, "FirstName", rs.getString("givenname")));
        user.setLastName(label(labels, "LastName", rs.getString("surname")));
        user.setFirstNameASCII(label(labels, "ASCIIFirstName", rs.getString("givennameascii")));
        user.setLastNameASCII(label(labels, "ASCIILastName", rs.getString("surnameascii")));
        user.setDisplayName(label(labels, "DisplayName", rs.getString("displayname")));
        user.setDepartment(label(labels, "Department", rs.getString("department")));
        user.setPreferredLanguage(label(labels, "PreferredLanguage", rs.getString("preferredlanguage")));
        user.setImGateway(label(labels, "IMGateway", rs.getString("imgateway")));
        user.setAgentName(label(labels, "AgentName", rs.getString("agentname")));
        user.setAgentExtension(label(labels, "AgentExtension", rs.getString("agentextension")));
        user.setLastUpdatedTime(rs.getTimestamp("lastupdatedtime"));
        // The timestamp is labelled on being non-null, not on being non-blank.
        if (user.getLastUpdatedTime() != null) {
            labels.add("LastUpdatedTime");
        }
        // A locality alone makes an address object; without one the address list stays as
        // SMGRDataObject created it.
        String locality = label(labels, "LocalityName", rs.getString("localityname"));
        if (locality != null) {
            user.getAddressList().add(new SmgrAddressObject(locality));
        }
        // Every user gets exactly one phone object, even when all its numbers are null.
        SmgrPhoneNumbersObject phones = new SmgrPhoneNumbersObject();
        phones.setWorkPhone(label(labels, "WorkPhone", rs.getString("businessphone")));
        phones.setHomePhone(label(labels, "HomePhone", rs.getString("homephone")));
        phones.setMobilePhone(label(labels, "MobilePhone", rs.getString("mobilephone")));
        phones.setFaxNumber(label(labels, "FaxNumber", rs.getString("fax")));
        phones.setPager(label(labels, "Pager", rs.getString("pager")));
        phones.setOtherBusinessPhone(rs.getString("otherbusinessphone"));
        phones.setOtherHomePhone(rs.getString("otherhomephone"));
        phones.setOtherMobilephone(rs.getString("othermobilephone"));
        phones.setOtherPager(rs.getString("otherpager"));
        phones.setCmExtension(rs.getString("cmextension"));
        user.getPhoneNumberList().add(phones);
        return user;
    }

    /** Records the label of a value the user has, and passes the value on. */
    private static String label(List<String> labels, String label, String value) {
        // Null or whitespace-only values are passed on unchanged but get no label.
        if (value != null && !value.trim().isEmpty()) {
            labels.add(label);
        }
        return value;
    }

    @Override
    public DrsStatus findDrsHealth() throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_HEALTH);
                    ResultSet rs = statement.executeQuery()) {
                // Converts the status time to milliseconds since the epoch.
                return rs.next() ? new DrsStatus(rs.getString(1), rs.getTimestamp(2).getTime()) : null;
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the DRS health", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public boolean checkIfProstgresIsUp() throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_ONE);
                    ResultSet rs = statement.executeQuery()) {
                // SELECT 1 always returns a row, so reaching this line means the database
                // answered.
                return rs.next();
            }
        } catch (SQLException e) {
            // Failing to get a connection, including a pool timeout, or to run the query yields
            // false instead of an exception.
            LOGGER.logBuilderWarn("PostgreSQL is not reachable: ", e.getMessage());
            return false;
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Set<String> getFailedUsers(int maxCount) throws CommonDataStoreException {
        // Insertion-ordered, so the oldest-first order of the query survives.
        Set<String> emails = new java.util.LinkedHashSet<String>();
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_FAILED_USERS)) {
                statement.setInt(1, maxCount);
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        emails.add(rs.getString(1));
                    }
                }
            }
            return emails;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the contact integrity failed users", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public void deleteFailedUsers(Set<String> emails) throws CommonDataStoreException {
        // Nothing to delete, so the database is not contacted.
        if (emails == null || emails.isEmpty()) {
            return;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(DELETE_FAILED_USERS)) {
                statement.setArray(1, connection.createArrayOf("varchar", emails.toArray()));
                int count = statement.executeUpdate();
                LOGGER.logBuilderFine("Removed ", count, " contact integrity failed users");
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to delete the contact integrity failed users", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public long getLatestUpdatedTime() throws CommonDataStoreException {
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_LATEST_EVENT_TIME);
                    ResultSet rs = statement.executeQuery()) {
                // An aggregate always yields a row, but max over no rows is NULL, read here as a
                // null Timestamp.
                java.sql.Timestamp latest = rs.next() ? rs.getTimestamp(1) : null;
                return latest == null ? 0L : latest.getTime();
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the time of the latest AADS contact event", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public UpdatedContactData getAADSContactEventData(long fromTime, long toTime) throws CommonDataStoreException {
        UpdatedContactData data = new UpdatedContactData();
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_EVENTS)) {
                // Milliseconds since the epoch are converted to SQL timestamps for the window
                // bounds.
                statement.setTimestamp(1, new java.sql.Timestamp(fromTime));
                statement.setTimestamp(2, new java.sql.Timestamp(toTime));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        // Each row goes through addEvent in time order, so a null column keeps the
                        // address an earlier event of the same login name set.
                        data.addEvent(rs.getString(1), rs.getString(2), rs.getString(3));
                    }
                }
            }
            return data;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the AADS contact events", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Map<Long, List<KeySpaceInfo>> findUserCommunityInfo() throws CommonDataStoreException {
        Map<Long, List<KeySpaceInfo>> events = new LinkedHashMap<Long, List<KeySpaceInfo>>();
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_COMMUNITY_EVENTS);
                    ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // computeIfAbsent starts a user's list at their first row, and the SQL
                    // ordering keeps each list oldest first.
                    events.computeIfAbsent(rs.getLong(1), id -> new ArrayList<KeySpaceInfo>())
                            .add(new KeySpaceInfo(rs.getLong(2), rs.getTimestamp(3).getTime(), asmIds(rs.getArray(4)),
                                    asmIds(rs.getArray(5))));
                }
            }
            return events;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the user community movement events", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public void deleteUserCommunities(List<Long> uniqueIds) throws CommonDataStoreException {
        // An empty or null list deletes nothing and skips the database.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            return;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(DELETE_COMMUNITY_EVENTS)) {
                statement.setArray(1, connection.createArrayOf("bigint", uniqueIds.toArray()));
                int count = statement.executeUpdate();
                LOGGER.logBuilderFine("Removed ", count, " user community movement events");
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to delete the user community movement events", e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Map<Long, List<AsmInstance>> findAsmInstances(List<Long> csUserIds) throws CommonDataStoreException {
        Map<Long, List<AsmInstance>> instances = new LinkedHashMap<Long, List<AsmInstance>>();
        // Nothing to look up, and an empty array query is avoided.
        if (csUserIds == null || csUserIds.isEmpty()) {
            return instances;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_USER_ASM_INSTANCES)) {
                statement.setArray(1, connection.createArrayOf("bigint", csUserIds.toArray()));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        // Users without a communication profile produce no rows, so they never
                        // become keys.
                        instances.computeIfAbsent(rs.getLong(1), id -> new ArrayList<AsmInstance>())
                                .add(new AsmInstance(rs.getLong(2), rs.getString(3), rs.getString(4)));
                    }
                }
            }
            return instances;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the Session Manager instances of " + csUserIds, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    /**
     * Reads a SQL array of numbers into longs; a NULL array gives an empty list rather than null.
     */
    private static List<Long> asmIds(Array array) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        if (array != null) {
            // Casts through Number so any integer type the driver returns converts to long.
            for (Object id : (Object[]) array.getArray()) {
                ids.add(((Number) id).longValue());
            }
        }
        return ids;
    }

    @Override
    public Set<Long> getCSUserIdListForUpdatedUsers(long sinceTime) throws CommonDataStoreException {
        Set<Long> csUserIds = new HashSet<Long>();
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_UPDATED_CS_USER_IDS)) {
                // Only users updated strictly after sinceTime are returned; users without a CS
                // user id are excluded by the query.
                statement.setTimestamp(1, new java.sql.Timestamp(sinceTime));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        csUserIds.add(rs.getLong(1));
                    }
                }
            }
            return csUserIds;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the users updated since " + sinceTime, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public String getLogInNameFromHandleAADSStagingData(String handle) throws CommonDataStoreException {
        // A null handle returns null without querying.
        if (handle == null) {
            return null;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_LOGIN_NAME_BY_STAGED_HANDLE)) {
                statement.setString(1, handle);
                try (ResultSet rs = statement.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the login name of the handle " + handle, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Map<Long, String> findUserCommunityKeyspaces(List<Long> asmIds) throws CommonDataStoreException {
        Map<Long, String> keyspaces = new LinkedHashMap<Long, String>();
        if (asmIds == null || asmIds.isEmpty()) {
            return keyspaces;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_COMMUNITY_KEYSPACES)) {
                statement.setArray(1, connection.createArrayOf("bigint", asmIds.toArray()));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        // An instance without a keyspace row is absent from the map.
                        keyspaces.put(rs.getLong(1), rs.getString(2));
                    }
                }
            }
            return keyspaces;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the keyspaces of the Session Manager instances " + asmIds, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Map<String, List<AsmInstance>> findAsmInstancesByEmails(List<String> emails) throws CommonDataStoreException {
        Map<String, List<AsmInstance>> instances = new LinkedHashMap<String, List<AsmInstance>>();
        // Nothing to look up, so no connection is borrowed.
        if (emails == null || emails.isEmpty()) {
            return instances;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_EMAIL_ASM_INSTANCES)) {
                statement.setArray(1, connection.createArrayOf("varchar", emails.toArray()));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        // Keys are the emails as stored in the handle table, which match the given
                        // ones exactly.
                        instances.computeIfAbsent(rs.getString(1), email -> new ArrayList<AsmInstance>())
                                .add(new AsmInstance(rs.getLong(2), rs.getString(3), rs.getString(4)));
                    }
                }
            }
            return instances;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the Session Manager instances of " + emails, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }

    @Override
    public Map<String, com.jaltatia.cas.common.Pair<String, String>> findSipHandleAndPasswordByEmails(List<String> emails)
            throws CommonDataStoreException {
        Map<String, com.jaltatia.cas.common.Pair<String, String>> credentials =
                new LinkedHashMap<String, com.jaltatia.cas.common.Pair<String, String>>();
        // Nothing to look up, so no connection is borrowed.
        if (emails == null || emails.isEmpty()) {
            return credentials;
        }
        Connection connection = null;
        try {
            connection = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement statement = connection.prepareStatement(SELECT_SIP_CREDENTIALS)) {
                statement.setArray(1, connection.createArrayOf("varchar", emails.toArray()));
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        // putIfAbsent keeps the first SIP handle in handle order when an email's
                        // user has several.
                        credentials.putIfAbsent(rs.getString(1),
                                new com.jaltatia.cas.common.Pair<String, String>(rs.getString(2), rs.getString(3)));
                    }
                }
            }
            return credentials;
        } catch (SQLException e) {
            throw new CommonDataStoreException("Unable to read the SIP handles of " + emails, e);
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }
}
