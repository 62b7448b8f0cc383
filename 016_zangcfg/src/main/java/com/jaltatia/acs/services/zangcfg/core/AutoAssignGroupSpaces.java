/*
 * Synchronises directory group membership into per-user licence assignments. For each company with
 * integration enabled, it reads the configured LDAP groups and compares each group's current LDAP
 * members with the member rows stored for that group. The difference becomes staging rows, new
 * member rows and deletions. processAutoAssignGroup drives the run; processGroupDN handles one
 * group, choosing processNonDeleteUser for a group found on LDAP or processDeletedGroup otherwise,
 * and ends with updateStatus. Working sets such as deletedUsersSet, nonDeletedUserSet,
 * spacesGroupUsers and deletedGroups are created once per run and passed down through every call,
 * so groups processed earlier decide what later groups may keep or delete.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.common.UUIDUtils;
import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLanguage;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.datalayer.common.SpacesGroupUser;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.SpacesAutoAssignGroupDAO;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.LdapNumInSync;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.services.zangcfg.common.SpacesStagingData;
import com.jaltatia.acs.services.zangcfg.common.SpacesUserPhoneInfo;
import com.jaltatia.acs.services.zangcfg.util.SpacesManagementUtils;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.common.LdapUserData;
import com.jaltatia.cas.directory.search.DirectoryDataProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no run state in fields: everything a pass builds lives in locals of processAutoAssignGroup
 * and travels down as parameters, while the fields only hold collaborators.
 */
public class AutoAssignGroupSpaces {

    private final static Logger LOGGER = LoggerManager.getLogger(AutoAssignGroupSpaces.class.getName());

    /**
     * These default to the shared service context when the object is created; the five-argument
     * constructor replaces them.
     */
    private ZangConfigDAO zangConfigDAO = SpacesCfgServiceContext.getZangConfigDAO();
    private DirectoryDataProvider directoryDataProvider = SpacesCfgServiceContext.getDirectoryProvider();
    private SpacesAutoAssignGroupDAO spacesAutoAssignDAO = SpacesCfgServiceContext.getSpacesAutoAssignGroupDAO();
    private SpacesManagementService service = SpacesCfgServiceContext.getSpacesManagementService();

    /**
     * Status written to each new staging row by saveUsersToZangStaging.
     */
    private static final String TO_BE_PROCESSED = "TO_BE_PROCESSED";
    /**
     * Type labels given to the work and mobile phone entries built in getPhoneData.
     */
    private static final String WORK = "work";
    private static final String HOME = "home";
    private static final String MOBILE = "mobile";
    /**
     * Group record statuses read from the database: a group to be unregistered has its stored
     * members dropped and its records deleted, while a group to be updated has its stored member
     * rows cleared and rebuilt from LDAP when it is still present there.
     */
    private static final String WILL_UNREGISTER = "TO_BE_UNREGISTERED";
    private static final String WILL_UPDATE = "TO_BE_UPDATED";
    /**
     * Statuses written to the group record and to the page; a group that ends normally gets an
     * empty status, and SUCCESSFUL is written to the page only.
     */
    private static final String IN_PROGRESS = "IN_PROGRESS";
    private static final String SUCCESSFUL = "SUCCESSFUL";
    private static final String NOT_AVAILABLE = "NOT_AVAILABLE";
    private static final String FAILED = "FAILED";
    /**
     * Page status messages paired with IN_PROGRESS and SUCCESSFUL.
     */
    private static final String STATUS_PROGRESS_MESSAGE = "Group Sync is in progress";
    private static final String STATUS_COMPLETED_MESSAGE = "Group Sync is successful";

    /**
     * Directory metadata source used for parent server ids, precedence order, attribute name maps
     * and directory names.
     */
    private DirectoryInfraProvider dirInfra = DirectoryInfraProvider.getInstance();

    /**
     * Takes every collaborator explicitly, replacing the context defaults; none of the arguments
     * is checked for null.
     */
    public AutoAssignGroupSpaces(ZangConfigDAO zangConfigDAO, DirectoryDataProvider directoryDataProvider,
            SpacesAutoAssignGroupDAO spacesAutoAssignDAO, DirectoryInfraProvider dirInfra,
            SpacesManagementService service) {
        this.zangConfigDAO = zangConfigDAO;
        this.spacesAutoAssignDAO = spacesAutoAssignDAO;
        this.directoryDataProvider = directoryDataProvider;
        this.dirInfra = dirInfra;
        this.service = service;
    }

    /**
     * Keeps the defaults resolved from the service context and the directory singleton at
     * construction.
     */
    public AutoAssignGroupSpaces() {
    }

    /**
     * Runs one sync pass over every company returned by getAllCompanies. Per company it purges
     * failed staging rows, skips companies without integration enabled or without configured
     * groups, builds lookup maps keyed in joinWithServerId form, processes each group in sorted
     * order and then acts on the users left in deletedUsersSet. Any exception, including one
     * rethrown after a group is marked FAILED, ends the whole pass in the final catch, so the
     * remaining groups and companies wait for the next run.
     */
    public void processAutoAssignGroup() {

        try {
            // check if Spaces is configured for any company , if not return log message and return

            Map<String, String> companyMap = zangConfigDAO.getAllCompanies();
            if (companyMap.isEmpty()) {
                LOGGER.info("Spaces not configured so not doing the group sync");
                return;
            }
            // get all the groups information from the database from table zang_ldap_grp_details and do pre-processing deleting
            // all the failure users from ldap group all users table and staging table
            Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence = new HashMap<>();
            Set<String> deletedUsersSet = new HashSet<>();
            Set<String> nonDeletedUserSet = new HashSet<>();
            Map<String, List<String>> deletedGroups = new HashMap<>();
            List<SpacesGroupUser> spacesGroupUsers = new ArrayList<>();
            Map<String, String> groupToDBStatusMap = new HashMap<>();
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo = new HashMap<>();

            Set<String> companyIdSet = companyMap.keySet();
            for (String companyId : companyIdSet) {
                // Runs before the integration check, so failed staging rows are purged even for
                // companies whose integration is off.
                deleteFailedUserFromStagingAndLdapGroupTableIfPresent(companyId);
                ZangConfiguration zangConfDetails = service.getZangDetailsForCompany(companyId);
                if (zangConfDetails.isEnableZangIntegration()) {
                    LOGGER.logBuilderFinest("Reading all the groups for comapny id", companyId);
                    // List all the group information configured in database table zang_ldap_grp_details and their licence information from table
                    // zang_ldap_grp_license_details
                    List<SpacesAutoAssignLDAPGrpLicenseInfo> grouInfo = spacesAutoAssignDAO
                            .getAutoAssignLdapGroupsLicense(companyId);
                    if (CommonUtils.isCollectionNullOrEmpty(grouInfo)) {
                        LOGGER.info("Groups  not configured so not doing the group sync for this company");
                        continue;
                    }
                    // Collectors.toMap throws IllegalStateException on a duplicate key, so two
                    // configured records with the same group DN under the same parent server end
                    // the pass in the outer catch. The values are the same record objects that
                    // processGroupDN and updateStatus later change and save.
                    groupDNToLicenceInfo.putAll(grouInfo.stream()
                            .collect(Collectors.toMap(s -> s.getLdapGrpdn() + "_"
                                    + dirInfra.getParentServerId(s.getLdapServerId()), spacesLdapGroupInfo -> spacesLdapGroupInfo)));
                    // Each group becomes a sort entry holding its DN, the precedence of its parent
                    // directory (0 when the directory is no longer configured) and the parent
                    // server id, which is the serverId used for the rest of that group's
                    // processing.
                    List<LdapGroupDirIds> ldapGroupLists = grouInfo.stream().map(groups -> new LdapGroupDirIds(
                            groups.getLdapGrpdn(), checkIfLdapPresent(groups.getLdapServerId())
                                    ? dirInfra.getPrecedenceOrderForDirId(
                                            dirInfra.getParentServerId(groups.getLdapServerId()))
                                    : 0,
                            dirInfra.getParentServerId(groups.getLdapServerId()))).collect(Collectors.toList());
                    // Sorting by DN ignoring case and then by precedence puts the same group DN
                    // from several directories next to each other, lower precedence value first;
                    // that order decides which group reaches a shared user first through
                    // nonDeletedUserSet.
                    Collections.sort(ldapGroupLists);
                    // sORT WITH THE PRECEDENCE
                    LOGGER.logBuilderFinest("Ldap Group after sorting", ldapGroupLists);

                    if ((grouInfo != null) && (!grouInfo.isEmpty())) {
                        // Maps each group key to its licence list; adjustlicencesOfDeletedUsers
                        // and generateLicenceRecords read only its first entry.
                        groupDnToLicence
                                .putAll(grouInfo.stream()
                                        .collect(Collectors.toMap(
                                                s -> s.getLdapGrpdn() + "_"
                                                        + dirInfra.getParentServerId(s.getLdapServerId()),
                                                SpacesAutoAssignLDAPGrpLicenseInfo::getLdapGrpLicenseInfo)));

                        // A missing status is stored as an empty string because Collectors.toMap
                        // rejects null values; an empty status matches neither the update nor the
                        // unregister branch in processGroupDN.
                        groupToDBStatusMap.putAll(grouInfo.stream()
                                .collect(Collectors.toMap(s -> s.getLdapGrpdn() + "_"
                                        + dirInfra.getParentServerId(s.getLdapServerId()),
                                        s1 -> (s1.getStatus() == null) ? "" : s1.getStatus())));

                        LOGGER.logBuilderFinest("Status of groups  ", groupToDBStatusMap);

                        // Collects members of this company's unregistered groups; they are later
                        // excluded from licence deletion because processDeletedGroup already
                        // cleared their group DN.
                        Set<String> groupDeletedUserSet = new HashSet<>();

                        // lets process the group DN now
                        for (LdapGroupDirIds ldapGroup : ldapGroupLists) {
                            try {
                                // processGroupDN changes the shared collections passed here, so
                                // each group sees the deleted and kept users left by the groups
                                // sorted before it.
                                processGroupDN(nonDeletedUserSet, ldapGroup.getGroupDN(), companyId, deletedUsersSet,
                                        groupToDBStatusMap, groupDnToLicence, spacesGroupUsers, deletedGroups,
                                        groupDNToLicenceInfo, groupDeletedUserSet, ldapGroup.getLdapServerId());
                            } catch (Exception e) {
                                // On failure the group record is marked FAILED with the exception
                                // message and a fresh timestamp, and the page status is set to
                                // FAILED before rethrowing, so the reason stays visible after the
                                // outer catch ends the pass.
                                SpacesAutoAssignLDAPGrpLicenseInfo licenceInfo = groupDNToLicenceInfo.
                                        get(joinWithServerId(ldapGroup.getGroupDN(), ldapGroup.getLdapServerId()));
                                licenceInfo.setStatus(FAILED);
                                licenceInfo.setStatusMessage(e.getMessage());
                                licenceInfo.setUpdatedTS(System.currentTimeMillis());
                                spacesAutoAssignDAO.insertLDAPGrpSpacesCfgDet(licenceInfo);
                                spacesAutoAssignDAO.updateAutoAssignPageStatus(companyId, FAILED, e.getMessage());
                                throw e;
                            }
                        }

                        LOGGER.logBuilderFinest("Deleting from the zang licence", deletedUsersSet.size());
                        // Deleted users are only acted on when the company has a page info record;
                        // with none, nothing below runs for the users in deletedUsersSet.
                        SpacesAutoAssignPageInfo autoAssignPageInfo = spacesAutoAssignDAO
                                .getAutoAssignPageInfo(companyId);
                        Map<String, String> emailToUserIdMap = zangConfigDAO.spacesUserEmailToIdMap(companyId);
                        if (autoAssignPageInfo != null) {
                            // remove all the user from the group before taking the decision if user needs to be deleted or not
                            if (autoAssignPageInfo.isDelLdapGrpUsersRemoved()) {
                                // Users dropped by unregistered groups are taken out first, so
                                // only users removed from LDAP groups are scheduled here.
                                deletedUsersSet.removeAll(groupDeletedUserSet);
                                for (String email : deletedUsersSet) {
                                    if (!CommonUtils.isMapNullOrEmpty(emailToUserIdMap)) {
                                        if (emailToUserIdMap.get(email) != null) {
                                            String userId = emailToUserIdMap.get(email);
                                            // A user gets a deletion record marked to be processed
                                            // and its licensed status moves to delete-in-progress;
                                            // an email with no stored user id skips both steps but
                                            // still loses its staging rows.
                                            zangConfigDAO.saveDeletedUsersInfo(companyId, userId,
                                                    SpacesLicensedUserStatus.TO_BE_PROCESSED);
                                            zangConfigDAO.updateLicensedUserStatus(companyId, userId,
                                                    SpacesLicensedUserStatus.DELETE_IN_PROGRESS, "");
                                        }
                                    }
                                    // delete user from staging as well
                                    deleteFromStagingTableIfPresent(companyId, email, null, null);
                                }
                            } else {
                                for (String email : deletedUsersSet) {
                                    if (!CommonUtils.isMapNullOrEmpty(emailToUserIdMap)) {
                                        if (emailToUserIdMap.get(email) != null) {
                                            String userId = emailToUserIdMap.get(email);
                                            // In this branch the user keeps its licence; only the
                                            // link to the group is cleared.
                                            zangConfigDAO.updateGroupDnToEmpty(companyId, userId);
                                        }
                                    }
                                    // delete user from staging as well
                                    deleteFromStagingTableIfPresent(companyId, email, null, null);
                                }
                            }
                        }
                    } else {
                        LOGGER.logBuilderInfo("No groups available to process for the company", companyId);
                        return;
                    }

                }
            }
        } catch (Exception e) {
            // Reached on the first unhandled failure; groups and companies not yet processed are
            // left for the next run, and no exception leaves this method.
            LOGGER.logException(e,
                    "Error processing ldap group for spaces auto assignment , should not be processing other groups now\n ",
                    e);
        }
    }

    /**
     * Deleting the failure records from the database
     *
     * @param companyId
     */
    public void deleteFailedUserFromStagingAndLdapGroupTableIfPresent(String companyId) {
        // Removes staging rows that ended FAILED and belong to a group sync, together with the
        // matching member row for that group and server. If the user is still in the LDAP group,
        // the next comparison then treats it as new and stages it again. Rows with an empty group
        // DN, email or server id are kept. The first DAO exception is logged and stops the loop,
        // and the caller carries on regardless.
        try {
            List<SpacesStagingUsersInfo> spacesStageUserInfoList = zangConfigDAO
                    .getUsersInfoFromStagingTable(companyId);
            if (CommonUtils.isCollectionNotNullOrEmpty(spacesStageUserInfoList)) {
                for (SpacesStagingUsersInfo stagingUser : spacesStageUserInfoList) {
                    // if there is any failure delete from staging
                    if ((!CommonUtils.isStringNullOrEmpty(stagingUser.getStatus()))
                            && (stagingUser.getStatus().equalsIgnoreCase(FAILED))
                            && (!CommonUtils.isStringNullOrEmpty(stagingUser.getGroupDn()))
                            && (!CommonUtils.isStringNullOrEmpty(stagingUser.getEmail()))
                            && (!CommonUtils.isStringNullOrEmpty(stagingUser.getLdapServerId()))) {
                        LOGGER.logBuilderFinest("Failed user found, deleting user from staging and ldap group all users table",
                                stagingUser.getEmail());
                        zangConfigDAO.deleteStagingUserByBatchIdAndEmail(stagingUser.getBatchId(),
                                stagingUser.getEmail());
                        spacesAutoAssignDAO.deleteUser(companyId, stagingUser.getGroupDn(), stagingUser.getEmail(),
                                stagingUser.getLdapServerId());
                    }
                }
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Error while getting/deleting users from staging table", e);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while deleting ldap group user", e);
        }
    }

    /**
     * @param companyId
     * @param groupDeletedUsers
     * @param deletedUsersSet
     * @param groupDN
     * @throws CommonDataStoreException
     * @throws CEException
     */
    private void processDeletedGroup(List<String> userEmailsFromDatabase, String companyId, String groupDN,
            Set<String> deletedUsersSet, Set<String> nonDeletedUserSet, Set<String> groupDeletedUsers, String serverId,
            String status) throws CommonDataStoreException, CEException {
        // Handles a group that is absent from LDAP, has no member entry for its server, or is
        // being unregistered, and every stored member row of the group is deleted. A member not
        // kept by an earlier group goes into deletedUsersSet. When the group is being
        // unregistered, that member also lands in groupDeletedUsers and loses its group DN and its
        // staging rows for this group and server. The email-to-id map is read once for the whole
        // loop.
        Map<String, String> emailToUserIdMap = zangConfigDAO.spacesUserEmailToIdMap(companyId);
        for (String email : userEmailsFromDatabase) {
            if (!(nonDeletedUserSet.contains(email))) {
                deletedUsersSet.add(email);
                if (WILL_UNREGISTER.equalsIgnoreCase(status)) {
                    groupDeletedUsers.add(email); // see if the user is present in the user list if not with this group
                    // then we
                    // have to delete the user unregister .
                    if ((!CommonUtils.isMapNullOrEmpty(emailToUserIdMap))
                            && (emailToUserIdMap.get(email) != null)) {
                        LOGGER.logBuilderFinest("updating groupd dn to empty for user ", email);
                        zangConfigDAO.updateGroupDnToEmpty(companyId, emailToUserIdMap.get(email));
                    }
                    // see if the user is there in the staging table if yes and grp from
                    // where its coming is the same then delete the
                    // user from staging table .
                    deleteFromStagingTableIfPresent(companyId, email, groupDN, serverId);
                }
            }
            // Runs for every stored member, kept or not, so the group's member rows are emptied
            // whichever branch above applied.
            spacesAutoAssignDAO.deleteUser(companyId, groupDN, email, serverId);
        }
    }

    /**
     * This method deletes the records from the staging table if present .
     * 
     * @param companyId
     * @param email
     * @param groupDN
     * @param serverId
     * @throws CEException
     */
    private void deleteFromStagingTableIfPresent(String companyId, String email, String groupDN, String serverId)
            throws CEException {
        // Loads the company's whole staging table on every call, and processAutoAssignGroup calls
        // this once per deleted email. With group and server given, a row matches on email
        // ignoring case plus exact group DN and server id. Otherwise any row for the email with
        // non-null group DN and server id matches, e.g. rows from two different groups are both
        // removed.
        List<SpacesStagingUsersInfo> spacesStageUserInfoList = zangConfigDAO
                .getUsersInfoFromStagingTable(companyId);
        List<SpacesStagingUsersInfo> filteredStagingUser;
        if ((!CommonUtils.isStringNullOrEmpty(groupDN)) && (!CommonUtils.isStringNullOrEmpty(serverId))) {
            filteredStagingUser = spacesStageUserInfoList.stream()
                    .filter(l -> (l.getEmail().equalsIgnoreCase(email)) && (l.getGroupDn().equals(groupDN))
                            && (l.getLdapServerId().equals(serverId)))
                    .collect(Collectors.toList());
        } else {
            filteredStagingUser = spacesStageUserInfoList.stream()
                    .filter(l -> (l.getEmail().equalsIgnoreCase(email)) && (l.getGroupDn() != null)
                            && (l.getLdapServerId() != null))
                    .collect(Collectors.toList());
        }
        if (CommonUtils.isCollectionNotNullOrEmpty(filteredStagingUser)) {
            for (SpacesStagingUsersInfo userInfo : filteredStagingUser) {
                zangConfigDAO.deleteStagingUserByBatchIdAndEmail(userInfo.getBatchId(), userInfo.getEmail());
            }
        }
    }

    /**
     * Processes one configured group against LDAP and its stored member rows. The group record and
     * the page are set IN_PROGRESS before any LDAP access. Afterwards staging rows are saved,
     * unregistered groups are deleted, queued member rows are saved, deleted emails are removed
     * from this group's rows, and updateStatus records the outcome. Any exception propagates to
     * the caller, which marks the group FAILED.
     */
    private void processGroupDN(Set<String> nonDeletedUserSet, String groupDN, String companyId,
            Set<String> deletedUsersSet, Map<String, String> groupToDBStatusMap,
            Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence, List<SpacesGroupUser> spacesGroupUsers,
            Map<String, List<String>> deletedGroups,
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo, Set<String> groupDeletedUserSet,
            String serverId)
            throws DirectoryException, CommonDataStoreException, CEException, CommonServerException {


        List<SpacesStagingData> stagingDataList = new ArrayList<>();
        // update that the progress is in progress for the gout
        SpacesAutoAssignLDAPGrpLicenseInfo licenceInfo = groupDNToLicenceInfo
                .get(joinWithServerId(groupDN, serverId));
        licenceInfo.setStatus(IN_PROGRESS);
        licenceInfo.setStatusMessage("");

        spacesAutoAssignDAO.updateAutoAssignPageStatus(companyId, IN_PROGRESS, STATUS_PROGRESS_MESSAGE);
        spacesAutoAssignDAO.insertLDAPGrpSpacesCfgDet(licenceInfo);


        LOGGER.logBuilderFinest("Current processing group ", groupDN);
        Map<String, List<LdapUserData>> mapOfLdapUsers = Collections.emptyMap();
        // The short-circuit skips the directory query when the server is no longer configured, and
        // such a group is then treated as absent.
        boolean isPresentOnLdap = checkIfLdapPresent(serverId)
                && (directoryDataProvider.isGroupPresent(groupDN, serverId));
        LOGGER.logBuilderFinest("Group present onldap  ", isPresentOnLdap);

        LOGGER.info("Checking if group exists in database ");
        String status = groupToDBStatusMap.get(joinWithServerId(groupDN, serverId));
        // For a group flagged for update and still on LDAP, all its stored member rows are removed
        // first. findAllUsersForGroupDN below then returns nothing, and every current LDAP member
        // not already claimed by an earlier group is staged again with the group's current
        // licence, language and timezone.
        if (WILL_UPDATE.equalsIgnoreCase(status) && isPresentOnLdap) {
            deleteExistingRecordsInAllAssignTable(groupDN, companyId, serverId);
        }

        // Members are fetched only for groups still on LDAP and not being unregistered; otherwise
        // the empty map routes processing to processDeletedGroup.
        if (!WILL_UNREGISTER.equalsIgnoreCase(status) && isPresentOnLdap) {
            mapOfLdapUsers = directoryDataProvider.getDirectoryLdapGroupUsers(groupDN, 0L,
                    LDAPConstants.LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP, serverId);
            LOGGER.logBuilderFinest("User found from ldap groups are ", !mapOfLdapUsers.isEmpty());
        } else {
            LOGGER.logBuilderInfo("The group is deleted from database   ", groupDN);
        }

        // Get all the users present in ldap all users table
        LOGGER.logBuilderInfo("Now reading existing data from groups from table");
        // Read after the possible clear above, so for an updated group this list is empty.
        List<String> userEmailsFromDatabase = spacesAutoAssignDAO.findAllUsersForGroupDN(groupDN, companyId, serverId);
        //Message will contain status message to be displayed on on UI.
        StringBuilder messageBuilder = new StringBuilder();

        // A non-empty result without an entry for this server id is handled like a deleted group.
        if ((!mapOfLdapUsers.isEmpty()) && (mapOfLdapUsers.get(serverId) != null)) {
            LOGGER.logBuilderFinest("Processing for the group started", groupDN);
            processNonDeleteUser(nonDeletedUserSet, groupDN, companyId, deletedUsersSet, groupToDBStatusMap,
                    groupDnToLicence, spacesGroupUsers, deletedGroups, groupDNToLicenceInfo, userEmailsFromDatabase,
                    stagingDataList, mapOfLdapUsers, serverId, messageBuilder);
        } else {
            LOGGER.logBuilderFinest("Processing for the deleted group started", groupDN);
            // this is the case group is deleted from ldap , set all the users in the deleted list.
            processDeletedGroup(userEmailsFromDatabase, companyId, groupDN, deletedUsersSet, nonDeletedUserSet,
                    groupDeletedUserSet, serverId, status);
        }

        LOGGER.logBuilderFinest("Saving users to spaces staging table", groupDN);
        // Staging entries gathered by either branch are written here; a save failure comes back as
        // CommonServerException and fails the group.
        saveUsersToZangStaging(stagingDataList);
        // remember manually deleted groups so that their data is deleted permanently
        if (WILL_UNREGISTER.equalsIgnoreCase(status)) {
            LOGGER.logBuilderFinest("The group is manually deleted,", groupDN);
            // deletedGroups spans the whole run and is keyed by server id.
            deletedGroups.computeIfAbsent(serverId, k -> new ArrayList<>()).add(groupDN);

        }
        // The collection is never cleared during a run, so every group recorded so far, including
        // those from earlier calls, is passed again here with the current companyId.
        if (CommonUtils.isMapNotNullOrEmpty(deletedGroups)) {
            for (Map.Entry<String, List<String>> entry : deletedGroups.entrySet()) {
                List<String> groups = entry.getValue();
                for (String groupDNS : groups) {
                    LOGGER.logBuilderFinest("Deleting manually deleted groups permanently", deletedUsersSet.size());
                    spacesAutoAssignDAO.deleteLDAPGrpAndLicenseDet(companyId, groupDNS, entry.getKey());
                }
            }
        }

        // spacesGroupUsers also spans the run, so member rows queued by earlier groups are saved
        // again on each later call.
        for (SpacesGroupUser groupUser : spacesGroupUsers) {
            LOGGER.logBuilderFinest("Spaces users to be saved ", groupUser);
            spacesAutoAssignDAO.saveUser(groupUser);
        }
        LOGGER.logBuilderInfo("Deleting the nuber of users from all users table  ", deletedUsersSet.size());
        // deletedUsersSet holds users gathered from every group so far; each email is removed from
        // this group and server's member rows.
        for (String email : deletedUsersSet) {
            LOGGER.logBuilderFinest("Deleting user from all users table  ", email);
            spacesAutoAssignDAO.deleteUser(companyId, groupDN, email, serverId);
        }
        updateStatus(isPresentOnLdap, companyId, status, deletedGroups, licenceInfo, groupDN, serverId,
                messageBuilder);
    }

    /**
     * Reports whether the directory with this id is still configured; false makes the group count
     * as absent from LDAP and gives it precedence 0 when sorting.
     */
    private boolean checkIfLdapPresent(String serverId) {
        boolean ifLpdaPresent = dirInfra.isLDAPPresent(serverId);
        LOGGER.logBuilderFine("Checking if ldap is still configured", ifLpdaPresent);
        return ifLpdaPresent;
    }

    /**
     * Builds the key shared by all per-group maps, e.g. group cn=sales with a server whose parent
     * id is 7 gives cn=sales_7. The id is resolved to its parent first, so keys built from
     * different ids agree whenever getParentServerId maps them to the same parent.
     */
    private String joinWithServerId(String groupDN, String serverId) {
        return groupDN + "_" + dirInfra.getParentServerId(serverId);
    }

    /**
     * Uses the overload without an email, clearing every stored member row of the group for this
     * server.
     */
    private void deleteExistingRecordsInAllAssignTable(String groupDN, String companyId, String serverId)
            throws CommonDataStoreException {
        spacesAutoAssignDAO.deleteUser(companyId, groupDN, serverId);
    }

    /**
     * Writes the final state of one group. A group absent from LDAP gets NOT_AVAILABLE with a
     * fixed hint. Any other group not being unregistered gets an empty status and the counts from
     * messageBuilder, e.g. "2 users submitted for deletion. 1 user submitted for addition. ". The
     * record is saved unless the group is being unregistered, because processGroupDN has just
     * passed that group to deleteLDAPGrpAndLicenseDet. The page status always ends SUCCESSFUL.
     */
    private void updateStatus(boolean isPresentOnLdap, String companyId, String status,
            Map<String, List<String>> deletedGroups, SpacesAutoAssignLDAPGrpLicenseInfo licenceInfo, String groupDN,
            String serverId, StringBuilder messageBuilder) throws CEException {
        if (!isPresentOnLdap) {
            licenceInfo.setStatus(NOT_AVAILABLE);
            licenceInfo.setStatusMessage(
                    "LDAP group not found. Check if ldap is configured and the group is present on LDAP.");
            licenceInfo.setUpdatedTS(System.currentTimeMillis());
        } else if (!WILL_UNREGISTER.equalsIgnoreCase(status)) {
            licenceInfo.setStatus("");
            licenceInfo.setStatusMessage(messageBuilder.toString());
            licenceInfo.setUpdatedTS(System.currentTimeMillis());
        }
        // For an unregistered group, even a NOT_AVAILABLE result is only set on the object and not
        // saved.
        if (!WILL_UNREGISTER.equalsIgnoreCase(status)) {
            spacesAutoAssignDAO.insertLDAPGrpSpacesCfgDet(licenceInfo);
        }

        // Now update that the processing of the group is complete .
        spacesAutoAssignDAO.updateAutoAssignPageStatus(companyId, SUCCESSFUL, STATUS_COMPLETED_MESSAGE);
    }

    /**
     * @param nonDeletedUserSet
     * @param groupDN
     * @param companyId
     * @param deletedUsersSet
     * @param groupToDBStatusMap
     * @param groupDnToLicence
     * @param spacesGroupUsers
     * @param deletedGroups
     * @param groupDNToLicenceInfo
     * @param userEmailsFromDatabase
     * @param stagingDataList
     * @param mapOfLdapUsers
     * @throws CEException
     * @throws CommonDataStoreException
     */
    private void processNonDeleteUser(Set<String> nonDeletedUserSet, String groupDN, String companyId,
            Set<String> deletedUsersSet, Map<String, String> groupToDBStatusMap,
            Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence, List<SpacesGroupUser> spacesGroupUsers,
            Map<String, List<String>> deletedGroups,
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo, List<String> userEmailsFromDatabase,
            List<SpacesStagingData> stagingDataList, Map<String, List<LdapUserData>> mapOfLdapUsers, String serverId,
            StringBuilder messageBuilder)
            throws CEException, CommonDataStoreException {

        // The three steps run in a fixed order: users already in deletedUsersSet from earlier
        // groups are re-staged first, then removed members are found, then new members.
        // findDeletedUsersOnly gets a copy because it removes entries from its list, and
        // findNewUsersOnly still needs the full stored list to tell new members from existing
        // ones.
        LOGGER.logBuilderInfo("Existing records for groupDN ", groupDN, "for company ", companyId, " size ",
                userEmailsFromDatabase.size());
        // Approach : The first aim is : To Identify the difference between loaded group and groups installed in ZANG database
        // to what is the list of deleted users I don't know and to what is the list of new users which have to be added I don't know
        // Now based upon the above list, if any users are found we delete that users and adjust their licence between groups.

        LOGGER.finest("Adjust licence of deleted users from higher group");
        adjustlicencesOfDeletedUsers(mapOfLdapUsers, groupDN, companyId, userEmailsFromDatabase, stagingDataList,
                deletedUsersSet, groupDnToLicence, groupDNToLicenceInfo, serverId);

        // Only now find deleted users ONLY
        LOGGER.finest("Now finding deleted users only");
        List<String> copyOfExistingEmails = new ArrayList<>(userEmailsFromDatabase);
        findDeletedUsersOnly(mapOfLdapUsers, groupDN, companyId, copyOfExistingEmails, deletedUsersSet, nonDeletedUserSet,
                serverId, messageBuilder);

        // find new users only .
        LOGGER.finest("Now finding new users only");
        findNewUsersOnly(mapOfLdapUsers, groupDN, companyId, userEmailsFromDatabase, stagingDataList, nonDeletedUserSet,
                deletedUsersSet, groupDnToLicence, spacesGroupUsers, serverId, groupDNToLicenceInfo, messageBuilder);


        LOGGER.logBuilderFinest("Current licences to be added ", stagingDataList);

        // Marks every member stored for this group, as read at this moment, as kept, so later
        // groups do not add them to deletedUsersSet. Rows queued in spacesGroupUsers are not
        // stored yet, but generateLicenceRecords has already added those members to the set.
        nonDeletedUserSet.addAll(
                spacesAutoAssignDAO.findAllUsersForGroupDN(groupDN, companyId,
                        serverId));
    }

    /** Users already marked as deleted that are present in this group are taken out of the deleted users set
     * and put in the staging list again with the licence, language and timezone of this group.
     * 
     * 
     * @param mapOfLdapUsers
     * @param groupDN
     * @param companyId
     * @param userEmailsFromDatabase
     * @param stagingDataList
     * @param deletedUsersSet
     * @param groupDnToLicence
     * @param groupDNToLicenceInfo
     * @param serverId
     */
    private void adjustlicencesOfDeletedUsers(Map<String, List<LdapUserData>> mapOfLdapUsers, String groupDN,
            String companyId, List<String> userEmailsFromDatabase, List<SpacesStagingData> stagingDataList,
            Set<String> deletedUsersSet, Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence,
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo, String serverId) {
        // find the email address in the group present in the ldap , they might be some user present there which is
        // to be delete


        Map<String, String> attrsMap = new HashMap<>();
        // attrsMap is filled with putAll and never cleared, so attribute names from earlier
        // directory entries stay in it. For each member whose email is already in deletedUsersSet,
        // the email is taken out of that set and a staging entry is built with this group's
        // licence, first language and timezone, so the user is staged under this group instead of
        // being deleted. These users are not added to nonDeletedUserSet here.
        for (Map.Entry<String, List<LdapUserData>> entry : mapOfLdapUsers.entrySet()) {
            attrsMap.putAll(dirInfra
                    .getResultAttributesMapForADirectory(
                            entry.getKey()));

            // zang attribute name
            String emailAttribute = attrsMap.get("EmailAddress".toLowerCase());
            for (LdapUserData ldapUserData : entry.getValue()) {
                // find the email address of the user deleted
                String email = ldapUserData.getAttributes().get(emailAttribute);
                if (deletedUsersSet.contains(email)) {
                    // The user should be adjusted to the current group....
                    deletedUsersSet.remove(email);
                    LOGGER.logBuilderFinest("Removing from deleted users ", email);
                    Map<String, String> dataMap = ldapUserData.getAttributes();
                    LOGGER.logBuilderFinest("Licence setting for user  ",
                            groupDnToLicence.get(joinWithServerId(groupDN, serverId)));


                    // Takes the service type of the group's first licence entry, or the default
                    // service-type string when the group has no list, an empty list or an empty
                    // first service type. The result is then translated through
                    // LICENSE_SERVICE_TYPES before being set on the entry.
                    String licence = (groupDnToLicence.get(joinWithServerId(groupDN, serverId)) == null
                            || groupDnToLicence.get(joinWithServerId(groupDN, serverId)).isEmpty()
                            || CommonUtils.isStringNullOrEmpty(groupDnToLicence
                                    .get(joinWithServerId(groupDN, serverId)).get(0).getServiceType()) ? "zangspaces_free"
                                            : groupDnToLicence.get(joinWithServerId(groupDN, serverId)).get(0)
                                                    .getServiceType());

                    List<SpacesUserPhoneInfo> userPhoneData = getPhoneData(dataMap, attrsMap);
                    SpacesStagingData info = new SpacesStagingData(
                            dataMap.get(attrsMap.get("EmailAddress".toLowerCase())),
                            dataMap.get(attrsMap
                                    .get("NativeGivenname".toLowerCase())),
                            dataMap.get(attrsMap
                                    .get("NativeSurname".toLowerCase())),
                            userPhoneData, dataMap
                                    .get(attrsMap.get("Displayname".toLowerCase())));
                    Map<String, String> licenseMap = SpacesConstants.LICENSE_SERVICE_TYPES;
                    String timezone = (groupDNToLicenceInfo
                            .get(joinWithServerId(groupDN, serverId)) != null)
                                    ? groupDNToLicenceInfo.get(joinWithServerId(groupDN, serverId))
                                            .getTimezone()
                                    : null;
                    List<SpacesAutoAssignLanguage> languages = groupDNToLicenceInfo
                            .get(joinWithServerId(groupDN, serverId)) != null
                                    ? groupDNToLicenceInfo
                                            .get(joinWithServerId(groupDN, serverId))
                                            .getLanguages()
                                    : null;
                    info.setLicense(licenseMap.get(licence));
                    info.setGroupDn(groupDN);
                    info.setLdapServerId(serverId);
                    // Only the first configured language code is used; no languages give a null
                    // language.
                    info.setLanguage((languages != null) && !languages.isEmpty() ? languages.get(0).getCode() : null);
                    info.setTimezone(timezone);
                    LOGGER.logBuilderFinest("The object under proceesing, to be addedd in staging is  ", info);
                    stagingDataList.add(info);
                }

            }
        }
    }

    /**
     * Finds stored members no longer in LDAP by removing each LDAP member's email from the given
     * list, which is the caller's copy; whatever remains was removed from the group. List.remove
     * drops one exact, case-sensitive match per call, so an email differing only in case stays
     * counted as removed.
     */
    private void findDeletedUsersOnly(Map<String, List<LdapUserData>> mapOfLdapUsers, String groupDN, String companyId,
            List<String> userEmailsFromDatabase, Set<String> deletedUsersSet, Set<String> nonDeletedUserSet,
            String serverId, StringBuilder statusMessageBuilder) throws CEException, CommonDataStoreException {
        Map<String, String> attrsMap = new HashMap<>();
        for (Map.Entry<String, List<LdapUserData>> entry : mapOfLdapUsers.entrySet()) {
            // remove all the users from ldap loaded from the larger list ; whatever remains are deleted users
            attrsMap.putAll(dirInfra.getResultAttributesMapForADirectory(entry.getKey()));
            String emailAttribute = attrsMap.get("EmailAddress".toLowerCase());

            for (LdapUserData ldapUserData : entry.getValue()) {
                String email = ldapUserData.getAttributes().get(emailAttribute);
                userEmailsFromDatabase.remove(email);
            }
            LOGGER.logBuilderFinest("Remaining users after removed all the deleted users from dataase  ",
                    userEmailsFromDatabase.size());
            String message = "The number of users deleted  from group " + groupDN + " of directory "
                    + dirInfra.getServerDirNameForId(dirInfra.getParentServerId(serverId)) + " are "
                    + userEmailsFromDatabase.size();
            int size = userEmailsFromDatabase.size();
            if (!userEmailsFromDatabase.isEmpty()) {
                // Example: one remaining email appends "1 user submitted for deletion. ", three
                // append "3 users submitted for deletion. ", and nothing is appended when none
                // remain.
                String statusMessage = (size == 1 ? size + " user" : size + " users") + " submitted for deletion. ";
                statusMessageBuilder.append(statusMessage);
            }

            LOGGER.finest(message);

            // Remove the users not present in non deleted users set as they are deleted users for the group .

            for (String email : userEmailsFromDatabase) {
                // if the user is already present in the non deleted users set
                // then
                // need not add the user
                LOGGER.logBuilderFinest("Checking if the user, ", email, " is present in non deleted user set  ",
                        (!nonDeletedUserSet.contains(email)));

                LOGGER.logBuilderFinest("The user ", email, " is deleted from group ", groupDN,
                        " of directory ",
                        dirInfra.getServerDirNameForId(dirInfra.getParentServerId(serverId)));

                // A removed member is scheduled for deletion only if no earlier group kept it; the
                // deletedUsersSet check only avoids a repeated add.
                if (!nonDeletedUserSet.contains(email) && (!deletedUsersSet.contains(email))) {
                    LOGGER.logBuilderFinest("adding in  deleted users ", email);
                    deletedUsersSet.add(email);
                }
            }
        }
    }

    /**
     * For each directory entry, members whose email is not among the stored member rows count as
     * new. They get staging entries through generateLicenceRecords and are queued as member rows
     * through addToAllUsersTable. Unlike the two previous steps, the attribute map is fetched
     * fresh for each entry.
     */
    private void findNewUsersOnly(Map<String, List<LdapUserData>> mapOfLdapUsers, String groupDN, String companyId,
            List<String> userEmailsFromDatabase, List<SpacesStagingData> stagingDataList, Set<String> nonDeletedUserSet,
            Set<String> deletedUsersSet, Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence,
            List<SpacesGroupUser> spacesGroupUsers, String serverId,
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo, StringBuilder messageBuilder)
            throws CommonDataStoreException {
        for (Map.Entry<String, List<LdapUserData>> entry : mapOfLdapUsers.entrySet()) {

            Map<String, String> attrsMap = dirInfra.getResultAttributesMapForADirectory(entry.getKey());
            String emailAttribute = attrsMap.get("EmailAddress".toLowerCase());
            List<LdapUserData> ldapUsserDataList = entry.getValue();
            LOGGER.logBuilderFinest("Size of the ldapuser data before filtering ", ldapUsserDataList.size());

            // Members without an email value are dropped here and are never stored or staged; the
            // stored-list check is an exact, case-sensitive match.
            List<LdapUserData> filteredLdapUserList = ldapUsserDataList.stream()
                    .filter(l -> (l.getAttributes().get(emailAttribute) != null)
                            && (!userEmailsFromDatabase.contains(l.getAttributes().get(emailAttribute))))
                    .collect(Collectors.toList());
            // Now as these remaining users are new users wrt zang_ldap_all_users table
            generateLicenceRecords(filteredLdapUserList, groupDN, emailAttribute, attrsMap, stagingDataList,
                    nonDeletedUserSet, deletedUsersSet, groupDnToLicence, groupDNToLicenceInfo, serverId,
                    messageBuilder);
            // put these users in ldap all users table
            addToAllUsersTable(filteredLdapUserList, groupDN, companyId, serverId, emailAttribute, spacesGroupUsers);
            LOGGER.logBuilderFinest("Size of the ldapuser data after filtering ", filteredLdapUserList.size());
        }
    }

    /**
     * Stages one entry for each new member not yet kept by an earlier group, adding it to
     * nonDeletedUserSet and removing it from deletedUsersSet so that a removal seen in another
     * group does not delete it. The appended count covers every new member, including those
     * skipped as already kept, e.g. 4 new members with 1 already claimed still append "4 users
     * submitted for addition. ".
     */
    private void generateLicenceRecords(List<LdapUserData> filteredLdapUserList, String groupDN, String emailAttribute,
            Map<String, String> attrsMap, List<SpacesStagingData> stagingDataList, Set<String> nonDeletedUserSet,
            Set<String> deletedUsersSet, Map<String, List<SpacesAutoAssignLicenseInfo>> groupDnToLicence,
            Map<String, SpacesAutoAssignLDAPGrpLicenseInfo> groupDNToLicenceInfo, String serverId,
            StringBuilder statusMessageBuilder) {
        String message = "The number of users added/updated in group " + groupDN + " of directory "
                + dirInfra.getServerDirNameForId(dirInfra.getParentServerId(serverId)) + " are "
                + filteredLdapUserList.size();
        int size = filteredLdapUserList.size();
        if (!filteredLdapUserList.isEmpty()) {
            String status = (size == 1 ? size + " user" : size + " users") + " submitted for addition. ";
            statusMessageBuilder.append(status);
        }
        LOGGER.finest(message);
        for (LdapUserData ldapUserData : filteredLdapUserList) {
            String email = ldapUserData.getAttributes().get(emailAttribute);
            LOGGER.logBuilderFinest("The user ", email, " is added  from group ", groupDN, " of directory ",
                    dirInfra.getServerDirNameForId(dirInfra.getParentServerId(serverId)));
            // The first group in sort order to reach a user wins; later groups still queue its
            // member row but stage nothing for it.
            if (!nonDeletedUserSet.contains(email)) {
                nonDeletedUserSet.add(email);
                // this user should not be deleted from the group
                deletedUsersSet.remove(email);
                LOGGER.logBuilderFinest("Removing from deleted users as added in nondeleted users ", email);

                Map<String, String> dataMap = ldapUserData.getAttributes();

                // Same licence choice as in adjustlicencesOfDeletedUsers: the first entry's
                // service type, or the default service-type string when none is usable.
                String licence = (groupDnToLicence.get(joinWithServerId(groupDN, serverId)) == null
                        || groupDnToLicence.get(joinWithServerId(groupDN, serverId)).isEmpty()
                        || CommonUtils.isStringNullOrEmpty(groupDnToLicence
                                .get(joinWithServerId(groupDN, serverId)).get(0).getServiceType()) ? "zangspaces_free"
                                        : groupDnToLicence.get(joinWithServerId(groupDN, serverId)).get(0)
                                                .getServiceType());
                LOGGER.logBuilderFinest("Group DN to licence info", groupDNToLicenceInfo, " Vs ",
                        joinWithServerId(groupDN, serverId));
                String timezone = (groupDNToLicenceInfo
                        .get(joinWithServerId(groupDN, serverId)) != null)
                                ? groupDNToLicenceInfo.get(joinWithServerId(groupDN, serverId))
                                        .getTimezone()
                                : null;
                List<SpacesAutoAssignLanguage> language = groupDNToLicenceInfo
                        .get(joinWithServerId(groupDN, serverId)) != null
                                ? groupDNToLicenceInfo.get(joinWithServerId(groupDN, serverId))
                                        .getLanguages()
                                : null;
                List<SpacesUserPhoneInfo> userPhoneData = getPhoneData(dataMap, attrsMap);
                SpacesStagingData info = new SpacesStagingData(
                        dataMap.get(attrsMap.get("EmailAddress".toLowerCase())),
                        dataMap.get(attrsMap
                                .get("NativeGivenname".toLowerCase())),
                        dataMap.get(attrsMap
                                .get("NativeSurname".toLowerCase())),
                        userPhoneData, dataMap
                                .get(attrsMap.get("Displayname".toLowerCase())));
                Map<String, String> licenseMap = SpacesConstants.LICENSE_SERVICE_TYPES;
                info.setLicense(licenseMap.get(licence));
                info.setGroupDn(groupDN);
                info.setLdapServerId(serverId);
                info.setLanguage((language != null) && !language.isEmpty() ? language.get(0).getCode() : null);
                info.setTimezone(timezone);
                LOGGER.logBuilderFinest("The object under proceesing, to be addedd in staging is  ", info);
                stagingDataList.add(info);
            }

        }
    }

    /**
     * Turns each staging entry into a staging row with status TO_BE_PROCESSED and saves it. The
     * company id and licence info come from getFirstCompanyID, not from the company whose group is
     * being processed. All rows share a newly generated batch id until an entry carries a non-zero
     * one, which then replaces it for that row and every later row in the call. CEException and
     * IOException are logged and rethrown as CommonServerException.
     */
    private void saveUsersToZangStaging(List<SpacesStagingData> dto) throws CommonServerException {
        Map<String, String> licenseMap = SpacesConstants.SERVICE_TYPES_LICENSE_MAP;
        try {
            String companyId = zangConfigDAO.getFirstCompanyID();
            SpacesConfLicenseInfo data = service.getCompanyLicenseInfoFromDB(companyId);
            String productType = data.getProductType();
            // Generated once per call, before the loop.
            long batchId = UUIDUtils.getUUID();
            for (SpacesStagingData userInfo : dto) {
                long updatedTime = System.currentTimeMillis();
                if (userInfo.getBatchId() != 0) {
                    batchId = userInfo.getBatchId();
                }
                SpacesStagingUsersInfo usersLicenseInfo = new SpacesStagingUsersInfo(batchId, userInfo.getEmail(),
                        companyId, userInfo.getFirstName(), userInfo.getLastName(), userInfo.getDisplayName(),
                        PojoMapper.toJson(userInfo.getPhoneData(), false), userInfo.getLanguage(),
                        userInfo.getTimezone(), userInfo.getGroupDn(), TO_BE_PROCESSED, updatedTime,
                        userInfo.getLdapServerId());
                usersLicenseInfo.setLdapUpdated(userInfo.isLdapUpdated());
                usersLicenseInfo.setAddedFromMain(userInfo.isAddedFromMain());
                usersLicenseInfo.setZangUserId(userInfo.getZangUserId());
                usersLicenseInfo.setStatusMessage("");
                List<SpacesStagingLicenseInfo> licenseInfo = new ArrayList<>();
                // Without a product type, the row gets an empty licence list. Otherwise the
                // entry's licence is looked up in SERVICE_TYPES_LICENSE_MAP and matched against
                // the company's configured service types: a match adds one licence with the
                // product type, service type and expiration, and no match leaves the list empty.
                if (productType != null) {
                    LOGGER.logBuilderFinest("Current service type ", userInfo.getLicense());


                    SpacesManagementUtils
                            .getLicenseServiceTypeInfo(data.getZangConfLicenseServType(),
                                    licenseMap.get(userInfo.getLicense()))
                            .map(t -> new SpacesStagingLicenseInfo(productType, t.getServiceType(),
                                    t.getExpiration()))
                            .ifPresent(licenseInfo::add);

                }

                usersLicenseInfo.setStagingLicenseInfo(licenseInfo);
                // Entries flagged as added from main also move the licensed user to
                // update-in-progress, through the service context rather than the injected service
                // field, before the row is saved.
                if (usersLicenseInfo.isAddedFromMain()) {
                    SpacesCfgServiceContext.getSpacesManagementService().updateLicensedUserStatus(companyId,
                            usersLicenseInfo.getZangUserId(), SpacesLicensedUserStatus.UPDATE_IN_PROGRESS, "");
                }
                zangConfigDAO.saveUsersInfoToStaging(usersLicenseInfo);
            }
        } catch (CEException | IOException e) {
            LOGGER.logException(e, "Failed to save the users to staging table ", e);
            throw new CommonServerException("Failed to save users information ", e);
        }
    }


    /**
     * Only queues member rows in spacesGroupUsers, which processGroupDN saves after staging, and
     * members without an email value are skipped. Members already kept by an earlier group are
     * queued too, so a user can end up with member rows in several groups.
     */
    private void addToAllUsersTable(List<LdapUserData> finalListToBeProcessed, String groupDN,
            String companyId, String serverId, String emailAttribute, List<SpacesGroupUser> spacesGroupUsers)
            throws CommonDataStoreException {
        for (LdapUserData ldapUserData : finalListToBeProcessed) {
            if (ldapUserData.getAttributes().get(emailAttribute) != null) {
                SpacesGroupUser spacesGroupUser = new SpacesGroupUser(companyId, groupDN, serverId,
                        ldapUserData.getAttributes().get(emailAttribute));
                spacesGroupUsers.add(spacesGroupUser);
            }
        }
    }

    /**
     * Builds the phone list from the work and mobile attributes according to the sync mode. The
     * mode is read from the first company's configuration on every call, so once per staged user.
     * A missing setting, an empty company id or a CEException leaves the mode at BOTH. The first
     * phone added is primary: with BOTH and both numbers present, work is primary and mobile is
     * not; with only a mobile number, or mode MOBILE, mobile is primary.
     */
    private List<SpacesUserPhoneInfo> getPhoneData(Map<String, String> dataMap, Map<String, String> attrsMap) {

        List<SpacesUserPhoneInfo> userPhoneData = new ArrayList<>();
        String ldapNumInSync = LdapNumInSync.BOTH.name();
        try {
            LOGGER.logBuilderFinest("Fetching first company id");
            String companyId = zangConfigDAO.getFirstCompanyID();
            if (!CommonUtils.isStringNullOrEmpty(companyId)) {
                LOGGER.logBuilderFinest(
                        "Fetching zang configuration details for companyId = " + companyId);
                ZangConfiguration zangConfDetails = service.getZangDetailsForCompany(companyId);
                ldapNumInSync = (zangConfDetails.getLdapNumInSync() != null
                        ? zangConfDetails.getLdapNumInSync() : LdapNumInSync.BOTH.name());
                LOGGER.logBuilderFinest("Ldap number to be in sync with spaces is " + ldapNumInSync);
            }
        } catch (CEException e) {
            LOGGER.logBuilderError("Error while fetching zang configuration details", e);
        }
        boolean isPrimary = false;
        boolean isPrimarySet = false;
        // BOTH and WORK include the work number; an empty value adds nothing and leaves primary
        // unclaimed.
        if (ldapNumInSync.equalsIgnoreCase(LdapNumInSync.BOTH.name())
                || ldapNumInSync.equalsIgnoreCase(LdapNumInSync.WORK.name())) {
            String workPhone = dataMap.get(attrsMap.get("BusinessPhone"));
            if (!CommonUtils.isStringNullOrEmpty(workPhone)) {
                isPrimary = true;
                isPrimarySet = true;
                SpacesUserPhoneInfo workPhoneData = new SpacesUserPhoneInfo(WORK, workPhone, isPrimary);
                userPhoneData.add(workPhoneData);
            }
        }

        if (ldapNumInSync.equalsIgnoreCase(LdapNumInSync.BOTH.name())
                || ldapNumInSync.equalsIgnoreCase(LdapNumInSync.MOBILE.name())) {
            String mobilePhone = dataMap.get(attrsMap.get("MobilePhone"));
            if (!CommonUtils.isStringNullOrEmpty(mobilePhone)) {
                // Mobile becomes primary only when no work number was added before it.
                if (!isPrimarySet) {
                    isPrimary = true;
                    isPrimarySet = true;
                } else {
                    isPrimary = false;
                }
                SpacesUserPhoneInfo mobilePhoneData = new SpacesUserPhoneInfo(MOBILE, mobilePhone, isPrimary);
                userPhoneData.add(mobilePhoneData);
            }
        }

        return userPhoneData;
    }

    /**
     * Sort entry for one configured group, holding its DN, directory precedence and parent server
     * id; it only orders the groups processed in processAutoAssignGroup.
     */
    private static class LdapGroupDirIds implements Comparable<LdapGroupDirIds> {
        private String groupDN;
        private Integer dirProvinance;
        private String ldapServerId;

        public LdapGroupDirIds(String groupDN, Integer dirProvinance, String ldapServerId) {
            this.groupDN = groupDN;
            this.dirProvinance = dirProvinance;
            this.ldapServerId = ldapServerId;
        }

        /**
         * Orders by DN ignoring case, e.g. cn=a before CN=B. Equal DNs, or a null DN on either
         * side, fall back to ascending precedence, so cn=a with precedence 1 sorts before cn=a
         * with precedence 2. A null precedence makes Integer.compareTo throw.
         */
        @Override
        public int compareTo(LdapGroupDirIds other) {
            if ((groupDN != null) && (other.groupDN != null) && (!groupDN.equalsIgnoreCase(other.groupDN))) {
               return groupDN.toLowerCase().compareTo(other.groupDN.toLowerCase());
            }
            return dirProvinance.compareTo(other.dirProvinance);
        }

        public String getGroupDN() {
            return groupDN;
        }

        public Integer getDirProvinance() {
            return dirProvinance;
        }

        public String getLdapServerId() {
            return ldapServerId;
        }

        @Override
        public String toString() {
            return "LdapGroupDirIds [groupDN=" + groupDN + ", dirProvinance=" + dirProvinance + ", ldapServerId="
                    + ldapServerId + "]";
        }
    }
}
