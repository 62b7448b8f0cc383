/*
 * Lazily builds one shared KeyspaceNameResolver from the "userDAO" bean in AcsContext and the DRS
 * DAO of DirectoryInfraProvider, so both must be obtainable at the first call.
 */
package com.jaltatia.acs.datalayer.keyspace;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;

/**
 * The keyspace name resolver of the program, made on first use from the ACS user store and the
 * replicated System Manager data.
 */
public final class KeyspaceNameResolverFactory {

	/**
	 * volatile makes a resolver seen by the unlocked null check a fully built one.
	 */
	private static volatile KeyspaceNameResolver resolver;

	private KeyspaceNameResolverFactory() {
	}

	public static KeyspaceNameResolver getKeyspaceNameResolver() {
		if (resolver == null) {
			synchronized (KeyspaceNameResolverFactory.class) {
				if (resolver == null) {
					resolver = new KeyspaceNameResolver((UserDAO) AcsContext.getBean("userDAO"),
							DirectoryInfraProvider.getInstance().getDrsDAOInstance());
				}
			}
		}
		return resolver;
	}
}
