/*
 * Gives out a single lazily created TrustedHostsService that reads host names from one Cassandra
 * table in the common keyspace. It also supplies the schema upgrade step that creates that table.
 * The service is created on the first call of getTrustedHostsService and reused after that. It
 * builds a set of case-insensitive HostDataObjects from every row and turns store failures into
 * TrustedHostsServiceException.
 */
package com.jaltatia.cas.trustedhosts;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the trusted hosts service, which reads the hosts from the Cassandra table {@value #TABLE}
 * (one row per host name) that the trusted hosts administration page fills.
 */
public class TrustedHostsServiceFactory {

    public static final String TABLE = "trusted_hosts";
    /**
     * Name of the table's only column.
     */
    static final String HOST = "host";

    /**
     * Eagerly built process-wide instance; getFactory is the only way to reach it.
     */
    private static final TrustedHostsServiceFactory FACTORY = new TrustedHostsServiceFactory();

    /**
     * volatile so that the double-checked creation below publishes a fully built service to other
     * threads.
     */
    private volatile TrustedHostsService service;

    public static TrustedHostsServiceFactory getFactory() {
        return FACTORY;
    }

    public TrustedHostsService getTrustedHostsService() {
        // The unsynchronized check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from each creating a service.
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    service = new CassandraTrustedHostsService(new SessionFactory(Constants.KEY_SPACE));
                }
            }
        }
        return service;
    }

    /** Creates the trusted hosts table (a SchemaUpgrader change). */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sf, String startingVersion,
            String resultingVersion) {
        // The step creates TABLE in the common keyspace with the one column host, which is also
        // passed as the key list, between the given starting and resulting versions.
        return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sf, startingVersion, resultingVersion,
                Constants.KEY_SPACE, TABLE, Collections.singletonList(new ColumnDefinition(HOST)),
                Collections.singletonList(HOST)));
    }

    private static final class CassandraTrustedHostsService extends AbstractCassandraDataStoreBase
            implements TrustedHostsService {

        CassandraTrustedHostsService(SessionFactory sessionFactory) {
            super(sessionFactory);
        }

        @Override
        public Set<HostDataObject> getAllHosts() throws TrustedHostsServiceException {
            try {
                // Because HostDataObject ignores case and blanks, rows such as "Host" and "host "
                // collapse into one element here.
                Set<HostDataObject> hosts = new HashSet<>();
                for (Row row : executeBase(QueryBuilder.select(HOST).from(Constants.KEY_SPACE, TABLE))) {
                    hosts.add(new HostDataObject(row.getString(HOST)));
                }
                return hosts;
            } catch (CommonDataStoreException e) {
                // The store exception is kept as the cause so callers see one checked type.
                throw new TrustedHostsServiceException("Cannot read the trusted hosts", e);
            }
        }
    }
}
