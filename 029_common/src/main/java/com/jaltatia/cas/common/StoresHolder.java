/*
 * Hands out one shared instance of each data store through static getters, each backed by its own
 * nested holder class. A store is created the first time its holder class is initialized, and any
 * holder it references is initialized first, so the first call of one getter can also build the
 * configuration store or the common-data session factory. Two session factories are shared: the
 * configuration store's by the OAuth, expired-certificate and contacts-conflict DAOs, and the
 * common keyspace's by the phone-number, handle, deleted-user, city, department, e-mail and
 * picture stores.
 */
package com.jaltatia.cas.common;

import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.ContactsConflictedUsersStatusDAOImpl;
import com.jaltatia.cas.datastore.ExpiredCertificateDAOImpl;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dao.impl.ClientOAuthConfigDAOImpl;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.phonenumber.dao.impl.CityStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.DepartmentStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.EmailDnStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Process-wide holder of the data stores shared by the services. Each store is built on first use
 * and then reused: every holder class below is loaded only when its getter first runs, and JVM
 * class initialization makes that lazy creation thread-safe without locks.
 */
public class StoresHolder {

	/** Keyspace of the common CAS tables (user cache, pictures, phone numbers). */
	private static final String COMMON_DATA_KEYSPACE = "CAS_Common_Data";

	/**
	 * One SessionFactory for the common keyspace, created on the first getter call of any store
	 * built on it and never replaced.
	 */
	private static final class CommonDataSessionInit {
		private static final SessionFactory INSTANCE = new SessionFactory(COMMON_DATA_KEYSPACE);
	}

	private static final class ConfigurationStoreInit {
		/**
		 * If a constructor here throws, the JVM fails the holder's initialization: the first
		 * getter call gets ExceptionInInitializerError, later calls get NoClassDefFoundError, and
		 * the store is never built again in this class loader.
		 */
		private static final ConfigurationStore INSTANCE = new ConfigurationStore();
	}

	private static final class ConfigurationCacheInit {
		/**
		 * Initializing this holder forces ConfigurationStoreInit first, so the cache wraps the
		 * same configuration store that getConfigurationStore returns.
		 */
		private static final ConfigurationCache INSTANCE = new ConfigurationCache(ConfigurationStoreInit.INSTANCE);
	}

	private static final class ClientOAuthConfigDAOInit {
		/**
		 * Reuses the configuration store's session factory instead of opening another one; the two
		 * DAOs below do the same.
		 */
		private static final ClientOAuthConfigDAO INSTANCE =
				new ClientOAuthConfigDAOImpl(ConfigurationStoreInit.INSTANCE.getSessionFactory());
	}

	private static final class ExpiredCertificateDaoInit {
		private static final ExpiredCertificateDAOImpl INSTANCE =
				new ExpiredCertificateDAOImpl(ConfigurationStoreInit.INSTANCE.getSessionFactory());
	}

	private static final class ContactsConflictedUsersStatusDAOInit {
		private static final ContactsConflictedUsersStatusDAOImpl INSTANCE =
				new ContactsConflictedUsersStatusDAOImpl(ConfigurationStoreInit.INSTANCE.getSessionFactory());
	}

	private static final class SystemPropertyDAOInit {
		/**
		 * Built with no argument; which session or connection it uses is left to its own
		 * constructor, as for the backup, keytab and repair stores.
		 */
		private static final SystemPropertyDAOImpl INSTANCE = new SystemPropertyDAOImpl();
	}

	private static final class SystemAutoBackupDaoInit {
		private static final SystemAutoBackupDaoImpl INSTANCE = new SystemAutoBackupDaoImpl();
	}

	private static final class HandleStoreInit {
		/**
		 * Shares CommonDataSessionInit's factory with the other stores built on it; creating any
		 * of them creates that factory.
		 */
		private static final HandleStore INSTANCE = new HandleStoreImpl(CommonDataSessionInit.INSTANCE);
	}

	private static final class DeletedUserStoreInit {
		private static final DeletedUserStore INSTANCE = new DeletedUserStoreImpl(CommonDataSessionInit.INSTANCE);
	}

	private static final class PhoneNumberStoreInit {
		private static final PhoneNumberStore INSTANCE = new PhoneNumberStoreImpl(CommonDataSessionInit.INSTANCE);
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

	/**
	 * Protected and empty: there is no instance state, so subclassing only gives access to the
	 * static getters.
	 */
	protected StoresHolder() {
	}

	/**
	 * Returns the same instance on every call; the first call runs the store's constructor on the
	 * calling thread, and other threads calling meanwhile wait until it finishes.
	 */
	public static ConfigurationStore getConfigurationStore() {
		return ConfigurationStoreInit.INSTANCE;
	}

	public static ConfigurationCache getConfigurationCache() {
		return ConfigurationCacheInit.INSTANCE;
	}

	public static ClientOAuthConfigDAO getClientOAuthConfigDAO() {
		return ClientOAuthConfigDAOInit.INSTANCE;
	}

	public static ExpiredCertificateDAOImpl getExpiredCertificateDao() {
		return ExpiredCertificateDaoInit.INSTANCE;
	}

	public static ContactsConflictedUsersStatusDAOImpl getContactsConflictedUsersStatusDAO() {
		return ContactsConflictedUsersStatusDAOInit.INSTANCE;
	}

	public static SystemPropertyDAOImpl getSystemPropertyDAO() {
		return SystemPropertyDAOInit.INSTANCE;
	}

	public static SystemAutoBackupDaoImpl getSystemAutoBackupDaoStore() {
		return SystemAutoBackupDaoInit.INSTANCE;
	}

	public static HandleStore getHandleDataStore() {
		return HandleStoreInit.INSTANCE;
	}

	public static DeletedUserStore getDeletedUserStore() {
		return DeletedUserStoreInit.INSTANCE;
	}

	public static PhoneNumberStore getPhoneNumberDataStore() {
		return PhoneNumberStoreInit.INSTANCE;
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
