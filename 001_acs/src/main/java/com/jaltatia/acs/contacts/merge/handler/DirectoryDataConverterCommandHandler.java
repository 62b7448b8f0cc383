/*
 * Fills a Person from one directory user record by sending each configured attribute mapping to a
 * matching command. One instance is built eagerly; it fetches the handle store bean from the
 * application context and then fills a case-insensitive map from mapping label to an anonymous
 * DirectoryDataConverterCommand. executeCommand first seeds the person's photo URL with the
 * caller's picture URI, then walks the LdapAttribute list in order. Each entry's label selects a
 * command, and its value names the key that command reads from the DirectoryDataObject attribute
 * map. Most commands copy the first value onto one Person field, while the phone, email and IM
 * commands build ContactPhoneData or NetID entries, so the order of the mapping list decides which
 * of those entries survive.
 */
package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.acs.uuid.cache.EmailToUUIDCache;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * CommandHandler which decides what Commands to execute to convert
 * {@link DirectoryDataObject} into contact object.
 */
public final class DirectoryDataConverterCommandHandler {
    /**
     * Filled only by init during construction and only read afterwards, by executeCommand. Because
     * the map ignores case, a mapping label of "givenname" or "GIVENNAME" finds the command stored
     * under "Givenname". A second put under a key that differs only in case would replace the
     * first command.
     */
    private Map<String, DirectoryDataConverterCommand> ldapDataMergeCommandMap = new CaseInsensitiveMap();

    /**
     * Must stay declared above INSTANCE. Static fields initialize in textual order, and the
     * constructor run for INSTANCE logs through LOGGER, so moving LOGGER below INSTANCE would
     * leave it null at that point.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryDataConverterCommandHandler.class.getName());
    /**
     * Built eagerly while the class initializes, so the application context must already be
     * available the first time the class is touched. An exception thrown by the bean lookup during
     * construction surfaces as a class initialization error rather than from getInstance.
     */
    private static final DirectoryDataConverterCommandHandler INSTANCE = new DirectoryDataConverterCommandHandler();

    /**
     * Used only by the PictureURL command, as the lookup that runs when the email-to-UUID cache
     * has no entry.
     */
    private final HandleStore handleStore;

    private DirectoryDataConverterCommandHandler() {
        // The cast assumes that the bean registered as handleStoreDAO is a HandleStore. A bean of
        // any other type fails here with a ClassCastException, and the singleton is never built.
        this.handleStore =
                (HandleStore) AcsContext.getApplicationContext().getBean("handleStoreDAO");
        LOGGER.logBuilderFinest("Instatiating DirectoryDataConverterCommandHandler");
        // Registers every command. The anonymous commands reach handleStore and
        // setContactPhoneData through this instance when they execute, not when they are
        // registered.
        init();
    }

    /**
     * Builds one command per mapping label; none of them keeps state of its own. Each receives the
     * DirectoryDataObject, the Person to fill, and the directory attribute name taken from the
     * mapping value, then looks that name up in the object's attribute map. A null or empty list
     * makes the command do nothing, except PictureURL, which then clears the photo URL.
     */
    private void init() {
        DirectoryDataConverterCommand imHandleCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting IMHandle", values);
                    // Only the first value is used. It passes through
                    // CommonUtils.protocolRemoverFromStart before being stored, which is the same
                    // treatment the email, IMHandle-1 and Lync commands give their values.
                    String value = CommonUtils.protocolRemoverFromStart(values.get(0));
                    person.setImHandle(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("IMHandle", imHandleCommand);


        DirectoryDataConverterCommand streetAddressCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Street Address", values);
                    // The first value feeds two fields. After this command the street address and
                    // the work address hold the same text.
                    String value = values.get(0);
                    person.setStreetAddress(value);
                    person.setWorkAddress(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("StreetAddress", streetAddressCommand);


        DirectoryDataConverterCommand businessPhoneCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Business Phone", values);
                    // type carries the phone category and the last argument carries the subtype.
                    // The plain and -1 variants share a type and differ only in subtype:
                    // BusinessPhone gives work/work and BusinessPhone-1 gives work/work1.
                    String type = "work";
                    // Every value becomes its own entry. For example, values ["111", "222"] add
                    // two ContactPhoneData items, both type work and subtype work, after whatever
                    // entries earlier phone commands left on the person.
                    for (String value : values) {
                        setContactPhoneData(person, value, type, "work");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("BusinessPhone", businessPhoneCommand);


        DirectoryDataConverterCommand homePhoneCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Home Phone", values);
                    String type = "home";
                    for (String value : values) {
                        // Home numbers follow the same pattern: each value is appended with type
                        // home and subtype home, and HomePhone-1 uses subtype home1.
                        setContactPhoneData(person, value, type, "home");
                    }

                }
            }
        };
        ldapDataMergeCommandMap.put("HomePhone", homePhoneCommand);


        DirectoryDataConverterCommand mobilePhoneCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Mobile Phone", values);
                    String type = "mobile";
                    for (String value : values) {
                        // Mobile numbers are appended one entry per value with type and subtype
                        // both mobile; MobilePhone-1 keeps type mobile and uses subtype mobile1.
                        setContactPhoneData(person, value, type, "mobile");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("MobilePhone", mobilePhoneCommand);


        DirectoryDataConverterCommand departmentCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Department", values);
                    String value = values.get(0);
                    person.setDepartment(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Department", departmentCommand);


        // Writes the work email NetIDs. Because it replaces the whole NetID set, its mapping must
        // come before IMHandle-1 and EmailAddress-1 in the list; if it comes after them, the
        // NetIDs those commands added are discarded.
        DirectoryDataConverterCommand emailCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Email", values);
                    // One set holding a NetID for every value is passed to setNetIDs, so any
                    // NetIDs set before this command are replaced.
                    Set<NetID> netIds = new HashSet<NetID>();
                    for (String value : values) {
                        NetID netId = new NetID();
                        netId.setType(DirectoryConstants.NETID_WORKEMAIL);
                        netId.setCategory(DirectoryConstants.NETID_CAT_EMAILADDRESS);
                        // Each value is stored after CommonUtils.protocolRemoverFromStart, with
                        // type NETID_WORKEMAIL and category NETID_CAT_EMAILADDRESS, so every email
                        // value from the directory yields its own NetID.
                        netId.setValue(CommonUtils.protocolRemoverFromStart(value));
                        netIds.add(netId);
                    }
                    person.setNetIDs(netIds);

                }
            }
        };
        ldapDataMergeCommandMap.put("EmailAddress", emailCommand);


        DirectoryDataConverterCommand firstNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting First Name", values);
                    String value = values.get(0);
                    // Only the first value reaches the first name; any further values in the list
                    // are dropped.
                    person.setFirstName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Givenname", firstNameCommand);


        DirectoryDataConverterCommand employeeNumberCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Employee Number", values);
                    String value = values.get(0);
                    person.setEmployeeId(value);
                }
            }
        };
        // Registered under the label Id, so a mapping must use Id to fill the employee id field.
        ldapDataMergeCommandMap.put("Id", employeeNumberCommand);


        DirectoryDataConverterCommand manager = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Manager", values);
                    String value = values.get(0);
                    // The manager name is stored as the text of the first value, with no lookup of
                    // any other record.
                    person.setManagerName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("ManagerName", manager);


        DirectoryDataConverterCommand language = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Language", values);
                    String value = values.get(0);
                    // The first value is stored as the preferred language exactly as the directory
                    // gives it; it is not checked or normalised here.
                    person.setPreferredLanguage(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Language", language);


        DirectoryDataConverterCommand nativeFirstNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting First Name Native", values);
                    String value = values.get(0);
                    // Fills the native first name from the first value only. Givenname, which
                    // fills the regular first name, is a separate mapping.
                    person.setFirstNameNative(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("NativeGivenname", nativeFirstNameCommand);


        DirectoryDataConverterCommand uidCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    // Unlike most commands, this one logs the single chosen value rather than the
                    // whole list; the uid is taken from the first value.
                    String value = values.get(0);
                    LOGGER.logBuilderFinest("Setting UID attribute", value);
                    person.setUid(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("UIDAttribute", uidCommand);


        DirectoryDataConverterCommand nativeLastNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Last Name Native", values);
                    String value = values.get(0);
                    // Fills the native last name from the first value; Surname fills the regular
                    // last name through its own command.
                    person.setLastNameNative(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("NativeSurname", nativeLastNameCommand);


        // Builds a per-user picture URL on top of the base URL that executeCommand stored. The
        // values of the PictureURL attribute are only checked for presence; the URL itself comes
        // from the first mail value and, when one is found, the user's UUID.
        DirectoryDataConverterCommand pictureURLCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Picture URL", values);
                    // Reads the fixed key mail from the same attribute map, whatever attribute
                    // name the mapping supplied for this command.
                    List<String> emails = attributes.get("mail");
                    // All three conditions must hold: a non-empty mail list, a non-empty base URL
                    // on the person, and a non-empty first mail value. If any of them fails, the
                    // photo URL is cleared.
                    if (!CommonUtils.isCollectionNullOrEmpty(emails)
                            && !CommonUtils.isStringNullOrEmpty(person.getPhotoURL())
                            && !CommonUtils.isStringNullOrEmpty(emails.get(0))) {
                        StringBuffer url = new StringBuffer(person.getPhotoURL());
                        // A separator is added only when the base lacks one, so a base of "img"
                        // and a base of "img/" both continue as "img/" before the fixed path
                        // segments below are appended.
                        if (!person.getPhotoURL().endsWith("/")) {
                            url.append("/");
                        }
                        url.append("acs").append("/");
                        url.append("bsid").append("/");
                        url.append("bsidholder").append("/");
                        url.append("resources").append("/");
                        url.append("pictures").append("/");
                        url.append("users").append("/");
                        String uuid = null;
                        // The UUID lookup happens only when AADSUtils.isAADSInstall or
                        // isCsaDeployment returns true. On any other deployment uuid stays null
                        // and the mail value ends the URL.
                        if (AADSUtils.isAADSInstall() || AADSUtils.isCsaDeployment()) {
                            try {
                                // The cache is tried first with the mail value as given. Only a
                                // cache miss reaches handleStore.findUUIDForEmail.
                                uuid =
                                        EmailToUUIDCache.getInstance().findEntryInCache(emails.get(0));
                                if (uuid == null) {
                                    uuid = handleStore.findUUIDForEmail(emails.get(0));
                                }
                            } catch (CommonDataStoreException csde) {
                                // A store failure is only logged. uuid stays null and the URL
                                // falls back to the mail value, so the person is still converted.
                                LOGGER.logBuilderWarn("Error in fetching UUID ");
                            }
                        }

                        // Example: a base of "img" and a found UUID "u1" give
                        // "img/acs/bsid/bsidholder/resources/pictures/users/u1". With no UUID, the
                        // URL ends in the first mail value instead.
                        if (uuid != null) {
                            url.append(uuid);
                            // Every UUID that is found is written back to the cache, including one
                            // that came from the cache itself. The cache key is the mail value
                            // lowercased with the default locale, while the lookup above used the
                            // value without lowercasing.
                            EmailToUUIDCache.getInstance().addEntriesToCache(
                                    Collections.singletonMap(emails.get(0).toLowerCase(Locale.getDefault()), uuid));
                        } else {
                            url.append(emails.get(0));
                        }

                        LOGGER.logBuilderFine("Photo Url : ", url.toString());
                        // The assembled URL replaces the base URL on the person, so later reads of
                        // getPhotoURL see the full per-user address.
                        person.setPhotoURL(url.toString());
                    } else {
                        // Reached when there is no mail value or no base URL; the pictureUri set
                        // by executeCommand is then removed instead of being kept as the photo
                        // URL.
                        person.setPhotoURL(null);
                    }
                } else {
                    // When this command runs but the PictureURL attribute has no values, the base
                    // URL set by executeCommand is removed as well.
                    person.setPhotoURL(null);
                }
            }
        };
        ldapDataMergeCommandMap.put("PictureURL", pictureURLCommand);


        DirectoryDataConverterCommand lastNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Surname", values);
                    String value = values.get(0);
                    // Only the first value becomes the last name.
                    person.setLastName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Surname", lastNameCommand);


        DirectoryDataConverterCommand workRoomNoCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Work Room No", values);
                    String value = values.get(0);
                    // Stores the first value as the work room number, as plain text.
                    person.setWorkRoomNo(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("WorkRoomNumber", workRoomNoCommand);


        DirectoryDataConverterCommand skypeIMHandleCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting IMHandle - 1", values);
                    // Each value is added to the person's current NetID set as a handle in the
                    // XMPP category, after CommonUtils.protocolRemoverFromStart. Unlike
                    // EmailAddress, this command keeps the NetIDs already present.
                    for (String value : values) {
                        NetID netId = new NetID();
                        netId.setCategory(DirectoryConstants.NETID_CAT_XMPP);
                        netId.setType(DirectoryConstants.NETID_HANDLE);
                        netId.setValue(CommonUtils.protocolRemoverFromStart(value));
                        person.getNetIDs().add(netId);
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("IMHandle-1", skypeIMHandleCommand);


        DirectoryDataConverterCommand aliasGivenNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Alias GivenName", values);
                    String value = values.get(0);
                    // The alias given name and alias surname come from separate mappings, each
                    // using only its first value.
                    person.setAliasGivenName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("AliasGivenname", aliasGivenNameCommand);


        DirectoryDataConverterCommand aliasSurNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Alias Surname", values);
                    String value = values.get(0);
                    person.setAliasSurName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("AliasSurname", aliasSurNameCommand);


        DirectoryDataConverterCommand aliasCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Alias", values);
                    String value = values.get(0);
                    // The Alias label fills the field set by setPpmAlias, using the first value.
                    person.setPpmAlias(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Alias", aliasCommand);


        DirectoryDataConverterCommand asciiGivenNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting AsciiGivenName", values);
                    String value = values.get(0);
                    // The ASCII given name and surname are stored as given; this command does not
                    // convert any text to ASCII.
                    person.setAsciiGivenName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("ASCIIGivenname", asciiGivenNameCommand);


        DirectoryDataConverterCommand asciiSurNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting AsciiSurname", values);
                    String value = values.get(0);
                    person.setAsciiSurName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("ASCIISurname", asciiSurNameCommand);


        DirectoryDataConverterCommand businessPhone_1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Business Phone - 1", values);
                    String type = "work";
                    for (String value : values) {
                        // Same as BusinessPhone except for the subtype work1, so numbers from both
                        // mappings can be told apart inside one phone list.
                        setContactPhoneData(person, value, type, "work1");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("BusinessPhone-1", businessPhone_1Command);


        DirectoryDataConverterCommand cityCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting City", values);
                    String value = values.get(0);
                    // The address parts City, Country, State and PostalCode each copy their first
                    // value into one Person field on their own; they are not merged with
                    // StreetAddress.
                    person.setCity(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("City", cityCommand);


        DirectoryDataConverterCommand companyCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Company Name", values);
                    String value = values.get(0);
                    // The company name is stored from the first value only.
                    person.setCompanyName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("CompanyName", companyCommand);


        DirectoryDataConverterCommand countryCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Country", values);
                    String value = values.get(0);
                    person.setCountry(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Country", countryCommand);


        DirectoryDataConverterCommand displayNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Display Name", values);
                    String value = values.get(0);
                    // The display name is copied from the first value; it is not built from the
                    // first and last names.
                    person.setDisplayName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Displayname", displayNameCommand);


        DirectoryDataConverterCommand email_1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Email - 1", values);
                    // Only the first value becomes a NetID, with handle type, SMTP category and an
                    // empty subcategory. It is added to the current set rather than replacing it,
                    // so it must come after EmailAddress in the mapping list to survive.
                    String value = values.get(0);
                    NetID netId = new NetID();
                    netId.setType(DirectoryConstants.NETID_HANDLE);
                    netId.setCategory(DirectoryConstants.NETID_CAT_SMTP);
                    netId.setSubCatergory("");
                    netId.setValue(CommonUtils.protocolRemoverFromStart(value));
                    person.getNetIDs().add(netId);
                }
            }
        };
        ldapDataMergeCommandMap.put("EmailAddress-1", email_1Command);


        DirectoryDataConverterCommand faxCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Fax", values);
                    String type = "fax";
                    for (String value : values) {
                        // Every fax value becomes a phone entry of type fax. Fax uses subtype fax
                        // and Fax-1 uses subtype fax1.
                        setContactPhoneData(person, value, type, "fax");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("Fax", faxCommand);


        DirectoryDataConverterCommand fax_1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Fax - 1", values);
                    String type = "fax";
                    for (String value : values) {
                        setContactPhoneData(person, value, type, "fax1");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("Fax-1", fax_1Command);


        DirectoryDataConverterCommand homePhone1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Home Phone - 1", values);
                    String type = "home";
                    for (String value : values) {
                        // Like HomePhone, but each value is tagged with subtype home1 so it is
                        // kept apart from the primary home numbers.
                        setContactPhoneData(person, value, type, "home1");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("HomePhone-1", homePhone1Command);


        DirectoryDataConverterCommand location = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Location", values);
                    String value = values.get(0);
                    // The location is copied from the first value, independently of the address
                    // fields.
                    person.setLocation(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Location", location);


        DirectoryDataConverterCommand mobilePhone1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Mobile Phone - 1", values);
                    String type = "mobile";
                    for (String value : values) {
                        // Appends each value with type mobile and subtype mobile1, after any
                        // mobile entries already on the person.
                        setContactPhoneData(person, value, type, "mobile1");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("MobilePhone-1", mobilePhone1Command);


        DirectoryDataConverterCommand pagerCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Pager", values);
                    String type = "pager";
                    for (String value : values) {
                        // Pager values become phone entries of type pager; Pager uses subtype
                        // pager and Pager-1 uses subtype pager1.
                        setContactPhoneData(person, value, type, "pager");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("Pager", pagerCommand);


        DirectoryDataConverterCommand pager_1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Pager - ", values);
                    String type = "pager";
                    for (String value : values) {
                        setContactPhoneData(person, value, type, "pager1");
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("Pager-1", pager_1Command);


        DirectoryDataConverterCommand postalCodeCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Postal Code", values);
                    String value = values.get(0);
                    // The postal code is stored from the first value as text, so leading zeros and
                    // spacing are kept.
                    person.setPostalCode(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("PostalCode", postalCodeCommand);


        DirectoryDataConverterCommand stateCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting State", values);
                    String value = values.get(0);
                    person.setState(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("State", stateCommand);


        DirectoryDataConverterCommand asciiDisplayNameCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Ascii Display Name", values);
                    String value = values.get(0);
                    // The ASCII display name is taken from its own mapping and is not derived from
                    // Displayname.
                    person.setAsciiDisplayName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("ASCIIDisplayname", asciiDisplayNameCommand);


        DirectoryDataConverterCommand imHandleAddressCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Lync Address ", values);
                    // Like IMHandle, the first value passes through
                    // CommonUtils.protocolRemoverFromStart, but it is stored as the Lync address
                    // instead.
                    String value = CommonUtils.protocolRemoverFromStart(values.get(0));
                    person.setLyncAddress(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("LyncAddress", imHandleAddressCommand);


        DirectoryDataConverterCommand enabledCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case. "TRUE"
                    // gives true, while "1", "yes" or any other text gives false.
                    boolean value = Boolean.parseBoolean(values.get(0));
                    LOGGER.logBuilderFinest("Setting msRTCSIP-UserEnabled ", value);
                    person.setMsRTCSIP_UserEnabled(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("msRTCSIP-UserEnabled", enabledCommand);


        DirectoryDataConverterCommand updatedTimeCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Last Updated Time ", values);
                    String ldapFormattedValue = values.get(0);
                    try {
                        long time;
                        // A Z in either case selects DateTimeUtils.getDateWithZulu; any other text
                        // goes to getUtcDateTimeFromString and its millisecond value. Either way
                        // the result is epoch milliseconds, which are wrapped in a Timestamp.
                        if (ldapFormattedValue.contains("Z") || ldapFormattedValue.contains("z")) {
                            time = DateTimeUtils.getDateWithZulu(ldapFormattedValue);
                        } else {
                            time = DateTimeUtils.getUtcDateTimeFromString(ldapFormattedValue).getMillis();
                        }
                        person.setLastModifiedTime(new Timestamp(time));
                    } catch (Exception e) {
                        // A value that fails to parse is logged, and lastModifiedTime keeps
                        // whatever it held before, so the rest of the conversion continues.
                        LOGGER.logException(e, "Unable to parse last modified date and time of person ", e);
                    }
                }
            }
        };
        ldapDataMergeCommandMap.put("LastUpdatedTime", updatedTimeCommand);


        DirectoryDataConverterCommand custom1Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Custom 1 ", values);
                    String value = values.get(0);
                    // The three custom fields each take the first value of their own mapping,
                    // Custom-1, Custom-2 or Custom-3, with no further processing.
                    person.setCustom1(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Custom-1", custom1Command);


        DirectoryDataConverterCommand custom2Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Custom 2 ", values);
                    String value = values.get(0);
                    person.setCustom2(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Custom-2", custom2Command);


        DirectoryDataConverterCommand custom3Command = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting Custom 3 ", values);
                    String value = values.get(0);
                    person.setCustom3(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("Custom-3", custom3Command);


        DirectoryDataConverterCommand smgrLoginCommand = new DirectoryDataConverterCommand() {
            @Override
            public void execute(DirectoryDataObject userSyncDataObject, Person person, String attribute) {
                Map<String, List<String>> attributes = userSyncDataObject.getAttributes();
                List<String> values = attributes.get(attribute);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    LOGGER.logBuilderFinest("Setting SMGR Login Name ", values);
                    String value = values.get(0);
                    // The login name is stored from the first value exactly as given.
                    person.setSmgrLoginName(value);
                }
            }
        };
        ldapDataMergeCommandMap.put("SMGRLoginname", smgrLoginCommand);

    }

    /**
     * Appends one phone entry built from type, subType and the raw value, with no cleanup or
     * deduplication, and then writes the list back to the person. The write-back matters when
     * getContactPhoneDataList returned a new list; when it returned the person's own list, the add
     * has already changed it.
     */
    private void setContactPhoneData(Person contact, String value, String type, String subType) {
        List<ContactPhoneData> contactPhoneDataList = getContactPhoneDataList(contact);
        ContactPhoneData phoneData = new ContactPhoneData();
        phoneData.setType(type);
        phoneData.setSubType(subType);
        phoneData.setPhoneNumber(value);
        contactPhoneDataList.add(phoneData);
        contact.setContactPhoneData(contactPhoneDataList);
    }

    private List<ContactPhoneData> getContactPhoneDataList(Person contact) {
        List<ContactPhoneData> contactPhoneDataList;
        // A non-empty existing list is reused, so successive phone commands add to the same list.
        // A null or empty list is replaced by a new ArrayList, which setContactPhoneData then
        // stores on the person.
        if (!CommonUtils.isCollectionNullOrEmpty(contact.getContactPhoneData())) {
            contactPhoneDataList = contact.getContactPhoneData();
        } else {
            contactPhoneDataList = new ArrayList<ContactPhoneData>();
        }
        return contactPhoneDataList;
    }

    /**
     * Thread safe singleton instance
     * 
     * @return instance of {@link DirectoryDataConverterCommandHandler}
     */
    public static DirectoryDataConverterCommandHandler getInstance() {
        // Returns the instance built during class initialization, so every caller shares the same
        // command map and handle store.
        return INSTANCE;
    }

    /**
     * Method to execute the converter command.
     */
    public void executeCommand(DirectoryDataObject userSyncDataObject, Person person,
            List<LdapAttribute> ldapAttributes, String pictureUri) {
        LOGGER.logBuilderFinest("Executing DirectoryDataConverterCommand");
        // Must run before the loop, because the PictureURL command reads this value as the base of
        // the per-user picture URL. When no PictureURL mapping is present, this value stays as the
        // photo URL.
        person.setPhotoURL(pictureUri);
        // Commands run in list order, which matters wherever they share state: EmailAddress
        // replaces the NetID set that IMHandle-1 and EmailAddress-1 add to, and phone entries are
        // appended in the order their mappings appear. A label that appears twice runs its command
        // twice.
        for (LdapAttribute attribute : ldapAttributes) {
            String label = attribute.getAttrLabel();
            // The label selects the command. The value is not data but the name of the directory
            // attribute whose values that command reads.
            String value = attribute.getAttrValue();
            // Entries whose label is null, or whose label has no registered command, are skipped
            // without a log entry, so a misspelled label leaves its field unset and raises no
            // error.
            if (null != label && null != ldapDataMergeCommandMap.get(label)) {
                ldapDataMergeCommandMap.get(label).execute(userSyncDataObject, person, value);
            }
        }
    }
}
