/*
 * Lazily builds one SessionFactory and one ZangConfigDAO on it through holder classes, both
 * created on the first getZangConfigDAO call. Since class initialisation runs once, every caller
 * shares that DAO.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.datalayer.dao.impl.ZangConfigDaoImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

public class ServerConfigStore {

	private static final class AcsSessionFactoryInit {
		private static final SessionFactory INSTANCE = new SessionFactory();
	}
	
	private static final class ZangConfigDAOInit {
		private static final ZangConfigDAO INSTANCE = new ZangConfigDaoImpl(AcsSessionFactoryInit.INSTANCE);
	}

	public static ZangConfigDAO getZangConfigDAO() {
		return ZangConfigDAOInit.INSTANCE;
	}
	
}
