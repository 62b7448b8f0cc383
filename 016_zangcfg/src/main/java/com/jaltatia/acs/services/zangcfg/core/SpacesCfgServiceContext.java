/*
 * Loads the Spring bean definitions from spacescfg-context.xml once and exposes the Spaces DAOs
 * and services built there through static getters. The holder class creates the single shared
 * instance lazily on the first getInstance call. JVM class initialisation guarantees it is built
 * only once, even when several threads make that first call at the same time. Every static getter
 * goes through that instance, so the first call to any of them loads the whole context.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.dao.SpacesAuraSettingsDAO;
import com.jaltatia.acs.datalayer.dao.SpacesAutoAssignGroupDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.datalayer.dao.impl.SpacesAuraSettingsDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.SpacesAutoAssignGroupDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.SyncTimeDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.ZangConfigDaoImpl;
import com.jaltatia.acs.services.zangcfg.core.impl.SpacesManagementServiceImpl;
import com.jaltatia.acs.services.zangcfg.sync.SpacesAuraSettingsSyncService;
import com.jaltatia.acs.services.zangcfg.sync.SpacesSyncService;
import com.jaltatia.cas.directory.search.DirectoryDataProvider;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Context for the spacescfg-context.xml file.
 */
public final class SpacesCfgServiceContext {
	
	/**
	 * These are the bean ids looked up in the XML; each must match a bean definition there
	 * exactly, including case, or getBean throws and construction fails.
	 */
	private static final String DIR_PROVIDER = "DirectoryDataProvider";
	private static final String SPACES_MANAGEMENT_SERVICE = "spacesManagementService";
	private static final String ZANG_CONFIG_DAO = "zangConfigDAO";
	private static final String SPACES_AUTOASSIGN_GROUP_DAO = "spacesAutoAssignGroupDAO";
	private static final String SPACES_SYNC_SERVICE = "spacesSyncService";
	private static final String SPACES_AURA_SETTINGS_DAO = "spacesAuraSettingsDAO";
	private static final String SYNC_TIME_DAO = "SyncTimeDAO";
	private static final String SPACES_AURA_SETTINGS_SYNC_SERVICE = "spacesAuraSettingsSyncService";
	private static final String APPCONTEXT = "spacescfg-context.xml";
	
	/**
	 * Field initialisers run before the constructor body, so the context is fully loaded by the
	 * time the constructor fetches beans.
	 */
	private final BeanFactory applicationContext = new ClassPathXmlApplicationContext(APPCONTEXT);
	private final DirectoryDataProvider directoryProvider;
	private final ZangConfigDaoImpl zangConfigDAO;
	private final SpacesAutoAssignGroupDAOImpl spacesAutoAssignGroupDAO;
	private final SpacesManagementService spacesManagementService;
	private final SpacesSyncService spacesSyncService;
	private final SpacesAuraSettingsSyncService spacesAuraSettingsSyncService;
	private final SpacesAuraSettingsDAO spacesAuraSettingsDAO;
	private final SyncTimeDAO syncTimeDAO;

	/**
	 * INSTANCE is built when this nested class is first touched, which happens only inside
	 * getInstance.
	 */
	private static class InstanceHolder {
		 private static final SpacesCfgServiceContext INSTANCE = new SpacesCfgServiceContext();
	}
	
	public static SpacesCfgServiceContext getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Public, so calling it directly builds a second, separate Spring context instead of reusing
	 * the shared one.
	 */
	public SpacesCfgServiceContext() {
		directoryProvider = (DirectoryDataProvider) applicationContext.getBean(DIR_PROVIDER);
		// Several beans are cast to their implementation classes, so the XML must define them with
		// those exact types or construction fails with a ClassCastException.
		zangConfigDAO = (ZangConfigDaoImpl) applicationContext.getBean(ZANG_CONFIG_DAO);
		spacesAutoAssignGroupDAO = (SpacesAutoAssignGroupDAOImpl) applicationContext.getBean(SPACES_AUTOASSIGN_GROUP_DAO);
		spacesManagementService = (SpacesManagementServiceImpl) applicationContext.getBean(SPACES_MANAGEMENT_SERVICE);
		spacesSyncService = (SpacesSyncService) applicationContext.getBean(SPACES_SYNC_SERVICE);
		spacesAuraSettingsSyncService = (SpacesAuraSettingsSyncService) applicationContext.getBean(SPACES_AURA_SETTINGS_SYNC_SERVICE);
		spacesAuraSettingsDAO = (SpacesAuraSettingsDAOImpl) applicationContext.getBean(SPACES_AURA_SETTINGS_DAO);
		 syncTimeDAO = (SyncTimeDAOImpl) applicationContext.getBean(SYNC_TIME_DAO);
	}
	
	/**
	 * Each getter returns the same bean object on every call, because the fields are final and the
	 * instance is shared.
	 */
	public static DirectoryDataProvider getDirectoryProvider() {
		return getInstance().directoryProvider;
	}
	
	public static SpacesManagementService getSpacesManagementService() {
		return getInstance().spacesManagementService;
	}
	
	public static ZangConfigDAO getZangConfigDAO() {
		return getInstance().zangConfigDAO;
	}
	
	public static SpacesAutoAssignGroupDAO getSpacesAutoAssignGroupDAO() {
		return getInstance().spacesAutoAssignGroupDAO;
	}
	
	public static SpacesSyncService getSpacesSyncService() {
		return getInstance().spacesSyncService;
	}
	
	public static SpacesAuraSettingsSyncService getSpacesAuraSettingsSyncService() {
		return getInstance().spacesAuraSettingsSyncService;
	}
	
	public static SpacesAuraSettingsDAO getSpacesAuraSettingsDAO() {
		return getInstance().spacesAuraSettingsDAO;
	}
	
	public static SyncTimeDAO getSyncTimeDAO() {
		return getInstance().syncTimeDAO;
	}
}
