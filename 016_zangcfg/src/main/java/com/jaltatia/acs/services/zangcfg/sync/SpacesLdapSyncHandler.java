/*
 * Reconciles each Spaces licensed user of the first configured company with its LDAP directory
 * entry, matched by normalized primary email. updateSpacesLicensedUsers checks the configuration
 * flags, loads the licensed users and the LDAP email-to-key map once, and passes each user to
 * handleLicensedUserUpdate. That method copies changed names, then calls updatePhoneNumbers and
 * updateEmails, which edit the SpacesUserInfo in place and report whether it changed. Changed
 * users are saved with the run's timestamp and recorded as updated from LDAP. Users flagged as
 * existing in LDAP but no longer found there are queued for deletion.
 */
package com.jaltatia.acs.services.zangcfg.sync;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPhoneData;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.LdapNumInSync;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserNameData;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Handles the synchronization aspect of syncing data between LDAP and Spaces.
 */
public class SpacesLdapSyncHandler {
    /**
     * Log output goes under the UserSyncService logger name, not this class's name.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(UserSyncService.class.getName());
    
    private final ZangConfigDAO configDao;
    private final HandleStore handleStore;
    private final PhoneNumberStore phoneNumberStore;
    /**
     * Case-sensitive map from LDAP phone attribute types to Spaces phone types; updatePhoneNumbers
     * skips any LDAP number whose type is not a key here.
     */
    private static final Map <String,String> LDAP_TO_SPACES_PHONE_TYPE = new HashMap<>();
    /**
     * Compared case-insensitively with Spaces phone types, so it matches the "home" value this map
     * produces.
     */
    private final static String HOME = "HOME";
    static {
        LDAP_TO_SPACES_PHONE_TYPE.put("BusinessPhone", "work");
        LDAP_TO_SPACES_PHONE_TYPE.put("MobilePhone", "mobile");
        LDAP_TO_SPACES_PHONE_TYPE.put("HomePhone", "home");
    }

    /**
     * Pulls the DAO from the service context and the "handleStoreDAO" bean from the application
     * context, and creates a new PhoneNumberStoreImpl.
     */
    public SpacesLdapSyncHandler() {
        this(SpacesCfgServiceContext.getZangConfigDAO(),
                (HandleStore) AcsContext.getApplicationContext().getBean("handleStoreDAO"),
                new PhoneNumberStoreImpl());
    }

    /**
     * Lets callers supply all three collaborators; every method in this class works through these
     * fields.
     */
    public SpacesLdapSyncHandler(ZangConfigDAO zangConfigDAO, HandleStore handleStore,
            PhoneNumberStore phoneNumberStore) {
        this.configDao = zangConfigDAO;
        this.handleStore = handleStore;
        this.phoneNumberStore = phoneNumberStore;
    }
    /**
     * Sync needs both the integration flag and the sync flag set; an empty id, as getCompanyId
     * returns when none is configured, yields false without a DAO call.
     */
    private boolean isSyncEnabled(String companyId) throws CEException {
        if(CommonUtils.isStringNullOrEmpty(companyId)) {
            return false;
        }
        final ZangConfiguration configuration = configDao.getZangDetails(companyId);
        return (configuration.isEnableZangIntegration() && configuration.isEnableSynch());
    }
    /**
     * Turns a missing company id into an empty string so isSyncEnabled handles that case in one
     * check.
     */
    private String getCompanyId () throws CEException {
        String companyId = configDao.getFirstCompanyID();
        if(CommonUtils.isStringNullOrEmpty(companyId)) {
            companyId = "";
        }
        return companyId;
    }
    public void updateSpacesLicensedUsers() {
        try {
            final String companyId = getCompanyId();
            if (!isSyncEnabled(companyId)) {
                LOGGER.finest("Skipping Spaces LDAP sync as Spaces configuration is disabled.");
                return;
            }
           
            // Taken once before the loop, so every user updated in this run carries the same
            // timestamp.
            long syncTime = System.currentTimeMillis();

            List<SpacesLicensedUserInfo> currentLicensedUsers = configDao.getZangLicensedUsers(companyId);

            if (CommonUtils.isCollectionNullOrEmpty(currentLicensedUsers)) {
                LOGGER.finest("Skipping Spaces LDAP sync as no configured Spaces licensed users were found.");
                return;
            }
            
            LOGGER.logBuilderInfo("Starting Spaces/LDAP user synchronization; ", currentLicensedUsers.size(),
                    " users.");
            
            // Map keys are normalized emails of LDAP entries; fetched once and shared by every
            // per-user call.
            Map<String, SourceDataKey> emailToSourceKeyMap =
                    handleStore.getEntriesFromCacheHandleTable(true).get("LDAP");

            for (SpacesLicensedUserInfo licensedUser : currentLicensedUsers) {
                handleLicensedUserUpdate(licensedUser, companyId, syncTime, emailToSourceKeyMap);
            }
            
            LOGGER.logBuilderInfo("Done Spaces/LDAP user synchronization; ", currentLicensedUsers.size(), " users.");
        }
        catch (CommonDataStoreException | CEException | SpacesSyncStopException e) {
            LOGGER.logException(e, "Error encountered while updating Spaces user data.");
        }
    }

    private void handleLicensedUserUpdate(
        SpacesLicensedUserInfo licensedUser,
        String companyId,
        long syncTime,
        Map<String, SourceDataKey> emailToSourceKeyMap
    ) throws CommonDataStoreException, CEException {
        boolean needUpdate = false;

        SpacesUserInfo userInfo = licensedUser.getSpacesUserInfo();

        if(userInfo == null) {
            LOGGER.logBuilderWarn("No Spaces User Info available for user id ", licensedUser.getUser_id());
            return;
        }
        String primaryEmail = getPrimaryEmail(userInfo);
        if(primaryEmail == null) {
            LOGGER.warn("Encountered a user with no primary email.");
            LOGGER.logBuilderFine("User with no primary email: ", userInfo.getDisplayName(), " emails: ", userInfo.getEmails());
            return;
        }
        // The primary email is normalized the same way as the map keys before the lookup.
        SourceDataKey sourceKey = emailToSourceKeyMap.get(handleStore.normalizeEmail(primaryEmail));
        if(sourceKey == null) {
            LOGGER.logBuilderFine("User with no corresponding e-mail: ", sourceKey);
            LOGGER.logBuilderFinest("Spaces user info status", userInfo.getStatus());
            LOGGER.logBuilderFinest("Spaces user exists in ldap", userInfo.isExistsInLdap());
            // Only a user that was known in LDAP and has a null status is treated as deleted: a
            // deleted-user record is saved as TO_BE_PROCESSED and the licensed status becomes
            // DELETE_IN_PROGRESS. Users never seen in LDAP are left alone.
            if (userInfo.isExistsInLdap() && userInfo.getStatus() == null){
                LOGGER.logBuilderInfo("deleting zang info for deleted user " + primaryEmail);
                // If the user info was deleted from LDAP, reflect this in Zang tables.
                configDao.saveDeletedUsersInfo(companyId,userInfo.getZangUserId(),SpacesLicensedUserStatus.TO_BE_PROCESSED);
                configDao.updateLicensedUserStatus(companyId,userInfo.getZangUserId(),SpacesLicensedUserStatus.DELETE_IN_PROGRESS,"");
            }
            return;
        }

        // Name data is looked up by the entry's DN taken from the source key.
        Map<String, UserNameData> namesData = handleStore.getNamesDataForDN(Collections.singleton(sourceKey.getDn()));
        UserNameData nameData = namesData.get(sourceKey.getDn());
        if(nameData == null) {
            LOGGER.error("Encountered a user with no associated name data.");
            LOGGER.logBuilderFine("User with no nameData: ", userInfo.getDisplayName(), " source key: ", sourceKey);
            return;
        }

        // The three clauses mean the values differ, with null and empty treated as equal and the
        // comparison case-sensitive. For example, Spaces "" and LDAP null leave the name alone,
        // while Spaces "Ann" and LDAP "" set the first name to "" and flag an update.
        if((CommonUtils.isStringNullOrEmpty(userInfo.getFirstName()) && !CommonUtils.isStringNullOrEmpty(nameData.getFirstName())) ||
            (!CommonUtils.isStringNullOrEmpty(userInfo.getFirstName()) && CommonUtils.isStringNullOrEmpty(nameData.getFirstName())) ||
            (!CommonUtils.isAnyStringsNullOrEmpty(userInfo.getFirstName(), nameData.getFirstName()) && !userInfo.getFirstName().equals(nameData.getFirstName()))){

            userInfo.setFirstName(nameData.getFirstName());
            needUpdate = true;
        }
        if((CommonUtils.isStringNullOrEmpty(userInfo.getLastName()) && !CommonUtils.isStringNullOrEmpty(nameData.getLastName())) ||
           (!CommonUtils.isStringNullOrEmpty(userInfo.getLastName()) && CommonUtils.isStringNullOrEmpty(nameData.getLastName())) ||
           (!CommonUtils.isAnyStringsNullOrEmpty(userInfo.getLastName(), nameData.getLastName()) && !userInfo.getLastName().equals(nameData.getLastName()))){

            userInfo.setLastName(nameData.getLastName());
            needUpdate = true;
        }
        if((CommonUtils.isStringNullOrEmpty(userInfo.getDisplayName()) && !CommonUtils.isStringNullOrEmpty(nameData.getDisplayName())) ||
           (!CommonUtils.isStringNullOrEmpty(userInfo.getDisplayName()) && CommonUtils.isStringNullOrEmpty(nameData.getDisplayName())) ||
           (!CommonUtils.isAnyStringsNullOrEmpty(userInfo.getDisplayName(), nameData.getDisplayName()) && !userInfo.getDisplayName().equals(nameData.getDisplayName()))){

            userInfo.setDisplayName(nameData.getDisplayName());
            needUpdate = true;
        }

        // Because |= always evaluates its right side, the phone and email updates run even when a
        // name already changed.
        needUpdate |= updatePhoneNumbers(sourceKey, userInfo, companyId);

        needUpdate |= updateEmails(sourceKey, userInfo);

        if(needUpdate) {
            userInfo.setUpdatedTSFromLDAP(syncTime);  // Will help identify records updated by the current sync
            LOGGER.logBuilderFinest("Updating user: ", userInfo);
            // The user is saved, then recorded as updated from LDAP for this company.
            configDao.updateLicensedUser(userInfo);
            configDao.saveUpdatedLDAPUserInfo(userInfo.getZangUserId(), companyId, 0L, "");
        }
    }

    /**
     * Rebuilds the phone list in two passes. The first pass adds the LDAP numbers allowed by the
     * company setting and keeps isPrimary from a matching Spaces entry. The second pass decides
     * what happens to the existing Spaces numbers. Returns true only when a number was added or
     * removed. If the only difference is a matching entry whose fromLdap flag is unset, the user
     * is saved here and false is returned.
     */
    protected boolean updatePhoneNumbers(SourceDataKey sourceKey, SpacesUserInfo userInfo, String companyId)
        throws CommonDataStoreException {

        List<SpacesPhoneData> spacesPhoneData = userInfo.getPhoneData();
        Set<PhoneNumberType> ldapPhoneData = phoneNumberStore.findAllPhoneNumbersForSourceKey(sourceKey);
        List<SpacesPhoneData> updatedPhoneData = new ArrayList<>();
        Set<PhoneNumberType> ldapPhoneDataStore = new HashSet<>();
        boolean needUpdate = false;
        boolean needUpdateZangLicensedUser = false;
        // Defaults to BOTH when the configuration, or its setting, is missing or cannot be read.
        String ldapNumInSync = LdapNumInSync.BOTH.name();
        try {
            ZangConfiguration zangConfiguration = configDao.getZangDetails(companyId);
            ldapNumInSync = (zangConfiguration != null && zangConfiguration.getLdapNumInSync() !=null)? zangConfiguration.getLdapNumInSync() : LdapNumInSync.BOTH.name();
        } catch (CEException e) {
            LOGGER.logException(e, "Error retrieving spaces configuration : ", e);
         }
        for (PhoneNumberType ldapNumber : ldapPhoneData) {
            String ldapTypeAsSpaces = LDAP_TO_SPACES_PHONE_TYPE.get(ldapNumber.getType());
            if(ldapTypeAsSpaces == null) {
                continue;
            }
            // Holds every mapped LDAP number, including HomePhone and numbers the setting
            // excludes, so the second pass can tell which Spaces numbers still exist in LDAP.
            ldapPhoneDataStore.add(ldapNumber);
            // HomePhone numbers are never added. Other types are added only for BOTH or a matching
            // Spaces type; with the setting "mobile", a BusinessPhone maps to "work" and is
            // skipped.
            if ((!ldapNumber.getType().equalsIgnoreCase("HomePhone"))
                    && (ldapNumInSync.equalsIgnoreCase(LdapNumInSync.BOTH.name())
                            || ldapNumInSync.equalsIgnoreCase(ldapTypeAsSpaces))) {
                SpacesPhoneData isLdapNumberSameAsSpacesNumber = spacesPhoneData.stream()
                        .filter(spacesNumber -> ((spacesNumber.getPhoneNumber() != null
                                && ldapTypeAsSpaces.equalsIgnoreCase(spacesNumber.getType())
                                && ldapNumber.getPhoneNumber().equals(spacesNumber.getPhoneNumber()))))
                        .findAny().orElse(null);
                boolean isFromLdap = true;
                // No matching Spaces entry means the LDAP number is new; a match that is not
                // marked fromLdap only needs its flag corrected.
                if (isLdapNumberSameAsSpacesNumber == null) {
                    needUpdate = true;
                } else if (!isLdapNumberSameAsSpacesNumber.isFromLdap()) {
                    needUpdateZangLicensedUser = true;
                }
                boolean isPrimary = isLdapNumberSameAsSpacesNumber == null ? false
                        : isLdapNumberSameAsSpacesNumber.isPrimary();
                updatedPhoneData
                        .add(new SpacesPhoneData(ldapNumber.getPhoneNumber(), ldapTypeAsSpaces, null, isPrimary, isFromLdap));
            }
        }

        // Spaces entries with a null number are left out of the new list. Entries already added in
        // the first pass are not added again.
        for (SpacesPhoneData deletedNumber : spacesPhoneData) {
            boolean isExist = false;
            if (deletedNumber.getPhoneNumber() != null) {
                for (PhoneNumberType ldapNumber : ldapPhoneDataStore) {
                    if (deletedNumber.getType().equalsIgnoreCase(LDAP_TO_SPACES_PHONE_TYPE.get(ldapNumber.getType()))
                        && deletedNumber.getPhoneNumber().equals(ldapNumber.getPhoneNumber())) {
                        isExist = true;
                        break;
                    }
                }
                // A number still in LDAP but now excluded, either home type or not allowed by the
                // setting, gets a removal entry: number null, old number passed as the third
                // argument.
                if (isExist && ((deletedNumber.getType().equalsIgnoreCase(HOME)) || (
                    !ldapNumInSync.equalsIgnoreCase(LdapNumInSync.BOTH.name()) && !ldapNumInSync
                        .equalsIgnoreCase(deletedNumber.getType())))) {
                    needUpdate = true;
                    updatedPhoneData.add(new SpacesPhoneData(null, deletedNumber.getType(),
                        deletedNumber.getPhoneNumber(), deletedNumber.isPrimary(), true));
                } else if (!isExist) {
                    // A number gone from LDAP is removed only if it came from LDAP; numbers
                    // entered in Spaces are kept unchanged.
                    if (deletedNumber.isFromLdap()) {
                        needUpdate = true;
                        updatedPhoneData.add(new SpacesPhoneData(null, deletedNumber.getType(),
                            deletedNumber.getPhoneNumber(), deletedNumber.isPrimary(), true));
                    } else
                        updatedPhoneData.add(deletedNumber);
                }
            }
        }
        // On needUpdate the caller saves the user. A flag-only correction is saved here instead,
        // and false keeps the caller from recording an LDAP update for it.
        if(needUpdate) {
            userInfo.setPhoneData(updatedPhoneData);
        } else if (needUpdateZangLicensedUser) {
            userInfo.setPhoneData(updatedPhoneData);
            try {
                LOGGER.logBuilderFinest("Updating user: ", userInfo);
                configDao.updateLicensedUser(userInfo);
            } catch (CEException e) {
                LOGGER.error("Error occurred in updateLicensedUser");
            }
        }

        return needUpdate;
    }

    /* Return true if email address is updated */
    protected boolean updateEmails(SourceDataKey sourceKey, SpacesUserInfo userInfo)
        throws CommonDataStoreException {
        // Returns true only when the Spaces email list was replaced.
        Set<String> ldapEmailData = handleStore.findEmailsForDirKey(sourceKey);

        // A null or empty LDAP email set leaves the Spaces emails untouched.
        if(CommonUtils.isAnyCollectionNullOrEmpty(ldapEmailData)) {
            LOGGER.logBuilderWarn("Encountered a user with no emails "
                , sourceKey.getDn(), " SpacesUserInfo email ", userInfo.getEmails());
            return false;
        }
        Set<String> remainingLdap =  ldapEmailData.stream().map((mail) -> handleStore.normalizeEmail(mail)).collect(Collectors.toSet());

        List<SpacesEmailAddress> consideredEmailData = new LinkedList<>(userInfo.getEmails());
        Set<String> spacesMailsForCompare = consideredEmailData.stream().map((mail) ->
                handleStore.normalizeEmail(mail.getEmail())).collect(Collectors.toSet());

        // Compares normalized sets, so order and duplicates do not count as changes.
        if(remainingLdap.equals(spacesMailsForCompare)) {
            return false;
        }

        // The Spaces primary email is kept even if LDAP lacks it. Every other LDAP email is added
        // in normalized form as non-primary, and other Spaces emails are dropped. Example: Spaces
        // {a primary, b} with LDAP {a, c} gives [a primary, c].
        List<SpacesEmailAddress> updatedEmailData = new LinkedList<>();
        SpacesEmailAddress  primaryMail = consideredEmailData.stream().filter(e -> e.isPrimary()).findAny().orElse(null);
        if(primaryMail != null) {
            updatedEmailData.add(primaryMail);
            remainingLdap.remove(handleStore.normalizeEmail(primaryMail.getEmail()));
        }
        for(String ldapEmail:remainingLdap) {
            updatedEmailData.add(new SpacesEmailAddress(ldapEmail, null, false));
        }
        userInfo.setEmails(updatedEmailData);
        return true;
    }

    /**
     * Returns the first email marked primary, or null if none is.
     */
    private String getPrimaryEmail(SpacesUserInfo currentUserInfo) {
        for (SpacesEmailAddress email : currentUserInfo.getEmails()) {
            if (email.isPrimary())
                return email.getEmail();
        }
        return null;
    }
}
