/*
 * Reads and writes system properties, each stored as a row of name, value and description keyed by
 * name. getAllParameters reads the whole table and sorts it by name in memory.
 * getSpecificParameterValue reads a single value. saveParameters upserts the given properties one
 * at a time, first fetching the stored description for any property that arrives without one.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.SystemProperty;
import com.jaltatia.cas.datastore.CasDataStoreSchema.SystemPropertyColumns;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The system properties (named feature parameters such as NODETOOL_REPAIR_MANAGEMENT) in the
 * Cassandra table {@value CasDataStoreSchema#SYSTEM_PROPERTIES_TABLE}.
 */
public class SystemPropertyDAOImpl extends AbstractCassandraDataStoreBase {

    private static final String TABLE = CasDataStoreSchema.SYSTEM_PROPERTIES_TABLE;

    private final CassandraPreparedStatement selectAll;
    private final CassandraPreparedStatement selectValue;
    private final CassandraPreparedStatement selectDescription;
    private final CassandraPreparedStatement insert;

    public SystemPropertyDAOImpl() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public SystemPropertyDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        String ks = Constants.KEY_SPACE;
        selectAll = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(SystemPropertyColumns.NAME,
                SystemPropertyColumns.VALUE, SystemPropertyColumns.DESCRIPTION).from(ks, TABLE));
        // selectValue and selectDescription each fetch a single column by name.
        selectValue = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(SystemPropertyColumns.VALUE)
                .from(ks, TABLE).where(QueryBuilder.eq(SystemPropertyColumns.NAME, QueryBuilder.bindMarker())));
        selectDescription = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(SystemPropertyColumns.DESCRIPTION)
                .from(ks, TABLE).where(QueryBuilder.eq(SystemPropertyColumns.NAME, QueryBuilder.bindMarker())));
        // saveParameters binds name, value and description, in this order.
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(ks, TABLE)
                .value(SystemPropertyColumns.NAME, QueryBuilder.bindMarker())
                .value(SystemPropertyColumns.VALUE, QueryBuilder.bindMarker())
                .value(SystemPropertyColumns.DESCRIPTION, QueryBuilder.bindMarker()));
    }

    /** Every system property, ordered by name. */
    public List<SystemProperty> getAllParameters() throws CommonDataStoreException {
        List<SystemProperty> result = new ArrayList<>();
        for (Row row : executeBase(selectAll)) {
            // The name is read directly; value and description go through the inherited
            // getStringColumnValue.
            result.add(new SystemProperty(row.getString(SystemPropertyColumns.NAME),
                    getStringColumnValue(row, SystemPropertyColumns.VALUE),
                    getStringColumnValue(row, SystemPropertyColumns.DESCRIPTION)));
        }
        // Sorted here because a full-table read returns rows in Cassandra's order, not by name;
        // B_PARAM, A_PARAM come back as A_PARAM, B_PARAM.
        result.sort(Comparator.comparing(SystemProperty::getName));
        return result;
    }

    /** The value of the property; null if it does not exist. */
    public String getSpecificParameterValue(String name) throws CommonDataStoreException {
        return getStringColumnValue(getSingleRowBase(executeBase(selectValue, name)), SystemPropertyColumns.VALUE);
    }

    /**
     * Stores the values of the properties; a property given without a description keeps its
     * stored description.
     */
    public void saveParameters(List<SystemProperty> properties) throws CommonDataStoreException {
        // Each property is written as soon as it passes the check, so when a later one fails, the
        // ones before it are already stored.
        for (SystemProperty property : properties) {
            // Names that are null or only whitespace are rejected; "  " fails, while " x " passes
            // and is stored untrimmed.
            if (property.getName() == null || property.getName().trim().isEmpty()) {
                throw new CommonDataStoreException("A system property needs a name: " + property);
            }
            String description = property.getDescription();
            // Only null triggers the lookup, and an empty description is written as given. When no
            // row exists yet, the lookup finds none and null is written.
            if (description == null) {
                description = getStringColumnValue(getSingleRowBase(executeBase(selectDescription, property.getName())),
                        SystemPropertyColumns.DESCRIPTION);
            }
            // The insert replaces the value and description stored for that name.
            executeBase(insert, property.getName(), property.getValue(), description);
        }
    }
}
