/*
 * Callback pair used by SessionDAO: getStatement is called for each run, and newSession just
 * before a re-run on a replaced session.
 */
package com.jaltatia.asm.datamgr.dao.cassandra;

import com.datastax.driver.core.Statement;

import com.jaltatia.asm.core.exceptions.DMException;

/**
 * Supplies the statement a SessionDAO runs. Told when the SessionDAO opened a new session, so
 * that statements prepared on the old one are prepared again.
 */
public interface UserStoreStatementBuilder
{
    Statement getStatement() throws DMException;

    void newSession();
}
