/*
 * A Cassandra-backed store with no members of its own, built on a session factory for
 * Constants.KEY_SPACE unless one is given.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Store handed to the cluster SSH public key audit. The keys themselves are exchanged by the
 * node script that the audit runs; the audit reads nothing from this store.
 */
public class ClusterSSHPubKeyStore extends AbstractCassandraDataStoreBase {

    public ClusterSSHPubKeyStore() {
        // The no-argument form creates its own SessionFactory instead of sharing one.
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public ClusterSSHPubKeyStore(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
