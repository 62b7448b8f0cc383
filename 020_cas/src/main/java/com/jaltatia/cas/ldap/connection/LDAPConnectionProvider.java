package com.jaltatia.cas.ldap.connection;

import javax.naming.directory.DirContext;

/**
 * resetConnection and retryConnection return a replacement context; callers must use the returned
 * one instead of the one they passed in.
 */
public interface LDAPConnectionProvider
{
	/**
	 * Returns a currently-available LDAP connection.
	 * @return a currently-available LDAP connection.
	 */
	DirContext getConnection();

	/**
	 * Releases an LDAP connection.
	 * @param context the {@link DirContext} to free.
	 */
	void releaseConnection(final DirContext context);

	/**
	 * Closes and resets (closes and creates a new one) the specified {@link DirContext}.
	 * @param dirContext the context to reset.
	 * @return the new, functional {@link DirContext}
	 */
	DirContext resetConnection(DirContext dirContext);

	/**
	 * Obtains a new connection in place of the specified {@link DirContext}.
	 * @param dirContext the context to retry.
	 * @return the new, functional {@link DirContext}
	 */
	DirContext retryConnection(DirContext dirContext);
}
