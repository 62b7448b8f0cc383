/*
 * Synchronizes directory users with the local stores in two phases and records the outcome as a
 * stored sync status. doSync lets only one run proceed per process, marks the stored status
 * IN_PROGRESS, then doActualSync runs syncUsers (clear the LDAP cache table, query directories for
 * the users needing sync in chunks, save pictures, commit updates and last-sync times) and, when
 * enabled, syncAllUsers. syncAllUsers first removes hard-deleted users through per-directory
 * processor tasks fed in batches, then starts one producer task per directory plus an optional
 * AURA producer; these fill a shared deque drained by MAX_POOL_SIZE consumer tasks, and
 * per-directory status objects decide which last-sync times are written. A force-stop flag, set by
 * stopSyncGracefully and checked between steps, turns a run into STOPPED, and processSyncStatus
 * writes the final status.
 */
package com.jaltatia.cas.usersync;

import static com.jaltatia.cas.common.CommonUtils.isCollectionNullOrEmpty;
import static com.jaltatia.cas.common.CommonUtils.isMapNullOrEmpty;
import static com.jaltatia.cas.common.CommonUtils.isStringNullOrEmpty;
import static org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.LdapSyncForceStopStatus;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.directory.util.PictureStoreUtil;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserWarnDetail;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.common.DirectoryResultsWithDirID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * getDataStore and getLdapAttrStore used throughout come from the base class, filled from the
 * arguments of the super call in the package-private constructor.
 */
public class UserSyncService extends AbstractUserSyncBase {
	// Logger initialization
	private static final Logger LOGGER = LoggerManager.getLogger(UserSyncService.class.getName());
	
	/**
	 * User name recorded on the start and stop audit events that syncUsers logs.
	 */
	private static final String SYSADMIN = "sysAdmin";
	/**
	 * Key for the SMGR data source in the status maps and the last-sync-time map, used next to the
	 * real directory ids.
	 */
	public static final String AURA = "AURA";
	
	private final EventLogger auditLogger;
	private final EventCodeWrapper eventCodeWrapper;
	private final DirectoryHandler directoryHandler;

	/**
	 * Batch size in deleteHardDeletedUsers: once a directory's pending map holds this many users,
	 * a copy is queued for that directory's processor and a fresh map starts.
	 */
	private static final int MAX_USERS_MAP_SIZE = 50;

	/** Core pool size of the {@link ExecutorService} */
	private static final int CORE_POOL_SIZE = 20;
	/** Maximum pool size of the {@link ExecutorService} */
	public static final int MAX_POOL_SIZE = 30;

	/**
	 * Time for which the thread waits for next request. If it's not available in this time, then the thread is terminated.
	 */
	private static final long THREAD_KEEP_ALIVE = 60L;

	/**
	 * This {@link ExecutorService} is responsible for creating and executing all the POOL of {@link LDAPDataAccesser} threads. Here pool size is
	 * CORE_POOL_SIZE{@value #CORE_POOL_SIZE} and max pool size is MAX_POOL_SIZE{@value #MAX_POOL_SIZE}.
	 */
	private static final ExecutorService LDAP_PUT_ALL_DATA_BY_PRODUCER = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, THREAD_KEEP_ALIVE,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new CasThreadFactory("Ldap-producer-data-putter"));

	/**
	 * This {@link ExecutorService} is responsible for creating and executing all the POOL of {@link LDAPAndSMGRDataConsumer} threads. Here pool
	 * size is CORE_POOL_SIZE{@value #CORE_POOL_SIZE} and max pool size is MAX_POOL_SIZE{@value #MAX_POOL_SIZE}.
	 */
	private static final ExecutorService LDAP_GET_ALL_DATA_BY_CONSUMER = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, THREAD_KEEP_ALIVE,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new CasThreadFactory("Ldap-consumer-data-getter"));

	/**
	 * One instance is shared by every producer, consumer and deleted-user processor this class
	 * starts, and is also used here to read and write per-directory last sync times and unique-id
	 * attribute names.
	 */
	private PhoneNumberStoreImpl phoneNumberStoreImpl = new PhoneNumberStoreImpl();

	/**
	 * Read by clearDeletedMoreLDAPUsersWarnAlarm and handed to the consumer and deleted-user
	 * processor tasks.
	 */
	private DeletedUserStore deletedUserStore;
	private final ConfigurationStore configurationStore;

	/**
	 * cassandra table handler
	 */
	private final HandleStore handleStore;
	/**
	 * This store and the two below are passed unchanged to the consumer and deleted-user processor
	 * tasks.
	 */
	private final DepartmentStore deptStore;
	private final CityStore cityStore;
	private final EmailDnStore emailDNStore;
	
	/**
	 * This map contains the last time when sync was run for a particular directory.
	 */
	private static Map<String,Long> directoryLastUpdatedTime = new HashMap<>();
	
	/**
	 * Keys deleted from the LDAP cache table when truncating it fails.
	 */
	private static List<String> listOfKeysToBeDelete = Arrays.asList("mail", "EmailAddressGroup",
            "IMAddressGroup");
	
	/**
	 * Replaced with the full cluster server list at the start of every syncAllUsers run.
	 */
	private Set<ClusterServer> clusterServer = null;
	
	/**
	 * Static, so all service instances read cluster servers through the same store.
	 */
	private static final ClusterStore clusterStore = new ClusterStore();
	
	/**
	 * Receives the IP address of every cluster server on each syncAllUsers run and is passed to
	 * the consumers and the SMGR deleted-user processor; nothing here removes entries, so it
	 * accumulates across runs of one instance.
	 */
	private final Set<String> setOfServers = new HashSet<>();
	
	/**
	 * TO ensure that only one user sync to be running at a time
	 */
	private static final AtomicBoolean userSyncInProgress = new AtomicBoolean(false);

	/**
	 * Used only for the alarm-clear event; the start and stop events of syncUsers go through the
	 * injected auditLogger instead.
	 */
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();

	/**
	 * Static, so the raised state is shared by all instances; clearDeletedMoreLDAPUsersWarnAlarm
	 * clears it once no warning details remain.
	 */
	public static final Alarm DELETED_MORE_LDAP_USERS_WARN_ALARM = new Alarm(EventCodes.DELETED_MORE_LDAP_USERS_ALARM_RAISE,
			EventCodes.DELETED_MORE_LDAP_USERS_ALARM_CLEAR);

	/**
	 * Uses a fixed multi-source configuration rather than one read from the configuration store;
	 * everything else is built as in the other public constructor.
	 */
	public UserSyncService(String appId, ConfigurationStore configStore, MultiSourceConfiguration multiSourceConfig,
	        EventCodeWrapper eventCodeWrapper) {
		this(	new UserSyncDataStore(appId),
				configStore,
				new FixedMultiSourceConfigurationProvider(multiSourceConfig),
				LoggerManager.getAuditLogger(),
                eventCodeWrapper);
	}

    /**
     * Reads the multi-source configuration through the configuration store instead of taking it as
     * an argument.
     */
    public UserSyncService(String appId, ConfigurationStore configurationStore, EventCodeWrapper eventCodeWrapper) {
		this(new UserSyncDataStore(appId),
		        configurationStore,
		        new DatastoreMultiSourceConfigurationProvider(configurationStore),
		        LoggerManager.getAuditLogger(),
                eventCodeWrapper);
	}

	/**
	 * Builds the directory handler from the attribute mapping store and the same provider, and
	 * takes the handle, department, city, deleted-user and email-to-DN stores from StoresHolder.
	 */
	private UserSyncService(UserSyncDataStore dataStore, ConfigurationStore configurationStore,
	        MultiSourceConfigurationProvider multiSourceConfigProvider, EventLogger auditLogger,
            EventCodeWrapper eventCodeWrapper) {

		this(dataStore, configurationStore, multiSourceConfigProvider, new DirectoryHandlerImpl(
                configurationStore.getLdapAttrMappingStore(), multiSourceConfigProvider), auditLogger, eventCodeWrapper,
				StoresHolder.getHandleDataStore(),
				StoresHolder.getDepartmentStore(), 
				StoresHolder.getCityStore(),
				StoresHolder.getDeletedUserStore(), 
                StoresHolder.getEmailToDNStore());
	}

	/**
	 * Takes every collaborator as an argument, so the directory handler and stores can be supplied
	 * by the caller instead of coming from StoresHolder.
	 */
	UserSyncService(UserSyncDataStore dataStore, ConfigurationStore configurationStore,
	        MultiSourceConfigurationProvider multiSourceConfigProvider, DirectoryHandler directoryHandler, EventLogger auditLogger,
            EventCodeWrapper eventCodeWrapper, HandleStore handleStore,
			 DepartmentStore deptStore, CityStore cityStore, DeletedUserStore deletedUserStore, EmailDnStore emailDnStore) {
		super(dataStore, configurationStore.getLdapAttrMappingStore(), multiSourceConfigProvider);
		this.configurationStore = configurationStore;
		this.auditLogger = auditLogger;
		this.eventCodeWrapper = eventCodeWrapper;
		this.directoryHandler = directoryHandler;
		this.handleStore = handleStore;
		this.deptStore = deptStore;
		this.cityStore = cityStore;
		this.deletedUserStore = deletedUserStore;
		this.emailDNStore = emailDnStore;
	}

	/**
	 * Runs the first phase: clears the cache table, lets the data store pick the users needing
	 * sync, queries directories for their changes and commits them. With an empty user list it
	 * only stamps each directory's last sync time with now.
	 */
	public void syncUsers(int chunkSize, int sleepInterval) 
	        throws DataStoreException, DirectoryException, LDAPSyncStopException {
		LOGGER.info("Preparing to start LDAP User Synchronization...");

		// Taken before any work; the same value goes to the directory queries and becomes the
		// stored last sync time in updateSyncedUsers.
		long currentSyncTime = System.currentTimeMillis();

		try {
			LOGGER.info("Clearing the LDAP cache table...");
			// The user sync table is truncated instead of deleted from
			getDataStore().truncateLdapCacheTable();
			LOGGER.logBuilderWarn("Cleaned the LDAP cache table successfully by truncating ...");
		} catch (CommonDataStoreException e) {
			// Truncation failure is not fatal: the keyed delete below is tried, and only if that
			// fails too is a DataStoreException thrown, wrapping the first exception rather than
			// the second.
			LOGGER.logException(e, "Unable to clear the ldap cache table (will try to run manually): ", e);
			// Fall back to deleting the cached keys
			try {
				getDataStore().deleteLdapCacheTableWithInClause(listOfKeysToBeDelete);
				LOGGER.logBuilderWarn("Cleaned the LDAP cache table successfully by deleting ...");
			} catch (CommonDataStoreException e1) {
				throw new DataStoreException("Unable to clear LDAP cache table", e);
			}
		}

        List<UserSyncDataObject> usersToSync;
        try {
            // Without mandatory attribute mappings the run returns before prepareForSync, with no
            // audit events and no last sync time updates; doActualSync still goes on to the
            // phone-number phase.
            if (directoryHandler.getMandatoryAttrsMap().isEmpty()) {
                LOGGER.info("No result attribute found. User synchronization aborted.");
                return;
            }

            // Must run before getUsersToSync, which reads the users this call prepares.
            getDataStore().prepareForSync(directoryHandler);

            usersToSync = getDataStore().getUsersToSync();
        } catch (CommonDataStoreException e) {
        	LOGGER.logException(e, "Unable to get users for synchronization: ", e);
        	throw new DataStoreException("Unable to get users for synchronization", e);
		}

        // Skip the users sync when no user needs synchronization
        if (!usersToSync.isEmpty()) {
	        // Every exit from this block logs either a stop event with counts or, from the catch
	        // below, a stop event with zero counts and the exception.
	        try {
	        	LOGGER.logBuilderWarn("LDAP User Synchronization started with ", usersToSync.size(),
	        			" users to synchronize.");

	    		// Start event carrying the number of users to synchronize.
	    		auditLogger.logEvent(new LogEvent(eventCodeWrapper.getLdapSyncStartEventCode(),
	    				SYSADMIN, null, null, usersToSync.size(), null, null));

	            List<UserSyncDataObject> updatedUsers;
	            int deactivatedUserCount = 0;
	            long dirLastSyncTime = 0;
	            try {
	            	// A failed read is logged and leaves the value at 0, which the next line
	            	// replaces with the current time.
	            	dirLastSyncTime = getDirectoryLastSyncTime();
	            } catch (CommonDataStoreException e) {
	            	LOGGER.logException(e, "Could not retrive lastDirectorySyncTime", e);
	            }

	            // Zero means no stored time: for example a first run with no recorded sync gets
	            // now, so only changes after this moment count as updates.
	            dirLastSyncTime = (0 == dirLastSyncTime) ? System.currentTimeMillis() : dirLastSyncTime;

	            LOGGER.logBuilderWarn(" Find the updated user after dirLastSyncTime = ", dirLastSyncTime );
	            // Collects the updated users from all chunks; it throws LDAPSyncStopException
	            // itself if a stop is seen before a chunk.
	            updatedUsers = processUserSync(chunkSize, sleepInterval, usersToSync, currentSyncTime, directoryHandler, dirLastSyncTime);

		        // Checked again after the last chunk so a stop during the final directory query
		        // prevents pictures and commits; the exception is caught below, which logs the
		        // stop event and rethrows.
		        if (LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()) {
		                LOGGER.logBuilderWarn("LDAP sync stop is triggered");
		                updatedUsers.clear();
		                throw new LDAPSyncStopException();
		        }

	            // Must precede the commit: the picture attribute of each updated user is replaced
	            // by "yes" or removed here, and updateSyncedUsers then stores these modified
	            // objects.
	            savePictureForUpdatedUsers(updatedUsers);

	            // Returns the number of users the data store deactivated while committing.
	            deactivatedUserCount = updateSyncedUsers(updatedUsers,
	            		directoryHandler,
	            		currentSyncTime);


	            LOGGER.logBuilderWarn("LDAP User Synchronization complete: ", updatedUsers.size(),
	            		" users updated. ", deactivatedUserCount, " users deactivated.");

	    		auditLogger.logEvent(new LogEvent(eventCodeWrapper.getLdapSyncStopEventCode(), SYSADMIN,
	    				null, null, updatedUsers.size(), deactivatedUserCount, null));
	            
	        } catch (DataStoreException | DirectoryException | RuntimeException | LDAPSyncStopException e) {
	        	// Logs a stop event with zero counts and the exception, then rethrows so
	        	// doActualSync can map it to FAILED or STOPPED.
	        	auditLogger.logEvent(new LogEvent(eventCodeWrapper.getLdapSyncStopEventCode(), SYSADMIN,
	    				null, null, 0, 0, e));

	        	throw e;
	        }
        } else {
        	try {
				// With nothing to sync, every available directory is stamped with the current
				// time; updateSyncedUsers, by contrast, leaves the times unchanged when the
				// directories return no updates.
				for (String dirId : directoryHandler.getAvailableDirectoryIds()) {
					getDataStore().setLastSyncTime(System.currentTimeMillis(), dirId);
				}
			} catch (CommonDataStoreException e) {
				throw new DataStoreException("Unable to set last sync time", e);
			}
        	
        	LOGGER.info("No user needed synchronization. User synchronization skipped. Continuing with system manager synchronization");
        }
    }

	
	/**
	 * When picture updates are enabled, saves the highest-priority picture per email, normalizes
	 * the picture attribute, and deletes stored pictures of users that no longer have one;
	 * otherwise only the normalization runs and the collected emails are discarded.
	 */
	private void savePictureForUpdatedUsers(List<UserSyncDataObject> updatedUsers) throws DataStoreException {
		if (!isCollectionNullOrEmpty(updatedUsers)) {
			// Filled by removePhotoObjectIfExists with the lowercase emails of users whose picture
			// attribute is empty.
			Set<String> emailIdSet = new HashSet<>();

			// getUpdatedUsersPhoto must run before removePhotoObjectIfExists, because it reads the
			// binary picture that the latter replaces with "yes".
			if (shouldDoPictureUpdate()) {
				getUpdatedUsersPhoto(updatedUsers);
				removePhotoObjectIfExists(emailIdSet, updatedUsers);
				deletePictureFromDBIfDeletedOnLDAP(emailIdSet);
			} else {
				removePhotoObjectIfExists(emailIdSet, updatedUsers); 
			}
		} else {
				LOGGER.logBuilderFinest("Updated user list size is zero.");
		}
	}

	/**
	 * A failure for one email is logged and the loop continues with the next.
	 */
	private void deletePictureFromDBIfDeletedOnLDAP(Set<String> emailIdSet) {
		for (String emailToDelete : emailIdSet) {
			try {
				LOGGER.logBuilderFinest("Picture not found for updated user : ", emailToDelete, ". Check if picture exists in database and delete it.");
				// Uses the same "DIRECTORY" source label as the bulk save in getUpdatedUsersPhoto.
				PictureStoreUtil.getInstance().getPictureSaver().deleteUserPicture(emailToDelete, "DIRECTORY");
			} catch (CommonDataStoreException | RuntimeException e) {
				LOGGER.logException(e, "Unable to delete picture for user: ", emailToDelete, e);
			}
		}
	}

	/**
	 * Resolves the picture and email attribute names through the mapping of each user's parent
	 * server, then handles three cases: no email, a picture present, or no picture. A mapping
	 * failure for any user aborts the whole loop with a DataStoreException, so syncUsers fails
	 * before committing.
	 */
	private void removePhotoObjectIfExists(Set<String> emailIdSet, List<UserSyncDataObject> updatedUsers) throws DataStoreException {
		for (UserSyncDataObject userObject : updatedUsers) {
			try {
				String parentId = DirectoryInfraProvider.getInstance().getParentServerId(userObject.getSourceDirId());
				String pictureAttr = getLdapAttrStore().getAttribute(parentId, "PictureURL").getAttrValue();
				String email = getLdapAttrStore().getAttribute(parentId, "EmailAddress").getAttrValue();

				// Users with no email, or an empty first email, lose the picture attribute so no
				// picture is kept for them.
				if (isCollectionNullOrEmpty(userObject.getAttribute(email)) || isStringNullOrEmpty(userObject.getAttribute(email).get(0))) {
					LOGGER.logBuilderFine("User with DN ", userObject.getDn(),
							" lacks e-mail address attribute, removing picture from user sync data object.");
					userObject.removeAttribute(pictureAttr);
				} else if (!isCollectionNullOrEmpty(userObject.getAttribute(pictureAttr))) {
					LOGGER.logBuilderFinest("Setting photo object to 'yes' in user sync data object for ", userObject.getAttribute(email));
					// The binary value is replaced by a single "yes", so only that marker reaches
					// updateSyncedUsers.
					userObject.setAttribute(pictureAttr, Collections.singletonList("yes"));
				} else {
					// Lowercased with the default locale, the same way buildLDAPUserDetails
					// lowercases the emails it saves.
					emailIdSet.add(userObject.getAttribute(email).get(0).toLowerCase(Locale.getDefault()));
				}
			} catch (CommonDataStoreException | RuntimeException e) {
				LOGGER.logException(e, "Unable to get attribute mapping for PictureURL", e);
				throw new DataStoreException("Unable to get attribute mapping for PictureURL", e);
			}
		}
	}

	/**
	 * Errors from resolving or saving pictures are only logged, so picture problems never stop the
	 * sync.
	 */
	private void getUpdatedUsersPhoto(List<UserSyncDataObject> updatedUsers) {
			LOGGER.logBuilderFinest("In getUpdatedUsersPicture()");
		
			List<ServerConfigParams> serverConfigParams = DirectoryInfraProvider.getInstance().getServerConfigurations();
			// Sorts in place using the natural ordering of ServerConfigParams before the priority
			// selection walks the list.
			Collections.sort(serverConfigParams);

			LOGGER.logBuilderFinest("Going to save pictures for : ", updatedUsers.size(), " updated users.");
			
			try {
				Map<String, LDAPUserDetails> pictureDetailsMap = getPictureFromHighestPrioritySource(serverConfigParams, updatedUsers);

				// The bulk save is skipped when no user has a usable binary picture.
				if (!isCollectionNullOrEmpty(pictureDetailsMap.values())) {
					List<LDAPUserDetails> ldapUserDetails = new ArrayList<LDAPUserDetails>(pictureDetailsMap.values());
					PictureStoreUtil.getInstance().getPictureSaver().savePictureInBulk(ldapUserDetails, "DIRECTORY", true);
				}
			} catch (CommonDataStoreException | DataStoreException e) {
				LOGGER.logException(e, "Unable to save picture", e);
			}
	}

	/**
	 * This is to check if multiple DNs for same email id are present in updatedUsers,
	 * get the user details with highest priority
	 * @param serverConfigParams
	 * @param updatedUsers
	 * @return
	 * @throws DataStoreException
	 */
	private Map<String, LDAPUserDetails> getPictureFromHighestPrioritySource(List<ServerConfigParams> serverConfigParams, List<UserSyncDataObject> updatedUsers) throws DataStoreException {
		LOGGER.logBuilderFinest("In getPictureFromHighestPrioritySource()");

		// Case-insensitive keys make emails differing only in case count as one user; a lower
		// provenance value wins. Example: a user first seen from a directory with provenance 2 is
		// stored with 2, then seen from one with provenance 1; since 2 > 1 the entry is replaced.
		CaseInsensitiveMap emailToProvenanceMap = new CaseInsensitiveMap();
		CaseInsensitiveMap pictureDetailsMap = new CaseInsensitiveMap();

        try {
			for(UserSyncDataObject userSyncDataObject : updatedUsers) {
				String parentId = DirectoryInfraProvider.getInstance().getParentServerId(userSyncDataObject.getSourceDirId());
				String emailAttr = getLdapAttrStore().getAttribute(parentId, "EmailAddress").getAttrValue();
				String pictureAttr = getLdapAttrStore().getAttribute(parentId, "PictureURL").getAttrValue();
				
				// Only users with both an email and a picture attribute take part.
				if (!isCollectionNullOrEmpty(userSyncDataObject.getAttribute(emailAttr)) && !isCollectionNullOrEmpty(userSyncDataObject.getAttribute(pictureAttr))) {
					String userEmail = userSyncDataObject.getAttribute(emailAttr).get(0);
					Object pictureVal = userSyncDataObject.getAttribute(pictureAttr).get(0);
					byte[] pictureValue = null;
	
					// Non-binary values leave pictureValue null, and the branch below then records
					// nothing for a new email.
					if (pictureVal instanceof byte[]) {
						pictureValue = (byte[]) pictureVal;
					}
	
					// For an email already in the map this call does the priority comparison
					// itself and returns true, so the loop below runs only for new emails.
					boolean userExists = checkIfAlreadyExists(emailToProvenanceMap, userSyncDataObject, pictureDetailsMap);
	
					if (!userExists) {
						LOGGER.logBuilderFinest("New user found , add entry to the map.");
						// Records the provenance of the server whose id matches the user's source
						// directory, but only when the picture is non-empty.
						for (ServerConfigParams configParam : serverConfigParams) {
							if (userSyncDataObject.getSourceDirId().equalsIgnoreCase(configParam.getServerId())
									&& pictureValue != null && pictureValue.length > 0) {
								emailToProvenanceMap.put(userEmail, configParam.getProvenance());
								LDAPUserDetails ldapUserDetails = buildLDAPUserDetails(userEmail, pictureValue);
								pictureDetailsMap.put(userEmail, ldapUserDetails);
								break; //we don't need to go thorough all other DirectoryConfig's.
							}
						}
					}
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Unable to get photo for the updated user.", e);
			throw new DataStoreException("Unable to get photo for the updated user", e);
		}
        
		return pictureDetailsMap;
	}

	private LDAPUserDetails buildLDAPUserDetails(String userEmail, byte[] pictureArr) {
		LDAPUserDetails ldapUserDetail = new LDAPUserDetails();
		ldapUserDetail.setUserMailId(userEmail.toLowerCase(Locale.getDefault()));
		ldapUserDetail.setPictureData(pictureArr);
		return ldapUserDetail;
	}

	/**
	 * The email is read with the same mapping lookup as in the caller; the case-insensitive map
	 * decides whether it counts as a duplicate.
	 */
	private boolean checkIfAlreadyExists(Map<String, Integer> emailToProvenanceMap, UserSyncDataObject userSyncDataObject,
										 Map<String, LDAPUserDetails> pictureDetailsMap) throws CommonDataStoreException {
		String parentId = DirectoryInfraProvider.getInstance().getParentServerId(userSyncDataObject.getSourceDirId());
		String emailAttr = getLdapAttrStore().getAttribute(parentId, "EmailAddress").getAttrValue();
		String userEmail = userSyncDataObject.getAttribute(emailAttr).get(0);

		if (emailToProvenanceMap.containsKey(userEmail)) {
			LOGGER.logBuilderFinest("User email already exists, update if provenance is higher.");
			checkIfPriorityIsHigher(emailToProvenanceMap, userSyncDataObject, userEmail, pictureDetailsMap);
			return true;
		}

		return false;
	}

	private void checkIfPriorityIsHigher(Map<String, Integer> emailToProvenanceMap, UserSyncDataObject userSyncDataObject,
										 String userEmail, Map<String, LDAPUserDetails> pictureDetailsMap) throws CommonDataStoreException {
		String parentId = DirectoryInfraProvider.getInstance().getParentServerId(userSyncDataObject.getSourceDirId());
		ServerConfigParams serverConfigParams = DirectoryInfraProvider.getInstance().getServerConfigurationWithKey(userSyncDataObject.getSourceDirId());
		String pictureAttr = getLdapAttrStore().getAttribute(parentId, "PictureURL").getAttrValue();
		Object pictureVal = userSyncDataObject.getAttribute(pictureAttr).get(0);
		byte[] pictureValue = null;

		if (pictureVal instanceof byte[]) {
			pictureValue = (byte[]) pictureVal;
		}

		// Replaces only when the stored provenance is strictly greater than this server's, so on a
		// tie the first user seen keeps the entry.
		if (emailToProvenanceMap.get(userEmail) > serverConfigParams.getProvenance()) {
			emailToProvenanceMap.put(userEmail, serverConfigParams.getProvenance());
			pictureDetailsMap.put(userEmail, buildLDAPUserDetails(userEmail, pictureValue));
		}
	}

	/**
	 * Queries directories in slices of chunkSize users, pausing sleepInterval seconds between
	 * slices but not after the last. Example: 250 users with chunkSize 100 gives slices 0-100,
	 * 100-200 and 200-250 with two pauses. chunkSize must be positive, because the index advances
	 * by it.
	 */
	private List<UserSyncDataObject> processUserSync(int chunkSize, int sleepInterval, List<UserSyncDataObject> usersToSync,
													 long currentSyncTime, DirectoryHandler directoryHandler, long dirLastSyncTime)
			throws DirectoryException, DataStoreException, LDAPSyncStopException {
		List<UserSyncDataObject> updatedUsers = new ArrayList<>();
		for (int i = 0; i < usersToSync.size(); i += chunkSize) {
			// Checked before each slice, so a stop takes effect only after the slice in progress
			// has been queried.
			if (LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()) {
				LOGGER.logBuilderWarn("LDAP sync stop is triggered");
				throw new LDAPSyncStopException();
			}

			int endIndex = i + chunkSize;
			if (endIndex > usersToSync.size()) {
				endIndex = usersToSync.size();
			}

			// A view of usersToSync, not a copy.
			List<UserSyncDataObject> subList = usersToSync.subList(i, endIndex);

			LOGGER.logBuilderFine("Synchronizing users #", i + 1, " to #", endIndex, "...");

			// The first and current sync times bound what the directories report as changes.
			updatedUsers.addAll(directoryHandler.getUserUpdatesFromDirectories(subList, dirLastSyncTime, currentSyncTime));

			try {
				if (endIndex < usersToSync.size()) {
					LOGGER.logBuilderFine("Sleep for ", sleepInterval, " sec. before next LDAP search request.");
					// Multiplied as a long, so large intervals do not overflow int milliseconds.
					Thread.sleep(sleepInterval * 1000L);
				}
			} catch (InterruptedException e) {}
		}

		return updatedUsers;
	}

    /**
     * Commits the updates, then stamps every available directory with currentSyncTime; when there
     * are no updates the stored times stay as they were, so the next run looks back to the same
     * earlier time.
     */
    private int updateSyncedUsers(List<UserSyncDataObject> updatedUsers, DirectoryHandler directoryHandler, long currentSyncTime)
            throws DataStoreException {
        int deactivatedUserCount = 0;
        if (!updatedUsers.isEmpty()) {
            LOGGER.logBuilderFine("Committing ", updatedUsers.size(), " updated users to data store...");
            // The mandatory attribute map is passed along with the users; the data store returns
            // how many users it deactivated.
            deactivatedUserCount = getDataStore().updateSyncedUsers(
                    updatedUsers, directoryHandler.getMandatoryAttrsMap(), currentSyncTime);

			try {
				for (String dirId : directoryHandler.getAvailableDirectoryIds()) {
					getDataStore().setLastSyncTime(currentSyncTime, dirId);
				}
			} catch (CommonDataStoreException e) {
				throw new DataStoreException("Unable to set last sync time", e);
			}
            LOGGER.logBuilderInfo("Saved results of LDAP User Synchronization: ", updatedUsers.size(),
                    " users updated. ", deactivatedUserCount, " users deactivated.");

        } else {
        	LOGGER.fine("No user update found - Will NOT update the last sync time for the directories");
        }

        return deactivatedUserCount;
    }

	/**
	 * Perform entire LDAP/SMGR synchronization process
	 * 
	 * @throws DataStoreException 
	 * @throws LDAPSyncStopException 
	 */
	public void syncAllUsers() throws DataStoreException, LDAPSyncStopException {
		// Reassigned after the hard-delete step and again before the last-sync-time checks, so
		// each step reports its own errors.
		boolean errorOccured = false;

		// Get the latest set of cluster servers list from cassandra
		try {
			// A read failure becomes a RuntimeException, which doActualSync maps to FAILED.
			clusterServer = clusterStore.getAllClusterServers();
		} catch (CommonDataStoreException e1) {
			LOGGER.logException(e1, "Error in reading cluster information ", getFullStackTrace(e1));
			throw new RuntimeException(e1);
		}
		// Adds every cluster server's IP address to the set later handed to the consumers and the
		// SMGR deleted-user processor.
		setOfServers.addAll(clusterServer.stream().map(e2 -> {
            return e2.getServerIpAddress();
        }).collect(Collectors.toSet()));
		
		Map<String, String> emailToUUIDMap = new HashMap<>();

    	// Load the cached handle entries
		try {
			// A load failure is only logged, so consumers then start with an empty email-to-UUID
			// map.
			emailToUUIDMap.putAll(handleStore.loadEntriesToCache());
		} catch (CommonDataStoreException e) {
			LOGGER.logBuilderError("Error updating email cache");
		}

		try {
			// On failure the static map keeps its previous contents, or stays empty on the first
			// run.
			directoryLastUpdatedTime = phoneNumberStoreImpl.getAllDirectoriesLastSyncTime();
		} catch (CommonDataStoreException e1) {
			LOGGER.logBuilderError("Error connecting cassandra table cache_phone_number_last_sync");
		}

		// An empty map is treated as a first run: the hard-delete step is skipped and consumers
		// are told to ignore existing data.
		boolean ignoreExistingDataCheck = directoryLastUpdatedTime.isEmpty();

		// Delete hard-deleted users
		errorOccured = deleteHardDeletedUsers(this.configurationStore.getLdapAttrMappingStore(),
				ignoreExistingDataCheck, false);

		// Errors while deleting hard-deleted users end the run before any producer starts.
		if (errorOccured) {
			throw new DataStoreException("Unable to complete the LDAP/SMGR sync due to error in data processing ");
		}

		// Shared by all producers, which add results tagged with a directory id, and all
		// consumers, which drain it.
		LinkedBlockingDeque<DirectoryResultsWithDirID> linkedBlockingQueue = new LinkedBlockingDeque<DirectoryResultsWithDirID>();

		// GET ALL THE DIRECTORIES and their LDAP SERVICES
		Map<String, DirectoryService> directoryServiceMap = DirectoryInfraProvider.getInstance().getDirectoryServiceMap();
		
		// Every directory starts at false in this static map; it is set true for any directory
		// whose producer could not be created, and for AURA when AURA sync is skipped.
		for (String dirId : directoryServiceMap.keySet()) {
			LDAPDataChunks.eachDirectorySearchStatus.put(dirId, false);
		}

		boolean auraSyncSkipped = !shouldSyncAuraData();
		LDAPDataChunks.eachDirectorySearchStatus.put(AURA, auraSyncSkipped);

		// One cutoff time is shared by all LDAP producers of this run.
		long currentTimeUptoWhichDirectoryWillLookData = System.currentTimeMillis();

		// A concurrent map, since it is handed to producer tasks running on pool threads; its
		// status objects decide below which last sync times are written.
		Map<String, DirectoryStatusMaintainer> eachDirectoryCompleteStatus = new ConcurrentHashMap<>();
		
		for (Entry<String, DirectoryService> eachDirectory : directoryServiceMap.entrySet()) {
			String dirId = eachDirectory.getKey();
			Long lastTimeSyncRunForDirectory = directoryLastUpdatedTime.get(dirId);
			
			// A directory with no stored time starts from 0.
			if (lastTimeSyncRunForDirectory == null) {
				// This directory is not yet listed in the cache table
				lastTimeSyncRunForDirectory = Long.valueOf(0);
			}
			
			eachDirectoryCompleteStatus.put(dirId, new DirectoryStatusMaintainer(dirId, lastTimeSyncRunForDirectory));
		}
		//not to run inside for loop below. For optimization, we are searching once for it
		Map<String, String> dirIdAndUniqueIDName = new HashMap<>();
		// Resolves each directory's unique-id attribute name once, looked up under the parent
		// server id when the directory has a different parent. Example: directory "d2" with parent
		// "d1" is looked up as "d1" and stored under "d2".
		for (Entry<String, DirectoryService> eachDirectory : directoryServiceMap.entrySet()) {
			String dirId = eachDirectory.getKey();
			String key = dirId;
			ServerConfigParams serverConfigParam = DirectoryInfraProvider.getInstance().getServerConfigurationWithKey(dirId);
			if (serverConfigParam.getParentServerId() != null && 
					!serverConfigParam.getParentServerId().equals(serverConfigParam.getServerId())) {
				key = serverConfigParam.getParentServerId();
			}
			String uniqueId = phoneNumberStoreImpl.getTypeUniqueIdForGivenDirectory(key);
			dirIdAndUniqueIDName.put(dirId, uniqueId);
		} 
		for (Entry<String, DirectoryService> eachDirectory : directoryServiceMap.entrySet()) {
		    // Checked before each producer is created; a stop here throws out of the method while
		    // producers already submitted keep running.
		    if (LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()) {
		        LOGGER.logBuilderWarn("LDAP sync stop is triggered");
		        throw new LDAPSyncStopException();
		    }
			String dirId = eachDirectory.getKey();
			String key = dirId;
			
			ServerConfigParams serverConfigParam = DirectoryInfraProvider.getInstance().getServerConfigurationWithKey(dirId);
			if (serverConfigParam.getParentServerId() != null && 
					!serverConfigParam.getParentServerId().equals(serverConfigParam.getServerId())) {
				key = serverConfigParam.getParentServerId();
			}
			
			Callable<Boolean> taskForEachDirectory = null;
			// These per-directory filter and timestamp attribute settings are passed straight to
			// the producer.
			DirectoryConfig dirConfig = serverConfigParam.getDirectoryConfig();
			String lastUpdatedTimeattr = dirConfig.getLastUpdatedTimeAttr();
			String activeUserFilterForThisDirId = dirConfig.getOnlyActiveUsersFilter();
			String additionalFilterForThisDirId = dirConfig.getAdditionalFilter();
			LOGGER.logBuilderInfo("Additional filter ", additionalFilterForThisDirId);
			try {
				taskForEachDirectory = new LDAPDataAccesser(dirId, 
						eachDirectory.getValue(), 
						DirectoryInfraProvider.getInstance().getAttributeMappings(dirId),
						linkedBlockingQueue, lastUpdatedTimeattr,
						eachDirectoryCompleteStatus,
						activeUserFilterForThisDirId,
						additionalFilterForThisDirId,
						phoneNumberStoreImpl,
						currentTimeUptoWhichDirectoryWillLookData, 
						dirIdAndUniqueIDName.get(key));
				// Runs in the producer pool, which is also used by the deleted-user processors;
				// with an unbounded work queue a ThreadPoolExecutor never grows beyond its 20 core
				// threads. The Future is not kept, so a producer reports only through its status
				// object.
				LDAP_PUT_ALL_DATA_BY_PRODUCER.submit(taskForEachDirectory);
			} catch (CommonDataStoreException e) {
				// If we are not able to create a thread for a particular directory, then set the
				// status so that data of this directory is not putted in cassandra
				LOGGER.logBuilderError("Task for directory not created ",dirId);
				// Marking the producer incomplete means this directory's last sync time is not
				// written below and the run ends with a DataStoreException.
				LDAPDataChunks.eachDirectorySearchStatus.put(dirId, true);
				eachDirectoryCompleteStatus.get(dirId).setDataProducerThreadComplete(false);
			}
		}

		// GET DATA FROM SMGR IN SEPARATE THREAD
		Long timeLastSyncRun = directoryLastUpdatedTime.get(AURA);
		if (timeLastSyncRun == null) {
			timeLastSyncRun = Long.valueOf(0);
		}

		// AURA always gets a status object; when AURA sync is skipped its producer is marked
		// complete, so its time can still be written if its consumer side completes.
		eachDirectoryCompleteStatus.put(AURA, new DirectoryStatusMaintainer(AURA, timeLastSyncRun));
		try {
			if (shouldSyncAuraData()) {
				Callable<Boolean> smgrDataAccesser = new SMGRDataAccesser(linkedBlockingQueue, eachDirectoryCompleteStatus, phoneNumberStoreImpl);
				LDAP_PUT_ALL_DATA_BY_PRODUCER.submit(smgrDataAccesser);
			} else {
				eachDirectoryCompleteStatus.get(AURA).setDataProducerThreadComplete(true);
			}
		} catch (CommonDataStoreException | SQLException e1) {
			LOGGER.logException(e1, "SMGR data access thead fail to create. ");
			// If we are not able to create a thread for SMGR then set the
			// status so that data of this directory is not putted in cassandra
			LDAPDataChunks.eachDirectorySearchStatus.put(AURA, true);
			// As for a directory, an incomplete producer keeps AURA's last sync time unchanged and
			// makes the run fail.
			eachDirectoryCompleteStatus.get(AURA).setDataProducerThreadComplete(false);
		}

		List<Future<String>> futureList = new ArrayList<>();
		Callable<String> taskIndependentOfDirectoryToPutInCassandra = null;

		// Submits MAX_POOL_SIZE consumers; with the consumer pool's unbounded work queue only 20
		// run at once and the rest wait until earlier ones finish.
		for (int countThreadsToLaunch = 0; countThreadsToLaunch < MAX_POOL_SIZE; countThreadsToLaunch++) {
			LOGGER.logBuilderFine("Consumer for ldapandsmgrdata");
			// Consumer
			taskIndependentOfDirectoryToPutInCassandra = new LDAPAndSMGRDataConsumer(linkedBlockingQueue,
					getLdapAttrStore(), phoneNumberStoreImpl, handleStore, dirIdAndUniqueIDName, ignoreExistingDataCheck, emailToUUIDMap, deptStore,
					cityStore, emailDNStore, deletedUserStore, setOfServers);
			Future<String> future = LDAP_GET_ALL_DATA_BY_CONSUMER.submit(taskIndependentOfDirectoryToPutInCassandra);
			futureList.add(future);
		}

		LOGGER.logBuilderFine("Each directory status ", eachDirectoryCompleteStatus);

		boolean isInteruptORExecutionExecption = false;
		boolean isLDAPSyncStopTriggered = false;
		
		for (Future<String> future : futureList) {
			// Blocks until each consumer finishes; a non-empty result is read as the id of a
			// directory whose data could not be saved.
			try {
				// This is used to check if any particular thread has thrown an exception
				String resultStatus = future.get();

				// That means that for this directory data could not saved to cassandra
				if (!isStringNullOrEmpty(resultStatus)) {
					LOGGER.logBuilderWarn("THIS DIRECTORY ", resultStatus, " IS NOT SYNCED BECAUSE OF SOME PROBLEM ");
					// A result that matches no status entry is only logged.
					DirectoryStatusMaintainer dsm = eachDirectoryCompleteStatus.get(resultStatus);
					if (dsm != null) {
						LOGGER.logBuilderFiner("Setting consumer thread incomplete for dir id ", resultStatus,
								" before this ", dsm);
						dsm.setDataConsumerThreadComplete(false);
					}
				}
			} catch (InterruptedException | ExecutionException e) {
				// Any failed or interrupted consumer means no last sync time is written for any
				// directory; a stop cause additionally makes the run end as stopped.
				isInteruptORExecutionExecption = true;
				LOGGER.logException(e, " Exception InterruptedException or ExecutionException", getFullStackTrace(e));
				if (e.getCause() instanceof LDAPSyncStopException) {
					isLDAPSyncStopTriggered = true;
				}				
			}

		}

		// Check all the directories last time that must be updated in cassandra
		errorOccured = false;
		
		// Only when all consumers returned normally does each directory get its own time written,
		// and only if both its producer and consumer completed.
		if (!isInteruptORExecutionExecption) {
			for (Entry<String, DirectoryStatusMaintainer> eachdsm : eachDirectoryCompleteStatus.entrySet()) {
				String dirId = eachdsm.getKey();
				// Set the current time (saved in sync maintainer) to the cassandra table only if entire data
				// for this directory is saved to the DB
				DirectoryStatusMaintainer sm = eachdsm.getValue();
				long timeLastUpdated = sm.getCurrentTimeToBeSet();
				
				// Both the producer and the consumer for this directory must have completed
				if (sm.isDataConsumerThreadComplete() && sm.isDataProducerThreadComplete()) {
					LOGGER.logBuilderFinest("Updating last sync time for this directory id ", dirId,"last time updated", timeLastUpdated);
					try {
						// A failed write is logged only; the directory keeps its older time and
						// the next run looks back further.
						phoneNumberStoreImpl.setDirectoryLastSyncTime(dirId, timeLastUpdated);
					} catch (CommonDataStoreException e) {
						LOGGER.logException(e, "  directory time not updated because of common data store exception ... ", getFullStackTrace(e));
					}
				} else {
					LOGGER.logBuilderWarn("DIRECTORY WITH DIR ID ", dirId, " IS NOT UPDATED BECAUSE OF SOME PROBLEM !!!");
					// Recorded so the run fails after all other directories have had their times
					// written.
					errorOccured = true;
				}
			}
		}
		
		// A stop takes precedence over the data error thrown below.
		if (isLDAPSyncStopTriggered) {
			LOGGER.logBuilderWarn("LDAP sync stop is triggered");
			throw new LDAPSyncStopException();
		}
		if (isInteruptORExecutionExecption || errorOccured) {
			throw new DataStoreException("Unable to complete the LDAP/SMGR sync due to error in data processing ");
		}
	}

	/**
	 * Returns the last sync time of the first auth directory, or of the first common directory
	 * when no auth directory is configured.
	 * @return  lastDirectorySyncTime
	 * @throws CommonDataStoreException 
	 */
	private long getDirectoryLastSyncTime() throws CommonDataStoreException  {

		// Uses the first auth directory in the list; the fallback reads common directories through
		// StoresHolder's configuration store, and an empty common list makes get(0) throw
		// IndexOutOfBoundsException, which reaches the general catch in syncUsers.
		List<ServerConfigParams> authDirList = configurationStore.getAuthServerConfiguration();
		if (authDirList.size() > 0) {
			return getDataStore().getLastSyncTime(authDirList.get(0).getServerId());
		} else {
			authDirList = StoresHolder.getConfigurationStore().getCommonServerConfiguration();
			return getDataStore().getLastSyncTime(authDirList.get(0).getServerId());
        }
	}
	
	private boolean acquireUserSyncLock() {
		// getAndSet returns the old value, so only the caller that flips false to true gets the
		// lock; being static, it is shared by all instances in the process.
		return !userSyncInProgress.getAndSet(true);
	}

	/**
	 * doSync releases it in a finally block once its own run ends.
	 */
	public void releaseUserSyncLock() {
		userSyncInProgress.set(false);
	}

	/**
	 * Reflects only runs in this process; isUserSyncInProgressInDB reads the stored status
	 * instead.
	 */
	public static boolean isUserSyncInProgress() {
		return userSyncInProgress.get();
	}
	
	/**
	 * A second call while a run is in progress returns at once without touching the stored status.
	 */
	public void doSync() {
		if (!acquireUserSyncLock()) {
			LOGGER.logBuilderWarn("User sync is already in progress; skipping user synchronization.");
			return;
		}

		UserSyncStatus syncStatus = null;
		try {
		    // check process-related pre-requisites (individual to SP extension)
		    if (preSynchProcess()) {
		        
        		// Notify other nodes that we're starting user synchronization
        		configurationStore.setUserLastSyncStatus(UserSyncStatus.IN_PROGRESS);

        		// Returns a status for every outcome; the exceptions caught below come from the
        		// IN_PROGRESS write or from unchecked failures.
        		syncStatus = doActualSync();
        		
        		// Hook for updating process-related post-requisites 
        		syncComplete(syncStatus);
        		
		    } else { 
		        // we don't need to process (nor log result) if pre-requisites aren't met.
		        syncStatus = UserSyncStatus.NOT_STARTED;
		    }
		} catch (CommonDataStoreException e) {
			// Reached when writing the IN_PROGRESS status fails, so no sync work has started.
			LOGGER.logException(e, "Error retrieving or changing audit configuration parameters: ", e);
			syncStatus = UserSyncStatus.FAILED;
		} catch (RuntimeException e) {
			LOGGER.logException(e, "Runtime exception while running user synchronization: ", e);
			syncStatus = UserSyncStatus.FAILED;
		} finally {
			// Released before processSyncStatus, so a new run may start while the final status is
			// still being written.
			releaseUserSyncLock();
		}

        // Writes the final status; a NOT_STARTED result leaves the stored status untouched.
        processSyncStatus(syncStatus);
	}

	/**
	 * Returns STOPPING when the stored status is IN_PROGRESS and a run is active here, STOPPED
	 * when it is stored as in progress but nothing runs here, and null when nothing is in progress
	 * or a store call fails.
	 */
	public UserSyncResponseStatus stopSyncGracefully() {
		UserSyncResponseStatus status = null;
		try {
			if (isUserSyncInProgressInDB()) {
				if (isUserSyncInProgress()) {
					// Process is still running, notify the process to stop gracefully
					LdapSyncForceStopStatus.setLdapSyncForceStopTriggred(true);
					try {
						configurationStore.setUserLastSyncStatus(UserSyncStatus.STOPPING);
						status = UserSyncResponseStatus.STOPPING;
					} catch (CommonDataStoreException e) {
						LOGGER.logException(e, "Error updating STOPPING user sync status");
					}
				} else{
					// Marked in progress but not running here, update the status to STOPPED
					try {
						// The stored status is corrected so it no longer claims a run that this
						// process is not doing.
						configurationStore.setUserLastSyncStatus(UserSyncStatus.STOPPED);
						status = UserSyncResponseStatus.STOPPED;
					} catch(CommonDataStoreException e) {
						LOGGER.logException(e, "Error updating STOPPED user sync status");
					}
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Error stopping ldap sync gracefully");
		}

		return status;
	}	

	/**
	 * Returns true when a processor failed, false on success or when the step is skipped or finds
	 * no cached users; throws LDAPSyncStopException when a processor failed because of a stop.
	 */
	public boolean deleteHardDeletedUsers(LdapAttributeMappingsDataStore ldapAttributeMappingsDataStore,
			boolean ignoreExistingDataCheck, boolean isAudit) throws LDAPSyncStopException {

		boolean isErrorOccured = false;
		boolean isLdapSyncTriggred = false;

		// No need to check for any deleted users if the directory sync has ran for first time
		if (!ignoreExistingDataCheck) {

			LOGGER.fine("Starting function to delete hard deleted users");
			Map<String, String> mapDirNameToDirId = new HashMap<>();

			// Fetching users from the cache handle table
			Map<String, Map<String, SourceDataKey>> dataMap = new HashMap<>();
			Map<String, LinkedBlockingDeque<Map<String, SourceDataKey>>> mapOfQueue = new HashMap<>();
			Map<String, Map<String, SourceDataKey>> mapOfLimitedUserBatch = new HashMap<>();

			try {
				// Groups of cached users keyed by user; each value names the source directory of
				// that user.
				dataMap = handleStore.getEntriesFromCacheHandleTable();
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Exception in getting all users from cache", e);
			}

			// Returning here also skips the alarm check below.
			if (isMapNullOrEmpty(dataMap)) {
				LOGGER.logBuilderError("Could not get users from cache handle data for deleted users");
				return false;
			}
			
			Callable<String> ldapQueue = null;
			Callable<String> smgrQueue = null;
			List<Future<String>> futureList = new ArrayList<>();

			// Creating LDAP queue for each directory
			List<String> directoryList = DirectoryInfraProvider.getInstance().getDirectoryList(); 
			LOGGER.logBuilderFinest("DirectoryList size: ", directoryList.size());
			for (String directoryId : directoryList) {

				// Each directory gets its own queue and pending batch, read by the processor
				// created for it.
				mapOfQueue.put(directoryId, new LinkedBlockingDeque<>());
				mapOfLimitedUserBatch.put(directoryId, new HashMap<>());
				
				String dirName = DirectoryInfraProvider.getInstance().getServerDirNameForId(directoryId);
				// Cached entries carry a directory name, so this map translates it to the id that
				// keys the queues.
				mapDirNameToDirId.put(dirName, directoryId);

				ldapQueue = new DeletedUserLDAPProcessor(mapOfQueue.get(directoryId), ldapAttributeMappingsDataStore, phoneNumberStoreImpl,
						handleStore, deptStore, cityStore, deletedUserStore, emailDNStore, directoryId, isAudit);

				LOGGER.fine("Created ldap queue for dirId: " + directoryId);
				// The processor waits on its queue while this thread fills it in batches, so
				// processors start before any batch is added.
				Future<String> future = LDAP_PUT_ALL_DATA_BY_PRODUCER.submit(ldapQueue);
				futureList.add(future);
			}

			if (shouldSyncAuraData()) {
				// Creating a SMGR Queue for users of aura
				mapOfQueue.put(AURA, new LinkedBlockingDeque<>());
				mapOfLimitedUserBatch.put(AURA, new HashMap<>());

				smgrQueue = new DeletedUserSMGRProcessor(mapOfQueue.get(AURA), phoneNumberStoreImpl, handleStore, deptStore, cityStore, deletedUserStore, setOfServers, isAudit);
				Future<String> future = LDAP_PUT_ALL_DATA_BY_PRODUCER.submit(smgrQueue);
				futureList.add(future);
				// Cached AURA entries carry AURA as their name, so it maps to itself.
				mapDirNameToDirId.put(AURA, AURA);
			}

			for (Entry<String, Map<String, SourceDataKey>> userMap : dataMap.entrySet()) {
				for (Entry<String, SourceDataKey> entry : userMap.getValue().entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						// Adding user to a queue corresponding their directoryId
						String directoryId = mapDirNameToDirId.get(entry.getValue().getDirId());
						Map<String, SourceDataKey> currentBatchMap = mapOfLimitedUserBatch.get(directoryId);

						// Null when the cached name matches no current directory, or is AURA while
						// AURA sync is disabled; those users are skipped.
						if (currentBatchMap != null) {
							currentBatchMap.put(entry.getKey(), entry.getValue());
							mapOfLimitedUserBatch.put(directoryId, currentBatchMap);
							// Example: 120 users of one directory give two full batches of 50
							// queued here and a last batch of 20 queued after the loop.
							if (isFull(currentBatchMap)) {
								LinkedBlockingDeque<Map<String, SourceDataKey>> blockingQueue = mapOfQueue.get(directoryId);
								Map<String, SourceDataKey> map = new HashMap<>();
								// The processor gets a copy, and the directory's pending map is
								// replaced by a new one.
								map.putAll(currentBatchMap);
								blockingQueue.add(map);
								// flush the batch map for that directory id
								mapOfLimitedUserBatch.put(directoryId, new HashMap<>());
							}
						} else {
							// No batch exists for the user's directory
							LOGGER.logBuilderWarn("Could not get users for the directory Id: ", directoryId);
						}
					}
				}
			}

			// If the current batch map are partially filled for any particular directory id 
			// Key is directory id and value is queue of particular directory
			for (String dirId : mapOfQueue.keySet()) {
				LOGGER.logBuilderFine("Adding the last maps in the queue: ", dirId);
				LinkedBlockingDeque<Map<String, SourceDataKey>> blockingQueue = mapOfQueue.get(dirId);
				// The last batch can be an empty map when a directory's count is zero or an exact
				// multiple of 50; an empty map then follows as the end marker.
				blockingQueue.add(mapOfLimitedUserBatch.get(dirId));
				// Poison pill
				blockingQueue.add(new HashMap<>(0));
			}

			try {
				for (Future<String> future : futureList) {
					// Blocks until each processor finishes; the first failure leaves the loop, so
					// later futures are not waited for.
					String result = future.get();
					LOGGER.logBuilderWarn("Finished executing hard delete users for queue with result - ", result);
				}
			} catch (InterruptedException e) {
				LOGGER.logException(e, "Interrupted Exception in hard delete users ", e);
				isErrorOccured = true;
			} catch (ExecutionException e) {
				LOGGER.logException(e, "Execution Exception in hard delete users ", e);
				isErrorOccured = true;
				if (e.getCause() instanceof LDAPSyncStopException) {
					isLdapSyncTriggred = true;
				}
			}
		}

		LOGGER.fine("Completed deleting hard-deleted users");

		try {
			// Attempted after processing whether or not a processor failed; a failure is only
			// logged.
			clearDeletedMoreLDAPUsersWarnAlarm();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception while clearing the alarm", e);
		}
		
		if (isLdapSyncTriggred) {
			LOGGER.logBuilderWarn ( "DeletedUserLDAPProcessor or DeletedUserSMGRProcessor Threads threw LDAPSyncStopException" );
			throw new LDAPSyncStopException();
		}

		return isErrorOccured;
	}

	/**
	 * Clears the shared alarm and logs a clear event only when the alarm is raised and no warning
	 * details remain; a store failure is rethrown.
	 */
	public void clearDeletedMoreLDAPUsersWarnAlarm() throws CommonDataStoreException {
		List<LDAPSyncIdentifiedDeletedUserWarnDetail> ldapSyncIdentifiedDeletedUserWarnDetails = null;
		try {
			ldapSyncIdentifiedDeletedUserWarnDetails = deletedUserStore
					.getLdapSyncIdentifiedDeletedUserWarnDetails();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,
					"Exception occurred while fecthing " + "LDAP-sync-identified-deleted-user-warning-details", e);
			throw e;
		}

		if (isCollectionNullOrEmpty(ldapSyncIdentifiedDeletedUserWarnDetails)
				&& DELETED_MORE_LDAP_USERS_WARN_ALARM.isAlarmRaised()) {
			LOGGER.logBuilderFinest("Clear the delete warning alarm..");
			DELETED_MORE_LDAP_USERS_WARN_ALARM.clear();
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.DELETED_MORE_LDAP_USERS_ALARM_CLEAR, null, null, null,
					null, null, null));
		} else {
			LOGGER.finest ("No delete-warn-alarm to clear.");
		}

	}

	private boolean isFull(Map<String, SourceDataKey> map) {
		// A map counts as full at MAX_USERS_MAP_SIZE entries or more.
		return map.size() >= MAX_USERS_MAP_SIZE;
	}

	/**
	 * Maps each exception type to a status: a stop gives STOPPED, every other failure gives
	 * FAILED. A failure in syncUsers skips the phone-number phase.
	 */
	private UserSyncStatus doActualSync() {
	    UserSyncStatus syncStatus;
        try {
			syncUsers(configurationStore.getUserSyncChunkSize(),
					configurationStore.getUserSyncSleepInterval());

			LOGGER.logBuilderWarn("User sync completed.");

			if (shouldDoPhoneNumbers()) {
				long timeStart = System.currentTimeMillis();
				syncAllUsers();
				long timeEnd = System.currentTimeMillis();
				// Integer division, so durations under one second are reported as 0.
				LOGGER.logBuilderWarn("Time to complete sync of phone number is ", (timeEnd - timeStart) / 1000,
						" seconds.");
			}

            syncStatus = UserSyncStatus.SUCCESSFUL;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Configuration Datastore error while synchronizing users: ",
            		getFullStackTrace(e));
            syncStatus = UserSyncStatus.FAILED;
        } catch (DataStoreException e) {
        	LOGGER.logException(e, "Datastore error while synchronizing users: ",
        			getFullStackTrace(e));
            syncStatus = UserSyncStatus.FAILED;
        } catch (DirectoryException e) {
        	LOGGER.logException(e, "Directory error while synchronizing users: ",
        			getFullStackTrace(e));
            syncStatus = UserSyncStatus.FAILED;
        } catch (RuntimeException e) {
        	LOGGER.logException(e, "Runtime error while synchronizing users: ",
        			getFullStackTrace(e));
            syncStatus = UserSyncStatus.FAILED;
        } catch (LDAPSyncStopException e) {
            LOGGER.logException(e, "LDAP sync stop is triggered while synchronizing users: ",
                    getFullStackTrace(e));
            syncStatus = UserSyncStatus.STOPPED;
        }

	       return syncStatus;
	}
	
	/**
	 * @return true if sync-related pre-requisites are met.  Default implementation returns true.
	 */
	protected boolean preSynchProcess() { 
	    // Overridable hook; returning false makes doSync report NOT_STARTED without writing any
	    // status.
	    return true;
	}
	
	/**
	 * @return true if sync should perform phone numbers sync.  Default implementation returns true.
	 */
	protected boolean shouldDoPhoneNumbers() {
	    // Overridable hook; returning false skips syncAllUsers entirely.
	    return true;
	}
	
	/**
	 * @return true if sync should perform AURA data sync. Default implementation returns true unless this is an OTT deployment.
	 */
	protected boolean shouldSyncAuraData() {
		// AURA producers and processors are skipped in OTT deployments.
		return !StoresHolder.getConfigurationCache().isOTTDeployment();
	}
	
	protected boolean shouldDoPictureUpdate() {
		// Overridable hook; when false, savePictureForUpdatedUsers only normalizes the picture
		// attribute.
		return true;
	}
	
	/**
	 * Sync-related post-sync actions
	 * @param syncStatus
	 */
	protected void syncComplete(UserSyncStatus syncStatus) {
	    // default is do nothing
	}

    public void processSyncStatus(UserSyncStatus syncStatus) {
        // make sure we have a status to work with.
    	UserSyncStatus syncStatusFinal = syncStatus;
    	// A missing status or one still showing IN_PROGRESS is recorded as FAILED.
    	if (syncStatusFinal == null || syncStatusFinal.equals(UserSyncStatus.IN_PROGRESS)) {
    		syncStatusFinal = UserSyncStatus.FAILED;
    	}    	
    	
		// A pending stop request overrides any status with STOPPED, and the flag is reset so the
		// next run starts without it.
		if(LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()){
    		syncStatusFinal = UserSyncStatus.STOPPED;
    		LdapSyncForceStopStatus.setLdapSyncForceStopTriggred(false);
	    }
    	
    	// Update user synchronization status, but don't do anything if we didn't
    	// really do any sync at all
        if (!syncStatusFinal.equals(UserSyncStatus.NOT_STARTED)) {
        	try {
        		// NOT_STARTED is skipped above because pre-requisites were not met and nothing
        		// ran.
        		configurationStore.setUserLastSyncStatus(syncStatusFinal);
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e,"Error while setting user last sync status ",e);
				// Leaves the force-stop flag set; the stop checks in this class read that flag, so
				// the next run stops at its first check unless the flag is reset first.
				LdapSyncForceStopStatus.setLdapSyncForceStopTriggred(true);
			}
        }
    }

    public boolean isUserSyncInProgressInDB() 
    		throws CommonDataStoreException {
    	// Compares the stored status text, ignoring case, with the name of IN_PROGRESS.
    	return configurationStore.getUserLastSyncStatus()
    			.equalsIgnoreCase(UserSyncStatus.IN_PROGRESS.name());
    }
}
