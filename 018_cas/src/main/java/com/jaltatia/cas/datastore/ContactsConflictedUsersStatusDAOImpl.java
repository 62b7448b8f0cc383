/*
 * Keeps one status string under a fixed key in the shared configuration key-value table. The
 * constructor binds the table once, and both the writer and the reader go through it with the same
 * key.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Whether the last data integrity check found users with conflicting contacts
 * (CONFLICTING_CONTACTS_FOUND or NO_CONFLICTING_CONTACTS): one value of the configuration table
 * {@value ConfigurationStore#TABLE}, the latest write wins.
 */
public class ContactsConflictedUsersStatusDAOImpl {

    /**
     * The row key for the status; renaming it leaves earlier writes under the old key, so the
     * getter returns null until a new write.
     */
    static final String KEY_CONTACTS_CONFLICTED_USERS_STATUS = "contactsConflictedUsersStatus";

    private final KeyValueTable table;

    public ContactsConflictedUsersStatusDAOImpl(SessionFactory sessionFactory) {
        this.table = new KeyValueTable(sessionFactory, Constants.KEY_SPACE, ConfigurationStore.TABLE);
    }

    public void insertContactsConflictedUsersStatus(String status) throws CommonDataStoreException {
        // The string is stored as given; nothing here checks it is one of the two known statuses.
        table.put(KEY_CONTACTS_CONFLICTED_USERS_STATUS, status);
    }

    /** The last status written; null when none was ever written. */
    public String getContactsConflictedUsersStatus() throws CommonDataStoreException {
        return table.get(KEY_CONTACTS_CONFLICTED_USERS_STATUS);
    }
}
