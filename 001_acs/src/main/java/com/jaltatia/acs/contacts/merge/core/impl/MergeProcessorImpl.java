/*
 * Merges a user's contacts by combining stored person records with fresh copies rebuilt from
 * directory data. startMergeProcess asks the MergeExecutor which person IDs to merge and loads
 * them through PersonDAO. It then builds one directory-derived Person per matched key, either from
 * data the caller already fetched or from one batched LDAP query. City and department index
 * entries are refreshed for those persons, and the combined list goes to executeMerge. The
 * Spring-provided PersonCorrelator and the configuration cache are set up once in the constructor
 * and used on every merge.
 */
package com.jaltatia.acs.contacts.merge.core.impl;

import com.jaltatia.acs.contacts.merge.core.MergeExecutor;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.contacts.merge.handler.DirectoryDataConverterCommandHandler;
import com.jaltatia.acs.datalayer.common.PersonIndexType;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.directoryconnection.LDAPConnector;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MergeProcessorImpl implements MergeProcessor {

    private static final Logger LOGGER = LoggerManager.getLogger(MergeProcessorImpl.class.getName());

    private static final int SLEEP_TIME_MS = 5000;
    
    private static final String PROGRAM_STATUS_COMPLETED = "COMPLETED";
    
    private static final String PROGRAM_NAME = "CONTACT_MERGE";
    
    private static final String PROGRAM_STATUS_STARTED = "STARTED";
    
    /**
     * Classpath Spring XML files loaded by the constructor; only the personCorrelator bean is
     * taken from the resulting context.
     */
    private static final String[] APPCONTEXT = {"dao-context.xml", "directoryservice-context.xml"};
	
    private final PersonDAO personDAO;
    private final MergeExecutor mergeExecutor;
    private final LDAPConnector ldapConnector;
    private final ConfigurationStore configurationStore;

    private boolean mergeStatusComplete = true;
    /**
     * Wraps the store obtained from StoresHolder; buildPictureUri reads the REST front-end scheme,
     * host and port through it.
     */
    private final ConfigurationCache configurationCache;
    private final PersonCorrelator personCorrelator;

    public MergeProcessorImpl(final PersonDAO personDAO, final MergeExecutor mergeExecutor,
            final LDAPConnector ldapConnector) {
        LOGGER.logBuilderFinest("MergeProcessImpl");
        this.personDAO = personDAO;
        // Each construction builds a new Spring context from APPCONTEXT. A missing
        // "personCorrelator" bean or one of another type makes construction fail.
        BeanFactory applicationContext = new ClassPathXmlApplicationContext(APPCONTEXT);
        personCorrelator = (PersonCorrelator) applicationContext.getBean("personCorrelator");
        this.mergeExecutor = mergeExecutor;
        this.ldapConnector = ldapConnector;
        configurationStore = StoresHolder.getConfigurationStore();
        configurationCache = new ConfigurationCache(configurationStore);
    }

    /**
     * Passes empty maps, so executeMerge gets no login names. Every DN lookup in
     * getDirectoryDataObjects finds nothing, which sends all keys to the LDAP query.
     */
    @Override
    public void processMerge(final Long userId, final List<String> sources) throws CEException, CommonDataStoreException {

        LOGGER.logBuilderFinest("processMerge() - Starting the Merge Process");
        startMergeProcess(userId, sources, Collections.<Long, String> emptyMap(),
                Collections.<String, Map<String, UserSyncDataObject>> emptyMap());

    }

    /**
     * pIdSmgrLoginNameMap reaches executeMerge unchanged. userDNLdapDataMap is keyed by DN, then
     * by directory id, and supplies directory data already fetched, so those persons skip the LDAP
     * query.
     */
    @Override
    public void processMerge(final Long userId, final List<String> sources,
            final Map<Long, String> pIdSmgrLoginNameMap, final Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap) throws CEException,
                    CommonDataStoreException {

        LOGGER.logBuilderFinest("processMerge() - Starting the Merge Process");
        startMergeProcess(userId, sources, pIdSmgrLoginNameMap, userDNLdapDataMap);

    }

    /**
     * Runs fetch, directory rebuild, index refresh and merge in that order. The index refresh
     * relies on the person IDs that getPersonsFromDirectory copies from the stored persons.
     */
    private void startMergeProcess(final Long userId, final List<String> sources,
            final Map<Long, String> pIdSmgrLoginNameMap, final Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap) throws CEException, CommonDataStoreException {
        LOGGER.logBuilderInfo("Entering startMergeProcess() for user : ", userId, " with sources :-", sources);
        try {
            final Set<Long> pIds = mergeExecutor.getPersonsForMerge(userId, sources);
            LOGGER.logBuilderFinest("List of PIDs for merge : ", pIds);

            // The stored persons form the base of the merge list, which is later extended in place
            // with the directory-built persons.
            final List<Person> personList = this.personDAO.get(pIds);
            
            final List<Person> directoryPersonList = this.getPersonsFromDirectory(personList, userId, userDNLdapDataMap);
            
            for (final Person person : directoryPersonList) {
                LOGGER.logBuilderFinest("Person from directory : PID :", person.getPersonID(), " Source : ",
                        person.getContactSrc(), "OwnerUid : ", person.getOwnerUserID());
                
                // Only directory persons that carry a city or department touch the indexes. The
                // stored person is read again by ID because the old index values to delete are the
                // stored ones, not the new ones.
                if (person.getCity() != null || person.getDepartment() != null) {
                    LOGGER.logBuilderFinest("New person has city/department : ", person.getCity(), person.getDepartment());

                    Person localPerson = this.personDAO.get(Long.valueOf(person.getPersonID()));
                    LOGGER.logBuilderFinest("Getting existing person for updating city department ", localPerson);

                    // If no stored person exists or the local contact search API is off, the
                    // indexes stay as they are, but the person is still merged.
                    if (localPerson != null && AADSUtils.isLocalContactSearchApiEnabled()) {
                        //Remove existing city and department
                        if (localPerson.getCity() != null) {
                            LOGGER.logBuilderFinest("Deleting existing city for person  : ", localPerson.getCity());
                            this.personDAO.deleteAttributeFromIndex(localPerson.getPersonID(), localPerson.getOwnerUserID(),
                                    PersonIndexType.CITY.toString(), localPerson.getCity());
                        }

                        if (localPerson.getDepartment() != null) {
                            LOGGER.logBuilderFinest("Deleting existing department for person  : ", localPerson.getDepartment());
                            this.personDAO.deleteAttributeFromIndex(localPerson.getPersonID(), localPerson
                                    .getOwnerUserID(), PersonIndexType.DEPARTMENT.toString(), localPerson.getDepartment());
                        }

                        //Insert current city and department
                        if (person.getCity() != null) {
                            // Deletes run before inserts, so a city changing from A to B leaves
                            // only B indexed. If only the department is new and the directory city
                            // is null, the old city is deleted and nothing replaces it. Inserts
                            // use the stored person's ID, owner and source with the directory
                            // values.
                            this.personDAO.insertAttributeInIndex(localPerson.getPersonID(), localPerson
                                    .getOwnerUserID(), PersonIndexType.CITY.toString(), person.getCity(),
                                    localPerson.getContactSrc());
                        }

                        if (person.getDepartment() != null) {
                            this.personDAO.insertAttributeInIndex(localPerson.getPersonID(), localPerson
                                    .getOwnerUserID(), PersonIndexType.DEPARTMENT.toString(), person
                                            .getDepartment(),
                                    localPerson.getContactSrc());
                        }
                        LOGGER.logBuilderFinest("Inserted new city and department for person with id ",
                                localPerson.getPersonID());
                    }
                }
            }
            
            // Each matched contact now appears twice in the list: once as stored and once as
            // rebuilt from the directory, both with the same person ID.
            personList.addAll(directoryPersonList);
            
            if (CommonUtils.isCollectionNotNullOrEmpty(personList)) {
                try {
                    // A CommonDataStoreException from executeMerge is logged and not rethrown, so
                    // the caller sees the merge as finished.
                    this.mergeExecutor.executeMerge(personList, sources, pIdSmgrLoginNameMap, userId.longValue());
                } catch (CommonDataStoreException e) {
                    LOGGER.logException(e, "Exception while executing the merge process.");
                }
            } else {
                LOGGER.logBuilderFinest("List of personList for merge is either null or empty");
            }
        } catch (CEException e) {
            // A CEException from any step ends up here and is only logged. A
            // CommonDataStoreException thrown outside the inner try still propagates to the
            // caller.
            LOGGER.logException(e, "Merge process failed to comeplete");
        }
    }
    
    /**
     * Builds a new Person for each directory entry found and fills it from that entry. The person
     * ID and source come from the stored person sharing the same key, and the owner is the merging
     * user.
     */
    private List<Person> getPersonsFromDirectory(final List<Person> personList, final Long userId, final Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap) throws CEException, CommonDataStoreException {

        final Map<Pair<String, String>, Person> personsReadyToMerge = getPersonsReadyToMerge(personList);

        LOGGER.logBuilderFinest("Persons Ready to merge size ", personsReadyToMerge.size());
        
        List<Person> directoryPersons = new ArrayList<>();

        // Get Users from Directory

        final Map<Pair<String, String>, DirectoryDataObject> userSyncDataObjectMap = getDirectoryDataObjects(personsReadyToMerge, userDNLdapDataMap);
        	
    	DirectoryDataConverterCommandHandler ldapDataMergeCommand = DirectoryDataConverterCommandHandler.getInstance();
    	
        final List<Person> persons = new ArrayList<>();
        
        for (final Map.Entry<Pair<String, String>, DirectoryDataObject> userSyncDataObjectEntry : userSyncDataObjectMap
                .entrySet()) {
            final Person person = new Person();
            
            final Pair<String, String> dirIdAndDn = userSyncDataObjectEntry.getKey();
            LOGGER.logBuilderFinest("DirId and Dn Pair :", dirIdAndDn);
            
            // Only keys that are also in personsReadyToMerge copy the ID, source and owner. For
            // any other key, the new Person keeps none of them.
            final Person p = personsReadyToMerge.get(dirIdAndDn);
            if (null != p) {
                LOGGER.logBuilderFinest("Pid : ", p.getPersonID(), " , ContactSrc : ", p.getContactSrc());
                person.setPersonID(p.getPersonID());
                person.setContactSrc(p.getContactSrc());
                person.setOwnerUserID(userId);
            }

            DirectoryDataObject userSyncDataObject = userSyncDataObjectEntry.getValue();
            LOGGER.logBuilderFinest("UserSyncDataObject : ", userSyncDataObject);

            // Attribute mappings are chosen by contact source, so persons from different
            // directories can map different LDAP attributes onto Person fields.
            final List<LdapAttribute> ldapAttributes = DirectoryInfraProvider.getInstance().getAttributeMappings(
                    person.getContactSrc());

            // The converter fills the Person from the directory object using the mappings and the
            // picture base URI. buildPictureUri reads the configuration again for every entry.
            ldapDataMergeCommand.executeCommand(userSyncDataObject, person, ldapAttributes, buildPictureUri());           
            persons.add(person);
        }
        
        // Manager names are resolved only after every person is built, over the whole list at
        // once.
        personCorrelator.setManagerNameInPersons(persons);
        directoryPersons.addAll(persons);

        return directoryPersons;
    }

    /**
     * Returns directory data for each key, preferring the caller's prefetched map and falling back
     * to LDAP. The key's left part, the contact source, is used as the directory id, and its right
     * part, the contact identifier, as the DN.
     */
    private Map<Pair<String, String>, DirectoryDataObject> getDirectoryDataObjects(
            final Map<Pair<String, String>, Person> personsReadyToMerge, final Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap)
            throws CommonDataStoreException {
        final Set<Pair<String, String>> dirToDnKeys = new HashSet<>();

        final Map<Pair<String, String>, DirectoryDataObject> userSyncDataObjectMap = new HashMap<>();
        String userDn = null;
        String dirId = null;
        for (final Pair<String, String> pair : personsReadyToMerge.keySet()) {
            dirId = pair.getLeft();
            userDn = pair.getRight();

            // Looks up by DN first, then by directory id. For key (src1, dn1), a map holding dn1
            // with only src2 still sends the key to LDAP.
            Map<String, UserSyncDataObject> dirToUserSyncDataMap = userDNLdapDataMap.get(userDn);

            if (CommonUtils.isMapNotNullOrEmpty(dirToUserSyncDataMap)) {
                if (null != (dirToUserSyncDataMap.get(dirId))) {
                    userSyncDataObjectMap.put(pair, dirToUserSyncDataMap.get(dirId));
                } else {
                    dirToDnKeys.add(pair);
                }
            } else {
                dirToDnKeys.add(pair);
            }
        }
        LOGGER.logBuilderFinest("dirToDnKeys :", dirToDnKeys);
        // One batched call covers every key that was not prefetched. It is made even when the set
        // is empty.
        final Map<Pair<String, String>, DirectoryDataObject> dirDataObjectMap = ldapConnector.getUserSyncClient()
                .getUsersByDirIdAndDn(dirToDnKeys);

        if (CommonUtils.isMapNotNullOrEmpty(dirDataObjectMap)) {
            LOGGER.logBuilderFinest("Size of dir map  :", dirDataObjectMap.size());
            // Added after the prefetched entries, so any key the batch also returns takes the LDAP
            // value.
            userSyncDataObjectMap.putAll(dirDataObjectMap);
        } else {
            LOGGER.info("dirDataObjectMap is empty");
        }

        LOGGER.logBuilderFinest("Size of userSyncDataObjectMap map  :", userSyncDataObjectMap.size());

        return userSyncDataObjectMap;
    }

    /**
     * Indexes persons by contact source and contact identifier. AURA-sourced persons (matched
     * ignoring case) and persons without an identifier are skipped, and a null or empty input
     * gives an empty map.
     */
    private Map<Pair<String, String>, Person> getPersonsReadyToMerge(final List<Person> personList) {

        final Map<Pair<String, String>, Person> personContactIdentifierMap = new HashMap<>();
        if (CommonUtils.isCollectionNotNullOrEmpty(personList)) {
            for (final Person p : personList) {
                if (!StringUtils.equalsIgnoreCase(ContactSource.AURA.name(), p.getContactSrc())
                        && !CommonUtils.isStringNullOrEmpty(p.getContactIdentifier())) {
                    // Two persons with the same source and identifier share one key, so only the
                    // later one in the list is kept and merged against directory data.
                    personContactIdentifierMap
                            .put(new Pair<String, String>(p.getContactSrc(), p.getContactIdentifier()), p);
                } else {
                    LOGGER.logBuilderInfo("Skipped the Person with no contact identifier: ", p.getPersonID());
                }
            }
        }
        return personContactIdentifierMap;
    }
    
    private String buildPictureUri() throws CommonDataStoreException {

        String restFrontEndScheme = configurationCache.getRestFrontendScheme();

        String restFrontEndHost = configurationCache.getRestFrontendHost();

        int restFrontEndPort = configurationCache.getRestFrontendPort();

        return restFrontEndScheme + "://" + restFrontEndHost + ":" + restFrontEndPort;
    }

}
