/*
 * Reads one user's contact list from the Cassandra user store and completes its user-backed
 * contacts from PostgreSQL user tables. getAllContactsWithAsmInstances derives the keyspace from
 * the instance ids. It reads the list time and the contact rows, maps each row with toContactData,
 * then hands all contacts to fillSystemManagerUsers. Those steps run through
 * BoundStatementBuilder, which prepares each CQL text once per node, and ContactKeyspaceBuilder,
 * which supplies the schema. getUsersWithUpdatedContacts scans every existing user keyspace for
 * lists changed after a time. Sessions and prepared statements live in static maps shared by all
 * instances and threads.
 */
package com.jaltatia.ustore.client.mgr;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.UDTValue;
import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.dao.cassandra.SessionDAO;
import com.jaltatia.asm.datamgr.dao.cassandra.UserStoreKeyspaceBuilder;
import com.jaltatia.asm.datamgr.dao.cassandra.UserStoreStatementBuilder;
import com.jaltatia.asm.datamgr.dao.ustore.factory.UstoreDAOFactory;
import com.jaltatia.asm.datamgr.helpers.CassandraConnectionInfo;
import com.jaltatia.asm.datamgr.helpers.PostgresConnectionInfo;
import com.jaltatia.asm.datamgr.objectapi.AsmInstance;
import com.jaltatia.ustore.client.UstoreContactMgrException;
import com.jaltatia.ustore.client.objectapi.ContactData;
import com.jaltatia.ustore.client.objectapi.ContactList;
import com.jaltatia.ustore.client.objectapi.ContactPhoneData;
import com.jaltatia.ustore.client.objectapi.HandleInfo;
import com.jaltatia.ustore.objectapi.UpdatedUser;
import com.jaltatia.ustore.smgr.common.NameValuePair;

/**
 * Reads the users' contact lists from the user store Cassandra.
 * <p>
 * A user's contacts live in the user keyspace of its community, named after the ids of the
 * Session Manager instances that serve it ({@code userstore_<id>_<id>}, ids ascending). There,
 * {@code contact_list} holds per CS user id the time its list last changed and {@code contacts}
 * one row per contact. A contact that is a System Manager user names its login name; its names,
 * e-mail and handles (and its phones, when the contact stores none) are then read from the System
 * Manager tables in PostgreSQL. A missing user keyspace or table is created on first use.
 * <p>
 * The TLS options of the connection info are used unless {@code -Dcom.jaltatia.ustore.ssl.enabled=false}
 * (a user store that takes plain connections).
 */
public class UstoreContactMgr
{
    /**
     * Any keyspace whose name starts with this and that has a contact_list table is treated as a
     * user keyspace by getUsersWithUpdatedContacts.
     */
    private static final String USER_KEYSPACE_PREFIX = UstoreDAOFactory.USER_STORE_KEYSPACE + "_";
    private static final String CONTACT_LIST = "contact_list";
    private static final String CONTACTS = "contacts";
    /**
     * System property read only when a new session is created in getSessionDAO, so changing it
     * later does not affect sessions already cached.
     */
    private static final String SSL_ENABLED = "com.jaltatia.ustore.ssl.enabled";

    /**
     * Both queries bind one SQL array of login names to ANY (?), so all users of a list are read
     * in two round trips, however many contacts there are.
     */
    private static final String SELECT_SMGR_USERS = "SELECT loginname, givenname, surname, givennameascii, surnameascii, "
            + "displayname, preferredlanguage, businessphone, homephone, mobilephone FROM aads_user WHERE loginname = ANY (?)";
    /**
     * Sorted by login name, then handle. When a user has several handles of one type, the one
     * sorting last is the one left in the contact's e-mail, address or IM field by fillHandle.
     */
    private static final String SELECT_SMGR_HANDLES = "SELECT loginname, handle, handletype, handlesubtype FROM aads_user_handle "
            + "WHERE loginname = ANY (?) ORDER BY loginname, handle";

    /** One session (and driver cluster) per user store node, shared by all managers. */
    private static final Map<String, SessionDAO> SESSIONS = new ConcurrentHashMap<>();
    /** Prepared statements by node and CQL text. */
    private static final Map<String, com.datastax.driver.core.PreparedStatement> PREPARED = new ConcurrentHashMap<>();

    /**
     * The contacts of a user, read from the user keyspace of the given Session Manager instances.
     * A user without a stored list gets an empty one whose time is null.
     */
    public ContactList getAllContactsWithAsmInstances(List<AsmInstance> asmInstances, long csUserId, CassandraConnectionInfo connectionInfo,
            PostgresConnectionInfo postgresConnectionInfo) throws DMException, UstoreContactMgrException
    {
        // Checked first, so a missing connection fails with the user id in the message rather than
        // inside getSessionDAO.
        if (connectionInfo == null)
        {
            throw new UstoreContactMgrException("No user store connection given for csUserId " + csUserId);
        }
        // Null here means no instance carried an id; the check below turns that into an exception
        // naming the user.
        String keyspace = getUserKeyspaceName(asmInstances);
        if (keyspace == null)
        {
            throw new UstoreContactMgrException("No Session Manager instance known for csUserId " + csUserId);
        }
        SessionDAO sDAO = getSessionDAO(connectionInfo);
        // The same builder is passed to both prepare and execute, so a keyspace or table missing
        // on first use can be created there.
        ContactKeyspaceBuilder keyspaceBuilder = new ContactKeyspaceBuilder(keyspace);
        ContactList contactList = new ContactList();
        // csuserid is the whole primary key of contact_list, so one() gives the single row, or
        // null when the user has no stored list.
        Row listRow = sDAO.executeStatement(new BoundStatementBuilder(sDAO,
                "SELECT lastupdated FROM " + keyspace + "." + CONTACT_LIST + " WHERE csuserid = ?", keyspaceBuilder, csUserId), keyspaceBuilder)
                .one();
        // A missing row or a null lastupdated leaves the time null, so callers see "no stored
        // time" rather than 0.
        if (listRow != null && !listRow.isNull(0))
        {
            contactList.setLastTimeContactListUpdated(listRow.getTimestamp(0).getTime());
        }
        // Each row of the user's partition becomes one ContactData exactly as stored; completion
        // from PostgreSQL waits until all rows are read.
        for (Row row : sDAO.executeStatement(new BoundStatementBuilder(sDAO,
                "SELECT * FROM " + keyspace + "." + CONTACTS + " WHERE csuserid = ?", keyspaceBuilder, csUserId), keyspaceBuilder))
        {
            contactList.getContactList().add(toContactData(row));
        }
        // Runs once over all contacts so one pair of SQL queries serves the whole list. It throws
        // when some contact names a login but postgresConnectionInfo is null or has no data
        // source. When no contact names a login, it returns without touching the database.
        fillSystemManagerUsers(contactList.getContactList(), postgresConnectionInfo);
        return contactList;
    }

    /**
     * The users, in all user keyspaces, whose contact list changed after the given time (ms since
     * the epoch). A user found in more than one keyspace is listed once per keyspace.
     */
    public List<UpdatedUser> getUsersWithUpdatedContacts(long lastSyncTime, CassandraConnectionInfo connectionInfo) throws DMException
    {
        // The session is looked up by host:port, so repeated scans reuse one connection and its
        // metadata.
        SessionDAO sDAO = getSessionDAO(connectionInfo);
        List<UpdatedUser> updatedUsers = new ArrayList<>();
        for (KeyspaceMetadata keyspace : sDAO.getClusterMetadata().getKeyspaces())
        {
            // Keyspaces without the table are skipped. No keyspace builder is passed below, so
            // this scan never creates schema.
            if (keyspace.getName().startsWith(USER_KEYSPACE_PREFIX) && keyspace.getTable(CONTACT_LIST) != null)
            {
                // lastupdated is not a key column, so ALLOW FILTERING makes Cassandra scan the
                // whole table. The strict ">" means a list changed exactly at lastSyncTime is not
                // reported again. The long is wrapped in a Date to bind to the timestamp column.
                for (Row row : sDAO.executeStatement(new BoundStatementBuilder(sDAO, "SELECT csuserid, lastupdated FROM " + keyspace.getName()
                        + "." + CONTACT_LIST + " WHERE lastupdated > ? ALLOW FILTERING", null, new Date(lastSyncTime))))
                {
                    updatedUsers.add(new UpdatedUser(row.getLong(0), row.getTimestamp(1).getTime()));
                }
            }
        }
        return updatedUsers;
    }

    /** The user keyspace of the community of the given instances; null when none has an id. */
    private static String getUserKeyspaceName(List<AsmInstance> asmInstances)
    {
        // The TreeSet drops duplicate ids and sorts them numerically, so the same instances in any
        // order yield the same keyspace name.
        TreeSet<Long> ids = new TreeSet<>();
        if (asmInstances != null)
        {
            for (AsmInstance asmInstance : asmInstances)
            {
                if (asmInstance != null && asmInstance.getId() != null)
                {
                    ids.add(asmInstance.getId());
                }
            }
        }
        if (ids.isEmpty())
        {
            return null;
        }
        // Example: ids 12, 3 and 12 give USER_STORE_KEYSPACE followed by "_3_12"; numeric order
        // puts 3 before 12, where text order would not.
        StringBuilder name = new StringBuilder(UstoreDAOFactory.USER_STORE_KEYSPACE);
        for (Long id : ids)
        {
            name.append('_').append(id);
        }
        return name.toString();
    }

    /**
     * computeIfAbsent on the concurrent map creates at most one SessionDAO per host:port. A later
     * call for the same node with other ports or TLS options reuses the first session. TLS is used
     * only when the property is absent or equals "true" ignoring case; any other value, such as
     * "yes", turns it off.
     */
    private static SessionDAO getSessionDAO(CassandraConnectionInfo ci)
    {
        return SESSIONS.computeIfAbsent(ci.getHost() + ":" + ci.getPort(), node -> new SessionDAO(ci.getHost(), ci.getPort(), ci.getJmxPort(), null,
                null, null, Boolean.parseBoolean(System.getProperty(SSL_ENABLED, "true")) ? ci.getSslOptions() : null));
    }

    /**
     * Copies the columns one to one with no defaults of its own. For null columns the driver
     * returns false from getBool and empty collections from getList and getMap, so the loops below
     * simply add nothing.
     */
    private static ContactData toContactData(Row row)
    {
        ContactData contact = new ContactData();
        contact.setContactId(row.getString("contactid"));
        contact.setAddress(row.getString("address"));
        contact.setAlias(row.getString("alias"));
        contact.setNotes(row.getString("notes"));
        contact.setImAddress(row.getString("imaddress"));
        contact.setEmailAddress(row.getString("emailaddress"));
        contact.setPreferredLanguage(row.getString("preferredlanguage"));
        contact.setContactGroup(row.getString("contactgroup"));
        contact.setVideoCapable(row.getBool("videocapable"));
        contact.setBuddy(row.getBool("buddy"));
        contact.setSmgrLoginName(row.getString("smgrloginname"));
        contact.setFirstNameLocal(row.getString("firstnamelocal"));
        contact.setFirstNameAscii(row.getString("firstnameascii"));
        contact.setLastNameLocal(row.getString("lastnamelocal"));
        contact.setLastNameAscii(row.getString("lastnameascii"));
        contact.setFullNameLocal(row.getString("fullnamelocal"));
        contact.setFullNameAscii(row.getString("fullnameascii"));
        // The phone value's fields go positionally into ContactPhoneData: number, type, category,
        // label1, label2, speeddial.
        for (UDTValue phone : row.getList("phones", UDTValue.class))
        {
            contact.getContactPhonesList().add(new ContactPhoneData(phone.getString("number"), phone.getString("type"),
                    phone.getString("category"), phone.getString("label1"), phone.getString("label2"), phone.getBool("speeddial")));
        }
        for (UDTValue handle : row.getList("handles", UDTValue.class))
        {
            contact.getHandlesList().add(new HandleInfo(handle.getString("handle"), handle.getString("type"), handle.getString("subtype")));
        }
        // Each endpoint map entry becomes one NameValuePair, in the order the driver's map
        // iterates.
        for (Map.Entry<String, String> endpointData : row.getMap("endpointdata", String.class, String.class).entrySet())
        {
            contact.getEndpointDataList().add(new NameValuePair(endpointData.getKey(), endpointData.getValue()));
        }
        return contact;
    }

    /**
     * Completes the contacts that are System Manager users from the System Manager tables: names,
     * handles, e-mail (smtp handle), address (sip handle) and IM address (xmpp handle) as System
     * Manager has them, preferred language and phones where the contact stores none. A login name
     * System Manager no longer knows leaves the contact as stored.
     */
    private static void fillSystemManagerUsers(List<ContactData> contacts, PostgresConnectionInfo postgresConnectionInfo)
            throws UstoreContactMgrException
    {
        // Contacts are grouped by login name, so several contacts of the same user are all filled
        // from one database row. Contacts with a null or empty login name stay as stored.
        Map<String, List<ContactData>> byLoginName = new HashMap<>();
        for (ContactData contact : contacts)
        {
            if (contact.getSmgrLoginName() != null && !contact.getSmgrLoginName().isEmpty())
            {
                byLoginName.computeIfAbsent(contact.getSmgrLoginName(), name -> new ArrayList<>()).add(contact);
            }
        }
        // Returning here means no connection is opened, and a null postgresConnectionInfo is
        // accepted, when no contact names a user.
        if (byLoginName.isEmpty())
        {
            return;
        }
        if (postgresConnectionInfo == null || postgresConnectionInfo.getDataSource() == null)
        {
            throw new UstoreContactMgrException("No System Manager database given for the contacts " + byLoginName.keySet());
        }
        try (Connection connection = postgresConnectionInfo.getDataSource().getConnection())
        {
            // One array of the distinct login names is built once and bound to both queries.
            Array loginNames = connection.createArrayOf("varchar", byLoginName.keySet().toArray());
            // The user query must run before the handle query. fillUser clears each matched
            // contact's handles and fillHandle then adds the database ones; reversed, the fresh
            // handles would be wiped. A user with a row but no handle rows ends up with no
            // handles.
            try (PreparedStatement statement = connection.prepareStatement(SELECT_SMGR_USERS))
            {
                statement.setArray(1, loginNames);
                try (ResultSet rs = statement.executeQuery())
                {
                    while (rs.next())
                    {
                        // Every contact sharing this login name gets the same values from the row.
                        for (ContactData contact : byLoginName.get(rs.getString("loginname")))
                        {
                            fillUser(contact, rs);
                        }
                    }
                }
            }
            try (PreparedStatement statement = connection.prepareStatement(SELECT_SMGR_HANDLES))
            {
                statement.setArray(1, loginNames);
                try (ResultSet rs = statement.executeQuery())
                {
                    while (rs.next())
                    {
                        for (ContactData contact : byLoginName.get(rs.getString("loginname")))
                        {
                            fillHandle(contact, rs.getString("handle"), rs.getString("handletype"), rs.getString("handlesubtype"));
                        }
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // Any SQL failure, including opening the connection, becomes one exception listing the
            // login names; try-with-resources has already closed statements and connection.
            throw new UstoreContactMgrException("Cannot read the System Manager users " + byLoginName.keySet() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Names always come from the row and overwrite the stored ones, even with null. Preferred
     * language and phones only fill gaps.
     */
    private static void fillUser(ContactData contact, ResultSet rs) throws SQLException
    {
        contact.setFirstNameLocal(rs.getString("givenname"));
        contact.setLastNameLocal(rs.getString("surname"));
        contact.setFirstNameAscii(rs.getString("givennameascii"));
        contact.setLastNameAscii(rs.getString("surnameascii"));
        contact.setFullNameLocal(rs.getString("displayname"));
        // Example: givennameascii "Anna" and a null surnameascii give "Anna " trimmed to "Anna".
        // Both null give an empty string, so displayname is used instead.
        String asciiFullName = ((rs.getString("givennameascii") == null ? "" : rs.getString("givennameascii")) + " "
                + (rs.getString("surnameascii") == null ? "" : rs.getString("surnameascii"))).trim();
        contact.setFullNameAscii(asciiFullName.isEmpty() ? rs.getString("displayname") : asciiFullName);
        // Only a null language is replaced; an empty stored string is kept.
        if (contact.getPreferredLanguage() == null)
        {
            contact.setPreferredLanguage(rs.getString("preferredlanguage"));
        }
        // Database phones are used only when the contact stores none, added in the order work,
        // home, mobile. addPhone skips null or empty numbers, so a user with only a mobile number
        // yields one entry.
        if (contact.getContactPhonesList().isEmpty())
        {
            addPhone(contact, rs.getString("businessphone"), "work");
            addPhone(contact, rs.getString("homephone"), "home");
            addPhone(contact, rs.getString("mobilephone"), "mobile");
        }
        // The System Manager handles replace the stored ones (filled by fillHandle).
        contact.getHandlesList().clear();
    }

    private static void addPhone(ContactData contact, String number, String type)
    {
        if (number != null && !number.isEmpty())
        {
            // These phones carry only number and type; category and labels are null and speed dial
            // is off.
            contact.getContactPhonesList().add(new ContactPhoneData(number, type, null, null, null, false));
        }
    }

    /**
     * Every handle is added to the list whatever its type. The type test ignores case, so "SIP"
     * and "sip" both set the address, and other types only land in the list.
     */
    private static void fillHandle(ContactData contact, String handle, String handleType, String handleSubtype)
    {
        contact.getHandlesList().add(new HandleInfo(handle, handleType, handleSubtype));
        if ("smtp".equalsIgnoreCase(handleType))
        {
            contact.setEmailAddress(handle);
        }
        else if ("sip".equalsIgnoreCase(handleType))
        {
            contact.setAddress(handle);
        }
        else if ("xmpp".equalsIgnoreCase(handleType))
        {
            contact.setImAddress(handle);
        }
    }

    /** A statement prepared once per node and bound to the given values. */
    private static final class BoundStatementBuilder implements UserStoreStatementBuilder
    {
        private final SessionDAO sDAO;
        private final String cql;
        private final UserStoreKeyspaceBuilder keyspaceBuilder;
        private final Object[] values;

        /**
         * The values are bound positionally to the ? markers of cql, so their count and order must
         * match. keyspaceBuilder may be null, as in the changed-list scan.
         */
        BoundStatementBuilder(SessionDAO sDAO, String cql, UserStoreKeyspaceBuilder keyspaceBuilder, Object... values)
        {
            this.sDAO = sDAO;
            this.cql = cql;
            this.keyspaceBuilder = keyspaceBuilder;
            this.values = values;
        }

        /**
         * The key holds the node as well as the text, because a prepared statement belongs to the
         * session it was prepared on; the same CQL against two nodes is prepared twice.
         */
        private String key()
        {
            return sDAO.getHost() + ":" + sDAO.getPort() + "/" + cql;
        }

        @Override
        public Statement getStatement() throws DMException
        {
            // On a miss the text is prepared through the session with the keyspace builder and
            // cached; later calls with the same node and text only bind.
            com.datastax.driver.core.PreparedStatement prepared = PREPARED.get(key());
            if (prepared == null)
            {
                prepared = sDAO.prepareQuery(new SimpleStatement(cql), keyspaceBuilder);
                PREPARED.put(key(), prepared);
            }
            // bind makes a new bound statement each call, so the shared cached statement itself is
            // never given values.
            return prepared.bind(values);
        }

        @Override
        public void newSession()
        {
            // Dropping the cached entry makes the next getStatement prepare the text again on the
            // current session.
            PREPARED.remove(key());
        }
    }

    /** Creates a user keyspace with its contact tables. */
    private static final class ContactKeyspaceBuilder extends UserStoreKeyspaceBuilder
    {
        ContactKeyspaceBuilder(String keyspace)
        {
            super(keyspace);
        }

        /**
         * Returns true after issuing all statements, whatever the base method returns.
         */
        @Override
        public boolean createColumnFamilies(SessionDAO sDAO) throws DMException
        {
            // The base class runs first; the statements below then name the keyspace explicitly.
            super.createColumnFamilies(sDAO);
            String ks = getKeyspace();
            // The order matters: both types must exist before the contacts table declares frozen
            // lists of them. IF NOT EXISTS lets the whole sequence rerun on an existing keyspace
            // without errors.
            for (String cql : new String[] {
                    "CREATE TYPE IF NOT EXISTS " + ks + ".contact_phone (number text, type text, category text, label1 text, label2 text, "
                            + "speeddial boolean)",
                    "CREATE TYPE IF NOT EXISTS " + ks + ".contact_handle (handle text, type text, subtype text)",
                    "CREATE TABLE IF NOT EXISTS " + ks + "." + CONTACT_LIST + " (csuserid bigint PRIMARY KEY, lastupdated timestamp)",
                    "CREATE TABLE IF NOT EXISTS " + ks + "." + CONTACTS + " (csuserid bigint, contactid text, address text, alias text, "
                            + "notes text, imaddress text, emailaddress text, preferredlanguage text, contactgroup text, videocapable boolean, "
                            + "buddy boolean, smgrloginname text, firstnamelocal text, firstnameascii text, lastnamelocal text, "
                            + "lastnameascii text, fullnamelocal text, fullnameascii text, phones list<frozen<contact_phone>>, "
                            + "handles list<frozen<contact_handle>>, endpointdata map<text, text>, PRIMARY KEY (csuserid, contactid))" })
            {
                // Each DDL text is executed as a plain statement, one after another, through the
                // same session.
                sDAO.executeStatement(new UserStoreStatementBuilder()
                {
                    @Override
                    public Statement getStatement()
                    {
                        return new SimpleStatement(cql);
                    }

                    @Override
                    public void newSession()
                    {
                        // The statement is plain text and needs no preparing.
                    }
                });
            }
            return true;
        }
    }
}
