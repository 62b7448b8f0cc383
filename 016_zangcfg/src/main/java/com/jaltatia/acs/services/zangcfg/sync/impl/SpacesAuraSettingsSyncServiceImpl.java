package com.jaltatia.acs.services.zangcfg.sync.impl;

import com.jaltatia.acs.datalayer.common.SpacesAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesAuraSettingsSource;
import com.jaltatia.acs.datalayer.common.SpacesAuraUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesLDAPSettings;
import com.jaltatia.acs.datalayer.common.SpacesUpdatedUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserSettings;
import com.jaltatia.acs.datalayer.dao.SpacesAuraSettingsDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.sync.SpacesAuraSettingsSyncService;
import com.jaltatia.acs.services.zangcfg.util.ZangCfgUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.SpacesSyncForceStopStatus;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.directory.common.LdapUserData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.codec.digest.DigestUtils;

public class SpacesAuraSettingsSyncServiceImpl implements SpacesAuraSettingsSyncService {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesAuraSettingsSyncServiceImpl.class.getName());

    private static final String SYNC_TYPE = "SpacesAuraSettingsSync";

    private final AtomicBoolean syncInProgress = new AtomicBoolean(false);

    private final SpacesManagementService mgmtService;

    private final SpacesAuraSettingsDAO auraSettingsDAO;

    private final SyncTimeDAO syncTimeDAO;

    /**
     * Reassigned at the start of each sync, which only runs while the sync flag is held.
     */
    private Map<String, String> companies = null;

    public SpacesAuraSettingsSyncServiceImpl(SpacesManagementService mgmtService, SpacesAuraSettingsDAO auraSettingsDAO,
            SyncTimeDAO syncTimeDAO) {
        this.mgmtService = mgmtService;
        this.auraSettingsDAO = auraSettingsDAO;
        this.syncTimeDAO = syncTimeDAO;
    }

    @Override
    public void doSync() throws CEException {
        // getAndSet makes the check and the claim one atomic step, so only one sync runs per
        // instance. A concurrent caller returns at once instead of waiting.
        if (!acquireSyncLock()) {
            LOGGER.info("Spaces aura settings sync is already in progress; skipping the data sync.");
            return;
        }

        // The companies field must be loaded before preSynchProcess, which reads it. IN_PROGRESS
        // is saved only once the preconditions pass, so a skipped run leaves the last stored
        // status unchanged.
        try {
            // Get the configured companies.
            companies = mgmtService.getConfiguredCompanies();
            // Validate sync preconditions for carrying-on with the sync.
            if (preSynchProcess()) {
                // Save the transient sync status to Cassandra DB
                processSyncStatus(SpacesSyncStatus.IN_PROGRESS);

                // Perform actual sync
                SpacesSyncStatus syncStatus = doActualSync();
                // Save sync status to Cassandra DB
                processSyncStatus(syncStatus);
            } else {
                LOGGER.logBuilderFinest("Pre conditions not met. So spaces aura settings sync will not run...");
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Error while running spaces aura settings data sync: ", e);
            // Save the sync status to Cassandra DB
            processSyncStatus(SpacesSyncStatus.FAILED);
            // FAILED is saved before rethrowing. If saving the status fails too, its CEException
            // replaces this one.
            throw e;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime exception while running spaces aura settings data sync: ", e);
            // Save the sync status to Cassandra DB
            processSyncStatus(SpacesSyncStatus.FAILED);
            throw e;
        } finally {
            // The flag is cleared on every exit path, including failure and stop, so a later sync
            // can run.
            releaseSyncLock();
        }
    }

    /**
     * This never throws CEException or RuntimeException; it turns them into a status. A stop
     * request becomes STOPPED rather than FAILED. A CEException from a single user ends the whole
     * run as FAILED, and the remaining users and companies are not processed.
     */
    private SpacesSyncStatus doActualSync() {
        SpacesSyncStatus syncStatus;
        try {
            //delete the old records related to already sent data
            mgmtService.removeOldUpdateData();

            if (CommonUtils.isMapNotNullOrEmpty(companies)) {
                // Sync per company.
                boolean lastSentResponsePresent = checkIfAnyLastSentResponsePresent();
                for (String companyId : companies.keySet()) {
                    List<SpacesUserInfo> users = mgmtService.getAllUsersWithBasicInfoForCompany(companyId);
                    // dataSentBefore is decided per company: it is true only when some source has
                    // a last sent response and that company already has at least one row in the
                    // aura settings main table. So a company's
                    // first sync fills the main table without writing ADDED records to the update
                    // tables.
                    boolean dataSentBefore = lastSentResponsePresent && isAuraSettingMainTableHasAnyEntry(companyId);

                    if (CommonUtils.isCollectionNotNullOrEmpty(users)) {
                        for (SpacesUserInfo user : users) {

                            // Checked before each user, so a stop takes effect between users.
                            // Users already processed keep their saved changes.
                            if (SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
                                LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping updating licensed user");
                                throw new SpacesSyncStopException();
                            }
                            // Process user info
                            processUser(user, dataSentBefore);
                        } // end for users
                    } else {
                        LOGGER.logBuilderFinest("No users found in aura settings sync for the company : ", companyId);
                    }
                } // end for companies
            } else {
                // There is nothing to do for the company, so just return the status as 'successful'.
                LOGGER.info("No companies found. Spaces Aura settings data sync will not run...");
            }

            // Also reached when there are no companies, so an empty configuration counts as a
            // successful run.
            syncStatus = SpacesSyncStatus.SUCCESSFUL;
        } catch (CEException e) {
            LOGGER.logException(e, "Error while running spaces aura settings actual data sync : ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime error while running spaces aura settings actual data sync: ", e);
            syncStatus = SpacesSyncStatus.FAILED;
        } catch (SpacesSyncStopException e) {
            LOGGER.logException(e, "Spaces sync stop is triggered while running spaces aura settings actual data sync: ", e);
            syncStatus = SpacesSyncStatus.STOPPED;
        }

        return syncStatus;
    }

    protected SpacesUserSettings getSpacesUserSettings(String email) throws CEException, DirectoryException {

        String attributeIdValue = null;

        List<LdapUserData> usersList = ZangCfgUtils.getLdapAttributeUID(email);

        if (CommonUtils.isCollectionNullOrEmpty(usersList)) {
            LOGGER.logBuilderFinest("User skipped from sync as could not find ldap details with email :", email);
            return null;
        }

        // Only the first LDAP match is used. The keys are checked in a fixed order of precedence,
        // with samaccountname first and uid last. The first key present wins, even if its value is
        // empty.
        Map<String, String> attributes = usersList.get(0).getAttributes();
        LOGGER.logBuilderFinest("attributes fetched from ldap in settings sync : ", attributes);
        if (attributes.containsKey("samaccountname")) {
            attributeIdValue = attributes.get("samaccountname");
        } else if (attributes.containsKey("userprincipalname")) {
            attributeIdValue = attributes.get("userprincipalname");
        } else if (attributes.containsKey("mail")) {
            attributeIdValue = attributes.get("mail");
        } else if (attributes.containsKey("uid")) {
            attributeIdValue = attributes.get("uid");
        }

        LOGGER.logBuilderFinest("The value for UID attribute Id ", attributeIdValue);

        SpacesAuraSettings newAuraSettings = null;

        if (CommonUtils.isStringNullOrEmpty(attributeIdValue)) {
            LOGGER.logBuilderFinest("As LDAP configuration UID Attribute ID field value based attribute value for an user is null , spaces aura settings wont be fetched");
        } else {
            try {
                // A failed fetch skips only this user, so one unreachable lookup does not fail the
                // sync.
                newAuraSettings = AutoCfgServiceContext.getInstance().getSpacesUserAuraSettings(attributeIdValue);
            } catch (CEException ce) {
                LOGGER.logException(ce, "Failed to fetch spaces user's aura settings, user will be skipped from sync : email ", email, ce);
                return null;
            }
        }

        // Also reached when attributeIdValue is empty. The result then carries null aura settings,
        // which processUser treats as "no settings".
        SpacesLDAPSettings spacesLdapSettings = new SpacesLDAPSettings(attributeIdValue);
        return new SpacesUserSettings(spacesLdapSettings, newAuraSettings);
    }

    private void processUser(SpacesUserInfo user, boolean dataSentBefore) throws CEException {
        String email = null;
        try {
            if (null != user) {
                LOGGER.logBuilderFinest("Processing spaces user for aura settings sync : ", user.getZangUserId());

                //The primary email is used to look up the user's LDAP attributes and aura settings
                email = getPrimaryEmail(user);
                if (CommonUtils.isStringNullOrEmpty(email)) {
                    LOGGER.logBuilderInfo("No primary email found for the user, so skipping it from spaces aura setting sync process: user : ", user.getZangUserId(), " company : ", user.getCompanyId());
                    return;
                }
                SpacesUserSettings spacesUserSettings = getSpacesUserSettings(email);
                if (spacesUserSettings == null) {
                    return;
                }
                SpacesAuraSettings newAuraSettings = spacesUserSettings.getAuraSettings();
                //Fetch old settings to check if there is any change in the aura settings for each user
                SpacesUserAuraSettings userInfo = auraSettingsDAO.getSpacesAuraSettingsMain(user.getCompanyId(), user.getZangUserId());
                String companyId = user.getCompanyId();
                String spacesUserId = user.getZangUserId();
                // Settings fetched with no error but empty (no usable LDAP id) count as a removal:
                // an existing row is deleted and reported DELETED. A fetch error returns null
                // earlier instead, which leaves the stored row untouched.
                if (newAuraSettings == null) {
                    if (userInfo != null) {
                        processUserWithNoSettings(companyId, spacesUserId, email, userInfo.getSettings(), dataSentBefore, true);
                        return;
                    } else {
                        // both new user info and settings are null, so skipping it
                        LOGGER.logBuilderFinest("Existing user data and aura settings not found. User will be skipped, nothing to be done...", spacesUserId, companyId);
                        return;
                    }
                }
                //compute hash value and check user new settings with old settings
                String json = PojoMapper.toJson(spacesUserSettings, false);
                String settingsHash = DigestUtils.md5Hex(json);
                SpacesUserAuraSettings userSettings = new SpacesUserAuraSettings(companyId, spacesUserId, email, spacesUserSettings, settingsHash);

                if (userInfo != null) {
                    // Equal hashes mean nothing changed, so neither the main table nor the update
                    // tables are written.
                    if (!(userInfo.getHash().equals(settingsHash))) {
                        // insert or update the entry in aura settings main based on match
                        LOGGER.logBuilderFinest("Hashes are different : ", spacesUserId, userInfo.getHash(), settingsHash);
                        saveUserData(userSettings, userInfo.getSettings(), SpacesAuraUserStatus.UPDATED, dataSentBefore);
                    } else {
                        LOGGER.logBuilderFinest("Entry already exists for the user with same hash. No need to save again: ", spacesUserId, " company : ", companyId);
                    }
                } else {
                    // insert or update the entry in aura settings main based on match
                    LOGGER.logBuilderFinest("Existing spaces aura user settings not found : ", spacesUserId);
                    saveUserData(userSettings, null, SpacesAuraUserStatus.ADDED, dataSentBefore);
                }
            } else {
                LOGGER.error("Unexpected: spaces user is null..");
            }
        } // end try
        catch (IOException | DirectoryException e) {
            LOGGER.logException(e, "Failed to process user aura settings: email ", email, e);
            // IO and directory failures are wrapped, which ends the current run through
            // doActualSync's CEException handler.
            throw new CEException("Failed to process user aura settings : ", e);
        }
    }

    /**
     * Removes the user's main row and both update-table rows, then records a DELETED entry that
     * carries the old settings and null new settings. The update-time UUID is read before the
     * by-user row is deleted.
     */
    private void processUserWithNoSettings(String companyId, String spacesUserId, String email, SpacesUserSettings oldAuraSettings, boolean dataSentBefore, boolean userDataExists)
            throws CEException {
        if (userDataExists) {
            auraSettingsDAO.deleteSpacesUserAuraSettingsMain(companyId, spacesUserId);
            UUID updatedTimeUUID = auraSettingsDAO.getSpacesAuraUserUpdatedTime(companyId, spacesUserId);
            if (null != updatedTimeUUID) {
                auraSettingsDAO.deleteUpdateTableByUuid(companyId, updatedTimeUUID);
            }
            auraSettingsDAO.deleteUpdateByUserIdTableRow(companyId, spacesUserId);
        }
        if (dataSentBefore) {
            // If data sent before, only then we are inserting the update settings info
            SpacesUpdatedUserAuraSettings deletedUser = new SpacesUpdatedUserAuraSettings(companyId, null, spacesUserId, email, oldAuraSettings, null, SpacesAuraUserStatus.DELETED.name());
            auraSettingsDAO.saveUpdatedUserSettingsInfo(deletedUser);
        } else {
            // If data has not been sent before, we are not inserting into update tables
            LOGGER.logBuilderFinest("Data not sent before, so not inserting deleted status in the update tables: ", spacesUserId, companyId);
        }
    }

    /**
     * The main row is always written. The matching update record is written only when data was
     * sent before, with the status stored by its enum name.
     */
    protected void saveUserData(SpacesUserAuraSettings userSettings, SpacesUserSettings oldAuraSettings, SpacesAuraUserStatus status, boolean dataSentBefore) throws CEException {
        // Save new record in aura settings main
        auraSettingsDAO.saveSpacesAuraSettingsMain(userSettings);
        // If data sent before, only then we are inserting the update settings info
        if (dataSentBefore) {
            SpacesUpdatedUserAuraSettings updatedUser = new SpacesUpdatedUserAuraSettings(userSettings.getCompanyID(), null, userSettings.getSpacesUserID(), userSettings.getEmailAddress(),
                    oldAuraSettings, userSettings.getSettings(), status.name());
            auraSettingsDAO.saveUpdatedUserSettingsInfo(updatedUser);
        } else {
            // If data has not been sent before, we are not inserting into update tables
            LOGGER.logBuilderFinest("Data not sent before, so spaces aura user will not be inserted into the update tables: companyId : ", userSettings.getCompanyID(), " spacesUserId : ",
                    userSettings.getSpacesUserID());
        }
    }

    /**
     * Each call stores one SyncTime entry under SYNC_TYPE, stamped with the current time in epoch
     * milliseconds. Store errors are rethrown as CEException, so a failed status write fails the
     * caller.
     */
    private void processSyncStatus(SpacesSyncStatus status) throws CEException {
        try {
            // Create sync time entity
            SyncTime t = new SyncTime();
            t.setLastSyncStatus(status.toString());
            t.setLastSyncTime(System.currentTimeMillis());
            t.setSyncType(SYNC_TYPE);

            syncTimeDAO.save(t);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error while setting spaces last sync status ", e);
            throw new CEException("Error while setting spaces last sync status", e);
        }
    }

    /**
     * Checks whether any aura settings source holds the id of a last sent response.
     */
    private boolean checkIfAnyLastSentResponsePresent() throws CEException {
        //Figure out if we had data sent before. For this, we will see if any of the sources have id of the last sent response
        List<SpacesAuraSettingsSource> sources = mgmtService.getSpacesAuraSettingsSources();
        if (CommonUtils.isCollectionNotNullOrEmpty(sources)) {
            for (SpacesAuraSettingsSource source : sources) {
                // A single source with a last-sent response id is enough to return true.
                if (source.getLastSentResponseUUID() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAuraSettingMainTableHasAnyEntry(String companyId) throws CEException {

        List<SpacesUserAuraSettings> spacesUserMain = mgmtService.getSpacesUsersAuraSettingsByCompanyID(companyId, 1);

        if (CommonUtils.isCollectionNotNullOrEmpty(spacesUserMain)) {
            return true;
        }
        return false;
    }

    private String getPrimaryEmail(SpacesUserInfo user) {
        if (user != null) {
            // The first address flagged primary wins. A user with no primary address is skipped by
            // the caller.
            for (SpacesEmailAddress email : user.getEmails()) {
                if (email.isPrimary()) {
                    return email.getEmail();
                }
            }
        }
        return null;
    }

    /**
     * Performs the pre-condition checks before the actual data synchronization.
     */
    protected boolean preSynchProcess() throws CEException {
        // Pre check 1: Are any aura settings sources present?
        if (CommonUtils.isCollectionNullOrEmpty(auraSettingsDAO.getSpacesAuraSettingsSources())) {
            return false;
        }

        // Pre check 2: If there are no companies then nothing to do with auraSettings sync feature.
        if (CommonUtils.isMapNullOrEmpty(companies)) {
            return false;
        } else {
            return true;
        }
    }


    private boolean acquireSyncLock() {
        return !syncInProgress.getAndSet(true);
    }

    /**
     * Public, so the flag can also be cleared from outside doSync.
     */
    public void releaseSyncLock() {
        syncInProgress.set(false);
    }

    @Override
    public boolean isSyncInProgress() {
        return syncInProgress.get();
    }
}
