/*
 * Runs contact searches end to end and reads what each source leaves on its queues. The first and
 * last tests call DirectoryRequestProcessor.search, which fills the caller's LDAP queue list and
 * the SMGR queue, and then drain each queue up to its empty end result. The middle test drives
 * ObjectMapper directly. It runs the local contact search on a worker thread while the main thread
 * ends the iView mapper, and it records every notification to check that the final one comes last.
 * SearchStateTracker is the state shared between the searching and mapping steps.
 */
package com.jaltatia.cas.directory.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.messages.ContactSearchResults;
import com.jaltatia.acs.messages.VDNSearchResults;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;
import com.jaltatia.acs.services.directory.mapper.ObjectMapper;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.common.dto.ErrorInfo;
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
        // Called before each search that reaches LDAP, so the test directory's settings are in
        // place first.
        LdapTestDirectory.configure();
        TopLevelCriteria criteria = new TopLevelCriteria();
        criteria.addOrCriteriaList(new SearchCriteria("Surname", "archer"));
        SearchStateTracker tracker = new SearchStateTracker();
        // The list starts empty. search adds the LDAP queues to it, because the loop below finds
        // LDAP results only through this list.
        List<DataQueue> ldapQueues = new ArrayList<DataQueue>();
        DataQueue smgrQueue = new SearchResultDataQueue();

        // The handle "h5-search-1" and the trailing address are passed as they stand. The address
        // is what the SMGR check below expects back.
        new DirectoryRequestProcessor(tracker).search(criteria, "h5-search-1", true, ldapQueues, smgrQueue, true, "ACS",
                true, 50, false, false, false, "alice@acs.test");

        Map<String, TreeSet<String>> found = new TreeMap<String, TreeSet<String>>();
        for (DataQueue queue : ldapQueues) {
            // An empty SearchResult marks the end of a source's results, so each queue is drained
            // up to that marker and no further.
            for (SearchResult result = (SearchResult) queue.take(); !result.isEmpty(); result = (SearchResult) queue.take()) {
                for (DirectoryDataObject user : result.getDirectoryResult()) {
                    // Results are grouped by directory id into sorted sets, so the string check
                    // below does not depend on arrival order and repeated hits collapse into one.
                    found.computeIfAbsent(result.getDirId(), k -> new TreeSet<String>()).add(user.getDn());
                }
            }
        }
        for (SearchResult result = (SearchResult) smgrQueue.take(); !result.isEmpty(); result = (SearchResult) smgrQueue.take()) {
            for (SMGRDataObject user : result.getDirectorySmgrResult()) {
                found.computeIfAbsent(result.getDirId(), k -> new TreeSet<String>()).add(user.getSmgrLoginName());
                // The first handle of every SMGR user must carry the same address that was passed
                // as the search's last argument.
                assertEquals("alice@acs.test", user.getHandleData().get(0).getValue());
            }
        }
        // String.valueOf turns a one-element TreeSet into "[dn]" and a missing key into "null", so
        // this passes only for exactly this one LDAP entry.
        assertEquals("[uid=alice,ou=people,dc=acs,dc=test]", String.valueOf(found.get(LdapTestDirectory.SERVER_ID)));
        assertEquals("[alice@sm.test]", String.valueOf(found.get("AURA")));
        // The tracker is shared with the processor, which records that its SMGR side finished.
        assertTrue(tracker.isSmgrSearchCompleted());
    }

    @Test
    public void localContactsOfALaterBatchComeBeforeTheLastNotification() throws Exception {
        // The directory and SMGR mappers are marked done and the local search is marked open. The
        // local contact search is therefore the only thing left running when the iView mapper
        // ends.
        SearchStateTracker tracker = new SearchStateTracker();
        tracker.updateDirectoryMapperStatus();
        tracker.setSmgrSearchMappercompleted(true);
        tracker.setLocalContactSearchCompleted(false);
        DataQueue localQueue = new SearchResultDataQueue();
        // The mapper gets no LDAP queues, an unused SMGR queue and localQueue, which the local
        // contact search reads from.
        ObjectMapper mapper = new ObjectMapper(new ArrayList<DataQueue>(), tracker, new SearchResultDataQueue(), localQueue, false);
        // A synchronized list, because the worker thread and the main thread can both call the
        // listener.
        List<String> notified = Collections.synchronizedList(new ArrayList<String>());
        mapper.setNotificationListener(new SearchNotificationListener() {
            // Records each person's first name, then "more" or "last" for the notification. This
            // keeps the order of batches and their end flags visible in one list.
            public void notifyContact(List<Person> persons, boolean hasMore, boolean noUrl, boolean available, boolean partial) {
                for (Person person : persons) {
                    notified.add(person.getFirstName());
                }
                notified.add(hasMore ? "more" : "last");
            }
            // The other callbacks play no part in this test and do nothing.
            public void notifyContact(List<Person> persons, boolean hasMore) { }
            public void setNotificationProcessor(ACSNotificationProcessor<SearchNotification> processor) { }
            public void notifyContact(List<ContactSearchResults> results) { }
            public void notifyError(ErrorInfo error) { }
            public void notifyEmpty() { }
            public void notifyVDNContact(List<VDNSearchResults> results) { }
        });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The local search runs on its own thread, because it waits on localQueue while the
            // main thread feeds it and ends the iView mapper.
            Future<Boolean> local = executor.submit(mapper.transformLocalContactSearch());
            localQueue.put(Arrays.asList(localContact("Ann")));
            // The pause gives the worker time to take and deliver the first batch before the iView
            // mapper ends. The test relies on this timing.
            Thread.sleep(500);
            // the iView mapper ends while the local search still has a batch to deliver
            mapper.transformIViewContactSearch(null, null);
            // Marked complete before the second batch is queued, so that batch is the local
            // search's final one.
            tracker.setLocalContactSearchCompleted(true);
            localQueue.put(Arrays.asList(localContact("Bob")));
            // An empty list ends the local queue.
            localQueue.put(new ArrayList<Person>());
            // Waits for the worker and rethrows anything it threw.
            local.get();
        } finally {
            // Interrupts the worker if the test fails while the worker is still waiting on the
            // queue.
            executor.shutdownNow();
        }
        // Exactly one final notification, and it is the last entry: a batch delivered after the
        // iView mapper ended must not come after it.
        assertEquals(1, Collections.frequency(notified, "last"));
        assertEquals("last", notified.get(notified.size() - 1));
        assertTrue(notified.contains("Ann") && notified.contains("Bob"));
    }

    private static Person localContact(String name) {
        Person person = new Person();
        person.setContactSrc("USER");
        person.setFirstName(name);
        person.addNetID((byte) 2, 2, name.toLowerCase() + "@local.test", true);
        return person;
    }

    @Test
    public void smgrSearchMatchesFirstAndLastNameOfOneCriterionAsTyped() throws Exception {
        LdapTestDirectory.configure();
        TopLevelCriteria criteria = new TopLevelCriteria();
        // One OR entry whose two parts are joined with and, so a match must have both the given
        // name and the surname.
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
        // Exactly one login name, so a user matching only one of the two names would fail the
        // check.
        assertEquals("[dave@sm.test]", found.toString());
    }
}
