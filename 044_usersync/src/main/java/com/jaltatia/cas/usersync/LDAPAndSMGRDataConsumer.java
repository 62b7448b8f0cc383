/*
 * Drains a blocking queue of directory result batches, each tagged with a directory key, and turns
 * every entry into phone-number, handle-and-name, department and city records that are written
 * batch by batch through the injected stores. call() takes a batch and resolves which attribute
 * names to read: fixed names for the AURA key, otherwise the directory's configured mapping, using
 * the parent server's id for child servers. It hands each entry to eachRowDataExtractor, which
 * fills five per-batch collections, and then passes those collections to addToCassandra. The loop
 * ends when an empty batch is taken; unless the skipSMGR property is exactly "true", data for
 * deleted users is then removed through the DRS DAO. Any exception stops the consumer and returns
 * the key of the batch in progress, while a normal finish returns null. Personal-information
 * records are also built and saved, but only when the application.name property matches one fixed
 * name.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LdapSyncForceStopStatus;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.common.SmgrAddressObject;
import com.jaltatia.cas.drs.common.SmgrPhoneNumbersObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.LdapHandleDetails;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.usersync.common.DirectoryResultsWithDirID;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Consumes Ldap and SMGR data objects from Blocking queue and add them to Cassandra data Base.
 *
 */
public class LDAPAndSMGRDataConsumer implements Callable<String> {

	private static final Logger LOGGER = LoggerManager.getLogger(LDAPAndSMGRDataConsumer.class.getName());

	/**
	 * Source of work: call() blocks on take() for each batch, and a batch whose isEmpty() is true
	 * acts as the stop signal that ends the loop normally. If this is null, call() skips the loop
	 * and goes straight to the deleted-user cleanup.
	 */
	private final LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue;

	private final LdapAttributeMappingsDataStore ldapattributsmapping;

	private final PhoneNumberStoreImpl phoneNumberStoreImpl;

	private final HandleStore handleStore;

	private final DeletedUserStore deletedUserStore;

	private final DepartmentStore departmentStore;

	private final CityStore cityStore;

	/**
	 * Maps a directory id, after the parent-server substitution in call(), to the attribute whose
	 * first value replaces the entry DN as the user key. With no entry or an empty name, the LDAP
	 * DN itself is used as the key.
	 */
	private final Map<String, String> dirIdAndUniqueIDName;

	/**
	 * Passed unchanged to every store update in addToCassandra. When true, eachRowDataExtractor
	 * also queues no DELETE operations for the deleted_users table.
	 */
	private boolean ignoreExistingDataCheck = false;

	/**
	 * Held only to be forwarded to handleStore.updateHandlesAndNames for each batch; the reference
	 * passed in is kept, not a copy.
	 */
	private Map<String, String> emailToUUIDMap;
	
	/**
	 * Built by each consumer instance on its own SessionFactory named cas_common_data, and used
	 * only when APPLICATIONS_NAME matches in addToCassandra.
	 */
	private final PersonalInformationStore pStore;
	
	/**
	 * Read once per instance from the application.name system property. When the property is unset
	 * this is null, and addToCassandra then skips personal-information saving.
	 */
	private final String APPLICATIONS_NAME;
	
	private final Set<String> setOfServers = new HashSet<String>();
	
	/**
	 * Written to only for batches whose server configuration reports a contact-search directory.
	 */
	private EmailDnStore emailDnStore;

	private static final Long MILLISEC_IN_HOUR = 3600000L;

	/**
	 * Read once when the class loads. Only the exact lower-case string "true" suppresses
	 * deleteDataForDeletedUser at the end of call(); "TRUE" or any other value lets it run.
	 */
	private static final String auraDecoupled = System.getProperty("com.jaltatia.aads.skipSMGR", "false");

	/**
	 * Delegates every argument except the session factory to the constructor below, keeping the
	 * same order.
	 */
	public LDAPAndSMGRDataConsumer(
			LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue, LdapAttributeMappingsDataStore ldapattributesmapping,
			SessionFactory sessionFactory, PhoneNumberStoreImpl phoneNumberStoreImpl, HandleStore handleStore,
			Map<String, String> dirIdAndUniqueIDName, boolean ignoreExistingDataCheck, Map<String, String> emailToUUIDMap,
			DepartmentStore deptStore, CityStore cityStore, EmailDnStore emailDnStore,DeletedUserStore deletedUserStore, Set<String> setOfServer) {

		this(ldapDataQueue, ldapattributesmapping, phoneNumberStoreImpl, handleStore, dirIdAndUniqueIDName, ignoreExistingDataCheck,
				emailToUUIDMap, deptStore, cityStore, emailDnStore, deletedUserStore, setOfServer);
	}

	/**
	 * Keeps the queue, stores and maps by reference, so the caller and this consumer share them.
	 * Only setOfServers has its elements copied into this instance's own set.
	 */
	public LDAPAndSMGRDataConsumer(LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue, LdapAttributeMappingsDataStore ldapattributesMapping, PhoneNumberStoreImpl phoneNumberStoreImpl, HandleStore handleStore,
			Map<String, String> dirIdAndUniqueIDName, boolean ignoreExistingDataCheck, Map<String, String> emailToUUIDMap, DepartmentStore deptStore, CityStore cityStore, EmailDnStore emailDnStore , DeletedUserStore deletedUserStore, Set<String> setOfServers) {

		this.ldapDataQueue = ldapDataQueue;
		this.ldapattributsmapping = ldapattributesMapping;
		this.phoneNumberStoreImpl = phoneNumberStoreImpl;
		this.handleStore = handleStore;
		this.dirIdAndUniqueIDName = dirIdAndUniqueIDName;
		this.ignoreExistingDataCheck = ignoreExistingDataCheck;
		this.emailToUUIDMap = emailToUUIDMap;
		this.departmentStore = deptStore;
		this.cityStore = cityStore;
		this.deletedUserStore = deletedUserStore;
		this.emailDnStore = emailDnStore;

		LOGGER.logBuilderFinest("ldapDataQueue ", ldapDataQueue, " ldapattributsmapping ", ldapattributesMapping,
				" phoneNumberStoreImpl ", phoneNumberStoreImpl, " handleStoreImpl ", handleStore,
				" dirIdAndUniqueIDName ", dirIdAndUniqueIDName);
		
		// Each consumer opens a separate session factory here, so creating many consumers creates
		// as many factories.
		pStore = new PersonalInformationStoreImpl(new SessionFactory("cas_common_data"));
		APPLICATIONS_NAME = System.getProperty("application.name");
		// addAll copies the elements, so later changes to the caller's set are not seen here. A
		// null argument throws NullPointerException from the constructor.
		this.setOfServers.addAll(setOfServers);
	}

	/**
	 * Runs as one consumer task and returns null when the queue delivers its empty stop batch.
	 * Otherwise it returns the directory key of the batch being processed when the failure
	 * happened, or null if the failure came before the first batch was taken.
	 */
	@Override
	public String call() {
		String dirId = null;
		String key = null;

		try {
			DirectoryResultsWithDirID directoryResultsWithDirID;
			// For a LinkedBlockingDeque, take() waits until an element exists and does not return
			// null, so the loop ends only on an empty batch or an exception.
			while (ldapDataQueue != null && (directoryResultsWithDirID = ldapDataQueue.take()) != null && !directoryResultsWithDirID.isEmpty()) {
				key = directoryResultsWithDirID.getDirID();
				dirId = key;
				// Looked up with the original key, before any parent substitution. The
				// contact-search flag used at the end of the batch therefore comes from the child
				// server's own configuration.
				ServerConfigParams serverConfigParam = (DirectoryInfraProvider.getInstance()).getServerConfigurationWithKey(dirId);
				// The comparison with the AURA key ignores case here, but the branch below uses a
				// case-sensitive equals. A key such as "aura" therefore skips the parent lookup
				// and is handled as an LDAP directory.
				if (!key.equalsIgnoreCase("AURA")) {
					// For a child server, mappings come from the parent. Example: key "B" whose
					// parent id is "A" reads attribute mappings and the unique-id name under "A",
					// while uniqueDirName is still resolved from "B". A null configuration for a
					// non-AURA key throws here and ends call() through the generic catch.
					if (serverConfigParam.getParentServerId() != null && !serverConfigParam.getParentServerId().equals(serverConfigParam.getServerId())) {
						LOGGER.logBuilderFine("The server id and parent server id is different parent : ", serverConfigParam.getParentServerId(),
								" server id ", serverConfigParam.getServerId());
						dirId = serverConfigParam.getParentServerId();
					}
				}
				String firstNameMapping = null;
				String lastnameMapping = null;
				String emailIMHandleJSONMapping = null;
				List<String> phoneFieldsMapping = new ArrayList<>();
				String primaryEmailMapping = null;
				String secondaryEmailMapping = null;
				String primaryIMMapping = null;
				String secondaryIMMapping = null;
				String uniqueUserIDMapping = null;
				String photoMapping = null;
				String asciiFirstNameMapping = null;
				String asciiLastNameMapping = null;
				String displayNameMapping = null;
				String aliasMapping = null;
				String smgrLoginNameMapping = null;
				String departmentMapping = null;
				String cityMapping = null;
				List<String> actualValues = new ArrayList<>();
				// Case-insensitive so that phoneNumberExtractor can look up the label with a
				// lower-cased attribute name and still find names registered in their configured
				// case, such as "telephoneNumber".
				CaseInsensitiveMap map = new CaseInsensitiveMap();
				String uniqueDirName;
				// AURA entries use fixed attribute names. They have no unique-id, photo or alias
				// mapping, e-mail and IM come from one JSON attribute, and phones come from the
				// single "phonejson" attribute.
				if (dirId.equals("AURA")) {
					firstNameMapping = "givenname";
					lastnameMapping = "surname";
					emailIMHandleJSONMapping = "EmailIMHandleJSON";
					asciiFirstNameMapping = "givennameascii";
					asciiLastNameMapping = "surnameascii";
					displayNameMapping = "displayname";
					departmentMapping = "department";
					cityMapping = "cityjson";
					uniqueDirName = dirId;

					phoneFieldsMapping.add("phonejson");
				} else {
					// if Aura data , dirid and unique dir name will be auraID,
					// for other dir it will be uniqueDirName
					uniqueDirName = (DirectoryInfraProvider.getInstance()).getServerDirNameForId(key);
					uniqueUserIDMapping = dirIdAndUniqueIDName.get(dirId);
					Map<String, String> attributeMap = (DirectoryInfraProvider.getInstance()).getResultAttributesMapForADirectory(dirId);

					// get all data from attributeMap
					firstNameMapping = attributeMap.get("Givenname");
					lastnameMapping = attributeMap.get("Surname");
					asciiFirstNameMapping = attributeMap.get("ASCIIGivenname");
					asciiLastNameMapping = attributeMap.get("ASCIISurname");
					displayNameMapping = attributeMap.get("Displayname");
					aliasMapping = attributeMap.get("Alias");
					photoMapping = attributeMap.get("PictureURL");
					departmentMapping = attributeMap.get("Department");
					cityMapping = attributeMap.get("City");

					// Leaving the JSON mapping null makes dataTaker read e-mail and IM through
					// ldapDataTaker for every LDAP entry.
					emailIMHandleJSONMapping = null;

					// Fills the label map and appends the configured names of all ten phone labels
					// to actualValues, including null or empty ones, which the loop below drops.
					createMapForMapping(actualValues, map, dirId, attributeMap);

					for (String eachValue : actualValues) {
						if (!CommonUtils.isStringNullOrEmpty(eachValue)) {
							// Lower-cased because phoneNumberExtractor lower-cases each entry's
							// attribute name before testing membership in this list.
							phoneFieldsMapping.add(eachValue.toLowerCase());
						}
					}

					primaryEmailMapping = attributeMap.get("EmailAddress");
					secondaryEmailMapping = attributeMap.get("EmailAddress-1");
					primaryIMMapping = attributeMap.get("IMHandle");
					secondaryIMMapping = attributeMap.get("IMHandle-1");
					smgrLoginNameMapping = attributeMap.get("SMGRLoginname");
				}

				// The lists and map below are created fresh for each batch, so addToCassandra
				// receives exactly the entries of one batch.
				DirectoryResults directoryResults = directoryResultsWithDirID.getDirectoryResults();
				List<UserPhoneNumberInfo> listOfUsersToBeUpdated = new ArrayList<>();
				List<UserHandleInfo> listOfUserHandleInfo = new ArrayList<>();
				List<UserDepartmentInfo> userDepartments = new ArrayList<>();
				List<UserCityInfo> userCities = new ArrayList<>();
				Map<DeletedUser, DeletedUser.Operation> deletedUsers = new HashMap<>();
				LOGGER.logBuilderFinest("uniqueDirName ", uniqueDirName, " firstNameMapping ", firstNameMapping,
						" lastnameMapping ", lastnameMapping, " asciiFirstNameMapping ", asciiFirstNameMapping,
						" asciiLastNameMapping ", asciiLastNameMapping, " displaynameMapping ", displayNameMapping,
						" aliasMapping ", aliasMapping, " departmentMapping ", departmentMapping, " cityMapping ",
						cityMapping);
				Iterator<ResultObject> iter = directoryResults.iterator();
				while (iter.hasNext()) {
					// The force-stop flag is checked before every entry. The exception skips
					// addToCassandra, so nothing from the current batch is written, although
					// earlier batches stay stored. call() then returns this batch's key.
					if (LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()) {
						LOGGER.logBuilderWarn("LDAP sync stop is triggered");
						throw new LDAPSyncStopException();
					}
					// Each call advances iter by exactly one entry, so this loop and hasNext()
					// together visit every entry once.
					eachRowDataExtractor(dirId, firstNameMapping, lastnameMapping, emailIMHandleJSONMapping,
							phoneFieldsMapping, primaryEmailMapping, secondaryEmailMapping, primaryIMMapping,
							secondaryIMMapping, uniqueDirName, listOfUsersToBeUpdated, listOfUserHandleInfo,
							userDepartments, userCities, deletedUsers, iter, uniqueUserIDMapping, photoMapping,
							asciiFirstNameMapping, asciiLastNameMapping, displayNameMapping, aliasMapping, map,
							smgrLoginNameMapping, departmentMapping, cityMapping);
				}

				// Add only consumed data to db.
				boolean isContactSearchDir = serverConfigParam != null ? serverConfigParam.isContactSearchDirectory()
						: false;
				// Writes happen only after the whole batch is extracted, so a failure in any entry
				// leaves the entire batch unwritten.
				addToCassandra(listOfUsersToBeUpdated, listOfUserHandleInfo, userDepartments, userCities, deletedUsers,
						isContactSearchDir);
			}
			
			// Reached only after the loop ends on an empty batch or a null queue; any exception
			// returns before this cleanup.
			if (! "true".equals(auraDecoupled)){
				(DirectoryInfraProvider.getInstance()).getDrsDAOInstance().deleteDataForDeletedUser();
			}
		} catch (CommonDataStoreException c) {
			LOGGER.logException(c, " Common data store exception in ldap and smgr data consumer ... ",
					ExceptionUtils.getFullStackTrace(c));
			return key;
		} catch (InterruptedException ie) {
			LOGGER.logException(ie, "Interupted exception in ldap and smgr data consumer ... ",
					ExceptionUtils.getFullStackTrace(ie));
			return key;
		} catch (Exception ex) {
			LOGGER.logException(ex, "Exception occurred during LDAP and SMGR data consumption: ",
					ExceptionUtils.getFullStackTrace(ex));
			return key;
		}
		LOGGER.logBuilderFinest("Ldap thread stopped... ");

		return null;
	}

	/**
	 * Registers each configured phone attribute name under its logical label. Example:
	 * BusinessPhone set to "telephoneNumber" adds "telephoneNumber" → "BusinessPhone" and appends
	 * "telephoneNumber" to actualValues. If two labels share one attribute name, the later put
	 * wins, so Fax and Fax-1 both set to "fax" leave the label "Fax-1".
	 */
	private void createMapForMapping(List<String> actualValues, Map<String, String> ldapFieldToLabelMap, String dirId,
			Map<String, String> attributeMap) throws CommonDataStoreException {
		String businessPhoneMapping = attributeMap.get("BusinessPhone");
		String businessPhone1Mapping = attributeMap.get("BusinessPhone-1");
		String faxMapping = attributeMap.get("Fax");
		String fax1Mapping = attributeMap.get("Fax-1");
		String homePhoneMapping = attributeMap.get("HomePhone");
		String homePhone1Mapping = attributeMap.get("HomePhone-1");
		String mobilePhoneMapping = attributeMap.get("MobilePhone");
		String mobilePhone1Mapping = attributeMap.get("MobilePhone-1");
		String pagerMapping = attributeMap.get("Pager");
		String pager1Mapping = attributeMap.get("Pager-1");
		String smgrLoginNameMapping = attributeMap.get("SMGRLoginname");
		if (!CommonUtils.isStringNullOrEmpty(businessPhoneMapping)) {
			ldapFieldToLabelMap.put(businessPhoneMapping, "BusinessPhone");
		}
		// Appended whether or not the name is set, so actualValues always ends with ten elements
		// in this fixed label order.
		actualValues.add(businessPhoneMapping);
		if (!CommonUtils.isStringNullOrEmpty(businessPhone1Mapping)) {
			ldapFieldToLabelMap.put(businessPhone1Mapping, "BusinessPhone-1");
		}
		actualValues.add(businessPhone1Mapping);
		if (!CommonUtils.isStringNullOrEmpty(faxMapping)) {
			ldapFieldToLabelMap.put(faxMapping, "Fax");
		}
		actualValues.add(faxMapping);
		if (!CommonUtils.isStringNullOrEmpty(fax1Mapping)) {
			ldapFieldToLabelMap.put(fax1Mapping, "Fax-1");
		}
		actualValues.add(fax1Mapping);
		if (!CommonUtils.isStringNullOrEmpty(homePhoneMapping)) {
			ldapFieldToLabelMap.put(homePhoneMapping, "HomePhone");
		}
		actualValues.add(homePhoneMapping);
		if (!CommonUtils.isStringNullOrEmpty(homePhone1Mapping)) {
			ldapFieldToLabelMap.put(homePhone1Mapping, "HomePhone-1");
		}
		actualValues.add(homePhone1Mapping);

		if (!CommonUtils.isStringNullOrEmpty(mobilePhoneMapping)) {
			ldapFieldToLabelMap.put(mobilePhoneMapping, "MobilePhone");
		}
		actualValues.add(mobilePhoneMapping);
		if (!CommonUtils.isStringNullOrEmpty(mobilePhone1Mapping)) {
			ldapFieldToLabelMap.put(mobilePhone1Mapping, "MobilePhone-1");
		}
		actualValues.add(mobilePhone1Mapping);
		if (!CommonUtils.isStringNullOrEmpty(pagerMapping)) {
			ldapFieldToLabelMap.put(pagerMapping, "Pager");
		}
		actualValues.add(pagerMapping);
		if (!CommonUtils.isStringNullOrEmpty(pager1Mapping)) {
			ldapFieldToLabelMap.put(pager1Mapping, "Pager-1");
		}
		actualValues.add(pager1Mapping);

	}

	/**
	 * Consumes the next entry from iter and appends exactly one record to each of the four lists.
	 * Depending on ignoreExistingDataCheck and the entry's content, it may also queue DELETE
	 * operations keyed by the entry's e-mail addresses.
	 */
	private void eachRowDataExtractor(String dirId, String firstNameMapping, String lastnameMapping,
			String emailIMHandleJSONMapping, List<String> phoneFieldsMapping, String primaryEmailMapping,
			String secondaryEmailMapping, String primaryIMMapping, String secondaryIMMapping, String uniqueDirName,
			List<UserPhoneNumberInfo> listOfUsersToBeUpdated, List<UserHandleInfo> listOfUserHandleInfo,
			List<UserDepartmentInfo> userDepartments, List<UserCityInfo> userCities,
			Map<DeletedUser, DeletedUser.Operation> deletedUsers, Iterator<ResultObject> iter, String uniqueUserIDMapping,
			String photoMapping, String asciiFirstNameMapping, String asciiLastNameMapping, String displayNameMapping,
			String aliasMapping, Map<String, String> ldapFieldToLabelMap, String smgrLoginNameMapping,
			String departmentMapping, String cityMapping) throws CommonDataStoreException {
		// Single DN
		ResultObject resultObj = iter.next();
		String dn = resultObj.getDn();
		// Keeps the real LDAP DN even when dn is replaced by a unique id below; every record
		// receives both values.
		String actualDN = dn;

		// Example with the unique-id attribute configured: an entry carrying it takes its first
		// value as dn. An entry without that attribute falls back to getUniqueId(). An entry whose
		// attribute is present but whose first value is empty keeps its LDAP DN, because neither
		// branch applies.
		if (!dirId.equals("AURA") && !CommonUtils.isStringNullOrEmpty(uniqueUserIDMapping)) {
			// if uniqueuuid is configured for the user then set that value to the dn
			List<String> listOfAttribute = resultObj.getAttributeValues(uniqueUserIDMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				String temDn = listOfAttribute.get(0);
				if (!CommonUtils.isStringNullOrEmpty(temDn)) {
					dn = temDn;
				}
			} else if (!CommonUtils.isStringNullOrEmpty(resultObj.getUniqueId())) {
				// otherwise fall back to the unique id of the entry
				dn = resultObj.getUniqueId();
			}
		}

		// each dn first name and last name of a person
		String firstName = "";
		String lastName = "";
		boolean isPhoto = false;
		String asciiFirstName = "";
		String asciiLastName = "";
		String displayName = "";
		String alias = "";
		String department = "";
		String cityData = "";
		Set<String> cities = null;

		// Each of these single-valued fields takes only the first value of its attribute and
		// ignores any further values.
		if (!CommonUtils.isStringNullOrEmpty(firstNameMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(firstNameMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				firstName = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for first name  " + listOfAttribute + "dirid " + dirId + " .... dn " + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(lastnameMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(lastnameMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				lastName = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for last name  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(photoMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(photoMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				Object pictureValue = listOfAttribute.get(0);
				// Only a flag is recorded. It is set when the first photo value is a byte array,
				// and the picture data itself is not carried into any record.
				if (pictureValue instanceof byte[]) {
					isPhoto = true;
				}
			} else {
				LOGGER.logBuilderFinest("list of attr for picture  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(asciiFirstNameMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(asciiFirstNameMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				asciiFirstName = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for ascii first name  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(asciiLastNameMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(asciiLastNameMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				asciiLastName = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for ascii last name  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(displayNameMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(displayNameMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				displayName = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for display name  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(aliasMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(aliasMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				alias = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for alias  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(departmentMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(departmentMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				department = listOfAttribute.get(0);
			} else {
				LOGGER.logBuilderFinest("list of attr for department  " + listOfAttribute + "  dn" + dn);
			}
		}
		if (!CommonUtils.isStringNullOrEmpty(cityMapping)) {
			List<String> listOfAttribute = resultObj.getAttributeValues(cityMapping);
			if (!CommonUtils.isCollectionNullOrEmpty(listOfAttribute)) {
				cityData = listOfAttribute.get(0);
				// The exact name "cityjson", which is the AURA mapping, is parsed as a JSON
				// address list that may yield several cities. Any other mapping treats the first
				// value as a single city.
				if (cityMapping.equals("cityjson")) {
					cities = getCities(cityData);
				} else {
					cities = new HashSet<>();
					cities.add(cityData);
				}
			} else {
				LOGGER.logBuilderFinest("list of attr for city  " + listOfAttribute + "  dn" + dn);
			}
		}

		// store Emails and IM together
		String emailIMHandleJSON = null;
		Map<String, Set<String>> mapOfEmailIMhandles = new HashMap<>();
		// Fills mapOfEmailIMhandles as a side effect and returns the JSON text stored with the
		// phone and handle records.
		emailIMHandleJSON = dataTaker(emailIMHandleJSONMapping, primaryEmailMapping, secondaryEmailMapping,
				primaryIMMapping, secondaryIMMapping, resultObj, emailIMHandleJSON, mapOfEmailIMhandles, smgrLoginNameMapping);
		Set<String> phoneNumbersOfDn = new HashSet<>();
		List<PhoneNumberType> actualPhoneNumbersOfDn = new ArrayList<>();
		// Walks every attribute of the entry; phoneNumberExtractor consumes exactly one attribute
		// per call and ignores those that are not phone fields.
		Iterator<Entry<String, List<?>>> iteratorForEachAttributeOfSingleDN = resultObj.iterator();
		LOGGER.logBuilderFinest("Consumer thread is taking iterator", iteratorForEachAttributeOfSingleDN,
				" result obj ", resultObj);
		while (iteratorForEachAttributeOfSingleDN.hasNext()) {
			phoneNumberExtractor(phoneFieldsMapping, phoneNumbersOfDn, actualPhoneNumbersOfDn,
					iteratorForEachAttributeOfSingleDN, ldapFieldToLabelMap);
		}

		//Adding additional phone numbers
		Set<String> additionalNumbers = Collections.emptySet();
		// Only AURA entries derive extra numbers from IM handles; LDAP entries keep the shared
		// immutable empty set.
		if (dirId.equals("AURA")) {
			additionalNumbers = placeSipHandlesAsPhoneNumbers(mapOfEmailIMhandles);
		}

		LOGGER.logBuilderFinest("Information will be updated for dir id ", dirId, "uniqueDirName ", uniqueDirName,
				"dn ", dn, " phoneNumbersOfDn ", phoneNumbersOfDn, " actual phone numbers ", actualPhoneNumbersOfDn,
				" first name ", firstName, " last name ", lastName, " mapOfEmailIMhandles ", mapOfEmailIMhandles,
				" emailIMHandleJSON ", emailIMHandleJSON, " isPhoto ", isPhoto, " asciiFirstName ", asciiFirstName,
				" asciiLastName ", asciiLastName, " displayName ", displayName, " alias ", alias);

		// The phone, handle, department and city records all share the same dn, actualDN and
		// uniqueDirName, which keeps them linked across stores.
		UserPhoneNumberInfo userInfo = new UserPhoneNumberInfo(uniqueDirName, dn, phoneNumbersOfDn, actualPhoneNumbersOfDn, firstName, lastName,
				emailIMHandleJSON, isPhoto, asciiFirstName, asciiLastName, displayName, alias, additionalNumbers, actualDN);

		UserHandleInfo userHandleInfo = new UserHandleInfo(firstName, lastName, uniqueDirName, dn, mapOfEmailIMhandles,
				emailIMHandleJSON, actualPhoneNumbersOfDn, isPhoto, asciiFirstName, asciiLastName, displayName, alias, actualDN);

		UserDepartmentInfo userDepartmentInfo = new UserDepartmentInfo(actualDN, dn, uniqueDirName, department);
		UserCityInfo userCityInfo = new UserCityInfo(actualDN, dn, uniqueDirName, cities);

		listOfUsersToBeUpdated.add(userInfo);
		listOfUserHandleInfo.add(userHandleInfo);

		LOGGER.logBuilderFinest("User department info added : ", userDepartmentInfo);
		LOGGER.logBuilderFinest("User city info added : ", userCityInfo);
		userDepartments.add(userDepartmentInfo);
		userCities.add(userCityInfo);

		// LDAP entries always carry three handle keys from ldapDataTaker, so isUserDeleted is
		// false for them and only this flag decides. getOrDefault covers AURA entries, which have
		// no EmailAddress key when that attribute is absent.
		if (!ignoreExistingDataCheck && !isUserDeleted(userHandleInfo)) {
			mapOfEmailIMhandles.getOrDefault("EmailAddress", Collections.<String>emptySet())
					.forEach(emailAddress -> deletedUsers.put(new DeletedUser(emailAddress, getDirIdFromUserInfoDirectoryName(userHandleInfo), null), DeletedUser.Operation.DELETE));
		}
	}

	/**
	 * True only when the entry has no actual phone numbers and no handle keys at all, and its
	 * first, last and display names pass areStringsNullOrEmpty. A key mapped to an empty set still
	 * counts as present.
	 */
	private boolean isUserDeleted(UserHandleInfo userHandleInfo) {
		return CommonUtils.isCollectionNullOrEmpty(userHandleInfo.getActualPhoneNumbers()) &&
				CommonUtils.isCollectionNullOrEmpty(userHandleInfo.getEmailIMHandles().keySet()) &&
				CommonUtils.areStringsNullOrEmpty(userHandleInfo.getFirstName(), userHandleInfo.getLastName(), userHandleInfo.getDisplayName());
	}

	/**
	 * Turns AURA IM handles into bare numeric strings. Example: "+15550100@host" splits at '@' to
	 * "+15550100", drops '+' to give "15550100", is numeric and is kept. "alice@host" is dropped
	 * as non-numeric, and so is "+1 555@x", since its inner space fails isNumeric. A handle with
	 * no '@' is tested whole.
	 */
	private Set<String> placeSipHandlesAsPhoneNumbers(Map<String, Set<String>> mapOfEmailIMhandles) {

		Set<String> additionalNumbers = new HashSet<String>();
		for (Entry<String, Set<String>> entry : mapOfEmailIMhandles.entrySet()) {
			LOGGER.logBuilderFinest("Now adding additional number");
			if (entry.getKey().equals("IMHandle") && !CommonUtils.isCollectionNullOrEmpty(entry.getValue())) {
				Set<String> handleSet = entry.getValue();
				if (CommonUtils.isCollectionNotNullOrEmpty(handleSet)) {
					for (String handle : handleSet) {
						if (!CommonUtils.isStringNullOrEmpty(handle)) {
							String[] splitHandle = handle.split("@");
							if (splitHandle != null && splitHandle.length > 0) {
								String phoneNumber = null;
								if (splitHandle[0].contains("+")) {
									phoneNumber = splitHandle[0].replace("+", "").trim();
								} else {
									phoneNumber = splitHandle[0].trim();
								}
								if (!CommonUtils.isStringNullOrEmpty(phoneNumber) && StringUtils.isNumeric(phoneNumber)) {
									LOGGER.logBuilderFinest("This is additional number ", phoneNumber);
									additionalNumbers.add(phoneNumber);
								}
							}
						}
					}
				}
			}
		}

		return additionalNumbers;
	}

	/**
	 * Collects the non-empty locality names from a JSON list of addresses, with duplicates
	 * collapsing in the set. A parse failure is logged and yields an empty set rather than null.
	 */
	private Set<String> getCities(String cityJson) {
		Set<String> cities = new HashSet<>();
		List<SmgrAddressObject> listOfAddress = null;
		try {
			listOfAddress = PojoMapper.fromJson(cityJson, new TypeReference<List<SmgrAddressObject>>() {});
			if (CommonUtils.isCollectionNotNullOrEmpty(listOfAddress)) {
				for (SmgrAddressObject address : listOfAddress) {
					if (!CommonUtils.isStringNullOrEmpty(address.getLocalityName())) {
						cities.add(address.getLocalityName());
					}
				}
			} else {
				LOGGER.logBuilderFinest("List of addresses is null or empty in : ", cityJson);
			}
		} catch (IOException e) {
			LOGGER.logException(e, "IO Exception while converting city json");
		}
		return cities;
	}

	/**
	 * Picks the reader by whether a JSON mapping is set, which is the case only for the AURA key.
	 * The emailIMHandleJSON argument arrives as null from eachRowDataExtractor.
	 */
	private String dataTaker(String emailIMHandleJSONMapping, String primaryEmailMapping, String secondaryEmailMapping,
			String primaryIMMapping, String secondaryIMMapping, ResultObject resultObj, String emailIMHandleJSON,
			Map<String, Set<String>> mapOfEmailIMhandles, String smgrLoginNameMapping) {
		if (CommonUtils.isStringNullOrEmpty(emailIMHandleJSONMapping)) {
			emailIMHandleJSON = ldapDataTaker(primaryEmailMapping, secondaryEmailMapping, primaryIMMapping,
					secondaryIMMapping, resultObj, mapOfEmailIMhandles, smgrLoginNameMapping);
		} else {
			emailIMHandleJSON = smgrDataTaker(emailIMHandleJSONMapping, resultObj, emailIMHandleJSON, mapOfEmailIMhandles);
		}
		return emailIMHandleJSON;
	}

	/**
	 * Insert data into Cassandra DB
	 *
	 * @param listOfUsersToBeUpdated
	 * @param listOfUserHandleInfo
	 * @throws CommonDataStoreException
	 */
	private void addToCassandra(List<UserPhoneNumberInfo> listOfUsersToBeUpdated, List<UserHandleInfo> listOfUserHandleInfo,
			List<UserDepartmentInfo> userDepartments, List<UserCityInfo> userCities, Map<DeletedUser, DeletedUser.Operation> deletedUsers, boolean isContactSearchDirectory)
			throws CommonDataStoreException {

		// Order of writes: deleted-user operations, then phones, handles and names, departments,
		// cities, e-mail-to-DN links and personal information. A CommonDataStoreException from any
		// step skips the steps after it and ends call().
		LOGGER.fine("updating users in deleted_users table");
		deletedUserStore.updateDeletedUsers(deletedUsers);
		LOGGER.fine("finished updating users in deleted_users table");


		phoneNumberStoreImpl.updatePhoneNumbers(listOfUsersToBeUpdated, ignoreExistingDataCheck);
		handleStore.updateHandlesAndNames(listOfUserHandleInfo, ignoreExistingDataCheck, emailToUUIDMap);
		departmentStore.updateDepartments(userDepartments, ignoreExistingDataCheck);
		cityStore.updateCities(userCities, ignoreExistingDataCheck);

		//Update email to dn mapping
		if (isContactSearchDirectory) {
			for (UserHandleInfo userHandle : listOfUserHandleInfo) {
				// A user without an EmailAddress key gets an empty set and so no mapping. Each
				// address is linked to dn, which may be the unique id rather than the LDAP DN.
				Set<String> emailSet = userHandle.getEmailIMHandles().containsKey("EmailAddress") ? userHandle.getEmailIMHandles().get("EmailAddress") : Collections.emptySet();
				LOGGER.fine("Adding email to dn mapping");
				for (String email : emailSet) {
					emailDnStore.saveEmailDNMapping(email, userHandle.getDn());
				}
			}		
		}

		//Add the email and phone for the Jaltatia Aura Device Services application only
		List<PersonalInformationDetails> listOfPersonalInformation = new ArrayList<>();
		// The application name is compared ignoring case; when the property is unset, no personal
		// information is built or saved.
		if (APPLICATIONS_NAME != null && APPLICATIONS_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
			LOGGER.info("Now aading the personal informatio for the users.");
			// Phone-based records go into the list first and handle-based records after them, and
			// the whole list is saved in one call.
			addPhoneToPersonalInfo(listOfPersonalInformation, listOfUsersToBeUpdated);
			addHandlesToPersonalInfo(listOfPersonalInformation, listOfUserHandleInfo);
			pStore.savePersonalInformationAttributes(listOfPersonalInformation, -1L);
		}
	}
	
	/**
	 * Add the handle details to be stored in common data store
	 * @param listOfPersonalInformation
	 * @param listOfUserHandleInfo
	 * @throws CommonDataStoreException
	 */
	private void addHandlesToPersonalInfo(List<PersonalInformationDetails> listOfPersonalInformation,
			List<UserHandleInfo> listOfUserHandleInfo) throws CommonDataStoreException {
		for (UserHandleInfo handleInfo : listOfUserHandleInfo) {
			if (handleInfo != null) {
				String emailAndHandleJson = handleInfo.getEmailAndHandlesStagingDataJSON();
				String sourceId = handleInfo.getDirId();
				// AURA sync  
				if (sourceId.equals("AURA")) {
					try {
						LOGGER.info("Adding AURA attributes");
						PersonalInformationDetails personalInformation = null;
						List<SMGRHandleData> listOfSMGRHandleData = PojoMapper.fromJson(emailAndHandleJson,
								new TypeReference<List<SMGRHandleData>>() {});
						if (listOfSMGRHandleData != null) {
							for (SMGRHandleData smgrHandleData : listOfSMGRHandleData) {
								// The first handle of type "smtp" supplies the record's e-mail,
								// and the loop stops there. When none is found, the record is
								// created below with a null e-mail.
								if (smgrHandleData != null && smgrHandleData.getHandleType().equals("smtp")) {
									personalInformation = new PersonalInformationDetails(handleInfo.getDirKey(), sourceId, smgrHandleData.getValue());
									personalInformation.addPersonalAttribute(smgrHandleData.getValue());
									break;
								}
							}
						}

						if (personalInformation == null) {
							personalInformation = new PersonalInformationDetails(handleInfo.getDirKey(), sourceId, null);
						}

						if (listOfSMGRHandleData != null) {
							for (SMGRHandleData smgrHandleData : listOfSMGRHandleData) {
								if (smgrHandleData != null) {								
									personalInformation.addPersonalAttribute(smgrHandleData.getValue());
								}
							}	
						} 				
						// This may append the additional e-mail-keyed record to the list before
						// the main record is added on the next line.
						processRemainingHandleAttributesForPersonalData(handleInfo, personalInformation, listOfPersonalInformation);
						if (personalInformation != null) {
							listOfPersonalInformation.add(personalInformation);
						}						
					} catch (IOException e) {
						throw new CommonDataStoreException("Unable to convert to SMGR handle details", e);
					}
				} else {
					try {
						LOGGER.info("Adding LDAP attributes");
						LdapHandleDetails ldapHandleDetails = PojoMapper.fromJson(emailAndHandleJson, LdapHandleDetails.class);
						// Prefers EmailAddress and falls back to EmailAddress_1; with both absent
						// the record's e-mail is null.
						String email = ldapHandleDetails.getEmailAddress() != null ? ldapHandleDetails.getEmailAddress() : null;
						email = email == null ? ldapHandleDetails.getEmailAddress_1() : email;
						PersonalInformationDetails personalInformation = new PersonalInformationDetails(handleInfo.getDn(), sourceId, email);
						personalInformation.addPersonalAttribute(ldapHandleDetails.getEmailAddress());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getEmailAddress_1());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getIMHandle());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getIMHandle_1());			
						processRemainingHandleAttributesForPersonalData(handleInfo, personalInformation, listOfPersonalInformation);							
						listOfPersonalInformation.add(personalInformation);
					} catch (IOException e) {
						throw new CommonDataStoreException("Unable to convert to ldap handle details", e);
					}
				}
			}
		}
	}
	
	/**
	 * Process the remaining handle data.
	 * @param handleInfo
	 * @param personalInformation
	 * @param listOfPersonalInformation
	 */
	private void processRemainingHandleAttributesForPersonalData(UserHandleInfo handleInfo, PersonalInformationDetails personalInformation, List<PersonalInformationDetails> listOfPersonalInformation) {	
		List<PhoneNumberType> listOfPhoneTypes = handleInfo.getActualPhoneNumbers();
		for (PhoneNumberType phoneType : listOfPhoneTypes) {
			personalInformation.addPersonalAttribute(phoneType.getPhoneNumber());
		}			
		personalInformation.addPersonalAttribute(handleInfo.getFirstName());
		personalInformation.addPersonalAttribute(handleInfo.getAlias());
		personalInformation.addPersonalAttribute(handleInfo.getAsciiFirstName());
		personalInformation.addPersonalAttribute(handleInfo.getLastName());
		personalInformation.addPersonalAttribute(handleInfo.getAsciiLastName());
		personalInformation.addPersonalAttribute(handleInfo.getDisplayName());	

		//Add all email handles
		Map<String, Set<String>> handleMap = handleInfo.getEmailIMHandles();
		// Every handle category goes in here, including SMGRLoginname for LDAP entries, because
		// the loop walks the whole map.
		for (Map.Entry<String, Set<String>> entry : handleMap.entrySet()) {
			for (String value : entry.getValue()) {
				personalInformation.addPersonalAttribute(value);
			}
		}

		//Use an email address as the key of the additional record
		PersonalInformationDetails personalInformationDetailsOther = null;
		// containsKey only checks whether the key is present. An EmailAddress key with an empty
		// set, which every LDAP entry without an e-mail has, therefore does not fall through to
		// EmailAddress-1 and gets the directory-key record below.
		if (handleMap.containsKey("EmailAddress")) {
			Set<String> set = handleMap.get("EmailAddress");
			if (set != null && !set.isEmpty()) {				
				LOGGER.info("Email is present to add in personal information ");
				// findAny on the set picks one address with no defined order, so a user with
				// several e-mails may be keyed by any of them.
				personalInformationDetailsOther = personalInformationDetailsOther == null ? 
						new PersonalInformationDetails(handleInfo.getDn(), handleInfo.getDirId(), set.stream().findAny().get()) : personalInformationDetailsOther;

			}					
		} else if (handleMap.containsKey("EmailAddress-1")) {
			Set<String> set = handleMap.get("EmailAddress-1");
			if (set != null && !set.isEmpty()) {				
				LOGGER.info("Email is present to add in personal information ");
				personalInformationDetailsOther = personalInformationDetailsOther == null ? 
						new PersonalInformationDetails(handleInfo.getDn(), handleInfo.getDirId(), set.stream().findAny().get()) : personalInformationDetailsOther;

			}					
		}

		// Without a usable e-mail, the second record is keyed by the directory key with a null
		// e-mail.
		if (personalInformationDetailsOther == null) {
			personalInformationDetailsOther = new PersonalInformationDetails(handleInfo.getDirKey(), handleInfo.getDirId(), null);
		}
		for (Map.Entry<String, Set<String>> entry : handleMap.entrySet()) {
			for (String value : entry.getValue()) {
				personalInformationDetailsOther.addPersonalAttribute(value);
				listOfPersonalInformation.add(personalInformationDetailsOther);
			}
		}
	}	

	/**
	 * Add the phone number details to be stored in common data store
	 * @param listOfPersonalInformation
	 * @param listOfUsersToBeUpdated
	 * @throws CommonDataStoreException
	 */
	private void addPhoneToPersonalInfo(List<PersonalInformationDetails> listOfPersonalInformation, List<UserPhoneNumberInfo> listOfUsersToBeUpdated) throws CommonDataStoreException {
		for (UserPhoneNumberInfo phoneInfo : listOfUsersToBeUpdated) {
			if (phoneInfo != null) {
				String emailAndHandleJson = phoneInfo.getEmailAndHandlesStagingDataJSON();
				String sourceId = phoneInfo.getDirId();

				// AURA sync  
				if (sourceId.equals("AURA")) {
					try {
						PersonalInformationDetails personalInformation = null;
						List<SMGRHandleData> listOfSMGRHandleData = PojoMapper.fromJson(emailAndHandleJson,
								new TypeReference<List<SMGRHandleData>>() {});

						if (listOfSMGRHandleData != null) {
							for (SMGRHandleData smgrHandleData : listOfSMGRHandleData) {
								if (smgrHandleData != null &&
										smgrHandleData.getHandleType().equals("smtp")) {
									// The smtp value becomes the record's e-mail here and is added
									// as an attribute by the loop that follows.
									personalInformation = new PersonalInformationDetails(phoneInfo.getDirKey(), 
											sourceId, 
											smgrHandleData.getValue());
									break;
								}
							}
						}

						if (personalInformation == null) {
							personalInformation = new PersonalInformationDetails(phoneInfo.getDirKey(), sourceId, null);
						}
						if (listOfSMGRHandleData != null) {
							for (SMGRHandleData smgrHandleData : listOfSMGRHandleData) {
								if (smgrHandleData != null) {								
									personalInformation.addPersonalAttribute(smgrHandleData.getValue());
								}
							}	
						}	

						processRemainingPhoneAttributesForPersonalData(phoneInfo, personalInformation);
						if (personalInformation != null) {
							listOfPersonalInformation.add(personalInformation);
						}
					} catch (IOException e) {
						throw new CommonDataStoreException("Unable to convert to SMGR handle details", e);
					}
				} else {
					try {				
						LdapHandleDetails ldapHandleDetails = PojoMapper.fromJson(emailAndHandleJson, LdapHandleDetails.class);
						String email = ldapHandleDetails.getEmailAddress() != null ? ldapHandleDetails.getEmailAddress() : null;
						email = email == null ? ldapHandleDetails.getEmailAddress_1() : email;
						PersonalInformationDetails personalInformation = new PersonalInformationDetails(phoneInfo.getDn(), sourceId, email);
						personalInformation.addPersonalAttribute(ldapHandleDetails.getEmailAddress());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getEmailAddress_1());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getIMHandle());
						personalInformation.addPersonalAttribute(ldapHandleDetails.getIMHandle_1());			
						processRemainingPhoneAttributesForPersonalData(phoneInfo, personalInformation);							
						listOfPersonalInformation.add(personalInformation);
					} catch (IOException e) {
						throw new CommonDataStoreException("Unable to convert to ldap handle details", e);
					}
				}
			}
		}
	}
	
	
	/**
	 * Process phone data.
	 * @param phoneInfo
	 * @param personalInformation
	 */
	private void processRemainingPhoneAttributesForPersonalData(UserPhoneNumberInfo phoneInfo, PersonalInformationDetails personalInformation) {	
		List<PhoneNumberType> listOfPhoneTypes = phoneInfo.getActualPhoneNumbers();
		for (PhoneNumberType  phoneType : listOfPhoneTypes) {
			personalInformation.addPersonalAttribute(phoneType.getPhoneNumber());
		}		
		Set<String> setOfPhone = phoneInfo.getAdditionalNumbers();
		for (String  phone : setOfPhone) {
			personalInformation.addPersonalAttribute(phone);
		}		
		personalInformation.addPersonalAttribute(phoneInfo.getFirstName());
		personalInformation.addPersonalAttribute(phoneInfo.getAlias());
		personalInformation.addPersonalAttribute(phoneInfo.getAsciiFirstName());
		personalInformation.addPersonalAttribute(phoneInfo.getLastName());
		personalInformation.addPersonalAttribute(phoneInfo.getAsciiLastName());
		personalInformation.addPersonalAttribute(phoneInfo.getDisplayName());
		personalInformation.addPersonalAttribute(phoneInfo.getDirKey());		
	}

	/**
	 * Handles one attribute of an entry. The "phonejson" attribute is first parsed into typed
	 * numbers, and a plain LDAP value is wrapped with its label. Example: "telephoneNumber" = ["+1
	 * 555 0100"] is lower-cased to "telephonenumber", found in phoneFieldsMapping, and labelled
	 * "BusinessPhone" through the case-insensitive map. The raw value is appended, and its
	 * normalized form is added to the set.
	 */
	private void phoneNumberExtractor(List<String> phoneFieldsMapping, Set<String> phoneNumbersOfDn,
			List<PhoneNumberType> actualPhoneNumbersOfDn, Iterator<Entry<String, List<?>>> iteratorForEachAttributeOfSingleDN,
			Map<String, String> fieldToLabelMappingMap) {
		Entry<String, List<?>> nextVal = iteratorForEachAttributeOfSingleDN.next();
		String nextValKeyLowerCase = nextVal.getKey().toLowerCase();
		List<?> nextValGetVal = nextVal.getValue();
		// The conversion happens before the membership test. For AURA, "phonejson" is itself in
		// phoneFieldsMapping, so the parsed numbers are processed in the loop below.
		if (nextValKeyLowerCase.equals("phonejson") && !CommonUtils.isCollectionNullOrEmpty(nextValGetVal)) {
			List<PhoneNumberType> allPhoneNumberList = getAllPhoneDataFromSMGR((String) nextValGetVal.get(0));
			nextValGetVal = allPhoneNumberList;
		}
		LOGGER.logBuilderFinest("Iterator nextValKeyLowerCase ", nextValKeyLowerCase, " result obj nextValGetVal ",
				nextValGetVal);

		if (phoneFieldsMapping.contains(nextValKeyLowerCase) && !CommonUtils.isCollectionNullOrEmpty(nextValGetVal)) {
			for (Object eachPhoneOfCurrentUser : nextValGetVal) {
				String eachPhoneOfCurrentUserAsItIs;
				if (eachPhoneOfCurrentUser instanceof PhoneNumberType) {
					eachPhoneOfCurrentUserAsItIs = ((PhoneNumberType) eachPhoneOfCurrentUser).getPhoneNumber();
					// The raw typed entry is kept even when its number is empty; only the
					// normalized set filters out empty values.
					actualPhoneNumbersOfDn.add((PhoneNumberType) eachPhoneOfCurrentUser);
				} else {
					String phoneType = fieldToLabelMappingMap.get(nextValKeyLowerCase);
					eachPhoneOfCurrentUserAsItIs = (String) eachPhoneOfCurrentUser;
					LOGGER.logBuilderFinest("Setting phone number and its type ", eachPhoneOfCurrentUserAsItIs,
							phoneType);
					PhoneNumberType phoneNumberObject = new PhoneNumberType(eachPhoneOfCurrentUserAsItIs, phoneType);
					actualPhoneNumbersOfDn.add(phoneNumberObject);
				}

				String cleanedPhoneNumber = CommonUtils
						.convertAndNormalizeAlphaNumericPhoneNumber(eachPhoneOfCurrentUserAsItIs);
				// A number that normalizes to an empty string stays in the actual list but is left
				// out of the normalized set used for matching.
				if (!CommonUtils.isStringNullOrEmpty(eachPhoneOfCurrentUserAsItIs)
						&& !CommonUtils.isStringNullOrEmpty(cleanedPhoneNumber)) {
					phoneNumbersOfDn.add(cleanedPhoneNumber);
				}

			}
		}
	}

	/**
	 * Flattens each parsed SMGR object's number map, treating the key as the phone type and the
	 * value as the number. Pairs where either side is null or empty are skipped. A parse failure
	 * gives a null list and therefore an empty result.
	 */
	private List<PhoneNumberType> getAllPhoneDataFromSMGR(String phoneJSONString) {
		List<PhoneNumberType> allPhoneNumberForOneUser = new ArrayList<>();
		List<SmgrPhoneNumbersObject> listOfSmgrPhoneData = getAllSMGRPhoneObjects(phoneJSONString);
		if (!CommonUtils.isCollectionNullOrEmpty(listOfSmgrPhoneData)) {
			for (SmgrPhoneNumbersObject eachAddress : listOfSmgrPhoneData) {
				Map<String, String> phoneMap = eachAddress.getAllPhoneNumber();
				for (Entry<String, String> entry : phoneMap.entrySet()) {
					if (!CommonUtils.isAnyStringsNullOrEmpty(entry.getValue(), entry.getKey())) {
						PhoneNumberType phoneAndType = new PhoneNumberType(entry.getValue(), entry.getKey());
						LOGGER.logBuilderFinest("Setting phone number and its type for Aura  ", phoneAndType);
						allPhoneNumberForOneUser.add(phoneAndType);
					}
				}
			}
		}
		return allPhoneNumberForOneUser;
	}

	/**
	 * Returns null when the JSON cannot be parsed, after logging; getAllPhoneDataFromSMGR treats
	 * that as no phones.
	 */
	private List<SmgrPhoneNumbersObject> getAllSMGRPhoneObjects(String phoneJSONString) {
		List<SmgrPhoneNumbersObject> listOfPhoneData = null;
		try {
			listOfPhoneData = PojoMapper.fromJson(phoneJSONString, new TypeReference<List<SmgrPhoneNumbersObject>>() {});
			LOGGER.logBuilderFinest("list of phone number data : ", listOfPhoneData);
		} catch (IOException e) {
			LOGGER.logBuilderError("IO Exception while converting json objects", e);
		}
		return listOfPhoneData;
	}

	/**
	 * The JSON text is the first value of the mapped attribute. EmailAddress and IMHandle are read
	 * as lists whose first element is itself a set of values. A missing attribute leaves its key
	 * out of the map, and a missing JSON attribute returns the argument unchanged.
	 */
	private String smgrDataTaker(String emailIMHandleJSONMapping, ResultObject resultObj, String emailIMHandleJSON,
			Map<String, Set<String>> mapOfEmailIMhandles) {
		List<String> listOfemailIMHandleJSON = resultObj.getAttributeValues(emailIMHandleJSONMapping);
		if (!CommonUtils.isCollectionNullOrEmpty(listOfemailIMHandleJSON)) {
			emailIMHandleJSON = listOfemailIMHandleJSON.get(0);
		}

		List<Set<String>> listofUserEmails = resultObj.getAttributeValues("EmailAddress");
		if (!CommonUtils.isCollectionNullOrEmpty(listofUserEmails)) {
			mapOfEmailIMhandles.put("EmailAddress", listofUserEmails.get(0));
		}

		List<Set<String>> listofUserIMs = resultObj.getAttributeValues("IMHandle");
		if (!CommonUtils.isCollectionNullOrEmpty(listofUserIMs)) {
			mapOfEmailIMhandles.put("IMHandle", listofUserIMs.get(0));
		}
		return emailIMHandleJSON;
	}

	/**
	 * Always puts all three keys with fresh sets, even when empty, and takes only the first value
	 * of each of the five attributes. Example: primary e-mail "a@x" with no secondary gives an
	 * EmailAddress set of {a@x} and a null EmailAddress_1 in the JSON.
	 */
	private String ldapDataTaker(String primaryEmailMapping, String secondaryEmailMapping, String primaryIMMapping,
			String secondaryIMMapping, ResultObject resultObj, Map<String, Set<String>> mapOfEmailIMhandles,
			String smgrLoginNameMapping) {
		mapOfEmailIMhandles.put("EmailAddress", new HashSet<>());
		mapOfEmailIMhandles.put("IMHandle", new HashSet<>());
		mapOfEmailIMhandles.put("SMGRLoginname", new HashSet<>());

		String primaryEmail = null;
		String secondaryEmail = null;
		String primaryIM = null;
		String secondaryIM = null;
		String SMGRLoginNameattrvalue = null;
		List<String> listOfPrimaryEmail = resultObj.getAttributeValues(primaryEmailMapping);
		List<String> listOfSecondaryEmail = resultObj.getAttributeValues(secondaryEmailMapping);
		List<String> listOfPrimaryIM = resultObj.getAttributeValues(primaryIMMapping);
		List<String> listOfSecondaryIM = resultObj.getAttributeValues(secondaryIMMapping);
		List<String> listOfSmgrLoginNameMappingattr = resultObj.getAttributeValues(smgrLoginNameMapping);

		if (!CommonUtils.isCollectionNullOrEmpty(listOfPrimaryEmail)) {
			primaryEmail = listOfPrimaryEmail.get(0);
			if (!CommonUtils.isStringNullOrEmpty(primaryEmail))
				mapOfEmailIMhandles.get("EmailAddress").add(primaryEmail);
		}
		if (!CommonUtils.isCollectionNullOrEmpty(listOfSecondaryEmail)) {
			secondaryEmail = listOfSecondaryEmail.get(0);
			if (!CommonUtils.isStringNullOrEmpty(secondaryEmail))
				mapOfEmailIMhandles.get("EmailAddress").add(secondaryEmail);
		}
		if (!CommonUtils.isCollectionNullOrEmpty(listOfPrimaryIM)) {
			primaryIM = listOfPrimaryIM.get(0);
			if (!CommonUtils.isStringNullOrEmpty(primaryIM))
				mapOfEmailIMhandles.get("IMHandle").add(primaryIM);
		}
		if (!CommonUtils.isCollectionNullOrEmpty(listOfSecondaryIM)) {
			secondaryIM = listOfSecondaryIM.get(0);
			if (!CommonUtils.isStringNullOrEmpty(secondaryIM))
				mapOfEmailIMhandles.get("IMHandle").add(secondaryIM);
		}
		if (!CommonUtils.isCollectionNullOrEmpty(listOfSmgrLoginNameMappingattr)) {
			SMGRLoginNameattrvalue = listOfSmgrLoginNameMappingattr.get(0);
			if (!CommonUtils.isStringNullOrEmpty(SMGRLoginNameattrvalue))
				mapOfEmailIMhandles.get("SMGRLoginname").add(SMGRLoginNameattrvalue);
		}

		// These JSON keys use underscores, and the login key is spelled SMGRLoginName. They are
		// the names the personal-information code reads back through getEmailAddress_1 and
		// getIMHandle_1.
		Map<String, String> mapOfDataConvertedToJSON = new HashMap<>();
		mapOfDataConvertedToJSON.put("EmailAddress", primaryEmail);
		mapOfDataConvertedToJSON.put("EmailAddress_1", secondaryEmail);
		mapOfDataConvertedToJSON.put("IMHandle", primaryIM);
		mapOfDataConvertedToJSON.put("IMHandle_1", secondaryIM);
		mapOfDataConvertedToJSON.put("SMGRLoginName", SMGRLoginNameattrvalue);
		// toJson returns null when serialization fails, so the returned JSON may be null.
		return toJson(mapOfDataConvertedToJSON);
	}


	private List<DeletedUser> getDeletedUsersFromHandle(UserHandleInfo userHandleInfo) throws CommonDataStoreException {
		LOGGER.logBuilderFine("Received User Handle Info", userHandleInfo);
		List<DeletedUser> usersToDelete = new ArrayList<>();
		Set<String> emails = null;

		try {
			emails = handleStore.findEmailsForDirKey(userHandleInfo);
			LOGGER.logBuilderFine("Found emails for userHandleInfo", userHandleInfo, " :: ", emails);
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Could not get email for directory key and directory id for deleted user", userHandleInfo);
			throw e;
		}

		if (!CommonUtils.isAnyCollectionNullOrEmpty(emails)) {
			LOGGER.logBuilderFine("Received set of emails for directory key", userHandleInfo);
			String dirId = getDirIdFromUserInfoDirectoryName(userHandleInfo);
			LOGGER.logBuilderFine("Adding set of emails for directory Id ", dirId, " with directory name ", userHandleInfo.getDirId());
			for (String email : emails) {
				usersToDelete.add(new DeletedUser(email, dirId, null));
			}
		}

		LOGGER.logBuilderFine("list of users to be deleted  ", usersToDelete.toString());
		return usersToDelete;
	}

	/**
	 * Resolves a directory name back to its id through the shared DirectoryInfraProvider instance.
	 */
	private String getDirIdFromLdapDirectoryName(String dirName) {
		return (DirectoryInfraProvider.getInstance()).getServerDirIdForName(dirName);
	}

	/**
	 * The handle record carries a directory name. The AURA key, matched ignoring case, is returned
	 * as-is, and any other name is looked up to get its directory id.
	 */
	private String getDirIdFromUserInfoDirectoryName(UserHandleInfo userHandleInfo) {
		return userHandleInfo.getDirId().equalsIgnoreCase("AURA") ?
				userHandleInfo.getDirId() : getDirIdFromLdapDirectoryName(userHandleInfo.getDirId());
	}



	/**
	 * Serializes the flat e-mail and IM map through PojoMapper, passing the false flag unchanged.
	 * Serialization failures are logged together with the map contents.
	 */
	private String toJson(Map<String, String> emailAndIMhandles) {
		String emailAndIMhandleJSON = null;
		try {
			emailAndIMhandleJSON = PojoMapper.toJsonOnly(emailAndIMhandles,false);
		} catch (IOException e) {
			LOGGER.logException(e, "POJO mapper to convert email and im handle not worked ", e, " - ",
					emailAndIMhandles);
		}
		return emailAndIMhandleJSON;
	}

}
