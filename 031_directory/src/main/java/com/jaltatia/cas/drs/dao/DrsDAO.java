package com.jaltatia.cas.drs.dao;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.common.DrsStatus;
import com.jaltatia.cas.drs.common.KeySpaceInfo;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.common.UpdatedContactData;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Reads the System Manager user data replicated into the local database.
 */
public interface DrsDAO {

    /**
     * The users matching a WHERE fragment over the user, handle and phone columns, ordered by
     * login name.
     */
    List<SMGRDataObject> retrieveSMGRData(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException;

    /** As retrieveSMGRData, for the enhanced (department/city) search. */
    List<SMGRDataObject> retrieveSMGRDataForEnhancedSearchQuery(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException;

    /**
     * The users with an attribute value matching the fragment over aads_all_attribute_values;
     * with searchEndpointExtensions also those whose CM extension starts with the value.
     */
    List<SMGRDataObject> retrieveSMGRDataForAllQuery(String queryCondition, int maxCount, int offset,
            String attributeValue, boolean searchEndpointExtensions) throws CommonDataStoreException;

    /** The agents (users with an agent name) whose attribute values match "any(Array[...])". */
    List<SMGRDataObject> retrieveSMGRAgentDetails(String queryCondition, int maxCount, int offset)
            throws CommonDataStoreException;

    /** The state of the replication into the staging data (e.g. COMPLETED), or null. */
    String findCurrentDRSStatus() throws CommonDataStoreException;

    /** Those of the given login names that the staging data still holds. */
    Set<String> getLogInNameInStagingData(Set<String> loginNames) throws CommonDataStoreException;

    /** The CM extension of a login name, or null. */
    String findCMExension(String loginName) throws CommonDataStoreException;

    /**
     * The Session Manager instance this server is associated with, found by any of its addresses
     * (IP or host name); null when none is.
     */
    AsmInstance findAsmDetailsForAADS(List<String> aadsAddresses) throws CommonDataStoreException;

    /** Removes the staging rows of users marked deleted, once the sync has consumed them. */
    void deleteDataForDeletedUser() throws CommonDataStoreException;

    /** The latest DRS replication status with its time, or null when none was written. */
    DrsStatus findDrsHealth() throws CommonDataStoreException;

    /** True when the PostgreSQL database answers a query; false when it cannot be reached. */
    boolean checkIfProstgresIsUp() throws CommonDataStoreException;

    /** Up to {@code maxCount} emails of the users whose contact integrity failed, oldest first. */
    Set<String> getFailedUsers(int maxCount) throws CommonDataStoreException;

    /** Removes the given emails from the failed users. */
    void deleteFailedUsers(Set<String> emails) throws CommonDataStoreException;

    /** Time of the latest AADS contact event in milliseconds since the epoch; 0 when there is none. */
    long getLatestUpdatedTime() throws CommonDataStoreException;

    /** The AADS contact events after {@code fromTime} up to and including {@code toTime} (ms). */
    UpdatedContactData getAADSContactEventData(long fromTime, long toTime) throws CommonDataStoreException;

    /** The user community movement events by CS user id, each user's events oldest first. */
    Map<Long, List<KeySpaceInfo>> findUserCommunityInfo() throws CommonDataStoreException;

    /** Deletes the user community movement events with the given unique ids. */
    void deleteUserCommunities(List<Long> uniqueIds) throws CommonDataStoreException, IOException;

    /**
     * The Session Manager instances (primary first, then secondary) of each of the given CS user
     * ids; users without a communication profile are left out.
     */
    Map<Long, List<AsmInstance>> findAsmInstances(List<Long> csUserIds) throws CommonDataStoreException;

    /** CS user ids of the users changed in System Manager after the time (ms since the epoch). */
    Set<Long> getCSUserIdListForUpdatedUsers(long sinceTime) throws CommonDataStoreException;

    /** The login name of the (not deleted) staged user holding this handle, e.g. an email; null if none. */
    String getLogInNameFromHandleAADSStagingData(String handle) throws CommonDataStoreException;

    /** The keyspace holding the user data of each of the given Session Manager instances (by id). */
    Map<Long, String> findUserCommunityKeyspaces(List<Long> asmIds) throws CommonDataStoreException;

    /**
     * The Session Manager instances (primary first, then secondary) of each of the users with the
     * given emails (smtp handles); users without a communication profile are left out.
     */
    Map<String, List<AsmInstance>> findAsmInstancesByEmails(List<String> emails) throws CommonDataStoreException;

    /**
     * The SIP handle (left) and communication profile password (right) of each of the users with the
     * given emails; users without a SIP handle are left out.
     */
    Map<String, com.jaltatia.cas.common.Pair<String, String>> findSipHandleAndPasswordByEmails(List<String> emails)
            throws CommonDataStoreException;
}
