/*
 * Reconciles a contact sent in a request with the stored copy of the same contact before the two
 * are merged, and changes the request contact in place. executeCommand walks the field names
 * listed in ContactConstants. For each name it looks up a command in a case-insensitive map,
 * filled once by the private constructor, and runs it on the request and stored contacts. The
 * single-valued commands all pass through compareAndUpdateSingleValuedFields, while the phone,
 * email, IM and endpoint commands pair list entries by composite string keys. A matched entry
 * takes the stored editable flag and provenance, and a new entry receives the shared user
 * provenance and becomes editable. Removing or changing an uneditable stored entry, or changing
 * its provenance, raises a CEException with a field-specific error code.
 */
package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.constants.ContactConstants;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.EndPointData;
import com.jaltatia.acs.messages.Provenance;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * This class plays as main class for entire contacts comparison and contact merge.
 * It is a command pattern implementation: each compared field has its own command, kept in a
 * case-insensitive map keyed by the field name.
 */
public class CompareContactsCommandHandler {
    /**
     * Reserved provenance markers, checked only on entries that are new in an email, IM or
     * endpoint request list. Such an entry is rejected when its type equals
     * DIRECTORY_PROVENANCE_TYPE, or when its type equals JALTATIA_PROVENANCE_TYPE and its subtype
     * equals ADMINISTERED_PROVENANCE_SUB_TYPE, each compared ignoring case. The phone command and
     * the single-valued fields never consult these constants.
     */
    private static final String ADMINISTERED_PROVENANCE_SUB_TYPE = "Administered";
    private static final String JALTATIA_PROVENANCE_TYPE = "Jaltatia";
    private static final String DIRECTORY_PROVENANCE_TYPE = "Directory";
    private static final Logger LOGGER = LoggerManager.getLogger(ContactMergeCommandHandler.class.getName());

    /**
     * Maps field names to commands. Because it is a commons-collections CaseInsensitiveMap, a
     * lookup of "displayName" finds the entry stored as "displayname". It must be declared before
     * INSTANCE. Static fields initialise in textual order, and the INSTANCE constructor calls
     * init(), which writes into this map; declared later, the map would still be null at that
     * point. It is written only during that construction and only read afterwards.
     */
    private static final Map<String, CompareContactsCommand> COMPARE_CONTACTS_COMMAND_MAP = new CaseInsensitiveMap();
    // Singleton Instance
    private static final CompareContactsCommandHandler INSTANCE = new CompareContactsCommandHandler();

    /**
     * Holds the single user provenance built in the constructor. Every new request entry is given
     * this same list object, not a copy, so all of those entries share it, and a change made
     * through any one holder is seen by all of them and by later requests.
     */
    private final List<Provenance> userProvenance;

    // private Constructor for singleton pattern, call to this method ensures that commands map is populated in begining
    private CompareContactsCommandHandler() {
        // The only provenance this class creates itself. It marks attributes and list entries that
        // the request introduced and that the stored contact did not already hold.
        Provenance provenance = new Provenance(
                "User",
                "User", null, null);
        userProvenance = new ArrayList();
        userProvenance.add(provenance);
        // init() registers anonymous inner commands that call this instance's helper methods and
        // read userProvenance when they run. The static map therefore keeps the singleton
        // reachable for as long as the class is loaded.
        init();
    }

    /**
     * Registers one command per compared field. Each single-valued command reads the same getter
     * on both contacts, logs both values at finest level and hands them to
     * compareAndUpdateSingleValuedFields. The list commands further down carry their own matching
     * logic. A later put whose key equals an earlier one, in any letter case, replaces the earlier
     * command.
     */
    private void init() {

        COMPARE_CONTACTS_COMMAND_MAP.put("contactId",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        // Either attribute may be null. compareAndUpdateSingleValuedFields decides
                        // from which of them are present whether the change is an edit, a removal
                        // or an addition.
                        ContactAttribute requestContactAttribute
                        = requestContact.getId();
                        ContactAttribute dbContactAttribute = dbContact.getId();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "contactId",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        // This string literal is the field name that the CEException details and
                        // the error log lines report for this attribute; it repeats the map key.
                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "contactId");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("contactUrl",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getContactUrl();
                        ContactAttribute dbContactAttribute = dbContact.getContactUrl();
                        LOGGER.logBuilderFinest("Comparing ",
                                                "contactUrl",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "contactUrl");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("surName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getSurName();
                        ContactAttribute dbContactAttribute = dbContact.getSurName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "surName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "surName");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("givenName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getGivenName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getGivenName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "givenName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "givenName");

                    }
                });

        // This key is stored in lower case. A ContactConstants entry spelled "displayName" still
        // finds this command, because the map ignores key case on both put and get.
        COMPARE_CONTACTS_COMMAND_MAP.put("displayname",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getDisplayName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getDisplayName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "displayname",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "displayname");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("aliasGivenName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAliasGivenName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAliasGivenName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "aliasGivenName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "aliasGivenName");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("aliasSurName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAliasSurName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAliasSurName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "aliasSurName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "aliasSurName");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("company",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCompany();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCompany();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "company",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "company");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("location",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getLocation();
                        ContactAttribute dbContactAttribute = dbContact
                        .getLocation();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "location",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "location");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("streetAddress",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getStreetAddress();
                        ContactAttribute dbContactAttribute = dbContact
                        .getStreetAddress();
                        LOGGER.logBuilderFinest("Comparing ",
                                                "streetAddress",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "streetAddress");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("city",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCity();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCity();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "city",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "city");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("state",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getState();
                        ContactAttribute dbContactAttribute = dbContact
                        .getState();
                        LOGGER.logBuilderFinest("Comparing ",
                                                "state",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute, "state");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("country",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCountry();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCountry();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "country",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "country");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("postalCode",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getPostalCode();
                        ContactAttribute dbContactAttribute = dbContact
                        .getPostalCode();
                        LOGGER.logBuilderFinest("Comparing ",
                                                "postalCode",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "postalCode");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("manager",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getManager();
                        ContactAttribute dbContactAttribute = dbContact
                        .getManager();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "manager",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "manager");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("department",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getDepartment();
                        ContactAttribute dbContactAttribute = dbContact
                        .getDepartment();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "department",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "department");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("asciiSurName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAsciiSurName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAsciiSurName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "asciiSurName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "asciiSurName");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("asciiGivenName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAsciiGivenName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAsciiGivenName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "asciiGivenName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "asciiGivenName");

                    }
                });
        COMPARE_CONTACTS_COMMAND_MAP.put("asciiDisplayName",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAsciiDisplayName();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAsciiDisplayName();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "asciiDisplayName",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "asciiDisplayName");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("pictureUrl",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getPictureUrl();
                        ContactAttribute dbContactAttribute = dbContact
                        .getPictureUrl();
                        LOGGER.logBuilderFinest("Comparing ",
                                                "pictureUrl",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);
                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "pictureUrl");

                    }
                });

        // Flag-like attributes go through the same string comparison of getValue() as names and
        // addresses. Any difference in value is treated as an edit and is refused when the stored
        // attribute is uneditable.
        COMPARE_CONTACTS_COMMAND_MAP.put("isBuddy",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getIsBuddy();
                        ContactAttribute dbContactAttribute = dbContact
                        .getIsBuddy();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "isBuddy",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "isBuddy");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("favourite",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getFavourite();
                        ContactAttribute dbContactAttribute = dbContact
                        .getFavourite();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "favourite",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "favourite");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("instantConnection",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getInstantConnection();
                        ContactAttribute dbContactAttribute = dbContact
                        .getInstantConnection();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "instantConnection",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "instantConnection");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("notes",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getNotes();
                        ContactAttribute dbContactAttribute = dbContact
                        .getNotes();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "notes",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "notes");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("videoCapable",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getVideoCapable();
                        ContactAttribute dbContactAttribute = dbContact
                        .getVideoCapable();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "videoCapable",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "videoCapable");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("workRoomNo",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getWorkRoomNo();
                        ContactAttribute dbContactAttribute = dbContact
                        .getWorkRoomNo();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "workRoomNo",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "workRoomNo");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("contactIdentifier",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getContactIdentifier();
                        ContactAttribute dbContactAttribute = dbContact
                        .getContactIdentifier();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "contactIdentifier",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "contactIdentifier");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("preferredLanguage",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getPreferredLanguage();
                        ContactAttribute dbContactAttribute = dbContact
                        .getPreferredLanguage();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "preferredLanguage",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "preferredLanguage");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("ppmAddress",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getPpmAddress();
                        ContactAttribute dbContactAttribute = dbContact
                        .getPpmAddress();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "ppmAddress",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "ppmAddress");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("rank",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getRank();
                        ContactAttribute dbContactAttribute = dbContact
                        .getRank();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "rank",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "rank");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("custom1",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCustom1();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCustom1();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "custom1",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "custom1");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("custom2",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCustom2();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCustom2();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "custom2",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "custom2");

                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("custom3",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getCustom3();
                        ContactAttribute dbContactAttribute = dbContact
                        .getCustom3();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "custom3",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "custom3");

                    }
                });

        // This is the last single-valued command; the four registered after it work on lists.
        // executeCommand runs any command whose key appears in either ContactConstants list, so
        // the split is made only by what each command does, not by which list names it.
        COMPARE_CONTACTS_COMMAND_MAP.put("alias",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        ContactAttribute requestContactAttribute
                        = requestContact.getAlias();
                        ContactAttribute dbContactAttribute = dbContact
                        .getAlias();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "alias",
                                                " Request Contact : ", requestContactAttribute,
                                                " DBContact : ", dbContactAttribute);

                        compareAndUpdateSingleValuedFields(
                                requestContactAttribute,
                                dbContactAttribute,
                                "alias");

                    }
                });

        // Phone numbers are matched on number, type, both labels and the speed-dial setting. A
        // matched phone takes the stored editable flag and provenance outright, without comparing
        // them to what the request sent. Entries new to the request are checked with
        // ValidatorUtil.isValidPhoneNumberValue, and those that fail are dropped from the request
        // rather than rejected.
        COMPARE_CONTACTS_COMMAND_MAP.put("phoneNumberList",
                new CompareContactsCommand() {
                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        // Collects request entries whose number failed validation. filterPhoneData
                        // uses this list at the end to build the list written back to the request
                        // contact. It stays empty in the branches that never validate.
                        List<ContactPhoneData> invalidContactPhoneData = new ArrayList();
                        List<ContactPhoneData> requestContactPhoneData
                        = requestContact.getPhoneNumberList();
                        List<ContactPhoneData> dbContactPhoneData = dbContact
                        .getPhoneNumberList();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "phoneNumberList",
                                                " Request Contact : ", requestContactPhoneData,
                                                " DBContact : ", dbContactPhoneData);

                        // There are four cases, by which side has entries: both, only the stored
                        // side, only the request, or neither. When neither has entries nothing is
                        // checked, and the request list is written back unchanged by the final
                        // setPhoneNumberList.
                        if (!CommonUtils.isCollectionNullOrEmpty(requestContactPhoneData)
                            && !CommonUtils.isCollectionNullOrEmpty(dbContactPhoneData)) {
                            Map<String, ContactPhoneData> reqContactKeyVal
                            = new HashMap<>();

                            // Keys join five parts with '-' by string concatenation, so a null
                            // part becomes the text "null". A later request entry with the same
                            // key replaces an earlier one in this map, and only the entry left in
                            // the map receives stored flags, user provenance or validation.
                            for (ContactPhoneData reqPhoneData : requestContactPhoneData) {
                                String key = generatePhoneKey(reqPhoneData);
                                reqContactKeyVal.put(key, reqPhoneData);
                            }

                            // Walks the stored numbers. Each match is removed from the map, so
                            // after this loop the map holds only request entries that no stored
                            // number matched, which are the additions.
                            for (ContactPhoneData dbPhoneData : dbContactPhoneData) {
                                String dbKey = generatePhoneKey(dbPhoneData);

                                if (reqContactKeyVal.containsKey(dbKey)) {
                                    ContactPhoneData reqContact = reqContactKeyVal
                                    .remove(dbKey);

                                    // Whatever editable value and provenance the request sent are
                                    // overwritten. For example, a request that marks a stored
                                    // uneditable number as editable gets false back. The request
                                    // entry also ends up sharing the stored provenance list
                                    // object.
                                    reqContact.setEditable(dbPhoneData
                                                           .isEditable());
                                    reqContact.setProvenance(dbPhoneData
                                                             .getProvenance());
                                } else { // some content is removed
                                    if (!dbPhoneData.isEditable()) { // uneditable number removed, throw ERROR_CE_400000026 exception
                                        LOGGER.logBuilderError("Tried to delete/update an uneditable phone number from ",
                                                               "phoneNumberList", " incorrectly");
                                        // An editable stored number absent from the request is
                                        // simply left out, while an uneditable one stops the whole
                                        // merge and reports its stored type and number. Because
                                        // both labels are part of the key, changing only label1 on
                                        // an uneditable number makes it look removed and throws
                                        // here.
                                        throw new CEException(
                                        Error_CE.ERROR_CE_400000026,
                                        "Not allowed to delete/update uneditable number from phoneNumberList",
                                        AADSUtils.prepareErrorFieldDetails(
                                        null,
                                        "phoneNumberList",
                                        dbPhoneData.getType(),
                                        dbPhoneData.getPhoneNumber()));
                                    }
                                }
                            }

                            for (ContactPhoneData reqContact : reqContactKeyVal
                                                               .values()) { // new additions in dataset

                                // New user data, may contain invalid phone number
                                // Allow ONLY valid users, ignore invalid one
                                if (!ValidatorUtil
                                    .isValidPhoneNumberValue(reqContact.getPhoneNumber())) { // invalid phone number
                                    // An invalid new number is not rejected. It keeps whatever
                                    // editable flag and provenance the request sent and is removed
                                    // by filterPhoneData below.
                                    invalidContactPhoneData.add(reqContact);
                                    LOGGER.logBuilderInfo("Phone number failed validation step, thus ignored :", reqContact);
                                } else { // valid user input, process it further
                                    reqContact.setEditable(true);
                                    reqContact.setProvenance(userProvenance);
                                }
                            }
                        } else if (CommonUtils
                                   .isCollectionNullOrEmpty(requestContactPhoneData)
                                   && !CommonUtils
                                   .isCollectionNullOrEmpty(dbContactPhoneData)) {
                            // The request has no numbers while the stored contact has some.
                            // Editable stored numbers may all go, but the first uneditable one
                            // found throws ERROR_CE_400000026. Nothing is validated in this
                            // branch, so invalidContactPhoneData stays empty.
                            for (ContactPhoneData dbContactPhone : dbContactPhoneData) {
                                if (!dbContactPhone.isEditable()) {
                                    LOGGER.logBuilderError("Tried to delete an uneditable phone number from ", "phoneNumberList", " incorrectly");
                                    throw new CEException(
                                    Error_CE.ERROR_CE_400000026,
                                    "Not allowed to delete/update uneditable number from phoneNumberList",
                                    AADSUtils.prepareErrorFieldDetails(
                                    null,
                                    "phoneNumberList",
                                    dbContactPhone.getType(),
                                    dbContactPhone.getPhoneNumber()));
                                }
                            }

                        } else if (!CommonUtils
                                   .isCollectionNullOrEmpty(requestContactPhoneData)
                                   && CommonUtils
                                   .isCollectionNullOrEmpty(dbContactPhoneData)) {
                            // There are no stored numbers, so every request number is new. Each is
                            // either stamped as an editable user entry or queued as invalid for
                            // removal.
                            for (ContactPhoneData reqContactPhone : requestContactPhoneData) {
                                if (!ValidatorUtil.isValidPhoneNumberValue(reqContactPhone.getPhoneNumber())) { // invalid phone number
                                    invalidContactPhoneData.add(reqContactPhone);
                                    LOGGER.logBuilderInfo("Phone number failed validation step, thus ignored :", reqContactPhone);
                                } else { // valid user input, process it further
                                    reqContactPhone.setEditable(true);
                                    reqContactPhone.setProvenance(userProvenance);
                                }
                            }

                        }
                        // Runs in every branch. With no invalid entries, filterPhoneData returns
                        // the request list itself, so the contact keeps the same list object.
                        // Otherwise the contact gets a fresh list without the invalid entries.
                        requestContact
                        .setPhoneNumberList(filterPhoneData(invalidContactPhoneData, requestContactPhoneData));
                    }

                    // Builds the identity used to pair a request phone with a stored one: number,
                    // type, label1, label2 and speed-dial setting, joined with '-'. A number "555"
                    // of type "work" with no labels gives "555-work-null-null-" followed by the
                    // speed-dial value. Changing any one part makes the stored entry look removed
                    // and the request's version look new.
                    private String generatePhoneKey(ContactPhoneData phoneData) {
                        return phoneData.getPhoneNumber() + "-"
                               + phoneData.getType() + "-"
                               + phoneData.getLabel1() + "-"
                               + phoneData.getLabel2() + "-"
                               + phoneData.getSpeedDialEnabled();
                    }

                    // drops the invalid phone numbers from the given list
                    private List<ContactPhoneData> filterPhoneData(
                    List<ContactPhoneData> invalidPhoneNumberList,
                    List<ContactPhoneData> phoneNumberList) {
                        // Filtering uses a different key from generatePhoneKey: number, type,
                        // speed-dial setting and isPrimary, without the labels. Any request entry
                        // that shares those four parts with an invalid one is dropped as well. For
                        // example, two entries with the same number and type that differ only in
                        // label1 both disappear when one of them is queued.
                        List<ContactPhoneData> returnPhoneNumberList = new ArrayList();
                        List<String> invalidKeys = new ArrayList();
                        // The early return hands back the caller's list object itself, which is
                        // null when the request had no phone list and nothing was invalid.
                        if (CommonUtils.isCollectionNullOrEmpty(invalidPhoneNumberList)) {
                            return phoneNumberList;
                        }
                        String key;
                        for (ContactPhoneData invalidPhoneData : invalidPhoneNumberList) {
                            key = invalidPhoneData.getPhoneNumber() + "-"
                                  + invalidPhoneData.getType() + "-"
                                  + invalidPhoneData.getSpeedDialEnabled() + "-"
                                  + invalidPhoneData.getIsPrimary();
                            invalidKeys.add(key);
                        }
                        // This loop is reached only when some entry was invalid. Invalid entries
                        // are taken from the request list, so that list had entries and is not
                        // null here.
                        for (ContactPhoneData phoneData : phoneNumberList) {
                            key = phoneData.getPhoneNumber() + "-"
                                  + phoneData.getType() + "-"
                                  + phoneData.getSpeedDialEnabled() + "-"
                                  + phoneData.getIsPrimary();
                            if (!invalidKeys.contains(key)) {
                                returnPhoneNumberList.add(phoneData);
                            }
                        }
                        return returnPhoneNumberList;
                    }
                });

        COMPARE_CONTACTS_COMMAND_MAP.put("emailAddress",
                new CompareContactsCommand() {

                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {

                        // Email handles are compared by value and type. The request's type is
                        // first narrowed to "work" or "other" by determineAndSetCorrectType, while
                        // stored types are used as they are.
                        List<ContactPrimaryHandle> requestContactEmailAddresses
                        = requestContact.getEmailAddresses();
                        List<ContactPrimaryHandle> dbContactEmailAddresses
                        = dbContact.getEmailAddresses();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "emailAddress",
                                                " Request Contact : ", requestContactEmailAddresses,
                                                " DBContact : ", dbContactEmailAddresses);

                        if (!CommonUtils
                            .isCollectionNullOrEmpty(requestContactEmailAddresses)
                            && !CommonUtils
                            .isCollectionNullOrEmpty(dbContactEmailAddresses)) {

                            // Equal or smaller request lists take the matching path, the only path
                            // here that validates provenance. A larger request list goes to
                            // processNewContactHandles.
                            // Example: 2 stored and 2 requested are matched here; 2 stored and 3
                            // requested go to the else branch.
                            if (requestContactEmailAddresses.size() <= dbContactEmailAddresses
                                                                       .size()) {

                                LOGGER.logBuilderFinest("An email is deleted/updated, proceeding to check whether its valid delete/update or not");
                                Map<String, ContactPrimaryHandle> reqEmailAddresses
                                = new HashMap<>();

                                requestContactEmailAddresses
                                .forEach((requestEmailAddress) -> {
                                    determineAndSetCorrectType(requestEmailAddress);
                                    String key
                                    = requestEmailAddress.getValue() + "-"
                                      + requestEmailAddress.getType();
                                    reqEmailAddresses.put(key,
                                                          requestEmailAddress);
                                });

                                // Each stored handle either finds its request counterpart, which
                                // is removed from the map after its checks, or counts as deleted.
                                for (ContactPrimaryHandle dbEmailAddress : dbContactEmailAddresses) {

                                    String key = dbEmailAddress.getValue() + "-"
                                                 + dbEmailAddress.getType();
                                    if (reqEmailAddresses.containsKey(key)) { // match with DB content
                                        // An empty provenance list is replaced by a fresh mutable
                                        // list. validateProvenanceModification appends the stored
                                        // entries into it when the request sent none, so the
                                        // request inherits the stored provenance without sharing
                                        // the stored list object.
                                        if (CommonUtils
                                            .isCollectionNullOrEmpty(reqEmailAddresses
                                                                     .get(key)
                                                                     .getProvenance())) {
                                            reqEmailAddresses.get(key)
                                            .setProvenance(new ArrayList<>());
                                        }

                                        // If the request sent a provenance list that differs from
                                        // the stored one, either in its entries or in its count,
                                        // this fails with ERROR_CE_400000034 before the editable
                                        // flag is copied. The error details report the stored type
                                        // and value.
                                        validateProvenanceModification(
                                        reqEmailAddresses.get(key)
                                        .getProvenance(),
                                        dbEmailAddress.getProvenance(),
                                        "emailAddress",
                                        dbEmailAddress.getType(),
                                        dbEmailAddress.getValue());
                                        // Editable always comes from the stored handle, so for an
                                        // address the contact already holds, the flag the request
                                        // sent is discarded.
                                        reqEmailAddresses
                                        .get(key)
                                        .setEditable(
                                        dbEmailAddress.isEditable());
                                        // Removing the matched key is what makes the loop after
                                        // this one see only additions.
                                        reqEmailAddresses.remove(key);
                                    } else { // some content is removed

                                        if (!dbEmailAddress.isEditable()) { // delete uneditable content, throw ERROR_CE_400000027 exception
                                            LOGGER.logBuilderError(
                                            "Tried to delete/update an uneditable Email Address from ",
                                            "emailAddress",
                                            " incorrectly");
                                            // Only uneditable stored handles stop the merge. For
                                            // example, with stored [a editable, b uneditable] and
                                            // request [a], a matches, while b is missing and
                                            // throws ERROR_CE_400000027.
                                            throw new CEException(
                                            Error_CE.ERROR_CE_400000027,
                                            "Not allowed to delete/update uneditable email address from emailAddress",
                                            AADSUtils.prepareErrorFieldDetails(
                                            null,
                                            "emailAddress",
                                            dbEmailAddress.getType(),
                                            dbEmailAddress.getValue()));
                                        }
                                    }
                                }

                                // Entries still in the map are new. One that carries Directory
                                // provenance, or Jaltatia provenance with subtype Administered (both
                                // compared ignoring case), is rejected with ERROR_CE_400000028.
                                // Any other supplied provenance is kept and editable is left as
                                // sent. Entries without provenance get the user provenance and
                                // become editable.
                                for (Map.Entry<String, ContactPrimaryHandle> reqEmailAddressSet : reqEmailAddresses
                                                                                               .entrySet()) { // new additions in dataset
                                    ContactPrimaryHandle reqEmailAddress = reqEmailAddressSet
                                    .getValue();
                                    List<Provenance> reqProvenance
                                    = reqEmailAddress.getProvenance();

                                    if (!CommonUtils
                                         .isCollectionNullOrEmpty(reqProvenance)) {
                                        // Every provenance entry of a new handle is checked, and
                                        // one reserved entry anywhere in the list is enough to
                                        // reject it. A list holding a user entry and a Directory
                                        // entry fails.
                                        for (Provenance reqProv : reqProvenance) {
                                            if (DIRECTORY_PROVENANCE_TYPE
                                                .equalsIgnoreCase(reqProv
                                                                  .getType())
                                                || (JALTATIA_PROVENANCE_TYPE.equalsIgnoreCase(reqProv.getType())
                                                    && ADMINISTERED_PROVENANCE_SUB_TYPE.equalsIgnoreCase(reqProv.getSubType()))) { // Do not allow Crazy Field modification
                                                LOGGER.logBuilderError(
                                                "Tried to modify provenance of a email from ",
                                                "emailAddress",
                                                " incorrectly");
                                                // This error carries no field details. The endpoint
                                                // counterpart further down reports the request
                                                // entry's name and value.
                                                throw new CEException(
                                                Error_CE.ERROR_CE_400000028,
                                                "Not allowed to modifty provenance of a email from emailAddress");
                                            }
                                        }
                                    } else {
                                        reqEmailAddress
                                        .setProvenance(userProvenance);
                                        reqEmailAddress.setEditable(true);
                                    }
                                }
                            } else {
                                // More request entries than stored ones. Each request handle takes
                                // editable and provenance from a stored handle with the same value
                                // and type, ignoring case, or becomes a user entry otherwise. An
                                // uneditable stored handle missing from the request is refused.
                                processNewContactHandles(
                                requestContactEmailAddresses,
                                dbContactEmailAddresses);
                                // Runs after processNewContactHandles, which has already narrowed
                                // the request types to "work" or "other". The keys built here
                                // therefore use normalised request types, so a request handle sent
                                // as "Home" is looked up as "other". On this path, a handle that
                                // matches gets no provenance comparison.
                                refuseMissingUneditableHandles(
                                requestContactEmailAddresses,
                                dbContactEmailAddresses,
                                Error_CE.ERROR_CE_400000027,
                                "Email Address",
                                "Not allowed to delete/update uneditable email address from emailAddress",
                                "emailAddress");
                            }
                        } else if (CommonUtils
                                   .isCollectionNullOrEmpty(requestContactEmailAddresses)
                                   && !CommonUtils
                                   .isCollectionNullOrEmpty(dbContactEmailAddresses)) { // all entries are removed

                            // Every stored email is missing from the request. The first uneditable
                            // one aborts with ERROR_CE_400000027, and editable ones may all be
                            // dropped.
                            for (ContactPrimaryHandle dbContactEmail : dbContactEmailAddresses) {

                                if (!dbContactEmail.isEditable()) {
                                    LOGGER.logBuilderError("Tried to delete an uneditable Email from ", "emailAddress", " incorrectly");
                                    throw new CEException(
                                    Error_CE.ERROR_CE_400000027,
                                    "Not allowed to delete uneditable email from emailAddress",
                                    AADSUtils.prepareErrorFieldDetails(
                                    null,
                                    "emailAddress",
                                    dbContactEmail.getType(),
                                    dbContactEmail.getValue()));

                                }
                            }
                        } else if (!CommonUtils
                                   .isCollectionNullOrEmpty(requestContactEmailAddresses)
                                   && CommonUtils
                                   .isCollectionNullOrEmpty(dbContactEmailAddresses)) { // all entries are new
                            // There are no stored emails. Every request handle is normalised to
                            // "work" or "other", made editable and given the shared user
                            // provenance, overwriting whatever the request sent.
                            for (ContactPrimaryHandle reqContactEmail : requestContactEmailAddresses) {
                                determineAndSetCorrectType(reqContactEmail);
                                reqContactEmail.setEditable(true);
                                reqContactEmail.setProvenance(userProvenance);
                            }
                        }

                    }

                });

        // Follows the same steps as emailAddress, with error codes ERROR_CE_400000029 and
        // ERROR_CE_400000030. The difference is that keys in the matching path are lower-cased, so
        // values and types are compared ignoring case.
        COMPARE_CONTACTS_COMMAND_MAP.put("IMAddress",
                new CompareContactsCommand() {

                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {
                        List<ContactPrimaryHandle> requestContactIMAddresses
                        = requestContact.getIMAddresses();
                        List<ContactPrimaryHandle> dbContactIMAddresses
                        = dbContact.getIMAddresses();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "IMAddress",
                                                " Request Contact : ", requestContactIMAddresses,
                                                " DBContact : ", dbContactIMAddresses);
                        if (!CommonUtils
                            .isCollectionNullOrEmpty(requestContactIMAddresses)
                            && !CommonUtils
                            .isCollectionNullOrEmpty(dbContactIMAddresses)) {

                            // Example: 3 stored and 3 requested, with one address replaced. The
                            // replaced stored address is seen as removed and checked for
                            // editability, and the new one is treated as an addition in the loop
                            // further down.
                            if (requestContactIMAddresses.size() <= dbContactIMAddresses
                                                                    .size()) {

                                LOGGER.logBuilderFinest("An IM is deleted/updated, proceeding to check whether its valid delete/update or not");

                                Map<String, ContactPrimaryHandle> reqIMAddresses
                                = new HashMap<>();

                                requestContactIMAddresses
                                .forEach((requestIMAddress) -> {
                                    determineAndSetCorrectType(requestIMAddress);
                                    String key = requestIMAddress.getValue()
                                                 + "-" + requestIMAddress
                                                 .getType();
                                    // Lower-casing makes "Bob@Chat-work" and "bob@chat-work" the
                                    // same key. Two request entries that differ only in case
                                    // therefore collapse to the later one in this map.
                                    key = key.toLowerCase();
                                    reqIMAddresses.put(key, requestIMAddress);
                                });

                                // Stored keys are lower-cased but their types are not normalised.
                                // A stored type "Work" matches the normalised request type "work",
                                // while a stored type such as "home" never matches a request
                                // entry.
                                for (ContactPrimaryHandle dbIMAddress : dbContactIMAddresses) {

                                    String key = dbIMAddress.getValue() + "-"
                                                 + dbIMAddress.getType();
                                    key = key.toLowerCase();
                                    // A matched IM address is checked for provenance changes and
                                    // takes the stored editable flag.
                                    if (reqIMAddresses.containsKey(key)) { // match with DB content
                                        if (CommonUtils
                                            .isCollectionNullOrEmpty(reqIMAddresses
                                                                     .get(key)
                                                                     .getProvenance())) {
                                            reqIMAddresses.get(key)
                                            .setProvenance(new ArrayList<>());
                                        }

                                        // On a provenance mismatch, the error reports the stored
                                        // type and value under the field IMAddress.
                                        validateProvenanceModification(
                                        reqIMAddresses.get(key)
                                        .getProvenance(),
                                        dbIMAddress.getProvenance(),
                                        "IMAddress",
                                        dbIMAddress.getType(),
                                        dbIMAddress.getValue());
                                        reqIMAddresses
                                        .get(key)
                                        .setEditable(
                                        dbIMAddress.isEditable());
                                        reqIMAddresses.remove(key);
                                    } else { // some content is removed

                                        if (!dbIMAddress.isEditable()) { // delete uneditable content, throw ERROR_CE_400000029 exception
                                            LOGGER.logBuilderError("Tried to delete/update an uneditable IM Address from ", "IMAddress", " incorrectly");
                                            throw new CEException(
                                            Error_CE.ERROR_CE_400000029,
                                            "Not allowed to delete/update uneditable IM address from IMAddress",
                                            AADSUtils.prepareErrorFieldDetails(
                                            null,
                                            "IMAddress",
                                            dbIMAddress.getType(),
                                            dbIMAddress.getValue()));
                                        }
                                    }
                                }

                                // Same addition rules as emailAddress. Directory or
                                // Jaltatia/Administered provenance on a new IM address is rejected
                                // with ERROR_CE_400000030.
                                for (Map.Entry<String, ContactPrimaryHandle> reqIMAddressSet : reqIMAddresses
                                                                                           .entrySet()) { // new additions in dataset
                                    ContactPrimaryHandle reqIMAddress = reqIMAddressSet
                                    .getValue();
                                    List<Provenance> reqProvenance
                                    = reqIMAddress.getProvenance();

                                    if (!CommonUtils
                                         .isCollectionNullOrEmpty(reqProvenance)) {
                                        for (Provenance reqProv : reqProvenance) {
                                            if (DIRECTORY_PROVENANCE_TYPE
                                                .equalsIgnoreCase(reqProv
                                                                  .getType())
                                                || (JALTATIA_PROVENANCE_TYPE.equalsIgnoreCase(reqProv.getType())
                                                    && ADMINISTERED_PROVENANCE_SUB_TYPE.equalsIgnoreCase(reqProv.getSubType()))) { // Do not allow Crazy Field modification
                                                LOGGER.logBuilderError(
                                                "Tried to modify provenance of a IM from ",
                                                "IMAddress",
                                                " incorrectly");
                                                throw new CEException(
                                                Error_CE.ERROR_CE_400000030,
                                                "Not allowed to modifty provenance of a IM from IMAddress");
                                            }
                                        }
                                    } else {
                                        reqIMAddress.setProvenance(userProvenance);
                                        reqIMAddress.setEditable(true);
                                    }
                                }
                            } else {
                                // processNewContactHandles normalises the types, and each request
                                // handle inherits flags and provenance from a stored handle with
                                // the same value and type ignoring case.
                                // refuseMissingUneditableHandles then rejects a missing uneditable
                                // IM address with ERROR_CE_400000029.
                                processNewContactHandles(
                                requestContactIMAddresses,
                                dbContactIMAddresses);
                                refuseMissingUneditableHandles(
                                requestContactIMAddresses,
                                dbContactIMAddresses,
                                Error_CE.ERROR_CE_400000029,
                                "IM Address",
                                "Not allowed to delete/update uneditable IM address from IMAddress",
                                "IMAddress");
                            }
                        } else if (CommonUtils
                                   .isCollectionNullOrEmpty(requestContactIMAddresses)
                                   && !CommonUtils
                                   .isCollectionNullOrEmpty(dbContactIMAddresses)) { // all entries are removed

                            // Every stored IM address is missing from the request. Only an
                            // uneditable one stops the merge.
                            for (ContactPrimaryHandle dbContactIM : dbContactIMAddresses) {

                                if (!dbContactIM.isEditable()) {
                                    LOGGER.logBuilderError("Tried to delete an uneditable IMAddress from ", "IMAddress", " incorrectly");
                                    throw new CEException(
                                    Error_CE.ERROR_CE_400000029,
                                    "Not allowed to delete uneditable IMAddress from IMAddress",
                                    AADSUtils.prepareErrorFieldDetails(
                                    null,
                                    "IMAddress",
                                    dbContactIM.getType(),
                                    dbContactIM.getValue()));

                                }
                            }
                        } else if (!CommonUtils
                                   .isCollectionNullOrEmpty(requestContactIMAddresses)
                                   && CommonUtils
                                   .isCollectionNullOrEmpty(dbContactIMAddresses)) { // all entries are new
                            // There are no stored IM addresses. Each request handle is normalised,
                            // made editable and given the shared user provenance.
                            for (ContactPrimaryHandle reqContactIM : requestContactIMAddresses) {

                                determineAndSetCorrectType(reqContactIM);
                                reqContactIM.setEditable(true);
                                reqContactIM.setProvenance(userProvenance);

                            }
                        }

                    }
                });

        // Endpoints get no type normalisation and are keyed by name and value. The matching path
        // keeps the case of the keys, while the path for longer request lists identifies new
        // endpoints by lower-cased value alone.
        COMPARE_CONTACTS_COMMAND_MAP.put("endPointDataList",
                new CompareContactsCommand() {

                    @Override
                    public void execute(Contact requestContact, Contact dbContact) throws CEException {
                        List<EndPointData> requestContactEndPointDataList
                        = requestContact.getEndPointDataList();
                        List<EndPointData> dbContactEndPointDataList
                        = dbContact.getEndPointDataList();

                        LOGGER.logBuilderFinest("Comparing ",
                                                "endPointDataList",
                                                " Request Contact : ", requestContactEndPointDataList,
                                                " DBContact : ", dbContactEndPointDataList);
                        if (!CommonUtils
                            .isCollectionNullOrEmpty(requestContactEndPointDataList)
                            && !CommonUtils
                            .isCollectionNullOrEmpty(dbContactEndPointDataList)) {
                            if (requestContactEndPointDataList.size() <= dbContactEndPointDataList
                                                                        .size()) {

                                LOGGER.logBuilderFinest("An IM is deleted/updated, proceeding to check whether its valid delete/update or not");

                                Map<String, EndPointData> reqEndPointDataMap
                                = new HashMap<>();

                                requestContactEndPointDataList
                                .forEach((requestEndPointData) -> {
                                    // A name "sip" and a value "a@b" give the key "sip-a@b". A
                                    // null name or value takes part as "null", and the case is
                                    // kept.
                                    String key = requestEndPointData.getName()
                                                 + "-" + requestEndPointData
                                                 .getValue();
                                    reqEndPointDataMap.put(key,
                                                           requestEndPointData);
                                });

                                for (EndPointData dbEndPointData : dbContactEndPointDataList) {
                                    String key = dbEndPointData.getName() + "-"
                                                 + dbEndPointData.getValue();
                                    // A matched endpoint is checked for provenance changes and
                                    // takes the stored editable flag.
                                    if (reqEndPointDataMap.containsKey(key)) { // match with DB content
                                        if (CommonUtils
                                            .isCollectionNullOrEmpty(reqEndPointDataMap
                                                                     .get(key)
                                                                     .getProvenance())) {
                                            reqEndPointDataMap
                                            .get(key)
                                            .setProvenance(new ArrayList<>());
                                        }

                                        // The error details report the stored endpoint's name in
                                        // the slot that the handle commands use for type.
                                        validateProvenanceModification(
                                        reqEndPointDataMap.get(key)
                                        .getProvenance(),
                                        dbEndPointData.getProvenance(),
                                        "endPointDataList",
                                        dbEndPointData.getName(),
                                        dbEndPointData.getValue());
                                        // The stored editable flag overrides the request's, as for
                                        // the other list fields.
                                        reqEndPointDataMap.get(key).setEditable(
                                        dbEndPointData.isEditable());
                                        reqEndPointDataMap.remove(key);
                                    } else { // some content is removed

                                        if (!dbEndPointData.isEditable()) { // delete uneditable content, throw ERROR_CE_400000031 exception
                                            LOGGER.logBuilderError(
                                            "Tried to delete/update an uneditable EndPointData from ",
                                            "endPointDataList",
                                            " incorrectly");
                                            // Only an uneditable stored endpoint stops the merge,
                                            // and the error reports that endpoint's name and
                                            // value.
                                            throw new CEException(
                                            Error_CE.ERROR_CE_400000031,
                                            "Not allowed to delete/update uneditable EndPointData fromendPointDataList",
                                            AADSUtils.prepareErrorFieldDetails(
                                            null,
                                            "endPointDataList",
                                            dbEndPointData.getName(),
                                            dbEndPointData.getValue()));
                                        }
                                    }
                                }

                                // For new endpoints, Directory or Jaltatia/Administered provenance is
                                // rejected with ERROR_CE_400000032, reporting the request entry's
                                // name and value. Without provenance the entry becomes an editable
                                // user entry.
                                for (Map.Entry<String, EndPointData> reqEndPointDataSet : reqEndPointDataMap
                                                                                       .entrySet()) { // new additions in dataset
                                    EndPointData reqEndPointData = reqEndPointDataSet
                                    .getValue();
                                    List<Provenance> reqProvenance
                                    = reqEndPointData.getProvenance();

                                    if (!CommonUtils
                                         .isCollectionNullOrEmpty(reqProvenance)) {
                                        for (Provenance reqProv : reqProvenance) {
                                            if (DIRECTORY_PROVENANCE_TYPE
                                                .equalsIgnoreCase(reqProv
                                                                  .getType())
                                                || (JALTATIA_PROVENANCE_TYPE.equalsIgnoreCase(reqProv.getType())
                                                    && ADMINISTERED_PROVENANCE_SUB_TYPE.equalsIgnoreCase(reqProv.getSubType()))) { // Do not allow Crazy Field modification
                                                LOGGER.logBuilderError(
                                                "Tried to modify provenance of a EndPointData from ",
                                                "endPointDataList",
                                                " incorrectly");
                                                throw new CEException(
                                                Error_CE.ERROR_CE_400000032,
                                                "Not allowed to modifty provenance of a EndPointData from endPointDataList",
                                                AADSUtils.prepareErrorFieldDetails(
                                                null,
                                                "endPointDataList",
                                                reqEndPointData.getName(),
                                                reqEndPointData.getValue()));
                                            }
                                        }
                                    } else {
                                        reqEndPointData
                                        .setProvenance(userProvenance);
                                        reqEndPointData.setEditable(true);
                                    }
                                }
                            } else {
                                // More request entries than stored ones. New endpoints are found
                                // by value alone, ignoring case and name. An uneditable stored
                                // endpoint missing from the request is refused.
                                Set<String> endPointDataSet = new HashSet<>();
                                List<EndPointData> allEndPointData = new ArrayList();
                                allEndPointData.addAll(dbContactEndPointDataList);
                                allEndPointData
                                .addAll(requestContactEndPointDataList);

                                // Seeds the set with every stored value, lower-cased. Stored
                                // endpoints without a value are skipped.
                                for (EndPointData endPointData : dbContactEndPointDataList) {
                                    if (null != endPointData.getValue()) {
                                        endPointDataSet.add(endPointData.getValue()
                                                                        .toLowerCase());
                                    }
                                }
                                // A request endpoint counts as new only if its lower-cased value
                                // was not already in the set. Set.add returns false for a value
                                // that is present, so a value seen in a stored endpoint, or
                                // earlier in the request, leaves that entry's editable flag and
                                // provenance exactly as the request sent them. For example, stored
                                // "A@b" and request "a@B" under another name is not new, and its
                                // flags are untouched. Entries with a null value are never marked.
                                for (EndPointData endPointData : requestContactEndPointDataList) {
                                    if (null != endPointData.getValue()) {
                                        if (endPointDataSet.add(endPointData.getValue()
                                                                            .toLowerCase())) {
                                            endPointData.setEditable(true);
                                            endPointData
                                            .setProvenance(userProvenance);
                                        }
                                    }
                                }
                                // The uneditable check uses exact name-value keys, not the
                                // case-insensitive value set. For example, a stored uneditable
                                // (sip, "A@b") with a request (sip, "a@B") is not new by the set,
                                // yet it is missing by key, so ERROR_CE_400000031 is thrown.
                                Set<String> reqEndPointDataKeys = new HashSet<>();
                                for (EndPointData reqEndPointData : requestContactEndPointDataList) {
                                    reqEndPointDataKeys.add(reqEndPointData.getName() + "-" + reqEndPointData.getValue());
                                }
                                for (EndPointData dbEndPointData : dbContactEndPointDataList) {
                                    if (!dbEndPointData.isEditable()
                                        && !reqEndPointDataKeys.contains(dbEndPointData.getName() + "-" + dbEndPointData.getValue())) {
                                        LOGGER.logBuilderError(
                                        "Tried to delete/update an uneditable EndPointData from ",
                                        "endPointDataList",
                                        " incorrectly");
                                        throw new CEException(
                                        Error_CE.ERROR_CE_400000031,
                                        "Not allowed to delete/update uneditable EndPointData fromendPointDataList",
                                        AADSUtils.prepareErrorFieldDetails(
                                        null,
                                        "endPointDataList",
                                        dbEndPointData.getName(),
                                        dbEndPointData.getValue()));
                                    }
                                }
                            }
                        } else if (CommonUtils
                                   .isCollectionNullOrEmpty(requestContactEndPointDataList)
                                   && !CommonUtils
                                   .isCollectionNullOrEmpty(dbContactEndPointDataList)) { // all entries are removed

                            // Every stored endpoint is missing from the request. The first
                            // uneditable one aborts with ERROR_CE_400000031.
                            for (EndPointData dbEndPointData : dbContactEndPointDataList) {

                                if (!dbEndPointData.isEditable()) {
                                    LOGGER.logBuilderError("Tried to delete an uneditable EndPointData from ", "endPointDataList", " incorrectly");
                                    throw new CEException(
                                    Error_CE.ERROR_CE_400000031,
                                    "Not allowed to delete uneditable EndPointData from endPointDataList",
                                    AADSUtils.prepareErrorFieldDetails(
                                    null,
                                    "endPointDataList",
                                    dbEndPointData.getName(),
                                    dbEndPointData.getValue()));

                                }
                            }
                        } else if (!CommonUtils
                                   .isCollectionNullOrEmpty(requestContactEndPointDataList)
                                   && CommonUtils
                                   .isCollectionNullOrEmpty(dbContactEndPointDataList)) { // all entries are new

                            // There are no stored endpoints. Each request endpoint becomes an
                            // editable user entry, whatever it carried.
                            for (EndPointData reqEndPointData : requestContactEndPointDataList) {

                                reqEndPointData.setEditable(true);
                                reqEndPointData.setProvenance(userProvenance);

                            }
                        }
                    }

                });
    }
    
    /**
     * Decides from which attributes are present whether this is an edit, a removal or an addition.
     * Values that CommonUtils.equalsOrBothNull treats as equal keep the stored editable flag and
     * must carry the stored provenance or none. Differing values go to validateFieldRemovalOrEdit.
     * When both attributes are absent, nothing happens.
     */
    private void compareAndUpdateSingleValuedFields(ContactAttribute requestContactAttribute, ContactAttribute dbContactAttribute, String field) throws CEException {

        if (CommonUtils.areBothNotNull(requestContactAttribute, dbContactAttribute)) { // compare them
            String requestValue = requestContactAttribute.getValue();
            String dbValue = dbContactAttribute.getValue();

            if (!CommonUtils.equalsOrBothNull(requestValue, dbValue)) {
                validateFieldRemovalOrEdit(requestContactAttribute, dbContactAttribute, field);
            } else {
                // The fresh list means that a request with no provenance inherits a copy of the
                // stored entries, not the stored list object itself.
                if (CommonUtils
                    .isCollectionNullOrEmpty(requestContactAttribute
                                             .getProvenance())) {
                    requestContactAttribute.setProvenance(new ArrayList<>());
                }
                validateProvenanceModification(
                requestContactAttribute.getProvenance(),
                dbContactAttribute.getProvenance(),
                field, null, dbContactAttribute.getValue());
                // Example: with a stored value "Sales" that is uneditable and a request value
                // "Sales", there is no error and the request attribute becomes uneditable too.
                // Only a differing value, or a removal, triggers the editability check.
                requestContactAttribute.setEditable(dbContactAttribute
                                                    .isEditable());
            }
        } else if ((requestContactAttribute == null)
                   && (dbContactAttribute != null)) {
            // Remove Logic
            validateFieldRemovalOrEdit(requestContactAttribute,
                    dbContactAttribute, field);
        } else if ((requestContactAttribute != null)
                   && (dbContactAttribute == null)) {
            // Addition Logic
            requestContactAttribute
            .setProvenance(userProvenance);
            // A newly added attribute always ends up editable and carrying the shared user
            // provenance, whatever the request sent for either.
            requestContactAttribute.setEditable(true);
        }
    }

    /**
     * Serves both the changed-value case and the removed-attribute case. dbContactAttribute must
     * be non-null, which both callers ensure. reqContactAttribute is null for a removal, and then
     * only the editability check applies. Example: a stored editable "Sales" and a request "HR"
     * with no provenance gives no error, and the request takes the stored provenance list object
     * and editable true.
     */
    private void validateFieldRemovalOrEdit(ContactAttribute reqContactAttribute, ContactAttribute dbContactAttribute, String field) throws CEException {
        if (!dbContactAttribute.isEditable()) {
            LOGGER.logBuilderError("Tried to modify ", field, "incorrectly");
            throw new CEException(Error_CE.ERROR_CE_400000033,
                                  "Not allowed to update " + field, AADSUtils
                                  .prepareErrorFieldDetails(null, field,
                                                            null,
                                                            dbContactAttribute
                                                            .getValue()));
        }

        // This point is reached only when the stored attribute is editable, so the setEditable
        // call below always copies true.
        if (null != reqContactAttribute) {
            if (!CommonUtils
                 .isCollectionNullOrEmpty(reqContactAttribute
                                          .getProvenance())) {
                validateProvenanceModification(reqContactAttribute
                                               .getProvenance(), dbContactAttribute
                                               .getProvenance(), field, null,
                                               dbContactAttribute.getValue());
            } else {
                // Unlike the equal-value path in compareAndUpdateSingleValuedFields, this shares
                // the stored list object with the request attribute instead of copying its entries
                // into a fresh list. A null stored provenance leaves the request with null.
                reqContactAttribute
                .setProvenance(dbContactAttribute
                               .getProvenance());

            }
            reqContactAttribute.setEditable(dbContactAttribute.isEditable());
        }
    }

    /**
     * Checks that a request's provenance list matches the stored one, comparing each entry as the
     * type-subType-info-domain string built by extractProvenanceString. When the stored provenance
     * is empty, nothing is checked and the request list stays as sent. When the request list is
     * empty, the stored entries are appended to it, so callers pass a non-null mutable list in
     * that case by swapping in a new ArrayList first. Otherwise every request entry must be among
     * the stored strings and the counts must be equal. Stored [A, B] with request [A] fails on the
     * count, and request [A, C] fails on C; both raise ERROR_CE_400000034.
     */
    private void validateProvenanceModification(List<Provenance> requestProvenance, List<Provenance> dbProvenance, String field, String fieldType, String fieldValue) throws CEException {

        if (!CommonUtils.isCollectionNullOrEmpty(dbProvenance)) {
            Set<String> dbProvenanceSet = new HashSet<>(dbProvenance.size());
            // One builder is reused for every entry. setLength(0) after each string keeps the
            // parts of one entry out of the next key.
            StringBuilder sb = new StringBuilder();
            dbProvenance.forEach((dbProv) -> {
                extractProvenanceString(sb, dbProv);
                dbProvenanceSet.add(sb.toString());
                sb.setLength(0);
            });
            sb.setLength(0);
            if (!CommonUtils.isCollectionNullOrEmpty(requestProvenance)) {
                for (Provenance reqProv : requestProvenance) {
                    extractProvenanceString(sb, reqProv);

                    if (!dbProvenanceSet.contains(sb.toString())) {
                        LOGGER.logBuilderError("Tried to modify provenance of ", field, " incorrectly");
                        throw new CEException(
                        Error_CE.ERROR_CE_400000034,
                        "Not allowed to modify provenance for " + field,
                        AADSUtils.prepareErrorFieldDetails(null, field,
                                                           fieldType,
                                                           fieldValue));
                    }
                    sb.setLength(0);
                }

                // a provenance entry was added or removed
                if (requestProvenance.size() != dbProvenance.size()) {
                    LOGGER.logBuilderError("Tried to modify provenance of ", field, " incorrectly");
                    throw new CEException(
                    Error_CE.ERROR_CE_400000034,
                    "Not allowed to modify provenance for " + field,
                    AADSUtils
                    .prepareErrorFieldDetails(null, field, fieldType,
                                              fieldValue));
                }
            } else {
                // The stored Provenance objects themselves are appended, so the request list then
                // holds the same entry objects as the stored contact.
                requestProvenance.addAll(dbProvenance);
            }
        }
    }

    /**
     * Joins the four parts with '-'. StringBuilder.append writes a null part as "null", so an
     * entry with no info and no domain yields its type and subtype followed by "-null-null".
     */
    private void extractProvenanceString(StringBuilder sb, Provenance provenance) {
        sb.append(provenance.getType());
        sb.append("-");
        sb.append(provenance.getSubType());
        sb.append("-");
        sb.append(provenance.getInfo());
        sb.append("-");
        sb.append(provenance.getDomain());
    }

    /**
     * INSTANCE is created during class initialisation, which the JVM completes once before any
     * caller can use the class. The command map is therefore fully populated before the first
     * executeCommand call on any thread.
     */
    public static CompareContactsCommandHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the stored contact first and the request second, the reverse of
     * CompareContactsCommand.execute. Single-valued fields run before list fields, each in
     * ContactConstants order. The first CEException stops the pass and leaves the request contact
     * with whatever the earlier commands already changed. A field name with no registered command
     * is only logged.
     */
    public void executeCommand(Contact dbContact, Contact requestContact) throws CEException {

        for (String field : ContactConstants.SINGLE_VALUED_FIELDS_TO_COMPARE) {
            // containsKey and get both ignore key case because of the map type.
            if (COMPARE_CONTACTS_COMMAND_MAP.containsKey(field)) {
                COMPARE_CONTACTS_COMMAND_MAP.get(field).execute(requestContact, dbContact);
            } else {
                LOGGER.logBuilderFinest("Single valued field ", field, " not merged.");
            }
        }

        for (String field : ContactConstants.MULTI_VALUED_FIELDS_TO_POPULATE) {
            if (COMPARE_CONTACTS_COMMAND_MAP.containsKey(field)) {
                COMPARE_CONTACTS_COMMAND_MAP.get(field).execute(requestContact, dbContact);
            } else {
                LOGGER.logBuilderFinest("Multi valued field ", field, " not merged.");
            }
        }
    }

    /**
     * Narrows a handle's type to one of two values. Any letter case of "work" becomes "work", and
     * anything else, including null, becomes "other"; for example "WORK" becomes "work" and "home"
     * becomes "other". The handle is modified in place, so later key building sees the normalised
     * type.
     */
    private void determineAndSetCorrectType(ContactPrimaryHandle requestPrimaryHandle) {
        String type = requestPrimaryHandle.getType();
        if ("work".equalsIgnoreCase(type)) {
            type = type.toLowerCase();
        } else {
            type = "other";
        }
        requestPrimaryHandle.setType(type);
    }

    /**
     * Refuses the request when a stored uneditable handle has no request handle of the same value
     * and type, ignoring case.
     */
    private static void refuseMissingUneditableHandles(List<ContactPrimaryHandle> requestHandles,
            List<ContactPrimaryHandle> dbHandles, Error_CE error, String handleName, String errorDetail,
            String fieldName) throws CEException {
        // Keys are built by string concatenation before lower-casing, so a null value or type
        // takes part as "null". A value "A@x" with type "work" gives "a@x-work". The provenance
        // and editable flag of a matching request handle are not examined.
        Set<String> requestKeys = new HashSet<>();
        for (ContactPrimaryHandle requestHandle : requestHandles) {
            requestKeys.add((requestHandle.getValue() + "-" + requestHandle.getType()).toLowerCase());
        }
        // Only uneditable stored handles are checked. The first one without a request counterpart
        // throws the error supplied by the caller, with the stored type and value.
        for (ContactPrimaryHandle dbHandle : dbHandles) {
            if (!dbHandle.isEditable()
                && !requestKeys.contains((dbHandle.getValue() + "-" + dbHandle.getType()).toLowerCase())) {
                LOGGER.logBuilderError("Tried to delete/update an uneditable " + handleName + " from ", fieldName,
                        " incorrectly");
                throw new CEException(error, errorDetail,
                        AADSUtils.prepareErrorFieldDetails(null, fieldName, dbHandle.getType(), dbHandle.getValue()));
            }
        }
    }

    /**
     * Serves the case where the request list is longer than the stored one. Stored handles are
     * indexed by lower-cased value and type. Each request handle has its type normalised and looks
     * itself up, then either inherits the stored editable flag and provenance list object or
     * becomes an editable user entry. Nothing here throws; removals of uneditable handles are
     * checked separately afterwards.
     */
    private void processNewContactHandles(List<ContactPrimaryHandle> requestContactAddresses, List<ContactPrimaryHandle> dbContactAddresses) {
        //process new types
        //iterate through dbContactAddresses and store in Map
        Map<String, ContactPrimaryHandle> valueAndType = new HashMap<>();
        for (ContactPrimaryHandle handle : dbContactAddresses) {
            StringBuilder key = new StringBuilder();
            // A null part is skipped rather than written as "null", and the '-' is added only when
            // there is a type. A stored handle with a null value and type "work" is keyed "-work".
            if (null != handle.getValue()) {
                key.append(handle.getValue().toLowerCase());
            }
            if (null != handle.getType()) {
                key.append("-").append(handle.getType().toLowerCase());
            }
            // A later stored handle with the same key replaces an earlier one in the map.
            valueAndType.put(key.toString(), handle);
        }
        for (ContactPrimaryHandle handle : requestContactAddresses) {
            // Request types are normalised before keying, while stored types are only lower-cased,
            // so a stored type other than work or other never matches here. For example, a stored
            // ("A@x", "Work") is keyed "a@x-work", and a request ("a@X", "WORK") becomes "work"
            // and finds it.
            determineAndSetCorrectType(handle);
            StringBuilder key = new StringBuilder();
            if (null != handle.getValue()) {
                key.append(handle.getValue().toLowerCase());
            }
            if (null != handle.getType()) {
                key.append("-").append(handle.getType().toLowerCase());
            }
            ContactPrimaryHandle dbData = valueAndType.get(key.toString());
            if (dbData == null) {
                handle.setEditable(true);
                handle.setProvenance(userProvenance);
            } else {
                handle.setEditable(dbData.isEditable());
                // The stored provenance list object itself is assigned, so the request handle and
                // the stored handle share it.
                handle.setProvenance(dbData.getProvenance());
            }
        }
    }
}
