/*
 * Immutable holder of a single DataSource, passed where PostgreSQL connections are needed; nothing
 * checks it for null.
 */
package com.jaltatia.asm.datamgr.helpers;

import javax.sql.DataSource;

/**
 * Where the System Manager tables (PostgreSQL) are: the DataSource their connections come from.
 */
public class PostgresConnectionInfo
{
    private final DataSource dataSource;

    public PostgresConnectionInfo(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }
}
