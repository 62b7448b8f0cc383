package com.jaltatia.cas.common;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.impl.CityStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.DepartmentStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.EmailDnStoreImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Process-wide holder of the data stores shared by the services. Each store is built on first use
 * and then reused: every holder class below is loaded only when its getter first runs, and JVM
 * class initialization makes that lazy creation thread-safe without locks.
 */
public class StoresHolder {

	/** Keyspace of the common CAS tables (user cache, pictures, phone numbers). */
	private static final String COMMON_DATA_KEYSPACE = "CAS_Common_Data";

	private static final class CommonDataSessionInit {
		private static final SessionFactory INSTANCE = new SessionFactory(COMMON_DATA_KEYSPACE);
	}

	private static final class ConfigurationStoreInit {
		private static final ConfigurationStore INSTANCE = new ConfigurationStore();
	}

	private static final class KeytabStoreInit {
		private static final KeytabStore INSTANCE = new KeytabStore();
	}

	private static final class NodetoolRepairMgmtDAOInit {
		private static final NodetoolRepairMgmtDAOImpl INSTANCE = new NodetoolRepairMgmtDAOImpl();
	}

	private static final class CityStoreInit {
		private static final CityStore INSTANCE = new CityStoreImpl(CommonDataSessionInit.INSTANCE);
	}

	private static final class DepartmentStoreInit {
		private static final DepartmentStore INSTANCE = new DepartmentStoreImpl(CommonDataSessionInit.INSTANCE);
	}

	private static final class EmailDnStoreInit {
		private static final EmailDnStore INSTANCE = new EmailDnStoreImpl(CommonDataSessionInit.INSTANCE);
	}

	private static final class PictureMetaDataStoreInit {
		private static final PictureMetaDataStore INSTANCE = new PictureMetaDataStore(CommonDataSessionInit.INSTANCE);
	}

	protected StoresHolder() {
	}

	public static ConfigurationStore getConfigurationStore() {
		return ConfigurationStoreInit.INSTANCE;
	}

	public static KeytabStore getKeytabStore() {
		return KeytabStoreInit.INSTANCE;
	}

	public static NodetoolRepairMgmtDAOImpl getNodetoolRepairMgmtDAO() {
		return NodetoolRepairMgmtDAOInit.INSTANCE;
	}

	public static CityStore getCityStore() {
		return CityStoreInit.INSTANCE;
	}

	public static DepartmentStore getDepartmentStore() {
		return DepartmentStoreInit.INSTANCE;
	}

	public static EmailDnStore getEmailToDNStore() {
		return EmailDnStoreInit.INSTANCE;
	}

	public static PictureMetaDataStore getPictureMetaDataStore() {
		return PictureMetaDataStoreInit.INSTANCE;
	}
}
