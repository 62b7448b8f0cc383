/*
 * Merges a user's person records from several sources into one Contact per person id, and in a
 * second entry point merges directory persons into one DirectoryContact per id. Both use a
 * precedence order built from sorted directory server configurations, followed by the AURA, USER
 * and IVIEW source names. The batch executeMerge drives the main path in this order: merge groups
 * persons by id and runs the per-person merge handler. It then applies editable flags, SMGR data,
 * email, phone and contact-identifier rules per id. The result is written as PPM JSON to the
 * person table and as contact JSON through ContactDAO. Finally the merged persons' ready-to-merge
 * flags are reset and the CONTACT_MERGE program status is set to COMPLETED.
 */
package com.jaltatia.acs.contacts.merge.core.impl;

import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.contacts.merge.core.MergeExecutor;
import com.jaltatia.acs.contacts.merge.handler.ContactMergeCommandHandler;
import com.jaltatia.acs.contacts.merge.handler.EditableParameterCommandHandler;
import com.jaltatia.acs.contacts.merge.utils.ContactMergeUtils;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.directory.merge.DirectoryContactMergeCommandHandler;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.acs.messages.PpmDataContainer;
import com.jaltatia.acs.messages.Provenance;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MergeExecutorImpl implements MergeExecutor {

    /**
     * Room reserved when presizing precedence lists for the three source names (AURA, USER, IVIEW)
     * appended after the server entries.
     */
    private static final int PRECEDENCE_ORDER_ADDITIONAL_COUNT = 3;

    private static final Logger LOGGER = LoggerManager.getLogger(MergeExecutorImpl.class
            .getName());

    private final PersonDAO personDAO;

    private final ContactDAO contactDAO;

    private final DrsDAO drsDAO;

    /**
     * One comparator instance is reused for every contact's phone sort; it holds no state of its
     * own.
     */
    private final ContactPhoneComparator phoneComparator;

    /**
     * Written together with PROGRAM_NAME through PersonDAO.setProgramStatus once a batch merge has
     * finished.
     */
    private static final String PROGRAM_STATUS_COMPLETED = "COMPLETED";

    private static final String PROGRAM_NAME = "CONTACT_MERGE";

    public MergeExecutorImpl(PersonDAO personDAO, ContactDAO contactDAO,
            DrsDAO drsDAO) {
        super();
        this.personDAO = personDAO;
        this.contactDAO = contactDAO;
        this.drsDAO = drsDAO;
        // The comparator is created here because it is a non-static inner class and needs an
        // enclosing instance.
        this.phoneComparator = new ContactPhoneComparator();
    }

    @Override
    public void executeMerge(List<Person> personList, List<String> sources, Map<Long,String> pIdSmgrLoginNameMap,long userId) throws CEException, CommonDataStoreException {

        LOGGER.logBuilderFinest("Starting executeMerge()");

        List<String> precedenceOrder = getPrecedenceOrder();
        LOGGER.logBuilderFinest("Precedence Order : ", precedenceOrder);
        List<Contact> mergedContacts;

        // A null or empty login-name map selects the three-argument overload, which merges with
        // isSearch true and so skips the SMGR lookup; otherwise SMGR data is fetched for Aura
        // persons that have a login name in the map.
        if (CommonUtils.isMapNullOrEmpty(pIdSmgrLoginNameMap)) {
            mergedContacts = applyPrecedenceOrderAndMerge(personList, precedenceOrder, Collections.emptyList());
        } else {
            mergedContacts = applyPrecedenceOrderAndMerge(personList, precedenceOrder, Collections.emptyList(), pIdSmgrLoginNameMap);
        }

        if (CommonUtils.isCollectionNotNullOrEmpty(mergedContacts)) {
            LOGGER.logBuilderInfo("Size of merge contact : ", mergedContacts.size());
        }
        else {
            LOGGER.logBuilderInfo("Merged Contact list is empty ");
        }

        // PPM data is written before the contact JSON. An exception in either leaves the method
        // before the flags are reset and the status is set, so those steps only run after both
        // writes succeed.
        updatedPPMDataInPersonTable(mergedContacts);
        save(mergedContacts);

        LOGGER.logBuilderFinest("Sources to be reset for flag : ", sources);
        if(!CommonUtils.isCollectionNullOrEmpty(personList)){
            // Groups person ids by source. For example, persons 1 (Aura), 2 (Aura) and 1 (USER)
            // give {Aura=[1,2], USER=[1]}, and the key set of that map is passed as the source
            // list.
            Map<String, List<Long>> sourcePidMap = personList.stream()
                    .collect(
                            Collectors.groupingBy(Person::getContactSrc,
                                    Collectors.mapping(Person::getPersonID,
                                            Collectors.toList())));
            setReadyToMergeFlag(userId, sourcePidMap.keySet(), sourcePidMap);
        }

        // Reached only when every earlier step has returned without an exception.
        updateMergeStatus(PROGRAM_STATUS_COMPLETED);

        LOGGER.logBuilderFinest("Ending executeMerge()");
    }

    /**
     * For each merged contact, builds a PpmDataContainer from its editable work email and phones,
     * serializes it to JSON and saves it against the person id parsed from the contact id under
     * the USER source. A non-numeric id throws NumberFormatException, which is not converted here.
     * A JSON failure ends the loop as CEException 9002, with the contacts before it already saved.
     */
    private void updatedPPMDataInPersonTable(List<Contact> mergedContact) throws CEException {
        if (CommonUtils.isCollectionNotNullOrEmpty(mergedContact)) {

            for (Contact contact : mergedContact) {
                PpmDataContainer dataContainer = new PpmDataContainer();
                setPpmDataContainer(contact, dataContainer);
                try {
                    String ppmDataJson = PojoMapper.toJson(dataContainer, false);
                    LOGGER.logBuilderFine("Saving modified ppmDataJson to person table : ", ppmDataJson);
                    personDAO.savePpmData( Long.parseLong(contact.getId().getValue()), ContactSource.USER.name(), ppmDataJson);
                } catch (IOException exp) {
                    LOGGER.logBuilderError("Error occurred while creating Json from ppmDataContainer :", dataContainer);
                    throw new CEException(Error_CE.Error_CE_9002,"Error occurred while creating Json from ppmDataContainer");
                }
            }
        }
        LOGGER.logBuilderFinest("Contacts after merge : ",mergedContact);
    }

    /**
     * Only the first email in the collection's iteration order is examined. It is copied only if
     * its type is Work, ignoring case, and it is editable, so a later editable work email is not
     * used.
     */
    private void setPpmDataContainer(Contact mergedContact,PpmDataContainer dataContainer) {
        if (null != mergedContact.getEmailAddresses()) {
            Iterator iterator = mergedContact.getEmailAddresses().iterator();
            if (iterator.hasNext()) {
                ContactPrimaryHandle emailAddress = (ContactPrimaryHandle) iterator.next();
                if (("Work").equalsIgnoreCase(emailAddress.getType()) && emailAddress.isEditable()) {
                    dataContainer.setEmail(emailAddress);

                }
            }
        }

        List<ContactPhoneData> contactPhoneList = mergedContact.getPhoneNumberList();
        if(!CommonUtils.isCollectionNullOrEmpty(contactPhoneList)){
            // Sorts the list returned by getPhoneNumberList in place, so primary numbers come
            // first, then numbers ordered by type.
            Collections.sort(contactPhoneList, phoneComparator);
            int count = 0;
            // Only the first six phone numbers (primary first, then by type order) are considered
            for (ContactPhoneData phoneData : contactPhoneList) {
                // The count grows for non-editable numbers too, so they use up slots. Of eight
                // sorted phones whose first six include two non-editable ones, four are added and
                // the last two are never looked at.
                if(count == 6){
                    break;
                }
                if(phoneData.isEditable()){
                    dataContainer.addPhoneNumberToList(phoneData);
                }
                count ++;
            }
        }
    }

    /**
     * Orders primary phones first, then by the index of the type in LDAPConstants.PHONE_TYPE_LIST.
     * A type missing from that list has index -1 and so sorts before every listed type. An
     * isPrimary value that is null or anything other than "true" (in any case) counts as false.
     */
    class ContactPhoneComparator implements Comparator<ContactPhoneData>
    {
        @Override
        public int compare(ContactPhoneData paramT1, ContactPhoneData paramT2)
        {
            Boolean primary1 = Boolean.parseBoolean(paramT1.getIsPrimary());
            Boolean primary2 = Boolean.parseBoolean(paramT2.getIsPrimary());
            // Comparing primary2 with primary1 reverses the natural false-before-true order. A
            // primary first phone against a non-primary second gives false.compareTo(true), a
            // negative value, so the primary one comes first.
            if(primary2.compareTo(primary1)!=0)
            {
                return primary2.compareTo(primary1);
            }
            return Integer.compare(LDAPConstants.PHONE_TYPE_LIST.indexOf(paramT1.getType()),LDAPConstants.PHONE_TYPE_LIST.indexOf(paramT2.getType()));
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.acs.contacts.merge.core.MergeExecutor#getPrecedenceOrder()
     */
    @Override
    public List<String> getPrecedenceOrder() throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Fetching Precedence Order");
        // Directory server entries come first in their sorted order, and the AURA, USER and IVIEW
        // names are appended after them in that order. The list from getSourcePrecedenceOrder is a
        // fresh ArrayList, which these adds rely on.
        List<String> precedenceOrder = getSourcePrecedenceOrder();
        precedenceOrder.add(ContactSource.AURA.name());
        precedenceOrder.add(ContactSource.USER.name());
        precedenceOrder.add(ContactSource.IVIEW.name());
        LOGGER.logBuilderFinest("Precedence Order - ", precedenceOrder);
        return precedenceOrder;
    }

    /**
     * Merges with isSearch true and an empty login-name map, so no SMGR data is fetched; the batch
     * executeMerge uses this when it gets no login names.
     */
    @Override
    public List<Contact> applyPrecedenceOrderAndMerge(List<Person> personList,
            List<String> sourcePrecedence, List<String> fields) throws CEException, CommonDataStoreException {

        LOGGER.logBuilderFinest("Applying precedence order and merging all the contacts from Pesons : ",
                personList, "fields ", fields);

        List<Contact> contacts = merge(sourcePrecedence, personList, fields, Collections.emptyMap(),true);

        LOGGER.logBuilderFinest("Merged Contacts size ", contacts.size(),
                ". All the Merged Contacts : ", contacts);

        return contacts;
    }

    /**
     * Behaves the same as the three-argument applyPrecedenceOrderAndMerge: it makes the same merge
     * call, with isSearch true and an empty map.
     */
    @Override
    public List<Contact> applyPrecedenceOrderAndMergeForSearch(List<Person> personList,
            List<String> sourcePrecedence, List<String> fields) throws CEException, CommonDataStoreException {

        LOGGER.logBuilderFinest("Applying precedence order and merging all the contacts from Pesons : ",
                personList, "fields ", fields);

        List<Contact> contacts = merge(sourcePrecedence, personList, fields, Collections.emptyMap(),true);

        LOGGER.logBuilderFinest("Merged Contacts size ", contacts.size(),
                ". All the Merged Contacts : ", contacts);

        return contacts;
    }

    /**
     * The only overload that merges with isSearch false, so SMGR data is looked up for Aura
     * persons through the given login-name map.
     */
    @Override
    public List<Contact> applyPrecedenceOrderAndMerge(List<Person> personList,
            List<String> sourcePrecedence, List<String> fields, Map<Long,String> pIdSmgrLoginNameMap) throws CEException, CommonDataStoreException {

        LOGGER.logBuilderFinest("Applying precedence order and merging all the contacts from Pesons : ",
                personList, "fields ", fields);

        List<Contact> contacts = merge(sourcePrecedence, personList,
                fields,pIdSmgrLoginNameMap,false);

        LOGGER.logBuilderFinest("Merged Contacts size ", contacts.size(),
                ". All the Merged Contacts : ", contacts);

        return contacts;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.acs.contacts.merge.core.MergeExecutor#save(java.util.List)
     */
    @Override
    public void save(List<Contact> contacts) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Saving the  merged contacts to cassandra");
        // Every contact is converted before anything is written. A JSON failure, or a user id or
        // contact id that is not a number, aborts with CommonDataStoreException, and nothing from
        // the batch reaches contactDAO.
        List<ContactDetails> contactDetails = new ArrayList<ContactDetails>(contacts.size());
        ContactDetails details = null;

        for (Contact contact : contacts) {
            String contactJson;
            try {
                contactJson = PojoMapper.toJson(contact, false);
                // The user id is set by setUserId during merge unless the requested fields
                // included agentName; the executeMerge path passes an empty field list, so it is
                // set there.
                details = new ContactDetails(Long.parseLong(contact.getUserId().getValue()), Long.parseLong(contact.getId().getValue()), contactJson);
                contactDetails.add(details);
            } catch (IOException | NumberFormatException e) {
                LOGGER.logBuilderError(e,"Exception while converting Contact to Json");
                throw new CommonDataStoreException("Exception while converting Contact to Json", e);
            }
        }

        // All details go to the DAO in a single call after the loop.
        contactDAO.save(contactDetails);

    }

    @Override
    public void setReadyToMergeFlag(long userId, Set<String> sourceList, Map<String,List<Long>> sourcePidMap) throws CEException {

        LOGGER.finest("Resetting readyToMerge flag");

        // Delegates with a trailing false argument; executeMerge passes the source key set and the
        // per-source person ids of the persons it merged.
        personDAO.resetReadyToMergeStatus(userId, sourceList, sourcePidMap, false);
    }

    private void updateMergeStatus(String status) throws CEException {
        // Records the status under the CONTACT_MERGE program name.
        personDAO.setProgramStatus(PROGRAM_NAME, status);
    }

    public List<String> getSourcePrecedenceOrder() throws CommonDataStoreException {
        // Copies the server configurations into a new list before sorting by ServerConfigParams'
        // natural order, so the provider's collection is not reordered.
        List<ServerConfigParams> serverConfigParams = new ArrayList<ServerConfigParams>(DirectoryInfraProvider.getInstance().getServerConfigurations());
        Collections.sort(serverConfigParams);

        List<String> precedenceOrder = new ArrayList<>(serverConfigParams.size()+PRECEDENCE_ORDER_ADDITIONAL_COUNT);

        String precedenceString;
        for (ServerConfigParams configParams : serverConfigParams) {
            // Each server yields one entry of the form serverType_fqdn_baseCtxDN. With two servers
            // the list holds two entries and has spare capacity for the three source names added
            // by the caller.
            precedenceString = configParams.getServerType() + "_"
                    + configParams.getFqdn() + "_" + configParams.getBaseCtxDN();
            precedenceOrder.add(precedenceString);
        }
        return precedenceOrder;
    }

    /**
     * Merges the persons into one contact per person id, following the given precedence order.
     */
    public List<Contact> merge(List<String> precedenceOrder,
            List<Person> personList, List<String> fields, Map<Long,String> pIdSmgrLoginNameMap, boolean isSearch)
            throws CEException, CommonDataStoreException {
        LOGGER.finest("Entering Method merge()");
        // Null or empty input returns an immutable empty list, so a caller must not add to the
        // result in that case.
        if(CommonUtils.isCollectionNullOrEmpty(personList)){
            return Collections.emptyList();
        }
        // contactMap holds one Contact per person id, and contactPersonListMap holds the persons
        // merged into that contact. The two Aura maps hold the address and last-modified time
        // recorded for the id's Aura person.
        Map<Long, Contact> contactMap = new HashMap<>();
        Map<Long, String> auraPpmAddressMap = new HashMap<>();
        Map<Long, List<Person>> contactPersonListMap = new HashMap<>();
        long pId;
        // Holds the last-modified time of the most recently recorded Aura person; auraTimeStampMap
        // keeps it per person id for populatePPMAddress.
        long timeStamp = 0;
        Map<Long, Long> auraTimeStampMap = new HashMap<>();
        Contact mergedContact = null;
        for (Person person : personList) {
            pId = person.getPersonID();
            List<Person> contactPersonList = contactPersonListMap.computeIfAbsent(pId, k -> new ArrayList<>());
            contactPersonList.add(person);

            LOGGER.logBuilderFinest("Merge Command Starting for personId : ", pId);
            mergedContact = contactMap.computeIfAbsent(pId, k -> new Contact());

            // When the requested fields include agentName, no user id is set on the contact, and
            // save parses that user id as a number.
            if (!fields.contains("agentName")) {
                setUserId(person, mergedContact);
            }

            String auraPpmAddress = auraPpmAddressMap.get(pId);
            // The Aura check ignores case, and the contact identifier is preferred over the PPM
            // address. If both are empty, an empty value is stored, and a later Aura person of the
            // same id can still replace it together with the timestamp.
            if (CommonUtils.isStringNullOrEmpty(auraPpmAddress)
                    && "Aura".equalsIgnoreCase(person.getContactSrc())) {
                auraPpmAddress = !CommonUtils.isStringNullOrEmpty(person.getContactIdentifier()) ? person.getContactIdentifier() : person.getPpmAddress();
                timeStamp = person.getLastModifiedTime().getTime();
                auraTimeStampMap.put(pId, timeStamp);
                auraPpmAddressMap.put(pId, auraPpmAddress);
            }

            try {
                // Each person is merged into its id's contact as it is read, in list order. A
                // ParseException from the handler becomes a CommonDataStoreException.
                ContactMergeCommandHandler.getInstance().executeCommand(person, precedenceOrder, mergedContact, fields);
            } catch (ParseException e) {
                throw new CommonDataStoreException("Parsing Exception while merging the contact", e);
            }

        }

        // Second pass, per id and after all its persons are merged: SMGR lookup, editable flags,
        // then single work email, primary phone and presence handle, and finally the contact
        // identifier.
        if (!CommonUtils.isMapNullOrEmpty(contactMap)) {
            for (Map.Entry<Long, Contact> entry : contactMap.entrySet()) {
                Contact contactMerged = entry.getValue();
                Long id = entry.getKey();
                List<Person> contactPersonList = contactPersonListMap.get(id);

                /***************** getting the Smgr Data objects for persons before EditableParameterCommandHandler ***************/

                Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap = Collections.<Long, List<SMGRDataObject>>emptyMap();

                // Search merges skip the DAO lookup and pass an empty map to the editable handler.
                if(!isSearch) {
                    pIdSmgrDataObjectMap = getSmgrDataObjectForPersons(contactPersonList, pIdSmgrLoginNameMap);
                } else {
                    LOGGER.logBuilderInfo("This is search request so not gone for fetching the smgr data in merge ");
                }

                if (null != contactMerged) {
                    EditableParameterCommandHandler.getInstance()
                            .executeCommand(contactMerged, contactPersonList,
                                    precedenceOrder, pIdSmgrDataObjectMap, isSearch);
                    ContactMergeUtils.determineAndSetSingleWorkEmail(contactMerged, precedenceOrder);
                    ContactMergeUtils.determineAndSetPrimaryPhoneNumber(contactPersonList,contactMerged,precedenceOrder);
                    ContactMergeUtils.setPresenceAsWorkIMHandle(contactMerged);
                }else{
                    LOGGER.logBuilderInfo("There is no merged contact for the id ",id);
                }
                // Ids without a recorded Aura address get 0 as the timestamp, but
                // populatePPMAddress returns before using it because their address is absent.
                populatePPMAddress(auraPpmAddressMap, auraTimeStampMap.getOrDefault(id, 0L), entry);
            }
        } else {
            LOGGER.logBuilderFine("ContactMap is empty as there no merged contact formed");
        }
        LOGGER.info("Merge Commmand Completed");
        // The result order follows the HashMap's iteration, not the input list.
        return new ArrayList<>(contactMap.values());
    }

    /**
     * Fills one entry's contact identifier from the Aura address, but only where no identifier
     * exists or its value is empty; an existing non-empty value is left alone.
     */
    private void populatePPMAddress(Map<Long, String> auraPpmAddressMap, long timeStamp, Map.Entry<Long, Contact> entry) throws CommonDataStoreException, CEException {
        Long pId = entry.getKey();
        Contact contact = entry.getValue();
        String ppmAddr = auraPpmAddressMap.get(pId);

      //If person doesn't contains AURA ppm address
        if(contact == null|| CommonUtils.isStringNullOrEmpty(ppmAddr)) {
            LOGGER.logBuilderFinest("Contact Identifier value is not set for Pid : ", pId);
            return;
        }

      //set ContactIdentifier value with the AURA ppm address, if not already set
          LOGGER.logBuilderFine("Pid : ",pId, " ppmAdr : ",ppmAddr, " ContactIdentifier : ", contact.getContactIdentifier());
          // No identifier yet: create one holding the Aura address, with Aura provenance and the
          // timestamp of that id's Aura person. The attribute is attached before its timestamp is set, so a
          // ParseException leaves it on the contact without a timestamp.
          if(contact.getContactIdentifier() == null){
              ContactAttribute attribute = new ContactAttribute();
              attribute.setValue(ppmAddr);
              List<Provenance> provenance = new ArrayList<>();
              provenance.add(ContactMergeUtils.generateProvenanceInformation("Aura", contact.isPrivateContact(), null));
              attribute.setProvenance(provenance);
              contact.setContactIdentifier(attribute);
              try {
                  // The timestamp is the Aura person's last-modified time in milliseconds,
                  // formatted to ISO 8601 by CommonUtils.
                  attribute.setTimestamp(CommonUtils.getISO8601TimeFormat(timeStamp));
              } catch (ParseException e) {
                  throw new CEException("Exception while parsing the timestamp", e);
              }

          }else if(CommonUtils.isStringNullOrEmpty(contact.getContactIdentifier().getValue())){
              // Only the value is filled; the identifier's existing provenance and timestamp are
              // kept.
              contact.getContactIdentifier().setValue(ppmAddr);
          }else{
              LOGGER.logBuilderFinest("Contact Identifier value is not set for Pid : ", pId);
          }
          LOGGER.logBuilderFine("After setting the contactIdentifier ", contact.getContactIdentifier());

    }

    /**
     * Called with the persons of a single id, so the returned map holds at most one entry. Only
     * Aura persons with a login name in the map trigger a DAO query on SMGRLoginname. Once a
     * non-empty result is stored, later persons of that id skip the query; an empty result lets
     * the next Aura person try again.
     */
    private Map<Long, List<SMGRDataObject>> getSmgrDataObjectForPersons(
            List<Person> personList, Map<Long,String> pIdSmgrLoginNameMap) throws CommonDataStoreException {

        Map<Long, List<SMGRDataObject>> returnMap = new HashMap<>();

        if (CommonUtils.isCollectionNotNullOrEmpty(personList)) {

            for (Person person : personList) {
                if (CommonUtils.isCollectionNullOrEmpty(returnMap.get(person.getPersonID()))) {
                    if ("AURA".equalsIgnoreCase(person.getContactSrc())) {
                        String smgrLoginName = pIdSmgrLoginNameMap.get(person.getPersonID());
                        if (!CommonUtils.isStringNullOrEmpty(smgrLoginName)) {
                            List<SMGRDataObject> smgrDataObject = drsDAO.retrieveSMGRData(CommonUtils.buildQueryConditionForSMGR("SMGRLoginname", Arrays
                                                                                    .asList(smgrLoginName)), 1, 0);
                            if (CommonUtils.isCollectionNotNullOrEmpty(smgrDataObject)) {
                                returnMap.put(person.getPersonID(), smgrDataObject);
                            }
                        }
                        else {

                            LOGGER.logBuilderInfo("No SmgrLoginName present for Person pid : ",person.getPersonID(), " with source : ", person.getContactSrc());
                        }
                    }
                }
            }
        }

        return returnMap;
    }

    /**
     * Takes the owner user id of the first person of an id. It then replaces a stored value of 0
     * with the first later owner id above 0: owners 0, 42, 7 give "0", then "42", and 42 stays.
     * The stored value must parse as a long, or NumberFormatException is thrown.
     */
    private void setUserId(Person person, Contact mergedContact) {
        ContactAttribute userId = mergedContact.getUserId();
        if (userId == null) {
            LOGGER.logBuilderFinest("UserId is NULL for person having email ",person.getEmail(), " and Id ", person.getPersonID());
            userId = new ContactAttribute();
            userId.setValue(Long.toString(person.getOwnerUserID()));
            mergedContact.setUserId(userId);
        }
        else if(Long.parseLong(userId.getValue()) == 0 &&  person.getOwnerUserID() > 0){
                LOGGER.logBuilderError("UserId Value :",userId.getValue(),
                        ", Person OwnerUserId :",person.getOwnerUserID(), " OwnerUserId value is 0 for person id -",person.getPersonID(), " and source of person is :- "
                        ,person.getContactSrc());
                userId.setValue(Long.toString(person.getOwnerUserID()));
                mergedContact.setUserId(userId);
        } else {
            LOGGER.logBuilderFine("UserId Value :", userId.getValue());
        }
    }

    @Override
    public Set<Long> getPersonsForMerge(Long userId, List<String> sources) throws CEException {

        LOGGER.logBuilderFinest("getListOfPersonsForMerge() - Getting the list of personIds which are ready to merge");

        // Delegates to PersonDAO.getReadyToMergePersonIds with the user id and sources unchanged.
        return personDAO.getReadyToMergePersonIds(userId, sources);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.acs.contacts.merge.core.MergeExecutor#executeMerge(java .util.List)
     */
    @Override
    public List<DirectoryContact> executeMerge(List<Person> persons)
            throws CEException {
        // Builds one DirectoryContact per person id by running the directory merge handler for
        // each person in list order, then sets email handles across all results. Any
        // CommonDataStoreException inside, including one raised while reading server
        // configurations, is rethrown as a CEException with the precedence-order message.
        try {
            LOGGER.logBuilderFine("Person ready to merge : ", persons.size());

            DirectoryContact mergedContact;
            Map<Long, DirectoryContact> mergedContacts = new HashMap<>();
            List<String> precedenceOrder = getPrecedenceOrder();

            if (CommonUtils.isCollectionNullOrEmpty(precedenceOrder)) {
                throw new CommonDataStoreException();
            }

            long pId;
            // modifiedTime stays 0 for every handler call, and mergedDirectoryContactMap is one
            // map passed to every call, across all person ids.
            long modifiedTime = 0;
            Map<Long, Map<String,ContactAttribute>> mergedDirectoryContactMap = new HashMap<>();
            for (Person person : persons) {
                pId = person.getPersonID();

                LOGGER.logBuilderFine("Merge Command Starting for personId : ",person.getPersonID(),
                        "Person Email : ",person.getEmail(), " Person NetIds :",person.getNetIDs());
                mergedContact = mergedContacts.get(pId);
                if (mergedContact == null) {
                    mergedContact = new DirectoryContact();
                    mergedContacts.put(pId, mergedContact);
                }
                DirectoryContactMergeCommandHandler
                        .getInstance()
                        .executeCommand(person, mergedContact, precedenceOrder, mergedDirectoryContactMap, modifiedTime);

            }

            List<DirectoryContact> directoryContacts = new ArrayList<>(mergedContacts.values());
            // Email handles are set only after every person is merged, over the whole list at
            // once.
            DirectoryContactMergeCommandHandler.getInstance().setEmailHandle(directoryContacts);
            return directoryContacts;
        } catch (CommonDataStoreException e) {
            throw new CEException("No precedence order present", e);
        }
    }

    @Override public  List<String> getContactSearchPrecedenceOrder() throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Fetching Precedence Order");
        // Same construction as getPrecedenceOrder, but built from the contact-search server
        // configurations.
        List<String> precedenceOrder = getcontactSearchSourcePrecedenceOrder();
        precedenceOrder.add(ContactSource.AURA.name());
        precedenceOrder.add(ContactSource.USER.name());
        precedenceOrder.add(ContactSource.IVIEW.name());
        LOGGER.logBuilderFinest("Precedence Order - ", precedenceOrder);
        return precedenceOrder;
    }

    private List<String> getcontactSearchSourcePrecedenceOrder() throws CommonDataStoreException {
        // Mirrors getSourcePrecedenceOrder but reads getcontactSearchServerConfigs; the copy keeps
        // the provider's collection unsorted.
        List<ServerConfigParams> serverConfigParams = new ArrayList<ServerConfigParams>(DirectoryInfraProvider.getInstance().getcontactSearchServerConfigs());
        Collections.sort(serverConfigParams);

        List<String> precedenceOrder = new ArrayList<>(serverConfigParams.size()+PRECEDENCE_ORDER_ADDITIONAL_COUNT);

        String precedenceString;
        for (ServerConfigParams configParams : serverConfigParams) {
            precedenceString = configParams.getServerType() + "_"
                    + configParams.getFqdn() + "_" + configParams.getBaseCtxDN();
            precedenceOrder.add(precedenceString);
        }
        return precedenceOrder;
    }

}
