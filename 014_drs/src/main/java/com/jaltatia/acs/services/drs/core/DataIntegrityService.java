/*
 * Runs the contact integrity audit: it checks users one at a time, then cleans up rows whose
 * owning user no longer exists, and separately exports person ids claimed by more than one user.
 * The users checked are either an explicit set from the admin or failed-users sources, or a
 * resumable scan of the users table in token order. The scan position is kept in the lastTokenId
 * field and in the audit table, so a run cut short by the time limit resumes where it stopped. For
 * each user the steps are: lock, reset old status, run the strict-match rules, compare contacts
 * with the SM side through the PPM service, sync if they differ, record what is still wrong, then
 * unlock. The audit status moves from IN_PROGRESS to COMPLETED, or to FAILED when a CEException or
 * RuntimeException escapes.
 */
package com.jaltatia.acs.services.drs.core;

import au.com.bytecode.opencsv.CSVWriter;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.common.UserBatchInfo;
import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.acs.contacts.merge.core.MergeExecutor;
import com.jaltatia.acs.contacts.merge.core.impl.MergeExecutorImpl;
import com.jaltatia.acs.datalayer.common.AuditStatus;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.common.UserInfo;
import com.jaltatia.acs.datalayer.dao.AuditDAO;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.keyspace.KeyspaceNameResolverFactory;
import com.jaltatia.acs.domain.AuditConfiguration;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.PersonIndex;
import com.jaltatia.acs.domain.PersonIndexStrictMatch;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.DataIntegrityRule;
import com.jaltatia.acs.enums.IntegrityCheckSource;
import com.jaltatia.acs.enums.LockAction;
import com.jaltatia.acs.enums.PPMSyncSource;
import com.jaltatia.acs.enums.UserDataIntegrityStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.SMContactData;
import com.jaltatia.acs.services.drs.core.exceptions.PPMServiceException;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.impl.DrsDAOImpl;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This module is responsible for data integrity checks and corrections and this is supposed to be executed as part of Contact integrity Audit
 *
 */
public class DataIntegrityService {

    /**
     * Diagnostic logger for progress and per-user errors; AUDIT_LOGGER below records events only
     * for manual runs.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(DataIntegrityService.class.getName());
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();

    /**
     * Page size for the full-table token scans of the person tables. The per-batch user count of
     * the audit comes from the audit configuration instead, when one is stored.
     */
    private static final int BATCH_SIZE = Integer.getInteger("com.jaltatia.acs.person.batch.size", 500);
    /**
     * Only the text "true", in any letter case, forces the system-level cleanup to run after the
     * time limit has passed; the default is "true", so by default the cleanup always follows a
     * full scan.
     */
    private static final String FORCE_SYSTEM_LEVEL_CHECKS = System.getProperty("com.jaltatia.acs.dataintegrity.force.system.level.checks", "true");
    /**
     * Read once when the class loads; findConflictingContacts writes its CSV file into this
     * directory.
     */
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");

    /**
     * The DAOs are supplied through the constructor and shared by every method; none of them is
     * replaced after construction.
     */
    private final UserDAO userDAO;
    private final PersonDAO personDAO;
    private final ContactDAO contactDAO;
    private final AuditDAO auditDAO;
    /**
     * Used only by syncContactsWithPPM, to resync one user's contacts after a mismatch is found.
     */
    private final PPMDrsSyncService ppmDrsSyncService;

    /**
     * Cursor of the token-ordered user scan. runDataIntegrityChecksAndCorrections sets it and
     * processNormalUserBatches advances it, so two runs on one instance would share a single
     * cursor.
     */
    private long lastTokenId;

    /**
     * Status values written to the conflicted-users status table after each export, depending on
     * whether any row was written.
     */
    private static final String CONFLITING_CONTACTS_FOUND = "CONFLICTING_CONTACTS_FOUND";
    private static final String NO_CONFLICTING_CONTACTS = "NO_CONFLICTING_CONTACTS";

    private static final String CONFLICTING_CONTACTS_FILE_NAME = "ConflictingContacts.csv";

    /**
     * Stores the collaborators as given; no argument is checked for null here.
     */
    public DataIntegrityService(UserDAO userDAO, PersonDAO personDAO, ContactDAO contactDAO, AuditDAO auditDAO, PPMDrsSyncService ppmDrsSyncService) {
        this.userDAO = userDAO;
        this.personDAO = personDAO;
        this.contactDAO = contactDAO;
        this.auditDAO = auditDAO;
        this.ppmDrsSyncService = ppmDrsSyncService;
    }

    /**
     * Default entry point: the CI_AUDIT source with no user ids, so the run takes the full
     * token-scan branch.
     */
    public void runDataIntegrityChecksAndCorrections() throws CEException {
        runDataIntegrityChecksAndCorrections(IntegrityCheckSource.CI_AUDIT, null);
    }

    /**
     * Does no work while the stored configuration disables the audit. A disabled audit returns
     * normally without changing the audit status. Any CEException or RuntimeException marks the
     * audit FAILED and is rethrown to the caller; checked exceptions from single users are handled
     * in the per-user loops and never reach here.
     */
    public void runDataIntegrityChecksAndCorrections(IntegrityCheckSource source, Set<Long> userIds) throws CEException {
        try {
            if (checkIfIntegrityAuditIsEnabled()) {
                Instant start = Instant.now();

                //Set the status of the audit to IN_PROGRESS in the database
                auditDAO.updateAuditStatus("Contact Integrity Audit", AuditStatus.IN_PROGRESS);

                // The same configuration supplies the time limit and the batch size; when it is
                // null the stop time stays Instant.MAX and the default BATCH_SIZE is used.
                AuditConfiguration configuration = auditDAO.getAuditConfiguration("Contact Integrity Audit");
                // Without a stored configuration the audit runs with no time limit.
                Instant stop = Instant.MAX;
                if (configuration != null) {
                    int maxRunningHours = configuration.getMaxRunningHours();
                    // The multiplication is done in long arithmetic. Example: maxRunningHours 4
                    // gives stop = start + 14400 seconds. A value of 0 makes stop equal to start,
                    // so both user loops stop before the first user.
                    stop = start.plusSeconds(maxRunningHours * 3600L);
                }

                //Unlock the users if there are any which were locked before.
                unlockAllUsers();

                // The admin and failed-users sources check only the given ids. A null or empty set
                // does no user work. This branch never runs the system-level cleanup, yet the
                // audit is still marked COMPLETED.
                if (source.equals(IntegrityCheckSource.ADMIN_UI) || source.equals(IntegrityCheckSource.FAILED_USERS_AUDIT)) {
                    if (CommonUtils.isCollectionNotNullOrEmpty(userIds)) {
                        LOGGER.logBuilderWarn("Running manual data integrity checks for number of users : ", userIds.size());
                        processManualUsers(userIds, source, stop);
                    }
                } else {
                    //loop through each user record, put a lock on the user
                    lastTokenId = auditDAO.getLastBatchTokenId("Contact Integrity Audit");
                    // A stored value of 0 is treated as "no saved position", so the scan starts at
                    // the lowest possible token.
                    if (lastTokenId == 0) {
                        lastTokenId = Long.MIN_VALUE;
                    }

                    boolean allUsersProcessed = false;
                    while (!allUsersProcessed) {
                        // Passes the cursor that processNormalUserBatches advances after each
                        // successful user. The page size comes from the configuration, or from
                        // BATCH_SIZE when no configuration is stored.
                        List<UserBatchInfo> userBatch = userDAO.findUserBatch(lastTokenId, configuration == null ? BATCH_SIZE : configuration.getBatchSize());
                        if (CommonUtils.isCollectionNotNullOrEmpty(userBatch)) {
                            boolean isTimeExpired = processNormalUserBatches(userBatch, stop);
                            if (isTimeExpired) {
                                LOGGER.logBuilderFinest("Time expired, stopping the batch processing of users in CI audit");
                                // Leaves the stored token at the last user that succeeded, so the
                                // next run resumes after that user instead of starting over.
                                break;
                            }
                        } else {
                            LOGGER.logBuilderFinest("No more users found in next batch. Audit will reset the token back to min value and start batch processing afresh in next cycle");
                            // An empty batch marks the end of the table; resetting the stored
                            // token makes the next run start a fresh pass from the beginning.
                            auditDAO.updateLastTokenId("Contact Integrity Audit", Long.MIN_VALUE);
                            allUsersProcessed = true;
                        }
                    }

                    // With forcing on (the default), the cleanup runs even after the time limit is
                    // hit; otherwise it runs only while time remains.
                    if (isForcedSystemIntegrityCheckEnabled() || Instant.now().compareTo(stop) < 0) {
                        runSystemLevelDataIntegrityProcess();
                    } else {
                        LOGGER.logBuilderFinest("Skipping system level data integrity checks as max running hours time limit has expired");
                    }
                }
                // Also reached after a time-limit break, so COMPLETED means the run ended
                // normally, not that every user was checked.
                auditDAO.updateAuditStatus("Contact Integrity Audit", AuditStatus.COMPLETED);
            } else {
                LOGGER.warn("Contact Integrity audit is disabled, so no further processing will happen...");
            }
            LOGGER.fine("Contact Integrity checks have been completed");
        } catch (CEException | RuntimeException e) {
            // Records FAILED before rethrowing, so the stored status never stays at IN_PROGRESS
            // after an exception of these types.
            LOGGER.logException(e, "Exception while processing contact integrity audit checks :", e.getMessage());
            auditDAO.updateAuditStatus("Contact Integrity Audit", AuditStatus.FAILED);
            throw e;
        }
    }

    /*
     To find the conflicting contacts in the keyspace i.e., same pid is belongs to the multiple users
    */
    public void findConflictingContacts() {
        // FileWriter opens without append, so each run overwrites the previous export at this
        // path.
        String filePath = SCRIPTS_DIR +  File.separator + CONFLICTING_CONTACTS_FILE_NAME;
        File file = new File(filePath);
        String header[] = {"User email", "Contact Identifier"};
        int conflictingContactsCount = 0;
        try (CSVWriter writer = new CSVWriter(new FileWriter(file))) {
            LOGGER.logBuilderFinest("Finding the conflicting contacts");
            writer.writeNext(header);
            // Loads the whole strict-match table, paged by BATCH_SIZE from the lowest token, into
            // a map keyed by person id with all of that id's index rows.
            Map<Long, List<PersonIndexStrictMatch>> personIdsToPersonIdxMap = personDAO.findAllRowsOfPersonsIndexStrictMatchUsingToken(new HashMap<>(), Long.MIN_VALUE, BATCH_SIZE);
            for (Map.Entry<Long, List<PersonIndexStrictMatch>> entry : personIdsToPersonIdxMap.entrySet()) {
                List<PersonIndexStrictMatch> listOfPersonIndexes = entry.getValue();
                // Distinct owners of one person id. The pid counts as conflicting only when more
                // than one user owns rows for it; duplicate rows of one owner collapse in the set.
                Set<Long> ouids = listOfPersonIndexes.stream()
                        .map(n -> n.getOwnerUserId())
                        .collect(Collectors.toSet());
                if (ouids.size() > 1) {
                    // Writes one CSV row per owning user. For example, a pid owned by three users
                    // adds three rows and raises the count by three.
                    for (long userId : ouids) {
                        long personId = entry.getKey();
                        String userEmail = userDAO.findEmailByUserId(userId);
                        String personEmail = null;
                        String phoneNumber = null;
                        // Same list as entry.getValue(); it is scanned again to keep only this
                        // owner's index values.
                        List<PersonIndexStrictMatch> personIndexValues = personIdsToPersonIdxMap.get(personId);
                        for(PersonIndexStrictMatch value : personIndexValues){
                            if (value.getOwnerUserId() == userId){
                                String idxVal = value.getIndexValue();
                                // Classifies index values: any value with "@" counts as an email,
                                // an all-digit value counts as a phone number, and anything else
                                // is ignored. A later match overwrites an earlier one of the same
                                // kind.
                                if (idxVal.contains("@")){
                                    personEmail = idxVal;
                                } else if (idxVal.matches("\\d+")){
                                    phoneNumber = idxVal;
                                }
                            }
                        }
                        // Prefers the indexed email. Otherwise it resolves an identifier from the
                        // phone number, which yields null when the phone is also missing.
                        String contactIdentifier = CommonUtils.isStringNullOrEmpty(personEmail) ? getPersonIdentifierUsingPhoneNumber(phoneNumber):personEmail;
                        String[] data1 = {userEmail, contactIdentifier};
                        writer.writeNext(data1);
                        conflictingContactsCount++;
                    }
                }
            }
            // The writer is closed only when the try block ends, so this flush puts the rows on
            // disk before the file is pushed to the cluster below.
            writer.flush();
            String status = conflictingContactsCount > 0 ? CONFLITING_CONTACTS_FOUND : NO_CONFLICTING_CONTACTS;
            LOGGER.logBuilderFinest("Updating the status in contacts conflicted users status table " + status);
            // Inserted on every successful export, including the NO_CONFLICTING_CONTACTS case. It
            // is not inserted when an exception stops the method earlier.
            StoresHolder.getContactsConflictedUsersStatusDAO().insertContactsConflictedUsersStatus(status);

            //Transfer the conflicting contacts file to the cluster
            ConfigurationStore configurationStore = StoresHolder.getConfigurationStore();
            // Builds a client with the configured hostname verifier, a new ClusterStore, the local
            // FQDN and a freshly generated authentication token.
            FileTransferClusterClient fileTransferClusterClient = new FileTransferClusterClient(
                configurationStore.getHostnameVerifier(), new ClusterStore(),ClusterConstants.LOCAL_FQDN,
                ClusterStore.generateAuthenticationToken());
            LOGGER.logBuilderFinest("Transfering conflicting contacts file to the cluster ");
            fileTransferClusterClient.pushFilesToCluster("ACS",
                new FileTransferMetadata("Conflicting Contacts File", CONFLICTING_CONTACTS_FILE_NAME),
                new File(filePath), "acs", ACSConstants.SERVER_UUID);
         } catch (CEException | CommonDataStoreException | IOException e) {
            LOGGER.logException(e, "Error in finding the incorrect contacts with same contact Ids ", e.getMessage());
          } catch (FileTransferException e) {
            LOGGER.logException(e, "Error in tansfering the conflicting contacts and its user emails file to a cluster ", e.getMessage());
          }
    }

    /**
     * @param phoneNumber
     * @return personIdentifier
     */
    private String getPersonIdentifierUsingPhoneNumber(String phoneNumber) throws CommonDataStoreException {
        // Returns null when the phone number is null or empty. Otherwise the result is never
        // empty, because the phone number itself is the last fallback.
        String personIdentifier = null;
        DrsDAO drsDAO = new DrsDAOImpl();
        PhoneNumberStore phoneNumberStore = StoresHolder.getPhoneNumberDataStore();
        // The merge executor is built only to supply the precedence order that the phone-number
        // lookup uses.
        MergeExecutor mergeExecutor = new MergeExecutorImpl(personDAO, contactDAO, drsDAO);
        if (!CommonUtils.isStringNullOrEmpty(phoneNumber)) {
            List<QuickSearchResult> quickSearchResult =
                    phoneNumberStore.findPhoneNumberDetailsInSerial(phoneNumber,
                            mergeExecutor.getPrecedenceOrder());

            // The first search result that carries a non-empty LDAP email wins. An empty string
            // means no result had one.
            String ldapEmail = quickSearchResult.stream()
                    .filter(x -> x.getLdapHandleDetails() != null && !CommonUtils.isStringNullOrEmpty(x.getLdapHandleDetails().getEmailAddress()))
                    .map(x -> x.getLdapHandleDetails().getEmailAddress())
                    .findFirst()
                    .orElse("");
            if (CommonUtils.isStringNullOrEmpty(ldapEmail)) {
                // Without an LDAP email, the first result that has a non-empty SMGR handle from
                // the default comm profile supplies the identifier; the search stops at that
                // result.
                for (QuickSearchResult result : quickSearchResult) {
                    List<SMGRHandleData> smgrHandleData = result.getSmgrDataHandleData();
                    String smgrEmail = smgrHandleData.stream()
                            .filter(x -> x.isFromDefaultCommProfile() && !CommonUtils.isStringNullOrEmpty(x.getValue()))
                            .map(x -> x.getValue())
                            .findFirst()
                            .orElse("");
                    if (!CommonUtils.isStringNullOrEmpty(smgrEmail)) {
                        personIdentifier = smgrEmail;
                        break;
                    }
                }
            } else {
                personIdentifier = ldapEmail;
            }
            // Example: a number "12345" with neither an LDAP email nor a matching SMGR handle is
            // returned as "12345".
            if (CommonUtils.isStringNullOrEmpty(personIdentifier)) {
                personIdentifier = phoneNumber;
            }
        }
        return personIdentifier;
    }

    private boolean isForcedSystemIntegrityCheckEnabled() {
        boolean enabled = false;
        if (FORCE_SYSTEM_LEVEL_CHECKS.equalsIgnoreCase("true")) {
            enabled = true;
        }
        LOGGER.logBuilderFinest("Forced system level check enabled status : ", enabled);
        return enabled;
    }

    /**
     * Used for the admin and failed-users sources. The ids are taken from the set once, so the
     * order in which users are processed follows the set's iteration order.
     */
    private void processManualUsers(Set<Long> userIds, IntegrityCheckSource source, Instant stop) throws CEException {
        LOGGER.logBuilderFine("Running data integrity checks for userIds : ", userIds);
        AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.MANUAL_CI_PROCESSING, null, "Manual CI", "Processing", null, userIds, null));
        // Fetches all csUserId mappings in one call instead of one lookup per user.
        Map<Long, Long> userIdCsUserIdMap = userDAO.getCsUserIdsByUserIdList(new ArrayList<Long>(userIds));
        Set<Long> userIdsProcessed = new HashSet<>();
        Set<Long> userIdsFailed = new HashSet<>();
        for (long userId : userIds) {
            // Checked before each user. Users not reached are neither processed nor failed, so
            // they are not deleted below and stay pending for the next run.
            if (Instant.now().compareTo(stop) >= 0) {
                LOGGER.logBuilderFinest("Stopping the user level data integrity checks since max running hours time limit has expired");
                break;
            }
            try {
                // A user with no mapping is still checked, with csUserId 0 passed on to the
                // contact comparison.
                long csUserId = 0;
                if (null != userIdCsUserIdMap.get(userId)) {
                    csUserId = userIdCsUserIdMap.get(userId);
                } else {
                    LOGGER.logBuilderWarn("no csUserId found for the userId : ", userId);
                }
                LOGGER.logBuilderFinest("processing data integrity checks for the user id : ", userId);
                lockAndProcessUser(userId, csUserId);
                userIdsProcessed.add(userId);
            } catch (CEException | CommonDataStoreException | IOException | PPMServiceException | RuntimeException e) {
                // A failure is recorded for this user and the loop moves on. The finally block
                // releases the lock whether or not the user succeeded.
                userIdsFailed.add(userId);
                LOGGER.logException(e, e.getMessage(),  "Exception occurred while processing data integrity checks for the user id : ", userId);
                userDAO.saveUserDataIntegrityState(userId, UserDataIntegrityStatus.FAILED, "Failure while processing user level data integrity checks");
            } finally {
                //Unlock the user
                userDAO.updateUserLockStatus(userId, "Contact Integrity Audit", LockAction.UNLOCK);
            }
        }
        LOGGER.logBuilderWarn("Number of users which were processed successfully during manual integrity checks : ", userIdsProcessed.size());
        LOGGER.logBuilderWarn("Number of users for which processing failed during manual integrity checks : ", userIdsFailed.size());
        //Delete the processed users from the pending integrity check users of the given source.
        switch (source) {
            // Only users that succeeded are removed from their pending table; failed users stay
            // queued for another attempt.
            case FAILED_USERS_AUDIT:
                userDAO.deleteForcedIntegrityCheckUsers(userIdsProcessed);
                break;
            case ADMIN_UI:
                userDAO.deleteManualIntegrityCheckUsers(userIdsProcessed);
                break;
            default:
                LOGGER.logBuilderFine("Source is wrong : ", source);
                break;
        }

        // Two audit events list the processed and failed user sets separately; either set may be
        // empty.
        AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.MANUAL_CI_USERS_PROCESSED, null, "Manual CI",
                "Processing Completed", null, userIdsProcessed, null));
        AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.MANUAL_CI_USERS_FAILED, null, "Manual CI",
                "Processing failed", null, userIdsFailed, null));
    }

    /**
     * @return true if the max running time expired before the batch was fully processed
     */
    private boolean processNormalUserBatches(List<UserBatchInfo> userBatch, Instant stop) throws CEException {

        // Returns true as soon as the stop time is reached. Each user's lock is released in a
        // finally block, whatever the outcome.
        LOGGER.warn("Starting to process normal batches of users for contact integrity checks...");

        Iterator<UserBatchInfo> iterator = userBatch.iterator();
        Set<Long> processedUserIds = new HashSet<>();
        Set<Long> failedUserIds = new HashSet<>();

        while (iterator.hasNext()) {
            // Checked before each user, so on expiry the rest of the batch is left untouched and
            // the caller breaks out of its loop.
            if (Instant.now().compareTo(stop) >= 0) {
                LOGGER.logBuilderFinest("Stopping the user level data integrity checks since max running hours time limit has expired");
                return true;
            }
            UserBatchInfo batchInfo = iterator.next();
            try {
                LOGGER.logBuilderFinest("processing data integrity checks for the user id : ", batchInfo.getUserId(), " : tokenId : ", batchInfo.getTokenId());
                lockAndProcessUser(batchInfo.getUserId(), batchInfo.getCsUserId());
                // The token is saved after every successful user, so an interrupted run resumes
                // just past it. A failed user does not advance the token.
                auditDAO.updateLastTokenId("Contact Integrity Audit", batchInfo.getTokenId());
                lastTokenId = batchInfo.getTokenId();
                processedUserIds.add(batchInfo.getUserId());
            } catch (CEException | CommonDataStoreException | IOException | PPMServiceException | RuntimeException e) {
                failedUserIds.add(batchInfo.getUserId());
                LOGGER.logException(e, e.getMessage(), "Exception occurred while processing data integrity checks for the user id : ", batchInfo.getUserId(), " : tokenId : ", batchInfo.getTokenId());
                // The FAILED state written here overwrites the STARTED state that
                // lockAndProcessUser left when the checks threw.
                userDAO.saveUserDataIntegrityState(batchInfo.getUserId(), UserDataIntegrityStatus.FAILED, "Failure while processing user level data integrity checks");
            } finally {
                //Unlock the user
                userDAO.updateUserLockStatus(batchInfo.getUserId(), "Contact Integrity Audit", LockAction.UNLOCK);
            }
        }
        LOGGER.logBuilderWarn("Number of users which were processed successfully for integrity checks in the current batch ", processedUserIds.size());
        LOGGER.logBuilderWarn("Number of users for which processing failed during integrity checks in the current batch ", failedUserIds.size());
        // False means every user in the batch was attempted, whether or not each succeeded.
        return false;
    }

    private void lockAndProcessUser(long userId, long csUserId) throws CEException, IOException, CommonDataStoreException, PPMServiceException {
        // A non-positive id throws before anything is locked. The callers catch it as a
        // RuntimeException and count the user as failed.
        if (userId <= 0) {
            throw new IllegalArgumentException("userId cannot be less than or equal to 0");
        }
        //Put the user record lock
        userDAO.updateUserLockStatus(userId, "Contact Integrity Audit", LockAction.LOCK);
        //Reset the user faulty flag and the user data integrity status flags left by a previous run, so the user is checked afresh
        resetUserDataIntegrityInfo(userId);
        //Set the user data audit status to started
        userDAO.saveUserDataIntegrityState(userId, UserDataIntegrityStatus.STARTED, "Starting the data integrity check process for the user");
        //to perform user level data integrity checks
        processUserLevelDataIntegrityChecks(userId, csUserId);
        //Set the user data audit status to processed.
        userDAO.saveUserDataIntegrityState(userId, UserDataIntegrityStatus.PROCESSED, "User level data integrity checks completed");
    }

    private void resetUserDataIntegrityInfo(long userId) throws CEException {
        userDAO.resetFaultyUserStatus(userId);
        userDAO.resetUserDataIntegrityStatus(userId);
    }

    /**
     * Loads the user; a null user, or one whose last DRS sync time is 0, is skipped.
     * lockAndProcessUser still marks a skipped user PROCESSED.
     */
    private void processUserLevelDataIntegrityChecks(long userId, long csUserId) throws CEException, CommonDataStoreException, IOException, PPMServiceException {

        User user = userDAO.get(userId);
        if (null != user) {
            if (user.getLastDrsSyncTime() != 0) {

                LOGGER.logBuilderFinest("Processing user level data integrity checks as user found in the DB ", userId, " csUserId : ", csUserId);
                final String email = user.getEmail();

                // Integer.MAX_VALUE as the limit fetches all of the user's contacts.
                List<ContactDetails> contactDetailsList = contactDAO.getContacts(userId, Integer.MAX_VALUE);
                // Stays null when the user has no contacts, and is passed to the strict-match
                // check as null.
                Map<Long, List<String>> pidEmailsMap = null;
                if (CommonUtils.isCollectionNotNullOrEmpty(contactDetailsList)) {
                    List<Contact> contacts = PPMDrsSyncService.buildContactFromContactDetails(contactDetailsList);
                    pidEmailsMap = buildPidEmailAddressesMap(contacts);
                }

                //To run the user level data integrity checks on strict match
                List<DataIntegrityRule> faultyUserRulesViolated = personDAO.runDataIntegrityChecksOnStrictMatch(userId, pidEmailsMap);

                //If there are any issues found in the strict match rules, then mark the user as a faulty user.
                if (CommonUtils.isCollectionNotNullOrEmpty(faultyUserRulesViolated)) {
                    // Saves one faulty-user entry per violated rule, each with that rule's value
                    // and message.
                    for (DataIntegrityRule rule : faultyUserRulesViolated) {
                        userDAO.saveFaultyUserStatus(userId, rule.getValue(), email, rule.getMessage());
                    }
                }

                // Remove pids that no longer exist from the person index
                personDAO.deleteNonExistentPidsFromPersonIndex(userId);

                //If user has SM profile
                if (user.hasSMProfile()) {
                    //check if contacts counts and the contactIds match between AADS and SM
                    processContactsMismatch(userId, csUserId, email);
                } else {
                    LOGGER.logBuilderFine("Contacts mismatch check skipped as the user doesn't have a SM profile ", userId, " csUserId: ", csUserId);
                }
            } else {
                LOGGER.logBuilderFine("Skipping user level data integrity checks since the last drs sync time = 0, i.e new user ", userId);
            }
        } else {
            LOGGER.logBuilderFine("User not existing in the DB, user level contact integrity checks will be skipped : ", userId);
        }
    }

    /**
     * Maps each contact's numeric pid to its email values. Contacts without emails are left out,
     * and a repeated pid keeps the last contact's emails.
     */
    private Map<Long, List<String>> buildPidEmailAddressesMap(List<Contact> contacts) {
        Map<Long, List<String>> contactsMap = new HashMap<>();
        for (Contact contact : contacts) {
            if (contact.getId() != null && contact.getId().getValue() != null) {
                // A non-numeric id throws NumberFormatException, a RuntimeException that the
                // per-user loops count as a failed user.
                long pid = Long.parseLong(contact.getId().getValue());
                List<ContactPrimaryHandle> emailAddresses = contact.getEmailAddresses();
                if (CommonUtils.isCollectionNotNullOrEmpty(emailAddresses)) {
                    List<String> emails = emailAddresses.stream().map(e -> e.getValue()).collect(Collectors.toList());
                    contactsMap.put(pid, emails);
                }
            } else {
                LOGGER.logBuilderFinest("Something is wrong, contact id or value should not be null");
            }
        }
        return contactsMap;
    }

    private void processContactsMismatch(long userId, long csUserId, String email) throws CEException, CommonDataStoreException, PPMServiceException {
        // The keyspace is derived from the user id; an empty or null result skips the comparison
        // entirely.
        String keyspace = KeyspaceNameResolverFactory.getKeyspaceNameResolver().getKeyspaceNameFromUserId(userId);
        if (!CommonUtils.isStringNullOrEmpty(keyspace)) {
            LOGGER.logBuilderFinest("keyspace found : ", keyspace);
            // SM statistics are fetched once. The checks after the sync compare fresh AADS data
            // against this same snapshot.
            SMContactData smContactData = PPMServiceFactory.getPPMService().getPPMContactsStatistics(csUserId);
            // Short-circuits: when the counts already differ, the id sets are not compared before
            // the sync.
            if (!checkIfContactCountsMatch(userId, csUserId, keyspace, smContactData.getCount()) || !checkIfCsContactIdsMatch(userId, smContactData.getCsContactIds())) {
                LOGGER.logBuilderFinest("Contact data mismatch found for the user : ", userId, " csUserId : ", csUserId);
                //Trigger a sync for the user
                syncContactsWithPPM(userId);
                //To check if count mismatch issue is resolved
                if (!checkIfContactCountsMatch(userId, csUserId, keyspace, smContactData.getCount())) {
                    //Save the faulty user status in the db, since this issue still exists
                    userDAO.saveFaultyUserStatus(userId, DataIntegrityRule.RULE_1.getValue(), email, DataIntegrityRule.RULE_1.getMessage());
                }

                //To check if contact Id lists mismatch issue is resolved
                if (!checkIfCsContactIdsMatch(userId, smContactData.getCsContactIds())) {
                    //Save the faulty user status in the db, since this issue still exists
                    userDAO.saveFaultyUserStatus(userId, DataIntegrityRule.RULE_2.getValue(), email, DataIntegrityRule.RULE_2.getMessage());
                }
            }
        } else {
            LOGGER.logBuilderWarn("keyspace found is null or empty for the userId. Skipping contacts mismatch checks ", userId, " csUserId : ", csUserId);
        }
    }

    private boolean checkIfContactCountsMatch(long userId, long csUserId, String keyspace, int contactCountSM) throws CEException, CommonDataStoreException {
        LOGGER.logBuilderFinest("Check if contacts count mismatch : ", userId, " csUserId : ", csUserId, " keyspace : ", keyspace, " contactCountSM : ", contactCountSM);
        // The result is a match only when the AADS count, read from the resolved keyspace, equals
        // the SM count exactly.
        int contactsCountAADS = contactDAO.getUserContactCount(userId, csUserId, keyspace);
        return contactsCountAADS == contactCountSM;
    }

    private boolean checkIfCsContactIdsMatch(long userId, Set<String> csContactIdsSM) throws CEException, CommonDataStoreException {
        // Relies on a non-null set from the DAO, since its size is logged unconditionally.
        Set<String> aadsCsContactIds = personDAO.getAllCsContactIdsFromPersons(userId);
        LOGGER.logBuilderFinest("AADS CsContactIds size ", aadsCsContactIds.size());
        LOGGER.logBuilderFinest("AADS CsContactIds : ", aadsCsContactIds);
        if (CommonUtils.isCollectionNotNullOrEmpty(csContactIdsSM)) {
            LOGGER.logBuilderFinest("SM CsContactIds size ", csContactIdsSM.size());
            LOGGER.logBuilderFinest("SM CsContactIds ", csContactIdsSM);
        }
        // Set equality ignores order, so {"a","b"} matches {"b","a"}. A null SM set never matches,
        // because equals returns false for null.
        return aadsCsContactIds.equals(csContactIdsSM);
    }

    private void syncContactsWithPPM(long userId) throws CEException, CommonDataStoreException {
        if (userId <= 0) {
            throw new IllegalArgumentException("userId should be greater than 0..");
        }
        LOGGER.logBuilderFinest("Triggering a PPM Sync for userId : ", userId);
        // Syncs just this one user, using the current time and the CONTACT_INTEGRITY_AUDIT source.
        ppmDrsSyncService.syncPpmContacts(PPMSyncSource.CONTACT_INTEGRITY_AUDIT, Collections.singletonList(userId), System.currentTimeMillis(), false);
    }

    /*
       Cleans up the data belonging to invalid or deleted user ids.
       1) fetch all the valid user ids from users table.
       2) fetch the csUserId to userId mapping.
       3) find the csUserIds whose user ids are NOT in the users table.
       4) delete those csUserIds from the user mapping.
       5) delete the person related data having user ids which are not in the users table.
     */
    private void runSystemLevelDataIntegrityProcess() throws CEException {

        LOGGER.fine("Starting to run the system level data integrity process check...");
        Set<Long> userIds = userDAO.fetchAllUserIdsfromUsers();
        Map<Long, Long> csUserToUserIdMap = userDAO.fetchCsUserToUserIdMap();
        // Example: valid users {1,2} and mapping {10→1, 11→3} make csUserId 11 invalid, because
        // user 3 is not in the users table.
        Set<Long> invalidCsUserIds = csUserToUserIdMap.entrySet().stream()
                .filter(entry -> !userIds.contains(entry.getValue()))
                .map(entry -> entry.getKey())
                .collect(Collectors.toSet());

        if (CommonUtils.isCollectionNotNullOrEmpty(invalidCsUserIds)) {
            userDAO.deleteRowsFromUserMapping(invalidCsUserIds);
        }
        // Person cleanup runs even when no mapping rows were invalid, because person rows can
        // still be orphaned.
        removePersonRelatedDataHavingInvalidUserId(userIds);
    }

    /*
        Deleting Other Person related data on the basis of valid userIds.
        Following are the steps to clean the person data for invalid user ids
            1) Delete rows from strict match which doesnt exist in the list of valid user ids.
            2) Delete rows from person_index which doesnt exist in the list of valid user ids.
            3) finally delete rows from persons which doesnt exist in the list of valid user ids.
     */

    private void removePersonRelatedDataHavingInvalidUserId(Set<Long> validUserIds) throws CEException {
        // All three tables are read in full, paged by BATCH_SIZE from the lowest token, before any
        // row is deleted.
        List<Person> persons = personDAO.findAllRowsOfPersonsUsingToken(new ArrayList<Person>(), Long.MIN_VALUE, BATCH_SIZE);
        List<PersonIndex> personIndexes = personDAO.findAllRowsOfPersonsIndexUsingToken(new ArrayList<PersonIndex>(), Long.MIN_VALUE, BATCH_SIZE);
        List<PersonIndexStrictMatch> strictMatchRows = personDAO.findAllRowsOfPersonsIndexStrictMatchUsingToken(new ArrayList(), Long.MIN_VALUE, BATCH_SIZE);
        for (PersonIndexStrictMatch row : strictMatchRows) {
            if (!validUserIds.contains(row.getOwnerUserId())) {
                // Strict-match and index rows are deleted one at a time; the person rows are
                // removed in a single call at the end.
                personDAO.deleteRowFromStrictMatchWithoutRollBack(row.getIndexValue(), row.getOwnerUserId());
            }
        }
        for (PersonIndex personIndex : personIndexes) {
            if (!validUserIds.contains(personIndex.getOwnerUserId())) {
                personDAO.deletePersonIndexRowWithoutRollback(personIndex);
            }
        }
        // Keeps only the persons whose owner is not a valid user.
        List<Person> personsToBeDeleted = persons.stream()
                .filter(person -> !validUserIds.contains(person.getOwnerUserID())).collect(Collectors.toList());
        if (CommonUtils.isCollectionNotNullOrEmpty(personsToBeDeleted)) {
            LOGGER.logBuilderFinest("Deleting pids from persnos table based on the valid User Ids set");
            personDAO.deletePersonsByIdAndSource(personsToBeDeleted);
        } else {
            LOGGER.logBuilderFinest("No pids in persons table to be deleted for the valid user id set...");
        }
    }


    /**
     * Clears locks left by an earlier run that stopped between locking and unlocking a user.
     */
    private void unlockAllUsers() throws CEException {

        Set<Long> lockedUserIds = userDAO.getAllLockedUserIds();
        if (CommonUtils.isCollectionNotNullOrEmpty(lockedUserIds)) {
            for (long userId : lockedUserIds) {
                userDAO.updateUserLockStatus(userId, "Contact Integrity Audit", LockAction.UNLOCK);
            }
        }
    }

    /**
     * A missing configuration counts as enabled, so the audit runs with defaults until a
     * configuration exists.
     */
    public boolean checkIfIntegrityAuditIsEnabled() throws CEException {
        AuditConfiguration configuration = null;
        configuration = auditDAO.getAuditConfiguration("Contact Integrity Audit");
        return configuration == null || configuration.isEnabled();
    }

    /**
     * Same default as above: with no stored configuration, manual runs are allowed.
     */
    public boolean checkIfManualRunIsEnabled() throws CEException {
        AuditConfiguration configuration = auditDAO.getAuditConfiguration("Contact Integrity Audit");
        return configuration == null || configuration.isManualRunEnabled();
    }

    /**
     * Lists the users queued for the FAILED_USERS_AUDIT source, which processManualUsers removes
     * once they succeed.
     */
    public List<UserInfo> getAllForcedIntegrityCheckUsers() throws CEException {
        return userDAO.getAllForcedIntegrityCheckUsers();
    }

    /**
     * Lists the users queued for the ADMIN_UI source, which processManualUsers removes once they
     * succeed.
     */
    public List<UserInfo> getAllManualIntegrityCheckUsers() throws CEException {
        return userDAO.getAllManualIntegrityCheckUsers();
    }

    public AuditConfiguration getAuditConfiguration(String auditName) throws CEException {
        return auditDAO.getAuditConfiguration(auditName);
    }

    public void resetManualRunEnabledFlagInDatabase() throws CEException {
        auditDAO.updateManualRunEnabledFlagInDatabase(false); //set it to false until it is enabled manually
    }
}
