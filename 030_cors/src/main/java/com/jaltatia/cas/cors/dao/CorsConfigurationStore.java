/*
 * Reads and writes the CORS table through three prepared statements that the constructor builds
 * once, all keyed by the CorsType name. getCorsConfiguration fills defaults when there is no row
 * or no usable SameSite. saveCorsConfiguration writes a whole row and reads the stored SameSite
 * first when the given configuration has none. updateSameSite checks both arguments before it
 * changes only the SameSite column.
 */
package com.jaltatia.cas.cors.dao;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The CORS configuration of the ADMIN and SERVICE interfaces in Cassandra, one row per interface
 * in table {@value #TABLE}; the rows are created by the data store schema.
 */
public class CorsConfigurationStore extends AbstractCassandraDataStoreBase {

    /**
     * The column names, shared by the statement builders and the row readers.
     */
    public static final String TABLE = "cors_configuration";
    public static final String CORS_TYPE = "cors_type";
    public static final String ENABLE = "enable";
    public static final String ANY_ORIGIN_ACCESS = "any_origin_access";
    public static final String DOMAINS = "domains";
    public static final String SAME_SITE = "same_site";

    private final CassandraPreparedStatement select;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement updateSameSite;

    public CorsConfigurationStore() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public CorsConfigurationStore(SessionFactory sessionFactory) {
        super(sessionFactory);
        select = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(Constants.KEY_SPACE, TABLE)
                .where(QueryBuilder.eq(CORS_TYPE, QueryBuilder.bindMarker())));
        // Bind order is type, enable, any-origin, domains, SameSite, and the executeBase call in
        // saveCorsConfiguration must pass its arguments in the same order; a Cassandra insert on a
        // stored key replaces its columns.
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(Constants.KEY_SPACE, TABLE)
                .value(CORS_TYPE, QueryBuilder.bindMarker()).value(ENABLE, QueryBuilder.bindMarker())
                .value(ANY_ORIGIN_ACCESS, QueryBuilder.bindMarker()).value(DOMAINS, QueryBuilder.bindMarker())
                .value(SAME_SITE, QueryBuilder.bindMarker()));
        // The SameSite text binds first and the type name second, the order of the markers.
        updateSameSite = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(Constants.KEY_SPACE, TABLE)
                .with(QueryBuilder.set(SAME_SITE, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(CORS_TYPE, QueryBuilder.bindMarker())));
    }

    /** The configuration of the interface; CORS off with no domains when nothing is stored. */
    public CorsConfigDO getCorsConfiguration(CorsType corsType) throws CommonDataStoreException {
        // The row is looked up by the enum name, for example "ADMIN".
        Row row = getSingleRowBase(executeBase(select, corsType.name()));
        if (row == null) {
            // With no stored row, the interface reads as CORS off, no any-origin access, no
            // domains and SameSite None.
            return new CorsConfigDO(corsType, false, false, "", CorsConfigDO.SameSite.NONE);
        }
        // "" is passed as the fallback for domains, and SameSite text that cannot be parsed
        // becomes NONE.
        return new CorsConfigDO(corsType, getBooleanColumnValue(row, ENABLE), getBooleanColumnValue(row, ANY_ORIGIN_ACCESS),
                getStringColumnValue(row, DOMAINS, ""), sameSiteOrNone(getStringColumnValue(row, SAME_SITE)));
    }

    /**
     * Null, "" or unknown stored text such as "foo" all give NONE, so a read configuration always
     * has a SameSite constant.
     */
    private static CorsConfigDO.SameSite sameSiteOrNone(String stored) {
        CorsConfigDO.SameSite sameSite = CorsConfigDO.SameSite.fromValue(stored);
        return sameSite == null ? CorsConfigDO.SameSite.NONE : sameSite;
    }

    public void saveCorsConfiguration(CorsConfigDO config) throws CommonDataStoreException {
        CorsConfigDO.SameSite sameSite = config.getSameSite();
        if (sameSite == null) {
            // This read keeps the stored SameSite when the caller left it unset; with no row yet,
            // the read's default NONE is written.
            sameSite = getCorsConfiguration(config.getCorsType()).getSameSite();
        }
        // Null domains are stored as "", and SameSite is stored as its cookie text, for example
        // "Strict".
        executeBase(insert, config.getCorsType().name(), config.isEnable(), config.isAnyOriginAccess(),
                config.getDomains() == null ? "" : config.getDomains(), sameSite == null ? null : sameSite.value);
    }

    /**
     * Sets the SameSite value of an interface.
     *
     * @param sameSite a SameSite value (None, Lax or Strict)
     * @param interfaceType the CORS type name (ADMIN or SERVICE)
     */
    public void updateSameSite(String sameSite, String interfaceType) throws CommonDataStoreException {
        CorsConfigDO.SameSite value = CorsConfigDO.SameSite.fromValue(sameSite);
        CorsType type;
        try {
            // The type is trimmed and upper-cased, so " service " gives SERVICE; null becomes "",
            // which valueOf rejects, and that is reported as an unknown type.
            type = CorsType.valueOf(interfaceType == null ? "" : interfaceType.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new CommonDataStoreException("Unknown CORS interface type " + interfaceType, e);
        }
        // The type is checked first, so when both arguments are bad the error names the type.
        if (value == null) {
            throw new CommonDataStoreException("Invalid SameSite value " + sameSite);
        }
        // The canonical text is stored, so the input "lax" is written as "Lax".
        executeBase(updateSameSite, value.value, type.name());
    }
}
