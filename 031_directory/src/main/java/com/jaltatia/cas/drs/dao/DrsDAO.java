package com.jaltatia.cas.drs.dao;

import java.util.List;
import java.util.Set;

import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.common.SMGRDataObject;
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
}
