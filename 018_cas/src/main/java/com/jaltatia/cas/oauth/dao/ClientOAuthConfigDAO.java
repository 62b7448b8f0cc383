/*
 * Data access contract for OAuth client settings. Find, query and key-update methods log store
 * failures and return null, false or nothing. getAll, save and delete throw them instead.
 */
package com.jaltatia.cas.oauth.dao;

import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * The stored OAuth client settings, one entry per client id.
 */
public interface ClientOAuthConfigDAO {

    /**
     * The implementation returns clients sorted by client id.
     */
    List<OAuthClientSettings> getAll() throws CommonDataStoreException;

    /** The client with this id; null if there is none or the store cannot be read (logged). */
    OAuthClientSettings findByClientId(String clientId);

    /** A client whose issuer is this one; null if there is none or the store cannot be read (logged). */
    OAuthClientSettings findByIssuer(String issuer);

    /** Adds the client or replaces the stored one with the same id. */
    void save(OAuthClientSettings settings) throws CommonDataStoreException;

    /**
     * Removes the row with this id; an unknown id is not reported.
     */
    void delete(String clientId) throws CommonDataStoreException;

    /** Whether any client is stored; false when the store cannot be read. */
    boolean hasClientConfigured();

    /** Replaces the stored public keys (JWKS) of the client; a store failure is logged. */
    void updateKeyInfo(String clientId, String keyInfo);
}
