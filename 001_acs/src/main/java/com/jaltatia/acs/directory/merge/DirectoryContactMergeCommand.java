/*
 * Declares a single-step contract for merging a directory contact into a person, guided by a
 * precedence list, server configuration parameters and attributes keyed by a long id, then by
 * string.
 */
package com.jaltatia.acs.directory.merge;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface DirectoryContactMergeCommand {
    /**
     * Returns nothing, so any merge result shows only as side effects, and callers must handle the
     * data-store and parse exceptions.
     */
    void execute(Person person, DirectoryContact contact, List<String> precedenceOrder,
            List<ServerConfigParams> params,
            Map<Long, Map<String, ContactAttribute>> attributesById)
            throws CommonDataStoreException, ParseException;
}
