/*
 * Fetches users' personal contacts through the ustore contact manager and turns them into Person
 * records keyed by user id, and also counts one user's contacts. Both public methods follow the
 * same path. They resolve csUser ids to ASM instances through the DRS DAO and build Postgres
 * connection info from the shared pool. They then get the Cassandra connection info, which is
 * created lazily, cached and reused across calls, and call getAllContactsWithAsmInstances. The
 * private populate and set helpers copy names, phones, endpoint pairs, handles and e-mail from
 * each ContactData onto a Person and its NetID list.
 */
package com.jaltatia.acs.services.drs.core.impl;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.helper.DynamicKeyspaceUtils;
import com.jaltatia.acs.domain.EndPointData;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.UserContact;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SMContactData;
import com.jaltatia.acs.services.drs.core.PPMService;
import com.jaltatia.acs.services.drs.core.exceptions.PPMServiceException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.acs.utils.PhoneNumberUtil;
import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.helpers.CassandraConnectionInfo;
import com.jaltatia.asm.datamgr.helpers.PostgresConnectionInfo;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.impl.CassandraClientSSL;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.jaltatia.ustore.CassandraSSLOptions;
import com.jaltatia.ustore.client.UstoreContactMgrException;
import com.jaltatia.ustore.client.mgr.UstoreContactMgr;
import com.jaltatia.ustore.client.objectapi.ContactData;
import com.jaltatia.ustore.client.objectapi.ContactList;
import com.jaltatia.ustore.client.objectapi.ContactPhoneData;
import com.jaltatia.ustore.client.objectapi.HandleInfo;
import com.jaltatia.ustore.smgr.common.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

public class PPMCoresidentServiceImpl implements PPMService {

	private static final Logger LOGGER = LoggerManager
			.getLogger(PPMCoresidentServiceImpl.class.getName());

	/**
	 * Shared by every instance; obtained once when the class loads.
	 */
	private static final DrsDAO drsDAO = DirectoryInfraProvider.getInstance()
			.getDrsDAOInstance();
	private final UserDAO userDAO;

	private UstoreContactMgr uStoreContactManager;

	private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    /**
     * Loaded once at class initialisation and read by createConnectionInfo on every attempt, so
     * changes to the file need a restart to take effect.
     */
    private static final Properties properties = Utils.loadConfigProperties("cas-settings.properties");
    private static final String POSTGRES_URL = "jdbc:postgresql://localhost:5432/asm";
    private static final String POSTGRES_USER_NAME = "ucapp";
    private static final String POSTGRES_PASSWORD = "<postgres-password>";
    /**
     * Null until a creation attempt succeeds; getConnectionInfo fills it in on demand and then
     * reuses it for all later calls.
     */
    private CassandraConnectionInfo connectionInfo;

	/**
	 * A failure to build the Cassandra connection info does not stop construction; connectionInfo
	 * stays null and the first call to getConnectionInfo tries again.
	 */
	public PPMCoresidentServiceImpl(final UserDAO userDAO, final UstoreContactMgr uStoreContactManager) {
		this.userDAO = userDAO;
		this.uStoreContactManager = uStoreContactManager;
		try {
			connectionInfo = createConnectionInfo();
		} catch (CommonDataStoreException e) {
			// Even if creating the ConnectionInfo fails, the service is initialized
			// and the creation is attempted again later.
			LOGGER.logException(e, "Unable to create connection, will try again later - ", e);
		}
	}

	/**
	 * Builds a new Cassandra connection info from the loaded properties each time it is called;
	 * caching is left to the constructor and getConnectionInfo.
	 */
	private CassandraConnectionInfo createConnectionInfo() throws CommonDataStoreException {
        CassandraSSLOptions sslOptions = null;
        String host = Utils.getDatabaseHostFromProps(properties, "localhost");
        // When AADS local Cassandra is enabled, the session manager DB host replaces the general
        // database host; "localhost" is the fallback for both.
        if (AADSUtils.isAADSLocalCassandraEnabled()) {
            host = Utils.getSessionMgrDBHostFromProps(properties, "localhost");
        }
        int port = Utils.getDatabaseNativePortFromProps(properties, "9042");
        int jmxPort = Utils.getDatabaseJmxPortFromProps(properties, "7199");
        // An SSL context failure is rethrown as CommonDataStoreException, so no connection info is
        // ever built without SSL options.
        try {
            CassandraClientSSL clientSSL = new CassandraClientSSL(properties);
            sslOptions = new CassandraSSLOptions(clientSSL.createSSLContext());
        }
        catch (DataStoreAccessException e) {
        	LOGGER.logException(e, "Error occurred while creating the SSLOptions ",
                    sslOptions, " -- Exception : ");
            throw new CommonDataStoreException(e);
        }
		LOGGER.logBuilderInfo("Creating connectionInfo with Host: ", host, ", Port: ", port,
				", JMXPort: ", jmxPort, ", sslOptions: ", sslOptions);
        return new CassandraConnectionInfo(host, port, jmxPort, sslOptions);

    }

	/**
	 * Returns a map from user id to that user's contacts and the list's last-update time. A user
	 * whose fetch or conversion fails is left out instead of failing the whole call. Only
	 * data-store or CE errors from the id lookup or the connection setup become a
	 * PPMServiceException.
	 */
	@Override
	public Map<Long, UserContact> getPPMContacts(final List<Long> userIdList) throws PPMServiceException {
		final Map<Long, UserContact> userPPMContactsMap = new HashMap<>();
		// Rejects a null or empty list before any DAO call, with an unchecked exception rather
		// than PPMServiceException.
		if (CommonUtils.isCollectionNullOrEmpty(userIdList)) {
			throw new IllegalArgumentException("User Id list cannot be empty or null..");
		}
		try {
			final Map<Long, Long> userIdToCsUserIdMap = userDAO
					.getCsUserIdsByUserIdList(userIdList);
			LOGGER.logBuilderFinest("PPMCoresidentServiceImpl : userIdMap : ",
					userIdToCsUserIdMap);
			// ASM instances are looked up by csUser id, so the result keys are csUser ids and must
			// be mapped back to user ids below.
			final Map<Long, List<AsmInstance>> csUserAsmInstances = drsDAO
					.findAsmInstances(new ArrayList<>(userIdToCsUserIdMap.values()));
			LOGGER.logBuilderFinest("PPMCoresidentServiceImpl : csUserAsmInstances : ",
					csUserAsmInstances);
			// An empty lookup is only logged, and the method then returns an empty map.
			if (!CommonUtils.isMapNullOrEmpty(csUserAsmInstances)) {
				// Both connection infos are built once and reused for every csUser in the loop; if
				// getConnectionInfo throws, the outer catch fails the whole call.
				DataSource dataSource = ConnectionPoolImpl.getInstance().getDataSource();
				PostgresConnectionInfo postgresConnectionInfo = new PostgresConnectionInfo(dataSource);
				LOGGER.logBuilderFinest("PPMCoresidentServiceImpl : csUserAsmInstances size : ",
						csUserAsmInstances.size());
				CassandraConnectionInfo ci = getConnectionInfo();
				// Each csUser is processed independently, and its errors are caught inside the
				// loop so that the remaining users still get processed.
				for (final long csUserId : csUserAsmInstances.keySet()) {
					long userId = 0;
					try {
						// Reverse lookup by linear scan. If two user ids share a csUser id, the
						// first one met in the map's iteration order wins. If none matches, userId
						// stays 0 and the contacts are stored under key 0.
						for (final Map.Entry<Long, Long> entry : userIdToCsUserIdMap.entrySet()) {
							if (entry.getValue() == csUserId) {
								userId = entry.getKey();
								break;
							}
						}
						LOGGER.logBuilderFinest("UserId found through the map : ", userId);
						final List<AsmInstance> asmInstances = csUserAsmInstances.get(csUserId);
						// Converts the DRS AsmInstance list into the datamgr AsmInstance type that
						// the ustore API accepts.
						final List<com.jaltatia.asm.datamgr.objectapi.AsmInstance> asmInstancesSM = DynamicKeyspaceUtils
								.convertAADSToSMAsmInstanceList(asmInstances);
						LOGGER.logBuilderFine("csUserId : ", csUserId);
						ContactList contacts = null;
						LOGGER.logBuilderFinest("ConnectionInfo after recreation : ", ci);
					    long beforeSMCall = System.currentTimeMillis();
            			// The elapsed milliseconds around this call are logged at info level.
            			contacts = uStoreContactManager.getAllContactsWithAsmInstances(asmInstancesSM, csUserId, ci, postgresConnectionInfo);
            			long afterSMCall = System.currentTimeMillis();
                    	LOGGER.logBuilderInfo(
                                "time taken by SM", (afterSMCall - beforeSMCall));
            			if (null != contacts && !CommonUtils.isCollectionNullOrEmpty(contacts.getContactList())) {
    						LOGGER.logBuilderInfo("contacts size..... : ",
    								contacts.getContactList().size(), " for csuserid : ", csUserId,
    								" and userId: ", userId);
    						LOGGER.logBuilderFinest(
    								"contacts fetched from SM java API : ", contacts.getContactList());
    					} else {
    						LOGGER.logBuilderInfo(
    								"contacts list fetched from SM is null for csUserId ", csUserId);
    					}
            			// A null or empty contact list still yields an entry for the user, with an
            			// empty person list.
            			List<Person> persons = new ArrayList<>();
    					Long smTimeStamp = null;
    					if (null != contacts) {
    						// A missing update time is stored as 0 below. For example, null
    						// contacts produce UserContact(0, []).
    						smTimeStamp = contacts.getLastTimeContactListUpdated();
    						final List<ContactData> contactsList = contacts.getContactList();
    						if (CommonUtils.isCollectionNotNullOrEmpty(contactsList)) {
    							for (final ContactData contactData : contactsList) {
    								Person person = new Person();
    								person = populatePersonsDataFromContactData(person, contactData, userId);
    								persons.add(person);
    							}
    						}
    					}
    					LOGGER.logBuilderFinest(
    							"Size of persons after adding all persons :", persons.size());
    					// put returns the previous value, so a non-null result means an earlier
    					// csUser already stored an entry under the same userId, such as two
    					// unmatched csUsers both using 0.
    					if (userPPMContactsMap.put(userId,
    							new UserContact(smTimeStamp != null ? smTimeStamp : 0l, persons)) != null) {
    						LOGGER.logBuilderFine("Overwriting contacts for ", userId, " persons : ", persons);
    					}
					} catch (DMException | UstoreContactMgrException | RuntimeException e) {
						// Any RuntimeException from the conversion helpers also lands here, so one
						// malformed contact drops every contact of that user.
						LOGGER.error("Failed to getContacts for the user, this user will be skipped from the method response : "+userId, e);
					}			
				}
			} else {
				LOGGER.logBuilderError(
						"CsUser Asm instances map found as null or empty for map : ",
						userIdToCsUserIdMap);
			}
		} catch (CommonDataStoreException | CEException e) {
			// Only these checked exceptions abort the whole call; they are wrapped with the same
			// message.
			LOGGER.logException(e, e.getMessage(), e);
			throw new PPMServiceException(e.getMessage(), e);
		}
		LOGGER.logBuilderFine(
				"PPMCoresidentServiceImpl : getPPMContacts return size : ",
				userPPMContactsMap.size());
		LOGGER.logBuilderFine(
				"PPMCoresidentServiceImpl : getPPMContacts return : ",
				userPPMContactsMap);
		return userPPMContactsMap;
	}

	/**
	 * Returns the raw contact count and the distinct non-empty contact ids for one csUser. If
	 * nothing is found or the fetch fails, the default SMContactData is returned unchanged.
	 */
	@Override
	public SMContactData getPPMContactsStatistics(final long csUserId)
			throws PPMServiceException {
	    // Zero and negative ids are rejected before any lookup.
	    if (csUserId <= 0) {
            throw new IllegalArgumentException(
                    "csUserId cannot be less than or equal to 0 : value : "
                            + csUserId);
        }
	    SMContactData smContactData = new SMContactData();
	    // findAsmInstances takes a list, so the single id is wrapped in a one-element list.
	    final List<Long> csUserIdList = new ArrayList<>();
	    csUserIdList.add(csUserId);
		try {
		    LOGGER.logBuilderFine("Getting SM contact statistics for csUserId : ", csUserId);
			final Map<Long, List<AsmInstance>> csUserAsmInstances = drsDAO
					.findAsmInstances(csUserIdList);
			LOGGER.logBuilderFinest("PPMCoresidentServiceImpl : csUserAsmInstances : ",
					csUserAsmInstances);
			if (!CommonUtils.isMapNullOrEmpty(csUserAsmInstances)) {
			    DataSource dataSource = ConnectionPoolImpl.getInstance().getDataSource();
			    PostgresConnectionInfo postgresConnectionInfo = new PostgresConnectionInfo(dataSource);
				LOGGER.logBuilderFinest("PPMCoresidentServiceImpl : csUserAsmInstances size : ",
						csUserAsmInstances.size());
				// A failure to create the Cassandra info propagates to the outer catch and becomes
				// a PPMServiceException.
				CassandraConnectionInfo ci = getConnectionInfo();
				try {
					// The map is keyed by csUser id, so this reads the entry for the requested
					// user.
					final List<AsmInstance> asmInstances = csUserAsmInstances.get(csUserId);
					final List<com.jaltatia.asm.datamgr.objectapi.AsmInstance> asmInstancesSM = DynamicKeyspaceUtils
							.convertAADSToSMAsmInstanceList(asmInstances);
					ContactList contacts = null;
					LOGGER.logBuilderFinest("ConnectionInfo after recreation : ", ci);
					long beforeSMCall = System.currentTimeMillis();
					contacts = uStoreContactManager.getAllContactsWithAsmInstances(asmInstancesSM,
					        csUserId, ci, postgresConnectionInfo);
					long afterSMCall = System.currentTimeMillis();
					LOGGER.logBuilderInfo("Time taken by SM for returning contacts : ",
					        (afterSMCall - beforeSMCall));
					if (null != contacts) {
						final List<ContactData> contactsList = contacts.getContactList();
						if (CommonUtils.isCollectionNotNullOrEmpty(contactsList)) {
						    // A set, so duplicate ids collapse and null or empty ids are skipped.
						    final Set<String> csContactIds = new HashSet<>();
							for (final ContactData contactData : contactsList) {
							    if (!CommonUtils.isStringNullOrEmpty(contactData.getContactId())) {
							        csContactIds.add(contactData.getContactId());
							    }
							}
							// The count is the full list size, including contacts without an id.
							// For example, contacts with ids "a", "a" and none give count 3 but
							// one id.
							smContactData.setCount(contactsList.size());
							smContactData.setCsContactIds(csContactIds);
						}
					} else {
						LOGGER.logBuilderInfo(
								"Contact List object fetched from SM is null for csUserId ", csUserId);
					}
				} catch (DMException | UstoreContactMgrException | RuntimeException e) {
					// Fetch and conversion errors are only logged; the caller then receives the
					// default SMContactData.
					LOGGER.error("Failed to get contacts data for csUserId : "+csUserId, e);
				}
			} else {
				LOGGER.logBuilderError(
						"CsUser Asm instances map found as null or empty for csUserId : ",
						csUserId);
			}
		} catch (CommonDataStoreException e) {
			// Wrapped into PPMServiceException with the original message and cause.
			LOGGER.logException(e, e.getMessage(), e);
			throw new PPMServiceException(e.getMessage(), e);
		}
		LOGGER.logBuilderFine("SM Contacts count being returned : ", smContactData.getCount());
		LOGGER.logBuilderFine("SM CsContactIds being returned : ", smContactData.getCsContactIds());
		return smContactData;
	}

	/**
	 * Synchronized so that concurrent callers do not both build a connection info while it is
	 * null. Each call retries creation until one succeeds, after which the cached value is
	 * returned.
	 */
	private synchronized CassandraConnectionInfo getConnectionInfo() throws CommonDataStoreException {
        if (connectionInfo == null) {
            connectionInfo = createConnectionInfo();
        }
        return connectionInfo;
    }

	/**
	 * Fills the given Person from one ustore contact and returns the same instance. The caller
	 * replaces its new Person with this return value.
	 */
	private Person populatePersonsDataFromContactData(
			Person person,
			final ContactData contactData, final long userId) {
		LOGGER.logBuilderFine("populatePersonsDataFromContactData entered...");
		// Every converted contact is marked with the AURA source, and so are all the NetIDs built
		// below.
		person.setContactSrc(ContactSource.AURA.name());
		person.setPpmAlias(contactData.getAlias());
		person.setPpmNotes(contactData.getNotes());
		person.setNotes(contactData.getNotes());
		LOGGER.logBuilderFine("PPM Address received from PPM :",
				contactData.getAddress());
		// The same stripped address becomes the contact identifier, the DN and the PPM address.
		final String ppmAddress = PhoneNumberUtil.stripAvextIfExists(contactData.getAddress());
		person.setContactIdentifier(ppmAddress);
		person.setDn(ppmAddress);
		person.setPpmAddress(ppmAddress);
		person.setImHandle(contactData.getImAddress());
		person.setPreferredLanguage(contactData.getPreferredLanguage());
		person.setPpmGroup(contactData.getContactGroup());
		person.setPpmVideoCapable(contactData.isVideoCapable());
		person.setIsBuddy(contactData.isBuddy());
		person.setSmgrLoginName(contactData.getSmgrLoginName());
		// Set the owner userId from which the contact has come
		person.setOwnerUserID(userId);
		// Names, the phone list and the endpoint list are copied before the NetIDs are built, and
		// they are set on the Person directly rather than through addNetID.
		populatePersonNamesData(contactData, person);
		populateContactPhoneData(person, contactData.getContactPhonesList());
		populateEndPointDataList(person, contactData.getEndpointDataList());
		// A missing contact id is stored as an empty string rather than null.
		if (!CommonUtils.isStringNullOrEmpty(contactData.getContactId())) {
			person.setCsContactId(contactData.getContactId());
			LOGGER.logBuilderFine(
					"CsContactId : " + contactData.getContactId());
		} else {
			LOGGER.logBuilderFine(
					"CsContactId is null, so setting to an empty String where person is : ",
					person, " userId : ", userId);
			person.setCsContactId("");
		}
		// NetIDs are collected in this order: e-mail, phones, endpoint pairs, handles. They are
		// then added to the Person in that same order.
		final List<NetID> personNetIds = new ArrayList<>();
		if (null != contactData.getEmailAddress()
				&& !CommonUtils.isStringNullOrEmpty(contactData
						.getEmailAddress())) {
			final NetID emailNetId = new NetID(DirectoryConstants.NETID_CAT_EMAILADDRESS,
					"", DirectoryConstants.NETID_WORKEMAIL, contactData
							.getEmailAddress(), ContactSource.AURA, null);
			personNetIds.add(emailNetId);
		}
		// Only non-null phones with a non-empty number produce a phone-number NetID;
		// setContactPhonesNetId fills in the value, subcategory and properties.
		for (final ContactPhoneData contactPhone : contactData
				.getContactPhonesList()) {
			if (null != contactPhone
					&& !CommonUtils.isStringNullOrEmpty(contactPhone
							.getPhoneNumber())) {
				final NetID netId = new NetID();
				netId.setCategory(DirectoryConstants.NETID_CAT_PHONENUMBER);
				netId.setType(1);
				netId.addSource(ContactSource.AURA);
				setContactPhonesNetId(contactPhone, netId);
				personNetIds.add(netId);
			}
		}
		// An endpoint pair becomes a NetID only when both its name and its value are non-empty;
		// the name becomes the subcategory.
		for (final NameValuePair endPointData : contactData
				.getEndpointDataList()) {
			if (null != endPointData
					&& !CommonUtils.isAnyStringsNullOrEmpty(
							endPointData.getName(), endPointData.getValue())) {
				final NetID netId = new NetID();
				netId.setCategory(DirectoryConstants.NETID_CAT_PPM_ENDPOINT);
				netId.addSource(ContactSource.AURA);
				netId.setSubCatergory(endPointData.getName());
				netId.setValue(endPointData.getValue());
				personNetIds.add(netId);
			}
		}
		// Only handles with a non-empty handle string produce a NetID; its category depends on the
		// handle type.
		for (final HandleInfo handleInfo : contactData.getHandlesList()) {
			if (null != handleInfo
					&& !CommonUtils.isStringNullOrEmpty(handleInfo.getHandle())) {
				final NetID netId = new NetID();
				netId.addSource(ContactSource.AURA);
				netId.setType(DirectoryConstants.NETID_HANDLE);
				setHandleListNetId(handleInfo, netId);
				personNetIds.add(netId);
			}
		}
		LOGGER.logBuilderFinest("PeronsNetIds size : ", personNetIds.size());
		if (!personNetIds.isEmpty()) {
			for (final NetID netId : personNetIds) {
				// Each NetID is added with false as the second argument.
				person.addNetID(netId, false);
			}
		}
		LOGGER.logBuilderFinest(
				"populatePersonsDataFromContactData exit : ", person);
		return person;
	}

	/**
	 * The endpoint display name takes the ASCII full name, not the local one.
	 */
	private void populatePersonNamesData(final ContactData contactData,
			final Person person) {
		person.setFirstName(contactData.getFirstNameLocal());
		person.setAsciiGivenName(contactData.getFirstNameAscii());
		person.setLastName(contactData.getLastNameLocal());
		person.setAsciiSurName(contactData.getLastNameAscii());
		person.setDisplayName(contactData.getFullNameLocal());
		person.setAsciiDisplayName(contactData.getFullNameAscii());
		person.setEndpointDisplayName(contactData.getFullNameAscii());
	}

	/**
	 * Converts ustore phone entries into the ACS domain type. A null or empty list leaves the
	 * Person's phone data untouched.
	 */
	private void populateContactPhoneData(final Person person,
			final List<ContactPhoneData> contactPhonesList) {
		if (!CommonUtils.isCollectionNullOrEmpty(contactPhonesList)) {
			final List<com.jaltatia.acs.domain.ContactPhoneData> acsContactPhoneDataList = new ArrayList<>();
			for (final ContactPhoneData contactPhoneData : contactPhonesList) {
				final com.jaltatia.acs.domain.ContactPhoneData acsContactPhoneData = new com.jaltatia.acs.domain.ContactPhoneData();
				acsContactPhoneData.setCategory(contactPhoneData.getCategory());
				acsContactPhoneData.setLabel1(contactPhoneData.getLabel1());
				acsContactPhoneData.setLabel2(contactPhoneData.getLabel2());
				acsContactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(contactPhoneData.getPhoneNumber()));
				acsContactPhoneData.setSpeedDialEnable(contactPhoneData
						.isSpeedDialEnabled() ? "true" : "false");
				// A phone of type "Handle", in any case, is stored as type "work"; all other types
				// are copied unchanged.
				if ("Handle".equalsIgnoreCase(contactPhoneData.getType())) {
					acsContactPhoneData
							.setType("Work"
									.toLowerCase());
				} else {
					acsContactPhoneData.setType(contactPhoneData.getType());
				}
				// isPrimary is set to "true" only when the number equals the category, ignoring
				// case; otherwise it is left unset.
				if (!CommonUtils.isStringNullOrEmpty(contactPhoneData
						.getPhoneNumber())
						&& contactPhoneData.getPhoneNumber()
								.equalsIgnoreCase(contactPhoneData.getCategory())) {
					acsContactPhoneData.setIsPrimary("true");
				}
				acsContactPhoneDataList.add(acsContactPhoneData);
			}
			person.setContactPhoneData(acsContactPhoneDataList);
		}
	}

	/**
	 * Copies the endpoint name/value pairs and also derives the favourite flag from them. A null
	 * or empty list leaves both untouched.
	 */
	private void populateEndPointDataList(final Person person,
			final List<NameValuePair> endPointDataList) {
		if (!CommonUtils.isCollectionNullOrEmpty(endPointDataList)) {
			final List<EndPointData> contactEndPointDataList = new ArrayList<>();
			for (final NameValuePair nameValuePair : endPointDataList) {
				final EndPointData endPointData = new EndPointData();
				endPointData.setName(nameValuePair.getName());
				endPointData.setValue(nameValuePair.getValue());
				// The name match ignores case. Boolean.valueOf is true only for "true" in any
				// case, so a value like "yes" sets the favourite flag to false.
				if ("isFavorite"
						.equalsIgnoreCase(nameValuePair.getName())) {
					person.setFavourite(Boolean.valueOf(nameValuePair
							.getValue()));
				}
				contactEndPointDataList.add(endPointData);
			}
			person.setEndPointDataList(contactEndPointDataList);
		}
	}

	/**
	 * Fills a phone NetID's subcategory, value and properties map from one phone entry.
	 */
	private void setContactPhonesNetId(final ContactPhoneData contactPhone,
			final NetID netId) {
		// With a null phone or NetID, nothing is changed.
		if (contactPhone == null || netId == null) {
			return;
		}
		// Label_1, Label_2 and catg are added only when non-empty, while SpeedDialEnable is always
		// present as "true" or "false".
		final Map<String, String> propMap = new HashMap<>();
		if (!CommonUtils.isStringNullOrEmpty(contactPhone.getLabel1())) {
			propMap.put("Label_1",
					contactPhone.getLabel1());
		}
		if (!CommonUtils.isStringNullOrEmpty(contactPhone.getLabel2())) {
			propMap.put("Label_2",
					contactPhone.getLabel2());
		}
		if (!CommonUtils.isStringNullOrEmpty(contactPhone.getCategory())) {
			propMap.put("catg", contactPhone.getCategory());
		}
		if (!CommonUtils.isStringNullOrEmpty(contactPhone.getType())) {
			netId.setSubCatergory(contactPhone.getType());
		}
		if (!CommonUtils.isStringNullOrEmpty(contactPhone.getPhoneNumber())) {
			netId.setValue(PhoneNumberUtil.stripAvextIfExists(contactPhone.getPhoneNumber()));
		}
		propMap.put("SpeedDialEnable", contactPhone
				.isSpeedDialEnabled() ? "true" : "false");
		netId.setPropertiesMap(propMap);
	}

	/**
	 * Sets subcategory, value and category from the handle's fields, each only when non-empty, so
	 * empty fields keep the NetID's earlier values.
	 */
	private void setHandleListNetId(final HandleInfo handleInfo,
			final NetID netId) {
		if (!CommonUtils.isStringNullOrEmpty(handleInfo.getHandleSubtype())) {
			netId.setSubCatergory(handleInfo.getHandleSubtype());
		}
		if (!CommonUtils.isStringNullOrEmpty(handleInfo.getHandle())) {
			netId.setValue(PhoneNumberUtil.stripAvextIfExists(handleInfo.getHandle()));
		}
		if (!CommonUtils.isStringNullOrEmpty(handleInfo.getHandleType())) {
			setCategory(netId, handleInfo.getHandleType());
		}
	}

	/**
	 * Maps the handle type to a NetID category. Any type other than sip, smtp, xmpp or ibm leaves
	 * the category unset.
	 */
	private void setCategory(final NetID netId, final String handleType) {
		if (null != handleType) {
			// All comparisons ignore case, so "SIP" and "sip" both map to the SIP category.
			if (handleType
					.equalsIgnoreCase("sip")) {
				netId.setCategory(DirectoryConstants.NETID_CAT_SIP);
			} else if (handleType
					.equalsIgnoreCase("smtp")) {
				netId.setCategory(DirectoryConstants.NETID_CAT_SMTP);
			} else if (handleType
					.equalsIgnoreCase("xmpp")) {
				netId.setCategory(DirectoryConstants.NETID_CAT_XMPP);
			} else if (handleType
					.equalsIgnoreCase("ibm")) {
				netId.setCategory(DirectoryConstants.NETID_CAT_IBM);
			}
		} else {
			LOGGER.logBuilderInfo("setCategory : category found as null....");
		}
	}
}
