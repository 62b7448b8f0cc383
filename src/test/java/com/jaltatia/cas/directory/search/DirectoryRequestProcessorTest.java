/*
 * Runs DirectoryRequestProcessor.search over both the test directory and the SMGR data, then reads
 * what each source put on its queues. search fills the given list with LDAP queues and writes SMGR
 * matches to the single SMGR queue. Each queue is drained until an empty SearchResult, which ends
 * it. Results are grouped by the SearchResult's directory ID in a TreeMap of TreeSets, so their
 * printed form is sorted and stable. A shared SearchStateTracker records whether the SMGR side
 * finished.
 */
package com.jaltatia.cas.directory.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.queue.impl.SearchResultDataQueue;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;

/**
 * A strict contact search over the local slapd (ldap/start.sh) and the replicated SMGR data in
 * the local PostgreSQL (postgres/start.sh): each source answers on its own queue.
 */
public class DirectoryRequestProcessorTest {

    @Test
    public void searchesLdapAndSmgrAndKeepsResultsPerSource() throws Exception {
        LdapTestDirectory.configure();
        TopLevelCriteria criteria = new TopLevelCriteria();
        criteria.addOrCriteriaList(new SearchCriteria("Surname", "archer"));
        SearchStateTracker tracker = new SearchStateTracker();
        // Starts empty, and search adds the LDAP queues that the loop below reads. If the list
        // stayed empty, the LDAP entry of found would be null and the assertion would fail.
        List<DataQueue> ldapQueues = new ArrayList<DataQueue>();
        DataQueue smgrQueue = new SearchResultDataQueue();

        new DirectoryRequestProcessor(tracker).search(criteria, "h5-search-1", true, ldapQueues, smgrQueue, true, "ACS",
                true, 50, false, false, false, "alice@acs.test");

        // TreeMap and TreeSet keep keys and values sorted, so String.valueOf below gives one fixed
        // text for the same results.
        Map<String, TreeSet<String>> found = new TreeMap<String, TreeSet<String>>();
        for (DataQueue queue : ldapQueues) {
            // An empty SearchResult marks the end of a queue, and reading stops there.
            for (SearchResult result = (SearchResult) queue.take(); !result.isEmpty(); result = (SearchResult) queue.take()) {
                for (DirectoryDataObject user : result.getDirectoryResult()) {
                    found.computeIfAbsent(result.getDirId(), k -> new TreeSet<String>()).add(user.getDn());
                }
            }
        }
        for (SearchResult result = (SearchResult) smgrQueue.take(); !result.isEmpty(); result = (SearchResult) smgrQueue.take()) {
            for (SMGRDataObject user : result.getDirectorySmgrResult()) {
                found.computeIfAbsent(result.getDirId(), k -> new TreeSet<String>()).add(user.getSmgrLoginName());
                // Each SMGR user must carry alice's address as the value of its first handle.
                assertEquals("alice@acs.test", user.getHandleData().get(0).getValue());
            }
        }
        // String.valueOf prints null when a source returned nothing, so a missing source fails
        // with a readable message instead of a NullPointerException.
        assertEquals("[uid=alice,ou=people,dc=acs,dc=test]", String.valueOf(found.get(LdapTestDirectory.SERVER_ID)));
        assertEquals("[alice@sm.test]", String.valueOf(found.get("AURA")));
        // Checked only after the SMGR queue has delivered its end result, by which point the
        // tracker must show the SMGR search as done.
        assertTrue(tracker.isSmgrSearchCompleted());
    }

    @Test
    public void smgrSearchMatchesFirstAndLastNameOfOneCriterionAsTyped() throws Exception {
        LdapTestDirectory.configure();
        TopLevelCriteria criteria = new TopLevelCriteria();
        // Given name and surname are joined with and inside one OR entry, so only a user matching
        // both, dave, may come back.
        criteria.addOrCriteriaList(new SearchCriteria("Givenname", "Dave").and(new SearchCriteria("Surname", "Dunn")));
        DataQueue smgrQueue = new SearchResultDataQueue();

        new DirectoryRequestProcessor(new SearchStateTracker()).search(criteria, "h5-search-2", true,
                new ArrayList<DataQueue>(), smgrQueue, true, "ACS", true, 50, false, false, false, "alice@acs.test");

        List<String> found = new ArrayList<String>();
        for (SearchResult result = (SearchResult) smgrQueue.take(); !result.isEmpty(); result = (SearchResult) smgrQueue.take()) {
            for (SMGRDataObject user : result.getDirectorySmgrResult()) {
                found.add(user.getSmgrLoginName());
            }
        }
        // Exactly one login name is expected, so no user matching only Dave or only Dunn slipped
        // in.
        assertEquals("[dave@sm.test]", found.toString());
    }
}
