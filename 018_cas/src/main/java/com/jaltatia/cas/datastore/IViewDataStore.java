/*
 * Reads the iView connection parameters as a name-to-value map and leaves all Cassandra access to
 * a KeyValueTable bound to Constants.KEY_SPACE and the iview_config table.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.Map;

/**
 * The iView connection parameters (names of IViewParms, e.g. IVIEW_ADDRESS, IS_SECURED) in the
 * Cassandra table {@value #TABLE} of keyspace CAS_Common_Data.
 */
public class IViewDataStore {

    public static final String TABLE = "iview_config";

    private final KeyValueTable table;

    public IViewDataStore() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public IViewDataStore(SessionFactory sessionFactory) {
        this.table = new KeyValueTable(sessionFactory, Constants.KEY_SPACE, TABLE);
    }

    /** Every stored parameter by name. */
    public Map<String, String> getParameters() throws CommonDataStoreException {
        // Each call does one full-table read through KeyValueTable, which drops rows with a null
        // name and keeps the read order of the rows in the map.
        return table.getByPrefix("");
    }
}
