/*
 * Brings the locally stored per-company users, user licenses and LDAP group data into line with
 * what the Spaces cloud reports, in one guarded pass. doSync sets an instance-level in-progress
 * flag, records IN_PROGRESS and runs doActualSync. doActualSync walks each company that has both
 * sync and integration enabled: it applies company license expirations and company info, saves
 * each cloud user and that user's licenses, deletes stored users the cloud no longer returns, and
 * queues LDAP-updated users into a staging table. A shared force-stop flag, raised by
 * stopSyncGracefully, is polled between units of work so that a running pass ends as STOPPED.
 * processSyncStatus then persists the final status and clears that flag.
 */
package com.jaltatia.acs.services.zangcfg.sync.impl;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.common.UUIDUtils;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLanguageData;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPhoneData;
import com.jaltatia.acs.datalayer.common.SpacesStagingLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseServiceType;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserEmail;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserLanguage;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserLicense;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserNameDetails;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserPhoneNumber;
import com.jaltatia.acs.services.zangcfg.sync.SpacesSyncService;
import com.jaltatia.acs.services.zangcfg.util.ZangCfgUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.SpacesSyncForceStopStatus;
import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class SpacesSyncServiceImpl implements SpacesSyncService {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesSyncServiceImpl.class.getName());
    /**
     * Stored as the licensed-user status message while one user's licenses are being written; the
     * next constant is stored when that write fails.
     */
    private static final String LICENSE_SYNC_IN_PROGRESS = "Syncing license information for the user";
    private static final String LICENSE_SYNC_FAILED = "Failure in syncing license information for the user.";
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();

    /**
     * True while a doSync pass holds the lock on this instance. It keeps two passes from
     * overlapping, and isSyncInProgress and stopSyncGracefully read it.
     */
    private final AtomicBoolean spacesSyncInProgress = new AtomicBoolean(false);

    private final ZangConfigDAO zangConfigDAO;
    private final SpacesManagementService mgmtService;

    public SpacesSyncServiceImpl(ZangConfigDAO zangConfigDAO, SpacesManagementService mgmtService) {
        this.zangConfigDAO = zangConfigDAO;
        this.mgmtService = mgmtService;
    }

    /**
     * A caller that arrives while a pass is running only logs and returns. It writes no audit
     * event and changes no stored status.
     */
    @Override
    public void doSync() {

        // getAndSet is atomic, so among concurrent callers exactly one sees the flag move from
        // false to true and goes on.
        if (!acquireSyncLock()) {
            LOGGER.info("Spaces sync is already in progress; skipping spaces synchronization.");
            return;
        }

        AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.ZANG_SYNC_STARTED, null, null, null, null, null, null));

        // doActualSync sets a status on every path, and processSyncStatus would still turn a null
        // here into FAILED.
        SpacesSyncStatus syncStatus = null;
        try {
            // When the hook refuses, the status is NOT_STARTED, which processSyncStatus does not
            // persist, so the stored last status keeps its previous value.
            if (preSynchProcess()) {
                // IN_PROGRESS is written before any work starts. If this write throws
                // CommonDataStoreException, no company is synced and the run is recorded as
                // FAILED.
                zangConfigDAO.setUserLastSyncStatus(SpacesSyncStatus.IN_PROGRESS);
                syncStatus = doActualSync();
                // The completion hook runs only for a pass that really ran, gets its result, and
                // runs while the lock is still held.
                syncComplete(syncStatus);
            } else {
                syncStatus = SpacesSyncStatus.NOT_STARTED;
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error retrieving or changing audit configuration parameters: ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime exception while running spaces synchronization: ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        } finally {
            // Releasing the lock in finally means no RuntimeException or store error can leave it
            // set. processSyncStatus runs after the release.
            releaseSyncLock();
        }

        // Besides persisting the status, this clears the force-stop flag so that the next pass
        // does not stop at once.
        processSyncStatus(syncStatus);
        AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.ZANG_SYNC_ENDED, null, null, null, null, null, null));
    }

    /**
     * Returns SUCCESSFUL, FAILED or STOPPED. A CEException or RuntimeException ends the whole pass
     * as FAILED at that point. Companies already handled keep their writes, and the rest are not
     * visited.
     */
    private SpacesSyncStatus doActualSync() {
        SpacesSyncStatus syncStatus;
        try {

            // Get all companies and sync.
            Map<String, String> companies = zangConfigDAO.getAllCompanies();
            // A store with no companies counts as a successful sync.
            if (CommonUtils.isMapNullOrEmpty(companies)) {
                LOGGER.logBuilderInfo("No spaces companies found, skipping the sync...");
                return SpacesSyncStatus.SUCCESSFUL;
            }

            /* For each company with sync and integration enabled, sync the company licenses,
             * the company info and the company's users (info and licenses).
             */
            for (String companyId : companies.keySet()) {

                // The force-stop flag is checked before each company and again inside the license,
                // user, deletion and staging loops, so a stop takes effect after the current unit
                // of work.
                if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                    LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping sync for other companies");
                    return SpacesSyncStatus.STOPPED;
                }

                ZangConfiguration zangConfDetails = mgmtService.getZangDetailsForCompany(companyId);

                // A company with either flag off is skipped completely, including the deletion of
                // stale users and the staging step.
                if(!zangConfDetails.isEnableSynch() || !zangConfDetails.isEnableZangIntegration()){
                    continue;
                }

                // Maps user ids to a value; a non-empty value marks a user whose data was already
                // changed from LDAP. It is read again for each company and used for both the skip
                // test and the staging step.
                HashMap<String, String> updatedLDAPUsers = zangConfigDAO.getLDAPUpdatedUsers();

                /* get company license info from Spaces and update the license expiration
                 * for the auto assign ldap groups of the company
                 */
                SpacesCompanyLicenseData compLicenseData = mgmtService.getCompanyLicensesInfoFromSpaces(zangConfDetails);
                // Each license service type's expiration is applied to the company's auto-assign
                // LDAP groups, with the same product id and product type each time.
                if(compLicenseData != null && CommonUtils.isCollectionNotNullOrEmpty(compLicenseData.getServiceTypes())) {
                    for(SpacesCompanyLicenseServiceType servType : compLicenseData.getServiceTypes()) {
                        if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                            LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping updation of spaces license service type");
                            return SpacesSyncStatus.STOPPED;
                        }
                        mgmtService.updateLicenseExpirationForLdapGroupDn(servType.getExpiration(),companyId,compLicenseData.getLicenseProductTypeId(),compLicenseData.getLicenseProductType());
                    }
                }

                /* get company info from Spaces Cloud and update the DB*/
                mgmtService.getSpacesCompanyInfoUpdateDB(zangConfDetails);

                /* Get the Spaces Licensed users from Spaces Cloud.*/
                List<SpacesGetUserData> users = mgmtService.getAllUsersFromCompany(zangConfDetails);

                /* get Spaces Licensed Users from the DB */
                List<SpacesLicensedUserInfo> licensedUser = zangConfigDAO.getZangLicensedUsers(companyId);
                // Stored users of the company keyed by user id. Each cloud user is removed from
                // this map as it is processed, so what is left afterwards are stored users the
                // cloud no longer has.
                Map<String, SpacesLicensedUserInfo> userIdToInfoMap = new HashMap<>();
                if (!CommonUtils.isCollectionNullOrEmpty(licensedUser)) {
                    for (SpacesLicensedUserInfo userInfo : licensedUser) {
                        userIdToInfoMap.put(userInfo.getUser_id(), userInfo);
                    }
                }
                if(CommonUtils.isCollectionNotNullOrEmpty(users)) {
                    for (SpacesGetUserData user : users) {
                        if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                            LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping updating licensed user");
                            return SpacesSyncStatus.STOPPED;
                        }

                        String userId = user.getUserId();

                        /*
                         * if user already part of updation from ldap, ignoring the user
                         */
                        if (CommonUtils.isStringNullOrEmpty(updatedLDAPUsers.get(userId))) {
                            SpacesUserInfo existingUserInfoDet = null;
                            // The stored record is passed along so that fields held only locally
                            // (display name, status, LDAP group, from-LDAP phone flags) carry over
                            // into the saved record.
                            if (userIdToInfoMap.get(userId) != null) {
                                existingUserInfoDet = userIdToInfoMap.get(userId).getSpacesUserInfo();
                            }

                            // Conversion runs before processLicenseUpdates, so
                            // getLicenseUpdatedByAADS compares against the licenses stored by the
                            // previous sync.
                            SpacesUserInfo info = convertGetUserDataToLicensedUser(user, existingUserInfoDet, companyId);
                            zangConfigDAO.saveLicensedUser(info);
                        }

                        /* Licenses processing */
                        userIdToInfoMap.remove(userId);
                        // processLicenseUpdates catches its own CEException for this user, but if
                        // writing the failure status also throws, the whole pass ends as FAILED.
                        processLicenseUpdates(user, companyId);
                    }
                } else {
                    LOGGER.logBuilderWarn("No spaces users found during Spaces sync...");
                }
                // When the cloud returns no users, every stored user of the company is left in the
                // map and deleted. For example, stored A, B and C with the cloud returning only A
                // and C leaves B to be deleted.
                if (CommonUtils.isMapNotNullOrEmpty(userIdToInfoMap)) {
                    LOGGER.logBuilderWarn("Couldn't find the users in the spaces, deleting it from table");
                    for (Map.Entry<String, SpacesLicensedUserInfo> entry : userIdToInfoMap.entrySet()) {
                        if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                            LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping cleanup of other spaces data");
                            return SpacesSyncStatus.STOPPED;
                        }
                        // Cleanup goes in this order: licensed-user row, aura settings,
                        // LDAP-updated entry, LDAP group membership. The last step uses the record
                        // read before the deletion.
                        zangConfigDAO.deleteLicensedUser(entry.getValue().getUser_id(), companyId);
                        // deleting user from aura settings table
                        mgmtService.deleteSpacesUserAuraSettings(companyId, entry.getValue().getUser_id());
                        // deleting user from updated ldap users table
                        mgmtService.deleteLDAPUpdatedUser(entry.getValue().getUser_id());

                        // delete user from ldap group table
                        deleteUserFromLdapGroup(entry.getValue().getSpacesUserInfo());
                    }
                }

                /*  Users whose data is been synced with LDAP, synced data is updated to the staging table for processing.
                 * In-progress status is maintained for those users in the updated-ldap-users table */
                List<SpacesLicensedUserInfo> usersLicenseInfo = mgmtService.getLDAPUpdatedLicensedUsersDetails(updatedLDAPUsers);
                // Throws SpacesSyncStopException on a force stop, which the catch below turns into
                // STOPPED rather than FAILED.
                covertAndSaveUsersToZangStaging(usersLicenseInfo);

            }

            // Reached only when every enabled company finished with no exception and no stop.
            syncStatus = SpacesSyncStatus.SUCCESSFUL;

        } catch (CEException e) {
            LOGGER.logException(e, "Error while synchronizing spaces data : ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime error while synchronizing data with spaces: ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        }catch(SpacesSyncStopException e) {
            LOGGER.logException(e,"SPACES sync stop is triggered",e);
            syncStatus = SpacesSyncStatus.STOPPED;
        }
        return syncStatus;
    }

    /**
     * Removes the user's primary email from every auto-assign LDAP group of the user's company,
     * not only the group named by the stored group DN; that DN only has to be non-empty. A null
     * user, or no primary email, does nothing. A CEException is logged and not rethrown.
     */
    public void deleteUserFromLdapGroup(SpacesUserInfo existingZangUser) {
        if (existingZangUser != null) {
            String groupDn = existingZangUser.getGroupDn();
            String primaryEmail = null;
            List<SpacesEmailAddress> emails = existingZangUser.getEmails();
            if (CommonUtils.isCollectionNotNullOrEmpty(emails)) {
                for (SpacesEmailAddress email : emails) {
                    // The first email flagged primary wins; later ones are ignored.
                    if (email.isPrimary()) {
                        primaryEmail = email.getEmail();
                        break;
                    }
                }
            }

            if (!CommonUtils.isStringNullOrEmpty(primaryEmail) && !CommonUtils.isStringNullOrEmpty(groupDn)) {
                LOGGER.logBuilderFinest("User is part of ldap group ", primaryEmail, groupDn);
                try {
                    List<SpacesAutoAssignLDAPGrpLicenseInfo> ldapGroupInfo = mgmtService.getAutoAssignLdapGroupsLicense(existingZangUser.getCompanyId());
                    if (CommonUtils.isCollectionNotNullOrEmpty(ldapGroupInfo)) {
                        for (SpacesAutoAssignLDAPGrpLicenseInfo groupInfo : ldapGroupInfo) {
                            LOGGER.logBuilderFinest("Deleting user from ldap group table ", primaryEmail, groupInfo.getLdapGrpdn());
                            mgmtService.deleteLdapGroupUser(groupInfo.getCompanyId(), groupInfo.getLdapGrpdn(), primaryEmail,
                                    groupInfo.getLdapServerId());
                        }
                    } else {
                        LOGGER.logBuilderFinest("No auto assigned LDAP group found for companyId ", existingZangUser.getCompanyId());
                    }
                } catch (CEException e) {
                    LOGGER.logBuilderError("Error while deleting user from ldap group table", e);
                }
            }
        }
    }

    /**
     * A null or empty email returns false without a directory lookup. A DirectoryException is
     * logged and also gives false.
     */
    public boolean isUserExistsInLdap(String primaryEmail) {
        if (!CommonUtils.isStringNullOrEmpty(primaryEmail)) {
            try {
                LOGGER.logBuilderFinest("Search ldap user for email id", primaryEmail);
                return ZangCfgUtils.isLdapUser(primaryEmail);
            } catch (DirectoryException e) {
                LOGGER.logBuilderError("Error while searching ldap user", e);
            }
        }
        return false;
    }

    /**
     * Builds the record to save from cloud data, then copies the fields that only the local store
     * owns from the existing record when there is one. The emails, languages, phone numbers and
     * name details from the cloud must be non-null.
     */
    private SpacesUserInfo convertGetUserDataToLicensedUser(SpacesGetUserData user, SpacesUserInfo existingUserInfoDet, String companyId) {
        List<SpacesGetUserEmail> emails = user.getEmails();
        List<SpacesGetUserLanguage> languages = user.getLanguages();
        List<SpacesGetUserPhoneNumber> phoneNumbers = user.getPhoneNumbers();
        SpacesGetUserNameDetails details = user.getNameDetails();

        List<SpacesEmailAddress> emailAddressList = new ArrayList<>();
        String primaryEmail = null;
        SpacesEmailAddress emailAdrress = null;
        // The loop stops at the first primary email, so emails after it are dropped. For example,
        // [a, b(primary), c] gives the list [a, b] and primary b. With no primary, all emails are
        // kept and the primary stays null, which makes the LDAP lookup return false.
        for (SpacesGetUserEmail email : emails) {
            emailAdrress = new SpacesEmailAddress(email.getEmailId(), null, email.isPrimary());
            emailAddressList.add(emailAdrress);
            if (email.isPrimary()) {
                primaryEmail = email.getEmailId();
                break;
            }
        }

        List<SpacesPhoneData> phoneDataList = new ArrayList<>();
        for (SpacesGetUserPhoneNumber phoneNumber : phoneNumbers) {
            SpacesPhoneData existingSpacePhoneData = null;
            // The from-LDAP flag is carried over by matching the phone number string against the
            // stored phone data. A number not found there gets false.
            existingSpacePhoneData = existingUserInfoDet == null ? null
                    : existingUserInfoDet.getPhoneData().stream()
                            .filter(spacesNumber -> spacesNumber.getPhoneNumber() != null
                                    && phoneNumber.getPhoneNumber().equals(spacesNumber.getPhoneNumber()))
                            .findAny().orElse(null);

            boolean isFromLdap = existingSpacePhoneData == null ? false : existingSpacePhoneData.isFromLdap();

            SpacesPhoneData phoneData = new SpacesPhoneData();
            phoneData.setPhoneNumber(phoneNumber.getPhoneNumber());
            phoneData.setType(phoneNumber.getPhoneNumberType());
            phoneData.setPrimary(phoneNumber.isPrimary());
            phoneData.setFromLdap(isFromLdap);

            phoneDataList.add(phoneData);
        }

        SpacesLanguageData languageData = new SpacesLanguageData();
        Set<String> languagesSet = new HashSet<>();
        // Only primary language codes are kept; the set merges duplicates.
        for (SpacesGetUserLanguage language : languages) {
            if (language.isPrimary()) {
                languagesSet.add(language.getLanguageCode());
            }
        }

        languageData.setLanguages(languagesSet);


        SpacesUserInfo userInfo = new SpacesUserInfo();
        userInfo.setZangUserId(user.getUserId());
        userInfo.setCompanyId(companyId);
        userInfo.setEmails(emailAddressList);
        userInfo.setPhoneData(phoneDataList);
        userInfo.setLanguages(languageData);
        userInfo.setFirstName(details.getFirstName());
        userInfo.setLastName(details.getLastName());
        userInfo.setTimezone(user.getTimeZone());

        // Once the stored record says the user exists in LDAP, no directory lookup is made.
        // Otherwise the directory is searched by primary email on every sync.
        boolean existsInLdap = false;
        if (existingUserInfoDet != null) {
            userInfo.setDisplayName(existingUserInfoDet.getDisplayName());
            userInfo.setStatus(existingUserInfoDet.getStatus());
            userInfo.setStatusMessage(existingUserInfoDet.getStatusMessage());
            userInfo.setUpdatedTSFromLDAP(existingUserInfoDet.getUpdatedTSFromLDAP());
            userInfo.setUpdatedTSFromZang(existingUserInfoDet.getUpdatedTSFromZang());
            userInfo.setGroupDn(existingUserInfoDet.getGroupDn());
            userInfo.setLdapServerId(existingUserInfoDet.getLdapServerId());
            existsInLdap = existingUserInfoDet.isExistsInLdap();
        }
        if(!existsInLdap) {
            existsInLdap = isUserExistsInLdap(primaryEmail);
        }
        userInfo.setExistsInLdap(existsInLdap);
        userInfo.setAadsUpdatedLicense(getLicenseUpdatedByAADS(companyId, user, existingUserInfoDet, existsInLdap));
        return userInfo;
    }

    /**
     * Decides the value stored as the user's AADS-updated-license flag. It is false when the user
     * is not in LDAP or an argument is null, and true for an LDAP user with no stored record yet.
     * Otherwise the result depends on the stored flag and group DN, as the branches below show.
     */
    public boolean getLicenseUpdatedByAADS(String companyId, SpacesGetUserData user, SpacesUserInfo existingUserInfo, boolean existsInLdap) {
        if(!existsInLdap || companyId == null || user == null) {
            LOGGER.logBuilderFinest("User doesn\'t exists in ldap or company id or space user is null");
            return false;
        }

        if (existingUserInfo == null) {
            return true;
        } else {
            List<SpacesGetUserLicense> userLicensesInSpaces = user.getLicenses();
            Set<String> userLicensesServiceTypes = null;
            if (CommonUtils.isCollectionNotNullOrEmpty(userLicensesInSpaces)) {
                // Collects the service types of non-trial licenses. The set stays null when the
                // cloud lists no licenses for the user.
                userLicensesServiceTypes = userLicensesInSpaces.stream()
                        .filter(l -> !l.isTrial())
                        .map(l -> l.getLicenseServiceType())
                        .collect(Collectors.toSet());
            }
            final Set<String> userLicensesServiceTypeInSpaces = userLicensesServiceTypes;

            // The user has licenses, but all of them are trials.
            if (CommonUtils.isCollectionNotNullOrEmpty(userLicensesInSpaces) && CommonUtils.isCollectionNullOrEmpty(userLicensesServiceTypeInSpaces)) {
                LOGGER.logBuilderFinest("It's a trial license", userLicensesInSpaces.get(0));
                return false;
            }

            String groupDn = existingUserInfo.getGroupDn();
            // A flag that was never set, with a group DN present, is checked against that group's
            // configured licenses. The first group whose DN matches, ignoring case, decides the
            // result if both lists have entries or both are empty. Example: group service types
            // {X} with user types {X, Y} gives true, and {Z} gives false. A matching group with
            // only one side empty does not decide, and the loop goes on, ending in false.
            if (existingUserInfo.isAadsUpdatedLicense() == null && !CommonUtils.isStringNullOrEmpty(groupDn)) {

                LOGGER.logBuilderFinest("User is part of ldap group");

                List<SpacesAutoAssignLDAPGrpLicenseInfo> spacesAutoAssignLdapGroupLicenseInfoList = null;
                try {
                    LOGGER.logBuilderFinest("Fetching ldap group license info list");
                    spacesAutoAssignLdapGroupLicenseInfoList = this.mgmtService.getAutoAssignLdapGroupsLicense(companyId);
                    if (CommonUtils.isCollectionNotNullOrEmpty(spacesAutoAssignLdapGroupLicenseInfoList)) {

                        for(SpacesAutoAssignLDAPGrpLicenseInfo ldapGrpLicenseInfo : spacesAutoAssignLdapGroupLicenseInfoList) {
                            if(ldapGrpLicenseInfo != null && ldapGrpLicenseInfo.getLdapGrpdn().equalsIgnoreCase(groupDn)) {
                                if(CommonUtils.isCollectionNotNullOrEmpty(ldapGrpLicenseInfo.getLdapGrpLicenseInfo()) && CommonUtils.isCollectionNotNullOrEmpty(userLicensesServiceTypeInSpaces)) {
                                    List<SpacesAutoAssignLicenseInfo> matchedSpacesAutoAssignLicenseInfo = ldapGrpLicenseInfo.getLdapGrpLicenseInfo().stream().filter(l-> userLicensesServiceTypeInSpaces.contains(l.getServiceType())).collect(Collectors.toList());
                                    return CommonUtils.isCollectionNotNullOrEmpty(matchedSpacesAutoAssignLicenseInfo);
                                } else if(CommonUtils.isCollectionNullOrEmpty(ldapGrpLicenseInfo.getLdapGrpLicenseInfo()) && CommonUtils.isCollectionNullOrEmpty(userLicensesServiceTypeInSpaces)) {
                                    return true;
                                }
                            }
                        }
                        return false;

                    } else {
                        return false;
                    }

                } catch (CEException e) {
                    LOGGER.logBuilderError("Error while fetching ldap group license list", e);
                    return false;
                }

            } else if (existingUserInfo.isAadsUpdatedLicense() == null || existingUserInfo.isAadsUpdatedLicense()) {

                LOGGER.logBuilderFinest("User is not part of ldap group and existing user's is_aads_updated_license value is set to True");

                List<SpacesLicenseInfo> existingUserLicenses = null;
                try {
                    LOGGER.logBuilderFinest("User ID",user.getUserId());
                    existingUserLicenses = zangConfigDAO.getAllLicensesForUser(user.getUserId());

                    if(CommonUtils.isCollectionNotNullOrEmpty(existingUserLicenses) && CommonUtils.isCollectionNotNullOrEmpty(userLicensesServiceTypeInSpaces)) {
                        List<SpacesLicenseInfo> matchedLicenses = existingUserLicenses.stream().filter(l-> userLicensesServiceTypeInSpaces.contains(l.getServiceType())).collect(Collectors.toList());
                        return CommonUtils.isCollectionNotNullOrEmpty(matchedLicenses);
                    } else if(CommonUtils.isCollectionNullOrEmpty(existingUserLicenses) && CommonUtils.isCollectionNullOrEmpty(userLicensesServiceTypeInSpaces)) {
                        return true;
                    } else {
                        return false;
                    }

                } catch (CEException e) {
                    LOGGER.logBuilderFinest("Error while fetching existing users license", e);
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * processLicenseUpdates - Saves the user's licenses from Spaces and deletes the stored licenses
     * that are no longer present in Spaces, tracking the user's license sync status.
     */
    private void processLicenseUpdates(SpacesGetUserData user, String companyId) throws CEException {

        if (user != null) {
            try {
                LOGGER.logBuilderFinest("Processing license information for Spaces user : ", user.getUserId(), " companyId : ", companyId);
                zangConfigDAO.updateLicensedUserStatus(companyId, user.getUserId(), SpacesLicensedUserStatus.SYNC_IN_PROGRESS, LICENSE_SYNC_IN_PROGRESS);
                List<SpacesLicenseInfo> existingUserLicenses = zangConfigDAO.getAllLicensesForUser(user.getUserId());
                List<SpacesGetUserLicense> userLicensesInSpaces = user.getLicenses();
                List<SpacesLicenseInfo> toBeDeletedLicenses = null;

                if (CommonUtils.isCollectionNotNullOrEmpty(userLicensesInSpaces)) {
                    Set<String> spacesUserLicenseIds = userLicensesInSpaces.stream().map(l -> l.getLicenseProductTypeId()).collect(Collectors.toSet());
                    // Stored licenses are matched by allocated license id against cloud product
                    // type ids. For example, stored {p1, p2} and cloud {p1, p3} deletes p2 and
                    // saves p1 and p3; every cloud license is saved again, even when it is
                    // unchanged.
                    toBeDeletedLicenses = existingUserLicenses.stream().filter(l -> !spacesUserLicenseIds.contains(l.getAllocatedLicenseId())).collect(Collectors.toList());

                    for (SpacesGetUserLicense license : userLicensesInSpaces) {
                        SpacesLicenseInfo licenseInfo = new SpacesLicenseInfo(license.getLicenseProductTypeId(), license.getLicenseProductType(), license.getLicenseServiceType(),
                                license.getLicenseExpiration(), companyId, license.isTrial());
                        zangConfigDAO.saveUserLicenseInfo(user.getUserId(), companyId, licenseInfo);
                    }

                } else {
                    // With no licenses in the cloud, every stored license of the user is deleted.
                    toBeDeletedLicenses = existingUserLicenses;
                }

                if (CommonUtils.isCollectionNotNullOrEmpty(toBeDeletedLicenses)) {
                    for (SpacesLicenseInfo licenseInfo : toBeDeletedLicenses) {
                        zangConfigDAO.deleteUserLicenseInfo(user.getUserId(), companyId, licenseInfo.getAllocatedLicenseId());
                    }
                }
                zangConfigDAO.updateLicensedUserStatus(companyId, user.getUserId(), SpacesLicensedUserStatus.EMPTY, null);
            } catch (CEException e) {
                LOGGER.logException(e, "Failure encoutered while syncing license information for the spaces user : ", user.getUserId(), " companyId : ", companyId);
                zangConfigDAO.updateLicensedUserStatus(companyId, user.getUserId(), SpacesLicensedUserStatus.SYNC_FAILED, LICENSE_SYNC_FAILED);
            }
        } else {
            LOGGER.logBuilderWarn("Spaces user object is null...");
        }
    }

    /**
     * One call stages each LDAP-updated licensed user and marks it IN_PROGRESS in the
     * updated-LDAP-users table under the same batch id. Each user must have at least one email and
     * one language, or the call throws and the pass ends as FAILED. A force stop throws
     * SpacesSyncStopException.
     */
    private void covertAndSaveUsersToZangStaging(List<SpacesLicensedUserInfo> usersLicenseInfo) throws CEException, SpacesSyncStopException {
        try {
            // A single batch id per call lets the staging rows and the updated-LDAP entries of
            // this company's pass point to each other.
            long batchId = UUIDUtils.getUUID();
            for (SpacesLicensedUserInfo licensedUserInfo : usersLicenseInfo) {

                if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                    LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping converting and saving users to zang staging");
                    throw new SpacesSyncStopException();
                }

                long updatedTime = System.currentTimeMillis();

                // These defaults, a free service type with no expiration, are used when the user
                // has no stored license; otherwise the first stored license is used.
                String prodType = "zangspaces";
                String serviceType = "zangspaces_free";
                String expiration = null;

                if (licensedUserInfo.getSpacesLicensesInfo() != null && licensedUserInfo.getSpacesLicensesInfo().size() > 0) {
                    prodType = licensedUserInfo.getSpacesLicensesInfo().get(0).getProductType();
                    serviceType = licensedUserInfo.getSpacesLicensesInfo().get(0).getServiceType();
                    expiration = licensedUserInfo.getSpacesLicensesInfo().get(0).getExpiration();
                }

                // The first email serves as the external user id. The language is taken from a
                // hash set, so when there are several codes, which one is picked is not fixed.
                SpacesStagingUsersInfo stagingUserInfo = new SpacesStagingUsersInfo(
                        batchId, // batch number
                        licensedUserInfo.getSpacesUserInfo().getEmails().get(0).getEmail(), // external user id
                        licensedUserInfo.getSpacesUserInfo().getCompanyId(),
                        licensedUserInfo.getSpacesUserInfo().getFirstName(),
                        licensedUserInfo.getSpacesUserInfo().getLastName(),
                        licensedUserInfo.getSpacesUserInfo().getDisplayName(),
                        PojoMapper.toJson(licensedUserInfo.getSpacesUserInfo().getPhoneData(), false),
                        licensedUserInfo.getSpacesUserInfo().getLanguages().getLanguages().stream().findFirst().get(),
                        licensedUserInfo.getSpacesUserInfo().getTimezone(),
                        licensedUserInfo.getSpacesUserInfo().getGroupDn(),
                        true,
                        "TO_BE_PROCESSED",
                        "LDAP Update Sync in progress", // message
                        updatedTime,
                        false, // is deleted user,
                        licensedUserInfo.getUser_id(), // zang user id
                        licensedUserInfo.getSpacesUserInfo().getLdapServerId() // LDAP Server Id
                );
                SpacesStagingLicenseInfo licenseInfo = new SpacesStagingLicenseInfo(prodType, serviceType, expiration);
                List<SpacesStagingLicenseInfo> stagingLicenseInfo = new ArrayList<SpacesStagingLicenseInfo>();
                stagingLicenseInfo.add(licenseInfo);
                stagingUserInfo.setStagingLicenseInfo(stagingLicenseInfo);
                // The staging row is written before the user's updated-LDAP entry is set to
                // IN_PROGRESS with the batch id.
                zangConfigDAO.saveUsersInfoToStaging(stagingUserInfo);
                zangConfigDAO.saveUpdatedLDAPUserInfo(
                        licensedUserInfo.getSpacesUserInfo().getZangUserId(),
                        licensedUserInfo.getSpacesUserInfo().getCompanyId(),
                        batchId,
                        SpacesSyncStatus.IN_PROGRESS.name()
                );
            }
        } catch (IOException e) {
            // Only the JSON serialization of the phone data throws IOException here. It is wrapped
            // as a CEException, which doActualSync records as FAILED.
            LOGGER.logException(e, "Failed to convert the data to Json ", e);
            throw new CEException(Error_CE.Error_CE_9001, "Failed to save users to zang staging - failed to convert the data to Json" + e);
        }
    }

    /**
     * Invoked to perform extra actions once the sync is completed. By default no action is performed.
     *
     * @param syncStatus
     *            - the sync completion status of the current sync
     */
    protected void syncComplete(SpacesSyncStatus syncStatus) {

        // do nothing.

    }

    /**
     * Invoked to process the status of the current sync. By default it just persists the status in the configuration, but
     * sub-classes can override this method to perform additional actions after the sync is complete
     *
     * @param syncStatus
     *            - the status of the just completed sync
     */
    @Override
    public void processSyncStatus(SpacesSyncStatus syncStatus) {

        SpacesSyncStatus syncStatusFinal = syncStatus;
        // A missing status or a leftover IN_PROGRESS becomes FAILED, so a finished run never
        // leaves IN_PROGRESS stored.
        if (null == syncStatusFinal || syncStatusFinal.equals(SpacesSyncStatus.IN_PROGRESS)) {
            syncStatusFinal = SpacesSyncStatus.FAILED;
        }
        // NOT_STARTED is not written, so a refused run does not replace the previous stored
        // result.
        if (!syncStatusFinal.equals(SpacesSyncStatus.NOT_STARTED)) {
            try {
                zangConfigDAO.setUserLastSyncStatus(syncStatusFinal);
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Error while setting spaces last sync status ", e);
            }
        }
        // The force-stop flag is cleared in every case, even when the status write failed, so a
        // stop request affects one pass only.
        SpacesSyncForceStopStatus.setSpacesSyncForceStopTriggered(false);
    }

    /**
     * Invoked to perform initial preparation before starting actual sync.
     *
     * @return {@code true} if sync can go ahead, {@code false} if sync can not proceed
     */
    protected boolean preSynchProcess() {
        return true;
    }

    private boolean acquireSyncLock() {
        // getAndSet returns the old value, so true comes back only to the caller that changed the
        // flag from false to true.
        return !spacesSyncInProgress.getAndSet(true);
    }

    public void releaseSyncLock() {
        // Clears the flag regardless of which caller set it.
        spacesSyncInProgress.set(false);
    }

    /**
     * Returns a boolean to indicate whether the user sync is running or not
     *
     * @return true or false
     */
    @Override
    public boolean isSyncInProgress() {
        // Reflects only this instance's flag, not the status held by the management service.
        return spacesSyncInProgress.get();
    }

    /**
     * Gracefully stops running sync.
     */
    @Override
    public UserSyncResponseStatus stopSyncGracefully() {
        UserSyncResponseStatus status = null;
        try {
            if (mgmtService.isSpacesSyncInProgress()) {
                if (isSyncInProgress()) {
                    try {
                        // The flag is raised before the STOPPING write, so the running pass still
                        // stops even if that write fails and null is returned.
                        SpacesSyncForceStopStatus.setSpacesSyncForceStopTriggered(true);
                        zangConfigDAO.setUserLastSyncStatus(SpacesSyncStatus.STOPPING);
                        status = UserSyncResponseStatus.STOPPING;
                    } catch (CommonDataStoreException e) {
                        LOGGER.logException(e, "Error updating STOPPING user sync status");
                    }
                } else {
                    try {
                        zangConfigDAO.setUserLastSyncStatus(SpacesSyncStatus.STOPPED);
                        status = UserSyncResponseStatus.STOPPED;
                    } catch (CommonDataStoreException e) {
                        LOGGER.logException(e, "Error updating STOPPED user sync status");
                    }
                }
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Failed to stop Spaces sync audit");
        }
        return status;
    }

}
