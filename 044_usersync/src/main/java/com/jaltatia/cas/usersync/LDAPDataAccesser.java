/*
 * Reads the user entries of one LDAP directory in pages and puts each non-empty page on a shared
 * queue as a DirectoryResultsWithDirID. The constructor picks the attributes to fetch: the mapped
 * attribute names whose labels appear in LDAPDataChunks.DATA_REQUIRE, plus the unique ID
 * attribute. It also builds filters limited to entries whose last-updated attribute falls between
 * the directory's stored time in its DirectoryStatusMaintainer and a given end time. call() first
 * pages through active users. If an active-user filter was given, it then pages through inactive
 * users, reduced to DN and unique ID. On success it moves the stored time forward to the end time
 * and marks the producer complete. Either way it marks the directory's search as finished, and
 * whenever a finishing accesser sees all directories finished, it queues MAX_POOL_SIZE empty
 * results as end markers.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.DirectoryUtils;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.usersync.common.DirectoryResultsWithDirID;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

/**
 * This class will take LDAP directory info and will take the information from LDAP server and'll push in the queue.
 */
public class LDAPDataAccesser implements Callable<Boolean> {

    /** The logger. */
    private static final Logger LOGGER = LoggerManager.getLogger(LDAPDataAccesser.class.getName());

    /** The dir ID. */
    private final String dirID;

    /** The ldap data queue. */
    private final LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue;

    /** The directory service. */
    private final DirectoryService directoryService;

    /** The result object attributes. */
    private final String[] resultAttributes;

    /** The filter on basis of when last updated time in present. */
    private String filterOnlyForActiveUsers;

    /** it is inverted of filterOnlyForActiveUsers */
    private String filterOnlyForInActiveUsers;

    /** The phone number store impl. */
    private final PhoneNumberStoreImpl phoneNumberStoreImpl;

    /** The current time upto which directory will look data. */
    private final long currentTimeUptoWhichDirectoryWillLookData;

    /** The directory status maintainer. */
    private final DirectoryStatusMaintainer directoryStatusMaintainer;

    /** The unique id name. */
    private final String uniqueIDName;

    /**
     * Instantiates a new LDAP directory info taker.
     *
     * @param dirID
     *            the dir ID
     * @param directoryService
     *            the directory service
     * @param listOfLdapDirectory
     *            the ldap attributes for a particular dir id.
     * @param ldapDataQueue
     *            the ldap data queue
     * @param lastUpdatedTimeattr
     *            the last updated time attribute
     * @param eachDirectoryCompleteStatus
     *            the each directory complete status
     * @param activeUserFilter
     *            the active user filter
     * @param additionalFilter
     *            the additional filter
     * @param phoneNumberStoreImpl
     *            the phoneNumberStoreImpl
     * @param currentTimeUptoWhichDirectoryWillLookData
     *            the current time upto which directory will look data
     * @param uniqueIDName
     *            the unique ID name
     */
    public LDAPDataAccesser(String dirID, DirectoryService directoryService, List<LdapAttribute> listOfLdapDirectory,
            LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue, String lastUpdatedTimeattr,
            final Map<String, DirectoryStatusMaintainer> eachDirectoryCompleteStatus, String activeUserFilter,
            String additionalFilter, PhoneNumberStoreImpl phoneNumberStoreImpl,
            long currentTimeUptoWhichDirectoryWillLookData, String uniqueIDName) {

        this.dirID = dirID;
        this.directoryService = directoryService;
        this.ldapDataQueue = ldapDataQueue;
        // The map must already hold an entry for dirID, because its stored time is read below to
        // build the filters.
        this.directoryStatusMaintainer = eachDirectoryCompleteStatus.get(dirID);
        this.phoneNumberStoreImpl = phoneNumberStoreImpl;
        this.currentTimeUptoWhichDirectoryWillLookData = currentTimeUptoWhichDirectoryWillLookData;
        this.uniqueIDName = uniqueIDName;

        List<String> listOfFilterForParticularLDAP = new ArrayList<String>();
        // The attribute value is the LDAP attribute name to request; a label outside DATA_REQUIRE,
        // or a mapping with an empty value, is not fetched.
        for (LdapAttribute ldapAttribute : listOfLdapDirectory) {
            if (LDAPDataChunks.DATA_REQUIRE.contains(ldapAttribute.getAttrLabel())
                    && (!CommonUtils.isStringNullOrEmpty(ldapAttribute.getAttrValue())))
                listOfFilterForParticularLDAP.add(ldapAttribute.getAttrValue());
        }

        // Added so inactive entries can later be reduced to DN plus this attribute's value.
        if (!CommonUtils.isStringNullOrEmpty(uniqueIDName)) {
            listOfFilterForParticularLDAP.add(uniqueIDName);
        }

        this.resultAttributes = listOfFilterForParticularLDAP.toArray(new String[] {});

        if (LOGGER.isFineEnabled())
            LOGGER.fine("Results attr for " + dirID + " is " + Arrays.toString(resultAttributes));

        String currentTimeUptoWhichDirectoryWillLookDataINLdapFormat = null;
        String lastTimeSyncRunForDirectoryInLDAPTimeFormat = null;
        try {
            // Both times get ".0Z" appended to match the LDAP timestamp form used in the filter.
            // If parsing throws, the exception is only logged and construction continues.
            lastTimeSyncRunForDirectoryInLDAPTimeFormat = CommonUtils
                    .getUTCTime(directoryStatusMaintainer.getCurrentTimeToBeSet());
            lastTimeSyncRunForDirectoryInLDAPTimeFormat = lastTimeSyncRunForDirectoryInLDAPTimeFormat + ".0Z";

            currentTimeUptoWhichDirectoryWillLookDataINLdapFormat = CommonUtils
                    .getUTCTime(currentTimeUptoWhichDirectoryWillLookData);
            currentTimeUptoWhichDirectoryWillLookDataINLdapFormat = currentTimeUptoWhichDirectoryWillLookDataINLdapFormat
                    + ".0Z";
        } catch (ParseException e) {
            LOGGER.logException(e, "Parsing exception for ldap time sync run - ", e);
        }

        // Combines the active-user filter and the additional filter with AND (the true flag) into
        // one filter string.
        String finalActiveUserFilter = DirectoryUtils.buildAndOrFilter(true,
                new String[] { activeUserFilter, additionalFilter });

        // Building the final filter.
        if (!CommonUtils.isStringNullOrEmpty(activeUserFilter)) {

            // The resulting shape is (&(attr>=START.0Z)(attr<=END.0Z)COMBINED), so only entries
            // changed in that inclusive window are returned.
            this.filterOnlyForActiveUsers = "(&" + "(" + lastUpdatedTimeattr + ">="
                    + lastTimeSyncRunForDirectoryInLDAPTimeFormat + ")" + "(" + lastUpdatedTimeattr + "<="
                    + currentTimeUptoWhichDirectoryWillLookDataINLdapFormat + ")" + finalActiveUserFilter + ")";

            LOGGER.logBuilderInfo("Active user filter ", filterOnlyForActiveUsers);

            // Negates the active-user test, so this pass finds entries changed in the same window
            // that are not active, still ANDed with the additional filter.
            String finalInActiveUserFilter = DirectoryUtils.buildAndOrFilter(true,
                    new String[] { "(!" + activeUserFilter + ")", additionalFilter });

            this.filterOnlyForInActiveUsers = "(&" + "(" + lastUpdatedTimeattr + ">="
                    + lastTimeSyncRunForDirectoryInLDAPTimeFormat + ")" + "(" + lastUpdatedTimeattr + "<="
                    + currentTimeUptoWhichDirectoryWillLookDataINLdapFormat + ")" + finalInActiveUserFilter + ")";

            LOGGER.logBuilderInfo("InActive user filter ", filterOnlyForInActiveUsers);
        } else {
            // Without an active-user filter there is no way to tell inactive users apart, so the
            // second search is skipped.
            filterOnlyForInActiveUsers = null;
            this.filterOnlyForActiveUsers = "(&" + "(" + lastUpdatedTimeattr + ">="
                    + lastTimeSyncRunForDirectoryInLDAPTimeFormat + ")" + "(" + lastUpdatedTimeattr + "<="
                    + currentTimeUptoWhichDirectoryWillLookDataINLdapFormat + ")" + finalActiveUserFilter + ")";

            LOGGER.logBuilderInfo("Active user filter ", filterOnlyForActiveUsers);
        }
        LOGGER.logBuilderFinest("Thread created and will start for dirID ", dirID, " last updated time attr ",
                lastUpdatedTimeattr, " time is ", lastTimeSyncRunForDirectoryInLDAPTimeFormat);
    }

    /**
     * This will take data from LDAP server in batches.
     */
    @Override
    public Boolean call() throws Exception {

        // A null cookie asks for the first page; each search returns the cookie for the next page.
        byte[] cookie = null;
        boolean contextCreated = false;
        LdapContext ldapContext = null;
        try {
            long timeStartOfDir = System.currentTimeMillis();
            ldapContext = directoryService.getInitialContext(null);

            do {
                DirectoryResults results = new DirectoryResults();
                LOGGER.logBuilderFinest("Searching the directory ", dirID, " using filter ", filterOnlyForActiveUsers,
                        ", is context created ? ", contextCreated, " with maxResultCount ", 0);
                // contextCreated is false only on the first call, and becomes true from then on.
                // The loop runs until the returned cookie is null or empty.
                cookie = directoryService.searchWithRetry(resultAttributes, filterOnlyForActiveUsers, null,
                        contextCreated, results, ldapContext, 0, cookie, 4);
                contextCreated = true;

                // Empty pages are not queued, so consumers receive only batches with at least one
                // entry.
                if (!results.isEmpty()) {
                    LOGGER.logBuilderFinest("Putting results of Active users for dirid ", dirID,
                            " results putting are ", results, "size of result ", results.size());
                    this.ldapDataQueue.put(new DirectoryResultsWithDirID(dirID, results));
                }
            } while (cookie != null && cookie.length > 0);

            // Resetting the cookie and flag and opening a new context makes the second search
            // start from its own first page instead of continuing the first search's paging.
            contextCreated = false;
            cookie = null;
            ldapContext.close();
            ldapContext = directoryService.getInitialContext(null);
            if (!CommonUtils.isStringNullOrEmpty(filterOnlyForInActiveUsers)) {
                do {
                    DirectoryResults results = new DirectoryResults();
                    DirectoryResults resultsModified = new DirectoryResults();
                    LOGGER.logBuilderFinest("Searching the directory ", dirID, " using filter ",
                            filterOnlyForInActiveUsers, ", is context created ? ", contextCreated,
                            " with maxResultCount ", 0);
                    cookie = directoryService.searchWithRetry(resultAttributes, filterOnlyForInActiveUsers, null,
                            contextCreated, results, ldapContext, 0, cookie, 4);
                    contextCreated = true;

                    // Replaces each full entry with a minimal one holding only the DN and the
                    // unique ID value.
                    Iterator<ResultObject> iteratorResultObject = results.iterator();

                    // create new objects of result with only UniqueID and DN attributes. No further extraction is
                    // required either. So only basic information is put in the result object.
                    while (iteratorResultObject.hasNext()) {
                        ResultObject resultOFOneUser = iteratorResultObject.next();

                        // Uses the first value of the unique ID attribute, or an empty string when
                        // the entry has none.
                        String uniqueIdVal = CommonUtils
                                .isCollectionNotNullOrEmpty(resultOFOneUser.getAttributeValues(uniqueIDName))
                                        ? (String) resultOFOneUser.getAttributeValues(uniqueIDName).get(0)
                                                : "";
                        ResultObject newModifiedObject = new ResultObject(resultOFOneUser.getDn(), null, uniqueIdVal);

                        LOGGER.logBuilderFinest("new modified results ", newModifiedObject);
                        resultsModified.addResultObject(newModifiedObject);
                    }

                    // As with active users, a page that yields nothing is not queued.
                    if (!resultsModified.isEmpty()) {
                        LOGGER.logBuilderFinest("Putting results for Inactive users of dirid ", dirID,
                                " results putting are ", resultsModified, " size of result ", resultsModified.size());
                        this.ldapDataQueue.put(new DirectoryResultsWithDirID(dirID, resultsModified));
                    }

                } while (cookie != null && cookie.length > 0);
            }

            long timeEndOfDir = System.currentTimeMillis();
            LOGGER.logBuilderWarn("Time to complete take all dir data ", (timeEndOfDir - timeStartOfDir) / 1000,
                    " seconds.");

            // once data is processed this value will be updated.
            this.directoryStatusMaintainer.setCurrentTimeToBeSet(currentTimeUptoWhichDirectoryWillLookData);
            // Stored only after both searches finish without an exception, so the next run's
            // window starts from this end time. After a failure the old start time remains and
            // that window is searched again.
            this.directoryStatusMaintainer.setDataProducerThreadComplete(true);
        } catch (Exception e) {
            // Rethrown after logging, so the failure reaches the Future, while the finally block
            // still runs.
            LOGGER.error("LDAP Data Accesser failed for dirID = " + dirID, e);
            throw e;
        } finally {
            // Closes whichever context is current; the first one was already closed before the
            // second search opened a new one.
            if (ldapContext != null) {
                try {
                    ldapContext.close();
                } catch (NamingException ne) {
                    LOGGER.error("Failed to close LDAP context for dirID = " + dirID, ne);
                }
            }
            // Set even when the search failed, so a failing directory does not keep the end
            // markers from being queued.
            LDAPDataChunks.eachDirectorySearchStatus.put(dirID, true);
            LOGGER.logBuilderFinest("directory search status made true for dirID ", dirID);
            if (LDAPDataChunks.isAllDirectoryFinishedSearching()) {
                LOGGER.logBuilderFinest("All accsser are finished.");
                // One empty DirectoryResultsWithDirID is put per pool slot, giving each consumer
                // thread its own end marker.
                for (int countEmptyDataObject = 0; countEmptyDataObject < UserSyncService.MAX_POOL_SIZE; countEmptyDataObject++)
                    this.ldapDataQueue.put(new DirectoryResultsWithDirID());
            }
        }

        LOGGER.logBuilderFinest("Data accesser stopped for dir Id ", dirID);
        // Reached only when no exception was thrown; failures leave through the rethrow above.
        return true;
    }
}
