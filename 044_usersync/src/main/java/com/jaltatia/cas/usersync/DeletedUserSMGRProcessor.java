/*
 * Consumes batches of email-to-SourceDataKey maps from a shared blocking deque and records, as
 * deleted, every user whose key (treated as a login name) is no longer found in the staging data
 * that drsDao queries. Each call to take() blocks until a batch arrives, and an empty map ends the
 * loop, so whoever feeds the queue must put one to stop this task. For each missing user it clears
 * handle, department and city data unless in audit mode. When the utility server property is "Y",
 * it writes one CM extension mapping per server. It then writes a deleted-user record, and the
 * batch's phone-number changes are sent in a single call at the end.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.common.LdapSyncForceStopStatus;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

public class DeletedUserSMGRProcessor implements Callable<String> {
    private static final Logger LOGGER = LoggerManager.getLogger(DeletedUserSMGRProcessor.class.getName());
    // map with email as key and value as source data key.
    private Map<String, SourceDataKey> dataMap = new HashMap<>();
    /**
     * Shared with the producer: each element is one batch keyed by email, and an empty map is the
     * stop signal.
     */
    private final LinkedBlockingDeque<Map<String, SourceDataKey>> dataQueue;
    private final PhoneNumberStoreImpl phoneNumberStoreImpl;
    private final HandleStore handleStore;
    private final DeletedUserStore deletedUserStore;
    private final DepartmentStore departmentStore;
    private final CityStore cityStore;
    /**
     * Used as the source label stored in each DeletedUser record and in the log.
     */
    private static final String AURA = "AURA";
    private static final String SUCCESFUL = "Succesful";
    /**
     * Subtracted from the current time, so the delete times written here lie one hour in the past.
     */
    private static final Long MILLISEC_IN_HOUR = 3600000L;
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + "/config/install.properties";
    /**
     * Read once when the class loads; the install directory defaults to /opt/Jaltatia unless the
     * system property overrides it.
     */
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
    /**
     * Only "Y" (in any case) turns on CM extension mapping; if the property is absent this is null
     * and the feature stays off.
     */
    private static final String UTILITY_SERVER_INSTALLED = properties.getProperty("INCLUDE_UTILITY_SERVER");

    /**
     * Static, so all instances share the DAO obtained when the class loads.
     */
    private static final DrsDAO drsDao = DirectoryInfraProvider.getInstance().getDrsDAOInstance();
    /**
     * Filled by copying the caller's set in the constructor, so later changes to the caller's set
     * do not change which servers get mappings.
     */
    private final Set<String> setOfServers = new HashSet<>();
    /**
     * In audit mode the handle, department, city and phone-number writes are skipped, but
     * deleted-user records and CM extension mappings are still written.
     */
    private boolean isAudit;




    public DeletedUserSMGRProcessor(LinkedBlockingDeque<Map<String, SourceDataKey>> dataQueue,
            PhoneNumberStoreImpl phoneNumberStoreImpl, HandleStore handleStore, DepartmentStore deptStore,
            CityStore cityStore, DeletedUserStore deletedUserStore,Set<String> setOfServers,boolean isAudit) {
        this.dataQueue = dataQueue;
        this.phoneNumberStoreImpl = phoneNumberStoreImpl;
        this.handleStore = handleStore;
        this.departmentStore = deptStore;
        this.cityStore = cityStore;
        this.deletedUserStore = deletedUserStore;
        this.setOfServers.addAll(setOfServers);
        this.isAudit = isAudit;
        LOGGER.logBuilderFinest("dataQueue ", dataQueue, " phoneNumberStoreImpl ", phoneNumberStoreImpl,
                " handleStoreImpl ", handleStore);
    }

    /**
     * Process SMGR deleted user data.
     */
    @Override
    public String call() throws Exception {
        try {
            // The taken map is stored in the field dataMap because getEmailsFromLoginNames reads
            // that field, not a parameter. If dataQueue is null the loop never runs and the task
            // returns success at once.
            while ((dataQueue != null) && (dataMap = dataQueue.take()) != null) {
                if (dataMap.isEmpty()) {
                    LOGGER.logBuilderInfo("Found empty map in the queue ", AURA);
                    break;
                }

                // get loginnames from dataMap
                Set<String> loginNamesInDatabase = getLoginNames(dataMap);
                Set<String> deletedLoginNames = null;
                Set<String> deletedEmails = null;

                // get the loginnames present in staging table
                Set<String> loginNamesInSMGR = drsDao.getLogInNameInStagingData(loginNamesInDatabase);

                // check if all the ids are present in SMGR
                if (loginNamesInSMGR.containsAll(loginNamesInDatabase)) {
                    LOGGER.logBuilderWarn("No deleted users from SMGR");
                    continue;
                }

                // Fish out the hardDeleted users
                loginNamesInDatabase.removeAll(loginNamesInSMGR);
                deletedLoginNames = loginNamesInDatabase;
                // Maps the missing keys back to emails; if several emails share one key, all of
                // them are returned.
                deletedEmails = getEmailsFromLoginNames(deletedLoginNames);

                LOGGER.logBuilderFine("DeletedEmails in SMGR size", deletedEmails.size());

                List<UserPhoneNumberInfo> phoneNumberInfoList = new ArrayList<>();

                // Process all the deleted users
                for (String deletedEmail : deletedEmails) {

                    // Checked before each user, so a stop request aborts mid-batch: users already
                    // handled keep their changes, and the collected phone-number list is not
                    // written.
                    if (LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()) {
                        LOGGER.logBuilderWarn("LDAP sync stop is triggered");
                        throw new LDAPSyncStopException();
                    }

                    // The lookup cannot miss, because deletedEmail came from dataMap's own keys.
                    String dn = dataMap.get(deletedEmail).getDn();
                    String key = dataMap.get(deletedEmail).getKey();
                    String dirName = dataMap.get(deletedEmail).getDirId();
                    LOGGER.logBuilderFine("HardDeletedUser: ", deletedEmail, dn, key, dirName);

                    // Carries only the directory and key, and the false flag marks the row as not
                    // active for the batch update below.
                    UserPhoneNumberInfo phoneInfo = new UserPhoneNumberInfo(dirName, key, null, null, null, null, null,
                            false, null, null, null, null, null, null);
                    phoneNumberInfoList.add(phoneInfo);

                    UserHandleInfo handleInfo = new UserHandleInfo(null, null, dirName, key, null, null, null, false, null,
                            null, null, null, null);

                    if (!isAudit) {
                        handleStore.deleteUserRelatedOldData(handleInfo);
                        UserDepartmentInfo departMentInfo = new UserDepartmentInfo(dn, key, dirName, null);
                        departmentStore.deleteDepartmentData(departMentInfo);
                        UserCityInfo userCityInfo = new UserCityInfo(dn, key, dirName, null);
                        cityStore.deleteCityData(userCityInfo);
                    }
                    LOGGER.logBuilderFinest("Value of Utility Server Installed ==", UTILITY_SERVER_INSTALLED);
                    // The lookup result of findCMExension decides whether any mapping is written;
                    // a null extension writes nothing.
                    if ("Y".equalsIgnoreCase(UTILITY_SERVER_INSTALLED)) {
                        String cmExtension = drsDao.findCMExension(key);
                        if (cmExtension != null) {
                            setOfServers.stream().forEach(ip -> {
                                try {
                                    deletedUserStore.insertDeletedCmExtensionMapping(cmExtension, ip,
                                                                                     System.currentTimeMillis() - MILLISEC_IN_HOUR);
                                } catch (CommonDataStoreException e1) {
                                    // The lambda cannot throw the checked exception, so it is
                                    // wrapped; the outer catch of RuntimeException logs it and
                                    // rethrows it, ending the task.
                                    throw new RuntimeException(e1);
                                }
                            });
                        }
                    }
                    /**
                     * Purposely setting deleteTime as currentTime - 3600000 and insertTime as null.
                     */
                    DeletedUser deletedUser = new DeletedUser(deletedEmail, AURA, null,
                            System.currentTimeMillis() - MILLISEC_IN_HOUR);
                    deletedUserStore.updateDeletedUsers(deletedUser);

                }
                // Update the phone numbers of the deleted users
                if (!phoneNumberInfoList.isEmpty() && !isAudit) {
                    phoneNumberStoreImpl.updatePhoneNumbers(phoneNumberInfoList, false);
                }
            }
            LOGGER.fine("Finished deleting users from SMGR");
            // Reached only after the empty-map signal arrives or when dataQueue is null.
            return SUCCESFUL;
        } catch (InterruptedException | CommonDataStoreException | RuntimeException e) {
            // Logs and rethrows, so the failure reaches whoever holds this Callable's Future.
            LOGGER.logException(e, "Interrupted Exception", e);
            throw e;
        }
    }

    /**
     * Uses a nested scan over the field dataMap for each login name, so its cost grows as names ×
     * entries; it must run only after call() has set dataMap to the current batch.
     */
    private Set<String> getEmailsFromLoginNames(Set<String> deletedLoginNames) {
        Set<String> deletedEmails = new HashSet<>();
        for (String loginName : deletedLoginNames) {
            // loop over the map to get the email based on value
            for (Map.Entry<String, SourceDataKey> entry : dataMap.entrySet()) {
                if (entry.getValue().getKey().equals(loginName)) {
                    // add the email to the email set
                    deletedEmails.add(entry.getKey());
                }
            }
        }
        return deletedEmails;
    }

    /**
     * Collecting into a set removes duplicate keys shared by several emails.
     */
    private Set<String> getLoginNames(Map<String, SourceDataKey> emailToSourceDataKey) {
        Set<String> loginNames = new HashSet<>();
        for (String email : emailToSourceDataKey.keySet()) {
            loginNames.add(emailToSourceDataKey.get(email).getKey());
        }
        return loginNames;
    }

}
