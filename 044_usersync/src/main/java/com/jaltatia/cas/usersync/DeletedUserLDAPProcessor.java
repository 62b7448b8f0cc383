/*
 * Finds which users recorded for one directory server no longer exist among its active LDAP users,
 * and removes their stored data. call() takes batches of email-to-SourceDataKey maps from a
 * blocking deque until it gets an empty map. For each batch it searches LDAP for those emails
 * under the active-user filter, and collects the emails that were not returned. Once the batches
 * are done, allowToDeleteLdapUsers applies a warning limit. If the run is allowed, handle,
 * department, city, email-DN and phone data are removed (skipped in audit mode) and each email is
 * recorded as a deleted user. Otherwise an alarm and warning records are stored instead. The
 * dataMap field holds the current batch and is shared with buildFilterForEmailAttribute.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.LdapSyncForceStopStatus;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.DirectoryUtils;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.common.DirectorySearchDataObject;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncDeletedUserWarnSetting;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserDetail;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserWarnDetail;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserNameData;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

import javax.naming.NamingException;

/**
 * This deletedUser processor class runs filter to find all soft deleted users
 * from ldap and stores them cassandra
 *
 */
public class DeletedUserLDAPProcessor implements Callable<String> {

	private static final Logger LOGGER=LoggerManager.getLogger(DeletedUserLDAPProcessor.class.getName());

	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();

	/**
	 * Holds the batch most recently taken from the queue, keyed by email.
	 * buildFilterForEmailAttribute reads this field, so it must be assigned before that call. The
	 * removeAll in call() also shrinks this map in place.
	 */
	private Map<String, SourceDataKey> dataMap = new HashMap<String, SourceDataKey>();

	/**
	 * Feeds batches to call(), where take() blocks until one is available. An empty map ends the
	 * run.
	 */
	private final LinkedBlockingDeque<Map<String, SourceDataKey>> dataQueue;

	private final LdapAttributeMappingsDataStore ldapattributsmapping;

	private final PhoneNumberStoreImpl phoneNumberStoreImpl;

	private final HandleStore handleStore;

	private final DeletedUserStore deletedUserStore;

	private final DepartmentStore departmentStore;

	private final CityStore cityStore;

	/**
	 * Server id used to look up the DirectoryService, to key the warning records and to stamp
	 * DeletedUser entries. Attribute mappings and filters use its parent server id instead.
	 */
	private String dirId;

	/**
	 * When true, handle, department, city, email-DN and phone data are left in place, but
	 * DeletedUser records and warning data are still written.
	 */
	private boolean isAudit;
	private final EmailDnStore emailDNStore;
	private static final String SUCCESFULL ="Succesfull";
	
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms. It is subtracted from the current time when stamping a
	 * DeletedUser.
	 */
	private static final Long MILLISEC_IN_HOUR = 60*60*1000L;

	/**
	 * Only stores the collaborators; nothing is validated here.
	 */
	public DeletedUserLDAPProcessor(LinkedBlockingDeque<Map<String, SourceDataKey>> dataQueue,
			LdapAttributeMappingsDataStore ldapattributesmapping, PhoneNumberStoreImpl phoneNumberStoreImpl,
			HandleStore handleStore, DepartmentStore deptStore, CityStore cityStore, DeletedUserStore deletedUserStore,EmailDnStore emailDNStore,
			String dirId, boolean isAudit) {
		this.dataQueue = dataQueue;
		this.ldapattributsmapping = ldapattributesmapping;
		this.phoneNumberStoreImpl = phoneNumberStoreImpl;
		this.handleStore = handleStore;
		this.departmentStore = deptStore;
		this.cityStore = cityStore;
		this.deletedUserStore = deletedUserStore;
		this.dirId = dirId;
		this.isAudit = isAudit;
		this.emailDNStore = emailDNStore;
		LOGGER.logBuilderFinest("dataQueue ",dataQueue," ldapattributsmapping ",ldapattributsmapping,
				" phoneNumberStoreImpl ",phoneNumberStoreImpl," handleStoreImpl ",handleStore,
				" dirId ",dirId);
	}

	@Override
	public String call() throws Exception {
		try {

			// Accumulates across all batches. putIfAbsent keeps the first SourceDataKey seen for
			// an email that appears in more than one batch.
			Map<String,SourceDataKey> deletedUserDataMap= new HashMap<>();
			Set<String> deletedEmails = new HashSet<>();

			//Each server iterates over its own blockingdeque 
			while(dataQueue!=null && (dataMap = dataQueue.take())!=null){
				if(dataMap.isEmpty()){
					// Break if no more elements exsits in queue
					LOGGER.logBuilderFine("Found empty map for ldap server ",dirId);
					break;
				}

				// Create a filter with elements in this list to substract deleted users from enabled users in LDAP
				List<String> filterStrings = new ArrayList<String>();
				// Each call appends one escaped equality filter per email in the batch. With 2
				// emails and both attributes mapped, filterStrings ends up with 4 entries. An
				// unmapped attribute adds none.
				String emailAttribute =buildFilterForEmailAttribute(filterStrings,"EmailAddress");
				String alternateEmailAttribute = buildFilterForEmailAttribute(filterStrings,"EmailAddress-1");
				String finalFilter = null;

				// If neither attribute is mapped, the batch is skipped and none of its emails can
				// be counted as deleted.
				if(!filterStrings.isEmpty()){
					finalFilter = DirectoryUtils.buildAndOrFilter(false, filterStrings);

					// The service is looked up by dirId itself, not by the parent id, so the map
					// must hold an entry for this id.
					DirectoryService dirService = DirectoryInfraProvider.getInstance().getDirectoryServiceMap().get(dirId);
					// The alternate attribute is requested only when it is mapped.
					String[] attributes = !CommonUtils.isStringNullOrEmpty(alternateEmailAttribute) ? new String[]{emailAttribute,alternateEmailAttribute} : new String[]{emailAttribute};

					// Joins the per-email filter with the active and additional filters, so only
					// emails of active users come back.
					String filterForSoftDeletedUsers = DirectoryUtils.buildAndOrFilter(true, new String[]{finalFilter,getIsActiveFilter()});
					DirectoryResults results = dirService.search(filterForSoftDeletedUsers, null, attributes);

					List<DirectoryDataObject> userSyncObjectList = new ArrayList<>(results.size());
					Set<String> emailsInDirectory = new HashSet<String>(results.size());

					// keySet() is a live view of dataMap, so the removeAll below removes
					// still-active emails from dataMap itself. The later dataMap.get calls only
					// touch the remaining keys.
					Set<String> emailsInDatabase = dataMap.keySet();

					DirectoryDataObject directoryDataObject = null;

					for(ResultObject result : results){
						// Checked once per result, so a stop request takes effect partway through
						// a large result set.
						if(LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()){
							LOGGER.logBuilderWarn("LDAP sync stop is triggered");
							throw new LDAPSyncStopException();
						}
						directoryDataObject = getUserSyncDataOjectFromLDAPResult(result,dirId);
						userSyncObjectList.add(directoryDataObject);
						// Only the first value of the primary attribute is counted. With values
						// [a@x, b@x], only a@x counts, while every alternate value is added.
						if(directoryDataObject.getAttribute(emailAttribute)!=null){
							emailsInDirectory.add(directoryDataObject.getAttribute(emailAttribute).get(0));
						}
						if(!CommonUtils.isStringNullOrEmpty(alternateEmailAttribute) && 
								CommonUtils.isCollectionNotNullOrEmpty(directoryDataObject.getAttribute(alternateEmailAttribute))){
							emailsInDirectory.addAll(directoryDataObject.getAttribute(alternateEmailAttribute));
						}
					}

					// Every batch email was found among active users, so nothing is collected and
					// the loop moves to the next batch.
					if(emailsInDirectory.containsAll(emailsInDatabase)){
						LOGGER.logBuilderFine("No deleted users from ldap ",dirId);
						continue;                         
					}

					// keep only the emails that are no longer found among the active directory users
					emailsInDatabase.removeAll(emailsInDirectory);


					// What is left are emails sent by the producer that did not match any active
					// LDAP entry.
					deletedEmails.addAll(emailsInDatabase);
					for(String deletedEmail:emailsInDatabase){
						deletedUserDataMap .putIfAbsent(deletedEmail,dataMap.get(deletedEmail));
					}

				}
			}

			// Runs even when no email was collected. With an empty set and a non-negative limit
			// the check clears the warning data, returns true, and the loop below does nothing.
			if(this.allowToDeleteLdapUsers(deletedEmails,deletedUserDataMap)){
				LOGGER.logBuilderFinest("Users allowed to be deleted - deleting users from ldap ", dirId, deletedEmails.size());
				// building objects to delete from cassandra database
				List<UserPhoneNumberInfo> phoneNumberInfoList = new ArrayList<>();

				for(String deletedEmail : deletedEmails){
					if(LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()){
						LOGGER.logBuilderWarn("LDAP sync stop is triggered");
						throw new LDAPSyncStopException();
					}

					// Each email in deletedEmails was added to deletedUserDataMap together with
					// it, so the lookup has an entry.
					String dn = deletedUserDataMap.get(deletedEmail).getDn();
					String key = deletedUserDataMap.get(deletedEmail).getKey();
					String dirName = deletedUserDataMap.get(deletedEmail).getDirId();

					LOGGER.logBuilderFine("HardDeletedUser: ", deletedEmail,dn,key,dirName);
					// Only the directory name and key are set. The infos are gathered and sent in
					// a single updatePhoneNumbers call after the loop.
					UserPhoneNumberInfo phoneInfo = new UserPhoneNumberInfo(dirName, key, null, null, null, null, null, false,null,null,null,null,null,null);
					phoneNumberInfoList.add(phoneInfo);
					UserHandleInfo handleInfo = new UserHandleInfo(null, null, dirName, key, null, null, null, false,null,null,null,null,null);
					if(!isAudit){
						handleStore.deleteUserRelatedOldData(handleInfo);

						UserDepartmentInfo departMentInfo = new UserDepartmentInfo(dn, key, dirName, null);
						departmentStore.deleteDepartmentData(departMentInfo);

						UserCityInfo userCityInfo = new UserCityInfo(dn, key, dirName, null);
						cityStore.deleteCityData(userCityInfo);
						
						emailDNStore.deleteEmailDNMapping(deletedEmail, dn);
					}

					// Stamped one hour before now: a run at 10:00 records 09:00.
					DeletedUser deletedUser = new DeletedUser(deletedEmail, dirId, null, System.currentTimeMillis()-(MILLISEC_IN_HOUR));
					deletedUserStore.updateDeletedUsers(deletedUser);
				}

				// In audit mode the phone list is built but never written.
				if(!phoneNumberInfoList.isEmpty() && !isAudit){
					phoneNumberStoreImpl.updatePhoneNumbers(phoneNumberInfoList, false);
				}
			} else {
				LOGGER.logBuilderWarn("Users not allowed to be deleted - from ldap ", dirId, deletedEmails.size());
			}

			LOGGER.logBuilderFine("Finished execution ",dirId);
		} catch (InterruptedException |  CommonDataStoreException | NamingException | IOException | DirectoryException e) {
			LOGGER.logException(e, " Exception in deleting user in hard deleted users ",e);
			throw e;
		}

		return SUCCESFULL;
	}

	/**
	 * Returns true when no warning settings exist, warnings are off, the count is at or under the
	 * limit, or the stored detail allows deletion in the next sync. In the last three cases it
	 * also clears the stored warning data. Otherwise it alerts, stores the warning details and
	 * returns false, so call() deletes nothing.
	 */
	public boolean allowToDeleteLdapUsers(Set<String> deletedEmails,Map<String, SourceDataKey> deletedUserDataMap) throws CommonDataStoreException {
		// Log when there is nothing to process
		if (deletedEmails.isEmpty()) {
			LOGGER.logBuilderFine("No deleted emails found for ldap server ", dirId);
		}

		LDAPSyncDeletedUserWarnSetting deleteWarnSettings = deletedUserStore.getLdapSyncDeletedUserWarnSettings();
		if (deleteWarnSettings == null) {
			LOGGER.warn("LDAP Sync Deleted User Warning Settings not found");
			// Missing settings allow deletion without touching any stored warning data.
			return true;
		}

		LOGGER.logBuilderFinest("Deleted user warning settings ", deleteWarnSettings);

		LDAPSyncIdentifiedDeletedUserWarnDetail deleteWarnDetails = deletedUserStore
				.getLdapSyncIdentifiedDeletedUserWarnDetail(dirId);
		if (deleteWarnDetails == null) {
			LOGGER.logBuilderFinest("LDAP Sync Deleted User Warn Details not found for ldap server id ", dirId);
		}

		// Return true if
		// 1. the feature is not enables
		// 2. or the number of deleted users is less then limit
		// 3. or if the deleted users count is more then limit but allow delete flag
		if (!deleteWarnSettings.isEnableWarn() || deletedEmails.size() <= deleteWarnSettings.getWarnLimit()
				|| (deleteWarnDetails != null && deleteWarnDetails.isAllowToDeleteInNextSync())) {
			// clear the delete warning data
			LOGGER.logBuilderFinest("clear the delete warning data for ldap server ", dirId);
			// Clearing consumes the allow flag, so the next over-limit sync is blocked and warns
			// again.
			deletedUserStore.deleteLdapSyncIdentifiedDeletedUserDetails(dirId);
			deletedUserStore.deleteLdapSyncIdentifiedDeletedUserWarnDetails(dirId);
			return true;
		}

		if (deletedEmails.size() > deleteWarnSettings.getWarnLimit()) {
			LOGGER.logBuilderWarn("Large numbers of users got deleted from ldap ", dirId);
		}

		
		// Stays empty when the server has no configuration, and is passed that way to the alarm
		// and the audit event.
		String ldapServer = "";
		ServerConfigParams serverConfigParams = DirectoryInfraProvider.getInstance().getServerConfigurationWithKey(dirId);
		if (serverConfigParams == null) {
			LOGGER.logBuilderError("Encountered a LDAP server ID with no config params ", dirId);
		} else {
			ldapServer = serverConfigParams.getLdapUrl();
			if (ldapServer != null && ldapServer.contains("//") && ldapServer.contains(":")) 
				ldapServer = ldapServer.split("//")[1].split(":")[0];
		}

		LOGGER.logBuilderFinest("Large number of users got deleted than the spcified limit ",
				deleteWarnSettings.getWarnLimit());
		// The alarm is raised only if it is not already raised, but the audit event below is
		// logged on every blocked run.
		if (!UserSyncService.DELETED_MORE_LDAP_USERS_WARN_ALARM.isAlarmRaised()) {
			LOGGER.finest("Raising deleted More LDAP Users Warn Alarm");
			UserSyncService.DELETED_MORE_LDAP_USERS_WARN_ALARM
					.raise(new Object[] { ldapServer, deletedEmails.size(), deleteWarnSettings.getWarnLimit() });
		}
		AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.DELETED_MORE_LDAP_USERS_ALARM_RAISE, ldapServer, deletedEmails.size(),
				deleteWarnSettings.getWarnLimit(), null, null, null));

		// storing the deleted user wan data
		LOGGER.logBuilderFinest("Store the deleted user warning data..");
		// Stored with the allow flag false, so deletion stays blocked until that flag is set
		// elsewhere. Without server configuration no warning detail is written.
		if (serverConfigParams != null) {
			deleteWarnDetails = new LDAPSyncIdentifiedDeletedUserWarnDetail(dirId, serverConfigParams.getServerType(),
					ldapServer, deletedEmails.size(), false);
			deletedUserStore.insertLdapSyncIdentifiedDeletedUserWarnDetails(deleteWarnDetails);
		}

		List<LDAPSyncIdentifiedDeletedUserDetail> deletedUserDetails = new ArrayList<>();
		// persist individual deleted users against LDAP server for reference
		if(CommonUtils.isMapNotNullOrEmpty(deletedUserDataMap)){
			for (String deletedEmail : deletedEmails) {
				String dn = deletedUserDataMap.get(deletedEmail).getDn();

				Map<String, UserNameData> namesData = handleStore.getNamesDataForDN(Collections.singleton(dn));
				UserNameData nameData = null;
				if (CommonUtils.isMapNotNullOrEmpty(namesData))
					nameData = namesData.get(dn);
				if (nameData != null) {
					deletedUserDetails.add(new LDAPSyncIdentifiedDeletedUserDetail(dirId, deletedEmail,
							nameData.getFirstName(), nameData.getLastName()));
				} else {
					LOGGER.logBuilderError("Encountered a user with no nameData: ", deletedEmail, " source dn: ",
							dn);
				}
			}
			deletedUserStore.insertLdapSyncIdentifiedDeletedUserDetails(deletedUserDetails);
		}

		return false;
	}

	/**
	 * Resolves the LDAP attribute name mapped to the given logical name for the parent server. The
	 * mapping result is dereferenced directly, so a missing mapping object fails here. It returns
	 * the attribute name, or the null/empty value without adding filters.
	 */
	private String buildFilterForEmailAttribute(List<String> filterStrings, String attributeName) throws CommonDataStoreException {
		String emailAttribute = ldapattributsmapping.getAttribute(
				DirectoryInfraProvider.getInstance().getParentServerId(dirId), attributeName)
				.getAttrValue();

		if(CommonUtils.isStringNullOrEmpty(emailAttribute)){
			return emailAttribute;
		}

		for(Map.Entry<String, SourceDataKey> entry : dataMap.entrySet()){
			String email = entry.getKey();

			// Each email key is escaped before being placed in the filter, so special filter
			// characters in an address do not change the filter's structure.
			String filter = DirectoryUtils.buildSimpleFilter(emailAttribute, "=", DirectoryUtils.addEscapeForLDAPFilter(email, true));
			filterStrings.add(filter);
		}
		return emailAttribute;
	}


	/**
	 * Both filters come from the parent server's configuration, and that configuration must exist
	 * or the dereference fails.
	 */
	private String getIsActiveFilter() {
		ServerConfigParams serverConfigParams = DirectoryInfraProvider.getInstance()
				.getServerConfigurationWithKey(DirectoryInfraProvider.getInstance().getParentServerId(dirId));
		String activeUserFilter = serverConfigParams.getOnlyActiveUsersFilter();
		String additionalFilter = serverConfigParams.getAdditionalFilter();
		LOGGER.logBuilderFine("Logging the active user filter: ", activeUserFilter," and additional filter ",additionalFilter);
        return DirectoryUtils.buildAndOrFilter(true, new String[]{activeUserFilter,additionalFilter});
	}

	/**
	 * Copies the DN and every attribute that has at least one value into a
	 * DirectorySearchDataObject. Empty attributes are skipped, and the method returns null when
	 * the result has no DN.
	 */
	protected DirectoryDataObject getUserSyncDataOjectFromLDAPResult(ResultObject result,String dirId) throws DirectoryException {
        DirectoryDataObject object = null ;
        String dn = result.getDn();
        if(dn !=null) {
            try {
                object = new DirectorySearchDataObject(dn);

                for(String key : result.getAttributeKeys()) {
                    List<String> values = result.getAttributeValues(key);
                    if(!CommonUtils.isCollectionNullOrEmpty(values)) {
                        object.setAttribute(key, values);
                    }else {
                    	LOGGER.logBuilderFine("Will not add empty value to the Directory Search Daya Object for key: ",key);
                    }
                }
            }catch(IllegalArgumentException | UnsupportedOperationException e) {
                // Attribute read failures are rethrown as DirectoryException, which call() logs
                // and rethrows.
                throw new DirectoryException("Unable to read attributes from the result",e);
            }

        }else {
        	LOGGER.logBuilderError("Unable to find the value for key attribute for result: ",result);
        }

        return object;
    }
}
