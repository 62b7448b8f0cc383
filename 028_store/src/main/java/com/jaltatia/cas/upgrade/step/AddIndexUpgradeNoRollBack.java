/*
 * Works like AddIndexUpgradeStep, except that rollbackAllowed() is false, so rollback() leaves in
 * place any index this step created.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Creates a secondary index unless it exists; a rollback keeps the index.
 */
public class AddIndexUpgradeNoRollBack extends AddIndexUpgradeStep
{
    public AddIndexUpgradeNoRollBack(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            String column)
    {
        super(sessionFactory, startingVersion, resultingVersion, keyspace, table, column);
    }

    @Override
    protected boolean rollbackAllowed()
    {
        return false;
    }
}
