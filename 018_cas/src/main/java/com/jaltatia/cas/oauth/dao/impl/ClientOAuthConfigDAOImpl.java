/*
 * Stores OAuth client settings in one Cassandra table keyed by client_id. The constructor builds
 * all prepared statements once from COLUMNS. Reads map each row back through toSettings, and
 * writes bind values in the same column order. findByIssuer and hasClientConfigured go through the
 * full-table select rather than an index.
 */
package com.jaltatia.cas.oauth.dao.impl;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The OAuth client settings in the Cassandra table {@value #TABLE} of keyspace CAS_Common_Data,
 * one row per client id.
 */
public class ClientOAuthConfigDAOImpl extends AbstractCassandraDataStoreBase implements ClientOAuthConfigDAO {

    private static final Logger LOGGER = LoggerManager.getLogger(ClientOAuthConfigDAOImpl.class.getName());

    public static final String TABLE = "oauth_client_settings";

    /** Column names, in the order of OAuthClientSettings' full constructor. */
    public static final String[] COLUMNS = { "client_id", "discovery_url", "issuer", "authorization_url", "token_url",
            "key_info", "email_attribute", "client_secret", "device_auth_enabled", "device_auth_url", "jwks_url",
            "client_name", "proxy_address" };

    private final CassandraPreparedStatement selectAll;
    private final CassandraPreparedStatement selectById;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement delete;
    private final CassandraPreparedStatement updateKeys;

    public ClientOAuthConfigDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        String ks = Constants.KEY_SPACE;
        selectAll = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(COLUMNS).from(ks, TABLE));
        // The delete and updateKeys statements use the same client_id condition, so each affects
        // at most one row.
        selectById = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(COLUMNS).from(ks, TABLE)
                .where(QueryBuilder.eq(COLUMNS[0], QueryBuilder.bindMarker())));
        com.datastax.driver.core.querybuilder.Insert ins = QueryBuilder.insertInto(ks, TABLE);
        for (String column : COLUMNS) {
            // One bind marker per column, in COLUMNS order, matching the argument order in save.
            ins.value(column, QueryBuilder.bindMarker());
        }
        insert = new CassandraPreparedStatement(sessionFactory, ins);
        delete = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(ks, TABLE)
                .where(QueryBuilder.eq(COLUMNS[0], QueryBuilder.bindMarker())));
        // Bind order is the new key_info first, then the client id, following the set clause and
        // then the where clause. updateKeyInfo passes them in that order.
        updateKeys = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(ks, TABLE)
                .with(QueryBuilder.set(COLUMNS[5], QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(COLUMNS[0], QueryBuilder.bindMarker())));
    }

    private static OAuthClientSettings toSettings(Row row) {
        String[] v = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            // Every column is read as a string, including device_auth_enabled, and a null column
            // gives a null field.
            v[i] = row.isNull(COLUMNS[i]) ? null : row.getString(COLUMNS[i]);
        }
        return new OAuthClientSettings(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12]);
    }

    @Override
    public List<OAuthClientSettings> getAll() throws CommonDataStoreException {
        List<OAuthClientSettings> result = new ArrayList<>();
        for (Row row : executeBase(selectAll)) {
            result.add(toSettings(row));
        }
        // Sorted by client id so the result has a stable order. findByIssuer depends on this order
        // for which match it returns.
        result.sort(Comparator.comparing(OAuthClientSettings::getClientId));
        return result;
    }

    @Override
    public OAuthClientSettings findByClientId(String clientId) {
        try {
            Row row = getSingleRowBase(executeBase(selectById, clientId));
            return row == null ? null : toSettings(row);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read OAuth client ", clientId);
            return null;
        }
    }

    @Override
    public OAuthClientSettings findByIssuer(String issuer) {
        if (issuer == null) {
            return null;
        }
        try {
            // Reads the whole table and returns the first client in client id order whose issuer
            // matches exactly. Other clients with the same issuer are not reported.
            for (OAuthClientSettings settings : getAll()) {
                if (issuer.equals(settings.getIssuer())) {
                    return settings;
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read the OAuth clients of issuer ", issuer);
        }
        return null;
    }

    @Override
    public void save(OAuthClientSettings s) throws CommonDataStoreException {
        // Rejected before any write, since the id is the row key. A Cassandra insert on an
        // existing id overwrites that row, which is how save replaces a client.
        if (s.getClientId() == null || s.getClientId().isEmpty()) {
            throw new CommonDataStoreException("An OAuth client needs a client id");
        }
        executeBase(insert, s.getClientId(), s.getDiscoveryURL(), s.getIssuer(), s.getAuthorizationURL(), s.getTokenURL(),
                s.getKeyInfo(), s.getEmailAttribute(), s.getClientSecret(), s.getDeviceAuthEnabled(), s.getDeviceAuthURL(),
                s.getJwksURL(), s.getClientName(), s.getProxyAddress());
    }

    @Override
    public void delete(String clientId) throws CommonDataStoreException {
        executeBase(delete, clientId);
    }

    @Override
    public boolean hasClientConfigured() {
        try {
            // Runs the full select and only asks whether getSingleRowBase found a row. An
            // unreadable store reads as no client.
            return getSingleRowBase(executeBase(selectAll)) != null;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read the OAuth clients");
            return false;
        }
    }

    @Override
    public void updateKeyInfo(String clientId, String keyInfo) {
        try {
            // Writes only key_info and leaves the other columns alone.
            executeBase(updateKeys, keyInfo, clientId);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to store the public keys of OAuth client ", clientId);
        }
    }
}
