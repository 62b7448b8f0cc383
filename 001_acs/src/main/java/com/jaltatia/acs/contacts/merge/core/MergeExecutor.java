package com.jaltatia.acs.contacts.merge.core;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contract for finding persons to merge, merging them into contacts by source precedence, and
 * saving the results.
 */
public interface MergeExecutor {

    /***
     * Given a person and a merge field (name, nickname) compute the complete list of ids that will be merged for this
     * person for a given merge field.
     */
    public Set<Long> getPersonsForMerge(Long userId, List<String> sources) throws CEException;

    public List<Contact> applyPrecedenceOrderAndMerge( List<Person> personsForMerge, List<String> precedenceOrder, List<String> mergeFields ) throws CEException,
            CommonDataStoreException;

    public List<Contact> applyPrecedenceOrderAndMerge( List<Person> personsForMerge, List<String> precedenceOrder, List<String> fields,
            Map<Long, String> pIdSmgrLoginNameMap ) throws CEException, CommonDataStoreException;

    public void save( List<Contact> contacts ) throws CommonDataStoreException;

    /***
     * Applies the precedence order and merges the given persons for search.
     * 
     * @param personsForMerge
     *            the persons for merge
     * @param precedenceOrder
     *            the list for source containers for this merge
     * @param mergeFields
     *            list of fields in which we want to merge to person records
     */
    public List<Contact> applyPrecedenceOrderAndMergeForSearch( List<Person> personsForMerge, List<String> precedenceOrder,
            List<String> mergeFields ) throws CEException, CommonDataStoreException;

    /**
     * Takes a primitive id, so a caller holding a Long unboxes it, which throws on null.
     */
    public void setReadyToMergeFlag( long userId, Set<String> readyToMergeContainers, Map<String, List<Long>> sourcePidMap ) throws CEException;

    public void executeMerge( List<Person> contacts, List<String> sources, Map<Long, String> pIdSmgrLoginNameMap, long userId ) throws CEException,
            CommonDataStoreException;

    /**
     * Unlike the void overload, returns directory contacts and declares only CEException.
     */
    public List<DirectoryContact> executeMerge( List<Person> contacts ) throws CEException;

    public List<String> getPrecedenceOrder() throws CommonDataStoreException;

    public List<String> getContactSearchPrecedenceOrder() throws CommonDataStoreException;
}
