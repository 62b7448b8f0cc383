/*
 * Merges one directory Person record at a time into an outgoing DirectoryContact, field by field,
 * and for most fields keeps the value that ContactMergeUtils chooses by source precedence across
 * all records already merged for the same person ID. A single shared instance holds a
 * case-insensitive map from field name to merge command. executeCommand resolves the person's
 * server configuration, makes sure the REST base URL exists, runs the commands in the fixed order
 * of directoryContactFields, and then merges the last-updated time. Each value command reads the
 * prior winner from the caller's merged map (person ID, then field name, then ContactAttribute),
 * merges it with the new value, writes the result back, copies it onto the contact and records its
 * sources. The caller owns the merged map, and that map carries the state from one call to the
 * next for the same person.
 */
package com.jaltatia.acs.directory.merge;

import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.contacts.merge.utils.ContactMergeUtils;
import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.Handle;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.acs.messages.Provenance;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * This will handle the merging of directory contact based on the priority of fields.
 * 
 */
public class DirectoryContactMergeCommandHandler {
    /** The logger. */
    private static final Logger LOGGER =
            LoggerManager.getLogger(DirectoryContactMergeCommandHandler.class.getName());

    /**
     * Created eagerly when the class loads. Static fields initialise in textual order, so
     * directoryContactFields is still null while this constructor and init run, and init must not
     * read it. Instance field initialisers, such as the command map and configCache, run before
     * the constructor body, so the map already exists when init fills it. LOGGER is declared above
     * and is therefore ready.
     */
    private static final DirectoryContactMergeCommandHandler INSTANCE = new DirectoryContactMergeCommandHandler();

    /** The directory contact merge command map. */
    private Map<String, DirectoryContactMergeCommand> directoryContactMergeCmdMap =
            new CaseInsensitiveMap();

    /**
     * Fetched once, while the single instance is built during class loading. generateBaseUrl later
     * reads the REST front-end scheme, host and port through it on every attempt to build the base
     * URL.
     */
    private final ConfigurationCache configCache = StoresHolder.getConfigurationCache();

    /** The base URL used to build / init the contact URL. */
    private URL baseUrl;

    /** The directory contact fields, in the order in which they are merged. */
    private static final String[] directoryContactFields = { "uid", "givenName", "asciiGivenName",
            "asciiSurName", "nativeGivenName", "surName", "nativeSurName", "emailAddress",
            "businessPhone", "mobilePhone", "homePhone", "address", "companyName", "managerName",
            "department", "IMHandle", "LyncAddress", "workRoomNo", "photo", "language",
            "imGateway", "pictureURL", "lastUpdatedTime", "contactURL", "handles",
            "msRTCSIP-UserEnabled" };

    /**
     * Instantiates a new directory merge command handler.
     */
    private DirectoryContactMergeCommandHandler() {
        // Registers all field commands once. In the code shown, nothing adds to or removes from
        // the map after this point, and executeCommand only reads it.
        init();
    }

    /**
     * Keys registered here must match entries of directoryContactFields, ignoring case, or their
     * command never runs. photo and lastUpdatedTime have no command; lastUpdatedTime is merged
     * instead by setLastModifiedTime after the loop. Every command receives the same Person,
     * contact, precedence list, server config list (which may be null) and merged map.
     */
    private void init() {

        // givenName
        directoryContactMergeCmdMap.put("givenName", new DirectoryContactMergeCommand() {
            // The template most single-value commands below follow: look up the prior winner,
            // merge, store it back, copy it to the contact, record sources. A null or empty first
            // name leaves any given name merged from an earlier record, and the contact's field,
            // untouched.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // if first name is not null on person entity
                if (!CommonUtils.isStringNullOrEmpty(person.getFirstName())) {
                    // build exiting contact attribute map for given name, then
                    // compare against given name field retrieved from
                    // person
                    // and contact source
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "givenName", mergedDirectoryContactMap);
                    // buildContactAttribute yields null for the first record of this person and
                    // field, so the merge is handed either nothing or the winner from an earlier
                    // record. precedenceOrder and this person's provenance are passed through
                    // unchanged so the utility can weigh the two.
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getFirstName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    // attribute contains new value based on higher priority
                    // source, if existing.
                    setContactAttribute(person.getPersonID(), "givenName", attribute,
                            mergedDirectoryContactMap);
                    // The contact takes the value of the returned attribute, not
                    // person.getFirstName() directly, so the field follows whatever the merge
                    // chose.
                    directoryContact.setGivenName(attribute.getValue());
                    // update the source for given name
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    // Sources come from the merged attribute's whole provenance list, not only
                    // from this person; generateSourceListForField turns each provenance entry
                    // into one source string.
                    Set<String> sourceList = generateSourceListForField(attribute);
                    // put replaces the whole set for the field, so sources recorded by an earlier
                    // call for this contact are dropped rather than combined.
                    sources.put("givenName", sourceList);
                    LOGGER.logBuilderFinest(new Object[] { "Merged ", "givenName",
                            ", result attribute : ", attribute });
                } // end of if block
            }// end of 'execute' method block
        });

        // asciiGivenName
        directoryContactMergeCmdMap.put("asciiGivenName", new DirectoryContactMergeCommand() {
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Null and empty both count as absent, so an empty ASCII given name from a later
                // record can never blank out one merged earlier.
                if (!CommonUtils.isStringNullOrEmpty(person.getAsciiGivenName())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "asciiGivenName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getAsciiGivenName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    // Writing the result back is what lets the next record for the same person ID
                    // compare against this winner instead of starting over.
                    setContactAttribute(person.getPersonID(), "asciiGivenName", attribute,
                            mergedDirectoryContactMap);
                    // Unlike givenName, this command writes no finest-level trace after merging.
                    directoryContact.setAsciiGivenName(attribute.getValue());
                    // update the source for ascii given name
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("asciiGivenName", sourceList);
                } // end of if block
            }// end of 'execute' method block
        });

        // asciiSurName
        directoryContactMergeCmdMap.put("asciiSurName", new DirectoryContactMergeCommand() {
            // Runs right after asciiGivenName because of its position in directoryContactFields;
            // the registration order in init has no effect on execution.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Reads the person's ASCII surname. Absent values skip the whole command,
                // including the sources update, so an older sources entry for asciiSurName stays
                // in place.
                if (!CommonUtils.isStringNullOrEmpty(person.getAsciiSurName())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "asciiSurName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getAsciiSurName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "asciiSurName", attribute,
                            mergedDirectoryContactMap);
                    // The contact's ASCII surname is the merged winner, which can differ from this
                    // person's own value.
                    directoryContact.setAsciiSurName(attribute.getValue());
                    // update the source for ascii surname
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("asciiSurName", sourceList);
                    LOGGER.logBuilderFinest(new Object[] { "Merged ", "asciiSurName",
                            ", result attribute : ", attribute });
                }
            }// end of 'execute' method block
        });

        // nativeGivenName
        directoryContactMergeCmdMap.put("nativeGivenName", new DirectoryContactMergeCommand() {
            // Feeds the contact's native given name from the person's native first name.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // The merge is skipped when the native first name is null or empty, so any earlier
                // winner stays in the merged map.
                if (!CommonUtils.isStringNullOrEmpty(person.getFirstNameNative())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "nativeGivenName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getFirstNameNative(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "nativeGivenName", attribute,
                            mergedDirectoryContactMap);
                    // The value comes from the returned attribute, keeping the contact in step
                    // with the merged map entry stored just above.
                    directoryContact.setNativeGivenName(attribute.getValue());
                    // update the source for native given name
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("nativeGivenName", sourceList);
                    LOGGER.logBuilderFinest(new Object[] { "Merged ", "nativeGivenName",
                            ", result attribute : ", attribute });
                }
            }// end of 'execute' method block
        });

        // nativeSurName
        directoryContactMergeCmdMap.put("nativeSurName", new DirectoryContactMergeCommand() {
            // Feeds the contact's native surname from the person's native last name.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Without a native last name nothing changes for this field, neither the merged
                // map nor the contact nor its sources.
                if (!CommonUtils.isStringNullOrEmpty(person.getLastNameNative())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "nativeSurName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getLastNameNative(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "nativeSurName", attribute,
                            mergedDirectoryContactMap);
                    // The contact's field is set from the merged result, never directly from the
                    // person.
                    directoryContact.setNativeSurName(attribute.getValue());
                    // update the source for native surname
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("nativeSurName", sourceList);
                }
            }// end of 'execute' method block
        });

        // surName      
        directoryContactMergeCmdMap.put("surName", new DirectoryContactMergeCommand() {
            // Registered after nativeSurName but executed before it, because the loop in
            // executeCommand follows directoryContactFields, where surName precedes nativeSurName.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact, 
                    final List<String> precedenceOrder, 
                    final List<ServerConfigParams> serverConfigParams, 
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // The plain last name drives this command; an empty one leaves the merged surname
                // as it was.
                if(!CommonUtils.isStringNullOrEmpty(person.getLastName())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(), 
                            "surName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getLastName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(), 
                            person.isPrivate(), serverConfigParams), precedenceOrder);
                    // Stores the winner under the key surName for this person ID, creating the
                    // person's inner map if this is the first attribute for them.
                    setContactAttribute(person.getPersonID(), "surName", attribute, mergedDirectoryContactMap);
                    directoryContact.setSurName(attribute.getValue());
                    // update the source for surname
                    Map<String, Set<String>> sources = directoryContact.getSources();                   
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("surName", sourceList);
                }
            }// end of 'execute' method block
        });

        // businessPhone
        directoryContactMergeCmdMap.put("businessPhone", new DirectoryContactMergeCommand() {
            // Phone commands first require a non-empty phone list, because getContactPhoneData
            // iterates that list without a null check of its own.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // if person contact phones not null or empty, then
                // fetch phone data by type
                // here type is work, as this phone to be set in business phone
                if (!CommonUtils.isCollectionNullOrEmpty(person.getContactPhoneData())) {
                    // Picks the last entry whose type equals "work", ignoring case; see
                    // getContactPhoneData for how ties are resolved.
                    String phoneValue = getContactPhoneData(person, "work");
                    // Without a work entry, or with a work entry whose number is empty,
                    // businessPhone is not merged, even if other phone types are present.
                    if (!CommonUtils.isStringNullOrEmpty(phoneValue)) {
                        ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                                "businessPhone", mergedDirectoryContactMap);
                        attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                                phoneValue,
                                attribute,
                                ContactMergeUtils.generateProvenanceInformation(
                                        person.getContactSrc(), person.isPrivate(),
                                        serverConfigParams), precedenceOrder);
                        setContactAttribute(person.getPersonID(), "businessPhone", attribute,
                                mergedDirectoryContactMap);
                        // The contact's business phone takes the merged winner, which can be a
                        // work number from an earlier record.
                        directoryContact.setBusinessPhone(attribute.getValue());
                        // update the source for business phone
                        Map<String, Set<String>> sources = directoryContact.getSources();
                        Set<String> sourceList = generateSourceListForField(attribute);
                        sources.put("businessPhone", sourceList);
                        LOGGER.logBuilderFinest(new Object[] { "Merged ", "businessPhone",
                                ", result attribute : ", attribute });
                       
                    }// end of if block
                }// end of if block
            }// end of 'execute' method block
        });

        // mobilePhone
        directoryContactMergeCmdMap.put("mobilePhone", new DirectoryContactMergeCommand() {

            // Same flow as businessPhone, driven by entries typed "mobile".
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                if (!CommonUtils.isCollectionNullOrEmpty(person.getContactPhoneData())) {
                    // Matching ignores case, so "Mobile" and "MOBILE" entries are both considered;
                    // the last matching entry supplies the number.
                    String phoneValue = getContactPhoneData(person, "mobile");
                    // A mobile entry with an empty number counts as absent and leaves mobilePhone
                    // unmerged.
                    if (!CommonUtils.isStringNullOrEmpty(phoneValue)) {
                        ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                                "mobilePhone", mergedDirectoryContactMap);
                        attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                                phoneValue,
                                attribute,
                                ContactMergeUtils.generateProvenanceInformation(
                                        person.getContactSrc(), person.isPrivate(),
                                        serverConfigParams), precedenceOrder);
                        setContactAttribute(person.getPersonID(), "mobilePhone", attribute,
                                mergedDirectoryContactMap);
                        // The mobile phone is set from the merged attribute rather than from
                        // phoneValue.
                        directoryContact.setMobilePhone(attribute.getValue());
                        // update the source for mobile phone
                        Map<String, Set<String>> sources = directoryContact.getSources();
                        Set<String> sourceList = generateSourceListForField(attribute);
                        sources.put("mobilePhone", sourceList);
                        LOGGER.logBuilderFinest(new Object[] { "Merged ", "mobilePhone",
                                ", result attribute : ", attribute });
                    }// end of if block
                }// end of if block
            }// end of 'execute' method block
        });

        // homePhone
        directoryContactMergeCmdMap.put("homePhone", new DirectoryContactMergeCommand() {

            // Same flow as the other phone commands, driven by entries typed "home".
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                if (!CommonUtils.isCollectionNullOrEmpty(person.getContactPhoneData())) {
                    // Returns null when no entry has type "home", in which case the inner check
                    // skips the merge.
                    String phoneValue = getContactPhoneData(person, "home");
                    if (!CommonUtils.isStringNullOrEmpty(phoneValue)) {
                        ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                                "homePhone", mergedDirectoryContactMap);
                        attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                                phoneValue,
                                attribute,
                                ContactMergeUtils.generateProvenanceInformation(
                                        person.getContactSrc(), person.isPrivate(),
                                        serverConfigParams), precedenceOrder);
                        setContactAttribute(person.getPersonID(), "homePhone", attribute,
                                mergedDirectoryContactMap);
                        // The home phone is set from the merged attribute's value, not from the
                        // raw phoneValue.
                        directoryContact.setHomePhone(attribute.getValue());
                        // update the source for home phone
                        Map<String, Set<String>> sources = directoryContact.getSources();
                        Set<String> sourceList = generateSourceListForField(attribute);
                        sources.put("homePhone", sourceList);
                        LOGGER.logBuilderFinest(new Object[] { "Merged ", "homePhone",
                                ", result attribute : ", attribute });
                    }// end of if block
                }// end of if block
            }// end of 'execute' method block
        });

        // companyName
        directoryContactMergeCmdMap.put("companyName", new DirectoryContactMergeCommand() {

            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // if company name is not null or empty, then compare the value
                // of field
                // from contact attribute based on priority
                if (!CommonUtils.isStringNullOrEmpty(person.getCompanyName())) {
                    // Looks up the company name already merged for this person, or null if none is
                    // stored yet.
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "companyName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getCompanyName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "companyName", attribute,
                            mergedDirectoryContactMap);
                    // The contact gets the merged company name, which follows the precedence
                    // decision rather than this person alone.
                    directoryContact.setCompanyName(attribute.getValue());
                    // update the source for company name
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("companyName", sourceList);
                }
            }// end of 'execute' method block
        });

        // managerName
        directoryContactMergeCmdMap.put("managerName", new DirectoryContactMergeCommand() {

            // Merges the manager name; as with the company name, no finest-level trace is written.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // A null or empty manager name skips the command entirely.
                if (!CommonUtils.isStringNullOrEmpty(person.getManagerName())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "managerName", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getManagerName(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "managerName", attribute,
                            mergedDirectoryContactMap);
                    // The contact's manager name comes from the merged result stored just above.
                    directoryContact.setManagerName(attribute.getValue());
                    // update the source for manager name
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("managerName", sourceList);
                }
            }// end of 'execute' method block
        });

        // address
        directoryContactMergeCmdMap.put("address", new DirectoryContactMergeCommand() {

            // Merges the person's work address into the contact's single address field.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Only the work address is read here; no other address of the person is merged.
                if (!CommonUtils.isStringNullOrEmpty(person.getWorkAddress())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "address", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getWorkAddress(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "address", attribute,
                            mergedDirectoryContactMap);
                    // The contact's address is the merged winner for the key address.
                    directoryContact.setAddress(attribute.getValue());
                    // update the source for work address
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("address", sourceList);
                }
            }// end of 'execute' method block
        });

        // department
        directoryContactMergeCmdMap.put("department", new DirectoryContactMergeCommand() {

            // Merges the department name under the key department.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // An absent department leaves both the merged map and the contact's sources
                // untouched.
                if (!CommonUtils.isStringNullOrEmpty(person.getDepartment())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "department", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getDepartment(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "department", attribute,
                            mergedDirectoryContactMap);
                    // The contact's department is taken from the merged attribute.
                    directoryContact.setDepartment(attribute.getValue());
                    // update the source for department
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("department", sourceList);
                }
            }// end of 'execute' method block
        });

        // workRoomNo
        directoryContactMergeCmdMap.put("workRoomNo", new DirectoryContactMergeCommand() {

            // Merges the work room number under the key workRoomNo.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // The room number is a string and is skipped when null or empty.
                if (!CommonUtils.isStringNullOrEmpty(person.getWorkRoomNo())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "workRoomNo", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getWorkRoomNo(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "workRoomNo", attribute,
                            mergedDirectoryContactMap);
                    // The contact's room number reflects the merged attribute, not this person's
                    // raw value.
                    directoryContact.setWorkRoomNo(attribute.getValue());
                    // update the source for work room number
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("workRoomNo", sourceList);
                }
            }// end of 'execute' method block
        });

        // language
        directoryContactMergeCmdMap.put("language", new DirectoryContactMergeCommand() {

            // Merges the preferred language under the key language.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Persons without a preferred language contribute nothing to this field.
                if (!CommonUtils.isStringNullOrEmpty(person.getPreferredLanguage())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "language", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getPreferredLanguage(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "language", attribute,
                            mergedDirectoryContactMap);
                    // The contact's language is set from the merged winner.
                    directoryContact.setLanguage(attribute.getValue());
                    // update the source for language
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("language", sourceList);
                }
            }// end of 'execute' method block
        });

        // pictureURL
        directoryContactMergeCmdMap.put("pictureURL", new DirectoryContactMergeCommand() {

            // Merges the person's photo URL under pictureURL; the separate photo field in
            // directoryContactFields has no command, so it is never merged.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // An empty photo URL leaves any earlier merged picture URL in place.
                if (!CommonUtils.isStringNullOrEmpty(person.getPhotoURL())) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "pictureURL", mergedDirectoryContactMap);
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                            person.getPhotoURL(), attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "pictureURL", attribute,
                            mergedDirectoryContactMap);
                    // The contact's picture URL follows the merged attribute.
                    directoryContact.setPictureURL(attribute.getValue());
                    // update the source for picture URL
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("pictureURL", sourceList);
                }
            }// end of 'execute' method block
        });

        // uid
        directoryContactMergeCmdMap.put("uid", new DirectoryContactMergeCommand() {
            // The uid is merged only for auth directories. When the person's source has no server
            // configuration (a null list), or its first configuration is not an auth directory,
            // uid stays as it was, even if the person has one.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {             
                // Read before the check so that the auth test and the emptiness test can be
                // combined in one condition.
                String uid = person.getUid();
                if (isAuthServerConfig(serverConfigParams)
                        && !CommonUtils.isStringNullOrEmpty(uid)) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(), "uid",
                            mergedDirectoryContactMap);
                    // The same single-value merge as the other fields, so an earlier auth record
                    // with a higher-ranked source can keep its uid.
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(uid,
                            attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "uid", attribute,
                            mergedDirectoryContactMap);
                    // The contact's UID comes from the merged attribute.
                    directoryContact.setUID(attribute.getValue());
                    // update the source for uid
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("uid", sourceList);
                }// end of inner if block
            }// end of 'execute' method block
        });

        // emailAddress
        directoryContactMergeCmdMap.put("emailAddress", new DirectoryContactMergeCommand() {
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {             
                // get work email from person, if configuration can determine
                // that user is from AUTH LDAP, and if this email is not null, then
                // build contact attribute and compare.
                String workEmail = person.getNetIDByType(DirectoryConstants.NETID_WORKEMAIL);
                // Only the work-email NetID is considered. From this record, only an
                // auth-directory source can supply the email that contactURL and setEmailHandle
                // later read from the contact.
                if (isAuthServerConfig(serverConfigParams)
                        && !CommonUtils.isStringNullOrEmpty(workEmail)) {
                    ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                            "emailAddress", mergedDirectoryContactMap);
                    // Merges the work email against any email stored for this person by an earlier
                    // auth record.
                    attribute = ContactMergeUtils.generateSingleValueContactAttribute(workEmail,
                            attribute,
                            ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                                    person.isPrivate(), serverConfigParams), precedenceOrder);
                    setContactAttribute(person.getPersonID(), "emailAddress", attribute,
                            mergedDirectoryContactMap);
                    // Runs before contactURL in the same pass, so the URL built there uses this
                    // merged email.
                    directoryContact.setEmailAddress(attribute.getValue());
                    // update the source for email address
                    Map<String, Set<String>> sources = directoryContact.getSources();
                    Set<String> sourceList = generateSourceListForField(attribute);
                    sources.put("emailAddress", sourceList);
                }// end of inner if block
            }// end of 'execute' method block
        });

        // handles
        directoryContactMergeCmdMap.put("handles", new DirectoryContactMergeCommand() {
            // Handles are not precedence-merged. Each recognised NetID of every record is passed
            // to addHandle, with sources taken only from this person's provenance.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // The NetID set is passed on as is; setHandlesData iterates it directly.
                Set<NetID> netIds = person.getNetIDs();
                setHandlesData(directoryContact, netIds, person, serverConfigParams);
            }// end of 'execute' method block
        });// end of directoryContactMergeCmdMap.put("handles..." block

        // contactURL
        directoryContactMergeCmdMap.put("contactURL", new DirectoryContactMergeCommand() {
            // Reads the email already set on the contact, which is why it comes after emailAddress
            // in directoryContactFields. Once a URL is set, later records leave it alone, so the
            // first record that finds both an email and a base URL decides it.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // if directory contact has no set contact URL
                if (CommonUtils.isStringNullOrEmpty(directoryContact.getContactURL())
                        && baseUrl != null) {
                    String restUrl =
                            baseUrl.toString() + "/acs/resources/contacts/users/";
                    Provenance provenance = ContactMergeUtils.generateProvenanceInformation(
                            person.getContactSrc(), person.isPrivate(), serverConfigParams);
                    // A throwaway attribute built only to derive sources. It is never stored in
                    // the merged map, so contactURL takes no part in precedence.
                    ContactAttribute attribute = new ContactAttribute();
                    List<Provenance> provenanceList = new ArrayList<Provenance>();
                    provenanceList.add(provenance);
                    attribute.setProvenance(provenanceList);

                    // prepare the rest url
                    if (!CommonUtils.isStringNullOrEmpty(directoryContact.getEmailAddress())) {
                        // The email appended here is whatever is on the contact now, merged
                        // earlier in this pass or set before.
                        restUrl = restUrl + directoryContact.getEmailAddress();
                        directoryContact.setContactURL(restUrl);
                        // update the source for contact URL
                        Set<String> sourceList = generateSourceListForField(attribute);
                        // The contactURL sources hold only this person's provenance.
                        directoryContact.getSources().put("contactURL", sourceList);
                    } else {
                        // With no email the URL stays empty, and this command tries again on the
                        // next call for the same contact.
                        LOGGER.finest("No ContactUrl Set");
                    }
                }// end of 'if' block
            }
        });// end of directoryContactMergeCmdMap.put...
        
        //IM Gateway
        directoryContactMergeCmdMap.put("imGateway", new DirectoryContactMergeCommand() {
            // Merges the IM gateway by precedence like the other single values, but records its
            // sources differently.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // If IM Gateway is null or empty - nothing is merged.
                if(!CommonUtils.isStringNullOrEmpty(person.getIMGateway())) { 
                // Traced at finest level before merging, so the raw person value is visible even
                // when a higher-ranked source wins.
                LOGGER.logBuilderFinest(new Object[] { "Setting IMGateway : Person Value :", person.getIMGateway() });    
                ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                        "imGateway", mergedDirectoryContactMap);
                attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                        person.getIMGateway(), attribute,
                        ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                        person.isPrivate(), serverConfigParams), precedenceOrder);
                setContactAttribute(person.getPersonID(), "imGateway", attribute, 
                        mergedDirectoryContactMap);
                directoryContact.setImGateway(attribute.getValue());
                // update the source for imGateway
                Map<String, Set<String>> sources = directoryContact.getSources();
                // Sources are fixed to the single string "smgr", whatever provenance the winning
                // attribute carries, unlike every other value command.
                Set<String> sourceList = new HashSet<String>();
                sourceList.add("smgr");
                sources.put("imGateway", sourceList); 
                }
            }// end of 'execute' method block
        });//IM Gateway Block End
        
        // IM Handle 
        directoryContactMergeCmdMap.put("IMHandle", new DirectoryContactMergeCommand() {
            // Merges the IM handle by precedence, but exposes it on the contact only as a Handle
            // named "IMHandle" and as a sources entry; no plain field is set.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
           
                // Absent IM handles skip both the merge and the handle replacement below.
                if (!CommonUtils.isStringNullOrEmpty(person.getImHandle())) {
                LOGGER.logBuilderFinest(new Object[] { "Setting IMHandle : Person Value :", person.getImHandle() });
                ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                        "IMHandle", mergedDirectoryContactMap);
                attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                        person.getImHandle(), attribute,
                        ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                        person.isPrivate(), serverConfigParams), precedenceOrder);
                setContactAttribute(person.getPersonID(), "IMHandle", attribute, 
                        mergedDirectoryContactMap);
               // The sources for IMHandle are recorded before the handle is rebuilt, and the same
               // set is then passed to setHandle.
               Map<String, Set<String>> sources = directoryContact.getSources();
               Set<String> sourceList = generateSourceListForField(attribute);
               sources.put("IMHandle", sourceList);
               
               // Removal happens before setHandle, so the handle added next carries the merged
               // winner instead of sitting beside an older IMHandle handle from an earlier record.
               directoryContact.removeHandle(directoryContact.getHandle("IMHandle"));              
               // setHandle adds nothing if the merged value is empty, and it registers each source
               // under the name "IMHandle".
               setHandle(directoryContact, sourceList, attribute.getValue(), "IMHandle");
             }
            }// end of 'execute' method block
        });//IM Handle block End
        
        //Lync Address
        directoryContactMergeCmdMap.put("LyncAddress", new DirectoryContactMergeCommand() {
            // Handled like IMHandle: merged by precedence and exposed as a Handle named
            // "LyncAddress" instead of a plain field.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Logged before the emptiness check, so null and empty person values also appear
                // in the trace.
                LOGGER.logBuilderFinest(new Object[] { "Setting Lync Address : Person Value :", person.getLyncAddress() });
                // A null or empty Lync address skips the merge, the sources update and the handle
                // replacement.
                if (!CommonUtils.isStringNullOrEmpty(person.getLyncAddress())) {

                ContactAttribute attribute = buildContactAttribute(person.getPersonID(), 
                        "LyncAddress", mergedDirectoryContactMap);
                attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                        person.getLyncAddress(), attribute,
                ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(), 
                        person.isPrivate(), serverConfigParams), precedenceOrder);        
                setContactAttribute(person.getPersonID(), "LyncAddress", attribute, 
                        mergedDirectoryContactMap);
                Map<String, Set<String>> sources = directoryContact.getSources();
                Set<String> sourceList = generateSourceListForField(attribute);
                sources.put("LyncAddress", sourceList);
                
                // Drops the current LyncAddress handle before adding the merged one, so re-merging
                // the contact rebuilds this handle from the winner.
                directoryContact.removeHandle(directoryContact.getHandle("LyncAddress"));                
                setHandle(directoryContact, sourceList, attribute.getValue(), "LyncAddress");
                }
            }// end of 'execute' method block
        });//Lync Address block
        
        // MSRTC_SIP_UserEnabled 
        directoryContactMergeCmdMap.put("msRTCSIP-UserEnabled", new DirectoryContactMergeCommand() {
            // Merges the msRTCSIP-UserEnabled flag of the person.
            @Override
            public void execute(final Person person, DirectoryContact directoryContact,
                    final List<String> precedenceOrder,
                    final List<ServerConfigParams> serverConfigParams,
                    final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap)
                    throws CommonDataStoreException, ParseException {
                // Unlike the other value commands there is no presence check. It merges on every
                // call, so each record's flag competes in precedence.
                ContactAttribute attribute = buildContactAttribute(person.getPersonID(),
                        "msRTCSIP-UserEnabled", mergedDirectoryContactMap);
                attribute = ContactMergeUtils.generateSingleValueContactAttribute(
                        person.isMsRTCSIP_UserEnabled(), attribute,
                        ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                        person.isPrivate(), serverConfigParams), precedenceOrder);                
                setContactAttribute(person.getPersonID(), "msRTCSIP-UserEnabled", attribute, 
                        mergedDirectoryContactMap);
                // The contact's flag is set from the merged attribute's value.
                directoryContact.setMsRTCSIP_UserEnabled(attribute.getValue());
                // update the source for MSRTCSIPUserEnabled
                Map<String, Set<String>> sources = directoryContact.getSources();
                Set<String> sourceList = generateSourceListForField(attribute);
                sources.put("msRTCSIP-UserEnabled", sourceList);
                LOGGER.logBuilderFinest(new Object[] { "Merged ", "msRTCSIP-UserEnabled", 
                        ", result attribute : ", attribute });
             
            }// end of 'execute' method block
        });//MSRTCSIP UserEnabled block end
        
    }// end of 'init' method block

    /**
     * Determine server config parms.
     *
     * @param contactSource
     *            the contact source
     * @return the list
     * @throws CommonDataStoreException
     *             the common data store exception
     */
    private List<ServerConfigParams> determineServerConfigParams(String contactSource)
            throws CommonDataStoreException {

        LOGGER.logBuilderFine(new Object[] {
                "Determining Server Config Parameters for contact source : ", contactSource });

        // Stays null, not an empty list, when the source is empty or has no configuration. Every
        // command and isAuthServerConfig therefore receive null in those cases.
        List<ServerConfigParams> serverConfigParams = null;
        if (!CommonUtils.isStringNullOrEmpty(contactSource)) {
            LOGGER.logBuilderFine(new Object[] {
                    "Getting server config parameters for serverId: ", contactSource });
            // One configuration per source key; the returned list never holds more than this one
            // entry.
            ServerConfigParams configParams = DirectoryInfraProvider.getInstance()
                    .getServerConfigurationWithKey(contactSource);
            if (null != configParams) {
                serverConfigParams = new ArrayList<ServerConfigParams>();
                serverConfigParams.add(configParams);
            } else {
                LOGGER.logBuilderFine(new Object[] { "No Server Configuration available for ServerId: "
                        + contactSource });
            }
        }
        LOGGER.logBuilderFine(new Object[] { "Server Config Params : ", serverConfigParams });
        // Either null or a one-element list.
        return serverConfigParams;
    }

    /**
     * Execute command.
     *
     * @param person
     *            the person
     * @param directoryContact
     *            the directory contact
     * @param precedenceOrder
     *            the precedence order
     * @param mergedDirectoryContactMap
     *            the merged directory contact map
     * @param modifiedTime
     *            the modified time
     * @throws CEException
     *             the CE exception
     */
    public void executeCommand(final Person person, DirectoryContact directoryContact,
            final List<String> precedenceOrder,
            final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap,
            long modifiedTime) throws CEException {
        // Entry point, called once per Person record. Repeated calls for the same person share
        // state through mergedDirectoryContactMap and the contact itself.
        try {
            // Resolved once per call and shared by every command and by setLastModifiedTime.
            List<ServerConfigParams> serverConfigParams = determineServerConfigParams(person
                    .getContactSrc());
            // generate base url
            generateBaseUrl();
            // iterate through all the fields and execute command, where
            // command is present
            for (String field : directoryContactFields) {
                // containsKey skips names that have no command, here photo and lastUpdatedTime.
                if (directoryContactMergeCmdMap.containsKey(field)) {
                    // Commands run in array order, so dependencies such as contactURL reading the
                    // merged email rely on the positions in directoryContactFields.
                    directoryContactMergeCmdMap.get(field).execute(person,directoryContact,
                            precedenceOrder, serverConfigParams, mergedDirectoryContactMap);
                }
            }
            // Keeps the later of the caller's time and the person's time, treating zero or
            // negative as unset. For example, 0 and 1000 give 1000; 5000 and 1000 keep 5000; 3000
            // and 4000 give 4000. With no person time, the caller's value passes through
            // unchanged.
            if (null != person.getLastModifiedTime()) {
                // set the time to higher value from both old lastModifiedValue or new
                // lastModified time.
                Timestamp personTime = person.getLastModifiedTime();
                if(modifiedTime <= 0) {
                    modifiedTime = personTime.getTime();
                }else if(modifiedTime < personTime.getTime()) {
                    modifiedTime = personTime.getTime();
                }else {
                    LOGGER.logBuilderFinest(new Object[] { 
                            "No change in modified time, modifiedTime = " , modifiedTime, 
                            ", Person time = ", personTime.getTime() });                        
                }
            }// end of if block
            // Runs after the loop, so lastUpdatedTime is merged last, with the same server config
            // list as the commands.
            setLastModifiedTime(person, directoryContact, precedenceOrder,
                    serverConfigParams, mergedDirectoryContactMap, modifiedTime);
        } catch (CommonDataStoreException | ParseException e) {
            // Both checked exceptions, from any command or from the time merge, surface as
            // CEException. Commands that already ran have changed the contact and the merged map,
            // and these changes are not undone.
            throw new CEException("Exception occured while merging Directory Contact", e);
        }
    }// end of 'executeCommand' method block

    /**
     * Sets the email handle.
     *
     * @param directoryContact
     *            the directory contacts
     */
    public void setEmailHandle(Collection<DirectoryContact> directoryContact) {
        // A separate public step that executeCommand does not call. Call it after merging, so each
        // contact's email and its "emailAddress" sources are final.
        directoryContact.stream().forEach(dc -> {
            // Contacts without an email are skipped and get no Email handle.
            if (!CommonUtils.isStringNullOrEmpty(dc.getEmailAddress())) {
                LOGGER.logBuilderFine(new Object[] { "Setting Email Handle ", dc.getEmailAddress() });
                // Reuses the sources the emailAddress command recorded, so the Email handle
                // carries the same source strings as the email field.
                Set<String> sources = dc.getSources().get("emailAddress");
                setHandle(dc, sources, dc.getEmailAddress(), "Email");
            }
        });
    }// end of 'setEmailHandle' method block

    /**
     * Sets the last modified time.
     *
     * @param person
     *            the person
     * @param directoryContact
     *            the directory contact
     * @param modifiedTime
     *            the modified time
     * @throws ParseException
     *             the parse exception
     * @throws CommonDataStoreException
     */
    private void setLastModifiedTime(final Person person, DirectoryContact directoryContact,
            final List<String> precedenceOrder, final List<ServerConfigParams> serverConfigParams,
            final Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap,
            long modifiedTime) throws ParseException, CommonDataStoreException {
        // The stored last-updated attribute for this person, or null if no earlier record set one.
        ContactAttribute modifiedTimeAttr = buildContactAttribute(person.getPersonID(),
                "lastUpdatedTime", mergedDirectoryContactMap);
        // set provenance information
        Provenance provenance =
                ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                        person.isPrivate(), serverConfigParams);
        // This call's provenance, used only if this call's time is stored.
        List<Provenance> provenanceList = new ArrayList<Provenance>();
        provenanceList.add(provenance);

        // First time for this person: the attribute takes this call's time and this person's
        // provenance unconditionally.
        if (null == modifiedTimeAttr) {
            modifiedTimeAttr = new ContactAttribute();
            modifiedTimeAttr.setValue(CommonUtils.getISOTimeFormat(modifiedTime));
            modifiedTimeAttr.setProvenance(provenanceList);
            setContactAttribute(person.getPersonID(), "lastUpdatedTime", modifiedTimeAttr,
                    mergedDirectoryContactMap);
        } else {
            String attrValue = modifiedTimeAttr.getValue();
            // Only a positive result from compareISODates replaces the stored time. A zero or
            // negative result keeps the stored value and its provenance.
            if (0 < (CommonUtils.compareISODates(CommonUtils.getISOTimeFormat(modifiedTime),
                    attrValue))) {
                // Changes the stored attribute in place; the following setContactAttribute puts
                // the same object back.
                modifiedTimeAttr.setValue(CommonUtils.getISOTimeFormat(modifiedTime));
                modifiedTimeAttr.setProvenance(provenanceList);
                setContactAttribute(person.getPersonID(), "lastUpdatedTime", modifiedTimeAttr,
                        mergedDirectoryContactMap);
            }// end of inner if block
        }// end of if block

        // Runs on both paths, so the contact always shows the merged winner, which may come from
        // an earlier record.
        directoryContact.setLastUpdatedTime(modifiedTimeAttr.getValue());
        Map<String, Set<String>> sources = directoryContact.getSources();
        // Sources follow the provenance of whichever record set the winning time.
        Set<String> sourceList = generateSourceListForField(modifiedTimeAttr);
        sources.put("lastUpdatedTime", sourceList);
    }// end of 'setLastModifiedTime' method block

    /**
     * Generate base url.
     */
    private void generateBaseUrl() {

        // Built once and kept in this shared instance. While it stays null, each executeCommand
        // retries, and contactURL is skipped.
        if (baseUrl == null) {
            String urlScheme = null;
            String urlHost = null;
            int urlPort = 0;
            try {
                urlScheme = configCache.getRestFrontendScheme();
                urlHost = configCache.getRestFrontendHost();
                urlPort = configCache.getRestFrontendPort();
                // An empty path, so the URL is only scheme, host and port; contactURL appends its
                // own path.
                baseUrl = new URL(urlScheme, urlHost, urlPort, "");

            } catch (MalformedURLException e) {
                // A malformed combination is logged and baseUrl stays null, so the same
                // configuration is tried again on the next call.
                LOGGER.logBuilderError(new Object[] {
                        "Unable to build the REST base URL using the REST Front Host data: scheme=",
                        urlScheme, ", host=", urlHost, ", port=", urlPort });
            } catch (CommonDataStoreException e) {
                // A data store failure is logged, not thrown, so merging continues without a
                // contact URL.
                LOGGER.logBuilderError(new Object[] {
                        "Exception loading REST Front Host data from data store. Will retry on the next get: ",
                        e });
            }
        } // end of if block
    }// end of 'generateBaseUrl' method block

    /**
     * Gets the single instance of DirectoryContactMergeCommandHandler.
     *
     * @return single instance of DirectoryContactMergeCommandHandler
     */
    public static DirectoryContactMergeCommandHandler getInstance() {
        return DirectoryContactMergeCommandHandler.INSTANCE;
    }// end of getInstance method block      

    /**
     * Generate source list for field.
     *
     * @param attribute
     *            the attribute
     * @return the sets the
     */
    private Set<String> generateSourceListForField(ContactAttribute attribute) {

        // Each provenance entry becomes one source string.
        List<Provenance> attributeProvenance = attribute.getProvenance();
        Set<String> sourceList = new HashSet<String>();
        for (Provenance provenance : attributeProvenance) {
            // Provenance of type "Jaltatia", in any letter case, maps to the fixed source "smgr".
            if ("Jaltatia".equalsIgnoreCase(provenance.getType())) {
                sourceList.add("smgr");
            } else {
                // Example: subType ldap, info dir1 and domain corp give "ldap_dir1_corp". A null
                // part appears as the text "null", because of Java string concatenation.
                String src = provenance.getSubType() + "_" + provenance.getInfo()
                        + "_" + provenance.getDomain();
                sourceList.add(src);
            }
        }
        // A set, so duplicate provenance entries produce one source string.
        return sourceList;
    }// end of 'generateSourceListForField' method block

    /**
     * Checks if is auth server config.
     *
     * @param serverConfigParams
     *            the server config params
     * @return true, if is auth server config
     */
    private boolean isAuthServerConfig(List<ServerConfigParams> serverConfigParams) {
        // An empty or null list means the source is unknown, which counts as not an auth
        // directory.
        if (!CommonUtils.isCollectionNullOrEmpty(serverConfigParams)) {
            // Only the first configuration is consulted; determineServerConfigParams never builds
            // more than one.
            ServerConfigParams personConfig = serverConfigParams.get(0);
            return personConfig.isAuthDirectory();
        }
        return false;
    }// end of isAuthServerConfig method block

    /**
     * Sets the handles data.
     *
     * @param directoryContact
     *            the directory contact
     * @param netIds
     *            the net ids
     * @param person
     *            the person
     * @throws CommonDataStoreException
     *             the common data store exception
     */
    private void setHandlesData(DirectoryContact directoryContact, Set<NetID> netIds,
            final Person person, final List<ServerConfigParams> serverConfigParams)
            throws CommonDataStoreException {
        LOGGER.logBuilderFinest(new Object[] { "Setting Handles data : ", netIds });
        // Computed once for all of this person's NetIDs.
        Provenance provenance =
                ContactMergeUtils.generateProvenanceInformation(person.getContactSrc(),
                        person.isPrivate(), serverConfigParams);
        ContactAttribute attribute = new ContactAttribute();
        List<Provenance> provenanceList = new ArrayList<Provenance>();
        provenanceList.add(provenance);
        attribute.setProvenance(provenanceList);
        // Every handle added from this person shares this one source set.
        Set<String> sourceSmgr = generateSourceListForField(attribute);
        for (NetID netId : netIds) {
            // NetIDs whose category is not a value of the bidi map are skipped entirely. For the
            // rest, the map's key for that category starts the switch key.
            if (DConst.getMappingHandleTypeBidiMap().containsValue(netId.getCategory())) {
                // Generate Switch Key
                String switchKey = (String) DConst.getMappingHandleTypeBidiMap().getKey(netId.getCategory());
                LOGGER.logBuilderFine(new Object[] { "SwitchKey : ", switchKey });
                // Builds keys such as "sip-e164", which maps to "Jaltatia E.164". A missing
                // subcategory becomes "other", so a sip ID without one maps to "Other SIP".
                if (!CommonUtils.isStringNullOrEmpty(netId.getSubCatergory())) {
                    switchKey += "-" + netId.getSubCatergory();
                } else {
                    switchKey += "-" + "other";
                }
                // Switch on SwitchKey - sip-e164, sip-username, xmpp-jabber,
                // smtp-msexchange and so on
                switch (switchKey) {
                case "sip-e164":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Jaltatia E.164");
                    break;
                case "xmpp-jabber":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Jaltatia XMPP");
                    break;

                case "xmpp-googletalk":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Google Talk");
                    break;

                case "ibm-lotusnotes":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Lotus Notes");
                    break;

                case "smtp-msexchange":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Microsoft Exchange");
                    break;

                case "sip-username":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Jaltatia SIP");
                    break;

                case "ibm-sametime":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "IBM Sametime");
                    break;

                case "sip-msrtc":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Microsoft OCS SIP");
                    break;

                case "sip-other":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Other SIP");
                    break;

                case "smtp-other":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Other Email");
                    break;

                case "xmpp-other":
                    setHandle(directoryContact, sourceSmgr, netId.getValue(),
                            "Other XMPP");
                    break;

                // A known category with an unlisted subcategory, giving a key such as ibm-other
                // that has no case here, adds no handle.
                default:
                    LOGGER.logBuilderFinest(new Object[] { "No Handle present" });

                }// end of switch block
            } // end of if block
        }// end of for loop block

        // Traces the contact's full handle collection after all NetIDs are processed.
        LOGGER.logBuilderFinest(new Object[] { "Handles are set ", directoryContact.getHandles() });
    }// end of 'setHandlesData' method block

    /**
     * Sets the handle.
     *
     * @param directoryContact
     *            the directory contact
     * @param sourceSmgr
     *            the source smgr
     * @param handleValue
     *            the handle value
     * @param handleName
     *            the handle name
     */
    private void setHandle(DirectoryContact directoryContact, Set<String> sourceSmgr,
            String handleValue, String handleName) {
        LOGGER.logBuilderFinest(new Object[] { "Setting handle with values : ", handleValue,
                " and handleName : ", handleName});
        // An empty value adds neither the handle nor any source.
        if (!CommonUtils.isStringNullOrEmpty(handleValue)) {
            directoryContact.addHandle(new Handle(handleName, handleValue));
            // Each source string is registered through addSource under the handle name, such as
            // "Jaltatia SIP" or "Email".
            sourceSmgr.stream().forEach(
                    source -> directoryContact.addSource(handleName, source));
        }
    }// end of 'setHandle' method block

    /**
     * Gets the contact phone data.
     *
     * @param person
     *            the person
     * @param type
     *            the type
     * @return the contact phone data
     */
    private String getContactPhoneData(final Person person, String type) {
        List<ContactPhoneData> contactPhoneData = person.getContactPhoneData();
        String phoneValue = null;
        // There is no break, so a later matching entry overwrites an earlier one. Example: entries
        // work:100, mobile:200, WORK:300 give "300" for type work, and null for type home.
        for (ContactPhoneData phone : contactPhoneData) {
            if (type.equalsIgnoreCase(phone.getType())) {
                phoneValue = phone.getPhoneNumber();
            }// end of if block
        }// end of for block.      
        return phoneValue;
    }// end of 'getContactPhoneData' method block

    /**
     * Builds the contact attribute.
     *
     * @param pId
     *            the id
     * @param attributeName
     *            the attribute name
     * @param mergedDirectoryContactMap
     *            the merged directory contact map
     * @return the contact attribute
     */
    private ContactAttribute buildContactAttribute(long pId, String attributeName,
            Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap) {
        // Only looks up and never creates an attribute; the long person ID is boxed to a Long key.
        Map<String, ContactAttribute> contactAttributeMap = mergedDirectoryContactMap.get(pId);
        if (!CommonUtils.isMapNullOrEmpty(contactAttributeMap)) {
            ContactAttribute contactAttribute = contactAttributeMap.get(attributeName);
            if (null != contactAttribute) {
                return contactAttribute;
            }// end of if block
        } // end of if block
        // Null means no earlier record stored this field for this person; setLastModifiedTime
        // treats null as the first value.
        return null;
    } // end of 'buildContactAttribute' method block

    /**
     * Sets the contact attribute.
     *
     * @param personID
     *            the person ID
     * @param attributeName
     *            the attribute name
     * @param attribute
     *            the attribute
     * @param mergedDirectoryContactMap
     *            the merged directory contact map
     */
    private void setContactAttribute(long personID, String attributeName,
            ContactAttribute attribute,
            Map<Long, Map<String, ContactAttribute>> mergedDirectoryContactMap) {
        Map<String, ContactAttribute> contactAttrMap = mergedDirectoryContactMap.get(personID);
        // An inner map that exists but is empty is replaced by a new HashMap rather than reused.
        // Either way, the outer map ends up with a map holding this attribute.
        if (!CommonUtils.isMapNullOrEmpty(contactAttrMap)) {
            contactAttrMap.put(attributeName, attribute);
        } else {
            // The new inner map is case-sensitive, unlike the command map, so attribute names must
            // be spelled exactly as the commands use them.
            contactAttrMap = new HashMap<String, ContactAttribute>();
            contactAttrMap.put(attributeName, attribute);
            mergedDirectoryContactMap.put(personID, contactAttrMap);
        }
    }// end of 'setContactAttribute' method block
}// end of 'DirectoryContactMergeCommandHandler' class block
